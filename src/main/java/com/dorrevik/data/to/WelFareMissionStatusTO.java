/*
 * Adds one long status code, read by Gson from the JSON key "code", to BaseTO and parcels it after
 * the parent's data.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WelFareMissionStatusTO extends BaseTO {

    @SerializedName("code")
    long statusCode;

    /**
     * A missing JSON "code" key leaves statusCode at 0.
     */
    public final long getStatusCode() {
        return statusCode;
    }

    private void setStatusCode(long statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes first, and the Parcel constructor calls super(in) before readLong,
        // which keeps both sides aligned on the single trailing long.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.statusCode);
    }

    public WelFareMissionStatusTO() {
    }

    protected WelFareMissionStatusTO(Parcel in) {
        super(in);
        this.statusCode = in.readLong();
    }

    public static final Parcelable.Creator<WelFareMissionStatusTO> CREATOR = new Parcelable.Creator<WelFareMissionStatusTO>() {
        @Override
        public WelFareMissionStatusTO createFromParcel(Parcel source) {
            return new WelFareMissionStatusTO(source);
        }

        @Override
        public WelFareMissionStatusTO[] newArray(int size) {
            return new WelFareMissionStatusTO[size];
        }
    };
}
