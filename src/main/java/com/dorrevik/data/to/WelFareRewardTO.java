package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * One reward of a mission: its type (1 to 6, each with its icon) and its amount.
 */
public class WelFareRewardTO {
    @SerializedName("type")
    int type;
    @SerializedName("value")
    int value;

    public final int getType() {
        return type;
    }

    public final int getValue() {
        return value;
    }
}
