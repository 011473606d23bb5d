package com.dorrevik.util;

import com.dorrevik.CallbackListener;
import com.dorrevik.LoginInfo;

/**
 * The callbacks that the SDK's screens hand their results to.
 */
public final class LoginCallbacks {

    /** Told when init has finished, after the init pictures are loaded. */
    public interface InitCallback {
        void onInitComplete();
    }

    public static InitCallback initCallback;
    /** The game's login listener: 2000 success, 2001 failure, 2002 cancel. */
    public static CallbackListener<LoginInfo> loginCallback;
}
