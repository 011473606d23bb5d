package com.dorrevik.util.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.dorrevik.SdkTestCase;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest extends SdkTestCase {

    @Test
    public void loadsImageOverHttpAndCachesIt() throws Exception {
        Bitmap source = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
            final AtomicReference<Bitmap> loaded = new AtomicReference<>();
            new ImageLoader(RuntimeEnvironment.getApplication()).loadImage(url, loaded::set);
            long end = System.currentTimeMillis() + 10000;
            while (loaded.get() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertNotNull(loaded.get());
            assertEquals(4, loaded.get().getWidth());
            assertTrue(new File(ImageLoader.getCachePath(url)).exists());
            assertNotNull(ImageLoader.getBitmap(url));
        } finally {
            server.stop(0);
        }
    }

    /** A list load (the init's preload) that takes a shown picture from the cache leaves it drawable. */
    @Test
    public void listLoadLeavesTheCachedBitmapUnrecycled() throws Exception {
        String url = "http://" + server.host() + "/files/title.png";
        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
        AtomicReference<Bitmap> shown = new AtomicReference<>();
        loader.loadImage(url, shown::set);
        waitFor(() -> shown.get() != null);
        AtomicBoolean all = new AtomicBoolean();
        loader.loadImages(Arrays.asList(url), () -> all.set(true));
        waitFor(all::get);
        assertFalse(shown.get().isRecycled());
    }

    /** A list load of an address that another load is still fetching goes on when that load ends. */
    @Test
    public void listLoadOfAnAddressStillLoadingEnds() throws Exception {
        String url = "http://" + server.host() + "/files/screen.png";
        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
        AtomicReference<Bitmap> shown = new AtomicReference<>();
        loader.loadImage(url, shown::set);
        AtomicBoolean all = new AtomicBoolean();
        loader.loadImages(Arrays.asList(url), () -> all.set(true));
        waitFor(() -> all.get() && shown.get() != null);
    }
}
