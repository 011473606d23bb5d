package com.dorrevik.widget.gt;

import com.dorrevik.data.to.GtSecondVerifyTO;

/**
 * The captcha's outcome: success with the solved captcha, or hide when it is closed unsolved.
 */
public interface GeeTestListener {
    void success(GtSecondVerifyTO gtSecondVerifyTO);

    void hide();
}
