package com.dorrevik.download;

/**
 * A banner's media to download: its URL, its size as the message gives it, and its file.
 */
public class DownloadTask {
    public String url;
    public long fileSize;
    public String filePath;
}
