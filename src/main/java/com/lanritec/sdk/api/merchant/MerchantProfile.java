/*
 * Holds one merchant profile read from JSON by Gson through the SerializedName keys, and lets it
 * be passed between Android components as a Parcelable. The private Parcel constructor reads the
 * fields in the exact order that writeToParcel writes them: three strings, the update time as a
 * long, then the two nested Parcelables. The getters and setters add no checks.
 */
package com.lanritec.sdk.api.merchant;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class MerchantProfile implements Parcelable {
    /**
     * Rebuilds instances through the private Parcel constructor; newArray only allocates an empty
     * typed array.
     */
    public static final Parcelable.Creator<MerchantProfile> CREATOR
            = new Parcelable.Creator<MerchantProfile>() {
        public MerchantProfile createFromParcel(Parcel in) {
            return new MerchantProfile(in);
        }

        public MerchantProfile[] newArray(int size) {
            return new MerchantProfile[size];
        }
    };

    @SerializedName("ProfileId")
    private String mProfileId;

    @SerializedName("ServiceId")
    private String mServiceId;

    @SerializedName("ServiceName")
    private String mServiceName;

    @SerializedName("LastUpdated")
    private Date mLastUpdatedTime;

    @SerializedName("MerchantData")
    private MerchantData mMerchantData;

    @SerializedName("TransactionData")
    private MerchantTransactionData mTransactionData;

    /**
     * Used by Gson and by callers who build a profile by hand; every field starts null.
     */
    public MerchantProfile() {
    }

    /**
     * Reads must stay in step with writeToParcel, so a new field has to be added at the same
     * position in both methods.
     */
    private MerchantProfile(Parcel parcel) {
        mProfileId = parcel.readString();
        mServiceId = parcel.readString();
        mServiceName = parcel.readString();
        // A null time was written as 0, so it comes back as new Date(0), the epoch, not null.
        mLastUpdatedTime = new Date(parcel.readLong());
        mMerchantData = parcel.readParcelable(MerchantData.class.getClassLoader());
        mTransactionData = parcel.readParcelable(MerchantTransactionData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mProfileId);
        parcel.writeString(mServiceId);
        parcel.writeString(mServiceName);
        // Date is not Parcelable, so it travels as epoch milliseconds, and the null check avoids
        // calling getTime on a missing value.
        parcel.writeLong(mLastUpdatedTime == null ? 0 : mLastUpdatedTime.getTime());
        // writeParcelable records the class name, which readParcelable resolves with the class
        // loader passed in the constructor; a null here reads back as null.
        parcel.writeParcelable(mMerchantData, 0);
        parcel.writeParcelable(mTransactionData, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getProfileId() {
        return mProfileId;
    }

    public void setProfileId(String mProfileId) {
        this.mProfileId = mProfileId;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public void setServiceId(String mServiceId) {
        this.mServiceId = mServiceId;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public void setServiceName(String mServiceName) {
        this.mServiceName = mServiceName;
    }

    public Date getLastUpdatedTime() {
        return mLastUpdatedTime;
    }

    public void setLastUpdatedTime(Date mLastUpdatedTime) {
        this.mLastUpdatedTime = mLastUpdatedTime;
    }

    public MerchantData getMerchantData() {
        return mMerchantData;
    }

    public void setMerchantData(MerchantData mMerchantData) {
        this.mMerchantData = mMerchantData;
    }

    public MerchantTransactionData getTransactionData() {
        return mTransactionData;
    }

    public void setTransactionData(MerchantTransactionData mTransactionData) {
        this.mTransactionData = mTransactionData;
    }
}
