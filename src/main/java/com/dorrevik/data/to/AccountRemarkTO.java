package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * A saved account's remark and last login, as the remarks answer gives them.
 */
public class AccountRemarkTO {
    @SerializedName("user_id")
    long userId;
    @SerializedName("remark")
    String remark;
    @SerializedName("last_login_time")
    String lastLoginTime;

    public long getUserId() {
        return userId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }
}
