package com.dorrevik.fragment;

/**
 * The panel that holds a web page screen inside its own window (the page's agreement box and menu
 * report to it); null when the screen fills its activity.
 */
public interface ParentListener {
    void onCheckChanged(boolean checked);

    void reset();

    /** Closes the panel; false when it did not close. */
    boolean close();

    boolean isFullScreen();

    int getPanelLeft();

    int getPanelWidth();
}
