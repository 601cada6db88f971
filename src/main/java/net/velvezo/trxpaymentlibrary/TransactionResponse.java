/*
 * Carries the outcome of a payment operation: its type, decision, status and response codes,
 * authorisation and reference numbers, card details, error text and EMV response. As a Parcelable,
 * it can pass between Android components. Callers fill the public fields directly. The private
 * Parcel constructor and writeToParcel must handle the fields in exactly the same order.
 */
package net.velvezo.trxpaymentlibrary;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionResponse implements Parcelable {
    public TypeTransaction typeTransaction;
    public String Decision;
    public int Status;
    public int StatusResponse;
    public String CodeResponse;
    public String ConfirmationNumber;
    public String NoAuthorisation;
    public String MerchantReferenceNumber;
    public String TraceNumber;
    public long DateMilliseconds;
    public int CardType;
    public String CardDescription;
    public int statusTransaction;
    public String errorMessage;
    /**
     * Starts as an empty string, unlike the other string fields, which start as null.
     */
    public String BatchSequenceNumber = "";
    public String EMVResponse;

    public static final int TRANS_APPROVED = 0;
    public static final int TRANS_ERROR = 1;
    public static final int TRANS_REFUSED = 2;

    public TransactionResponse() {
    }

    /**
     * Reads the fields in the same sequence that writeToParcel writes them. Reordering a field, or
     * adding one on only one side, misaligns every later read. An unknown type name makes valueOf
     * throw IllegalArgumentException.
     */
    private TransactionResponse(Parcel in) {
        typeTransaction = TypeTransaction.valueOf(in.readString());
        Decision = in.readString();
        Status = in.readInt();
        StatusResponse = in.readInt();
        CodeResponse = in.readString();
        ConfirmationNumber = in.readString();
        NoAuthorisation = in.readString();
        MerchantReferenceNumber = in.readString();
        TraceNumber = in.readString();
        DateMilliseconds = in.readLong();
        CardType = in.readInt();
        CardDescription = in.readString();
        statusTransaction = in.readInt();
        errorMessage = in.readString();
        BatchSequenceNumber = in.readString();
        EMVResponse = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The enum is written by its name, so typeTransaction must be set before parcelling,
        // because a null value throws here.
        out.writeString(typeTransaction.name());
        out.writeString(Decision);
        out.writeInt(Status);
        out.writeInt(StatusResponse);
        out.writeString(CodeResponse);
        out.writeString(ConfirmationNumber);
        out.writeString(NoAuthorisation);
        out.writeString(MerchantReferenceNumber);
        out.writeString(TraceNumber);
        out.writeLong(DateMilliseconds);
        out.writeInt(CardType);
        out.writeString(CardDescription);
        out.writeInt(statusTransaction);
        out.writeString(errorMessage);
        out.writeString(BatchSequenceNumber);
        out.writeString(EMVResponse);
    }

    /**
     * Android uses this creator to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<TransactionResponse> CREATOR = new Parcelable.Creator<TransactionResponse>() {
        @Override
        public TransactionResponse createFromParcel(Parcel in) {
            return new TransactionResponse(in);
        }

        @Override
        public TransactionResponse[] newArray(int size) {
            return new TransactionResponse[size];
        }
    };

}
