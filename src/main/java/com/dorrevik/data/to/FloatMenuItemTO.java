package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * An item of a web page's menu, from the init answer: its title, the page it opens, and the menu it
 * belongs to (its type).
 */
public class FloatMenuItemTO {
    @SerializedName("title")
    String title;
    @SerializedName("url")
    String url;
    @SerializedName("type")
    int type;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }
}
