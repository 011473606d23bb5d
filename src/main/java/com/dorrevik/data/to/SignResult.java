package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The server's answer to the day's sign-in: the reward count, the days signed, the cumulative-day
 * milestone rewards (keyed by day) and, on some days, a box gift with its name, image and URL.
 */
public class SignResult extends BaseTO {
    @SerializedName("reward_num")
    int rewardNum;
    @SerializedName("progress")
    int progress;
    @SerializedName("agg_rewards")
    Map<Integer, SignAggRewardTO> aggRewards;
    @SerializedName("box_gift")
    String boxGift;
    @SerializedName("gift_name")
    String giftName;
    @SerializedName("gift_image_url")
    String giftImageUrl;
    @SerializedName("url")
    String url;

    /** One milestone reward: its id for the claim, 0 while not claimed, and the gift shown. */
    public static class SignAggRewardTO {
        public long id;
        public int status;
        public SignGiftTO gift;
    }

    /** A milestone gift's image and text. */
    public static class SignGiftTO {
        public String icon;
        public String text;
    }

    public int getRewardNum() {
        return rewardNum;
    }

    public int getProgress() {
        return progress;
    }

    public Map<Integer, SignAggRewardTO> getAggRewards() {
        return aggRewards;
    }

    public String getBoxGift() {
        return boxGift;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiftImageUrl() {
        return giftImageUrl;
    }

    public String getUrl() {
        return url;
    }
}
