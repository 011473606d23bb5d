package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * A third-party login the init answer offers: type 3 Weibo, 4 a link page.
 */
public class ThirdLoginTO {
    @SerializedName("type")
    int type;
    @SerializedName("enabled")
    boolean enabled;
    @SerializedName("icon_url")
    String iconUrl;
    @SerializedName("link_url")
    String linkUrl;

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
