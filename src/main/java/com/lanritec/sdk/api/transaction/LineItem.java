package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * Represents the component which manages a line item.
 */
public class LineItem extends BaseRequestComponent implements Parcelable {
    /**
     * Amounts and quantity start at ZERO, so an object made by the empty constructor never holds
     * null here. A setter or the Parcel constructor can still store whatever it is given.
     */
    @SerializedName("Amount")
    private BigDecimal mAmount = BigDecimal.ZERO;
    @SerializedName("DiscountAmount")
    private BigDecimal mDiscountAmount = BigDecimal.ZERO;
    @SerializedName("Quantity")
    private BigDecimal mQuantity = BigDecimal.ZERO;
    @SerializedName("UnitPrice")
    private BigDecimal mUnitPrice = BigDecimal.ZERO;
    @SerializedName("Description")
    private String mDescription;
    /**
     * Defaults to true, while TaxIncluded defaults to false. Gson keeps these initial values when
     * a key is absent, since the no-argument constructor runs first.
     */
    @SerializedName("DiscountIncluded")
    private boolean mIsDiscountIncluded = true;
    @SerializedName("TaxIncluded")
    private boolean mIsTaxIncluded;
    @SerializedName("Tax")
    private Tax mTax;

    /**
     * Empty constructor.
     */
    public LineItem() {

    }

    /**
     * Reads in write order: four amounts, the description, the two flags, then the tax. The field
     * defaults are replaced, not merged, so the parceled values win.
     */
    protected LineItem(Parcel in) {
        mAmount = iM3ParcelHelper.readBigDecimal(in);
        mDiscountAmount = iM3ParcelHelper.readBigDecimal(in);
        mQuantity = iM3ParcelHelper.readBigDecimal(in);
        mUnitPrice = iM3ParcelHelper.readBigDecimal(in);
        mDescription = in.readString();
        // The flags go through the helper's boolean read and write pair. Using a different
        // encoding on only one side would misalign the tax that follows.
        mIsDiscountIncluded = iM3ParcelHelper.readBoolean(in);
        mIsTaxIncluded = iM3ParcelHelper.readBoolean(in);
        // Tax is read last, and a null tax round-trips as null.
        mTax = in.readParcelable(Tax.class.getClassLoader());
    }

    /**
     * Any new field must be written at the same position it is read in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        iM3ParcelHelper.writeBigDecimal(dest, mAmount);
        iM3ParcelHelper.writeBigDecimal(dest, mDiscountAmount);
        iM3ParcelHelper.writeBigDecimal(dest, mQuantity);
        iM3ParcelHelper.writeBigDecimal(dest, mUnitPrice);
        dest.writeString(mDescription);
        iM3ParcelHelper.writeBoolean(dest, mIsDiscountIncluded);
        iM3ParcelHelper.writeBoolean(dest, mIsTaxIncluded);
        dest.writeParcelable(mTax, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LineItem> CREATOR = new Creator<LineItem>() {
        @Override
        public LineItem createFromParcel(Parcel in) {
            return new LineItem(in);
        }

        @Override
        public LineItem[] newArray(int size) {
            return new LineItem[size];
        }
    };

    /**
     * Gets the amount for the line item.
     *
     * @return A BigDecimal representing the amount.
     */
    public BigDecimal getAmount() {
        return mAmount;
    }

    /**
     * Sets the amount for the line item.
     *
     * @param amount A BigDecimal representing the amount.
     */
    public void setAmount(BigDecimal amount) {
        mAmount = amount;
    }

    /**
     * Gets the discount amount for the line item.
     *
     * @return A BigDecimal representing the discount amount.
     */
    public BigDecimal getDiscountAmount() {
        return mDiscountAmount;
    }

    /**
     * Sets the discount amount for the line item.
     *
     * @param discountAmount A BigDecimal representing the discount amount.
     */
    public void setDiscountAmount(BigDecimal discountAmount) {
        mDiscountAmount = discountAmount;
    }

    /**
     * Gets the quantity.
     *
     * @return A BigDecimal representing the quantity.
     */
    public BigDecimal getQuantity() {
        return mQuantity;
    }

    /**
     * Sets the quantity.
     *
     * @param quantity A BigDecimal representing the quantity.
     */
    public void setQuantity(BigDecimal quantity) {
        mQuantity = quantity;
    }

    /**
     * Gets the unit price.
     *
     * @return A BigDecimal representing the unit price.
     */
    public BigDecimal getUnitPrice() {
        return mUnitPrice;
    }

    /**
     * Sets the unit price.
     *
     * @param unitPrice A BigDecimal representing the unit price.
     */
    public void setUnitPrice(BigDecimal unitPrice) {
        mUnitPrice = unitPrice;
    }

    /**
     * Gets the description.
     *
     * @return A String representing the description.
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Sets the description.
     *
     * @param description A String representing the description.
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Gets whether the line item unit price includes discount.
     *
     * @return A boolean where true means the discount is included in the line item unit price.
     */
    public boolean isDiscountIncluded() {
        return mIsDiscountIncluded;
    }

    /**
     * Sets whether the line item unit price includes discount.
     *
     * @param isDiscountIncluded A boolean where true means the discount is included in the line item unit price.
     */
    public void setIsDiscountIncluded(boolean isDiscountIncluded) {
        // Only this setter carries the Is prefix; its counterpart for tax is setTaxIncluded.
        mIsDiscountIncluded = isDiscountIncluded;
    }

    /**
     * Gets whether the line item unit price includes tax.
     *
     * @return A boolean where true means that tax is included in the line item unit price.
     */
    public boolean isTaxIncluded() {
        return mIsTaxIncluded;
    }

    /**
     * Sets whether the line item unit price includes tax.
     *
     * @param isTaxIncluded A boolean where true means that tax is included in the line item unit price.
     */
    public void setTaxIncluded(boolean isTaxIncluded) {
        mIsTaxIncluded = isTaxIncluded;
    }

    /**
     * Gets an object representing tax details.
     *
     * @return A Tax object containing tax details.
     */
    public Tax getTax() {
        return mTax;
    }

    /**
     * Sets an object representing tax details.
     *
     * @param tax A Tax object containing tax details.
     */
    public void setTax(Tax tax) {
        mTax = tax;
    }
}
