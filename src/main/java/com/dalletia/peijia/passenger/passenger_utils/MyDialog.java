/*
 * Shows an app-update dialog from the new_version layout, filled from the Version that MyApp
 * holds, and downloads the new package when the user picks update. A worker thread writes the file
 * to external storage in 1 KB chunks. It reports each stage as a message code through a Handler
 * bound to the constructing thread. handleMessage turns those codes into alerts, progress updates
 * and, at the end, an install request to MyApp. Cancelling sets a volatile flag that the worker
 * checks before each read.
 */
package com.dalletia.peijia.passenger.passenger_utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalletia.peijia.entity.Version;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class MyDialog implements Handler.Callback {

	private AlertDialog dialog;
	private Context context;
	private String msg;
	private Window window;
	private String filename;

	private int fileSize;
	private int downLoadFileSize;

	private static final int READY_TO_DOWNLOAD = 1230;
	private static final int DOWNLOADING = 1231;
	private static final int DOWLOAD_DONE = 1232;
	private static final int TIME_OUT = -1232;
	private static final int DOWNLOAD_ERROR = -1231;
	/**
	 * Set by the cancel button on the UI thread and read by the download thread; it is never
	 * reset.
	 */
	private volatile boolean cancelDownload = false;
	private LinearLayout notUpdateLayout, updateLayout, btnLayout,
			downloadingLayout;
	private TextView sizeText, versionText, updateMsgText, percentText;
	private ProgressBar downloadProgressBar;
	private Button cancelBtn;

	private Version version;
	private MyApp myApp;

	public MyDialog(View.OnClickListener cloasedListend,
			View.OnClickListener enterListend,
			View.OnClickListener canelListend, Context context, String msg) {
		this.context = context;
		this.msg = msg;
		// Handler(Callback) binds to the current thread's Looper, so the constructor must run on a
		// thread with one, normally the main thread, for handleMessage to update the views.
		handler = new Handler(this);
		myApp = (MyApp) context.getApplicationContext();
		// version must be loaded before showDialog, because findViews reads it.
		version = myApp.getVersion();
		showDialog();
	}

	public MyDialog(Context context, String msg) {
		this.context = context;
		this.msg = msg;
		handler = new Handler(this);
		myApp = (MyApp) context.getApplicationContext();
		version = myApp.getVersion();
		showDialog();
	}

	public AlertDialog getDialog() {
		return dialog;
	}

	public void setDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void closedDialog() {
		dialog.dismiss();
	}

	@SuppressLint("NewApi")
	private void showDialog() {
		if (Build.VERSION.SDK_INT >= 14) {
			dialog = new AlertDialog.Builder(context,
					android.app.AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
		} else {
			dialog = new AlertDialog.Builder(context).create();
		}
		// The dialog is shown first and its window content is then replaced by the custom layout;
		// findViews must follow setContentView because it searches that window.
		dialog.show();
		window = dialog.getWindow();

		window.setContentView(R.layout.new_version);

		findViews();
		setListeners();

	}

	private MyDialogClickListener mMyDialogClickListener;

	public MyDialogClickListener getmMyDialogClickListener() {
		return mMyDialogClickListener;
	}

	public void setmMyDialogClickListener(
			MyDialogClickListener mMyDialogClickListener) {
		this.mMyDialogClickListener = mMyDialogClickListener;
	}

	private Handler handler;

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case DOWNLOAD_ERROR:
				myApp.displayAlertDialog("无法获知文件大小");
				break;
			case READY_TO_DOWNLOAD:
				myApp.displayAlertDialog("开始下载");
				break;
			case DOWNLOADING:
				// 100L makes the product a long so large files don't overflow int: 512000 of
				// 2048000 bytes gives 51200000 / 2048000 = 25. fileSize is positive here because
				// DOWNLOADING is only sent after that check.
				int progress = (int) (downLoadFileSize * 100L / fileSize);
				System.out.println(progress);
				refreshProgress(progress);
				break;
			case DOWLOAD_DONE:
				refreshProgress(100);
				// MyApp judges success from the path it received in downloadFile; otherwise an
				// alert asks the user to check free storage.
				if (myApp.isNewEditionDownloadedSuc()) {
					myApp.startInstall();
				} else {
					myApp.displayAlertDialog("请检查空间是否充足！");
				}

				break;
		}
		return false;
	}

	/**
	 * 开始下载最新版本
	 */
	protected void startDownloadNewEdition() {
		// With no download URL no thread starts, and the dialog stays on the progress layout.
		if (version.getDownloadHttp() != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = version.getDownloadHttp();
					System.out.println("下载地址：" + url);
					downloadFile(url);
				}
			}).start();
		}
	}

	public interface MyDialogClickListener {
		void onConfirm();

		void onCancel();

		void onCosed();
	}

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * Blocks until the file is read, cancelled or fails, so it must run off the main thread, as
	 * startDownloadNewEdition does.
	 */
	public void downloadFile(String url) {
		InputStream is = null;
		FileOutputStream fos = null;
		// 截取真实的文件名
		try {
			// The name is the text after the last slash, e.g. .../app/v2.apk gives v2.apk; a URL
			// without a slash is used whole.
			filename = url.substring(url.lastIndexOf("/") + 1);
			System.out.println("filename:" + filename);

			URL myURL = new URL(url);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			is = conn.getInputStream();

			fileSize = conn.getContentLength();

			Log.i("value", "length = " + fileSize);
			// A content length of zero or less, as when the server sends none, ends the download
			// before any file is created.
			if (fileSize <= 0) {
				Log.d("NewVersionActivity", "无法获知文件大小");
				sendMsg(DOWNLOAD_ERROR);
			} else {
				if (is == null) {
					Log.d("NewVersionActivity", "stream is null");
					sendMsg(DOWNLOAD_ERROR);
				} else {
					// 把数据存入内存卡
					String baseDir = Environment.getExternalStorageDirectory()
							.getAbsolutePath();
					this.filename = baseDir + File.separator + filename;
					System.out.println("111file name:" + filename);
					// MyApp gets the full path before writing starts, so it can later check and
					// install that file.
					myApp.setLocalhostFilePath(filename);
					File file = new File(this.filename);
					fos = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					downLoadFileSize = 0;
					sendMsg(READY_TO_DOWNLOAD);
					while (true) {
						// A cancel deletes the partial file and skips the done message, so no
						// install is attempted.
						if (cancelDownload) {
							System.out.println("取消下载");
							file.delete();
							break;
						}
						int numread = is.read(buf);
						if (numread == -1) {
							break;
						}
						fos.write(buf, 0, numread);
						// One DOWNLOADING message per chunk of up to 1024 bytes, so a 2 MB file
						// posts about 2000 progress updates.
						downLoadFileSize += numread;
						// 更新进度条
						sendMsg(DOWNLOADING);
					}
					if (!cancelDownload) {
						sendMsg(DOWLOAD_DONE);
					}

					is.close();
				}
			}
		} catch (IOException e) {
			sendMsg(DOWNLOAD_ERROR);
			e.printStackTrace();
		} finally {
			// Runs on every path, including cancel and error.
			Utils.closeQuietly(fos);
			Utils.closeQuietly(is);
		}

	}

	private void findViews() {
		versionText = (TextView) window.findViewById(R.id.versionText);
		sizeText = (TextView) window.findViewById(R.id.sizeText);
		updateMsgText = (TextView) window.findViewById(R.id.updateMsgText);

		notUpdateLayout = (LinearLayout) window
				.findViewById(R.id.notUpdateLayout);
		updateLayout = (LinearLayout) window.findViewById(R.id.updateLayout);
		btnLayout = (LinearLayout) window.findViewById(R.id.btnLayout);
		downloadingLayout = (LinearLayout) window
				.findViewById(R.id.downloadingLayout);

		cancelBtn = (Button) window.findViewById(R.id.cancelBtn);
		downloadProgressBar = (ProgressBar) window
				.findViewById(R.id.downloadProgressBar);
		percentText = (TextView) window.findViewById(R.id.percentText);

		Log.e("", "version:" + (version != null ? version.getFileSize() : null));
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
				// cancel rather than dismiss, so any cancel listener on the dialog also runs.
				dialog.cancel();
				if (mMyDialogClickListener != null) {
					mMyDialogClickListener.onCosed();
				}
			}
		});
		updateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				startDownloadNewEdition();

				if (mMyDialogClickListener != null) {
					mMyDialogClickListener.onConfirm();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDownload = true;
				if (mMyDialogClickListener != null) {
					mMyDialogClickListener.onCancel();
				}
			}
		});
	}

	/**
	 * Touches views, so call it only on their thread, as handleMessage does.
	 */
	public void refreshProgress(int progress) {
		downloadProgressBar.setProgress(progress);
		percentText.setText(progress + "%");
	}
}
