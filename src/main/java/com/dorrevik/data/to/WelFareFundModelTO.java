package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * The game-fund card: its image.
 */
public class WelFareFundModelTO {
    @SerializedName("image_url")
    String imageUrl;

    public final String getImageUrl() {
        return imageUrl;
    }
}
