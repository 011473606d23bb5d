package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * The reserved (backup) server that the init answer may name, with the game center's file.
 */
public class ReservedServerTO {
    @SerializedName("enabled")
    boolean enabled;
    @SerializedName("host")
    String host;
    @SerializedName("pay_host")
    String payHost;
    @SerializedName("game_center_url")
    String gameCenterUrl;
    @SerializedName("game_center_md5")
    String gameCenterMd5;
    @SerializedName("game_center_file_size")
    long gameCenterFileSize;

    public boolean isEnabled() {
        return enabled;
    }

    public String getHost() {
        return host;
    }

    public String getPayHost() {
        return payHost;
    }

    public String getGameCenterUrl() {
        return gameCenterUrl;
    }

    public String getGameCenterMd5() {
        return gameCenterMd5;
    }

    public long getGameCenterFileSize() {
        return gameCenterFileSize;
    }
}
