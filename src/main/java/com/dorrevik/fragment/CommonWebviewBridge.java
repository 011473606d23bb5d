package com.dorrevik.fragment;

import android.webkit.JavascriptInterface;

/**
 * The web page screen's JavaScript object "androidtojs": what the SDK's pages may ask of the screen.
 * The calls come on the WebView's bridge thread and run on the screen's main-thread handler.
 */
class CommonWebviewBridge {
    private final CommonWebviewFragment fragment;

    CommonWebviewBridge(CommonWebviewFragment fragment) {
        this.fragment = fragment;
    }

    /** The user logs out from the page: the screen closes and the SDK logs out. */
    @JavascriptInterface
    public void logout() {
        fragment.logout();
    }

    @JavascriptInterface
    public void setTitle(final String title) {
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                fragment.setTitle(title);
            }
        });
    }
}
