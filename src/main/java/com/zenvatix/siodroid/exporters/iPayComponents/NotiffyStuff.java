/*
 * Turns device and transaction status changes into callbacks on a single registered listener. Each
 * call is posted to the current activity's UI thread. The int overloads wrap a raw code in an
 * event object first, and transaction codes are passed through TranslateStatus. CheckStateReady
 * lets subclasses announce status 1 and then accept a request only for a known method name while
 * ConnectThread reports a connection. With no listener set, notifications are dropped.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import android.util.Log;

public class NotiffyStuff {

    /**
     * Only one listener at a time; setListener replaces it, and null turns notifications off.
     */
    private StatusChangedListener mListener;

    /**
     * Both callbacks are delivered through runOnUiThread, so they run on the UI thread whichever
     * thread reports the change.
     */
    public static interface StatusChangedListener {
        void tranStatusChanged(MPOSTransactionEventArgs e, MPOSResponse response);

        void mposStatusChanged(MPOSStatusEventArgs e);
    }

    public void setListener(StatusChangedListener mListener) {
        this.mListener = mListener;
    }

    public void OnMPOSTransactionStatusChanged(final MPOSTransactionEventArgs e,
                                               final MPOSResponse response) {

        // App.getCurrentActivity() is called without a check whenever a listener is set, so an
        // activity must be current at that point.
        if (mListener != null) {
            //Update the UI thread
            App.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.tranStatusChanged(e, response);
                }
            });

        } // end of if
    } // end of OnMPOSTransactionStatusChanged

    /**
     * Translates the device status and notifies the listener.
     *
     * @param oStatus
     */
    public void OnMPOSTransactionStatusChanged(int oStatus) {
        // Example: device code 25 becomes 21. The response passed on is null, so listeners must
        // accept a null MPOSResponse.
        int oTransStatus = TranslateStatus(oStatus);
        OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(oTransStatus), null);
    }

    public void OnMPOSStatusChanged(final MPOSStatusEventArgs e) {

        if (mListener != null) {
            final MPOSStatusEventArgs statusEventArgs = e;

            //Update the UI thread
            App.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.mposStatusChanged(statusEventArgs);
                }
            });
        } // end of if
    } // end of OnMPOSStatusChanged

    public void OnMPOSStatusChanged(int oStatus) {
        // The session ID stays empty in this overload.
        OnMPOSStatusChanged(new MPOSStatusEventArgs(oStatus));
    }

    /**
     * Fires transaction status 1 before any check, so the listener hears it even when the method
     * is rejected or the device is disconnected. Returns true only for a listed method while
     * ConnectThread.isConnected is true.
     */
    protected boolean CheckStateReady(String strMethod) {

        boolean bResult = false;

        OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(1), null);

        Log.v("NotiffyStuff", "CheckStateReady STEP 1");

        if (IsValidMethod(strMethod)) {

            Log.v("NotiffyStuff", "CheckStateReady STEP 1");

            if (!ConnectThread.isConnected) {
                bResult = false;
            } else
                bResult = true;
        } // end of if

        return bResult;

    } // end of CheckStateReady

    /**
     * Accepts exactly twelve names, ignoring case but not surrounding spaces, so " PURCHASE"
     * fails; null or empty gives false.
     */
    private boolean IsValidMethod(String strMethod) {
        boolean bResult = false;

        if ((strMethod != null) && (!strMethod.equalsIgnoreCase(""))) {
            if ((strMethod.equalsIgnoreCase("PURCHASE")) ||
                    (strMethod.equalsIgnoreCase("REVERSAL")) ||
                    (strMethod.equalsIgnoreCase("REFUND")) ||
                    (strMethod.equalsIgnoreCase("COMPLETE_TX")) ||
                    (strMethod.equalsIgnoreCase("GET_STATUS")) ||
                    (strMethod.equalsIgnoreCase("PRINT_EXT")) ||
                    (strMethod.equalsIgnoreCase("ACTIVATE")) ||
                    (strMethod.equalsIgnoreCase("UPDATE")) ||
                    (strMethod.equalsIgnoreCase("REPRINT_RECEIPT")) ||
                    (strMethod.equalsIgnoreCase("DEACTIVATE")) ||
                    (strMethod.equalsIgnoreCase("GET_CERTIFICATE")) ||
                    (strMethod.equalsIgnoreCase("GET_TRN_DATA"))
                    ) {
                bResult = true;
            }
        } // end of if

        return bResult;
    } // end of IsValidMethod

    /**
     * Maps a device status code to a transaction status code.
     *
     * @param oStatus
     * @return
     */
    public static int TranslateStatus(int oStatus) {
        int oTransStatus = 0;

        switch (oStatus) {
            case 0:
            case 8:
            case 9:
            case 20:
            case 100:
                oTransStatus = 5;
                break;
            case 1:
                oTransStatus = 9;
                break;
            case 2:
            case 19:
                oTransStatus = 7;
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 14:
                oTransStatus = 11;
                break;
            case 10:
                oTransStatus = 12;
                break;
            // Code 11 keeps the initial value 0.
            case 11:
                break;
            case 12:
            case 15:
            case 16:
                oTransStatus = 13;
                break;
            case 13:
                oTransStatus = 8;
                break;
            case 17:
            case 18:
                oTransStatus = 16;
                break;
            case 21:
                oTransStatus = 17;
                break;
            case 22:
                oTransStatus = 18;
                break;
            case 23:
                oTransStatus = 19;
                break;
            case 24:
                oTransStatus = 20;
                break;
            case 25:
                oTransStatus = 21;
                break;
            case 26:
                oTransStatus = 22;
                break;
            case 27:
                oTransStatus = 23;
                break;
            case 28:
                oTransStatus = 24;
                break;
            case 29:
                oTransStatus = 25;
                break;
            case 30:
                oTransStatus = 26;
                break;
            case 31:
                oTransStatus = 27;
                break;
            case 32:
                oTransStatus = 28;
                break;
            case 33:
                oTransStatus = 29;
                break;
            case 34:
                oTransStatus = 30;
                break;
            case 35:
                oTransStatus = 31;
                break;
            case 36:
                oTransStatus = 32;
                break;
            case 37:
                oTransStatus = 33;
                break;
            default:
                oTransStatus = 11;
        }

        return oTransStatus;
    }

} // end of NotiffyStuff
