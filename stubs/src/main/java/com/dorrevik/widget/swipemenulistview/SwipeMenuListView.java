/*
 * Stand-in for an outside swipe-menu ListView library (see SwipeMenu.java): a ListView whose rows open a
 * menu of items (from the creator) when swiped to the left; tapping an item reports the row and
 * the item's index and closes the menu again.
 */
package com.dorrevik.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {
    /** Swipe direction: to the left, which opens a menu. */
    public static final int DIRECTION_LEFT = 1;

    private SwipeMenuCreator creator;
    private OnMenuItemClickListener menuListener;
    private OnSwipeListener swipeListener;
    private Row openRow;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Closes the open menu, if any. */
    public void closeMenu() {
        if (openRow != null) {
            openRow.setOpen(false);
            openRow = null;
        }
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
            swiping = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalDrag(ev)) {
            swiping = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !swiping && isHorizontalDrag(ev)) {
            swiping = true;
            // The list's own handling of this gesture (a press, a scroll) ends here.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            swiping = false;
            View child = getChildAt(downPosition - getFirstVisiblePosition());
            closeMenu();
            if (ev.getX() < downX && child instanceof Row) {
                openRow = (Row) child;
                openRow.setOpen(true);
                if (swipeListener != null) {
                    swipeListener.onSwipe(DIRECTION_LEFT);
                }
            }
        }
        return true;
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        return downPosition != INVALID_POSITION && dx > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && dx > Math.abs(ev.getY() - downY);
    }

    /** A row: the menu's items right-aligned behind the adapter's view, shown when it slides left. */
    final class Row extends FrameLayout {
        final LinearLayout menuView;
        int position;
        View content;

        Row(Context context, int viewType) {
            super(context);
            menuView = new LinearLayout(context);
            SwipeMenu menu = new SwipeMenu();
            if (creator != null) {
                creator.create(menu, viewType);
            }
            for (int i = 0; i < menu.items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.items.get(i);
                View v = item.createView();
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeMenu();
                        if (menuListener != null) {
                            menuListener.onMenuItemClick(position, index);
                        }
                    }
                });
                menuView.addView(v, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            addView(menuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, android.view.Gravity.RIGHT));
            menuView.setVisibility(INVISIBLE);
        }

        void bind(View view, int position) {
            this.position = position;
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp != null) {
                    setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lp.height));
                }
                addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            setOpen(false);
        }

        void setOpen(boolean open) {
            menuView.setVisibility(open ? VISIBLE : INVISIBLE);
            if (content != null) {
                content.setTranslationX(open ? -menuView.getWidth() : 0);
            }
        }
    }

    /** Wraps the caller's adapter so that each of its views sits in a Row. */
    final class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter wrapped;

        MenuAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView
                    : new Row(getContext(), wrapped.getItemViewType(position));
            row.bind(wrapped.getView(position, row.content, parent), position);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return wrapped;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return wrapped.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return wrapped.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            wrapped.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            wrapped.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return wrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return wrapped.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return wrapped.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return wrapped.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return wrapped.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return wrapped.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return wrapped.isEmpty();
        }
    }

    /** A menu item was tapped: the row's position and the item's index (the first added is 0). */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, int index);
    }

    /** A row was swiped open, in the given direction. */
    public interface OnSwipeListener {
        void onSwipe(int direction);
    }
}
