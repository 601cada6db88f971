/*
 * Wraps the bankcard transaction defaults of a merchant profile so they can be read from JSON
 * under the BankcardTransactionDataDefaults key and carried in a Parcel.
 */
package com.lanritec.sdk.api.merchant;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MerchantTransactionData implements Parcelable {
    /**
     * Creates instances only through the private Parcel constructor.
     */
    public static final Creator<MerchantTransactionData> CREATOR = new Creator<MerchantTransactionData>() {
        public MerchantTransactionData createFromParcel(Parcel parcel) {
            return new MerchantTransactionData(parcel);
        }

        public MerchantTransactionData[] newArray(int i) {
            return new MerchantTransactionData[i];
        }
    };

    @SerializedName("BankcardTransactionDataDefaults")
    private BankcardTransactionDataDefaults mBankcardTransactionDataDefaults;

    /**
     * Used by Gson and by callers; the defaults field starts null.
     */
    public MerchantTransactionData() {
    }

    /**
     * Reads the single nested Parcelable with its own class loader, which matches the single write
     * in writeToParcel; a null written there reads back as null.
     */
    private MerchantTransactionData(Parcel parcel) {
        mBankcardTransactionDataDefaults = parcel.readParcelable(BankcardTransactionDataDefaults.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(mBankcardTransactionDataDefaults, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BankcardTransactionDataDefaults getBankcardTransactionDataDefaults() {
        return mBankcardTransactionDataDefaults;
    }

    public void setBankcardTransactionDataDefaults(BankcardTransactionDataDefaults mBankcardTransactionDataDefaults) {
        this.mBankcardTransactionDataDefaults = mBankcardTransactionDataDefaults;
    }
}
