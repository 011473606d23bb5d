package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The welfare page's mission section: its title, the number of missions and the missions.
 */
public class WelFareMissionModelTO {
    @SerializedName("count")
    int count;
    @SerializedName("title")
    String title;
    @SerializedName("missions")
    List<WelFareMissionTO> missions;

    public final int getCount() {
        return count;
    }

    public final String getTitle() {
        return title;
    }

    public final List<WelFareMissionTO> getMissions() {
        return missions;
    }
}
