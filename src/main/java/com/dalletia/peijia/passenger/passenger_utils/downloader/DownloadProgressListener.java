/*
 * Callback contract that a file downloader calls with the download size, and when a download is
 * interrupted or fails to start.
 */
package com.dalletia.peijia.passenger.passenger_utils.downloader;

/**
 * 文件下载进度监听器
 */

public interface DownloadProgressListener {
    /**
     * 获取下载文件大小
     *
     * @param size
     */
    public void onDownloadSize(long size);

    void onDownloadingInterrupted();


    void onDownloadStartError();
}
