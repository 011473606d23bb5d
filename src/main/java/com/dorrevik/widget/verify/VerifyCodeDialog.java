package com.dorrevik.widget.verify;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dorrevik.data.to.VerifyBaseTo;
import com.dorrevik.util.ResourceIds;

/**
 * Asks for the code the server sent when it wants one before it saves (its answer's message tells
 * where the code went).
 */
public class VerifyCodeDialog extends Dialog {
    private final TextView messageView;
    private final VerifyCodeView codeView;

    public VerifyCodeDialog(Context context, int theme, VerifyBaseTo verifyInfo) {
        super(context, theme);
        setContentView(ResourceIds.Layout.verifyCodeDialog);
        messageView = (TextView) findViewById(ResourceIds.Id.verifyCodeMessage);
        codeView = (VerifyCodeView) findViewById(ResourceIds.Id.verifyCodeInput);
        setVerifyInfo(verifyInfo);
    }

    public void setVerifyInfo(VerifyBaseTo verifyInfo) {
        messageView.setText(verifyInfo.getMessage());
        codeView.setText("");
    }

    public void setOnVerifyListener(VerifyCodeView.OnVerifyListener listener) {
        codeView.setOnVerifyListener(listener);
    }
}
