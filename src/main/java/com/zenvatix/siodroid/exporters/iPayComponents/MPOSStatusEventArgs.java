/*
 * Carries a device status code and an optional transaction session ID to the mposStatusChanged
 * listener in NotiffyStuff; when they are not supplied, the status is -1 and the ID is an empty
 * string.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

public class MPOSStatusEventArgs {
    /**
     * -1 marks that no status was supplied; the int overload in NotiffyStuff always sets a status.
     */
    private int     mStatus = -1;
    private String  mTransactionSessionID = "";

    public MPOSStatusEventArgs(){ }
    public MPOSStatusEventArgs(int status){
        this.mStatus = status;
    }
    public MPOSStatusEventArgs(int status, String sessionID){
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
}
