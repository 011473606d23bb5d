package com.dorrevik.widget.verify;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

import java.util.HashMap;

/**
 * The login verification panel, laid over the login page: the server sent a code to the account's
 * phone when it asked for the verification; the code typed here finishes the login, and the
 * verified user goes to the listener.
 */
public class VerifyDialog extends FrameLayout {
    private UserTO user;
    private VerifyListener listener;
    private final TextView accountView;
    private final VerifyCodeView codeView;

    public VerifyDialog(Activity activity, int layoutResId, UserTO user) {
        super(activity);
        LayoutInflater.from(activity).inflate(layoutResId, this, true);
        accountView = (TextView) findViewById(ResourceIds.Id.dj__id_verify_account);
        codeView = (VerifyCodeView) findViewById(ResourceIds.Id.dj__id_verify_code);
        findViewById(ResourceIds.Id.dj__id_verify_forget_pw).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCallLoginForgetPsw();
                }
            }
        });
        codeView.setOnVerifyListener(new VerifyCodeView.OnVerifyListener() {
            @Override
            public void onVerify(String vercode) {
                verify(vercode);
            }
        });
        setUser(user);
    }

    public void setUser(UserTO user) {
        this.user = user;
        accountView.setText(getContext().getString(ResourceIds.StringRes.dj__verify_login_tip, String.valueOf(user.getUserId())));
        codeView.setText("");
    }

    public void setVerifyListener(VerifyListener listener) {
        this.listener = listener;
    }

    /** Takes the panel off the page. */
    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void verify(String vercode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", String.valueOf(user.getUserId()));
        params.put("vercode", vercode);
        RequestManager.addRequest(getContext(), new JsonRequest<UserTO>(Request.Method.POST, SdkUrlBuilder.buildLoginVerifyUri().toString(),
                new Response.Listener<UserTO>() {
                    @Override
                    public void onResponse(UserTO response) {
                        if (response != null && response.getResultCode() == 2000) {
                            hide();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isFast", false);
                            bundle.putParcelable("userTO", response);
                            if (listener != null) {
                                listener.onVerifyFinished(bundle, String.valueOf(response.getUserId()), null, 0);
                            }
                        } else {
                            codeView.setText("");
                            Util.showToast(getContext(), response == null ? "验证失败" : response.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.showToast(getContext(), "网络异常，验证失败");
            }
        }, params, UserTO.class));
    }
}
