/*
 * Holds card security inputs: a CvDataProvided enum, a CV data string, a key serial number and a
 * PIN string, each mapped by Gson from its annotated JSON key. The Parcelable methods move them
 * through a Parcel in one fixed order, the enum first via iM3ParcelHelper and then the three
 * strings.
 */
package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

/**
 * Class representing the CardSecurityData Object
 * <p/>
 * Object ID: CardSecurityData
 */
public class CardSecurityData extends BaseRequestComponent implements Parcelable {

    /**
     * The JSON key is CVDataProvided while the field and accessors spell it CvDataProvided, so the
     * annotation alone decides the wire name.
     */
    @SerializedName("CVDataProvided")
    private CvDataProvided mCvDataProvided;

    @SerializedName("CVData")
    private String mCvData;

    @SerializedName("KeySerialNumber")
    private String mKeySerialNumber;

    @SerializedName("PIN")
    private String mPin;

    // Public Constructor
    public CardSecurityData() {}

    // Parcelling Constructor
    protected CardSecurityData(Parcel in) {
        // The enum read comes first because writeToParcel writes it first; the three strings
        // follow as CV data, key serial number, PIN.
        mCvDataProvided = iM3ParcelHelper.readEnum(in, CvDataProvided.class);
        mCvData = in.readString();
        mKeySerialNumber = in.readString();
        mPin = in.readString();
    }

    // Parcelable Methods
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the constructor; the three trailing strings carry no tags,
        // so a reorder here would swap their values on read without any error.
        iM3ParcelHelper.writeEnum(dest, mCvDataProvided);
        dest.writeString(mCvData);
        dest.writeString(mKeySerialNumber);
        dest.writeString(mPin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Parcelable Creator
    public static final Creator<CardSecurityData> CREATOR = new Creator<CardSecurityData>() {
        @Override
        public CardSecurityData createFromParcel(Parcel in) {
            return new CardSecurityData(in);
        }

        @Override
        public CardSecurityData[] newArray(int size) {
            return new CardSecurityData[size];
        }
    };

    // Accessors

    public CvDataProvided getCvDataProvided() {
        return mCvDataProvided;
    }

    public void setCvDataProvided(CvDataProvided mCvDataProvided) {
        this.mCvDataProvided = mCvDataProvided;
    }

    public String getCvData() {
        return mCvData;
    }

    public void setCvData(String mCvData) {
        this.mCvData = mCvData;
    }

    public String getKeySerialNumber() {
        return mKeySerialNumber;
    }

    public void setKeySerialNumber(String mKeySerialNumber) {
        this.mKeySerialNumber = mKeySerialNumber;
    }

    public String getPin() {
        return mPin;
    }

    public void setPin(String mPin) {
        this.mPin = mPin;
    }
}
