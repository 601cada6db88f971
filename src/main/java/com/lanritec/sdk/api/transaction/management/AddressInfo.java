package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import com.lanritec.sdk.api.BaseRequestComponent;

/**
 * Postal address of a customer or a merchant.
 */
public class AddressInfo extends BaseRequestComponent implements Parcelable {

    @SerializedName("Street1")
    private String mStreet1;

    @SerializedName("Street2")
    private String mStreet2;

    @SerializedName("City")
    private String mCity;

    @SerializedName("StateProvince")
    private String mStateProvince;

    @SerializedName("PostalCode")
    private String mPostalCode;

    @SerializedName("CountryCode")
    private String mCountryCode;

    public AddressInfo() {
    }

    protected AddressInfo(Parcel in) {
        mStreet1 = in.readString();
        mStreet2 = in.readString();
        mCity = in.readString();
        mStateProvince = in.readString();
        mPostalCode = in.readString();
        mCountryCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mStreet1);
        dest.writeString(mStreet2);
        dest.writeString(mCity);
        dest.writeString(mStateProvince);
        dest.writeString(mPostalCode);
        dest.writeString(mCountryCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AddressInfo> CREATOR = new Creator<AddressInfo>() {
        @Override
        public AddressInfo createFromParcel(Parcel in) {
            return new AddressInfo(in);
        }

        @Override
        public AddressInfo[] newArray(int size) {
            return new AddressInfo[size];
        }
    };

    public String getStreet1() {
        return mStreet1;
    }

    public void setStreet1(String street1) {
        mStreet1 = street1;
    }

    public String getStreet2() {
        return mStreet2;
    }

    public void setStreet2(String street2) {
        mStreet2 = street2;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getStateProvince() {
        return mStateProvince;
    }

    public void setStateProvince(String stateProvince) {
        mStateProvince = stateProvince;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public void setPostalCode(String postalCode) {
        mPostalCode = postalCode;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }
}
