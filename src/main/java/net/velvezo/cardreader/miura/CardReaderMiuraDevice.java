/*
 * Drives an external card-reading pinpad through PinpadService. run() connects by device name, and
 * a timer then polls until the link is up. From there a broadcast-driven chain sets the language,
 * sends the init message and, in device mode 331, starts a transaction. Replies arrive as
 * broadcasts to paymentReceiver, which registers itself again for the action expected at each next
 * step. Card data from EMV, magstripe or manual entry goes into static fields that the static
 * getters expose, and events go to the ICardReader callback. The service, preferences, context,
 * connection flag and card data are static and shared by all instances. destroy() tears the link
 * down and stamps the time that run() uses to hold off the next connection for up to five seconds.
 */
package net.velvezo.cardreader.miura;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.obvolia.PinpadService;
import com.obvolia.api.config.host.cEmvContactApp;
import com.obvolia.api.config.host.cEmvParams;
import com.obvolia.api.config.host.cInitMsg;
import com.obvolia.api.config.host.cLoadParams;
import com.obvolia.api.config.host.cLoadPrivateKey;
import com.obvolia.api.config.host.cPublicKeys;
import com.obvolia.api.config.host.cSetLanguage;
import com.obvolia.api.config.pos.cInitMsgReply;
import com.obvolia.api.config.pos.cLoadParamsReply;
import com.obvolia.api.config.pos.cLoadPrivateKeyReply;
import com.obvolia.api.config.pos.cSetLanguageReply;
import com.obvolia.api.transaction.host.cEmvOnline;
import com.obvolia.api.transaction.host.cEndTransaction;
import com.obvolia.api.transaction.host.cOnlinePin;
import com.obvolia.api.transaction.host.cPinpadAction;
import com.obvolia.api.transaction.host.cSelectDCC;
import com.obvolia.api.transaction.host.cShowData;
import com.obvolia.api.transaction.host.cStartTransaction;
import com.obvolia.api.transaction.host.cTransactionCryptoReply;
import com.obvolia.api.transaction.pos.cEmvOnlineReply;
import com.obvolia.api.transaction.pos.cEmvTransaction;
import com.obvolia.api.transaction.pos.cEndTransactionReply;
import com.obvolia.api.transaction.pos.cMagstripeTransaction;
import com.obvolia.api.transaction.pos.cManualTransaction;
import com.obvolia.api.transaction.pos.cOnlinePinReply;
import com.obvolia.api.transaction.pos.cPinpadActionReply;
import com.obvolia.api.transaction.pos.cSelectDCCReply;
import com.obvolia.api.transaction.pos.cShowDataReply;
import com.obvolia.api.transaction.pos.cStartTransactionReply;
import com.obvolia.api.transaction.pos.cTransactionCrypto;
import com.obvolia.api.transaction.pos.cTransactionFeedback;
import com.obvolia.api.transaction.pos.cTransactionRequest;
import com.obvolia.config.configAccion;
import com.obvolia.config.configClavePrivada;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.velvezo.cardreader.crypto.CardDecryptor;
import net.velvezo.cardreader.crypto.EMVTLVCodes;
import net.velvezo.cardreader.manager.CardReaderDeviceManager;
import net.velvezo.cardreader.manager.ICardReader;
import net.velvezo.utils.Log;
import net.velvezo.utils.UtilUI;

/**
 * Implements Runnable so run() can be handed to a thread. Both the back-off sleep in run() and the
 * stop-transaction polling in connectDevice() block whichever thread calls them.
 */
public class CardReaderMiuraDevice implements Runnable {

	/**
	 * Acceptance codes used by sendStopTransaction(). They are sent as integers, so "000", "004"
	 * and "002" go out as 0, 4 and 2.
	 */
	private static final String MSG_ACCEPTED = "000";
	private static final String MSG_OFFLINE = "001";
	private static final String MSG_DENIED = "002";
    private static final String MSG_DENIED_OFFLINE = "003";
	private static final String MSG_CANCEL_USER = "004";
	private static final String MSG_CANCEL_TIMEOUT = "005";
	private static final String MSG_CANCEL_PINPAD = "006";
	private static final String MSG_CANCEL_COMM = "007";
	private static final String SERVICE_INTENT_ACTION = "com.obvolia.PinpadService.ACTION";

	private static IntentFilter filterResponse;
	private static BluetoothAdapter mBluetoothAdapter;
	/**
	 * Default shared preferences, loaded in the constructor. Nearly every outgoing message takes
	 * its options, key slots and texts from these text or boolean entries.
	 */
	private static SharedPreferences prefs = null;
	/**
	 * Set by each ReadyForInitState tick from Pinpad_IsConnect(). destroy() reads it and calls
	 * service.Destroy() only if a tick saw the link up.
	 */
	private static boolean isConnected = false;
	private static ReadyForInitState readyForInitState;
	// Tiempo que espera a que las comunicaciones estten disponibles
	private static Timer timerInitialize = new Timer();

	/**
	 * Set when a start is sent or acknowledged, and cleared by the end-transaction reply.
	 * connectDevice() reads it to choose between starting directly and aborting the running
	 * transaction first.
	 */
	private boolean isTransactionStarted;
	/**
	 * True once any init reply has arrived, whatever its result code. connectDevice() skips the
	 * whole connect chain only when this flag and the live link are both true.
	 */
	private boolean initialized = false;
	/**
	 * Raised just before an end-transaction message is sent, and lowered by its reply or by an
	 * init reply. It is volatile because connectDevice() polls it on its own thread while
	 * broadcast handlers clear it on the main thread.
	 */
	private volatile boolean stoppingTransaction = false;
	/**
	 * Asks the end-transaction reply handler to send a fresh start once an abort requested by
	 * connectDevice() has been confirmed.
	 */
	private boolean bCheckAgain = false;

	/**
	 * formatId is FORMAT printed in base 16, so 0x67 gives "67". FORMAT itself is also passed to
	 * CardDecryptor when processing magstripe track 2.
	 */
	private static int FORMAT = 0x67;
	private static String formatId = Integer.toString(FORMAT, 16);

	// Parametros de entrada
	private static Context ctx;
	private static String deviceName;
	/**
	 * Decimal amount text; sendStartTransaction() turns it into whole cents.
	 */
	private String amount;
	private String cashback;
	/**
	 * Printed as six zero-padded digits in every transaction message, so 42 goes out as "000042".
	 */
	private int transNum;
	private int currencyCode;
	private String currencyLabel;
	/**
	 * Receives all progress, data and error callbacks. Many call sites check it for null, but the
	 * reply handlers for parameters, language and the setUPFilters receivers use it directly.
	 */
	private ICardReader cardReceiver;

	public static String TAG = "Miura";
	/**
	 * Card data from the last EMV, manual or magstripe message. It is static so the static getters
	 * can expose it without an instance, and ClearData() resets it.
	 */
	private static String maskedPAN = "";
	private static String expiryDate = "";
	private static String cardHolderName = "";
	private static String encTrack2 = "";
	private static String ksn = "";
    private static String cardCVV = "";
	private static String deviceInfo = "";
	/**
	 * Three characters taken from track 2 after the expiry date, or supplied by CardDecryptor for
	 * magstripe cards.
	 */
	public static String serviceCode = "";
	/**
	 * Time of the last destroy(), in milliseconds. run() waits until 5000 ms have passed since
	 * this point before connecting again, and 0 means no wait.
	 */
	private static long lastTime = 0;

	/**
	 * Chooses what follows a successful init: 331 starts a transaction and any other value
	 * disconnects. When already connected, connectDevice() also starts or aborts only in mode 331.
	 */
	private static int deviceMode = 337;

	/**
	 * Result code of the most recent init reply, or -1 until one has arrived.
	 */
	int initializationStatus = -1;
    /**
     * Step reached by sendNextMessage() in its 0 to 4 sequence; sendStartTransaction() resets it
     * to 0.
     */
    int iTransactionPhase = 0;
    /**
     * Set when an EMV card message passes checkEMVData(). It decides whether sendNextMessage()
     * offers online PIN (non-EMV) or online EMV data (EMV).
     */
    boolean bEmvTransaction = false;

    /**
     * Model string from the init reply, later written into the TLV table under EMV_TLV_IFD_SERIAL.
     */
    private String pinpadModel = "";

	/**
	 * Set when run() has already called onWaitingDevice() during the back-off, so connectDevice()
	 * does not call it a second time.
	 */
	private boolean showWaiting = false;

	/**
	 * Failed readiness ticks since the last connectDevice(), which resets it to 0 before
	 * scheduling.
	 */
	private int nConnectionTries = 0;

	// Tiempo que espera a que las comunicaciones estten disponibles
	private class ReadyForInitState extends TimerTask {
		/**
		 * Each tick polls the link. Once connected, it stops the timer and begins the language,
		 * init and start chain. After enough failures it stops polling and, for some callbacks,
		 * reports an error. A missing service stops the timer on the first tick.
		 */
		@Override
		public void run() {

			if (service == null) {
				Log.e(TAG, "Miura Service not available: " + nConnectionTries);
				// Toast.makeText needs a context, so this depends on ctx having been set by a
				// constructor call that was given a device name.
				Toast.makeText(ctx, "Miura Service not available", Toast.LENGTH_LONG).show();
				stopTimer();
			} else {
				Log.d(TAG, "Trying to Connect: " + nConnectionTries );
				try {
					isConnected = service.Pinpad_IsConnect();
					if (isConnected) {
						Log.d(TAG, "Pinpad Miura is Connected");
						stopTimer();
						// Language selection is the first step of the chain; its reply leads to
						// initialize(), and the init reply leads to the transaction start.
						languageSelection(ctx);
					} else {
						// The count is tested before it is incremented. The first tick fires at
						// 500 ms and then every 1000 ms, so the 16th failed tick, about 15.5 s
						// after scheduling, is the one that gives up.
						if (nConnectionTries == 15) {
							Log.e(TAG, "Pinpad Miura is Not Connected !!!!");
							stopTimer();
							// The error reaches the callback only when it is a
							// CardReaderDeviceManager. For any other receiver the timer just stops
							// without a callback.
							if (cardReceiver instanceof CardReaderDeviceManager) {
								Log.e(TAG, "Pinpad Miura is Not Connected !!!!");
								showWaiting = false;
								if (cardReceiver != null)
									cardReceiver.onError(100,"Device not connected");
							}
						}
						nConnectionTries ++;
						Log.d(TAG, "Pinpad Miura is Not connected - Tries " + nConnectionTries);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	public static String getServiceCode() {
		return serviceCode;
	}

	public boolean isInitialized() {
        return initialized;
    }

	/**
	 * Resets only the static card fields; amounts, flags and the connection are left as they are.
	 */
	public void ClearData() {
		maskedPAN = "";
		expiryDate = "";
		cardHolderName = "";
		encTrack2 = "";
		ksn = "";
        cardCVV = "";
		deviceInfo = "";
		serviceCode = "";
	}

	public boolean isTransactionStarted() {
		return isTransactionStarted;
	}

	public static String getFormatId() {
		return formatId;
	}

	public static String getEncTrack2() {
		return encTrack2;
	}

	public static String getMaskedPAN() {
		return maskedPAN;
	}

	public static String getExpiryDate() {
		return expiryDate;
	}

	public static String getCardHolderName() {
		return cardHolderName;
	}

	public static String getKsn() {
		return ksn;
	}

    public static String getCardCVV() {
        return cardCVV;
    }

	/**
	 * Shared pinpad service. The constructor or run() creates it when needed, and destroy() sets
	 * it to null.
	 */
	protected static PinpadService service;

	/**
	 * Only records the mode and sends nothing, unlike the no-argument initialize().
	 */
	public void initialize(int _deviceMode) {
		deviceMode = _deviceMode;
	}

	/**
	 * Must run before sendStartTransaction(), which parses the amount, and before
	 * parametersLoading(), which copies the currency code and label into the EMV parameters.
	 */
	public void ICC_SetParams(String _amount, String _cashback, int _transNum, int _currencyCode, String _currencyLabel) {
        Log.d(TAG, "ICC_SetParams");
		amount = _amount;
		cashback = _cashback;
		transNum = _transNum;
		currencyCode = _currencyCode;
		currencyLabel = _currencyLabel;
	}

	/**
	 * Sends the init message, whose reply is handled by paymentReceiver. Returns false only when
	 * building or sending the message throws; otherwise it returns true, including when service is
	 * null and nothing is sent.
	 */
	public boolean initialize() {
        boolean ok = false;

        Log.d(TAG, "Initializing device");
		// The receiver is registered before the message is sent, so an immediate reply is not
		// lost.
		ctx.registerReceiver(paymentReceiver, new IntentFilter(cInitMsgReply.action_Tag));

		if (service != null)
        {
            try {
                cInitMsg msg1 = new cInitMsg();
                msg1.MerchantId = prefs.getString("cfgMerchant", "MERCHANT");
                msg1.TerminalId = prefs.getString("cfgTerminal", "TERMINAL");
                // Timeouts are stored as text preferences, 30 by default. A non-numeric value
                // throws NumberFormatException here, and the catch turns that into a false return.
                msg1.MessageTimeout = Integer.parseInt(prefs.getString("cfgMessageTimeout", "30"));
                msg1.UserTimeout = Integer.parseInt(prefs.getString("cfgUserTimeout", "30"));
                Log.d(TAG, "MerchantId: " + msg1.MerchantId);
                Log.d(TAG, "TerminalId: " + msg1.TerminalId);
                Log.d(TAG, "MessageTimeout: " + msg1.MessageTimeout);
                Log.d(TAG, "UserTimeout: " + msg1.UserTimeout);
                // Four boolean preferences become bit flags 0x01, 0x02, 0x04 and 0x08; for
                // example, options 1 and 3 switched on give 0x05.
                msg1.PinpadOptions = prefs.getBoolean("cfgInitOption1", false) ? 0x01 : 0x00;
                msg1.PinpadOptions |= prefs.getBoolean("cfgInitOption2", false) ? 0x02 : 0x00;
                msg1.PinpadOptions |= prefs.getBoolean("cfgInitOption3", false) ? 0x04 : 0x00;
                msg1.PinpadOptions |= prefs.getBoolean("cfgInitOption4", false) ? 0x08 : 0x00;
                //Pinpad_Send_Init_Message envia el mensaje de inicialización al TPV Virtual
                service.Pinpad_Send_Init_Message(msg1);
                Log.d(TAG, "boolean connected = service.Pinpad_SendInitMessage");
                // Stays false until the init reply handler sets it.
                initialized = false;
            }
            catch (Exception e)
            {
                Log.e(TAG, "Initialize error: " + e.getMessage());
                return ok;
            }
		}
		return true;
	}

	/**
	 * With a null or empty device name it returns before setting any field. The static context,
	 * preferences and service then keep whatever an earlier instance set, and remain null if none
	 * did.
	 */
	public CardReaderMiuraDevice(int _deviceMode,
                                 Context _ctx,
                                 String _deviceName,
                                 ICardReader _cardReceiver) {

        Log.d(TAG, "constructor CardReaderMiuraDevice");
		if (_deviceName == null || _deviceName.length() == 0) {
			Log.e(TAG, "Cannot connect to Miura Device. Device name not specified !!!");
			return;
		}

        try
        {
            ctx = _ctx;
            deviceName = _deviceName;

            prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            cardReceiver = _cardReceiver;
            isTransactionStarted = false;
            initialized = false;
            isConnected = false;
            // Any earlier shared service is replaced by the new PinpadService below, so every
            // instance talks through the most recently created one.
            deviceMode = _deviceMode;

            service = new PinpadService(ctx);
            Log.d(TAG, " CardReaderMiuraDevice ready");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}

	/**
	 * Single receiver for the whole connect and transaction chain. Each reply branch unregisters
	 * it or registers it again for the actions expected next, so which branches can fire depends
	 * on where the chain currently stands.
	 */
	private BroadcastReceiver paymentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {

			String sAction = intent.getAction();
			Log.d(TAG, sAction);

			// After parameters load, the chain moves on to language selection, which in turn leads
			// to initialize().
			if (sAction == cLoadParamsReply.action_Tag) {

				cLoadParamsReply rsp = intent.getParcelableExtra("reply");
				// getResultExtras(true) creates the result bundle if it is missing. The accepted
				// flag is written into it so that the sender of an ordered broadcast can read it
				// back; every branch does the same.
				Bundle results = getResultExtras(true);
				results.putBoolean("accepted", true);
				cardReceiver.onLoadParamsReply(rsp);

                languageSelection(ctx);

			} else if (sAction == cSetLanguageReply.action_Tag) {

				cSetLanguageReply msg = intent.getParcelableExtra("reply");
				Bundle results = getResultExtras(true);
				results.putBoolean("accepted", true);
				cardReceiver.onSetLanguageReply(msg);

                // The language reply triggers the init message, so on this path the language is
                // always set before init.
                initialize();

			} else if (sAction == cInitMsgReply.action_Tag) {

				// Set on every init reply, successful or not. A pending stop is also treated as
				// over from this point.
				initialized = true;
				stoppingTransaction = false;
				cInitMsgReply rsp = intent.getParcelableExtra("reply");
				Bundle results = getResultExtras(true);
				results.putBoolean("accepted", true);
				Log.d("> Result Code <\n");


				initializationStatus = rsp.ResultCode;

				if (rsp.ResultCode == 0) {

					Log.d(TAG, String.format("\tProtocol ID = %s\n", rsp.ProtocolVersion));
					Log.d(TAG, String.format("\tIdentify the Model = %s\n", rsp.PinpadModel));
					Log.d(TAG, String.format("\tIdentify the manufacturer = %s\n", rsp.PinpadManufacturer));

					// PinpadOptions arrives as decimal text. For example, "3" sets bits 0x01 and
					// 0x02, which gives a hybrid reader, contactless YES and printer NO.
					int ops = Integer.parseInt(rsp.PinpadOptions);

                    pinpadModel = rsp.PinpadModel;

					Log.d(TAG, String.format("\tReader = %s\n", ((ops & 0x01) == 0x01) ? "Hybrid" : "Magstripe&Chip"));
					Log.d(TAG, String.format("\tContactless = %s\n", ((ops & 0x02) == 0x02) ? "YES" : "NO"));
					Log.d(TAG, String.format("\tPrinter = %s\n", ((ops & 0x04) == 0x04) ? "YES" : "NO"));

					// deviceInfo is rebuilt from the name and the option bits only when the init
					// result is 0; a failed init leaves its previous value.
					deviceInfo = "Name: " + deviceName + "\n";
					deviceInfo += String.format("Reader = %s\n", ((ops & 0x01) == 0x01) ? "Hybrid" : "Magstripe & Chip");
					deviceInfo += String.format("Contactless = %s\n", ((ops & 0x02) == 0x02) ? "YES" : "NO");
					deviceInfo += String.format("Printer = %s\n", ((ops & 0x04) == 0x04) ? "YES" : "NO");

				} else {
					Log.d(TAG, String.format("\tResult Code  = %d\n", rsp.ResultCode));
				}

				// Unregistering removes this receiver from every action it was registered for, so
				// each later step must register it again.
				ctx.unregisterReceiver(paymentReceiver);

                // Mode 331 goes straight on to starting a transaction; any other mode closes the
                // link after init.
                if (deviceMode == 331)
                    sendStartTransaction();
                else
                    service.Pinpad_Disconnect();

			} else if (sAction == cStartTransactionReply.action_Tag) {

				cStartTransactionReply rsp = intent.getParcelableExtra("reply");
				Bundle results = getResultExtras(true);
				results.putBoolean("accepted", true);
				Log.d(TAG, String.format("\tResult Code = %d\n", rsp.ResultCode));
				// The start reply ends the start step. The receiver is dropped and then registered
				// separately for each message that can arrive during the transaction.
				ctx.unregisterReceiver(paymentReceiver);

				try {

					ctx.registerReceiver(paymentReceiver, new IntentFilter(cTransactionCrypto.action_Tag));

				} catch (Exception e) {

					// If the first registration throws, it waits one second on the broadcast
					// thread and tries once more; a second failure propagates out of onReceive.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					ctx.registerReceiver(paymentReceiver, new IntentFilter(cTransactionCrypto.action_Tag));

				}

				ctx.registerReceiver(paymentReceiver, new IntentFilter(cEmvTransaction.action_Tag));
				ctx.registerReceiver(paymentReceiver, new IntentFilter(cManualTransaction.action_Tag));
				ctx.registerReceiver(paymentReceiver, new IntentFilter(cMagstripeTransaction.action_Tag));
				ctx.registerReceiver(paymentReceiver, new IntentFilter(cTransactionFeedback.action_Tag));
				ctx.registerReceiver(paymentReceiver, new IntentFilter(cTransactionRequest.action_Tag));

				isTransactionStarted = true;

			} else if (sAction == cTransactionCrypto.action_Tag) {

				cTransactionCrypto msg = intent.getParcelableExtra("reply");
				Bundle results = getResultExtras(true);
				results.putBoolean("accepted", true);

				// The operation type is only logged here; the same value picks the key preferences
				// for the reply below.
				if (msg.OperationType == 0x00) {

					Log.d(TAG, String.format("\tRequest to cipher sensible data\n"));

				}

				else if (msg.OperationType == 0x01) {

					Log.d(TAG, String.format("\tRequest to cipher pin\n"));

				} else {

					Log.d(TAG, String.format("\tUnknown Request\n"));

				}

				if (msg.CardBIN != null && msg.CardBIN.length() > 0)
					Log.d(TAG, String.format("\tBIN = %s\n", msg.CardBIN));

				if (msg.CardServiceCode != null && msg.CardServiceCode.length() > 0)
					Log.d(TAG, String.format("\tService Code = %s\n", msg.CardServiceCode));

				if (msg.AID != null && msg.AID.length() > 0)
					Log.d(TAG, String.format("\tAID = %s\n", msg.AID));

				if (msg.AppLabel != null && msg.AppLabel.length() > 0)
					Log.d(TAG, String.format("\tApplication Label = %s\n", msg.AppLabel));

				// The reply echoes the request's OperationId and type. It takes key bank, index
				// and mode from the rspData* preferences for type 0x00 or the rspPin* preferences
				// for 0x01, with 0 for missing entries; other types leave them unset.
				cTransactionCryptoReply rsp = new cTransactionCryptoReply();

				rsp.TransactionId = msg.OperationId;
				rsp.OperationType = msg.OperationType;

				if (msg.OperationType == 0x00) {

					rsp.KeyBank = Integer.parseInt(prefs.getString("rspDataBank", "0"));
					rsp.KeyIndex = Integer.parseInt(prefs.getString("rspDataIndex", "0"));
					rsp.KeyMode = Integer.parseInt(prefs.getString("rspDataParam", "0"));
					rsp.ResultCode = 0;

				} else if (msg.OperationType == 0x01) {

					rsp.KeyBank = Integer.parseInt(prefs.getString("rspPinBank", "0"));
					rsp.KeyIndex = Integer.parseInt(prefs.getString("rspPinIndex", "0"));
					rsp.KeyMode = Integer.parseInt(prefs.getString("rspPinParam", "0"));
					rsp.ResultCode = 0;

				}

				// For type 0x00 this replaces the 0 set above, so that reply carries result code
				// 1; type 0x01 keeps 0.
				if (msg.OperationType == 0x00)
					rsp.ResultCode = 1;
				if (service != null)
					try {
						service.Pinpad_Respond_TransactionCrypto_Message(rsp);
						Log.d(TAG, "service.Pinpad_Respond_TransactionCrypto_Message(rsp);");
					} catch (Exception e) {
						e.printStackTrace();
					}

			} else if (sAction == cEmvTransaction.action_Tag) {

				cEmvTransaction msg = intent.getParcelableExtra("reply");
				Bundle results = getResultExtras(true);
				results.putBoolean("accepted", true);
				// checkEMVData() logs the message and reports PIN status. On a failing result it
				// also sends a stop and reports an error, so only approved cards reach the TLV
				// step below.
				boolean bResult = checkEMVData(msg);

				if (bResult) {

                    // The table comes from EMVTLVCodes and is filled from the card message. The
                    // application version is fixed at "01", and the terminal serial tag carries
                    // the model taken from the init reply.
                    LinkedHashMap<String, String> tlvTableOfcodes = EMVTLVCodes.getTLVTableOfCodes();

                    tlvTableOfcodes.put(EMVTLVCodes.EMV_TLV_CRYPTO_INFO, msg.CryptogramData);
                    tlvTableOfcodes.put(EMVTLVCodes.EMV_TLV_TRANSACTION_DATE, msg.TransactionDate);
                    tlvTableOfcodes.put(EMVTLVCodes.EMV_TLV_CRYPTO_APP, msg.ApplicationCryptogram);
                    tlvTableOfcodes.put(EMVTLVCodes.EMV_TLV_APP_PROFILE, msg.ApplicationInterchangeProfile);
                    tlvTableOfcodes.put(EMVTLVCodes.EMV_TLV_ATC, msg.ApplicationTransactionCounter);
                    tlvTableOfcodes.put(EMVTLVCodes.EMV_TLV_UNPRED_NUMBER, msg.UnpredictableNumber);
                    tlvTableOfcodes.put(EMVTLVCodes.EMV_TLV_TERMINAL_RESULTS, msg.TerminalVerificationResults);
                    tlvTableOfcodes.put(EMVTLVCodes.EMV_TLV_TRANSACTION_TYPE, msg.TransactionType);
                    tlvTableOfcodes.put(EMVTLVCodes.EMV_TLV_TERMINAL_CAPABILITIES, msg.TerminalCapabilities);
                    tlvTableOfcodes.put(EMVTLVCodes.EMV_TLV_IFD_SERIAL, pinpadModel);
                    tlvTableOfcodes.put(EMVTLVCodes.EMV_TLV_ISSUER_APP_DATA, msg.IssuerApplicationData);
                    tlvTableOfcodes.put(EMVTLVCodes.EMV_TLV_PAN_SEQNUMBER, msg.PanSequenceNumber);
                    tlvTableOfcodes.put(EMVTLVCodes.EMV_TLV_TERMINAL_TYPE, msg.TerminalType);
                    tlvTableOfcodes.put(EMVTLVCodes.EMV_TLV_CVM_RESULTS, msg.CVMResults);
                    tlvTableOfcodes.put(EMVTLVCodes.EMV_TLV_APP_VERSION, "01");
                    tlvTableOfcodes.put(EMVTLVCodes.EMV_TLV_DEDICATED_FILE, msg.DedicatedFileName);
                    tlvTableOfcodes.put(EMVTLVCodes.EMV_TLV_TRACK2, msg.CardTrack2);
                    tlvTableOfcodes.put(EMVTLVCodes.EMV_TLV_CARDHOLDER, msg.CardholderName);
                    tlvTableOfcodes.put(EMVTLVCodes.EMV_TLV_AMOUNT_AUTH, msg.AmountAuthorised);

                    // Track 2 is wrapped in ';' and '?'. For example, "1234567890123456=2512101"
                    // has '=' at index 17, giving PAN "1234567890123456", expiry "2512" and
                    // service code "101". Fewer than six characters after the '=' make these
                    // substrings throw.
                    encTrack2 = ";" + msg.CardTrack2 + "?";
                    int iPosSep = encTrack2.indexOf("=");
                    if (iPosSep != -1) {
                        maskedPAN = UtilUI.maskCardNumberGrouping(encTrack2.substring(1, iPosSep));
                        expiryDate = encTrack2.substring(iPosSep + 1, iPosSep + 5);
                        serviceCode = encTrack2.substring(iPosSep + 5, iPosSep + 8);
                        Log.d(TAG, "maskedPAN: " + maskedPAN);
                        Log.d(TAG, "expiryDate: " + expiryDate);
                        Log.d(TAG, "serviceCode: " + serviceCode);
                    }

                    cardHolderName = msg.CardholderName;

                    // Marks the transaction as EMV, which steers sendNextMessage() to the online
                    // EMV step and away from the online PIN step.
                    bEmvTransaction = true;

                    if (cardReceiver != null)
                        cardReceiver.ICC_ReturnTLV(tlvTableOfcodes, true);

					// On success the receiver is dropped. The end-transaction reply then arrives
					// only because sendStopTransaction() registers the receiver again for it.
					ctx.unregisterReceiver(paymentReceiver);
				}
			} else if (sAction == cEndTransactionReply.action_Tag) {

                // The end reply lowers the flag that makes destroy() refuse and connectDevice()
                // wait.
                stoppingTransaction = false;

				cEndTransactionReply rsp = intent.getParcelableExtra("reply");
				Bundle results = getResultExtras(true);
				results.putBoolean("accepted", true);
				Log.d(TAG, "> Stop Transaction Responded <\n");
				Log.d(TAG, String.format("\tIdentifier = %s\n", rsp.TransactionId));

				// Action values other than 0x00, 0x01 and 0x02 are not logged; the action is
				// reported only in the log and does not change what follows.
				if (rsp.Action == 0x00)
					Log.d(TAG, String.format("\tNext action = Go to idle\n"));
				else if (rsp.Action == 0x01)
					Log.d(TAG, String.format("\tNext action = Continue with transaction void\n"));
				else if (rsp.Action == 0x02)
					Log.d(TAG, String.format("\tNext action = Continue with sign request at Smartphone\n"));

				// Cleared before a queued restart, so that sendStartTransaction() sets it again
				// for the new transaction.
				isTransactionStarted = false;

                // bCheckAgain is cleared before restarting, so a later end reply does not start
                // yet another transaction.
                if (bCheckAgain) {

                    bCheckAgain = false;
                    Log.d(TAG, "Start Transaction again \n");
                    sendStartTransaction();

                }

			} else if (sAction == cTransactionFeedback.action_Tag) {

				Log.d(TAG, intent.getAction());
				cTransactionFeedback rsp = intent.getParcelableExtra("reply");
				Bundle results = getResultExtras(true);
				results.putBoolean("accepted", true);

				// Feedback is only logged here; the separate receiver from setUPFilters() passes
				// it on to the callback.
				switch (rsp.Type) {

					case 0x00 /* Amount confirmed */:
						Log.d(TAG, String.format("%s\n", "\tAmount confirmed"));
						break;

					case 0x03: /* Right PAN entered */
						Log.d(TAG, String.format("%s\n", "\tRight PAN entered"));
						break;

					case 0x04: /* Wrong PAN entered */
						Log.d(TAG, String.format("%s\n", "\tWrong PAN entered"));
						break;

					case 0x05: /* PIN Bypass */
						Log.d(TAG, String.format("%s\n", "\tPIN Bypass"));
						break;

					case 0x06: /* EMV Application selected */
						Log.d(TAG, String.format("%s\n", "\tEMV Application selected"));
						break;

					case 0x07: /* Wrong PAN entered */
						Log.d(TAG, String.format("%s\n", "\tWrong PAN entered"));
						break;

					case 0x08: /* Right PAN entered */
						Log.d(TAG, String.format("%s\n", "\tRight PAN entered"));
						break;

					case 0x09: /* Wrong expiry date entered */
						Log.d(TAG, String.format("%s\n", "\tWrong expiry date entered"));
						break;

					case 0x0a: /* Right expiry date entered */
						Log.d(TAG, String.format("%s\n", "\tRight expiry date entered"));
						break;

					case 0x0b: /* Wrong CVV entered */
						Log.d(TAG, String.format("%s\n", "\tWrong CVV entered"));
						break;

					case 0x0c: /* Right CVV entered */
						Log.d(TAG, String.format("%s\n", "\tRight CVV entered"));
						break;

					case 0x0d: /* Read error */
						Log.d(TAG, String.format("%s\n", "\tRead error"));
						break;

					case 0x0e: /* Read Card */
						Log.d(TAG, String.format("%s\n", "\tRead Card"));
						break;

					case 0x0f: /* Fallback */
						Log.d(TAG, String.format("%s\n", "\tFallback"));
						break;

					case 0x10: /* Contactless error, continue without contactless */
						Log.d(TAG, String.format("%s\n", "\tContactless error, continue without contactless"));
						break;

					case 0x11: /* Contactless card read */
						Log.d(TAG, String.format("%s\n", "\tContactless card read"));
						break;

					case 0x12: /* Request new card */
						Log.d(TAG, String.format("%s\n", "\tRequest new card"));
						break;
				}

			} else if (sAction == cTransactionRequest.action_Tag) {

				Log.d(TAG, "Transaction Request");
				cTransactionRequest rsp = intent.getParcelableExtra("reply");
				Bundle results = getResultExtras(true);
				results.putBoolean("accepted", true);

				// Only request types 0x08, 0x09 and 0x0a reach the callback, each as error 100
				// with its text; the other types are only logged.
				switch (rsp.OperationType) {

					case 0x00 /* Amount verification */:
						Log.d(TAG, String.format("%s\n", "\tAmount verification"));
						break;

					case 0x01 /* Request Pin Offline */:
						Log.d(TAG, String.format("%s\n", "\tRequest Pin Offline"));
						break;

					case 0x02 /* Request Pin Online */:
						Log.d(TAG, String.format("%s\n", "\tRequest Pin Online"));
						break;

					case 0x03 /* Select EMV Application */:
						Log.d(TAG, String.format("%s\n", "\tSelect EMV Application"));
						break;

					case 0x04 /* Confirm EMV Application */:
						Log.d(TAG, String.format("%s\n", "\tConfirm EMV Application"));
						break;

					case 0x05 /* Manual PAN */:
						Log.d(TAG, String.format("%s\n", "\tRequest manual PAN"));
						break;

					case 0x06 /* Manual Expiration */:
						Log.d(TAG, String.format("%s\n", "\tRequest manual expiry date"));
						break;

					case 0x07 /* Manual CVC */:
						Log.d(TAG, String.format("%s\n", "\tRequest manual CVV"));
						break;

					case 0x08 /* Cancelled by user */:
                        // message is declared in this case but belongs to the whole switch block,
                        // so the next two cases only assign it.
                        String message = "Cancelled by User";
						Log.d(TAG, String.format("%s\n", message));
						if (cardReceiver != null)
							cardReceiver.onError(100, message);
						break;

					case 0x09 /* PIN Time out */:
						message = "PIN enter timeout";
						Log.d(TAG, String.format("%s\n", message));
						if (cardReceiver != null)
							cardReceiver.onError(100, message);
						break;

					case 0x0a /* PIN Cancel */:
						message = "PIN enter Cancelled";
						Log.d(TAG, String.format("%s\n", message));
						if (cardReceiver != null)
							cardReceiver.onError(100, message);
						break;
				}

			} else if (sAction == cManualTransaction.action_Tag) {

				Log.d(TAG, intent.getAction());
				cManualTransaction msg = intent.getParcelableExtra("reply");
				Bundle results = getResultExtras(true);
				results.putBoolean("accepted", true);
				Log.d(TAG, String.format("> Data ciphered = %s\n", msg.DataIsCiphered ? "YES" : "NO"));

				if (msg.CardBIN != null && msg.CardBIN.length() > 0)
					Log.d(TAG, String.format("\tBIN = %s\n", msg.CardBIN));

				// The card number itself is never written to the log
				if (msg.CardPAN != null && msg.CardPAN.length() > 0)
					Log.d(TAG, String.format("\tPAN length = %d\n", msg.CardPAN.length()));

				// The CVV value itself is never written to the log
				if (msg.CardCVV != null && msg.CardCVV.length() > 0)
					Log.d(TAG, String.format("\tCVV length = %d\n", msg.CardCVV.length()));

				if (msg.ExpiryDate != null && msg.ExpiryDate.length() > 0)
					Log.d(TAG, String.format("\tExpiry Date = %s\n", msg.ExpiryDate));

				Log.d(TAG, String.format("\tExpired card flag= %s\n", msg.ExpiredCard ? "yes" : "no"));
				Log.d(TAG, String.format("\tFallback chip flag= %s\n", msg.FallbackChip ? "yes" : "no"));
				Log.d(TAG, String.format("\tFallback magstripe flag = %s\n", msg.FallbackMagStripe ? "yes" : "no"));

				// Manual entry has no track, so the value is built from the typed fields. For
				// example, PAN 1234 and CVV 999 give ";1234=999?".
				encTrack2 = ";" + msg.CardPAN + "=" + msg.CardCVV + "?";
				maskedPAN = UtilUI.maskCardNumberGrouping(msg.CardPAN);
				expiryDate = msg.ExpiryDate;
				cardHolderName = "";
                cardCVV = msg.CardCVV;

                // The callback gets code 203 with empty strings; the card data itself stays in the
                // static fields for the getters to read.
                if (cardReceiver != null)
				    cardReceiver.onReturnCardData(203, "", "");

			} else if (sAction == cMagstripeTransaction.action_Tag) {

				Log.d(TAG, intent.getAction());
				cMagstripeTransaction msg = intent.getParcelableExtra("reply");
				Bundle results = getResultExtras(true);
				results.putBoolean("accepted", true);

				Log.d(TAG, String.format("> Data ciphered = %s\n", msg.DataIsCiphered ? "true" : "false"));

				if (msg.CardBIN != null && msg.CardBIN.length() > 0)
					Log.d(TAG, String.format("\tBIN = %s\n", msg.CardBIN));

				// Track data carries the full card number, only its length is logged
				if (msg.CardTrack1 != null && msg.CardTrack1.length() > 0)
					Log.d(TAG, String.format("\tTrack1 length = %d\n", msg.CardTrack1.length()));

				if (msg.CardTrack2 != null && msg.CardTrack2.length() > 0)
					Log.d(TAG, String.format("\tTrack2 length = %d\n", msg.CardTrack2.length()));

				if (msg.CardTrack3 != null && msg.CardTrack3.length() > 0)
					Log.d(TAG, String.format("\tTrack3 length = %d\n", msg.CardTrack3.length()));

				if (msg.AID != null && msg.AID.length() > 0)
					Log.d(TAG, String.format("\tAID = %s\n", msg.AID));

				Log.d(TAG, String.format("\tExpired Card = %s\n", msg.ExpiredCard ? "true" : "false"));
				Log.d(TAG, String.format("\tFallback Chip = %s\n", msg.FallbackChip ? "true" : "false"));

				// Card type and verification mode are only logged and do not change how the track
				// data is handled.
				switch (msg.CardType) {
					case 0:
						Log.d(TAG, String.format("\tEMV Card\n"));
						break;

					case 1:
						Log.d(TAG, String.format("\tMagstripe card\n"));
						break;

					case 2:
						Log.d(TAG, String.format("\tContactless magstripe\n"));
						break;
				}

				switch (msg.CardholderVerificationMode) {
					case 0:
						Log.d(TAG, String.format("\tNo owner authentication\n"));
						break;

					case 1:
						Log.d(TAG, String.format("\tSign verification\n"));
						break;

					case 2:
						Log.d(TAG, String.format("\tOnline PIN verification\n"));
						break;

					case 3:
						Log.d(TAG, String.format("\tSign and Online PIN verification\n"));
						break;
				}

				// CardDecryptor processes track 2 with FORMAT and keeps the decoded parts, which
				// the getters below read. encTrack2 stores the value it returns.
				encTrack2 = CardDecryptor.ProcessTrack2Data(FORMAT, msg.CardTrack2);
                maskedPAN = UtilUI.maskCardNumberGrouping(CardDecryptor.getCardNumber());
                expiryDate = CardDecryptor.getCardExpiryDate();
                serviceCode = CardDecryptor.getServiceCode();
                cardHolderName =  CardDecryptor.getCardHolderName();

                // Track 1 is consulted only when the decoder gave no name. For example,
                // "ABC^NAME/GIVEN^2512" has '^' at 3 and 14, giving "NAME/GIVEN". With no '^', or
                // only one, the name stays empty.
                if (cardHolderName.length() == 0) {

                    // Cardholder name is the field between the two '^' separators of track 1
                    String sTrack = msg.CardTrack1 != null ? msg.CardTrack1 : "";
                    int iPosCH1 = sTrack.indexOf('^');
                    int iPosCH2 = -1;
                    if (iPosCH1 > -1)
                        iPosCH2 = sTrack.indexOf('^', iPosCH1 + 1);
                    if (iPosCH2 > iPosCH1)
                        cardHolderName = sTrack.substring(iPosCH1 + 1, iPosCH2);

                }

                Log.d(TAG, "Track2 length: " + (encTrack2 != null ? encTrack2.length() : 0));
                Log.d(TAG, "maskedPAN: " + maskedPAN);
                Log.d(TAG, "expiryDate: " + expiryDate);
                Log.d(TAG, "serviceCode: " + serviceCode);
                // CVV is cleared so that a value left over from an earlier manual entry is not
                // reported with this card.
                cardCVV = "";
                if (cardReceiver != null)
                    cardReceiver.onReturnCardData(203, "", "");

			}
		}


	};

	/**
	 * Parameter path: registers for the load reply and builds one load message with five contact
	 * applications, one EMV parameter set and twelve public keys, then sends it. Its reply
	 * triggers language selection and then init. ICC_SetParams() must be called first for the
	 * currency fields.
	 */
	public void parametersLoading(final Context ctx) {
		IntentFilter filter = new IntentFilter(cLoadParamsReply.action_Tag);
		ctx.registerReceiver(paymentReceiver, filter);
		cLoadParams loader = new cLoadParams();

		setEmvApps(loader);

		setEmvParams(loader);

		setPublicKeys(loader);
		try {
			service.Pinpad_Send_LoadParams_Message(loader);
			Log.d(TAG, "service.Pinpad_Send_LoadParams_Message(loader);");
			// Both callbacks here dereference cardReceiver without a null check, so an instance
			// built with a null callback throws at this point.
			cardReceiver.onActionStart("Loading params started");
		} catch (Exception e) {
			cardReceiver.onError(100, "Error loading params");
			e.printStackTrace();
		}

	}

	/**
	 * Picks "es" when the default locale's language starts with "es", and "en" otherwise. It sends
	 * the choice after registering for the reply, whose handler calls initialize().
	 */
	public void languageSelection(final Context ctx) {

		IntentFilter filter = new IntentFilter(cSetLanguageReply.action_Tag);
		ctx.registerReceiver(paymentReceiver, filter);

		cSetLanguage msg11 = new cSetLanguage();

		Log.d("Miura", "Idiom: " + Locale.getDefault().getLanguage());

		if (Locale.getDefault().getLanguage().substring(0, 2).equals("es")) {

			msg11.Language = "es";
			Log.d("Miura", "idioma es");

		} else {

			Log.d("Miura", "idioma en " + Locale.getDefault().getDisplayLanguage());
			msg11.Language = "en";

		}

		try {
			service.Pinpad_Send_SetLenguage_Message(msg11);
			Log.d("Miura test", "service.Pinpad_Send_SetLenguage_Message(msg11);");
			cardReceiver.onActionStart("setting language");
		} catch (Exception e) {
			cardReceiver.onError(101, "error setting language " + e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * Builds a pinpad action with flag 1 from the cif* preferences, shows it to the callback and
	 * sends it. Its reply is handled only by the receiver that setUPFilters() registers for
	 * cPinpadActionReply.
	 */
	public void setCrypto(final Context ctx) {

		try {

			cPinpadAction msg04 = new cPinpadAction();
			msg04.Flags = 1;
			msg04.KeyBank = Integer.parseInt(prefs.getString("cifKeyBank", "0"));
			msg04.KeyIndex = Integer.parseInt(prefs.getString("cifKeyIndex", "0"));
			msg04.KeyMode = Integer.parseInt(prefs.getString("cifKeyMode", "0"));
			msg04.Data = prefs.getString("cifData", "");

			cardReceiver.onConfigAction(msg04);
			service.Pinpad_Send_PinpadAction_Message(msg04);
			Log.d(TAG, "service.Pinpad_Send_PinpadAction_Message(msg04);");
			cardReceiver.onActionStart("Empezando la carga de parametros de criptografia");
		} catch (Exception e) {
			cardReceiver.onError(102, "Se ha producido un error cargando la criptografia " + e.toString());
			e.printStackTrace();

		}

	}

	/**
	 * Returns false without sending when service is null or the amount is not a number. Otherwise
	 * it reports the device as ready, registers for the start reply and returns whatever the
	 * service send returns.
	 */
	private boolean sendStartTransaction() {
        boolean ok = false;

		try {
			if (service != null) {

				Integer iAmount = 0;

                try
                {
                    double dAmount = Double.parseDouble(amount);
                    // Converts to whole cents by rounding; for example, "7.25" gives 725 and
                    // "10.50" gives 1050.
                    iAmount = (int)Math.round(dAmount * 100); // Se manda el importe
                }
                catch (Exception e)
                {
                    Log.e(TAG,"Cannot start transaction. Wrong amount: " + amount);
                    return ok;
                }

				if (cardReceiver != null)
					cardReceiver.onDeviceReady();

				Log.d(TAG, "Initializing device");
				// Registered before the start message is sent, so the reply handler is in place
				// when it arrives.
				ctx.registerReceiver(paymentReceiver, new IntentFilter(cStartTransactionReply.action_Tag));

				cStartTransaction msg2 = new cStartTransaction();

                // A new start resets the follow-up sequence and the EMV flag, so values from an
                // earlier card do not steer sendNextMessage().
                iTransactionPhase = 0;
                bEmvTransaction = false;

                isTransactionStarted = true;

                Log.d("> Start Transaction <\n");
				msg2.TransactionId = String.format("%06d", transNum);
				msg2.TransactionAmount = iAmount;
				// Each entry method (manual, magstripe, EMV, contactless) is off unless its
				// preference is true.
				msg2.AllowManualTransaction = prefs.getBoolean("stAllowMethod1", false);
				msg2.AllowMagstripeTransaction = prefs.getBoolean("stAllowMethod2", false);
				msg2.AllowEmvTransaction = prefs.getBoolean("stAllowMethod3", false);
				msg2.AllowContactlessTransaction= prefs.getBoolean("stAllowMethod4", false);
				// stAttempts defaults to 3 read attempts and stTypes to 0; both are text
				// preferences parsed as integers.
				msg2.CardReadAttempts = Integer.parseInt(prefs.getString("stAttempts", "3"));
				msg2.TransactionType = Integer.parseInt(prefs.getString("stTypes", "0"));

                Log.d(TAG, "return service.Pinpad_Send_StartTransaction_Message(msg2);");
				ok = service.Pinpad_Send_StartTransaction_Message(msg2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return ok;

	}

	/**
	 * Maps "0" to acceptance code 0, "4" to 4, and anything else to 2. A null result throws inside
	 * the try and returns false.
	 */
	public boolean sendStopTransaction(String result) {
        boolean ok = false;
		try {

			String acceptanceCode;

			if (result.equals("0")) {

				acceptanceCode = MSG_ACCEPTED;

			} else if (result.equals("4")) {

				acceptanceCode = MSG_CANCEL_USER;

			} else {

				acceptanceCode = MSG_DENIED;

			}

            Log.d(TAG, "sendStopTransaction Result: " + result);

			// The receiver is registered for the end reply here because the EMV success branch may
			// already have unregistered it.
			ctx.registerReceiver(paymentReceiver, new IntentFilter(cEndTransactionReply.action_Tag));

			cEndTransaction msgEndTransaction = new cEndTransaction();
			Log.d(TAG, "> Stop Transaction <\n");
			msgEndTransaction.TransactionId = String.format("%06d", transNum);
			msgEndTransaction.AcceptanceCode = Integer.parseInt(acceptanceCode);
			msgEndTransaction.DisplayData = prefs.getString("stDisplayData", "");
			msgEndTransaction.PrintData = prefs.getString("stPrinterData", "");

            Log.d(TAG, "return service.Pinpad_Send_EndTransaction_Message(msgEndTransaction);");
            // Raised before sending, so that destroy() refuses and connectDevice() waits until the
            // reply lowers the flag.
            stoppingTransaction = true;
			ok = service.Pinpad_Send_EndTransaction_Message(msgEndTransaction);

		} catch (Exception e) {
			e.printStackTrace();
		}
        return ok;
	}

	/**
	 * Requests online PIN entry for the current transaction number, using the stPin* key bank and
	 * index with 0 as the default. Returns the service result, or false on any exception.
	 */
	private boolean sendPinOnline() {
        boolean ok = false;
		try {

			cOnlinePin msg = new cOnlinePin();

			Log.d("> Pin Online <\n");
			msg.TransactionId = String.format("%06d", transNum);
			msg.KeyBank = Integer.parseInt(prefs.getString("stPinBank", "0"));
			msg.KeyIndex = Integer.parseInt(prefs.getString("stPinIndex", "0"));

            Log.d(TAG, "return service.Pinpad_Send_OnlinePin_Message(msg);");
			ok = service.Pinpad_Send_OnlinePin_Message(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
        return ok;
	}

	/**
	 * Passes on the online answer for an EMV transaction, taken entirely from stOnline*
	 * preferences, with empty strings when unset.
	 */
	private boolean sendOnlineData() {
        boolean ok = false;
		try {
			cEmvOnline msg4 = new cEmvOnline();
			Log.d(TAG, "> Respuesta Online <\n");
			msg4.TransactionId = String.format("%06d", transNum);
			msg4.AuthorisationCode = prefs.getString("stOnlineCodeAuth", "");
			msg4.AuthorisationResponseCode = prefs.getString("stOnlineRespCodeAuth", "");
			msg4.IssuerAuthenticationData = prefs.getString("stOnlineIssueAuthData", "");
			msg4.IssuerScriptTemplate1 = prefs.getString("stOnlineScript1", "");
			msg4.IssuerScriptTemplate2 = prefs.getString("stOnlineScript2", "");

            Log.d(TAG, "return service.Pinpad_Send_EmvOnline_Message(msg4);");
			ok = service.Pinpad_Send_EmvOnline_Message(msg4);

		} catch (Exception e) {
			e.printStackTrace();
		}
        return ok;
	}

	/**
	 * The DCC amount comes from stDccAmount as an integer, 0 when unset; a non-numeric value
	 * throws and the method returns false.
	 */
	private boolean sendDccData() {
        boolean ok = false;
		try {
			cSelectDCC msg5 = new cSelectDCC();
			Log.d(TAG, "> DCC <\n");
			msg5.TransactionId = String.format("%06d", transNum);
			msg5.Amount = Integer.parseInt(prefs.getString("stDccAmount", "0"));
			msg5.DisplayData = prefs.getString("stDccDisplay", "");
			msg5.PrintData = prefs.getString("stDccPrinter", "");

            Log.d(TAG, "return service.Pinpad_Send_SelectDCC_Message(msg5);");
			ok = service.Pinpad_Send_SelectDCC_Message(msg5);

		} catch (Exception e) {
			e.printStackTrace();
		}
        return ok;
	}

	/**
	 * Sends nothing and returns false when stAddDisplay is empty; otherwise it shows that text
	 * with Destination 0.
	 */
	private boolean sendDisplayData() {
        boolean ok = false;
		try {

			cShowData msg6 = new cShowData();

            Log.d(TAG, "> Show Data <\n");

			msg6.TransactionId = String.format("%06d", transNum);
			if (prefs.getString("stAddDisplay", "").length() > 0) {

				msg6.Destination = 0;
				msg6.Data = prefs.getString("stAddDisplay", "");
                Log.d(TAG, "return service.Pinpad_Send_ShowData_Message(msg6);");
				ok = service.Pinpad_Send_ShowData_Message(msg6);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
        return ok;
	}

	/**
	 * Same message type as sendDisplayData(), but with Destination 1 and the stAddPrinter text; an
	 * empty preference sends nothing.
	 */
	private boolean sendPrinterData() {
        boolean ok = false;
		try {

			cShowData msg6 = new cShowData();
            Log.d(TAG, "> Show Data <\n");
			msg6.TransactionId = String.format("%06d", transNum);

			if (prefs.getString("stAddPrinter", "").length() > 0) {

				msg6.Destination = 1;
				msg6.Data = prefs.getString("stAddPrinter", "");
                Log.d(TAG, "return service.Pinpad_Send_ShowData_Message(msg6);");
				ok = service.Pinpad_Send_ShowData_Message(msg6);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
        return ok;
	}

	/**
	 * Adds one parameter set. The country code, terminal type and capability strings are fixed,
	 * while the currency code and label come from ICC_SetParams() and are 0 and null if it was not
	 * called.
	 */
	private void setEmvParams(cLoadParams loader) {

		cEmvParams EmvParam = new cEmvParams();
		EmvParam.CountryCode = 724;
		EmvParam.CurrencyCode = currencyCode;
		EmvParam.CurrencyLabel = currencyLabel;
		EmvParam.TerminalType = 0x15;
		EmvParam.Capabilities = "E0B060";
		EmvParam.AdditionalCapabilities = "6000F0B001";
		EmvParam.MerchantCode = "0001";
		EmvParam.TransactionCode = "R";
		loader.EmvParams.add(EmvParam);
	}

	/**
	 * Adds five contact applications that differ only in AID and name. Flags, version, data object
	 * lists, action codes, floor limit and random-selection values are the same fixed strings for
	 * each.
	 */
	private void setEmvApps(cLoadParams loader) {

		cEmvContactApp emvApp = new cEmvContactApp();
		emvApp.AID = "A0000000031010";
		emvApp.Name = "VISA";
		emvApp.AppFlags = "1B";
		emvApp.AppVersion = "008C";
		emvApp.DefaultTDOL = "9F025F2A009A009C00959F37";
		emvApp.DefaultDDOL = "9F3704";
		emvApp.TACDenial = "0010000000";
		emvApp.TACOnline = "D84004F800";
		emvApp.TACDefault = "D84000A800";
		emvApp.FloorLimit = "000000000000";
		emvApp.RandomThreshold = "000000000000";
		emvApp.RandomPercentage = "00";
		emvApp.RandomMaxPercentage = "00";
		loader.EmvApp.add(emvApp);

		cEmvContactApp emvApp1 = new cEmvContactApp();
		emvApp1.AID = "A0000000032010";
		emvApp1.Name = "ELECTRON";
		emvApp1.AppFlags = "1B";
		emvApp1.AppVersion = "008C";
		emvApp1.DefaultTDOL = "9F025F2A009A009C00959F37";
		emvApp1.DefaultDDOL = "9F3704";
		emvApp1.TACDenial = "0010000000";
		emvApp1.TACOnline = "D84004F800";
		emvApp1.TACDefault = "D84000A800";
		emvApp1.FloorLimit = "000000000000";
		emvApp1.RandomThreshold = "000000000000";
		emvApp1.RandomPercentage = "00";
		emvApp1.RandomMaxPercentage = "00";
		loader.EmvApp.add(emvApp1);

		cEmvContactApp emvApp2 = new cEmvContactApp();
		emvApp2.AID = "A0000000041010";
		emvApp2.Name = "MASTERCARD";
		emvApp2.AppFlags = "1B";
		emvApp2.AppVersion = "008C";
		emvApp2.DefaultTDOL = "9F025F2A009A009C00959F37";
		emvApp2.DefaultDDOL = "9F3704";
		emvApp2.TACDenial = "0010000000";
		emvApp2.TACOnline = "D84004F800";
		emvApp2.TACDefault = "D84000A800";
		emvApp2.FloorLimit = "000000000000";
		emvApp2.RandomThreshold = "000000000000";
		emvApp2.RandomPercentage = "00";
		emvApp2.RandomMaxPercentage = "00";
		loader.EmvApp.add(emvApp2);

		cEmvContactApp emvApp3 = new cEmvContactApp();
		emvApp3.AID = "A0000000043060";
		emvApp3.Name = "MAESTRO";
		emvApp3.AppFlags = "1B";
		emvApp3.AppVersion = "008C";
		emvApp3.DefaultTDOL = "9F025F2A009A009C00959F37";
		emvApp3.DefaultDDOL = "9F3704";
		emvApp3.TACDenial = "0010000000";
		emvApp3.TACOnline = "D84004F800";
		emvApp3.TACDefault = "D84000A800";
		emvApp3.FloorLimit = "000000000000";
		emvApp3.RandomThreshold = "000000000000";
		emvApp3.RandomPercentage = "00";
		emvApp3.RandomMaxPercentage = "00";
		loader.EmvApp.add(emvApp3);

		cEmvContactApp emvApp4 = new cEmvContactApp();
		emvApp4.AID = "A0000000651010";
		emvApp4.Name = "JCB";
		emvApp4.AppFlags = "1B";
		emvApp4.AppVersion = "008C";
		emvApp4.DefaultTDOL = "9F025F2A009A009C00959F37";
		emvApp4.DefaultDDOL = "9F3704";
		emvApp4.TACDenial = "0010000000";
		emvApp4.TACOnline = "D84004F800";
		emvApp4.TACDefault = "D84000A800";
		emvApp4.FloorLimit = "000000000000";
		emvApp4.RandomThreshold = "000000000000";
		emvApp4.RandomPercentage = "00";
		emvApp4.RandomMaxPercentage = "00";
		loader.EmvApp.add(emvApp4);
	}

	/**
	 * Adds twelve public-key entries, six under each of two RDI values. Every entry has hash
	 * algorithm "01" and exponent "000003", and the entries differ only in key index and modulus.
	 */
	private void setPublicKeys(cLoadParams loader) {

		cPublicKeys reg = new cPublicKeys();
		reg.RDI = "A000000003";
		reg.KeyIndex = "94";
		reg.HashAlgType = "01";
		reg.KeyModule = "ACD2B12302EE644F3F835ABD1FC7A6F62CCE48FFEC622AA8EF062BEF6FB8BA8BC68BBF6AB5870EED579BC3973E121303D34841A796D6DCBC41DBF9E52C4609795C0CCF7EE86FA1D5CB041071ED2C51D2202F63F1156C58A92D38BC60BDF424E1776E2BC9648078A03B36FB554375FC53D57C73F5160EA59F3AFC5398EC7B67758D65C9BFF7828B6B82D4BE124A416AB7301914311EA462C19F771F31B3B57336000DFF732D3B83DE07052D730354D297BEC72871DCCF0E193F171ABA27EE464C6A97690943D59BDABB2A27EB71CEEBDAFA1176046478FD62FEC452D5CA393296530AA3F41927ADFE434A2DF2AE3054F8840657A26E0FC617";
		reg.KeyExponent = "000003";
		loader.PublicKeys.add(reg);

		cPublicKeys reg1 = new cPublicKeys();
		reg1.RDI = "A000000003";
		reg1.KeyIndex = "95";
		reg1.HashAlgType = "01";
		reg1.KeyModule = "BE9E1FA5E9A803852999C4AB432DB28600DCD9DAB76DFAAA47355A0FE37B1508AC6BF38860D3C6C2E5B12A3CAAF2A7005A7241EBAA7771112C74CF9A0634652FBCA0E5980C54A64761EA101A114E0F0B5572ADD57D010B7C9C887E104CA4EE1272DA66D997B9A90B5A6D624AB6C57E73C8F919000EB5F684898EF8C3DBEFB330C62660BED88EA78E909AFF05F6DA627B";
		reg1.KeyExponent = "000003";
		loader.PublicKeys.add(reg1);

		cPublicKeys reg2 = new cPublicKeys();
		reg2.RDI = "A000000003";
		reg2.KeyIndex = "97";
		reg2.HashAlgType = "01";
		reg2.KeyModule = "AF0754EAED977043AB6F41D6312AB1E22A6809175BEB28E70D5F99B2DF18CAE73519341BBBD327D0B8BE9D4D0E15F07D36EA3E3A05C892F5B19A3E9D3413B0D97E7AD10A5F5DE8E38860C0AD004B1E06F4040C295ACB457A788551B6127C0B29";
		reg2.KeyExponent = "000003";
		loader.PublicKeys.add(reg2);

		cPublicKeys reg3 = new cPublicKeys();
		reg3.RDI = "A000000003";
		reg3.KeyIndex = "98";
		reg3.HashAlgType = "01";
		reg3.KeyModule = "CA026E52A695E72BD30AF928196EEDC9FAF4A619F2492E3FB31169789C276FFBB7D43116647BA9E0D106A3542E3965292CF77823DD34CA8EEC7DE367E08070895077C7EFAD939924CB187067DBF92CB1E785917BD38BACE0C194CA12DF0CE5B7A50275AC61BE7C3B436887CA98C9FD39";
		reg3.KeyExponent = "000003";
		loader.PublicKeys.add(reg3);

		cPublicKeys reg4 = new cPublicKeys();
		reg4.RDI = "A000000003";
		reg4.KeyIndex = "99";
		reg4.HashAlgType = "01";
		reg4.KeyModule = "AB79FCC9520896967E776E64444E5DCDD6E13611874F3985722520425295EEA4BD0C2781DE7F31CD3D041F565F747306EED62954B17EDABA3A6C5B85A1DE1BEB9A34141AF38FCF8279C9DEA0D5A6710D08DB4124F041945587E20359BAB47B7575AD94262D4B25F264AF33DEDCF28E09615E937DE32EDC03C54445FE7E382777";
		reg4.KeyExponent = "000003";
		loader.PublicKeys.add(reg4);

		cPublicKeys reg5 = new cPublicKeys();
		reg5.RDI = "A000000003";
		reg5.KeyIndex = "92";
		reg5.HashAlgType = "01";
		reg5.KeyModule = "996AF56F569187D09293C14810450ED8EE3357397B18A2458EFAA92DA3B6DF6514EC060195318FD43BE9B8F0CC669E3F844057CBDDF8BDA191BB64473BC8DC9A730DB8F6B4EDE3924186FFD9B8C7735789C23A36BA0B8AF65372EB57EA5D89E7D14E9C7B6B557460F10885DA16AC923F15AF3758F0F03EBD3C5C2C949CBA306DB44E6A2C076C5F67E281D7EF56785DC4D75945E491F01918800A9E2DC66F60080566CE0DAF8D17EAD46AD8E30A247C9F";
		reg5.KeyExponent = "000003";
		loader.PublicKeys.add(reg5);

		cPublicKeys reg6 = new cPublicKeys();
		reg6.RDI = "A000000004";
		reg6.KeyIndex = "EF";
		reg6.HashAlgType = "01";
		reg6.KeyModule = "A191CB87473F29349B5D60A88B3EAEE0973AA6F1A082F358D849FDDFF9C091F899EDA9792CAF09EF28F5D22404B88A2293EEBBC1949C43BEA4D60CFD879A1539544E09E0F09F60F065B2BF2A13ECC705F3D468B9D33AE77AD9D3F19CA40F23DCF5EB7C04DC8F69EBA565B1EBCB4686CD274785530FF6F6E9EE43AA43FDB02CE00DAEC15C7B8FD6A9B394BABA419D3F6DC85E16569BE8E76989688EFEA2DF22FF7D35C043338DEAA982A02B866DE5328519EBBCD6F03CDD686673847F84DB651AB86C28CF1462562C577B853564A290C8556D818531268D25CC98A4CC6A0BDFFFDA2DCCA3A94C998559E307FDDF915006D9A987B07DDAEB3B";
		reg6.KeyExponent = "000003";
		loader.PublicKeys.add(reg6);

		cPublicKeys reg7 = new cPublicKeys();
		reg7.RDI = "A000000004";
		reg7.KeyIndex = "F1";
		reg7.HashAlgType = "01";
		reg7.KeyModule = "A0DCF4BDE19C3546B4B6F0414D174DDE294AABBB828C5A834D73AAE27C99B0B053A90278007239B6459FF0BBCD7B4B9C6C50AC02CE91368DA1BD21AAEADBC65347337D89B68F5C99A09D05BE02DD1F8C5BA20E2F13FB2A27C41D3F85CAD5CF6668E75851EC66EDBF98851FD4E42C44C1D59F5984703B27D5B9F21B8FA0D93279FBBF69E090642909C9EA27F898959541AA6757F5F624104F6E1D3A9532F2A6E51515AEAD1B43B3D7835088A2FAFA7BE7";
		reg7.KeyExponent = "000003";
		loader.PublicKeys.add(reg7);

		cPublicKeys reg8 = new cPublicKeys();
		reg8.RDI = "A000000004";
		reg8.KeyIndex = "F3";
		reg8.HashAlgType = "01";
		reg8.KeyModule = "98F0C770F23864C2E766DF02D1E833DFF4FFE92D696E1642F0A88C5694C6479D16DB1537BFE29E4FDC6E6E8AFD1B0EB7EA0124723C333179BF19E93F10658B2F776E829E87DAEDA9C94A8B3382199A350C077977C97AFF08FD11310AC950A72C3CA5002EF513FCCC286E646E3C5387535D509514B3B326E1234F9CB48C36DDD44B416D23654034A66F403BA511C5EFA3";
		reg8.KeyExponent = "000003";
		loader.PublicKeys.add(reg8);

		cPublicKeys reg9 = new cPublicKeys();
		reg9.RDI = "A000000004";
		reg9.KeyIndex = "FA";
		reg9.HashAlgType = "01";
		reg9.KeyModule = "A90FCD55AA2D5D9963E35ED0F440177699832F49C6BAB15CDAE5794BE93F934D4462D5D12762E48C38BA83D8445DEAA74195A301A102B2F114EADA0D180EE5E7A5C73E0C4E11F67A43DDAB5D55683B1474CC0627F44B8D3088A492FFAADAD4F42422D0E7013536C3C49AD3D0FAE96459B0F6B1B6056538A3D6D44640F94467B108867DEC40FAAECD740C00E2B7A8852D";
		reg9.KeyExponent = "000003";
		loader.PublicKeys.add(reg9);

		cPublicKeys reg10 = new cPublicKeys();
		reg10.RDI = "A000000004";
		reg10.KeyIndex = "FE";
		reg10.HashAlgType = "01";
		reg10.KeyModule = "A653EAC1C0F786C8724F737F172997D63D1C3251C44402049B865BAE877D0F398CBFBE8A6035E24AFA086BEFDE9351E54B95708EE672F0968BCD50DCE40F783322B2ABA04EF137EF18ABF03C7DBC5813AEAEF3AA7797BA15DF7D5BA1CBAF7FD520B5A482D8D3FEE105077871113E23A49AF3926554A70FE10ED728CF793B62A1";
		reg10.KeyExponent = "000003";
		loader.PublicKeys.add(reg10);

		cPublicKeys reg11 = new cPublicKeys();
		reg11.RDI = "A000000004";
		reg11.KeyIndex = "F8";
		reg11.HashAlgType = "01";
		reg11.KeyModule = "A1F5E1C9BD8650BD43AB6EE56B891EF7459C0A24FA84F9127D1A6C79D4930F6DB1852E2510F18B61CD354DB83A356BD190B88AB8DF04284D02A4204A7B6CB7C5551977A9B36379CA3DE1A08E69F301C95CC1C20506959275F41723DD5D2925290579E5A95B0DF6323FC8E9273D6F849198C4996209166D9BFC973C361CC826E1";
		reg11.KeyExponent = "000003";
		loader.PublicKeys.add(reg11);

	}

	/**
	 * Sends at most one kind of follow-up per call. It starts from the current phase and falls
	 * through the cases until a preference enables a step. For example, a non-EMV card with only
	 * autShowData on skips PIN and DCC, passes case 2 without sending, and stops at phase 3 after
	 * sending display and printer data.
	 */
	private void sendNextMessage() {

        Log.d("Miura", "sendNextMessage, iTransactionPhase: " + iTransactionPhase);

		// Each phase falls through to the next one when it has nothing to send
		switch (iTransactionPhase) {

			case 0: // En una transaccion sin tarjeta EMV

                // For an EMV card, phase 0 sends nothing and falls straight through to the DCC
                // check.
                if (!bEmvTransaction) {

                    iTransactionPhase = 0;
                    if (prefs.getBoolean("autPetPIN", false)) {
                        sendPinOnline();
                        break;
                    }

                }

			case 1: // En una transaccion con tarjeta
                iTransactionPhase = 1;
                if (prefs.getBoolean("autDCC", false)) {
                    sendDccData();
                    break;
                }

			case 2: // En una transaccion con tarjeta EMV
				// Non-EMV transactions pass this step without sending and without updating the
				// phase.
				if (bEmvTransaction) {
                    iTransactionPhase = 2;
					if (prefs.getBoolean("autOnlineEMV", false)) {
						sendOnlineData();
						break;
					}
                }

			case 3: // Al final de las transacciones
                iTransactionPhase = 3;
                if (prefs.getBoolean("autShowData", false)) {
                    sendDisplayData();
                    sendPrinterData();
                    break;
                }

			case 4: // Al final de las transacciones
                iTransactionPhase = 4;
                // Ending goes through sendStopTransaction("0"), which sends acceptance code 0 and
                // raises stoppingTransaction.
                if (prefs.getBoolean("autEnd", false)) {
                    sendStopTransaction("0");
                }
                break;
    }

	}

	/**
	 * A second call finds the timer null and only logs, so callers in both the tick and destroy()
	 * need no guard.
	 */
	private void stopTimer() {
		if (timerInitialize == null) {
			Log.e(TAG, "Timer not created!");
		} else {
			try {
				timerInitialize.cancel();
				timerInitialize.purge();
				timerInitialize = null;
				readyForInitState = null;
			} catch (Exception e) {
				Log.e(TAG, "An error has ocurred: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Refuses while an end-transaction reply is pending, because destroying then would drop that
	 * reply. Otherwise it stops the timer, disconnects, unregisters the receiver and sets the
	 * shared service to null, with each step in its own try so that one failure does not skip the
	 * rest.
	 */
	public void destroy() {

        if (stoppingTransaction) {

            Log.e(TAG, "If stopping transaction cnnot destroy!");
            return;

        }

        Log.d(TAG, "destroy - isInitialized: " + initialized);

        // Stamped before the teardown, so run() can hold off reconnecting for 5000 ms after this
        // point.
        lastTime = System.currentTimeMillis();

        if (service != null) {

            initialized = false;
            Log.d(TAG, "stop service");
            // Cancels any restart queued by connectDevice(), so a late end reply does not start a
            // new transaction.
            bCheckAgain = false;

            try {

                stopTimer();

            } catch (Exception e) {

                Log.e(TAG, "Stop Timer: " + e.getMessage());

            }

            try {

                service.Pinpad_Disconnect();
                Log.d(TAG, "service.Pinpad_Disconnect();");

                // service.Destroy() is called only if a readiness tick saw the link up, whereas
                // the disconnect above always runs.
                if (isConnected) {

                    service.Destroy();
                    Log.d(TAG, "service.Destroy();");

                }


            } catch (Exception e) {

                Log.e(TAG, "Disconnect fail: " + e.getMessage());

            }

            try {

                ctx.unregisterReceiver(paymentReceiver);
                paymentReceiver = null;

            } catch (Exception e) {

                Log.e(TAG, "Unregister receiver: " + e.getMessage());

            }

            // The next run() sees null and creates a fresh service.
            service = null;

        }

	}

	/**
	 * Logs the card type and verification method, and decides approval from TransactionResult and
	 * the CVM bits. On failure it sends a stop with "4" and reports error 100; otherwise it logs
	 * the EMV fields. Returns true only when approved.
	 */
	private boolean checkEMVData(cEmvTransaction msg) {
        boolean result = false;
        boolean bTransOK = true;

		switch (msg.CardType) {

			case 0:
				Log.d(TAG, String.format("\tCard Type = EMV Card\n"));
                break;

			case 1:
				Log.d(TAG, String.format("\tCard Type = Contactless Card\n"));
                break;

			case 2:
				Log.d(TAG, String.format("\tCard Type = PayWave qVSDC\n"));
                break;

			case 3:
				Log.d(TAG, String.format("\tCard Type = Paypass M/CHIP\n"));
                break;

			case 4:
				Log.d(TAG, String.format("\tCard Type = Paywave VSDC\n"));
                break;

			case 5:
				Log.d(TAG, String.format("\tCard Type = PayWave MSD\n"));
                break;

			case 6:
				Log.d(TAG, String.format("\tCard Type = Paypass MSD\n"));
                break;
		}

		switch (msg.CardholderVerificationMethod) {

			case 0:
				Log.d(TAG, String.format("\tNo owner authentication\n"));
				break;

			case 1:
				Log.d(TAG, String.format("\tSign verification\n"));
				break;

			case 2:
				Log.d(TAG, String.format("\tOnline PIN verification\n"));
				break;

			case 3:
				Log.d(TAG, String.format("\tSign and Online PIN verification\n"));
				break;
		}

		String msgError = "";
		// Results 0, 10, 11 and 14 count as approved, while 1 to 9, 12 and 13 fail. A value
		// outside 0 to 14 keeps bTransOK true with an empty message.
		switch (msg.TransactionResult) {

			case 0: // Card OK
                bTransOK = true;
                msgError = "Card OK";
                break;

			case 1: // Invalid card
                bTransOK = false;
                msgError = "Invalid card";
                break;

			case 2: // Blocked card
                bTransOK = false;
                msgError = "Blocked card";
                break;

			case 3: // Blocked application
                bTransOK = false;
                msgError = "Blocked application";
                break;

			case 4: // Fallback. Chip read error card
                bTransOK = false;
                msgError = "Fallback. Chip read error card";
                break;

			case 5: // Fallback. No application selectable
                bTransOK = false;
                msgError = "Fallback. No application selectable";
                break;

			case 6: // Operation cancelled. No Card
                bTransOK = false;
                msgError = "Operation cancelled. No Card";
                break;

			case 7: // Operation cancelled. Timeout
                bTransOK = false;
                msgError = "Operation cancelled. Timeout";
                break;

			case 8: // Operation cancelled. Cancel
                bTransOK = false;
                msgError = "Operation Cancelled.";
                break;

			case 9: // Operation cancelled. No EMV data
                bTransOK = false;
                msgError = "Operation cancelled. No EMV data";
                break;

			case 10: // Transaction accepted
                bTransOK = true;
                msgError = "Transaction accepted";
                break;

			case 11: // Transaction accepted with advice
                bTransOK = true;
                msgError = "Transaction accepted with advice";
                break;

			case 12: // Transaction denied
                bTransOK = false;
                msgError = "Transaction denied";
                break;

			case 13: // Transaction denied with advice
                bTransOK = false;
                msgError = "Transaction denied with advice";
                break;

			case 14: // Referral
                bTransOK = true;
                msgError = "Referral";
                break;

		}

		Log.d(TAG, String.format("\tTransaction Result = %s\n", msgError));

        // Validamos el PIN
        int maskCVM = 0;
        try {

            // CVMResults is read as hexadecimal; for example, "420302" gives 0x420302, whose bit
            // 0x02 is set and bit 0x01 is not, so PIN OK is reported. A null or unparseable value
            // leaves the mask at 0, and neither branch runs.
            maskCVM = Integer.parseInt(msg.CVMResults, 16);

        } catch (NumberFormatException e) {

            Log.e(TAG, "Expected numeric Value for CVM !");

        }

        // A set lowest bit makes the check fail even when TransactionResult was approved.
        if ((maskCVM & 0x01) == 0x01) {

            bTransOK = false;
            msgError = "PIN enter timeout";
            Log.d(TAG, msgError);

        } else if ((maskCVM & 0x02) == 0x02) {

            String content = "PIN OK";
            if (cardReceiver != null)
                cardReceiver.ICC_ReturnPinEntry(content, true);

        }

		// The stop carries "4", which sendStopTransaction() sends as acceptance code 4; the error
		// text is the result message or the PIN-timeout text.
		if (!bTransOK) {

			sendStopTransaction("4");
			Log.d(TAG, "Transaction not approved");
			if (cardReceiver != null)
				cardReceiver.onError(100, msgError);



		} else {

			Log.d(TAG, String.format("> Indicador de cifrado = %s\n", msg.DataIsCiphered ? "true" : "false"));

			Log.d(TAG, "BIN: " + msg.CardBIN);
			Log.d(TAG, "Emv Application (4F):" + msg.EmvApplication);
			Log.d(TAG, "Preferred Name (9F12):" + msg.PreferredName);
			// Track 2 carries the full card number, only its length is logged
			Log.d(TAG, "Track2 (57) length:" + (msg.CardTrack2 != null ? msg.CardTrack2.length() : 0));
			Log.d(TAG, "Truncated PAN (5A):" + msg.TruncatedPAN);
			Log.d(TAG, "Card holderName (5F20):" + msg.CardholderName);
			Log.d(TAG, "Issuer Country Code (5F28):" + msg.IssuerCountryCode);
			Log.d(TAG, "Transaction Currency Code (5F2A):" + msg.TransactionCurrencyCode);
			Log.d(TAG, "Pan Sequence Number (5F34):" + msg.PanSequenceNumber);
			Log.d(TAG, "AIP. (82):" + msg.ApplicationInterchangeProfile);
			Log.d(TAG, "DDF Name (84):" + msg.DedicatedFileName);
			Log.d(TAG, "TVR (95):" + msg.TerminalVerificationResults);
			Log.d(TAG, "Transaction Date (9A):" + msg.TransactionDate);
			Log.d(TAG, "TSI (9B):" + msg.TransactionStatusInformation);
			Log.d(TAG, "Transaction Type (9C):" + msg.TransactionType);
			Log.d(TAG, "Authorised Amount(9F02):" + msg.AmountAuthorised);
			Log.d(TAG, "AUC (9F07):" + msg.ApplicationUsageControl);
			Log.d(TAG, "IAC Default (9F0D): " + msg.IAC_Default);
			Log.d(TAG, "IAC Denial (9F0E):" + msg.IAC_Denial);
			Log.d(TAG, "IAC Online (9F0F):" + msg.IAC_Online);
			Log.d(TAG, "Issuer Application Data (9F10):" + msg.IssuerApplicationData);
			Log.d(TAG, "Terminal Country Code (9F1A):" + msg.TerminalCountryCode);
			Log.d(TAG, "Application Cryptogram (9F26):" + msg.ApplicationCryptogram);
			Log.d(TAG, "Cryptogram Data (9F27):" + msg.CryptogramData);
			Log.d(TAG, "Terminal Capabilities (9F33):" + msg.TerminalCapabilities);
			Log.d(TAG, "CVMR Results (9F34):" + msg.CVMResults);
			Log.d(TAG, "Terminal Type (9F35):" + msg.TerminalType);
			Log.d(TAG, "ATC (9F36):" + msg.ApplicationTransactionCounter);
			Log.d(TAG, "Cryptogram Unpredictable Number (9F37):" + msg.UnpredictableNumber);
			Log.d(TAG, "Additional Capabilities (9F40):" + msg.AdditionalTerminalCapabilities);
			Log.d(TAG, "ClessForm Factor (9F6E):" + msg.ContactlessFormFactor);
			// Only the PIN block's length is logged, never its value.
			Log.d(TAG, "PIN Block (Pin cifrado para Pin Online) length:" + (msg.PINBlock != null ? msg.PINBlock.length() : 0));
			Log.d(TAG, "Pin Online Unpredictable Number:" + msg.PINUnpredictableNumber);
			Log.d(TAG, "Online PIN Key version:" + msg.PINKeyversion);
			Log.d(TAG, String.format("Expired Card= %s\n", msg.ExpiredCard ? "yes" : "no"));
			Log.d(TAG, String.format("Effective Card = %s\n", msg.Effectivecard ? "yes" : "no"));
			Log.d(TAG, String.format("Pin Attempts Exceded = %s\n", msg.PinAttemptsExceded ? "yes" : "no"));

            // Reached only on the approved path; every failure returns false after the stop and
            // the error callback.
            result = true;

		}

		return result;
	}

	/**
	 * Registers ten receivers on the given activity, one per action, and most of them forward the
	 * parsed message to the matching ICardReader callback. paymentReceiver also registers for
	 * cTransactionRequest and cTransactionFeedback during a transaction, so while both are
	 * registered each such broadcast reaches both receivers.
	 */
	public void setUPFilters(final Activity activity) {

		IntentFilter filter = new IntentFilter(configClavePrivada.action_Tag);

		// On the configClavePrivada action, builds a private-key load from the cmd* preferences,
		// shows it to the callback and sends it. Numeric fields default to 0, KeyValue and
		// KeyVersion to empty, and KeyCheck to "0".
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				try {
					cLoadPrivateKey msg02 = new cLoadPrivateKey();
					msg02.KeyBank = Integer.parseInt(prefs.getString("cmdKeyBank", "0"));
					msg02.KeyClass = Integer.parseInt(prefs.getString("cmdKeyClass", "0"));
					msg02.KeyIndex = Integer.parseInt(prefs.getString("cmdKeyIndex", "0"));
					msg02.KeyUse = Integer.parseInt(prefs.getString("cmdKeyMode", "0"));
					msg02.TransportKeyBank = Integer.parseInt(prefs.getString("cmdTransportKeyBank", "0"));
					msg02.TransportKeyIndex = Integer.parseInt(prefs.getString("cmdTransportKeyIndex", "0"));
					msg02.KeyValue = prefs.getString("cmdKey", "");
					msg02.KeyCheck = prefs.getString("cmdkeyVcc", "0");
					msg02.CypherMethod = Integer.parseInt(prefs.getString("cmdkeyAlgo", "0"));
					msg02.KeyVersion = prefs.getString("cmdkeyVersion", "");

					cardReceiver.onPrivateKeyUpdate(msg02);
					service.Pinpad_Send_LoadPrivateKeys_Message(msg02);
					Log.d(TAG, "service.Pinpad_LoadPriv");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, filter);

		IntentFilter filter1 = new IntentFilter(cLoadPrivateKeyReply.action_Tag);

		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				cLoadPrivateKeyReply msg = intent.getParcelableExtra("reply");
				Bundle results = getResultExtras(true);
				results.putBoolean("accepted", true);
				cardReceiver.onPrivateKeyUpdateReply(msg);

			}
		}, filter1);

		IntentFilter filter2 = new IntentFilter(configAccion.action_Tag);

		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		}, filter2);

		IntentFilter filter3 = new IntentFilter(cPinpadActionReply.action_Tag);
		activity.registerReceiver(new BroadcastReceiver() {
			String Extras = "accepted";

			@Override
			public void onReceive(Context context, Intent intent) {
				cPinpadActionReply msg = intent.getParcelableExtra("reply");
				Bundle results = getResultExtras(true);
				results.putBoolean(Extras, true);
				cardReceiver.onPinpadActionReply(msg);
			}
		}, filter3);

		IntentFilter filter4 = new IntentFilter(cTransactionRequest.action_Tag);
		activity.registerReceiver(new BroadcastReceiver() {
			String Extras = "accepted";

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d(TAG, "Transaction Request");
				cTransactionRequest rsp = intent.getParcelableExtra("reply");
				Bundle results = getResultExtras(true);
				results.putBoolean(Extras, true);

				switch (rsp.OperationType) {
					case 0x00: // Amount verification
						Log.d(TAG, String.format("%s\n", "\tAmount verification"));
						break;

					case 0x01: // Request Pin Offline
						Log.d(TAG, String.format("%s\n", "\tRequest Pin Offline"));
						break;

					case 0x02: // Request Pin Online
						Log.d(TAG, String.format("%s\n", "\tRequest Pin Online"));
						break;

					case 0x03: // Select EMV Application
						Log.d(TAG, String.format("%s\n", "\tSelect EMV Application"));
						break;
					case 0x04: // Confirm EMV Application
						Log.d(TAG, String.format("%s\n", "\tConfirm EMV Application"));
						break;
					case 0x05: // Manual PAN
						Log.d(TAG, String.format("%s\n", "\tRequest manual PAN"));
						break;
					case 0x06: // Manual Expiration
						Log.d(TAG, String.format("%s\n", "\tRequest manual expiry date"));
						break;
					case 0x07: // Manual CVC
						Log.d(TAG, String.format("%s\n", "\tRequest manual CVV"));
						break;
					case 0x08: // Cancelled by user
						Log.d(TAG, String.format("%s\n", "\tOperation cancelled by user"));
						break;
					case 0x09: // PIN Time out
						Log.d(TAG, String.format("%s\n", "\tOperation cancelled by Timeout"));
						break;
					case 0x0a: // PIN Cancel
						Log.d(TAG, String.format("%s\n", "\tOperation cancelled"));
						break;
				}

				// Unlike paymentReceiver's handler, this one passes every request type to the
				// callback, including the cancellations.
				cardReceiver.onTransactionRequest(rsp);
			}
		}, filter4);

		IntentFilter filter5 = new IntentFilter(cTransactionFeedback.action_Tag);
		activity.registerReceiver(new BroadcastReceiver() {
			String Extras = "accepted";

			@Override
			public void onReceive(Context context, Intent intent) {

				Log.d(TAG, "Transaction Feedback");
				cTransactionFeedback rsp = intent.getParcelableExtra("reply");
				Bundle results = getResultExtras(true);
				results.putBoolean(Extras, true);

				switch (rsp.Type) {
					case 0x00: // Amount confirmed
						Log.d(TAG, String.format("%s\n", "\tAmount confirmed"));
						break;

					case 0x03: // Right PAN entered
						Log.d(TAG, String.format("%s\n", "\tRight PAN entered"));
						break;

					case 0x04: // Wrong PAN entered
						Log.d(TAG, String.format("%s\n", "\tWrong PAN entered"));
						break;

					case 0x05: // PIN Bypass
						Log.d(TAG, String.format("%s\n", "\tPIN Bypass"));
						break;

					case 0x06: // EMV Application selected
						Log.d(TAG, String.format("%s\n", "\tEMV Application selected"));
						break;

					case 0x07: // Wrong PAN entered
						Log.d(TAG, String.format("%s\n", "\tWrong PAN entered"));
						break;

					case 0x08: // Right PAN entered
						Log.d(TAG, String.format("%s\n", "\tRight PAN entered"));
						break;

					case 0x09: // Wrong expiry date entered
						Log.d(TAG, String.format("%s\n", "\tWrong expiry date entered"));
						break;

					case 0x0a: // Right expiry date entered
						Log.d(TAG, String.format("%s\n", "\tRight expiry date entered"));
						break;

					case 0x0b: // Wrong CVV entered
						Log.d(TAG, String.format("%s\n", "\tWrong CVV entered"));
						break;

					case 0x0c: // Right CVV entered
						Log.d(TAG, String.format("%s\n", "\tRight CVV entered"));
						break;

					case 0x0d: // Read error
						Log.d(TAG, String.format("%s\n", "\tRead error"));
						break;

					case 0x0e: // Read Card
						Log.d(TAG, String.format("%s\n", "\tRead Card"));
						break;

					case 0x0f: // Fallback
						Log.d(TAG, String.format("%s\n", "\tFallback"));
						break;

					case 0x10: // Contactless error, continue without contactless
						Log.d(TAG, String.format("%s\n", "\tContactless error, continue without contactless"));
						break;

					case 0x11: // Contactless card read
						Log.d(TAG, String.format("%s\n", "\tContactless card read"));
						break;

					case 0x12: // Request new card
						Log.d(TAG, String.format("%s\n", "\tRequest new card"));
						break;
				}

				// Every feedback type is passed to the callback, whether or not the switch above
				// logs it.
				cardReceiver.onTransactionFeedback(rsp);
			}
		}, filter5);

		IntentFilter filter6 = new IntentFilter(cEmvOnlineReply.action_Tag);
		activity.registerReceiver(new BroadcastReceiver() {
			String Extras = "accepted";

			@Override
			public void onReceive(Context context, Intent intent) {
				cEmvOnlineReply msg = intent.getParcelableExtra("reply");
				Bundle results = getResultExtras(true);
				results.putBoolean(Extras, true);
				cardReceiver.onEmvOnlineReply(msg);
			}
		}, filter6);

		IntentFilter filter7 = new IntentFilter(cOnlinePinReply.action_Tag);
		activity.registerReceiver(new BroadcastReceiver() {
			String Extras = "accepted";

			@Override
			public void onReceive(Context context, Intent intent) {
				cOnlinePinReply msg = intent.getParcelableExtra("reply");
				Bundle results = getResultExtras(true);
				results.putBoolean(Extras, true);
				cardReceiver.onOnlinePinReply(msg);
			}
		}, filter7);

		IntentFilter filter8 = new IntentFilter(cSelectDCCReply.action_Tag);
		activity.registerReceiver(new BroadcastReceiver() {
			String Extras = "accepted";

			@Override
			public void onReceive(Context context, Intent intent) {
				cSelectDCCReply msg = intent.getParcelableExtra("reply");
				Bundle results = getResultExtras(true);
				results.putBoolean(Extras, true);
				cardReceiver.onSelectDCCReply(msg);
			}
		}, filter8);

		IntentFilter filter9 = new IntentFilter(cShowDataReply.action_Tag);
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				cShowDataReply msg = intent.getParcelableExtra("reply");
				String Extras = "accepted";
				Bundle results = getResultExtras(true);
				results.putBoolean(Extras, true);

				cardReceiver.onShowDataReply(msg);
			}
		}, filter9);
	}

	/**
	 * If already connected and initialized, it acts directly: in mode 331 it either starts a
	 * transaction or aborts the running one and queues a restart. Otherwise it schedules the
	 * readiness poll and asks the service to connect by name. Any exception is reported as error
	 * 100.
	 */
	private void connectDevice() {

        try {

            nConnectionTries = 0;

            if (service == null) {
                Log.e(TAG, "Miura Service not available: " + nConnectionTries);
                Toast.makeText(ctx, "Miura Service not available", Toast.LENGTH_LONG).show();
                stopTimer();
            } else {
                Log.d(TAG, "Connect device - Is Connected: " + service.Pinpad_IsConnect() + " Is Initialized: " + initialized);

                if (stoppingTransaction) {

                    // Waits at most 10 × 500 ms = 5 s for a pending end-transaction reply. The
                    // loop exits early once the reply clears the flag, and carries on after 5 s
                    // even if it has not.
                    for (int nTries = 0; nTries < 10 && stoppingTransaction; nTries ++) {
                        Thread.sleep(500);
                        Log.d(TAG, "Waiting for stop transaction");
                    }

                }

                if (service.Pinpad_IsConnect() && initialized) {
                    // Ya estamos conectados, solo hay que iniciar la operación

                    Log.d(TAG, "if (service.Pinpad_IsConnect() && isInitialized) {");
                    Log.d(TAG, "esta conectado e inicializado");

                    // Only mode 331 acts when already connected; other modes return with nothing
                    // sent.
                    if (deviceMode == 331) {
                        Log.d(TAG, "Device noit detected");
                        if (isTransactionStarted()) {
                            // A running transaction is aborted first, and the end reply handler
                            // sends the new start when it sees bCheckAgain.
                            bCheckAgain = true;
                            sendStopTransaction("4");
                            Log.d(TAG, "Aborting started transaction. Waiting for response.");
                        } else {
                            sendStartTransaction();
                        }
                    }

                } else {
                    // Estamos desconectados, hay que conectarnos e inicializar

                    initialized = false;
                    isConnected = false;
                    nConnectionTries = 0;

                    readyForInitState = new ReadyForInitState();
                    // The first tick comes after 500 ms and then every 1000 ms until stopTimer()
                    // is called.
                    timerInitialize.scheduleAtFixedRate(readyForInitState, 500, 1000);

                    // Skipped when run() has already shown the waiting state during its back-off.
                    if (cardReceiver != null && !showWaiting)
                        cardReceiver.onWaitingDevice();

                    Log.d(TAG, "Connecting: " + deviceName);

                    try {

                        // The returned value is only logged; readiness is decided by the timer
                        // ticks that poll Pinpad_IsConnect().
                        boolean connected = service.Pinpad_ConnectByName(deviceName);
                        Log.d(TAG, "boolean connected = service.Pinpad_ConnectByName(deviceName);");
                        Log.d(TAG, "Connected: " + connected);

                    } catch (Exception e) {

                        Log.e(TAG, "Connect by name: " + deviceName + " an error has ocurred " + e.getMessage());

                    }

                }
            }

        } catch (Exception e) {

            Log.d(TAG, "An error has ocurred !!! " + e.getMessage());
            e.printStackTrace();
            if (cardReceiver != null)
                cardReceiver.onError(100,"Device not detected");

        }

	}

	@Override
	public void run() {
		Log.d(TAG, "Miura Run method");
        // Reset on every run, so only a back-off in this run can suppress the waiting callback in
        // connectDevice().
        showWaiting = false;
        try {

            if (service == null)
                service = new PinpadService(ctx);

            // Needed after destroy() or a successful connection, since both paths go through
            // stopTimer(), which leaves the timer null.
            if (timerInitialize == null)
                timerInitialize = new Timer();

            if (lastTime != 0) {
                long currentTime = System.currentTimeMillis();
                Log.d(TAG, "Milliseconds since last connection: " + (currentTime - lastTime));
                // The currentTime > lastTime test ignores a clock that has gone backwards. For
                // example, a destroy() 1200 ms ago gives a sleep of 3800 ms.
                if (currentTime > lastTime && currentTime - lastTime < 5000) {
                    long sleepTime = 5000 - (currentTime - lastTime);
                    Log.d(TAG, "Wait for milliseconds: " + sleepTime);
                    if (cardReceiver != null) {
                        cardReceiver.onWaitingDevice();
                        showWaiting = true;
                    }
                    Thread.sleep(sleepTime);
                }
            }

            connectDevice();

        } catch (InterruptedException e) {

            Log.d(TAG, "An error has ocurred !!! " + e.getMessage());
            e.printStackTrace();
            if (cardReceiver != null)
                cardReceiver.onError(100,"Device not detected");

        }
	}

}
