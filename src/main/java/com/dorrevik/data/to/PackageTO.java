/*
 * Extends BaseTO with a gift package's code strings, reservation, usage and surplus counts and a
 * score, all read from JSON by Gson through the annotated keys. Callers read every value through
 * the public getters, including getLeftCount and getScore, which have no setters at all. In a
 * Parcel the BaseTO part comes first, and this class appends its nine values after it in a fixed
 * order that the Parcel constructor repeats.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PackageTO extends BaseTO{
    @SerializedName("code")
    String code;
    @SerializedName("reserve_count")
    int reserveCount;
    @SerializedName("used_count")
    int usedCount;
    /**
     * code1, code2 and code3 are separate strings next to code, each bound to its own JSON key.
     */
    @SerializedName("code1")
    String code1;
    @SerializedName("code2")
    String code2;
    @SerializedName("code3")
    String code3;

    @SerializedName("use_str")
    String useStr;
    /** The gift's codes left after a reservation, and the points a leftover code costs. */
    @SerializedName("surplus_count")
    int leftCount;
    @SerializedName("score")
    int score;

    public final int getLeftCount() {
        return leftCount;
    }

    public final int getScore() {
        return score;
    }

    public final String getCode() {
        return code;
    }

    private void setCode(String code) {
        this.code = code;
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

    public final String getCode1() {
        return code1;
    }

    private void setCode1(String code1) {
        this.code1 = code1;
    }

    public final String getCode2() {
        return code2;
    }

    private void setCode2(String code2) {
        this.code2 = code2;
    }

    public final String getCode3() {
        return code3;
    }

    private void setCode3(String code3) {
        this.code3 = code3;
    }

    public final String getUseStr() {
        return useStr;
    }

    private void setUseStr(String useStr) {
        this.useStr = useStr;
    }

    /**
     * Gson may use this no-argument constructor; missing keys leave ints at 0 and strings null.
     */
    public PackageTO() {
    }

    /**
     * Returns 0, as no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // After the parent's data the order is code, reserveCount, usedCount, code1, code2, code3,
        // useStr, leftCount, score.
        dest.writeString(this.code);
        dest.writeInt(this.reserveCount);
        dest.writeInt(this.usedCount);
        dest.writeString(this.code1);
        dest.writeString(this.code2);
        dest.writeString(this.code3);
        dest.writeString(this.useStr);
        dest.writeInt(this.leftCount);
        dest.writeInt(this.score);
    }

    protected PackageTO(Parcel in) {
        // super(in) must run first so the parent's values are consumed and reading resumes at
        // code. The reads below then follow the write order, with ints and strings interleaved.
        super(in);
        this.code = in.readString();
        this.reserveCount = in.readInt();
        this.usedCount = in.readInt();
        this.code1 = in.readString();
        this.code2 = in.readString();
        this.code3 = in.readString();
        this.useStr = in.readString();
        this.leftCount = in.readInt();
        this.score = in.readInt();
    }

    /**
     * Android calls this CREATOR to rebuild a PackageTO, including its BaseTO part, from a Parcel.
     */
    public static final Parcelable.Creator<PackageTO> CREATOR = new Parcelable.Creator<PackageTO>() {
        @Override
        public PackageTO createFromParcel(Parcel source) {
            return new PackageTO(source);
        }

        @Override
        public PackageTO[] newArray(int size) {
            return new PackageTO[size];
        }
    };
}
