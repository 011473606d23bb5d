package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Gift entry built on BaseTO; the parent's parcel data comes before these twelve fields.
 */
public class WelFareGiftTO extends BaseTO{
    /**
     * The JSON key "id" maps to giftId.
     */
    @SerializedName("id")
    long giftId;
    @SerializedName("title")
    String title;
    @SerializedName("content")
    String content;
    @SerializedName("type")
    int type;
    @SerializedName("detail_url")
    String detailUrl;
    @SerializedName("code")
    String code;
    @SerializedName("total_count")
    int totalCount;
    @SerializedName("surplus_count")
    int surplusCount;
    @SerializedName("reserve_count")
    int reserveCount;
    @SerializedName("used_count")
    int usedCount;
    @SerializedName("use_str")
    String useStr;
    /** The points a leftover code costs. */
    @SerializedName("score")
    int score;

    public final int getScore() {
        return score;
    }

    public final long getGiftId() {
        return giftId;
    }

    private void setGiftId(long giftId) {
        this.giftId = giftId;
    }

    public final String getTitle() {
        return title;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    public final String getContent() {
        return content;
    }

    private void setContent(String content) {
        this.content = content;
    }

    public final int getType() {
        return type;
    }

    /**
     * setType and setCode are the public setters in this class, so type and code can be changed after parsing.
     */
    public final void setType(int type) {
        this.type = type;
    }

    public final String getDetailUrl() {
        return detailUrl;
    }

    private void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public final String getCode() {
        return code;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final int getTotalCount() {
        return totalCount;
    }

    private void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public final int getSurplusCount() {
        return surplusCount;
    }

    private void setSurplusCount(int surplusCount) {
        this.surplusCount = surplusCount;
    }

    public final int getReserveCount() {
        return reserveCount;
    }

    private void setReserveCount(int reserveCount) {
        this.reserveCount = reserveCount;
    }

    public final int getUsedCount() {
        return usedCount;
    }

    private void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }

    public final String getUseStr() {
        return useStr;
    }

    private void setUseStr(String useStr) {
        this.useStr = useStr;
    }

    public WelFareGiftTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent data comes first; after it come giftId, title, content, type, detailUrl, code,
        // totalCount, surplusCount, reserveCount, usedCount, useStr, score.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.giftId);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeInt(this.type);
        dest.writeString(this.detailUrl);
        dest.writeString(this.code);
        dest.writeInt(this.totalCount);
        dest.writeInt(this.surplusCount);
        dest.writeInt(this.reserveCount);
        dest.writeInt(this.usedCount);
        dest.writeString(this.useStr);
        dest.writeInt(this.score);
    }

    protected WelFareGiftTO(Parcel in) {
        // Reads the parent's values first, then the fields in the order writeToParcel used.
        super(in);
        this.giftId = in.readLong();
        this.title = in.readString();
        this.content = in.readString();
        this.type = in.readInt();
        this.detailUrl = in.readString();
        this.code = in.readString();
        this.totalCount = in.readInt();
        this.surplusCount = in.readInt();
        this.reserveCount = in.readInt();
        this.usedCount = in.readInt();
        this.useStr = in.readString();
        this.score = in.readInt();
    }

    public static final Parcelable.Creator<WelFareGiftTO> CREATOR = new Parcelable.Creator<WelFareGiftTO>() {
        @Override
        public WelFareGiftTO createFromParcel(Parcel source) {
            return new WelFareGiftTO(source);
        }

        @Override
        public WelFareGiftTO[] newArray(int size) {
            return new WelFareGiftTO[size];
        }
    };

    /**
     * The gift's states, held in its type: grab, reservable, reserved, code taken, leftover codes
     * for points, sold out.
     */
    public interface GiftKindCode {
        int GRAB = 1;
        int RESERVABLE = 2;
        int RESERVED = 3;
        int CODE_TAKEN = 4;
        int LEFTOVER = 5;
        int SOLD_OUT = 6;
    }

    /**
     * The types of a gift request: grab, reserve, take a leftover code, bind the phone; kept apart
     * from GiftKindCode although they share some of the same values.
     */
    public interface GiftTypeCode {
        int GRAB = 1;
        int RESERVE = 2;
        int TAKE_LEFTOVER = 3;
        int BIND_PHONE = 4;
    }
}
