package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.transaction.TransactionState;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The MetaData object is used to display data about a submitted transaction. For more information
 * regarding the individual property details, refer to the two objects on which MetaData is based:
 * TransactionInformation and BankCardTransactionInformation.
 * MetaData is returned as the nested meta data result node in the Transactions
 * report.
 * <p>
 * A significant number of the child properties received in the MetaData object
 * may not have values specified at the time of a transaction (e.g. the
 * CapturedDate will possibly be null for a sale if the order has not yet had a
 * capture).
 * <p>
 * Transactions may be referenced in other transactions. In that event, the
 * original transaction id and workflow id must be supplied to the referencing
 * transaction. For example, a captured sale transaction must supply its ID and
 * workflow ID to the return, or void transaction requests that apply to that
 * captured sale.
 *
 */
public class MetaData implements Parcelable {

    /**
     * The amount of the transaction. This is returned in the LocalCurrencyCode of
     * the sale. Several APIs refer to this amount in other requests. For example,
     * a full capture or a return must specify the same amount as the sale in the
     * CaptureResponse and ReturnResponse.
     */
    @SerializedName("Amount")
    private BigDecimal mAmount;
    /**
     * The masked account number of the card used for the transaction.
     */
    @SerializedName("MaskedPAN")
    private String mMaskedPan;
    /**
     * The payment brand of the account number used for the transaction.
     */
    @SerializedName("CardType")
    private String mCardType;
    /**
     * The sequence number of the captured transaction. Optional.
     */
    @SerializedName("SequenceNumber")
    private String mSequenceNumber;
    /**
     * The ServiceID is required and is returned in the TransactionInformation of
     * the individual transaction. Both the ServiceID and ServiceKey are unique
     * values that identify the transaction. For more information regarding these
     * transaction keys, refer to ServiceKey.The ServiceID is also alternately used
     * with ServiceKey to identify transactions in other CWS API requests. For
     * example, the CaptureRequest uses a ReferenceData object that supports the
     * transaction ServiceId or ServiceKey, but not both.
     */
    @SerializedName("ServiceId")
    private String mServiceId;
    /**
     * The client’s identifier for the transaction. It must be unique for all
     * transactions submitted for that date. The client supplies this identifier
     * which must be unique to all transactions submitted in that day. This and the
     * ApplicationProfileId together must be unique for all transactions submitted
     * in the same day.
     */
    @SerializedName("TransactionId")
    private String mTransactionId;
    /**
     * This is also referred to as the TransactionWorkflowId. It is an identifier
     * used to associate together the multiple parts of a multi-part credit-card
     * transaction. In other transaction requests, the WorkflowId is used along
     * with the TransactionId to identify a transaction, which is an original
     * transaction associated within the request. When identifying that original
     * transaction, the WorkflowId and TransactionId must both be supplied.
     */
    @SerializedName("WorkflowId")
    private String mWorkflowId;
    /**
     * The Date/Time of the transaction.
     */
    @SerializedName("TransactionDateTime")
    private Date mTransactionDateTime;
    /**
     * TransactionType and TransactionClass define the fields returned in the
     * BankCardTransactionInformation and AuthorizationResponse objects.
     * TransactionType applies mainly to bankcard and represents the type of
     * bankcard transaction requested. For more information, refer to the
     * TransactionType Enumeration. TransactionClass applies to gift card
     * transactions. For more information, refer to the TransactionClass
     * Enumeration.
     */
    @SerializedName("TransactionClassTypePair")
    private TransactionClassTypePair mTransactionClassTypePair;
    /**
     * This is a status that defines the last-known state of the transaction. These
     * states include “Authorized”, “Completed”, etc.
     */
    @SerializedName("TransactionState")
    private TransactionState mTransactionState;

    /**
     * Empty constructor for Gson and for callers that fill the fields through the setters.
     */
    public MetaData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Parcel data carries no
     * field names, so adding, removing or reordering a field must be done on both sides.
     */
    private MetaData(final Parcel source) {
        mAmount = iM3ParcelHelper.readBigDecimal(source);
        mMaskedPan = source.readString();
        mCardType = source.readString();
        mSequenceNumber = source.readString();
        mServiceId = source.readString();
        mTransactionId = source.readString();
        mWorkflowId = source.readString();
        // A presence flag precedes the transaction date, so a missing date comes back as null.
        mTransactionDateTime = source.readByte() != 0 ? new Date(source.readLong()) : null;
        // Uses the class loader of TransactionClassTypePair so the framework can find and build
        // that Parcelable class when reading.
        mTransactionClassTypePair = source.readParcelable(TransactionClassTypePair.class.getClassLoader());
        mTransactionState = iM3ParcelHelper.readEnum(source, TransactionState.class);
    }

    /**
     * Required by the Parcelable contract. Both methods build MetaData objects through the private
     * parcel constructor.
     */
    public static final Creator<MetaData> CREATOR = new Creator<MetaData>() {
        @Override
        public MetaData createFromParcel(final Parcel parcel) {
            return new MetaData(parcel);
        }

        @Override
        public MetaData[] newArray(final int i) {
            return new MetaData[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the parcel layout that the private constructor reads back,
     * field by field.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        iM3ParcelHelper.writeBigDecimal(parcel, mAmount);
        parcel.writeString(mMaskedPan);
        parcel.writeString(mCardType);
        parcel.writeString(mSequenceNumber);
        parcel.writeString(mServiceId);
        parcel.writeString(mTransactionId);
        parcel.writeString(mWorkflowId);
        // Parcel.writeLong cannot take null, so a presence flag is written first and the
        // milliseconds only follow when a date is set.
        parcel.writeByte((byte) (mTransactionDateTime == null ? 0 : 1));
        if (mTransactionDateTime != null) {
            parcel.writeLong(mTransactionDateTime.getTime());
        }
        // Flags of 0 are passed to the nested object; it is read back with readParcelable in the
        // constructor.
        parcel.writeParcelable(mTransactionClassTypePair, 0);
        iM3ParcelHelper.writeEnum(parcel, mTransactionState);
    }

    public BigDecimal getAmount() {
        return mAmount;
    }

    public void setAmount(final BigDecimal amount) {
        mAmount = amount;
    }

    public String getMaskedPan() {
        return mMaskedPan;
    }

    public void setMaskedPan(final String maskedPan) {
        mMaskedPan = maskedPan;
    }

    public String getCardType() {
        return mCardType;
    }

    public void setCardType(final String cardType) {
        mCardType = cardType;
    }

    public String getSequenceNumber() {
        return mSequenceNumber;
    }

    public void setSequenceNumber(final String sequenceNumber) {
        mSequenceNumber = sequenceNumber;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public void setServiceId(final String serviceId) {
        mServiceId = serviceId;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(final String transactionId) {
        mTransactionId = transactionId;
    }

    public String getWorkflowId() {
        return mWorkflowId;
    }

    public void setWorkflowId(final String workflowId) {
        mWorkflowId = workflowId;
    }

    public Date getTransactionDateTime() {
        return mTransactionDateTime;
    }

    public void setTransactionDateTime(final Date transactionDateTime) {
        mTransactionDateTime = transactionDateTime;
    }

    public TransactionClassTypePair getTransactionClassTypePair() {
        return mTransactionClassTypePair;
    }

    public void setTransactionClassTypePair(final TransactionClassTypePair transactionClassTypePair) {
        mTransactionClassTypePair = transactionClassTypePair;
    }

    public TransactionState getTransactionState() {
        return mTransactionState;
    }

    public void setTransactionState(final TransactionState transactionState) {
        mTransactionState = transactionState;
    }
}
