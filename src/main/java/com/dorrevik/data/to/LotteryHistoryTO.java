/*
 * Models the whole history response. Gson puts the JSON "code", "msg" and "data" values into code,
 * message and a nested LotteryHistoryListTO, and callers read them through the three public
 * getters. The object can also be sent through a Parcel, where the nested list travels as a
 * Parcelable.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LotteryHistoryTO implements Parcelable {

    @SerializedName("code")
    int code;

    @SerializedName("msg")
    String message;

    @SerializedName("data")
    LotteryHistoryListTO history;

    public final int getCode() {
        return code;
    }

    private void setCode(int code) {
        this.code = code;
    }

    public final String getMessage() {
        return message;
    }

    private void setMessage(String message) {
        this.message = message;
    }

    public final LotteryHistoryListTO getHistory() {
        return history;
    }

    private void setHistory(LotteryHistoryListTO history) {
        this.history = history;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.message);
        // writeParcelable records the nested object's class name before its data, so a null
        // history is stored as a null marker and read back as null.
        dest.writeParcelable(this.history, flags);
    }

    public LotteryHistoryTO() {
    }

    protected LotteryHistoryTO(Parcel in) {
        this.code = in.readInt();
        this.message = in.readString();
        // The class loader of LotteryHistoryListTO lets Parcel find that class's CREATOR.
        this.history = in.readParcelable(LotteryHistoryListTO.class.getClassLoader());
    }

    public static final Creator<LotteryHistoryTO> CREATOR = new Creator<LotteryHistoryTO>() {
        @Override
        public LotteryHistoryTO createFromParcel(Parcel source) {
            return new LotteryHistoryTO(source);
        }

        @Override
        public LotteryHistoryTO[] newArray(int size) {
            return new LotteryHistoryTO[size];
        }
    };
}
