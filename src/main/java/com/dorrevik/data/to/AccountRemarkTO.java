package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * A saved account's remark and its last login time, as the server keeps them.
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
