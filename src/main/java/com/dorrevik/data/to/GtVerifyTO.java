package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * The captcha the server asks for: its captcha id (gt), the challenge it issued, and 1 when its
 * captcha service is up (the captcha page's online mode).
 */
public class GtVerifyTO {
    @SerializedName("gt")
    String gt;
    @SerializedName("challenge")
    String challenge;
    @SerializedName("success")
    int success;

    public String getGt() {
        return gt;
    }

    public String getChallenge() {
        return challenge;
    }

    public int getSuccess() {
        return success;
    }
}
