/*
 * Holds seven boolean flags, one for each cardholder or address field that a service marks as
 * required. Gson reads them from JSON, and they are passed between components as a Parcelable.
 * Each flag is parcelled as a boxed Boolean with writeValue and unboxed again in the private
 * constructor, in this order: cardholder name, street, city, state or province, postal code,
 * country, phone.
 */
package com.lanritec.sdk.api.serviceinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AvsData implements Parcelable {
    /**
     * Rebuilds the flags through the private Parcel constructor.
     */
    public static final Parcelable.Creator<AvsData> CREATOR
            = new Parcelable.Creator<AvsData>() {
        public AvsData createFromParcel(Parcel in) {
            return new AvsData(in);
        }

        public AvsData[] newArray(int size) {
            return new AvsData[size];
        }
    };

    /**
     * If the JSON leaves out a key, that flag keeps its default of false.
     */
    @SerializedName("CardholderName")
    private boolean mIsCardholderNameRequired;

    @SerializedName("Street")
    private boolean mIsStreetRequired;

    @SerializedName("City")
    private boolean mIsCityRequired;

    @SerializedName("StateProvince")
    private boolean mIsStateProvinceRequired;

    @SerializedName("PostalCode")
    private boolean mIsPostalCodeRequired;

    @SerializedName("Country")
    private boolean mIsCountryRequired;

    @SerializedName("Phone")
    private boolean mIsPhoneRequired;

    public AvsData() {
    }

    /**
     * Each readValue returns a Boolean that is cast and unboxed into the primitive. The seven
     * reads must match the seven writes in order, or one flag will take another flag's value.
     */
    private AvsData(Parcel parcel) {
        mIsCardholderNameRequired = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mIsStreetRequired = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mIsCityRequired = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mIsStateProvinceRequired = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mIsPostalCodeRequired = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mIsCountryRequired = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mIsPhoneRequired = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(mIsCardholderNameRequired);
        out.writeValue(mIsStreetRequired);
        out.writeValue(mIsCityRequired);
        out.writeValue(mIsStateProvinceRequired);
        out.writeValue(mIsPostalCodeRequired);
        out.writeValue(mIsCountryRequired);
        out.writeValue(mIsPhoneRequired);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * True when the service requires the cardholder name, whether the value came from JSON, the
     * parcel or the setter.
     */
    public boolean isCardholderNameRequired() {
        return mIsCardholderNameRequired;
    }

    public void setCardholderNameRequired(boolean mIsCardholderNameRequired) {
        this.mIsCardholderNameRequired = mIsCardholderNameRequired;
    }

    public boolean isStreetRequired() {
        return mIsStreetRequired;
    }

    public void setStreetRequired(boolean mIsStreetRequired) {
        this.mIsStreetRequired = mIsStreetRequired;
    }

    public boolean isCityRequired() {
        return mIsCityRequired;
    }

    public void setCityRequired(boolean mIsCityRequired) {
        this.mIsCityRequired = mIsCityRequired;
    }

    public boolean isStateProvinceRequired() {
        return mIsStateProvinceRequired;
    }

    public void setStateProvinceRequired(boolean mIsStateProvinceRequired) {
        this.mIsStateProvinceRequired = mIsStateProvinceRequired;
    }

    public boolean isPostalCodeRequired() {
        return mIsPostalCodeRequired;
    }

    public void setPostalCodeRequired(boolean mIsPostalCodeRequired) {
        this.mIsPostalCodeRequired = mIsPostalCodeRequired;
    }

    public boolean isCountryRequired() {
        return mIsCountryRequired;
    }

    public void setCountryRequired(boolean mIsCountryRequired) {
        this.mIsCountryRequired = mIsCountryRequired;
    }

    public boolean isPhoneRequired() {
        return mIsPhoneRequired;
    }

    public void setPhoneRequired(boolean mIsPhoneRequired) {
        this.mIsPhoneRequired = mIsPhoneRequired;
    }
}
