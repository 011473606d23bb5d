package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * A system message list's entry: the message it holds.
 */
public class SystemMessageTO {
    @SerializedName("message")
    MessageTO message;

    public MessageTO getMessage() {
        return message;
    }

    public void setMessage(MessageTO message) {
        this.message = message;
    }
}
