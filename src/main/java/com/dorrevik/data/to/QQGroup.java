package com.dorrevik.data.to;

/**
 * A QQ group the player may join: its name and a short introduction.
 */
public class QQGroup {
    String groupName;
    String intro;

    public String getGroupName() {
        return groupName;
    }

    public String getIntro() {
        return intro;
    }
}
