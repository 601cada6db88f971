package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * Represents the component provides the ability to itemize tax based on type.
 */
public class ItemizedTax extends BaseRequestComponent implements Parcelable {
    /**
     * Amount and rate start at ZERO, so an instance built by the empty constructor holds zero
     * rather than null. That includes one Gson builds from JSON lacking these keys. The Parcel
     * constructor overwrites both with whatever was parceled.
     */
    @SerializedName("Amount")
    private BigDecimal mAmount = BigDecimal.ZERO;
    @SerializedName("Rate")
    private BigDecimal mRate = BigDecimal.ZERO;
    @SerializedName("Type")
    private String mType;

    /**
     *
     * Empty constructor.
     */
    public ItemizedTax() {

    }

    /**
     * Reads amount, rate and type in the same order writeToParcel writes them; change both
     * together.
     */
    protected ItemizedTax(Parcel in) {
        mAmount = iM3ParcelHelper.readBigDecimal(in);
        mRate = iM3ParcelHelper.readBigDecimal(in);
        mType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        iM3ParcelHelper.writeBigDecimal(dest, mAmount);
        iM3ParcelHelper.writeBigDecimal(dest, mRate);
        dest.writeString(mType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay public static final and named CREATOR, because Tax rebuilds its list of these
     * through it.
     */
    public static final Creator<ItemizedTax> CREATOR = new Creator<ItemizedTax>() {
        @Override
        public ItemizedTax createFromParcel(Parcel in) {
            return new ItemizedTax(in);
        }

        @Override
        public ItemizedTax[] newArray(int size) {
            return new ItemizedTax[size];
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
     * @param amount BigDecimal representing the tax amount.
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
     * Gets the type of tax.
     *
     * @return A String representing the type of tax.
     */
    public String getType() {
        return mType;
    }

    /**
     * Sets the type of tax.
     *
     * @param type A String representing the type of tax.
     */
    public void setType(String type) {
        mType = type;
    }
}
