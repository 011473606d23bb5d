/*
 * Stand-in for the QuickSDK host framework API (not the real framework): only the members the
 * channel adapters call, plus the notifier setters the example uses to play the host.
 */
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface LoginNotifier {
    void onSuccess(UserInfo userInfo);
    void onFailed(String msg, String trace);
    void onCancel();
}
