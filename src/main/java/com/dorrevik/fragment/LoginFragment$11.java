package com.dorrevik.fragment;

import android.view.View;

import com.dorrevik.data.to.UserTO;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

/**
 * Opens the user's web URL in a web view after login has finished.
 */
final class LoginFragment$11 implements View.OnClickListener {
    final LoginFragment this$0;
    final UserTO val$user;

    LoginFragment$11(LoginFragment this$0, UserTO val$user) {
        this.this$0 = this$0;
        this.val$user = val$user;
    }

    @Override
    public void onClick(View v) {
        // Login is finished first, so the web view opens on top of a completed login.
        this.this$0.finishLogin();
        final String url = val$user.getWebUrl();

        WebPageLauncher.open(this.this$0.getHostContext(), url,
                this.this$0.getString(ResourceIds.StringRes.webTitle));
    }
}
