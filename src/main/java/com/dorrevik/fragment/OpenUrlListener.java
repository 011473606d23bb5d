package com.dorrevik.fragment;

/**
 * Opens a URL in the SDK's web page.
 */
public interface OpenUrlListener {
    void openUrl(String title, String url, String extra);
}
