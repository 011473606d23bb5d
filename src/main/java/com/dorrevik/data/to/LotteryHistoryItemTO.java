/*
 * Holds one row of a lottery win history as parsed by Gson: fourteen string fields and the long
 * winTime, each bound to the JSON key in its annotation. The getters for itemId, thingName,
 * thingStatus and winTime are public; every other accessor is private, so the remaining values are
 * reachable only inside the class. The object crosses component boundaries as a Parcel, with
 * writeToParcel and the protected constructor mirroring each other, and LotteryHistoryListTO
 * rebuilds lists of it through CREATOR.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LotteryHistoryItemTO implements Parcelable {


    private String getAwardId() {
        return awardId;
    }

    private void setAwardId(String awardId) {
        this.awardId = awardId;
    }

    private String getCategory() {
        return category;
    }

    private void setCategory(String category) {
        this.category = category;
    }

    public final String getItemId() {
        return itemId;
    }

    private void setItemId(String itemId) {
        this.itemId = itemId;
    }

    private String getIsShare() {
        return isShare;
    }

    private void setIsShare(String isShare) {
        this.isShare = isShare;
    }

    private String getLotteryId() {
        return lotteryId;
    }

    private void setLotteryId(String lotteryId) {
        this.lotteryId = lotteryId;
    }

    private String getLotteryName() {
        return lotteryName;
    }

    private void setLotteryName(String lotteryName) {
        this.lotteryName = lotteryName;
    }

    private String getMemberId() {
        return memberId;
    }

    private void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    private String getNickName() {
        return nickName;
    }

    private void setNickName(String nickName) {
        this.nickName = nickName;
    }

    private String getRealData() {
        return realData;
    }

    private void setRealData(String realData) {
        this.realData = realData;
    }

    private String getStatus() {
        return status;
    }

    private void setStatus(String status) {
        this.status = status;
    }

    private String getThingId() {
        return thingId;
    }

    private void setThingId(String thingId) {
        this.thingId = thingId;
    }

    public final String getThingName() {
        return thingName;
    }

    private void setThingName(String thingName) {
        this.thingName = thingName;
    }

    public final String getThingStatus() {
        return thingStatus;
    }

    private void setThingStatus(String thingStatus) {
        this.thingStatus = thingStatus;
    }

    private String getUseCategory() {
        return useCategory;
    }

    private void setUseCategory(String useCategory) {
        this.useCategory = useCategory;
    }

    /**
     * winTime is the only numeric field. A missing JSON key leaves it at 0, while missing string
     * keys leave nulls.
     */
    public final long getWinTime() {
        return winTime;
    }

    private void setWinTime(long winTime) {
        this.winTime = winTime;
    }

    /**
     * The fields sit after the accessors. Gson matches them by the annotation names, so renaming a
     * Java field is harmless, but changing an annotation breaks parsing.
     */
    @SerializedName("awardId")
    String awardId;
    @SerializedName("category")
    String category;
    /**
     * The JSON keys "id" and "mid" feed itemId and memberId, the two fields whose Java names
     * differ from their keys. getItemId therefore returns the JSON "id" value.
     */
    @SerializedName("id")
    String itemId;
    @SerializedName("isShare")
    String isShare;
    @SerializedName("lotteryId")
    String lotteryId;
    @SerializedName("lotteryName")
    String lotteryName;
    @SerializedName("mid")
    String memberId;
    @SerializedName("nickName")
    String nickName;
    @SerializedName("realData")
    String realData;
    @SerializedName("status")
    String status;
    @SerializedName("thingId")
    String thingId;
    @SerializedName("thingName")
    String thingName;
    @SerializedName("thingStatus")
    String thingStatus;
    @SerializedName("useCategory")
    String useCategory;
    @SerializedName("winTime")
    long winTime;


    public LotteryHistoryItemTO() {
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fourteen strings go in first, in declaration order, then winTime as a long. A null
        // string is written and read back as null, so absent JSON keys survive the round trip.
        dest.writeString(this.awardId);
        dest.writeString(this.category);
        dest.writeString(this.itemId);
        dest.writeString(this.isShare);
        dest.writeString(this.lotteryId);
        dest.writeString(this.lotteryName);
        dest.writeString(this.memberId);
        dest.writeString(this.nickName);
        dest.writeString(this.realData);
        dest.writeString(this.status);
        dest.writeString(this.thingId);
        dest.writeString(this.thingName);
        dest.writeString(this.thingStatus);
        dest.writeString(this.useCategory);
        dest.writeLong(this.winTime);
    }

    /**
     * Must read the same types in the same order as writeToParcel: fourteen readString calls, then
     * one readLong. Swapping two string lines would silently exchange values rather than fail.
     */
    protected LotteryHistoryItemTO(Parcel in) {
        this.awardId = in.readString();
        this.category = in.readString();
        this.itemId = in.readString();
        this.isShare = in.readString();
        this.lotteryId = in.readString();
        this.lotteryName = in.readString();
        this.memberId = in.readString();
        this.nickName = in.readString();
        this.realData = in.readString();
        this.status = in.readString();
        this.thingId = in.readString();
        this.thingName = in.readString();
        this.thingStatus = in.readString();
        this.useCategory = in.readString();
        this.winTime = in.readLong();
    }

    /**
     * LotteryHistoryListTO passes this creator to createTypedArrayList to rebuild each element;
     * newArray lets Parcel build typed arrays.
     */
    public static final Creator<LotteryHistoryItemTO> CREATOR = new Creator<LotteryHistoryItemTO>() {
        @Override
        public LotteryHistoryItemTO createFromParcel(Parcel source) {
            return new LotteryHistoryItemTO(source);
        }

        @Override
        public LotteryHistoryItemTO[] newArray(int size) {
            return new LotteryHistoryItemTO[size];
        }
    };
}
