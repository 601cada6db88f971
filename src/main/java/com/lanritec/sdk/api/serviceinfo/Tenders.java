/*
 * Describes which card tenders a service accepts and how it handles related behaviours, using five
 * yes/no flags and nine enum-typed settings. Gson fills them from the key in each @SerializedName,
 * and they are copied across processes as a Parcelable. writeToParcel writes the flags first and
 * the enums after, and the private Parcel constructor reads them in the same sequence, so adding,
 * removing or reordering a field means editing both methods. The accessors only read or replace
 * single fields.
 */
package com.lanritec.sdk.api.serviceinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

public class Tenders implements Parcelable {

    @SerializedName("Credit")
    private boolean mSupportsCredit;

    /**
     * Keys are matched case-sensitively exactly as written, including the differing capitalisation
     * of PINDebit, PINlessDebit and PinDebitUndoSupport.
     */
    @SerializedName("PINDebit")
    private boolean mSupportsPinDebit;

    @SerializedName("PINlessDebit")
    private boolean mSupportsPinlessDebit;

    @SerializedName("PINDebitUndoTenderDataRequired")
    private boolean mIsPinDebitUndoTenderDataRequired;

    @SerializedName("CredentialsRequired")
    private boolean mAreCredentialsRequired;

    /**
     * Four enum keys end in Type and five do not. Each field receives the value under its own
     * exact key, so the field name has no effect on parsing.
     */
    @SerializedName("PINDebitReturnSupportType")
    private PinDebitReturnSupport mPinDebitReturnSupportType;

    @SerializedName("CreditAuthorizeSupport")
    private CreditAuthorizeSupportType mCreditAuthorizeSupportType;

    @SerializedName("QueryRejectedSupport")
    private QueryRejectedSupportType mQueryRejectedSupportType;

    @SerializedName("PinDebitUndoSupport")
    private PinDebitUndoSupportType mPinDebitUndoSupportType;

    @SerializedName("BatchAssignmentSupport")
    private BatchAssignmentSupportType mBatchAssignmentSupportType;

    @SerializedName("CreditReturnSupportType")
    private CreditReturnSupportType mCreditReturnSupportType;

    @SerializedName("TrackDataSupport")
    private TrackDataSupportType mTrackDataSupportType;

    @SerializedName("CreditReversalSupportType")
    private CreditReversalSupportType mCreditReversalSupportType;

    @SerializedName("PartialApprovalSupportType")
    private PartialApprovalSupportType mPartialApprovalSupportType;

    /**
     * Leaves every flag false and every enum field null until Gson, the Parcel constructor or the
     * setters fill them.
     */
    public Tenders() { }

    /**
     * Only CREATOR calls this constructor. Each readValue yields a Boolean that is cast and
     * unboxed, so the entry at each position must be the Boolean that writeToParcel wrote for the
     * same field.
     */
    private Tenders(Parcel parcel) {
        // All five flags share one type, so a swapped line here would go unnoticed and silently
        // exchange the values of two flags.
        mSupportsCredit = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mSupportsPinDebit = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mSupportsPinlessDebit = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mIsPinDebitUndoTenderDataRequired = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mAreCredentialsRequired = (Boolean) parcel.readValue(Boolean.class.getClassLoader());

        // The enums follow the flags in the parcel. Each readEnum call names its own class, so a
        // change in order on one side only would read another field's stored value into this type.
        mPinDebitReturnSupportType = iM3ParcelHelper.readEnum(parcel, PinDebitReturnSupport.class);
        mCreditAuthorizeSupportType = iM3ParcelHelper.readEnum(parcel, CreditAuthorizeSupportType.class);
        mQueryRejectedSupportType = iM3ParcelHelper.readEnum(parcel, QueryRejectedSupportType.class);
        mPinDebitUndoSupportType = iM3ParcelHelper.readEnum(parcel, PinDebitUndoSupportType.class);
        mBatchAssignmentSupportType = iM3ParcelHelper.readEnum(parcel, BatchAssignmentSupportType.class);
        mCreditReturnSupportType = iM3ParcelHelper.readEnum(parcel, CreditReturnSupportType.class);
        mTrackDataSupportType = iM3ParcelHelper.readEnum(parcel, TrackDataSupportType.class);
        mCreditReversalSupportType = iM3ParcelHelper.readEnum(parcel, CreditReversalSupportType.class);
        mPartialApprovalSupportType = iM3ParcelHelper.readEnum(parcel, PartialApprovalSupportType.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue boxes each primitive into a tagged Boolean, matching the readValue calls in
        // the Parcel constructor.
        dest.writeValue(mSupportsCredit);
        dest.writeValue(mSupportsPinDebit);
        dest.writeValue(mSupportsPinlessDebit);
        dest.writeValue(mIsPinDebitUndoTenderDataRequired);
        dest.writeValue(mAreCredentialsRequired);

        // The nine enums are written in declaration order, and the constructor reads them in that
        // same order. The different order of the accessors below has no effect on the parcel.
        iM3ParcelHelper.writeEnum(dest, mPinDebitReturnSupportType);
        iM3ParcelHelper.writeEnum(dest, mCreditAuthorizeSupportType);
        iM3ParcelHelper.writeEnum(dest, mQueryRejectedSupportType);
        iM3ParcelHelper.writeEnum(dest, mPinDebitUndoSupportType);
        iM3ParcelHelper.writeEnum(dest, mBatchAssignmentSupportType);
        iM3ParcelHelper.writeEnum(dest, mCreditReturnSupportType);
        iM3ParcelHelper.writeEnum(dest, mTrackDataSupportType);
        iM3ParcelHelper.writeEnum(dest, mCreditReversalSupportType);
        iM3ParcelHelper.writeEnum(dest, mPartialApprovalSupportType);
    }

    @Override
    public int describeContents() {
        // Returns zero because no field is a file descriptor.
        return 0;
    }

    /**
     * Android looks up this static CREATOR to unparcel Tenders, and createFromParcel is the only
     * route to the private Parcel constructor.
     */
    public static final Parcelable.Creator<Tenders> CREATOR = new Creator<Tenders>() {
        public Tenders createFromParcel(Parcel parcel) {
            return new Tenders(parcel);
        }

        public Tenders[] newArray(int size) {
            return new Tenders[size];
        }
    };

    public boolean supportsCredit() {
        return mSupportsCredit;
    }

    public void setSupportsCredit(boolean isCreditSupported) {
        mSupportsCredit = isCreditSupported;
    }

    public boolean supportsPinDebit() {
        return mSupportsPinDebit;
    }

    public void setSupportsPinDebit(boolean isPinDebitSupported) {
        mSupportsPinDebit = isPinDebitSupported;
    }

    public boolean supportsPinlessDebit() {
        return mSupportsPinlessDebit;
    }

    public void setSupportsPinlessDebit(boolean isPinlessDebitSupported) {
        mSupportsPinlessDebit = isPinlessDebitSupported;
    }

    public boolean isPinDebitUndoTenderDataRequired() {
        return mIsPinDebitUndoTenderDataRequired;
    }

    public void setPinDebitUndoTenderDataRequired(boolean isPinDebitUndoTenderDataRequired) {
        mIsPinDebitUndoTenderDataRequired = isPinDebitUndoTenderDataRequired;
    }

    public boolean areCredentialsRequired() {
        return mAreCredentialsRequired;
    }

    public void setAreCredentialsRequired(boolean credentialsRequired) {
        mAreCredentialsRequired = credentialsRequired;
    }

    /**
     * Returns null when no value was set or parsed, and the same holds for every enum getter
     * below.
     */
    public PinDebitReturnSupport getPinDebitReturnSupportType() {
        return mPinDebitReturnSupportType;
    }

    public void setPinDebitReturnSupportType(PinDebitReturnSupport pinDebitReturnSupportType) {
        mPinDebitReturnSupportType = pinDebitReturnSupportType;
    }

    public CreditAuthorizeSupportType getCreditAuthorizeSupportType() {
        return mCreditAuthorizeSupportType;
    }

    public void setCreditAuthorizeSupportType(CreditAuthorizeSupportType creditAuthorizeSupportType) {
        mCreditAuthorizeSupportType = creditAuthorizeSupportType;
    }

    public QueryRejectedSupportType getQueryRejectedSupportType() {
        return mQueryRejectedSupportType;
    }

    public void setQueryRejectedSupportType(QueryRejectedSupportType queryRejectedSupportType) {
        mQueryRejectedSupportType = queryRejectedSupportType;
    }

    public PinDebitUndoSupportType getPinDebitUndoSupportType() {
        return mPinDebitUndoSupportType;
    }

    public void setPinDebitUndoSupportType(PinDebitUndoSupportType pinDebitUndoSupportType) {
        mPinDebitUndoSupportType = pinDebitUndoSupportType;
    }

    public CreditReturnSupportType getCreditReturnSupportType() {
        return mCreditReturnSupportType;
    }

    public void setCreditReturnSupportType(CreditReturnSupportType creditReturnSupportType) {
        mCreditReturnSupportType = creditReturnSupportType;
    }

    public BatchAssignmentSupportType getBatchAssignmentSupportType() {
        return mBatchAssignmentSupportType;
    }

    public void setBatchAssignmentSupportType(BatchAssignmentSupportType batchAssignmentSupportType) {
        mBatchAssignmentSupportType = batchAssignmentSupportType;
    }

    public TrackDataSupportType getTrackDataSupportType() {
        return mTrackDataSupportType;
    }

    public void setTrackDataSupportType(TrackDataSupportType trackDataSupportType) {
        mTrackDataSupportType = trackDataSupportType;
    }

    public CreditReversalSupportType getCreditReversalSupportType() {
        return mCreditReversalSupportType;
    }

    public void setCreditReversalSupportType(CreditReversalSupportType creditReversalSupportType) {
        mCreditReversalSupportType = creditReversalSupportType;
    }

    public PartialApprovalSupportType getPartialApprovalSupportType() {
        return mPartialApprovalSupportType;
    }

    public void setPartialApprovalSupportType(PartialApprovalSupportType partialApprovalSupportType) {
        mPartialApprovalSupportType = partialApprovalSupportType;
    }
}
