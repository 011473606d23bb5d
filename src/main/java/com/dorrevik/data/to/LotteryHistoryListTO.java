/*
 * Wraps the list of history rows found under the JSON key "mRecord", and parcels it as a typed
 * list of LotteryHistoryItemTO.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LotteryHistoryListTO implements Parcelable {
    @SerializedName("mRecord")
    List<LotteryHistoryItemTO> records;

    public final List<LotteryHistoryItemTO> getRecords() {
        return records;
    }

    private void setRecords(List<LotteryHistoryItemTO> records) {
        this.records = records;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the count and then each item's own parcel data. A null list is
        // written as -1 and comes back as null from createTypedArrayList.
        dest.writeTypedList(records);
    }

    public LotteryHistoryListTO(){}

    protected LotteryHistoryListTO(Parcel in) {
        // Rebuilds each item with LotteryHistoryItemTO.CREATOR into a new ArrayList.
        this.records = in.createTypedArrayList(LotteryHistoryItemTO.CREATOR);
    }

    public static final Creator<LotteryHistoryListTO> CREATOR = new Creator<LotteryHistoryListTO>() {
        @Override
        public LotteryHistoryListTO createFromParcel(Parcel source) {
            return new LotteryHistoryListTO(source);
        }

        @Override
        public LotteryHistoryListTO[] newArray(int size) {
            return new LotteryHistoryListTO[size];
        }
    };
}
