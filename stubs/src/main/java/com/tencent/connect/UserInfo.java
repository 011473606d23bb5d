/*
 * Stand-in for the QQ sign-in SDK's profile request (not the real SDK): the profile of the token's
 * user, made from its openid: a nickname, the avatar URLs (none) and a gender.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (!token.isSessionValid()) {
            listener.onError(new UiError());
            return;
        }
        try {
            String openId = token.getOpenId();
            listener.onComplete(new JSONObject().put("nickname", "QQ用户" + openId.substring(openId.length() - 4))
                    .put("figureurl_qq_1", "").put("figureurl_qq_2", "").put("gender", "男"));
        } catch (JSONException e) {
            listener.onError(new UiError());
        }
    }
}
