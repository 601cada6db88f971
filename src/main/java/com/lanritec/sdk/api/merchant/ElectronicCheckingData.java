/*
 * Holds three electronic-checking identifiers as plain strings. Gson maps them to JSON, and they
 * are written to and read from a Parcel in the order originator, product, site. Beyond plain
 * storage, the only rule is that the Parcel constructor and writeToParcel keep that order in step.
 * Nulls pass through both as null.
 */
package com.lanritec.sdk.api.merchant;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ElectronicCheckingData implements Parcelable {
    @SerializedName("OriginatorId") private String mOriginatorId;
    @SerializedName("ProductId") private String mProductId;
    @SerializedName("SiteId") private String mSiteId;

    public ElectronicCheckingData() { }

    /**
     * All three reads have the same type, so swapping two lines raises no error and silently
     * exchanges two identifiers. Keep this order identical to writeToParcel.
     */
    private ElectronicCheckingData(Parcel in) {
        mOriginatorId = in.readString();
        mProductId = in.readString();
        mSiteId = in.readString();
    }

    public static final Creator<ElectronicCheckingData> CREATOR = new Creator<ElectronicCheckingData>() {
        @Override
        public ElectronicCheckingData createFromParcel(Parcel in) {
            return new ElectronicCheckingData(in);
        }
        @Override
        public ElectronicCheckingData[] newArray(int size) {
            return new ElectronicCheckingData[size];
        }
    };

    // region Parcelable

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the one the Parcel constructor reads back.
        dest.writeString(mOriginatorId);
        dest.writeString(mProductId);
        dest.writeString(mSiteId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // endregion

    public String getOriginatorId() {
        return mOriginatorId;
    }

    public void setOriginatorId(String originatorId) {
        mOriginatorId = originatorId;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public String getSiteId() {
        return mSiteId;
    }

    public void setSiteId(String siteId) {
        mSiteId = siteId;
    }
}
