package com.quicksdk.apiadapter.dorrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.dorrevik.SdkTestCase;
import com.dorrevik.activity.SdkLoadActivity;
import com.dorrevik.util.ResourceIds;
import com.quicksdk.QuickSDK;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.utility.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class HostBasicsTest extends SdkTestCase {

    @Test
    public void adaptersInitExitAndSplashForResult() throws Exception {
        final List<String> heard = new ArrayList<>();
        AppConfig.getInstance().setConfigValue("quicksdk_channel_name", "dorrevik");
        ActivityAdapter.getInstance().onApplicationInit(RuntimeEnvironment.getApplication());
        assertEquals("channel.dorrevik", ActivityAdapter.logTag);
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            public void onSuccess() {
                heard.add("init");
            }

            public void onFailed(String msg, String trace) {
                heard.add("init failed");
            }
        }).setExitNotifier(new ExitNotifier() {
            public void onSuccess() {
                heard.add("exit");
            }
        });
        SdkLoadActivity launcher = Robolectric.buildActivity(SdkLoadActivity.class).setup().get();
        waitFor(launcher::isFinishing);
        shadowOf(launcher).getNextStartedActivity();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        SdkAdapter.getInstance().init(game);
        SdkAdapter.getInstance().exit(game);
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.Id.promptRightButton).performClick();
        assertEquals("[init, exit]", heard.toString());

        ExtendAdapter.getInstance().callFunction(game, 120);
        Intent forResult = shadowOf(game).getNextStartedActivity();
        ActivityController<SdkLoadActivity> splash = Robolectric.buildActivity(SdkLoadActivity.class, forResult);
        shadowOf(splash.get()).setCallingActivity(new ComponentName(game, Activity.class));
        splash.setup();
        waitFor(splash.get()::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(splash.get()).getResultCode());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
