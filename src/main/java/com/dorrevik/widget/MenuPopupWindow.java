package com.dorrevik.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorrevik.data.to.FloatMenuItemTO;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

import java.util.List;

/**
 * A web page's menu: one choice per item; picking one tells the checked-change listener (the page,
 * which opens the item) and closes the menu.
 */
public class MenuPopupWindow extends PopupWindow {

    public interface OnCloseListener {
        void onClose();
    }

    private final RadioGroup group;
    private OnCloseListener closeListener;

    public MenuPopupWindow(Context context, WebView webView, List<FloatMenuItemTO> items) {
        super(context);
        group = new RadioGroup(context);
        group.setBackgroundColor(context.getResources().getColor(ResourceIds.Color.menuBackground));
        for (FloatMenuItemTO item : items) {
            RadioButton button = new RadioButton(context);
            button.setText(item.getTitle());
            button.setTextColor(context.getResources().getColor(ResourceIds.Color.dialogText));
            button.setTag(item);
            group.addView(button);
        }
        setContentView(group);
        setWidth(Util.dip2px(context, 185));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /** The page that opens a picked item. */
    public void setOnCheckedChangeListener(final CompoundButton.OnCheckedChangeListener listener) {
        for (int i = 0; i < group.getChildCount(); i++) {
            ((RadioButton) group.getChildAt(i)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onCheckedChanged(buttonView, isChecked);
                    if (isChecked && closeListener != null) {
                        closeListener.onClose();
                    }
                }
            });
        }
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }
}
