/*
 * Wraps a shared ReaderController for a swipe reader and runs one operation per run(), chosen by a
 * numeric mode: start reading, get the KSN, report device info, or nothing. The controller and the
 * decoded card fields are static, so all instances share one controller and the last swipe. Reader
 * callbacks arrive on this class as the listener. They copy decoded fields into static storage for
 * the static getters, and they forward status, errors and plug events to the ICardReader receiver.
 * Expected order: construct, call Initialize() when the Context-only constructor was used, then
 * run(). ClearData() and deleteReader() reset the shared state.
 */
package net.velvezo.cardreader.rambler;

import android.content.Context;

import java.util.HashMap;

import net.galravan.reader.ReaderController;
import net.velvezo.cardreader.manager.CardReaderDevice;
import net.velvezo.cardreader.manager.ICardReader;
import net.velvezo.utils.Log;

public class CardReaderRamblerDevice implements Runnable, 
											ReaderController.ReaderStateChangedListener {

	public static final String TAG = "Rambler";
	private static boolean isDebugging = false;

	/**
	 * Set by deviceInfo() to "Api Version: " plus the controller's API version, and empty until
	 * then.
	 */
	private String deviceInfoShort = "";
	private int deviceMode;
	private boolean deleted = false;
	private boolean prepared;
	private Context context;
	private ICardReader receiver;
	/**
	 * One controller for all instances. Either constructor or run() creates it when it is null.
	 * The instance that creates it passes itself as the listener. deleteReader() sets it back to
	 * null, so the next run() builds a fresh one.
	 */
	private static ReaderController readerController;

	/**
	 * Kept in a static field and sent on as part of deviceInfoShort. ClearData() does not reset
	 * it.
	 */
	private static String apiVersion = "";
	private static String formatId = "";
	/**
	 * The swipe fields that follow are static, so the static getters return the last decode from
	 * any instance. onDecodeCompleted() overwrites all of them, a key missing from the decode map
	 * becomes "", and ClearData() empties them again.
	 */
	private static String maskedPAN = "";
	private static String expiryDate = "";
	private static String cardHolderName = "";
	private static String ksn = "";
	private static String serviceCode = "";
	private static String encTrack1 = "";
	private static String encTrack2 = "";
	private static String encTracks = "";
	private static String track1Length = "";
	private static String track2Length = "";
	/**
	 * Used only in the onWaitingForCardSwipe() log line.
	 */
	private long threadId;
	private static long startid = Thread.currentThread().getId();
	/**
	 * Only onDecodeError() writes this field, setting it to 205. onDecodeCompleted() reports 203
	 * through a local variable of the same name.
	 */
	private static int readStatus = 200;

	public void setThreadId(long threadId){
		this.threadId = threadId;
	}

	public String getDeviceInfoShort() {
		return deviceInfoShort;
	}
	
	public static String getFormatId() {
		return formatId;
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

	public static String getServiceCode() {
		return serviceCode;
	}

	public static String getEncTrack1() {
		return encTrack1;
	}

	public static String getEncTrack2() {
		return encTrack2;
	}

	public static String getEncTracks() {
		return encTracks;
	}

	public static String getTrack1Length() {
		return track1Length;
	}

	public static String getTrack2Length() {
		return track2Length;
	}

	public CardReaderRamblerDevice(int mode, Context context,
			ICardReader receiver) {

		if (readerController == null) {
			readerController = new ReaderController(context, this);
			Log.i("Rambler", "new ReaderController()");
		}

		deviceMode = mode;
		this.context = context;
		prepared = false;
		this.receiver = receiver;
	}

	/**
	 * Sets only the shared controller: deviceMode stays 0 and receiver stays null. Call
	 * Initialize() before run(), otherwise run() falls to the default branch.
	 */
	public CardReaderRamblerDevice(Context context) {
		if (readerController == null) {
			readerController = new ReaderController(context, this);
			Log.i("Rambler", "new ReaderController()");
		}
	}

	/**
	 * Clearing prepared forces the next card check to run prepareReader() again, even if an
	 * earlier run had prepared the reader.
	 */
	public void Initialize(int mode, Context context, ICardReader receiver) {

		deviceMode = mode;
		this.context = context;
		prepared = false;
		this.receiver = receiver;
		deleted = false;
	}

	/**
	 * Clears only the static swipe fields. apiVersion and deviceInfoShort keep their values.
	 */
	public void ClearData() {

		formatId = "";
		maskedPAN = "";
		expiryDate = "";
		cardHolderName = "";
		ksn = "";
		serviceCode = "";
		encTrack1 = "";
		encTrack2 = "";
		encTracks = "";
		track1Length = "";
		track2Length = "";
	}

	public boolean isDevicePlugged() {
		if (readerController != null) {
			Log.e("readerController.isDevicePresent()");
			
			return readerController.isDevicePresent();
		}
		return false;
	}

	/**
	 * Waits 500 ms, turns on device-change detection and caches the outcome in prepared. Any
	 * exception, including an interrupt during the sleep, leaves it false, so deviceCheckCard()
	 * starts nothing.
	 */
	private boolean prepareReader() {
		prepared = false;

		if (readerController == null){ 
			Log.e(TAG, "startReader - ERROR: Driver not ready to proceed");
			
			return prepared;
		}

		try {
			Thread.sleep(500);

			readerController.setDetectDeviceChange(true);
			
			Log.i("Rambler", "setDetectDeviceChange(true)");

			prepared = true;

		} catch (Exception e) {
			Log.e("Rambler", "error starting " + e.toString());
			prepared = false;
		}

		return prepared;
	}

	/**
	 * Waits 500 ms before stopping. Exceptions, including an interrupted sleep, are logged and
	 * swallowed, so callers such as onDecodeCompleted() and onNoDeviceDetected() always continue.
	 */
	public void stopReader() {

		if (readerController == null){
			Log.e("Rambler", "stopReader - ERROR: Driver not ready to proceed");
		}
		else {
			Log.d("Rambler", "Trying to stop the device ...");
			try {
				Thread.sleep(500);
				
				readerController.stopReader();
				
				Log.d("Rambler", "stopReader()");

			} catch (Exception e) {
				Log.d("Rambler", "error stopping the audio " + e.toString());
				Log.d("Rambler", "Exception in calling stopReader()");
			}
		}
	}
	
	public void deleteReader(){
        try {
	    	try{
	    		if(readerController != null) {
	    			readerController.deleteReader();
	    			readerController = null;
	    			
	    			Log.d("Rambler", "deleteReader()");
	    		}
	    		else{
	    			Log.d("Rambler", "reader controller can't be deleted because it is " 
	    			+ ((readerController == null) ? "null" : "already deleted"));
	    		}
	    			 
	    		 // Reset so the next card check runs prepareReader() again. The static controller
	    		 // reference is cleared, so a new one is created on the next run().
	    		 prepared = false;

            }catch (Exception e) {
            	Log.d("Rambler", "error releasing audio en stop " + e.toString());
            }         
            
        } catch (Throwable e) {
            e.printStackTrace();
        }
	}

	private void deviceCheckCard() {

		// The && short-circuits, so prepareReader() runs only when the reader is not yet prepared.
		// If it fails, the method logs and returns without starting the reader.
		if (!prepared && !prepareReader()) {
			Log.d("Rambler", "Driver not ready");
		} else {
			readerController.setIsTaxiPass(false);

			// Idle reader: device info is sent to the receiver before reading starts.
			if (readerController.getReaderState() == ReaderController.ReaderControllerState.STATE_IDLE) {

				deviceInfo();

				readerController.startReader();

				Log.d("Rambler", "startReader()");

			} else {

				// Busy reader: stop it, wait 500 ms, and restart only if it is idle by then.
				// Otherwise the call ends with the reader stopped and nothing started.
				readerController.stopReader();
				Log.d("Rambler", "stopReader()");

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (readerController.getReaderState() == ReaderController.ReaderControllerState.STATE_IDLE) {

					readerController.startReader();

					Log.d("Rambler", "startReader()");
				}
			}
		}
	}

	/**
	 * Blocks the calling thread for about 3 s before checking presence. A null controller counts
	 * as undetected, and that case is reported with the flag true.
	 */
	public void detectDevice() {

		if (receiver != null) {
			receiver.onDeviceDetecting(CardReaderDevice.ANYWHERE_RAMBLER.name());
		}

		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (readerController != null && readerController.isDevicePresent()) {
			if (receiver != null) {
				receiver.onDeviceDetected(CardReaderDevice.ANYWHERE_RAMBLER.name());
			}
		} else {
			if (receiver != null) {
				receiver.onDeviceUndetected(CardReaderDevice.ANYWHERE_RAMBLER.name(), true);
			}
		}
	}

	private void deviceGetKsn() {
		
		// The KSN arrives later through onGetKsnCompleted(), which only logs it.
		readerController.getReaderKsn();
	}

	/**
	 * Always returns true. The receiver gets the text with a null second argument.
	 */
	private boolean deviceInfo() {

		apiVersion = readerController.getReaderAPIVersion();
		deviceInfoShort = "Api Version: " + apiVersion;
		if (receiver != null) {
			receiver.onDeviceInfo(deviceInfoShort, null);
		}
		return true;
	}

	@Override
	public void run() {

		if (readerController == null) {
			readerController = new ReaderController(context, this);
			Log.i("Rambler", "new ReaderController()");
		}

		// Mode codes: 331 checks for a card, 332 does nothing here, 333 requests the KSN and 334
		// sends device info. Any other value, including the 0 left by the Context-only
		// constructor, only logs.
		switch (deviceMode) {
			case 331: // start reader
				deviceCheckCard();
				break;
			case 332: // stop reader
				break;
			case 333: // get KSN
				deviceGetKsn();
				break;
			case 334: // device info
				deviceInfo();
				break;
			default:
				Log.e("Rambler", "This operation is not implemented on this device");
				break;
		}
	}

	@Override
	public void onCardSwipeDetected() {
	}

	@Override
	public void onDecodeCompleted(HashMap<String, String> decodeData) {
        try {

            // Each key is read with a null check, so a missing entry stores "" rather than null.
            formatId = (decodeData.get("formatID") == null) ? "" : decodeData.get("formatID");
            ksn = (decodeData.get("ksn") == null) ? "" : decodeData.get("ksn");
            encTracks = (decodeData.get("encTracks") == null) ? "" : decodeData.get("encTracks");
            encTrack1 = (decodeData.get("encTrack1") == null) ? "" : decodeData.get("encTrack1");
            encTrack2 = (decodeData.get("encTrack2") == null) ? "" : decodeData.get("encTrack2");;
            track1Length = (decodeData.get("track1Length") == null) ? "" : decodeData.get("track1Length");
            track2Length = (decodeData.get("track2Length") == null) ? "" : decodeData.get("track2Length");
            maskedPAN = (decodeData.get("maskedPAN") == null) ? "" : decodeData.get("maskedPAN");
            expiryDate = (decodeData.get("expiryDate") == null) ? "" : decodeData.get("expiryDate");
            serviceCode = (decodeData.get("serviceCode") == null) ? "" : decodeData.get("serviceCode");;
            cardHolderName = (decodeData.get("cardHolderName") == null) ? "" : decodeData.get("cardHolderName");

            // card data is not written to the log
			Log.d("Rambler", "onDecodeCompleted:  formatId: " + formatId);

            // Stopping after a good decode means the next swipe needs another run() in mode 331.
            stopReader();

        } catch (Exception e) {
            Log.d("Rambler", "error - onDecodeCompleted");
        }
        
        // Status 203 is sent even if copying the fields threw. The two string arguments are empty,
        // so the card data is only available through the static getters.
        int readStatus = 203; 
        receiver.onReturnCardData(readStatus, "","");
	
		
	}

	@Override
	public void onDecodeError(ReaderController.DecodeResult decodeResult) {

        String sMsg = "";

        // A communication error is reported as an unplug, and no card-data callback is made.
        if (decodeResult == ReaderController.DecodeResult.DECODE_COMM_ERROR) {            
            receiver.onDeviceUnPlugged();
        } else {
            // Decode results not listed here leave sMsg empty. That only affects the log line,
            // because 205 is reported either way.
            if (decodeResult == ReaderController.DecodeResult.DECODE_CRC_ERROR)
                sMsg = "CRC error";
            else if (decodeResult == ReaderController.DecodeResult.DECODE_SWIPE_FAIL)
                sMsg = "Bad swipe";
            else if (decodeResult == ReaderController.DecodeResult.DECODE_UNKNOWN_ERROR)
                sMsg = "Unknown error";
            
            readStatus = 205;
            receiver.onReturnCardData(readStatus, "", "");

            Log.e("Rambler","error - onDecodeError: " + sMsg);
        }
		
	}


	@Override
	public void onDecodingStart() {
		Log.e("Rambler", "onDecodingStart");
	}

	@Override
	public void onDevicePlugged() {
		Log.e("Rambler", "onDevicePlugged");
		receiver.onDevicePlugged();
	}

	@Override
	public void onDeviceUnplugged() {
		Log.e("Rambler", "onDeviceUnplugged");
		receiver.onDeviceUnPlugged();
	}

	@Override
	public void onError(String message) {
		Log.e("Rambler", "onError " + message);
		// Messages containing "record" or "failed" in any case are only logged. For example,
		// "Audio record failed" is dropped, while "Decode timeout" reaches the receiver with code
		// 100.
		if(!message.toLowerCase().contains("record") && !message.toLowerCase().contains("failed")){
			receiver.onError(100, message);
		}
	}

	@Override
	public void onGetKsnCompleted(String ksn) {

		Log.e("Rambler", "onGetKsnCompleted ksn: " + ksn);
	}

	@Override
	public void onInterrupted() {
		Log.e("Rambler", "onInterrupted");
	}

	@Override
	public void onNoDeviceDetected() {

		Log.e("Rambler", "device not detected");

		// The reader is stopped before the receiver hears about it, so a follow-up call from the
		// receiver starts from a stopped reader.
		stopReader();

		receiver.onDeviceUndetected(CardReaderDevice.ANYWHERE_RAMBLER.name(),true);
	}

	@Override
	public void onTimeout() {

		Log.e("Rambler", "onTimeout");

		receiver.onTimeout();
	}

	@Override
	public void onWaitingForCardSwipe() {
		
		Log.d("Rambler", "onWaitingForCardSwipe - thread: "+ this.threadId);
		
		// In mode 332 reaching this state is only logged. In every other mode the receiver is told
		// the device is ready to read.
		if(deviceMode == 332){
			Log.d("Rambler", "Rambler device detected, Thread Id: " + Thread.currentThread().getId());
		}
		else{
			receiver.onDeviceReady();
			Log.d("Rambler", "continue reading");
		}
	}

	@Override
	public void onWaitingForDevice() {
		Log.e("Rambler", "onWaitingForDevice");
	}
}
