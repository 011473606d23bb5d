package com.dorrevik.widget.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrevik.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.time.Duration;

/** The floating video player: its controls, full screen, back, and the mobile-data warning. */
public class FloatVideoTest extends SdkTestCase {

    private static FloatVideoLayout player(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof FloatVideoLayout ? (FloatVideoLayout) last : null;
    }

    private static void back(FloatVideoLayout player) {
        player.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void playsGoesFullScreenAndBackCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediaPlayerLauncher.play(activity, "http://" + server.host() + "/sdk/message/media.do?seconds=3", "新版本视频", 24044);
        FloatVideoLayout player = player(activity);
        DLMediaController controls = player.mediaController;
        assertTrue(controls.isShowing());
        int width = player.getLayoutParams().width;

        ((ViewGroup) ((ViewGroup) controls.getChildAt(0))).getChildAt(2).performClick();
        assertTrue(controls.isFullScreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        back(player);
        assertFalse(controls.isFullScreen());
        assertEquals(width, player.getLayoutParams().width);
        back(player);
        assertNull(player(activity));
    }

    @Test
    public void fullScreenFromPortraitFillsTheLandscapeScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediaPlayerLauncher.play(activity, "http://" + server.host() + "/sdk/message/media.do?seconds=3", "新版本视频", 24044);
        FloatVideoLayout player = player(activity);
        ((ViewGroup) player.mediaController.getChildAt(0)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // the screen turns as the player asked; the game's activity takes the turn itself
        RuntimeEnvironment.setQualifiers("+land");
        player.getRootView().dispatchConfigurationChanged(activity.getResources().getConfiguration());
        ((ShadowViewRootImpl) Shadow.extract(player.getViewRootImpl())).callDispatchResized();
        shadowOf(Looper.getMainLooper()).idle();
        View content = activity.findViewById(android.R.id.content);
        assertTrue(content.getWidth() > content.getHeight());
        assertEquals(0, player.getTop());
        assertEquals(content.getWidth(), player.getWidth());
        assertEquals(content.getHeight(), player.getHeight());
    }

    @Test
    public void mobileDataWaitsForContinue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        MediaLauncher.open(activity, "http://" + server.host() + "/sdk/message/media.do?seconds=2", "语音", 6002);
        DLMediaController controls = player(activity).mediaController;
        ViewGroup warning = (ViewGroup) controls.getChildAt(1);
        assertEquals(View.VISIBLE, warning.getVisibility());
        warning.getChildAt(1).performClick();
        assertEquals(View.GONE, warning.getVisibility());
    }
}
