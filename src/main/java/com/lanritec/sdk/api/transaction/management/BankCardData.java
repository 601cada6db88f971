package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/**
 * Card details of a transaction as the transaction management service reports them.
 */
public class BankCardData implements Parcelable {

    @SerializedName("CardType")
    private String mCardType;

    @SerializedName("MaskedPAN")
    private String mMaskedPAN;

    @SerializedName("CardholderName")
    private String mCardholderName;

    @SerializedName("Expire")
    private String mExpire;

    public BankCardData() {
    }

    protected BankCardData(Parcel in) {
        mCardType = in.readString();
        mMaskedPAN = in.readString();
        mCardholderName = in.readString();
        mExpire = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCardType);
        dest.writeString(mMaskedPAN);
        dest.writeString(mCardholderName);
        dest.writeString(mExpire);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BankCardData> CREATOR = new Creator<BankCardData>() {
        @Override
        public BankCardData createFromParcel(Parcel in) {
            return new BankCardData(in);
        }

        @Override
        public BankCardData[] newArray(int size) {
            return new BankCardData[size];
        }
    };

    public String getCardType() {
        return mCardType;
    }

    public void setCardType(String cardType) {
        mCardType = cardType;
    }

    public String getMaskedPAN() {
        return mMaskedPAN;
    }

    public void setMaskedPAN(String maskedPAN) {
        mMaskedPAN = maskedPAN;
    }

    public String getCardholderName() {
        return mCardholderName;
    }

    public void setCardholderName(String cardholderName) {
        mCardholderName = cardholderName;
    }

    public String getExpire() {
        return mExpire;
    }

    public void setExpire(String expire) {
        mExpire = expire;
    }
}
