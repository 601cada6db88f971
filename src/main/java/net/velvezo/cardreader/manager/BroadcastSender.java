/*
 * Wraps card-reader results in Intents and broadcasts them to this app's own package. Each
 * overload sets the given action and adds "Operation" and "ErrorCode" extras plus one payload:
 * either a message string or a response object stored under its type name. The batch-close
 * overload fixes the operation to OPERATION_BATCHCLOSE and the error code to STATUS_OK's ordinal.
 * Receivers must register for the action and read the extras with these same keys.
 */
package net.velvezo.cardreader.manager;

import android.content.Context;
import android.content.Intent;

import net.velvezo.trxpaymentlibrary.BatchCloseResponse;
import net.velvezo.trxpaymentlibrary.CheckCardResponse;
import net.velvezo.trxpaymentlibrary.TRXConstants;
import net.velvezo.trxpaymentlibrary.TRXErrorCodes;
import net.velvezo.trxpaymentlibrary.TransactionResponse;

public class BroadcastSender 
{
	Context context;
	
	public BroadcastSender(Context ctx)
	{
		context = ctx;
	}
	
	void SendBroadcast(String sActionReceiver, int operation, int errorcode, String message)
    {
        Intent intent = new Intent();
        intent.setAction(sActionReceiver);
        intent.putExtra("Operation", operation);
        intent.putExtra("ErrorCode", errorcode);
        intent.putExtra("Message", message);
        // setPackage limits delivery to receivers inside this app, matched by the context's
        // package name.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
    
    void SendBroadcast(String sActionReceiver, int operation, int errorcode, CheckCardResponse response)
    {
        Intent intent = new Intent();
        intent.setAction(sActionReceiver);
        intent.putExtra("Operation", operation);
        intent.putExtra("ErrorCode", errorcode);
        intent.putExtra("CheckCardResponse", response);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
    
    void SendBroadcast(String sActionReceiver, int operation, int errorcode, TransactionResponse response)
    {
        Intent intent = new Intent();
        intent.setAction(sActionReceiver);
        intent.putExtra("Operation", operation);
        intent.putExtra("ErrorCode", errorcode);
        intent.putExtra("TransactionResponse", response);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }    
    
    void SendBroadcast(String sActionReceiver, BatchCloseResponse response)
    {
        Intent intent = new Intent();
        intent.setAction(sActionReceiver);
        intent.putExtra("Operation", TRXConstants.OPERATION_BATCHCLOSE);
        // Sent as an ordinal, so receivers compare with TRXErrorCodes.STATUS_OK.ordinal().
        // Reordering that enum changes the number that goes out.
        intent.putExtra("ErrorCode", TRXErrorCodes.STATUS_OK.ordinal());
        intent.putExtra("BatchCloseResponse", response);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
