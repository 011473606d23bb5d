package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * One announcement in full.
 */
public class AnnouncementDetailTO {
    @SerializedName("title")
    String title;
    @SerializedName("summary")
    String summary;
    @SerializedName("html_content")
    String htmlContent;
    @SerializedName("link_url")
    String linkUrl;
    @SerializedName("create_time")
    long createTime;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public long getCreateTime() {
        return createTime;
    }
}
