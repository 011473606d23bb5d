/*
 * Drives a Weibo sign-in from start to finish: login opens the authorisation page in SdkActivity,
 * handleRedirect parses the page's weiboconnect redirect for the user's profile, and
 * sendLoginRequest posts that profile with the device phone number to the sina OAuth callback
 * endpoint. The response either finishes login, opens a licence page, or hands the login fields to
 * the fragment's cert page. The cert page later calls onVerifyResult, which resends the same
 * request with the real-name fields filled in. All UI work goes through the shared LoginFragment,
 * and a progress overlay is shown per request and dismissed once an answer or error arrives.
 */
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
import com.android.volley.Request;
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
        // When Util.checkNet reports no network, the authorisation page is not opened.
        if (Util.checkNet(context)) {
            Intent intent = new Intent(fragment.getActivity(), SdkActivity.class);
            intent.putExtra(SdkActivity.KEY_LINK, SdkUrlBuilder.buildWeiboAuthUrl());
            intent.putExtra(SdkActivity.KEY_POSITION, 10);
            intent.putExtra(SdkActivity.KEY_THEME, ResourceIds.Style.sdkTheme);
            // The activity's result is delivered to the owning fragment under request code 1003.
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
        String msgCode = bundle.getString("msg_code");
        // A missing or empty msg_code becomes -1, so only a redirect carrying msg_code 2000 goes
        // on. A non-numeric value makes Integer.valueOf throw NumberFormatException out of this
        // method.
        long code = !TextUtils.isEmpty(msgCode) ? Integer.valueOf(msgCode).intValue() : -1;
        if (code == 2000L) {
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
            // The login is sent with code "0" and an empty access token, so the user is identified
            // by the openid from the redirect alone.
            requestLogin("0", openID, "", nick, avatar, gender);
        }
    }

    /**
     * 解析授权跳转url，取出参数
     */
    private static Bundle parseRedirectUrl(String url) {
        // java.net.URL rejects the custom weiboconnect scheme, so it is swapped for http before
        // parsing; replace changes every occurrence in the string, not only the scheme. A URL that
        // still fails to parse yields an empty Bundle, which handleRedirect treats as a missing
        // msg_code.
        String inUrl = url.replace("weiboconnect", "http");
        Bundle params;
        try {
            URL parsedUrl = new URL(inUrl);
            params = parseQuery(parsedUrl.getQuery());
            params.putAll(parseQuery(parsedUrl.getRef()));
        } catch (MalformedURLException e) {
            params = new Bundle();
        }
        return params;
    }

    /**
     * Turns "k1=v1&k2" into k1 -> "v1" and k2 -> "", URL-decoding both sides. A null query gives
     * an empty Bundle and a repeated key keeps its last value. For "k=a=b" only "a" is kept,
     * because everything after the second '=' is dropped.
     */
    private static Bundle parseQuery(String query) {
        Bundle params = new Bundle();
        if (query != null) {
            String[] keyValue = query.split("&");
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
    private void requestLogin(final String code,
                              final String openId,
                              final String accessToken,
                              final String nickname,
                              final String avatar,
                              final String gender) {
        // The first attempt carries no real-name data: a null name and ID number and a real status
        // of 0.
        sendLoginRequest(code, openId, accessToken, nickname, avatar,
                gender, null, null, 0);
    }

    /**
     * 执行登录请求
     */
    private void sendLoginRequest(final String code,
                                  final String openId,
                                  final String accessToken,
                                  final String nickname,
                                  final String avatar,
                                  final String gender,
                                  final String realName, final String idNumber, final int realStatus) {
        // With no network the method returns before the progress overlay is shown, so nothing
        // needs dismissing.
        if (!Util.checkNet(context)) {
            return;
        }

        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String localPhone = mgr.getLine1Number();
        // A number of "+86" followed by eleven digits is sent as the eleven digits alone. A null
        // number is passed on as null, and other prefixes are kept.
        if (null != localPhone && localPhone.startsWith("+86")) {
            localPhone = localPhone.substring(3, localPhone.length());
        }
        
        // Shown before the request is queued; both listeners dismiss it, except when the fragment
        // has already left its activity.
        fragment.showProgress(context.getString(ResourceIds.StringRes.dj__loging));

        final Uri uri = SdkUrlBuilder.buildOauthCallbackUri(context,"sina");

        Map<String, String> map = SdkUrlBuilder.buildLoginParams(code,
                openId, accessToken, nickname, avatar,
                gender, localPhone, realName, idNumber);
        // real_status is added here because buildLoginParams takes no such argument; it is sent as
        // a decimal string, "0" on the first attempt.
        map.put("real_status", String.valueOf(realStatus));
        JsonRequest<UserTO> jsonRequest = new JsonRequest<UserTO>(Request.Method.POST,
                uri.toString(),
                new Response.Listener<UserTO>() {
                    @Override
                    public void onResponse(UserTO response) {
                        // A fragment detached from its activity means the reply arrived after the
                        // screen closed, so the handler stops before touching any page or view.
                        if (fragment.getActivity() == null) {
                            return;
                        }
                        // Result code 2000 completes login: the account and nick names go to the
                        // login page and progress panel, and the response is tagged with login
                        // type 3 before onLoginSuccess. Codes 3048, 3052 and 3049 each open the
                        // licence page, with modes 0, 2 and 1 respectively.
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
                            // The keys code, openid, access_token, nickname, avatar and gender
                            // must stay identical to the ones onVerifyResult reads back, or the
                            // resent request carries nulls. token, mid and cert_type are added
                            // from this response for the cert page.
                            Bundle data = new Bundle();
                            data.putString("type", "weibo_login");
                            data.putString("code", code);
                            data.putString("openid", openId);
                            data.putString("access_token", accessToken);
                            data.putString("nickname", nickname);
                            data.putString("avatar", avatar);
                            data.putString("gender", gender);
                            data.putString("token", response.getToken());
                            data.putLong("mid", response.getUserId());
                            data.putLong("cert_type", response.getResultCode());
                            fragment.certPage.setLoginData(data);
                            // Registering this handler makes the cert page's submission come back
                            // through onVerifyResult.
                            fragment.certPage.setLoginCallback(WeiboLoginHandler.this);
                            fragment.showPage(fragment.certPage);
                        } else {
                            // Any other outcome leaves the cert page and returns to the login
                            // page. The server's message is toasted prefixed by its result code,
                            // so code 4001 with message "x" shows "4001x". With no response or an
                            // empty message, the generic login-failed error is shown instead.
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

                    // Repeats onResponse's branches without the toast that onResponse shows for a
                    // repeated cert-required answer on the cert page.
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
                            data.putString("code", code);
                            data.putString("openid", openId);
                            data.putString("access_token", accessToken);
                            data.putString("nickname", nickname);
                            data.putString("avatar", avatar);
                            data.putString("gender", gender);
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
                        // Any failure Volley reports ends here: the overlay is closed and the
                        // generic error shown. When the global login callback is set, it receives
                        // 2001 with the error's message, or an empty string when no error object
                        // is given.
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
        TelephonyManager localTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = localTelephonyManager.getLine1Number();
        if (null != phoneNumber) {
            if (phoneNumber.startsWith("+86")) {
                phoneNumber = phoneNumber.substring(3, phoneNumber.length());
            }
        }
        return phoneNumber;

    }

    @Override
    public final void onVerifyResult(Bundle params, final String realName, final String idNumber,
                                   final int realStatus) {
        // Reads back the keys written into the cert page's Bundle in sendLoginRequest, so this
        // resend repeats the original login with the user's real name, ID number and status added.
        final String code = params.getString("code");
        final String openId = params.getString("openid");
        final String accessToken = params.getString("access_token");
        final String nickname = params.getString("nickname");
        final String gender = params.getString("gender");
        final String avatar = params.getString("avatar");
        sendLoginRequest(code, openId, accessToken, nickname,
                avatar, gender, realName, idNumber, realStatus);
    }
}
