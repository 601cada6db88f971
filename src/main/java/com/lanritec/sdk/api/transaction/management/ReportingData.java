package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.google.gson.annotations.SerializedName;

/**
 * Free-text comment, description and reference that can be searched on in reporting. Any of the
 * three may be null.
 */
public class ReportingData extends BaseRequestComponent implements Parcelable {
    @SerializedName("Comment")
    private String mComment;
    @SerializedName("Description")
    private String mDescription;
    @SerializedName("Reference")
    private String mReference;

    public ReportingData() {
    }

    /**
     * Reads comment, description and reference in the same order writeToParcel writes them. Null
     * strings survive the round trip as null.
     */
    private ReportingData(final Parcel source) {
        mComment = source.readString();
        mDescription = source.readString();
        mReference = source.readString();
    }

    /**
     * The order here must match the private constructor. Moving one writeString call silently
     * swaps the field values.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mComment);
        parcel.writeString(mDescription);
        parcel.writeString(mReference);
    }

    /**
     * Required by the Parcelable contract. The parcel constructor is private, so this is the only
     * way to rebuild an instance from a parcel.
     */
    public static final Creator<ReportingData> CREATOR = new Creator<ReportingData>() {
        @Override
        public ReportingData createFromParcel(Parcel parcel) {
            return new ReportingData(parcel);
        }

        @Override
        public ReportingData[] newArray(int i) {
            return new ReportingData[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Comment of this reporting data.
     * <p>
     * This is used for BI Reporting and is equivalent to “Comment 12345”, “Comment
     * ABCDE”, etc. Any attribute (e.g. Comment, Description, Reference) may be used
     * in reporting to search for a particular point in the data.
     *
     * @return Comment
     */
    public String getComment() {
        return mComment;
    }

    /**
     * Comment of this reporting data.
     * <p>
     * This is used for BI Reporting and is equivalent to “Comment 12345”, “Comment
     * ABCDE”, etc. Any attribute (e.g. Comment, Description, Reference) may be used
     * in reporting to search for a particular point in the data.
     *
     * @param pComment comment
     */
    public void setComment(String pComment) {
        mComment = pComment;
    }

    /**
     * Description of this reporting data.
     * <p>
     * Similar to the Comment property, this value may be searched on in BI
     * reporting.
     *
     * @return description
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Description of this reporting data.
     * <p>
     * Similar to the Comment property, this value may be searched on in BI
     * reporting.
     *
     * @param pDescription description
     */
    public void setDescription(String pDescription) {
        mDescription = pDescription;
    }

    /**
     * Reference of this reporting data.
     * <p>
     * Some fields are called Reference in CWS, including the CaptureData.Reference
     * and CaptureData.MerchantData.Reference.
     *
     * @return reference
     */
    public String getReference() {
        return mReference;
    }

    /**
     * Reference of this reporting data.
     * <p>
     * Some fields are called Reference in CWS, including the CaptureData.Reference
     * and CaptureData.MerchantData.Reference.
     *
     * @param pReference reference
     */
    public void setReference(String pReference) {
        mReference = pReference;
    }
}
