/*
 * Drives a card reader over either an audio-jack link or a bluetooth link, keeping one current
 * mode that routes each outgoing packet and incoming response to the matching link controller.
 * Public methods check their input, build byte payloads and send CommandPackets. The link
 * controllers call the protected methods back with responses, device commands and events, and each
 * event is posted through a Handler so the listener runs on the thread that built this controller.
 * Amount, cashback, application count and TLV progress are kept between calls, so a device request
 * and the app's answer can arrive in either order. startAudio or startBluetooth must run before
 * commands can go out; otherwise sends report ERROR_COMM_LINK_UNINITIALIZED.
 */
package com.dorvarex.nomad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import com.dorvarex.nomad.protocol.CommandPacket;
import com.dorvarex.nomad.protocol.HexCodec;
import com.dorvarex.nomad.protocol.Packet;
import com.dorvarex.nomad.protocol.ResponsePacket;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The NomadController deals with the Nomad device over audio or bluetooth.
 */
public class NomadController {
		
	// STATUS
	/** Invalid. */
	public static final int CARD_NONE = 0;

	/** Magnetic Stripe Card. */
	public static final int CARD_MCR = 1;

	/** Integrated Circuit Card. */
	public static final int CARD_ICC = 2;

	/** Accidental swipe of card. */
	public static final int CARD_BAD_SWIPE = 3;
	
	// ONLINE PROCESS RESPONSE CODES
	/** Transaction was approved. */
	public static final int ONLINE_APPROVE = 0;

	/** Online processing failed. */
	public static final int ONLINE_FAILED = 1;

	/** Transaction is referred. */
	public static final int ONLINE_REFER = 2;

	/** Transaction is declined. */
	public static final int ONLINE_DENIAL = 3;

	/** Transaction is aborted. */
	public static final int ONLINE_ABORT = 4;

	// PIN RESPONSE
	/** Requesting another chance at PIN entry. */
	public static final int PIN_RESPONSE_RETRY = 0x00;

	/** User cancelled PIN entry. */
	public static final int PIN_RESPONSE_CANCEL = 0x01;

	/** PIN Entry was timed out. */
	public static final int PIN_RESPONSE_TIMEOUT = 0x02;
	
	// PIN RESULT	
	/** PIN Entry was successful. */
	public static final int PIN_RESULT_SUCCESS = 0x00;

	/** PIN Entry has failed. */
	public static final int PIN_RESULT_FAILURE = 0x01;
	
	/** PIN entry should be retried. */
	public static final int PIN_RESULT_RETRY = 0x02;
	
	/** PIN entry cancelled by user. */
	public static final int PIN_RESULT_CANCEL = 0x03;
	
	/** PIN Entry was timed out. */
	public static final int PIN_RESULT_TIMEOUT = 0x04;
	
	// PIN TYPE
	/** PIN is online. */
	public static final int PIN_TYPE_ONLINE = 1000;
	
	/** PIN entered offline but unencrypted. */
	public static final int PIN_TYPE_OFFLINE_PLAIN = 1001;

	/** PIN entered offline and encrypted. */
	public static final int PIN_TYPE_OFFLINE_ENCRYPTED = 1002;
		
	// EMV RESULT
	/** Successful Response. */
	public static final int RESULT_EMV_OK = 0x00;

	/** Successful, signature required. */
	public static final int RESULT_EMV_OK_SIGNATURE_REQUIRED = 0x01;

	/** Error received. */
	public static final int RESULT_ERROR_EMVRSP = -1;

	/** Application Locked / Blocked. */
	public static final int RESULT_ERROR_APPBLOCK = -2;

	/** No Application. */
	public static final int RESULT_ERROR_NOAPP = -3;

	/** User Cancelled. */
	public static final int RESULT_ERROR_USERCANCEL = -4;

	/** Timeout. */
	public static final int RESULT_ERROR_TIMEOUT = -5;

	/** Bad Data. */
	public static final int RESULT_ERROR_EMVDATA = -6;

	/** Application Not Accepted. */
	public static final int RESULT_ERROR_NOTACCEPTED = -7;

	/** Application Declined. */
	public static final int RESULT_ERROR_EMVDECLINE = -8;

	/** Key Expired. */
	public static final int RESULT_ERROR_KEYEXP = -9;

	/** No PIN Pad Present. */
	public static final int RESULT_ERROR_NOPINPAD = -10;

	/** No PIN. */
	public static final int RESULT_ERROR_NOPIN = -11;

	/** CA Public Key Checksum Mismatch. */
	public static final int RESULT_ERROR_CAPKCHECKSUM = -12;

	/** CA Public Key Not Found. */
	public static final int RESULT_ERROR_NOTFOUND = -13;

	/** Missing Data Object(s). */
	public static final int RESULT_ERROR_NODATA = -14;

	/** Data Overflow. */
	public static final int RESULT_ERROR_OVERFLOW = -15;	
	
	/** LOG: No Transaction Log Records. */
	public static final int RESULT_ERROR_NOTRANSLOG = -16;

	/** LOG: No Record. */
	public static final int RESULT_ERROR_NORECORD = -17;

	/** LOG: Entry Not Found. */
	public static final int RESULT_ERROR_NOLOGITEM = -18;

	/** ICC Error: Failed to Reset the ICC. */
	public static final int RESULT_ERROR_ICCRESET = -19;

	/** ICC Error: ICC Command Failed. */
	public static final int RESULT_ERROR_ICCCMD = -20;

	/** ICC Error: Card Blocked. */
	public static final int RESULT_ERROR_ICCBLOCK = -21;

	/** ICC Error: No Record. */
	public static final int RESULT_ERROR_ICCNORECORD = -22;

	/** ICC Error: Status 6985 on GenAC. */
	public static final int RESULT_ERROR_GENAC1_6985 = -23;

	/** Pin Block Error. */
	public static final int RESULT_ERROR_PINBLOCK = -28;

	/** Error Getting the Challenge. */
	public static final int RESULT_ERROR_GETCHALL = -29;
	
	// ERROR
	/** Unknown Error. */
	public static final int ERROR_UNKNOWN = 0x00;
	
	/** Command not available. */
	public static final int ERROR_CMD_NOT_AVAILABLE = 0x01;

	/** Command timed out. */
	public static final int ERROR_TIMEOUT = 0x02;

	/** Device was busy. */
	public static final int ERROR_DEVICE_BUSY = 0x03;

	/** Cash back was not accepted. */
	public static final int ERROR_CASHBACK_NOT_ACCEPTED = 0x04;

	/** Input is out of range. */
	public static final int ERROR_INPUT_OUT_OF_RANGE = 0x05;

	/** Input has an incorrect format. */
	public static final int ERROR_INPUT_INVALID_FORMAT = 0x06;

	/** Input must be greater than zero. */
	public static final int ERROR_INPUT_ZERO_VALUES = 0x07;

	/** Input is not valid. */
	public static final int ERROR_INPUT_INVALID = 0x08;

	/** Unable to start audio. */
	public static final int ERROR_AUDIO_FAIL_TO_START = 0x09;

	/** Invalid function in audio mode. */
	public static final int ERROR_INVALID_FUNCTION_IN_AUDIO_MODE = 0x0A;

	/** Unable to start bluetooth service. */
	public static final int ERROR_BLUETOOTH_FAIL_TO_START = 0x0B;

	/** Invalid function in bluetooth mode. */
	public static final int ERROR_INVALID_FUNCTION_IN_BLUETOOTH_MODE = 0x0C;

	/** Communication link unintialized. */
	public static final int ERROR_COMM_LINK_UNINITIALIZED = 0x0D;
	
	private Context context;
	/**
	 * A Handler built with no Looper argument binds to the Looper of the constructing thread, so
	 * the controller must be created on a thread that has one, and every listener callback runs on
	 * that thread.
	 */
	private Handler mainHandler = new Handler();
	private CommandHandler commandHandler;
	
	private NomadControllerListener listener;
	private BluetoothController bluetoothController;
	private AudioController audioController;
	/**
	 * Created and started in startAudio and stopped in stopAudio; it exists only while audio mode
	 * has been started.
	 */
	private OperativeValidator audioMonitor;
	/**
	 * Registered in startAudio and unregistered in stopAudio; isDevicePresent reads its
	 * headsetPlugged flag only in MODE_AUDIO, so it is never read before startAudio has assigned
	 * it.
	 */
	private HeadsetPlugReceiver headsetReceiver;
    /**
     * tlvTags holds the tags asked for in getTlvList; tlvResults fills with values in the same
     * index order until both lists are the same size.
     */
    private ArrayList<String> tlvTags, tlvResults;
	/**
	 * Music stream volume captured in startAudio and written back in stopAudio, because the
	 * headset receiver changes that volume while audio mode is active.
	 */
	private int savedVolume = 0;
	
	/**
	 * Number of applications last offered by the device; -1 until onRequestSelectApplication runs,
	 * which makes every selection out of range.
	 */
	private int applicationCount = -1;
	/**
	 * Set when the device has asked for an amount (or amount plus cashback) and the app has not
	 * yet answered; setAmount then sends at once instead of only storing the values.
	 */
	private boolean amountRequested = false, cashbackRequested = false;
	/**
	 * The string "0" means "not set"; onRequestSetAmount and onRequestSetAmountAndCashback test
	 * for it to decide between asking the listener and sending the stored values.
	 */
	private String amount = "0", cashback = "0";
    
	/** 
	 * No mode is set, therefore cannot send data to the Nomad device.
	 */
	protected static final int MODE_NONE = 0x00;
	
	/** 
	 * Audio mode. 
	 * @see {@link com.dorvarex.nomad.AudioController}
	 */
	protected static final int MODE_AUDIO = 0x01;
	
	/** 
	 * Bluetooth mode. 
	 * @see {@link com.dorvarex.nomad.BluetoothController}
	 */
	protected static final int MODE_BLUETOOTH = 0x02;
	
	/**
	 * Chooses which link sendCommand, onResponse and handleCommand use; only setMode writes it.
	 */
	private int currentMode;
	
	/**
	 * Initiates the NomadController.
	 * 
	 * @param context
	 * 			App Context is required to interact with the phone. 
	 * @param listener
	 * @see {@link NomadControllerListener}
	 */
	public NomadController(Context context, NomadControllerListener listener) {
		this.context = context;
		this.listener = listener;
		
		// The bluetooth controller is built up front, while the audio controller is built only in
		// startAudio, so audioController stays null until audio mode has been started.
		commandHandler = new CommandHandler(this);
		bluetoothController = new BluetoothController(context, this);
		// Starts with no link, so any command sent before a start method only reports
		// ERROR_COMM_LINK_UNINITIALIZED.
		setMode(MODE_NONE);
	}
	
	/**
	 * Sends a packet over the current link.
	 * In bluetooth mode the result is always true.
	 */
	private boolean sendCommand(Packet packet) {
		// Starts as true so that only the audio link can report a failed send; in MODE_NONE the
		// uninitialized error is posted and true is still returned, which keeps callers from also
		// posting ERROR_DEVICE_BUSY.
		boolean success = true;
		
		if (currentMode == MODE_AUDIO)
			success =  audioController.send(packet);
		else if (currentMode == MODE_BLUETOOTH)
			bluetoothController.send(packet);
		else if (currentMode == MODE_NONE)
			onError(ERROR_COMM_LINK_UNINITIALIZED);
		
		return success;
	}
	
	/**
	 * 
	 * @param mode
	 * 			<b>MODE_NONE</b>, <b>MODE_AUDIO</b>, <b>MODE_BLUETOOTH</b>
	 */
	protected void setMode(int mode) {
		currentMode = mode;
	}
	
	protected void sendSuccessResponse(byte command) {
		// Status 0x00 is the value onResponse treats as an ordinary, non-error reply.
		sendCommand(new ResponsePacket(command, (byte)0x00));
	}

	protected void sendCRCErrorResponse(byte command) {
		sendCommand(new ResponsePacket(command, (byte)0xF0));
	}

	protected void sendWrongLengthResponse(byte command) {
		sendCommand(new ResponsePacket(command, (byte)0xF2));
	}

	/**
	 * 
	 * @param response
	 * 			<b>ResponsePacket</b>
	 */
	protected void onResponse(ResponsePacket response) {
		// The statuses 0xF0 and 0xF2, the same values sendCRCErrorResponse and
		// sendWrongLengthResponse send, skip normal response handling: audio gets the raw data
		// back and bluetooth gets its error path.
		if (response.getStatus() == (byte)0xF0 || response.getStatus() == (byte)0xF2) {
			if (currentMode == MODE_AUDIO)
				audioController.handleData(response.getData());
			else if (currentMode == MODE_BLUETOOTH)
				bluetoothController.handleErrorResponse();
		}
		else {
			if (currentMode == MODE_AUDIO)
				audioController.handleResponse(response);
			else if (currentMode == MODE_BLUETOOTH)
				bluetoothController.handleResponse(response);

			// Status 0xF1 is first handed to the link like any other response and only then
			// reported to the listener as ERROR_CMD_NOT_AVAILABLE.
			if (response.getStatus() == (byte)0xF1)
				onError(ERROR_CMD_NOT_AVAILABLE);
		}
	}
	
	protected void sendAmountAndCashack() {
		// Converts both decimal strings to whole cents; for example amount "12.5" splits into "12"
		// and "5", the decimal pads to "50", "1250" parses to 1250, and the first four bytes
		// become 0x00 0x00 0x04 0xE2.
		String buildAmount = amount,
			   buildCashback = cashback;
		
		int decLoc = buildAmount.indexOf(".");
		String buildValue = buildAmount, buildDecimal = "00";
		if (decLoc != -1) {
			buildValue = buildAmount.substring(0, decLoc);
			buildDecimal = buildAmount.substring(decLoc + 1);
		}

		// An amount with no decimal point keeps "00", so "7" becomes 700; a single decimal digit
		// gets a trailing zero.
		while (buildDecimal.length() < 2)
			buildDecimal = buildDecimal + "0";
		
		long valueOfAmount = Long.parseLong(buildValue + buildDecimal);
		byte[] data = new byte[8];
		
		// Big-endian 32-bit encoding; only the low 32 bits of the parsed long reach the device.
		data[0] = (byte)((valueOfAmount >> 24) & 0xFF);
		data[1] = (byte)((valueOfAmount >> 16) & 0xFF);
		data[2] = (byte)((valueOfAmount >> 8) & 0xFF);
		data[3] = (byte)(valueOfAmount & 0xFF);
		
		decLoc = buildCashback.indexOf(".");
		buildValue = buildCashback; 
		buildDecimal = "00";
		if (decLoc != -1) {
			buildValue = buildCashback.substring(0, decLoc);
			buildDecimal = buildCashback.substring(decLoc + 1);
		}

		while (buildDecimal.length() < 2)
			buildDecimal = buildDecimal + "0";
		
		long valueOfCashback = Long.parseLong(buildValue + buildDecimal);
		data[4] = (byte)((valueOfCashback >> 24) & 0xFF);
		data[5] = (byte)((valueOfCashback >> 16) & 0xFF);
		data[6] = (byte)((valueOfCashback >> 8) & 0xFF);
		data[7] = (byte)(valueOfCashback & 0xFF);
		
		// Only notifies the listener; the packet is still sent whether or not a device appears
		// present.
		if (!isDevicePresent())
			onNoDeviceDetected();
		
		sendCommand(new CommandPacket((byte) 4, data));
		
		// Clears the stored values and request flags after sending, so the next device request
		// asks the listener again.
		amount = "0";
		cashback = "0";
		amountRequested = false;
		cashbackRequested = false;
	}
	
	protected void retrieveTlvList() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		// Starts at the number of values already received, so after a partial reply only the
		// remaining tags are requested again.
		for (int i = tlvResults.size(); i < tlvTags.size(); i++) {
			String tag = tlvTags.get(i);
			
			// Pads each hex tag to four characters, so "9F" becomes "009F" and encodes as the two
			// bytes 0x00 0x9F; tags longer than four characters are sent as they are.
			while (tag.length() < 4)
				tag = "0" + tag;
			
			byte[] tagArr = HexCodec.toBytes(tag);
			out.write(tagArr, 0, tagArr.length);
		}
		
		if (!isDevicePresent())
			onNoDeviceDetected();
		
		sendCommand(new CommandPacket((byte) 62, out.toByteArray()));
	}
	
	/**
	 * Needs getTlvList to have set tlvTags and tlvResults first, since both stay null until then.
	 */
	protected void tlvListRetrieved(ArrayList<String> list) {
		for (int i = 0; i < list.size(); i++)
			tlvResults.add(list.get(i));
		
		// Values are paired with tags by index; a tag listed twice keeps only its later value in
		// the Hashtable, and a null value would make Hashtable.put throw.
		if (tlvResults.size() == tlvTags.size()) {
			Hashtable<String, String> table = new Hashtable<String, String>();
			
			for (int i = 0; i < tlvResults.size(); i++)
				table.put(tlvTags.get(i), tlvResults.get(i));
			
			onReturnTlvList(table);
		}
		else if (tlvResults.size() > tlvTags.size())
			onError(ERROR_UNKNOWN);
		else
			retrieveTlvList();
	}
	
	/**
	 * 
	 * @param cmd
	 */
	protected void handleCommand(CommandPacket cmd) {
		// The active link's prepareReceive runs before the command is dispatched; in MODE_NONE the
		// command is still passed to the CommandHandler.
		if (currentMode == MODE_AUDIO)
			audioController.prepareReceive();
		else if (currentMode == MODE_BLUETOOTH)
			bluetoothController.prepareReceive();
		
		commandHandler.handle(cmd);
	}

	protected void onPowerUpSuccess() {
		mainHandler.post(new Runnable() {			
			@Override
			public void run() {
				listener.onPowerUpSuccess();
			}
		});
	}

	protected void onAudioStarted() {
		mainHandler.post(new Runnable() {			
			@Override
			public void run() {
				listener.onAudioStarted();
			}
		});
	}
	
	protected void onBluetoothDetected() {
		mainHandler.post(new Runnable() {			
			@Override
			public void run() {
				listener.onBluetoothDetected();
			}
		});
	}
	
	protected void onBluetoothConnected() {
		mainHandler.post(new Runnable() {			
			@Override
			public void run() {
				listener.onBluetoothConnected();
			}
		});
	}
	
	protected void onBluetoothDisconnected() {
		// The mode is cleared at once, before the listener hears of it, so commands issued from
		// the callback report ERROR_COMM_LINK_UNINITIALIZED.
		setMode(MODE_NONE);
		
		mainHandler.post(new Runnable() {			
			@Override
			public void run() {
				listener.onBluetoothDisconnected();
			}
		});
	}
	
	/**
	 * 
	 * @param cardType
	 */
	protected void onReturnCheckCardResult(int cardType) {
		// Passes a null table, so listeners must allow dataTable to be null.
		onReturnCheckCardResult(cardType, null);
	}

	/**
	 * 
	 * @param cardType
	 * @param dataTable
	 */
	protected void onReturnCheckCardResult(final int cardType, final Hashtable<String, String> dataTable) {
		mainHandler.post(new Runnable() {			
			@Override
			public void run() {
				listener.onReturnCheckCardResult(cardType, dataTable);
			}
		});
	}
	
	protected void onRequestSelectApplication(final int numberOfapps, final List<Application> list) {
		// The bound used by selectApplication comes from the list's size, not from numberOfapps.
		applicationCount = list.size();
		
		mainHandler.post(new Runnable() {			
			@Override
			public void run() {
				listener.onRequestSelectApplication(numberOfapps, list);
			}
		});
	}
	
	protected void onReturnDeviceInfo(final int result, final String appVersion, final String nomadVersion, final String batteryLevel) {
		mainHandler.post(new Runnable() {			
			@Override
			public void run() {
				listener.onReturnDeviceInfo(result, appVersion, nomadVersion, batteryLevel);
			}
		});
	}
	
	protected void onRequestSetAmount() {
		// With nothing stored, the request is flagged and passed to the listener, and setAmount
		// later sends the answer; with only an amount stored, it is sent at once.
		if (amount.equals("0") && cashback.equals("0")) {
			amountRequested = true;
			
			mainHandler.post(new Runnable() {			
				@Override
				public void run() {
					listener.onRequestSetAmount();
				}
			});
		}
		else if (!cashback.equals("0")) {
			// A stored cashback is refused here; the empty payload with the same command code that
			// cancelSetAmount sends answers the device's request.
			onError(ERROR_CASHBACK_NOT_ACCEPTED);
			sendCommand(new CommandPacket((byte) 4, new byte[]{}));
		}
		else
			sendAmountAndCashack();
	}

	protected void onRequestSetAmountAndCashback() {
		// Unlike onRequestSetAmount, any stored amount or cashback is accepted and sent straight
		// away.
		if (amount.equals("0") && cashback.equals("0")) {
			cashbackRequested = true;
			
			mainHandler.post(new Runnable() {			
				@Override
				public void run() {
					listener.onRequestSetAmountAndCashback();
				}
			});
		}
		else
			sendAmountAndCashack();
	}

	/**
	 * 
	 * @param pinType
	 */
	protected void onRequestPinEntry(final int pinType) {
		mainHandler.post(new Runnable() {			
			@Override
			public void run() {
				listener.onRequestPinEntry(pinType);
			}
		});
	}
	
	/**
	 * 
	 * @param pinResult
	 * @param tries
	 */
	protected void onReturnPinEntryResult(int pinResult, int tries) {
		// Empty strings stand in for the PIN block and KSN when the result carries none.
		onReturnPinEntryResult(pinResult, tries, "", "");
	}

	/**
	 * 
	 * @param pinResult
	 * @param tries
	 * @param pinBlock
	 * @param ksn
	 */
	protected void onReturnPinEntryResult(final int pinResult, final int tries, final String pinBlock, final String ksn) {
		mainHandler.post(new Runnable() {			
			@Override
			public void run() {
				listener.onReturnPinEntryResult(pinResult, tries, pinBlock, ksn);
			}
		});
	}
	
	protected void onRequestOnlineProcess() {
		mainHandler.post(new Runnable() {			
			@Override
			public void run() {
				listener.onRequestOnlineProcess();
			}
		});
	}
	
	/**
	 * 
	 * @param result
	 * @param adviceRequired
	 */
	protected void onReturnTransactionResult(final int result, final boolean adviceRequired) {
		mainHandler.post(new Runnable() {			
			@Override
			public void run() {
				listener.onReturnTransactionResult(result, adviceRequired);
			}
		});
	}
	
	protected void onReturnClearTransactionLogResult(final boolean result) {
		mainHandler.post(new Runnable() {			
			@Override
			public void run() {
				listener.onReturnClearTransactionLogResult(result);
			}
		});
	}
	
	/**
	 * 
	 * @param tlvList
	 */
	protected void onReturnTlvList(final Hashtable<String, String> tlvList) {
		mainHandler.post(new Runnable() {			
			@Override
			public void run() {
				listener.onReturnTlvList(tlvList);
			}
		});
	}
	
	/**
	 * 
	 * @param scriptResult
	 */
	protected void onReturnScriptResult(final String scriptResult) {
		mainHandler.post(new Runnable() {			
			@Override
			public void run() {
				listener.onReturnScriptResult(scriptResult);
			}
		});
	}
	
	/**
	 * 
	 * @param pan
	 */
	protected void onRequestReferProcess(final String pan) {
		mainHandler.post(new Runnable() {			
			@Override
			public void run() {
				listener.onRequestReferProcess(pan);
			}
		});
	}

	protected void onRequestAdviceProcess() {
		mainHandler.post(new Runnable() {			
			@Override
			public void run() {
				listener.onRequestAdviceProcess();
			}
		});
	}
	
	protected void onRequestFinalConfirm() {
		mainHandler.post(new Runnable() {			
			@Override
			public void run() {
				listener.onRequestFinalConfirm();
			}
		});
	}
	
	protected void onNoDeviceDetected() {
		mainHandler.post(new Runnable() {			
			@Override
			public void run() {
				listener.onNoDeviceDetected();
			}
		});
	}
	
	protected void onDevicePlugged() {
		mainHandler.post(new Runnable() {			
			@Override
			public void run() {
				listener.onDevicePlugged();
			}
		});
	}
	
	protected void onDeviceUnplugged() {
		mainHandler.post(new Runnable() {			
			@Override
			public void run() {
				listener.onDeviceUnplugged();
			}
		});
	}
	
	/**
	 * 
	 * @param error
	 */
	protected void onError(final int error) {
		mainHandler.post(new Runnable() {			
			@Override
			public void run() {
				listener.onError(error);
			}
		});
	}
	
	protected void onCommunicationError() {
		mainHandler.post(new Runnable() {			
			@Override
			public void run() {
				listener.onCommunicationError();
			}
		});
	}
	
	protected void onAutoPowerDown() {
		mainHandler.post(new Runnable() {			
			@Override
			public void run() {
				listener.onAutoPowerDown();
			}
		});
	}
	
	protected void pausePlayer() {
		audioController.pause();
	}
	
	protected void resumePlayer() {
		audioController.resume();
	}
	
	/**
	 * 
	 * @see {@link #onPowerUpSuccess()}
	 */
	public void powerUp() {
		// Power-up is handled only on the audio link; the request flags are cleared first so a
		// stale amount request cannot be answered in the new session.
		if (currentMode == MODE_AUDIO) {
			if (!isDevicePresent())
				onNoDeviceDetected();
			
			amountRequested = false;
			cashbackRequested = false;
			audioController.powerUp();
		}
		else if (currentMode == MODE_BLUETOOTH)
			onError(ERROR_INVALID_FUNCTION_IN_BLUETOOTH_MODE);
		else
			onError(ERROR_COMM_LINK_UNINITIALIZED);
	}

	public void powerDown() {
		if (currentMode == MODE_AUDIO) {
			if (!isDevicePresent())
				onNoDeviceDetected();

			audioController.powerDown();
		}
		else if (currentMode == MODE_BLUETOOTH)
			bluetoothController.stop();
		else
			onError(ERROR_COMM_LINK_UNINITIALIZED);
	}
	
	/**
	 * 
	 * @see {@link NomadControllerListener#onReturnDeviceInfo(int, String, String, String)}
	 */
	public void getDeviceInfo() {
		if (!isDevicePresent())
			onNoDeviceDetected();
		
		// A null payload is passed, unlike the empty arrays other commands use; CommandPacket
		// decides how that is encoded.
		sendCommand(new CommandPacket((byte) 8, null));
	}
	
	/**
	 * 
	 * @param amount
	 */
	public void setAmount(String amount) {
		setAmount(amount, "0");
	}
	
	/**
	 * 
	 * @param amount
	 * @param cashback
	 */
	public void setAmount(String amount, String cashback) {
		// Empty strings are read as zero before the format check.
		if (amount.equals(""))
			amount = "0";
		
		if (cashback.equals(""))
			cashback = "0";
		
		if (Pattern.matches("", amount) && Pattern.matches("", cashback)) {
			double dAmount, dCashback;
			
			dAmount = Double.parseDouble(amount);
			// Each value must lie from 0 to 10,000,000 inclusive; any rejected input also cancels
			// a pending device request so the device is not left waiting.
			if (dAmount < 0 || dAmount > 10000000) {
				onError(ERROR_INPUT_OUT_OF_RANGE);
				if (amountRequested || cashbackRequested)
					cancelSetAmount();
				
				return;
			}
			
			dCashback = Double.parseDouble(cashback);
			if (dCashback < 0 || dCashback > 10000000) {
				onError(ERROR_INPUT_OUT_OF_RANGE);
				if (amountRequested || cashbackRequested)
					cancelSetAmount();
				
				return;
			}
			
			// A transaction with both values zero is refused, since "0" is also the "not set"
			// marker for the stored fields.
			if (dAmount == 0 && dCashback == 0) {
				onError(ERROR_INPUT_ZERO_VALUES);
				if (amountRequested || cashbackRequested)
					cancelSetAmount();
				
				return;
			}
			
			// A zero value is stored as "0" whatever its spelling, so "0.00" reads as not set in
			// onRequestSetAmount.
			this.amount = dAmount == 0 ? "0" : amount;
			this.cashback = dCashback == 0 ? "0" : cashback;
			
			// When the device has not asked yet, the values are only stored, and the next
			// onRequestSetAmount or onRequestSetAmountAndCashback sends them.
			if (cashbackRequested)
				sendAmountAndCashack();
			else if (amountRequested) {
				// This tests the cashback argument string, not the stored field, so only the exact
				// text "0" (or an empty string, already turned into "0") counts as no cashback
				// here.
				if (cashback.equals("0"))
					sendAmountAndCashack();
				else {
					onError(ERROR_CASHBACK_NOT_ACCEPTED);	
					cancelSetAmount();
				}
			}
		}
		else {
			onError(ERROR_INPUT_INVALID_FORMAT);
			if (amountRequested || cashbackRequested)
				cancelSetAmount();
		}
	}
	
	/**
	 * Cancel a setAmount request.
	 */
	public void cancelSetAmount() {
		if (!isDevicePresent())
			onNoDeviceDetected();
		
		amountRequested = false;
		cashbackRequested = false;
		amount = "0";
		cashback = "0";
		
		// The empty payload with the amount command code is what marks the request as cancelled;
		// pending state is cleared before sending, whether or not the send succeeds.
		if (!sendCommand(new CommandPacket((byte) 4, new byte[]{})))
			onError(ERROR_DEVICE_BUSY);
	}
	
	/**
	 * Start checking card.
	 * 
	 * @see {@link #onReturnCheckCardResult(int, Hashtable)}
	 */
	public void checkCard() {
		if (!isDevicePresent())
			onNoDeviceDetected();
		
		if (!sendCommand(new CommandPacket((byte) 122, null)))
			onError(ERROR_DEVICE_BUSY);
	}
	
	/**
	 * 
	 * @param transNo
	 */
	public void startEmv(int transNo) {
		// Numbers from 0 to 1,000,000,000 inclusive pass; others are refused before anything is
		// sent.
		if (transNo < 0 || transNo > 1000000000) {
			onError(ERROR_INPUT_OUT_OF_RANGE);
			return;
		}
		
		if (!isDevicePresent())
			onNoDeviceDetected();
		
		// The command goes out with an empty payload.
		byte[] data = new byte[]{};
		if (!sendCommand(new CommandPacket((byte) 30, data)))
			onError(ERROR_DEVICE_BUSY);
	}
	
    /**
     * Start retrieving the values of the given tags.
     * 
     * @param tlvTagsBuilder
     * 	Tags as Strings in HEX format
     *
     * @see {@link #onReturnTlvList(Hashtable)}
     */
    public void getTlvList(ArrayList<String> tlvTagsBuilder) {
    	// A null or empty tag list returns without any callback or error.
    	if (tlvTagsBuilder == null || tlvTagsBuilder.size() == 0)
    		return;
    	
    	// Keeps the caller's list itself, so changing it before onReturnTlvList fires changes
    	// which tags are matched.
    	tlvTags = tlvTagsBuilder;
    	tlvResults = new ArrayList<String>();
    	retrieveTlvList();
    }

	public void getScriptResult() {
		if (!isDevicePresent())
			onNoDeviceDetected();
		
		if (!sendCommand(new CommandPacket((byte) 72, null)))
			onError(ERROR_DEVICE_BUSY);
	}
	
	public void clearTransactionLog() {
		if (!isDevicePresent())
			onNoDeviceDetected();
		
		if (!sendCommand(new CommandPacket((byte) 82, null)))
			onError(ERROR_DEVICE_BUSY);
	}

	/**
	 * 
	 * @param selection
	 */
	public void selectApplication(int selection) {
		// Valid selections run from 0 to applicationCount - 1; for example, with three offered
		// applications, 2 is sent as {0, 0, 0, 2}.
		if (selection >= 0 && selection < applicationCount) {
			if (!isDevicePresent())
				onNoDeviceDetected();
			
			byte[] data;
			data = new byte[4];
			data[0] = (byte)(selection >>> 24);
			data[1] = (byte)(selection >> 16);
			data[2] = (byte)(selection >> 8);
			data[3] = (byte)selection;
			
			if (!sendCommand(new CommandPacket((byte) 6, data)))
				onError(ERROR_DEVICE_BUSY);
		}
		else {
			onError(ERROR_INPUT_OUT_OF_RANGE);
			// An out-of-range selection is also answered with a cancel, so the device is not left
			// waiting for a choice.
			cancelSelectApplication();
		}
	}
	
	public void cancelSelectApplication() {
		if (!isDevicePresent())
			onNoDeviceDetected();
		
		// An empty payload on the selection command code is the cancel form; a selection always
		// carries four bytes.
		if (!sendCommand(new CommandPacket((byte) 6, new byte[0])))
			onError(ERROR_DEVICE_BUSY);
	}
	
	/**
	 * 
	 * @param response
	 */
	public void retryPinEntry(int response) {
		if (!isDevicePresent())
			onNoDeviceDetected();
		
		byte[] data;
		
		switch (response) {
			// Retry sends four zero bytes, while cancel, timeout and any unknown value send an
			// empty payload.
			case PIN_RESPONSE_RETRY:
				data = new byte[4];
				break;
				
			case PIN_RESPONSE_CANCEL:
				data = new byte[]{};
				break;
				
			case PIN_RESPONSE_TIMEOUT:
				data = new byte[]{};
				break;
				
			default:
				data = new byte[]{};
				// An unknown response value is reported but still sent, as an empty payload.
				onError(ERROR_INPUT_INVALID);
		}
		
		if (!sendCommand(new CommandPacket((byte) 10, data)))
			onError(ERROR_DEVICE_BUSY);
	}
	
	/**
	 * 
	 * @param result
	 * @param emvData
	 */
	public void sendOnlineProcessResult(int result, Hashtable<String, String> emvData) {
		if (!isDevicePresent())
			onNoDeviceDetected();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		// The result code comes first as four big-endian bytes; ByteArrayOutputStream.write(int)
		// keeps only the low eight bits of each value.
		out.write((byte)(result >>> 24));
		out.write((byte)(result >> 16) & 0xFF);
		out.write((byte)(result >> 8) & 0xFF);
		out.write((byte)result & 0xFF);
		
		if (emvData != null) {
			// Each entry is written as tag, two-byte big-endian length, value; for example tag
			// "8A" with value "3030" becomes 00 8A 00 02 30 30. Hashtable enumeration order is
			// unspecified, so the tag order on the wire can vary.
			Enumeration<String> list = emvData.keys();
			while (list.hasMoreElements()) {
				String tag = list.nextElement();
				String value = emvData.get(tag);
				
				while (tag.length() < 4)
	    			tag = "0" + tag;

				byte[] tagArr = HexCodec.toBytes(tag);
				byte[] valueArr = HexCodec.toBytes(value);
				byte[] size = new byte[]{(byte)(valueArr.length >> 8), (byte)valueArr.length};

    			out.write(tagArr, 0, tagArr.length);
    			out.write(size, 0, size.length);
    			out.write(valueArr, 0, valueArr.length);
			}
		}
		
		if (!sendCommand(new CommandPacket((byte) 12, out.toByteArray())))
			onError(ERROR_DEVICE_BUSY);
	}
	
	/**
	 * 
	 * @param approveOrDecline
	 */
	public void sendReferProcessResult(boolean approveOrDecline) {
		// Approve is sent as 1 and decline as 2 in the last byte of a four-byte big-endian value.
		int decision = approveOrDecline ? 1 : 2;
		
		if (!isDevicePresent())
			onNoDeviceDetected();

		byte[] data = new byte[]{0, 0, 0, (byte)decision};
		
		if (!sendCommand(new CommandPacket((byte) 74, data)))
			onError(ERROR_DEVICE_BUSY);
	}
	
	public void sendAdviceProcessResult() {
		if (!isDevicePresent())
			onNoDeviceDetected();
		
		byte[] data = new byte[]{0, 0, 0, 0};
		
		if (!sendCommand(new CommandPacket((byte) 76, data)))
			onError(ERROR_DEVICE_BUSY);
	}
	
	/**
	 * 
	 * @param confirm
	 */
	public void finalConfirm(boolean confirm) {
		if (!isDevicePresent())
			onNoDeviceDetected();
		
		byte[] data;
		
		// Same convention as retryPinEntry: four zero bytes confirm and an empty payload declines.
		if (confirm)
			data = new byte[4];
		else
			data = new byte[]{};
		
		if (!sendCommand(new CommandPacket((byte) 100, data)))
			onError(ERROR_DEVICE_BUSY);
	}
	
	public boolean isDevicePresent() {
		// Bluetooth mode always counts as present; audio mode counts only while the receiver has
		// seen a headset with a microphone, and in MODE_NONE nothing is present.
		return (currentMode == MODE_AUDIO && headsetReceiver.headsetPlugged) || currentMode == MODE_BLUETOOTH;
	}
	
	/**
	 * 
	 * @return
	 * 			<b>String</b>
	 */
	public String getApiVersion() {
		return "2.1.1";
	}

    /**
     * Start the AudioMode feature
     *
     * @see {@link #onAudioStarted()}
     *
     * @see {@link #onError(int)}
     * @see {@link #ERROR_INVALID_FUNCTION_IN_BLUETOOTH_MODE}
     * @see {@link #ERROR_AUDIO_FAIL_TO_START}
     */
	public void startAudio() {
		// Audio can start only from MODE_NONE; a second call while audio is active does nothing
		// and posts no error.
		if (currentMode == MODE_NONE) {
			try {
				audioController = new AudioController(this);
				audioMonitor = new OperativeValidator(this);
				
				AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				// The volume is saved before the receiver is registered, because the receiver's
				// first event already changes the music volume.
				savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				
				IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		
				headsetReceiver = new HeadsetPlugReceiver(this);
				// The first ACTION_HEADSET_PLUG event after registration reports the current jack
				// state, which the receiver tells apart through its initialEvent flag.
				context.registerReceiver(headsetReceiver, receiverFilter);

				audioController.resume();
				audioMonitor.start();
				
				// The mode switches only after every step has succeeded; any exception above
				// leaves the mode at MODE_NONE and reports ERROR_AUDIO_FAIL_TO_START.
				setMode(MODE_AUDIO);
				onAudioStarted();
			}
			catch (Exception e) {
				onError(ERROR_AUDIO_FAIL_TO_START);
			}
		}
		else if (currentMode == MODE_BLUETOOTH)
			onError(ERROR_INVALID_FUNCTION_IN_BLUETOOTH_MODE);
	}
	
	/**
	 * Stop the audio feature
	 * 
	 * @see {@link #onError(int)}
	 * @see {@link #ERROR_INVALID_FUNCTION_IN_BLUETOOTH_MODE}
	 * @see {@link #ERROR_COMM_LINK_UNINITIALIZED}
	 */
	public void stopAudio() {
		if (currentMode == MODE_AUDIO) {
			audioMonitor.stop();
			context.unregisterReceiver(headsetReceiver);

			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			// Puts back the volume saved in startAudio, undoing the changes the headset receiver
			// made.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);

			setMode(MODE_NONE);
		}
		else if (currentMode == MODE_BLUETOOTH) {
			onError(ERROR_INVALID_FUNCTION_IN_BLUETOOTH_MODE);
		}
		else {
			onError(ERROR_COMM_LINK_UNINITIALIZED);
		}
	}
	
	/**
	 * Start the bluetooth mode and look for the given devices.
	 *
     * @see {@link #onError(int)}
     * @see {@link #ERROR_INVALID_FUNCTION_IN_AUDIO_MODE}
	 */
	public void startBluetooth(String[] names) {
		if (currentMode == MODE_NONE) {
			// The mode is set before starting the controller, so callbacks raised while it starts
			// already see bluetooth mode; a second call in bluetooth mode does nothing.
			setMode(MODE_BLUETOOTH);
			bluetoothController.start(names);
		}
		else if (currentMode == MODE_AUDIO)
			onError(ERROR_INVALID_FUNCTION_IN_AUDIO_MODE);
	}
	
	/**
	 * Stop the bluetooth mode.
	 *
	 * @see {@link #onError(int)}
	 * @see {@link #ERROR_INVALID_FUNCTION_IN_AUDIO_MODE}
	 * @see {@link #ERROR_COMM_LINK_UNINITIALIZED}
	 */
	public void stopBluetooth() {
		if (currentMode == MODE_BLUETOOTH) {
			bluetoothController.stop();
			setMode(MODE_NONE);
		}
		else if (currentMode == MODE_AUDIO)
			onError(ERROR_INVALID_FUNCTION_IN_AUDIO_MODE);
		else
			onError(ERROR_COMM_LINK_UNINITIALIZED);
	}
	
	/**
	 * Every method is called through mainHandler, on the thread that constructed the
	 * NomadController, never directly from the link controllers' threads.
	 */
	public interface NomadControllerListener {

		void onPowerUpSuccess();
		
		void onAudioStarted();
		
		void onBluetoothDetected();
		
		void onBluetoothConnected();
		
		void onBluetoothDisconnected();

		
		void onReturnCheckCardResult(int cardType, Hashtable<String, String> dataTable);
		
		void onRequestSelectApplication(int count, List<Application> list);
		
		/**
		 * Callback for getDeviceInfo
		 */
		void onReturnDeviceInfo(int result, String appVersion, String nomadVersion, String batteryLevel);
		
		void onReturnTransactionResult(int result, boolean adviceRequired);
		
		void onReturnClearTransactionLogResult(boolean result);

		void onReturnPinEntryResult(int pinResult, int tries, String pinBlock, String ksn);
				
		void onReturnTlvList(Hashtable<String, String> tlvList);
		
		void onReturnScriptResult(String scriptResult);
		
		void onRequestSetAmount();

		void onRequestSetAmountAndCashback();
	
		void onRequestPinEntry(int pinType);

		void onRequestOnlineProcess();

		void onRequestReferProcess(String pan);

		void onRequestAdviceProcess();

		void onRequestFinalConfirm();

		void onNoDeviceDetected();

		void onDevicePlugged();
		
		void onDeviceUnplugged();
		
		void onError(int error);
		
		void onCommunicationError();
		
		void onAutoPowerDown();
	}
	
	/**
	 * BroadcastReceiver to determine audio device connectivity
	 */
	final class HeadsetPlugReceiver extends BroadcastReceiver {
		/**
		 * initialEvent stays true only until the first event is handled, so the unplugged state
		 * found at registration is reported as no device rather than as an unplug.
		 */
		private boolean headsetPlugged = false, initialEvent = true;
        private NomadController controller;
        
        private HeadsetPlugReceiver(NomadController controller) {
        	this.controller = controller;
        }

		@Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				int state = intent.getExtras().getInt("state");
				int microphone = intent.getExtras().getInt("microphone");
				// A jack counts as the device only when it is plugged in and reports a microphone;
				// a plugged-in headset without one reads as unplugged.
				headsetPlugged = state != 0 ? (microphone != 0 ) : false;
				
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				if (headsetPlugged) {
					controller.onDevicePlugged();

					// Some device models get the maximum music volume minus 2 or minus 1 and all
					// others get the maximum, as the link level for the plugged-in device.
					if (Build.MODEL.equalsIgnoreCase("milestone") || Build.MODEL.equalsIgnoreCase("") || Build.MODEL.equalsIgnoreCase("DROID RAZR"))
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 2, 0);
					else if (Build.MANUFACTURER.equalsIgnoreCase("motorola") || Build.MODEL.equalsIgnoreCase("Galaxy Nexus"))
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 1, 0);
					else
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
				}
				else {
					if (initialEvent)
						controller.onNoDeviceDetected();
					else
						controller.onDeviceUnplugged();
					
					// Volume drops to zero whenever the device is absent, including on the first
					// event after registration.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				}
				
				initialEvent = false;
            }
        }
    }
}
