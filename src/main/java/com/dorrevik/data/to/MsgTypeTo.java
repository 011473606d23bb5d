package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A message type the server offers (from the init answer): its code and its name.
 */
public class MsgTypeTo implements Serializable {
    @SerializedName("type_code")
    long typeCode;
    @SerializedName("name")
    String name;

    public long getTypeCode() {
        return typeCode;
    }

    public String getName() {
        return name;
    }
}
