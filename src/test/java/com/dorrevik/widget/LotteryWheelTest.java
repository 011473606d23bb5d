package com.dorrevik.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrevik.SdkTestCase;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LotteryWheelTest extends SdkTestCase {

    private static Bitmap draw(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    @Test
    public void spinLandsTheGiftAtTheTopAndTheDiscLightsBlink() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceIds.init(activity);
        FrameLayout root = new FrameLayout(activity);
        LotteryWheelDisc disc = new LotteryWheelDisc(activity, null);
        LotteryWheelLeaf wheel = new LotteryWheelLeaf(activity, null);
        root.addView(disc, new FrameLayout.LayoutParams(300, 300));
        root.addView(wheel, new FrameLayout.LayoutParams(300, 300));
        activity.setContentView(root);
        int[] colors = {Color.RED, Color.BLUE, Color.GREEN, Color.BLACK, Color.CYAN, Color.MAGENTA, Color.GRAY, Color.DKGRAY};
        List<Bitmap> icons = new ArrayList<Bitmap>();
        for (int color : colors) {
            Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            icon.eraseColor(color);
            icons.add(icon);
        }
        icons.set(1, null); // shown as the default icon
        wheel.setSectorCount(8);
        wheel.setBitmaps(icons);
        final AtomicBoolean ended = new AtomicBoolean();
        wheel.setListener(new LotteryWheelLeaf.OnSpinEndListener() {
            @Override
            public void onSpinEnd() {
                ended.set(true);
            }
        });
        wheel.startSpin(7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(ended::get);

        Bitmap frame = draw(wheel);
        // icons sit 0.7 radius out: gift 7 at the top, gift 1 (two sectors on) at the right
        assertEquals(Color.DKGRAY, frame.getPixel(150, 150 - 105));
        assertEquals(Color.rgb(255, 152, 0), frame.getPixel(150 + 105, 150));

        disc.setInterval(100);
        disc.startBlinking();
        int dotY = 150 + 150 - Util.dip2px(activity, 10);
        assertEquals(Color.WHITE, draw(disc).getPixel(150, dotY));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Color.rgb(248, 210, 12), draw(disc).getPixel(150, dotY));
    }

    @Test
    public void aPaddedWheelFillsTheSpaceInsideItsPadding() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceIds.init(activity);
        FrameLayout root = new FrameLayout(activity);
        LotteryWheelLeaf wheel = new LotteryWheelLeaf(activity, null);
        wheel.setPadding(40, 40, 40, 40);
        root.addView(wheel, new FrameLayout.LayoutParams(380, 380));
        activity.setContentView(root);
        List<Bitmap> icons = new ArrayList<Bitmap>();
        for (int i = 0; i < 8; i++) {
            icons.add(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            icons.get(i).eraseColor(Color.RED);
        }
        wheel.setSectorCount(8);
        wheel.setBitmaps(icons);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap frame = draw(wheel);
        // the disc is 300 across about (190, 190); icon 0 sits 0.7 radius out at 22 degrees
        assertEquals(255, Color.alpha(frame.getPixel(180, 335)));
        assertEquals(Color.RED, frame.getPixel(287, 229));
    }

    /** A surface whose canvas draws into a bitmap (Robolectric's own surface hands out none). */
    @Implements(SurfaceView.class)
    public static class SurfaceWithCanvas extends ShadowSurfaceView {
        static Bitmap frame;
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(frame);
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @Test
    @Config(shadows = SurfaceWithCanvas.class)
    public void wheelViewDrawsItsSectorsOnItsSurface() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Bitmap frame = SurfaceWithCanvas.frame = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        FrameLayout root = new FrameLayout(activity);
        LotteryWheelView wheel = new LotteryWheelView(activity, null);
        root.addView(wheel, new FrameLayout.LayoutParams(300, 300));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        SurfaceHolder holder = wheel.getHolder();
        wheel.surfaceCreated(holder);
        try {
            // six sectors clockwise from three o'clock, alternating green and yellow
            waitFor(() -> frame.getPixel(202, 180) == 0xff87cc8e && frame.getPixel(150, 210) == 0xfffcefb1);
        } finally {
            wheel.surfaceDestroyed(holder);
        }
    }
}
