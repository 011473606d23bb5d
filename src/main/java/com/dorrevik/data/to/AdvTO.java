package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * A promotion: its picture, the link it opens, and its place (type: 1 the login screen, 2 after a login).
 */
public class AdvTO {
    @SerializedName("id")
    long id;
    @SerializedName("url")
    String url;
    @SerializedName("name")
    String name;
    @SerializedName("image_url")
    String imageUrl;
    @SerializedName("type")
    int type;

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getType() {
        return type;
    }
}
