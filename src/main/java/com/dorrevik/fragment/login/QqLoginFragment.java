/*
 * Drives QQ sign-in: a button click checks the network and that the QQ app is installed, then
 * starts the Tencent login with uiListener. The hosting activity must pass its results through
 * onActivityResult so the SDK can deliver them. A non-empty JSON result is stored as token and
 * open id on the shared static Tencent instance. The user's profile is then fetched, and its
 * nickname, avatar and gender are posted with the token to the account server. The server's result
 * code decides whether the user is logged in, shown a licence page, sent to the certification
 * page, or told of failure. The certification page calls back onVerifyResult, which repeats the
 * same request with the real-name data.
 */
package com.dorrevik.fragment.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dorrevik.LoginInfo;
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
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ登陆fragment
 *
 */
public final class QqLoginFragment extends LoginBaseFragment implements LoginHelper.LoginCallback {
    /**
     * Created on the first login and shared across instances, so the token set by the static
     * saveToken is what loadUserInfo and loginWithUserInfo read later.
     */
    static Tencent tencent;
    /**
     * Receives the authorization result and stores the token before loading the profile, because
     * the profile request is built from the token the Tencent instance holds.
     */
    IUiListener uiListener = new UiListener(){
    	@Override
        protected void onJsonResult(JSONObject response) {
	        saveToken(response);
	        loadUserInfo();
        }
	};
    /**
     * Replaced with a new UserInfo on each profile load.
     */
    UserInfo userInfo;

    public QqLoginFragment(LoginFragment loginFragment, View rootView) {
        super(loginFragment, rootView);
    }

    /**
     * The QQ button starts the login directly, without opening another page.
     */
    @Override
    protected void initViews() {
        rootView.findViewById(ResourceIds.Id.qqLoginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * 用QQ登陆
     */
    public void login() {
        // Without a network the click does nothing further here.
        if (Util.checkNet(fragment.getActivity())) {
            // The login starts only when the QQ client package is installed; otherwise a toast
            // asks the user to install it.
            if (!Util.isAppInstalled(context, "com.tencent.mobileqq")) {
                Toast.makeText(context, "请安装手机QQ客户端", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // The Tencent instance is built once and reused for later logins.
                    if (tencent == null) {
                        createTencent();
                    }
                    // The "all" scope is requested, and the result reaches uiListener through
                    // onActivityResult.
                    tencent.login(fragment.getActivity(), "all", uiListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context,"error",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
	/**
	 * If creation throws, the exception is only printed and tencent stays null, so the login call
	 * that follows throws and is caught in login, which shows the error toast.
	 */
	private void createTencent() {
		try{
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    /**
     * 授权回调接口
     */
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the activity result to the SDK, which then calls uiListener's onComplete, onError
        // or onCancel; without this the login never completes.
        if (uiListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
        }
    }
	/**
	 * Base listener that narrows a completed response to a JSONObject; cancel and error are
	 * ignored, so the user gets no message for them.
	 */
	class UiListener implements IUiListener {
		@Override
        public void onCancel() {
        }
		@Override
		public void onComplete(Object response) {
			new StringBuilder().append("response = ").append(response.toString());
			if (null != response) {
				// Any response that is not a JSONObject throws a ClassCastException here.
				JSONObject jsonResponse = (JSONObject) response;
				// An empty JSON object is dropped, so neither the token nor the profile is loaded
				// for it.
				if (jsonResponse == null || jsonResponse.length() != 0) {
					onJsonResult(jsonResponse);
				}
			}
		}
		@Override
		public void onError(UiError e) {
		}
		
		/**
         * 子类处理json对象结果
         */
        protected void onJsonResult(JSONObject response) {
        }
    }
	/**
	 * Fetches the QQ profile only when the session is valid, that is after saveToken has set a
	 * token. On success the profile JSON goes to loginWithUserInfo; errors and cancels are only
	 * logged.
	 */
	void loadUserInfo() {
        if (tencent != null && tencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
					Log.e("run", "fail");
				}

				@Override
				public void onComplete(final Object response) {
					loginWithUserInfo((JSONObject)response);					
				}

				@Override
				public void onCancel() {
					Log.e("run", "cancel");
				}

            };
            // The profile request uses the token held by the shared Tencent instance.
            userInfo = new UserInfo(context, tencent.getQQToken());
            userInfo.getUserInfo(listener);

        }
    }
	/**
	 * Reads access_token, expires_in and openid and sets them on the Tencent instance only when
	 * all three are non-empty. A missing key throws JSONException, which is swallowed, leaving the
	 * earlier token in place.
	 */
	public static void saveToken(JSONObject response) {
		try {
			String token = response.getString("access_token");
			String expires = response.getString("expires_in");
			String openid = response.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) 
					&& !TextUtils.isEmpty(openid)) {
				tencent.setAccessToken(token, expires);
				tencent.setOpenId(openid);
			}
		} catch(Exception e) {
		}
	}
	/** 账号服务器QQ登陆 */
	private void loginWithUserInfo(JSONObject userJson){
		if (tencent != null || tencent.isSessionValid()) {
			// Profile fields default to empty strings. If nickname exists but an avatar key is
			// missing, the JSONException leaves the avatar empty while the nickname read before it
			// is kept.
			String nickname = "";
            String avatar = "";
			if (userJson.has("nickname")) {
                try {
                    nickname = userJson.getString("nickname");
                    // The avatar prefers figureurl_qq_2 and falls back to figureurl_qq_1 when that
                    // is empty.
                    avatar = userJson.getString("figureurl_qq_2");
                    if (TextUtils.isEmpty(avatar)) {
                        avatar = userJson.getString("figureurl_qq_1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
			String gender = "";
            if (userJson.has("gender")) {
            	try {
	            	gender = userJson.getString("gender");
            	} catch (JSONException e) {
                    e.printStackTrace();
                }
            }
			// The code "0" plus the open id and token from the Tencent instance identify the QQ
			// account to the server.
			loginWithQq("0", tencent.getOpenId(), tencent.getAccessToken(), 
					nickname, avatar, 
					gender);
		}
	}
	
	/**
	 * 用QQ登陆
	 */
	private void loginWithQq(String code, String openId, String accessToken, String nickname, String avatar, String gender) {
		requestLogin(code, openId, accessToken, nickname, avatar, gender, null, null, 0);
	}

	/** 登录 */
    void requestLogin(final String code, final String openId,
            final String accessToken, final String nickname,
            final String avatar, final String gender, String realName, String idNumber, int status) {
    	// Returns without a request when an activity exists but the network check fails; with no
    	// activity attached, the request still goes out.
    	if (fragment.getActivity() != null && !Util.checkNet(fragment.getActivity())) {
    		return;
    	}
        // The device line number, with a leading +86 removed, is sent along with the login
        // parameters.
        String phoneNumber = getPhoneNumber();
        fragment.showProgress(context
                .getString(ResourceIds.StringRes.dj__loging));

        // Posts to the OAuth callback URI built for the "qq" provider.
        Uri uri = SdkUrlBuilder.buildOauthCallbackUri(context, "qq");
        HashMap<String, String> params = SdkUrlBuilder.buildLoginParams(code,
                openId, accessToken, nickname, avatar, gender, phoneNumber, realName,
                idNumber);
        // status is 0 on the first attempt; onVerifyResult passes in the value collected by the
        // certification page.
        params.put("real_status", String.valueOf(status));
        // The response body is parsed into a UserTO, whose result code picks the branch below.
        JsonRequest<UserTO> loginRequest = new JsonRequest<UserTO>(
                Request.Method.POST, uri
                        .toString(), new Response.Listener<UserTO>() {

                    @Override
                    public void onResponse(UserTO user) {
                    	// With no activity, the result is dropped and nothing on screen changes.
                    	if (fragment.getActivity() == null) {
                    		return;
                    	}
                        // Result 2000 logs the user in: the returned name and password are put on
                        // the login page, and the login type is set to 2 before onLoginSuccess.
                        if (user != null && user.getResultCode() == 2000L) {
                            fragment.loginPage.setAccountName(user.getUserName());
                            fragment.loginPage.setPassword(user.getPassword());
                            user.setLoginType(2);
                            fragment.onLoginSuccess(user, false);
                        } else if (user != null && user.getResultCode() == 3048L) {
                            // Results 3048, 3052 and 3049 open the licence page with modes 0, 2
                            // and 1 respectively.
                            fragment.showLicence(user, "",
                                    0, false);
                        } else if (user != null && user.getResultCode() == 3052L){
                        	fragment.showLicence(user, "",
                                    2, false);
                        } else if(user != null && user.getResultCode() == 3049L) {
                            fragment.showLicence(user, "",
                                    1, false);
                        } else if (user != null && LoginHelper.isCertRequired(user.getResultCode())) {
                        	// 其它需要认证的情况，跳到二级页面
                        	// A submit that the server answers so again is told the answer's message.
                        	if (fragment.getCurrentPage() == fragment.certPage) {
                        		Util.showToastLong(context, user.getResultCode() + user.getMessage());
                        	}
                        	// Everything needed to repeat this request is bundled for the
                        	// certification page, with the server's token, user id and result code
                        	// as cert_type; onVerifyResult reads the same keys back.
                        	Bundle bundle = new Bundle();
                        	bundle.putString("type", "qq_login");
                        	bundle.putString("code", code);
                        	bundle.putString("openid", openId);
                        	bundle.putString("access_token", accessToken);
                        	bundle.putString("nickname", nickname);
                        	bundle.putString("avatar", avatar);
                        	bundle.putString("gender", gender);
                        	bundle.putString("token", user.getToken());
                        	bundle.putLong("mid", user.getUserId());
                        	bundle.putLong("cert_type", user.getResultCode());
                        	fragment.certPage.setLoginData(bundle);
                        	// The certification page calls this fragment's onVerifyResult once the
                        	// user submits.
                        	fragment.certPage.setLoginCallback(QqLoginFragment.this);
                        	fragment.showPage(fragment.certPage);
                        } else {
                            // Any other result leaves the certification page for the login page
                            // and toasts the code joined to the message, for example result 4001
                            // with message "bad" shows "4001bad"; with no message, the generic
                            // failure text is shown.
                            if (fragment.getCurrentPage() == fragment.certPage) {
                            	fragment.showPage(fragment.loginPage);
                            }
                        	if (user != null && !TextUtils.isEmpty(user.getMessage())) {
                                Util.showToastLong(context,
                                        user.getResultCode() + user.getMessage());
                            } else {
                                fragment
                                        .showError(context
                                                .getString(ResourceIds.StringRes.loginFailed));
                            }
                        }
                        // Progress is dismissed after every branch once an activity is present.
                        fragment.dismissProgress();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        new StringBuilder().append(
                                "HttpReqCount register phone = ").append(
                                LoginFragment.requestCount);
                        // A network or parse failure dismisses progress and shows the failure
                        // text. If a global login callback is registered, it reports code 2001
                        // with the error message, which stays empty when error is null.
                        fragment.dismissProgress();
                        fragment.showError(context
                                .getString(ResourceIds.StringRes.loginFailed));
                        if (LoginCallbacks.loginCallback != null) {
                        	String message = "";
                        	if (error != null) {
                        		message = error.getMessage();
                        	}
                        	LoginCallbacks.loginCallback.callback(2001, new LoginInfo(message));
                        }
                    }
                }, params, UserTO.class);
        RequestManager.addRequest(context, loginRequest);
    }
    
    /**
     * Reads the SIM line number through TelephonyManager; a null number is returned as is, and for
     * "+86" followed by eleven digits only the eleven digits remain.
     */
    private String getPhoneNumber() {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = tm.getLine1Number();
        if (phoneNumber != null && phoneNumber.startsWith("+86")) {
            phoneNumber = phoneNumber
                    .substring(3, phoneNumber.length());
        }
        return phoneNumber;
    }

	/**
	 * Repeats the login request with the bundle stored before the certification page opened,
	 * adding the real name, ID number and status the user supplied.
	 */
	@Override
	public void onVerifyResult(Bundle bundle, String realName, String idNumber, int status) {
		requestLogin(bundle.getString("code"), bundle.getString("openid"), bundle.getString("access_token"), bundle.getString("nickname"), bundle.getString("avatar"), bundle.getString("gender"), realName, idNumber, status);
	}
}
