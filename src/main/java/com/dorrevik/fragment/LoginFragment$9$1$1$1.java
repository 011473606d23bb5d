package com.dorrevik.fragment;

import com.dorrevik.CallbackListener;

/**
 * Called when the adv display ends. It completes login with the application context and the
 * logged-in user.
 */
final class LoginFragment$9$1$1$1 implements CallbackListener {
    final LoginFragment$9$1$1 this$outer;

    LoginFragment$9$1$1$1(LoginFragment$9$1$1 this$outer) {
        this.this$outer = this$outer;
    }

    @Override
    public void callback(int code, Object obj) {
        // The application context is used so the success handling does not depend on the activity
        // staying alive.
        this.this$outer.this$outer.this$outer.this$0.onLoginSuccess(this.this$outer.val$activity
                .getApplicationContext(), this.this$outer.this$outer.this$outer.val$user);
    }
}
