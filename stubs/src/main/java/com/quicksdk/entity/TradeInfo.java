/*
 * Stand-in for the QuickSDK host framework API (not the real framework): only the members the
 * channel adapters call.
 */
package com.quicksdk.entity;

public class TradeInfo {
    public String resultData;
    public String channelOrderID;
    public String gameOrderID;
}
