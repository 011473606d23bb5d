/*
 * Plays a full-screen sign-in reward sequence for one sign result. A box-opening frame animation
 * runs first, then a rotating background appears around the gift, whose image pops in once loaded
 * or is replaced by a looping wait animation. onCreateView drives the sequence: it starts the gift
 * image load, plays four 250 ms frames, and after 1000 ms posts a step that starts a one-second
 * countdown polling giftLoaded every 100 ms. The giftLoaded flag, set by the image callback, and
 * the timer field are the state shared by the load callback, the countdown and playGiftAnimation.
 * The back key is swallowed, so the bottom button closes the dialog.
 */
package com.dorrevik.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.data.to.SignResult;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.OpenUrlListener;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.image.ImageLoader;
import com.dorrevik.widget.RotateImageView;
import com.dorrevik.widget.lottie.LottieAnimationView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The lint check is silenced because the fragment receives its user and result through a
 * constructor instead of arguments.
 */
@SuppressLint("ValidFragment")
public final class SignBoxDialog extends DialogFragment {
    
    private static final String TAG = "SignBoxDialog";
    /**
     * Set to true only by the image callbacks when a non-null bitmap arrives. The countdown reads
     * it to choose between the pop-in and the wait animation.
     */
    boolean giftLoaded = false;
    ImageView openImageView;
    RelativeLayout giftLayout;
    LottieAnimationView giftAnimation;
    RotateImageView rotateView;
    private TextView giftNameView;
    private TextView button;
    SignResult result;
    private UserTO user;
    /**
     * Holds the running countdown so that its own tick, playGiftAnimation and onDestroy can cancel
     * it. It is null until the delayed step runs.
     */
    CountDownTimer timer;
    /** Runs the box's opening steps; onDestroy drops what it still holds. */
    Handler handler = new Handler();
    
    /**
     * Both arguments are stored as given. The result must be non-null because its gift name, image
     * URL and link are read when the view is built.
     */
    public SignBoxDialog(UserTO user, SignResult signResult) {
        this.user = user;
        this.result = signResult;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background lets the full-screen layout draw without the theme's
        // dark backdrop behind it.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(ResourceIds.Layout.signBoxDialog, container);
        // Views are found by tag rather than id, so the layout must carry these exact tag strings.
        openImageView = (ImageView) view.findViewWithTag("open_img");
        giftLayout = (RelativeLayout) view.findViewWithTag("gift_rl");
        giftAnimation = (LottieAnimationView) view.findViewWithTag("gift_img");
        rotateView = (RotateImageView) view.findViewWithTag("gift_anim");
        giftNameView = (TextView) view.findViewWithTag("gift_name");
        button = (TextView) view.findViewWithTag("bt");
        // Returning true for the back key consumes both its down and up events, so back never
        // cancels the dialog. Other keys keep their normal handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // With a non-empty link and a listener set, the link is opened and the dialog
                // stays up. Otherwise, including when the link is empty, the tap just dismisses.
                if(!TextUtils.isEmpty(result.getUrl()) && listener != null) {
                    listener.openUrl("", result.getUrl(), "");
                } else {
                    dismiss();
                }
            }
        });
        
        giftNameView.setText(result.getGiftName());
        // The gift starts at scale zero, hidden until the pop-in or the wait path changes its
        // scale.
        giftAnimation.setScaleX(0);
        giftAnimation.setScaleY(0);
        new ImageLoader(getActivity()).loadImage(result.getGiftImageUrl(), false, new ImageLoader.OnBitmapLoadedListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if(bitmap != null) {
                    // A null bitmap leaves giftLoaded false, so the wait animation will play. A bitmap
                    // that arrives after the countdown stops the wait animation and appears at
                    // scale 1 without the pop-in.
                    giftLoaded = true;
                    giftAnimation.cancelAnimation();
                    giftAnimation.setImageBitmap(bitmap);
                }
            }
        });
        // Four frames of 250 ms make a 1000 ms run, which matches the delay of the step posted
        // below. Setting one-shot makes the drawable stop on its last frame.
        AnimationDrawable anim = new AnimationDrawable();
        anim.addFrame(getResources().getDrawable(ResourceIds.Drawable2.signBoxOpenFrame1), 250);
        anim.addFrame(getResources().getDrawable(ResourceIds.Drawable2.signBoxOpenFrame2), 250);
        anim.addFrame(getResources().getDrawable(ResourceIds.Drawable2.signBoxOpenFrame3), 250);
        anim.addFrame(getResources().getDrawable(ResourceIds.Drawable2.signBoxOpenFrame4), 250);
        anim.setOneShot(true);
        openImageView.setVisibility(View.VISIBLE);
        openImageView.setBackgroundDrawable(anim);
        anim.start();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openImageView.setVisibility(View.GONE);
                giftLayout.setVisibility(View.VISIBLE);
                // The check avoids restarting a rotation that is already running.
                if (!rotateView.isRotating()) {
                    rotateView.startRotation();
                }
                // Counts down 1000 ms with ticks about every 100 ms. For example, a bitmap that
                // arrives 350 ms in is seen at the next tick, which pops the gift in and cancels
                // the countdown so onFinish does not run.
                timer = new CountDownTimer(1000, 100) {
                    public void onTick(long millisUntilFinished) {
                        // 礼物图片已加载，播放弹出动画
                        if (giftLoaded) {
                            // Repeats the visibility switch from the step above, then cancels
                            // through the timer field so that no further tick and no onFinish
                            // follow.
                            openImageView.setVisibility(View.GONE);
                            giftLayout.setVisibility(View.VISIBLE);
                            if(timer != null) {
                                timer.cancel();
                            }
                            // Both axes go from 0 to 1.5 to 1 together over 2000 ms, and the
                            // bounce interpolator makes the gift overshoot and settle.
                            ObjectAnimator sx = ObjectAnimator.ofFloat(giftAnimation, "scaleX", 0, 1.5f, 1);
                            ObjectAnimator sy = ObjectAnimator.ofFloat(giftAnimation, "scaleY", 0, 1.5f, 1);
                            AnimatorSet anim = new AnimatorSet();
                            anim.play(sx).with(sy);
                            anim.setDuration(2000);
                            anim.setInterpolator(new BounceInterpolator());
                            anim.start();
                        }
                    }

                    public void onFinish() {
                        // 礼物图片仍未加载，播放等待动画
                        if(!giftLoaded) {
                            // Scale 1 makes the wait animation visible. Playback is skipped when
                            // the asset text is null or empty, and a parse failure prints a stack
                            // trace, leaving the gift area blank.
                            giftAnimation.setScaleX(1);
                            giftAnimation.setScaleY(1);
                            try {
                                String waitJson = readWaitAnimation();
                                if(!TextUtils.isEmpty(waitJson)) {
                                    giftAnimation.setAnimation(new JSONObject(waitJson));
                                    giftAnimation.loop(true);
                                    giftAnimation.playAnimation();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            
                        } else {
                            // The bitmap came after the last tick: it still pops in.
                            playGiftAnimation();
                        }
                        
                    }
                }.start();
            }
        }, 1000);
        return view;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here, before the dialog is created, so that the full-screen, no-title
        // theme applies to it.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }
    
    /**
     * Performs the same wiring and opening sequence as onCreateView. It needs the view fields to
     * be found already, and it must not run alongside onCreateView, or two image loads and two
     * countdowns would share one flag and one timer field.
     */
    private void setupViews() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(result.getUrl()) && listener != null) {
                    listener.openUrl("", result.getUrl(), "");
                } else {
                    dismiss();
                }
            }
        });
        
        giftNameView.setText(result.getGiftName());
        giftAnimation.setScaleX(0);
        giftAnimation.setScaleY(0);
        new ImageLoader(getActivity()).loadImage(result.getGiftImageUrl(), false, new ImageLoader.OnBitmapLoadedListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if(bitmap != null) {
                    giftLoaded = true;
                    giftAnimation.cancelAnimation();
                    giftAnimation.setImageBitmap(bitmap);
                }
            }
        });
        AnimationDrawable anim = new AnimationDrawable();
        anim.addFrame(getResources().getDrawable(ResourceIds.Drawable2.signBoxOpenFrame1), 250);
        anim.addFrame(getResources().getDrawable(ResourceIds.Drawable2.signBoxOpenFrame2), 250);
        anim.addFrame(getResources().getDrawable(ResourceIds.Drawable2.signBoxOpenFrame3), 250);
        anim.addFrame(getResources().getDrawable(ResourceIds.Drawable2.signBoxOpenFrame4), 250);
        anim.setOneShot(true);
        openImageView.setVisibility(View.VISIBLE);
        openImageView.setBackgroundDrawable(anim);
        anim.start();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openImageView.setVisibility(View.GONE);
                giftLayout.setVisibility(View.VISIBLE);
                if (!rotateView.isRotating()) {
                    rotateView.startRotation();
                }
                timer = new CountDownTimer(1000, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (giftLoaded) {
                            openImageView.setVisibility(View.GONE);
                            giftLayout.setVisibility(View.VISIBLE);
                            if(timer != null) {
                                timer.cancel();
                            }
                            ObjectAnimator sx = ObjectAnimator.ofFloat(giftAnimation, "scaleX", 0, 1.5f, 1);
                            ObjectAnimator sy = ObjectAnimator.ofFloat(giftAnimation, "scaleY", 0, 1.5f, 1);
                            AnimatorSet anim = new AnimatorSet();
                            anim.play(sx).with(sy);
                            anim.setDuration(2000);
                            anim.setInterpolator(new BounceInterpolator());
                            anim.start();
                        }
                    }

                    public void onFinish() {
                        if(!giftLoaded) {
                            giftAnimation.setScaleX(1);
                            giftAnimation.setScaleY(1);
                            try {
                                String waitJson = readWaitAnimation();
                                if(!TextUtils.isEmpty(waitJson)) {
                                    giftAnimation.setAnimation(new JSONObject(waitJson));
                                    giftAnimation.loop(true);
                                    giftAnimation.playAnimation();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            
                        } else {
                            // The bitmap came after the last tick: it still pops in.
                            playGiftAnimation();
                        }
                        
                    }
                }.start();
            }
        }, 1000);
    }
    
    /**
     * 从assets读取等待动画的json，读取失败时返回null
     */
    String readWaitAnimation() {
        InputStream iStream;
        String resultString = null;
        try {
            iStream = getActivity().getResources().getAssets().open("dcn_anim_gift_wait.json");
            StringBuffer sWaitJson = new StringBuffer();  
            String line;  
            BufferedReader reader = new BufferedReader(new InputStreamReader(iStream));
            try {
                // Lines are joined without their line breaks. This keeps the JSON meaning intact,
                // because line breaks in JSON are only whitespace outside strings. A read error
                // partway through returns the text read so far, and a failure to open the asset
                // returns null.
                while ((line = reader.readLine()) != null) {
                    sWaitJson.append(line);  
                }
            } catch (IOException e) {
                e.printStackTrace();  
            }  
            resultString = sWaitJson.toString();
            // Closing the reader also closes the asset stream. This line is reached even after a
            // read error, because that error is caught by the inner try.
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultString;
    }
    
    /**
     * The listener is read when the button is tapped, so it may be set after the dialog is shown.
     */
    public void setListener(OpenUrlListener listener) {
        this.listener = listener;
    }

    OpenUrlListener listener;

    /**
     * Called from onFinish when the bitmap arrived after the last tick. In that case the timer has
     * already finished, so cancelling it has no effect.
     */
    private void playGiftAnimation() {
        openImageView.setVisibility(View.GONE);
        giftLayout.setVisibility(View.VISIBLE);
        if(timer != null) {
            timer.cancel();
        }
        ObjectAnimator sx = ObjectAnimator.ofFloat(giftAnimation, "scaleX", 0, 1.5f, 1);
        ObjectAnimator sy = ObjectAnimator.ofFloat(giftAnimation, "scaleY", 0, 1.5f, 1);
        AnimatorSet anim = new AnimatorSet();
        anim.play(sx).with(sy);
        anim.setDuration(2000);
        anim.setInterpolator(new BounceInterpolator());
        anim.start();
    }
    
    @Override
    public void onDestroy() {
        // Stops the rotation, the opening steps not yet run and any pending countdown so that none
        // of them touches views after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        rotateView.stopRotation();
        if(timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
    
}
