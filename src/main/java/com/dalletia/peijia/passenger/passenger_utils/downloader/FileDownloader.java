package com.dalletia.peijia.passenger.passenger_utils.downloader;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file (e.g. a new app version) into a folder, reporting the bytes received so far
 * to a DownloadProgressListener. exit() stops a running download.
 */
public class FileDownloader {

	private final String downloadUrl;
	private final File saveFile;
	private volatile boolean exit = false;

	public FileDownloader(String downloadUrl, File saveDir) {
		this.downloadUrl = downloadUrl;
		this.saveFile = new File(saveDir, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
	}

	public File getSaveFile() {
		return saveFile;
	}

	public void exit() {
		exit = true;
	}

	/** Runs on the calling thread; returns the bytes saved, -1 if the download did not finish. */
	public long download(DownloadProgressListener listener) {
		HttpURLConnection conn = null;
		InputStream in;
		try {
			conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("http " + conn.getResponseCode());
			}
			in = conn.getInputStream();
		} catch (IOException e) {
			Log.e("FileDownloader", "download not started: " + e);
			if (conn != null) {
				conn.disconnect();
			}
			if (listener != null) {
				listener.onDownloadStartError();
			}
			return -1;
		}
		long size = 0;
		try {
			FileOutputStream out = new FileOutputStream(saveFile);
			try {
				byte[] buf = new byte[8192];
				int n;
				while (!exit && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					size += n;
					if (listener != null) {
						listener.onDownloadSize(size);
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			Log.e("FileDownloader", "download interrupted: " + e);
			exit = true;
		} finally {
			conn.disconnect();
		}
		if (exit) {
			saveFile.delete();
			if (listener != null) {
				listener.onDownloadingInterrupted();
			}
			return -1;
		}
		return size;
	}
}
