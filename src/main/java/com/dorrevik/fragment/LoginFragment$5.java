package com.dorrevik.fragment;

import com.dorrevik.CallbackListener;

/**
 * Any callback result, whatever the code, reloads the login screen.
 */
final class LoginFragment$5 implements CallbackListener {
    final LoginFragment this$0;

    LoginFragment$5(LoginFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void callback(int code, Object obj) {
        this.this$0.reloadLogin();
    }
}
