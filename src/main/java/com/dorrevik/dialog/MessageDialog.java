package com.dorrevik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

/**
 * A dialog with a title, a message and one button.
 */
public final class MessageDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final Button button;

    public MessageDialog(Activity activity) {
        super(activity, ResourceIds.Style.commonDialog);
        setContentView(ResourceIds.Layout.messageDialog);
        titleView = (TextView) findViewById(ResourceIds.Id.messageTitle);
        messageView = (TextView) findViewById(ResourceIds.Id.messageText);
        button = (Button) findViewById(ResourceIds.Id.messageButton);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPositiveButton(String text, final DialogInterface.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(MessageDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    /** The same, with the button's width in dp. */
    public void setPositiveButton(String text, int widthDp, DialogInterface.OnClickListener listener) {
        button.getLayoutParams().width = Util.dip2px(getContext(), widthDp);
        setPositiveButton(text, listener);
    }
}
