package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of announcements, newest first.
 */
public class AnnouncementListTO extends BaseTO {
    @SerializedName("list")
    List<MessageTO> list;

    public boolean isSuccess() {
        return getResultCode() == 2000;
    }

    public List<MessageTO> getList() {
        return list;
    }
}
