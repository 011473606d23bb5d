package com.dorrevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dorrevik.SdkTestCase;
import com.dorrevik.util.ResourceIds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SdkLoadActivityTest extends SdkTestCase {

    @Test
    public void launchInitsAndStartsTheGame() throws Exception {
        ActivityController<SdkLoadActivity> splash = Robolectric.buildActivity(SdkLoadActivity.class).setup();
        waitFor(() -> splash.get().isFinishing());
        TextView loading = splash.get().findViewById(ResourceIds.Id.loadingText);
        assertEquals("加载成功", loading.getText().toString());
        Intent started = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.dorrevik.example.GameActivity", started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra(ResultListener.KEY_RESULT));
    }
}
