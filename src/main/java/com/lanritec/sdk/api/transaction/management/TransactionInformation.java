/*
 * Holds the details of one transaction, filled either by Gson from the JSON keys named in each
 * @SerializedName or by Android Parcel unmarshalling through CREATOR. writeToParcel and the
 * private Parcel constructor must stay in lockstep: each field is written and read at the same
 * position with matching calls, so adding, removing or reordering a parceled field means changing
 * both sides together. Amounts and enums go through iM3ParcelHelper, dates are encoded as
 * epoch-millisecond longs, and the nested class/type pair, bank-card and stored-value objects
 * travel as Parcelables. The accessors just get and set fields and do no validation.
 */
package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.LanriTecApi;
import com.lanritec.sdk.api.transaction.CaptureState;
import com.lanritec.sdk.api.transaction.TransactionState;
import com.lanritec.sdk.api.transaction.TransactionStatus;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;

public class TransactionInformation implements Parcelable {

    /**
     * The initializer runs for every constructor. Gson builds instances through the public no-arg
     * constructor, so a JSON body without "MerchantProfileId" keeps the SDK-wide value. The parcel
     * constructor also runs it first and then overwrites the field with the parceled string, null
     * included.
     */
    @SerializedName("MerchantProfileId")
    private String mMerchantProfileId = LanriTecApi.getMerchantProfileId();

    @SerializedName("Amount")
    private BigDecimal mAmount;

    @SerializedName("CapturedAmount")
    private BigDecimal mCapturedAmount;

    @SerializedName("ReconciliationBalance")
    private BigDecimal mReconciliationBalance;

    @SerializedName("ApprovalCode")
    private String mApprovalCode;

    @SerializedName("BatchId")
    private String mBatchId;

    @SerializedName("CustomerId")
    private String mCustomerId;

    @SerializedName("MaskedPAN")
    private String mMaskedPan;

    @SerializedName("OriginatorTransactionId")
    private String mOriginatorTransactionId;

    @SerializedName("ServiceId")
    private String mServiceId;

    @SerializedName("ServiceKey")
    private String mServiceKey;

    @SerializedName("ServiceTransactionId")
    private String mServiceTransactionId;

    @SerializedName("TransactionId")
    private String mTransactionId;

    @SerializedName("TransactionStatusCode")
    private String mTransactionStatusCode;

    @SerializedName("CaptureStatusMessage")
    private String mCaptureStatusMessage;

    @SerializedName("Reference")
    private String mReference;

    @SerializedName("OrderNumber")
    private String mOrderNumber;

    @SerializedName("ReconciliationState")
    private String mReconciliationState;

    @SerializedName("TransactionTimestamp")
    private Date mTransactionTimeStamp;

    @SerializedName("CaptureDateTime")
    private Date mCaptureDateTime;

    @SerializedName("CaptureState")
    private CaptureState mCaptureState;

    @SerializedName("Status")
    private TransactionStatus mStatus;

    @SerializedName("TransactionState")
    private TransactionState mTransactionState;

    /**
     * The JSON key is "IsAcknowledged", while the accessors are named
     * isAcknowledge/setAcknowledge. Being a primitive, the field is false when the key is absent.
     */
    @SerializedName("IsAcknowledged")
    private boolean mIsAcknowledge;

    @SerializedName("TransactionClassTypePair")
    private TransactionClassTypePair mTransactionClassTypePair;

    @SerializedName("BankcardData")
    private BankCardData mBankCardData;

    @SerializedName("StoredValueData")
    private StoredValueData mStoredValueData;

    /**
     * Typed as Object, so Gson fills it with its generic map, list or primitive form. The field is
     * neither written nor read by the parcel code, so an instance rebuilt through CREATOR has it
     * null.
     */
    @SerializedName("ElectronicCheckingData")
    private Object mElectronicCheckingData;

    /**
     * Instances built here start with the merchant profile id from LanriTecApi and every other
     * field at null or false until Gson or the setters fill them.
     */
    public TransactionInformation(){
        //Default constructor for GSON deserialization.
    }

    /**
     * Parcel Constructor.
     * @param in parcel to reconstruct data from.
     */
    private TransactionInformation(Parcel in){
        // The read order must mirror writeToParcel exactly: three amounts, fifteen strings, two
        // longs, three enums, one boxed boolean and three Parcelables. Any mismatch shifts every
        // later read onto the wrong slot.
        mAmount = iM3ParcelHelper.readBigDecimal(in);
        mCapturedAmount = iM3ParcelHelper.readBigDecimal(in);
        mReconciliationBalance = iM3ParcelHelper.readBigDecimal(in);
        mApprovalCode = in.readString();
        mBatchId = in.readString();
        mCustomerId = in.readString();
        mMaskedPan = in.readString();
        // This replaces the value set by the field initializer, so the sender's merchant profile
        // id wins even when it is null.
        mMerchantProfileId = in.readString();
        mOriginatorTransactionId = in.readString();
        mServiceId = in.readString();
        mServiceKey = in.readString();
        mServiceTransactionId = in.readString();
        mTransactionId = in.readString();
        mTransactionStatusCode = in.readString();
        mCaptureStatusMessage = in.readString();
        mReference = in.readString();
        mOrderNumber = in.readString();
        mReconciliationState = in.readString();

        // 0 is the writer's null marker. Any value of 0 or below leaves the date null, so a Date
        // at or before the epoch is lost. Trace: a null timestamp is written as 0L, fails the time
        // > 0 test and comes back null.
        long time = in.readLong();
        if(time > 0){
            mTransactionTimeStamp = new Date(time);
        }
        long captureTime = in.readLong();
        if(captureTime > 0){
            mCaptureDateTime = new Date(captureTime);
        }
        // The three enums must be read in the same order as the writeEnum calls: capture state,
        // status, transaction state.
        mCaptureState = iM3ParcelHelper.readEnum(in, CaptureState.class);
        mStatus = iM3ParcelHelper.readEnum(in,TransactionStatus.class);
        mTransactionState = iM3ParcelHelper.readEnum(in, TransactionState.class);

        // writeValue autoboxed the primitive into a tagged Boolean; the cast and unboxing restore
        // it.
        mIsAcknowledge = (Boolean)in.readValue(Boolean.class.getClassLoader());

        // The class loaders let Android find each nested type's CREATOR. A null written by
        // writeParcelable reads back as null.
        mTransactionClassTypePair = in.readParcelable(TransactionClassTypePair.class.getClassLoader());
        mBankCardData = in.readParcelable(BankCardData.class.getClassLoader());
        mStoredValueData = in.readParcelable(StoredValueData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence of writes here defines the layout that the private constructor reads; keep
        // both in sync field by field.
        iM3ParcelHelper.writeBigDecimal(dest, mAmount);
        iM3ParcelHelper.writeBigDecimal(dest,mCapturedAmount);
        iM3ParcelHelper.writeBigDecimal(dest,mReconciliationBalance);
        dest.writeString(mApprovalCode);
        dest.writeString(mBatchId);
        dest.writeString(mCustomerId);
        dest.writeString(mMaskedPan);
        dest.writeString(mMerchantProfileId);
        dest.writeString(mOriginatorTransactionId);
        dest.writeString(mServiceId);
        dest.writeString(mServiceKey);
        dest.writeString(mServiceTransactionId);
        dest.writeString(mTransactionId);
        dest.writeString(mTransactionStatusCode);
        dest.writeString(mCaptureStatusMessage);
        dest.writeString(mReference);
        dest.writeString(mOrderNumber);
        dest.writeString(mReconciliationState);
        // A null date becomes 0L, the sentinel the reader turns back into null. Non-null dates
        // keep their millisecond value.
        dest.writeLong(mTransactionTimeStamp == null ? 0L : mTransactionTimeStamp.getTime());
        dest.writeLong(mCaptureDateTime == null ? 0L : mCaptureDateTime.getTime());
        iM3ParcelHelper.writeEnum(dest, mCaptureState);
        iM3ParcelHelper.writeEnum(dest, mStatus);
        iM3ParcelHelper.writeEnum(dest, mTransactionState);
        // The boolean is autoboxed and written as a typed value, which is why the reader uses
        // readValue with a cast.
        dest.writeValue(mIsAcknowledge);

        // Flags of 0 are passed to the nested objects whatever flags this call received.
        dest.writeParcelable(mTransactionClassTypePair, 0);
        dest.writeParcelable(mBankCardData, 0);
        dest.writeParcelable(mStoredValueData, 0);
    }

    /**
     * Android finds the unmarshalling entry point through this public static field named CREATOR.
     * createFromParcel delegates to the private constructor, and newArray allocates typed arrays
     * for parcel lists.
     */
    public static final Creator<TransactionInformation> CREATOR = new Creator<TransactionInformation>() {
        @Override
        public TransactionInformation createFromParcel(Parcel source) {
            return new TransactionInformation(source);
        }

        @Override
        public TransactionInformation[] newArray(int size) {
            return new TransactionInformation[size];
        }
    };

    /**
     * 0 means the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This is null when the JSON omitted "Amount" and no setter was called.
     */
    public BigDecimal getAmount() {
        return mAmount;
    }

    public void setAmount(BigDecimal mAmount) {
        this.mAmount = mAmount;
    }

    public BigDecimal getCapturedAmount() {
        return mCapturedAmount;
    }

    public void setCapturedAmount(BigDecimal mCapturedAmount) {
        this.mCapturedAmount = mCapturedAmount;
    }

    public BigDecimal getReconciliationBalance() {
        return mReconciliationBalance;
    }

    public void setReconciliationBalance(BigDecimal mReconciliationBalance) {
        this.mReconciliationBalance = mReconciliationBalance;
    }

    public String getApprovalCode() {
        return mApprovalCode;
    }

    public void setApprovalCode(String mApprovalCode) {
        this.mApprovalCode = mApprovalCode;
    }

    public String getBatchId() {
        return mBatchId;
    }

    public void setBatchId(String mBatchId) {
        this.mBatchId = mBatchId;
    }

    public String getCustomerId() {
        return mCustomerId;
    }

    public void setCustomerId(String mCustomerId) {
        this.mCustomerId = mCustomerId;
    }

    public String getMaskedPan() {
        return mMaskedPan;
    }

    public void setMaskedPan(String mMaskedPan) {
        this.mMaskedPan = mMaskedPan;
    }

    public String getMerchantProfileId() {
        return mMerchantProfileId;
    }

    public void setMerchantProfileId(String mMerchantProfileId) {
        this.mMerchantProfileId = mMerchantProfileId;
    }

    public String getOriginatorTransactionId() {
        return mOriginatorTransactionId;
    }

    public void setOriginatorTransactionId(String mOriginatorTransactionId) {
        this.mOriginatorTransactionId = mOriginatorTransactionId;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public void setServiceId(String mServiceId) {
        this.mServiceId = mServiceId;
    }

    public String getServiceKey() {
        return mServiceKey;
    }

    public void setServiceKey(String mServiceKey) {
        this.mServiceKey = mServiceKey;
    }

    public String getServiceTransactionId() {
        return mServiceTransactionId;
    }

    public void setServiceTransactionId(String mServiceTransactionId) {
        this.mServiceTransactionId = mServiceTransactionId;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String mTransactionId) {
        this.mTransactionId = mTransactionId;
    }

    public String getTransactionStatusCode() {
        return mTransactionStatusCode;
    }

    public void setTransactionStatusCode(String mTransactionStatusCode) {
        this.mTransactionStatusCode = mTransactionStatusCode;
    }

    public String getCaptureStatusMessage() {
        return mCaptureStatusMessage;
    }

    public void setCaptureStatusMessage(String mCaptureStatusMessage) {
        this.mCaptureStatusMessage = mCaptureStatusMessage;
    }

    public String getReference() {
        return mReference;
    }

    public void setReference(String mReference) {
        this.mReference = mReference;
    }

    public String getOrderNumber() {
        return mOrderNumber;
    }

    public void setOrderNumber(String mOrderNumber) {
        this.mOrderNumber = mOrderNumber;
    }

    public String getReconciliationState() {
        return mReconciliationState;
    }

    public void setReconciliationState(String mReconciliationState) {
        this.mReconciliationState = mReconciliationState;
    }

    /**
     * Returns the stored Date itself rather than a copy, so mutating it changes this object.
     */
    public Date getTransactionTimeStamp() {
        return mTransactionTimeStamp;
    }

    public void setTransactionTimeStamp(Date mTransactionTimeStamp) {
        this.mTransactionTimeStamp = mTransactionTimeStamp;
    }

    public Date getCaptureDateTime() {
        return mCaptureDateTime;
    }

    public void setCaptureDateTime(Date mCaptureDateTime) {
        this.mCaptureDateTime = mCaptureDateTime;
    }

    public CaptureState getCaptureState() {
        return mCaptureState;
    }

    public void setCaptureState(CaptureState mCaptureState) {
        this.mCaptureState = mCaptureState;
    }

    public TransactionStatus getStatus() {
        return mStatus;
    }

    public void setStatus(TransactionStatus mStatus) {
        this.mStatus = mStatus;
    }

    public TransactionState getTransactionState() {
        return mTransactionState;
    }

    public void setTransactionState(TransactionState mTransactionState) {
        this.mTransactionState = mTransactionState;
    }

    public boolean isAcknowledge() {
        return mIsAcknowledge;
    }

    public void setAcknowledge(boolean mIsAcknowledge) {
        this.mIsAcknowledge = mIsAcknowledge;
    }
    public BankCardData getBankCardData() {
        return mBankCardData;
    }

    public void setBankCardData(BankCardData mBankCardData) {
        this.mBankCardData = mBankCardData;
    }

    public TransactionClassTypePair getTransactionClassTypePair() {
        return mTransactionClassTypePair;
    }

    public void setTransactionClassTypePair(TransactionClassTypePair mTransactionClassType) {
        this.mTransactionClassTypePair = mTransactionClassType;
    }

    public StoredValueData getStoredValueData() {
        return mStoredValueData;
    }

    public void setStoredValueData(StoredValueData mStoredValueData) {
        this.mStoredValueData = mStoredValueData;
    }

    /**
     * This returns whatever Gson produced for "ElectronicCheckingData", or null after a parcel
     * round trip.
     */
    public Object getElectronicCheckingData() {
        return mElectronicCheckingData;
    }
    public void setElectronicCheckingData(Object mElectronicCheckingData) {
        this.mElectronicCheckingData = mElectronicCheckingData;
    }
}
