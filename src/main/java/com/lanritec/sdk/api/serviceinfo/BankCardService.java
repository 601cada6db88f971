/*
 * Describes the capabilities and limits of one bankcard service: support flags, AvsData, tenders,
 * operations, batch and line-item maximums, a cutoff time and a purchase-card level. Gson fills it
 * from the SerializedName keys, and Android passes it between components through the Parcel
 * methods. Those methods write the fields in a fixed order of their own, which the private
 * constructor reads back. The class declares no public constructor, so CREATOR builds instances
 * from a Parcel, and the accessors add no checks.
 */
package com.lanritec.sdk.api.serviceinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class BankCardService implements Parcelable {
    public static final Parcelable.Creator<BankCardService> CREATOR
            = new Parcelable.Creator<BankCardService>() {
        public BankCardService createFromParcel(Parcel in) {
            return new BankCardService(in);
        }

        public BankCardService[] newArray(int size) {
            return new BankCardService[size];
        }
    };

    @SerializedName("EncryptionKey")
    private String mEncryptionKey;

    /**
     * The four support flags stay false when the JSON leaves them out.
     */
    @SerializedName("AlternativeMerchantData")
    private boolean mSupportsAlternativeMerchantData;

    @SerializedName("AutoBatch")
    private boolean mSupportsAutoBatch;

    @SerializedName("ManagedBilling")
    private boolean mSupportsManagedBilling;

    @SerializedName("MultiplePartialCapture")
    private boolean mSupportsMultiplePartialCapture;

    @SerializedName("AVSData")
    private AvsData mAvsData;

    @SerializedName("Tenders")
    private Tenders mTenders;

    @SerializedName("Operations")
    private Operations mOperations;

    @SerializedName("CutoffTime")
    private Date mCutoffTime;

    @SerializedName("ServiceId")
    private String mServiceId;

    @SerializedName("ServiceName")
    private String mServiceName;

    /**
     * Kept as a long and parcelled with writeLong and readLong, so the full range survives.
     */
    @SerializedName("MaximumBatchItems")
    private long mMaxBatchItems;

    @SerializedName("MaximumLineItems")
    private long mMaxLineItems;

    @SerializedName("PurchaseCardLevel")
    private PurchaseCardLevel mPurchaseCardLevel;

    /**
     * Reads in write order: the four boxed Boolean flags, the three nested Parcelables, the cutoff
     * as a long, two strings, the two maximums, and last the enum through iM3ParcelHelper. Any
     * change to writeToParcel must be mirrored here at the same position.
     */
    private BankCardService(Parcel parcel) {
        mSupportsAlternativeMerchantData = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mSupportsAutoBatch = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mSupportsManagedBilling = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mSupportsMultiplePartialCapture = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        // Each nested object is resolved with its own class's loader; a null written there comes
        // back null.
        mAvsData = parcel.readParcelable(AvsData.class.getClassLoader());
        mTenders = parcel.readParcelable(Tenders.class.getClassLoader());
        mOperations = parcel.readParcelable(Operations.class.getClassLoader());
        // A null cutoff was written as 0, so it reads back as new Date(0), the epoch, not null.
        mCutoffTime = new Date(parcel.readLong());
        mServiceId = parcel.readString();
        mServiceName = parcel.readString();
        mMaxBatchItems = parcel.readLong();
        mMaxLineItems = parcel.readLong();
        mPurchaseCardLevel = iM3ParcelHelper.readEnum(parcel, PurchaseCardLevel.class);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeValue boxes each flag with a type tag, so the constructor's readValue yields a
        // Boolean to cast and unbox.
        parcel.writeValue(mSupportsAlternativeMerchantData);
        parcel.writeValue(mSupportsAutoBatch);
        parcel.writeValue(mSupportsManagedBilling);
        parcel.writeValue(mSupportsMultiplePartialCapture);
        parcel.writeParcelable(mAvsData, 0);
        parcel.writeParcelable(mTenders, 0);
        parcel.writeParcelable(mOperations, 0);
        // Date is not Parcelable, so it travels as epoch milliseconds, and the null check avoids
        // calling getTime on a missing value.
        parcel.writeLong(mCutoffTime == null ? 0 : mCutoffTime.getTime());
        parcel.writeString(mServiceId);
        parcel.writeString(mServiceName);
        parcel.writeLong(mMaxBatchItems);
        parcel.writeLong(mMaxLineItems);
        // Written last with the helper whose readEnum the constructor also calls last.
        iM3ParcelHelper.writeEnum(parcel, mPurchaseCardLevel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Comes from the AlternativeMerchantData key and is false when that key is absent.
     */
    public boolean supportsAlternativeMerchantData() {
        return mSupportsAlternativeMerchantData;
    }

    public void setSupportsAlternativeMerchantData(boolean supportsAlternativeMerchantData) {
        mSupportsAlternativeMerchantData = supportsAlternativeMerchantData;
    }

    public boolean supportsAutoBatch() {
        return mSupportsAutoBatch;
    }

    public void setSupportsAutoBatch(boolean mSupportsAutoBatch) {
        this.mSupportsAutoBatch = mSupportsAutoBatch;
    }

    public boolean supportsManagedBilling() {
        return mSupportsManagedBilling;
    }

    public void setSupportsManagedBilling(boolean mSupportsManagedBilling) {
        this.mSupportsManagedBilling = mSupportsManagedBilling;
    }

    public boolean supportsMultiplePartialCapture() {
        return mSupportsMultiplePartialCapture;
    }

    public void setSupportsMultiplePartialCapture(boolean mSupportsMultiplePartialCapture) {
        this.mSupportsMultiplePartialCapture = mSupportsMultiplePartialCapture;
    }

    public AvsData getAvsData() {
        return mAvsData;
    }

    public void setAvsData(AvsData mAvsData) {
        this.mAvsData = mAvsData;
    }

    public Tenders getTenders() {
        return mTenders;
    }

    public void setTenders(Tenders mTenders) {
        this.mTenders = mTenders;
    }

    /**
     * Returns the Date object held here, not a new one, so changing it changes this service's
     * cutoff.
     */
    public Date getCutoffTime() {
        return mCutoffTime;
    }

    public void setCutoffTime(Date mCutoffTime) {
        this.mCutoffTime = mCutoffTime;
    }

    public String getEncryptionKey() {
        return mEncryptionKey;
    }

    public void setEncryptionKey(String mEncryptionKey) {
        this.mEncryptionKey = mEncryptionKey;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public void setServiceId(String serviceId) {
        this.mServiceId = serviceId;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public void setServiceName(String mServiceName) {
        this.mServiceName = mServiceName;
    }

    /**
     * Comes from the MaximumBatchItems key and is 0 when that key is absent.
     */
    public long getMaxBatchItems() {
        return mMaxBatchItems;
    }

    public void setMaxBatchItems(long mMaxBatchItems) {
        this.mMaxBatchItems = mMaxBatchItems;
    }

    public long getMaxLineItems() {
        return mMaxLineItems;
    }

    public void setMaxLineItems(long mMaxLineItems) {
        this.mMaxLineItems = mMaxLineItems;
    }

    public Operations getOperations() {
        return mOperations;
    }

    public void setOperations(Operations mOperations) {
        this.mOperations = mOperations;
    }

    public PurchaseCardLevel getPurchaseCardLevel() {
        return mPurchaseCardLevel;
    }

    public void setPurchaseCardLevel(PurchaseCardLevel purchaseCardLevel) {
        mPurchaseCardLevel = purchaseCardLevel;
    }
}
