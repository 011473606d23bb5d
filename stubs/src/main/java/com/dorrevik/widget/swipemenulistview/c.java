/*
 * Stand-in for an outside swipe-menu ListView library (see a.java): the creator that fills each
 * row's menu.
 */
package com.dorrevik.widget.swipemenulistview;

public interface c {
    void a(a menu, int viewType);
}
