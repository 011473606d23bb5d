package com.dorrevik.fragment.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorrevik.util.ResourceIds;

/**
 * The panel shown while a login runs: the account, its remark, a message and a spinner.
 */
public final class LoginProgressPanel {
    private final View rootView;
    private final TextView accountView;
    private final TextView messageView;
    private final TextView remarkView;
    private final View spinner;

    public LoginProgressPanel(View rootView) {
        this.rootView = rootView;
        accountView = (TextView) rootView.findViewById(ResourceIds.Id.progressAccount);
        messageView = (TextView) rootView.findViewById(ResourceIds.Id.progressMessage);
        remarkView = (TextView) rootView.findViewById(ResourceIds.Id.progressRemark);
        spinner = rootView.findViewById(ResourceIds.Id.progressSpinner);
    }

    public View getView() {
        return rootView;
    }

    public void setAccountName(String name) {
        accountView.setText(name);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /** 0: the login runs (the spinner turns); any other state stops the spinner. */
    public void setState(int state) {
        spinner.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
    }

    public void setRemark(String remark) {
        remarkView.setText(remark);
        remarkView.setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
    }
}
