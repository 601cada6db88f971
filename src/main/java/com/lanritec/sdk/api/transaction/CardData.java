/*
 * Card details for a request: cardholder name, expiry string, PAN, a CardType enum, two track data
 * strings and a card sequence number, mapped by Gson from the annotated JSON keys. Every value is
 * a string except the CardType enum, which crosses a Parcel through iM3ParcelHelper. The
 * constructor and writeToParcel share one fixed field order.
 */
package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

/**
 * Class representing the CardData Object
 * <p/>
 * Object ID: CardData
 */
public class CardData extends BaseRequestComponent implements Parcelable {

    @SerializedName("CardholderName")
    private String mCardholderName;

    /**
     * JSON key Expire maps to mExpirationDate; the value is kept as a plain string with no format
     * check in this class.
     */
    @SerializedName("Expire")
    private String mExpirationDate;

    @SerializedName("PAN")
    private String mPan;

    @SerializedName("CardType")
    private CardType mCardType;

    @SerializedName("Track1Data")
    private String mTrack1Data;

    @SerializedName("Track2Data")
    private String mTrack2Data;

    @SerializedName("CardSequenceNumber")
    private String mCardSequenceNumber;

    // Public Constructor
    public CardData() {}

    // Parcelling Constructor
    protected CardData(Parcel in) {
        // Reads six strings and one enum in the writer's order; CardType sits fourth, between PAN
        // and track 1, so it must stay at that position on both sides.
        mCardholderName = in.readString();
        mExpirationDate = in.readString();
        mPan = in.readString();
        // Uses the helper instead of a plain Parcel call; the value read here is the one produced
        // by writeEnum at the same position in writeToParcel.
        mCardType = iM3ParcelHelper.readEnum(in, CardType.class);
        mTrack1Data = in.readString();
        mTrack2Data = in.readString();
        mCardSequenceNumber = in.readString();
    }

    // Parcelable Methods
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adjacent string fields carry no marker in the parcel, so swapping, for example, the
        // track 1 and track 2 writes would not fail but would exchange those two values on read.
        dest.writeString(mCardholderName);
        dest.writeString(mExpirationDate);
        dest.writeString(mPan);
        iM3ParcelHelper.writeEnum(dest, mCardType);
        dest.writeString(mTrack1Data);
        dest.writeString(mTrack2Data);
        dest.writeString(mCardSequenceNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Parcelable Creator
    public static final Creator<CardData> CREATOR = new Creator<CardData>() {
        @Override
        public CardData createFromParcel(Parcel in) {
            return new CardData(in);
        }

        @Override
        public CardData[] newArray(int size) {
            return new CardData[size];
        }
    };

    // Accessors

    public String getCardholderName() {
        return mCardholderName;
    }

    public void setCardholderName(String mCardholderName) {
        this.mCardholderName = mCardholderName;
    }

    public String getExpirationDate() {
        return mExpirationDate;
    }

    public void setExpirationDate(String mExpirationDate) {
        this.mExpirationDate = mExpirationDate;
    }

    public String getPan() {
        return mPan;
    }

    public void setPan(String mPan) {
        this.mPan = mPan;
    }

    public CardType getCardType() {
        return mCardType;
    }

    public void setCardType(CardType mCardType) {
        this.mCardType = mCardType;
    }

    public String getTrack1Data() {
        return mTrack1Data;
    }

    public void setTrack1Data(String mTrack1Data) {
        this.mTrack1Data = mTrack1Data;
    }

    public String getTrack2Data() {
        return mTrack2Data;
    }

    public void setTrack2Data(String mTrack2Data) {
        this.mTrack2Data = mTrack2Data;
    }

    public String getCardSequenceNumber() {
        return mCardSequenceNumber;
    }

    public void setCardSequenceNumber(String mCardSequenceNumber) {
        this.mCardSequenceNumber = mCardSequenceNumber;
    }
}
