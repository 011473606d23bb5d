package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The welfare page's gift-pack section: its title, how it shows an empty list, the number of gift
 * packs in all, and the first gifts.
 */
public class WelFareGiftModelTO {
    @SerializedName("show_type")
    int showType;
    @SerializedName("title")
    String title;
    @SerializedName("gift_count")
    String giftCount;
    @SerializedName("gifts")
    List<WelFareGiftTO> gifts;

    public final int getShowType() {
        return showType;
    }

    public final String getTitle() {
        return title;
    }

    public final String getGiftCount() {
        return giftCount;
    }

    public final List<WelFareGiftTO> getGifts() {
        return gifts;
    }
}
