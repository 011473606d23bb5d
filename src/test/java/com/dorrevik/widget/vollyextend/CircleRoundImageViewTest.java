package com.dorrevik.widget.vollyextend;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.dorrevik.SdkTestCase;
import com.dorrevik.util.ResourceIds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleRoundImageViewTest extends SdkTestCase {

    private static Bitmap show(Activity activity, AttributeSet attrs) {
        CircleRoundImageView view = new CircleRoundImageView(activity, attrs);
        view.measure(100, 100);
        view.layout(0, 0, 100, 100);
        Bitmap image = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        view.setImageBitmap(image);
        Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        return frame;
    }

    @Test
    public void clipsToACircleOrARoundedRectWithItsBorder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceIds.init(activity);
        Bitmap circle = show(activity, Robolectric.buildAttributeSet()
                .addAttribute(ResourceIds.Styleable.borderColor, "#FF0000FF")
                .addAttribute(ResourceIds.Styleable.borderWidth, "4px").build());
        assertEquals(Color.TRANSPARENT, circle.getPixel(6, 6));
        assertEquals(Color.BLUE, circle.getPixel(50, 1));
        assertEquals(Color.RED, circle.getPixel(50, 50));

        Bitmap rect = show(activity, Robolectric.buildAttributeSet()
                .addAttribute(ResourceIds.Styleable.type, "round_rect")
                .addAttribute(ResourceIds.Styleable.rectRoundRadius, "20px")
                .addAttribute(ResourceIds.Styleable.borderColor, "#FF0000FF")
                .addAttribute(ResourceIds.Styleable.borderWidth, "4px").build());
        assertEquals(Color.TRANSPARENT, rect.getPixel(1, 1));
        assertEquals(Color.RED, rect.getPixel(10, 10));
        assertEquals(Color.BLUE, rect.getPixel(50, 98));
    }
}
