/*
 * Describes one merchandise item from a JSON payload: fourteen fields of strings, longs and one
 * double, each mapped by Gson from the annotated key. Only category, merchandiseId, image and name
 * have public getters; every setter and the other getters are private. writeToParcel makes a
 * Parcel copy and the protected constructor reads it back in the same sequence, with CREATOR as
 * the entry point Android uses.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LotteryMerchandiseTO implements Parcelable {

    @SerializedName("category")
    String category;
    @SerializedName("createdDate")
    long createdDate;
    @SerializedName("description")
    String description;
    /**
     * Gson fills merchandiseId from the JSON key "id".
     */
    @SerializedName("id")
    long merchandiseId;
    @SerializedName("image")
    String image;
    @SerializedName("lastUpdateDate")
    long lastUpdateDate;
    @SerializedName("money")
    long money;
    @SerializedName("name")
    String name;
    @SerializedName("operater")
    String operater;
    /**
     * price is the only double, so it alone holds fractional values; the other numbers are longs.
     */
    @SerializedName("price")
    double price;
    @SerializedName("specification")
    String specification;
    @SerializedName("status")
    String status;
    @SerializedName("storage")
    long storage;
    @SerializedName("usingCnt")
    long usingCnt;



    /**
     * Gson can create instances through this no-argument constructor, leaving unmapped fields at 0
     * or null.
     */
    public LotteryMerchandiseTO() {
    }

    /**
     * Returns 0 since no file descriptors are among the written values.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The written sequence is category, createdDate, description, merchandiseId, image,
        // lastUpdateDate, money, name, operater, price, specification, status, storage, usingCnt.
        // Strings, longs and the double are interleaved, so any reordering here must be repeated
        // in the constructor, or later values decode from the wrong bytes.
        dest.writeString(this.category);
        dest.writeLong(this.createdDate);
        dest.writeString(this.description);
        dest.writeLong(this.merchandiseId);
        dest.writeString(this.image);
        dest.writeLong(this.lastUpdateDate);
        dest.writeLong(this.money);
        dest.writeString(this.name);
        dest.writeString(this.operater);
        dest.writeDouble(this.price);
        dest.writeString(this.specification);
        dest.writeString(this.status);
        dest.writeLong(this.storage);
        dest.writeLong(this.usingCnt);
    }

    /**
     * Reads back in exactly the written order. For example, the seventh read is money as a long
     * and the tenth is price as a double, matching the seventh and tenth writes.
     */
    protected LotteryMerchandiseTO(Parcel in) {
        this.category = in.readString();
        this.createdDate = in.readLong();
        this.description = in.readString();
        this.merchandiseId = in.readLong();
        this.image = in.readString();
        this.lastUpdateDate = in.readLong();
        this.money = in.readLong();
        this.name = in.readString();
        this.operater = in.readString();
        this.price = in.readDouble();
        this.specification = in.readString();
        this.status = in.readString();
        this.storage = in.readLong();
        this.usingCnt = in.readLong();
    }

    /**
     * Android calls createFromParcel when unparcelling this type; newArray builds arrays of it.
     */
    public static final Creator<LotteryMerchandiseTO> CREATOR = new Creator<LotteryMerchandiseTO>() {
        @Override
        public LotteryMerchandiseTO createFromParcel(Parcel source) {
            return new LotteryMerchandiseTO(source);
        }

        @Override
        public LotteryMerchandiseTO[] newArray(int size) {
            return new LotteryMerchandiseTO[size];
        }
    };

    /**
     * The public getters are final, so subclasses cannot change what callers receive.
     */
    public final String getCategory() {
        return category;
    }

    private void setCategory(String category) {
        this.category = category;
    }

    private long getCreatedDate() {
        return createdDate;
    }

    private void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    private String getDescription() {
        return description;
    }

    private void setDescription(String description) {
        this.description = description;
    }

    public final long getMerchandiseId() {
        return merchandiseId;
    }

    private void setMerchandiseId(long merchandiseId) {
        this.merchandiseId = merchandiseId;
    }

    public final String getImage() {
        return image;
    }

    private void setImage(String image) {
        this.image = image;
    }

    private long getLastUpdateDate() {
        return lastUpdateDate;
    }

    private void setLastUpdateDate(long lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    private long getMoney() {
        return money;
    }

    private void setMoney(long money) {
        this.money = money;
    }

    public final String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    private String getOperater() {
        return operater;
    }

    private void setOperater(String operater) {
        this.operater = operater;
    }

    private double getPrice() {
        return price;
    }

    private void setPrice(double price) {
        this.price = price;
    }

    private String getSpecification() {
        return specification;
    }

    private void setSpecification(String specification) {
        this.specification = specification;
    }

    private String getStatus() {
        return status;
    }

    private void setStatus(String status) {
        this.status = status;
    }

    private long getStorage() {
        return storage;
    }

    private void setStorage(long storage) {
        this.storage = storage;
    }

    private long getUsingCnt() {
        return usingCnt;
    }

    private void setUsingCnt(long usingCnt) {
        this.usingCnt = usingCnt;
    }
}
