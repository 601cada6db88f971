/*
 * Holds the status, session ID, receipt and completion flag of one transaction event. The event is
 * handed to the tranStatusChanged listener together with an MPOSResponse that may be null.
 * NotiffyStuff builds it from a translated status code and, in CheckStateReady, from status 1.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

public class MPOSTransactionEventArgs {

    /**
     * Unlike MPOSStatusEventArgs, the status defaults to 0 and the session ID to null, so readers
     * must handle a null ID.
     */
    private int mStatus = 0;
    private String mTransactionSessionID = null;
    private Receipt mReceipt = null;
    /**
     * Starts true for every constructor; only the setter turns it off.
     */
    private boolean mCompleteMethodRequired = true;

    public MPOSTransactionEventArgs() {
    }

    public MPOSTransactionEventArgs(int status) {
        this.mStatus = status;
    }

    public MPOSTransactionEventArgs(int status, String sessionID) {
        this.mStatus = status;
        this.mTransactionSessionID = sessionID;
    }

    public int getmStatus() {
        return mStatus;
    }

    public void setmStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public String getmTransactionSessionID() {
        return mTransactionSessionID;
    }

    public void setmTransactionSessionID(String mTransactionSessionID) {
        this.mTransactionSessionID = mTransactionSessionID;
    }

    public Receipt getmReceipt() {
        return mReceipt;
    }

    public void setmReceipt(Receipt mReceipt) {
        this.mReceipt = mReceipt;
    }

    public boolean ismCompleteMethodRequired() {
        return mCompleteMethodRequired;
    }

    public void setmCompleteMethodRequired(boolean mCompleteMethodRequired) {
        this.mCompleteMethodRequired = mCompleteMethodRequired;
    }
}
