package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/**
 * The whole transaction in the format asked for by TransactionDetailFormat.
 */
public class CompleteTransaction implements Parcelable {

    @SerializedName("SerializedTransaction")
    private String mSerializedTransaction;

    @SerializedName("CWSTransaction")
    private String mCWSTransaction;

    public CompleteTransaction() {
    }

    protected CompleteTransaction(Parcel in) {
        mSerializedTransaction = in.readString();
        mCWSTransaction = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSerializedTransaction);
        dest.writeString(mCWSTransaction);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CompleteTransaction> CREATOR = new Creator<CompleteTransaction>() {
        @Override
        public CompleteTransaction createFromParcel(Parcel in) {
            return new CompleteTransaction(in);
        }

        @Override
        public CompleteTransaction[] newArray(int size) {
            return new CompleteTransaction[size];
        }
    };

    public String getSerializedTransaction() {
        return mSerializedTransaction;
    }

    public void setSerializedTransaction(String serializedTransaction) {
        mSerializedTransaction = serializedTransaction;
    }

    public String getCWSTransaction() {
        return mCWSTransaction;
    }

    public void setCWSTransaction(String cWSTransaction) {
        mCWSTransaction = cWSTransaction;
    }
}
