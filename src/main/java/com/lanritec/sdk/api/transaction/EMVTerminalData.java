/*
 * Describes terminal capabilities for a request: card data output, card retention, cardholder
 * authentication, PIN maximum characters, terminal operator and terminal output capability. Gson
 * maps each field from its annotated JSON key. Five of the six fields are enums and one is a
 * primitive boolean, and all of them pass through iM3ParcelHelper when parcelled. The constructor
 * and writeToParcel must keep the same field order.
 */
package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

/**
 * Class representing the EMVTerminalData Object
 * <p/>
 * Object ID: EMVTerminalData
 */
public class EMVTerminalData extends BaseRequestComponent implements Parcelable {

    @SerializedName("CardDataOutputCapability")
    private CardDataOutputCapability mCardDataOutputCapability;

    /**
     * A primitive boolean, so it is false on a new instance and stays false when Gson finds no
     * CardRetentionCapability key; unlike the enum fields it can never be null.
     */
    @SerializedName("CardRetentionCapability")
    private boolean mCardRetentionCapability;

    @SerializedName("CardholderAuthenticationCapability")
    private CardholderAuthenticationCapability mCardholderAuthenticationCapability;

    /**
     * Held as a PINMaxCharacters enum rather than an int, so only values that enum defines can be
     * stored here.
     */
    @SerializedName("PINMaxCharacters")
    private PINMaxCharacters mPINMaxCharacters;

    @SerializedName("TerminalOperator")
    private TerminalOperator mTerminalOperator;

    @SerializedName("TerminalOutputCapability")
    private TerminalOutputCapability mTerminalOutputCapability;

    // Public Constructor
    public EMVTerminalData() {}

    // Parcelling Constructor
    protected EMVTerminalData(Parcel in) {
        // Read order is card data output capability, retention boolean, cardholder authentication
        // capability, PIN max, terminal operator, terminal output capability; writeToParcel
        // follows the same sequence.
        mCardDataOutputCapability = iM3ParcelHelper.readEnum(in, CardDataOutputCapability.class);
        // The boolean sits second, between two enum reads, so it has to be read with readBoolean
        // at exactly this position to keep the later enums aligned.
        mCardRetentionCapability = iM3ParcelHelper.readBoolean(in);
        mCardholderAuthenticationCapability = iM3ParcelHelper.readEnum(in, CardholderAuthenticationCapability.class);
        mPINMaxCharacters = iM3ParcelHelper.readEnum(in, PINMaxCharacters.class);
        mTerminalOperator = iM3ParcelHelper.readEnum(in, TerminalOperator.class);
        mTerminalOutputCapability = iM3ParcelHelper.readEnum(in, TerminalOutputCapability.class);
    }

    // Parcelable Methods
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Enum and boolean fields use the helper throughout; adding a field means adding a write
        // here and a read in the constructor at the same position.
        iM3ParcelHelper.writeEnum(dest, mCardDataOutputCapability);
        iM3ParcelHelper.writeBoolean(dest, mCardRetentionCapability);
        iM3ParcelHelper.writeEnum(dest, mCardholderAuthenticationCapability);
        iM3ParcelHelper.writeEnum(dest, mPINMaxCharacters);
        iM3ParcelHelper.writeEnum(dest, mTerminalOperator);
        iM3ParcelHelper.writeEnum(dest, mTerminalOutputCapability);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Parcelable Creator
    public static final Creator<EMVTerminalData> CREATOR = new Creator<EMVTerminalData>() {
        @Override
        public EMVTerminalData createFromParcel(Parcel in) {
            return new EMVTerminalData(in);
        }

        @Override
        public EMVTerminalData[] newArray(int size) {
            return new EMVTerminalData[size];
        }
    };

    // Accessors

    public CardDataOutputCapability getCardDataOutputCapability() {
        return mCardDataOutputCapability;
    }

    public void setCardDataOutputCapability(CardDataOutputCapability mCardDataOutputCapability) {
        this.mCardDataOutputCapability = mCardDataOutputCapability;
    }

    /**
     * The accessors are declared in a different order from the fields; only the constructor and
     * writeToParcel define the parcel layout.
     */
    public PINMaxCharacters getPINMaxCharacters() {
        return mPINMaxCharacters;
    }

    public void setPINMaxCharacters(PINMaxCharacters mPINMaxCharacters) {
        this.mPINMaxCharacters = mPINMaxCharacters;
    }

    public CardholderAuthenticationCapability getCardholderAuthenticationCapability() {
        return mCardholderAuthenticationCapability;
    }

    public void setCardholderAuthenticationCapability(CardholderAuthenticationCapability mCardholderAuthenticationCapability) {
        this.mCardholderAuthenticationCapability = mCardholderAuthenticationCapability;
    }

    public boolean getCardRetentionCapability() {
        return mCardRetentionCapability;
    }

    public void setCardRetentionCapability(boolean mCardRetentionCapability) {
        this.mCardRetentionCapability = mCardRetentionCapability;
    }

    public TerminalOperator getTerminalOperator() {
        return mTerminalOperator;
    }

    public void setTerminalOperator(TerminalOperator mTerminalOperator) {
        this.mTerminalOperator = mTerminalOperator;
    }

    public TerminalOutputCapability getTerminalOutputCapability() {
        return mTerminalOutputCapability;
    }

    public void setTerminalOutputCapability(TerminalOutputCapability mTerminalOutputCapability) {
        this.mTerminalOutputCapability = mTerminalOutputCapability;
    }
}
