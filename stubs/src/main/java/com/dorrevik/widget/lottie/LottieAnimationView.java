/*
 * Stand-in for the Lottie animation view (an outside renderer, served nowhere under this name):
 * a plain ImageView that draws nothing of the animation. playAnimation runs a timer as long as the
 * animation JSON's frames last ((op - ip) / fr seconds), so the listeners hear its start and end
 * and the code after an animation goes on.
 */
package com.dorrevik.widget.lottie;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.json.JSONObject;

public class LottieAnimationView extends ImageView {
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    public LottieAnimationView(Context context) {
        super(context);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimation(JSONObject json) {
        double frameRate = json.optDouble("fr", 30);
        double frames = json.optDouble("op", 0) - json.optDouble("ip", 0);
        animator.setDuration(frameRate > 0 && frames > 0 ? (long) (frames * 1000 / frameRate) : 0);
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    public void loop(boolean loop) {
        animator.setRepeatCount(loop ? ValueAnimator.INFINITE : 0);
    }

    public void playAnimation() {
        animator.start();
    }

    public void cancelAnimation() {
        animator.cancel();
    }
}
