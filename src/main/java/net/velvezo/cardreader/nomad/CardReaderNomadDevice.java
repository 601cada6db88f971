/*
 * Detects a card reader, reads its device information, takes magnetic swipes and runs chip (EMV)
 * transactions through one shared NomadController. Every result is passed on to an ICardReader
 * receiver. run() picks an operation from deviceMode. checkCard() and deviceInfo() start audio,
 * request power-up and poll flags that the controller's listener callbacks set from elsewhere.
 * Later callbacks store swipe data in static fields, which the static getters read, and carry each
 * EMV step: amount, application choice, PIN, online result, TLV list and final confirmation. Most
 * state is static and shared by every instance, so ICC_SetParams must run before a chip card is
 * inserted; amount and transNum are read when the controller asks for them.
 */
package net.velvezo.cardreader.nomad;

import android.content.Context;
import android.widget.Toast;

import com.dorvarex.nomad.Application;
import com.dorvarex.nomad.NomadController;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

import net.velvezo.cardreader.crypto.CardDecryptor;
import net.velvezo.cardreader.crypto.EMVTLVCodes;
import net.velvezo.cardreader.manager.CardReaderDevice;
import net.velvezo.cardreader.manager.ICardReader;
import net.velvezo.utils.Log;
import net.velvezo.utils.UtilUI;

/**
 * Runnable lets the chosen operation run on its own thread, and the listener interface makes this
 * same object the target of every reader callback; the sleep loops in verifyPowerUp and
 * waitForDeviceResponse only end when those callbacks change the flags they poll.
 */
public class CardReaderNomadDevice implements Runnable, NomadController.NomadControllerListener {
	/**
	 * Variables
	 */
	private final String TAG = "Nomad";
	/**
	 * Static, so one controller serves every instance; it is created only while still null, and
	 * the listener bound to it is whichever instance created it, so later instances do not receive
	 * callbacks.
	 */
	private static NomadController nomadReaderController;
	private Context context;
	private ICardReader receiver;
	private boolean startedRecording;

	/**
	 * Filled by a successful onReturnDeviceInfo and returned by the static getters below.
	 */
	private static String bootloaderVersion = "";
	private static String firmwareVersion = "";
	private static String batteryLevel = "";

	/**
	 * formatId holds FORMAT as hexadecimal text, so 102 becomes "66"; FORMAT itself is also passed
	 * to CardDecryptor for every swipe.
	 */
	private static int FORMAT = 102;
	private static String formatId = Integer.toString(FORMAT, 16);
	/**
	 * Card fields written by the swipe branch of onReturnCheckCardResult and reset by ClearData;
	 * being static, the getters return the last swipe whichever instance is asked.
	 */
	private static String maskedPAN = "";
	private static String expiryDate = "";
	private static String cardHolderName = "";
	private static String ksn = "";
	private static String serviceCode = "";
	private static String encTrack1 = "";
	private static String encTrack2 = "";
	private static String encTrack3 = "";
	private static String clearTrack2 = "";

	/**
	 * Chooses the branch in run(); onReturnCheckCardResult overwrites it with 335 when a chip card
	 * is inserted, and 332 changes how verifyPowerUp, onError, onNoDeviceDetected and
	 * onDeviceUnplugged react.
	 */
	private static int deviceMode = 337;
	/**
	 * Volatile because onPowerUpSuccess sets it while verifyPowerUp polls it in a sleep loop.
	 */
	private static volatile boolean isDeviceReady = false;
	private static boolean detected = false;

	private String amount = "";
	private String cashback = "";
	/**
	 * Number passed to startEmv; it grows by one after each chip start and is replaced by
	 * ICC_SetParams.
	 */
	private static int transNum = 1;
	private boolean continueReading = false;
	/**
	 * Set to 204, 203, 207 or 205 by onReturnCheckCardResult depending on the card status; it
	 * stays 200 until the first result.
	 */
	private static int readStatus = 200;
	private static int paymentStatus = 300;
	/**
	 * True while a device-info reply is awaited; onReturnDeviceInfo clears it and
	 * waitForDeviceResponse polls it.
	 */
	private boolean readingInfo = false;
	private static String deviceInfoShort = "";
	private static ArrayList<String> lstApplications;
	/**
	 * Set by onRequestOnlineProcess and cleared by ICC_SetParams; it decides whether
	 * onRequestFinalConfirm fetches TLVs or confirms, and whether onReturnTransactionResult sends
	 * a fixed approval.
	 */
	private boolean bOnlineProcess = false;
	/**
	 * Static flag that limits PIN requests to the receiver to one until onReturnPinEntryResult
	 * flips it back.
	 */
	static boolean pinYaPedido = false;

	/**
	 * The mode, context and receiver are stored before the controller is created so that run() can
	 * use them later.
	 */
	public CardReaderNomadDevice(int deviceMode, Context context, ICardReader cardReader, boolean singleTransaction) {
		Log.d(
				TAG,
				"CardReaderNomadDevice deviceMode = " + deviceMode
						+ " context null = " + (context == null)
						+ " receiver null = " + (cardReader == null)
						+ " continueReading = " + singleTransaction);

		this.deviceMode = deviceMode;
		this.context = context;
		receiver = cardReader;
		continueReading = singleTransaction;
		
		// If creating the controller throws, the catch creates it once more outside any handler,
		// so a second failure reaches the caller.
		try	{
			if (nomadReaderController == null) {
				nomadReaderController = new NomadController(context, this);
				Log.d(TAG, "Creating reader nomad " + Thread.currentThread().getId());
			}
			startedRecording = false;
		} catch (Exception ex) {
			Log.d(TAG, "Cannot create nomad device. Try it again " + Thread.currentThread().getId());
			nomadReaderController = new NomadController(context, this);
			Log.d(TAG, "Creating reader nomad " + Thread.currentThread().getId());
		}
	
	}

	/**
	 * Methods
	 */
	public String getDeviceInfoShort(){
		return deviceInfoShort;
	}
	
	///Informacion del dispositivo
	public static String getBootloaderVersion() {
		return bootloaderVersion;
	}

	public static String getFirmwareVersion() {
		return firmwareVersion;
	}

	public static String getBatteryLevel() {
		return batteryLevel;
	}

	/* Formato de la tarjeta */
	public static String getFormatId() {
		return formatId;
	}

	/* Numero de la tarjeta */
	public static String getMaskedPAN() {
		return maskedPAN;
	}

	/* Fecha de vencimiento */
	public static String getExpiryDate() {
		return expiryDate;
	}

	/* Nombre del tarjetahabiente */
	public static String getCardHolderName() {
		return cardHolderName;
	}

	/* Codigo de infromacion de la tarjeta, para exrraer la información */
	public static String getKsn() {
		return ksn;
	}

	public static String getServiceCode() {
		return serviceCode;
	}

	public static String getEncTrack1() {
		return encTrack1;
	}

	/* Informacion cifrada de la tarjeta */
	public static String getEncTrack2() {
		return encTrack2;
	}

	/* Track2 decodificado */
	public static String getClearTrack2() {
		return clearTrack2;
	}

	public static String getEncTrack3() {
		return encTrack3;
	}
	public static ArrayList<String> getLstApplications(){
		return lstApplications;
	}

	/* Estado de la lectura */
	public static int getReadStatus() {
		return readStatus;
	}

	/* Estado de payment status */
	public static int getPaymentStatus() {
		return paymentStatus;
	}

	/* Dispositivo */
	public static boolean isDetected() {
		return detected;
	}
	
	/**
	 * Call before a chip card is inserted, because onRequestSetAmount reads amount and startEmv
	 * reads transNum; resetting bOnlineProcess makes the next transaction start without an online
	 * step. Example: trans -3 is logged and stored as 1.
	 */
	public void ICC_SetParams(String amount, String cashback, int trans) {

		Log.d(TAG, "Setting ICC parameters, amount: "+amount + " transNum: " + trans);
		this.amount = amount;
		this.cashback = cashback;
		if(trans <0){
			Log.e(TAG, "Transaction number cannot be negative !!!. Assigned default value."+ Thread.currentThread().getId());
			trans = 1;
		}
		transNum = trans;
		bOnlineProcess = false;
	}

	/**
	 * position indexes the name array sent in onRequestSelectApplication, which keeps the
	 * controller's list order.
	 */
	public void ICC_SelectApplication(int position) {
		Log.d(TAG, "selected app = "+position);
		if (nomadReaderController != null) {
			nomadReaderController.selectApplication(position);
		}
	}

	public void ICC_CancelApplication() {
		Log.d(TAG, "selected app cancelled "+ Thread.currentThread().getId());
		if(nomadReaderController!=null){
			nomadReaderController.cancelSelectApplication();
		}
	}

	public void ICC_SetPin(String pin) {
		Log.d(TAG, "setpin"+ Thread.currentThread().getId());
	}
    
	public void ICC_BypassPin() {
		Log.d(TAG, "PIN bypass "+ Thread.currentThread().getId());
	}
    
	public void ICC_CancelPin() {
		Log.d(TAG, "CancelPin "+ Thread.currentThread().getId());
	}

	public void ICC_SendFinalConfirmResult(boolean confirm) {
		Log.d(TAG, "sendFinalConfirmResult = " + confirm);
			}

	public void ICC_SendServerConnectivity(boolean online) {
		Log.d(TAG, "sendServerConectivity = " + online);
	}

	// PArse the string if it is posible to do so
	public void ICC_SendOnlineProcessResult(
			String resultStringParameter,
			String AuthorisationCodeStringParameter,
			String AuthorisationResponseCodeStringParameter){
		// result must parse as an int or the method returns without sending anything; a null code
		// parameter throws at trim() before any send.
		Log.i(TAG, "ICC_SendOnlineProcessResult - result: " + resultStringParameter
				+ " AuthorisationCode: " + AuthorisationCodeStringParameter
				+ " ResponseCode: " + AuthorisationResponseCodeStringParameter);
		int result;
		
		try {
			result = Integer.parseInt(resultStringParameter);
		}catch(NumberFormatException exc){
			Log.e(TAG, "Expected a numeric value for result !!! "+Thread.currentThread().getId());
			return;
		}

		// Both codes are trimmed and their parse checks only log, so non-numeric codes are still
		// sent. Example: result "0", code " 123456 ", response "00" sends 0 with code "123456".
		Hashtable<String, String> onlineProcessResult = new Hashtable<String, String>();
		String AuthorisationCode = AuthorisationCodeStringParameter.trim();
		try {
			Integer.parseInt(AuthorisationCode);
		}catch(NumberFormatException exc){
			Log.d(TAG, "Non-numeric value for AuthorisationCode "+Thread.currentThread().getId());
		}

		String AuthorisationResponseCode = AuthorisationResponseCodeStringParameter.trim();
		try {
			Integer.parseInt(AuthorisationResponseCode);
		}catch(NumberFormatException exc){
			Log.d(TAG, "Non-numeric value for AuthorisationResponseCode "+Thread.currentThread().getId());
		}

		onlineProcessResult.put(EMVTLVCodes.EMV_TLV_AUTHORISATION_CODE, AuthorisationCode );
		onlineProcessResult.put(EMVTLVCodes.EMV_TLV_AUTHORISATION_RESPONSE, AuthorisationResponseCode);

		// Exceptions from the controller are printed here, so the caller never learns that a send
		// failed.
		try{
			if (nomadReaderController != null) {
				Log.i(TAG, "ICC_SendOnlineProcessResult - result: " + result
						+ " AuthorisationCode: " + AuthorisationCode
						+ " ResponseCode: " + AuthorisationResponseCode);
				nomadReaderController.sendOnlineProcessResult(result, onlineProcessResult);
			}else{
				Log.e(TAG,"nomadReaderController is Null !!! "+Thread.currentThread().getId());
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}

	}

	public void ICC_SendReferralResult(int result) {
		Log.d(TAG, "SendReferralResult = " + result);
	}
    
	/**
	 * Initialize driver
	 */
	public void Initialize(int deviceMode, Context context, ICardReader cardReader, boolean singleTransaction) {
		Log.d(TAG,"Initialize   deviceMode = " + deviceMode
				+ " context null = " + (context == null)
				+ " receiver null = " + (cardReader == null)
				+ " continueReading = " + singleTransaction);

		Log.d("Autodetector","Nomad initialization " + Thread.currentThread().getId());
		Log.d("Autodetector","Nomad initialization " + Thread.currentThread().getId());
		this.deviceMode = deviceMode;
		this.context = context;
		this.receiver = cardReader;
		this.continueReading = singleTransaction;
		

		if (nomadReaderController == null) {
			nomadReaderController = new NomadController(context, this);
			Log.d(TAG,"Creating reader nomad " + Thread.currentThread().getId());
		}
		startedRecording = false;
	}

	//// Funciones basicas del dispositivo

	private void powerUp() {
		// Only issues the request; readiness arrives through onPowerUpSuccess, and since errors
		// are swallowed, verifyPowerUp's poll is what notices a failure.
		try {
			Log.d(TAG, "powerUp " + Thread.currentThread().getId());
			if (nomadReaderController != null) {
				Log.d(
						TAG,
						"Trying to Power up the device "
								+ Thread.currentThread().getId());

				nomadReaderController.powerUp();
			}
		} catch (Exception ex) {
			Log.e(TAG, "Error powering up the device: " + ex.getMessage());
		}
	}

	public void powerDown() {
		Log.d(TAG, "powerDown " + Thread.currentThread().getId());
		// Audio is stopped as well, and isDeviceReady cleared so the next operation powers up
		// again.
		try {
			if (nomadReaderController != null) {
				Log.d(
						TAG,
						"Trying to Power down the device "
								+ Thread.currentThread().getId());
				nomadReaderController.powerDown();

				nomadReaderController.stopAudio();
				
				isDeviceReady = false;
			}
		} catch (Exception ex) {
			Log.e(TAG,"Error powering down the device: " + ex.getMessage());
		}
	}

	public boolean isDevicePlugged() {
		Log.d(TAG, "isdevicePlugged " + Thread.currentThread().getId());
		return nomadReaderController.isDevicePresent();
	}

	/**
	 * Returns true only when startAudio did not throw; startedRecording then lets checkCard and
	 * deviceInfo skip restarting audio.
	 */
	private boolean startReader() {
		Log.d(TAG, "startReader " + Thread.currentThread().getId());
		boolean result = false;
		if (nomadReaderController == null) {
			Log.e(TAG,"startReader - ERROR: Driver not ready to proceed " + Thread.currentThread().getId());
		} else {
			try {
				nomadReaderController.startAudio();
				Log.d(TAG,"Audio started  " + Thread.currentThread().getId());
				startedRecording = true;
				result = startedRecording;
			} catch (Exception ex) {
				Log.d(TAG,"error starting " + ex.toString());
				startedRecording = false;
				result = startedRecording;
			}
		}
		return result;
	}

	public void stopReader() {
		Log.d(TAG, "stopReader " + Thread.currentThread().getId());
		if (nomadReaderController == null) {
			Log.e(TAG,"stopReader - ERROR: Driver not ready to proceed "+ Thread.currentThread().getId());
		} else {
			// Sleeps 1000 ms before stopping audio; if that sleep is interrupted, stopAudio is
			// skipped and startedRecording keeps its value.
			try {
				Thread.sleep(1000);

				// Stopping audio to stop communicating with the device.
				nomadReaderController.stopAudio();
				Log.d(TAG, "stopReader - Audio stopped "+ Thread.currentThread().getId());
				startedRecording = false;
			} catch (Exception ex) {
				Log.d(TAG,"error stoping audion en stop " + ex.toString());
			}
		}
	}

	// Resets the reader state and finalizes this object
	public void destroy() {
		Log.d(TAG, "destroy " + Thread.currentThread().getId());
		// Clears the recording and ready flags so the next operation restarts audio and powers up;
		// the shared controller is kept.
		try {
			startedRecording = false;
			isDeviceReady = false;
			this.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	////// Basic Device Operations (Checkcard, deviceinfo)
	private boolean verifyPowerUp() {
		Log.d(TAG,"Nomad verificacion powerup " + Thread.currentThread().getId());
		if (!isDeviceReady) {
			Log.d(TAG,"Nomad verificacion powerup no " + Thread.currentThread().getId());
			if (receiver != null) receiver.onWaitingDevice();
			powerUp();
			// Esperar a que el dispositivo confirme que hizo Power Up
			for (int nTries = 0, nDelay = 500; nTries < 60; nTries++) {
				try {
					Thread.sleep(nDelay);
				} catch (InterruptedException e) {
					break;
				}
				if (isDeviceReady) {
					receiver.onDeviceDetected(CardReaderDevice.ANYWHERE_NOMAD.name());
					return true;
				}
			}
			// Failed to detect the device. Already stopped the detection process
			stopReader();
			if (deviceMode != 332) {
				if (receiver!=null) receiver.onDeviceUnPlugged();
			}
		}
		return isDeviceReady;
	}

	private boolean waitForDeviceResponse() {
		Log.d(TAG,"waitingForDeviceResponse " + Thread.currentThread().getId());
		
		// Up to 40 polls at 500 ms, 20 s, while readingInfo stays true; an interrupted sleep is
		// printed and the loop continues.
		for (int nTries = 0, nDelay = 500;
				(readingInfo) && nTries < 40;
				nTries++) 
		{
			Log.d(TAG, "reading device info. Waiting... " + Thread.currentThread().getId());
		try {
			Thread.sleep(nDelay);
			
		} catch (InterruptedException e) {			
			e.printStackTrace();
		}
		}
		// false means a reply arrived, whether success or failure, and true means the wait ran
		// out.
		return readingInfo;
	}
	/**
	 * Both branches end in controller.checkCard(), whose answer comes back in
	 * onReturnCheckCardResult; the first branch starts audio first, the second assumes it is
	 * running.
	 */
	private void checkCard() {
		Log.d(TAG,"run CardReaderNomadService checkCard() "	+ Thread.currentThread().getId());
		if (!startedRecording) {
			if (startReader()) {
				if (nomadReaderController != null) {
					if (!verifyPowerUp()) 	{
						Log.e(TAG,"run - ERROR: Cannot Power On the device "+ Thread.currentThread().getId());
					} else {
						if (receiver != null) receiver.onDeviceReady();
						Log.d(TAG,"checkcard  " + Thread.currentThread().getId());
						nomadReaderController.checkCard();
						
						Log.d(TAG,"started Correctly "+ Thread.currentThread().getId());
					}
				}
			} else {
				Log.d(TAG,"started incorrectly " + Thread.currentThread().getId());
			}
		} else {
			if (nomadReaderController != null) {
				if (!verifyPowerUp()) {
					Log.e(TAG,"run - ERROR: Cannot Power On the device "+ Thread.currentThread().getId());
				} else {
					readingInfo = true;
					Log.d(TAG,"checkcard " + Thread.currentThread().getId());

					if (receiver != null) receiver.onDeviceReady();
					nomadReaderController.checkCard();
				}
			}
		}
	}
	/**
	 * Returns true when a reply cleared readingInfo within 20 s; onReturnDeviceInfo also clears it
	 * on a failed result, so true can follow a failed reply. detected is set before the request,
	 * as soon as power-up succeeds.
	 */
	private boolean deviceInfo(){
		Log.d(TAG,"run CardReaderNomadService deviceInfo() " + Thread.currentThread().getId());
		boolean info = false;
		if (!startedRecording) {
			if (startReader()) {
				if (nomadReaderController != null) {
					if (!verifyPowerUp()) {
						Log.e(TAG,"run - ERROR: Cannot Power On the device "+ Thread.currentThread().getId());
					} else {
						detected = true;
						readingInfo = true;
						nomadReaderController.getDeviceInfo();
						if(!waitForDeviceResponse()){
							Log.d(TAG,"started Correctly " + Thread.currentThread().getId());
							info = true;
						}
					}
				}
			} else {
				Log.d(TAG,"started incorrectly " + Thread.currentThread().getId());
			}
		} else {
			if (nomadReaderController != null) {
				if (!verifyPowerUp()) {
					Log.e(TAG,"run - ERROR: Cannot Power On the device "+ Thread.currentThread().getId());
				} else {
					detected = true;
					readingInfo = true;
					nomadReaderController.getDeviceInfo();
					if(!waitForDeviceResponse()){
						Log.d(TAG,"started Correctly " + Thread.currentThread().getId());
						info = true;
					}
				}
			}
		}
		return info;
	}
	/**
	 * Resets only the swipe fields; device info, readStatus and the counters are kept.
	 */
	public void ClearData(){
		Log.d(TAG,"clearData " + Thread.currentThread().getId());
		formatId = Integer.toString(FORMAT, 16);
		maskedPAN = "";
		expiryDate = "";
		cardHolderName = "";
		ksn = "";
		serviceCode = "";
		encTrack1 = "";
		encTrack2 = "";
		encTrack3 = "";	 
		clearTrack2 = "";
	}

	@Override
	public void run() {
		String sMsg;
		Log.d(TAG,"run() " + Thread.currentThread().getId());		
		
		// Creates the controller if needed, with this instance as listener, so the branches below
		// always have one.
		if (nomadReaderController == null) {
			Log.e(TAG,"run - ERROR: Driver not ready to proceed "+ Thread.currentThread().getId());
			nomadReaderController = new NomadController(context, CardReaderNomadDevice.this);
			Log.d(TAG, "Creating reader nomad "+ Thread.currentThread().getId());
		}
		Log.d(TAG, "deviceMode = " + deviceMode);
		switch (deviceMode) {
		// Detection clears detected, ready and recording flags so deviceInfo always restarts audio
		// and powers up, then reports detected or undetected from the flag deviceInfo and onError
		// leave.
		case 332:
			if(receiver!=null)
			receiver.onDeviceDetecting(CardReaderDevice.ANYWHERE_NOMAD.name());	
			System.out.println("detecting Nomad "+ Thread.currentThread().getId());
			Log.d("nomad", "detecting Nomad " + Thread.currentThread().getId());
			Log.d("nomad","detecting Nomad " + Thread.currentThread().getId());
			detected = false;
			isDeviceReady = false;
			startedRecording = false;
			deviceInfo();	
			if (!detected) {
				Log.d(TAG,"onDeviceUndetected 4");
				if(receiver!=null)
				receiver.onDeviceUndetected(CardReaderDevice.ANYWHERE_NOMAD.name(),false);
			} else {
				if(receiver!=null)
				receiver.onDeviceDetected(CardReaderDevice.ANYWHERE_NOMAD.name());
			}
			break;
					
		case 331:
			Log.d(TAG, "in run() device checkcard");
				checkCard();
			break;
			
			case 334:
				Log.d(TAG,"in run() device info");
				// A false result comes from failed audio, failed power-up or a 20 s timeout;
				// replies themselves reach the receiver through onReturnDeviceInfo.
				boolean info = deviceInfo();	
				if (!info) {
					sMsg = "Cannot get Device Information.\nDevice not available or without battery";
					Log.e(TAG,sMsg);
					if(receiver!=null)
					receiver.onDeviceInfo(sMsg, null);
				}
				break;
			default:
				Log.e(TAG,"This operation is not implemented on this device "+ Thread.currentThread().getId());
				break;
		}
	}
	/// Notifications from the Nomad controller
	@Override
	public void onCommunicationError() {
		// destroy() clears the flags so any later operation powers up again before reporting error
		// 100.
		Log.d(TAG, "OnCommunicationError "+ Thread.currentThread().getId());
		destroy();
		isDeviceReady = false;
		if(receiver!=null)
		receiver.onError(100, "Commmunication error "+ Thread.currentThread().getId());
	}

	@Override
	public void onError(int pErrorStat) {
		Log.d(TAG, "onError pErrorStat = " + pErrorStat);
		String sMsg = "";
		destroy();
		
		if(pErrorStat==1){
			sMsg = "Cmd not available";
		}else{if(pErrorStat==2){
			sMsg = "Device no response";
			isDeviceReady = false;
			Log.d(TAG,"onDeviceUndetected 1");
			checkCard();	
			Log.d(TAG,"error timeout");
		}else{if(pErrorStat==0){
			sMsg = "Unknown";
			Log.d(TAG,"error unknown");
		}else{if(pErrorStat==3){
			Log.d(TAG,"onDeviceUndetected 2");
			receiver.onDeviceUndetected(CardReaderDevice.ANYWHERE_NOMAD.name(), true);
			powerDown();
			return;
		}else{if(pErrorStat==5){
			sMsg = "Input out of range";
			Log.d(TAG,"error out of range");
		}else{if(pErrorStat==6){
			sMsg = "Inpout invalid format";
			Log.d(TAG,"error invalid input format");
		}else{if(pErrorStat==7){
			Log.d(TAG,"error zero values");
			return;
		}else{if(pErrorStat==8){
			sMsg = "Input invalid";
			Log.d(TAG,"error input invalid");
		}else{if(pErrorStat==4){
			sMsg = "Cashback not allowed.";
			Log.d(TAG,sMsg);
		}else{if(pErrorStat==9){
			sMsg = "Failed to start audio";
			Log.d(TAG,sMsg);
		}else{if(pErrorStat==10){
			sMsg = "Function is not supported in audio mode";
			Log.d(TAG,sMsg);
		}else{if(pErrorStat==11){
			sMsg = "Failed to connect bluetooth device.";
			Log.d(TAG,sMsg);
		}else{if(pErrorStat==12){
			sMsg = "Function is not supported in bluetooth mode";
			Log.d(TAG,sMsg);
		}else{if(pErrorStat==13){
			sMsg = "Communication link uninitialized";
			Log.d(TAG,sMsg);
		}}}}}}}}}}}}}}
		
		Log.d(TAG,"onError " + sMsg);
		
		// In detection mode the receiver is not called here; run() reports undetected once
		// deviceInfo returns and finds detected false.
		if (deviceMode == 332) { // Detection mode
			Log.d(TAG,"detection not done, error: " + pErrorStat);
			detected = false;
			if(receiver!=null){
				Log.d(TAG,"onDeviceUndetected 3");
		}
		
		} else { // Error in another mode different to detection mode
			// Other modes pass the message to the receiver as error 100.
			detected = false;
			if(receiver!=null)
			receiver.onError(100, sMsg);	
			Log.d(TAG,"an error has ocurred");
		}
	}

	@Override
	public void onNoDeviceDetected() {
		Log.d(TAG, "onNodeviceDetected " + Thread.currentThread().getId());
		// Outside detection the reader is stopped and error 100 is reported; detection mode only
		// logs.
		if (deviceMode == 332) {
			Log.d(TAG, "Detection mode - onNoDeviceDetected   "+ Thread.currentThread().getId());
		} else {
			Log.d(TAG, "onNoDeviceDetected "+ Thread.currentThread().getId());
			stopReader();
			if(receiver!=null)
			receiver.onError(100, "No device detected!");	
				}
	}

	@Override
	public void onDevicePlugged() {
		Log.d(TAG, "onDevicePlugged " + Thread.currentThread().getId());
		
		// Do nothing
	}

	@Override
	public void onDeviceUnplugged() {
		Log.d(TAG, "onDeviceUnpluged "+ Thread.currentThread().getId());
		if (deviceMode == 332) {
			Log.d(TAG, "Detection mode - onDeviceUnplugged   "+ Thread.currentThread().getId());
	
		} else {
			Log.d(TAG, "onDeviceUnplugged  "+Thread.currentThread().getId());
		}
	}

	@Override
	public void onPowerUpSuccess() {
		Log.d(TAG, "onPowerUpSuccess " + Thread.currentThread().getId());
		System.out.println("detecting Nomad "+ Thread.currentThread().getId());
		Log.d("Autodetector ", "onPowerUpSuccess "+ Thread.currentThread().getId());
		isDeviceReady = true;
	}

	@Override
	public void onReturnCheckCardResult(int cardStatus, Hashtable<String, String> data) {
		Log.d(TAG, "onReturnCheckCardResult "+ Thread.currentThread().getId());
		String result = "";
		// No card: status 204 and a new checkCard, so the reader keeps waiting for a card.
		if (cardStatus == 0) {
			readStatus = 204;
			result = "no card detected";
			Log.d(TAG, " " + result);
			Log.d(TAG, "checkCard "+ Thread.currentThread().getId());
			if (nomadReaderController != null) {
				nomadReaderController.checkCard();
			}
		} else if (cardStatus == 1) {
			// Swipe: status 203; encrypted tracks and ksn are stored before decryption so the
			// getters expose them.
			readStatus = 203;
			encTrack1 = data.get("encTrack1");
			encTrack2 = data.get("encTrack2");
			encTrack3 = data.get("encTrack3");
			ksn = data.get("ksn");
			result = "Card Swiped:\n";
			result += "Encrypted Track 1: " + encTrack1 + "\n";
			result += "Encrypted Track 2: " + encTrack2 + "\n";
			result += "Encrypted Track 3: " + encTrack3 + "\n";
			result += "KSN: " + ksn + "\n";
			// Track 1 is decrypted only to log whether extraction produced text.
			String track1 = CardDecryptor.ExtractTrackDataFromSwipe(FORMAT, ksn, 0, encTrack1.length(), encTrack1);
			Log.d(TAG, "Clear track 1 extracted: " + (track1 != null));
			clearTrack2 = CardDecryptor.ExtractTrackDataFromSwipe(FORMAT, ksn, 0, encTrack2.length(), encTrack2);
			// The expiry, PAN and holder-name getters are read right after track 2 is decrypted.
			expiryDate = CardDecryptor.getCardExpiryDate();
			maskedPAN = UtilUI.maskCardNumberGrouping(CardDecryptor.getCardNumber());
			cardHolderName = CardDecryptor.getCardHolderName();
			Log.d(TAG, "Expiry date: " + expiryDate);
			Log.d(TAG, "Masked PAN: " + maskedPAN);
			Log.d(TAG, "CardHolder Name: " + cardHolderName);
			
			Log.d(TAG, "tracks: " + result + "\n Track decrypted: " + (clearTrack2 != null));
		
					
		} else if (cardStatus == 2) {
			readStatus = 207;
			if (nomadReaderController != null) {
					
					// Chip card: status 207 and mode 335, then the EMV flow starts; amount,
					// application, PIN and online steps follow as callbacks.
					deviceMode = 335;
					Log.d(TAG, "ICC card inserted - Amount: " + amount
							+ " Trans number: " + transNum);
					Log.d(TAG, "run 3 StartEMV ( transNum = " + transNum
							+ " ) " + Thread.currentThread().getId());
					nomadReaderController.startEmv(transNum);
					// Without another ICC_SetParams, consecutive chip cards use transNum 1, 2, 3
					// and so on.
					transNum++;
			}
			Log.d(TAG, "ICC Card "+ Thread.currentThread().getId());
		} else if (cardStatus == 3) {
			readStatus = 205;
			Log.d(TAG, "Bad Swipe "+Thread.currentThread().getId());
		}
		if(receiver!=null)
		receiver.onReturnCardData(readStatus ,"", "");
	}

	@Override
	public void onReturnDeviceInfo(int result, String appVersion,
			String nomadVersion, String batteryLevel) {
		Log.d(TAG,"onReturnDeviceInfo result = " + result + " appVersion = "
				+ appVersion + " nomadVersion = " + nomadVersion
				+ "batteryStatus = " + batteryLevel);
		// Both branches clear readingInfo, which ends waitForDeviceResponse.
		if (result != 0) {
			Log.e(TAG,"Get Device Info Failed. Error code: " + result);
			readingInfo = false;
			if(receiver!=null)
			receiver.onDeviceInfo("Get Device Info Failed "+ Thread.currentThread().getId(),null);	
		} else {
			String content = "";
			content += "App Version: " + appVersion + "\n";
			content += "Nomad Version: " + nomadVersion + "\n";
			content += "Battery Level: " + batteryLevel + "\n";

			// The app version is stored as the firmware version and the other version as the
			// bootloader version; this.batteryLevel names the static field, which the parameter
			// hides.
			bootloaderVersion = nomadVersion;
			firmwareVersion = appVersion;
			this.batteryLevel = batteryLevel;
			readingInfo = false;
			deviceInfoShort = content;
			Log.d(TAG, "onReturnDeviceInfo " + content);
			if(receiver!=null)
			receiver.onDeviceInfo(content, null);
		}
	}

	/**
	 * Este metodo es llamado para seleccionar las aplicaciones cuando se tienen
	 * mas de una aplicaciones embebidas en la tarjeta
	 */
	@Override
	public void onRequestSelectApplication(int tryCount, List<Application> applist) {
		// Names keep the controller's order, so the receiver's chosen index can go straight to
		// ICC_SelectApplication; a non-zero tryCount is only logged.
		String[] appNameList;
		Log.d(TAG, "onRequestSelectApplication trycount = " + tryCount + " applist = " + applist);
		if(tryCount!=0){
			Log.d(TAG, "App fail. Please select again "+Thread.currentThread().getId());
		}
		appNameList = new String[applist.size()];
		for (int i = 0; i < appNameList.length; i++) {
			appNameList[i] = applist.get(i).getName();
			Log.d(TAG, "Application name list: " + appNameList[i]);
		}
		if(receiver !=null){
		receiver.ICC_RequestSelectApplication(appNameList);
		}			
	}

	@Override
	public void onRequestSetAmount() {
		Log.d(TAG, "onRequestSetAmount "+Thread.currentThread().getId());
		// Commas become dots and the field keeps the converted text, so "12,50" is sent as
		// "12.50".
		amount = amount.replace(',', '.');
		Log.d(TAG, "Amount: " + amount);	
		if (nomadReaderController != null) {
			nomadReaderController.setAmount(amount);
		}		
	}

	@Override
	public void onRequestSetAmountAndCashback() {
		Log.d(TAG, "onRequestSetAmountAndCashback "+Thread.currentThread().getId());
		// Both values get the same comma-to-dot conversion; "20,00" and "5,00" are sent as "20.00"
		// and "5.00".
		amount = amount.replace(',', '.');
		Log.d(TAG, "Amount: " + amount);
		cashback = cashback.replace(',', '.');
		Log.d(TAG, "Cashback: " + cashback);
		Log.d(TAG, "2setamount  " + Thread.currentThread().getId());
		if (nomadReaderController != null) {
			nomadReaderController.setAmount(amount, cashback);
		}		
	}

	@Override
	public void onReturnTransactionResult(int result, boolean adviceRequired) {
		Log.d(TAG, "onReturnTransactionResult: " + result
				+ " Advice required: " + adviceRequired);

		String content = "Transaction Results:\n";
		// A successful result sends nothing to the receiver here; other results become error 100
		// with the text, and unlisted codes give only the header line.
		if (result == 0) {
			content += "Success\n";
			content += "Getting TLV List...\n";
			Log.d(TAG,"result == NomadController.RESULT_EMV_OK "+ Thread.currentThread().getId());
			// Without an online step in this transaction, a fixed approval is sent as result 0
			// with code "123456" and response "00".
			if(!bOnlineProcess){
			Log.d(TAG,"!bonlineprocess "+ Thread.currentThread().getId());
			Hashtable<String, String> onlineProcessResult = new Hashtable<String, String>();
			onlineProcessResult.put(EMVTLVCodes.EMV_TLV_AUTHORISATION_CODE, "123456" );
			onlineProcessResult.put(EMVTLVCodes.EMV_TLV_AUTHORISATION_RESPONSE, "00");
			Log.d(TAG,"nomadReaderController.sendOnlineProcessResult "+ Thread.currentThread().getId());
			nomadReaderController.sendOnlineProcessResult(
					0, onlineProcessResult);	
			}			
		} else if (result == 1) { 
			content += "Online failed\n";
		} else if (result == -1) {
			content += "Error (EMV RSP)\n";
		} else if (result == -2) {
			content += "Error (App Block)\n";
		} else if (result == -3) {
			content += "Error (No App)\n";
		} else if (result == -4) {
			content += "Error (User Cancel)\n";
		} else if (result == -5) {
			content += "Error (Timeout)\n";
		} else if (result == -6) {
			content += "Error (EMV Data)\n";
		} else if (result == -7) {
			content += "Error (Not Accepted)\n";
		} else if (result == -8) {
			content += "Error (EMV Decline)\n";
		} else if (result == -9) {
			content += "Error (KEY Exp)\n";
		} else if (result == -10) {
			content += "Error (No Pin Pad)\n";
		} else if (result == -11) {
			content += "Error (No Pin)\n";
		} else if (result == -12) {
			content += "Error (CAPK Checksum)\n";
		} else if (result == -13) {
			content += "Error (Not Found)\n";
		} else if (result == -14) {
			content += "Error (No Data)\n";
		} else if (result == -15) {
			content += "Error (Overflow)\n";
		} else if (result == -16) {
			content += "Error (No Trans Log)\n";
		} else if (result == -17) {
			content += "Error (No Record)\n";
		} else if (result == -18) {
			content += "Error (No Log Item)\n";
		} else if (result == -19) {
			content += "Error (ICC Reset)\n";
		} else if (result == -20) {
			content += "Error (ICC Cmd)\n";
		} else if (result == -21) {
			content += "Error (ICC Block)\n";
		} else if (result == -22) {
			content += "Error (ICC No Record)\n";
		} else if (result == -23) {
			content += "Error (GENAC1 6985)\n";
		} else if (result == -28) {
			content += "Error (Pin Block)\n";
		}
		if (result != 0) {
			Log.d(TAG, content);
			if(receiver!=null)
			receiver.onError(100, content);
		}
	}
	

	@Override
	public void onReturnClearTransactionLogResult(boolean success) {
		Log.d(TAG, "onReturnClearTransactionLogResult");
		if (success) {
			Toast.makeText(context,
					"Transaction log cleared successfully", Toast.LENGTH_LONG)
					.show();
		} else {
			Toast.makeText(context, "Failed to clear transaction log",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onRequestAdviceProcess() {
		Log.d(TAG,"onRequestAdviceProcess "+Thread.currentThread().getId());
		nomadReaderController.sendAdviceProcessResult();
	}

	@Override
	public void onRequestOnlineProcess() {
		Log.d(TAG, "onRequestOnlineProcess "+Thread.currentThread().getId());
		
		bOnlineProcess =true;
		
		ArrayList<String> tlvList =  EMVTLVCodes.getTLVListOfCodes() ;
		nomadReaderController.getTlvList(tlvList);			
	}

	@Override
	public void onReturnTlvList(Hashtable<String, String> result) {
		Log.d(TAG, "onReturnTlvList "+Thread.currentThread().getId());
		String content = "TLV List:";
		// Builds text for the log only.
		Enumeration<String> keys = result.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			String value = result.get(key);
			content += "\n" + key + ": " + value;
		}
		Log.d(TAG, content);
		// The copy keeps the Hashtable's own iteration order, not the order of the requested TLV
		// codes.
		LinkedHashMap<String,String> tableQueOdenaXorden = new LinkedHashMap<String,String>(result);
		if (receiver != null){
			receiver.ICC_ReturnTLV(tableQueOdenaXorden,bOnlineProcess);}
		}

	@Override
	public void onRequestPinEntry(int retryCount) {
		Log.d(TAG,"onRequestPinEntry = " + retryCount);
		if(this.receiver!=null&&pinYaPedido==false){
			Log.d(TAG, "insideAsking for pin "+Thread.currentThread().getId());
			this.receiver.ICC_RequestPinEntry(true);
			pinYaPedido = true;
		}
	}

	@Override
	public void onReturnPinEntryResult(int result, int retryCount,
			String pinBlock, String pinBlockKSN) {
		Log.d(TAG,"onReturnPinEntryResult: " + result + " Pin Block present: " + (pinBlock != null) + " KSN: " + pinBlockKSN);
		
		// With no request pending, the flag becomes true and the result is dropped; otherwise it
		// is cleared and the result handled.
		if(pinYaPedido==false){
			pinYaPedido=pinYaPedido?false:true;
			Log.d(TAG, "pin ya pedido, no se hace nada " + Thread.currentThread().getId());
			return;
		}
		pinYaPedido=pinYaPedido?false:true;
		
		
		String content = "";
		// 0 reports success; 1 and 3 send result 4 with code "0" and response "99" and report
		// error 100; 2 asks again or stops; 4 reports a timeout.
		if (result == 0) {
			content = "PIN enter OK";
			if(receiver!=null)
				receiver.ICC_ReturnPinEntry(content, true);
		} else if (result == 1) {
			Log.d("TAG", "PIN FAILURE "+Thread.currentThread().getId());
			content = "PIN enter Failure";
			Hashtable<String, String> onlineProcessResult = new Hashtable<String, String>();
			onlineProcessResult.put(EMVTLVCodes.EMV_TLV_AUTHORISATION_CODE, "0" );
			onlineProcessResult.put(EMVTLVCodes.EMV_TLV_AUTHORISATION_RESPONSE, "99");
			nomadReaderController.sendOnlineProcessResult(4, onlineProcessResult);
			if(receiver!=null)
			receiver.onError(100, content);
			
		} else if (result == 2) {
			content = "PIN enter invalid. Please retry!";
			// On retryCount 3 the controller gets retryPinEntry(1), the same value
			// ICC_retryPinEntry sends for false, and the receiver hears of the failure; lower
			// counts ask the receiver whether to retry.
			if (retryCount == 3) {
				Log.d("TAG","PIN RESPONSE CANCEL "+Thread.currentThread().getId());
				nomadReaderController.retryPinEntry(1);
				if(receiver!=null)
				receiver.ICC_ReturnPinEntry(content, false);
			} else {
				Log.d("TAG","RETRYING PIN "+Thread.currentThread().getId());
				if(receiver!=null)
				receiver.ICC_RequestPinEntryRetry(true);
			}
		} else if (result == 3) {
			Log.d("TAG","PIN RETURN CANCEL "+Thread.currentThread().getId());
			
			content = "PIN enter Cancelled";
			Hashtable<String, String> onlineProcessResult = new Hashtable<String, String>();
			onlineProcessResult.put(EMVTLVCodes.EMV_TLV_AUTHORISATION_CODE, "0" );
			onlineProcessResult.put(EMVTLVCodes.EMV_TLV_AUTHORISATION_RESPONSE, "99");
			nomadReaderController.sendOnlineProcessResult(4, onlineProcessResult);
			if(receiver!=null)
			receiver.onError(100, content);
			
		} else if (result == 4) {
			Log.d("TAG","PIN RESULT TIMEOUT "+Thread.currentThread().getId());
			content = "PIN enter timeout";
			if(receiver!=null)
				receiver.ICC_ReturnPinEntry(content, false);
		}
		
		Log.d(TAG, "onReturnPinEntryResult: " + content);
	}

	/**
	 * true sends 0 and false sends 1 to the controller.
	 */
	public void ICC_retryPinEntry(boolean retry){

		Log.d(TAG, "icc_retry_pin = " + retry );

		if(retry==true)
			nomadReaderController.retryPinEntry(0);
		else
			nomadReaderController.retryPinEntry(1);
	
	}
	
		
	@Override
	public void onRequestFinalConfirm() {
		Log.d(TAG, "onRequestFinalConfirm:  "+Thread.currentThread().getId());
		
		
		// Without an online step, TLVs are fetched and the receiver is told to wait, with no
		// confirmation sent here; after one, confirmation is sent as true.
		if(!bOnlineProcess){
			Log.d(TAG, "Asking TLV Codes ");
			if(receiver!=null)receiver.onWaitingDevice();
			
			ArrayList<String> tlvList =  EMVTLVCodes.getTLVListOfCodes() ;
			nomadReaderController.getTlvList(tlvList);	
			}else{
				Log.d(TAG, "Send Final Confirm ");
			nomadReaderController.finalConfirm(true);
			}
			
	}

	@Override
	public void onAudioStarted() {
		Log.d(TAG,"onAudioStarted");
		
	}

	@Override
	public void onAutoPowerDown() {
		Log.d(TAG, "onAutoPowerDown");
		destroy();
	}
	
	@Override
	public void onBluetoothConnected() {
		Log.d(TAG, "onBluetoothConnected");
		 
		
	}

	@Override
	public void onBluetoothDetected() {
		Log.d(TAG, "onBluetoothDetected");
		
	}

	@Override
	public void onBluetoothDisconnected() {
		Log.d(TAG, "onBluetoothDisconnected");
		
	}

	@Override
	public void onRequestReferProcess(String message) {
		Log.d(TAG,"onRequestReferProcess: " + message);	
		nomadReaderController.sendReferProcessResult(true);
	}

	@Override
	public void onReturnScriptResult(String scriptResult) {
		Log.d(TAG, "onReturnScriptResult");
		// Shows the script result and then clears the transaction log; the outcome arrives in
		// onReturnClearTransactionLogResult.
		Toast.makeText(context,"Script: " + scriptResult + "\n" + "Clearing transaction log...",Toast.LENGTH_LONG).show(); 
		nomadReaderController.clearTransactionLog();
		
	}
	
}
