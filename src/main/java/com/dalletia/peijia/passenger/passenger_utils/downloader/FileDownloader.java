package com.dalletia.peijia.passenger.passenger_utils.downloader;

/**
 * 文件下载器. About keeps a field of this type and calls none of its members, so it has none.
 */
public class FileDownloader {
}
