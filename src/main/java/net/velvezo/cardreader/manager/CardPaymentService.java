/*
 * Runs an Android bound service that drives a card reader through CardReaderDeviceManager and
 * passes card data to a separate payment service reached over AIDL. Clients call mBinder:
 * CheckCard or CheckCardAndPay select a reader, set amount and currency and start detection, and
 * the reader callbacks fill checkcardResponse and saleRequest and broadcast progress to the action
 * in sActionReceiver. A payment takes two broadcast round trips: mServiceReceiver is registered
 * for the setup action before SetupCommunications is called, and on STATUS_OK
 * ProcessPendingPayment builds saleRequest, registers for the result action and calls the payment
 * service. Shared fields hold one transaction, reset by ClearPaymentData.
 */
package net.velvezo.cardreader.manager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.obvolia.api.config.host.cLoadPrivateKey;
import com.obvolia.api.config.pos.cLoadParamsReply;
import com.obvolia.api.config.pos.cLoadPrivateKeyReply;
import com.obvolia.api.config.pos.cSetLanguageReply;
import com.obvolia.api.transaction.host.cPinpadAction;
import com.obvolia.api.transaction.pos.cEmvOnlineReply;
import com.obvolia.api.transaction.pos.cOnlinePinReply;
import com.obvolia.api.transaction.pos.cPinpadActionReply;
import com.obvolia.api.transaction.pos.cSelectDCCReply;
import com.obvolia.api.transaction.pos.cShowDataReply;
import com.obvolia.api.transaction.pos.cTransactionFeedback;
import com.obvolia.api.transaction.pos.cTransactionRequest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.velvezo.cardreader.crypto.CardDecryptor;
import net.velvezo.cardreader.crypto.EMVTLVCodes;
import net.velvezo.trxpaymentlibrary.BatchCloseResponse;
import net.velvezo.trxpaymentlibrary.CardSaleRequest;
import net.velvezo.trxpaymentlibrary.CheckCardResponse;
import net.velvezo.trxpaymentlibrary.IPaymentService;
import net.velvezo.trxpaymentlibrary.SaleRequest;
import net.velvezo.trxpaymentlibrary.TRXConstants;
import net.velvezo.trxpaymentlibrary.TRXErrorCodes;
import net.velvezo.trxpaymentlibrary.TransactionResponse;
import net.velvezo.trxpaymentlibrary.TypeReversal;
import net.velvezo.trxpaymentlibrary.TypeTransaction;

/**
 * Acts both as the Android service behind mBinder and as the ICardReader listener that
 * CardReaderDeviceManager calls back, so reader events and client calls meet in the same instance
 * fields.
 */
public class CardPaymentService extends Service implements ICardReader {

	String TAG = "PaymentService";
	private Context context;
	/**
	 * Task currently scheduled on timerInitialize while detection is being retried; stopTimer sets
	 * it back to null.
	 */
	private static ReadyForInitState readyForInitState;
	/**
	 * Static timer for the detection retry loop; stopTimer cancels and nulls it, and
	 * onDeviceUndetected builds a new one because a cancelled java.util.Timer cannot schedule
	 * further tasks.
	 */
	private static Timer timerInitialize = new Timer();

	/**
	 * Remote payment service proxy, null until onServiceConnected runs or for good if the service
	 * could not be resolved; every payment entry point tests it before calling.
	 */
	IPaymentService mPaymentService;
	/**
	 * Request handed to the payment service; ProcessPendingPayment overwrites most fields from the
	 * stored values, and the chip path may replace the whole object with the one built by
	 * CardDecryptor.
	 */
	CardSaleRequest saleRequest;
	/**
	 * Card details broadcast to the client under MSG_CARDDATA or MSG_ICC_REQUEST_APP; filled by
	 * the swipe, chip and TLV callbacks.
	 */
	CheckCardResponse checkcardResponse;
	/**
	 * Passed to ICC_SetParams by CheckCard and CheckCardAndPay and incremented after each call;
	 * ClearPaymentData does not reset it, so it keeps growing for the life of the service.
	 */
	private int transNum = 0;
	private int mCurrency;
	private double mAmount = 0;
	/**
	 * Action name of every broadcast sent to the client; each entry point sets its own value, so
	 * messages from later callbacks go to whichever entry point ran last.
	 */
	private String sActionReceiver = "";
	/**
	 * True for the manual entry points: ProcessPendingPayment then skips reading track data and
	 * marks the request MODE_MANUAL.
	 */
	private boolean isPaymentManual = false;
    /**
     * Set true only when CheckCardAndPay starts detection successfully; card-data callbacks then
     * go straight into the setup round trip and ICC_RequestFinalConfirm confirms without asking
     * the client.
     */
    private boolean isPaymentAuto = false;
	private boolean isICCMode = false;
	/**
	 * Set true only by ICC_RequestOnlineProcess; it is passed to the TLV decoder and decides in
	 * processTransactionResult whether a refused result starts a reversal.
	 */
	private boolean isOnlinePayment = false;
	/**
	 * Marks that a card check was started; if it is still set when a new check starts on the MIURA
	 * reader, a stop command is sent first. ProcessPendingPayment clears it.
	 */
	private boolean transactionStarted = false;
	/**
	 * Index of the chosen chip application, -1 when none; ICC_ReturnBatchData and
	 * ICC_RequestOnlineProcess ignore their data while it is -1.
	 */
	private int appSelected = -1;
	/**
	 * Track format id read in DoAEMVSaleTransaction, kept so the error broadcast can report it.
	 */
	private int iFormatId = 0;
	/**
	 * Set by every undetected event and cleared by each retry, so a retry tick that finds it still
	 * false knows the last attempt produced no new undetected event.
	 */
	private boolean deviceUndetected = false;
	/**
	 * Guards against scheduling a second retry task while one loop is already running; stopTimer
	 * clears it.
	 */
	private boolean detectingDevice = false;
	private static CardReaderDeviceManager cardReader;

	/**
	 * Server parameters stored by SetCommunicationParameters and sent by
	 * requestSetupCommunications; ClearPaymentData leaves them, so they persist across
	 * transactions.
	 */
	private String TerminalID = "";
	private String PrimaryAddress = "";
	private int PrimaryPort = 0;
	private String SecondaryAddress = "";
	private int SecondaryPort = 0;
	private int Timeout = 0;
	private String TraceNumber = "";
    private String CardCVV = "";
    private String InvoiceCounter = "";
    private String TrackData = "";
    private String CardNumber = "";
    private String CardExpiryDate = "";
    private String ServiceCode = "";
    private String MerchantReferenceNumber = "";
    private String NoAuthorisation = "";
    private boolean WithMoto = false;
    private String batchData = "";
    private String BatchSeqNumber = "";
    private String BatchNumber = "";
    CardReaderDevice selectedReader = CardReaderDevice.NONE;
	/**
	 * Set true only by CheckCardAndPay; makes ICC_RequestPinEntry bypass the PIN even when a
	 * pinpad is present.
	 */
	private boolean ICC_BypassPIN = false;

	BroadcastSender broadcastSender;
	/**
	 * Last TransactionResponse from the payment service; the reversal helpers copy its
	 * MerchantReferenceNumber into the reversal request.
	 */
	TransactionResponse TR;

	/**
	 * Code chosen by the entry points (20 to 24, 26, 27) that selects the remote call in
	 * ProcessPendingPayment; 26 also skips reading card data there.
	 */
	private int TransactionTypeValue;
	

	/**
	 * Broadcast actions mServiceReceiver is registered for, one per step: setup completion, sale
	 * result, reversal result and batch close result.
	 */
	private String INT_RECEIVER_SETUP = "TRXPAYMENTGATEWAY-SETUPCOMMUNICATIONPARAMETERS-COMPLETED";
	private String INT_RECEIVER_SALE = "TRXPAYMENTGATEWAY-PROCESSTRANSACTION-COMPLETED";
	private String INT_RECEIVER_REVERSAL = "TRXPAYMENTGATEWAY-PROCESSTRANSACTION-REVERSAL";
	private String INT_RECEIVER_BATCHCLOSE = "TRXPAYMENTGATEWAY-BATCHCLOSERESPONSE-COMPLETED";

	@Override
	public IBinder onBind(Intent intent) {
		// Same binder object is returned to every client, so all clients share the single
		// transaction state of this service.
		return mBinder;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Service#onUnbind(android.content.Intent)
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		// Stops the reader and releases the payment-service binding only when a proxy was
		// received; the proxy field itself keeps its value afterwards.
		cardReader.stopReader();
		if(mPaymentService != null)
           unbindService(mServiceConnection);
		return super.onUnbind(intent);
	}

	/**
	 * Binds to the payment service and then builds the reader manager; binding is asynchronous, so
	 * mPaymentService stays null until onServiceConnected runs on the main thread.
	 */
	public void onCreate() {
		super.onCreate();
		// Inicializar todo el entorno

		// Crear bindService a la aplicaci√≥n de pago
		Intent serviceIntent = new Intent(
				"net.velvezo.trxpaymentlibrary.PaymentService");
		// Resolves the implicit action to a concrete component because bindService on current
		// Android requires an explicit intent; if nothing resolves, no binding is made and payment
		// calls report ERROR_PAYMENT_SERVICE_UNINSTALLED.
		ResolveInfo resolveInfo = getPackageManager().resolveService(serviceIntent, 0);
		if (resolveInfo != null) {
			serviceIntent.setComponent(new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name));
			bindService(serviceIntent, mServiceConnection, BIND_AUTO_CREATE);
		}
		initialize();

	}

	/**
	 * Creates the per-service helpers; the reader manager gets this service as its listener, and
	 * because cardReader is static a new onCreate replaces the manager shared by all instances.
	 */
	private void initialize() {
		Log.d(TAG, "initialize");
		context = this.getApplicationContext();
		boolean isGenerated = context != null;
		if (isGenerated) {
			Log.d(TAG, "Generated context");
		} else {
			Log.d(TAG, "Context not generated");
		}
		// Every reader event handled below arrives through this listener registration.
		cardReader = new CardReaderDeviceManager(context, "", this);
		saleRequest = new CardSaleRequest();
		checkcardResponse = new CheckCardResponse();
		broadcastSender = new BroadcastSender(context);
	}

	/**
	 * Connection callback for the payment service binding; only onServiceConnected changes state.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "PaymentService - onServiceDisconnected");
			Log.d(TAG, "onServiceDisconnected");
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "PaymentService - onServiceConnected");
			// Converts the raw binder into the AIDL proxy used by all payment calls.
			mPaymentService = IPaymentService.Stub.asInterface(service);
		}
	};

	/* Business logic */

	@Override
	public void onReturnCardData(int readStatus, String ksn, String epb) {
		// Status 203 is handled as a swipe: a zero track 2 length means the swipe gave no usable
		// data, so detection is restarted; otherwise the swiped data is reported and, in auto
		// mode, payment setup begins.
		if(readStatus == 203) {
			Log.i(TAG,"Swipe Check Card");
			isICCMode = false;
			int trackLength = 0;

		    try
			{
				// If the manager fails to parse the length it throws NumberFormatException;
				// trackLength then stays 0 and the zero-length branch restarts detection.
				trackLength = cardReader.getTrack2Length();
        	}
			catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if(trackLength == 0) {
				// On the MIURA reader the running transaction is stopped before checkCard is
				// called again.
				if(selectedReader == CardReaderDevice.MIURA && cardReader != null)
		    		cardReader.SendStopTransaction("4");
				if(cardReader != null)
					cardReader.checkCard(this);
			}
			else {
				checkcardResponse.setCardHolderName(cardReader.getCardHolderName());
				checkcardResponse.setCardNumber(cardReader.getMaskedPAN());
				checkcardResponse.setExpiryDate(cardReader.getExpiryDate());
				checkcardResponse.setServiceCode(cardReader.getServiceCode());
				// Swipes are reported as neither chip nor online.
				checkcardResponse.setIsICC(0);
				checkcardResponse.setIsOnline(0);
				broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_CHECKCARD_CARDDATA,TRXConstants.MSG_CARDDATA,checkcardResponse);
				// In auto mode the receiver is registered before the setup call so the completion
				// broadcast cannot arrive before it is listened for; with no proxy nothing is
				// started.
				if(isPaymentAuto) {
					try {
						if (mPaymentService != null) {
							registerReceiver(mServiceReceiver, new IntentFilter(INT_RECEIVER_SETUP));
							requestSetupCommunications();
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
		else if(readStatus == 205) {
			// Status 205 is treated as a bad swipe: the client is told and detection restarts,
			// stopping the MIURA transaction first.
			isICCMode = false;
			broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_CHECKCARD_ERROR, TRXErrorCodes.ERROR_CARDREADER_BADSWIPE.ordinal(),"Bad swipe");
			if(selectedReader == CardReaderDevice.MIURA && cardReader != null)
			    cardReader.SendStopTransaction("4");
		    if(cardReader != null)
				cardReader.checkCard(this);
		}
		else if(readStatus == 207) {
			// Status 207 switches to chip mode and passes the sale amount to the reader so the EMV
			// flow can continue.
			broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_MESSAGE,TRXConstants.MSG_ICC_INSERT_CARD,"ICC Card inserted");
			isICCMode = true;
			checkcardResponse.setIsICC(1);
			checkcardResponse.setAmount(saleRequest.Amount);
			// Formats with '.' as separator whatever the device locale and at most two decimals,
			// e.g. 10.0 becomes "10" and 7.126 becomes "7.13".
			DecimalFormatSymbols simbolo = new DecimalFormatSymbols();
			simbolo.setDecimalSeparator('.');
			DecimalFormat formateador = new DecimalFormat("#.##", simbolo);
			String price =formateador.format(saleRequest.Amount);
			if(cardReader != null) {
				// Uses a fixed 1 as the third argument where the entry points pass transNum.
				cardReader.ICC_SetParams(price,"", 1,mCurrency);
			}
		}
	}
	
	@Override
	public void onError(int errorCode, String message) {
		// Reader errors are forwarded unchanged with the reader's own code and message.
		broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_CHECKCARD_ERROR,errorCode,message);
	}

	@Override
	public void onDevicePlugged() {
	}

	@Override
	public void onDeviceUnPlugged() {
		broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_CHECKCARD_ERROR, TRXErrorCodes.ERROR_CARDREADER_UNPLUGGED.ordinal(),"Device unplugged");
	}

	@Override
	public void onInterrupted() {
	}

	@Override
	public void onDeviceDetecting(String deviceName) {
	}

	/**
	 * Ends the detection retry loop: cancels and purges the timer, then drops both references and
	 * clears detectingDevice so a later undetected event can start a fresh loop; it is called from
	 * inside the timer task itself.
	 */
	private void stopTimer() {
		if (timerInitialize == null) {
			Log.e(TAG, "Timer not created!");
			return;
		}

		try {
			timerInitialize.cancel();
			timerInitialize.purge();
			timerInitialize = null;
			readyForInitState = null;
			detectingDevice = false;
		} catch (Exception e) {
			Log.e(TAG, "An error has ocurred: " + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void onDeviceUndetected(String deviceName, boolean isFinished) {
		Log.d(TAG, "Device not detected!");
		// Each undetected event sets the flag, but only the first while no loop runs schedules a
		// retry task.
		deviceUndetected = true;
		if (!detectingDevice) {
			detectingDevice = true;
			Log.d(TAG, "Device " + deviceName + " is not detected . Entering to detecting state");
		
			if (timerInitialize == null) {
			    timerInitialize = new Timer();
			}

			readyForInitState = new ReadyForInitState();
			// Fixed-rate schedule: first retry 500 ms after the event, then every 2000 ms until a
			// tick finds no new undetected event.
			timerInitialize.scheduleAtFixedRate(readyForInitState, 500, 2000);
		}
	}

	@Override
	public void onTimeout() {

	}

	@Override
	public void onDeviceDetected(String deviceName) {
		
	}

	@Override
	public void onDeviceReady() {
		// Prompts the client to present a card once the reader reports it is ready.
		broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_MESSAGE,TRXConstants.MSG_ICC_INSERT_CARD,"Please insert or swipe card");
	}

	@Override
	public void onBatteryLow(String sMsg) {
		// Low battery and power down send the same critically-low message.
		broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_MESSAGE,TRXConstants.MSG_DEVICE_CRITICALLY_LOW,"Battery critically low. Please plug the device to the USB port and check card again.");
	}

	@Override
	public void onPowerDown() {
		broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_MESSAGE,TRXConstants.MSG_DEVICE_CRITICALLY_LOW,"Battery critically low. Please plug the device to the USB port and check card again.");
	}

	@Override
	public void onWaitingDevice() {

	}

	@Override
	public void onDeviceInfo(String info, Hashtable<String, String> deviceInfoData) {
	}

	@Override
	public void onPrivateKeyUpdateReply(cLoadPrivateKeyReply msgPrivateKeyReply) {
		
	}

	@Override
	public void onPrivateKeyUpdate(cLoadPrivateKey msgKey) {

	}

	@Override
	public void onConfigAction(cPinpadAction cpinpadAction) {

	}

	@Override
	public void onPinpadActionReply(cPinpadActionReply cpinpadActionReply) {

	}

	@Override
	public void onLoadParamsReply(cLoadParamsReply LoadParamsReply) {

	}

	@Override
	public void onTransactionRequest(cTransactionRequest ctransactionRequest) {

	}

	@Override
	public void onTransactionFeedback(cTransactionFeedback ctransactionFeedback) {

	}

	@Override
	public void onEmvOnlineReply(cEmvOnlineReply cemvOnlineReply) {

	}

	@Override
	public void onOnlinePinReply(cOnlinePinReply conlinePinReply) {

	}

	@Override
	public void onSelectDCCReply(cSelectDCCReply cselectDCCReply) {

	}

	@Override
	public void onShowDataReply(cShowDataReply cshowDataReply) {

	}

	@Override
	public void onSetLanguageReply(cSetLanguageReply csetLanguageReply) {

	}

	@Override
	public void onActionStart(String msg) {

	}

	@Override
	public void ICC_ReturnStartEmvResult() {

	}

	@Override
	public void ICC_RequestSelectApplication(String[] appNameList) {
		// With exactly one application the choice is made here (index 0) and sent to the reader;
		// otherwise, including an empty list, the list is broadcast and the flow waits for the
		// client to call SelectApplicationICC.
		Log.d(TAG, "ICC_RequestSelectApplication");
		checkcardResponse.setAppNameList(appNameList);
		if (appNameList.length == 1) {
			int onlyAID = 0;
			// Setting appSelected is what later lets batch data and online requests through.
			appSelected = onlyAID;
			broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_MESSAGE, TRXConstants.MSG_ICC_SELECTED_APP, "Application selected: " + appNameList[0] + "\n");
			if (cardReader != null)
				cardReader.ICC_SelectApplication(onlyAID);
		} else {
			broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_CHECKCARD_CARDDATA, TRXConstants.MSG_ICC_REQUEST_APP,checkcardResponse);
		}
	}

	@Override
	public void ICC_RequestSetAmount() {

	}

	@Override
	public void ICC_RequestPinEntryRetry(boolean withPinpad) {

	}

	@Override
	public void ICC_RequestPinEntry(boolean withPinpad) {
		Log.d(TAG, "ICC_RequestPinEntry");
		// Without a pinpad the PIN is always bypassed; with one, it is bypassed only when
		// CheckCardAndPay set ICC_BypassPIN, otherwise the client is asked for the PIN.
		if (!withPinpad) {
			broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_MESSAGE,TRXConstants.MSG_ICC_BYPASS_PIN, "Bypass pin");
			cardReader.ICC_BypassPin();
		} else {
			if (ICC_BypassPIN) {
				if (cardReader != null) {
					cardReader.ICC_BypassPin();
				}
				broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_MESSAGE,TRXConstants.MSG_ICC_BYPASS_PIN, "Bypass pin");
			}
			else
				broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_MESSAGE,TRXConstants.MSG_ICC_REQUEST_PIN, "Request pin");
		}
	}

	@Override
	public void ICC_RequestFinalConfirm() {
		Log.d(TAG,"ICC_RequestFinalConfirm");
        // Only auto mode answers the final confirmation here, with true; in other modes this
        // callback sends nothing.
        if(isPaymentAuto) {
			if (cardReader != null) {
				cardReader.ICC_SendFinalConfirmResult(true);
			}
			broadcastSender.SendBroadcast(sActionReceiver, TRXConstants.OPERATION_MESSAGE, TRXConstants.MSG_ICC_SET_CONFIRM, "Transaction confirmed");
		}
	}
	
	/**
	 * Decodes chip batch data into saleRequest; returns false only when the format id is
	 * unsupported or when the EMV tags fail validation and CardDecryptor yields no request, in
	 * which case the reader is also stopped.
	 */
	private boolean DoAEMVSaleTransaction(String batchData, boolean isOnline)
	{
		boolean success = false;
		iFormatId = cardReader.getFormatTrackId(); 
		
		if (!isFormatSupported(iFormatId)) {
			Log.e(TAG, "Unknown format Id " + iFormatId);
		} else { 
			// CardDecryptor keeps its decoded sale request internally; getSaleRequest must be
			// called after this processing call to pick it up.
			LinkedHashMap<String, String> tlvCodes = CardDecryptor.processTLVBatchData(iFormatId, batchData, isOnline);
			if (EMVTLVCodes.validateRequiredEMV(tlvCodes)) {
				Log.i(TAG, "Valid EMV");
				saleRequest = CardDecryptor.getSaleRequest();
				// The TLV map is attached only when the required EMV tags are present; an invalid
				// set still proceeds with the decryptor's request, just without tlvCodes.
				saleRequest.tlvCodes = tlvCodes;
			} else {
				Log.i(TAG, "EMV not valid!");
				saleRequest = CardDecryptor.getSaleRequest();
				if (saleRequest == null) {
					if (cardReader != null)
			        	 cardReader.stopReader();
					return success;
				}
			}
			success = true;
		}
		return success;
	}	

	@Override
	public void ICC_ReturnBatchData(String sMsg) {
		// Chip data that arrives before an application was chosen is dropped with no broadcast to
		// the client.
		if (appSelected == -1) {
			Log.d(TAG, "Application not selected. Transaction refused!");
			return;
		}

		isICCMode = true;
		batchData = sMsg;
		Log.d(TAG, "ICC_ReturnBatchData received");
		// Uses the current isOnlinePayment, which is false here unless an online request came
		// earlier in the same transaction.
		boolean done = DoAEMVSaleTransaction(sMsg, isOnlinePayment);	
		// Callers report any false result as an invalid format id, including the case where no
		// sale request could be built.
		if (!done) {
			Log.e(TAG, "Cannot prepare EMV Transaction. Unknown Format ID");
			broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_CHECKCARD_ERROR,TRXErrorCodes.ERROR_FORMATID_INVALID.ordinal(),"Invalid Format ID " + iFormatId);
		} else {
			checkcardResponse.setCardHolderName(saleRequest.CardHolderName);
			checkcardResponse.setCardNumber(saleRequest.CardNumber);
			checkcardResponse.setExpiryDate(saleRequest.CardExpiryDate);
			checkcardResponse.setIsOnline(isOnlinePayment ? 1 : 0);
			checkcardResponse.setIsICC(isICCMode ? 1 : 0);
			broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_CHECKCARD_CARDDATA,TRXConstants.MSG_CARDDATA,checkcardResponse);
			// Auto mode goes straight into the setup round trip; otherwise the client is asked to
			// confirm and must call one of the Confirm methods.
			if(isPaymentAuto) {
				try {
					if (mPaymentService != null) {
						registerReceiver(mServiceReceiver, new IntentFilter(INT_RECEIVER_SETUP));
					    requestSetupCommunications();
			    	}
                } catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			else
				broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_MESSAGE,TRXConstants.MSG_ICC_SET_CONFIRM,"Please confirm payment");
		}

	}

	@Override
	public void ICC_ReturnReversalData(String sMsg) {

	}

	@Override
	public void ICC_RequestCheckServerConnectivity() {

	}

	@Override
	public void ICC_RequestOnlineProcess(String sMsg) {
		// Same flow as ICC_ReturnBatchData, except the online flag is set first so decoding treats
		// the data as online and a later refused result triggers a reversal.
		if (appSelected == -1) {
			Log.d(TAG, "Application not selected. Transaction refused!");
			return;
		}
		isOnlinePayment = true;
		isICCMode = true;
		batchData = sMsg;
		Log.d(TAG, "ICC_RequestOnlineProcess received");
		boolean done = DoAEMVSaleTransaction(sMsg, isOnlinePayment);
		if (!done) {
			Log.e(TAG, "Cannot prepare EMV Transaction. Unknown Format ID");
			broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_CHECKCARD_ERROR,TRXErrorCodes.ERROR_FORMATID_INVALID.ordinal(),"Invalid Format ID " + iFormatId);
		} else {
			checkcardResponse.setCardHolderName(saleRequest.CardHolderName);
			checkcardResponse.setCardNumber(saleRequest.CardNumber);
			checkcardResponse.setExpiryDate(saleRequest.CardExpiryDate);
			checkcardResponse.setIsOnline(isOnlinePayment ? 1 : 0);
			checkcardResponse.setIsICC(isICCMode ? 1 : 0);
			broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_CHECKCARD_CARDDATA,TRXConstants.MSG_CARDDATA,checkcardResponse);
			if(isPaymentAuto) {
				try {
					if (mPaymentService != null) {
						registerReceiver(mServiceReceiver, new IntentFilter(INT_RECEIVER_SETUP));
						requestSetupCommunications();
					}
				} catch(RemoteException e) {
					e.printStackTrace();
				}
			}
			else
				broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_MESSAGE,TRXConstants.MSG_ICC_SET_CONFIRM,"Please confirm payment");
		}
	}

	@Override
	public void ICC_RequestReferProcess(String sMsg) {

	}

	@Override
	public void ICC_RequestAdviceProcess(String sMsg) {

	}

	@Override
	public void ICC_ReturnTLV(LinkedHashMap<String, String> resultTable, boolean bOnlineProcess) {
		// Fills the response from the reader's own getters and marks it as neither chip nor
		// online, whatever bOnlineProcess says.
		checkcardResponse.setCardNumber(cardReader.getMaskedPAN());
		checkcardResponse.setExpiryDate(cardReader.getExpiryDate());
		checkcardResponse.setServiceCode(cardReader.getServiceCode());
		checkcardResponse.setCardHolderName(cardReader.getCardHolderName());
		checkcardResponse.setIsICC(0);
		checkcardResponse.setIsOnline(0);
		broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_CHECKCARD_CARDDATA,TRXConstants.MSG_CARDDATA,checkcardResponse);
	}

	@Override
	public void ICC_RequestDisplayMessage(int iMsgCode, String sMsg) {
		// Reader display messages reach the client with the reader's own message code.
		broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_MESSAGE,iMsgCode,sMsg);
	}

	/**
	 * Accepts exactly five format ids; any other id makes the swipe and chip paths fail with
	 * ERROR_FORMATID_INVALID.
	 */
	public boolean isFormatSupported(int formatID) {
		if (formatID == 0x54 || formatID == 0x38 || formatID == 0x60 || formatID == 0x66 || formatID == 0x67)
			return true;
		else
			return false;
	} 
    
	/**
	 * Builds saleRequest from the stored transaction fields and sends the remote call chosen by
	 * TransactionTypeValue; runs from mServiceReceiver once setup succeeded and returns the remote
	 * call's status code.
	 */
	private int ProcessPendingPayment() throws RemoteException {
		// With && binding tighter than ||, it goes on when the service is bound and either a
		// reader is selected or the type is 26, or when the payment is manual.
		if(!(mPaymentService != null && (selectedReader != CardReaderDevice.NONE || TransactionTypeValue == 26) || isPaymentManual)) {
			return TRXErrorCodes.ERROR_PAYMENT_SERVICE_UNINSTALLED.ordinal();
		}
	    Log.d(TAG,"ProcessSetupCommunication - Manual mode: " + isPaymentManual + " ICCMode: " + isICCMode);
		String formatId = "";
		String ksn = "";
		int track1Length = 0;
		int track2Length = 0;
		boolean isTrackClear = false;
		int iFormatId;
		// Cleared so the next CheckCard does not send a stop to the reader for this transaction.
		transactionStarted = false;
		TrackData = "";

		if(!isPaymentManual) {
		   if(TransactionTypeValue != 26) // No data was set in case of Batch Close
		   {   		  
				// In chip mode the track was already decoded into saleRequest by
				// DoAEMVSaleTransaction, so it is taken as clear data.
				if (isICCMode) {
					TrackData = saleRequest.TrackData;
					isTrackClear = true;
				} else {
					Log.d(TAG,"Selected reader is " + selectedReader.name());
					// The string form is sent as is, while the same id parsed as hex drives the
					// check, e.g. "54" parses to 0x54, which isFormatSupported accepts.
					formatId = cardReader.getFormatId();
					try
					{
						iFormatId = Integer.parseInt(cardReader.getFormatId(), 16);
					}
					catch (NumberFormatException e) {
						Log.e(TAG, "Wrong Format Id");
						return TRXErrorCodes.ERROR_DECRYPTION.ordinal();
					}
						
					if (!isFormatSupported(iFormatId))
						return TRXErrorCodes.ERROR_FORMATID_INVALID.ordinal();
					
					// If the server can decrypt, the encrypted track is sent with its KSN and
					// lengths; otherwise the track is decrypted here or, when already clear,
					// passed through.
					if (cardReader.isDecryptionOnServerSupported()) {
						Log.d(TAG,"Send encrypted data ");
						ksn = cardReader.getKsn();
						track1Length = cardReader.getTrack1Length();
						track2Length = cardReader.getTrack2Length();
						TrackData = cardReader.getEncTrack2();
						isTrackClear = cardReader.isTrackClear();
					} else {
						Log.d(TAG,"Send clear data");
						if(!cardReader.isTrackClear())
						{
							TrackData = CardDecryptor.ExtractTrackDataFromSwipe(iFormatId,cardReader.getKsn(),cardReader.getTrack1Length(),cardReader.getTrack2Length(),cardReader.getEncTrack2());
							isTrackClear = true;
						}
						else
						{
							TrackData = cardReader.getEncTrack2();
							isTrackClear = true;
						}
					}
				}
		   }
		}
		Log.d(TAG, "ProcessSetupCommunication - TrackData present: " + (TrackData != null && !TrackData.isEmpty()));
		broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_MESSAGE,TRXConstants.MSG_ICC_START_PAYMENT, "Starting payment");
		// Stays ERROR_UNKNOWN_OPERATION when the type matches no case below, e.g. 25.
		int ret = TRXErrorCodes.ERROR_UNKNOWN_OPERATION.ordinal();

		// Stored fields overwrite whatever saleRequest held; for manual or batch close the track
		// fields stay empty, formatId "" and both lengths "0".
		saleRequest.Amount = mAmount;
		saleRequest.CardCVV = CardCVV;
		saleRequest.CardNumber= CardNumber;
		saleRequest.CardExpiryDate = CardExpiryDate;
		saleRequest.DiscretionaryData = ServiceCode;
		saleRequest.TrackData = TrackData;
		saleRequest.formatId = formatId;
		saleRequest.KSN = ksn;
		saleRequest.Track1Length = String.valueOf(track1Length);
		saleRequest.Track2Length = String.valueOf(track2Length);
		saleRequest.Currency = String.valueOf(mCurrency);
		saleRequest.InvoiceCounter = InvoiceCounter;
		saleRequest.TraceNumber = TraceNumber;
        saleRequest.BatchSequenceNumber = BatchSeqNumber;
        saleRequest.referenceNumber = MerchantReferenceNumber;
		saleRequest.NoAuthorisation = NoAuthorisation;
		// isTrackClear stays false on the manual and batch close paths, so encryptedTrack is true
		// there.
		saleRequest.encryptedTrack = !isTrackClear;
		// Entry mode priority is manual, then chip, then swipe.
		if(isPaymentManual)
		   saleRequest.entryMode = SaleRequest.MODE_MANUAL;
		else if(isICCMode)
		   saleRequest.entryMode = SaleRequest.MODE_ICC;	
		else
		   saleRequest.entryMode = SaleRequest.MODE_SWIPE;
		if(cardReader != null)
	       saleRequest.CardHolderName = cardReader.getCardHolderName();

		// Each case registers mServiceReceiver for the action its result will arrive on before
		// making the remote call: reversal and batch close have their own actions, all other types
		// use the sale action.
		switch(TransactionTypeValue) {
		  case 20: // Sale
			{
			   registerReceiver(mServiceReceiver, new IntentFilter(INT_RECEIVER_SALE));
		       saleRequest.typeTransaction = TypeTransaction.SALE;
               ret = mPaymentService.DoASaleTransaction(saleRequest);
				break;
			}
		 case 21: // Refund
			{
				registerReceiver(mServiceReceiver, new IntentFilter(INT_RECEIVER_SALE));
				saleRequest.typeTransaction = TypeTransaction.REFUND;
				ret = mPaymentService.DoASaleTransaction(saleRequest);
				break;
			}
		  case 22: // Void Sale
			{
				registerReceiver(mServiceReceiver, new IntentFilter(INT_RECEIVER_SALE));
				saleRequest.typeTransaction = TypeTransaction.VOID_SALE;
				ret = mPaymentService.DoASaleTransaction(saleRequest);
				break;
			}
		  case 23: // Pre-Auth Sale
			{
				registerReceiver(mServiceReceiver, new IntentFilter(INT_RECEIVER_SALE));
				saleRequest.typeTransaction = TypeTransaction.PREAUTH;
				ret = mPaymentService.DoASaleTransaction(saleRequest);
				break;
			}
		   case 24: // Reversal
			{
				registerReceiver(mServiceReceiver, new IntentFilter(INT_RECEIVER_REVERSAL));
				saleRequest.typeTransaction = TypeTransaction.REVERSAL;
				ret = mPaymentService.DoASaleTransaction(saleRequest);
				break;
			}
		   case 26: // Batch Close
			{
				registerReceiver(mServiceReceiver, new IntentFilter(INT_RECEIVER_BATCHCLOSE));
				saleRequest.typeTransaction = TypeTransaction.BATCHCLOSE;
				saleRequest.InvoiceCounter = InvoiceCounter;
				saleRequest.BatchSequenceNumber = BatchSeqNumber;
				ret = mPaymentService.DoABatchClose(saleRequest);
				break;
			}
		   case 27: // Conclusion
		   {
			   registerReceiver(mServiceReceiver, new IntentFilter(INT_RECEIVER_SALE));
			   saleRequest.typeTransaction = TypeTransaction.CONCLUSION;
			   ret = mPaymentService.DoASaleTransaction(saleRequest);
			   break;
		   }
		}
		return ret;
	}

	/**
	 * One receiver serves all four steps; each branch unregisters it once handled, so the
	 * following step must register it again for its own action.
	 */
	private BroadcastReceiver mServiceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int Statut;
            String sAction = intent.getAction();

            Log.d(TAG, sAction);
			// Unregistering before ProcessPendingPayment matters, as that call registers the
			// receiver for the next action and a later unregister would drop that new
			// registration.
			if (INT_RECEIVER_SETUP.equals(sAction)) {
				Statut = intent.getExtras().getInt("Statut");
				unregisterReceiver(mServiceReceiver);
				try
				{
                  Log.d(TAG,"SetupCommunications: " + Statut);
				  // Compares against the enum ordinal because the payment service reports statuses
				  // as plain ints.
				  if(Statut == TRXErrorCodes.STATUS_OK.ordinal()) {
					  int retValue = ProcessPendingPayment();
					  if(retValue != TRXErrorCodes.STATUS_OK.ordinal())
					  {
						  // Any failure of the pending payment is reported as a payment error and
						  // the reader is stopped.
						  broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_PAYMENT_ERROR, retValue, "");
						  if(cardReader!=null)
							  cardReader.stopReader();
					  }
				  }
				  else
				  {
					  broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_CONNECTION_ERROR, Statut, "Error in server connection");
					  if(cardReader!=null)
						  cardReader.stopReader();
				  }
				}catch(RemoteException e)
				{
					e.printStackTrace();
				}

			}
			else if (INT_RECEIVER_SALE.equals(sAction)) {
				Statut = intent.getExtras().getInt("Statut");
				// The parcelled response is kept in TR so a later reversal can reference it.
				TR = intent.getExtras().getParcelable("TransactionResponse");

				Log.i(TAG, "receiver - " + intent.getAction());
				Log.i(TAG, "Code Response: " + TR.Status);
				Log.i(TAG, "Status Response: " + TR.StatusResponse);
				Log.i(TAG, "Code Response: " + TR.CodeResponse);
				Log.i(TAG, "Confirmation Number: " + TR.ConfirmationNumber);
				Log.i(TAG, "No authorisation: " + TR.NoAuthorisation);
				Log.i(TAG, "Trace Number: " + TR.TraceNumber);
				Log.i(TAG, "Payment is Auto: " + Boolean.toString(isPaymentAuto));


				if (Statut != TRXErrorCodes.STATUS_OK.ordinal()) {
					broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_PAYMENT_ERROR, Statut, "");
					if(cardReader != null)
					   cardReader.stopReader();
				} else {
					  // After a successful non-online sale the MIURA reader is sent a closing stop
					  // command.
					  if(selectedReader == CardReaderDevice.MIURA && !isOnlinePayment)
                          cardReader.SendStopTransaction("0");
		          	  // Auto mode reports completion under the auto-sale operation so the
		          	  // CheckCardAndPay client can tell it apart from a confirmed sale.
		          	  if(isPaymentAuto)
		        	      broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_CHECKCARD_AUTOSALE,Statut,TR);
		        	  else 
                          broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_SALE_FINISH,Statut,TR);

				}
				unregisterReceiver(mServiceReceiver);

			}
			else if (INT_RECEIVER_REVERSAL.equals(sAction)) {
                // Reversal results are forwarded with their status whether they succeeded or not.
                Statut = intent.getExtras().getInt("Statut");
                TR = intent.getExtras().getParcelable("TransactionResponse");
                Log.i(TAG, "Sending response in receiver - " + intent.getAction());
				broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_SALE_REVERSAL,Statut,TR);
                unregisterReceiver(mServiceReceiver);
            }
            else if (INT_RECEIVER_BATCHCLOSE.equals(sAction)) {
                // Batch close results carry only a BatchCloseResponse and are broadcast without a
                // status code.
                BatchCloseResponse BCR = intent.getExtras().getParcelable("BatchCloseResponse");
				broadcastSender.SendBroadcast(sActionReceiver,BCR);
                unregisterReceiver(mServiceReceiver);
            }
		}
	};

    /**
     * Resets all per-transaction state; communication parameters, transNum, selectedReader,
     * TransactionTypeValue, sActionReceiver and transactionStarted are left as they are.
     */
    private void ClearPaymentData()
    {
       checkcardResponse.ClearData();
	   cardReader.ClearData();
       saleRequest.Clear();
       TraceNumber = "";
   	   CardCVV = "";
       InvoiceCounter = "";
       TrackData = "";
       MerchantReferenceNumber= "";
       CardNumber = "";
       CardExpiryDate = "";
       ServiceCode = "";
 	   NoAuthorisation = "";
       batchData = "";
	   isPaymentManual = false;
	   isICCMode = false;
	   isOnlinePayment = false;
	   // Back to -1, so chip data for the next transaction is ignored until an application is
	   // chosen again.
	   appSelected = -1;
	   isPaymentAuto = false;
	   ICC_BypassPIN = false;
	   TR = null;

       TraceNumber = "";
       CardCVV = "";
       InvoiceCounter = "";
       TrackData = "";
       CardNumber = "";
       CardExpiryDate = "";
       ServiceCode = "";
       MerchantReferenceNumber = "";
       NoAuthorisation = "";
       WithMoto = false;
       batchData = "";
       BatchSeqNumber = "";
       BatchNumber = "";
	   mCurrency = 0;
	   mAmount = 0;
    }

	/**
	 * Starts a user-initiated reversal of the current transaction on the reversal action; returns
	 * the service's status, or -1 when the remote call throws.
	 */
	private int startUserReversal()
	{
		registerReceiver(mServiceReceiver, new IntentFilter(INT_RECEIVER_REVERSAL));
		saleRequest.typeTransaction = TypeTransaction.REVERSAL;
		saleRequest.typeReversal = TypeReversal.REVERSAL_USER;
		// Without a previous response the reference number already in saleRequest is kept.
		if (TR != null)
			saleRequest.referenceNumber = TR.MerchantReferenceNumber;
		int result;
		try {
			result = mPaymentService.DoASaleTransaction(saleRequest);
		}catch(RemoteException e) {
			e.printStackTrace();
			result = -1;
		}
	    return result;
	}

	/**
	 * Same as startUserReversal but marks the reversal as REVERSAL_ARPC.
	 */
	private int startARPCReversal()
	{
		registerReceiver(mServiceReceiver, new IntentFilter(INT_RECEIVER_REVERSAL));
		saleRequest.typeTransaction = TypeTransaction.REVERSAL;
		saleRequest.typeReversal = TypeReversal.REVERSAL_ARPC;
		if (TR != null)
			saleRequest.referenceNumber = TR.MerchantReferenceNumber;
		int result;
		try {
		   result = mPaymentService.DoASaleTransaction(saleRequest);
		}catch(RemoteException e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}


	/**
	 * Callers register mServiceReceiver first; if the call fails the receiver is unregistered so
	 * it does not stay registered for a broadcast that will not come, and the error is rethrown.
	 */
	private void requestSetupCommunications() throws RemoteException {
		try {
			mPaymentService.SetupCommunications(TerminalID, PrimaryAddress, PrimaryPort, SecondaryAddress, SecondaryPort, Timeout);
		} catch (RemoteException | RuntimeException e) {
			unregisterReceiver(mServiceReceiver);
			throw e;
		}
	}

	/**
	 * Clears all transaction state and stops the reader; returns 0 in every case.
	 */
	public int finishPayment() {

        Log.d(TAG,"Finish Payment");
        ClearPaymentData();
		if(cardReader != null)
            cardReader.stopReader();
		return 0;
	}

	/**
	 * Approved results (0) are reported as approved; for online payments any other result starts a
	 * reversal, 1 a user reversal and anything else an ARPC reversal; offline results are passed
	 * through. Example: online with 3 gives an ARPC reversal, offline with 3 forwards code 3.
	 */
	private int processTransactionResult(int iResult, String sMsg) {
		Log.d(TAG,"processTransactionResult - iResult:  " + iResult + " Message: " + sMsg + " isOnlinePayment: " + isOnlinePayment);
		if(iResult == 0) { // Transaction is approved
			Log.d(TAG, "Transaction is Approved");
			broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_TRANSACTION_RESULT,TRXConstants.MSG_TRANS_APPROVED, "Transaction Approved");
		}
		else if (isOnlinePayment) {
			if(iResult == 1) { // User extracted card
				Log.d(TAG,"Send a user reversal");
                startUserReversal();
                broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_TRANSACTION_RESULT,TRXConstants.MSG_TRANS_REVERSAL_USER, "User extracted card before confirmation. Send a user reversal");
			}
			else { // Would be necessary to send an ARPC reversal
				Log.d(TAG,"Send a APRC reversal");
                startARPCReversal();
                broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_TRANSACTION_RESULT,TRXConstants.MSG_TRANS_REVERSAL_ARPC, "Chip refused transaction. Send an ARPC reversal");
			}
		}
		else
		{
			Log.d(TAG,"Not online transaction!");
			broadcastSender.SendBroadcast(sActionReceiver,TRXConstants.OPERATION_TRANSACTION_RESULT,iResult,sMsg);
		}
		// State is cleared right after a reversal is sent, so the reversal result is handled with
		// the stored transaction fields already reset.
		finishPayment();
		return 0;
	}

	@Override
	public void ICC_ReturnTransactionResult(int iResult, String sMsg) {
		Log.d(TAG,"ICC_ReturnTransactionResult - sActionReceiver: " + sActionReceiver);
       processTransactionResult(iResult,sMsg);
	}

	/**
	 * Each tick: if no undetected event came since the last one, the loop stops; otherwise the
	 * reader is stopped, the thread waits one second, the flag is cleared and detection restarts.
	 */
	private class ReadyForInitState extends TimerTask {
		public void run() {
			try {
				if (!deviceUndetected) {
					stopTimer();
				} else {
					Log.d(TAG, "Still in detection mode...");
					cardReader.stopReader();
					Thread.sleep(1000);
					deviceUndetected = false;
					cardReader.checkCard(CardPaymentService.this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * AIDL entry points for clients; most store parameters in the shared fields and then start
	 * detection or the setup round trip.
	 */
	public final ICardReaderService.Stub mBinder = new ICardReaderService.Stub()
	{
		@Override
		public int CheckCardNew() throws RemoteException {
			Log.d(TAG, "CheckCardNew");
			// Returns a fixed value and touches no state.
			return 5555;
		}

		@Override
		public boolean CheckIfLibraryIsInstalled() throws RemoteException {
			// Reports false both when the payment service is not bound and when the remote check
			// throws.
			boolean bReturn = false;
			if(mPaymentService == null)
			{
			   Log.d(TAG, "Payment Library not found");
			}
			else
			{
				try {
					bReturn = mPaymentService.CheckIfLibraryIsInstalled();
				} catch (Exception e) {
					bReturn = false;
				}
			}
			return bReturn;
		}

		@Override
		public int CheckCard(int cardReaderId, String deviceName, double amount, int currency) throws RemoteException
		{
			Log.d(TAG, "CheckCard");
            // Stays -1 if anything below throws, since the catch only logs.
            int retValue = -1;
			try {
				selectedReader = SupportedDevices.getDeviceValue(cardReaderId);
				if(transactionStarted && selectedReader == CardReaderDevice.MIURA && cardReader != null)
					cardReader.SendStopTransaction("4");
				// Resets state first, then sets amount and currency again in both the fields and
				// saleRequest, because ClearPaymentData zeroes mAmount and mCurrency.
				ClearPaymentData();
				mCurrency = currency;
				mAmount = amount;
				// Not auto mode: card data is only broadcast, and the client then calls a Confirm
				// method to pay.
				isPaymentAuto = false;
				isOnlinePayment = false;
				sActionReceiver = "TRXPAYMENTLIBRARY-CHECKCARD-COMPLETED";
				saleRequest.Amount  = amount;
				saleRequest.Currency = String.valueOf(currency);
				transactionStarted = true;
				Log.d(TAG,"Selected reader is " + selectedReader.name());
				cardReader.SelectDevice(selectedReader, deviceName, (ICardReader) CardPaymentService.this);
				Log.d(TAG,"Selected device");
				DecimalFormatSymbols simbolo = new DecimalFormatSymbols();
				simbolo.setDecimalSeparator('.');
				Log.d(TAG,"ICC Set the amount: " + amount);
				DecimalFormat formateador = new DecimalFormat("#.##", simbolo);
				String price = formateador.format(amount);
				cardReader.ICC_SetParams(price,"", transNum,currency);
				transNum++;
				Log.d(TAG, "Set Params");
				// The boolean from checkCard maps to STATUS_OK or ERROR_CARDREADER_UNPLUGGED.
				boolean bCheck = cardReader.checkCard(CardPaymentService.this);

				retValue = bCheck? TRXErrorCodes.STATUS_OK.ordinal() : TRXErrorCodes.ERROR_CARDREADER_UNPLUGGED.ordinal();
			}
			catch(Exception ex)
            {
				Log.e(TAG,"An error has ocurred. Error code: " + ex.getMessage());
			}
            return retValue;
		}

		@Override
		public void SetCommunicationParameters(String terminalID, String primaryAddress, int primaryPort, String secondaryAddress, int secondaryPort, int timeout) throws RemoteException
		{
		   // Must be called before any payment, as requestSetupCommunications sends these values;
		   // they survive ClearPaymentData.
		   TerminalID = terminalID;
		   PrimaryAddress = primaryAddress;
		   PrimaryPort = primaryPort;
		   SecondaryAddress = secondaryAddress;
		   SecondaryPort = secondaryPort;
		   Timeout = timeout;
		}

        @Override
        public int CheckCardAndPay(int cardReaderId, String deviceName, double amount, String cardCVV, String batchSeqNumber, String batchNumber, int currency, String traceNumber, String invoiceCounter, String merchantReferenceNumber, String noAuthorisation, boolean withMoto, int typeTransaction) throws RemoteException {
			// Stores all payment fields up front so the auto flow can pay as soon as card data
			// arrives; unlike CheckCard, exceptions here reach the caller.
			selectedReader = SupportedDevices.getDeviceValue(cardReaderId);
			if(transactionStarted && selectedReader == CardReaderDevice.MIURA && cardReader != null)
				cardReader.SendStopTransaction("4");
			ClearPaymentData();
			transactionStarted = true;
			isOnlinePayment = false;
            mCurrency = currency;
            mAmount = amount;
			CardCVV = cardCVV;
			BatchSeqNumber = batchSeqNumber;
			BatchNumber = batchNumber;
			TraceNumber = traceNumber;
			InvoiceCounter = invoiceCounter;
			MerchantReferenceNumber = merchantReferenceNumber;
			NoAuthorisation = noAuthorisation;
			WithMoto = withMoto;
            // Auto payments bypass the PIN even on readers with a pinpad.
            ICC_BypassPIN = true;
            TransactionTypeValue = typeTransaction;
            sActionReceiver = "TRXPAYMENTLIBRARY-CHECKCARDANDSALE-COMPLETED";
			Log.d(TAG,"Selected Reader is " + selectedReader.name());
			cardReader.SelectDevice(selectedReader, deviceName, (ICardReader) CardPaymentService.this);
                DecimalFormatSymbols simbolo = new DecimalFormatSymbols();
                simbolo.setDecimalSeparator('.');
                Log.d(TAG,"ICC Set the amount: " + amount);
                DecimalFormat formateador = new DecimalFormat("#.##", simbolo);
                String price =formateador.format(amount);
                cardReader.ICC_SetParams(price,"", transNum, currency);
                transNum++;

			boolean bCheck = cardReader.checkCard((ICardReader)CardPaymentService.this);
			int retValue;
			if(bCheck)
			{
			   // Auto mode is enabled only after detection started; if checkCard fails it stays
			   // false from ClearPaymentData.
			   isPaymentAuto = true;
			   retValue = TRXErrorCodes.STATUS_OK.ordinal();
			}
			else
			   retValue = TRXErrorCodes.ERROR_CARDREADER_UNPLUGGED.ordinal();
            return retValue;
        }


		@Override
		public void SelectApplicationICC(int appPosList) throws RemoteException {
          // Recording the index lets the batch data and online callbacks proceed.
          appSelected = appPosList;
		  if (cardReader != null)
			  cardReader.ICC_SelectApplication(appPosList);
		}

		@Override
		public void CancelApplicationICC() throws RemoteException {
			if (cardReader != null) {
				cardReader.ICC_CancelApplication();
				cardReader.stopReader();
			}
		}

		@Override
		public int SendOnlineProcessResultICC(String authorisationResult,
				String authorisationResponseCode, String authorisationCode,
                String emvResponse) throws RemoteException {
			if (cardReader != null)
  	          cardReader.ICC_SendOnlineProcessResult(authorisationResult,authorisationResponseCode,authorisationCode,emvResponse);
			// Reports STATUS_OK even when there is no reader manager to forward the result to.
			return TRXErrorCodes.STATUS_OK.ordinal();
		}

        @Override
        public int ConfirmPurchaseTransaction(String cardCVV, String batchSeqNumber, String batchNumber, String invoiceCounter)  throws RemoteException {
            // Pays a sale with the card data already read by CheckCard; state is not cleared here,
            // so saleRequest and the reader data from that check are used. Without a bound service
            // the receiver is dropped and an error code returned.
            isPaymentManual = false;
            TransactionTypeValue = 20;
            CardCVV = cardCVV;
            BatchSeqNumber = batchSeqNumber;
            BatchNumber = batchNumber;
            InvoiceCounter = invoiceCounter;
            sActionReceiver = "TRXPAYMENTLIBRARY-PROCESSTRANSACTION-COMPLETED";
            registerReceiver(mServiceReceiver, new IntentFilter(INT_RECEIVER_SETUP));
            int retValue;
            if (mPaymentService == null) {
                unregisterReceiver(mServiceReceiver);
                retValue = TRXErrorCodes.ERROR_PAYMENT_SERVICE_UNINSTALLED.ordinal();
            } else {
                requestSetupCommunications();
                retValue = TRXErrorCodes.STATUS_OK.ordinal();
            }
            return retValue;
        }

        @Override
        public int ConfirmRefundTransaction(String cardCVV, String batchSeqNumber, String batchNumber, String traceNumber, String invoiceCounter)  throws RemoteException {
            isPaymentManual = false;
            // Refund with the previously read card; also takes the trace number.
            TransactionTypeValue = 21;
            CardCVV = cardCVV;
            TraceNumber = traceNumber;
            InvoiceCounter = invoiceCounter;
            BatchSeqNumber = batchSeqNumber;
            BatchNumber = batchNumber;
            sActionReceiver = "TRXPAYMENTLIBRARY-PROCESSTRANSACTION-COMPLETED";
            registerReceiver(mServiceReceiver, new IntentFilter(INT_RECEIVER_SETUP));
            int retValue;
            if (mPaymentService == null) {
                unregisterReceiver(mServiceReceiver);
                retValue = TRXErrorCodes.ERROR_PAYMENT_SERVICE_UNINSTALLED.ordinal();
            } else {
                requestSetupCommunications();
                retValue = TRXErrorCodes.STATUS_OK.ordinal();
            }
            return retValue;
        }

        @Override
        public int ConfirmVoidTransaction(String cardCVV, String batchSeqNumber, String batchNumber, String traceNumber, String invoiceCounter)  throws RemoteException {
            isPaymentManual = false;
            // Void with the previously read card; same fields as refund.
            TransactionTypeValue = 22;
            CardCVV = cardCVV;
            TraceNumber = traceNumber;
            InvoiceCounter = invoiceCounter;
            BatchSeqNumber = batchSeqNumber;
            BatchNumber = batchNumber;
            sActionReceiver = "TRXPAYMENTLIBRARY-PROCESSTRANSACTION-COMPLETED";
            registerReceiver(mServiceReceiver, new IntentFilter(INT_RECEIVER_SETUP));
            int retValue;
            if (mPaymentService == null) {
                unregisterReceiver(mServiceReceiver);
                retValue = TRXErrorCodes.ERROR_PAYMENT_SERVICE_UNINSTALLED.ordinal();
            } else {
                requestSetupCommunications();
                retValue = TRXErrorCodes.STATUS_OK.ordinal();
            }
            return retValue;
        }

        @Override
        public int ConfirmPreAuthTransaction(String cardCVV, String batchSeqNumber, String batchNumber, String invoiceCounter, String merchantReferenceNumber, boolean withMoto)  throws RemoteException {
            isPaymentManual = false;
            // Pre-authorisation with the previously read card; stores withMoto as well.
            TransactionTypeValue = 23;
            CardCVV = cardCVV;
            InvoiceCounter = invoiceCounter;
            BatchSeqNumber = batchSeqNumber;
            BatchNumber = batchNumber;
            WithMoto = withMoto;
            sActionReceiver = "TRXPAYMENTLIBRARY-PROCESSTRANSACTION-COMPLETED";
            registerReceiver(mServiceReceiver, new IntentFilter(INT_RECEIVER_SETUP));
            int retValue;
            if (mPaymentService == null) {
                unregisterReceiver(mServiceReceiver);
                retValue = TRXErrorCodes.ERROR_PAYMENT_SERVICE_UNINSTALLED.ordinal();
            } else {
                requestSetupCommunications();
                retValue = TRXErrorCodes.STATUS_OK.ordinal();
            }
            return retValue;

        }

        @Override
        public int ConfirmConclusionTransaction(String cardCVV, String batchSeqNumber, String batchNumber, String traceNumber, String noAuthorisation, String invoiceCounter, String merchantReferenceNumber, boolean withMoto)  throws RemoteException {
            isPaymentManual = false;
            // Conclusion with the previously read card; also carries the authorisation number and
            // merchant reference.
            TransactionTypeValue = 27;
            CardCVV = cardCVV;
            TraceNumber = traceNumber;
            InvoiceCounter = invoiceCounter;
            MerchantReferenceNumber = merchantReferenceNumber;
            NoAuthorisation = noAuthorisation;
            BatchSeqNumber = batchSeqNumber;
            BatchNumber = batchNumber;
            WithMoto = withMoto;
            sActionReceiver = "TRXPAYMENTLIBRARY-PROCESSTRANSACTION-COMPLETED";
            registerReceiver(mServiceReceiver, new IntentFilter(INT_RECEIVER_SETUP));
            int retValue;
            if (mPaymentService == null) {
                unregisterReceiver(mServiceReceiver);
                retValue = TRXErrorCodes.ERROR_PAYMENT_SERVICE_UNINSTALLED.ordinal();
            } else {
                requestSetupCommunications();
                retValue = TRXErrorCodes.STATUS_OK.ordinal();
            }
            return retValue;
        }

        @Override
		public int DoABatchClose(String invoiceCounter, String batchSeqNumber) throws RemoteException {
		   // Batch close needs no card: type 26 makes ProcessPendingPayment skip the reader and
		   // call DoABatchClose.
		   TransactionTypeValue = 26;
		   sActionReceiver = "TRXPAYMENTLIBRARY-BATCHCLOSERESPONSE-COMPLETED";
		   InvoiceCounter = invoiceCounter;
		   BatchSeqNumber = batchSeqNumber;
		   registerReceiver(mServiceReceiver, new IntentFilter(INT_RECEIVER_SETUP));
           int retValue;
		   if(mPaymentService == null)
		   {
			   unregisterReceiver(mServiceReceiver);
			   retValue = TRXErrorCodes.ERROR_PAYMENT_SERVICE_UNINSTALLED.ordinal();
		   }
		   else
		   {
			   requestSetupCommunications();
			   retValue = TRXErrorCodes.STATUS_OK.ordinal();
		   }
		   return retValue;
		}

		@Override
		public int FinishPayment() throws RemoteException {
           // Same as finishPayment, exposed to clients.
           return finishPayment();
		}

		@Override
		public int DoAPurchaseTransactionManual(String cardNumber, String cardExpiryDate, String cardCVV, double amount, String traceNumber, String invoiceCounter, int currency) throws RemoteException {

		    // Manual sale: the caller provides the card details, and the manual flag makes
		    // ProcessPendingPayment skip the reader.
		    CardNumber = cardNumber;
		    CardExpiryDate = cardExpiryDate;
		    CardCVV = cardCVV;
			mAmount = amount;
		    TraceNumber = traceNumber;
		    InvoiceCounter = invoiceCounter;
		    isPaymentManual = true;
		    mCurrency = currency;
		    sActionReceiver = "TRXPAYMENTLIBRARY-PROCESSTRANSACTION-COMPLETED";
		    TransactionTypeValue = 20;
		    registerReceiver(mServiceReceiver, new IntentFilter(INT_RECEIVER_SETUP));
            int retValue;
		    if(mPaymentService == null)
            {
                unregisterReceiver(mServiceReceiver);
                retValue = TRXErrorCodes.ERROR_PAYMENT_SERVICE_UNINSTALLED.ordinal();
            }
		    else
            {
                requestSetupCommunications();
                retValue = TRXErrorCodes.STATUS_OK.ordinal();
            }
			return retValue;
		}

       @Override
       public int DoARefundTransactionManual(String cardNumber, String cardExpiryDate, String cardCVV, double amount, String traceNumber, String invoiceCounter, int currency) throws RemoteException {
			// Manual refund with caller-supplied card details.
			CardNumber = cardNumber;
			CardExpiryDate = cardExpiryDate;
			CardCVV = cardCVV;
			mAmount = amount;
			TraceNumber = traceNumber;
			InvoiceCounter = invoiceCounter;
			isPaymentManual = true;
		    mCurrency = currency;
			TransactionTypeValue = 21;
			sActionReceiver = "TRXPAYMENTLIBRARY-PROCESSTRANSACTION-COMPLETED";
		    registerReceiver(mServiceReceiver, new IntentFilter(INT_RECEIVER_SETUP));
			int retValue;
		   if(mPaymentService == null)
		   {
			   unregisterReceiver(mServiceReceiver);
			   retValue = TRXErrorCodes.ERROR_PAYMENT_SERVICE_UNINSTALLED.ordinal();
		   }
		   else
		   {
			   requestSetupCommunications();
			   retValue = TRXErrorCodes.STATUS_OK.ordinal();
		   }
		   return retValue;
       }

	   @Override
	   public int DoAVoidTransactionManual(String cardNumber, String cardExpiryDate, String cardCVV, double amount, String traceNumber, String invoiceCounter, int currency) throws RemoteException {
			// Manual void with caller-supplied card details.
			CardNumber = cardNumber;
			CardExpiryDate = cardExpiryDate;
			CardCVV = cardCVV;
			mAmount = amount;
			TraceNumber = traceNumber;
			InvoiceCounter = invoiceCounter;
			mCurrency = currency;
			isPaymentManual = true;
			TransactionTypeValue = 22;
			sActionReceiver = "TRXPAYMENTLIBRARY-PROCESSTRANSACTION-COMPLETED";
			registerReceiver(mServiceReceiver, new IntentFilter(INT_RECEIVER_SETUP));
			int retValue;
			if(mPaymentService == null)
			{
				unregisterReceiver(mServiceReceiver);
				retValue = TRXErrorCodes.ERROR_PAYMENT_SERVICE_UNINSTALLED.ordinal();
			}
			else
			{
				requestSetupCommunications();
				retValue = TRXErrorCodes.STATUS_OK.ordinal();
			}
			return retValue;

		}

	@Override
	public int DoAPreAuthTransactionManual(String cardNumber, String cardExpiryDate, String cardCVV, double amount, String traceNumber, String invoiceCounter,String merchantReferenceNumber, String noAuthorisation, boolean withMoto, int currency)  throws RemoteException {
		// Manual pre-authorisation with caller-supplied card details plus reference, authorisation
		// number and withMoto.
		CardNumber = cardNumber;
		CardExpiryDate = cardExpiryDate;
		CardCVV = cardCVV;
		mAmount = amount;
		TraceNumber = traceNumber;
		InvoiceCounter = invoiceCounter;
		MerchantReferenceNumber = merchantReferenceNumber;
		NoAuthorisation = noAuthorisation;
		WithMoto = withMoto;
		mCurrency = currency;
		isPaymentManual = true;
		TransactionTypeValue = 23;
		sActionReceiver = "TRXPAYMENTLIBRARY-PROCESSTRANSACTION-COMPLETED";
		registerReceiver(mServiceReceiver, new IntentFilter(INT_RECEIVER_SETUP));
        int retValue;
		if(mPaymentService == null)
		{
			unregisterReceiver(mServiceReceiver);
			retValue = TRXErrorCodes.ERROR_PAYMENT_SERVICE_UNINSTALLED.ordinal();
		}
		else
		{
			requestSetupCommunications();
            retValue = TRXErrorCodes.STATUS_OK.ordinal();
		}
		return retValue;
	}

	@Override
	public int DoAReversalManual(String cardNumber, String cardExpiryDate, String serviceCode, String cardCVV, double amount, String traceNumber,String invoiceCounter, int currency)  throws RemoteException {
            // Manual reversal; the service code is sent as the request's DiscretionaryData.
            CardNumber = cardNumber;
            CardExpiryDate = cardExpiryDate;
            ServiceCode = serviceCode;
            CardCVV = cardCVV;
            TraceNumber = traceNumber;
            InvoiceCounter = invoiceCounter;
            mCurrency = currency;
            mAmount = amount;
            isPaymentManual = true;
            sActionReceiver = "TRXPAYMENTLIBRARY-PROCESSTRANSACTION-COMPLETED";
            TransactionTypeValue = 24;
            registerReceiver(mServiceReceiver, new IntentFilter(INT_RECEIVER_SETUP));
            int retValue;
            if(mPaymentService == null)
            {
                unregisterReceiver(mServiceReceiver);
                retValue = TRXErrorCodes.ERROR_PAYMENT_SERVICE_UNINSTALLED.ordinal();
            }
            else
            {
                requestSetupCommunications();
                retValue = TRXErrorCodes.STATUS_OK.ordinal();
            }
            return retValue;
        }
	};
}
