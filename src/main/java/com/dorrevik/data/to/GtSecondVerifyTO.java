package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * A solved captcha: the challenge with the validate and seccode the captcha check gave for it,
 * sent with the request that the server asked the captcha for.
 */
public class GtSecondVerifyTO extends BaseTO {
    @SerializedName("geetest_challenge")
    String challenge;
    @SerializedName("geetest_validate")
    String validate;
    @SerializedName("geetest_seccode")
    String seccode;

    public String getChallenge() {
        return challenge;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public String getValidate() {
        return validate;
    }

    public void setValidate(String validate) {
        this.validate = validate;
    }

    public String getSeccode() {
        return seccode;
    }

    public void setSeccode(String seccode) {
        this.seccode = seccode;
    }
}
