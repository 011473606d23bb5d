package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * A promotion: its picture, and the link it opens.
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
}
