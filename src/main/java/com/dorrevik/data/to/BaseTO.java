package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The result code and message that the SDK server puts in its answers.
 */
public class BaseTO implements Parcelable {
    @SerializedName("msg_code")
    long resultCode;
    @SerializedName("msg")
    String message;

    public BaseTO() {
    }

    protected BaseTO(Parcel in) {
        resultCode = in.readLong();
        message = in.readString();
    }

    public final long getResultCode() {
        return resultCode;
    }

    public final String getMessage() {
        return message;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(resultCode);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BaseTO> CREATOR = new Creator<BaseTO>() {
        @Override
        public BaseTO createFromParcel(Parcel in) {
            return new BaseTO(in);
        }

        @Override
        public BaseTO[] newArray(int size) {
            return new BaseTO[size];
        }
    };
}
