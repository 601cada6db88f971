/*
 * Base for sale requests: public transaction, card and customer fields plus parceling logic that
 * subclasses reuse. It is not Parcelable itself; a subclass calls write from its writeToParcel and
 * readFromParcel from its own reader, then handles its extra fields. write and readFromParcel walk
 * the same fields in the same order with matching types, so a field added to one must go into the
 * other at the same position. The full constructor fills card and mode fields and derives codeLPS
 * once from the three mode strings.
 */
package net.velvezo.trxpaymentlibrary;

import android.os.Parcel;

public abstract class SaleRequest
{
    /**
     * Entry mode codes kept in entryMode; they are not final, so they cannot be switch case
     * labels.
     */
    public static int MODE_SWIPE    = 0;
    public static int MODE_ICC      = 1;
    public static int MODE_MANUAL   = 2;


    /**
     * Both enums start at their NONE values and are parceled by name.
     */
    public TypeTransaction typeTransaction      = TypeTransaction.NONE;
    public TypeReversal typeReversal            = TypeReversal.REVERSAL_NONE;

    public String   BatchSequenceNumber         = "";
    public String   InvoiceCounter              = "";
    public String   TraceNumber                 = "";
    public String   DiscretionaryData           = "";
    public double   Amount;
    public String   Currency                    = "";
    public String   CardNumber                  = "";
    public String   CardExpiryDate              = "";
    public String   CardCVV                     = "";
    public String   CardHolderName              = "";
    public int      entryMode;
    /**
     * Has no initializer, so it is null after the no-argument constructor until set or read from a
     * parcel.
     */
    public String   cardInputMode;
    public String   chAuthenticateMode          = "";
    public String   transAuthorizeMode          = "";
    public String   codeLPS                     = "";
    public String   NoAuthorisation             = "";
    public boolean  EMVWithNoTags               = false;
    public String   codePayment                 = "";
    public String   CustomerFirstName           = "";
    public String   CustomerLastName            = "";
    public String   CustomerStreet              = "";
    public String   CustomerStreet2             = "";
    public String   CustomerCity                = "";
    public String   CustomerState               = "";
    public String   CustomerCountry             = "";
    public String   CustomerZIP                 = "";
    public String   CustomerPhone               = "";
    public String   CustomerEmail               = "";
    public String   CustomerIP                  = "";
    public String   ProductType                 = "";
    public String   Description                 = "";
    public String   MerchantCountryCode         = "";
    public String   Latitude                    = "";
    public String   Longitude                   = "";
    public String   referenceNumber             = "";
    public String   reversalData                = "";


    public SaleRequest()
    {

    }

    /**
     * The account number is stored in DiscretionaryData, and each customer and card field not
     * passed in is set to an empty string, Currency and CardCVV included.
     */
    public SaleRequest(String accountNumber, double amount,
                       String cardNumber,
                       String cardExpiryDate,
                       int entryMode,
                       String customerZIP,
                       String cardInputMode,
                       String chAuthenticateMode,
                       String transAuthorizeMode,
                       String referenceNumber)
    {
        this.DiscretionaryData    = accountNumber;
        this.Amount               = amount;
        this.Currency             = "";
        this.CardNumber           = cardNumber;
        this.CardExpiryDate       = cardExpiryDate;
        this.entryMode            = entryMode;
        this.CustomerZIP          = customerZIP;
        this.CardCVV              = "";
        this.CustomerFirstName    = "";
        this.CustomerLastName     = "";
        this.CustomerStreet       = "";
        this.CustomerStreet2      = "";
        this.CustomerCity         = "";
        this.CustomerState        = "";
        this.CustomerCountry      = "";
        this.CustomerPhone        = "";
        this.CustomerEmail        = "";
        this.CustomerIP           = "";
        this.ProductType          = "";
        this.Description          = "";
        this.MerchantCountryCode  = "";
        this.Latitude             = "";
        this.Longitude            = "";
        this.CardHolderName       = "";
        this.NoAuthorisation      = "";
        this.codePayment          = "";
        this.referenceNumber      = referenceNumber;

        this.cardInputMode        = cardInputMode;
        this.chAuthenticateMode   = chAuthenticateMode;
        this.transAuthorizeMode   = transAuthorizeMode;
        // codeLPS is computed once from the arguments; changing the three mode fields later does
        // not update it.
        this.codeLPS              = TRXOperationModes.getLPSCode(cardInputMode, chAuthenticateMode, transAuthorizeMode);
    }

    public boolean isCreditCard()
    {
        return true;
    }


    protected void write(Parcel out)
    {
        // Enums are written as constant names, so the reading side must have constants with
        // exactly those names.
        out.writeString(typeTransaction.name());
        out.writeString(typeReversal.name());
        out.writeString(InvoiceCounter);
        out.writeString(TraceNumber);
        out.writeString(DiscretionaryData);
        out.writeDouble(Amount);
        out.writeString(Currency);
        out.writeString(CardNumber);
        out.writeString(CardExpiryDate);
        out.writeString(CardCVV);
        // entryMode is the only int among these strings; the reader must call readInt at this
        // position or each later field shifts.
        out.writeInt(entryMode);
        out.writeString(CustomerFirstName);
        out.writeString(CustomerLastName);
        out.writeString(CustomerStreet);
        out.writeString(CustomerStreet2);
        out.writeString(CustomerCity);
        out.writeString(CustomerState);
        out.writeString(CustomerCountry);
        out.writeString(CustomerZIP);
        out.writeString(CustomerPhone);
        out.writeString(CustomerEmail);
        out.writeString(CustomerIP);
        out.writeString(ProductType);
        out.writeString(Description);
        out.writeString(MerchantCountryCode);
        out.writeString(Latitude);
        out.writeString(Longitude);
        out.writeString(CardHolderName);
        out.writeString(cardInputMode);
        out.writeString(chAuthenticateMode);
        out.writeString(transAuthorizeMode);
        // Parceled as stored rather than recomputed, so a round trip keeps it even if it no longer
        // matches the mode strings.
        out.writeString(codeLPS);
        out.writeString(NoAuthorisation);
        out.writeString(referenceNumber);
        out.writeString(codePayment);
    }

    /**
     * Reads in write order. The two enum names pass through valueOf, which throws
     * IllegalArgumentException for a name with no matching constant and NullPointerException for
     * null, so both sides must share the same enum definitions.
     */
    public void readFromParcel(Parcel in)
    {
        // TODO some field are not in save and read
        typeTransaction     = TypeTransaction.valueOf(in.readString());
        typeReversal        = TypeReversal.valueOf(in.readString());
        InvoiceCounter      = in.readString();
        TraceNumber         = in.readString();
        DiscretionaryData   = in.readString();
        // Amount is a double both ways; reading any other type here would misalign the rest of the
        // stream.
        Amount              = in.readDouble();
        Currency            = in.readString();
        CardNumber          = in.readString();
        CardExpiryDate      = in.readString();
        CardCVV             = in.readString();
        entryMode           = in.readInt();
        CustomerFirstName   = in.readString();
        CustomerLastName    = in.readString();
        CustomerStreet      = in.readString();
        CustomerStreet2     = in.readString();
        CustomerCity        = in.readString();
        CustomerState       = in.readString();
        CustomerCountry     = in.readString();
        CustomerZIP         = in.readString();
        CustomerPhone       = in.readString();
        CustomerEmail       = in.readString();
        CustomerIP          = in.readString();
        ProductType         = in.readString();
        Description         = in.readString();
        MerchantCountryCode = in.readString();
        Latitude            = in.readString();
        Longitude           = in.readString();
        CardHolderName      = in.readString();
        cardInputMode       = in.readString();
        chAuthenticateMode  = in.readString();
        transAuthorizeMode  = in.readString();
        codeLPS             = in.readString();
        NoAuthorisation     = in.readString();
        referenceNumber     = in.readString();
        codePayment         = in.readString();
    }
}
