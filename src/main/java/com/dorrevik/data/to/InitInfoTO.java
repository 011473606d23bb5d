package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.ArrayList;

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
    @SerializedName("vip_privilege_update_time")
    long vipPrivilegeUpdateTime;
    @SerializedName("screen_pic_url")
    String screenPicUrl;
    @SerializedName("float_title_pic_url")
    String floatTitlePicUrl;
    @SerializedName("upgrade")
    UpgradeTO upgrade;
    @SerializedName("adv")
    AdvTO adv;
    @SerializedName("advs")
    List<AdvTO> advs;
    @SerializedName("third_regist")
    List<ThirdRegistTO> thirdRegistList;
    @SerializedName("third_login")
    List<ThirdLoginTO> thirdLoginList;
    @SerializedName("msg_types")
    ArrayList<MsgTypeTo> msgTypes;
    @SerializedName("float_menu")
    List<FloatMenuItemTO> menuItems;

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

    public long getVipPrivilegeUpdateTime() {
        return vipPrivilegeUpdateTime;
    }

    public String getScreenPicUrl() {
        return screenPicUrl;
    }

    public String getFloatTitlePicUrl() {
        return floatTitlePicUrl;
    }

    public UpgradeTO getUpgrade() {
        return upgrade;
    }

    public AdvTO getAdv() {
        return adv;
    }

    public List<AdvTO> getAdvs() {
        return advs;
    }

    public List<ThirdRegistTO> getThirdRegistList() {
        return thirdRegistList;
    }

    public List<ThirdLoginTO> getThirdLoginList() {
        return thirdLoginList;
    }

    public ArrayList<MsgTypeTo> getMsgTypes() {
        return msgTypes;
    }

    public List<FloatMenuItemTO> getMenuItems() {
        return menuItems;
    }
}
