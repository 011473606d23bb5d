package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * The operation centre's figures: two values, the claims left (or, with none left, the amount still
 * to go) and the rate (1 = no discount).
 */
public class WelFareTO {
    @SerializedName("top_value")
    long topValue;
    @SerializedName("bottom_value")
    long bottomValue;
    @SerializedName("count")
    int count;
    @SerializedName("remaining")
    long remaining;
    @SerializedName("rate")
    float rate;

    public final long getTopValue() {
        return topValue;
    }

    public final long getBottomValue() {
        return bottomValue;
    }

    public final int getCount() {
        return count;
    }

    public final long getRemaining() {
        return remaining;
    }

    public final float getRate() {
        return rate;
    }
}
