package com.dorrevik.util;

import com.dorrevik.data.to.UserTO;

import java.security.MessageDigest;

/**
 * The user's hash: the id the game sees for the user, and the suffix of the user's preference keys.
 */
public final class UserHashUtil {
    /** The MD5 of the user's id, in lower-case hex. */
    public static String getUserHash(UserTO user) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(user.getUserId()).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
