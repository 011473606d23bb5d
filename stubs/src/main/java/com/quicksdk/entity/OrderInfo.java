/*
 * Stand-in for the QuickSDK host framework API (not the real framework): only the members the
 * channel adapters call.
 */
package com.quicksdk.entity;

public class OrderInfo {
    private final String cpOrderID;
    private final String goodsName;
    private final int count;

    public OrderInfo(String cpOrderID, String goodsName, int count) {
        this.cpOrderID = cpOrderID;
        this.goodsName = goodsName;
        this.count = count;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getCount() {
        return count;
    }
}
