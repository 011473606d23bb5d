/*
 * Bundles a lottery's info object, an int count from the JSON key "times" and the records list
 * from the JSON key "record", as Gson parses them. The public getters expose all three, and the
 * setters stay private.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LotteryInfoBaseTO implements Parcelable{

    @SerializedName("info")
    LotteryInfoTO info;

    @SerializedName("times")
    int times;

    @SerializedName("record")
    List<LotteryRecordTO> records;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.info, flags);
        dest.writeInt(this.times);
        // The order is info as a Parcelable, then times, then the typed records list; the
        // constructor reads the same three in turn.
        dest.writeTypedList(records);
    }

    public LotteryInfoBaseTO() {
    }

    protected LotteryInfoBaseTO(Parcel in) {
        // A null info is written as a null marker by writeParcelable and reads back as null.
        this.info = in.readParcelable(LotteryInfoTO.class.getClassLoader());
        this.times = in.readInt();
        // LotteryRecordTO.CREATOR makes each element read the five LotteryAwardTO values before
        // its own four, matching what LotteryRecordTO.writeToParcel wrote.
        this.records = in.createTypedArrayList(LotteryRecordTO.CREATOR);
    }

    public static final Creator<LotteryInfoBaseTO> CREATOR = new Creator<LotteryInfoBaseTO>() {
        @Override
        public LotteryInfoBaseTO createFromParcel(Parcel source) {
            return new LotteryInfoBaseTO(source);
        }

        @Override
        public LotteryInfoBaseTO[] newArray(int size) {
            return new LotteryInfoBaseTO[size];
        }
    };

    public final LotteryInfoTO getInfo() {
        return info;
    }

    private void setInfo(LotteryInfoTO info) {
        this.info = info;
    }

    public final int getTimes() {
        return times;
    }

    private void setTimes(int times) {
        this.times = times;
    }

    public final List<LotteryRecordTO> getRecords() {
        return records;
    }

    private void setRecords(List<LotteryRecordTO> records) {
        this.records = records;
    }
}
