package com.dorrevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dorrevik.SdkTestCase;
import com.dorrevik.util.ResourceIds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

    @Test
    public void cpInfoBundleGivesTheIds() throws Exception {
        Bundle cpInfo = new Bundle();
        cpInfo.putString("MERCHANT_ID", "501");
        cpInfo.putString("APP_ID", "1001");
        cpInfo.putString("APP_KEY", "demo-app-key");
        cpInfo.putString("SERVER_SEQ_NUM", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SdkLoadActivity.class).putExtra("CPINFO", cpInfo);
        SdkLoadActivity splash = Robolectric.buildActivity(SdkLoadActivity.class, intent).setup().get();
        waitFor(splash::isFinishing);
        assertEquals("加载成功", ((TextView) splash.findViewById(ResourceIds.Id.loadingText)).getText().toString());
    }
}
