package com.dorrevik.download;

import com.dorrevik.util.StorageUtil;

import java.io.File;

/**
 * The messages' voice files on the SDK's storage: a file already there is used, any other is
 * downloaded once, on its own thread.
 */
public final class VoiceCache {
    private static final VoiceCache instance = new VoiceCache();

    public static VoiceCache getInstance() {
        return instance;
    }

    private static String dir() {
        return new File(StorageUtil.getStorageDir(), "dorrevik/voice").getPath();
    }

    /** The file of a banner's media, by the message's content key. */
    public static String getFilePath(String contentKey) {
        return new File(dir(), "media_" + contentKey).getPath();
    }

    /** The file of a message center row's voice, by the message's id. */
    public static String getVoicePath(String messageId) {
        return new File(dir(), "voice_" + messageId).getPath();
    }

    public void load(VoiceInfo info, DownloadListener listener) {
        fetch(info.url, info.localPath, listener);
    }

    public void download(DownloadTask task, DownloadListener listener) {
        fetch(task.url, task.filePath, listener);
    }

    private void fetch(final String url, final String path, final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (new File(path).length() > 0 || new FileDownloader().download(url, path,
                        new FileDownloader.ProgressListener() {
                            @Override
                            public void onProgress(long done, long total) {
                                listener.onProgress(done, total);
                            }
                        })) {
                    listener.onComplete(path);
                } else {
                    listener.onError(-1);
                }
            }
        }).start();
    }
}
