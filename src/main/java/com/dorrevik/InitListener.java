package com.dorrevik;

/**
 * Hears how the SDK's init ends: success, a retry under way, or failure.
 */
public interface InitListener {
    void onSuccess(String msg);

    void onRetry(String msg);

    void onFail(String msg);
}
