package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of a chat thread: its code and its rows, newest first.
 */
public class SiteMessageTO {
    @SerializedName("msg_code")
    String code;
    @SerializedName("data")
    Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("list")
        List<SiteMessageDetailListTO> list;

        public List<SiteMessageDetailListTO> getList() {
            return list;
        }
    }
}
