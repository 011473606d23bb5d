package com.dorrevik.fragment.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.dorrevik.LoginInfo;
import com.dorrevik.activity.SdkActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.LoginFragment;
import com.dorrevik.util.LoginCallbacks;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

/**
 * 微博登录处理
 */
public final class WeiboLoginHandler extends LoginBaseFragment implements LoginHelper.LoginCallback {
    public WeiboLoginHandler(LoginFragment loginFragment, View rootView) {
        super(loginFragment, rootView);
    }

    @Override
    protected final void initViews() {}

    /** Opens the Weibo authorisation page; its weiboconnect redirect comes back to handleRedirect. */
    @Override
    public void login() {
        if (Util.checkNet(context)) {
            Intent intent = new Intent(fragment.getActivity(), SdkActivity.class);
            intent.putExtra(SdkActivity.KEY_LINK, SdkUrlBuilder.buildWeiboAuthUrl());
            intent.putExtra(SdkActivity.KEY_POSITION, 10);
            intent.putExtra(SdkActivity.KEY_THEME, ResourceIds.Style.sdkTheme);
            fragment.startActivityForResult(intent, 1003);
        }
    }

    /**
     * 处理授权跳转
     *
     * @param url url
     */
    public final void handleRedirect(String url) {
        Bundle bundle = parseRedirectUrl(url);
        String error = bundle.getString("msg_code");
        long errorLong = !TextUtils.isEmpty(error) ? Integer.valueOf(error).intValue() : -1;
        if (errorLong == 2000L) {
            String nick = bundle.getString("nick");
            String avatar = bundle.getString("avatar");
            String gender = bundle.getString("gender");
            String openID = bundle.getString("openid");
            StringBuilder logBuilder = new StringBuilder("nick = ");
            logBuilder.append(nick)
                    .append(" gender = ")
                    .append(gender)
                    .append(" openid = ")
                    .append(openID);
            requestLogin("0", openID, "", nick, avatar, gender);
        }
    }

    /**
     * 解析授权跳转url，取出参数
     */
    private static Bundle parseRedirectUrl(String url) {
        String inUrl = url.replace("weiboconnect", "http");
        Bundle params;
        try {
            URL u = new URL(inUrl);
            params = parseQuery(u.getQuery());
            params.putAll(parseQuery(u.getRef()));
        } catch (MalformedURLException e) {
            params = new Bundle();
        }
        return params;
    }

    private static Bundle parseQuery(String s) {
        Bundle params = new Bundle();
        if (s != null) {
            String[] keyValue = s.split("&");
            for (String aKeyValue : keyValue) {
                String[] split = aKeyValue.split("=");
                params.putString(URLDecoder.decode(split[0]),
                        split.length > 1 ? URLDecoder.decode(split[1]) : "");
            }
        }

        return params;
    }

    /**
     * 执行登录请求（不带验证参数）
     */
    private void requestLogin(final String CODE,
                              final String OPENID,
                              final String ACCESS_TOKEN,
                              final String NAME,
                              final String AVATARS_URL,
                              final String GENDER) {
        sendLoginRequest(CODE, OPENID, ACCESS_TOKEN, NAME, AVATARS_URL,
                GENDER, null, null, 0);
    }

    /**
     * 执行登录请求
     */
    private void sendLoginRequest(final String CODE,
                                  final String OPENID,
                                  final String ACCESS_TOKEN,
                                  final String NAME,
                                  final String AVATARS_URL,
                                  final String GENDER,
                                  final String CHALLENGE, final String VALIDATE, final int REAL_STATUS) {
        if (!Util.checkNet(context)) {
            return;
        }

        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String localPhone = mgr.getLine1Number();
        if (null != localPhone && localPhone.startsWith("+86")) {
            localPhone = localPhone.substring(3, localPhone.length());
        }
        
        fragment.showProgress(context.getString(ResourceIds.StringRes.dj__loging));

        final Uri uri = SdkUrlBuilder.buildOauthCallbackUri(context,"sina");

        Map<String, String> map = SdkUrlBuilder.buildLoginParams(CODE,
                OPENID, ACCESS_TOKEN, NAME, AVATARS_URL,
                GENDER, localPhone, CHALLENGE, VALIDATE);
        map.put("real_status", String.valueOf(REAL_STATUS));
        JsonRequest<UserTO> jsonRequest = new JsonRequest<UserTO>(1,
                uri.toString(),
                new Response.Listener<UserTO>() {
                    @Override
                    public void onResponse(UserTO response) {
                        if (fragment.getActivity() == null) {
                            return;
                        }
                        if (response != null && response.getResultCode() == 2000L) {
                            fragment.loginPage.setAccountName(response.getUserName());
                            fragment.progressPanel.setAccountName(response.getNickName());
                            response.setLoginType(3);
                            fragment.onLoginSuccess(response, false);
                        } else if (response != null && response.getResultCode() == 3048L) {
                            fragment.showLicence(response, "", 0, false);
                        } else if (response != null && response.getResultCode() == 3052L) {
                            fragment.showLicence(response, "", 2, false);
                        } else if (response != null && response.getResultCode() == 3049L) {
                            fragment.showLicence(response, "", 1, false);
                        } else if (response != null
                                && LoginHelper.isCertRequired(response.getResultCode())) {
                            // A submit that the server answers so again is told the answer's message.
                            if (fragment.getCurrentPage() == fragment.certPage) {
                                Util.showToastLong(context, response.getResultCode() + response.getMessage());
                            }
                            Bundle data = new Bundle();
                            data.putString("type", "weibo_login");
                            data.putString("code", CODE);
                            data.putString("openid", OPENID);
                            data.putString("access_token", ACCESS_TOKEN);
                            data.putString("nickname", NAME);
                            data.putString("avatar", AVATARS_URL);
                            data.putString("gender", GENDER);
                            data.putString("token", response.getToken());
                            data.putLong("mid", response.getUserId());
                            data.putLong("cert_type", response.getResultCode());
                            fragment.certPage.setLoginData(data);
                            fragment.certPage.setLoginCallback(WeiboLoginHandler.this);
                            fragment.showPage(fragment.certPage);
                        } else {
                            if (fragment.getCurrentPage() == fragment.certPage) {
                                fragment.showPage(fragment.loginPage);
                            }
                            if (response != null && !TextUtils.isEmpty(response.getMessage())) {
                                Util.showToastLong(context,
                                        response.getResultCode() + response.getMessage());
                            } else {
                                fragment.showError(context.getString(ResourceIds.StringRes.loginFailed));
                            }
                        }
                        // 微博返回数据即取消遮罩
                        fragment.dismissProgress();
                    }

                    private void handleResponse(UserTO response) {
                        if (fragment.getActivity() == null) {
                            return;
                        }
                        if (response != null && response.getResultCode() == 2000L) {
                            fragment.loginPage.setAccountName(response.getUserName());
                            fragment.progressPanel.setAccountName(response.getNickName());
                            response.setLoginType(3);
                            fragment.onLoginSuccess(response, false);
                        } else if (response != null && response.getResultCode() == 3048L) {
                            fragment.showLicence(response, "", 0, false);
                        } else if (response != null && response.getResultCode() == 3052L) {
                            fragment.showLicence(response, "", 2, false);
                        } else if (response != null && response.getResultCode() == 3049L) {
                            fragment.showLicence(response, "", 1, false);
                        } else if (response != null
                                && LoginHelper.isCertRequired(response.getResultCode())) {
                            Bundle data = new Bundle();
                            data.putString("type", "weibo_login");
                            data.putString("code", CODE);
                            data.putString("openid", OPENID);
                            data.putString("access_token", ACCESS_TOKEN);
                            data.putString("nickname", NAME);
                            data.putString("avatar", AVATARS_URL);
                            data.putString("gender", GENDER);
                            data.putString("token", response.getToken());
                            data.putLong("mid", response.getUserId());
                            data.putLong("cert_type", response.getResultCode());
                            fragment.certPage.setLoginData(data);
                            fragment.certPage.setLoginCallback(WeiboLoginHandler.this);
                            fragment.showPage(fragment.certPage);
                        } else {
                            if (fragment.getCurrentPage() == fragment.certPage) {
                                fragment.showPage(fragment.loginPage);
                            }
                            if (response != null && !TextUtils.isEmpty(response.getMessage())) {
                                Util.showToastLong(context,
                                        response.getResultCode() + response.getMessage());
                            } else {
                                fragment.showError(context.getString(ResourceIds.StringRes.loginFailed));
                            }
                        }
                        // 微博返回数据即取消遮罩
                        fragment.dismissProgress();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (fragment.getActivity() == null) {
                            return;
                        }
                        fragment.dismissProgress();
                        fragment.showError(context.getString(ResourceIds.StringRes.loginFailed));
                        if (LoginCallbacks.loginCallback != null) {
                            String message = (error != null) ? error
                                    .getMessage() : "";
                            LoginCallbacks.loginCallback.callback(
                                    2001,
                                    new LoginInfo(message));
                        }
                    }
                }, map, UserTO.class);

        RequestManager.addRequest(context, jsonRequest);
    }

    // 获取本机号码，去掉+86前缀
    private String getLocalPhone() {
        Context context = this.context;
        TelephonyManager localTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String str = localTelephonyManager.getLine1Number();
        if (null != str) {
            if (str.startsWith("+86")) {
                str = str.substring(3, str.length());
            }
        }
        return str;

    }

    @Override
    public final void onVerifyResult(Bundle params, final String CHALLENGE, final String VALIDATE,
                                   final int REAL_STATUS) {
        final String CODE = params.getString("code");
        final String OPENID = params.getString("openid");
        final String ACCESS_TOKEN = params.getString("access_token");
        final String NAME = params.getString("nickname");
        final String GENDER = params.getString("gender");
        final String AVATARS_URL = params.getString("avatar");
        sendLoginRequest(CODE, OPENID, ACCESS_TOKEN, NAME,
                AVATARS_URL, GENDER, CHALLENGE, VALIDATE, REAL_STATUS);
    }
}
