/*
 * Carries bank-card merchant settings that Gson maps to JSON keys and that Android passes between
 * components as a Parcelable. The settings are sixteen identifier and code strings, an industry
 * type enum and two boolean flags. Parcel serialization works by position. writeToParcel emits the
 * strings in declaration order, then the enum through iM3ParcelHelper, then the two flags as boxed
 * values, and the private Parcel constructor consumes them in that same order. Because that
 * constructor is private, CREATOR is the framework's only way to reach it. The accessors read and
 * assign fields without validation.
 */
package com.lanritec.sdk.api.merchant;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.transaction.IndustryType;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

public class BankCardMerchantData implements Parcelable {
    /**
     * All sixteen string fields stay raw text, and each may be null. Nothing in this class parses
     * or checks their format.
     */
    @SerializedName("ABANumber") private String mAbaNumber;
    @SerializedName("AcquirerBIN") private String mAcquirerBin;
    @SerializedName("AgentBank") private String mAgentBank;
    @SerializedName("AgentChain") private String mAgentChain;
    @SerializedName("ClientNumber") private String mClientNumber;
    @SerializedName("Location") private String mLocation;
    @SerializedName("MerchantType") private String mMerchantType;
    @SerializedName("QualificationCodes") private String mQualificationCodes;
    @SerializedName("ReimbursementAttribute") private String mReimbursementAttribute;
    @SerializedName("SIC") private String mSic;
    @SerializedName("SecondaryTerminalId") private String mSecondaryTerminalId;
    @SerializedName("SettlementAgent") private String mSettlementAgent;
    @SerializedName("SharingGroup") private String mSharingGroup;
    @SerializedName("StoreId") private String mStoreId;
    @SerializedName("TerminalId") private String mTerminalId;
    /**
     * Kept as a String, so any sign or unit in the value is whatever the caller or the JSON
     * supplies.
     */
    @SerializedName("TimeZoneDifferential") private String mTimeZoneDifferential;

    /**
     * Parceled through iM3ParcelHelper rather than as a string or Parcelable, so the read and
     * write calls must stay matched.
     */
    @SerializedName("IndustryType") private IndustryType mIndustryType;
    /**
     * These primitives default to false when JSON omits the key or no setter is called.
     */
    @SerializedName("Aggregator") private boolean mAggregator;
    @SerializedName("PrintCustomerServicePhone") private boolean mPrintCustomerServicePhone;

    public BankCardMerchantData() { }

    /**
     * Private, so instances come from the public constructor, Gson or CREATOR. The reads follow
     * writeToParcel field for field: sixteen strings, one enum and two flags, nineteen values in
     * all.
     */
    private BankCardMerchantData(Parcel in) {
        mAbaNumber = in.readString();
        mAcquirerBin = in.readString();
        mAgentBank = in.readString();
        mAgentChain = in.readString();
        mClientNumber = in.readString();
        mLocation = in.readString();
        mMerchantType = in.readString();
        mQualificationCodes = in.readString();
        mReimbursementAttribute = in.readString();
        mSic = in.readString();
        mSecondaryTerminalId = in.readString();
        mSettlementAgent = in.readString();
        mSharingGroup = in.readString();
        mStoreId = in.readString();
        mTerminalId = in.readString();
        mTimeZoneDifferential = in.readString();
        mIndustryType = iM3ParcelHelper.readEnum(in, IndustryType.class);
        // readValue expects the type tag that writeValue puts before each value, so these two
        // reads must stay paired with writeValue on the write side. The cast to Boolean and the
        // unboxing into the primitive rely on the write side having boxed a primitive, which is
        // never null.
        mAggregator = (Boolean)in.readValue(Boolean.class.getClassLoader());
        mPrintCustomerServicePhone = (Boolean)in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Framework hook for unmarshalling. newArray returns an array of nulls of the requested size.
     */
    public static final Creator<BankCardMerchantData> CREATOR = new Creator<BankCardMerchantData>() {
        @Override
        public BankCardMerchantData createFromParcel(Parcel in) {
            return new BankCardMerchantData(in);
        }
        @Override
        public BankCardMerchantData[] newArray(int size) {
            return new BankCardMerchantData[size];
        }
    };

    // region Parcelable

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null string is written and read back as null by Parcel, so unset fields survive the
        // round trip unchanged.
        dest.writeString(mAbaNumber);
        dest.writeString(mAcquirerBin);
        dest.writeString(mAgentBank);
        dest.writeString(mAgentChain);
        dest.writeString(mClientNumber);
        dest.writeString(mLocation);
        dest.writeString(mMerchantType);
        dest.writeString(mQualificationCodes);
        dest.writeString(mReimbursementAttribute);
        dest.writeString(mSic);
        dest.writeString(mSecondaryTerminalId);
        dest.writeString(mSettlementAgent);
        dest.writeString(mSharingGroup);
        dest.writeString(mStoreId);
        dest.writeString(mTerminalId);
        dest.writeString(mTimeZoneDifferential);
        iM3ParcelHelper.writeEnum(dest, mIndustryType);
        // writeValue autoboxes the primitive and prefixes a type tag. This matches the readValue
        // calls in the constructor.
        dest.writeValue(mAggregator);
        dest.writeValue(mPrintCustomerServicePhone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // endregion

    public String getAbaNumber() {
        return mAbaNumber;
    }

    public void setAbaNumber(String abaNumber) {
        mAbaNumber = abaNumber;
    }

    public String getAcquirerBin() {
        return mAcquirerBin;
    }

    public void setAcquirerBin(String acquirerBin) {
        mAcquirerBin = acquirerBin;
    }

    public String getAgentBank() {
        return mAgentBank;
    }

    public void setAgentBank(String agentBank) {
        mAgentBank = agentBank;
    }

    public String getAgentChain() {
        return mAgentChain;
    }

    public void setAgentChain(String agentChain) {
        mAgentChain = agentChain;
    }

    public String getClientNumber() {
        return mClientNumber;
    }

    public void setClientNumber(String clientNumber) {
        mClientNumber = clientNumber;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public String getMerchantType() {
        return mMerchantType;
    }

    public void setMerchantType(String merchantType) {
        mMerchantType = merchantType;
    }

    public String getQualificationCodes() {
        return mQualificationCodes;
    }

    public void setQualificationCodes(String qualificationCodes) {
        mQualificationCodes = qualificationCodes;
    }

    public String getReimbursementAttribute() {
        return mReimbursementAttribute;
    }

    public void setReimbursementAttribute(String reimbursementAttribute) {
        mReimbursementAttribute = reimbursementAttribute;
    }

    public String getSic() {
        return mSic;
    }

    public void setSic(String sic) {
        mSic = sic;
    }

    public String getSecondaryTerminalId() {
        return mSecondaryTerminalId;
    }

    public void setSecondaryTerminalId(String secondaryTerminalId) {
        mSecondaryTerminalId = secondaryTerminalId;
    }

    public String getSettlementAgent() {
        return mSettlementAgent;
    }

    public void setSettlementAgent(String settlementAgent) {
        mSettlementAgent = settlementAgent;
    }

    public String getSharingGroup() {
        return mSharingGroup;
    }

    public void setSharingGroup(String sharingGroup) {
        mSharingGroup = sharingGroup;
    }

    public String getStoreId() {
        return mStoreId;
    }

    public void setStoreId(String storeId) {
        mStoreId = storeId;
    }

    public String getTerminalId() {
        return mTerminalId;
    }

    public void setTerminalId(String terminalId) {
        mTerminalId = terminalId;
    }

    public String getTimeZoneDifferential() {
        return mTimeZoneDifferential;
    }

    public void setTimeZoneDifferential(String timeZoneDifferential) {
        mTimeZoneDifferential = timeZoneDifferential;
    }

    public IndustryType getIndustryType() {
        return mIndustryType;
    }

    public void setIndustryType(IndustryType industryType) {
        mIndustryType = industryType;
    }

    public boolean isAggregator() {
        return mAggregator;
    }

    public void setAggregator(boolean aggregator) {
        mAggregator = aggregator;
    }

    /**
     * This getter has no is or get prefix. Gson reads the field itself, so the JSON key stays
     * PrintCustomerServicePhone regardless of this method's name.
     */
    public boolean printCustomerServicePhone() {
        return mPrintCustomerServicePhone;
    }

    public void setPrintCustomerServicePhone(boolean printCustomerServicePhone) {
        mPrintCustomerServicePhone = printCustomerServicePhone;
    }
}
