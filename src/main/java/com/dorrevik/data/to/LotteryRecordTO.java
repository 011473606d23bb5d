/*
 * Extends the award entry with four more JSON fields (category, member id, nick name and a use
 * category) and a public getNickName. Its parcel form is the parent's five values followed by its
 * own four.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LotteryRecordTO extends LotteryAwardTO implements Parcelable {
    /**
     * category here is a long, while LotteryHistoryItemTO keeps its category as a string.
     */
    @SerializedName("category")
    long category;
    @SerializedName("mid")
    long memberId;
    @SerializedName("nickName")
    String nickName;
    @SerializedName("useCateogry")
    String useCategory;


    private long getCategory() {
        return category;
    }

    private void setCategory(long category) {
        this.category = category;
    }

    private long getMemberId() {
        return memberId;
    }

    private void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public final String getNickName() {
        return nickName;
    }

    private void setNickName(String nickName) {
        this.nickName = nickName;
    }

    private String getUseCategory() {
        return useCategory;
    }

    private void setUseCategory(String useCategory) {
        this.useCategory = useCategory;
    }

    public LotteryRecordTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's values go first, so the constructor's super(in) reads them before category,
        // memberId, nickName and useCategory. The full layout is three longs, a string and a long,
        // then two longs and two strings.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.category);
        dest.writeLong(this.memberId);
        dest.writeString(this.nickName);
        dest.writeString(this.useCategory);
    }

    protected LotteryRecordTO(Parcel in) {
        super(in);
        this.category = in.readLong();
        this.memberId = in.readLong();
        this.nickName = in.readString();
        this.useCategory = in.readString();
    }

    /**
     * This CREATOR hides the parent's, so LotteryRecordTO.CREATOR builds records with all nine
     * values rather than bare awards.
     */
    public static final Creator<LotteryRecordTO> CREATOR = new Creator<LotteryRecordTO>() {
        @Override
        public LotteryRecordTO createFromParcel(Parcel source) {
            return new LotteryRecordTO(source);
        }

        @Override
        public LotteryRecordTO[] newArray(int size) {
            return new LotteryRecordTO[size];
        }
    };

}
