/*
 * Stand-in for the QQ sign-in SDK's listener (not the real SDK): how a sign-in step answers.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
