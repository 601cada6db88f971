package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.api.transaction.CaptureState;
import com.lanritec.sdk.api.transaction.CardType;
import com.lanritec.sdk.api.transaction.TransactionState;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The QueryTransactionsParameters give the ability to retrieve one or more transactions for a given merchant
 * profile.  Along with specifying one or more ServiceIds and/or ServiceKeys,
 * certain optional filter properties can be used with these transactions.
 *
 */

public class QueryTransactionsParameters extends BaseRequestComponent implements Parcelable {
    /**
     * The transaction amount in local currency.
     */
    @SerializedName("Amounts")
    private List<BigDecimal> mAmounts;
    /**
     * A unique alphanumeric code defined by a payment network and returned to a
     * transaction authorizer when a charge has been approved.
     */
    @SerializedName("ApprovalCodes")
    private List<String> mApprovalCodes;
    /**
     * The batch that the transaction belongs to upon submission.
     */
    @SerializedName("BatchIds")
    private List<String> mBatchIds;
    /**
     * The current state of the captured transaction in the system.
     */
    @SerializedName("CaptureStates")
    private List<? extends Enum> mCaptureStates;
    /**
     * The card type of the captured transaction.
     */
    @SerializedName("CardTypes")
    private List<? extends Enum> mCardTypes;
    /**
     * Specifies the dates range when the payment transaction is captured, returned or voided.
     */
    @SerializedName("CaptureDateRange")
    private DateRange mCaptureDateRange;
    /**
     * The merchant profile identifiers that can be used to identify the credentials for the sub-level merchant
     * accounts associated with a transaction.
     */
    @SerializedName("MerchantProfileIds")
    private List<String> mMerchantProfileIds;
    /**
     * An order number that is a merchant-supplied identifier of the business
     * transaction.
     */
    @SerializedName("OrderNumbers")
    private List<String> mOrderNumbers;
    /**
     * The identifiers to specify on the retrieved transactions.  The query results must retrieve transactions
     * where ServiceId matches any one of the specified ServiceId values.
     */
    @SerializedName("ServiceIds")
    private List<String> mServiceIds;
    /**
     * The keys to specify on the retrieved transactions.  The query results must retrieve transactions
     * where ServiceKeys matches any one of the specified ServiceKey values.
     */
    @SerializedName("ServiceKeys")
    private List<String> mServiceKeys;
    /**
     * The query type as defined in the QueryType enumeration.
     */
    @SerializedName("queryType")
    private QueryType mQueryType;
    /**
     * The date range when the transactions occurred.
     */
    @SerializedName("TransactionDateRange")
    private DateRange mTransactionDateRange;
    /**
     * The transaction state that defines the last known status of the transaction.
     */
    @SerializedName("TransactionStates")
    private List<? extends Enum> mTransactionStates;
    /**
     * The unique client-specified identifiers of the transactions to retrieve.
     */
    @SerializedName("TransactionIds")
    private List<String> mTransactionIds;

    /**
     * Required by the Parcelable contract. It delegates to the private parcel constructor.
     */
    public static final Creator<QueryTransactionsParameters> CREATOR = new Creator<QueryTransactionsParameters>() {
        @Override
        public QueryTransactionsParameters createFromParcel(final Parcel parcel) {
            return new QueryTransactionsParameters(parcel);
        }

        @Override
        public QueryTransactionsParameters[] newArray(final int i) {
            return new QueryTransactionsParameters[i];
        }
    };

    public QueryTransactionsParameters() {
    }

    /**
     * Reads in the exact order writeToParcel writes: both date ranges, the query type, three enum
     * ordinal arrays, seven string lists, then the amounts.
     */
    private QueryTransactionsParameters(final Parcel in) {
        mCaptureDateRange = in.readParcelable(DateRange.class.getClassLoader());
        mTransactionDateRange = in.readParcelable(DateRange.class.getClassLoader());
        mQueryType = iM3ParcelHelper.readEnum(in, QueryType.class);

        // Each enum list is stored as its own size followed by an int array. Parcel.readIntArray
        // throws if the array's stored length does not equal this size, so writeToParcel must
        // write the same count.
        int length = in.readInt();
        int[] captureStates = new int[length];
        in.readIntArray(captureStates);
        // Ordinals are decoded against CaptureState. A list set with some other enum type comes
        // back as CaptureState constants, or fails on an ordinal out of range.
        mCaptureStates = getEnumListFromIntegerArray(CaptureState.values(), captureStates);

        length = in.readInt();
        int[] cardTypes = new int[length];
        in.readIntArray(cardTypes);
        // Decoded as CardType constants, whatever enum type the list held when it was written.
        mCardTypes = getEnumListFromIntegerArray(CardType.values(), cardTypes);

        length = in.readInt();
        int[] transactionStates = new int[length];
        in.readIntArray(transactionStates);
        // Decoded as TransactionState constants, whatever enum type the list held when it was
        // written.
        mTransactionStates = getEnumListFromIntegerArray(TransactionState.values(), transactionStates);

        // readStringList fills an existing list, so the lists are created first. A list written as
        // null is read back as an empty list, not null.
        mApprovalCodes = new ArrayList<String>();
        mBatchIds = new ArrayList<String>();
        mMerchantProfileIds = new ArrayList<String>();
        mOrderNumbers = new ArrayList<String>();
        mServiceIds = new ArrayList<String>();
        mServiceKeys = new ArrayList<String>();
        mTransactionIds = new ArrayList<String>();

        // These seven reads must follow the same order as the seven writeStringList calls.
        in.readStringList(mApprovalCodes);
        in.readStringList(mBatchIds);
        in.readStringList(mMerchantProfileIds);
        in.readStringList(mOrderNumbers);
        in.readStringList(mServiceIds);
        in.readStringList(mServiceKeys);
        in.readStringList(mTransactionIds);

        // Amounts travel as strings. new BigDecimal(String) restores the exact value and scale
        // written by toString, so "12.50" stays 12.50 with scale 2.
        List<String> amounts = new ArrayList<String>();
        in.readStringList(amounts);
        mAmounts = new ArrayList<BigDecimal>();
        for (final String amount : amounts) {
            mAmounts.add(new BigDecimal(amount));
        }
    }

    /**
     * The write order here is the layout the private constructor reads back.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeParcelable(mCaptureDateRange, 0);
        parcel.writeParcelable(mTransactionDateRange, 0);
        iM3ParcelHelper.writeEnum(parcel, mQueryType);

        // The count written must equal the length of the array that follows. A null list gives 0
        // and an empty array, which keeps the two in step.
        parcel.writeInt(mCaptureStates == null ? 0 : mCaptureStates.size());
        parcel.writeIntArray(getIntegerArrayFromEnumList(mCaptureStates));

        parcel.writeInt(mCardTypes == null ? 0 : mCardTypes.size());
        parcel.writeIntArray(getIntegerArrayFromEnumList(mCardTypes));

        parcel.writeInt(mTransactionStates == null ? 0 : mTransactionStates.size());
        parcel.writeIntArray(getIntegerArrayFromEnumList(mTransactionStates));

        parcel.writeStringList(mApprovalCodes);
        parcel.writeStringList(mBatchIds);
        parcel.writeStringList(mMerchantProfileIds);
        parcel.writeStringList(mOrderNumbers);
        parcel.writeStringList(mServiceIds);
        parcel.writeStringList(mServiceKeys);
        parcel.writeStringList(mTransactionIds);

        // A null amounts list is written as an empty list. Every element must be non-null, or
        // toString throws.
        List<String> amountsList = new ArrayList<String>();
        if (mAmounts != null) {
            for(final BigDecimal amount : mAmounts) {
                amountsList.add(amount.toString());
            }
        }
        parcel.writeStringList(amountsList);
    }

    /**
     * Maps each constant to its ordinal. Example: a list holding the constants at positions 0 and
     * 2 gives {0, 2}. A null list gives an empty array. A null element throws.
     */
    public static int[] getIntegerArrayFromEnumList(final List<? extends Enum> enumList) {
        final int[] enumOrdinals = new int[enumList == null ? 0 : enumList.size()];
        if (enumList != null && enumList.size() > 0) {
            int count = 0;
            for (final Enum enumValue : enumList) {
                enumOrdinals[count] = enumValue.ordinal();
                count++;
            }
        }

        return enumOrdinals;
    }

    /**
     * Turns ordinals back into constants of the given values() array. Example: {2} with a
     * three-constant enum yields its last constant. An ordinal outside the array throws
     * ArrayIndexOutOfBoundsException. Ordinals depend on declaration order, so reordering the enum
     * constants changes what a stored ordinal means.
     */
    public static List<Enum> getEnumListFromIntegerArray(final Enum[] enumList, final int[] integerArray) {
        final List<Enum> enumArray = new ArrayList<Enum>();
        if (integerArray != null && integerArray.length > 0) {
            for (int i = 0; i < integerArray.length; i++) {
                enumArray.add(enumList[integerArray[i]]);
            }
        }

        return enumArray;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<BigDecimal> getAmounts() {
        return mAmounts;
    }

    public void setAmounts(final List<BigDecimal> amounts) {
        mAmounts = amounts;
    }

    public List<String> getApprovalCodes() {
        return mApprovalCodes;
    }

    public void setApprovalCodes(final List<String> approvalCodes) {
        mApprovalCodes = approvalCodes;
    }

    public List<String> getBatchIds() {
        return mBatchIds;
    }

    public void setBatchIds(final List<String> batchIds) {
        mBatchIds = batchIds;
    }

    public List<String> getMerchantProfileIds() {
        return mMerchantProfileIds;
    }

    public void setMerchantProfileIds(final List<String> merchantProfileIds) {
        mMerchantProfileIds = merchantProfileIds;
    }

    public List<String> getOrderNumbers() {
        return mOrderNumbers;
    }

    public void setOrderNumbers(final List<String> orderNumbers) {
        mOrderNumbers = orderNumbers;
    }

    public List<? extends Enum> getCaptureStates() {
        return mCaptureStates;
    }

    public void setCaptureStates(final List<? extends Enum> captureStates) {
        mCaptureStates = captureStates;
    }

    public List<? extends Enum> getCardTypes() {
        return mCardTypes;
    }

    public void setCardTypes(final List<? extends Enum> cardTypes) {
        mCardTypes = cardTypes;
    }

    public List<String> getServiceIds() {
        return mServiceIds;
    }

    public void setServiceIds(final List<String> serviceIds) {
        mServiceIds = serviceIds;
    }

    public List<String> getServiceKeys() {
        return mServiceKeys;
    }

    public void setServiceKeys(final List<String> serviceKeys) {
        mServiceKeys = serviceKeys;
    }

    public QueryType getQueryType() {
        return mQueryType;
    }

    public void setQueryType(final QueryType queryType) {
        mQueryType = queryType;
    }

    public DateRange getCaptureDateRange() {
        return mCaptureDateRange;
    }

    public void setCaptureDateRange(final DateRange captureDateRange) {
        mCaptureDateRange = captureDateRange;
    }

    public DateRange getTransactionDateRange() {
        return mTransactionDateRange;
    }

    public void setTransactionDateRange(final DateRange transactionDateRange) {
        mTransactionDateRange = transactionDateRange;
    }

    public List<? extends Enum> getTransactionStates() {
        return mTransactionStates;
    }

    public void setTransactionStates(final List<? extends Enum> transactionStates) {
        mTransactionStates = transactionStates;
    }

    public List<String> getTransactionIds() {
        return mTransactionIds;
    }

    public void setTransactionIds(final List<String> transactionIds) {
        mTransactionIds = transactionIds;
    }
}
