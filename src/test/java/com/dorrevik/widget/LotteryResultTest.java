package com.dorrevik.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.SdkTestCase;
import com.dorrevik.util.ResourceIds;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class LotteryResultTest extends SdkTestCase {

    @Test
    public void showsEachStateThePrizeAndItsButtons() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceIds.init(activity);
        final LotteryResult result = new LotteryResult(activity, null);
        activity.setContentView(result);
        assertEquals("抽奖结果", ((TextView) result.findViewById(ResourceIds.Id.lotteryTitleText)).getText().toString());

        int[] states = {LotteryResult.STATE_SUCCESS, LotteryResult.STATE_FAIL, LotteryResult.STATE_EMPTY,
                LotteryResult.STATE_ERROR, LotteryResult.STATE_RETRY};
        int[] views = {ResourceIds.Id.lotterySuccessView, ResourceIds.Id.lotteryFailView, ResourceIds.Id.lotteryEmptyView,
                ResourceIds.Id.lotteryErrorView, ResourceIds.Id.lotteryRetryView};
        for (int s = 0; s < states.length; s++) {
            result.showState(states[s], "");
            for (int v = 0; v < views.length; v++) {
                assertEquals(v == s ? View.VISIBLE : View.GONE, result.findViewById(views[v]).getVisibility());
            }
        }
        TextView error = (TextView) result.findViewById(ResourceIds.Id.lotteryErrorMessage);
        assertEquals("抽奖失败，请稍后重试", error.getText().toString());
        result.showState(LotteryResult.STATE_ERROR, "次数已用完");
        assertEquals("次数已用完", error.getText().toString());

        final List<Integer> clicked = new ArrayList<Integer>();
        View.OnClickListener record = v -> clicked.add(v.getId());
        result.setFirstButtonClickListener(record);
        result.setSecondButtonClickListener(record);
        result.setThirdButtonClickListener(record);
        result.setFourthButtonClickListener(record);
        result.setFifthButtonClickListener(record);
        int[] buttons = {ResourceIds.Id.lotteryFirstButton, ResourceIds.Id.lotterySecondButton, ResourceIds.Id.lotteryThirdButton,
                ResourceIds.Id.lotteryFourthButton, ResourceIds.Id.lotteryFifthButton};
        for (int id : buttons) {
            result.findViewById(id).performClick();
        }
        assertEquals(5, clicked.size());
        assertEquals(buttons[4], (int) clicked.get(4));

        Bitmap prize = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        prize.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/prize.png", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        images.start();
        try {
            result.showState(LotteryResult.STATE_SUCCESS, null);
            result.setPrize("http://127.0.0.1:" + images.getAddress().getPort() + "/prize.png", "100 金币");
            final ImageView image = (ImageView) result.findViewById(ResourceIds.Id.lotteryPrizeImage);
            assertEquals("100 金币", ((TextView) result.findViewById(ResourceIds.Id.lotteryPrizeName)).getText().toString());
            // Volley's image loader hands the answer on 100 ms later, so the clock moves on too
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return image.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 5;
            });
        } finally {
            images.stop(0);
        }
    }
}
