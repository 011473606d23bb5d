package com.dorrevik.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file, on the calling thread. The old file is deleted first, so a failed
 * or cancelled download leaves no file behind.
 */
public final class FileDownloader {

    public interface ProgressListener {
        void onProgress(long done, long total);
    }

    private volatile boolean cancelled;

    public boolean download(String url, String destPath) {
        return download(url, destPath, null);
    }

    public boolean download(String url, String destPath, ProgressListener listener) {
        File dest = new File(destPath);
        dest.delete();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            long total = conn.getContentLength();
            dest.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(dest);
            long done = 0;
            byte[] buf = new byte[8192];
            try {
                for (int n; !cancelled && (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    if (listener != null) {
                        listener.onProgress(done, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (cancelled) {
                dest.delete();
            }
            return !cancelled;
        } catch (IOException e) {
            dest.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Stops a running download; it then returns false. */
    public void cancel() {
        cancelled = true;
    }
}
