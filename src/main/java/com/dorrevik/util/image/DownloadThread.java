/*
 * Downloads one URL to a file in the SDK's downloads directory on its own thread and reports a
 * single status code to a listener. A static map keyed by URL collapses threads for the same URL
 * into one transfer: a later thread only swaps in its listener, and the running transfer reports
 * to whichever listener is in the map when it ends. download writes the body from offset 0 into a
 * fresh file and stops early whenever the state field equals STATE_STARTED.
 */
package com.dorrevik.util.image;

import android.content.Context;
import android.os.Build;

import com.dorrevik.file.FileUtil;
import com.dorrevik.util.device.SdkDirectory;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public final class DownloadThread extends Thread {
    /** Internal download progress status code */
    public static final int STATUS_OK = 1; // 下载完成
    public static final int STATUS_PENDING = 2;
    public static final int STATUS_EMPTY = 3; // 文件为空
    public static final int STATUS_ERROR = -1; // 错误

    public interface DownloadListener {
        void onStatusChanged(int status);
    }

    /**
     * The static block below fills in the placeholders, putting Build.VERSION.RELEASE where "?" is
     * and Build.MODEL where "*" is.
     */
    public static String USER_AGENT = "Mozilla/5.0 (Linux; U; Android ?; de-de; *) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";

    public static final String COMMAND_KEY = "command";

    public static final String DOWNLOAD_DIR = "/dorrevik/downloads/";

    private String fileName;

    private String saveDir;

    private int state = STATE_IDLE;

    /** Thread state */
    public static final int STATE_IDLE = 10;

    public static final int STATE_WAITING = 11;

    public static final int STATE_STARTED = 12;

    public static final int STATE_PAUSED = 13;

    public static final int STATE_RETRY = 14;

    public static final int STATE_RUNNING = 15;

    public static final int STATE_FINISHING = 16;

    public static final int STATE_DONE = 17;
    
    

    private int progress = 0;

    private DownloadListener listener;

    private String url = null;

    /**
     * Maps each URL in progress to the listener that will receive its result; an entry exists from
     * the start of run until the transfer ends.
     */
    private static HashMap<String, DownloadListener> pendingTasks = new HashMap<String, DownloadListener>();

    static {
        USER_AGENT = USER_AGENT
                .replace("?", Build.VERSION.RELEASE)
                .replace("*", Build.MODEL);
    }

    public DownloadThread(Context context, String fileName,
                          String downloadUrl, DownloadListener listener) {
        this.fileName = fileName;
        url = downloadUrl;
        this.listener = listener;
        // DOWNLOAD_DIR ends with a slash, so saveDir + fileName forms the file path directly.
        saveDir = SdkDirectory.getBasePath(context) + DOWNLOAD_DIR;
    }

    private static boolean isDownloading(String key) {
        return pendingTasks.containsKey(key);
    }

    @Override
    public void run() {
        if (pendingTasks.containsKey(url)) {
            // 任务已经存在，仅更新listener
            if (listener != null) {
                // A null listener leaves the earlier one in place, so the running thread still
                // reports to it.
                pendingTasks.put(url, listener);
            }
        } else {
            pendingTasks.put(url, listener);
            int result;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(60000);
                result = download(connection);
                // Removing the entry returns the listener registered last, which may belong to
                // another thread; that listener, not necessarily this thread's own, gets the
                // result.
                listener = pendingTasks.remove(url);
                if (listener != null) {
                    listener.onStatusChanged(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including the unknown-length case thrown by download, is reported
                // as STATUS_ERROR.
                listener = pendingTasks.remove(url);
                if (listener != null) {
                    listener.onStatusChanged(STATUS_ERROR);
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    public static String getDownloadDir(Context context) {
        return SdkDirectory.getBasePath(context) + DOWNLOAD_DIR;
    }

    /**
     * 下载的过程
     * 
     * @param conn 下载连接
     * @return result: 下载情况(结束或者错误)
     */
    private int download(HttpURLConnection conn) throws Exception {
        int result = STATUS_ERROR;
        InputStream is = null;
        RandomAccessFile outStream = null;

        // 下载前删除旧的文件
        File file = new File(saveDir + fileName);
        // Deleting first means a failed or empty download leaves no file from an earlier run.
        if (file.exists()) {
            file.delete();
        }

        conn.setRequestMethod("GET");
        conn.setRequestProperty("Range", "bytes=0-");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("User-Agent", USER_AGENT);
        conn.setRequestProperty("Referer", url);

        int length = conn.getContentLength();

        // With state at STATE_STARTED, STATUS_ERROR is returned here, after the old file was
        // deleted but before any data is read.
        if (state == STATE_STARTED) {
            return result;
        }

        // getContentLength gives -1 when the server sends no length, which is treated as a
        // failure. A declared length of 0 returns STATUS_EMPTY without creating a file.
        if (length == -1) {
            throw new Exception("连接失败，请检查网络！");
        }

        if (0 == length) {
            result = STATUS_EMPTY;
            return result;
        }

        is = conn.getInputStream();
        if (saveDir != null) {
            String trimmedDir = saveDir.trim();
            if (!trimmedDir.equals("")) {
                FileUtil.createDir(new File(trimmedDir));
            }
        }

        // Create the file container
        File destinationFile = new File(saveDir + fileName);
        FileUtil.createFile(destinationFile);

        outStream = new RandomAccessFile(destinationFile, "rw");
        outStream.seek(0);

        // Copies in 4096-byte chunks until end of stream. The state check can end a transfer
        // midway, in which case STATUS_ERROR is returned and the partial file remains.
        byte[] buf = new byte[4096];
        int read = 0;
        while (true) {
            read = is.read(buf);

            if (read == -1 || state == STATE_STARTED) {
                break;
            }
            outStream.write(buf, 0, read);
        }

        is.close();
        outStream.close();

        if (state != STATE_STARTED) {
            result = STATUS_OK;

        } else {
            return result;
        }

        return result;
    }

}
