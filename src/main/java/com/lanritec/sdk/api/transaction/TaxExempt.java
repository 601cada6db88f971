package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

/**
 * Holds data pertaining to tax exemption status.
 */
public class TaxExempt extends BaseRequestComponent implements Parcelable {
    /**
     * Despite the "Is" in the key, the value is a TaxExemptionStatus enum rather than a boolean,
     * so its JSON form follows that enum.
     */
    @SerializedName("IsTaxExempt")
    private TaxExemptionStatus mTaxExemptionStatus;

    /**
     * Empty Constructor.
     */
    public TaxExempt() {

    }

    /**
     * The single enum field goes through the helper's enum read and write pair. Both sides must
     * use the same pair for the parcel to stay readable.
     */
    protected TaxExempt(Parcel in) {
        mTaxExemptionStatus = iM3ParcelHelper.readEnum(in, TaxExemptionStatus.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        iM3ParcelHelper.writeEnum(dest, mTaxExemptionStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TaxExempt> CREATOR = new Creator<TaxExempt>() {
        @Override
        public TaxExempt createFromParcel(Parcel in) {
            return new TaxExempt(in);
        }

        @Override
        public TaxExempt[] newArray(int size) {
            return new TaxExempt[size];
        }
    };

    /**
     * Gets the tax exemption status.
     *
     * @return an instance of TaxExemptionStatus representing the tax exemption status.
     */
    public TaxExemptionStatus getTaxExemptionStatus() {
        return mTaxExemptionStatus;
    }

    /**
     * Sets the tax exemption status.
     *
     * @param taxExemptionStatus Used to set the tax exemption status.
     */
    public void setTaxExemptionStatus(TaxExemptionStatus taxExemptionStatus) {
        mTaxExemptionStatus = taxExemptionStatus;
    }
}
