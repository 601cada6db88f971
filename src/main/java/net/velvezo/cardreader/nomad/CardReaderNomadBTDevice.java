/*
 * Drives a Bluetooth card reader through WisePadController and passes its events on to an
 * ICardReader receiver. The constructor calls Initialize, which stores the mode, context, receiver
 * and device name and builds a controller. run() then gives its thread a Looper and posts a
 * WaitForDevice task; that task starts the Bluetooth link if needed and, once onBTv2Connected
 * fires, asks for device info or a card check depending on the mode. The controller's callbacks
 * carry the card flow: a check-card result may start EMV or PIN entry, and amount, application,
 * online, referral and final-confirm requests are answered from stored state or handed to the
 * receiver, whose replies come back through the ICC_ methods. Card data and read status live in
 * static fields that every instance shares and that static getters expose, and destroy() quits the
 * looper and stops Bluetooth.
 */
package net.velvezo.cardreader.nomad;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bbpos.wisepad.WisePadController;
import com.bbpos.wisepad.WisePadController.BatteryStatus;
import com.bbpos.wisepad.WisePadController.CheckCardResult;
import com.bbpos.wisepad.WisePadController.DisplayText;
import com.bbpos.wisepad.WisePadController.EmvOption;
import com.bbpos.wisepad.WisePadController.Error;
import com.bbpos.wisepad.WisePadController.PinEntryResult;
import com.bbpos.wisepad.WisePadController.ReferralResult;
import com.bbpos.wisepad.WisePadController.StartEmvResult;
import com.bbpos.wisepad.WisePadController.TransactionResult;
import com.bbpos.wisepad.WisePadController.TransactionType;
import com.bbpos.wisepad.WisePadController.WisePadControllerListener;

import java.util.ArrayList;
import java.util.Hashtable;

import net.velvezo.cardreader.manager.CardReaderDevice;
import net.velvezo.cardreader.manager.ICardReader;
import net.velvezo.trxcardreaderlibrary.R;
import net.velvezo.trxpaymentlibrary.TRXConstants;

/**
 * Implements Runnable so run() can host a Looper on a thread the caller supplies, and
 * WisePadControllerListener so each controller it builds reports back to this instance.
 */
public class CardReaderNomadBTDevice implements Runnable, WisePadControllerListener {
	
	/**
	 * Created in run() and null until then, so onBTv2Connected ignores a connection that arrives
	 * before run() has posted it.
	 */
	private WaitForDevice waitforDevice;
	
	/**
	 * Volatile because run() sets it on the reader thread while destroy() may read it from another
	 * thread to quit the loop.
	 */
	private volatile Looper m_looper;
	
	/**
	 * Static, so the value from the latest Initialize call on any instance is the one every run()
	 * passes to WaitForDevice. In WaitForDevice.connect, 334 selects a device-info request and any
	 * other value a card check.
	 */
	private static int deviceMode = 337;
	
	private Context m_context;
	private ICardReader m_receiver;
	private String m_DEVICE_NAME = "";   
	
	/**
	 * Each instance has its own controller, with itself as the listener, so callbacks reach this
	 * instance's receiver. onError sets it to null, and run() or Initialize then builds a new one.
	 */
	private WisePadController m_wisePadController;

	/**
	 * Last card-read status, static and shared. onReturnCheckCardResult overwrites it for NONE,
	 * ICC, BAD_SWIPE and MCR results, leaves it unchanged for the others, and then sends it to the
	 * receiver.
	 */
	private static int readStatus = 200;
	private static String TAG = "NomadBT";
	
	/**
	 * Card fields decoded by getCardData from the most recent swipe. They are static, so a later
	 * read from any instance replaces them, and a key missing from the decode table leaves an
	 * empty string rather than null.
	 */
	private static String formatID = "";
    private static String maskedPAN = "";
    private static String expiryDate = "";
    private static String cardHolderName = "";
    private static String ksn = "";
    private static String serviceCode = "";
    private static String track1Length = "";
    private static String track2Length = "";
    private static String track3Length = "";
    private static String encTracks = "";
    private static String encTrack1 = "";
    private static String encTrack2 = "";
    private static String encTrack3 = "";
    private static String track1Status = "";
    private static String track2Status = "";
    private static String track3Status = "";
    private static String partialTrack = "";
    private static String productType = "";
    private static String clearTrack2 = "";
    
    /**
     * Static amount string, so ICC_SetParams on one instance sets the amount every instance sends
     * in onRequestSetAmount. Initialize resets it to empty.
     */
    private static String amountTransaction = "";
    private static String cashback = "";
    /**
     * Numeric currency code from ICC_SetParams, sent as its decimal string in onRequestSetAmount;
     * it stays 0 if ICC_SetParams was never called.
     */
    private int currencyTransaction;
    
    /**
     * Polled by waitForDeviceConnection. Only the BTV2_ALREADY_STARTED branch of onError sets it
     * true; destroy and the stop step of onError clear it.
     */
    private boolean m_deviceConnected = false;
    /**
     * Gates final confirmation and batch data. onReturnCheckCardResult sets it true, and
     * onReturnPinEntryResult clears it unless the PIN was entered.
     */
    private boolean m_bPinOK = false;
    
    private boolean m_isOnlineMode = false;
    
    public CardReaderNomadBTDevice(int deviceMode, Context context, ICardReader receiver, String deviceName) {
    	Log.d(TAG, "Constructor");
    	// All setup lives in Initialize, which is public, so an existing instance can be pointed
    	// at a new receiver or device name without building a new object.
    	Initialize(deviceMode, context, receiver, deviceName);
    }
    
    public String getAmountTransaction(){
		Log.d(TAG, "Get amount transaction: " + amountTransaction);
		return amountTransaction;
	}
	
	public void setAmountTransaction(String amount){
		Log.d(TAG, "Set amount transaction: " + amount);
		amountTransaction = amount;
	}
	
	public static String getClearTrack2() {
		return clearTrack2;
	}
	
	/**
	 * Static, so it reports the last read from any instance, or 200 before any read.
	 */
	public static int getReadStatus() {
		return readStatus;
	}

	public static String getFormatID() {
		return formatID;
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

	public static String getTrack1Length() {
		return track1Length;
	}

	public static String getTrack2Length() {
		return track2Length;
	}

	public static String getTrack3Length() {
		return track3Length;
	}

	public static String getEncTracks() {
		return encTracks;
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

	public static String getTrack1Status() {
		return track1Status;
	}

	public static String getTrack2Status() {
		return track2Status;
	}

	public static String getTrack3Status() {
		return track3Status;
	}

	public static String getPartialTrack() {
		return partialTrack;
	}

	public static String getProductType() {
		return productType;
	}
    
	/**
	 * Can be called again on a live instance. It replaces mode, context, receiver and name and
	 * clears the amount, but keeps an existing controller, so a new context only reaches the
	 * controller after onError or destroy has dropped it.
	 */
	public void Initialize(int deviceMode, Context context, ICardReader receiver, String deviceName){
		Log.d(TAG, "CardReaderNomadDevice " + "deviceMode = " + deviceMode + " context null = " + (context == null)+ " receiver null = " + (receiver == null) + " deviceName = " + deviceName);
		this.deviceMode = deviceMode;
        this.m_context = context;
        this.m_receiver = receiver;
        this.m_DEVICE_NAME = deviceName;        
        // Because the amount is cleared here, ICC_SetParams must be called after Initialize, or
        // onRequestSetAmount sends an empty amount.
        setAmountTransaction("");        
        try {
        	if (m_wisePadController == null) {
        		m_wisePadController = new WisePadController(context, this);
        		Log.d(TAG, "Creating reader nomad " + Thread.currentThread().getId());	
			}
		} catch (Exception e) {
			Log.d(TAG, "Cannot create nomad device. Try it again " + Thread.currentThread().getId());
			m_wisePadController = new WisePadController(context, this);
    		Log.d(TAG, "Creating reader nomad " + Thread.currentThread().getId());	
		}
	}	
	
	/**
	 * Returns true at once when the controller already sees a device. Otherwise it starts
	 * Bluetooth for m_DEVICE_NAME, tells the receiver it is waiting, and polls m_deviceConnected
	 * every 500 ms for up to 40 tries (about 20 seconds). It returns false if startBTv2 throws.
	 */
	private boolean waitForDeviceConnection()
	{
		int nTries = 0;	
		boolean ret = true;
		
		Log.d(TAG, "waitingForDeviceResponse: " + Thread.currentThread().getId()+ " isDevicePresent: " + m_wisePadController.isDevicePresent());
		if (!m_wisePadController.isDevicePresent()) {
			try {
				m_wisePadController.startBTv2(new String[] {m_DEVICE_NAME});
			} catch (Exception e) {
				Log.e(TAG, "startBTv2");
				return false;
			}
			
			if (m_receiver != null)
				m_receiver.onWaitingDevice();	
			
			while ((!m_deviceConnected)
					&& nTries < 40) {				
					Log.d(TAG, "reading device info. Waiting... " + Thread.currentThread().getId());				
				
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {						
						e.printStackTrace();
					}
					
					nTries++;
			}
			
			// After the tries run out, the result is whatever the flag holds, which is false
			// unless onError's BTV2_ALREADY_STARTED branch has set it.
			ret = m_deviceConnected;
		}
		
		return ret;
	}	
	
	public void stopReader() {
	
	}
	
	/**
	 * The looper is quit first, which ends run()'s Looper.loop so the reader thread can finish.
	 * Bluetooth is then stopped and the controller dropped, so a later run() or Initialize creates
	 * a new one. Any Throwable, including one from finalize, is caught and printed.
	 */
	public void destroy() {
		Log.d(TAG, "destroy " + Thread.currentThread().getId());
		try {		
			m_deviceConnected = false;	
			if (m_looper != null)
				m_looper.quit();
			if (m_wisePadController != null) {
				m_wisePadController.stopBTv2();
				m_wisePadController = null;
			}
			this.finalize();			
        } catch (Throwable e) {			
			e.printStackTrace();
		} 				
	}

	@Override
	public void run() {		
		// Rebuilds the controller if onError or destroy dropped it, using the context stored by
		// Initialize.
		if (m_wisePadController == null) {
			m_wisePadController = new WisePadController(m_context, this);
    		Log.d(TAG, "Creating reader nomad " + Thread.currentThread().getId());
		}
		
		Looper.prepare();
		m_looper = Looper.myLooper();
		
		waitforDevice = new WaitForDevice(deviceMode);
		Handler handler = new Handler();
		// WaitForDevice runs on this same thread through the loop started below, 200 ms after
		// posting.
		handler.postDelayed(waitforDevice, 200);
		Looper.loop();		
	}
	
	/**
	 * Runs once on the reader thread. It connects at once when a device is already present;
	 * otherwise it starts Bluetooth and waits for onBTv2Connected to call connect(). It keeps its
	 * own copy of the mode and its own connected flag, separate from m_deviceConnected.
	 */
	private class WaitForDevice implements Runnable {
        int deviceMode;
        /**
         * Volatile so that a write from whichever thread calls connect() is seen by the polling
         * loop in run().
         */
        volatile boolean deviceConnected;

        public WaitForDevice(int pDeviceMode)
        {
        	deviceMode = pDeviceMode;
        }
       
        /**
         * Called from run() or from onBTv2Connected. It marks the link up, clears online mode and
         * tells the receiver the device is ready, then sends the first command: device info for
         * mode 334, a card check for any other mode.
         */
        public void connect() {
        	deviceConnected = true;
        	m_isOnlineMode = false;
        	            
            if (m_receiver != null)
    			m_receiver.onDeviceReady();
            
            if (deviceMode == 334) {
            	Log.d(TAG, "DeviceInfo");  
            	m_wisePadController.getDeviceInfo();
        	} else {        		
        		Log.d(TAG, "CheckCard");
                m_wisePadController.checkCard();
        	}
        }
        
        public void disconnect() {
        	deviceConnected = false;
        }
       
        @Override
        public void run() {
        	// Reset at the start of each run, so a flag left over from an earlier connection
        	// cannot end the wait early.
        	deviceConnected = false;
        	
        	int nTries = 0;  
        	
        	if (m_wisePadController.isDevicePresent()) {
    			connect();
    		} else {            
    			// If startBTv2 throws, run returns without calling onWaitingDevice, so the
    			// receiver hears nothing of the failure from here.
    			try {
    				Log.d(TAG, "Connecting to device:" + m_DEVICE_NAME);
    	            m_wisePadController.startBTv2(new String[] {m_DEVICE_NAME});
    			} catch (Exception e) {
    				Log.e(TAG, "startBTv2");
    				return;
    			}
    			
    			if (m_receiver != null)
    				m_receiver.onWaitingDevice();	
    			
                // Polls every 200 ms for up to 200 tries (about 40 seconds) and logs only on every
                // tenth try. connect() setting deviceConnected ends the wait early.
                while ((!deviceConnected)
                		&& nTries < 200) {
                	if(nTries % 10 == 0) {
                		Log.d(TAG, "reading device info. Waiting... " + Thread.currentThread().getId());
                	}
                	
                	try {
						Thread.sleep(200);
					} catch (InterruptedException e) {						
						e.printStackTrace();
					}
                	nTries++;
            	}
                
            	Log.d(TAG, "Device not connected!");    			
    		}        	
        }
    }
	
	/*===================================================================================*/
	/*=Interfaces implementation for WisePadController =*/	
	@Override
	public void onBTv2Connected(BluetoothDevice btDevice) {
		// Only forwards to WaitForDevice.connect, so the first command goes out only after run()
		// has created waitforDevice; m_deviceConnected is not touched here.
		Log.d(TAG, "onBTv2Connected - Name: " + btDevice.getName() + " Address: " + btDevice.getAddress());
		if (waitforDevice != null)
			this.waitforDevice.connect();
	}

	@Override
	public void onBTv2Detected() {
		Log.d(TAG, "onBTv2Detected");
	}

	@Override
	public void onBTv2DeviceNotFound() {
		Log.d(TAG, "onBTv2DeviceNotFound");
	}

	@Override
	public void onBTv2Disconnected() {
		Log.d(TAG, "onBTv2Disconnected");
	}

	@Override
	public void onBatteryLow(BatteryStatus batteryStatus) {
		Log.d(TAG, "onBatteryLow: " + batteryStatus);
		
		// Any status other than LOW or CRITICALLY_LOW reaches the receiver as an empty message.
		String sMsg = "";
		if ( batteryStatus == BatteryStatus.LOW) 
			sMsg = "Battery low";
		else if ( batteryStatus == BatteryStatus.CRITICALLY_LOW) 
			sMsg =  "Battery critically low. Please plug the device to the USB port and check card again.";
		if (m_receiver != null)
			m_receiver.onBatteryLow(sMsg);
	}

	@Override
	public void onError(Error error) {
		
		// CMD_NOT_AVAILABLE, DEVICE_BUSY and BTV2_ALREADY_STARTED return early and keep the Bluetooth link. Every other
		// error, including ones with no branch here, falls through to the stop step at the end.
		if (error == Error.CMD_NOT_AVAILABLE) {
			String msg = "Cmd not available";
			Log.e(TAG, msg);
			return;
		} else if (error == Error.TIMEOUT) {
			Log.d(TAG, "onDeviceUndetected 1");
	        Log.d(TAG, "error timeout");
		} else if (error == Error.DEVICE_RESET) {
			// Resource-based messages need the context from Initialize. Every receiver error from
			// this method uses code 100, so the receiver can tell them apart only by their text.
			String msg = m_context.getString(R.string.device_reset);
			Log.e(TAG, msg);
			if (m_receiver != null) {				
				m_receiver.onError(100, msg);	
			}
		} else if (error == Error.UNKNOWN) {			
			Log.d(TAG, "error unknown");
		} else if (error == Error.DEVICE_BUSY) {
			Log.d(TAG, "onDeviceUndetected 2");
			// Passes the name of CardReaderDevice.ANYWHERE_NOMAD, with true, to the receiver's
			// onDeviceUndetected.
			m_receiver.onDeviceUndetected(CardReaderDevice.ANYWHERE_NOMAD.name(), true);        
			
			return;
		} else if (error == Error.INPUT_OUT_OF_RANGE) {			
			Log.d(TAG, "error out of range");
		} else if (error == Error.INPUT_INVALID_FORMAT) {
			String msg = m_context.getString(R.string.input_invalid);
			Log.e(TAG, msg);
			if (m_receiver != null)
				m_receiver.onError(100, msg);	
		} else if (error == Error.INPUT_ZERO_VALUES) {
			String msg = m_context.getString(R.string.zero_values);
			Log.e(TAG, msg);
			if (m_receiver != null)
				m_receiver.onError(100, msg);	 
		} else if (error == Error.INPUT_INVALID) {
            Log.d(TAG, "error invalid input format");
		} else if (error == Error.CASHBACK_NOT_SUPPORTED) {
			String msg = "Cashback not allowed.";
			Log.e(TAG, msg);
			if (m_receiver != null)
				m_receiver.onError(100, msg);
		} else if (error == Error.CRC_ERROR) {
			String msg = m_context.getString(R.string.crc_error);
			Log.e(TAG, msg);
			if (m_receiver != null){
				m_receiver.onError(100, msg);	
			}
		} else if (error == Error.COMM_ERROR) {
			String msg = m_context.getString(R.string.comm_error); 
			Log.e(TAG, msg);
			if (m_receiver != null) {				
				m_receiver.onError(100, msg);	
			}
		} else if(error == Error.FAIL_TO_START_BTV2){
			String msg = "Failed to connect bluetooth device."; 
			Log.d(TAG, msg);		
			if (m_receiver != null)
				m_receiver.onError(100, msg);		
		} else if(error == Error.INVALID_FUNCTION_IN_CURRENT_MODE){
			String msg = "Function is not supported in bluetooth mode"; 
			Log.d(TAG, msg);		
			if (m_receiver != null) {				
				m_receiver.onError(100, msg);	
			}
		} else if(error == Error.COMM_LINK_UNINITIALIZED){
			String msg = "Communication link uninitialized"; 
			if (m_receiver != null) {				
				m_receiver.onError(100, msg);	
			}        		
		} else if(error == Error.BTV2_ALREADY_STARTED){
			String msg = "Bluetooth already started...";
			if (m_receiver != null) {				
				m_receiver.onError(100, msg);
			}			
			
			// Treats an already-started link as connected, which is what lets
			// waitForDeviceConnection stop polling and return true.
			m_deviceConnected = true;	
			Log.e(TAG, msg);
			return;
		}
		
		// Stopping Bluetooth and dropping the controller means the next run() or Initialize
		// builds a fresh controller.
		Log.d(TAG, "Stop Driver");
		if (m_wisePadController != null){
			m_wisePadController.stopBTv2();
			m_wisePadController = null;	
			m_deviceConnected = false;
		}
	}

	@Override
	public void onRequestAdviceProcess(String tlv) {
		Log.d(TAG, "onRequestAdviceProcess");
			
		String sMsg = "";
		if (tlv != null)
			sMsg = tlv;
		
		if (m_receiver != null)
			m_receiver.ICC_RequestAdviceProcess(sMsg);
	}

	@Override
	public void onRequestCheckServerConnectivity() {
		Log.d(TAG, "onRequestCheckServerConnectivity");
		
		m_wisePadController.sendServerConnectivity(true);
	}

	@Override
	public void onRequestClearDisplay() {
		Log.d(TAG, "onRequestClearDisplay");
	}

	@Override
	public void onRequestDisplayText(DisplayText displayText) {
		Log.d(TAG, "onRequestDisplayText: " + displayText.name());
		
		String msg = "";
		int iMsgCode = 0;

    	if(displayText == DisplayText.AMOUNT_OK_OR_NOT){
    		msg = "Amount OK?";
    	}else if(displayText == DisplayText.APPROVED){
    		msg = "Transaction Approved";
    	}else if(displayText == DisplayText.CALL_YOUR_BANK){
    		msg = "Call your bank";
    	}else if(displayText == DisplayText.CANCEL_OR_ENTER){
    		msg = "Cancel or enter";
    	}else if(displayText == DisplayText.CARD_ERROR){
    		msg = m_context.getString(R.string.card_error);    		
    	}else if(displayText == DisplayText.DECLINED){
    		msg = "Transaction Declined";
    	}else if(displayText == DisplayText.ENTER_PIN){
    		msg = "Enter pin";
    	}else if(displayText == DisplayText.INCORRECT_PIN){
    		msg = "Incorrect pin";
    	}else if(displayText == DisplayText.INSERT_CARD){
    		msg = "Insert card";
    	}else if(displayText == DisplayText.NOT_ACCEPTED){
    		msg = "Not accepted";
    	}else if(displayText == DisplayText.PIN_OK){
    		msg = "PIN OK";
    	}else if(displayText == DisplayText.PLEASE_WAIT){    		
    		msg = "Please wait";
    		iMsgCode = TRXConstants.MSG_ICC_PLEASE_WAIT;
    	}else if(displayText == DisplayText.PROCESSING_ERROR){
    		msg = "Processing error";
    	}else if(displayText == DisplayText.REMOVE_CARD){
			msg = "Remove card";
			iMsgCode = TRXConstants.MSG_ICC_REMOVE_CARD;
    	}else if(displayText == DisplayText.USE_CHIP_READER){
    		msg = "Use chip reader";    		
    	}else if(displayText == DisplayText.USE_MAG_STRIPE){
    		msg = "Use mag stripe";
    	}else if(displayText == DisplayText.TRY_AGAIN){
    		msg = "Try again";
    	}else if(displayText == DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE){
    		msg = "Refer your payment device";
    	}else if(displayText == DisplayText.TRANSACTION_TERMINATED){
    		msg = "Transaction terminated";
    	}else if(displayText == DisplayText.TRY_ANOTHER_INTERFACE){
    		msg = "Try another interface";
    	}else if(displayText == DisplayText.ONLINE_REQUIRED){
    		msg = "Online required";
    	}else if(displayText == DisplayText.PROCESSING){
    		msg = "Processing";
    	}else if(displayText == DisplayText.WELCOME){
    		msg = "Welcome";
    	}else if(displayText == DisplayText.PRESENT_ONLY_ONE_CARD){
    		msg = "Present only one card";
    	}else if(displayText == DisplayText.CAPK_LOADING_FAILED){
    		msg = "Loading failed";
    	}else if(displayText == DisplayText.LAST_PIN_TRY){
    		msg = "Last pin try";
    	}

    	Log.d(TAG, "onRequestDisplayText " + msg);
    	if (iMsgCode != 0 && m_receiver != null)
			m_receiver.ICC_RequestDisplayMessage(iMsgCode, msg);
	}

	@Override
	public void onRequestFinalConfirm() {
		Log.d(TAG, "onRequestFinalConfirm");
		if (m_bPinOK) {
			m_wisePadController.sendFinalConfirmResult(true);
		} else {
			m_wisePadController.sendFinalConfirmResult(false);
		}
	}

	@Override
	public void onRequestInsertCard() {
		Log.d(TAG, "onRequestInsertCard");
	}

	@Override
	public void onRequestOnlineProcess(String tlv) {
		
		String sMsg = "";
		m_isOnlineMode = true;
		
		if (tlv != null)
			sMsg = tlv;		
		
		Log.d(TAG, "onRequestOnlineProcess");
		if (m_receiver != null) {
			m_receiver.ICC_RequestOnlineProcess(tlv);
		}
	}

	@Override
	public void onRequestPinEntry() {
		Log.d(TAG, "onRequestPinEntry");
	}

	@Override
	public void onRequestReferProcess(String pan) {
		Log.d(TAG, "onRequestReferProcess: ");
	
		String sMsg = "";
		if (pan != null)
			sMsg = pan;
		
		if (m_receiver != null) {
			m_receiver.ICC_RequestReferProcess(sMsg);
		}
	}

	@Override
	public void onRequestSelectApplication(ArrayList<String> appList) {
		Log.d(TAG, "onRequestSelectApplication");
		
		Log.d(TAG, "size: " + appList.size());
		
		String[] appNameList = new String[appList.size()];
		for (int i=0; i<appNameList.length; i++) {
			appNameList[i] = appList.get(i);
		}
		
		if (m_receiver != null) {
			m_receiver.ICC_RequestSelectApplication(appNameList);
		}
	}	
	
	@Override
	public void onRequestSetAmount() {
		
		// Decimal commas become dots, so "12,50" is sent as "12.50". Cashback is always "0", the
		// type is always GOODS, and the currency int is sent as its decimal string.
		String sAmount = getAmountTransaction().replace(',', '.');
		
		Log.d(TAG, "Amount: " + sAmount);
		Log.d(TAG, "onRequestSetAmount: " + sAmount);
		
		TransactionType tType = TransactionType.GOODS;		
		Log.d(TAG, "Amount: " + sAmount + " Type: " + tType + " Currency: " + currencyTransaction);
		// When onError has dropped the controller, the reply is skipped without notice.
		if (m_wisePadController != null)
			m_wisePadController.setAmount(sAmount, "0", currencyTransaction+"", TransactionType.GOODS);
	}

	@Override
	public void onRequestTerminalTime() {
		Log.d(TAG, "onRequestTerminalTime");
	}

	@Override
	public void onReturnAmountConfirmResult(boolean isSuccess) {
		Log.d(TAG, "onReturnAmountConfirmResult: " + isSuccess);
	}

	@Override
	public void onReturnBatchData(String tlv) {
		Log.d(TAG, "onReturnBatchData");
				
		if (m_bPinOK) {
			String sMsg = "";			
			
			if (tlv != null)
				sMsg = tlv;
			
			Log.d(TAG, "onReturnBatchData");
			if (m_receiver != null) {
				
				m_receiver.ICC_ReturnBatchData(sMsg);	
			}
		}		
	}
	
	/**
	 * Turns a missing table entry into an empty string and trims padding, so null gives "" and "
	 * 4000 " gives "4000".
	 */
	private String getValue(String pValue) {
    	String value = "";

    	if (pValue != null) {
			value = pValue;
		}

    	return value.trim();
    }
    
    /**
     * Overwrites every decoded static card field from the table, so a field absent from this read
     * becomes empty rather than keeping an older value. The log lists format, service code, track
     * lengths, track statuses and product type, leaving out the PAN, expiry, name, KSN and track
     * data.
     */
    private void getCardData(Hashtable<String, String> decodeData) {
    	formatID = getValue(decodeData.get("formatID"));
		maskedPAN = getValue(decodeData.get("maskedPAN"));
		expiryDate = getValue(decodeData.get("expiryDate"));
		// Hashtable lookups are case-sensitive, so each key must match the controller's spelling
		// exactly, as with "cardholderName" here.
		cardHolderName = getValue(decodeData.get("cardholderName"));
		ksn = getValue(decodeData.get("ksn"));
		serviceCode = getValue(decodeData.get("serviceCode"));
		track1Length = getValue(decodeData.get("track1Length"));
		track2Length = getValue(decodeData.get("track2Length"));
		track3Length = getValue(decodeData.get("track3Length"));
		encTracks = getValue(decodeData.get("encTracks"));
		encTrack1 = getValue(decodeData.get("encTrack1"));
		encTrack2 = getValue(decodeData.get("encTrack2"));
		encTrack3 = getValue(decodeData.get("encTrack3"));
		track1Status = getValue(decodeData.get("track1Status"));
		track2Status = getValue(decodeData.get("track2Status"));
		track3Status = getValue(decodeData.get("track3Status"));
		partialTrack = getValue(decodeData.get("partialTrack"));
		productType = getValue(decodeData.get("productType"));
		
    	
		String content = "Swipe card ---";
		content += "Format ID: " + formatID + "\n";
		content += "Service Code: " + serviceCode + "\n";
		content += "Track 1 Length: " + track1Length + "\n";
		content += "Track 2 Length: " + track2Length + "\n";
		content += "Track 3 Length: " + track3Length + "\n";
		content += "Track1 Status:" + track1Status + "\n";
		content += "Track2 Status: " + track2Status + "\n";
		content += "Track3 Status: " + track3Status + "\n";
		content += "Product Type:  " + productType + "\n";
		
		Log.d(TAG, content);
    }

	@Override
	public void onReturnCheckCardResult(CheckCardResult checkCardResult,
			Hashtable<String, String> decodeData) {
		Log.d(TAG, "onReturnCheckCardResult");		
		
		m_bPinOK = true;
		if (checkCardResult == CheckCardResult.NONE) {
			readStatus = 204;
			if (m_wisePadController != null)
				m_wisePadController.checkCard();
							
		} else if (checkCardResult == CheckCardResult.ICC) {
			readStatus = 207;
			m_wisePadController.startEmv(EmvOption.START);
		} else if (checkCardResult == CheckCardResult.NOT_ICC) {
			
		} else if (checkCardResult == CheckCardResult.BAD_SWIPE) {
			readStatus = 205;
		} else if (checkCardResult == CheckCardResult.MCR) {
			readStatus = 203;		
			
			getCardData(decodeData);
						
			// A service code ending in 0 or 6 starts PIN entry, so "220" or "226" triggers
			// startPinEntry and "201" does not. An empty code, from a missing key, never does.
			if (serviceCode.endsWith("0") || serviceCode.endsWith("6"))
				m_wisePadController.startPinEntry();				
		}else if (checkCardResult == CheckCardResult.NO_RESPONSE) {
			if (m_wisePadController != null)
				m_wisePadController.checkCard();
			
		} else if (checkCardResult == CheckCardResult.TRACK2_ONLY) {
			getCardData(decodeData);
			
			if (serviceCode.endsWith("0") || serviceCode.endsWith("6"))
				m_wisePadController.startPinEntry();
		}
		
		if (m_receiver != null) {
			m_receiver.onReturnCardData(readStatus, "", "");
		}
	}

	@Override
	public void onReturnDeviceInfo(Hashtable<String, String> htDeviceInfo) {
		String isSupportedTrack1 = htDeviceInfo.get("isSupportedTrack1");
	    String isSupportedTrack2 = htDeviceInfo.get("isSupportedTrack2");
	    String isSupportedTrack3 = htDeviceInfo.get("isSupportedTrack3");
	    String bootloaderVersion = htDeviceInfo.get("bootloaderVersion");
	    String firmwareVersion = htDeviceInfo.get("firmwareVersion");
	    String isUsbConnected = htDeviceInfo.get("isUsbConnected");
	    String isCharging = htDeviceInfo.get("isCharging");
	    String batteryLevel = htDeviceInfo.get("batteryLevel");
	    String batteryPercentage = htDeviceInfo.get("batteryPercentage");
	    String hardwareVersion = htDeviceInfo.get("hardwareVersion");
	    String productId = htDeviceInfo.get("productId");
	    String pinKsn = htDeviceInfo.get("pinKsn");
	    String emvKsn = htDeviceInfo.get("emvKsn");
	    String trackKsn = htDeviceInfo.get("trackKsn");

	    String content = "";
	    content += "Bootloader Version: " + bootloaderVersion +"\n";
	    content += "Firmware Version: " + firmwareVersion +"\n";
	    content += "Is USB Connected: " + isUsbConnected +"\n";
	    content += "Is charging: " + isCharging +"\n";
	    content += "Battery Level: " + batteryLevel +"\n";
	    content += "Battery Percentage: " + batteryPercentage +"\n";
	    content += "Hardware Version: " + hardwareVersion +"\n";
	    content += "Is Supported Track 1: " + isSupportedTrack1 +"\n";
	    content += "Is Supported Track 2: " + isSupportedTrack2 +"\n";
	    content += "Is Supported Track 3: " + isSupportedTrack3 +"\n";
	    content += "Product Id: " + productId + "\n";
	    content += "Pin KSN: " + pinKsn + "\n";
	    content += "EMV KSN: " + emvKsn + "\n";
	    content += "Track KSN: " + trackKsn + "\n";
		
		Log.i(TAG, content);
		
		if(m_receiver != null)
			m_receiver.onDeviceInfo(content, htDeviceInfo);
	}

	@Override
	public void onReturnPinEntryResult(PinEntryResult pinEntryResult, String ePin, String ksn) {
		Log.d(TAG, "onReturnPinEntryResult: " + pinEntryResult.name());
		m_bPinOK = false;
		if (pinEntryResult == PinEntryResult.ENTERED) {
			m_bPinOK = true;
			if (m_receiver != null) {
				m_receiver.ICC_ReturnPinEntry("PIN enter OK", true);
			}
		} else if (pinEntryResult == PinEntryResult.BYPASS) {
			
		}else if (pinEntryResult == PinEntryResult.CANCEL) {
			if (m_receiver != null) {
				m_receiver.onError(100, "PIN enter Cancelled");	
			}
		} else if (pinEntryResult == PinEntryResult.TIMEOUT) {			
			if (m_receiver != null) {
				m_receiver.onTimeout();
			}
		} else if (pinEntryResult == PinEntryResult.KEY_ERROR) {
			if (m_receiver != null) {
				m_receiver.onError(100, "PIN enter Failure");
			}
		} else if (pinEntryResult == PinEntryResult.NO_PIN) {			
			
		}
	}

	@Override
	public void onReturnReversalData(String tlv) {
		Log.d(TAG, "onReturnReversalData");
	}

	@Override
	public void onReturnStartEmvResult(StartEmvResult startEmvResult, String ksn) {
		Log.d(TAG, "onReturnStartEmvResult: " + startEmvResult.name());
	}

	@Override
	public void onReturnTransactionLog(String tlv) {
		Log.d(TAG, "onReturnTransactionLog");
	}

	@Override
	public void onReturnTransactionResult(TransactionResult transactionResult) {
		int iResult = transactionResult.ordinal();
		Log.d(TAG, "onReturnTransactionResult: " + transactionResult.name());
		
		String message = "";
		if (transactionResult == TransactionResult.APPROVED) {
			message = "Transaction Approved";
		}else if(transactionResult == TransactionResult.TERMINATED){
			message = "Transaction terminated";
		}else if(transactionResult == TransactionResult.DECLINED){
			message = "Transaction Declined";
		}else if(transactionResult == TransactionResult.CANCEL){
			message = "transaction cancelled";
		}else if(transactionResult == TransactionResult.CAPK_FAIL){
			message = "Loading failed";
		}else if(transactionResult == TransactionResult.NOT_ICC){
			message = "Not an ICC transaction";
		}else if(transactionResult == TransactionResult.SELECT_APP_FAIL){
			message = "Select application fail";
		}else if(transactionResult == TransactionResult.DEVICE_ERROR){
			message = "Device error";
		}
		
		Log.d(TAG, "Transaction Result: " + message);
		
		m_receiver.ICC_ReturnTransactionResult(iResult, message);
	}

	@Override
	public void onWaitingForCard() {
		Log.d(TAG, "onWaitingForCard: ");
	}
	
	/**
	 * Must be called before the reader asks for the amount, and after any Initialize, which clears
	 * the amount.
	 */
	public void ICC_SetParams(String amount, int currency){
		Log.d(TAG, "ICC_SetParams - Amount: " + amount + " currency: " + currency);
		setAmountTransaction(amount);
		this.currencyTransaction = currency;
		Log.d(TAG, "ICC_SetParams - Amount: " + amountTransaction + " currency: " + this.currencyTransaction);		
	}
	
	/**
	 * The index refers to the array that was handed to ICC_RequestSelectApplication; like the
	 * other ICC_ senders, this does nothing once onError has dropped the controller.
	 */
	public void ICC_SelectApplication(int index) {
		if (m_wisePadController != null)
			m_wisePadController.selectApplication(index);
	}
	
	public void ICC_CancelApplication() {
		if (m_wisePadController != null)
			m_wisePadController.cancelSelectApplication();
	}
	
	public void ICC_SendFinalConfirmResult(boolean confirm) {
		if (m_wisePadController != null)
			m_wisePadController.sendFinalConfirmResult(confirm);
	}
	
	public void ICC_SendServerConnectivity(boolean state) {
		if (m_wisePadController != null)
			m_wisePadController.sendServerConnectivity(state);
	}
	
	/**
	 * Passes the receiver's reply to the request from onRequestOnlineProcess back to the reader
	 * unchanged.
	 */
	public void ICC_SendOnlineProcessResult(String sAuthNum) {
		Log.d(TAG, "The authorisation response code is " + sAuthNum);
		if (m_wisePadController != null)
			m_wisePadController.sendOnlineProcessResult(sAuthNum);
	}
	
	/**
	 * Only status 1 approves; 0, 2 or any other value sends DECLINED.
	 */
	public void ICC_SendReferralResult(int status) {
		ReferralResult result;
		
		if (status == 1)
			result = ReferralResult.APPROVED;
		else
			result = ReferralResult.DECLINED;
		
		if (m_wisePadController != null)
			m_wisePadController.sendReferProcessResult(result);
	}	
}
