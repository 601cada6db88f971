/*
 * Holds one rule failure from the API's ValidationErrors list. Gson fills its four fields from the
 * annotated keys, and the Parcelable methods copy them so ApiError can parcel its list.
 */
package com.lanritec.sdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Model class representing a ValidationError from the API JSON
 */
public class ValidationError implements Parcelable {
    /**
     * No setters exist, so these fields are set only by Gson or by the Parcel constructor.
     */
    @SerializedName("RuleKey")
    private String mRuleKey;
    @SerializedName("RuleLocationKey")
    private String mRuleLocationKey;
    @SerializedName("RuleMessage")
    private String mRuleMessage;
    @SerializedName("TransactionId")
    private String mTransactionId;

    public ValidationError() {
    }

    /**
     * Field order must match writeToParcel exactly, because Parcel values are read back by
     * position.
     */
    protected ValidationError(Parcel in) {
        mRuleKey = in.readString();
        mRuleLocationKey = in.readString();
        mRuleMessage = in.readString();
        mTransactionId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mRuleKey);
        dest.writeString(mRuleLocationKey);
        dest.writeString(mRuleMessage);
        dest.writeString(mTransactionId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getRuleKey() {
        return mRuleKey;
    }

    public String getRuleLocationKey() {
        return mRuleLocationKey;
    }

    public String getRuleMessage() {
        return mRuleMessage;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    /**
     * Passed to createTypedArrayList in ApiError's Parcel constructor to rebuild each element of
     * the list.
     */
    public static final Creator<ValidationError> CREATOR = new Creator<ValidationError>() {
        @Override
        public ValidationError createFromParcel(Parcel in) {
            return new ValidationError(in);
        }

        @Override
        public ValidationError[] newArray(int size) {
            return new ValidationError[size];
        }
    };
}
