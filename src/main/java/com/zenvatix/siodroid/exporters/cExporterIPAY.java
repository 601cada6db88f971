/*
 * Runs card payments on a terminal reached either over a Bluetooth socket or through a device
 * port, and reports each outcome to the payment framework it extends. doAutoPayment, doTest and
 * doCheck store the amount and currency, show the progress dialog and call deviceConnectDirect.
 * deviceConnectDirect opens the link, creates the MPOS object and starts getStatus. Each command
 * method installs one StatusChangedListener on mMpos, then sends its command 300 ms later on a
 * Timer thread after flushing the input stream. The listener that gets the reply picks the next
 * step: certificates, activation, update, recovery of a pending transaction, or the purchase
 * itself. Terminal results end in PrefetchExporterPaymentCallBackResult, which closes the dialog
 * and the link, copies card data from the response and forwards the result.
 */
package com.zenvatix.siodroid.exporters;

import android.content.Context;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.hardware.bluetooth.BluetoothConnection;
import com.zenvatix.siobase.components.hardware.bluetooth.BluetoothPort;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.exporters.iPayComponents.App;
import com.zenvatix.siodroid.exporters.iPayComponents.ByteArray;
import com.zenvatix.siodroid.exporters.iPayComponents.ConnectThread;
import com.zenvatix.siodroid.exporters.iPayComponents.MPOS;
import com.zenvatix.siodroid.exporters.iPayComponents.MPOSResponse;
import com.zenvatix.siodroid.exporters.iPayComponents.MPOSStatusEventArgs;
import com.zenvatix.siodroid.exporters.iPayComponents.MPOSTransactionEventArgs;
import com.zenvatix.siodroid.exporters.iPayComponents.NotiffyStuff;
import com.zenvatix.siodroid.exporters.iPayComponents.Receipt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Only one listener is active on mMpos at a time, so the payment is a chain: each listener decides
 * the next command, and each command method installs the listener that will handle its reply.
 */
public class cExporterIPAY extends cExporterPaymentSkeleton {

    /* ***
     * 
     * CONSTRUCTOR 
     * 
     * *** */
	
    public cExporterIPAY(String deviceCode, String btAddress) {
        super(deviceCode, btAddress);
        // Manual card entry is switched off for this terminal, which matches doManualPayment
        // returning false.
        this.mAllowManual = false;
    }
    
    /* ***
     * 
     * PRIVATE STATIC VARS 
     * 
     * *** */

	private static boolean mIsFirstTime = false;
	
	/**
	 * Static, so the value is shared by every instance of this exporter.
	 */
	public static boolean getIsFirstTime() {
		return mIsFirstTime;		
	}
	
	public static void setIsFirstTime(boolean value) {
		mIsFirstTime = false;		
	}


    /* ***
     * 
     * PROTECTED AND PRIVATE VARS 
     * 
     * *** */
    
	protected gsDeviceTEF  DeviceTEF; 
    /**
     * Amount in major units, set by the entry points and by the connect paths; doPurchase formats
     * it with getAmountString when it sends the purchase.
     */
    protected double mAmount;
    /**
     * Currency code passed to Purchase; the entry points replace -1 with getDefaultCurrency()
     * before storing it.
     */
    protected int mCurrency;
        

    /**
     * Created anew on each successful connection; every command method checks it for null, so a
     * command issued before a connection does nothing.
     */
    MPOS mMpos;
    /**
     * Used only for models TEF00012 and TEF00013; deviceDisconnect cancels it.
     */
    ConnectThread thread;
    /**
     * Checked by status cases 26 and 34 to decide between fetching certificates and offering an
     * update; getStatus and SCLSECCERT set it to true.
     */
    private boolean mCertLoaded = true;
    /**
     * True for doTest and doCheck, false for doAutoPayment; when true, doPurchase reports success
     * without sending a Purchase command.
     */
    private boolean mTest = false;

    /* ***
     * 
     * MPOS LISTENERS CONFIGURATION 
     * 
     * *** */
    
	// get initial status
	NotiffyStuff.StatusChangedListener SCLGETSTATUS = new NotiffyStuff.StatusChangedListener() {

		// Handles the reply to GetStatus and routes the flow on the status value.
		@Override
		public void mposStatusChanged(final MPOSStatusEventArgs mPOSStatusEvent) {

			Log.d("mposStatusChanged", "VALUE RECEIVED: " + mPOSStatusEvent.getmStatus());

			// Any status not listed below falls to default and does nothing, so the dialog stays
			// open until another event or a dismissal.
			switch (mPOSStatusEvent.getmStatus()) {

			// Status 0 leads to the purchase, or to the certificate exchange first when
			// getIsFirstTime() is true.
			case 0:

				if (getIsFirstTime()) {
					getPrimaryCertificate();
				} else {
					doPurchase();
				}
				break;

			// Status 20 asks the user whether to recover the pending transaction, with no receipt
			// and completion marked as required.
			case 20:

				doLastTransactionIncomplete(
						mPOSStatusEvent.getmTransactionSessionID(), null, true);
				break;

			// Status 25 shows the activation question.
			case 25:

				doActivationRequired();
				break;

			// Status 26 reloads the certificates if they are marked as not loaded; otherwise it
			// shows the mandatory update question.
			case 26:

				if (!mCertLoaded) {
					setIsFirstTime(true);
					getPrimaryCertificate();
				} else {
					doUpdateMandatory();
				}
				break;

			// Status 34 follows the same rule as 26, but offers the optional update, which the
			// user may skip.
			case 34:

				if (!mCertLoaded) {
					setIsFirstTime(true);
					getPrimaryCertificate();
				} else {
					doUpdateOptional();
				}
				break;

			default:
				break;
			}
		}

		// Transaction events are ignored while this listener is installed.
		@Override
		public void tranStatusChanged(final MPOSTransactionEventArgs mPOSTransactionEvent, final MPOSResponse mPOSResponse) {
		}

		};
		
	// activation process
	NotiffyStuff.StatusChangedListener SCLACTIVATE = new NotiffyStuff.StatusChangedListener() {

		// Reply to Activate; both callbacks use the same status mapping, so the result is handled
		// on whichever channel it arrives.
		@Override
		public void tranStatusChanged(
				final MPOSTransactionEventArgs mPOSTransactionEvent,
				final MPOSResponse mPOSResponse) {

			switch (mPOSTransactionEvent.getmStatus()) {

			// 28 reports an activation error, 0 shows the success dialog, 13 reports a user
			// cancel, and 27 asks for the status again.
			case 28:

				doActivationError();
				break;

			case 0:

				doActivationOK();
				break;

			case 13:

				doUserCancelled();
				break;

			case 27:

				getStatus();
				break;

			default:

				break;
			}
		}

		// Same mapping as tranStatusChanged above.
		@Override
		public void mposStatusChanged(
				final MPOSStatusEventArgs mPOSStatusEvent) {

			switch (mPOSStatusEvent.getmStatus()) {

			case 28:

				doActivationError();
				break;

			case 0:

				doActivationOK();
				break;

			case 13:

				doUserCancelled();
				break;

			case 27:

				getStatus();
				break;

			default:

				break;
			}
		}

		};

	// update process
	NotiffyStuff.StatusChangedListener SCLUPDATE = new NotiffyStuff.StatusChangedListener() {

		// Reply to Update on the transaction channel: 0 reports success, 13 a cancel, 29 no update
		// found, and 30 a failed update; each ends the operation.
		@Override
		public void tranStatusChanged(
				final MPOSTransactionEventArgs mPOSTransactionEvent,
				final MPOSResponse mPOSResponse) {
			switch (mPOSTransactionEvent.getmStatus()) {

			case 0:

				doUpdateSuccessful();
				break;

			case 13:

				doUserCancelled();
				break;

			case 29:

				doUpdateNotFound();
				break;

			case 30:

				doUpdateUnsuccessful();
				break;

			default:

				break;

			}
		}

		// On the status channel, 0 and 27 call getStatus instead of reporting, so the normal
		// status check and purchase resume after the update.
		@Override
		public void mposStatusChanged(
				final MPOSStatusEventArgs mPOSStatusEvent) {

			switch (mPOSStatusEvent.getmStatus()) {

			case 28:

				doActivationError();
				break;

			case 0:

				getStatus();
				break;

			case 13:

				doUserCancelled();
				break;

			case 27:

				getStatus();
				break;

			default:

				break;
			}
		}

		};


	// primary certificate
	NotiffyStuff.StatusChangedListener SCLPRICERT = new NotiffyStuff.StatusChangedListener() {

		// Reply to the primary certificate request; only status 0 moves on to the secondary
		// certificate, and any other status leaves the flow waiting.
		@Override
		public void tranStatusChanged(
				MPOSTransactionEventArgs mPOSTransactionEvent,
				MPOSResponse mPOSResponse) {

			switch (mPOSTransactionEvent.getmStatus()) {

			case 0:

				getSecondaryCertificate();
				break;

			default:

				break;
			}
		}

		// Same rule as the transaction callback above.
		@Override
		public void mposStatusChanged(
				final MPOSStatusEventArgs mPOSStatusEvent) {

			switch (mPOSStatusEvent.getmStatus()) {

			case 0:

				getSecondaryCertificate();
				break;

			default:

				break;
			}
		}

		};

	// secondary certificate
	NotiffyStuff.StatusChangedListener SCLSECCERT = new NotiffyStuff.StatusChangedListener() {

		// Status 0 marks the certificates as loaded and starts a new status query, which then
		// routes through SCLGETSTATUS.
		@Override
		public void tranStatusChanged(
				MPOSTransactionEventArgs mPOSTransactionEvent,
				MPOSResponse mPOSResponse) {

			switch (mPOSTransactionEvent.getmStatus()) {

			case 0:

				setIsFirstTime(false);
				mCertLoaded = true;
				getStatus();
				break;

			default:

				break;
			}
		}

		@Override
		public void mposStatusChanged(
				final MPOSStatusEventArgs mPOSStatusEvent) {

			switch (mPOSStatusEvent.getmStatus()) {

			case 0:

				setIsFirstTime(false);
				mCertLoaded = true;
				getStatus();
				break;

			default:

				break;
			}
		}

		};

	/**
	 * Response saved from the receipt-ready event (status 2), so that the final success report (3
	 * or 4) can take card data from it rather than from the completion reply.
	 */
	MPOSResponse lastAskForReceipt = null;
	// listener del proceso de compra
	NotiffyStuff.StatusChangedListener SCLPURCHASE = new NotiffyStuff.StatusChangedListener() {
		// Purchase progress arrives only through transaction events; status events are ignored
		// here.
		@Override
		public void mposStatusChanged(final MPOSStatusEventArgs mPOSStatusEvent) {}

		@Override
		public void tranStatusChanged(final MPOSTransactionEventArgs mPOSTransactionEvent, final MPOSResponse mPOSResponse) {

			Log.d("SCLPURCHASE", "STATUS RECEIVED: " + mPOSTransactionEvent.getmStatus());

			switch (mPOSTransactionEvent.getmStatus()) {

			// Statuses 1 and 6 need no action; the listener waits for a later event.
			case 1:
			case 6:

				break;

			// Status 2 saves the response and calls PrintReceiptFinal, which sends Complete only
			// when the event says completion is required; otherwise no command is sent here.
			case 2:

				lastAskForReceipt = mPOSResponse;

				PrintReceiptFinal(mPOSTransactionEvent.getmTransactionSessionID(),
						mPOSTransactionEvent.getmReceipt(),
						mPOSTransactionEvent.ismCompleteMethodRequired(), true);

				break;

			// Success: the saved receipt response is used if there is one, else the current
			// response.
			case 3:

				if(lastAskForReceipt != null)
					PrefetchExporterPaymentCallBackResult(PaymentResult.Success, cCore.getMasterLanguageString("TRANSACTION_COMPLETED_SUCCESS"), 0, lastAskForReceipt);
				else
					PrefetchExporterPaymentCallBackResult(PaymentResult.Success, cCore.getMasterLanguageString("TRANSACTION_COMPLETED_SUCCESS"), 0, mPOSResponse);

				break;

			// Handled the same way as status 3.
			case 4:

				if(lastAskForReceipt != null)
					PrefetchExporterPaymentCallBackResult(PaymentResult.Success, cCore.getMasterLanguageString("TRANSACTION_COMPLETED_SUCCESS"), 0, lastAskForReceipt);
				else
					PrefetchExporterPaymentCallBackResult(PaymentResult.Success, cCore.getMasterLanguageString("TRANSACTION_COMPLETED_SUCCESS"), 0, mPOSResponse);

				break;

			// The status number is appended to the message, for example status 7 gives the
			// translated prefix followed by " 7".
			case 7:

				PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, 
						cCore.getMasterLanguageString("Payment error. Error code:") + " " + mPOSTransactionEvent.getmStatus(), 
						mPOSTransactionEvent.getmStatus(), 
						mPOSResponse);
				break;

			case 8:

				PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, 
						cCore.getMasterLanguageString("OPERATION_CANCELLED_BY_USER"), 
						mPOSTransactionEvent.getmStatus(), 
						mPOSResponse);
				break;

			case 9:

				PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, 
						cCore.getMasterLanguageString("TERMINAL_IS_BUSY"), 
						mPOSTransactionEvent.getmStatus(), 
						mPOSResponse);
				break;

			case 10:

				PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, 
						cCore.getMasterLanguageString("BLUETOOTH_NOT_CONNECTED"), 
						mPOSTransactionEvent.getmStatus(), 
						mPOSResponse);
				break;

			case 11:

				PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, 
						cCore.getMasterLanguageString("TRANSACTION_ABORTED"), 
						mPOSTransactionEvent.getmStatus(), 
						mPOSResponse);
				break;

			case 12:

				PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, 
						cCore.getMasterLanguageString("CARD_IS_BLOCKED"), 
						mPOSTransactionEvent.getmStatus(), 
						mPOSResponse);
				break;

			case 13:

				PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, 
						cCore.getMasterLanguageString("HOST_COMM_ERROR"), 
						mPOSTransactionEvent.getmStatus(), 
						mPOSResponse);
				break;

			// Host decline is reported as Denied with fixed error code 1 instead of the raw
			// status.
			case 14:

				PrefetchExporterPaymentCallBackResult(PaymentResult.Denied, 
						cCore.getMasterLanguageString("TRANSACTION_DECLINED_HOST"), 
						1, 
						mPOSResponse);
				break;

			// Terminal decline is reported as Denied with fixed error code 2.
			case 15:

				PrefetchExporterPaymentCallBackResult(PaymentResult.Denied, 
						cCore.getMasterLanguageString("TRANSACTION_DECLINED_TERMINAL"), 
						2, 
						mPOSResponse);
				break;

			case 16:

				PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, 
						cCore.getMasterLanguageString("TRANSACTION_STATUS_NOT_FOUND"), 
						mPOSTransactionEvent.getmStatus(), 
						mPOSResponse);
				break;

			case 22:

				PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, 
						cCore.getMasterLanguageString("UPDATE_IS_REQUIRED"), 
						mPOSTransactionEvent.getmStatus(), 
						mPOSResponse);
				break;

			// Any unlisted status ends the payment as PaymentError, with the status as the error
			// code.
			default:
				PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, 
						cCore.getMasterLanguageString("UNKNOWN_TRANSACTION_STATUS"), 
						mPOSTransactionEvent.getmStatus(), 
						mPOSResponse);
				break;
			}
		}
	};

	// listener para imprimir el ticket
	NotiffyStuff.StatusChangedListener SCLPRINTED = new NotiffyStuff.StatusChangedListener() {
		// Installed by PrintReceipt; status events are ignored.
		@Override
		public void mposStatusChanged(final MPOSStatusEventArgs mPOSStatusEvent) {}

		// Any transaction event after Print starts a new status query, which is then routed by
		// SCLGETSTATUS.
		@Override
		public void tranStatusChanged(final MPOSTransactionEventArgs mPOSTransactionEvent, final MPOSResponse mPOSResponse) {
			getStatus();
		}
	};

	// listener para recuperar último ticket
	NotiffyStuff.StatusChangedListener SCLCOMPLETE = new NotiffyStuff.StatusChangedListener() {

		// Installed by launchLastTransaction while a pending transaction is recovered; status
		// events are ignored.
		@Override
		public void mposStatusChanged(final MPOSStatusEventArgs mPOSStatusEvent) {}

		@Override
		public void tranStatusChanged(final MPOSTransactionEventArgs mPOSTransactionEvent, final MPOSResponse mPOSResponse) {

			Log.d("SCLCOMPLETE", "STATUS RECEIVED: " + mPOSTransactionEvent.getmStatus());

			switch (mPOSTransactionEvent.getmStatus()) {

			case 1:
			case 6:

				break;

			// PrintReceipt is called with isFinalTicket false, so if completion is still required
			// the user is asked again; otherwise the receipt is printed.
			case 2:

				PrintReceipt(mPOSTransactionEvent.getmTransactionSessionID(),
						mPOSTransactionEvent.getmReceipt(),
						mPOSTransactionEvent.ismCompleteMethodRequired(), false);

				break;

			// A recovered transaction that finishes leads to a new status query instead of a
			// success report, so on status 0 the flow goes on to the purchase for the current
			// amount.
			case 3:

				getStatus();

				break;

			case 4:

				getStatus();

				break;

			// From here the error mapping matches SCLPURCHASE, but reports the current response,
			// never the saved receipt.
			case 7:

				PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, 
						cCore.getMasterLanguageString("Payment error. Error code:") + " " + mPOSTransactionEvent.getmStatus(), 
						mPOSTransactionEvent.getmStatus(), 
						mPOSResponse);
				break;

			case 8:

				PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, 
						cCore.getMasterLanguageString("OPERATION_CANCELLED_BY_USER"), 
						mPOSTransactionEvent.getmStatus(), 
						mPOSResponse);
				break;

			case 9:

				PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, 
						cCore.getMasterLanguageString("TERMINAL_IS_BUSY"), 
						mPOSTransactionEvent.getmStatus(), 
						mPOSResponse);
				break;

			case 10:

				PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, 
						cCore.getMasterLanguageString("BLUETOOTH_NOT_CONNECTED"), 
						mPOSTransactionEvent.getmStatus(), 
						mPOSResponse);
				break;

			case 11:

				PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, 
						cCore.getMasterLanguageString("TRANSACTION_ABORTED"), 
						mPOSTransactionEvent.getmStatus(), 
						mPOSResponse);
				break;

			case 12:

				PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, 
						cCore.getMasterLanguageString("CARD_IS_BLOCKED"), 
						mPOSTransactionEvent.getmStatus(), 
						mPOSResponse);
				break;

			case 13:

				PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, 
						cCore.getMasterLanguageString("HOST_COMM_ERROR"), 
						mPOSTransactionEvent.getmStatus(), 
						mPOSResponse);
				break;

			case 14:

				PrefetchExporterPaymentCallBackResult(PaymentResult.Denied, 
						cCore.getMasterLanguageString("TRANSACTION_DECLINED_HOST"), 
						1, 
						mPOSResponse);
				break;

			case 15:

				PrefetchExporterPaymentCallBackResult(PaymentResult.Denied, 
						cCore.getMasterLanguageString("TRANSACTION_DECLINED_TERMINAL"), 
						2, 
						mPOSResponse);
				break;

			case 16:

				PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, 
						cCore.getMasterLanguageString("TRANSACTION_STATUS_NOT_FOUND"), 
						mPOSTransactionEvent.getmStatus(), 
						mPOSResponse);
				break;

			case 22:

				PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, 
						cCore.getMasterLanguageString("UPDATE_IS_REQUIRED"), 
						mPOSTransactionEvent.getmStatus(), 
						mPOSResponse);
				break;

			default:

				PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, 
						cCore.getMasterLanguageString("UNKNOWN_TRANSACTION_STATUS"), 
						mPOSTransactionEvent.getmStatus(), 
						mPOSResponse);
				break;
			}
		}
	};

    /* ***
     * 
     * ABSTRACT COST CALCULATE FUNCTION
     * 
     * *** */

		
	@Override
	public String GetGratuity(cTicket.PaymentStructCommon InfoPayment){
		
		// Gratuity is not supported for this terminal, so the gratuity string is always zero.
		return "0";
	}

	/**
	 * Formats with two decimals and no grouping, for example 1234.5 gives "1234.50"; where the
	 * locale writes "1234,50", the comma is turned into a point. If formatting throws, "0.00" is
	 * returned.
	 */
	private String getAmountString(double Amount){
		DecimalFormat iFormat = new DecimalFormat("0.00"); 
		String V = "0.00";
		try
		{
			V = iFormat.format(Amount);	
			if (V != null)
				V = V.replace(',','.');
			else
				V = "0.00";
		}catch (Exception e)
		{
			
		}
		return V;
	}
	
	/**
	 * Receipt configuration passed to Purchase: 0 for TEF00012 and TEF00014, 1 for TEF00013 and
	 * TEF00015, and 0 when there is no device or the code is unknown; this is the same split as
	 * hasPrinter.
	 */
	private int getDefaultReceiptConfiguration()
	{
		int res = 0;
		
		if(DeviceTEF != null)
		{
			if(pBasics.isEquals("TEF00012", DeviceTEF.getDeviceModel().getDeviceCode()) || 
			   pBasics.isEquals("TEF00014", DeviceTEF.getDeviceModel().getDeviceCode()))
				res = 0;
			else if(pBasics.isEquals("TEF00013", DeviceTEF.getDeviceModel().getDeviceCode()) ||
					pBasics.isEquals("TEF00015", DeviceTEF.getDeviceModel().getDeviceCode()))
				res = 1;
		}
		
		return res;
	}		

    /* ***
     * 
     * LEGACY MPOS DEVICE CONSTRUCTOR 
     * 
     * *** */	

	protected boolean deviceConnectLEGACY(Context context, final double Amount, final int Currency) {

		// MPOS BLUETOOTH
		
		DeviceTEF = new gsDeviceTEF();
		// Uses a fixed port address rather than the device loaded from dDevices in
		// deviceConnectDirect.
		DeviceTEF.setPort("00:07:80:07:B7:94");
		DeviceTEF.setIsBluetooth21AndUp(true);
		
		Log.v("", DeviceTEF.getPort());
		
		if (DeviceTEF != null){
			
			// Setup opens a read/write stream connection; the flow goes on only in StreamsSet,
			// once the streams exist.
			BluetoothPort.Setup(DeviceTEF.getPort(), null, BluetoothPort.BlueMode.stream_read_write, new BluetoothConnection.OnBluetoothReceiveInfo() {

				@Override
				public void ReceivedInfo(byte[] received, int receivedlength) {
				}

				@Override
				public void SocketClosed() {
				}

				@Override
				public void StreamsSet(InputStream mmInStream, OutputStream mmOutStream) {

					// Fills the same static stream slots that the port path of deviceConnectDirect
					// fills and that clearInputBuffer reads.
					ConnectThread.setInputStream(mmInStream);
					ConnectThread.setOutputStream(mmOutStream);
					ConnectThread.isConnected = true;

					App.setCurrentActivity(mCallerActivity);

					// Amount and currency are stored only when the streams arrive, before the
					// status query that eventually leads to the purchase.
					mAmount = Amount;
					mCurrency = Currency;
					
					mMpos = new MPOS();
					// Same language and line-width settings as both paths in deviceConnectDirect.
					mMpos.setmLang(2);
					mMpos.setmPrinterLineChars(32);
					
					getStatus();
				}

				@Override
				public byte[] MustClose() {
					return null;
				}
				
			}, true, UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			
		}
	
		// Returns true at once; success or failure is reported later through the callbacks.
		return true;
	}
	
    /* ***
     * 
     * DEVICECONNECT FUNCTION BODY 
     * 
     * *** */	
	
	protected boolean deviceConnectDirect(final Context context, final double Amount, final int Currency) {
		
		// Loads the configured terminal; the model code decides which connection path follows.
		DeviceTEF = dDevices.LoadDeviceTEF();
		
		// With no stored device it returns without connecting and without reporting a result.
		if(DeviceTEF == null) return true;

		setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_CONTACTING_DEVICE"),StatusKind.Normal);					
		
		Log.v("", DeviceTEF.getPort());
		
		// Bluetooth models: ConnectThread opens the socket asynchronously, and the listener below
		// continues the flow.
		if (pBasics.isEquals("TEF00012", DeviceTEF.getDeviceModel().getDeviceCode()) ||
		    pBasics.isEquals("TEF00013", DeviceTEF.getDeviceModel().getDeviceCode())) {
			
			App.setCurrentActivity(mCallerActivity);
						
			// MPOS BLUETOOTH
			thread = new ConnectThread(BluetoothPort.getDeviceFromAddress(DeviceTEF.getPort()), context);
			
			thread.setOnSocketStatusChange(new ConnectThread.socketStatusChange(){

				@Override
				public void newSocketStatus(final boolean opened) {
					
		            // Once the socket is open, a fresh MPOS is created and the status query starts
		            // the chain.
		            if (opened) {
		            	
		            	mMpos = new MPOS();
		    			mMpos.setmLang(2);
		    			mMpos.setmPrinterLineChars(32);
		            	
		            	getStatus();
		            	
		            } else {
		            	
		                //Device not found
			    		
			    		setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_DEVICE_NOT_FOUND"),StatusKind.Error);
		            	
		            	// A failed socket ends the payment as PaymentDeviceNotFound, which closes
		            	// the dialog.
		            	doDeviceNotFound();
		            }

				}
				
			});
	
			thread.start();
			
			// Stored for doPurchase, which runs only after a status reply has come back.
			mAmount = Amount;
			mCurrency = Currency;
			
		} 
		
		// Port-based models: the port is created and opened synchronously, and either failure ends
		// the payment at once.
		if (pBasics.isEquals("TEF00014", DeviceTEF.getDeviceModel().getDeviceCode()) ||
			pBasics.isEquals("TEF00015", DeviceTEF.getDeviceModel().getDeviceCode())) {
			
			App.setCurrentActivity(mCallerActivity);
			
			// A return of -1 from CreatePort or OpenPort means the port could not be set up.
			if (DeviceTEF.CreatePort() == -1)
			{
				// No he podido crear el puerto
	    		
				setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_DEVICE_NOT_FOUND"),StatusKind.Error);
            	
            	doDeviceNotFound();
				
				return false;
			}
			
			if (DeviceTEF.OpenPort() == -1)
			{
				// No he podido abrir el puerto
	    		
				setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_DEVICE_NOT_FOUND"),StatusKind.Error);
            	
            	doDeviceNotFound();
				
				return false;
			}
			
			// The port streams go into the ConnectThread statics, where clearInputBuffer reads
			// them, as on the Bluetooth path.
			ConnectThread.setInputStream(DeviceTEF.getInputStream());
			ConnectThread.setOutputStream(DeviceTEF.getOutputStream());
			// Without this flag clearInputBuffer would skip the flush.
			ConnectThread.isConnected = true;

			mAmount = Amount;
			mCurrency = Currency;
			
			mMpos = new MPOS();
			mMpos.setmLang(2);
			mMpos.setmPrinterLineChars(32);
			
			getStatus();
		}

		// Any other model code reaches here without a connection, still returning true.
		return true;
	}

    /* ***
     * 
     * MPOS DEVICE GET CONFIG FUNCTIONS 
     * 
     * *** */	

	protected void getStatus() {

		// Starts or restarts the chain: the reply goes to SCLGETSTATUS, which chooses purchase,
		// certificates, activation, update or recovery.
		Log.d("cExporterIPAY", "getStatus() called");

		// With no MPOS yet (not connected) nothing is sent and nothing is reported.
		if (mMpos != null) {

			mCertLoaded = true;
			setIsFirstTime(false);

			setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_GET_STATUS"),StatusKind.Normal);
			
			// The listener is set before the command is scheduled, so the reply cannot reach the
			// previous step's listener.
			mMpos.setListener(SCLGETSTATUS);

		    // Each call makes a new Timer whose task runs once, 300 ms later, on the timer's
		    // thread rather than the caller's.
		    Timer TT = new Timer();
		    TT.schedule(new TimerTask() {
		        @Override
		        public void run() {
		        	// Drops bytes left in the input stream from an earlier exchange before the new
		        	// command is written.
		        	clearInputBuffer();
		        	
		            mMpos.GetStatus();
		        }
		    }, 300);
			
		}
	}
	
	/**
	 * Requests the primary certificate; SCLPRICERT chains on to getSecondaryCertificate when it
	 * gets status 0.
	 */
	protected void getPrimaryCertificate() {

		Log.d("cExporterIPAY", "getPrimaryCertificate() called");

		if (mMpos != null) {

			setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_READING_CONFIGURATION"),StatusKind.Normal);
			
			mMpos.setListener(SCLPRICERT);

		    Timer TT = new Timer();
		    TT.schedule(new TimerTask() {
		        @Override
		        public void run() {
		        	clearInputBuffer();
		        	
		        	mMpos.GetCertificate(true, 0);
		        }
		    }, 300);			
		}
	}
	
	/**
	 * Requests the secondary certificate; on status 0 SCLSECCERT marks the certificates as loaded
	 * and calls getStatus again.
	 */
	protected void getSecondaryCertificate() {

		Log.d("cExporterIPAY", "getSecondaryCertificate() called");

		if (mMpos != null) {

			setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_READING_CONFIGURATION"),StatusKind.Normal);
			
			mMpos.setListener(SCLSECCERT);

		    Timer TT = new Timer();
		    TT.schedule(new TimerTask() {
		        @Override
		        public void run() {
		        	clearInputBuffer();
		        	
		        	mMpos.GetCertificate(false, 0);
		        }
		    }, 300);
					
		}
	}

    /* ***
     * 
     * MPOS PRINT FUNCTIONS  
     * 
     * *** */	
	
	private void PrintReceipt(String sessionID, Receipt receipt, boolean isCompleteRequired, boolean isFinalTicket) {

		// When completion is required, a non-final ticket goes back to the user prompt and a final
		// one is completed directly.
		if (isCompleteRequired) {
			
			if(!isFinalTicket){						
				doLastTransactionIncomplete(sessionID, receipt, isCompleteRequired);
			}else{
				completingTransaction(sessionID, receipt, isCompleteRequired);
			}
				
		} else {

			Log.d("cExporterIPAY", "printReceipt() called");

			// Otherwise the terminal prints, and SCLPRINTED sends the flow back to getStatus.
			if (mMpos != null) {

				setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_PRINTING_RECEIPT"),StatusKind.Normal);
				
				mMpos.setListener(SCLPRINTED);

			    Timer TT = new Timer();
			    TT.schedule(new TimerTask() {
			        @Override
			        public void run() {
			        	clearInputBuffer();
			        	
			            mMpos.Print("");
			        }
			    }, 300);				
			}
		}
	}
	
	/**
	 * Sends Complete only when completion is required; if not, nothing is sent and no listener is
	 * changed.
	 */
	private void PrintReceiptFinal(final String sessionID, Receipt receipt, final boolean isCompleteRequired, boolean isFinalTicket) {

		if (isCompleteRequired) {

			Log.d("cExporterIPAY", "PrintReceiptFinal() called");

			if (mMpos != null) {

				setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_COMPLETING_TRANSACTION"),StatusKind.Normal);
				
				mMpos.setListener(SCLPURCHASE);

			    Timer TT = new Timer();
			    TT.schedule(new TimerTask() {
			        @Override
			        public void run() {
			        	clearInputBuffer();
			        	
			        	// The second argument of Complete follows hasPrinter: for example TEF00013
			        	// sends 1 and TEF00012 sends 0.
			        	if(hasPrinter()){
			        		mMpos.Complete(sessionID, 1, "");			        		
			        	}else{
			        		mMpos.Complete(sessionID, 0, "");			        		
			        	}
			            
			        }
			    }, 300);				
			}
		}
	}

    /* ***
     * 
     * ABSTRACT CANCEL DEVICE FUNCTION
     * 
     * *** */
			
	@Override
	public boolean doCancelCurrentOperation(Context context) {
		
		// nada que hacer
		
		return true;
	}

    /* ***
     * 
     * MPOS DEVICE PURCHASE FUNCTIONS  
     * 
     * *** */	
		
	protected void doPurchase() {

		// Test and check runs stop here: reaching doPurchase means the status query returned 0,
		// which counts as a successful test.
		if(mTest){
			
			// Closes the dialog and the link before the message, so the terminal is released even
			// when messages are silenced.
			beforeClosing();
			
			// mSilenced suppresses the modal message; the result callback below still runs.
			if (mSilenced == false)
				pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("TEST_SUCCESSFUL"));

			// success
        	ExporterPaymentCallBackResult(PaymentResult.Success, "", 0);			    			
			
		}else{
			
			Log.d("cExporterIPAY", "doPurchase() called");
	
			if (mMpos != null) {
				
				setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_PURCHASE_PROCESS"),StatusKind.Normal);
				
				// SCLPURCHASE turns the purchase events into the final result.
				mMpos.setListener(SCLPURCHASE);
	
			    Timer TT = new Timer();
			    TT.schedule(new TimerTask() {
			        @Override
			        public void run() {
			        	clearInputBuffer();
			        	
			        	// Sends the formatted amount, the currency, the inherited invoice number
			        	// and the model's receipt configuration.
			        	mMpos.Purchase(getAmountString(mAmount), mCurrency, mInvoiceNumber, getDefaultReceiptConfiguration());
			        }
			    }, 300);					
			}
			
		}
	}

    /* ***
     * 
     * MPOS DEVICE ACTIVATION FUNCTIONS  
     * 
     * *** */	
	
	// la tpv es nueva. necesito activarla
	protected void doActivationRequired() {

		// OK starts Activate; any other answer ends the payment as cancelled.
		Log.d("cExporterIPAY", "doActivationRequired() called");

		// The question is not modal, so this method returns at once and the flow goes on in
		// onResult.
		pQuestion.RunNoModal(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("DEVICE_PENDING_ACTIVATION"), mContext, new pQuestion.OnDialogResult() {

			@Override
			public void onResult(Object sender, pQuestion.DialogResult resultado) {

				if (resultado == pQuestion.DialogResult.OK) {

					doActivation();

				} else {

					doUserCancelled();
				}
			}

		});
	}

	// tengo una transaccion pendiente de completar
	protected void doLastTransactionIncomplete(final String sessionID, final Receipt receipt, final boolean isCompleteRequired) {

		// Called for status 20 (no receipt, completion required) and from the recovery print path;
		// declining ends the payment as cancelled.
		Log.d("cExporterIPAY", "doLastTransactionIncomplete() called");

		pQuestion.RunNoModal(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("LAST_TRANSACTION_PENDING_QUESTION"), mContext, new pQuestion.OnDialogResult() {

			@Override
			public void onResult(Object sender, pQuestion.DialogResult resultado) {

				if (resultado == pQuestion.DialogResult.OK) {

					launchLastTransaction(sessionID, receipt, isCompleteRequired);

				} else {

					doUserCancelled();
				}
			}
		});
	}

	/**
	 * Does nothing unless completion is required.
	 */
	private void launchLastTransaction(String sessionID, Receipt receipt, boolean isCompleteRequired) {

		if (isCompleteRequired) {

			Log.d("cExporterIPAY", "launchLastTransaction() called");

			if (mMpos != null) {
				
				setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_RECOVERING_LAST_TRANSACTION"),StatusKind.Normal);

				// SCLCOMPLETE is installed, so a recovered transaction leads back to getStatus
				// rather than being reported as this payment's success.
				mMpos.setListener(SCLCOMPLETE);

				final Timer TT = new Timer();
				// The parameter is copied into a final local so that the anonymous TimerTask can
				// capture it.
				final String XsessionID = sessionID;
			    TT.schedule(new TimerTask() {
				        @Override
						public void run() {
				        	clearInputBuffer();
				        	
				        	if(hasPrinter()){
				        		mMpos.Complete(XsessionID, 1, "");
				        	}else{
				        		mMpos.Complete(XsessionID, 1, "");
				        	}
				        }
				 }, 300);		
			}
		}
	}

	/**
	 * Completes a transaction under SCLPURCHASE, so its outcome is reported as the current
	 * payment's result; it does nothing unless completion is required.
	 */
	private void completingTransaction(String sessionID, Receipt receipt,
			boolean isCompleteRequired) {

		if (isCompleteRequired) {

			Log.d("cExporterIPAY", "completingTransaction() called");

			if (mMpos != null) {

				setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_COMPLETING_TRANSACTION"),StatusKind.Normal);
				
				mMpos.setListener(SCLPURCHASE);
				
				final Timer TT = new Timer();
				final String XsessionID = sessionID;
			    TT.schedule(new TimerTask() {
				        @Override
						public void run() {
				        	clearInputBuffer();
				        	mMpos.Complete(XsessionID, 1, "");				        	
				        }
				 }, 300);	
				
			}
		}

	}

	/**
	 * Sends Activate; SCLACTIVATE handles the reply and, on success, shows a dialog before the
	 * status query is retried.
	 */
	protected void doActivation() {

		Log.d("cExporterIPAY", "doActivation() called");

		if (mMpos != null) {

			setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_ACTIVATING_DEVICE"),StatusKind.Normal);
			
			mMpos.setListener(SCLACTIVATE);

		    Timer TT = new Timer();
		    TT.schedule(new TimerTask() {
		        @Override
		        public void run() {
		        	clearInputBuffer();

		        	mMpos.Activate();
		        }
		    }, 300);		

		}
	}

    /* ***
     * 
     * MPOS DEVICE UPDATE FUNCTIONS  
     * 
     * *** */	
	
	// Actualización opcional disponible
	protected void doUpdateOptional() {

		// OK starts the update; declining continues as status 0 would, with the certificates or
		// the purchase.
		Log.d("cExporterIPAY", "doUpdateOptional() called");

		pQuestion.RunNoModal(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("DEVICE_PENDING_OPTIONAL_UPDATE"), mContext, new pQuestion.OnDialogResult() {

			@Override
			public void onResult(Object sender, pQuestion.DialogResult resultado) {

				if (resultado == pQuestion.DialogResult.OK) {

					doUpdate();

				} else {

					if (getIsFirstTime())
						getPrimaryCertificate();
					else
						doPurchase();
				}
			}

		});
	}

	// Actualización obligatoria disponible
	protected void doUpdateMandatory() {

		// Unlike the optional update, declining here ends the payment as cancelled.
		Log.d("cExporterIPAY", "doUpdateOptional() called");

		pQuestion.RunNoModal(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("DEVICE_PENDING_MANDATORY_UPDATE"), mContext, new pQuestion.OnDialogResult() {

			@Override
			public void onResult(Object sender, pQuestion.DialogResult resultado) {

				if (resultado == pQuestion.DialogResult.OK) {

					doUpdate();

				} else {

					doUserCancelled();

				}
			}

		});
	}

	// launch update process
	protected void doUpdate() {

		// Shows the status with High kind and sends Update; SCLUPDATE handles both reply channels.
		Log.d("cExporterIPAY", "doUpdate() called");

		if (mMpos != null) {

			setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_STAT_UPGRADING_DEVICE"),StatusKind.High);

			mMpos.setListener(SCLUPDATE);

		    Timer TT = new Timer();
		    TT.schedule(new TimerTask() {
		        @Override
		        public void run() {
		        	clearInputBuffer();

		        	mMpos.Update();
		        }
		    }, 300);		
		    
		}
	}

    /* ***
     * 
     * MPOS DEVICE UPDATE RESULTS   
     * 
     * *** */	

	// llamado tras procesar la activación
	protected void doActivationOK() {

		// Activación correcta
		
		pQuestion.RunNoModal(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("DEVICE_ACTIVATED_OK"), mContext, new pQuestion.OnDialogResult() {

			// Confirming after activation restarts the chain with getStatus; any other answer ends
			// the payment as cancelled.
			@Override
			public void onResult(Object sender, pQuestion.DialogResult resultado) {
				
				if (resultado == pQuestion.DialogResult.OK) {

					getStatus();

				} else {

					doUserCancelled();

				}
			}

		});
		
		
	}

	// llamado tras procesar la activación
	protected void doActivationError() {

		// Error en la activación
		
		PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, 
				cCore.getMasterLanguageString("ACTIVATION_PROCESS_FAILED"), 
				0, null);		
	}

	// usuario ha cancelado
	protected void doUserCancelled() {

		// Proceso cancelado por el usuario

		PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, 
				cCore.getMasterLanguageString("OPERATION_CANCELLED_BY_USER"), 
				0, null);		
	}

	// no he encontrado dispositivo MPOS
	protected void doDeviceNotFound() {

		// Helpers like this one pass a null response and error code 0, so
		// PrefetchExporterPaymentCallBackResult copies no card data.
		PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentDeviceNotFound, 
				cCore.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), 
				0, null);		
	}

	// llamado tras procesar la actualización
	protected void doUpdateNotFound() {

		// Actualización no disponible
		
		PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, 
				cCore.getMasterLanguageString("UPDATE_NOT_FOUND"), 
				0, null);		
	}

	// llamado tras procesar la actualización
	protected void doUpdateUnsuccessful() {

		// Actualización fallida
		
		PrefetchExporterPaymentCallBackResult(PaymentResult.PaymentError, 
				cCore.getMasterLanguageString("UPDATE_NOT_FOUND"), 
				0, null);		
	}

	// llamado tras procesar la actualización
	protected void doUpdateSuccessful() {

		// Actualización OK
		
		PrefetchExporterPaymentCallBackResult(PaymentResult.UpdateOK, 
				cCore.getMasterLanguageString("UPDATE_SUCCESS"), 
				0, null);		
	}

    /* ***
     * 
     * ABSTRACT DISCONNECT DEVICEDISCONNECT FUNCTION
     * 
     * *** */	
	
	protected void deviceDisconnect(){
		
			// Mirrors the two connection paths: Bluetooth models cancel the ConnectThread, and
			// port models close and dispose the port; other codes and a null device do nothing.
			if (DeviceTEF != null) 
			{
				if (pBasics.isEquals("TEF00012", DeviceTEF.getDeviceModel().getDeviceCode()) ||
					pBasics.isEquals("TEF00013", DeviceTEF.getDeviceModel().getDeviceCode())) 
				{
					if (thread != null) 
						thread.cancel();
				}			
				
				if (pBasics.isEquals("TEF00014", DeviceTEF.getDeviceModel().getDeviceCode()) ||
					pBasics.isEquals("TEF00015", DeviceTEF.getDeviceModel().getDeviceCode())) 
				{
					DeviceTEF.ClosePort();
					
					DeviceTEF.DisposePort();
				}	
			}
	}
	
	/**
	 * skip(available()) discards only bytes already buffered; bytes that arrive later are
	 * untouched.
	 */
	protected void clearInputBuffer(){

		if(DeviceTEF != null){
			
		    if (ConnectThread.isConnected && ConnectThread.getInputStream() != null) {
		    
				try {
					
					ConnectThread.getInputStream().skip(ConnectThread.getInputStream().available());
					
				} catch (IOException e) {
					// An IOException is logged, and the scheduled command is still sent.
					e.printStackTrace();
				}
			}
		}
	}

    /* ***
     * 
     * DO TEST FUNCTION
     * 
     * *** */	

	@Override
	public boolean doTest(Context context, double Amount, int Currency) {

		mAmount = Amount;
		
		// -1 means use the configured default currency.
		if(Currency == -1)
			Currency = getDefaultCurrency();
		
		mCurrency = Currency;
		// Stops the flow at doPurchase, so a test checks the terminal status without charging.
		mTest = true;

		showDialog();
				
		// Returns true whatever the connection does; the outcome is reported through the
		// callbacks.
		deviceConnectDirect(context, Amount, Currency);
		
		return true;
	}

    /* ***
     * 
     * DO CHECK FUNCTION (DO TEST FOR IPAY)
     * 
     * *** */	

	@Override
	public boolean doCheck(final Context context, double Amount, int Currency) {

		// Same sequence as doTest, including the test flag.
		mAmount = Amount;
		
		if(Currency == -1)
			Currency = getDefaultCurrency();
		
		mCurrency = Currency;
		mTest = true;

		showDialog();
 		
		deviceConnectDirect(context, Amount, Currency);
		
		return true;
	}

	/* ***
     * 
     * AUTO PAYMENT FUNCTION
     * 
     * *** */	



	@Override
	public boolean doAutoPayment(final Context context, final double Amount, final Double Gratuity, int Currency, boolean inTable, String REF_INTERNA, sdTicketPago tpago){

		// The ticket is stored before connecting, since the result is reported later through the
		// callbacks.
		ticketpago = tpago;

		mAmount = Amount;
		
		if(Currency == -1)
			Currency = getDefaultCurrency();
		
		mCurrency = Currency;
		// mTest is an instance field that an earlier doTest or doCheck may have left true;
		// resetting it makes this a real purchase.
		mTest = false;

		showDialog();
		
		deviceConnectDirect(context, Amount, Currency);
		
		return true;
	}
	
	/* ***
     * 
     * IS PAYMENT ENABLED FUNCTION
     * 
     * *** */	
	   
    @Override
	protected Boolean isPaymentEnabled(Context context){

    	// No configuration check is done; payment is always reported as enabled.
    	return true;
    }
	
	/* ***
     * 
     * BEFORE_CLOSING FUNCTION
     * 
     * *** */	
    
	@Override
	protected void beforeClosing (){
		
		// Dismisses the dialog first, then releases the connection for the device model.
		dismissDialog();

		deviceDisconnect();
	}
	
    /* ***
     * 
     * PRINTER UTILITY FUNCTIONS
     * 
     * *** */	
	
	protected boolean hasPrinter()
	{
		// TEF00013 and TEF00015 count as having a printer; TEF00012, TEF00014, unknown codes and a
		// null device do not.
		boolean res = false;
		
		if(DeviceTEF != null)
		{
			if(pBasics.isEquals("TEF00012", DeviceTEF.getDeviceModel().getDeviceCode()) || 
			   pBasics.isEquals("TEF00014", DeviceTEF.getDeviceModel().getDeviceCode()))
				res = false;
			else if(pBasics.isEquals("TEF00013", DeviceTEF.getDeviceModel().getDeviceCode()) ||
					pBasics.isEquals("TEF00015", DeviceTEF.getDeviceModel().getDeviceCode()))
				res = true;
		}
		
		return res;
	}

	/* ***
     * 
     * ABSTRACT PAYMENT FUNCTION (DO NOTHING FOR IPAY)
     * 
     * *** */	
	
	
	@Override
	public boolean doManualPayment(Context context, double Amount, int Currency, sdTicketPago tpago){

		// Stores the ticket but returns false, since manual entry is not supported.
		ticketpago = tpago;
		
		return false;
	}
	
	
	@Override
	protected void doInternalManualPayment(String CardNumber, String CardExpiryDate, String CardCVV, String InvoiceCounter){
	}

    /* ***
     * 
     * manage TEXT LINE LENGTH UTILITY FUNCTION
     * 
     * *** */	
	
	private String TruncateAt(String strText, int nMaxWidth)
	{
		// Returns at most nMaxWidth characters, for example ("ABCDEFG", 4) gives "ABCD"; a null
		// text throws NullPointerException.
		String strRetVal = strText;
		
		if (strText.length() > nMaxWidth)
		{
			strRetVal = strText.substring(0, nMaxWidth);
		}

		return (strRetVal);
	}

	/* ***
     * 
     * OVERRIDED PROTECTED EXPORTERPAYMENTCALLBACKRESULT FUNCTION
     * TO MANAGE ADDITIONAL PARAMETERS (RESPONSE OBJECT)
     * 
     * *** */

	protected void PrefetchExporterPaymentCallBackResult(PaymentResult resultado, String message, int errorcode, MPOSResponse response){

		// Each branch first calls beforeClosing; every path except success with on-screen
		// signature then reaches ExporterPaymentCallBackResult.
		switch (resultado) {
		
		case PaymentDeviceNotFound:
			
			beforeClosing();

			if (mSilenced == false) pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND_NO_MANUALLY"));
			
			break;

		case Success:

			beforeClosing();

			// Card data is copied only when a response exists; with null, the inherited fields
			// keep their earlier values.
			if(response != null)
			{				
				 // Each field comes from the response's bytes as a String built with the platform
				 // default charset.
				 terminalID = new String(response.getResponse("TERMINAL_ID"));
				 merchantID = new String(response.getResponse("MERCHANT_ID"));
				 transactionStringDate = new String(response.getResponse("TX_DATE_LOCAL"));
				 transactionStringTime = new String(response.getResponse("TX_TIME_LOCAL"));				
				 carholderType = new String(response.getResponse("AID_NAME"));				 				
				 // Only the last four digits are kept: a PAN ending in 1234 becomes
				 // "XXXX-XXXX-XXXX-1234", and anything shorter than four characters becomes
				 // "XXXX-XXXX-XXXX-XXXX".
				 String strPan = new String(response.getResponse("PAN_MASKED"));
				 String maskPan = "XXXX-XXXX-XXXX-";
				 if(strPan.length() >= 4){
					 maskPan += strPan.substring(strPan.length() - 4);
				 }else{
					 maskPan += "XXXX";
				 }
				 carholderNumber = maskPan;
				 carholderName = new String(response.getResponse("EMBOSS_NAME"));
				 // The AMOUNT bytes are read as a float and stored with a trailing space, for
				 // example 12.5f gives "12.5 ".
				 float fSum = ByteArray.byteArrayToFloat(response.getResponse("AMOUNT"));
				 ByteArray.byteArrayToInt(response.getResponse("CURRENCY"));
				 transactionAmount = String.valueOf(fSum) + " ";
				 
				 new String(response.getResponse("APPROVAL")).equalsIgnoreCase("00");
				 authCode = new String(response.getResponse("AUTH_CODE"));				 
				 RRN = new String(response.getResponse("RRN"));				 
				 traceNumber = new String(response.getResponse("STAN"));				 
				 AID = new String(response.getResponse("AID"));
			}
			
			if (mSilenced == false) pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("PAYMENT_SUCCESSFUL"));
			
			// When a signature is required, this returns before ExporterPaymentCallBackResult, so
			// this method reports no result on that path.
			if(mustSignOnScreen()){						        	
				requestScreenSignature();
				return;
			}			
			
			break;
			
		case Denied:

			beforeClosing();

			// The error code shown is the one passed in, for example 1 for a host decline and 2
			// for a terminal decline.
			if (mSilenced == false) pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("PAYMENT_DENIED") + "\n" + cCore.getMasterLanguageString("PAYMENT_ERROR_CODE") + " " + errorcode);

			break;

		case ConnectionError:

			beforeClosing();

			if (mSilenced == false) pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), message + "\n" + cCore.getMasterLanguageString("PAYMENT_RETRY"));

			break;

		case ExternalLibraryNeeded:

			beforeClosing();

			if (mSilenced == false) pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), message + "\n" + cCore.getMasterLanguageString("PAYMENT_INSTALL_LIBRARY"));

			break;

		case MessageError:

			beforeClosing();

			if (mSilenced == false) pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), message);

			break;
			
		case PaymentError:

			beforeClosing();

			if (mSilenced == false) pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), message);

			break;
			
		case UpdateOK:

			beforeClosing();

			if (mSilenced == false) pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), message);

			break;		
			
		// Any other result closes without a message but is still forwarded.
		default:

			beforeClosing();

			break;
		}

		// Forwards the result without the response object.
		ExporterPaymentCallBackResult(resultado, message, errorcode);
	}
	
	@Override
	public boolean doRefund(Context context, double Amount, int Currency,
			String TRANSACTION_ID, String ORDER_ID, sdTicketPago tpago) {
		// Refunds are not supported by this exporter.
		return false;
	}

	@Override
	public boolean doPostAuth(Context context, double Amount, double Gratuity,
			int Currency, String ref, cTicket.PaymentStructCommon InfoPayment,
			sdTicketPago tpago) {
		// Post-authorisation is not supported by this exporter.
		return false;
	}

	@Override
	public boolean doVoid(Context context, double Amount, int Currency,
			String ref, cTicket.PaymentStructCommon InfoPayment, sdTicketPago tpago) {
		// Voids are not supported by this exporter.
		return false;
	}	
		
	/* ***
     * 
     * REQUEST_SIGNATURE FUNCTION
     * 
     * *** */	
	
     @Override
	protected void requestScreenSignature(){
    	 showDialogSignature();    	
	}
    
    /* ***
     * 
     * ON_DISMISS_DIALOG FUNCTION
     * 
     * *** */	
     
    @Override
   	protected void onDismissDialog() {
    	// Dismissing the dialog also releases the device connection.
    	deviceDisconnect();
    }
    
    /* ***
     * 
     * MUST_SIGN_ONSCREEN FUNCTION
     * 
     * *** */	
    
    @Override
    public boolean mustSignOnScreen(){    	
    	// Only the stored value "S" enables on-screen signature.
    	return pBasics.isEquals("S", getField("signOnScreen").value);
    }

    /* ***
     * 
     * MUST_PRINT_VOUCHER FUNCTION
     * 
     * *** */	
     
    @Override
    public pEnum.printVoucherEnum mustPrintVoucher(){

    	// "S" gives Standalone; "N" and any other value give Never.
    	return pBasics.isEquals("S", getField("printVoucher").value) ? 
			    		pEnum.printVoucherEnum.Standalone :
			    		pBasics.isEquals("N", getField("printVoucher").value) ?
			    		 pEnum.printVoucherEnum.Never:
			    		pBasics.isEquals("S", getField("printVoucher").value) ? 
				    		pEnum.printVoucherEnum.Embedded : 
				    		pEnum.printVoucherEnum.Never;    	
    }
    
    /* ***
     * 
     * ONLY PREAUTH FUNCTION
     * 
     * *** */	
     
    @Override
    public pEnum.preAuthEnum onlyPreAuth(){    	
    	// Returns Always without reading any setting.
    	return pEnum.preAuthEnum.Always;    	
    }
    
    /* ***
     * 
     * MUST_EMAIL_VOUCHER FUNCTION
     * 
     * *** */	
     
    @Override
    public boolean mustEmailVoucher(){   	
    	// Only the stored value "S" enables e-mailing the voucher.
    	return pBasics.isEquals("S", getField("emailVoucher").value);    	
    }
    
	/* ***
     * 
     * SAVE DEFAULT VALUES
     * 
     * *** */	
	
	private void saveDefaultValues() 
	{										
	}
	    
    /* ***
     * 
     * IS CURRENT DEVICE A TEF FUNCTIONS
     * 
     * *** */	

	public static boolean isInstanciable(String code){
		
		// Exactly these four model codes are handled, matching the branches in
		// deviceConnectDirect, deviceDisconnect and hasPrinter.
		return pBasics.isEquals("TEF00012", code) ||
			   pBasics.isEquals("TEF00013", code) ||
			   pBasics.isEquals("TEF00014", code) ||
			   pBasics.isEquals("TEF00015", code);
	}	
	public static boolean isConfigurable(String code){
		return true;
	}

    /* ***
     * 
     * INFO FUNCTIONS
     * 
     * *** */	
	
	@Override
	public String getConfigurationCaption(){
		return cCore.getMasterLanguageString("EXP_IPAY_ConfigCaption");
	}
	
	@Override
	public String getConfigurationCaption(String code){
		return "ConfiguracionParametrosIPAY";
	}
	
	@Override
	public String getConfigurationHelpCaption(String code) {
		return "Ayuda___CONFIGURACIONIPAY";
	}

	@Override
	public String getConfigurationHelpContent(String code) {
		return "HELPCONFIGURACIONIPAY";
	}

	@Override
	public String getOptionMenuText(String code) {
		return "iPAY";
	}

	@Override
	public String getOptionMenuImage(String code) {
		return "a_menu_exporter_ipay";
	}

    /* ***
     * 
     * ESPECIFIC ACTIVITY FIELDS
     * 
     * *** */	

	@Override
	protected String getFieldHeader() {
		
		return "IPAY_";
	}

	@Override
	protected void defineFields() {
		
		// Defines the editable settings that mustSignOnScreen, mustPrintVoucher, mustEmailVoucher
		// and the default currency read through getField.
		addField("signOnScreen", pEnum.EditorKindEnum.Switch, 4, 100,
				cCore.getMasterLanguageString("EXP_TRX_SignOnScreen"), "DM_SINO",
				false, "SIGNONSCREEN", cExporterSkeleton.variableClassEnum.Terminal, "S", true);
		
		
		addField("printVoucher", pEnum.EditorKindEnum.ComboBox, 4, 100,
				cCore.getMasterLanguageString("EXP_TRX_PrintVoucher"),
				"DM_PRINTVOUCHER_SELECTOR", false, "PRINTVOUCHER",
				cExporterSkeleton.variableClassEnum.Terminal, "S", true);
		
		addField("emailVoucher", pEnum.EditorKindEnum.Switch, 4, 100,
				cCore.getMasterLanguageString("EXP_TRX_EmailVoucher"), "DM_SINO",
				false, "EMAILVOUCHER", cExporterSkeleton.variableClassEnum.Terminal, "S", true);
		
		addField("defaultCurrency", pEnum.EditorKindEnum.ComboBox, 5, 200,
				cCore.getMasterLanguageString("EXP_TRX_CurrencyCode"), "DM_PAYMENT_CURRENCY",
				false, "DEFAULTCURRENCY", cExporterSkeleton.variableClassEnum.Terminal, "", true);		
		
		addField("testButton", pEnum.EditorKindEnum.Button, 6, 180,
				cCore.getMasterLanguageString("EXP_TRX_GetTerminalStatus"), "",
				false, "", cExporterSkeleton.variableClassEnum.Terminal, "", true);		
		
		// Runs after every field is defined, so each defined field can take its saved value.
		loadParameters();

		// An empty default currency gets a fixed code and is saved at once, so later reads of
		// defaultCurrency find a value.
		if(!pBasics.isNotNullAndEmpty(getField("defaultCurrency").value)){
			getField("defaultCurrency").value = "840";
			
			saveParameters();
		}
				
		if(psCommon.currentPragma.ISBETA){
			saveDefaultValues();
		}
	}

}
