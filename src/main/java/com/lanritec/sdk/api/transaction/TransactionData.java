/*
 * Carries the monetary details of a request (amounts, date, currency, entry mode, identifiers,
 * level 2 data and line items) as a mutable bean. Gson maps it to JSON via the @SerializedName
 * keys, and Android parcels it between components. The protected Parcel constructor and
 * writeToParcel walk the same 23 values in the same order with matching calls. BigDecimals, the
 * date, the enums and the boolean go through iM3ParcelHelper, while strings and nested objects go
 * through Parcel directly. CREATOR rebuilds instances from that stream. Accessors only read and
 * assign fields, with no validation or copying.
 */
package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Information about a monetary operation.
 */
public class TransactionData extends BaseRequestComponent implements Parcelable {
    /**
     * Constant discriminator sent as "$type". It is not parceled, but it is present after
     * unparceling because the initializer runs in every constructor. getType exposes it.
     */
    @SerializedName("$type")
    private final String mType = "BankcardTransactionDataPro,http://schemas.lanritec.com/CWS/v2.0/Transactions/Bankcard/Pro";
    /**
     * Amounts use BigDecimal so that decimal money values such as 12.34 keep their exact digits
     * instead of being approximated as a double would.
     */
    @SerializedName("Amount")
    private BigDecimal mAmount;
    @SerializedName("CashBackAmount")
    private BigDecimal mCashBackAmount;
    @SerializedName("FeeAmount")
    private BigDecimal mFeeAmount;
    @SerializedName("TipAmount")
    private BigDecimal mTipAmount;
    /**
     * Parceled through the helper's date methods as the fifth value, right after the four amounts.
     */
    @SerializedName("TransactionDateTime")
    private Date mDate;
    @SerializedName("CurrencyCode")
    private String mCurrencyCode;
    @SerializedName("CustomerPresent")
    private CustomerPresence mCustomerPresence;
    @SerializedName("EntryMode")
    private PaymentEntryMode mPaymentEntryMode;
    @SerializedName("IndustryType")
    private IndustryType mIndustryType;
    @SerializedName("TransactionCode")
    private TransactionCode mTransactionCode;
    @SerializedName("EmployeeId")
    private String mEmployeeId;
    @SerializedName("LaneId")
    private String mLaneId;
    @SerializedName("CampaignId")
    private String mCampaignId;
    @SerializedName("Reference")
    private String mReference;
    @SerializedName("OrderNumber")
    private String mOrderNumber;
    @SerializedName("InvoiceNumber")
    private String mInvoiceNumber;
    @SerializedName("AccountType")
    private AccountType mAccountType;
    /**
     * The JSON key is the lower-case "signatureCaptured". The field is a primitive, so it is false
     * when never set and can never be null.
     */
    @SerializedName("signatureCaptured")
    private boolean mWasSignatureCaptured;
    @SerializedName("Level2Data")
    private Level2Data mLevel2Data;
    /**
     * Parceled as a typed list: each element is written through LineItem's own Parcelable code and
     * rebuilt with LineItem.CREATOR.
     */
    @SerializedName("LineItemDetails")
    private List<LineItem> mLineItemDetails;
    @SerializedName("ScoreThreshold")
    private String mScoreThreshold;
    @SerializedName("tlv")
    private String mTlv;
    @SerializedName("CardholderAuthenticationEntity")
    private CardholderAuthenticationEntity mCardholderAuthenticationEntity;


    public TransactionData() {
    }

    /**
     * Must read in exactly the order writeToParcel writes. mTransactionCode is read before
     * mIndustryType, although the fields are declared the other way round.
     * mCardholderAuthenticationEntity, declared last, is also read last. Any new value belongs at
     * the end of both methods.
     */
    protected TransactionData(Parcel in) {
        mAmount = iM3ParcelHelper.readBigDecimal(in);
        mCashBackAmount = iM3ParcelHelper.readBigDecimal(in);
        mFeeAmount = iM3ParcelHelper.readBigDecimal(in);
        mTipAmount = iM3ParcelHelper.readBigDecimal(in);
        mDate = iM3ParcelHelper.readDate(in);
        mCustomerPresence = iM3ParcelHelper.readEnum(in, CustomerPresence.class);
        mPaymentEntryMode = iM3ParcelHelper.readEnum(in, PaymentEntryMode.class);
        mTransactionCode = iM3ParcelHelper.readEnum(in, TransactionCode.class);
        mIndustryType = iM3ParcelHelper.readEnum(in, IndustryType.class);
        mAccountType = iM3ParcelHelper.readEnum(in, AccountType.class);
        mCurrencyCode = in.readString();
        mEmployeeId = in.readString();
        mLaneId = in.readString();
        mCampaignId = in.readString();
        mReference = in.readString();
        mOrderNumber = in.readString();
        mInvoiceNumber = in.readString();
        mWasSignatureCaptured = iM3ParcelHelper.readBoolean(in);
        mLevel2Data = in.readParcelable(Level2Data.class.getClassLoader());
        // createTypedArrayList returns a new ArrayList, or null when the writer passed a null
        // list, so getLineItemDetails can return null after a round trip.
        mLineItemDetails = in.createTypedArrayList(LineItem.CREATOR);
        mScoreThreshold = in.readString();
        mTlv = in.readString();
        mCardholderAuthenticationEntity = iM3ParcelHelper.readEnum(in, CardholderAuthenticationEntity.class);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here has its counterpart at the same position in the Parcel constructor. For
        // example, the fifth value is the date, so inserting a write before it would make the
        // reader take the new value as the date.
        iM3ParcelHelper.writeBigDecimal(dest, mAmount);
        iM3ParcelHelper.writeBigDecimal(dest, mCashBackAmount);
        iM3ParcelHelper.writeBigDecimal(dest, mFeeAmount);
        iM3ParcelHelper.writeBigDecimal(dest, mTipAmount);
        iM3ParcelHelper.writeDate(dest, mDate);
        iM3ParcelHelper.writeEnum(dest, mCustomerPresence);
        iM3ParcelHelper.writeEnum(dest, mPaymentEntryMode);
        iM3ParcelHelper.writeEnum(dest, mTransactionCode);
        iM3ParcelHelper.writeEnum(dest, mIndustryType);
        iM3ParcelHelper.writeEnum(dest, mAccountType);
        dest.writeString(mCurrencyCode);
        dest.writeString(mEmployeeId);
        dest.writeString(mLaneId);
        dest.writeString(mCampaignId);
        dest.writeString(mReference);
        dest.writeString(mOrderNumber);
        dest.writeString(mInvoiceNumber);
        iM3ParcelHelper.writeBoolean(dest, mWasSignatureCaptured);
        // A null Level2Data is allowed; writeParcelable records the null and readParcelable
        // returns null.
        dest.writeParcelable(mLevel2Data, flags);
        dest.writeTypedList(mLineItemDetails);
        dest.writeString(mScoreThreshold);
        dest.writeString(mTlv);
        iM3ParcelHelper.writeEnum(dest, mCardholderAuthenticationEntity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static entry point the platform uses to unmarshal a TransactionData, delegating to the
     * protected constructor.
     */
    public static final Creator<TransactionData> CREATOR = new Creator<TransactionData>() {
        @Override
        public TransactionData createFromParcel(Parcel in) {
            return new TransactionData(in);
        }

        @Override
        public TransactionData[] newArray(int size) {
            return new TransactionData[size];
        }
    };

    public BigDecimal getAmount() {
        return mAmount;
    }

    public void setAmount(BigDecimal amount) {
        mAmount = amount;
    }

    public BigDecimal getCashBackAmount() {
        return mCashBackAmount;
    }

    public void setCashBackAmount(BigDecimal cashBackAmount) {
        mCashBackAmount = cashBackAmount;
    }

    public BigDecimal getFeeAmount() {
        return mFeeAmount;
    }

    public void setFeeAmount(BigDecimal feeAmount) {
        mFeeAmount = feeAmount;
    }

    public BigDecimal getTipAmount() {
        return mTipAmount;
    }

    public void setTipAmount(BigDecimal tipAmount) {
        mTipAmount = tipAmount;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public CustomerPresence getCustomerPresence() {
        return mCustomerPresence;
    }

    public void setCustomerPresence(CustomerPresence customerPresence) {
        mCustomerPresence = customerPresence;
    }

    public PaymentEntryMode getPaymentEntryMode() {
        return mPaymentEntryMode;
    }

    public void setPaymentEntryMode(PaymentEntryMode paymentEntryMode) {
        mPaymentEntryMode = paymentEntryMode;
    }

    public TransactionCode getTransactionCode() {
        return mTransactionCode;
    }

    public void setTransactionCode(TransactionCode transactionCode) {
        mTransactionCode = transactionCode;
    }

    public IndustryType getIndustryType() {
        return mIndustryType;
    }

    public void setIndustryType(IndustryType industryType) {
        mIndustryType = industryType;
    }

    public AccountType getAccountType() {
        return mAccountType;
    }

    public void setAccountType(AccountType accountType) {
        mAccountType = accountType;
    }

    /**
     * Returns the fixed discriminator. There is no setter because the field is final.
     */
    public String getType() {
        return mType;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        mCurrencyCode = currencyCode;
    }

    public String getEmployeeId() {
        return mEmployeeId;
    }

    public void setEmployeeId(String employeeId) {
        mEmployeeId = employeeId;
    }

    public String getLaneId() {
        return mLaneId;
    }

    public void setLaneId(String laneId) {
        mLaneId = laneId;
    }

    public String getCampaignId() {
        return mCampaignId;
    }

    public void setCampaignId(String campaignId) {
        mCampaignId = campaignId;
    }

    public String getReference() {
        return mReference;
    }

    public void setReference(String reference) {
        mReference = reference;
    }

    public String getOrderNumber() {
        return mOrderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        mOrderNumber = orderNumber;
    }

    public String getInvoiceNumber() {
        return mInvoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        mInvoiceNumber = invoiceNumber;
    }

    public boolean getWasSignatureCaptured() {
        return mWasSignatureCaptured;
    }

    public void setWasSignatureCaptured(boolean wasSignatureCaptured) {
        mWasSignatureCaptured = wasSignatureCaptured;
    }

    public Level2Data getLevel2Data() {
        return mLevel2Data;
    }

    public void setLevel2Data(Level2Data level2Data) {
        mLevel2Data = level2Data;
    }

    /**
     * Returns the list this object holds, not a copy, so a caller that changes it also changes
     * what is serialized and parceled.
     */
    public List<LineItem> getLineItemDetails() {
        return mLineItemDetails;
    }

    /**
     * Keeps the caller's list reference, so later changes made by the caller show up here too.
     */
    public void setLineItemDetails(List<LineItem> lineItemDetails) {
        mLineItemDetails = lineItemDetails;
    }

    public String getScoreThreshold() {
        return mScoreThreshold;
    }

    public void setScoreThreshold(String scoreThreshold) {
        mScoreThreshold = scoreThreshold;
    }

    public String getTlv() {
        return mTlv;
    }

    public void setTlv(String tlv) {
        mTlv = tlv;
    }

    public CardholderAuthenticationEntity getCardholderAuthenticationEntity() {
        return mCardholderAuthenticationEntity;
    }

    /**
     * Stored as given. Null is accepted and is parceled through the helper's enum writer like the
     * other enums.
     */
    public void setCardholderAuthenticationEntity(CardholderAuthenticationEntity authenticationEntity) {
        mCardholderAuthenticationEntity = authenticationEntity;
    }
}
