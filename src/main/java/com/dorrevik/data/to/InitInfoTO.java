package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * The init request's answer.
 */
public class InitInfoTO {
    @SerializedName("msg_code")
    long msgCode;
    @SerializedName("msg")
    String msg;
    @SerializedName("reserved_server")
    ReservedServerTO reservedServer;
    @SerializedName("guide_url")
    String guideUrl;
    @SerializedName("dynamic_lib_url")
    String dynamicLibUrl;

    public long getMsgCode() {
        return msgCode;
    }

    public String getMsg() {
        return msg;
    }

    public ReservedServerTO getReservedServer() {
        return reservedServer;
    }

    public String getGuideUrl() {
        return guideUrl;
    }

    public String getDynamicLibUrl() {
        return dynamicLibUrl;
    }
}
