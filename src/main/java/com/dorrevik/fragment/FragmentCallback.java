package com.dorrevik.fragment;

/**
 * What a screen's dialog asks of the screen that shows it: open a page.
 */
public interface FragmentCallback extends OpenUrlListener {
    void openPage(String title, String url, String extra);
}
