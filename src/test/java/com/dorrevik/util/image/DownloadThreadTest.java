package com.dorrevik.util.image;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dorrevik.SdkTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class DownloadThreadTest extends SdkTestCase {

    @Test
    public void downloadsToTheSdkFolderMergingSameUrlRequests() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final CountDownLatch requested = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        server.route("/files/pack.txt", r -> {
            requested.countDown();
            release.await();
            return "pack content";
        });
        String url = "http://" + server.host() + "/files/pack.txt";
        final List<String> heard = new ArrayList<String>();
        DownloadThread first = new DownloadThread(context, "pack.txt", url, s -> heard.add("first " + s));
        first.start();
        requested.await();
        DownloadThread second = new DownloadThread(context, "pack.txt", url, s -> heard.add("second " + s));
        second.start();
        second.join();
        release.countDown();
        first.join();
        assertEquals("[second " + DownloadThread.STATUS_OK + "]", heard.toString());
        File file = new File(DownloadThread.getDownloadDir(context), "pack.txt");
        assertEquals("pack content", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

        heard.clear();
        DownloadThread missing = new DownloadThread(context, "none.txt", "http://" + server.host() + "/files/none.txt",
                s -> heard.add("missing " + s));
        missing.start();
        missing.join();
        assertEquals("[missing " + DownloadThread.STATUS_ERROR + "]", heard.toString());
    }
}
