package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * A registration (login) way the init answer offers: type 1 phone, 2 QQ, 3 account.
 */
public class ThirdRegistTO {
    @SerializedName("type")
    int type;
    @SerializedName("enabled")
    boolean enabled;
    @SerializedName("icon_url")
    String iconUrl;

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
