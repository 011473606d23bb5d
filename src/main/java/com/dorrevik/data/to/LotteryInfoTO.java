package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The lottery's own info, under "info" in LotteryInfoBaseTO; its fields are read by nothing yet.
 */
public class LotteryInfoTO implements Parcelable {

    public LotteryInfoTO() {
    }

    protected LotteryInfoTO(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<LotteryInfoTO> CREATOR = new Creator<LotteryInfoTO>() {
        @Override
        public LotteryInfoTO createFromParcel(Parcel source) {
            return new LotteryInfoTO(source);
        }

        @Override
        public LotteryInfoTO[] newArray(int size) {
            return new LotteryInfoTO[size];
        }
    };
}
