/*
 * Holds the tender (card and payment account) part of a request as a mutable bean. Gson maps it to
 * JSON through the @SerializedName keys, and Android can pass it between components as a
 * Parcelable. The protected Parcel constructor and writeToParcel must visit the parceled fields in
 * exactly the same order with matching read and write calls, because a Parcel carries no field
 * names. CREATOR is the entry point the platform uses to rebuild an instance. Setters accept any
 * value, including null, and do no checking.
 */
package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

public class TenderData extends BaseRequestComponent implements Parcelable {

    /**
     * Fixed type discriminator emitted under the JSON key "$type". It is not parceled, yet an
     * instance rebuilt from a Parcel still has it, because field initializers run before the
     * constructor body.
     */
    @SerializedName("$type")
    private final String mType = "BankcardTenderDataPro,http://schemas.lanritec.com/CWS/v2.0/Transactions/Bankcard/Pro";
    @SerializedName("CardData")
    private CardData mCardData;
    @SerializedName("CardSecurityData")
    private CardSecurityData mCardSecurityData;
    @SerializedName("SwipeStatus")
    private String mSwipeStatus;
    @SerializedName("SecurePaymentAccountData")
    private String mSecurePaymentAccountData;
    @SerializedName("PaymentAccountDataToken")
    private String mPaymentAccountDataToken;
    @SerializedName("DeviceSerialNumber")
    private String mDeviceSerialNumber;
    @SerializedName("EncryptionKeyId")
    private String mEncryptionKeyId;
    @SerializedName("VendorId")
    private String mVendorId;
    @SerializedName("SecureEMVData")
    private String mSecureEmvData;
    @SerializedName("TenderType")
    private String mTenderType;
    @SerializedName("CardholderIdType")
    private String mCardholderIdType;
    @SerializedName("ChipConditionCode")
    private ChipConditionCode mChipConditionCode;

    public TenderData() {
    }

    /**
     * Reads values back in the order writeToParcel wrote them, which differs from the field
     * declaration order: mVendorId comes last, after the chip condition code. Swapping or skipping
     * one read shifts every later value into the wrong field. A null string or parcelable written
     * on the other side reads back as null.
     */
    protected TenderData(Parcel in) {
        mCardData = in.readParcelable(CardData.class.getClassLoader());
        mCardSecurityData = in.readParcelable(CardSecurityData.class.getClassLoader());
        mSwipeStatus = in.readString();
        mSecurePaymentAccountData = in.readString();
        mPaymentAccountDataToken = in.readString();
        mDeviceSerialNumber = in.readString();
        mEncryptionKeyId = in.readString();
        mSecureEmvData = in.readString();
        mTenderType = in.readString();
        mCardholderIdType = in.readString();
        // The helper's readEnum must pair with the helper's writeEnum at the same position, so
        // both sides agree on how the enum is encoded.
        mChipConditionCode = iM3ParcelHelper.readEnum(in, ChipConditionCode.class);
        mVendorId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the concrete class before the data. A null CardData or
        // CardSecurityData is therefore allowed, and readParcelable returns it as null.
        dest.writeParcelable(mCardData, flags);
        dest.writeParcelable(mCardSecurityData, flags);
        dest.writeString(mSwipeStatus);
        dest.writeString(mSecurePaymentAccountData);
        dest.writeString(mPaymentAccountDataToken);
        dest.writeString(mDeviceSerialNumber);
        dest.writeString(mEncryptionKeyId);
        dest.writeString(mSecureEmvData);
        dest.writeString(mTenderType);
        dest.writeString(mCardholderIdType);
        // A new field must be appended after the last value written here and at the end of the
        // constructor above.
        iM3ParcelHelper.writeEnum(dest, mChipConditionCode);
        dest.writeString(mVendorId);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are set.
        return 0;
    }

    /**
     * Required by Parcelable: the platform looks up this static field to unmarshal a TenderData,
     * and it delegates to the protected constructor.
     */
    public static final Creator<TenderData> CREATOR = new Creator<TenderData>() {
        @Override
        public TenderData createFromParcel(Parcel in) {
            return new TenderData(in);
        }

        @Override
        public TenderData[] newArray(int size) {
            return new TenderData[size];
        }
    };

    /**
     * CardData typically represents credit card or debit card data.
     */
    public CardData getCardData() {
        return mCardData;
    }

    /**
     * Stores the reference as given with no copy, so later changes to the passed object show up in
     * this tender.
     */
    public void setCardData(CardData cardData) {
        mCardData = cardData;
    }

    /**
     * CardSecurityData is a container for Card Security Code (also known
     * as CVV, CVC or CAV data).
     *
     */
    public CardSecurityData getCardSecurityData() {
        return mCardSecurityData;
    }

    public void setCardSecurityData(CardSecurityData cardSecurityData) {
        mCardSecurityData = cardSecurityData;
    }

    /**
     * The SwipeStatus element represents the success or failure of a magnetic stripe swipe.
     */
    public String getSwipeStatus() {
        return mSwipeStatus;
    }

    public void setSwipeStatus(String swipeStatus) {
        mSwipeStatus = swipeStatus;
    }

    public String getSecurePaymentAccountData() {
        return mSecurePaymentAccountData;
    }

    public void setSecurePaymentAccountData(String securePaymentAccountData) {
        mSecurePaymentAccountData = securePaymentAccountData;
    }

    public String getPaymentAccountDataToken() {
        return mPaymentAccountDataToken;
    }

    public void setPaymentAccountDataToken(String paymentAccountDataToken) {
        mPaymentAccountDataToken = paymentAccountDataToken;
    }

    public String getDeviceSerialNumber() {
        return mDeviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        mDeviceSerialNumber = deviceSerialNumber;
    }

    public String getEncryptionKeyId() {
        return mEncryptionKeyId;
    }

    public void setEncryptionKeyId(String encryptionKeyId) {
        mEncryptionKeyId = encryptionKeyId;
    }

    /**
     * Parceled last, after the chip condition code, and not next to the encryption key id where it
     * is declared.
     */
    public String getVendorId() { return mVendorId; }

    public void setVendorId(String vendorId) { mVendorId = vendorId; }

    public String getSecureEmvData() { return mSecureEmvData;  }

    public void setSecureEmvData(String secureEmvData) { mSecureEmvData = secureEmvData; }

    public String getTenderType() { return mTenderType; }

    public void setTenderType(String tenderType) { mTenderType = tenderType; }

    public String getCardholderIdType() { return mCardholderIdType; }

    public void setCardholderIdType(String cardholderIdType) { mCardholderIdType = cardholderIdType; }

    public ChipConditionCode getChipConditionCode() { return mChipConditionCode; }

    /**
     * Null is accepted here and is parceled through the helper's enum writer.
     */
    public void setChipConditionCode(ChipConditionCode chipConditionCode) { mChipConditionCode = chipConditionCode; }
}
