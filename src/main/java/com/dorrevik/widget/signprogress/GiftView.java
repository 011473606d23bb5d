/*
 * Shows a gift image with a caption, plus a divider and an arrow outline drawn toward a touch
 * point. bindGift stores the GiftItem that IdleTimerTask and playOpenAnimation later read, so it
 * must run before either of them. For a closed gift, bindGift starts a Timer whose task fires on a
 * background thread and posts a pulse-and-shake animation to the main looper. playOpenAnimation
 * stops that timer and plays a Lottie animation read from an asset, then scales in the remote
 * image and shows the open text. updatePointerPosition uses the width saved in onMeasure and the x
 * passed to setTouchX to place the divider and rebuild the path that onDraw strokes.
 */
package com.dorrevik.widget.signprogress;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.util.DisplayUtil;
import com.dorrevik.util.image.ImageLoader;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.widget.lottie.LottieAnimationView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public final class GiftView extends RelativeLayout {

    private final String logTag = GiftView.class.getSimpleName();

    /**
     * Receives taps on the gift image; ImageClickListener forwards them and passes this view as
     * the argument.
     */
    interface GiftClickListener {
        void onGiftClick(GiftView giftView);
    }

    /**
     * Per-gift state. clickable starts true and opened starts false, and playOpenAnimation flips
     * both, so a gift opens only once and the idle task stops animating it afterwards.
     */
    static final class GiftItem {
        String imageUrl;
        String idleText;
        String openText;
        boolean clickable = true;
        boolean opened = false;
    }

    private NetworkImageView giftImage;
    private RelativeLayout container;
    private View divider;
    private TextView giftText;
    private int measuredWidth;
    private LottieAnimationView animationView;
    private Paint paint;
    /**
     * X of the arrow tip within this view, in pixels. The 8dp start value is replaced on every
     * updatePointerPosition call.
     */
    private int arrowX;
    /**
     * Horizontal touch position in window coordinates, because it is compared with
     * getLocationInWindow. It stays 0 until setTouchX is called.
     */
    private int touchX = 0;
    /**
     * Reused buffer filled by getLocationInWindow; index 0 holds the view's left edge in the
     * window.
     */
    private int[] windowLocation = new int[2];
    private int lineWidth;
    /**
     * Left offset of the divider within this view, in pixels; the arrow path's base is also built
     * from it.
     */
    private int pointerLeft = 0;
    private Path arrowPath = new Path();

    /**
     * Main looper. startIdleAnimation posts through it because timer tasks run on the Timer's own
     * thread, while views and animators must be touched on the UI thread.
     */
    Looper looper;
    GiftClickListener clickListener;
    /**
     * Drives the repeating idle animation. It is replaced on each closed bind and cancelled on
     * open and on detach.
     */
    private Timer timer;

    private GiftView(Context context) {
        this(context, null);
    }

    public GiftView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(ResourceIds.Layout.giftView, this, true);
        giftImage = (NetworkImageView)findViewWithTag("img");
        giftText = (TextView)findViewWithTag("text");
        divider = findViewWithTag("h_line");
        container = (RelativeLayout) findViewWithTag("rl");
        animationView = (LottieAnimationView)findViewWithTag("gift_anim");


        paint = new Paint(); // 建立画笔
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#F4D5A2"));
        paint.setStrokeWidth(DisplayUtil.dpToPx(1)); // 线的宽度
        paint.setStyle(Paint.Style.STROKE);
        arrowX = DisplayUtil.dpToPx(8);
        // A RelativeLayout skips onDraw by default, so drawing must be enabled here or the arrow
        // path is never stroked.
        setWillNotDraw(false);

        // Whether taps reach clickListener depends on the clickable state that bindGift and
        // playOpenAnimation set on the image.
        giftImage.setOnClickListener(new ImageClickListener(this));
        requestFocus();

        looper = Looper.getMainLooper();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the idle task so it does not keep posting animations after the view leaves the
        // window.
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for the runnable in updatePointerPosition, which uses it to bound the view and
        // split it into thirds.
        measuredWidth = getMeasuredWidth();
    }

    /**
     * Opened gifts load the remote image and open text and stop the idle timer; closed gifts show
     * the closed drawable and restart a 2-second idle timer, cancelling any previous one so only
     * one task repeats.
     */
    void bindGift(GiftItem data) {
        // 绑定数据
        giftItem = data;
        // Image clickability follows the item, so a gift whose item is not clickable ignores taps.
        giftImage.setClickable(data.clickable);
        if (data.opened) {
            if (timer != null) {
                timer.cancel();
            }
            ImageLoader.loadImage(getContext(), giftImage, data.imageUrl, ResourceIds.Drawable2.giftDefault, false);
            giftText.setText(data.openText);
        } else {
            Drawable idleDrawable = getContext().getResources().getDrawable(ResourceIds.Drawable2.giftClosed);
            // Without a URL, the image view shows its default image after each layout.
            giftImage.setDefaultImageResId(ResourceIds.Drawable2.giftClosed);
            giftImage.setImageDrawable(idleDrawable);
            if (timer != null) {
                timer.purge();
                timer.cancel();
            }
            timer = new Timer();
            IdleTimerTask idleTimerTask = new IdleTimerTask(this);
            // A zero delay fires the first idle animation at once, and later runs follow about
            // 2000ms apart. That gap is longer than the 800ms animation, so successive runs do not
            // overlap.
            timer.schedule(idleTimerTask, 0, 2000);
            giftText.setText(data.idleText);
        }
    }

    /**
     * Places the divider and rebuilds the arrow path from touchX; it does nothing while the view's
     * left edge is at or left of window x 0. The work is posted to the divider so that it runs
     * after the divider, just made visible, has a measured width.
     */
    void updatePointerPosition() {
        getLocationInWindow(windowLocation);
        if (windowLocation[0] > 0) {
            divider.setVisibility(View.VISIBLE);
            divider.post(new Runnable() {
                @Override
                public void run() {
                    lineWidth = divider.getMeasuredWidth();
                    int alignment = 0;
                    int offset = DisplayUtil.dpToPx(4);
                    // Picks one of three cases by where the touch lies relative to this view: left
                    // of it, right of it, or inside it. alignment records 0, 2 or 1 for the border
                    // nudge below.
                    if (touchX < windowLocation[0]) {
                        // 居左对齐
                        pointerLeft = DisplayUtil.dpToPx(10);
                        // Touch left of the view: the divider starts 10dp in, and the arrow tip
                        // sits 4dp left of the divider's start.
                        arrowX = pointerLeft - offset;
                    } else if (touchX > windowLocation[0] + measuredWidth) {
                        // 居右对齐
                        pointerLeft = measuredWidth - DisplayUtil.dpToPx(10) - lineWidth;
                        // Touch right of the view: the divider ends 10dp before the right edge,
                        // and the tip sits 4dp past the divider's end.
                        arrowX = pointerLeft + lineWidth + offset;
                        alignment = 2;
                    } else {
                        // 其他
                        arrowX = touchX - windowLocation[0];
                        // One third of the width; the middle third
                        // centres the divider, the outer thirds shift it away from the edge
                        // nearest the touch. Example: width 300 gives 100, so view-relative touch
                        // below 100 is the left band and from about 200 minus 10dp up the right
                        // band.
                        int oneThird = measuredWidth / 3;
                        if (touchX < windowLocation[0] + oneThird) {
                            arrowX += offset;
                            pointerLeft = arrowX + DisplayUtil.dpToPx(6);
                        } else if (touchX + DisplayUtil.dpToPx(10) > windowLocation[0] + oneThird * 2) {
                            arrowX -= offset;
                            pointerLeft = arrowX - DisplayUtil.dpToPx(6) - lineWidth;
                            alignment = 2;
                            if (windowLocation[0] + arrowX > touchX) {
                                arrowX = touchX - windowLocation[0];
                            }
                        } else {
                            // The middle band centres the divider and leaves the tip exactly under
                            // the touch.
                            pointerLeft = (measuredWidth - lineWidth) / 2;
                            alignment = 1;
                        }
                    }
                    int borderWidth = DisplayUtil.dpToPx(1);
                    // Each call draws the arrow afresh, so the outline of an earlier call goes.
                    arrowPath.reset();
                    // Builds an open path of two strokes. It runs from 1px left of the divider at
                    // the container's top edge, up to the tip at y 0, then down to 1px past the
                    // divider's end.
                    arrowPath.moveTo(pointerLeft - borderWidth, container.getY() + borderWidth);
                    arrowPath.lineTo(arrowX, 0);
                    arrowPath.lineTo(pointerLeft + lineWidth + borderWidth, container.getY() + borderWidth);

                    // The divider itself is nudged 1px left in the left-side cases and 1px right
                    // in the right-side cases. The path above was already built from the un-nudged
                    // value.
                    switch (alignment) {
                        case 0:
                            pointerLeft = pointerLeft - borderWidth;
                            break;
                        case 1:
                            break;
                        case 2:
                            pointerLeft = borderWidth + pointerLeft;
                            break;
                    }
                    divider.setTranslationX(pointerLeft);
                    // Redraws so that onDraw strokes the new path.
                    invalidate();
                }
            });

        }
    }

    public void setOnGiftClickListener(GiftClickListener listener) {
        clickListener = listener;
    }

    /**
     * Set by bindGift and read by IdleTimerTask and playOpenAnimation, so bindGift must run before
     * either of them.
     */
    GiftItem giftItem;

    private void setImageAndStartTimer(Drawable drawable) {
        giftImage.setImageDrawable(drawable);
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
        timer = new Timer();
        IdleTimerTask idleTimerTask = new IdleTimerTask(this);
        timer.schedule(idleTimerTask, 0, 2000);
    }

    void startIdleAnimation() {
        // 显示空闲状态动画
        Handler handler = new Handler(looper);
        // Called from the timer thread, so the animators are built and started inside a
        // main-looper post.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AnimatorSet animatorSet = new AnimatorSet();
                Animator pulse = buildPulseAnimator(giftImage);
                Animator shake = buildShakeAnimator(giftImage);
                animatorSet.play(pulse).with(shake);
                // AnimatorSet.setDuration overrides both children, so the 1000ms pulse and the
                // 500ms shake each run for 800ms, together.
                animatorSet.setDuration(800).start();
            }
        });
    }

    /**
     * Scale dips to 0.9 in the first fifth, holds 1.1 from 30% to 90%, and returns to 1.0.
     * Meanwhile rotation swings between -3 and 3 degrees and ends at 0. All three properties share
     * one animator, so they stay in step.
     */
    private static ObjectAnimator buildPulseAnimator(View imageView) {
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(
                View.SCALE_X,
                Keyframe.ofFloat(0.0f, 1.0f),
                Keyframe.ofFloat(0.1f, 0.9f),
                Keyframe.ofFloat(0.2f, 0.9f),
                Keyframe.ofFloat(0.3f, 1.1f),
                Keyframe.ofFloat(0.4f, 1.1f),
                Keyframe.ofFloat(0.5f, 1.1f),
                Keyframe.ofFloat(0.6f, 1.1f),
                Keyframe.ofFloat(0.7f, 1.1f),
                Keyframe.ofFloat(0.8f, 1.1f),
                Keyframe.ofFloat(0.9f, 1.1f),
                Keyframe.ofFloat(1.0f, 1.0f)
        );

        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(
                View.SCALE_Y,
                Keyframe.ofFloat(0.0f, 1.0f),
                Keyframe.ofFloat(0.1f, 0.9f),
                Keyframe.ofFloat(0.2f, 0.9f),
                Keyframe.ofFloat(0.3f, 1.1f),
                Keyframe.ofFloat(0.4f, 1.1f),
                Keyframe.ofFloat(0.5f, 1.1f),
                Keyframe.ofFloat(0.6f, 1.1f),
                Keyframe.ofFloat(0.7f, 1.1f),
                Keyframe.ofFloat(0.8f, 1.1f),
                Keyframe.ofFloat(0.9f, 1.1f),
                Keyframe.ofFloat(1.0f, 1.0f)
        );

        PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofKeyframe(
                View.ROTATION,
                Keyframe.ofFloat(0.0f, 0.0f),
                Keyframe.ofFloat(0.1f, -3f),
                Keyframe.ofFloat(0.2f, -3f),
                Keyframe.ofFloat(0.3f, 3f),
                Keyframe.ofFloat(0.4f, -3f),
                Keyframe.ofFloat(0.5f, 3f),
                Keyframe.ofFloat(0.6f, -3f),
                Keyframe.ofFloat(0.7f, 3f),
                Keyframe.ofFloat(0.8f, -3f),
                Keyframe.ofFloat(0.9f, 3f),
                Keyframe.ofFloat(1.0f, 0f)
        );
        return ObjectAnimator.ofPropertyValuesHolder(imageView, pvhScaleX, pvhScaleY, pvhRotate).setDuration(1000);
    }

    private static ObjectAnimator buildPulseRotateAnimator(View imageView) {
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(
                View.SCALE_X,
                Keyframe.ofFloat(0.0f, 1.0f),
                Keyframe.ofFloat(0.1f, 0.9f),
                Keyframe.ofFloat(0.2f, 0.9f),
                Keyframe.ofFloat(0.3f, 1.1f),
                Keyframe.ofFloat(0.4f, 1.1f),
                Keyframe.ofFloat(0.5f, 1.1f),
                Keyframe.ofFloat(0.6f, 1.1f),
                Keyframe.ofFloat(0.7f, 1.1f),
                Keyframe.ofFloat(0.8f, 1.1f),
                Keyframe.ofFloat(0.9f, 1.1f),
                Keyframe.ofFloat(1.0f, 1.0f)
        );

        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(
                View.SCALE_Y,
                Keyframe.ofFloat(0.0f, 1.0f),
                Keyframe.ofFloat(0.1f, 0.9f),
                Keyframe.ofFloat(0.2f, 0.9f),
                Keyframe.ofFloat(0.3f, 1.1f),
                Keyframe.ofFloat(0.4f, 1.1f),
                Keyframe.ofFloat(0.5f, 1.1f),
                Keyframe.ofFloat(0.6f, 1.1f),
                Keyframe.ofFloat(0.7f, 1.1f),
                Keyframe.ofFloat(0.8f, 1.1f),
                Keyframe.ofFloat(0.9f, 1.1f),
                Keyframe.ofFloat(1.0f, 1.0f)
        );

        PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofKeyframe(
                View.ROTATION,
                Keyframe.ofFloat(0.0f, 0.0f),
                Keyframe.ofFloat(0.1f, -3f),
                Keyframe.ofFloat(0.2f, -3f),
                Keyframe.ofFloat(0.3f, 3f),
                Keyframe.ofFloat(0.4f, -3f),
                Keyframe.ofFloat(0.5f, 3f),
                Keyframe.ofFloat(0.6f, -3f),
                Keyframe.ofFloat(0.7f, 3f),
                Keyframe.ofFloat(0.8f, -3f),
                Keyframe.ofFloat(0.9f, 3f),
                Keyframe.ofFloat(1.0f, 0f)
        );
        return ObjectAnimator.ofPropertyValuesHolder(imageView, pvhScaleX, pvhScaleY, pvhRotate).setDuration(1000);
    }

    /**
     * Shakes the view 2dp to either side, reversing every 16% of the run between 10% and 90%, and
     * returns it to 0 at the end.
     */
    private static ObjectAnimator buildShakeAnimator(View view) {
        PropertyValuesHolder pvhTranslateX = PropertyValuesHolder.ofKeyframe(
                View.TRANSLATION_X,
                Keyframe.ofFloat(0.0f, 0),
                Keyframe.ofFloat(0.1f, -DisplayUtil.dpToPx(2)),
                Keyframe.ofFloat(0.26f, DisplayUtil.dpToPx(2)),
                Keyframe.ofFloat(0.42f, -DisplayUtil.dpToPx(2)),
                Keyframe.ofFloat(0.58f, DisplayUtil.dpToPx(2)),
                Keyframe.ofFloat(0.74f, -DisplayUtil.dpToPx(2)),
                Keyframe.ofFloat(0.9f, DisplayUtil.dpToPx(2)),
                Keyframe.ofFloat(1f, 0f)
        );
        return ObjectAnimator.ofPropertyValuesHolder(view, pvhTranslateX).setDuration(500);
    }

    /**
     * Expects a window x coordinate, since it is compared with getLocationInWindow. Call it before
     * updatePointerPosition.
     */
    public void setTouchX(int touchX) {
        this.touchX = touchX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制小箭头分割线
        canvas.drawPath(arrowPath, paint);
    }

    public void playOpenAnimation() {
        // The clickable guard makes any later call return, so each item opens once; clearing
        // clickable also makes IdleTimerTask skip.
        if (!giftItem.clickable) return;
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
        giftImage.setClickable(false);
        giftItem.clickable = false;
        giftItem.opened = true;
        giftImage.setVisibility(GONE);
        // The image is hidden and scaled to 0, so the scale-in after the Lottie animation starts
        // from nothing.
        giftImage.setScaleX(0.0f);
        giftImage.setScaleY(0.0f);
        animationView.setVisibility(VISIBLE);
        try {
            final String jsonString =  readOpenAnimationJson();
            // An empty or unreadable asset returns here, before the listener is added and before
            // playback starts.
            if (TextUtils.isEmpty(jsonString)) return;
            JSONObject jsonObject = new JSONObject(jsonString);
            animationView.setAnimation(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the Lottie animation ends, the views swap back and the remote image loads.
                // The image then grows from scale 0 to 1 over 500ms while the open text replaces
                // the idle text.
                animationView.setVisibility(GONE);
                giftImage.setVisibility(VISIBLE);
                ImageLoader.loadImage(getContext(), giftImage, giftItem.imageUrl, ResourceIds.Drawable2.giftDefault, false);
                ObjectAnimator imageScaleX = ObjectAnimator.ofFloat(giftImage, "scaleX", 0.0f, 1.0f);
                ObjectAnimator imageScaleY = ObjectAnimator.ofFloat(giftImage, "scaleY", 0.0f, 1.0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(imageScaleX).with(imageScaleY);
                animatorSet.setDuration(500);
                animatorSet.start();

                giftText.setText(giftItem.openText);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animationView.playAnimation();
    }

    /**
     * Reads the opening animation asset into one string with line breaks dropped. Returns null if
     * the file cannot be opened.
     */
    private String readOpenAnimationJson() {
        StringBuffer buffer = new StringBuffer();
        String json = null;
        try {
            InputStream stream = getContext().getResources().getAssets().open("dcn_anim_gift_open.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            try {
                // On a read error the loop stops, and the text gathered so far is still returned.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            json = buffer.toString();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }
}
