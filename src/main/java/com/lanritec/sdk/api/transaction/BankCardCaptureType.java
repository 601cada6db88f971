package com.lanritec.sdk.api.transaction;

/**
 * Kind of a BankCardCapture, with the "$type" string the gateway expects for it.
 */
public enum BankCardCaptureType {
    CAPTURE("BankcardCapture,http://schemas.lanritec.com/CWS/v2.0/Transactions/Bankcard"),
    UNDO("BankcardUndo,http://schemas.lanritec.com/CWS/v2.0/Transactions/Bankcard");

    private final String mTypeString;

    BankCardCaptureType(String typeString) {
        mTypeString = typeString;
    }

    public String getTypeString() {
        return mTypeString;
    }
}
