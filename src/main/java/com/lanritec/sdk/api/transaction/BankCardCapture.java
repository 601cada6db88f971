/*
 * Request component holding a $type string, a transaction id, an amount and a tip as BigDecimal,
 * and nested Addendum and TenderData objects, which Gson maps from the JSON keys on the
 * annotations. The Parcelable methods write and read the six fields in one shared order. The
 * BigDecimal values pass through iM3ParcelHelper, and the nested objects go through as
 * Parcelables.
 */
package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * Class representing the BankCardCapture Object
 * <p/>
 * Object ID: BankCardCapture
 */
public class BankCardCapture extends BaseRequestComponent implements Parcelable {

    /**
     * Gson writes this under the literal JSON key $type; the value is stored and parcelled like
     * any other string.
     */
    @SerializedName("$type")
    private String mType;

    @SerializedName("TransactionId")
    private String mTransactionId;

    @SerializedName("Amount")
    private BigDecimal mAmount;

    @SerializedName("TipAmount")
    private BigDecimal mTipAmount;

    @SerializedName("Addendum")
    private Addendum mAddendum;

    @SerializedName("TenderData")
    private TenderData mTenderData;

    // Public Constructor
    public BankCardCapture() {}

    // Parcelling Constructor
    protected BankCardCapture(Parcel in) {
        mType = in.readString();
        mTransactionId = in.readString();
        // Both BigDecimal fields go through the helper and must be read in the order writeToParcel
        // writes them: amount first, then tip.
        mAmount = iM3ParcelHelper.readBigDecimal(in);
        mTipAmount = iM3ParcelHelper.readBigDecimal(in);
        // Each nested read names its own class loader so the matching CREATOR is found; the
        // Addendum read must stay ahead of TenderData to match the writes.
        mAddendum = in.readParcelable(Addendum.class.getClassLoader());
        mTenderData = in.readParcelable(TenderData.class.getClassLoader());
    }

    // Parcelable Methods
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeString(mTransactionId);
        iM3ParcelHelper.writeBigDecimal(dest, mAmount);
        iM3ParcelHelper.writeBigDecimal(dest, mTipAmount);
        // The incoming flags are passed down so the nested Addendum and TenderData are written
        // with the same flags as this object.
        dest.writeParcelable(mAddendum, flags);
        dest.writeParcelable(mTenderData, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Parcelable Creator
    public static final Creator<BankCardCapture> CREATOR = new Creator<BankCardCapture>() {
        @Override
        public BankCardCapture createFromParcel(Parcel in) {
            return new BankCardCapture(in);
        }

        @Override
        public BankCardCapture[] newArray(int size) {
            return new BankCardCapture[size];
        }
    };

    // Accessors

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String mTransactionId) {
        this.mTransactionId = mTransactionId;
    }

    public BigDecimal getAmount() {
        return mAmount;
    }

    public void setAmount(BigDecimal mAmount) {
        this.mAmount = mAmount;
    }

    public BigDecimal getTipAmount() {
        return mTipAmount;
    }

    public void setTipAmount(BigDecimal mTipAmount) {
        this.mTipAmount = mTipAmount;
    }

    public Addendum getAddendum() {
        return mAddendum;
    }

    public void setAddendum(Addendum mAddendum) {
        this.mAddendum = mAddendum;
    }

    public TenderData getTenderData() {
        return mTenderData;
    }

    public void setTenderData(TenderData mTenderData) {
        this.mTenderData = mTenderData;
    }
}
