/*
 * Stand-in for the QQ sign-in SDK's entry point (not the real SDK): login opens the stand-in's
 * authorisation activity for a result, which the host hands back through onActivityResultData;
 * the listener then gets the openid, access token and expiry.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.AssistActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    /** The request code of the authorisation activity. */
    public static final int REQUEST_LOGIN = 11101;
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        activity.startActivityForResult(new Intent(activity, AssistActivity.class)
                .putExtra(AssistActivity.KEY_APP_ID, token.appId).putExtra(AssistActivity.KEY_SCOPE, scope), REQUEST_LOGIN);
        return 0;
    }

    /** Hands the authorisation's result to the listener; false for another request's result. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        try {
            JSONObject json = new JSONObject();
            for (String key : new String[]{"openid", "access_token", "expires_in"}) {
                json.put(key, data.getStringExtra(key));
            }
            listener.onComplete(json);
        } catch (JSONException e) {
            listener.onError(new UiError());
        }
        return true;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }
}
