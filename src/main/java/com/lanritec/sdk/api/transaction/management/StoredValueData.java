package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.transaction.CvResult;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * The StoredValue or gift card data is received in a StoredValueResponse object. The StoredValue node exists in
 * multiple transaction response messages, such as the failed or successful responses from a sale transaction.
 *
 */
public class StoredValueData implements Parcelable {
    /**
     * The gift card restriction value can be used to validate the type of account.  This value is typically a
     * bin range with a corresponding entity and location.
     */
    @SerializedName("CardRestrictionValue")
    private String mCardRestrictionValue;
    /**
     * The CardStatus will be either True for a successful response or False for a card transaction that has been
     * not approved.  When set to False, the Exception element is returned to explain the reason for failure.
     */
    @SerializedName("CardStatus")
    private String mCardStatus;
    /**
     * The CVResult is a transaction return value that defines the results of any
     * Card Verification Value provided in the request.
     */
    @SerializedName("CVResult")
    private CvResult mCvResult;
    /**
     * The new balance on the gift card after this transaction has been completed.
     */
    @SerializedName("NewBalance")
    private BigDecimal mNewBalance;
    /**
     * The order ID returned when a unique order number is not provided in the request.
     */
    @SerializedName("OrderId")
    private String mOrderId;
    /**
     * The previous balance is the amount on the gift card before a transaction has been completed.
     */
    @SerializedName("PreviousBalance")
    private BigDecimal mPreviousBalance;

    public StoredValueData() {
    }

    /**
     * Reads restriction value, order id, status, CV result, new balance, previous balance. This is
     * not the order the fields are declared in, but it must stay equal to the order in
     * writeToParcel.
     */
    private StoredValueData(final Parcel source) {
        mCardRestrictionValue = source.readString();
        mOrderId = source.readString();
        mCardStatus = source.readString();
        mCvResult = iM3ParcelHelper.readEnum(source, CvResult.class);

        // Balances are parsed from their string form, which keeps their scale. A null string means
        // the balance was not present and reads back as null.
        final String newBalance = source.readString();
        mNewBalance = newBalance == null ? null : new BigDecimal(newBalance);
        final String previousBalance = source.readString();
        mPreviousBalance = previousBalance == null ? null : new BigDecimal(previousBalance);
    }

    /**
     * The order here is the parcel layout; it must match the private constructor.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeString(mCardRestrictionValue);
        parcel.writeString(mOrderId);
        parcel.writeString(mCardStatus);
        iM3ParcelHelper.writeEnum(parcel, mCvResult);

        // A null balance is written as a null string, so after a round trip it reads back as null
        // and a missing balance stays distinct from a zero balance.
        parcel.writeString(mNewBalance == null ? null : mNewBalance.toString());
        parcel.writeString(mPreviousBalance == null ? null : mPreviousBalance.toString());
    }

    public static final Creator<StoredValueData> CREATOR = new Creator<StoredValueData>() {
        @Override
        public StoredValueData createFromParcel(Parcel parcel) {
            return new StoredValueData(parcel);
        }

        @Override
        public StoredValueData[] newArray(int i) {
            return new StoredValueData[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCardRestrictionValue() {
        return mCardRestrictionValue;
    }

    public void setCardRestrictionValue(final String cardRestrictionValue) {
        mCardRestrictionValue = cardRestrictionValue;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(final String orderId) {
        mOrderId = orderId;
    }

    public String getCardStatus() {
        return mCardStatus;
    }

    public void setCardStatus(final String cardStatus) {
        mCardStatus = cardStatus;
    }

    public CvResult getCvResult() {
        return mCvResult;
    }

    public void setCvResult(final CvResult cvResult) {
        mCvResult = cvResult;
    }

    public BigDecimal getNewBalance() {
        return mNewBalance;
    }

    public void setNewBalance(final BigDecimal newBalance) {
        mNewBalance = newBalance;
    }

    public BigDecimal getPreviousBalance() {
        return mPreviousBalance;
    }

    public void setPreviousBalance(final BigDecimal previousBalance) {
        mPreviousBalance = previousBalance;
    }
}
