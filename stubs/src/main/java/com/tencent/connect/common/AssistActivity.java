/*
 * Stand-in for the QQ client's authorisation screen (not the real SDK or client): it grants the
 * app's request at once and answers an openid and an access token made from the app id and scope.
 */
package com.tencent.connect.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class AssistActivity extends Activity {
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_SCOPE = "scope";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = getIntent().getStringExtra(KEY_APP_ID);
        String scope = getIntent().getStringExtra(KEY_SCOPE);
        String openId = UUID.nameUUIDFromBytes(("openid:" + appId).getBytes()).toString().replace("-", "").toUpperCase();
        String token = UUID.nameUUIDFromBytes(("token:" + appId + ":" + scope + ":" + System.currentTimeMillis()).getBytes())
                .toString().replace("-", "").toUpperCase();
        setResult(RESULT_OK, new Intent().putExtra("openid", openId).putExtra("access_token", token)
                .putExtra("expires_in", "7776000"));
        finish();
    }
}
