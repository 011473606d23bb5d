package com.dorrevik;

/**
 * The SDK's answer to a game call: a status code (2000 success, 2001 failure, 2002 cancel) and its data.
 */
public interface CallbackListener<T> {
    void callback(int code, T data);
}
