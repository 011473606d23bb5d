/*
 * Stand-in for the QuickSDK host framework API (not the real framework): only the members the
 * channel adapters call, plus the notifier setters the example uses to play the host.
 */
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();
    void onFailed(String msg, String trace);
}
