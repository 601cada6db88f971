/*
 * Carries a raw ActualResult string plus seven per-field outcomes, each an AvsInfoResult enum, for
 * address, cardholder name, city, country, phone, postal code and state. Gson fills the fields
 * from the JSON keys on the annotations, and the Parcelable methods move them through a Parcel.
 * The enums go through iM3ParcelHelper.readEnum and writeEnum rather than plain Parcel calls, and
 * the reader and writer must visit the eight fields in the same sequence.
 */
package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

/**
 * Class representing the AvsResult Object
 * <p/>
 * Object ID: AvsResult
 */
public class AvsResult implements Parcelable {

    @SerializedName("ActualResult")
    private String mActualResult;

    @SerializedName("AddressResult")
    private AvsInfoResult mAddressResult;

    @SerializedName("CardholderNameResult")
    private AvsInfoResult mCardholderNameResult;

    @SerializedName("CityResult")
    private AvsInfoResult mCityResult;

    @SerializedName("CountryResult")
    private AvsInfoResult mCountryResult;

    @SerializedName("PhoneResult")
    private AvsInfoResult mPhoneResult;

    @SerializedName("PostalCodeResult")
    private AvsInfoResult mPostalCodeResult;

    @SerializedName("StateResult")
    private AvsInfoResult mStateResult;

    // Public Constructor
    public AvsResult() {}

    // Parcelling Constructor
    protected AvsResult(Parcel in) {
        // The string comes first, then the seven enums in address, cardholder name, city, country,
        // phone, postal code, state order; writeToParcel follows this same order.
        mActualResult = in.readString();
        // Every AvsInfoResult field is read with the same helper call and target class, so adding
        // a field means adding a matching readEnum here and writeEnum in writeToParcel at the same
        // position.
        mAddressResult = iM3ParcelHelper.readEnum(in, AvsInfoResult.class);
        mCardholderNameResult = iM3ParcelHelper.readEnum(in, AvsInfoResult.class);
        mCityResult = iM3ParcelHelper.readEnum(in, AvsInfoResult.class);
        mCountryResult = iM3ParcelHelper.readEnum(in, AvsInfoResult.class);
        mPhoneResult = iM3ParcelHelper.readEnum(in, AvsInfoResult.class);
        mPostalCodeResult = iM3ParcelHelper.readEnum(in, AvsInfoResult.class);
        mStateResult = iM3ParcelHelper.readEnum(in, AvsInfoResult.class);
    }

    // Parcelable Methods
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the constructor: for example, swapping the city and country writes would
        // hand a parcelled city outcome to mCountryResult on read, since values of one enum type
        // carry no field name.
        dest.writeString(mActualResult);
        iM3ParcelHelper.writeEnum(dest, mAddressResult);
        iM3ParcelHelper.writeEnum(dest, mCardholderNameResult);
        iM3ParcelHelper.writeEnum(dest, mCityResult);
        iM3ParcelHelper.writeEnum(dest, mCountryResult);
        iM3ParcelHelper.writeEnum(dest, mPhoneResult);
        iM3ParcelHelper.writeEnum(dest, mPostalCodeResult);
        iM3ParcelHelper.writeEnum(dest, mStateResult);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Creator
    public static final Creator<AvsResult> CREATOR = new Creator<AvsResult>() {
        @Override
        public AvsResult createFromParcel(Parcel in) {
            return new AvsResult(in);
        }

        @Override
        public AvsResult[] newArray(int size) {
            return new AvsResult[size];
        }
    };

    // Accessors

    public String getActualResult() {
        return mActualResult;
    }

    public void setActualResult(String mActualResult) {
        this.mActualResult = mActualResult;
    }

    public AvsInfoResult getAddressResult() {
        return mAddressResult;
    }

    public void setAddressResult(AvsInfoResult mAddressResult) {
        this.mAddressResult = mAddressResult;
    }

    public AvsInfoResult getCardholderNameResult() {
        return mCardholderNameResult;
    }

    public void setCardholderNameResult(AvsInfoResult mCardholderNameResult) {
        this.mCardholderNameResult = mCardholderNameResult;
    }

    public AvsInfoResult getCityResult() {
        return mCityResult;
    }

    public void setCityResult(AvsInfoResult mCityResult) {
        this.mCityResult = mCityResult;
    }

    public AvsInfoResult getCountryResult() {
        return mCountryResult;
    }

    public void setCountryResult(AvsInfoResult mCountryResult) {
        this.mCountryResult = mCountryResult;
    }

    public AvsInfoResult getPhoneResult() {
        return mPhoneResult;
    }

    public void setPhoneResult(AvsInfoResult mPhoneResult) {
        this.mPhoneResult = mPhoneResult;
    }

    public AvsInfoResult getPostalCodeResult() {
        return mPostalCodeResult;
    }

    public void setPostalCodeResult(AvsInfoResult mPostalCodeResult) {
        this.mPostalCodeResult = mPostalCodeResult;
    }

    public AvsInfoResult getStateResult() {
        return mStateResult;
    }

    public void setStateResult(AvsInfoResult mStateResult) {
        this.mStateResult = mStateResult;
    }
}
