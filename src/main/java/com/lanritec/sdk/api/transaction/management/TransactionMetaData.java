/*
 * Carries a transaction summary (card type, masked PAN, ids, amount and state) that Gson fills
 * from JSON and Android passes by Parcel through CREATOR. writeToParcel and the private
 * constructor must keep the same field order. Only six strings, the amount and the state are
 * parceled, so the class/type pair and the date time come back null on a parceled copy.
 */
package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.api.transaction.TransactionState;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;

public class TransactionMetaData extends BaseRequestComponent implements Parcelable {

    @SerializedName("TransactionClassTypePair")
    private Object mTransactionClassTypePair;

    @SerializedName("TransactionDateTime")
    private Date mTransactionDateTime;

    @SerializedName("CardType")
    private String mCardType;

    @SerializedName("MaskedPAN")
    private String mMaskedPan;

    @SerializedName("SequenceNumber")
    private String mSequenceNumber;

    @SerializedName("ServiceId")
    private String mServiceId;

    @SerializedName("TransactionId")
    private String mTransactionId;

    @SerializedName("WorkflowId")
    private String mWorkflowId;

    @SerializedName("Amount")
    private BigDecimal mAmount;

    @SerializedName("TransactionState")
    private TransactionState mTransactionState;

    public TransactionMetaData(){
        //default for use with GSON deserialization.
    }

    /**
     * Parcel Constructor.
     * @param in parcel to reconstruct data from.
     */
    private TransactionMetaData(Parcel in){
        // Reads mirror writeToParcel: six strings in order, then the amount string, then the enum.
        mCardType = in.readString();
        mMaskedPan = in.readString();
        mSequenceNumber = in.readString();
        mServiceId = in.readString();
        mTransactionId = in.readString();
        mWorkflowId = in.readString();
        // The amount always arrives as a decimal string, because the writer replaces null with
        // "0". A null amount therefore comes back as BigDecimal.ZERO, and null cannot be told
        // apart from zero after parceling.
        mAmount = new BigDecimal(in.readString());
        mTransactionState = iM3ParcelHelper.readEnum(in,TransactionState.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCardType);
        dest.writeString(mMaskedPan);
        dest.writeString(mSequenceNumber);
        dest.writeString(mServiceId);
        dest.writeString(mTransactionId);
        dest.writeString(mWorkflowId);
        // toString may use exponent form; for example, 1000 with scale -3 gives "1E+3". new
        // BigDecimal parses that back to the same value and scale, so non-null amounts round-trip
        // exactly.
        dest.writeString(mAmount == null ? BigDecimal.ZERO.toString() : mAmount.toString());
        iM3ParcelHelper.writeEnum(dest,mTransactionState);
    }

    /**
     * Android reaches the private parcel constructor through this public static CREATOR field;
     * newArray supplies typed arrays.
     */
    public static final Creator<TransactionMetaData> CREATOR = new Creator<TransactionMetaData>() {
        @Override
        public TransactionMetaData createFromParcel(Parcel source) {
            return new TransactionMetaData(source);
        }

        @Override
        public TransactionMetaData[] newArray(int size) {
            return new TransactionMetaData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public BigDecimal getAmount(){
        return mAmount;
    }

    public void setAmount(BigDecimal mAmount) {
        this.mAmount = mAmount;
    }

    public String getCardType() {
        return mCardType;
    }

    public void setCardType(String mCardType) {
        this.mCardType = mCardType;
    }

    public String getMaskedPan() {
        return mMaskedPan;
    }

    public void setMaskedPan(String mMaskedPan) {
        this.mMaskedPan = mMaskedPan;
    }

    public String getSequenceNumber() {
        return mSequenceNumber;
    }

    public void setSequenceNumber(String mSequenceNumber) {
        this.mSequenceNumber = mSequenceNumber;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public void setServiceId(String mServiceId) {
        this.mServiceId = mServiceId;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String mTransactionId) {
        this.mTransactionId = mTransactionId;
    }

    public String getWorkflowId() {
        return mWorkflowId;
    }

    public void setWorkflowId(String mWorkflowId) {
        this.mWorkflowId = mWorkflowId;
    }

    public TransactionState getTransactionState() {
        return mTransactionState;
    }

    public void setTransactionState(TransactionState mTransactionState) {
        this.mTransactionState = mTransactionState;
    }

    /**
     * Typed as Object, so Gson yields its generic map or list form. The field is not parceled.
     */
    public Object getTransactionClassTypePair() {
        return mTransactionClassTypePair;
    }

    public void setTransactionClassTypePair(Object mTransactionClassTypePair) {
        this.mTransactionClassTypePair = mTransactionClassTypePair;
    }

    /**
     * Returns the stored Date reference, not a copy. The field is not parceled, so it is null on
     * an instance built from a Parcel.
     */
    public Date getTransactionDateTime() {
        return mTransactionDateTime;
    }

    public void setTransactionDateTime(Date mTransactionDateTime) {
        this.mTransactionDateTime = mTransactionDateTime;
    }
}
