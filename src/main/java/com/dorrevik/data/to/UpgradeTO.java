package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A new version of the game to download; a forced one must be taken.
 */
public class UpgradeTO implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("url")
    String url;
    @SerializedName("file_size")
    long fileSize;
    @SerializedName("force")
    boolean force;
    @SerializedName("description")
    String description;

    public String getUrl() {
        return url;
    }

    public long getFileSize() {
        return fileSize;
    }

    public boolean isForce() {
        return force;
    }

    public String getDescription() {
        return description;
    }
}
