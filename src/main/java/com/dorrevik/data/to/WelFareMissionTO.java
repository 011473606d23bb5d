package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One mission: its rewards, its status (1 to be checked, 4 done at the given time) and the status
 * of its next step (1 not yet open).
 */
public class WelFareMissionTO {
    @SerializedName("id")
    long id;
    @SerializedName("title")
    String title;
    @SerializedName("rewards")
    List<WelFareRewardTO> rewards;
    @SerializedName("status")
    int status;
    @SerializedName("next_status")
    int nextStatus;
    /** Epoch milliseconds. */
    @SerializedName("time")
    Long time;

    public final long getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }

    public final List<WelFareRewardTO> getRewards() {
        return rewards;
    }

    public final int getStatus() {
        return status;
    }

    public final int getNextStatus() {
        return nextStatus;
    }

    public final Long getTime() {
        return time;
    }
}
