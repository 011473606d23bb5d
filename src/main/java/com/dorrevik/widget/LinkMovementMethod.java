package com.dorrevik.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dorrevik.fragment.FragmentListener;

/**
 * Link taps in a message's text: a span of the screen's own runs, a plain web link opens in the
 * SDK's link page through the screen's navigator.
 */
public class LinkMovementMethod extends android.text.method.LinkMovementMethod {
    private final FragmentListener navigator;

    public LinkMovementMethod(FragmentListener navigator) {
        this.navigator = navigator;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }
        Layout layout = widget.getLayout();
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
        for (ClickableSpan link : links) {
            if (!(link instanceof URLSpan)) {
                link.onClick(widget);
                return true;
            }
        }
        if (links.length > 0 && navigator != null) {
            navigator.openUrl("", ((URLSpan) links[0]).getURL(), "");
            return true;
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
