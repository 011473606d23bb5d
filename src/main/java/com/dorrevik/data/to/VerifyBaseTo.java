package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * An answer that may ask for a verification first (code 2001): verify type 2 is a captcha
 * (gt_verify), any other type a code sent to the account's phone.
 */
public class VerifyBaseTo extends BaseTO {
    @SerializedName("verify_type")
    int verifyType;
    @SerializedName("gt_verify")
    GtVerifyTO gtVerify;

    public int getVerifyType() {
        return verifyType;
    }

    public GtVerifyTO getGtVerify() {
        return gtVerify;
    }
}
