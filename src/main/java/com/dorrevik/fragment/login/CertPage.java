package com.dorrevik.fragment.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorrevik.fragment.LoginFragment;
import com.dorrevik.util.ResourceIds;

/**
 * The real-name certification page: a third-party login that the server holds back until the
 * user's real name and id number are given; submitting sends that login again with them.
 */
public final class CertPage extends LoginBaseFragment implements View.OnClickListener {
    private EditText realNameInput;
    private EditText idNumberInput;
    private Bundle loginData;
    private LoginHelper.LoginCallback loginCallback;

    public CertPage(LoginFragment fragment, View rootView) {
        super(fragment, rootView);
    }

    @Override
    protected void initViews() {
        realNameInput = (EditText) rootView.findViewById(ResourceIds.Id.certRealName);
        idNumberInput = (EditText) rootView.findViewById(ResourceIds.Id.certIdNumber);
        rootView.findViewById(ResourceIds.Id.certSubmit).setOnClickListener(this);
    }

    /** The held-back login: its sign-in values, the server's token and the certification's code. */
    public void setLoginData(Bundle data) {
        loginData = data;
    }

    public void setLoginCallback(LoginHelper.LoginCallback callback) {
        loginCallback = callback;
    }

    @Override
    public void onClick(View v) {
        loginCallback.onVerifyResult(loginData, realNameInput.getText().toString().trim(),
                idNumberInput.getText().toString().trim(), 1);
    }
}
