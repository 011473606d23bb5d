/*
 * Stand-in for an outside swipe-menu ListView library (see SwipeMenu.java): the creator that fills each
 * row's menu.
 */
package com.dorrevik.widget.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu, int viewType);
}
