package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * One row of a chat thread: who sent what, when; type 0 is the user's own row, 1 the other side's.
 */
public class SiteMessageDetailListTO {
    @SerializedName("msg_id")
    String msgId;
    @SerializedName("sender_id")
    long senderId;
    @SerializedName("content")
    String content;
    @SerializedName("time")
    long time;
    int type;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
