package com.dorrevik.fragment;

import com.dorrevik.util.LoginCallbacks;
import com.dorrevik.util.image.ImageLoader;

/**
 * Runs once all images have loaded and tells the game that init is complete, if it registered a
 * callback.
 */
final class InitFragment$6 implements ImageLoader.OnAllLoadedListener {
    final InitFragment this$0;

    InitFragment$6(InitFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onAllLoaded() {
        if (LoginCallbacks.initCallback != null) {
            LoginCallbacks.initCallback.onInitComplete();
        }
    }
}
