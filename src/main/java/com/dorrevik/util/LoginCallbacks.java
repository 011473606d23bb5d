package com.dorrevik.util;

import com.dorrevik.CallbackListener;
import com.dorrevik.LoginInfo;

/**
 * The game's listeners that the SDK's screens answer.
 */
public final class LoginCallbacks {
    /** The game's login listener: 2000 success, 2001 failure, 2002 cancel. */
    public static CallbackListener<LoginInfo> loginCallback;
}
