package com.dorrevik.fragment;

import android.support.v4.app.FragmentActivity;

import com.dorrevik.LoginInfo;
import com.dorrevik.util.LoginCallbacks;
import com.dorrevik.util.UserHashUtil;

/**
 * Decides how login ends on the UI thread: it waits for an adv or notice, or finishes at once,
 * then tells the game.
 */
final class LoginFragment$9$1 implements Runnable {
    final LoginFragment$9 this$outer;

    LoginFragment$9$1(LoginFragment$9 this$outer) {
        this.this$outer = this$outer;
    }

    @Override
    public void run() {
        // If the fragment was detached, nothing runs, and the game gets no login callback.
        if (this$outer.this$0.getActivity() != null) {
            FragmentActivity activity = this$outer.this$0.getActivity();
            boolean showAdv = this$outer.this$0.shouldShowAdv(this$outer.val$user);
            // The notice is checked only when no adv is shown, so the two never both apply.
            boolean showNotice = !showAdv && this$outer.this$0.checkUserFlag(this$outer.val$user);
            int delayMillis = 0;
            if (showAdv || showNotice) {
                // 30 * 1000 = 30000 ms is the wait before showAdv runs when an adv or notice is
                // present.
                delayMillis = 30 * 1000;// 如果有广告或者公告，等待30秒
            } else {
                // 如果既没有显示广告也没有显示公告，那么直接执行finish过程
                this$outer.this$0.finishLogin();
            }
            // This is posted in both cases. With no adv or notice, the delay is 0 and finishLogin
            // has already run.
            this$outer.this$0.contentView.postDelayed(new LoginFragment$9$1$1(this, activity), delayMillis);
            // 广播给游戏
            if (LoginCallbacks.loginCallback != null) {
                LoginInfo info = new LoginInfo(UserHashUtil.getUserHash(this$outer.val$user),
                        "", "", this$outer.val$user.getUserName(), this$outer.val$user.getToken());
                // The game is notified at once with code 2000. This does not wait for the delayed
                // adv step.
                LoginCallbacks.loginCallback.callback(2000,
                        info);
            }
        }
    }
}
