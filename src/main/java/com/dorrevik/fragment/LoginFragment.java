package com.dorrevik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.LoginInfo;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.AccountRemarkTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.dialog.PromptDialog;
import com.dorrevik.fragment.login.CertPage;
import com.dorrevik.fragment.login.LoginBaseFragment;
import com.dorrevik.fragment.login.LoginPanel;
import com.dorrevik.fragment.login.LoginProgressPanel;
import com.dorrevik.fragment.login.MessageHelper;
import com.dorrevik.fragment.login.QqLoginFragment;
import com.dorrevik.fragment.login.ThirdPartyLoginFragment;
import com.dorrevik.fragment.login.WeiboLoginHandler;
import com.dorrevik.util.LoginCallbacks;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.UserHashUtil;
import com.dorrevik.util.Util;

import java.util.HashMap;

/**
 * The login screen (SdkActivity position 1): the entry page with the login ways, the account page,
 * the progress of a login, and what follows a login (PostLoginTask and after).
 */
public class LoginFragment extends BaseFragment {
    /** The saved accounts' remarks by user id, shared by the account page and the accounts popup. */
    public static HashMap<Long, AccountRemarkTO> accountRemarks = new HashMap<Long, AccountRemarkTO>();
    /** The account login's network failures in a row; three are retried. */
    public static int loginRetryCount = 0;

    View contentView;
    View progressView;
    Session session = new Session();
    public TitleBar titleBar;
    public LoginProgressPanel progressPanel;
    public ThirdPartyLoginFragment entryPage;
    /** The one account page (account name or phone number), under the names the pages use. */
    public LoginPanel loginPage, accountPage, phonePage, loginView;
    /** The QQ page and the Weibo login: set by the QQ/Weibo login. */
    public LoginBaseFragment qqPage, weiboLogin;
    private LoginBaseFragment currentPage;
    private NetworkImageView avatarView;
    private ViewGroup pageContainer;
    private PanelCallback panelCallback;
    private boolean loggedIn;

    /** Sends a login request when run; the account page posts it and may remove it before it runs. */
    public static class LoginTask implements Runnable {
        private final Context context;
        private final JsonRequest<UserTO> request;

        public LoginTask(Context context, JsonRequest<UserTO> request) {
            this.context = context;
            this.request = request;
        }

        @Override
        public void run() {
            RequestManager.addRequest(context, request);
        }
    }

    /** A panel laid over the pages (addPanel): it hears the resume and the back key first. */
    public interface PanelCallback {
        void onResume();

        boolean onBackPressed();
    }

    /** One login attempt: closing the screen cancels it, and what follows its answer stops. */
    static final class Session {
        private boolean cancelled;

        boolean isCancelled() {
            return cancelled;
        }
    }

    public static final class TitleBar {
        private final View view;

        TitleBar(View view) {
            this.view = view;
        }

        public void setVisible(int visibility) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(ResourceIds.Layout.loginFragment, container, false);
        titleBar = new TitleBar(contentView.findViewById(ResourceIds.Id.loginTitleBar));
        contentView.findViewById(ResourceIds.Id.loginClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        avatarView = (NetworkImageView) contentView.findViewById(ResourceIds.Id.loginAvatar);
        pageContainer = (ViewGroup) contentView.findViewById(ResourceIds.Id.loginPages);
        progressView = contentView.findViewById(ResourceIds.Id.loginProgress);
        progressPanel = new LoginProgressPanel(progressView);
        entryPage = new ThirdPartyLoginFragment(this, contentView.findViewById(ResourceIds.Id.loginEntryPage));
        loginPage = accountPage = phonePage = loginView = new LoginPanel(this, contentView.findViewById(ResourceIds.Id.loginAccountPage));
        qqPage = new QqLoginFragment(this, contentView.findViewById(ResourceIds.Id.loginQqPage));
        weiboLogin = new WeiboLoginHandler(this, contentView);
        certPage = new CertPage(this, contentView.findViewById(ResourceIds.Id.loginCertPage));
        // The login-screen adv first; the pages show when it is done.
        Util.showAdv(getActivity(), 1, new EntryAdvListener());
        return contentView;
    }

    /** Shows the pages again: the account page with its saved account, which logs in by itself, or the entry page. */
    public void reloadLogin() {
        dismissProgress();
        if (DatabaseUtil.getUsers().isEmpty()) {
            showPage(entryPage);
        } else {
            showPage(accountPage);
            accountPage.tryAutoLogin();
        }
    }

    public void showPage(LoginBaseFragment page) {
        if (currentPage != null) {
            currentPage.getRootView().setVisibility(View.GONE);
        }
        currentPage = page;
        page.getRootView().setVisibility(View.VISIBLE);
        page.onShow();
    }

    public LoginBaseFragment getCurrentPage() {
        return currentPage;
    }

    public NetworkImageView getAvatarView() {
        return avatarView;
    }

    public Context getHostContext() {
        return hostContext;
    }

    /** Lays a panel (the verification) over the pages; it hears the back key until it answers true. */
    public void addPanel(View panel, String tag, PanelCallback callback) {
        panel.setTag(tag);
        if (panel.getParent() == null) {
            pageContainer.addView(panel);
        }
        panelCallback = callback;
    }

    /** A login starts: a new session. */
    public void beginLogin() {
        session = new Session();
    }

    /** The login's request has answered: the progress stops turning. */
    public void endLogin() {
        progressPanel.setState(1);
    }

    public void showProgress(LoginProgressPanel panel) {
        if (currentPage != null) {
            currentPage.getRootView().setVisibility(View.GONE);
        }
        panel.getView().setVisibility(View.VISIBLE);
    }

    public void dismissProgress() {
        progressView.setVisibility(View.GONE);
        if (currentPage != null) {
            currentPage.getRootView().setVisibility(View.VISIBLE);
        }
    }

    public void showNoNetwork() {
        Toast.makeText(hostContext, ResourceIds.StringRes.loginNoNetwork, Toast.LENGTH_SHORT).show();
    }

    /** A page logged the user in: the user is kept (and saved as an account when asked), then login ends. */
    public void onLoginSuccess(UserTO user, boolean saveAccount) {
        loggedIn = true;
        Util.saveUserTO(hostContext, user);
        if (saveAccount) {
            DatabaseUtil.getInstance(hostContext).saveUser(user);
        }
        contentView.post(new PostLoginTask(user));
    }

    /** The login has ended (after the adv or notice): the one place the work after a login starts. */
    public void onLoginSuccess(Context context, UserTO user) {
        finishLogin();
        Dorrevik.getInstance().showFloatIcon();
        SignFragment.requestSign(context, user);
        MessageHelper.fetchMessageList(context);
    }

    /** Whether an adv shows after this user's login: init kept an adv of place 2. */
    boolean shouldShowAdv(UserTO user) {
        return DatabaseUtil.getInstance(hostContext).getAdv(2) != null;
    }

    /** A user with a web page gets the notice that links to it; returns whether it shows. */
    boolean checkUserFlag(UserTO user) {
        if (TextUtils.isEmpty(user.getWebUrl())) {
            return false;
        }
        View notice = contentView.findViewById(ResourceIds.Id.loginNotice);
        notice.findViewById(ResourceIds.Id.loginNoticeLink).setOnClickListener(new NoticeLinkClickListener(user));
        TextView text = (TextView) notice.findViewById(ResourceIds.Id.loginNoticeText);
        text.setOnClickListener(new NoticeTextClickListener(user));
        if (currentPage != null) {
            currentPage.getRootView().setVisibility(View.GONE);
        }
        notice.setVisibility(View.VISIBLE);
        return true;
    }

    /** Ends the login screen. */
    public void finishLogin() {
        accountPage.hidePopup();
        finishFragment();
    }

    /** The user closes the login screen: the game hears the cancel unless a login succeeded. */
    public void close() {
        session.cancelled = true;
        if (!loggedIn && LoginCallbacks.loginCallback != null) {
            LoginCallbacks.loginCallback.callback(2002, new LoginInfo("cancel"));
        }
        finishLogin();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (panelCallback != null) {
            panelCallback.onResume();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (panelCallback != null && panelCallback.onBackPressed()) {
            panelCallback = null;
            return true;
        }
        close();
        return true;
    }

    /** The third-party logins' request count (the QQ page's log reads it). */
    public static int requestCount;
    /** The real-name certification page, which a third-party login's answer can ask for. */
    public CertPage certPage;

    /** Shows the progress with a message: a third-party login runs. */
    public void showProgress(String message) {
        progressPanel.setAccountName("");
        progressPanel.setRemark("");
        progressPanel.setMessage(message);
        progressPanel.setState(0);
        showProgress(progressPanel);
    }

    public void showError(String message) {
        Toast.makeText(hostContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The login answer asks the user to agree to a licence first (type 0 the user agreement, 1 the
     * privacy policy, 2 an updated agreement): agreeing ends the login with the answer's user,
     * refusing stops it.
     */
    public void showLicence(final UserTO user, String text, int type, final boolean saveAccount) {
        final PromptDialog dialog = new PromptDialog(getActivity());
        int[] titles = {ResourceIds.StringRes.licenceAgreement, ResourceIds.StringRes.licencePrivacy,
                ResourceIds.StringRes.licenceUpdated};
        dialog.setTitleText(getString(titles[type]));
        dialog.setMessage(TextUtils.isEmpty(text) ? user.getMessage() : text);
        dialog.setTwoButtons(getString(ResourceIds.StringRes.licenceRefuse), getString(ResourceIds.StringRes.licenceAgree),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        onLoginSuccess(user, saveAccount);
                    }
                });
        dialog.show();
    }

    /** The Weibo page's redirect (request 1003) and the QQ sign-in's answer come back here. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ((WeiboLoginHandler) weiboLogin).handleRedirect(data.getStringExtra(SdkActivity.KEY_LINK));
            }
        } else {
            ((QqLoginFragment) qqPage).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Same behavior as the other web URL handler: finish login, then open the user's web URL.
     */
    final class NoticeLinkClickListener implements View.OnClickListener {
        final UserTO user;

        NoticeLinkClickListener(UserTO user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            // Login is finished before the web view opens.
            finishLogin();
            WebPageLauncher.open(getHostContext(), user.getWebUrl(),
                    getString(ResourceIds.StringRes.webTitle));
        }
    }

    /**
     * Any callback result, whatever the code, reloads the login screen.
     */
    final class EntryAdvListener implements CallbackListener {
        @Override
        public void callback(int code, Object obj) {
            reloadLogin();
        }
    }

    /**
     * Post-login step. It stops if the fragment is detached or the session was canceled.
     */
    final class PostLoginTask implements Runnable {
        final UserTO user;

        PostLoginTask(UserTO user) {
            this.user = user;
        }

        @Override
        public void run() {
            // A canceled session or missing activity aborts everything, so no callback and no UI
            // change happen.
            if (getActivity() == null || session.isCancelled()) {
                return;
            }
            // 隐藏登录过程的progressview
            progressView.setVisibility(View.INVISIBLE);
            // The rest runs on the UI thread because it touches views and dialogs.
            getActivity().runOnUiThread(new LoginEndTask());
        }

        /**
         * Decides how login ends on the UI thread: it waits for an adv or notice, or finishes at once,
         * then tells the game.
         */
        final class LoginEndTask implements Runnable {
            @Override
            public void run() {
                // If the fragment was detached, nothing runs, and the game gets no login callback.
                if (getActivity() != null) {
                    FragmentActivity activity = getActivity();
                    boolean showAdv = shouldShowAdv(user);
                    // The notice is checked only when no adv is shown, so the two never both apply.
                    boolean showNotice = !showAdv && checkUserFlag(user);
                    int delayMillis = 0;
                    if (showAdv || showNotice) {
                        // 30 * 1000 = 30000 ms is the wait before showAdv runs when an adv or notice is
                        // present.
                        delayMillis = 30 * 1000;// 如果有广告或者公告，等待30秒
                    } else {
                        // 如果既没有显示广告也没有显示公告，那么直接执行finish过程
                        finishLogin();
                    }
                    // This is posted in both cases. With no adv or notice, the delay is 0 and finishLogin
                    // has already run.
                    contentView.postDelayed(new LoginAdvTask(activity), delayMillis);
                    // 广播给游戏
                    if (LoginCallbacks.loginCallback != null) {
                        LoginInfo info = new LoginInfo(UserHashUtil.getUserHash(user),
                                "", "", user.getUserName(), user.getToken());
                        // The game is notified at once with code 2000. This does not wait for the delayed
                        // adv step.
                        LoginCallbacks.loginCallback.callback(2000,
                                info);
                    }
                }
            }
        }

        /**
         * Runs after the ad/notice delay and shows adv type 2. Login success follows in its callback.
         */
        final class LoginAdvTask implements Runnable {
            final Activity activity;

            LoginAdvTask(Activity activity) {
                this.activity = activity;
            }

            @Override
            public void run() {
                Util.showAdv(activity, 2, new LoginAdvEndListener());
            }

            /**
             * Called when the adv display ends. It completes login with the application context and the
             * logged-in user.
             */
            final class LoginAdvEndListener implements CallbackListener {
                @Override
                public void callback(int code, Object obj) {
                    // The application context is used so the success handling does not depend on the activity
                    // staying alive.
                    onLoginSuccess(activity.getApplicationContext(), user);
                }
            }
        }
    }

    /**
     * Opens the user's web URL in a web view after login has finished.
     */
    final class NoticeTextClickListener implements View.OnClickListener {
        final UserTO user;

        NoticeTextClickListener(UserTO user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            // Login is finished first, so the web view opens on top of a completed login.
            finishLogin();
            WebPageLauncher.open(getHostContext(), user.getWebUrl(),
                    getString(ResourceIds.StringRes.webTitle));
        }
    }
}
