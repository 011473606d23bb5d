package com.dorrevik.widget.gt;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.dorrevik.data.to.GtSecondVerifyTO;

/**
 * Runs the captcha step (GeeTestPanel) for callers that take its result as three strings.
 */
public class GeetestHelper {
    private final Fragment fragment;

    public GeetestHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public void startVerify(Activity activity, String gt, String challenge, boolean success, final Callback callback) {
        new GeeTestPanel(fragment).show(activity, gt, challenge, success, new GeeTestListener() {
            @Override
            public void success(GtSecondVerifyTO to) {
                callback.onSuccess(to.getChallenge(), to.getValidate(), to.getSeccode());
            }

            @Override
            public void hide() {
                callback.onClose();
            }
        });
    }

    public interface Callback {
        void onSuccess(String challenge, String validate, String seccode);

        void onClose();
    }
}
