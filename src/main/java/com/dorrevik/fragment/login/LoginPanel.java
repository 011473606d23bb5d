/*
 * Runs the account-and-password login page. It fills the fields from accounts saved in the local
 * database, offers a dropdown popup of those accounts, and sends a login request whose outcome
 * comes back as handler messages. doLogin checks the input, hashes the password, builds the
 * request and posts it on the handler together with a delayed timeout message. The response and
 * error listeners turn results into message codes, and LoginHandlerCallback turns those into
 * errors, a verification dialog, a captcha panel or a successful login. The in-progress flag, the
 * saved session token and key, and the static retry counter and remark map on LoginFragment are
 * shared by all these paths.
 */
package com.dorrevik.fragment.login;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.LoginInfo;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.AccountRemarkTO;
import com.dorrevik.data.to.GtSecondVerifyTO;
import com.dorrevik.data.to.GtVerifyTO;
import com.dorrevik.data.to.RemarkListTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.LoginFragment;
import com.dorrevik.fragment.WebPageLauncher;
import com.dorrevik.util.image.ImageLoader;
import com.dorrevik.util.LoginCallbacks;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.StatisticsUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.AccountListPopup;
import com.dorrevik.widget.ClearTextWatcher;
import com.dorrevik.widget.gt.GeeTestListener;
import com.dorrevik.widget.gt.GeeTestPanel;
import com.dorrevik.widget.verify.VerifyDialog;
import com.dorrevik.widget.verify.VerifyListener;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

public final class LoginPanel extends LoginBaseFragment implements
        View.OnClickListener, LoginHelper.LoginCallback {
    private EditText accountInput;
    EditText passwordInput;
    private View loginButton, dropdownArrow;
    private View forgotPasswordView;
    private NetworkImageView avatarView;
    /**
     * Saved accounts read from the database. They are reloaded by refreshUsers(true), by the
     * popup's empty-list callback and by message 100014, and matched against the typed account by
     * id or user name.
     */
    List<UserTO> userList;
    private AccountListPopup accountPopup;
    Handler handler;
    private Handler.Callback handlerCallback;
    /**
     * Copied from the fast argument only once a request actually starts; the success and captcha
     * messages read it, while the retry message reads fastLoginRequested, which is set before
     * validation.
     */
    boolean fastLoginFlag = false;
    /**
     * Taken from a saved account only when SdkUrlBuilder.canReadDeviceInfo() allows it; if either
     * is non-empty, the password field shows FAKE_PASSWORD and the password checks in doLogin are
     * skipped.
     */
    String sessionToken, sessionKey;
    /**
     * loginInProgress makes doLogin ignore new calls while a request is pending, so every way a
     * request can end must clear it again; passwordEdited is cleared at each login start and
     * decides whether resetLoginState refills the placeholder.
     */
    boolean loginInProgress, passwordEdited;
    boolean fastLoginRequested;
    /**
     * The posted request task: resetLoginState removes it from the handler if it has not run yet,
     * and a response sets it back to null.
     */
    LoginFragment.LoginTask loginRunnable;
    VerifyDialog verifyDialog;

    /**
     * Placeholder shown in place of a password when a saved token will authenticate; doLogin
     * empties the field before reading it, so the placeholder itself is never hashed or sent.
     */
    public static final String FAKE_PASSWORD = "fakepassword";

    public LoginPanel(final LoginFragment fragment, final View rootView) {
        super(fragment, rootView);
    }

    @Override
    protected void initViews() {
        // getInstance is called with the current context before the static getUsers read; the same
        // pair appears wherever the list is reloaded.
        DatabaseUtil.getInstance(context);
        userList = DatabaseUtil.getUsers();
        handlerCallback = new LoginHandlerCallback();
        handler = new Handler(handlerCallback);

        avatarView = fragment.getAvatarView();

        // 登录页初始化
        accountInput = (EditText) rootView.findViewById(ResourceIds.Id.dj__id_login_account);
        // Pressing Next on the account field empties the password, so a password filled in for an
        // earlier account is not sent with a newly typed one.
        accountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    passwordInput.setText("");
                }
                return false;
            }
        });
        // Clicking the clear button also empties the password and the avatar, since both belonged
        // to the account being cleared.
        accountInput.addTextChangedListener(new ClearTextWatcher(accountInput, rootView.findViewById(ResourceIds.Id.dj__id_login_clear_account),
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        passwordInput.setText("");
                        avatarView.setImageUrl("", null);
                    }
                }));
        accountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) { }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }

            @Override
            public void afterTextChanged(final Editable s) {
                refreshAvatar();
            }
        });
        passwordInput = (EditText) rootView.findViewById(ResourceIds.Id.dj__id_login_password);
        passwordInput.addTextChangedListener(new ClearTextWatcher(passwordInput, rootView.findViewById(ResourceIds.Id.dj__id_login_clear_password), null));
        // Done hides the keyboard and starts a normal login; returning true consumes the action,
        // and any other action is left to the default handling.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            v.getWindowToken(), 0);
                    startLogin(false);
                    flag = true;
                }
                return flag;
            }
        });

        loginButton = rootView.findViewById(ResourceIds.Id.dj__id_login_login);
        loginButton.setOnClickListener(this);
        dropdownArrow = rootView.findViewById(ResourceIds.Id.dj__id_login_dropdown);
        dropdownArrow.setOnClickListener(this);
        forgotPasswordView = rootView.findViewById(ResourceIds.Id.dj__id_login_forgot_pw);
        forgotPasswordView.setOnClickListener(this);

        // 自动填充用户账户和密码
        if (userList.size() > 0) {
            // Autofill shows the default account's avatar, puts its numeric id in the account
            // field with the cursor at the end, and fills its stored password; a saved token then
            // replaces that password with the placeholder.
            UserTO userTO = pickDefaultUser(userList);
            ImageLoader.loadImage(context, avatarView, userTO.getAvatarUrl(), ResourceIds.Drawable2.dj__drawable_default_avatar_h5, false);
            String accountName = String.valueOf(userTO.getUserId());
            accountInput.setText(accountName);
            accountInput.setSelection(accountName.length());
            passwordInput.setText(userTO.getPassword());

            if (SdkUrlBuilder.canReadDeviceInfo()) {
                sessionToken = userTO.getToken();
                sessionKey = userTO.getSessionKey();
            }

            if (hasSavedToken()) {
                passwordInput.setText(FAKE_PASSWORD);
            }

            dropdownArrow.setVisibility(View.VISIBLE);
            // Remarks are requested only when the shared map has no entry for this user; false is
            // passed because userList was just read.
            if (LoginFragment.accountRemarks == null
                    || LoginFragment.accountRemarks.isEmpty()
                    || !LoginFragment.accountRemarks.keySet().contains(userTO.getUserId())) {
                refreshUsers(false);
            }
        } else {
            dropdownArrow.setVisibility(View.GONE);
        }
    }

    /**
     * 请求已保存账号的备注名；reloadUsers为true时先从数据库重新读取账号列表

     * @param reloadUsers
     */
    public void refreshUsers(final boolean reloadUsers) {
        // The remark request is built from whatever userList holds after the optional reload; when
        // the URI builder returns null, nothing is sent.
        if (reloadUsers) {
            DatabaseUtil.getInstance(context);
            userList = DatabaseUtil.getUsers();
        }
        Uri remarkUri = SdkUrlBuilder.buildRemarkUri(context, userList);
        if (remarkUri != null) {
            new StringBuilder("getAllUserRemarks uri = ").append(remarkUri);
            JsonRequest<RemarkListTO> remarkRequest = new JsonRequest<>(
                    Request.Method.POST, remarkUri.toString(),
                    new Response.Listener<RemarkListTO>() {

                        @Override
                        public void onResponse(final RemarkListTO response) {
                            // Remarks are merged into the static map keyed by user id, and the map
                            // is created on the first answer; errors are ignored, so the map can
                            // stay null or empty.
                            if (response != null) {
                                List<AccountRemarkTO> list = response
                                        .getRemarks();
                                if (LoginFragment.accountRemarks == null) {
                                    LoginFragment.accountRemarks = new HashMap<>();
                                }
                                if (list != null) {
                                    for (int i = 0; i < list.size(); i++) {
                                        AccountRemarkTO remark = list
                                                .get(i);
                                        LoginFragment.accountRemarks.put(remark.getUserId(),
                                                remark);
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                        }
                    }, null, RemarkListTO.class);
            RequestManager.addRequest(context, remarkRequest);
        }
    }

    /**
     * Returns the saved account whose id equals the "dj__default_account" preference, or the first
     * saved account. For example, with the default preference value -1 the search is skipped and
     * index 0 is returned; null comes back only for a null or empty argument.
     */
    private UserTO pickDefaultUser(final List<UserTO> userTOs) {
        if (userTOs == null || userTOs.size() <= 0) {
            return null;
        }
        long accountId = Util.getFromSharedPreferences(
                "dj__default_account", context, -1L);
        UserTO defaultUser = null;
        if (accountId > 0) {
            for (UserTO user : userList) {
                if (user.getUserId() == accountId) {
                    defaultUser = user;
                    break;
                }
            }
        }

        return defaultUser != null ? defaultUser : userList.get(0);
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        if (id == ResourceIds.Id.dj__id_login_login) {
            StatisticsUtil.onEvent(context, "C013");
            startLogin(false);
        } else if (id == ResourceIds.Id.dj__id_login_dropdown) {
            StatisticsUtil.onEvent(context, "C006");
            // The popup opens only once remarks have been loaded; otherwise the remarks are
            // requested again and a toast tells the user.
            if (LoginFragment.accountRemarks.size() != 0) {
                toggleAccountPopup();
            } else {
                refreshUsers(false);
                Toast.makeText(context,
                        context.getResources().getString(ResourceIds.StringRes.dj__no_account_remark),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (id == ResourceIds.Id.dj__id_login_forgot_pw) {
            StatisticsUtil.onEvent(context, "C007");
            String url = "https://help.example/#/findPassWord?id=2&parentId=1";
            String title = context.getResources().getString(ResourceIds.StringRes.dj__find_password);
            // Forgot-password opens the help page in a web view and then closes the login
            // fragment; the verification dialog's forgot-password action does the same.
            WebPageLauncher.open(context, url, title);
            fragment.close();
        }
    }

    /**
     * Toggles the popup. When the popup is null it is built and shown, the page's other views are
     * hidden and the account field is disabled; otherwise it is dismissed and every one of those
     * changes is undone. Both halves must stay mirrored. With no saved accounts, nothing happens.
     */
    public void toggleAccountPopup() {
        if (userList != null && userList.size() != 0) {
            if (accountPopup == null) {
                ViewGroup parentView = (ViewGroup) dropdownArrow.getParent();

                accountPopup = new AccountListPopup(fragment, context, new AccountListPopup.AccountActionListener() {

                    @Override
                    public void onListEmpty() {
                        // The popup emptied its list: the fields and the avatar are cleared, the
                        // list is reread from the database, and the arrow is hidden when no
                        // account remains.
                        avatarView.setImageUrl("", null);
                        accountInput.setText("");
                        passwordInput.setText("");
                        DatabaseUtil.getInstance(context);
                        userList = DatabaseUtil.getUsers();

                        if (userList.size() == 0) {
                            dropdownArrow.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAccountSelected(final UserTO userTO) {
                        // The popup closes on a pick: the views it hid come back.
                        toggleAccountPopup();
                        if (userTO != null) {
                            ImageLoader.loadImage(context, avatarView, userTO.getAvatarUrl(), ResourceIds.Drawable2.dj__drawable_default_avatar_h5, false);
                            String account = String.valueOf(userTO.getUserId());
                            accountInput.setText(account);
                            accountInput.setSelection(account.length());
                            passwordInput.setText(userTO.getPassword());
                            if (SdkUrlBuilder.canReadDeviceInfo()) {
                                sessionToken = userTO.getToken();
                                sessionKey = userTO.getSessionKey();
                            }
                            if (hasSavedToken()) {
                                passwordInput.setText(FAKE_PASSWORD);
                            }
                            dropdownArrow.setVisibility(View.VISIBLE);
                            if (LoginFragment.accountRemarks == null
                                    || LoginFragment.accountRemarks.isEmpty()
                                    || !LoginFragment.accountRemarks.keySet().contains(userTO.getUserId())) {
                                // The account list is reloaded from the database before the remark
                                // request only when the picked account is already in userList.
                                refreshUsers(containsUser(userTO));
                            }
                        }
                    }
                });
                // API 24 上手动计算弹窗位置
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                    int[] location = new int[2];
                    parentView.getLocationInWindow(location);
                    accountPopup.showAtLocation(parentView, Gravity.NO_GRAVITY, 0,
                            location[1] + parentView.getHeight());
                } else {
                    accountPopup.showAsDropDown(parentView, 0, AccountListPopup.dpToPx(context, 1));
                }
                ((ViewGroup) rootView.findViewById(ResourceIds.Id.dj__id_login_active)).setVisibility(
                        View.INVISIBLE);
                rootView.findViewById(ResourceIds.Id.dj__id_login_clear_text).setVisibility(
                        View.INVISIBLE);
                loginButton.setVisibility(View.INVISIBLE);
                fragment.titleBar.setVisible(View.INVISIBLE);
                accountInput.setEnabled(false);
            } else {
                accountPopup.dismiss();
                accountPopup = null;
                ((ViewGroup) rootView.findViewById(ResourceIds.Id.dj__id_login_active)).setVisibility(
                        View.VISIBLE);
                rootView.findViewById(ResourceIds.Id.dj__id_login_clear_text).setVisibility(
                        View.VISIBLE);
                loginButton.setVisibility(View.VISIBLE);
                fragment.titleBar.setVisible(View.VISIBLE);
                accountInput.setEnabled(true);
            }
        }
    }

    /**
     * Matches on the numeric user id alone; a null argument is logged and gives false, as does a
     * null or empty list.
     */
    public boolean containsUser(final UserTO userTO) {
        if (userTO == null) {
            Log.e("com.dorrevik", "用户为null");
            return false;
        }
        if (userList == null || userList.isEmpty()) {
            return false;
        }
        for (UserTO otherUser : userList) {
            if (otherUser.getUserId() == userTO.getUserId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 通过用户id、用户名取出UserTO

     * @param siteAccount
     *            输入的账号
     * @return 匹配的UserTO，没有则为null
     */
    public UserTO findUser(final String siteAccount) {
        // The first saved account wins that matches the input as its id string, its user name, or
        // its encoded name compared with DatabaseUtil.encode of the input. For example, "10086"
        // matches the user with id 10086. Empty input or no saved accounts gives null.
        if (TextUtils.isEmpty(siteAccount) || userList == null || userList.isEmpty()) {
            return null;
        }
        UserTO user = null;
        for (UserTO userTO : userList) {
            if (siteAccount.equals(String.valueOf(userTO.getUserId()))
                    || userTO.getUserName().equals(siteAccount)
                    || (userTO.getEncodedName() != null && userTO.getEncodedName().equals(DatabaseUtil.encode(new String[]{siteAccount})))
                    || (siteAccount != null && siteAccount.equals(userTO.getUserId() + ""))) {
                user = userTO;
                break;}
            
        }
        Log.i("usersize", "" + userList.size());
        return user;
    }

    private void startLogin(final boolean fastLogin) {
        // A plain login sends no extra psw value and no captcha result.
        doLogin(fastLogin, "", null);
    }

    void doLogin(final boolean fastLogin, final String psw, final GtSecondVerifyTO gtSecondVerifyTO) {
        // A second tap or Done while a request is pending is ignored.
        if (loginInProgress) {
            return;
        }
        passwordEdited = false;
        Activity activity = fragment.getActivity();
        // With no activity or no network, only the no-network view is shown; no flag is set and no
        // request is sent.
        if (activity != null && Util.checkNet(context)) {
            // Clearing the placeholder leaves an empty password, so a token login sends an empty
            // hash and the saved token authenticates.
            if (FAKE_PASSWORD.equals(this.passwordInput.getText().toString())) {
                this.passwordInput.setText("");
            }
            fastLoginRequested = fastLogin;
            String account = accountInput.getText().toString();
            final String password = this.passwordInput.getText().toString();

            if (TextUtils.isEmpty(account)) {
                this.showError(this.context.getString(ResourceIds.StringRes.dj__login_username_empty_hint));
                return;
            }
            // Both password checks apply only to a non-fast login with no saved token. For
            // example, "abc" fails the length check (3 < 6), a 16-character password passes, and a
            // 17-character one is rejected.
            if (!fastLogin && TextUtils.isEmpty(password)
                    && TextUtils.isEmpty(sessionToken)) {
                this.showError(this.context.getString(ResourceIds.StringRes.dj__login_password_empty_hint));
                return;
            }
            if (!fastLogin && (password.length() < 6 || password.length() > 16)
                    && TextUtils.isEmpty(sessionToken)) {
                this.showError(this.context.getString(ResourceIds.StringRes.dj__login_password_format_error));
                return;
            }
            loginInProgress = true;
            fragment.beginLogin();
            fastLoginFlag = fastLogin;

            // A fast login is posted at once and any other login after 1 ms; either way the
            // request runs from the handler's queue.
            long delayMillis = fastLogin ? 0 : 1;
            // The progress panel shows the saved nickname and remark when the account matches a
            // saved one, and the raw input otherwise.
            fragment.progressPanel.setAccountName(resolveAccountName(account));
            fragment.progressPanel.setMessage(context.getResources().getString(ResourceIds.StringRes.dj__loging));
            fragment.progressPanel.setState(0);
            String remark = getAccountRemark(account);
            fragment.progressPanel.setRemark(remark);
            fragment.showProgress(fragment.progressPanel);
            String passwordHash = "";
            // The hash is a SHA-256 digest as zero-padded uppercase hex: 32
            // bytes give a format width of 64, so leading zero bytes are kept.
            if (!TextUtils.isEmpty(password)) {
                byte[] sha256Value = sha256(password);
                passwordHash = String.format("%0" + sha256Value.length * 2 + "X",
                        new BigInteger(1, sha256Value));
            }
            // The saved token and key, the extra psw value and any second captcha result all go to
            // the URI builder; startLogin passes "" and null for the last two.
            final Uri loginUri = SdkUrlBuilder.buildLoginUri(context, account,
                            passwordHash, sessionToken, sessionKey, psw, gtSecondVerifyTO);

            Response.Listener<UserTO> userListener = new Response.Listener<UserTO>() {
                @Override
                public void onResponse(final UserTO response) {
                    // Any answer cancels the pending timeout message and forgets the task; the
                    // in-progress flag is cleared later by the message handler.
                    handler.removeMessages(100025);
                    loginRunnable = null;
                    fragment.endLogin();
                    if (response == null) {
                        // A null answer puts the placeholder back if the login used the token (no
                        // password typed), then posts the generic error message.
                        if (TextUtils.isEmpty(password)) {
                            passwordInput.setText(FAKE_PASSWORD);
                        }
                        handler.sendEmptyMessage(100001);
                        return;
                    }
                    // An answer resets the shared retry counter.
                    LoginFragment.loginRetryCount = 0;
                    // The answer's code picks the message: 2000 success, 2001 a verification (type 2
                    // the captcha), any other the server's text.
                    long code = response.getResultCode();
                    if (code == 2000) {
                        handler.obtainMessage(100010, response).sendToTarget();
                    } else if (code == 2001 && response.getVerifyType() == 2) {
                        handler.obtainMessage(100012, response.getGtVerify()).sendToTarget();
                    } else if (code == 2001) {
                        // arg1 records whether a password was typed, so that for a token login (0)
                        // the handler restores the placeholder.
                        handler.obtainMessage(100011, TextUtils.isEmpty(password) ? 0 : 1, 0, response.getMessage()).sendToTarget();
                    } else if (!TextUtils.isEmpty(response.getMessage())) {
                        handler.obtainMessage(100013, response.getMessage()).sendToTarget();
                    } else {
                        handler.sendEmptyMessage(100009);
                    }
                }
            };
            // Network failures are retried up to three times through the shared counter. Starting
            // from 0, failures with the counter at 0, 1 and 2 each schedule a retry 3 s later and
            // cancel the timeout. The fourth failure, with the counter at 3, resets it to 0, shows
            // the fallback error and reports code 2001 with the error text (empty when the error
            // is null) to the external callback. Nothing is done once the fragment is detached.
            Response.ErrorListener errListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    Activity act = fragment.getActivity();
                    if (act != null) {
                        new StringBuilder("mLoginReqCount enter = ").append(LoginFragment.loginRetryCount);
                        if (LoginFragment.loginRetryCount < 3) {
                            loginInProgress = false;
                            fragment.endLogin();
                            LoginFragment.loginRetryCount++;
                            handler.sendEmptyMessageDelayed(100015,3000);
                            handler.removeMessages(100025);
                        } else {
                            LoginFragment.loginRetryCount = 0;
                            handler.removeMessages(100025);
                            if (verifyDialog != null) {
                                verifyDialog = null;
                            }
                            fragment.dismissProgress();
                            showError(context.getString(ResourceIds.StringRes.dj__fallback_message));
                            if (LoginCallbacks.loginCallback != null) {
                                String errString="";
                                if (error!=null)
                                    errString=error.getMessage();
                                LoginCallbacks.loginCallback.callback(2001, new LoginInfo(
                                       errString));
                            }
                            if (TextUtils.isEmpty(password)) {
                                passwordInput.setText(FAKE_PASSWORD);
                            }
                            loginInProgress = false;
                            fragment.endLogin();
                        }
                    }
                }
            };

            JsonRequest<UserTO> request = new JsonRequest<>(
                    Request.Method.POST, loginUri.toString(), userListener,
                    errListener, null, UserTO.class);
            // The request is wrapped in a LoginTask and posted. A timeout message follows 20 s
            // later and shows the network error unless a response or an error removes it first.
            loginRunnable = new LoginFragment.LoginTask(context, request);
            handler.postDelayed(loginRunnable, delayMillis);
            handler.sendEmptyMessageDelayed(100025, 20000);
        } else {
            fragment.showNoNetwork();
        }
    }

    /**
     * Returns the nickname of the saved account that matches by id or user name; without a match
     * or a nickname, it returns the input unchanged.
     */
    private String resolveAccountName(final String user) {
        if (userList != null && !userList.isEmpty()) {
            for (UserTO userTO : userList) {
                if (user.equals(String.valueOf(userTO.getUserId())) || userTO.getUserName().equals(user)) {
                    if (!TextUtils.isEmpty(userTO.getNickName())) {
                        return userTO.getNickName();
                    }
                    break;
                }
            }
        }
        return user;
    }

    /**
     * Maps a saved user name to its numeric id string; input that matches no saved account is
     * returned as is.
     */
    private String resolveAccountId(final String user) {
        if (userList != null && !userList.isEmpty()) {
            for (UserTO userTO : userList) {
                if (user.equals(String.valueOf(userTO.getUserId())) || userTO.getUserName().equals(user)) {
                    return String.valueOf(userTO.getUserId());
                }
            }
        }
        return user;
    }

    /**
     * Looks up the remark through the matching saved account's id; it returns null when the remark
     * map is empty, no account matches, or the matched id has no remark.
     */
    private String getAccountRemark(final String user) {
        String remark = null;
        if (LoginFragment.accountRemarks != null && !LoginFragment.accountRemarks.isEmpty()) {
            if (userList != null && !userList.isEmpty()) {
                AccountRemarkTO accountRemarkTO;
                for (UserTO savedUser : userList) {
                    if (user.equals(String.valueOf(savedUser.getUserId())) || savedUser.getUserName().equals(user)) {
                        long userId = savedUser.getUserId();
                        if ((accountRemarkTO = LoginFragment.accountRemarks.get(userId)) != null) {
                            remark = accountRemarkTO.getRemark();
                        }
                        break;
                    }
                }
            }
        }
        return remark;
    }

    /**
     * The existing dialog is reused with the new user. It is registered as a panel whose back
     * press hides it and drops the reference, so the next verification builds a fresh one.
     */
    private void showVerifyDialog(final UserTO userTO) {
        if (verifyDialog != null) {
            verifyDialog.setUser(userTO);
        } else {
            verifyDialog = new VerifyDialog(fragment.getActivity(), ResourceIds.Layout.dj__include_login_verify, userTO);
        }
        verifyDialog.setVerifyListener(new VerifyListener() {
            @Override
            public void onVerifyFinished(final Bundle callbackData, final String userId, final String userIp, final int type) {
                LoginPanel.this.onVerifyResult(callbackData, userId, userIp, type);
            }

            @Override
            public void onCallLoginForgetPsw() {
                String url = "https://help.example/#/findPassWord?id=2&parentId=1";
                String title = context.getResources().getString(ResourceIds.StringRes.dj__find_password);
                WebPageLauncher.open(context, url, title);
                fragment.close();
            }
        });
        fragment.addPanel(verifyDialog, VerifyDialog.class.getName(), new LoginFragment.PanelCallback() {

            @Override
            public void onResume() {
            }

            @Override
            public boolean onBackPressed() {
                if (verifyDialog == null) {
                    return false;
                }
                verifyDialog.hide();
                verifyDialog = null;
                return true;
            }
        });
    }

    /**
     * 弹出极验验证，验证通过后重新登录
     */
    private void showGeeTest(final GtVerifyTO gtTO, final boolean fastLogin) {
        // A success value of 1 marks the captcha as the second kind. Passing the check starts the
        // same login again with the captcha result attached, and closing the panel clears the
        // password.
        GeeTestPanel gtPanel = new GeeTestPanel(fragment);

        boolean isSecond = gtTO.getSuccess() == 1;
        GeeTestListener gtCallback = new GeeTestListener() {
            @Override
            public void success(final GtSecondVerifyTO gtSecondVerifyTO) {
                doLogin(fastLogin, "", gtSecondVerifyTO);
            }

            @Override
            public void hide() {
                passwordInput.setText("");
            }
        };
        gtPanel.show(fragment.getActivity(), gtTO.getGt(), gtTO.getChallenge(), isSecond, gtCallback);
    }

    /**
     * Reads the "isFast" flag and the "userTO" parcelable from the bundle, then prepares the user
     * exactly as the success message does before handing it to the fragment.
     */
    @Override
    public void onVerifyResult(final Bundle bundle, final String userId, final String userIp, final int type) {
        boolean fastLogin = bundle.getBoolean("isFast");
        UserTO userTO = bundle.getParcelable("userTO");
        userTO.setFastLogin(fastLogin);
        userTO.prepareForLogin();
        userTO.setLoginType(0);
        fragment.onLoginSuccess(userTO, true);
        if (verifyDialog != null) {
            verifyDialog = null;
        }
    }

    /**
     * Util.showTokenError gets the message first; only when it returns false is a long toast shown
     * at the screen's centre.
     */
    void showError(final String error) {
        if (!Util.showTokenError(fragment.getActivity(), error)) {
            Toast toast = Toast.makeText(context, error, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Same formatting as the hash in doLogin: a 32-byte digest gives the format "%064X", which
     * keeps leading zero digits.
     */
    private static String hashPassword(final String password) {
        byte[] array = sha256(password);
        return String.format("%0" + array.length * 2 + "X", new BigInteger(1, array));
    }

    /**
     * The text is encoded with the platform's default charset. If SHA-256 is unavailable, the
     * stack trace is printed and a one-byte array is returned, which formats to two hex digits.
     */
    private static byte[] sha256(final String text) {
        byte[] bytes;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            bytes = digest.digest(text.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            bytes = new byte[1];
        }
        return bytes;
    }

    private void recreateHandlerCallback() {
        handlerCallback = new LoginHandlerCallback();
    }

    /**
     * Cancels a login that has not been posted yet and restores the placeholder unless the
     * password was edited. It sets the retry counter to 3, so the next network error gives up
     * instead of retrying, clears the in-progress and fast flags, and clears the stored user
     * through Util.cleanUserTO.
     */
    public void resetLoginState() {
        if (loginRunnable != null) {
            handler.removeCallbacks(loginRunnable);
        }
        if (!passwordEdited) {
            passwordInput.setText(FAKE_PASSWORD);
        }
        LoginFragment.loginRetryCount = 3;
        loginInProgress = false;
        fragment.endLogin();
        fastLoginRequested = false;
        Util.cleanUserTO(context);
    }

    public void tryAutoLogin() {
        // Without device-info access the saved token and password are dropped and a toast explains
        // which permission enables auto-login.
        if (!SdkUrlBuilder.canReadDeviceInfo()) {
            sessionToken="";
            sessionKey="";
            passwordInput.setText("");
            Toast.makeText(context, "如需自动登录，请在系统设置>应用管理中为当前应用开启“获取手机信息”权限", Toast.LENGTH_LONG).show();
            return;
        }
        String account = accountInput.getText().toString();
        // Fast login starts only with a filled account field, a saved token, at least one saved
        // account and no current session.
        if (!TextUtils.isEmpty(account) && hasSavedToken() && userList.size() > 0 && !Util.isLogined(context) && hasSavedToken()) {
            startLogin(true);
        }
    }

    private boolean hasSavedToken() {
        return !TextUtils.isEmpty(sessionToken) || !TextUtils.isEmpty(sessionKey);
    }

    /**
     * A saved account's user name is replaced by its numeric id, so the field matches what
     * autofill writes; other input is written unchanged.
     */
    public void setAccountName(final String accountName) {
        String ac = accountName;
        if (userList != null && !userList.isEmpty()) {
            for (UserTO userTO : userList) {
                if (ac.equals(String.valueOf(userTO.getUserId())) || userTO.getUserName().equals(ac)) {
                    ac = String.valueOf(userTO.getUserId());
                    break;
                }
            }
        }
        accountInput.setText(ac);
    }

    /** The popup removed the last saved account: it closes and the page's views come back. */
    public void onAccountsEmpty() {
        if (accountPopup != null) {
            toggleAccountPopup();
        }
    }

    public void setPassword(final String psw) {
        passwordInput.setText(psw);
    }

    private String getAccountInput() {
        return accountInput.getText().toString().trim();
    }

    /**
     * Only a popup that is showing is closed.
     */
    public void hidePopup() {
        if (accountPopup != null && accountPopup.isShowing()) {
            accountPopup.close();
        }
    }

    @Override
    public int getLoginMode() {
        return 0;
    }

    @Override
    public int getLoginType() {
        return 0;
    }

    @Override
    public void onShow() {
        refreshAvatar();
    }

    /**
     * Uses the trimmed account input. A saved match loads its avatar; otherwise the URL is cleared
     * and the default avatar drawable is set.
     */
    private void refreshAvatar() {
        UserTO userTO = findUser(getAccountInput());
        if (userTO != null) {
            ImageLoader.loadImage(context, avatarView, userTO.getAvatarUrl(), ResourceIds.Drawable2.dj__drawable_default_avatar_h5, false);
        } else {
            avatarView.setImageUrl("", null);
            avatarView.setDefaultImageResId(ResourceIds.Drawable2.dj__drawable_default_avatar_h5);
        }
    }

    /**
     * 处理登录过程中的结果消息
     */
    private final class LoginHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(final Message msg) {
            // Runs on the looper of the thread that created the handler in initViews. Every
            // message is consumed. Every case that ends a login, except success, clears
            // loginInProgress.
            switch (msg.what) {
            case 100001:
                fragment.dismissProgress();
                showError(context.getString(ResourceIds.StringRes.dj__error_codebug));
                loginInProgress = false;
                break;
            case 100010:
                fragment.dismissProgress();
                UserTO to = (UserTO) msg.obj;
                if (to != null) {
                    to.setFastLogin(fastLoginFlag);
                    to.prepareForLogin();
                    to.setLoginType(0);
                    fragment.onLoginSuccess(to, true);
                }
                break;
            case 100011:
                fragment.dismissProgress();
                // The account is matched against a fresh database read rather than userList. A
                // saved match opens the verification dialog; otherwise the server's text is shown.
                UserTO matched = null;
                String account = getAccountInput();
                List<UserTO> localList = DatabaseUtil.getUsers();
                if (!localList.isEmpty()) {
                    for (UserTO user : localList) {
                        if (account.equals(String.valueOf(user.getUserId()))
                                || user.getUserName().equals(account)) {
                            matched = user;
                            break;
                        }
                    }
                }
                if (matched != null) {
                    showVerifyDialog(matched);
                } else if (msg.obj != null) {
                    showError(msg.obj.toString());
                }
                // arg1 0 means no password was typed, so the placeholder goes back for the token.
                if (msg.arg1 == 0) {
                    passwordInput.setText(FAKE_PASSWORD);
                }
                loginInProgress = false;
                break;
            case 100012:
                fragment.dismissProgress();
                showGeeTest((GtVerifyTO) msg.obj, fastLoginFlag);
                loginInProgress = false;
                break;
            case 100013:
                fragment.dismissProgress();
                if (msg.obj != null) {
                    showError(msg.obj.toString());
                }
                // The placeholder is restored only when the field is empty, which is what a token
                // login leaves behind.
                if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                    passwordInput.setText(FAKE_PASSWORD);
                }
                loginInProgress = false;
                break;
            case 100014:
                DatabaseUtil.getInstance(context);
                userList = DatabaseUtil.getUsers();

                if (userList.size() == 0) {
                    dropdownArrow.setVisibility(View.GONE);
                }
                break;
            case 100015:
                // 登录请求失败后重试
                startLogin(fastLoginRequested);
                break;
            case 100009:
                fragment.dismissProgress();
                showError(context.getString(ResourceIds.StringRes.dj__error_login_fallback));
                loginInProgress = false;
                break;
            case 100025:
                // The timeout is ignored once the fragment has left its activity.
                if (fragment.getActivity() != null) {
                    fragment.dismissProgress();
                    showError(context.getString(ResourceIds.StringRes.dj__error_test_network_without_net));
                    loginInProgress = false;
                }
                break;
            default:
                break;
            }
            return true;
        }
    }
}
