package com.dorrevik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.server.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server on a free port before each test and points SdkUrlBuilder at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected SdkServer server;

    @Before
    public void startServer() throws Exception {
        server = new SdkServer(0).start();
        SdkUrlBuilder.host = server.host();
        SdkUrlBuilder.useHttps = false;
        SdkUrlBuilder.setTestMode(false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the SDK as the game does (its init request to the stand-in server) and waits for init to succeed. */
    protected static void initSdk(Activity game) throws InterruptedException {
        final boolean[] ready = new boolean[1];
        Dorrevik.getInstance(game, "501", "1001", "1", "demo-app-key", new InitListener() {
            public void onSuccess(String msg) {
                ready[0] = true;
            }

            public void onRetry(String msg) {
            }

            public void onFail(String msg) {
            }
        });
        waitFor(() -> ready[0]);
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
