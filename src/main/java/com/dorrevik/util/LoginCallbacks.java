package com.dorrevik.util;

/**
 * The callbacks that the SDK's screens hand their results to.
 */
public final class LoginCallbacks {

    /** Told when init has finished, after the init pictures are loaded. */
    public interface InitCallback {
        void onInitComplete();
    }

    public static InitCallback initCallback;
}
