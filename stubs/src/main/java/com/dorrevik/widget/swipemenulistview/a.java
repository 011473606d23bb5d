/*
 * Stand-in for an outside swipe-menu ListView library, repackaged under obfuscated names and served
 * nowhere: a small working replacement with only the members the SDK calls. This is the menu that
 * a row shows when it is swiped open (a list of items, the first added on the left).
 */
package com.dorrevik.widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class a {
    final List<d> items = new ArrayList<d>();

    /** Adds an item. */
    public void a(d item) {
        items.add(item);
    }
}
