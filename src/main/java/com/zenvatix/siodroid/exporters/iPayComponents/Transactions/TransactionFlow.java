/*
 * Runs MPOSRequest objects through the stage methods inherited from StageHandler. The request
 * being sent is kept in mRequest, and results are read from the inherited mResponse.
 * MakeTransaction runs only the first stage, and subclasses chain further ones onto it. The
 * completion methods read SID_ORIGINAL and other entries from mResponse, so it must already hold a
 * status response when they are called.
 */
package com.zenvatix.siodroid.exporters.iPayComponents.Transactions;

import android.util.Log;

import com.zenvatix.siodroid.exporters.iPayComponents.ByteArray;
import com.zenvatix.siodroid.exporters.iPayComponents.MPOSCommunication;
import com.zenvatix.siodroid.exporters.iPayComponents.MPOSRequest;
import com.zenvatix.siodroid.exporters.iPayComponents.MPOSResponse;
import com.zenvatix.siodroid.exporters.iPayComponents.Stages.StageHandler;

import java.util.UUID;

public class TransactionFlow extends StageHandler {
    protected MPOSRequest mRequest = null;

    public TransactionFlow() {
    }

    public TransactionFlow(MPOSRequest request) {
        mRequest = request;
    }

    public boolean MakeTransaction() {
        return FirstStage(mRequest);
    }

    /**
     * Each call uses a fresh random UUID as the session ID. The fifth stage runs only after the
     * first succeeds, and the result is true only if both do.
     */
    public boolean CheckLastTransStatus(int lang) {
        boolean bResult = false;

        Log.e("FLOW:", "Get Last Transaction");

        String sessionID = UUID.randomUUID().toString();

        mRequest = MPOSRequest.GetTransactionStatus(sessionID, lang);

        bResult = FirstStage(mRequest);

        if (bResult)
            bResult = FifthStage();

        return bResult;

    }

    /**
     * The STATUS entry decides the outcome. Codes 0x0, 0x1A and 0x22 return true without sending
     * anything, and so does 0x24 when METHOD equals GET_STATUS ignoring case. Codes 0x14 and 0x64
     * send a completion request for SID_ORIGINAL and then run FourthAndFifthStage. Any other code
     * returns false; for example STATUS 0x24 with another method returns false.
     */
    public boolean CompleteLastTransaction(int lang) {
        boolean bResult = true;

        Log.e("FLOW", "Last Transaction Is Not Completed");

        String lastTransSessionID = new String(mResponse.getResponse("SID_ORIGINAL"));
        String credential = new String(mResponse.getResponse("CREDENTIAL"));
        String method = new String(mResponse.getResponse("METHOD"));
        int receiptType = ByteArray.byteArrayToInt(mResponse.getResponse("RECEIPT_TYPE"));
        int status = ByteArray.byteArrayToInt(mResponse.getResponse("STATUS"));


        Log.e("TEST LAST TRAN ID: ", lastTransSessionID);
        Log.e("TEST LAST RESPONSE: ", String.valueOf(mResponse));

        // Some statuses need no completion step and report success directly
        if (status == 0x0 || status == 0x1A || status == 0x22) return bResult;
        else if (status == 0x14 || status == 0x64) bResult = true;
        else if (status == 0x24 && method.equalsIgnoreCase("GET_STATUS")) return bResult;
        else bResult = false;

        if (bResult) {
            mRequest = MPOSRequest.CompleteTransaction(lastTransSessionID, receiptType, credential, lang);
            Log.e("FLOW ", String.valueOf(mRequest));
            bResult = FirstStage(mRequest);
            if (bResult) {
                bResult = FourthAndFifthStage();
            }
        }

        return bResult;
    }

    /**
     * Sends the completion request without checking STATUS, taking the session ID from the
     * SID_ORIGINAL entry of mResponse. FourthAndFifthStage runs only if the first stage succeeds.
     */
    public boolean CompleteLastTransaction(String lastTransSessionID, int receiptType, String credential, int lang) {
        boolean bResult = true;

        String originalSessionID = new String(mResponse.getResponse("SID_ORIGINAL"));

        mRequest = MPOSRequest.CompleteTransaction(originalSessionID, receiptType, credential, lang);
        Log.e("FLOW ", String.valueOf(mRequest));
        bResult = FirstStage(mRequest);
        if (bResult) {
            bResult = FourthAndFifthStage();
        }

        return bResult;

    }

    public MPOSCommunication getMPOSComm() {
        return mMPOSCommunication;
    }

    public void setMPOSComm(MPOSCommunication value) {
        mMPOSCommunication = value;
    }

    public MPOSResponse getResponse() {
        return mResponse;
    }
}
