package com.dorrevik.fragment;

import android.view.View;

import com.dorrevik.data.to.UserTO;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

/**
 * Same behavior as the other web URL handler: finish login, then open the user's web URL.
 */
final class LoginFragment$2 implements View.OnClickListener {
    final LoginFragment this$0;
    final UserTO val$user;

    LoginFragment$2(LoginFragment this$0, UserTO val$user) {
        this.this$0 = this$0;
        this.val$user = val$user;
    }

    @Override
    public void onClick(View v) {
        // Login is finished before the web view opens.
        this.this$0.finishLogin();
        final String url = val$user.getWebUrl();
        WebPageLauncher.open(this.this$0.getHostContext(), url,
                this.this$0.getString(ResourceIds.StringRes.webTitle));
    }
}
