/*
 * Holds one flag per transaction operation a service reports as supported, plus a CloseBatch
 * value, which Gson fills from the JSON keys in each @SerializedName and which is copied across
 * Android processes as a Parcelable. writeToParcel writes the fifteen flags and then CloseBatch,
 * and the Parcel constructor reads them back in exactly that sequence, so the two must always be
 * edited together. Getters and setters only read or replace a single field, and nothing checks one
 * flag against another.
 */
package com.lanritec.sdk.api.serviceinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

public class Operations implements Parcelable {

    @SerializedName("Verify")
    private boolean mIsVerifySupported;

    @SerializedName("QueryAccount")
    private boolean mIsQueryAccountSupported;

    @SerializedName("AuthAndCapture")
    private boolean mIsAuthAndCaptureSupported;

    @SerializedName("Authorize")
    private boolean mIsAuthorizeSupported;

    @SerializedName("Adjust")
    private boolean mIsAdjustSupported;

    @SerializedName("ReturnById")
    private boolean mIsReturnByIdSupported;

    @SerializedName("ReturnUnlinked")
    private boolean mIsReturnUnlinkedSupported;

    @SerializedName("Undo")
    private boolean mIsUndoSupported;

    @SerializedName("Capture")
    private boolean mIsCaptureSupported;

    @SerializedName("CaptureSelective")
    private boolean mIsCaptureSelectiveSupported;

    @SerializedName("CaptureAll")
    private boolean mIsCaptureAllSupported;

    /**
     * The key is QueryRejected while the field and its accessors say QueryReject; only the key
     * string decides what Gson fills.
     */
    @SerializedName("QueryRejected")
    private boolean mIsQueryRejectSupported;

    @SerializedName("ManageAccount")
    private boolean mIsManageAccountSupported;

    @SerializedName("ManageAccountById")
    private boolean mIsManageAccountByIdSupported;

    @SerializedName("Disburse")
    private boolean mIsDisburseSupported;

    /**
     * Unlike the flags, this is an object reference, so it can be null. It travels through the
     * parcel by way of the helper's writeEnum and readEnum rather than writeValue.
     */
    @SerializedName("CloseBatch")
    private CloseBatch mCloseBatch;

    /**
     * Leaves every flag false and mCloseBatch null until Gson, the Parcel constructor or the
     * setters fill them.
     */
    public Operations() { }

    /**
     * Rebuilds an instance from a parcel written by writeToParcel. Each readValue returns a
     * Boolean that is cast and unboxed into a primitive field, so the entry at each position must
     * be the Boolean written for the matching field.
     */
    public Operations(Parcel parcel) {
        // Reads must follow the write sequence one field at a time. Every entry has the same type,
        // so swapping two lines here would silently exchange two flags.
        mIsVerifySupported = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mIsQueryAccountSupported = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mIsAuthAndCaptureSupported = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mIsAuthorizeSupported = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mIsAdjustSupported = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mIsReturnByIdSupported = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mIsReturnUnlinkedSupported = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mIsUndoSupported = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mIsCaptureSupported = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mIsCaptureSelectiveSupported = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mIsCaptureAllSupported = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mIsQueryRejectSupported = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mIsManageAccountSupported = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mIsManageAccountByIdSupported = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        mIsDisburseSupported = (Boolean) parcel.readValue(Boolean.class.getClassLoader());

        // Read last because CloseBatch is written after all fifteen flags. The helper receives the
        // enum class so that it can return a CloseBatch.
        mCloseBatch = iM3ParcelHelper.readEnum(parcel, CloseBatch.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue boxes each primitive into a type-tagged Boolean, which is why the constructor
        // uses readValue with a cast. Changing the call on one side only would shift every field
        // read after it.
        dest.writeValue(mIsVerifySupported);
        dest.writeValue(mIsQueryAccountSupported);
        dest.writeValue(mIsAuthAndCaptureSupported);
        dest.writeValue(mIsAuthorizeSupported);
        dest.writeValue(mIsAdjustSupported);
        dest.writeValue(mIsReturnByIdSupported);
        dest.writeValue(mIsReturnUnlinkedSupported);
        dest.writeValue(mIsUndoSupported);
        dest.writeValue(mIsCaptureSupported);
        dest.writeValue(mIsCaptureSelectiveSupported);
        dest.writeValue(mIsCaptureAllSupported);
        dest.writeValue(mIsQueryRejectSupported);
        dest.writeValue(mIsManageAccountSupported);
        dest.writeValue(mIsManageAccountByIdSupported);
        dest.writeValue(mIsDisburseSupported);

        // Stays after the flags to match the final read in the Parcel constructor.
        iM3ParcelHelper.writeEnum(dest, mCloseBatch);
    }

    @Override
    public int describeContents() {
        // Returns zero because no field holds a file descriptor, which is the only content this
        // bitmask reports.
        return 0;
    }

    /**
     * Android looks up this static CREATOR to unparcel Operations. createFromParcel delegates to
     * the Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<Operations> CREATOR = new Creator<Operations>() {
        public Operations createFromParcel(Parcel parcel) {
            return new Operations(parcel);
        }

        public Operations[] newArray(int size) {
            return new Operations[size];
        }
    };

    public boolean isVerifySupported() {
        return mIsVerifySupported;
    }

    public void setVerifySupported(boolean verifySupported) {
        mIsVerifySupported = verifySupported;
    }

    public boolean isQueryAccountSupported() {
        return mIsQueryAccountSupported;
    }

    public void setQueryAccountSupported(boolean queryAccountSupported) {
        mIsQueryAccountSupported = queryAccountSupported;
    }

    public boolean isAuthAndCaptureSupported() {
        return mIsAuthAndCaptureSupported;
    }

    public void setAuthAndCaptureSupported(boolean authAndCaptureSupported) {
        mIsAuthAndCaptureSupported = authAndCaptureSupported;
    }

    public boolean isAuthorizeSupported() {
        return mIsAuthorizeSupported;
    }

    public void setAuthorizeSupported(boolean authorizeSupported) {
        mIsAuthorizeSupported = authorizeSupported;
    }

    public boolean isAdjustSupported() {
        return mIsAdjustSupported;
    }

    public void setAdjustSupported(boolean adjustSupported) {
        mIsAdjustSupported = adjustSupported;
    }

    public boolean isReturnByIdSupported() {
        return mIsReturnByIdSupported;
    }

    public void setReturnByIdSupported(boolean returnByIdSupported) {
        mIsReturnByIdSupported = returnByIdSupported;
    }

    public boolean isReturnUnlinkedSupported() {
        return mIsReturnUnlinkedSupported;
    }

    public void setReturnUnlinkedSupported(boolean returnUnlinkedSupported) {
        mIsReturnUnlinkedSupported = returnUnlinkedSupported;
    }

    public boolean isUndoSupported() {
        return mIsUndoSupported;
    }

    public void setUndoSupported(boolean undoSupported) {
        mIsUndoSupported = undoSupported;
    }

    public boolean isCaptureSupported() {
        return mIsCaptureSupported;
    }

    public void setCaptureSupported(boolean captureSupported) {
        mIsCaptureSupported = captureSupported;
    }

    public boolean isCaptureAllSupported() {
        return mIsCaptureAllSupported;
    }

    public void setCaptureAllSupported(boolean captureAllSupported) {
        mIsCaptureAllSupported = captureAllSupported;
    }

    public boolean isCaptureSelectiveSupported() {
        return mIsCaptureSelectiveSupported;
    }

    public void setCaptureSelectiveSupported(boolean captureSelectiveSupported) {
        mIsCaptureSelectiveSupported = captureSelectiveSupported;
    }

    public boolean isQueryRejectSupported() {
        return mIsQueryRejectSupported;
    }

    public void setQueryRejectSupported(boolean queryRejectSupported) {
        mIsQueryRejectSupported = queryRejectSupported;
    }

    public boolean isManageAccountSupported() {
        return mIsManageAccountSupported;
    }

    public void setManageAccountSupported(boolean manageAccountSupported) {
        mIsManageAccountSupported = manageAccountSupported;
    }

    public boolean isManageAccountByIdSupported() {
        return mIsManageAccountByIdSupported;
    }

    public void setManageAccountByIdSupported(boolean manageAccountByIdSupported) {
        mIsManageAccountByIdSupported = manageAccountByIdSupported;
    }

    public boolean isDisburseSupported() {
        return mIsDisburseSupported;
    }

    public void setDisburseSupported(boolean disburseSupported) {
        mIsDisburseSupported = disburseSupported;
    }

    /**
     * Can return null, since nothing in this class assigns a default CloseBatch.
     */
    public CloseBatch getCloseBatch() {
        return mCloseBatch;
    }

    /**
     * Accepts null, and writeToParcel passes whatever is stored here to the helper unchanged.
     */
    public void setCloseBatch(CloseBatch closeBatch) {
        mCloseBatch = closeBatch;
    }
}
