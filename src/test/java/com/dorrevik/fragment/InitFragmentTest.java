package com.dorrevik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorrevik.SdkTestCase;
import com.dorrevik.activity.ResultListener;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.activity.SdkLoadActivity;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.data.to.UpgradeTO;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;
import com.dorrevik.util.image.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.quicksdk.apiadapter.dorrevik.ActivityAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class InitFragmentTest extends SdkTestCase {

    private JsonObject init() {
        return server.seed().getAsJsonObject("init");
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The result the splash handed to the game once it finished. */
    private static String result(SdkLoadActivity splash) throws Exception {
        waitFor(splash::isFinishing);
        Intent started = shadowOf(splash).getNextStartedActivity();
        while (started.getStringExtra(ResultListener.KEY_RESULT) == null) {
            started = shadowOf(splash).getNextStartedActivity();
        }
        return started.getStringExtra(ResultListener.KEY_RESULT);
    }

    private static Dialog dialogWith(int viewId) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void successSavesPicturesPrivilegesAndLibrary() throws Exception {
        SdkLoadActivity splash = Robolectric.buildActivity(SdkLoadActivity.class).setup().get();
        assertEquals("1", result(splash));
        String screen = Util.getFromSharedPreferences("dj_screen_pic_url", app(), null);
        assertTrue(screen.endsWith("/files/screen.png"));
        assertTrue(new File(ImageLoader.getCachePath(screen)).exists());
        assertTrue(new File(ImageLoader.getCachePath(
                Util.getFromSharedPreferences("dj_float_title_pic_url", app(), null))).exists());
        assertTrue(new File(app().getFilesDir(), "libdcn_dynamic.so").length() > 0);
        waitFor(() -> Util.getFromSharedPreferences("dj_key_vip_privilege_last_update_time", app(), 0L) == 1765000000L);
        Type list = new TypeToken<List<String>>() {}.getType();
        assertEquals(Arrays.asList("专属客服", "每日礼包", "生日礼包"), Util.getObject(app(), "dj_key_svip_privilege_info", list));
        assertEquals(2, ((List<?>) Util.getObject(app(), "dj_key_vip_privilege_info", list)).size());
    }

    @Test
    public void libraryThatFailsToDownloadFailsInit() throws Exception {
        Files.write(new File(app().getFilesDir(), "libdcn_dynamic.so").toPath(), new byte[] {1});
        init().addProperty("dynamic_lib_url", "/files/missing.so");
        assertEquals("0", result(Robolectric.buildActivity(SdkLoadActivity.class).setup().get()));
    }

    @Test
    public void reservedServerSwitchesHostsElseInitGoesOn() throws Exception {
        JsonObject reserved = JsonParser.parseString("{\"enabled\":false,\"host\":\"" + server.host()
                + "\",\"pay_host\":\"pay.example\",\"game_center_url\":\"/files/gc\",\"game_center_md5\":\"ab\","
                + "\"game_center_file_size\":42}").getAsJsonObject();
        init().add("reserved_server", reserved);
        assertEquals("1", result(Robolectric.buildActivity(SdkLoadActivity.class).setup().get()));
        assertEquals(42L, Util.getFromSharedPreferences("dj_KEY_GAME_CENTER_FILESIZE", app(), 0L));
        assertFalse(SdkUrlBuilder.isTestMode());

        reserved.addProperty("enabled", true);
        assertEquals("1", result(Robolectric.buildActivity(SdkLoadActivity.class).setup().get()));
        assertEquals(server.host(), Util.getFromSharedPreferences("RESERVED_HOST", app(), null));
        assertEquals("pay.example", Util.getFromSharedPreferences("RESERVED_PAY_HOST", app(), null));
        assertTrue(SdkUrlBuilder.isTestMode());
    }

    @Test
    public void serverMessageEndsInit() throws Exception {
        init().addProperty("msg_code", 5000);
        init().addProperty("msg", "服务器维护中");
        SdkLoadActivity splash = Robolectric.buildActivity(SdkLoadActivity.class).setup().get();
        Dialog dialog = dialogWith(ResourceIds.Id.messageText);
        assertEquals("服务器维护中", text(dialog, ResourceIds.Id.messageText));
        dialog.findViewById(ResourceIds.Id.messageButton).performClick();
        assertEquals("0", result(splash));
    }

    @Test
    public void otherCodeOffersRetry() throws Exception {
        server.seed().getAsJsonObject("apps").getAsJsonObject("1001").addProperty("app_key", "other");
        SdkLoadActivity splash = Robolectric.buildActivity(SdkLoadActivity.class).setup().get();
        Dialog dialog = dialogWith(ResourceIds.Id.messageText);
        assertEquals(app().getString(ResourceIds.StringRes.errorMessage), text(dialog, ResourceIds.Id.messageText));
        server.seed().getAsJsonObject("apps").getAsJsonObject("1001").addProperty("app_key", "demo-app-key");
        dialog.findViewById(ResourceIds.Id.messageButton).performClick();
        assertEquals("1", result(splash));
    }

    @Test
    public void noNetworkAnswerOpensGuideOrEndsGame() throws Exception {
        init().addProperty("msg_code", 5004);
        init().addProperty("guide_url", "http://guide.example/net");
        SdkLoadActivity splash = Robolectric.buildActivity(SdkLoadActivity.class).setup().get();
        Dialog dialog = dialogWith(ResourceIds.Id.confirmPositive);
        dialog.findViewById(ResourceIds.Id.confirmPositive).performClick();
        assertEquals("http://guide.example/net", shadowOf(splash).getNextStartedActivity().getDataString());

        dialog.dismiss();
        init().addProperty("guide_url", "");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityAdapter.getInstance().onResume(game);
        Robolectric.buildActivity(SdkLoadActivity.class).setup();
        dialog = dialogWith(ResourceIds.Id.confirmPositive);
        dialog.findViewById(ResourceIds.Id.confirmPositive).performClick();
        assertEquals(app().getString(ResourceIds.StringRes.noUrlMessage), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(ResourceIds.Id.confirmNegative).performClick();
        assertTrue(game.isFinishing());
    }

    private static final String UPGRADE = "{\"url\":\"/files/game-upgrade.apk\",\"file_size\":%d,\"force\":false,"
            + "\"description\":\"新版本\"}";

    @Test
    public void upgradeChecksThenDownloadsAndInitGoesOn() throws Exception {
        init().add("upgrade", JsonParser.parseString(String.format(UPGRADE, 103)));
        SdkLoadActivity splash = Robolectric.buildActivity(SdkLoadActivity.class).setup().get();
        Dialog dialog = dialogWith(ResourceIds.Id.upgradeButton);
        assertEquals("新版本", text(dialog, ResourceIds.Id.upgradeMessage));
        dialog.findViewById(ResourceIds.Id.upgradeImage).performClick();
        assertEquals("dlapp://com.diguayouxi/", shadowOf(splash).getNextStartedActivity().getDataString());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        dialog.findViewById(ResourceIds.Id.upgradeButton).performClick();
        assertEquals(app().getString(ResourceIds.StringRes.networkUnavailable), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);
        dialog.findViewById(ResourceIds.Id.upgradeButton).performClick();
        Intent download = shadowOf(splash).getNextStartedActivity();
        assertEquals(11, download.getIntExtra(SdkActivity.KEY_POSITION, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("1", result(splash));

        SdkActivity screen = Robolectric.buildActivity(SdkActivity.class, download).setup().get();
        waitFor(screen::isFinishing);
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(103, new File(install.getData().getPath()).length());
    }

    @Test
    public void upgradeStorageChecksAndForcedDownload() throws Exception {
        init().add("upgrade", JsonParser.parseString(String.format(UPGRADE, Long.MAX_VALUE)));
        SdkLoadActivity splash = Robolectric.buildActivity(SdkLoadActivity.class).setup().get();
        Dialog dialog = dialogWith(ResourceIds.Id.upgradeButton);
        String noCard = app().getString(ResourceIds.StringRes.sdCardUnavailable);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        dialog.findViewById(ResourceIds.Id.upgradeButton).performClick();
        assertEquals(noCard, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dialog.findViewById(ResourceIds.Id.upgradeButton).performClick();
        assertEquals(noCard, ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());

        Intent forced = new Intent(app(), SdkActivity.class).putExtra(SdkActivity.KEY_POSITION, 11)
                .putExtra(SdkActivity.KEY_CANCELABLE, false).putExtra(SdkActivity.KEY_DATA,
                        new Gson().fromJson(String.format(UPGRADE, 103), UpgradeTO.class));
        SdkActivity screen = Robolectric.buildActivity(SdkActivity.class, forced).setup().get();
        assertEquals(View.GONE, screen.findViewById(ResourceIds.Id.upgradeCancel).getVisibility());
        assertTrue("back is swallowed", screen.getFragment().onBackPressed());
    }

    @Test
    public void promoOpensTheAdvLink() throws Exception {
        init().add("upgrade", JsonParser.parseString(String.format(UPGRADE, 103)));
        init().add("adv", JsonParser.parseString("{\"id\":7,\"url\":\"https://promo.example/a\",\"name\":\"活动\","
                + "\"image_url\":\"/files/adv.png\"}"));
        SdkLoadActivity splash = Robolectric.buildActivity(SdkLoadActivity.class).setup().get();
        dialogWith(ResourceIds.Id.upgradeImage).findViewById(ResourceIds.Id.upgradeImage).performClick();
        Intent link = shadowOf(splash).getNextStartedActivity();
        assertEquals(10, link.getIntExtra(SdkActivity.KEY_POSITION, 0));
        assertEquals("https://promo.example/a", link.getStringExtra(SdkActivity.KEY_LINK));
        assertNotNull(link.getStringExtra("_title"));
    }
}
