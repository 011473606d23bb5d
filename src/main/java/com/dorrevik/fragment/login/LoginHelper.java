package com.dorrevik.fragment.login;

import android.os.Bundle;

/**
 * Shared parts of the login pages.
 */
public final class LoginHelper {

    /** Whether a login answer asks for the real-name certification first (the cert page). */
    public static boolean isCertRequired(long code) {
        return code == 3050L;
    }

    /** Hears the result of a step a page hands to another (verification): the login goes on with it. */
    public interface LoginCallback {
        void onVerifyResult(Bundle loginData, String realName, String idNumber, int realStatus);
    }
}
