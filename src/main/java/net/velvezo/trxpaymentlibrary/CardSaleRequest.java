/*
 * Extends the shared sale request with card-reader data (track fields, KSN values, PIN block, card
 * type, batch data and a map of TLV values) and parcels it. writeToParcel lets SaleRequest.write
 * emit the common fields first, then appends its own. readFromParcel reads the base part through
 * super.readFromParcel and then the same extra fields in the same order, so the two methods must
 * change together. Clear resets an instance for reuse.
 */
package net.velvezo.trxpaymentlibrary;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

public class CardSaleRequest extends SaleRequest implements Parcelable
{
    public boolean  encryptedTrack      = true;
    public String   formatId            = "";
    public String   Track1Length        = "";
    public String   Track2Length        = "";
    public String   TrackData           = "";
    public String   KSN                 = "";
    public String   pinBlock            = "";
    public String   ksnForEPB           = "";
    public String   cardType            = "";
    public String   BatchData           = "";

    /**
     * A LinkedHashMap keeps insertion order, so the TLV pairs are parceled and rebuilt in the
     * order they were added.
     */
    public LinkedHashMap<String, String> tlvCodes = new LinkedHashMap<String, String>();

    public CardSaleRequest()
    {
    }

    public CardSaleRequest(String accountNumber, double amount,
                           String cardNumber,
                           String cardExpiryDate,
                           String cardCVV,
                           String customerZIP,
                           String cardInputMode,
                           String cardHolderAuthMode,
                           String transAuthMode)
    {
        // Entry mode is fixed to MODE_SWIPE and the reference number to an empty string; the base
        // constructor also derives codeLPS from the three mode strings.
        super(accountNumber, amount, cardNumber, cardExpiryDate, MODE_SWIPE, customerZIP, cardInputMode, cardHolderAuthMode, transAuthMode, "");
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.write(out);
        // The boolean travels as the text "true" or "false" and comes back through
        // Boolean.parseBoolean, which gives false for any other text.
        out.writeString(String.valueOf(encryptedTrack));
        out.writeString(formatId);
        out.writeString(Track1Length);
        out.writeString(Track2Length);
        out.writeString(TrackData);
        out.writeString(KSN);
        out.writeString(pinBlock);
        out.writeString(ksnForEPB);
        // The map goes out as a count and then key and value strings; two entries become 2, key1,
        // value1, key2, value2, and the reader loops that count.
        out.writeInt(tlvCodes.size());
        for (String keyCodes : tlvCodes.keySet())
        {
            out.writeString(keyCodes);
            out.writeString(tlvCodes.get(keyCodes));
        }
        out.writeString(cardType);
        out.writeString(BatchData);
    }

    public static final Parcelable.Creator<CardSaleRequest> CREATOR = new Parcelable.Creator<CardSaleRequest>()
    {
        public CardSaleRequest createFromParcel(Parcel in)
        {return new CardSaleRequest(in);}

        public CardSaleRequest[] newArray(int size)
        {return new CardSaleRequest[size];}
    };

    /**
     * Starts from an empty map so the read loop holds only the parceled entries.
     */
    private CardSaleRequest(Parcel in)
    {
        tlvCodes = new LinkedHashMap<String, String>();
        readFromParcel(in);
    }

    /**
     * Public, so it can also run on an existing object; tlvCodes is not cleared first, so parceled
     * pairs merge into what is there and a repeated key keeps the last value read.
     */
    @Override
    public void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);
        encryptedTrack      = Boolean.parseBoolean(in.readString());
        formatId            = in.readString();
        Track1Length        = in.readString();
        Track2Length        = in.readString();
        TrackData           = in.readString();
        KSN                 = in.readString();
        pinBlock            = in.readString();
        ksnForEPB           = in.readString();
        int nSizeTlvs       = in.readInt();
        for (int i = 0; i < nSizeTlvs; i++)
        {
            String codeKey, codeValue;
            codeKey   = in.readString();
            codeValue = in.readString();
            tlvCodes.put(codeKey, codeValue);
        }
        cardType            = in.readString();
        BatchData           = in.readString();
    }

    /**
     * Sets the listed strings to empty, Amount to 0, the TLV map to empty and encryptedTrack to
     * true; typeTransaction, typeReversal, entryMode, the three mode strings, codeLPS, cardType
     * and referenceNumber keep their values.
     */
    public void Clear()
    {
        CardNumber                =
        CardExpiryDate            =
        formatId                  =
        Track1Length              =
        Track2Length              =
        TrackData                 =
        KSN                       =
        InvoiceCounter            =
        TraceNumber               =
        DiscretionaryData         =
        Currency                  =
        CardNumber                =
        CardExpiryDate            =
        CardCVV                   =
        CustomerFirstName         =
        CustomerLastName          =
        CustomerStreet            =
        CustomerStreet2           =
        CustomerCity              =
        CustomerState             =
        CustomerCountry           =
        CustomerZIP               =
        CustomerPhone             =
        CustomerEmail             =
        CustomerIP                =
        ProductType               =
        Description               =
        MerchantCountryCode       =
        Latitude                  =
        Longitude                 =
        CardHolderName            =
        ksnForEPB                 =
        pinBlock                  =
        codePayment               =
        BatchData                 = "";
        Amount                    = 0;
        tlvCodes.clear();
        encryptedTrack            = true;
    }
}
