package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import com.lanritec.sdk.api.BaseRequestComponent;

/**
 * Billing or shipping details of a customer.
 */
public class CustomerInfo extends BaseRequestComponent implements Parcelable {

    @SerializedName("Name")
    private NameInfo mName;

    @SerializedName("Address")
    private AddressInfo mAddress;

    @SerializedName("BusinessName")
    private String mBusinessName;

    @SerializedName("Phone")
    private String mPhone;

    @SerializedName("Email")
    private String mEmail;

    public CustomerInfo() {
    }

    protected CustomerInfo(Parcel in) {
        mName = in.readParcelable(NameInfo.class.getClassLoader());
        mAddress = in.readParcelable(AddressInfo.class.getClassLoader());
        mBusinessName = in.readString();
        mPhone = in.readString();
        mEmail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mName, flags);
        dest.writeParcelable(mAddress, flags);
        dest.writeString(mBusinessName);
        dest.writeString(mPhone);
        dest.writeString(mEmail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CustomerInfo> CREATOR = new Creator<CustomerInfo>() {
        @Override
        public CustomerInfo createFromParcel(Parcel in) {
            return new CustomerInfo(in);
        }

        @Override
        public CustomerInfo[] newArray(int size) {
            return new CustomerInfo[size];
        }
    };

    public NameInfo getName() {
        return mName;
    }

    public void setName(NameInfo name) {
        mName = name;
    }

    public AddressInfo getAddress() {
        return mAddress;
    }

    public void setAddress(AddressInfo address) {
        mAddress = address;
    }

    public String getBusinessName() {
        return mBusinessName;
    }

    public void setBusinessName(String businessName) {
        mBusinessName = businessName;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }
}
