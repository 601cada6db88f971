/*
 * Holds default values for bank-card transactions: a currency code string and three enums for
 * customer presence, ACI request and advice request. Gson maps these to JSON, and they also travel
 * in a Parcel. The Parcel constructor reads the string and then the three enums in the same order
 * writeToParcel writes them. The enums go through iM3ParcelHelper on both sides.
 */
package com.lanritec.sdk.api.merchant;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.transaction.CustomerPresence;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

public class BankcardTransactionDataDefaults implements Parcelable {
    /**
     * Stored as given, with no check on length, case or content.
     */
    @SerializedName("CurrencyCode") private String mCurrencyCode;
    /**
     * The JSON key is CustomerPresent, while the field and accessors use the word presence. The
     * annotation fixes the key, so renaming the field does not change the JSON.
     */
    @SerializedName("CustomerPresent") private CustomerPresence mCustomerPresence;
    @SerializedName("RequestACI") private RequestAci mRequestAci;
    @SerializedName("RequestAdvice") private RequestAdvice mRequestAdvice;

    public BankcardTransactionDataDefaults() { }

    /**
     * Any change to field order must be made here and in writeToParcel together. Otherwise the
     * enums are decoded from the wrong slots.
     */
    private BankcardTransactionDataDefaults(Parcel in) {
        mCurrencyCode = in.readString();
        mCustomerPresence = iM3ParcelHelper.readEnum(in, CustomerPresence.class);
        mRequestAci  = iM3ParcelHelper.readEnum(in, RequestAci.class);
        mRequestAdvice  = iM3ParcelHelper.readEnum(in, RequestAdvice.class);
    }

    /**
     * Framework hook that routes to the private constructor. newArray only allocates an array of
     * nulls.
     */
    public static final Creator<BankcardTransactionDataDefaults> CREATOR = new Creator<BankcardTransactionDataDefaults>() {
        @Override
        public BankcardTransactionDataDefaults createFromParcel(Parcel in) {
            return new BankcardTransactionDataDefaults(in);
        }
        @Override
        public BankcardTransactionDataDefaults[] newArray(int size) {
            return new BankcardTransactionDataDefaults[size];
        }
    };

    // region Parcelable

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The string goes first, then the three enums in declaration order.
        dest.writeString(mCurrencyCode);
        iM3ParcelHelper.writeEnum(dest, mCustomerPresence);
        iM3ParcelHelper.writeEnum(dest, mRequestAci);
        iM3ParcelHelper.writeEnum(dest, mRequestAdvice);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // endregion

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        mCurrencyCode = currencyCode;
    }

    public CustomerPresence getCustomerPresence() {
        return mCustomerPresence;
    }

    public void setCustomerPresence(CustomerPresence customerPresence) {
        mCustomerPresence = customerPresence;
    }

    public RequestAci getRequestAci() {
        return mRequestAci;
    }

    public void setRequestAci(RequestAci requestAci) {
        mRequestAci = requestAci;
    }

    public RequestAdvice getRequestAdvice() {
        return mRequestAdvice;
    }

    public void setRequestAdvice(RequestAdvice requestAdvice) {
        mRequestAdvice = requestAdvice;
    }
}
