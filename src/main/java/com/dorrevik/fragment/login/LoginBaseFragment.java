package com.dorrevik.fragment.login;

import android.content.Context;
import android.view.View;

import com.dorrevik.fragment.LoginFragment;

/**
 * A page of the login screen (not an Android fragment): its views under rootView, set up once
 * when the page is made.
 */
public abstract class LoginBaseFragment {
    protected final Context context;
    protected final View rootView;
    protected final LoginFragment fragment;

    public LoginBaseFragment(LoginFragment fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
        this.context = rootView.getContext();
        initViews();
    }

    protected void initViews() {
    }

    /** Called each time the page is shown. */
    public void onShow() {
    }

    /** Starts the page's own login, for pages that log in through another service. */
    public void login() {
    }

    public int getLoginMode() {
        return 0;
    }

    public int getLoginType() {
        return 0;
    }

    public View getRootView() {
        return rootView;
    }
}
