package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * One message of a message center list (an announcement or a system message).
 */
public class MessageTO {
    @SerializedName("id")
    String id;
    @SerializedName("message_id")
    long messageId;
    @SerializedName("type_id")
    long typeId;
    @SerializedName("title")
    String title;
    @SerializedName("summary")
    String summary;
    @SerializedName("content")
    String content;
    @SerializedName("html_content")
    String htmlContent;
    @SerializedName("link_url")
    String linkUrl;
    @SerializedName("voice_url")
    String voiceUrl;
    @SerializedName("voice_duration")
    long voiceDuration;
    @SerializedName("voice_size")
    long voiceSize;
    @SerializedName("message_type")
    int messageType;
    @SerializedName("send_time")
    long sendTime;
    @SerializedName("timestamp")
    long timestamp;
    @SerializedName("create_time")
    long createTime;
    @SerializedName("read")
    boolean read;

    public String getId() {
        return id;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public long getVoiceDuration() {
        return voiceDuration;
    }

    public long getVoiceSize() {
        return voiceSize;
    }

    /** 1 a voice played in the row, 2 a voice opened in the player, others text. */
    public int getMessageType() {
        return messageType;
    }

    public long getSendTime() {
        return sendTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isRead() {
        return read;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
