package com.dorrevik.fragment;

import android.app.Activity;

import com.dorrevik.util.Util;

/**
 * Runs after the ad/notice delay and shows adv type 2. Login success follows in its callback.
 */
final class LoginFragment$9$1$1 implements Runnable {
    final LoginFragment$9$1 this$outer;
    final Activity val$activity;

    LoginFragment$9$1$1(LoginFragment$9$1 this$outer, Activity val$activity) {
        this.this$outer = this$outer;
        this.val$activity = val$activity;
    }

    @Override
    public void run() {
        Util.showAdv(val$activity, 2, new LoginFragment$9$1$1$1(this));
    }
}
