package com.dorrevik.widget;

/**
 * A cell of the nine-square lottery that can be shown highlighted or not.
 */
public interface Highlightable {
    void setHighlighted(boolean highlighted);
}
