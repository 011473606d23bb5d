package com.dorrevik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.util.ResourceIds;

/**
 * A notice with an icon, a title, a message, an image, a detail text and one button.
 */
public final class NoticeDialog extends Dialog {

    public NoticeDialog(Context context) {
        super(context, ResourceIds.Style.promptDialog);
        setContentView(ResourceIds.Layout.noticeDialog);
    }

    public void setTitleText(String title) {
        ((TextView) findViewById(ResourceIds.Id.noticeTitle)).setText(title);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(ResourceIds.Id.noticeMessage)).setText(message);
    }

    public void setDetail(String detail) {
        ((TextView) findViewById(ResourceIds.Id.noticeDetail)).setText(detail);
    }

    public void setIconResource(int resId) {
        ((ImageView) findViewById(ResourceIds.Id.noticeIcon)).setImageResource(resId);
    }

    public void setImageResource(int resId) {
        ((ImageView) findViewById(ResourceIds.Id.noticeImage)).setImageResource(resId);
    }

    public void setButton(String text, View.OnClickListener listener) {
        Button button = (Button) findViewById(ResourceIds.Id.noticeButton);
        button.setText(text);
        button.setOnClickListener(listener);
    }
}
