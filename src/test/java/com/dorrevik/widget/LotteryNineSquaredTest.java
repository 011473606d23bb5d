package com.dorrevik.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.dorrevik.SdkTestCase;
import com.dorrevik.util.ResourceIds;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LotteryNineSquaredTest extends SdkTestCase {

    /** A board shown as an activity's content. */
    private static LotteryNineSquared showBoard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceIds.init(activity);
        LotteryNineSquared board = new LotteryNineSquared(activity, null);
        activity.setContentView(board);
        return board;
    }

    @Test
    public void spinsStopsOnTheGivenCellAndBlinksTheLights() throws Exception {
        LotteryNineSquared board = showBoard();
        List<Bitmap> images = new ArrayList<Bitmap>();
        for (int i = 0; i < 8; i++) {
            images.add(Bitmap.createBitmap(10 + i, 10, Bitmap.Config.ARGB_8888));
        }
        board.setItemImages(images);
        final AtomicBoolean finished = new AtomicBoolean();
        board.setOnFinishListener(new LotteryNineSquared.OnFinishListener() {
            @Override
            public void onFinished() {
                finished.set(true);
            }
        });
        final ImageView top = (ImageView) board.findViewById(ResourceIds.Id.lotteryTopImage);
        final int topBefore = top.getVisibility();

        board.startGame();
        board.setStopIndex(5);
        waitFor(finished::get);

        assertFalse(board.isRunning());
        int[] ring = {ResourceIds.Id.lotteryItemTopLeft, ResourceIds.Id.lotteryItemTopMiddle,
                ResourceIds.Id.lotteryItemTopRight, ResourceIds.Id.lotteryItemMiddleRight,
                ResourceIds.Id.lotteryItemBottomRight, ResourceIds.Id.lotteryItemBottomMiddle,
                ResourceIds.Id.lotteryItemBottomLeft, ResourceIds.Id.lotteryItemMiddleLeft};
        for (int i = 0; i < 8; i++) {
            View mask = board.findViewById(ring[i]).findViewById(ResourceIds.Id.lotteryItemMask);
            assertEquals("cell " + i, i == 5 ? View.INVISIBLE : View.VISIBLE, mask.getVisibility());
        }
        // image 3 sits top left and image 7 bottom middle, and they stay after layout passes
        ImageView topLeft = (ImageView) board.findViewById(ring[0]).findViewById(ResourceIds.Id.lotteryItemImage);
        ImageView bottomMiddle = (ImageView) board.findViewById(ring[5]).findViewById(ResourceIds.Id.lotteryItemImage);
        assertSame(images.get(3), ((BitmapDrawable) topLeft.getDrawable()).getBitmap());
        assertSame(images.get(7), ((BitmapDrawable) bottomMiddle.getDrawable()).getBitmap());
        waitFor(() -> top.getVisibility() != topBefore);
        assertEquals(topBefore, board.findViewById(ResourceIds.Id.lotteryBottomImage).getVisibility());
    }

    @Test
    public void aSlowScreenStillStopsOnTheGivenCell() throws Exception {
        LotteryNineSquared board = showBoard();
        final AtomicBoolean finished = new AtomicBoolean();
        board.setOnFinishListener(() -> finished.set(true));
        board.startGame();
        board.setStopIndex(5);
        // the screen takes the steps in batches, so a step may wait while the thread sleeps
        for (int i = 0; i < 20 && !finished.get(); i++) {
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(finished.get());
        View cell = board.findViewById(ResourceIds.Id.lotteryItemBottomMiddle);
        assertEquals(View.INVISIBLE, cell.findViewById(ResourceIds.Id.lotteryItemMask).getVisibility());
    }

    @Test
    public void aGameStoppedWithNoListenerEndsQuietly() throws Exception {
        LotteryNineSquared board = showBoard();
        board.startGame();
        board.stopGame();
        Thread.sleep(2000); // the last step, the blinks and the end are posted by then
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(board.isRunning());
    }
}
