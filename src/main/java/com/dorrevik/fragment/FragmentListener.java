package com.dorrevik.fragment;

/**
 * What a control asks of the screen that holds it.
 */
public interface FragmentListener {
    /** Opens the link page for the url. */
    void openUrl(String title, String url, String extra);

    /** Leaves the screen (a screen's host does; a control's holder need not). */
    default void onBack() {
    }
}
