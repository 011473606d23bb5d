package com.dorrevik.fragment;

import android.view.View;

import com.dorrevik.data.to.UserTO;

/**
 * Post-login step. It stops if the fragment is detached or the session was canceled.
 */
final class LoginFragment$9 implements Runnable {
    final LoginFragment this$0;
    final UserTO val$user;

    LoginFragment$9(LoginFragment this$0, UserTO val$user) {
        this.this$0 = this$0;
        this.val$user = val$user;
    }

    @Override
    public void run() {
        // A canceled session or missing activity aborts everything, so no callback and no UI
        // change happen.
        if (this.this$0.getActivity() == null || this.this$0.session.isCancelled()) {
            return;
        }
        // 隐藏登录过程的progressview
        this.this$0.progressView.setVisibility(View.INVISIBLE);
        // The rest runs on the UI thread because it touches views and dialogs.
        this.this$0.getActivity().runOnUiThread(new LoginFragment$9$1(this));
    }
}
