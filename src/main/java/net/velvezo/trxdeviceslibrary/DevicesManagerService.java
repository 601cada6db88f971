/*
 * Android bound service that drives a card reader through CardReaderDeviceManager and turns the
 * reader's callbacks into broadcasts for its own app package. Clients call in through mBinder, and
 * each binder call returns -1 when the manager has not been created in onCreate. The service is
 * also the manager's ICardReader listener. Many listener callbacks become intents with the action
 * "TRXDEVICESLIBRARY-DEVICESMANAGER-MESSAGE", carrying Operation, ErrorCode and payload extras.
 * When the reader reports it is undetected, a Timer repeats the last checkCard or deviceInfo
 * request until detection holds or reading is cancelled. Binder threads, reader callbacks and the
 * timer thread share the static amount and currency, readerMode and the detection and cancel
 * flags.
 */
package net.velvezo.trxdeviceslibrary;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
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

import net.velvezo.cardreader.manager.CardReaderDevice;
import net.velvezo.cardreader.manager.CardReaderDeviceManager;
import net.velvezo.cardreader.manager.ICardReader;
import net.velvezo.cardreader.manager.SupportedDevices;
import net.velvezo.trxpaymentlibrary.TRXConstants;

/**
 * Implements ICardReader itself, so onCreate can pass this instance to the manager as the receiver
 * of every reader event.
 */
public class DevicesManagerService extends Service implements ICardReader {
	/**
	 * Empty until onCreate reads ANDROID_ID; getMobileID returns whatever is held here at the time
	 * of the call.
	 */
	public static String androidId = "";
	private static String TAG = DevicesManagerService.class.getSimpleName();
	
	// BASE Actions
	private static CardReaderDeviceManager cardReader;
	/**
	 * Application context used by every broadcast helper, both for sendBroadcast and to restrict
	 * delivery to this package.
	 */
	public static Context context;

	// State EMV
	public static double amount = 0.00;
	/**
	 * Amount and currency are kept statically by CheckCard so that onReturnCardData can send the
	 * same parameters again once a chip card is inserted.
	 */
	public static int ICC_Currency;

	/**
	 * When the detection Timer is stopped it is cancelled and set to null, because a cancelled
	 * java.util.Timer cannot be scheduled again; onDeviceUndetected creates a fresh one.
	 */
	private static ReadyForInitState readyForInitState;
	private static Timer timerInitialize = new Timer();
	
	/**
	 * Set true by online-process and reversal callbacks and false by batch data or a new
	 * CheckCard; it is sent as the IsOnline extra.
	 */
	boolean isOnlineMode = false;
	/**
	 * onDeviceUndetected sets this flag and the retry task clears it just before each retry, so a
	 * tick that still finds it false means no new undetected report arrived.
	 */
	private boolean deviceUndetected = false;
	/**
	 * Ensures that only one retry task is scheduled; it is cleared only in stopTimer.
	 */
	private boolean detectingDevice = false;

	// Check Cancel Reading
	private volatile boolean cancelledReading = false;

	// Reader Mode  
	private int readerMode = 0;
	
	/**
	 * The order matters: context must be set before getMyMobileID reads it, and the manager is
	 * built last with this service as its listener.
	 */
	@Override
	public void onCreate() {
		Log.d(TAG, "onCreateService");
		
		context = getApplicationContext();
		// Used only to choose the log line; creation continues either way.
		boolean isGenerated = (context != null);

		if (isGenerated) {
			Log.d(TAG,"Generated context");
		} else {
			Log.d(TAG,"Context not generated");
		}

		androidId = getMyMobileID();
		Log.d(TAG, "androidId = " + androidId);

		isOnlineMode = false;

		cardReader = new CardReaderDeviceManager(context, "", (ICardReader) this);		
		
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Log.d(TAG, "Binding Service");
		// Every bind receives the same stub, and all clients share one reader manager.
		return mBinder;
	}

	/**
	 * Returns an empty string when context is null. A null content resolver is logged, but
	 * Settings.Secure.getString is still called with it.
	 */
	public String getMyMobileID() {
		String myandroidId = "";

		if (context != null) {
			ContentResolver content = context.getContentResolver();
			if (content == null) {
				Log.d(TAG, "Content is null");
			}

			myandroidId = Settings.Secure.getString(content, Settings.Secure.ANDROID_ID);
		}

		return myandroidId;

	}

	/**
	 * setPackage limits delivery to receivers inside this app's own package, so other apps do not
	 * receive the reader messages.
	 */
	private void SendBroadcast(int operation, int errorCode, String message) {

		Log.d(TAG, "Send Broadcast: " + operation);

		Intent intent = new Intent();
		intent.setAction("TRXDEVICESLIBRARY-DEVICESMANAGER-MESSAGE");
		intent.putExtra("Operation", operation);
		intent.putExtra("ErrorCode", errorCode);
		intent.putExtra("Message", message);
		intent.setPackage(context.getPackageName());

		context.sendBroadcast(intent);
	}

	/**
	 * Each hwInfo pair becomes a separate string extra named by its key. putExtra replaces
	 * existing keys, so a key named Operation, ErrorCode or Message would override those values.
	 */
	private void SendBroadcast(int operation, int errorCode, String message, Hashtable<String, String> hwInfo) {

		Log.d(TAG, "Send Broadcast: " + operation);

		Intent intent = new Intent();
		intent.setAction("TRXDEVICESLIBRARY-DEVICESMANAGER-MESSAGE");
		intent.putExtra("Operation", operation);
		intent.putExtra("ErrorCode", errorCode);
		intent.putExtra("Message", message);

		if (hwInfo != null) {
			String value;
			for (String key : hwInfo.keySet()) {
				value = hwInfo.get(key);
				intent.putExtra(key, value);
			}
		}

		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * Reads every card field from the manager after a successful read, so it must run before the
	 * manager starts another read.
	 */
	private void SendBroadcastSwipeData(int operation, int errorCode) {

		Log.d(TAG, "Send Broadcast: " + operation);

		Intent intent = new Intent();
		intent.setAction("TRXDEVICESLIBRARY-DEVICESMANAGER-MESSAGE");
		intent.putExtra("Operation", operation);
		intent.putExtra("ErrorCode", errorCode);
		intent.putExtra("CardHolder", cardReader.getCardHolderName());
		intent.putExtra("MaskedPAN", cardReader.getMaskedPAN());
		intent.putExtra("ExpiryDate", cardReader.getExpiryDate());
		intent.putExtra("FormatId", cardReader.getFormatId());
		intent.putExtra("KSN", cardReader.getKsn());
		intent.putExtra("Track1", cardReader.getEncTrack1()); 
		
		// The encrypted Track2 extra falls back to getEncTracks when the separate Track2 value is
		// empty.
		if (cardReader.getEncTrack2().length() > 0) {
			intent.putExtra("Track2", cardReader.getEncTrack2()); 
		} else {
			intent.putExtra("Track2", cardReader.getEncTracks());
		}
		intent.putExtra("ServiceCode", cardReader.getServiceCode());
		intent.putExtra("UID", cardReader.getUID());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	private void SendBroadcastEMVData(int operation, int errorCode, String batch, boolean isOnline) {

		Log.d(TAG, "Send Broadcast: " + operation);

		Intent intent = new Intent();
		String formatID = "";

		// If getFormatTrackId throws, FormatId is sent as an empty string and the broadcast still
		// goes out.
		try {
			formatID = String.valueOf(cardReader.getFormatTrackId());
		} catch (Exception e) {}

		intent.setAction("TRXDEVICESLIBRARY-DEVICESMANAGER-MESSAGE");

		intent.putExtra("Operation", operation);
		intent.putExtra("ErrorCode", errorCode);
		intent.putExtra("FormatId", formatID);
		intent.putExtra("IsOnline", isOnline);
		intent.putExtra("Batch", batch);
		intent.putExtra("UID", cardReader.getUID());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * Sends the TLV map as numbered extras instead of a map, together with an Items count so the
	 * receiver can read EMV0 to EMV(Items-1).
	 */
	private void SendBroadcastEMVData(int operation, int errorCode, LinkedHashMap<String, String> mapOfTLV, boolean isOnline) {

		Log.d(TAG, "Send Broadcast: " + operation);

		Intent intent = new Intent();

		intent.setAction("TRXDEVICESLIBRARY-DEVICESMANAGER-MESSAGE");
		intent.putExtra("Operation", operation);
		intent.putExtra("ErrorCode", errorCode);
		intent.putExtra("IsOnline", isOnline);
		intent.putExtra("UID", cardReader.getUID());

		String value = "";
		int position = 0;
		// For example, a map holding k1→v1 then k2→v2 gives Items=2, EMV0="k1;v1" and
		// EMV1="k2;v2". LinkedHashMap keeps insertion order, so the indexes follow the reader's
		// order.
		intent.putExtra("Items", mapOfTLV.size());

		// Each TLV entry is sent as "EMV<n>" = "<tag>;<value>"
		for (String key : mapOfTLV.keySet()) {
			value = mapOfTLV.get(key);
			String code = "EMV" + position;
			position++;
			intent.putExtra(code, key + ";" + value);
		}

		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	/**
	 * Runs on the Timer thread, first after 500 ms and then every 2000 ms. If no undetected report
	 * arrived since the last retry, it stops the timer. Otherwise it stops the reader, waits 500
	 * ms and, unless cancelled, repeats the request chosen by readerMode: 0 for checkCard, 1 for
	 * deviceInfo.
	 */
	private class ReadyForInitState extends TimerTask {
		@Override
		public void run() {
			try {
				if (!deviceUndetected) {
					stopTimer();
				} else {
					Log.d(TAG, "Still in detection mode...");
					cardReader.stopReader();
					Thread.sleep(500);
					if (cancelledReading) {
						Log.d(TAG, "Reading has been cancelled!");
					} else {				
						Log.d(TAG, "Starting check card again");
						// The flag is cleared before the retry, so the next tick ends detection
						// unless onDeviceUndetected sets it again.
						deviceUndetected = false;
						if (readerMode == 0) {
							cardReader.checkCard(DevicesManagerService.this);							
						} else {
							cardReader.deviceInfo(DevicesManagerService.this);
						}
					}
				}
				
		    } catch (Exception e) {
			  // An exception that escapes a TimerTask ends the Timer's thread, and with it every
			  // later retry; catching it here keeps the schedule running.
			  e.printStackTrace();
		    }
		}
	}
	
    /**
     * Called from the retry task and from StopReader. Cancelling from inside a running task is
     * allowed, and that run is the last one. Clearing detectingDevice lets the next undetected
     * report start a new cycle.
     */
    private void stopTimer() {
	   // The field stays null between detection cycles, so StopReader with no active detection
	   // takes this logging branch.
	   if (timerInitialize == null) {
		Log.e(TAG, "Timer not created!");
	   } else {
		try {
			timerInitialize.cancel();
			timerInitialize.purge();
			timerInitialize = null;
			readyForInitState = null;
			detectingDevice = false;
		} catch(Exception e) {
			Log.e(TAG, "An error has ocurred: " + e.getMessage());
			e.printStackTrace();
		}

	   }
    }
	
    // IService Actions
	
	public final IDevicesManagerService.Stub mBinder = new IDevicesManagerService.Stub() {

		@Override
		public int SelectDevice(int device, String terminal) throws RemoteException {
			if (cardReader == null) {
				Log.d(TAG, "Cannot Select Device. Service not connected !");
				return -1;
			} else {
				CardReaderDevice selectedReader = SupportedDevices.getDeviceValue(device);				
				cardReader.SelectDevice(selectedReader, terminal, DevicesManagerService.this);
				return 1;
			}
		}
	
		@Override
		public int CheckCard(double amount, int currency) throws RemoteException {
			if (cardReader == null)	{
				Log.d(TAG, "Cannot Check Card. Service not connected !");
				return -1;
			} else {
				// Both values must be nonzero; a negative amount is still accepted. Within this
				// method amount is the parameter, which hides the static field, so the assignment
				// below uses the class name.
				if (amount != 0 && currency != 0) {
					cancelledReading = false;
					// readerMode 0 makes detection retries repeat checkCard rather than
					// deviceInfo.
					readerMode = 0;
									
					Log.d(TAG, "CheckCard - Amount: " + amount + " Currency: " + currency);

					// Start the ICC Operation
					DevicesManagerService.amount = amount;
					ICC_Currency = currency;
					
					// Define the currency separator
					DecimalFormatSymbols simbolo = new DecimalFormatSymbols();
					// The separator is fixed to '.' so the text does not depend on the device
					// locale; otherwise a comma-decimal locale would give "12,5".
					simbolo.setDecimalSeparator('.');

					// Format the double with #.##
					Log.d(TAG, "ICC Set the amount: " + amount);
					DecimalFormat formateador = new DecimalFormat("#.##", simbolo);
					// "#.##" keeps at most two decimals and drops trailing zeros: 12.5 gives
					// "12.5", 10.0 gives "10", 3.456 gives "3.46".
					String price = formateador.format(amount);

					// Set the amount configured
					cardReader.ICC_SetParams(price, "", 1, currency);						
					isOnlineMode = false;
					
					// Try to get the card
					cardReader.checkCard( DevicesManagerService.this);
					
					// Returning 1 only means the request was started; card results arrive later
					// through the listener callbacks as broadcasts.
					return 1;

				} else {
					Log.e(TAG,"Invalid params !"); 
					return -1;

				}
			}
		}

		@Override
		public int StopReader() throws RemoteException {
			if (cardReader == null) {
				return -1;
			} else {
				Log.d(TAG, "StopReader");				

				cancelledReading = true;
				// The flag is set and the timer stopped first, so the retry task cannot restart
				// reading after the reader is stopped.
				stopTimer();
				cardReader.stopReader();
				// Returns 0 on success, while SelectDevice and CheckCard return 1.
				return 0;
			}
		}

		@Override
		public int SelectApplicationICC(int selectedAppPos) throws RemoteException {
			if (cardReader == null) {
				return -1;
			} else {	
				Log.d(TAG, "SelectApplicationICC");
				// Passes the client's chosen position straight to the manager; the candidate names
				// were broadcast by ICC_RequestSelectApplication.
				cardReader.ICC_SelectApplication(selectedAppPos);
				
				return 0;
			}
		}

		@Override
		public int CancelApplicationICC() throws RemoteException {
			if (cardReader == null) {
				return -1;
			} else {
				Log.d(TAG, "CancelApplicationICC");
				// Cancels the application step first and then stops the reader, which ends the
				// whole read.
				cardReader.ICC_CancelApplication();
				cardReader.stopReader();
				return 0;
			}
		}

		@Override
		public int DeviceInfo() throws RemoteException {
			if (cardReader == null) {
				return -1;
			} else {
				Log.d(TAG, "DeviceInfo");
				// Mode 1 makes detection retries repeat deviceInfo; CheckCard sets the mode back
				// to 0.
				readerMode = 1;
				cardReader.deviceInfo(DevicesManagerService.this);
				return 0;
				
			}
		}

		@Override
		public int SendOnlineProcessResultICC(String result, String authorisationResponseCode, String authorisationCode, String incompleteEmvTLV) throws RemoteException {
			if (cardReader == null) {
				return -1;
			} else {
				Log.d(TAG, "SendOnlineProcessResultICC");
				// The four host values are forwarded unchanged, and 0 only means they were handed
				// to the manager.
				cardReader.ICC_SendOnlineProcessResult(result, authorisationResponseCode, authorisationCode, incompleteEmvTLV);
				return 0;

			}
		}

		@Override
		public String getMobileID() {
			// Returns the cached value and does not read Settings again.
			return androidId;
		}	
		
	};

	// Listener ICard Reader Actions
	
	@Override
	public void onActionStart(String msgError) {
	}

	@Override
	public void onBatteryLow(String sMsg) {
		Log.d(TAG, "onBatteryLow");
		// The reader's own text is passed through as the Message extra.
		SendBroadcast(TRXDeviceConstants.OPERATION_MESSAGE,TRXDeviceConstants.MSG_DEVICE_CRITICALLY_LOW, sMsg);
	}

	@Override
	public void onConfigAction(cPinpadAction actionAnswer) {
	}

	@Override
	public void onDeviceDetected(String deviceName) {
	}

	@Override
	public void onDeviceDetecting(String status) {
	}

	@Override
	public void onDevicePlugged() {
		Log.d(TAG, "onDevicePlugged");
		SendBroadcast(TRXDeviceConstants.OPERATION_MESSAGE,TRXDeviceConstants.MSG_DEVICE_PLUGGED, "Device Plugged");
	}

	@Override
	public void onDeviceReady() {
		Log.d(TAG, "onDeviceReady");
		SendBroadcast(TRXDeviceConstants.OPERATION_MESSAGE,TRXDeviceConstants.MSG_ICC_INSERT_CARD, "Please insert or swipe card");
	}

	@Override
	public void onDeviceUnPlugged() {
		Log.d(TAG, "onDeviceUnPlugged");
		SendBroadcast(TRXDeviceConstants.OPERATION_MESSAGE,TRXDeviceConstants.MSG_DEVICE_UNPLUGGED, "Device Unplugged");
	}

	@Override
	public void onEmvOnlineReply(cEmvOnlineReply arg0) {
	}

	@Override
	public void onError(int error, String msgError) {
		Log.d(TAG, "onError");
		// The reader is stopped before the error is reported, so the client receives the error
		// after reading has ended. The reader's error code becomes the ErrorCode extra.
		if (cardReader != null) {
			cardReader.stopReader();
		}
		
		SendBroadcast(TRXDeviceConstants.OPERATION_ERROR, error, msgError);
	
	}

	@Override
	public void onInterrupted() {
	}

	@Override
	public void onLoadParamsReply(cLoadParamsReply arg0) {
	}

	@Override
	public void onOnlinePinReply(cOnlinePinReply arg0) {
	}

	@Override
	public void onPinpadActionReply(cPinpadActionReply arg0) {
	}

	@Override
	public void onPrivateKeyUpdate(cLoadPrivateKey arg0) {
	}

	@Override
	public void onPrivateKeyUpdateReply(cLoadPrivateKeyReply arg0) {
	}

	@Override
	public void onSelectDCCReply(cSelectDCCReply arg0) {
	}

	@Override
	public void onSetLanguageReply(cSetLanguageReply arg0) {
	}

	@Override
	public void onShowDataReply(cShowDataReply arg0) {
	}

	@Override
	public void onTransactionFeedback(cTransactionFeedback arg0) {
	}

	@Override
	public void onTransactionRequest(cTransactionRequest arg0) {
	}

	@Override
	public void onDeviceUndetected(String deviceName, boolean removedDevice) {
		Log.d(TAG, "Device not detected! Cancelled reading: " + cancelledReading);
		
    	// The flag is set even when reading was cancelled or a task is already running; a running
    	// task reads it on its next tick to decide whether to retry.
    	deviceUndetected = true;	
		
			// Repeat reports during detection only set the flag again. For example, a report at 0
			// ms schedules ticks at 500 and 2500 ms; if the retry at 500 ms also fails, the tick
			// at 2500 ms retries again, and otherwise it stops the timer.
			if (!detectingDevice) {
				// Don't redo operation if has been cancelled
				if (cancelledReading) {
					Log.d(TAG, "Cancelled reading. Do Nothing");
				} else {
					detectingDevice = true;
					Log.d(TAG, "Device " + deviceName + " is not detected . Entering to detecting state");
					// Create first timer detection
					if (timerInitialize == null) {
						timerInitialize = new Timer();
					}
					readyForInitState = new ReadyForInitState();	
					timerInitialize.scheduleAtFixedRate(readyForInitState, 500, 2000);
					
				}
			}
	}

	@Override
	public void onWaitingDevice() {
		Log.d(TAG, "onWaitingDevice");
		SendBroadcast(TRXDeviceConstants.OPERATION_MESSAGE,TRXDeviceConstants.MSG_DEVICEWAITING, "Waiting Device");
	
	}

	@Override
	public void onPowerDown() {
		Log.d(TAG, "onPowerDown");
		SendBroadcast(TRXDeviceConstants.OPERATION_MESSAGE,TRXDeviceConstants.MSG_DEVICEPOWERDOWN, "Power Down");
	
	}

	@Override
	public void onTimeout() {
		Log.d(TAG, "onTimeout");
		SendBroadcast(TRXDeviceConstants.OPERATION_MESSAGE,TRXDeviceConstants.MSG_DEVICETIMEOUT, "Timeout");
	
	}

	@Override
	public void onReturnCardData(int readStatus, String readerSerialNumber, String cardSerial) {
		Log.d(TAG, "onReturnCardData");

		int trackLength = 0;

		// Only statuses 203, 205 and 207 are handled; any other status is ignored without a
		// broadcast.
		if (readStatus == 203) {
			// Check Card result
			try { 
				if (cardReader != null) {
					trackLength = cardReader.getTrack2Length();
				}
			} catch (NumberFormatException e) {
				trackLength = 0;
				e.printStackTrace();
			}
		
			// A read with an empty track 2 restarts checkCard silently, and the client gets
			// nothing until a read returns data.
			if (trackLength == 0) {
				// No track data read: start the card check again
				if (cardReader != null) {
					cardReader.checkCard(this);
				}
			} else {
				// CheckCard - check successful 
				SendBroadcastSwipeData(TRXDeviceConstants.OPERATION_CHECKCARD_SWIPEDATA,TRXDeviceConstants.MSG_CARDDATA);
			}
		} else if (readStatus == 205) {
			// CheckCard - bad swipe!
			SendBroadcast(TRXDeviceConstants.OPERATION_MESSAGE, TRXDeviceConstants.MSG_CHECKCARD_BADSWIPE, "Bad Swipe");

			// Retry start the card check
			if (cardReader != null) {
				cardReader.checkCard(this);				
			} 
			
		} else if (readStatus == 207) {
			// ICC Card inserted Successfully
			SendBroadcast(TRXDeviceConstants.OPERATION_MESSAGE,TRXDeviceConstants.MSG_ICC_START, "ICC Card Inserted");

			//define the currency separator
			DecimalFormatSymbols simbolo = new DecimalFormatSymbols();
			simbolo.setDecimalSeparator('.');

			// Format the double to #.##
			Log.d(TAG, "ICC Set the amount: " + amount);
			DecimalFormat formateador = new DecimalFormat("#.##", simbolo);
			// Same formatting as in CheckCard. If CheckCard never ran, amount 0 gives "0" and the
			// currency is also 0.
			String price = formateador.format(amount);

			// Set the amount configured
			if (cardReader != null) {
				cardReader.ICC_SetParams(price, "", 1, ICC_Currency);
			}
	
		}

	}

	@Override
	public void ICC_RequestAdviceProcess(String sMsg) {
		Log.d(TAG, "ICC_RequestAdviceProcess");
		SendBroadcast(TRXDeviceConstants.OPERATION_MESSAGE,TRXDeviceConstants.MSG_ICC_REQUEST_ADVICE, "Request Advice Process");
	}

	@Override
	public void ICC_RequestCheckServerConnectivity() {
		Log.d(TAG, "ICC_RequestCheckServerConnectivity");
		SendBroadcast(TRXDeviceConstants.OPERATION_MESSAGE,TRXDeviceConstants.MSG_ICC_REQUEST_CHECKSERVER, "Request Check Server Connectivity");
	}

	@Override
	public void ICC_RequestDisplayMessage(int iMsgCode, String sMsg) {
		Log.d(TAG, "ICC_RequestDisplayMessage");
		// The reader's message code goes out as ErrorCode under OPERATION_MESSAGE_DISPLAY, so
		// receivers must read it as a display code.
		SendBroadcast(TRXDeviceConstants.OPERATION_MESSAGE_DISPLAY, iMsgCode, sMsg);
	}

	@Override
	public void ICC_RequestFinalConfirm() {
		Log.d(TAG, "ICC_RequestFinalConfirm");
		SendBroadcast(TRXDeviceConstants.OPERATION_MESSAGE,TRXDeviceConstants.MSG_ICC_REQUEST_CONFIRM, "Request Final Confirmation");
	}

	@Override
	public void ICC_RequestOnlineProcess(String sBatchData) {
		Log.d(TAG, "ICC_RequestOnlineProcess");
		// Online requests and reversals mark IsOnline true; plain batch data marks it false.
		isOnlineMode = true;
		SendBroadcastEMVData(TRXDeviceConstants.OPERATION_CHECKCARD_EMVDATA,TRXDeviceConstants.MSG_ICC_REQUEST_ONLINE, sBatchData, isOnlineMode);
	}

	@Override
	public void ICC_ReturnBatchData(String sBatchData) {
		Log.d(TAG, "ICC_ReturnBatchData");
		isOnlineMode = false;
		SendBroadcastEMVData(TRXDeviceConstants.OPERATION_CHECKCARD_EMVDATA,TRXDeviceConstants.MSG_ICC_RETURN_BATCH, sBatchData, isOnlineMode);
	}

	@Override
	public void ICC_ReturnReversalData(String batch) {
		isOnlineMode = true;
		Log.d(TAG, "ICC_ReturnReversalData");
		SendBroadcastEMVData(TRXDeviceConstants.OPERATION_CHECKCARD_EMVDATA,TRXDeviceConstants.MSG_ICC_RETURN_REVERSAL, batch, isOnlineMode);
	}

	@Override
	public void ICC_RequestPinEntry(boolean success) {
		Log.d(TAG, "ICC_RequestPinEntry");
		SendBroadcast(TRXDeviceConstants.OPERATION_MESSAGE, TRXDeviceConstants.MSG_ICC_REQUEST_PIN, "Request PIN Entry");
	}

	@Override
	public void ICC_RequestPinEntryRetry(boolean success) {
		Log.d(TAG, "ICC_RequestPinEntryRetry");
		SendBroadcast(TRXDeviceConstants.OPERATION_MESSAGE,TRXDeviceConstants.MSG_ICC_REQUEST_RETRY_PIN, "Request Retry PIN");
	}

	@Override
	public void ICC_ReturnPinEntry(String sResult, boolean bPinValidation) {
		Log.d(TAG, "ICC_ReturnPinEntry");
		Log.i(TAG, "Pin Entry result: " + sResult + " Validation: "+ bPinValidation);
		// The broadcast carries only the validation flag, for example "Return PIN Entry: true";
		// sResult is not sent.
		SendBroadcast(TRXConstants.OPERATION_MESSAGE,TRXDeviceConstants.MSG_ICC_RETURN_PIN, "Return PIN Entry: " + bPinValidation);
	}

	@Override
	public void ICC_RequestReferProcess(String arg0) {
		Log.d(TAG, "ICC_RequestReferProcess");
		SendBroadcast(TRXConstants.OPERATION_MESSAGE,TRXDeviceConstants.MSG_ICC_REQUEST_REFER, arg0);
	}

	@Override
	public void ICC_RequestSelectApplication(String[] appNameList) {
		String lstAppNames = "";
		// Names are joined with a trailing ';', so {"A","B"} gives "A;B;" and an empty array gives
		// an empty string.
		for (int i = 0; i < appNameList.length; i++) {
			lstAppNames += appNameList[i] + ";";
		}

		Log.d(TAG,"ICC_RequestSelectApplication: " + lstAppNames);
		SendBroadcast(TRXDeviceConstants.OPERATION_MESSAGE,TRXDeviceConstants.MSG_ICC_REQUEST_APP, lstAppNames);
	}

	@Override
	public void ICC_RequestSetAmount() {
		Log.d(TAG, "ICC_RequestSetAmount - The amount has been set before");
		SendBroadcast(TRXDeviceConstants.OPERATION_MESSAGE,TRXDeviceConstants.MSG_ICC_REQUEST_SETAMOUNT, "Request Set Amount");
	}

	@Override
	public void ICC_ReturnStartEmvResult() {
		Log.d(TAG, "ICC_ReturnStartEmvResult");
		SendBroadcast(TRXDeviceConstants.OPERATION_MESSAGE,TRXDeviceConstants.MSG_ICC_RETURN_STARTEMV, "");
	}

	@Override
	public void ICC_ReturnTLV(LinkedHashMap<String, String> mapOfTLV, boolean onlineProcess) {
		Log.d(TAG, "ICC_ReturnTLV");
		// The online flag here comes from the reader and not from isOnlineMode.
		SendBroadcastEMVData(TRXDeviceConstants.OPERATION_CHECKCARD_EMVDATA,TRXDeviceConstants.MSG_ICC_RETURN_TLV, mapOfTLV, onlineProcess);
	}

	@Override
	public void ICC_ReturnTransactionResult(final int result, final String sAuthResponse) {
		Log.d(TAG, "ICC_ReturnTransactionResult");
		// The transaction result code goes out as ErrorCode and the authorisation response as
		// Message.
		SendBroadcast(TRXDeviceConstants.OPERATION_TRANSACTION_RESULT, result, sAuthResponse);
	}

	@Override
	public void onDeviceInfo(String deviceName, Hashtable<String, String> hwInfo) {
		Log.d(TAG, "onDeviceInfo");
		
		if (cardReader != null) {
			cardReader.stopReader();
		}

		// A null or empty table is reported as unavailable. Otherwise the device name goes out as
		// Message and each hardware pair as its own extra.
		if (hwInfo != null && hwInfo.size() > 0) {
			SendBroadcast(TRXDeviceConstants.OPERATION_MESSAGE,TRXDeviceConstants.MSG_DEVICEINFO, deviceName, hwInfo);
		} else {
			SendBroadcast(TRXDeviceConstants.OPERATION_MESSAGE,TRXDeviceConstants.MSG_DEVICE_INFO_UNAVAILABLE, "Waiting Device");			
		}
		
	}


}
