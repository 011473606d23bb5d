package com.dorrevik.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.SdkTestCase;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.fragment.SignFragment;
import com.dorrevik.widget.RotateImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


public class SignDialogTest extends SdkTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity game;
    private ActivityController<SdkActivity> controller;

    /** A login on the login screen, then the sign-in screen that the work after it opens, once its gifts are bound. */
    private SignDialog signIn() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        initSdk(game);
        login(game, "player_one", "secret01");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SignFragment.POSITION, intent.getIntExtra(SdkActivity.KEY_POSITION, -1));
        controller = Robolectric.buildActivity(SdkActivity.class, intent).setup();
        SignDialog dialog = (SignDialog) controller.get().getFragment().getChildFragmentManager().findFragmentByTag("sign");
        advanceUntil(() -> gift(dialog, 1).getText().length() > 0);
        return dialog;
    }

    private static TextView gift(SignDialog dialog, int n) {
        return (TextView) dialog.getView().findViewWithTag("gift_" + n).findViewWithTag("text");
    }

    private static void click(View root, String tag) {
        root.findViewWithTag(tag).performClick();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void signInShowsTheDialogOncePerDayOpensTheRulesAndCloses() throws Exception {
        SignDialog dialog = signIn();
        View root = dialog.getView();
        assertEquals(" +10", ((TextView) root.findViewWithTag("num")).getText().toString());
        assertEquals("累计3天", gift(dialog, 1).getText().toString());
        assertEquals("累计15天", gift(dialog, 3).getText().toString());
        assertTrue(((ImageView) root.findViewWithTag("gift_3").findViewWithTag("img")).getDrawable().getIntrinsicWidth() > 0);
        assertNull(dialog.getChildFragmentManager().findFragmentByTag("box_gift_1"));

        click(root, "rule");
        Intent page = nextStarted();
        assertEquals(10, page.getIntExtra(SdkActivity.KEY_POSITION, -1));
        assertEquals(SdkUrlBuilder.getSignResultUrl(), page.getStringExtra(SdkActivity.KEY_LINK));

        click(root, "close");
        advanceUntil(() -> controller.get().isFinishing());

        login(game, "player_one", "secret01");
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(nextStarted());
    }

    @Test
    public void aReachedGiftOpensOnItsClaimAndAnUnreachedOneToastsTheFailure() throws Exception {
        SignDialog dialog = signIn();
        click(dialog.getView().findViewWithTag("gift_1"), "img");
        advanceUntil(() -> "金币 x100".equals(gift(dialog, 1).getText().toString())
                && ((ImageView) dialog.getView().findViewWithTag("gift_1").findViewWithTag("img")).getDrawable() instanceof BitmapDrawable);
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());

        click(dialog.getView().findViewWithTag("gift_2"), "img");
        advanceUntil(() -> "领取失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("累计7天", gift(dialog, 2).getText().toString());
    }

    @Test
    public void aBoxGiftDayOpensTheBoxWhoseButtonOpensTheGiftPage() throws Exception {
        server.seed().getAsJsonObject("sign").addProperty("progress", 6);
        SignDialog dialog = signIn();
        SignBoxDialog box = (SignBoxDialog) dialog.getChildFragmentManager().findFragmentByTag("box_gift_1");
        View root = box.getView();
        assertEquals("签到礼盒", ((TextView) root.findViewWithTag("gift_name")).getText().toString());
        RotateImageView glow = (RotateImageView) root.findViewWithTag("gift_anim");
        ImageView gift = (ImageView) root.findViewWithTag("gift_img");
        // the served picture pops in; the bounce settles a hair under scale 1
        advanceUntil(() -> glow.isRotating() && gift.getDrawable() instanceof BitmapDrawable
                && Math.abs(gift.getScaleX() - 1f) < 0.001f);
        assertEquals(View.GONE, root.findViewWithTag("open_img").getVisibility());

        click(root, "bt");
        Intent page = nextStarted();
        assertEquals(10, page.getIntExtra(SdkActivity.KEY_POSITION, -1));
        assertEquals("http://" + server.host() + "/sdk/sign_gift.do?id=box1", page.getStringExtra(SdkActivity.KEY_LINK));

        controller.pause().stop().destroy();
        assertFalse(glow.isRotating());
    }
}
