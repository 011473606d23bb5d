package com.dorrevik.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dorrevik.SdkTestCase;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.fragment.SignFragment;
import com.dorrevik.widget.RotateImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class SignDialogTest extends SdkTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity game;
    private ActivityController<SdkActivity> controller;

    /** A login on the login screen, then the sign-in screen that the work after it opens, once its gifts are bound. */
    private SignDialog signIn() throws Exception {
        SignDialog dialog = open(false);
        advanceUntil(() -> gift(dialog, 1).getText().length() > 0);
        return dialog;
    }

    /** The same sign-in screen, as soon as it is up; a paused screen's clock runs on only when told. */
    private SignDialog open(boolean paused) throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        initSdk(game);
        login(game, "player_one", "secret01");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SignFragment.POSITION, intent.getIntExtra(SdkActivity.KEY_POSITION, -1));
        ShadowChoreographer.setPaused(paused);
        controller = Robolectric.buildActivity(SdkActivity.class, intent).setup();
        return (SignDialog) controller.get().getFragment().getChildFragmentManager().findFragmentByTag("sign");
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
        // the day label stands over its day's node; a restarted screen draws one arrow per gift
        ViewGroup bar = (ViewGroup) root.findViewWithTag("pb");
        View label = bar.getChildAt(2);
        advanceUntil(() -> "3".equals(((TextView) label).getText().toString()));
        assertEquals(bar.getChildAt(3).getTranslationX(), label.getTranslationX() + label.getMeasuredWidth() / 2, 1f);
        controller.pause().stop().start().resume();
        advanceUntil(() -> bar.getVisibility() == View.VISIBLE && bar.getAlpha() == 1f);
        // one arrow: its tip and two base ends, as (fraction, x, y) each
        assertEquals(9, ((Path) ReflectionHelpers.getField(bar.findViewWithTag("gift_2"), "arrowPath")).approximate(1f).length);

        click(root, "rule");
        Intent page = nextStarted();
        assertEquals(10, page.getIntExtra(SdkActivity.KEY_POSITION, -1));
        assertEquals(SdkUrlBuilder.getSignRuleUrl(), page.getStringExtra(SdkActivity.KEY_LINK));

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

    @Test
    public void aClaimAnsweredAfterTheDialogClosedIsDropped() throws Exception {
        SignDialog dialog = signIn();
        boolean[] done = new boolean[1];
        RequestQueue queue = ReflectionHelpers.getStaticField(RequestManager.class, "queue");
        queue.addRequestFinishedListener(r -> done[0] |= r.getUrl().contains("sign_reward"));
        click(dialog.getView().findViewWithTag("gift_1"), "img");
        FragmentManager fm = dialog.getFragmentManager();
        dialog.dismiss();
        fm.executePendingTransactions();
        advanceUntil(() -> done[0]);
    }

    @Test
    public void aBoxClosedInItsFirstSecondStartsNothingMore() throws Exception {
        server.seed().getAsJsonObject("sign").addProperty("progress", 6);
        server.seed().getAsJsonObject("sign").getAsJsonObject("box_gift").addProperty("image", "/files/none.png");
        SignDialog dialog = open(true);
        SignBoxDialog box = (SignBoxDialog) dialog.getChildFragmentManager().findFragmentByTag("box_gift_1");
        RotateImageView glow = (RotateImageView) box.getView().findViewWithTag("gift_anim");
        assertEquals(View.VISIBLE, box.getView().findViewWithTag("open_img").getVisibility());
        box.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(glow.isRotating());
    }
}
