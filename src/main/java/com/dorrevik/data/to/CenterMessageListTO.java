package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The message center's entries for the logged-in user, one per message type asked for.
 */
public class CenterMessageListTO {
    @SerializedName("msg_code")
    Long code;
    @SerializedName("messages")
    List<CenterMessageTO> messages;

    public Long getCode() {
        return code;
    }

    public List<CenterMessageTO> getMessages() {
        return messages;
    }
}
