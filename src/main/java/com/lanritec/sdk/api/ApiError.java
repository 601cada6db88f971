/*
 * Holds one API error as a Parcelable so it can be passed between Android components.
 * ApiResponse.getError copies its own JSON error fields into a new instance and converts the
 * numeric error id through Type.fromId. The Parcel constructor and writeToParcel move the same six
 * fields in the same order, so an instance survives being parcelled and rebuilt.
 */
package com.lanritec.sdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model class representing an Error from the API JSON resolved from the Error enumeration
 * please see the TYPE enum for more.
 */
public class ApiError implements Parcelable {

    /**
     * Known error ids, each carrying its numeric id in value; an id not listed here has no
     * constant.
     */
    public enum Type {

        TRANSACTION_CAPTURE_FAILURE_TRANSACTION_INACTIVE(326),
        EXPIRED_TOKEN(5000),
        PASSWORD_UPDATE_REQUIRED(5001),
        TOO_MANY_FAILED_LOGINS(5002),
        INVALID_TOKEN(5005),
        INVALID_SESSION_TOKEN(7002);

        public final int value;

        Type(int value) {
            this.value = value;
        }

        /**
         * Linear search over all constants that returns null when none has the id, so an id of 0
         * or any unlisted number gives a null type rather than an exception.
         */
        public static Type fromId(int pId) {
            for (Type t : values()) {
                if (t.value == pId) {
                    return t;
                }
            }
            return null;
        }
    }

    /**
     * ApiResponse reads the same ErrorId key as an int and converts it with setType(int) when it
     * builds an instance.
     */
    @SerializedName("ErrorId")
    private Type mErrorType;
    @SerializedName("HelpUrl")
    private String mHelpUrl;
    @SerializedName("Messages")
    private List<String> mMessages;
    @SerializedName("Operation")
    private String mOperation;
    @SerializedName("Reason")
    private String mReason;
    @SerializedName("ValidationErrors")
    private List<ValidationError> mValidationErrors;

    public ApiError() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering one side without the
     * other would assign values to the wrong fields.
     */
    protected ApiError(Parcel in) {
        mErrorType = iM3ParcelHelper.readEnum(in, Type.class);
        mHelpUrl = in.readString();
        mMessages = in.createStringArrayList();
        mOperation = in.readString();
        mReason = in.readString();
        mValidationErrors = in.createTypedArrayList(ValidationError.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        iM3ParcelHelper.writeEnum(dest, mErrorType);
        dest.writeString(mHelpUrl);
        dest.writeStringList(mMessages);
        dest.writeString(mOperation);
        dest.writeString(mReason);
        dest.writeTypedList(mValidationErrors);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get type of error - Null if the API used doesn't give back an Error Id
     *
     * @return type of error represented in this object
     */
    public Type getType() {
        return mErrorType;
    }

    /**
     * An unlisted id stores null, so getType returns null both when no id was given and when the
     * id is unknown.
     */
    public void setType(int pErrorId) {
        mErrorType = Type.fromId(pErrorId);
    }

    public void setType(Type pType) {
        mErrorType = pType;
    }

    public String getHelpUrl() {
        return mHelpUrl;
    }

    public void setHelpUrl(String pHelpUrl) {
        mHelpUrl = pHelpUrl;
    }

    public List<String> getMessages() {
        return mMessages;
    }

    public void setMessages(List<String> pMessages) {
        mMessages = pMessages;
    }

    public String getOperation() {
        return mOperation;
    }

    public void setOperation(String pOperation) {
        mOperation = pOperation;
    }

    public String getReason() {
        return mReason;
    }

    public void setReason(String pReason) {
        mReason = pReason;
    }

    public List<ValidationError> getValidationErrors() {
        return mValidationErrors;
    }

    public void setValidationErrors(List<ValidationError> pValidationErrors) {
        mValidationErrors = pValidationErrors;
    }

    /**
     * Required by Parcelable; rebuilds instances through the Parcel constructor.
     */
    public static final Creator<ApiError> CREATOR = new Creator<ApiError>() {
        @Override
        public ApiError createFromParcel(Parcel in) {
            return new ApiError(in);
        }

        @Override
        public ApiError[] newArray(int size) {
            return new ApiError[size];
        }
    };
}
