/*
 * Drives a card reader through RoverController and relays its events to an ICardReader receiver. A
 * caller constructs the object or rebinds it with Initialize, then calls run, which picks a swiped
 * or PIN transaction from deviceMode and starts the controller. The controller then calls the
 * listener methods, which store decoded card fields in static fields and report progress, results
 * and errors to the receiver. The controller, card fields and statuses are static, so every
 * instance shares them, and the getters return whatever the last decode stored until ClearData
 * resets it. stopReader stops and deletes the controller and clears the shared reference, so the
 * next start builds a new one.
 */
package net.velvezo.cardreader.rover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import net.galravan.rover.RoverController;
import net.velvezo.cardreader.manager.ICardReader;

public class CardReaderRoverDevice implements Runnable, RoverController.RoverStateChangedListener {

	private final String TAG = "Rover";
	public int action = 0;
	private static boolean detected = false;
	private static String outMsg;
	private Context context;
	private static RoverController roverController;
	private boolean onlineValidation = false;
	private static int FORMAT = 102;
	/**
	 * ClearData rebuilds this from FORMAT in the same way, so it stays the hex form of 102.
	 */
	private static String formatId = Integer.toString(FORMAT, 16);//"66"
	private static String maskedPAN = "";
	private static String expiryDate = "";
	private static String cardHolderName = "";
	/**
	 * Set to true only by a successful startRover in startReader; stopReader does nothing while it
	 * is false, and it is per instance while the controller is shared.
	 */
	private boolean startedRecording;
	// ENC
	private static String ksn = "";
	private static String serviceCode = "";
	private static String encTrack1 = "";
	private static String encTrack2 = "";
	private static String encTrack3 = "";
	private static String pinMsg = "";
	// PIN
	private static String first6Digits = "";
	private static String ksnForEPB = "";
	private static String EPB = "";
	/**
	 * Static although assigned through this in the constructor and Initialize, so the last
	 * assignment decides the mode for every instance's run.
	 */
	private static int deviceMode = 337;
	private static int readStatus = 200;
	private static int paymentStatus = 300;
	private IncomingCallServiceReceiver incomingCallServiceReceiver;
	private String deviceInfoShort = "";
	private ICardReader receiver;

	private static final String INTENT_ACTION_CALL_STATE = "net.galravan.rover.CALL_STATE";  

	public CardReaderRoverDevice(int deviceMode, Context context, ICardReader receiver, boolean continueReading)
	{
		this.deviceMode = deviceMode;
		this.context = context;		
		this.receiver = receiver; 
		Log.d(TAG, "constructor");

		// The controller is built only once and then shared, so a later instance reuses one that
		// was created with an earlier instance as its listener argument.
		if (roverController == null)
		{
			roverController = new RoverController(context,this);
			Log.d(TAG, "Creating reader rover");
		}
		roverController.setDetectDeviceChange(true);

		this.startedRecording = false;
	}	
	
	/**************************************** Getters ****************************************/

	public String getDeviceInfoShort()
	{
		return deviceInfoShort;
	}
	
	public static String getKsnForEPB()
	{
		return ksnForEPB;
	}
	
	public static String getEPB()
	{
		return EPB;
	}

	public static String getFormatId() 
	{
		return formatId;
	}
	
	public static String getMaskedPAN() 
	{
		// For example, "123456" and "7890" give "123456******7890". ClearData resets
		// first6Digits.
		return first6Digits+"******"+maskedPAN;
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
	public static String getEncTrack3() {
		return encTrack3;
	}
	public static int getReadStatus() {
		return readStatus;
	}		
	public static int getPaymentStatus() {
		return paymentStatus;
	}

	public static boolean isDetected() {
		return detected;
	}
	public String getTrack1Length()
	{
		return "0";
	}
	
	/**************************************** APP Interface methods ****************************************/

	/* Method for getting the minimum input parameters */
	public void ICC_SetParams(String amount, int currency)
	{
		//Nothing to do
	}

	/* Method for calling all other specific implementations */
	public void Initialize(int deviceMode, Context context, ICardReader receiver, boolean continueReading)
	{	
		this.deviceMode = deviceMode;
		this.context = context;		
		this.receiver = receiver; 
		this.startedRecording = false;
	}		

	//** RoverController  interface methods **//
	@Override
	public void onWaitingForDevice()
	{
		Log.d(TAG, "onwaitingfordevice ");
		outMsg = "Waiting for device...";
		// receiver is called without a null check here and in onWaitingForCardSwipe, so it must be
		// set before the controller starts, unlike in the error and plug callbacks.
		receiver.onWaitingDevice();
	}
	@Override
	public void onWaitingForCardSwipe()
	{
		outMsg = "Please Swipe Card";
		Log.d(TAG, "onwaitingforcard " + outMsg);
		receiver.onDeviceReady();
	}
	
	@Override
	public void onInterrupted()
	{
		outMsg = "Interrupted";
		Log.e(TAG, outMsg);					
	}
	
	@Override
	public void onDecodingCardData()
	{
		outMsg = "Decoding card data...";
		Log.d(TAG, "onDecodingCardData() " + outMsg);					
	}
	
	@Override
	public void onDecodingEPBData()
	{
		outMsg = "Decoding EPB data...";
		Log.d(TAG, "onDecodingEPBData()");	
	}
	
	@Override
	public void onCardDecodeCompleted(RoverController.TransactionType transType, String first6Digits, String last4Digits, String expiryDate,
				String name , String ksn, String timestamp, String track1, String track2, String track3)
	{
		// The fields are stored before the transaction type is checked, so the getters show this
		// card on every path, including an unsupported type that reports nothing.
		CardReaderRoverDevice.maskedPAN = last4Digits;
		CardReaderRoverDevice.expiryDate = expiryDate;
		CardReaderRoverDevice.cardHolderName = name;
		CardReaderRoverDevice.ksn = ksn;
		CardReaderRoverDevice.encTrack1 = track1;
		CardReaderRoverDevice.encTrack2 = track2;
		CardReaderRoverDevice.encTrack3 = track3;
		CardReaderRoverDevice.first6Digits = first6Digits;
		// Cardholder data (name, expiry date, tracks) is not written to the log
		String message = "Trans type  = "+transType+"\n"+
				"first6D = "+first6Digits+"\n"+
				"last4digits= "+last4Digits+"\n"+
				"ksn= "+ksn+"\n"+
				"timestamp = "+timestamp;
		Log.d(TAG, message);
		// A swiped read finishes here with readStatus 203 and empty key and PIN block. A PIN read
		// only resets the star counter and asks the receiver for PIN entry; its result comes later
		// through onEPBDecodeCompleted.
		if(transType == RoverController.TransactionType.SWIPED_TRANSACTION)
		{
			outMsg = "COMPLETED";
			readStatus = 203;
			receiver.onReturnCardData(readStatus, "", "");
		}
		else if(transType == RoverController.TransactionType.PINNED_TRANSACTION)
		{
			Log.d(TAG, "PIN Entry request....");
			pinMsg = "";
			receiver.ICC_RequestPinEntry(false);
		}
		else
		{
			Log.d(TAG, "Mode not supported");
		}
	}

	@Override
	public void onEPBDecodeCompleted(String ksnForEPB, String epb)
	{
		CardReaderRoverDevice.ksnForEPB = ksnForEPB;
		CardReaderRoverDevice.EPB = epb;
		outMsg = "COMPLETED";
		Log.d(TAG, "onEPBDecodeCompleted ksnForEPB=" + ksnForEPB);					
		
		// Both arguments must be non-null because length() is called on them. For example an empty
		// ksnForEPB with any epb gives false, and the receiver then gets empty strings; both
		// branches set readStatus to 203.
		onlineValidation = (ksnForEPB.length() > 0 && epb.length() > 0); 
		
		Log.d(TAG, "PIN online Validation: " + onlineValidation);
		
		if(onlineValidation == true)
		{
			readStatus = 203;
			receiver.onReturnCardData(readStatus, ksnForEPB, epb);
		}
		else
		{
			readStatus = 203;
			receiver.onReturnCardData(readStatus, "", "");
		}	
	}
	
	@Override
	public void onPinButtonPressed()
	{
		// The callback carries no digit, so only the number of presses is recorded: after four
		// presses the log shows "****". pinMsg is cleared when a PIN transaction is decoded.
		pinMsg += "*";
		Log.e(TAG, pinMsg);	
	}
	
	@Override
	public void onBackButtonPressed()
	{
		outMsg = "onBackButtonPressed";
		Log.e(TAG, outMsg);	
	}
	
	@Override
	public void onCancelButtonPressed()
	{
		String message = "Cancelled by User";
		Log.d(TAG, String.format("%s\n", message));
		
		// Unlike onError and onTimeout, cancelling reports code 100 without calling stopReader.
		if(receiver != null)
		{
			receiver.onError(100, message);
		}
	}
	
	@Override
	public void onEnterButtonPressed()
	{
		Log.d(TAG, "onDecodingEPBData()");
	}
	
	@Override
	public void onError(String errMsg)
	{
		outMsg = String.valueOf(errMsg);
		Log.e(TAG, "onError " + errMsg);	
		// stopReader runs before the receiver hears code 107, so a controller that this instance
		// started is already stopped and deleted when the receiver reacts.
		stopReader();
		if(this.receiver!=null)receiver.onError(107,errMsg);
	}
	
	@Override
	public void onTimeout()
	{
		outMsg = "Timeout";
		Log.e(TAG, outMsg);	
		// The reader is stopped only when a receiver is set, and the timeout reaches the receiver
		// as an unplug event.
		if(receiver != null)
		{
			stopReader();
			receiver.onDeviceUnPlugged();
		}
	}
	
	@Override
	public void onDeviceUnplugged(){
		Log.d(TAG, "onDeviceUnplugged ");
		// Any exception from stopReader is logged so that the receiver is still told about the
		// unplug.
		try{
			stopReader();
		}
		catch(Exception e){
			Log.e(TAG, e.toString());
		}
		if(receiver != null){
			receiver.onDeviceUnPlugged();
		}		
	}
	
	@Override
	public void onNoDeviceDetected() {
		Log.d(TAG, "onNoDeviceDetected");
		
	}
	
	@Override
	public void onDevicePlugged() {
		Log.d(TAG, "onDevicePlugged ");
		if(receiver != null){
			receiver.onDevicePlugged();
		}		
	}

	//** Miscelaneous methods**//
	private void startCallStateService() 
	{
		context.startService(new Intent(INTENT_ACTION_CALL_STATE));
		// The broadcast receiver is registered only once; endCallStateService unregisters it and
		// nulls the field, so a later start registers a fresh one.
		if (incomingCallServiceReceiver == null) 
		{
			incomingCallServiceReceiver = new IncomingCallServiceReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("net.galravan.rover.INCOMING_CALL");
			context.registerReceiver(incomingCallServiceReceiver, filter);
		}
	}

    private void endCallStateService() 
    {
    	context.stopService(new Intent(INTENT_ACTION_CALL_STATE));
    	if (incomingCallServiceReceiver != null) 
    	{
    		context.unregisterReceiver(incomingCallServiceReceiver);
    		incomingCallServiceReceiver = null;
    	}
	}	

	private class IncomingCallServiceReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context ctx, Intent intent) 
		{
			// Stops the shared controller only when it is not idle; an IllegalStateException from
			// the state query or stopRover is caught so the broadcast does not end with an
			// exception. startedRecording is left unchanged here.
			if (intent.getAction().equals("net.galravan.rover.INCOMING_CALL")) 
			{ 
				outMsg = "Incoming call detected!";
				try
				{
					if(roverController.getRoverState() != RoverController.RoverControllerState.STATE_IDLE)
					{
						roverController.stopRover();
					}
				}
				catch(IllegalStateException sEx)
				{
					outMsg = "Invalid state";
					sEx.printStackTrace();
				}
			}
		}
	}  
	
	/**************************************** Cleaners ****************************************/

	public void ClearData() 
	{
		// Resets the card fields and sets readStatus back to 200; ksnForEPB, EPB, pinMsg and
		// paymentStatus keep their values.
		formatId = Integer.toString(FORMAT, 16);
		maskedPAN = "";
		expiryDate = "";
		cardHolderName = "";
		ksn = "";
		serviceCode = "";
		encTrack1 = "";
		encTrack2 = "";
		encTrack3 = "";
		first6Digits = "";
		readStatus = 200;
	}

	public boolean isDevicePlugged() 
	{
		// Returns true without asking the controller, whatever the plug callbacks reported.
		return true;
	}
	
	public void stopReader()
	{
		// Acts only when this instance started the controller. It sleeps one second on the calling
		// thread, stops and deletes the controller and clears the static reference, so the next
		// startReader or run creates a new one. If a step throws, the rest is skipped and
		// startedRecording stays true.
		if(roverController != null && startedRecording)
		{
			try
			{
				Thread.sleep(1000);
				roverController.stopRover();
				roverController.deleteRover();
				roverController = null;
				Log.d(TAG, "stopReader - Audio stopped");
				this.startedRecording = false;					
			}
			catch(Exception sEx)
			{
				Log.d(TAG, "error stoping audion en stop " + sEx.toString());
			}
		}
		else
		{
			Log.e(TAG, "stopReader - ERROR: Driver not ready to proceed");
		}		
	}

	public void destroy()
	{
		try 
		{
			this.finalize();
		}
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
	}

	/**************************************** threaded driver control  ****************************************/
    private boolean startReader(RoverController.TransactionType trnType)
    {
    	// Recreates the controller when stopReader has cleared it, then starts only from
    	// STATE_IDLE. In any other state, or on an exception, startedRecording becomes false, and
    	// the method returns that flag.
    	if (roverController == null)
		{
			roverController = new RoverController(context,this);
			Log.d(TAG, "Creating reader rover");
		}
    	
		boolean success;
		try
		{
			if(roverController.getRoverState() == RoverController.RoverControllerState.STATE_IDLE)
			{
				Log.d(TAG, "Starting Rover");
				roverController.startRover(trnType);
				this.startedRecording = true;
			}
			else
			{
				Log.d(TAG, "Rover not in idle state: "+ roverController.getRoverState());
				this.startedRecording = false;	
			}
			
		}
		catch(Exception sEx)
		{
			Log.d(TAG, "error starting " + sEx.toString());
			this.startedRecording = false;	
		}
		success=startedRecording;

		return success;
	}
	
	@Override
	public void run()
	{
		Log.d(TAG, "run CardReaderRoverDevice");
		if (roverController == null)
		{
			roverController = new RoverController(context,this);
			Log.d(TAG, "Creating reader rover");
		}
		
		// Mode 331 starts a swiped transaction and 336 a PIN transaction, each after sending the
		// receiver placeholder device info; 334 only sends that info. Any other value, including
		// the default 337, is logged and starts nothing.
		switch(deviceMode)
		{
			case 331:
				deviceInfoShort = "Info from the device not available";
				if(receiver != null)
				{
					receiver.onDeviceInfo(deviceInfoShort, null);					
				}
				
				startReader(RoverController.TransactionType.SWIPED_TRANSACTION);
				
				break;
				
			case 334:
				
				deviceInfoShort = "Info from the device not available";
				if(receiver != null)
				{
					receiver.onDeviceInfo(deviceInfoShort, null);					
				}
				
				break;
			case 336:
				deviceInfoShort = "Info from the device not available";
				if(receiver != null)
				{
					receiver.onDeviceInfo(deviceInfoShort, null);					
				}
				
				startReader(RoverController.TransactionType.PINNED_TRANSACTION);
								
				break;
			default:
				Log.e(TAG, "Unsupported swipe mode for Rover device");
				break;
			}
	}	
}
