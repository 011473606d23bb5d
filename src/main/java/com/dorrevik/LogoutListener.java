package com.dorrevik;

/**
 * Hears how a logout ends.
 */
public interface LogoutListener {
    void onLogoutSuccess();

    void onLogoutError(String msg);
}
