package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import com.lanritec.sdk.api.BaseRequestComponent;

/**
 * Customer details sent with a transaction.
 */
public class CustomerData extends BaseRequestComponent implements Parcelable {

    @SerializedName("BillingData")
    private CustomerInfo mBillingData;

    @SerializedName("CustomerId")
    private String mCustomerId;

    @SerializedName("CustomerTaxId")
    private String mCustomerTaxId;

    @SerializedName("ShippingData")
    private CustomerInfo mShippingData;

    public CustomerData() {
    }

    protected CustomerData(Parcel in) {
        mBillingData = in.readParcelable(CustomerInfo.class.getClassLoader());
        mCustomerId = in.readString();
        mCustomerTaxId = in.readString();
        mShippingData = in.readParcelable(CustomerInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mBillingData, flags);
        dest.writeString(mCustomerId);
        dest.writeString(mCustomerTaxId);
        dest.writeParcelable(mShippingData, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CustomerData> CREATOR = new Creator<CustomerData>() {
        @Override
        public CustomerData createFromParcel(Parcel in) {
            return new CustomerData(in);
        }

        @Override
        public CustomerData[] newArray(int size) {
            return new CustomerData[size];
        }
    };

    public CustomerInfo getBillingData() {
        return mBillingData;
    }

    public void setBillingData(CustomerInfo billingData) {
        mBillingData = billingData;
    }

    public String getCustomerId() {
        return mCustomerId;
    }

    public void setCustomerId(String customerId) {
        mCustomerId = customerId;
    }

    public String getCustomerTaxId() {
        return mCustomerTaxId;
    }

    public void setCustomerTaxId(String customerTaxId) {
        mCustomerTaxId = customerTaxId;
    }

    public CustomerInfo getShippingData() {
        return mShippingData;
    }

    public void setShippingData(CustomerInfo shippingData) {
        mShippingData = shippingData;
    }
}
