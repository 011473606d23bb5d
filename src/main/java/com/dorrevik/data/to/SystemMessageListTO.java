package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of one message type's system messages, newest first.
 */
public class SystemMessageListTO extends BaseTO {
    @SerializedName("list")
    List<SystemMessageTO> list;

    public boolean isSuccess() {
        return getResultCode() == 2000;
    }

    public List<SystemMessageTO> getList() {
        return list;
    }
}
