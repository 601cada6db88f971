/*
 * Holds a net amount and a count for a settlement, serialized by Gson under NetAmount and Count.
 * Both are parceled in that same order: the BigDecimal through iM3ParcelHelper, then the int.
 */
package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * TransactionReturnTotal is used for ACH settlements.
 */
public class TransactionReturnTotal implements Parcelable {

    @SerializedName("NetAmount")
    private BigDecimal mNetAmount;
    /**
     * Primitive, so an unset count is 0 rather than null, and JSON without Count leaves it at 0.
     */
    @SerializedName("Count")
    private int mCount;

    public TransactionReturnTotal() {

    }

    /**
     * Reads the amount first and the count second, mirroring writeToParcel. Reversing the order on
     * either side would misread both values.
     */
    protected TransactionReturnTotal(Parcel in) {
        mNetAmount = iM3ParcelHelper.readBigDecimal(in);
        mCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        iM3ParcelHelper.writeBigDecimal(dest, mNetAmount);
        dest.writeInt(mCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TransactionReturnTotal> CREATOR = new Creator<TransactionReturnTotal>() {
        @Override
        public TransactionReturnTotal createFromParcel(Parcel in) {
            return new TransactionReturnTotal(in);
        }

        @Override
        public TransactionReturnTotal[] newArray(int size) {
            return new TransactionReturnTotal[size];
        }
    };

    /**
     * @return Final net settlement amount
     */
    public BigDecimal getNetAmount() {
        return mNetAmount;
    }

    public void setNetAmount(BigDecimal netAmount) {
        mNetAmount = netAmount;
    }

    /**
     * The number of ACH returns that were processed in this settlement.
     */
    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }
}
