/*
 * Stand-in for an outside swipe-menu ListView library, repackaged and served nowhere: a small
 * working replacement with only the members the SDK calls. This is the menu that a row shows when
 * it is swiped open (a list of items, the first added on the left).
 */
package com.dorrevik.widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    /** Adds an item. */
    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
