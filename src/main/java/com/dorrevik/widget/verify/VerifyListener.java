package com.dorrevik.widget.verify;

import android.os.Bundle;

/**
 * The login verification's outcome: the verified login (a Bundle with "isFast" and "userTO"), or
 * the user's wish to reset the password instead.
 */
public interface VerifyListener {
    void onVerifyFinished(Bundle callbackData, String userId, String userIp, int type);

    void onCallLoginForgetPsw();
}
