/*
 * Shows the Version passed in the "version" intent extra and lets the user skip it or download the
 * new file. The download runs on a background thread, reads the stream in 1 KB chunks and writes
 * the file to the root of external storage. It reports start, progress, error and completion as
 * messages to a Handler that calls back into this activity on the main thread. On completion,
 * MyApp checks the download and starts the install. The cancel button sets a volatile flag that
 * the loop checks before each read, and fileSize and downLoadFileSize are written by the download
 * thread and read by the handler.
 */
package com.dalletia.peijia.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalletia.peijia.entity.Version;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class NewVersionActivity extends Activity implements Handler.Callback {

	private Button cancelBtn;
	private TextView sizeText, versionText, updateMsgText, percentText;
	private LinearLayout notUpdateLayout, updateLayout, downloadingLayout, btnLayout;
	private ProgressBar downloadProgressBar;
	private Version version;

	private Handler handler;
	private static final int READY_TO_DOWNLOAD = 1230;
	private static final int DOWNLOADING = 1231;
	private static final int DOWNLOAD_ERROR = -1231;
	private static final int DOWLOAD_DONE = 1232;
	private static final int TIME_OUT = -1232;

	private int fileSize;// 文件总大小
	private int downLoadFileSize;// 已经下载文件大小

	/**
	 * Volatile so the download thread sees the flag set from the main thread's click handler.
	 */
	private volatile boolean cancelDownload = false;

	private String filename;

	private MyApp myApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_version);
		myApp = (MyApp) getApplication();
		// The handler is created on the main thread with this activity as its callback, so
		// download-thread messages reach handleMessage on the UI thread.
		handler = new Handler(this);
		findViews();
		setListeners();
	}

	private void findViews() {
		versionText = (TextView) findViewById(R.id.versionText);
		sizeText = (TextView) findViewById(R.id.sizeText);
		updateMsgText = (TextView) findViewById(R.id.updateMsgText);
		notUpdateLayout = (LinearLayout) findViewById(R.id.notUpdateLayout);
		updateLayout = (LinearLayout) findViewById(R.id.updateLayout);
		btnLayout = (LinearLayout) findViewById(R.id.btnLayout);
		downloadingLayout = (LinearLayout) findViewById(R.id.downloadingLayout);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		downloadProgressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
		percentText = (TextView) findViewById(R.id.percentText);

		version = (Version) getIntent().getSerializableExtra("version");
		if (version != null) {
			versionText.setText(version.getVersionNo());
			updateMsgText.setText(version.getIntroductions());
			sizeText.setText(version.getFileSize());
		}
	}

	private void setListeners() {
		notUpdateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skipping finishes this screen with RESULT_OK and also opens ActivityMain.
				setResult(RESULT_OK);
				finish();
				Intent i = new Intent(NewVersionActivity.this,ActivityMain.class);
				startActivity(i);
			}
		});

		updateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				startDownloadNewEdition();
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The loop deletes the partial file at its next check, and it sends no
				// DOWLOAD_DONE because the flag is still set after the loop ends.
				cancelDownload = true;
				setResult(RESULT_OK);
				finish();
			}
		});

	}

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * 开始下载最新版本
	 */
	protected void startDownloadNewEdition() {
		// Without a download address nothing is started, but the layout has already switched to
		// the downloading view.
		if (version.getDownloadHttp() == null) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				String url = version.getDownloadHttp();
				System.out.println("下载地址：" + url);
				downloadFile(url);
			}
		}).start();
	};

	/**
	 * 下载最新文件
	 * 
	 * @param url: 源文件网络地址
	 */
	public void downloadFile(String url) {
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			// Keeps the last path segment as the local name, e.g. ".../app.apk" gives "app.apk".
			filename = url.substring(url.lastIndexOf("/") + 1);
			System.out.println("filename:" + filename);
			URL myURL = new URL(url);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			is = conn.getInputStream();
			fileSize = conn.getContentLength();// 根据响应获取文件大小
			Log.i("value", "length = " + fileSize);
			// getContentLength returns -1 when the length is unknown; zero is rejected too, and a
			// positive size is what later keeps the percentage division safe.
			if (fileSize <= 0) {
				Log.d("NewVersionActivity", "无法获知文件大小");
				sendMsg(DOWNLOAD_ERROR);
				return;
			}
			if (is == null) {
				Log.d("NewVersionActivity", "stream is null");
				sendMsg(DOWNLOAD_ERROR);
				return;
			}

			// 获取sd卡目录路径
			String baseDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();

			filename = baseDir + File.separator + filename;
			System.out.println("111file name:" + filename);
			// The full path is stored in MyApp so its download check and install can find the
			// file.
			myApp.setLocalhostFilePath(filename);

			File file = new File(filename);

			fos = new FileOutputStream(file);
			// 把数据存入路径+文件名
			byte buf[] = new byte[1024];// 1k缓存
			downLoadFileSize = 0;

			sendMsg(READY_TO_DOWNLOAD);

			// One DOWNLOADING message is sent per chunk written; both the cancel branch and end of
			// stream break out before sending.
			while (true) {
				if (cancelDownload) {
					System.out.println("取消下载");
					file.delete();
					break;
				} else {
					int numread = is.read(buf);// 读取
					if (numread == -1) {
						break;
					} else {
						fos.write(buf, 0, numread);
						downLoadFileSize = downLoadFileSize + numread;// 跟新下载内容大小
					}
				}
				sendMsg(DOWNLOADING);// 通知handler更新progressbar
			}// 结束while
			fos.close();
			if (!cancelDownload) {
				sendMsg(DOWLOAD_DONE); // 通知handler下载成功
			}
			is.close();// 关闭数据流
		} catch (IOException e) {
			sendMsg(DOWNLOAD_ERROR);// 通知handler下载失败
			e.printStackTrace();
		} finally {
			// Closing again in finally covers the early returns and the exception path, which skip
			// the explicit closes.
			Utils.closeQuietly(fos);
			Utils.closeQuietly(is);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case READY_TO_DOWNLOAD:
			myApp.displayAlertDialog("开始下载");
			break;
		case DOWNLOAD_ERROR:
			// The same message is shown for every failure: unknown size, null stream or any
			// IOException.
			myApp.displayAlertDialog("无法获知文件大小");
			break;
		case DOWNLOADING:
			// Multiplying by 100L keeps the product in long so large sizes cannot overflow int,
			// e.g. 512000 of 2048000 bytes gives 25.
			int result = (int) (downLoadFileSize * 100L / fileSize);// 计算当前已下载数据占总数据的百分比
			System.out.println(result);
			refreshProgress(result);
			break;
		case DOWLOAD_DONE:
			refreshProgress(100);
			if (myApp.isNewEditionDownloadedSuc()) {
				myApp.startInstall();
			} else {
				myApp.displayAlertDialog("请检查空间是否充足！");
			}
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
	
	/**
	 * 更新进度条
	 * @param progress 提供更新参数
	 */
	public void refreshProgress(int progress){
		downloadProgressBar.setProgress(progress);
		percentText.setText(progress+"%");
	}

	/**
	 * 显示时规范化文件大小
	 * 
	 * @param size
	 *            文件大小
	 * 
	 * @return 规范化后的文件大小字符串
	 */
	public String formatDataSize(int size) {
		// Sizes below 1 MiB become whole kilobytes rounded down, e.g. 1536 gives "1K"; larger
		// sizes become megabytes with one decimal, e.g. 1572864 gives "1.5M".
		String ret = "";
		if (size < (1024 * 1024)) {
			ret = String.format("%dK", size / 1024);
		} else {
			ret = String.format("%.1fM", size / (1024 * 1024.0));
		}
		return ret;
	}

}
