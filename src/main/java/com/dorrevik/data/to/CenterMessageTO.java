package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the message center as the server lists it: a message type (its id, title, icon and
 * latest message), with the banner's content and media, and the chat thread it opens.
 */
public class CenterMessageTO implements Parcelable {
    @SerializedName("type_id")
    long typeId;
    @SerializedName("message_id")
    long messageId;
    @SerializedName("title")
    String title;
    @SerializedName("content")
    String content;
    @SerializedName("tip")
    String tip;
    @SerializedName("icon_url")
    String iconUrl;
    @SerializedName("link")
    String link;
    @SerializedName("content_key")
    String contentKey;
    @SerializedName("message_type")
    int messageType;
    @SerializedName("media_url")
    String mediaUrl;
    @SerializedName("file_size")
    long fileSize;
    @SerializedName("media_length")
    long mediaLength;
    @SerializedName("duration")
    long duration;
    @SerializedName("date")
    long date;
    @SerializedName("read_repeat")
    String readRepeat;
    @SerializedName("time_tag")
    String timeTag;
    @SerializedName("read_status")
    String readStatus;
    @SerializedName("target_id")
    Long targetId;
    @SerializedName("message_key")
    String messageKey;

    /** The entry that opens the message center on one message type. */
    public CenterMessageTO(long typeId, String title) {
        this.typeId = typeId;
        this.title = title;
    }

    protected CenterMessageTO(Parcel in) {
        typeId = in.readLong();
        messageId = in.readLong();
        title = in.readString();
        content = in.readString();
        tip = in.readString();
        iconUrl = in.readString();
        link = in.readString();
        contentKey = in.readString();
        messageType = in.readInt();
        mediaUrl = in.readString();
        fileSize = in.readLong();
        mediaLength = in.readLong();
        duration = in.readLong();
        date = in.readLong();
        readRepeat = in.readString();
        timeTag = in.readString();
        readStatus = in.readString();
        targetId = (Long) in.readValue(Long.class.getClassLoader());
        messageKey = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(typeId);
        dest.writeLong(messageId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(tip);
        dest.writeString(iconUrl);
        dest.writeString(link);
        dest.writeString(contentKey);
        dest.writeInt(messageType);
        dest.writeString(mediaUrl);
        dest.writeLong(fileSize);
        dest.writeLong(mediaLength);
        dest.writeLong(duration);
        dest.writeLong(date);
        dest.writeString(readRepeat);
        dest.writeString(timeTag);
        dest.writeString(readStatus);
        dest.writeValue(targetId);
        dest.writeString(messageKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CenterMessageTO> CREATOR = new Creator<CenterMessageTO>() {
        @Override
        public CenterMessageTO createFromParcel(Parcel in) {
            return new CenterMessageTO(in);
        }

        @Override
        public CenterMessageTO[] newArray(int size) {
            return new CenterMessageTO[size];
        }
    };

    /** The message type: 113 announcements, 8888 the daily sign-in, others the server's types. */
    public long getTypeId() {
        return typeId;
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

    public String getTip() {
        return tip;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLink() {
        return link;
    }

    public String getContentKey() {
        return contentKey;
    }

    /** 1 a voice message played in the banner, 2 a video, others text with an optional link. */
    public int getMessageType() {
        return messageType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getMediaLength() {
        return mediaLength;
    }

    public long getDuration() {
        return duration;
    }

    public long getDate() {
        return date;
    }

    /** "0" when the message is read once; otherwise it is unread again in each new round. */
    public String getReadRepeat() {
        return readRepeat;
    }

    /** The round of the message type: the time of its newest message. */
    public String getTimeTag() {
        return timeTag;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public Long getTargetId() {
        return targetId;
    }

    public String getMessageKey() {
        return messageKey;
    }
}
