package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * The VIP card: title, description and image.
 */
public class WelFareVipModelTO {
    @SerializedName("title")
    String title;
    @SerializedName("description")
    String description;
    @SerializedName("image_url")
    String imageUrl;

    public final String getTitle() {
        return title;
    }

    public final String getDescription() {
        return description;
    }

    public final String getImageUrl() {
        return imageUrl;
    }
}
