/*
 * Connects an EmvSwipeController card reader, driven over the audio channel, to an ICardReader
 * receiver, and works as both the command side and the controller's listener. run() branches on
 * the static deviceMode. In mode 331 it requests the KSN and starts a timer that waits for the
 * reply and then begins checkCard. In mode 332 it starts checkCard and reports detection when the
 * reader first waits for a card. In mode 334 it requests device info. Controller callbacks store
 * card data, statuses and device info in static fields and pass results on to the receiver. The
 * host answers the controller's EMV requests through the ICC_ methods.
 */
package net.velvezo.cardreader.walker;

import android.content.Context;

import com.bbpos.emvswipe.EmvSwipeController;
import com.bbpos.emvswipe.EmvSwipeController.BatteryStatus;
import com.bbpos.emvswipe.EmvSwipeController.CheckCardResult;
import com.bbpos.emvswipe.EmvSwipeController.DisplayText;
import com.bbpos.emvswipe.EmvSwipeController.EmvOption;
import com.bbpos.emvswipe.EmvSwipeController.EmvSwipeControllerListener;
import com.bbpos.emvswipe.EmvSwipeController.Error;
import com.bbpos.emvswipe.EmvSwipeController.NfcDataExchangeStatus;
import com.bbpos.emvswipe.EmvSwipeController.ReferralResult;
import com.bbpos.emvswipe.EmvSwipeController.StartEmvResult;
import com.bbpos.emvswipe.EmvSwipeController.TransactionResult;
import com.bbpos.emvswipe.EmvSwipeController.TransactionType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import net.velvezo.cardreader.manager.CardReaderDevice;
import net.velvezo.cardreader.manager.ICardReader;
import net.velvezo.trxcardreaderlibrary.R;
import net.velvezo.utils.Log;

/**
 * Most of its state is static, so the controller, the mode, the timer and the last card read are
 * shared by every instance.
 */
public class CardReaderWalkerDevice implements Runnable, EmvSwipeControllerListener
{
	/**
	 * This value is also the device name passed to onDeviceUndetected when no device is found.
	 */
	private final String TAG  = "Walker";
	/**
	 * The controller is built once and shared by every instance. It receives a listener only when
	 * it is built, so that listener is the instance that first created it.
	 */
	private static EmvSwipeController emvSwipeController = null;
	private static Timer timerInitialize;
	private static ReadyForInitState readyForInitState;
	/**
	 * The mode is changed by run, onWaitingForCard, onReturnCheckCardResult and the timer task.
	 * The starting value 337 matches no case in run, so run only logs until a mode is set.
	 */
	private static int deviceMode = 337;
	/**
	 * Set to true when a KSN or device-info request is sent, and cleared by onReturnKsn or
	 * onReturnDeviceInfo. The timer task polls it to learn that the reply has come.
	 */
	private boolean readingInfo = false;
				
	private static boolean detected = false;
	private static String bootloaderVersion = "";
	private static String firmwareVersion = "";
	private static boolean isUsbConnected = false;
	private static boolean isCharging = false;
	private static String batteryLevel = "";
	private static String formatId = "";
	private static String maskedPAN = "";
	private static String expiryDate = "";
	private static String cardHolderName = "";
	private static String ksn = "";
	private static String serviceCode = "";
	private static String encTrack1 = "";
	private static String encTrack2 = "";
	private static String encTrack3 = "";
	private static String deviceInfoShort = "";
	/**
	 * Records whether startAudio succeeded, so that later requests skip restarting the audio.
	 */
	private boolean startedRecording;
	private static String pinKsn = "";
	private static String trackKsn = "";
	private static String emvKsn = "";
	private static String uid = "";
	private Context context;
	private ICardReader receiver;
	/**
	 * Set by onRequestOnlineProcess and cleared by checkCard. While it is true, batch data is held
	 * back and a TRANSACTION_TERMINATED display becomes a transaction result.
	 */
	private boolean isOnlineMode = false;
	private boolean cancelledReading = false;
	public int action = 0;
	/**
	 * Counts timer ticks while a reply is awaited. It is reset each time waitForDeviceResponse
	 * schedules the timer.
	 */
	private int nTries;
	private static ArrayList<String> lstApplications;
	private String amount;
	private int currency;
	/**
	 * Holds the last card-check outcome code and is sent with every onReturnCardData. Branches
	 * that don't set it send the previous value, which starts at 200.
	 */
	private static int readStatus = 200;
	/**
	 * Set only by onReturnStartEmvResult: 302 when the EMV start succeeds, 303 otherwise.
	 */
	private static int paymentStatus = 300;
	private static Error errorState = Error.UNKNOWN;
	private static DisplayText displayText = DisplayText.WELCOME;
	/**
	 * When true, detection in mode 332 leaves the audio running instead of stopping the reader.
	 */
	private boolean continueReading = false;

	public CardReaderWalkerDevice(int deviceMode, Context context,
			ICardReader receiver, boolean continueReading)
	{
		CardReaderWalkerDevice.deviceMode = deviceMode;
		this.context = context;
		this.receiver = receiver;
		this.continueReading = continueReading;
		// If building the controller throws, the exception is only logged and the field stays
		// null. Every ICC_ method checks for null, so each one then does nothing.
		if (emvSwipeController == null)
		{
			try
			{
				emvSwipeController = new EmvSwipeController(context, this);
			}
			catch (Exception e)
			{
				Log.e(TAG, "Error creating driver " + e.getMessage());
				e.printStackTrace();
			}
			Log.d(TAG, "Creating reader walker");
		}

		startedRecording = false;
		Log.d(TAG, "constructor Walker OK");
	}

	/**
	 * Filled by onReturnKsn and cleared at the start of getSerialNumber, so it is empty until a
	 * KSN reply arrives.
	 */
	public String getUID()
	{
		return uid;
	}
	
	/**
	 * Rebuilt on each onReturnDeviceInfo as a compact summary of bootloader, firmware, USB,
	 * charging, battery, hardware and track support.
	 */
	public String getDeviceInfoShort()
	{
		return deviceInfoShort;
	}

	/**
	 * Nothing in this class assigns the static version, USB, charging or battery fields.
	 * onReturnDeviceInfo fills local variables with the same names instead.
	 */
	public static String getBootloaderVersion()
	{
		return bootloaderVersion;
	}

	public static String getFirmwareVersion()
	{
		return firmwareVersion;
	}

	public static boolean isUsbConnected()
	{
		return isUsbConnected;
	}

	public static boolean isCharging()
	{
		return isCharging;
	}

	public static String getBatteryLevel()
	{
		return batteryLevel;
	}

	/**
	 * These card-data getters return what GetCardData stored from the last magnetic read. Every
	 * field is "" when its key was missing, and ClearData resets them.
	 */
	public static String getFormatId()
	{
		return formatId;
	}

	public static String getMaskedPAN()
	{
		return maskedPAN;
	}

	public static String getExpiryDate()
	{
		return expiryDate;
	}

	public static String getCardHolderName()
	{
		return cardHolderName;
	}

	public static String getKsn()
	{
		return ksn;
	}

	public static String getServiceCode()
	{
		return serviceCode;
	}

	public static String getEncTrack1()
	{
		return encTrack1;
	}

	public static String getEncTrack2()
	{
		return encTrack2;
	}

	public static String getEncTrack3()
	{
		return encTrack3;
	}
	
	public static ArrayList<String> getLstApplications()
	{
		return lstApplications;
	}

	/**
	 * The card data itself reaches the host only through these static getters, because
	 * onReturnCardData is given empty strings.
	 */
	public static int getReadStatus()
	{
		return readStatus;
	}

	public static int getPaymentStatus()
	{
		return paymentStatus;
	}
	
	public static Error getErrorState()
	{
		return errorState;
	}

	public static DisplayText getDisplayText()
	{
		return displayText;
	}

	public static boolean isDetected()
	{
		return detected;
	}

	//ICC methods =================================================================
	public void ICC_SetParams(String amount, int currency)
	{
		// Must be called before the controller raises onRequestSetAmount, because that callback
		// reads amount without a null check.
		this.amount = amount;
		this.currency = currency;
	}
	
	/**
	 * Answers onRequestSelectApplication with the position of the chosen name in the array that
	 * was passed to the receiver.
	 */
	public void ICC_SelectApplication(int index)
	{
		if (emvSwipeController != null)
			emvSwipeController.selectApplication(index);
	}

	public void ICC_CancelApplication()
	{
		if (emvSwipeController != null)
			emvSwipeController.cancelSelectApplication();
	}

	/**
	 * The host can send a PIN, but onRequestPinEntry already bypasses PIN entry whenever a
	 * receiver is set.
	 */
	public void ICC_SetPin(String pin)
	{
		if (emvSwipeController != null)
			emvSwipeController.sendPinEntryResult(pin);
	}

	public void ICC_BypassPin()
	{
		if (emvSwipeController != null)
			emvSwipeController.bypassPinEntry();
	}

	public void ICC_CancelPin()
	{
		if (emvSwipeController != null)
			emvSwipeController.cancelPinEntry();
	}

	public void ICC_SendFinalConfirmResult(boolean confirm)
	{
		if (emvSwipeController != null)
			emvSwipeController.sendFinalConfirmResult(confirm);
	}

	/**
	 * onRequestCheckServerConnectivity already sends true before notifying the receiver, so this
	 * lets the host send a second answer.
	 */
	public void ICC_SendServerConnectivity(boolean state)
	{
		if (emvSwipeController != null)
			emvSwipeController.sendServerConnectivity(state);
	}

	/**
	 * Answers onRequestOnlineProcess with the host's authorisation response, so the EMV flow can
	 * continue past the online step.
	 */
	public void ICC_SendOnlineProcessResult(String sAuthNum)
	{
		Log.d(TAG, "Sending the authorisation response code");
		if (emvSwipeController != null)
			emvSwipeController.sendOnlineProcessResult(sAuthNum);
	}

	public void ICC_SendReferralResult(int status)
	{
		ReferralResult result;
		// Only 1 maps to APPROVED. Any other value, such as 0, 2 or -1, is sent as DECLINED.
		if (status == 1)
			result = ReferralResult.APPROVED;
		else	
			result = ReferralResult.DECLINED;
		if (emvSwipeController != null)
			emvSwipeController.sendReferProcessResult(result);
	}

	//CardReader methods =======================================================================
	private void stopTimer()
	{
		// stopReader calls this even when no timer is running, so a null timer is logged and
		// otherwise ignored.
		if (timerInitialize == null)
		{
			Log.e(TAG, "Timer not created!");
		}
		else
		{
			try
			{
				// Cancel stops future ticks and purge drops the cancelled task. The fields are
				// then nulled so that a later waitForDeviceResponse starts fresh.
				timerInitialize.cancel();
				timerInitialize.purge();
				timerInitialize = null;
				readyForInitState = null;
			}
			catch (Exception e)
			{

				Log.e(TAG, "An error has ocurred: " + e.getMessage());
				e.printStackTrace();
			}

		}

	}

	/**
	 * Resets the mode, context, receiver and flags without rebuilding the shared controller, so an
	 * existing controller keeps the listener it was built with.
	 */
	public void Initialize(int deviceMode, Context context, ICardReader receiver, boolean continueReading)
	{

		CardReaderWalkerDevice.deviceMode = deviceMode;
		this.context = context;
		this.receiver = receiver;
		this.continueReading = continueReading;
		startedRecording = false;
	}

	/**
	 * Clears only the magnetic card fields. KSN values, uid and device info are left in place.
	 */
	public void ClearData()
	{
		formatId = "";
		maskedPAN = "";
		expiryDate = "";
		cardHolderName = "";
		ksn = "";
		serviceCode = "";
		encTrack1 = "";
		encTrack2 = "";
		encTrack3 = "";		
	}
	
	public boolean isDevicePlugged()
	{
		// Always returns true, whether or not a reader is attached.
		return true;
	}

	/**
	 * Builds the controller if an earlier attempt failed, then starts audio. The return value and
	 * startedRecording both reflect whether startAudio threw.
	 */
	private boolean startReader()
	{
		if (emvSwipeController == null)
		{
			emvSwipeController = new EmvSwipeController(context, this);
			Log.d(TAG, "Creating reader walker");
		}
		try
		{
			emvSwipeController.startAudio();
			Log.d(TAG, "Audio started ");
			startedRecording = true;
		}
		catch (Exception e)
		{
			Log.d(TAG, "error starting " + e.toString());
			startedRecording = false;
		}
		return startedRecording;
	}

	public void stopReader()
	{
		if (emvSwipeController == null)
		{
			Log.e(TAG, "stopReader - ERROR: Driver not ready to proceed");
		}
		else
		{
			try
			{
				// The timer is stopped before the audio, so a pending tick can't start checkCard
				// on a reader that is stopping.
				cancelledReading = true;
				stopTimer();
				emvSwipeController.stopAudio();
				Log.d(TAG, "stopReader - Audio stopped");
				startedRecording = false;
			}
			catch (Exception e)
			{
				Log.d(TAG, "error stopping audio in stopReader " + e.toString());
			}
		}
	}

	public void destroy()
	{
		try
		{
			// Calls the finalize of this object directly and swallows any Throwable it throws.
			finalize();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	private void waitForDeviceResponse()
	{
		// Each call makes a new Timer and task. The first tick comes 100 ms later and then one
		// every 500 ms, and nTries is reset for the new wait.
		timerInitialize = new Timer();
		readyForInitState = new ReadyForInitState();
		timerInitialize.scheduleAtFixedRate(readyForInitState, 100, 500);
		nTries = 0;
	}

	private void getSerialNumber()
	{
		// The old KSN values are cleared before the request, so the getters show empty values
		// until onReturnKsn answers.
		pinKsn = "";
		trackKsn = "";
		emvKsn = "";
		uid = "";
		// The audio is started only if it isn't already running. If startAudio fails, no KSN
		// request is sent, readingInfo stays true and the timer falls back after its retry limit.
		if (!startedRecording)
		{
			if (startReader())
			{
				if (emvSwipeController != null)
				{
					emvSwipeController.getKsn();
					Log.d(TAG, "started Correctly");
				}
			}
			else
			{
				Log.d(TAG, "started incorrectly");
			}

		}
		else
		{
			if (emvSwipeController != null)
				emvSwipeController.getKsn();
		}

	}

	private void checkCard()
	{
		// Starting a new card check leaves online mode, so TRANSACTION_TERMINATED and batch data
		// are handled normally for this card.
		isOnlineMode = false;
		if (!startedRecording)
		{
			if (startReader())
			{

				if (emvSwipeController != null)
				{
					emvSwipeController.checkCard();
					Log.d(TAG, "started Correctly");
				}
			}
			else
			{
				Log.d(TAG, "started incorrectly");
			}
		}
		else
		{
			if (emvSwipeController != null)
				emvSwipeController.checkCard();

		}
	}

	/**
	 * Requests the device information.
	 * 
	 * @return false if the reader could not be started, true otherwise
	 */
	private boolean deviceInfo()
	{
		boolean started = true;
		Log.d(TAG, "deviceInfo request");
		if (!startedRecording)
		{
			// try to start the recorder
			if (CardReaderWalkerDevice.this.startReader())
			{
				if (emvSwipeController != null)
				{
					readingInfo = true;
					emvSwipeController.getDeviceInfo();
					Log.d(TAG, "get device info 1");
					// The timer is started only after the request is sent. In mode 334 its first
					// tick cancels it.
					CardReaderWalkerDevice.this.waitForDeviceResponse();
				}
			}
			else
			{
				Log.d(TAG, "cannot start reader");
				started = false;
			}
		}
		else
		{
			if (emvSwipeController != null)
			{
				readingInfo = true;
				emvSwipeController.getDeviceInfo();
				Log.d(TAG, "get device info 2");
				CardReaderWalkerDevice.this.waitForDeviceResponse();
			}
		}

		return started;
	}

	@Override
	public void run()
	{

		Log.d(TAG, "run CardReaderWalkerService, deviceMode: " + deviceMode);
		// Recreates the controller if construction failed earlier. This instance then becomes its
		// listener.
		if (emvSwipeController == null)
		{
			emvSwipeController = new EmvSwipeController(context, this);
			Log.d(TAG, "Creating reader walker");
		}
		cancelledReading = false;
		switch (deviceMode)
		{
		// The mode is switched to 333 before the KSN request, so the timer task sees 333 and waits
		// for onReturnKsn to clear readingInfo before it calls checkCard.
		case 331:
			readingInfo = true;
			deviceMode = 333;
			getSerialNumber();
			waitForDeviceResponse();
			break;

		// Detection works by starting a card check. Success is reported by onWaitingForCard, and
		// failure by an onError TIMEOUT.
		case 332:
		{
			if (receiver != null) receiver.onDeviceDetecting(CardReaderDevice.ANYWHERE_WALKER.name());
			checkCard();
			break;
		}

		// A false result means startAudio failed. The receiver then gets a message with null data
		// instead of a device-info table.
		case 334:
		{
			boolean info = deviceInfo();
			if (!info)
			{
				String sMsg = "Cannot get Device Information. Device not available or without battery";
				Log.e(TAG, sMsg);
				if (receiver != null) receiver.onDeviceInfo(sMsg, null);
			}
			break;
		}

		default:
			Log.e(TAG, "This operation is not implemented on this device");
		}

	}

	/**
	 * In mode 332, the reader's first wait for a card proves that the device answers.
	 */
	@Override
	public void onWaitingForCard()
	{
		Log.d(TAG, "onWaitingForCard");
		if (deviceMode == 332)
		{
			// Unless continueReading is set, audio stops once detection succeeds, so a later run
			// must start it again.
			if (!continueReading)
				this.stopReader();
			Log.d(TAG, "Walker detection done correctly");
			detected = true;
			// Moving to 331 takes later callbacks out of detection handling and makes a later run
			// request the KSN.
			deviceMode = 331;
			if (receiver != null) receiver.onDeviceDetected(CardReaderDevice.ANYWHERE_WALKER.name());
		}
		else
		{
			if (receiver != null) receiver.onDeviceReady();
			Log.d(TAG, "continue reading");
		}
	}

	@Override
	public void onRequestDisplayText(DisplayText pDisplayText)
	{
		String msg = "";
		// The receiver gets the controller's enum ordinal as the code, together with a text.
		// Values not listed below send an empty text with their code.
		int iMsgCode = pDisplayText.ordinal();
		displayText = pDisplayText;
		if (displayText == EmvSwipeController.DisplayText.AMOUNT)
		{
			msg = "amount";
		}
		else if (displayText == EmvSwipeController.DisplayText.AMOUNT_OK_OR_NOT)
		{
			msg = "Amount OK?";
		}
		else if (displayText == EmvSwipeController.DisplayText.APPROVED)
		{
			msg = "Transaction Approved";
		}
		else if (displayText == EmvSwipeController.DisplayText.CALL_YOUR_BANK)
		{
			msg = "Call your bank";
		}
		else if (displayText == EmvSwipeController.DisplayText.CANCEL_OR_ENTER)
		{
			msg = "Cancel or enter";
		}
		else if (displayText == EmvSwipeController.DisplayText.CARD_ERROR)
		{
			// This is the only text read from resources, which is why context must be set before
			// any display request.
			msg = context.getString(R.string.card_error);
		}
		else if (displayText == EmvSwipeController.DisplayText.DECLINED)
		{
			msg = "Transaction Declined";
		}
		else if (displayText == EmvSwipeController.DisplayText.ENTER_AMOUNT)
		{
			msg = "Enter amount";
		}
		else if (displayText == EmvSwipeController.DisplayText.ENTER_PIN)
		{
			msg = "Enter pin";
		}
		else if (displayText == EmvSwipeController.DisplayText.INCORRECT_PIN)
		{
			msg = "Incorrect pin";
		}
		else if (displayText == EmvSwipeController.DisplayText.INSERT_CARD)
		{
			msg = "Insert card";
		}
		else if (displayText == EmvSwipeController.DisplayText.NOT_ACCEPTED)
		{
			msg = "Not accepted";
		}
		else if (displayText == EmvSwipeController.DisplayText.PIN_OK)
		{
			msg = "PIN OK";
		}
		else if (displayText == EmvSwipeController.DisplayText.PLEASE_WAIT)
		{
			msg = "Please wait";
		}
		else if (displayText == EmvSwipeController.DisplayText.PROCESSING_ERROR)
		{
			msg = "Processing error";
		}
		else if (displayText == EmvSwipeController.DisplayText.REMOVE_CARD)
		{
			msg = "Remove card";
		}
		else if (displayText == EmvSwipeController.DisplayText.USE_CHIP_READER)
		{
			msg = "Use chip reader";
		}
		else if (displayText == EmvSwipeController.DisplayText.USE_MAG_STRIPE)
		{
			msg = "Use mag stripe";
		}
		else if (displayText == EmvSwipeController.DisplayText.TRY_AGAIN)
		{
			msg = "Try again";
		}
		else if (displayText == EmvSwipeController.DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE)
		{
			msg = "Refer your payment device";
		}
		else if (displayText == EmvSwipeController.DisplayText.TRANSACTION_TERMINATED)
		{
			msg = "Transaction terminated";
			// While an online authorisation is pending, a terminated display is reported as a
			// TERMINATED transaction result instead of a message.
			if (isOnlineMode)
			{
				if (receiver != null) receiver.ICC_ReturnTransactionResult(EmvSwipeController.TransactionResult.TERMINATED.ordinal(), "Card extraction");
				return;
			}
		}
		else if (displayText == EmvSwipeController.DisplayText.TRY_ANOTHER_INTERFACE)
		{
			msg = "Try another interface";
		}
		else if (displayText == EmvSwipeController.DisplayText.ONLINE_REQUIRED)
		{
			msg = "Online required";
		}
		else if (displayText == EmvSwipeController.DisplayText.PROCESSING)
		{
			msg = "Processing";
		}
		else if (displayText == EmvSwipeController.DisplayText.WELCOME)
		{
			msg = "Welcome";
		}
		else if (displayText == EmvSwipeController.DisplayText.PRESENT_ONLY_ONE_CARD)
		{
			msg = "Present only one card";
		}
		else if (displayText == EmvSwipeController.DisplayText.CAPK_LOADING_FAILED)
		{
			msg = "Loading failed";
		}
		else if (displayText == EmvSwipeController.DisplayText.LAST_PIN_TRY)
		{
			msg = "Last pin try";
		}
		Log.d(TAG, "onRequestDisplayText " + msg);
		if (receiver != null) receiver.ICC_RequestDisplayMessage(iMsgCode, msg);
	}

	@Override
	public void onRequestClearDisplay()
	{
		//Event not handled
	}

	@Override
	public void onBatteryLow(BatteryStatus batteryStatus)
	{
		// Statuses other than LOW and CRITICALLY_LOW produce an empty message.
		String sMsg = "";
		if (batteryStatus == EmvSwipeController.BatteryStatus.LOW)
		{
			sMsg = "Battery low";
		}
		else if (batteryStatus == EmvSwipeController.BatteryStatus.CRITICALLY_LOW)
		{
			sMsg = "Battery critically low. Please plug the device to the USB port and check card again.";
		}
		// Unlike the other callbacks, this one calls receiver with no null check.
		receiver.onBatteryLow(sMsg);
	}

	@Override
	public void onNoDeviceDetected()
	{
		if (deviceMode == 332)
		{
			Log.d(TAG, "Detection mode - onNoDeviceDetected  ");
		}
		else
		{
			Log.d(TAG, "onNoDeviceDetected  ");
		}
		// Reports TAG as the device name, while onError in mode 332 reports
		// ANYWHERE_WALKER.name().
		if (receiver != null) receiver.onDeviceUndetected(TAG, false);
	}

	@Override
	public void onDevicePlugged()
	{
		Log.d(TAG, "onDevicePlugged ");
		if (receiver != null) receiver.onDevicePlugged();
	}

	@Override
	public void onDeviceUnplugged()
	{
		// In mode 332 an unplug event is only logged, so the receiver is not notified during
		// detection.
		if (deviceMode == 332)
		{
			Log.d(TAG, "Detection mode - onDeviceUnplugged  ");
		}
		else
		{
			Log.d(TAG, "onDeviceUnplugged ");
			if (receiver != null) receiver.onDeviceUnPlugged();
		}
	}

	@Override
	public void onError(Error pErrorState)
	{
		// The last error is kept in a static field for getErrorState, whichever branch handles it
		// below.
		errorState = pErrorState;
		Log.d(TAG, "onError pErrorStat = " + pErrorState.toString());
		if (errorState == Error.CMD_NOT_AVAILABLE)
		{
			// Nothing is logged for this error
		}
		else if (errorState == Error.TIMEOUT)
		{
			Log.d(TAG, "error timeout");
		}
		else if (errorState == Error.DEVICE_RESET)
		{
			Log.d(TAG, "error devicereset");
		}
		else if (errorState == Error.UNKNOWN)
		{
			Log.d(TAG, "error unknown");
		}
		else if (errorState == Error.DEVICE_BUSY)
		{
			Log.d(TAG, "error device busy");
		}
		else if (errorState == Error.INPUT_OUT_OF_RANGE)
		{
			Log.d(TAG, "error out of range");
		}
		else if (errorState == Error.INPUT_INVALID_FORMAT)
		{
			Log.d(TAG, "error invalid input format");
		}
		else if (errorState == Error.INPUT_ZERO_VALUES)
		{
			Log.d(TAG, "error zero values");
		}
		else if (errorState == Error.INPUT_INVALID)
		{
			Log.d(TAG, "error input invalid");
		}
		else if (errorState == Error.CRC_ERROR)
		{
			Log.d(TAG, "error crcError");
		}
		else if (errorState == Error.COMM_ERROR)
		{
			Log.d(TAG, "error comunication error");
		}

		// During detection only TIMEOUT counts as failure. Every other error is logged and
		// detection goes on.
		if (deviceMode == 332)
		{
			if (errorState == Error.TIMEOUT)
			{
				stopReader();
				Log.d(TAG, "detection not done, error: " + pErrorState.toString());
				detected = false;
				if (receiver != null) receiver.onDeviceUndetected(CardReaderDevice.ANYWHERE_WALKER.name(), false);
			}
			else
			{
				Log.d(TAG, "Still reading...");
			}
		}
		else if (errorState == Error.DEVICE_BUSY)
		{
			Log.d(TAG, "Still reading...");
		}
		else if (errorState == Error.TIMEOUT)
		{
			Log.d(TAG, "Still reading...");
		}
		else
		{
			// Outside detection, DEVICE_BUSY and TIMEOUT are ignored, and any other error stops
			// the reader. This includes CMD_NOT_AVAILABLE. The receiver gets the enum ordinal and
			// its name.
			stopReader();
			detected = false;
			if (receiver != null) receiver.onError(errorState.ordinal(), pErrorState.toString());
			Log.d(TAG, "an error has ocurred");
		}
	}

	@Override
	public void onPowerDown()
	{
		Log.d(TAG, "onpowerdown");
		// During detection a power-down is ignored. Otherwise the receiver is told before the
		// audio and timer are stopped.
		if (deviceMode != 332)
		{
			if (receiver != null)
				receiver.onPowerDown();
			this.stopReader();
		}
	}

	private String GetCardData(Hashtable<String, String> decodeData)
	{
		Log.d(TAG, "GetCardData");
		String msg = "";
		if (decodeData == null)
		{
			// No card data to parse
		}
		else
		{
			try
			{				
				// Each missing key becomes "". If decodeData is null, every field keeps its
				// earlier value.
				formatId = (decodeData.get("formatID") == null) ? "" : decodeData.get("formatID");
				maskedPAN = (decodeData.get("maskedPAN") == null) ? "" : decodeData.get("maskedPAN");
				expiryDate = (decodeData.get("expiryDate") == null) ? "" : decodeData.get("expiryDate");
				cardHolderName = (decodeData.get("cardholderName") == null) ? "" : decodeData.get("cardholderName");				
				ksn = (decodeData.get("ksn") == null) ? "" : decodeData.get("ksn");				
				serviceCode = (decodeData.get("serviceCode") == null) ? "" : decodeData.get("serviceCode");
				encTrack1 = (decodeData.get("encTrack1") == null) ? "" : decodeData.get("encTrack1");
				encTrack2 = (decodeData.get("encTrack2") == null) ? "" : decodeData.get("encTrack2");
				encTrack3 = (decodeData.get("encTrack3") == null) ? "" : decodeData.get("encTrack3");

				msg += "formatID: " + formatId + "\n";
				msg += "masked PAN: " + maskedPAN + "\n";
				msg += "expiryDate:" + expiryDate + "\n";
				msg += "cardHolderName:" + cardHolderName + "\n";
				msg += "ksn:" + ksn + "\n";
				msg += "serviceCode:" + serviceCode + "\n";
				msg += "encTrack1: " + encTrack1 + "\n";
				msg += "encTrack2:" + encTrack2 + "\n";
				msg += "encTrack3" + encTrack3 + "\n";
				Log.d(TAG, "getcarddata: card data read");
			}
			catch (Exception e)
			{
				Log.d(TAG, "getcarddata error");
				// On an exception only the summary is cleared. Fields assigned before the failure
				// keep their new values.
				msg = "";
				e.printStackTrace();
			}
		}
		return msg;
	}
	
	private boolean validateTrack2()
	{
		boolean isValid = false;
		
		// Valid means not empty and holding at least one character other than '0'. For example,
		// "0000" and "" fail, while "00A1" passes.
		if (encTrack2.length() != 0) 
		{		
			for(int i = 0 ; i < encTrack2.length(); i++)
			{
				if (encTrack2.charAt(i) != '0') 
				{
					isValid = true;
					break;
				}
			}			
		}
		return isValid;
	}

	@Override
	public void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData)
	{

		Log.d(TAG, "onReturnCheckCardResult ");
		// During detection any check-card result counts as proof that the reader answered. This
		// call has no null check on receiver.
		if (deviceMode == 332)
		{
			receiver.onDeviceDetected(CardReaderDevice.ANYWHERE_WALKER.name());
		}
		else
		{
			String msg = "";
			if (checkCardResult == EmvSwipeController.CheckCardResult.NONE)
			{
				// With no card seen, the check is restarted at once, and the receiver still gets
				// 204.
				readStatus = 204;
				msg = "no card detected";
				Log.d(TAG, " " + msg);
				if (emvSwipeController != null)
				{
					emvSwipeController.checkCard();
				}
			}
			else if (checkCardResult == EmvSwipeController.CheckCardResult.ICC)
			{
				// A chip card switches the mode to 335 and starts the EMV flow. The callbacks that
				// follow drive the ICC_ exchange with the host.
				readStatus = 207;
				if (emvSwipeController != null && deviceMode != 332)
				{
					deviceMode = 335;
					Log.d(TAG, "el valor de emvS");
					emvSwipeController.startEmv(EmvOption.START);
				}
				Log.d(TAG, "ICC Card");					
			}
			else if (checkCardResult == EmvSwipeController.CheckCardResult.NOT_ICC)
			{
				// A non-chip card is reported through onError with code 100. It is then also
				// reported through onReturnCardData with 204.
				readStatus = 204;
				Log.d(TAG, "Not ICC");
				if (receiver != null) receiver.onError(100, "Not ICC Card");				
			}
			else if (checkCardResult == EmvSwipeController.CheckCardResult.BAD_SWIPE)
			{
				// A bad swipe stops the audio and the timer, then calls destroy. The host must run
				// again to read another card.
				readStatus = 205;
				Log.d(TAG, "Bad Swipe");
				stopReader();
				destroy();
			}
			else if (checkCardResult == EmvSwipeController.CheckCardResult.MCR)
			{
				// A magnetic read first stores the fields through GetCardData. It is then reported
				// as 203, or as 205 when track 2 is empty or all zeros.
				readStatus = 203;
				msg = GetCardData(decodeData);
				Log.d(TAG, "MCR");
				
				if (!validateTrack2())				
					readStatus = 205;
				stopReader();
				destroy();					
			}
			else if (checkCardResult == EmvSwipeController.CheckCardResult.NO_RESPONSE)
			{
				// The check is retried, and the early return means the receiver is not notified
				// for this result.
				readStatus = 204;
				Log.d(TAG, "Card no response");
				if (emvSwipeController != null)
				{
					emvSwipeController.checkCard();
				}
				return;
			}
			else if (checkCardResult == EmvSwipeController.CheckCardResult.TRACK2_ONLY)
			{
				readStatus = 203;
				msg = GetCardData(decodeData);
				Log.d(TAG, "track2_only");
				
				if (!validateTrack2())				
					readStatus = 205;
	
				stopReader();
				destroy();
			}
			else
			{
				// Other results leave readStatus at its previous value, which is sent below.
				Log.d(TAG, "el codigo es : "+checkCardResult);
			}
			if (receiver != null) receiver.onReturnCardData(readStatus, "", "");
		}
	}

	@Override
	public void onReturnStartEmvResult(StartEmvResult startEmvResult, String ksn)
	{
		Log.d(TAG, "a onReturnStartEMVResult llega");
		// The result is only stored for getPaymentStatus and is not passed on. The ksn parameter
		// hides the static field, so it isn't stored either.
		if (startEmvResult == StartEmvResult.SUCCESS)
		{
			paymentStatus = 302;
		}
		else
		{
			paymentStatus = 303;
		}
	}

	//ICC Callbacks =======================================================================
	
	@Override
	public void onRequestSelectApplication(ArrayList<String> appList)
	{
		// The list is copied into an array for the receiver. The host then answers with
		// ICC_SelectApplication or ICC_CancelApplication.
		String[] appNameList = new String[appList.size()];
		for (int i = 0; i < appList.size(); i++)
		{
			appNameList[i] = appList.get(i);
		}
		Log.d(TAG, "onRequestSelectApplication, size: " + appNameList.length);
		if (receiver != null) receiver.ICC_RequestSelectApplication(appNameList);
	}

	/**
	 * Sends the amount from ICC_SetParams as a GOODS transaction with a cashback of "0". The
	 * currency int is sent as its decimal text, so 978 becomes "978".
	 */
	@Override
	public void onRequestSetAmount()
	{
		Log.d(TAG, "onRequestSetAmount");
		TransactionType tType = EmvSwipeController.TransactionType.GOODS;;
		// Commas become dots, so "12,50" is sent as "12.50". The stored amount keeps the dotted
		// form.
		amount = amount.replace(',', '.');
		Log.d(TAG, "Amount: " + amount + " Type: " + tType + " Currency: " + currency);
		if (emvSwipeController != null)
			emvSwipeController.setAmount(amount, "0", "" + currency, EmvSwipeController.TransactionType.GOODS);
	}

	@Override
	public void onRequestReferProcess(String pan)
	{
		Log.d(TAG, "onRequestReferProcess");
		String sMsg = "";
		if (pan != null)
			sMsg = pan;
		if (receiver != null) receiver.ICC_RequestReferProcess(sMsg);
	}

	@Override
	public void onRequestAdviceProcess(String tlv)
	{
		Log.d(TAG, "onRequestAdviceProcess");
		String sMsg = "";
		if (tlv != null)
			sMsg = tlv;
		if (receiver != null) receiver.ICC_RequestAdviceProcess(sMsg);
	}

	@Override
	public void onRequestPinEntry()
	{
		Log.d(TAG, "onRequestPinEntry");
		// PIN entry is always bypassed when a receiver exists. With no receiver, the request gets
		// no answer.
		if (receiver != null) this.ICC_BypassPin();
	}

	/**
	 * The final confirmation is accepted automatically without asking the receiver.
	 */
	@Override
	public void onRequestFinalConfirm()
	{
		Log.d(TAG, "onRequestFinalConfirm: ");
		if (emvSwipeController != null)
			emvSwipeController.sendFinalConfirmResult(true);
	}

	@Override
	public void onRequestTerminalTime()
	{
		String terminalTime;
		// Twelve digits, two each for year, month, day, hour, minute and second, taken from the
		// device clock in its default time zone.
		terminalTime = new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime());
		Log.d(TAG, "onRequestTerminalTime: " + terminalTime);
		if (emvSwipeController != null)
			emvSwipeController.sendTerminalTime(terminalTime);
	}

	@Override
	public void onReturnBatchData(String tlv)
	{
		String sMsg = "";
		if (tlv != null)
			sMsg = tlv;
		Log.d(TAG, "onReturnBatchData");
		// During online processing, batch data is logged and not passed on.
		if (isOnlineMode)
		{
			Log.d(TAG, "Online mode active. Batch data not returned!");
		}
		else
		{
			if (receiver != null) receiver.ICC_ReturnBatchData(sMsg);
		}
	}

	@Override
	public void onReturnReversalData(String tlv)
	{
		String sMsg = "";
		if (tlv != null)
			sMsg = tlv;
		if (receiver != null)
			receiver.ICC_ReturnReversalData(sMsg);		
		Log.d(TAG, "onReturnReversalData");
	}

	@Override
	public void onReturnTransactionLog(String tlv)
	{
		Log.d(TAG, "onReturnTransactionLog");
	}

	@Override
	public void onRequestCheckServerConnectivity()
	{
		Log.d(TAG, "onRequestCheckServerConnectivity ");
		// True is sent before the receiver is asked, so the controller never waits on the host for
		// this answer.
		if (emvSwipeController != null)
			emvSwipeController.sendServerConnectivity(true);
		if (receiver != null) receiver.ICC_RequestCheckServerConnectivity();
	}

	@Override
	public void onRequestOnlineProcess(String tlv)
	{
		String sMsg = "";
		if (tlv != null)
			sMsg = tlv;
		Log.d(TAG, "onRequestOnlineProcess");
		// Set before the receiver is called, so a TRANSACTION_TERMINATED display during the host's
		// reply is already reported as a transaction result.
		isOnlineMode = true;
		if (receiver != null) receiver.ICC_RequestOnlineProcess(tlv);
	}

	@Override
	public void onReturnTransactionResult(TransactionResult transactionResult)
	{
		Log.d(TAG, "onReturnTransactionResult: " + transactionResult.name());
		// The receiver gets the enum ordinal as the code. Results not listed below send an empty
		// message.
		int iResult = transactionResult.ordinal();
		String message = "";
		
		if (transactionResult == EmvSwipeController.TransactionResult.APPROVED)
			message = "Transaction Approved";
		else if (transactionResult == EmvSwipeController.TransactionResult.TERMINATED)
			message = "Transaction terminated";
		else if (transactionResult == EmvSwipeController.TransactionResult.DECLINED)
			message = "Transaction Declined";
		else if (transactionResult == EmvSwipeController.TransactionResult.CANCEL)
			message = "transaction cancelled";
		else if (transactionResult == EmvSwipeController.TransactionResult.CAPK_FAIL)
			message = "Loading failed";
		else if (transactionResult == EmvSwipeController.TransactionResult.NOT_ICC)
			message = "Not an ICC transaction";
		else if (transactionResult == EmvSwipeController.TransactionResult.NO_EMV_APPS)
			message = "Select application fail";
		else if (transactionResult == EmvSwipeController.TransactionResult.DEVICE_ERROR)
			message = "Device error";
		else if (transactionResult == EmvSwipeController.TransactionResult.CARD_BLOCKED)
			message = "Card invalid";
		else if (transactionResult == EmvSwipeController.TransactionResult.CARD_NOT_SUPPORTED)
			message = "Card invalid";

		Log.d(TAG, "Transaction Result - iResult:  " + iResult + " Message: " + message);
		if (receiver != null) receiver.ICC_ReturnTransactionResult(iResult, message);
	}

	@Override
	public void onReturnKsn(Hashtable<String, String> ksnDict)
	{
		// Clearing the flag is what lets the timer task in mode 333 move on to checkCard.
		readingInfo = false;
		pinKsn = (ksnDict.get("pinKsn") == null) ? "" : ksnDict.get("pinKsn");
		trackKsn = (ksnDict.get("trackKsn") == null) ? "" : ksnDict.get("trackKsn");
		emvKsn = (ksnDict.get("emvKsn") == null) ? "" : ksnDict.get("emvKsn");
		uid = (ksnDict.get("uid") == null) ? "" : ksnDict.get("uid");

		String msg = "";
		msg += "Pin KSN: " + pinKsn + "\n";
		msg += "Track KSN: " + trackKsn + "\n";
		msg += "EMV KSN: " + emvKsn + "\n";
		msg += "UID: " + uid + "\n";

		Log.d(TAG, msg);
	}

	@Override
	public void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData)
	{
		readingInfo = false;
		// These locals hide the static fields with the same names, so getBootloaderVersion and the
		// other static getters are not updated here.
		String firmwareVersion;
		String bootloaderVersion;
		String isUsbConnected;
		String isCharging;
		String batteryLevel;
		String hardwareVersion;
		String isSupportedTrack1;
		String isSupportedTrack2;
		String isSupportedTrack3;
		isSupportedTrack1 = (deviceInfoData.get("isSupportedTrack1") == null) ? "" : deviceInfoData.get("isSupportedTrack1");		
		isSupportedTrack2 = (deviceInfoData.get("isSupportedTrack2") == null) ? "" : deviceInfoData.get("isSupportedTrack2");
		isSupportedTrack3 = (deviceInfoData.get("isSupportedTrack3") == null) ? "" : deviceInfoData.get("isSupportedTrack3");		
		bootloaderVersion = (deviceInfoData.get("bootloaderVersion") == null) ? "" : deviceInfoData.get("bootloaderVersion");		
		firmwareVersion = (deviceInfoData.get("firmwareVersion") == null) ? "" : deviceInfoData.get("firmwareVersion");		
		isUsbConnected = (deviceInfoData.get("isUsbConnected") == null) ? "" : deviceInfoData.get("isUsbConnected");		
		isCharging = (deviceInfoData.get("isCharging") == null) ? "" : deviceInfoData.get("isCharging");		
		batteryLevel = (deviceInfoData.get("batteryLevel") == null) ? "" : deviceInfoData.get("batteryLevel");	
		hardwareVersion = (deviceInfoData.get("hardwareVersion") == null) ? "" : deviceInfoData.get("hardwareVersion");
		
		// Reset before being rebuilt, so it always describes only the latest device-info reply.
		deviceInfoShort = "";
		deviceInfoShort += "Bootloader: " + bootloaderVersion + ", ";
		deviceInfoShort += "Firmware: " + firmwareVersion + "\n";
		deviceInfoShort += "USB: " + isUsbConnected + ", ";
		deviceInfoShort += "Charging: " + isCharging + "\n";
		deviceInfoShort += "Battery:" + batteryLevel + ", ";
		deviceInfoShort += "Hardware: " + hardwareVersion + "\n";
		deviceInfoShort += "Track 1: " + isSupportedTrack1 + ", ";
		deviceInfoShort += "Track 2: " + isSupportedTrack2 + "\n";
		deviceInfoShort += "Track 3: " + isSupportedTrack3 + "\n";
		
		String deviceInfo = "";
		deviceInfo += "Bootloader version: " + bootloaderVersion + "\n";		
		deviceInfo += "Firmware version: " + firmwareVersion + "\n";
		deviceInfo += "Is USB Connected: " + isUsbConnected + "\n";
		deviceInfo += "IS Charging: " + isCharging + "\n";
		deviceInfo += "Battery Level:" + batteryLevel + "\n";
		deviceInfo += "Hardware version: " + hardwareVersion + "\n";
		deviceInfo += "Is track 1 supported: " + isSupportedTrack1 + "\n";
		deviceInfo += "Is track 2 supported: " + isSupportedTrack2 + "\n";
		deviceInfo += "Is track 3 supported: " + isSupportedTrack3 + "\n";
		Log.i(TAG, deviceInfo);
		// The receiver gets both the readable text and the controller's raw table.
		if (receiver != null) receiver.onDeviceInfo(deviceInfo, deviceInfoData);
	}

	@Override
	public void onReturnApduResult(boolean isSuccess, String apdu, int apduLength)
	{
		//Event not defined
	}

	@Override
	public void onReturnPowerOffIccResult(boolean isSuccess)
	{
		//Event not defined
	}

	@Override
	public void onReturnPowerOnNfcResult(boolean isSuccess, String atr, int atrLength)
	{
		//Event not defined
	}

	@Override
	public void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength)
	{
		//Event not defined
	}

	@Override
	public void onReturnPowerOffNfcResult(boolean isSuccess)
	{
		//Event not defined
	}

	@Override
	public void onReturnNfcDataResult(NfcDataExchangeStatus isSuccess, String apdu, int apduLength)
	{
		//Event not defined
	}

	@Override
	public void onReturnEmvCardDataResult(boolean isSuccess, String emvCardDataResult)
	{
		//Event not defined
		Log.d(TAG, "onReturnEmvCardDataResult: " + isSuccess);
	}

	@Override
	public void onDeviceHere(boolean isHere) 
	{
		// Event not defined
		Log.d(TAG, "onDeviceHere");
	}

	@Override
	public void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String response) 
	{
		// Event not defined
		Log.d(TAG, "onReturnApduResultWithPkcs7Padding");
	}

	@Override
	public void onReturnEncryptDataResult(String encryptedData, String ksn) 
	{
		// Event not defined
		Log.d(TAG, "onReturnEncryptDataResult");
	}
	
	@Override
	public void onReturnEncryptPinResult(String encryptedPin, String ksn) 
	{
		// Event not defined
		Log.d(TAG, "onReturnEncryptPinResult");
	}

	@Override
	public void onReturnCancelCheckCardResult(boolean isSuccess) 
	{
		// Event not defined	
	}

	

	// /////////////////////////////////////////////////////////////////////////
	// Auxiliar Classes
	// /////////////////////////////////////////////////////////////////////////

	private class ReadyForInitState extends TimerTask
	{
		public ReadyForInitState()
		{

		}

		/**
		 * In mode 333 the task waits for onReturnKsn. It gives up after 20 counted ticks: ticks
		 * fall at 100 ms plus 500 ms steps, so the 21st tick at 10,100 ms moves on to checkCard
		 * anyway. In mode 334 every branch cancels the timer, so it fires once, 100 ms after
		 * scheduling. Any other mode makes the tick do nothing.
		 */
		@Override
		public void run()
		{// polls until the pending serial number or device info request has been answered
			Log.e(TAG, "ReadyForInitState.run - deviceMode: " + deviceMode + " nTries: " + nTries);
			if (deviceMode == 333)
			{
				// The reply has arrived, so the mode goes back to 331 and card checking starts
				// from the timer thread.
				if (!readingInfo)
				{
					deviceMode = 331;
					timerInitialize.cancel();
					checkCard();
				}
				else
				{
					// Each tick while the reply is pending adds one to nTries, up to 20.
					if (nTries < 20)
					{
						nTries++;
					}
					else
					{
						// The mode is 333 in this branch, so the fallback always runs and the
						// other branch is not reached.
						if (deviceMode != 331)
						{
							deviceMode = 331;
							timerInitialize.cancel();
							checkCard();
						}
						else
						{
							Log.e(TAG, "Device already started!");
						}
					}

				}
			}
			else if (deviceMode == 334)
			{
				// Whether or not the device info has arrived, the timer is cancelled.
				// onReturnDeviceInfo delivers the result by itself.
				if (!readingInfo)
				{
					timerInitialize.cancel();
				}
				else
				{
					if (nTries < 20)
					{
						nTries++;
						timerInitialize.cancel();
					}
					else
					{
						timerInitialize.cancel();
					}
				}
			}
		}
	}

}
