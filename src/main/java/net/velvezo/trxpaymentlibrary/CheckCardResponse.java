/*
 * Carries what a card check reports (holder name, number, expiry, service code, chip and online
 * flags, amount and application names) and parcels it in field order. Both flags are ints, exposed
 * raw and as booleans that are true only for 1. ClearData returns an instance to the same values
 * the field initializers give.
 */
package net.velvezo.trxpaymentlibrary;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckCardResponse implements Parcelable
{
    String   CardHolderName = "";
    String   CardNumber = "";
    String   ExpiryDate = "";
    String   ServiceCode = "";
    int      isICC = 0;
    int      isOnline = 0;
    double   Amount = 0.00;
    String[] appNameList = new String[0];

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(CardHolderName);
        out.writeString(CardNumber);
        out.writeString(ExpiryDate);
        out.writeString(ServiceCode);
        out.writeInt   (isICC);
        out.writeInt   (isOnline);
        out.writeDouble(Amount);
        // The length goes first and the array only when non-empty, so an empty list is parceled as
        // the single int 0 and the reader keeps its default empty array.
        out.writeInt   (appNameList.length);
        if (appNameList.length>0)
            out.writeStringArray(appNameList);
    }

    public static final Parcelable.Creator<CheckCardResponse> CREATOR = new Parcelable.Creator<CheckCardResponse>()
    {
        public CheckCardResponse createFromParcel(Parcel in)
        {return new CheckCardResponse(in);}

        public CheckCardResponse[] newArray(int size)
        {return new CheckCardResponse[size];}
    };

    public CheckCardResponse()
    {
    }

    /**
     * Public, unlike the Parcel constructors of BatchCloseResponse and CardSaleRequest, so callers
     * may build one from a Parcel positioned at its first field.
     */
    public CheckCardResponse(Parcel in)
    {
        CardHolderName    = in.readString();
        CardNumber        = in.readString();
        ExpiryDate        = in.readString();
        ServiceCode       = in.readString();
        isICC             = in.readInt();
        isOnline          = in.readInt();
        Amount            = in.readDouble();
        int nSizeAppName  = in.readInt();
        // writeStringArray also writes its own length, and readStringArray needs an array of that
        // size, which the earlier prefix supplies.
        if (nSizeAppName>0) {
            appNameList = new String[nSizeAppName];
            in.readStringArray(appNameList);
        }
    }

    public void ClearData()
    {
        CardHolderName  = "";
        CardNumber      = "";
        ExpiryDate      = "";
        ServiceCode     = "";
        appNameList     = new String[0];
        isICC           = 0;
        Amount          = 0;
        isOnline        = 0;
    }

    public int getIsICC() {
        return isICC;
    }

    public void setIsICC(int isICC) {
        this.isICC = isICC;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    /**
     * Stores the given array itself; it must not be null before parceling, since writeToParcel
     * reads its length.
     */
    public void setAppNameList(String[] appNameList) {
        this.appNameList = appNameList;
    }

    public void setCardHolderName(String cardHolderName) {
        CardHolderName = cardHolderName;
    }

    public void setCardNumber(String cardNumber) {
        CardNumber = cardNumber;
    }

    public void setExpiryDate(String expiryDate) {
        ExpiryDate = expiryDate;
    }

    public String getCardHolderName() {
        return CardHolderName;
    }

    public String getCardNumber() {
        return CardNumber;
    }

    public String getExpiryDate() {
        return ExpiryDate;
    }

    /**
     * Only 1 counts as chip; 0 or any other number gives false.
     */
    public boolean isICC() {
        return (isICC == 1);
    }

    public boolean isOnline() {
        return (isOnline == 1);
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public String[] getAppNameList() {
        return appNameList;
    }

    public String getServiceCode() {
        return ServiceCode;
    }

    public void setServiceCode(String serviceCode) {
        ServiceCode = serviceCode;
    }
}
