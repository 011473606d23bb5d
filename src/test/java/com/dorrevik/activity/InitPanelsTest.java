package com.dorrevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dorrevik.SdkTestCase;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.util.ResourceIds;
import com.quicksdk.apiadapter.dorrevik.ActivityAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class InitPanelsTest extends SdkTestCase {

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void networkFailuresLeadThroughConfirmAndFailPanelsToFailure() throws Exception {
        server.stop();
        SdkLoadActivity splash = Robolectric.buildActivity(SdkLoadActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        click(ShadowDialog.getLatestDialog(), ResourceIds.Id.messageButton);
        View confirmPanel = splash.findViewById(ResourceIds.Id.confirmPanel);
        waitFor(() -> confirmPanel.getVisibility() == View.VISIBLE);

        splash.findViewById(ResourceIds.Id.declineButton).performClick();
        click(ShadowDialog.getLatestDialog(), ResourceIds.Id.promptSingleButton);
        assertTrue(SdkUrlBuilder.useHttps);
        assertTrue(SdkUrlBuilder.isTestMode());
        View failPanel = splash.findViewById(ResourceIds.Id.failPanel);
        waitFor(() -> failPanel.getVisibility() == View.VISIBLE);

        splash.findViewById(ResourceIds.Id.skipButton).performClick();
        assertFalse(SdkUrlBuilder.isTestMode());
        waitFor(splash::isFinishing);
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals("0", started.getStringExtra(ResultListener.KEY_RESULT));
    }

    @Test
    public void failDialogOkEndsTheGame() throws Exception {
        SdkLoadActivity splash = Robolectric.buildActivity(SdkLoadActivity.class).setup().get();
        waitFor(splash::isFinishing);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityAdapter.getInstance().onResume(game);

        SdkLoadActivity second = Robolectric.buildActivity(SdkLoadActivity.class).setup().get();
        second.showFailPanel();
        click(ShadowDialog.getLatestDialog(), ResourceIds.Id.promptSingleButton);
        waitFor(game::isFinishing);
    }
}
