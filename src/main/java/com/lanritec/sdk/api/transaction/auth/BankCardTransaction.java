/*
 * Holds the bank card transaction that a request sends, both as JSON through Gson's SerializedName
 * keys and between Android components as a Parcel. The type string is fixed to one literal in both
 * constructors and is never parcelled, so each side rebuilds it rather than carrying it. The
 * transaction id is transient, so it crosses a Parcel but stays out of the JSON body.
 * writeToParcel writes the four data objects and the id, and the Parcel constructor reads them
 * back in the same sequence.
 */
package com.lanritec.sdk.api.transaction.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.api.config.ApplicationConfigurationData;
import com.lanritec.sdk.api.transaction.TenderData;
import com.lanritec.sdk.api.transaction.TransactionData;
import com.google.gson.annotations.SerializedName;

/**
 * A bankcard transaction, consisting of application configuration data, data about
 * the transaction and the card tender, and the application attended data.
 *
 * The transaction id is not serialized into the request body.
 */
public class BankCardTransaction extends BaseRequestComponent implements Parcelable {

    /**
     * Final and given the same literal by both constructors; it is serialized under the $type key
     * but has no setter and no Parcel slot.
     */
    @SerializedName("$type")
    private final String mType;

    @SerializedName("ApplicationConfigurationData")
    private ApplicationConfigurationData mApplicationConfigurationData;

    @SerializedName("TenderData")
    private TenderData mTenderData;

    @SerializedName("TransactionData")
    private TransactionData mTransactionData;

    /**
     * Typed as TransactionData like mTransactionData, which is why the Parcel constructor reads it
     * with the TransactionData class loader.
     */
    @SerializedName("ApplicationAttended")
    private TransactionData mApplicationAttended;

    // Kept out of the JSON body
    private transient String mTransactionId;

    public BankCardTransaction() {
        mType = "BankcardTransactionPro,http://schemas.lanritec.com/CWS/v2.0/Transactions/Bankcard/Pro";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: configuration, tender,
     * transaction data, application attended, then id. Reordering one side without the other gives each field the wrong
     * value.
     */
    protected BankCardTransaction(Parcel in) {
        // The type is not in the Parcel, so it is restored from the constant here; a changed
        // literal must also be changed in the no-arg constructor and in getType.
        mType = "BankcardTransactionPro,http://schemas.lanritec.com/CWS/v2.0/Transactions/Bankcard/Pro";
        // A field that was null when written comes back as null, since writeParcelable records a
        // null marker for it.
        mApplicationConfigurationData = in.readParcelable(ApplicationConfigurationData.class.getClassLoader());
        mTenderData = in.readParcelable(TenderData.class.getClassLoader());
        mTransactionData = in.readParcelable(TransactionData.class.getClassLoader());
        mApplicationAttended = in.readParcelable(TransactionData.class.getClassLoader());
        mTransactionId = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances and arrays on the receiving
     * side.
     */
    public static final Creator<BankCardTransaction> CREATOR = new Creator<BankCardTransaction>() {
        @Override
        public BankCardTransaction createFromParcel(Parcel in) {
            return new BankCardTransaction(in);
        }

        @Override
        public BankCardTransaction[] newArray(int size) {
            return new BankCardTransaction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mApplicationConfigurationData, flags);
        dest.writeParcelable(mTenderData, flags);
        dest.writeParcelable(mTransactionData, flags);
        dest.writeParcelable(mApplicationAttended, flags);
        // Written even though the field is transient, so the id survives a Parcel round trip while
        // it stays out of the JSON.
        dest.writeString(mTransactionId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getType() {
        // Returns the literal directly instead of mType; both hold the same text.
        return "BankcardTransactionPro,http://schemas.lanritec.com/CWS/v2.0/Transactions/Bankcard/Pro";
    }

    public ApplicationConfigurationData getApplicationConfigurationData() {
        return mApplicationConfigurationData;
    }

    public void setApplicationConfigurationData(
            ApplicationConfigurationData configData) {
        mApplicationConfigurationData = configData;
    }

    public TenderData getTenderData() {
        return mTenderData;
    }

    public void setTenderData(TenderData tenderData) {
        mTenderData = tenderData;
    }

    public TransactionData getTransactionData() {
        return mTransactionData;
    }

    public void setTransactionData(TransactionData transactionData) {
        mTransactionData = transactionData;
    }

    public TransactionData getApplicationAttended() {
        return mApplicationAttended;
    }

    public void setApplicationAttended(TransactionData applicationAttended) {
        mApplicationAttended = applicationAttended;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }
}
