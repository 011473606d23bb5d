/*
 * Carries one lottery award entry. Gson fills its five fields from the JSON keys named in the
 * annotations, and Android's Parcel mechanism copies the object between components through
 * writeToParcel, the Parcel constructor and CREATOR. Outside code reads only thingId and
 * thingName; the other accessors are private, so the package-private fields are set by Gson's
 * reflection or by code in the same package.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LotteryAwardTO implements Parcelable {

    @SerializedName("awardId")
    long awardId;
    @SerializedName("id")
    long recordId;
    @SerializedName("thingId")
    long thingId;
    @SerializedName("thingName")
    String thingName;
    @SerializedName("winTime")
    long winTime;

    private long getAwardId() {
        return awardId;
    }

    private void setAwardId(long awardId) {
        this.awardId = awardId;
    }

    private long getRecordId() {
        return recordId;
    }

    private void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public final long getThingId() {
        return thingId;
    }

    private void setThingId(long thingId) {
        this.thingId = thingId;
    }

    public final String getThingName() {
        return thingName;
    }

    private void setThingName(String thingName) {
        this.thingName = thingName;
    }

    private long getWinTime() {
        return winTime;
    }

    private void setWinTime(long winTime) {
        this.winTime = winTime;
    }


    public LotteryAwardTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout is four longs and one string, in this order. The Parcel constructor must read
        // the same order. LotteryRecordTO appends its own values after these five, so inserting a
        // field here also shifts that subclass.
        dest.writeLong(this.awardId);
        dest.writeLong(this.recordId);
        dest.writeLong(this.thingId);
        dest.writeString(this.thingName);
        dest.writeLong(this.winTime);
    }

    /**
     * Protected so that LotteryRecordTO can read these five values first through super(in).
     */
    protected LotteryAwardTO(Parcel in) {
        this.awardId = in.readLong();
        this.recordId = in.readLong();
        this.thingId = in.readLong();
        this.thingName = in.readString();
        this.winTime = in.readLong();
    }

    public static final Creator<LotteryAwardTO> CREATOR = new Creator<LotteryAwardTO>() {
        @Override
        public LotteryAwardTO createFromParcel(Parcel source) {
            return new LotteryAwardTO(source);
        }

        @Override
        public LotteryAwardTO[] newArray(int size) {
            return new LotteryAwardTO[size];
        }
    };
}
