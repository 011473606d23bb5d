package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The VIP privilege request's answer: the VIP and SVIP privilege lists.
 */
public class InitVipPrivilegeTO {
    @SerializedName("msg_code")
    long msgCode;
    @SerializedName("vip_privileges")
    ArrayList<String> vipPrivileges;
    @SerializedName("svip_privileges")
    ArrayList<String> svipPrivileges;

    public long getMsgCode() {
        return msgCode;
    }

    public ArrayList<String> getVipPrivileges() {
        return vipPrivileges;
    }

    public ArrayList<String> getSvipPrivileges() {
        return svipPrivileges;
    }
}
