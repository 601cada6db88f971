package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * Represents the component which manages level 2 data.
 */
public class Level2Data extends BaseRequestComponent implements Parcelable {
    /**
     * Unlike Tax and LineItem, these amounts have no ZERO default, so they stay null until set,
     * parsed or unparceled.
     */
    @SerializedName("BaseAmount")
    private BigDecimal mBaseAmount;
    @SerializedName("DiscountAmount")
    private BigDecimal mDiscountAmount;
    @SerializedName("OrderNumber")
    private String mOrderNumber;
    /**
     * The JSON key is "TaxExempt" while the Java name says exemption state. The nested object
     * carries its own key for the status.
     */
    @SerializedName("TaxExempt")
    private TaxExempt mTaxExemptionState;
    @SerializedName("Tax")
    private Tax mTax;

    /**
     * Empty constructor.
     */
    public Level2Data() {

    }

    /**
     * The order is base amount, discount amount, order number, tax, then exemption state. Tax
     * comes first here even though it is declared after the exemption state. writeToParcel must
     * keep the same sequence.
     */
    protected Level2Data(Parcel in) {
        mBaseAmount = iM3ParcelHelper.readBigDecimal(in);
        mDiscountAmount = iM3ParcelHelper.readBigDecimal(in);
        mOrderNumber = in.readString();
        // readParcelable needs a class loader that can see Tax. A null written by writeParcelable
        // comes back as null.
        mTax = in.readParcelable(Tax.class.getClassLoader());
        mTaxExemptionState = in.readParcelable(TaxExempt.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        iM3ParcelHelper.writeBigDecimal(dest, mBaseAmount);
        iM3ParcelHelper.writeBigDecimal(dest, mDiscountAmount);
        dest.writeString(mOrderNumber);
        // writeParcelable records the class name before the data, which is how readParcelable
        // finds the matching CREATOR.
        dest.writeParcelable(mTax, flags);
        dest.writeParcelable(mTaxExemptionState, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Level2Data> CREATOR = new Creator<Level2Data>() {
        @Override
        public Level2Data createFromParcel(Parcel in) {
            return new Level2Data(in);
        }

        @Override
        public Level2Data[] newArray(int size) {
            return new Level2Data[size];
        }
    };

    /**
     * Gets the base amount.
     *
     * @return A BigDecimal representing the base amount.
     */
    public BigDecimal getBaseAmount() {
        return mBaseAmount;
    }

    /**
     * Sets the base amount.
     *
     * @param baseAmount A BigDecimal representing the base amount.
     */
    public void setBaseAmount(BigDecimal baseAmount) {
        mBaseAmount = baseAmount;
    }

    /**
     * Gets the discount amount.
     *
     * @return A BigDecimal representing the discount amount.
     */
    public BigDecimal getDiscountAmount() {
        return mDiscountAmount;
    }

    /**
     * Sets the discount amount.
     *
     * @param discountAmount A BigDecimal representing the discount amount.
     */
    public void setDiscountAmount(BigDecimal discountAmount) {
        mDiscountAmount = discountAmount;
    }

    /**
     * Gets the order number.
     *
     * @return A String representing the order number.
     */
    public String getOrderNumber() {
        return mOrderNumber;
    }

    /**
     * Sets the order number.
     *
     * @param orderNumber A String representing the order number.
     */
    public void setOrderNumber(String orderNumber) {
        mOrderNumber = orderNumber;
    }

    /**
     * Gets the tax data.
     *
     * @return A Tax object containing tax data.
     */
    public Tax getTax() {
        return mTax;
    }

    /**
     * Sets the tax data.
     *
     * @param tax A Tax object containing tax data.
     */
    public void setTax(Tax tax) {
        mTax = tax;
    }

    /**
     * Gets the tax exemption state.
     *
     * @return A TaxExempt object containing the tax exemption state.
     */
    public TaxExempt getTaxExemptionState() {
        return mTaxExemptionState;
    }

    /**
     * Sets the tax exemption state.
     *
     * @param taxExemptionState A TaxExempt object containing the tax exemption state.
     */
    public void setTaxExemptionState(TaxExempt taxExemptionState) {
        mTaxExemptionState = taxExemptionState;
    }
}
