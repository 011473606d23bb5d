package com.dorrevik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.server.SdkServer;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.image.ImageLoader;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.dorrevik.UserAdapter;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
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
        dropImageLoaders();
        // the tests log in without the seed's advs (a login then ends at once); the adv test adds its own
        server.seed().getAsJsonObject("init").remove("advs");
        SdkUrlBuilder.host = server.host();
        SdkUrlBuilder.useHttps = false;
        SdkUrlBuilder.setTestMode(false);
    }

    @After
    public void stopServer() {
        server.stop();
        dropImageLoaders();
        // the windows a test leaves open are closed, so timers that run while their views are shown (the sign-in
        // gifts') stop with the test
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
    }

    /**
     * Volley's image loaders post their answers in batches to the main looper and wait for that post before posting
     * again: a post left at a test's end dies with its looper, so each test has loaders of its own.
     */
    private static void dropImageLoaders() {
        ReflectionHelpers.setStaticField(RequestManager.class, "imageLoader", null);
        ReflectionHelpers.setStaticField(ImageLoader.class, "viewLoader", null);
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

    /** Logs in on the login screen as a user does (the game's login call, the account page) and waits until the game hears it. */
    protected static void login(Activity game, String account, String password) throws InterruptedException {
        final boolean[] heard = new boolean[1];
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            public void onSuccess(UserInfo userInfo) {
                heard[0] = true;
            }

            public void onFailed(String msg, String trace) {
            }

            public void onCancel() {
            }
        });
        UserAdapter.getInstance().login(game);
        SdkActivity login = Robolectric.buildActivity(SdkActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        login.findViewById(ResourceIds.Id.accountLoginIcon).performClick();
        ((EditText) login.findViewById(ResourceIds.Id.dj__id_login_account)).setText(account);
        ((EditText) login.findViewById(ResourceIds.Id.dj__id_login_password)).setText(password);
        login.findViewById(ResourceIds.Id.dj__id_login_login).performClick();
        advanceUntil(() -> heard[0]);
    }

    /** Runs the main looper's clock on until the condition holds (at most 10 s of real time). */
    protected static void advanceUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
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
