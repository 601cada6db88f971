/*
 * Carries the stored-value part of a merchant's data, filled by Gson from the SerializedName keys
 * and passed between components as a Parcelable. writeToParcel and the private constructor must
 * walk the fields in the same order: five strings, then the industry type through iM3ParcelHelper,
 * then the extension data. The getters and setters hold no logic, and their order in the class
 * does not follow the parcel order.
 */
package com.lanritec.sdk.api.merchant;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.transaction.IndustryType;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

public class StoredValueMerchantData implements Parcelable {
    public static final Creator<StoredValueMerchantData> CREATOR = new Creator<StoredValueMerchantData>() {
        public StoredValueMerchantData createFromParcel(Parcel parcel) {
            return new StoredValueMerchantData(parcel);
        }

        public StoredValueMerchantData[] newArray(int i) {
            return new StoredValueMerchantData[i];
        }
    };

    @SerializedName("ClientNumber")
    private String mClientNumber;

    @SerializedName("SIC")
    private String mSic;

    @SerializedName("StoreId")
    private String mStoreId;

    @SerializedName("TerminalId")
    private String mTerminalId;

    @SerializedName("AgentChain")
    private String mAgentChain;

    @SerializedName("IndustryType")
    private IndustryType mIndustryType;

    @SerializedName("ExtensionData")
    private ExtensionData mExtensionData;

    /**
     * Needed by Gson and for building the object by hand; every field starts null.
     */
    public StoredValueMerchantData() {
    }

    /**
     * The string reads go by position, so swapping two of them would silently swap values such as
     * StoreId and TerminalId instead of failing.
     */
    private StoredValueMerchantData(Parcel parcel) {
        mClientNumber = parcel.readString();
        mSic = parcel.readString();
        mStoreId = parcel.readString();
        mTerminalId = parcel.readString();
        mAgentChain = parcel.readString();
        // Read sixth with the helper that writeToParcel uses for this field, so the pair must stay
        // at matching positions.
        mIndustryType = iM3ParcelHelper.readEnum(parcel, IndustryType.class);
        // Read last, after the enum; the class loader lets readParcelable resolve the nested
        // class.
        mExtensionData = parcel.readParcelable(ExtensionData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mClientNumber);
        parcel.writeString(mSic);
        parcel.writeString(mStoreId);
        parcel.writeString(mTerminalId);
        parcel.writeString(mAgentChain);
        // Written through the helper so the constructor's readEnum can rebuild the IndustryType
        // value at this same position.
        iM3ParcelHelper.writeEnum(parcel, mIndustryType);
        parcel.writeParcelable(mExtensionData, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ExtensionData getExtensionData() {
        return mExtensionData;
    }

    public void setExtensionData(ExtensionData mExtensionData) {
        this.mExtensionData = mExtensionData;
    }

    public String getClientNumber() {
        return mClientNumber;
    }

    public void setClientNumber(String mClientNumber) {
        this.mClientNumber = mClientNumber;
    }

    public String getSic() {
        return mSic;
    }

    public void setSic(String mSic) {
        this.mSic = mSic;
    }

    public String getStoreId() {
        return mStoreId;
    }

    public void setStoreId(String mStoreId) {
        this.mStoreId = mStoreId;
    }

    public String getTerminalId() {
        return mTerminalId;
    }

    public void setTerminalId(String mTerminalId) {
        this.mTerminalId = mTerminalId;
    }

    public String getAgentChain() {
        return mAgentChain;
    }

    public void setAgentChain(String mAgentChain) {
        this.mAgentChain = mAgentChain;
    }

    public IndustryType getIndustryType() {
        return mIndustryType;
    }

    public void setIndustryType(IndustryType mIndustryType) {
        this.mIndustryType = mIndustryType;
    }
}
