/*
 * Builds a prompt dialog with an icon, a title, a message, and either a pair of buttons or a
 * single button. All views are inflated and found in the constructor, so the setters work before
 * show. setTwoButtons and setSingleButton each choose which button row is visible and install the
 * click handlers, and whichever is called last decides the layout. The text, message and icon
 * setters write straight into the held views.
 */
package com.dorrevik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.util.ResourceIds;

/**
 * 提示窗口
 */
public final class PromptDialog extends Dialog {

    private View contentView;
    private LayoutInflater inflater;
    private TextView messageView;
    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    private Button singleButton;
    private RelativeLayout twoButtonLayout;
    private RelativeLayout singleButtonLayout;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;
    private View.OnClickListener singleListener;

    private ImageView iconView;

    private Context context;

    public PromptDialog(Context context) {
        super(context, ResourceIds.Style.promptDialog);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // The layout is inflated without a parent, then installed as the content, so
        // contentView.findViewById and the dialog's own findViewById below search the same tree.
        contentView = inflater.inflate(ResourceIds.Layout.promptDialog, null);
        setContentView(contentView);

        iconView = (ImageView) contentView.findViewById(ResourceIds.Id.promptIcon);

        titleView = (TextView) contentView.findViewById(ResourceIds.Id.promptTitle);
        messageView = (TextView) contentView.findViewById(ResourceIds.Id.promptMessage);

        leftButton = (Button) contentView.findViewById(ResourceIds.Id.promptLeftButton);
        rightButton = (Button) contentView.findViewById(ResourceIds.Id.promptRightButton);
        singleButton = (Button) contentView.findViewById(ResourceIds.Id.promptSingleButton);

        // These rows are looked up through the dialog rather than contentView. Either may be null
        // if the layout lacks it, which the button setters check before changing visibility.
        twoButtonLayout = (RelativeLayout) findViewById(ResourceIds.Id.promptTwoButtonLayout);
        singleButtonLayout = (RelativeLayout) findViewById(ResourceIds.Id.promptSingleButtonLayout);


        // setSingleButton installs its own handler on this button, replacing this one.
        singleButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (leftListener != null) {
                    rightListener.onClick(v);
                }

            }
        });
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setIconResource(int resId) {
        iconView.setImageResource(resId);
    }

    private void setIconDrawable(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    
    public void setTwoButtons(String leftText, String rightText, View.OnClickListener leftListener,
            View.OnClickListener rightListener) {
        // Visibility is switched only when both rows exist. The texts and handlers below are set
        // either way.
        if (twoButtonLayout != null && singleButtonLayout != null) {
            twoButtonLayout.setVisibility(View.VISIBLE);
            singleButtonLayout.setVisibility(View.GONE);
        }
        leftButton.setText(leftText);
        rightButton.setText(rightText);
        this.leftListener = leftListener;
        this.rightListener = rightListener;

        // This handler and the one below capture the method parameters, which shadow the fields.
        // Each click therefore uses the listener passed in this call, and a null argument makes
        // that button do nothing.
        leftButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (leftListener != null) {
                    leftListener.onClick(v);
                }

            }
        });

        rightButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rightListener != null) {
                    rightListener.onClick(v);
                }
            }
        });
    }

    /**
     * Unlike setTwoButtons, this handler reads the singleListener field when clicked, so it always
     * uses the most recently stored listener.
     */
    public void setSingleButton(String text, View.OnClickListener listener) {
        if (twoButtonLayout != null && singleButtonLayout != null) {
            twoButtonLayout.setVisibility(View.GONE);
            singleButtonLayout.setVisibility(View.VISIBLE);
        }
        singleButton.setText(text);
        singleListener = listener;
        singleButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                singleListener.onClick(v);
            }
        });
    }

    private TextView getTitleView() {
        return titleView;
    }

    private TextView getMessageView() {
        return messageView;
    }

    private Button getLeftButton() {
        return leftButton;
    }

    /**
     * Exposes the right button for changes beyond its text. Its click handler stays the one
     * installed by setTwoButtons.
     */
    public Button getRightButton() {
        return rightButton;
    }
}
