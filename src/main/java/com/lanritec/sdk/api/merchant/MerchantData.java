/*
 * Describes a merchant: address, contact and identity strings, a language enum, and three sections
 * for bank card, electronic checking and stored value settings. Each of those sections is itself a
 * Parcelable. Gson maps the object to JSON using the SerializedName keys, several of which differ
 * from the Java field names. For Parcel transport, writeParcelable hands each nested object to its
 * own writeToParcel, and the private constructor rebuilds each one through its CREATOR. A change
 * to a nested class's layout therefore stays inside that class. Accessors store and return
 * references.
 */
package com.lanritec.sdk.api.merchant;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.transaction.management.AddressInfo;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

public class MerchantData implements Parcelable {

    /**
     * The JSON key is Address, not AddressInfo.
     */
    @SerializedName("Address") private AddressInfo mAddressInfo;
    @SerializedName("CustomerServiceInternet") private String mCustomerServiceInternet;
    @SerializedName("CustomerServicePhone") private String mCustomerServicePhone;
    @SerializedName("MerchantId") private String mMerchantId;
    @SerializedName("Name") private String mName;
    @SerializedName("Phone") private String mPhone;
    @SerializedName("TaxId") private String mTaxId;
    @SerializedName("BankcardMerchantData") private BankCardMerchantData mBankCardMerchantData;
    /**
     * The JSON key is ElectronicCheckingMerchantData, while the getter and setter say
     * ElectronicMerchantData.
     */
    @SerializedName("ElectronicCheckingMerchantData") private ElectronicCheckingData mElectronicMerchantData;
    @SerializedName("StoredValueMerchantData") private StoredValueMerchantData mStoredValueMerchantData;

    /**
     * Stored under the JSON key Language. It is parceled through iM3ParcelHelper, not written as a
     * Parcelable.
     */
    @SerializedName("Language") private IsoLanguageCodeA3 mLanguageCode;

    public MerchantData() { }

    /**
     * Mirrors writeToParcel: the address, six strings, the three nested sections, then the language
     * enum.
     * Moving any read breaks every field after it.
     */
    private MerchantData(Parcel in) {
        // Each readParcelable uses the nested type's class loader so that its CREATOR can be
        // found. A null written on the other side reads back as null.
        mAddressInfo = in.readParcelable(AddressInfo.class.getClassLoader());
        mCustomerServiceInternet = in.readString();
        mCustomerServicePhone = in.readString();
        mMerchantId = in.readString();
        mName = in.readString();
        mPhone =  in.readString();
        mTaxId = in.readString();
        // BankCardMerchantData's own CREATOR reads its nineteen values. Only after that does the
        // stream reach the electronic checking section.
        mBankCardMerchantData = in.readParcelable(BankCardMerchantData.class.getClassLoader());
        mElectronicMerchantData = in.readParcelable(ElectronicCheckingData.class.getClassLoader());
        mStoredValueMerchantData = in.readParcelable(StoredValueMerchantData.class.getClassLoader());
        mLanguageCode = iM3ParcelHelper.readEnum(in, IsoLanguageCodeA3.class);
    }

    public static final Creator<MerchantData> CREATOR = new Creator<MerchantData>() {
        @Override
        public MerchantData createFromParcel(Parcel in) {
            return new MerchantData(in);
        }
        @Override
        public MerchantData[] newArray(int size) {
            return new MerchantData[size];
        }
    };

    // region Parcelable

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passes 0 as flags to each nested write instead of the flags received by this method.
        dest.writeParcelable(mAddressInfo, 0);
        dest.writeString(mCustomerServiceInternet);
        dest.writeString(mCustomerServicePhone);
        dest.writeString(mMerchantId);
        dest.writeString(mName);
        dest.writeString(mPhone);
        dest.writeString(mTaxId);
        dest.writeParcelable(mBankCardMerchantData, 0);
        dest.writeParcelable(mElectronicMerchantData, 0);
        dest.writeParcelable(mStoredValueMerchantData, 0);
        // The enum goes last, so any new field written after it needs a matching read after the
        // readEnum call in the constructor.
        iM3ParcelHelper.writeEnum(dest, mLanguageCode);
    }

    @Override
    public int describeContents() {
        // Returns 0, so no special contents are reported for this object.
        return 0;
    }

    // endregion

    public String getCustomerServiceInternet() {
        return mCustomerServiceInternet;
    }

    public void setCustomerServiceInternet(String customerServiceInternet) {
        mCustomerServiceInternet = customerServiceInternet;
    }

    public String getCustomerServicePhone() {
        return mCustomerServicePhone;
    }

    public void setCustomerServicePhone(String customerServicePhone) {
        mCustomerServicePhone = customerServicePhone;
    }

    public String getMerchantId() {
        return mMerchantId;
    }

    public void setMerchantId(String merchantId) {
        mMerchantId = merchantId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getTaxId() {
        return mTaxId;
    }

    public void setTaxId(String taxId) {
        mTaxId = taxId;
    }

    public BankCardMerchantData getBankCardMerchantData() {
        return mBankCardMerchantData;
    }

    public void setBankCardMerchantData(BankCardMerchantData bankCardMerchantData) {
        mBankCardMerchantData = bankCardMerchantData;
    }

    public ElectronicCheckingData getElectronicMerchantData() {
        return mElectronicMerchantData;
    }

    public void setElectronicMerchantData(ElectronicCheckingData electronicMerchantData) {
        mElectronicMerchantData = electronicMerchantData;
    }

    public IsoLanguageCodeA3 getLanguageCode() {
        return mLanguageCode;
    }

    public void setLanguageCode(IsoLanguageCodeA3 languageCode) {
        mLanguageCode = languageCode;
    }

    public StoredValueMerchantData getStoredValueMerchantData() {
        return mStoredValueMerchantData;
    }

    public void setStoredValueMerchantData(StoredValueMerchantData storedValueMerchantData) {
        mStoredValueMerchantData = storedValueMerchantData;
    }

    /**
     * Returns the same AddressInfo reference that was set, with no copy made here.
     */
    public AddressInfo getAddressInfo() {
        return mAddressInfo;
    }

    public void setAddressInfo(AddressInfo addressInfo) {
        mAddressInfo = addressInfo;
    }
}
