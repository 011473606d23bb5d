package com.dorrevik.download;

/**
 * Hears how a VoiceCache download goes; its calls come from the download thread.
 */
public interface DownloadListener {
    /** The file is in place at the path. */
    void onComplete(String path);

    /** The download failed; the code is the HTTP status, or -1 when none came. */
    void onError(int code);

    void onProgress(long current, long total);
}
