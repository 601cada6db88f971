package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

/**
 * Represents the component which manages tax data.
 */
public class Tax extends BaseRequestComponent implements Parcelable {
    @SerializedName("Amount")
    private BigDecimal mAmount = BigDecimal.ZERO;
    @SerializedName("Rate")
    private BigDecimal mRate = BigDecimal.ZERO;
    /**
     * Unlike the amounts, this list has no default and stays null until it is set, parsed or
     * unparceled.
     */
    @SerializedName("ItemizedTaxes")
    private List<ItemizedTax> mItemizedTaxes;

    /**
     * Empty Constructor.
     */
    public Tax() {

    }

    protected Tax(Parcel in) {
        mAmount = iM3ParcelHelper.readBigDecimal(in);
        mRate = iM3ParcelHelper.readBigDecimal(in);
        // createTypedArrayList rebuilds each element through ItemizedTax.CREATOR. It returns null
        // when a null list was written, so null and empty stay distinct.
        mItemizedTaxes = in.createTypedArrayList(ItemizedTax.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        iM3ParcelHelper.writeBigDecimal(dest, mAmount);
        iM3ParcelHelper.writeBigDecimal(dest, mRate);
        // The list is written last, after amount and rate, matching the read order in the Parcel
        // constructor.
        dest.writeTypedList(mItemizedTaxes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Tax> CREATOR = new Creator<Tax>() {
        @Override
        public Tax createFromParcel(Parcel in) {
            return new Tax(in);
        }

        @Override
        public Tax[] newArray(int size) {
            return new Tax[size];
        }
    };

    /**
     * Gets the tax amount.
     *
     * @return A BigDecimal representing the tax amount.
     */
    public BigDecimal getAmount() {
        return mAmount;
    }

    /**
     * Sets the tax amount.
     *
     * @param amount A BigDecimal representing the tax amount.
     */
    public void setAmount(BigDecimal amount) {
        mAmount = amount;
    }

    /**
     * Gets the tax rate.
     *
     * @return A BigDecimal representing the tax rate.
     */
    public BigDecimal getRate() {
        return mRate;
    }

    /**
     * Sets the tax rate.
     *
     * @param rate A BigDecimal representing the tax rate.
     */
    public void setRate(BigDecimal rate) {
        mRate = rate;
    }

    /**
     * Gets the list of ItemizedTax elements.
     *
     * @return A List&lt;ItemizedTax&gt; containing the ItemizedTax elements.
     */
    public List<ItemizedTax> getItemizedTaxes() {
        // Returns the stored list itself, so changes made through it alter this Tax.
        return mItemizedTaxes;
    }

    /**
     * Sets the list of ItemizedTax elements.
     *
     * @param itemizedTaxes A List&lt;ItemizedTax&gt; containing the ItemizedTax elements.
     */
    public void setItemizedTaxes(List<ItemizedTax> itemizedTaxes) {
        // Keeps the caller's list reference rather than a copy.
        mItemizedTaxes = itemizedTaxes;
    }
}
