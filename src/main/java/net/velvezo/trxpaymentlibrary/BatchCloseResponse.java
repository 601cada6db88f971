/*
 * Holds the outcome of closing a payment batch and carries it across Android component boundaries
 * as a Parcelable. writeToParcel and the private Parcel constructor write and read the same fields
 * in the same order, and that order alone ties the two together. CREATOR lets the platform rebuild
 * the object from the stream.
 */
package net.velvezo.trxpaymentlibrary;

import android.os.Parcel;
import android.os.Parcelable;

public class BatchCloseResponse implements Parcelable
{
    public int      Status;
    public String   MerchantID                = "";
    public String   TerminalID                = "";
    public String   AcquirerResponseCode      = "";
    public String   LocalTransactionDate      = "";
    public String   LocalTransactionTime      = "";
    public int      NumberOfSales;
    public float    TotalSales;
    public String   BatchDayNumber            = "";
    public String   BatchSequenceNumber       = "";
    public String   LotBatchAcquirer          = "";

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The last three strings go out as BatchDayNumber, LotBatchAcquirer, BatchSequenceNumber
     * rather than in declaration order; the reader follows that order, and any change here must be
     * mirrored there or the strings swap values.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(Status);
        out.writeString(MerchantID);
        out.writeString(TerminalID);
        out.writeString(AcquirerResponseCode);
        out.writeString(LocalTransactionDate);
        out.writeString(LocalTransactionTime);
        out.writeInt(NumberOfSales);
        out.writeFloat(TotalSales);
        out.writeString(BatchDayNumber);
        out.writeString(LotBatchAcquirer);
        out.writeString(BatchSequenceNumber);
    }

    /**
     * Android finds this static field by name when unparceling; it delegates to the private
     * constructor.
     */
    public static final Parcelable.Creator<BatchCloseResponse> CREATOR = new Parcelable.Creator<BatchCloseResponse>()
    {
        public BatchCloseResponse createFromParcel(Parcel in)
        {return new BatchCloseResponse(in);}

        public BatchCloseResponse[] newArray(int size)
        {return new BatchCloseResponse[size];}
    };

    public BatchCloseResponse()
    {
    }

    private BatchCloseResponse(Parcel in)
    {
        Status                = in.readInt();
        MerchantID            = in.readString();
        TerminalID            = in.readString();
        AcquirerResponseCode  = in.readString();
        LocalTransactionDate  = in.readString();
        LocalTransactionTime  = in.readString();
        NumberOfSales         = in.readInt();
        TotalSales            = in.readFloat();
        BatchDayNumber        = in.readString();
        LotBatchAcquirer      = in.readString();
        BatchSequenceNumber   = in.readString();
    }
}
