/*
 * Routes card-reader work to one of several device drivers, chosen by the static
 * typeDeviceInstalled, and relays each driver's callbacks to a single listener. Callers pick a
 * type through a constructor or SelectDevice, or run startDetection, which tries the types in
 * orderOfDetection one after another as each reports onDeviceUndetected. For most types, checkCard
 * and deviceInfo call createDrivers to build the driver on first use, interrupt any earlier thread
 * for that type, and run the driver on a new Thread. The card-data getters switch on the same
 * installed type, so they only read from the driver that matches it. The receiver, context,
 * activity, installed type and most drivers are static, so every instance shares them, and
 * stopReader clears the receiver so later events are dropped. Some events are posted through
 * activity.runOnUiThread when an activity is known; the rest reach the receiver on whatever thread
 * the driver used.
 */
package net.velvezo.cardreader.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.AudioManager;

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

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import net.velvezo.cardreader.magtek.CardReaderMagTekDevice;
import net.velvezo.cardreader.miura.CardReaderMiuraDevice;
import net.velvezo.cardreader.nomad.CardReaderNomadBTDevice;
import net.velvezo.cardreader.nomad.CardReaderNomadDevice;
import net.velvezo.cardreader.rambler.CardReaderRamblerDevice;
import net.velvezo.cardreader.rover.CardReaderRoverDevice;
import net.velvezo.cardreader.unimag.CardReaderUnimagDevice;
import net.velvezo.cardreader.walker.CardReaderWalkerDevice;
import net.velvezo.utils.Log;

/**
 * Implements ICardReader itself so that each driver can be given this manager as its listener,
 * letting the manager filter events, update its own flags or repost them before the real receiver
 * sees them.
 */
public class CardReaderDeviceManager implements ICardReader {
	private static final String TAG = "DeviceManager";

	/**
	 * Shared by all instances. isDevicePlugged overwrites it, and every driver built afterwards by
	 * createDrivers or detectDevice receives whatever value it holds at that moment.
	 */
	private static Context context;
	/**
	 * Stays null, or keeps whatever an earlier instance stored, when the Context-only constructor
	 * is used. With no activity, events that are normally posted to the UI thread are passed to
	 * the receiver directly on the driver's thread.
	 */
	private static Activity activity;

	// Reader drivers
	private static CardReaderWalkerDevice cardReaderWalker;
	/**
	 * Static drivers outlive any one manager, so a driver built by one instance is reused by the
	 * next. createDrivers only builds a driver when its field is null.
	 */
	private static CardReaderRoverDevice cardReaderRover;
	private static CardReaderUnimagDevice cardReaderUnimag;
	private static CardReaderMiuraDevice cardReaderMiura;
	private static CardReaderRamblerDevice cardReaderRambler;
	/**
	 * Unlike the static drivers above, the Nomad, Nomad BT and MagTek drivers belong to each
	 * instance, so every new manager builds its own.
	 */
	private CardReaderNomadDevice cardReaderNomad;
	private CardReaderNomadBTDevice cardReaderNomadBT;
	private CardReaderMagTekDevice cardReaderMagTek;
	// Order in which reader types are tried during detection
	private static CardReaderDevice orderOfDetection[] = { CardReaderDevice.ANYWHERE_WALKER,
			CardReaderDevice.ANYWHERE_RAMBLER};

	// Emv reader device currently installed
	private static CardReaderDevice typeDeviceInstalled = CardReaderDevice.NONE;

	private String nameDeviceDetected;
	/**
	 * Set true by the constructors and by checkCard, and cleared when a PIN entry is requested
	 * with a listener present or when a PIN entry is returned. needsUserConfirmation reads it.
	 */
	private static boolean userConfirmation = true ;
	/**
	 * True after the type-given constructor or onDeviceDetected. onDeviceUnPlugged clears it only
	 * while detection mode is on.
	 */
	private boolean detected;
	private CardReaderDevice typeDeviceOnDetect = CardReaderDevice.NONE;
	/**
	 * Index into orderOfDetection of the type being tried. startDetection resets it to 0, and
	 * onDeviceUndetected advances it by one per failed type.
	 */
	private int iDeviceOnDetect;
	/**
	 * True only from startDetection until the next deviceInfo or checkCard. It decides whether
	 * onDeviceUndetected moves on to the next type and whether an unplug clears detected.
	 */
	private boolean isOnDetectionMode;

	/**
	 * The one listener shared by all instances. Every forwarder checks it for null, because
	 * stopReader sets it to null while driver threads may still be emitting events.
	 */
	private static ICardReader receiver;
	/**
	 * Kept from startDetection so that onDeviceUndetected can pass the same flag to each later
	 * detectDevice call.
	 */
	private boolean continueReading = false;

	// Thread Walker Device
	private static Thread threadReadWalker;
	// Thread Rover Device
	private static Thread threadReadRover;
	// Thread Nomad Device
	private Thread threadReadNomad;
	// Thread Nomad BT Device
	private Thread threadReadNomadBT;
	// Thread Unimag Device
	private static Thread threadReadUnimag;
	// Thread Miura Device
	private static Thread threadReadMiura;
	/**
	 * Each reader thread is stored so that the next start for the same type can interrupt the
	 * previous run before a fresh Thread is created around the same driver Runnable.
	 */
	private static Thread threadReadRambler;

	private Thread threadMagTek;
	
	/**
	 * Last result given to ICC_SendOnlineProcessResult for MIURA. checkCard resets it to empty,
	 * and each StopDeviceMiura task is built with its current value.
	 */
	private String onlineResult = "";

	/**
	 * Passed to the MIURA and NOMAD_BT drivers, at creation or in Initialize. No other driver
	 * receives it.
	 */
	private String deviceName;

	/**
	 * Constructor
	 * 
	 * @param activity
	 * @param context
	 * @param deviceName
	 * @param receiver
	 *            Listener for events
	 */
	public CardReaderDeviceManager(Activity activity, Context context, String deviceName, ICardReader receiver) {
		// Starts undetected with NONE installed. No driver exists until SelectDevice, deviceInfo,
		// checkCard or detection builds one.
		CardReaderDeviceManager.activity = activity;
		CardReaderDeviceManager.context = context;
		detected = false;
		// Resets the shared installed type, so any other live manager also sees NONE from this
		// point on.
		typeDeviceInstalled = CardReaderDevice.NONE;
		CardReaderDeviceManager.receiver = receiver;
		
		userConfirmation = true;

		this.deviceName = deviceName;
	}

	/**
	 * Constructor
	 * 
	 * @param activity
	 * @param context
	 * @param typeDevice
	 * @param receiver
	 *            Listener for events
	 */
	public CardReaderDeviceManager(Activity activity, Context context, CardReaderDevice typeDevice, String deviceName, ICardReader receiver) {
		CardReaderDeviceManager.activity = activity;
		CardReaderDeviceManager.context = context;
		detected = true;
		// Must be set before createDrivers below, which picks the driver to build from this static
		// field.
		typeDeviceInstalled = typeDevice;
		CardReaderDeviceManager.receiver = receiver;
		
		userConfirmation = true;

		this.deviceName = deviceName;
		createDrivers();
	}


	/**
	 * Constructor
	 * 
	 * @param context
	 * @param receiver
	 *            Listener for events
	 */
	public CardReaderDeviceManager(Context context, String deviceName, ICardReader receiver) {
		// Leaves the static activity untouched, so events reach the UI thread only if an earlier
		// instance stored an activity.
		CardReaderDeviceManager.context = context;
		detected = false;
		typeDeviceInstalled = CardReaderDevice.NONE;
		CardReaderDeviceManager.receiver = receiver;
		
		userConfirmation = true;

		this.deviceName = deviceName;
	}
	
	/**
	 * True from construction or checkCard until a PIN entry is requested or returned during the
	 * current read.
	 */
	public static boolean needsUserConfirmation(){
		return userConfirmation;
	}

	/**
	 * Sets the listener for events
	 * 
	 * @param _receiver
	 *            Implementation of the ICardReader interface
	 */
	public static void setReceiver(ICardReader _receiver) {
		// Replaces the listener for every instance, because the field is static.
		receiver = _receiver;
	}

	/**
	 * Returns the current active device
	 * 
	 * @return
	 */
	public static CardReaderDevice getTypeDeviceInstalled() {
		return typeDeviceInstalled;
	}

	/**
	 * Returns true is some device is detected
	 * 
	 * @return
	 */
	public boolean isDetected() {
		return detected;
	}

	/**
	 * Returns the device detected
	 * 
	 * @return
	 */
	public String getNameDeviceDetected() {
		return nameDeviceDetected;
	}

	/*
	 * Returns true if a wired headset (audio jack reader) is plugged in
	 */
	private static boolean isDeviceAudioPlugged() {
		// Treats any wired headset as a plugged audio-jack reader. With no context it returns
		// false without querying audio state.
		boolean isPlugged = false;
		if (context != null) {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			isPlugged = am.isWiredHeadsetOn();
		}
		return isPlugged;
	}

	/*
	 * Returns true if bluetooth is available and enabled
	 */
	private static boolean isDeviceBluetooth() {
		// Reports true whenever the adapter exists and is enabled, even if nothing is bonded. The
		// bonded device names are only logged.
		boolean bFound = false;
		try {
			// Getting the bluetooth adapter instance
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter != null) {
				if (mBluetoothAdapter.isEnabled()) {// Check enabled bluetooh
					Set<BluetoothDevice> setOfDevices = mBluetoothAdapter.getBondedDevices();
					Iterator<BluetoothDevice> devicesIterator = setOfDevices.iterator();
					while (devicesIterator.hasNext()) {
						Log.d(TAG, "Bluetooth device name: " + (devicesIterator.next()).getName());
					}
					bFound = true;
				}
			}
		} catch (Exception e) {
			// Any exception from the adapter calls is logged and reported as not found.
			Log.d(TAG, "An error has ocurred: " + e.getMessage());
		}
		return bFound;
	}

	/**
	 * Maps the installed type to a fixed numeric id. NOMAD and ROVER share one value, and MAGTEK,
	 * NONE and every other unlisted type get -1.
	 */
	public int getFormatTrackId() {
		int formatId = -1;
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			formatId = 84;
			break;
		case ANYWHERE_NOMAD:
			formatId = 102;
			break;
		case ANYWHERE_NOMAD_BT:
			formatId = 96;
			break;
		case IDTECH_UNIMAG:
			formatId = 50;
			break;
		case ANYWHERE_RAMBLER:
			formatId = 56;
			break;
		case MIURA:
			formatId = 103;
			break;
		case ANYWHERE_ROVER:
			formatId = 102;
			break;
		default:
			formatId = -1;
			break;
		}
		return formatId;
	}

	/**
	 * Detects if some device is plugged.
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isDevicePlugged(Context _context) {
		// Chooses the check by type. MIURA and NOMAD_BT use the Bluetooth check, and the other
		// listed types use the wired-headset check. Any unlisted type, such as NONE or MAGTEK,
		// tries audio first and Bluetooth only if audio reports false.
		boolean bDevicePlugged = false;
		// Stores the argument in the shared static context, so drivers created later are built
		// with it.
		context = _context;
		switch (typeDeviceInstalled) {
			case MIURA:
				bDevicePlugged = isDeviceBluetooth();
				break;
			case ANYWHERE_WALKER:
				bDevicePlugged = isDeviceAudioPlugged();
				break;
			case ANYWHERE_RAMBLER:
				bDevicePlugged = isDeviceAudioPlugged();
				break;
			case ANYWHERE_NOMAD:
				bDevicePlugged = isDeviceAudioPlugged();
				break;
			case ANYWHERE_NOMAD_BT:
				bDevicePlugged = isDeviceBluetooth();
				break;
			case ANYWHERE_ROVER:
				bDevicePlugged = isDeviceAudioPlugged();
				break;
			case IDTECH_UNIMAG:
				bDevicePlugged = isDeviceAudioPlugged();
				break;
			default:
				bDevicePlugged = isDeviceAudioPlugged();
				if (bDevicePlugged == false)
					bDevicePlugged = isDeviceBluetooth();
				break;
		}
		return bDevicePlugged;
	}

	/**
	 * Returns whether the card info is clear in an already decoupled object.
	 * 
	 * @return the card info
	 */
	public boolean isTrackClear() {
		// True for NOMAD, UNIMAG, MIURA and MAGTEK. ROVER, WALKER, RAMBLER, NOMAD_BT and NONE all
		// return false.
		boolean bTrackClear = false;
		switch (typeDeviceInstalled) {
		case ANYWHERE_NOMAD:
			bTrackClear = true;
			break;
		case ANYWHERE_ROVER:
			break;
		case IDTECH_UNIMAG:
			bTrackClear = true;
			break;
		case MIURA:
			bTrackClear = true;
			break;
		case MAGTEK:
			bTrackClear = true;
			break;
		}
		return bTrackClear;
	}

	/**
	 * Only WALKER and RAMBLER report true. Every other type, NONE included, reports false.
	 */
	public boolean isDecryptionOnServerSupported() {
		boolean bDecryptionOnServer = false;
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			bDecryptionOnServer = true;
			break;
		case ANYWHERE_RAMBLER:
			bDecryptionOnServer = true;
			break;
		}
		return bDecryptionOnServer;
	}

	/**
	 * Only ROVER reports true.
	 */
	public boolean usesSwipeMultiMode() {
		boolean bUsesSwipeMulti = false;
		switch (typeDeviceInstalled) {
		case ANYWHERE_ROVER:
			bUsesSwipeMulti = true;
			break;
		}
		return bUsesSwipeMulti;
	}

	/**
	 * Returns the format id of the current device, or null if not supported
	 * 
	 * @return
	 */
	public String getFormatId() {
		// Reads each driver class's static accessor, so no driver instance is needed. MAGTEK and
		// NONE have no case and return null.
		String formatId = null;
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			formatId = CardReaderWalkerDevice.getFormatId();
			break;
		case ANYWHERE_RAMBLER:
			formatId = CardReaderRamblerDevice.getFormatId();
			break;
		case ANYWHERE_NOMAD:
			formatId = CardReaderNomadDevice.getFormatId();
			break;
		case ANYWHERE_NOMAD_BT:
			formatId = CardReaderNomadBTDevice.getFormatID();
			break;
		case ANYWHERE_ROVER:
			formatId = CardReaderRoverDevice.getFormatId();
			break;
		case IDTECH_UNIMAG:
			formatId = CardReaderUnimagDevice.getFormatId();
			break;
		case MIURA:
			formatId = CardReaderMiuraDevice.getFormatId();
			break;
		}
		return formatId;
	}

	/**
	 * Returns the pan enmascarado
	 * 
	 * @return
	 */
	public String getMaskedPAN() {
		// Every type except MAGTEK reads a static class accessor. MAGTEK asks the instance field,
		// which createDrivers must already have built for that type.
		String maskedPan = null;
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			maskedPan = CardReaderWalkerDevice.getMaskedPAN();
			break;
		case ANYWHERE_RAMBLER:
			maskedPan = CardReaderRamblerDevice.getMaskedPAN();
			break;
		case ANYWHERE_NOMAD:
			maskedPan = CardReaderNomadDevice.getMaskedPAN();
			break;
		case ANYWHERE_NOMAD_BT:
			maskedPan = CardReaderNomadBTDevice.getMaskedPAN();
			break;
		case ANYWHERE_ROVER:
			maskedPan = CardReaderRoverDevice.getMaskedPAN();
			break;
		case IDTECH_UNIMAG:
			maskedPan = CardReaderUnimagDevice.getMaskedPAN();
			break;
		case MIURA:
			maskedPan = CardReaderMiuraDevice.getMaskedPAN();
			break;
		case MAGTEK:
			maskedPan = cardReaderMagTek.getMaskedPAN();
			break;
		}
		return maskedPan;
	}

	/**
	 * Returns the expiration date of the card
	 * 
	 * @return
	 */
	public String getExpiryDate() {
		// Starts from an empty string rather than null, so NONE returns empty here, while most
		// sibling getters return null.
		String expireDate = "";
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			expireDate = CardReaderWalkerDevice.getExpiryDate();
			break;
		case ANYWHERE_RAMBLER:
			expireDate = CardReaderRamblerDevice.getExpiryDate();
			break;
		case ANYWHERE_NOMAD:
			expireDate = CardReaderNomadDevice.getExpiryDate();
			break;
		case ANYWHERE_NOMAD_BT:
			expireDate = CardReaderNomadBTDevice.getExpiryDate();
			break;
		case ANYWHERE_ROVER:
			expireDate = CardReaderRoverDevice.getExpiryDate();
			break;
		case IDTECH_UNIMAG:
			expireDate = CardReaderUnimagDevice.getExpiryDate();
			break;
		case MIURA:
			expireDate = CardReaderMiuraDevice.getExpiryDate();
			break;
		case MAGTEK:
			expireDate = cardReaderMagTek.getExpiryDate();
			break;
		}
		return expireDate;
	}

	/**
	 * Returns the cardholder's name
	 * 
	 * @return
	 */
	public String getCardHolderName() {
		// MAGTEK yields an empty name, and NONE yields null.
		String cardholderName = null;
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			cardholderName = CardReaderWalkerDevice.getCardHolderName();
			break;
		case ANYWHERE_RAMBLER:
			cardholderName = CardReaderRamblerDevice.getCardHolderName();
			break;
		case ANYWHERE_NOMAD:
			cardholderName = CardReaderNomadDevice.getCardHolderName();
			break;
		case ANYWHERE_NOMAD_BT:
			cardholderName = CardReaderNomadBTDevice.getCardHolderName();
			break;
		case ANYWHERE_ROVER:
			cardholderName = CardReaderRoverDevice.getCardHolderName();
			break;
		case IDTECH_UNIMAG:
			cardholderName = CardReaderUnimagDevice.getCardHolderName();
			break;
		case MIURA:
			cardholderName = CardReaderMiuraDevice.getCardHolderName();
			break;
		case MAGTEK:
			cardholderName = "";
			break;
		}
		return cardholderName;
	}

	public String getKsn() {
		// UNIMAG yields an empty KSN, while MAGTEK and NONE have no case and yield null.
		String ksn = null;
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			ksn = CardReaderWalkerDevice.getKsn();
			break;
		case ANYWHERE_RAMBLER:
			ksn = CardReaderRamblerDevice.getKsn();
			break;
		case ANYWHERE_NOMAD:
			ksn = CardReaderNomadDevice.getKsn();
			break;
		case ANYWHERE_NOMAD_BT:
			ksn = CardReaderNomadBTDevice.getKsn();
			break;
		case ANYWHERE_ROVER:
			ksn = CardReaderRoverDevice.getKsn();
			break;
		case IDTECH_UNIMAG:
			ksn = "";
			break;
		case MIURA:
			ksn = CardReaderMiuraDevice.getKsn();
			break;
		}
		return ksn;
	}

	/**
	 * Recupera el identificador de tipo de servicio de tarjeta. Normalmente son
	 * tres caracteres que refiejan: -Interchange rules -Autorisation processing
	 * -Vaildation requeriments
	 * 
	 * @return
	 */
	public String getServiceCode() {
		// UNIMAG yields an empty code, and MAGTEK reads it from its instance driver, which must
		// exist.
		String serviceCode = null;
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			serviceCode = CardReaderWalkerDevice.getServiceCode();
			break;
		case ANYWHERE_RAMBLER:
			serviceCode = CardReaderRamblerDevice.getServiceCode();
			break;
		case ANYWHERE_NOMAD:
			serviceCode = CardReaderNomadDevice.getServiceCode();
			break;
		case ANYWHERE_NOMAD_BT:
			serviceCode = CardReaderNomadBTDevice.getServiceCode();
			break;
		case ANYWHERE_ROVER:
			serviceCode = CardReaderRoverDevice.getServiceCode();
			break;
		case IDTECH_UNIMAG:
			serviceCode = "";
			break;
		case MIURA:
			serviceCode = CardReaderMiuraDevice.getServiceCode();
			break;
		case MAGTEK:
			serviceCode = cardReaderMagTek.getServiceCode();
			break;
		}
		return serviceCode;
	}

	/**
	 * Recupera el dato encryptado de la pista 1. Si no soporta la encriptación
	 * en la pista 1 devuelve ""
	 * 
	 * @return
	 */
	public String getEncTrack1() {
		// Only the types listed here supply a value. MIURA, MAGTEK and NONE have no case and
		// return null.
		String encTrack1 = null;
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			encTrack1 = CardReaderWalkerDevice.getEncTrack1();
			break;
		case ANYWHERE_RAMBLER:
			encTrack1 = CardReaderRamblerDevice.getEncTrack1();
			break;
		case ANYWHERE_NOMAD:
			encTrack1 = CardReaderNomadDevice.getEncTrack1();
			break;
		case ANYWHERE_NOMAD_BT:
			encTrack1 = CardReaderNomadBTDevice.getEncTrack1();
			break;
		case ANYWHERE_ROVER:
			encTrack1 = CardReaderRoverDevice.getEncTrack1();
			break;
		case IDTECH_UNIMAG:
			encTrack1 = "";
			break;
		}
		return encTrack1;
	}

	/**
	 * Recupera el dato encriptado de la pista 2. Si no soporta la encriptacion
	 * en la pista 2 devuelve ""
	 * 
	 * @return
	 */
	public String getEncTrack2() {
		String encTrack2 = null;
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			encTrack2 = CardReaderWalkerDevice.getEncTrack2();
			break;
		case ANYWHERE_RAMBLER:
			encTrack2 = CardReaderRamblerDevice.getEncTrack2();
			break;
		case ANYWHERE_NOMAD:
			encTrack2 = CardReaderNomadDevice.getEncTrack2();
			break;
		case ANYWHERE_NOMAD_BT:
			encTrack2 = CardReaderNomadBTDevice.getEncTrack2();
			break;
		case ANYWHERE_ROVER:
			encTrack2 = CardReaderRoverDevice.getEncTrack2();
			break;
		case IDTECH_UNIMAG:
			encTrack2 = "";
			break;
		case MIURA:
			encTrack2 = CardReaderMiuraDevice.getEncTrack2();
			break;
		case MAGTEK:
			// For MAGTEK the masked track 2 from the instance driver is returned in this place.
			encTrack2 = cardReaderMagTek.getTrack2Masked();
			break;
		}
		return encTrack2;
	}

	/**
	 * Recupera el dato encriptado de las pistas. Si no soporta la encriptación
	 * enmascara de todas las pistas devuelve ""
	 * 
	 * @return
	 */
	public String getEncTracks() {
		// Only RAMBLER supplies combined tracks. Every other type gets an empty string.
		String encTracks = "";
		switch (typeDeviceInstalled) {
		case ANYWHERE_RAMBLER:
			encTracks = CardReaderRamblerDevice.getEncTracks();
			break;
		}
		return encTracks;
	}

	/**
	 * Devuelve el tamaño de la pista 1 (track1) encriptada
	 * 
	 * @return
	 */
	public int getTrack1Length() {
		// The NOMAD types measure the string their driver returns, while RAMBLER and ROVER parse a
		// decimal text supplied by the driver. A non-numeric text throws NumberFormatException.
		// Types without a case return 0.
		int length = 0;
		switch (typeDeviceInstalled) {
		case ANYWHERE_NOMAD:
			length = CardReaderNomadDevice.getEncTrack1().length();
			break;
		case ANYWHERE_NOMAD_BT:
			length = CardReaderNomadBTDevice.getEncTrack1().length();
			break;
		case ANYWHERE_RAMBLER:
			length = Integer.parseInt(CardReaderRamblerDevice.getTrack1Length());
			break;
		case ANYWHERE_ROVER:
			// Uses the ROVER instance rather than a static accessor, so createDrivers must have
			// built it first.
			length = Integer.parseInt(cardReaderRover.getTrack1Length());
			break;
		}
		return length;
	}

	/**
	 * Devuelve el tamaño de la pista 2 (track2) encriptada
	 * 
	 * @return
	 */
	public int getTrack2Length() {
		// Measures the encrypted track 2 string for most types. RAMBLER parses a length text
		// instead, and MAGTEK measures its masked track 2. NONE returns 0.
		int length = 0;
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			length = CardReaderWalkerDevice.getEncTrack2().length();
			break;
		case ANYWHERE_NOMAD:
			length = CardReaderNomadDevice.getEncTrack2().length();
			break;
		case ANYWHERE_RAMBLER:
			length = Integer.parseInt(CardReaderRamblerDevice.getTrack2Length());
			break;
		case ANYWHERE_NOMAD_BT:
			length = CardReaderNomadBTDevice.getEncTrack2().length();
			break;
		case ANYWHERE_ROVER:
			length = CardReaderRoverDevice.getEncTrack2().length();
			break;
		case IDTECH_UNIMAG:
			length = CardReaderUnimagDevice.getEncTrack2().length();
			break;
		case MIURA:
			length = CardReaderMiuraDevice.getEncTrack2().length();
			break;
		case MAGTEK:
			length = cardReaderMagTek.getTrack2Masked().length();
			break;
		}
		return length;
	}

	public int getReadStatus() {
		// RAMBLER, UNIMAG and MIURA have empty cases and return 0. Only types without a case, such
		// as NONE or MAGTEK, fall to the default and return -1.
		int readStatus = 0;
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			readStatus = CardReaderWalkerDevice.getReadStatus();
			break;
		case ANYWHERE_NOMAD:
			readStatus = CardReaderNomadDevice.getReadStatus();
			break;
		case ANYWHERE_NOMAD_BT:
			readStatus = CardReaderNomadBTDevice.getReadStatus();
			break;
		case ANYWHERE_RAMBLER:
			break;
		case ANYWHERE_ROVER:
			readStatus = CardReaderRoverDevice.getReadStatus();
			break;
		case IDTECH_UNIMAG:
			break;
		case MIURA:
			break;
		default:
			readStatus = -1;
			break;
		}
		return readStatus;
	}

	/**
	 * Returns a short device info text, or empty if not supported
	 * @return
	 */
	public String getDeviceInfoShort() {
		// Asks the driver instances, so the matching driver must already exist. NOMAD_BT, MAGTEK,
		// UNIMAG, MIURA and NONE return an empty string.
		String text = "";
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			text = cardReaderWalker.getDeviceInfoShort();
			break;
		case ANYWHERE_NOMAD:
			text = cardReaderNomad.getDeviceInfoShort();
			break;
		case ANYWHERE_RAMBLER:
			text = cardReaderRambler.getDeviceInfoShort();
			break;
		case ANYWHERE_ROVER:
			text = cardReaderRover.getDeviceInfoShort();
			break;
		case IDTECH_UNIMAG:
			break;
		case MIURA:
			break;
		}
		return text;
	}

	/**
	 * Only WALKER supplies a UID, read from its instance driver. Every other type gets an empty
	 * string.
	 */
	public String getUID() {
		String uid = "";
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			uid = cardReaderWalker.getUID();
			break;
		}
		return uid;
	}

	/**
	 * Releases the Nomad and Unimag reader drivers
	 */
	public void releaseResources() {
		// Powers down the Nomad driver and drops it, so the next createDrivers builds a new one.
		// The Unimag driver is released but kept in its field.
		if (cardReaderNomad != null) {
			cardReaderNomad.powerDown();
			cardReaderNomad = null;
		}
		if (cardReaderUnimag != null)
			cardReaderUnimag.releaseResources();
	}

	/**
	 * Stops the reading of the current device
	 */
	public void stopReader() {
		// Stops only the driver for the installed type. Most drivers are stopped and destroyed but
		// kept in their fields, whereas the NOMAD and MIURA fields are set to null so the next
		// createDrivers makes fresh drivers.
		Log.d(TAG, "Trying to stop the Reader: " + typeDeviceInstalled);
		switch (typeDeviceInstalled) {
		case IDTECH_UNIMAG:
			if (cardReaderUnimag != null) {
				cardReaderUnimag.stopReader();
				cardReaderUnimag.destroy();
			}
			break;
		case ANYWHERE_WALKER:
			if (cardReaderWalker != null) {
				cardReaderWalker.stopReader();
				cardReaderWalker.destroy();
			}
			break;
		case ANYWHERE_RAMBLER:
			if (cardReaderRambler != null) {
				cardReaderRambler.stopReader();
			}
			break;
		case ANYWHERE_NOMAD:
			if (cardReaderNomad != null) {
				cardReaderNomad.stopReader();
				cardReaderNomad.destroy();
				cardReaderNomad = null;
			}
			break;
		case ANYWHERE_NOMAD_BT:
			if (cardReaderNomadBT != null) {
				cardReaderNomadBT.stopReader();
				cardReaderNomadBT.destroy();				
			}
		break;
		case ANYWHERE_ROVER:
			if(cardReaderRover != null) {
				cardReaderRover.stopReader();
				cardReaderRover.destroy();
			}
		break;
		case MIURA:
			if (cardReaderMiura != null) {
				Log.i(TAG,"Trying to Stop the Miura");
				// The task is built before the field is cleared, because it captures the current
				// driver when it is constructed. Starting it on its own thread lets this call
				// return at once while the task may wait for several seconds.
				Thread tStopMiura = new Thread(new StopDeviceMiura(true, onlineResult));
				cardReaderMiura = null;
				tStopMiura.start();
			}
			break;
		case MAGTEK: 
			if (cardReaderMagTek != null)
				cardReaderMagTek.stopReader();
			break;
		default:
			Log.d(TAG, "No Device Selected!");
			break;
		}
		// Clearing the shared listener drops every later event, including those that stopped
		// drivers still emit, until a new receiver is given.
		receiver = null;
	}

	/**
	 * Stops Miura off the calling thread. If a transaction is open, it sends the stored online
	 * result and then polls once a second, up to 5 times, so it blocks for at most about 5
	 * seconds. It works on the driver captured when it was built, so a driver created later is
	 * left alone.
	 */
	private class StopDeviceMiura implements Runnable {
		/**
		 * When false, the task only ends the transaction and leaves the driver alive. Both callers
		 * in this class pass true.
		 */
		private boolean isDestroying = false;
		private String result = "";
		private final CardReaderMiuraDevice device = cardReaderMiura;
		public StopDeviceMiura(boolean _isDestroying, String onlineResult){
			isDestroying = _isDestroying;
			result = onlineResult;
		}
		
		@Override
        public void run() {
			Log.d(TAG,"Stopping reader Miura");
			if(device != null) {
				// A stop message is sent only while a transaction is open. Otherwise the task goes
				// straight to destroy.
				if ( device.isTransactionStarted() ) {
					device.sendStopTransaction(result);
					int nTries = 0;
					Log.d(TAG,"Aborting started transaction. Waiting for response.");
					// device is the driver captured when this task was built, so a driver that
					// createDrivers builds later is not touched.
					while (device.isTransactionStarted() && nTries<5) {
						// An interrupt does not end the wait early. The exception is printed and
						// the loop keeps counting up to its limit.
						try { Thread.sleep(1000);
						      Log.d(TAG,"Waiting for response: "+nTries); } 
						catch (InterruptedException e) { e.printStackTrace(); }
						nTries++;
					}
					Log.d(TAG,"Miura transaction concluded after: "+nTries);
				}
				if (isDestroying) {
					device.destroy();
					// Identity check on the shared field. Both stop paths null it before starting
					// this task, so usually nothing is left to clear here.
					if (cardReaderMiura == device)
						cardReaderMiura = null;
				}
			}
        }
    }
	
	/**
	 * Stops reading all the devices of the SDK
	 */
	public void stopAllReaders() {
		// Unlike stopReader, it ignores the installed type and stops every driver that exists. It
		// also keeps the receiver, so events still reach the listener. Only the MIURA field is set
		// to null afterwards.
		if (cardReaderWalker != null) {
			cardReaderWalker.stopReader();
			cardReaderWalker.destroy();
		}
		if (cardReaderNomad != null) {
			cardReaderNomad.stopReader();
			cardReaderNomad.destroy();
		}
		if (cardReaderRambler != null) {
			cardReaderRambler.stopReader();
		}
		if (cardReaderUnimag != null) {
			cardReaderUnimag.stopReader();
			cardReaderUnimag.destroy();
		}
		if(cardReaderRover != null) {
			cardReaderRover.stopReader();
			cardReaderRover.destroy();
		}
		if (cardReaderNomadBT != null) {
			cardReaderNomadBT.stopReader();
			cardReaderNomadBT.destroy();
		}
		if (cardReaderMagTek != null) {
			cardReaderMagTek.stopReader();
		}
		if (cardReaderMiura != null) {
			Thread tStopMiura = new Thread(new StopDeviceMiura(true, onlineResult));
			cardReaderMiura = null;
			tStopMiura.start();
		}
	}

	/*
	 * Reading method for each device. It is used in startDetection(..)
	 */
	private void detectDevice(CardReaderDevice typeDevice, boolean _continueReading) {
		// Handles only WALKER, NOMAD, RAMBLER and UNIMAG. Any other type starts nothing and sends
		// no callback.
		typeDeviceOnDetect = typeDevice;
		switch (typeDevice) {
		case ANYWHERE_WALKER:
			// Interrupts the previous detection run before a new thread is started on the same
			// driver.
			if (threadReadWalker != null) {
				threadReadWalker.interrupt();
			}
			threadReadWalker = null;
			try {
				if (cardReaderWalker == null) {
					cardReaderWalker = new CardReaderWalkerDevice(332, context, this,
							_continueReading);
					cardReaderWalker.Initialize(332, context, this,_continueReading);
					threadReadWalker = new Thread(cardReaderWalker);
					threadReadWalker.start();
				} else {
					cardReaderWalker.Initialize(332, context, this, _continueReading);
					threadReadWalker = new Thread(cardReaderWalker);
					threadReadWalker.start();
				}
			} catch (Exception e) {
				// A failure to start counts as this type not being detected. Passing isFinished
				// true makes onDeviceUndetected send the final undetected event instead of trying
				// the next type.
				onDeviceUndetected(CardReaderDevice.ANYWHERE_WALKER.name(), true);
			}
			break;
		case ANYWHERE_NOMAD:
			if (threadReadNomad != null) {
				Log.d(TAG, "Stop thread Nomad");
				threadReadNomad.interrupt();
			}
			threadReadNomad = null;
			try {
				if (cardReaderNomad == null) {
					cardReaderNomad = new CardReaderNomadDevice(332, context, this,
							_continueReading);
				} else {
					cardReaderNomad.Initialize(332, context, this, _continueReading);
				}
				threadReadNomad = new Thread(cardReaderNomad);
				threadReadNomad.start();
			} catch (Exception e) {
				onDeviceUndetected(CardReaderDevice.ANYWHERE_NOMAD.name(), true);
			}
			break;
		case ANYWHERE_RAMBLER:
			// RAMBLER is reported detected as soon as its driver exists, without probing the
			// hardware, so detection always ends successfully once it reaches this type.
			if (cardReaderRambler == null)
				cardReaderRambler = new CardReaderRamblerDevice(context);
			onDeviceDetected(CardReaderDevice.ANYWHERE_RAMBLER.name());
			break;
		case IDTECH_UNIMAG:
			// UNIMAG only gets a driver here. This method reports neither detected nor undetected
			// for it.
			if (cardReaderUnimag == null)
				cardReaderUnimag = new CardReaderUnimagDevice(331, context, this,
						false);
			break;
		}
	}

	/**
	 * Builds only the driver for typeDeviceInstalled, and only when its field is null, so repeated
	 * calls reuse the existing driver. NONE and other unlisted types just log.
	 */
	private void createDrivers() {
		Log.d(TAG, "createDrivers");
		if (typeDeviceInstalled == CardReaderDevice.ANYWHERE_RAMBLER) {
			if (cardReaderRambler == null) {
				cardReaderRambler = new CardReaderRamblerDevice(context);
			}
		} else if (typeDeviceInstalled == CardReaderDevice.ANYWHERE_WALKER) {
			if (cardReaderWalker == null) {
				cardReaderWalker = new CardReaderWalkerDevice(331, context, this, false);
			}
		} else if (typeDeviceInstalled == CardReaderDevice.ANYWHERE_NOMAD) {
			if (cardReaderNomad == null) {
				cardReaderNomad = new CardReaderNomadDevice(331, context, this, false);
			}
		} else if (typeDeviceInstalled == CardReaderDevice.IDTECH_UNIMAG) {
			if (cardReaderUnimag == null) {
				cardReaderUnimag = new CardReaderUnimagDevice(331, context, this, false);
			}
		} else if (typeDeviceInstalled == CardReaderDevice.ANYWHERE_ROVER) {
			if (cardReaderRover == null) {
				cardReaderRover = new CardReaderRoverDevice(331, context, this, false);
			}
		} 
		else if (typeDeviceInstalled == CardReaderDevice.MIURA) {
			if (cardReaderMiura == null) {
				cardReaderMiura = new CardReaderMiuraDevice(331, context, deviceName, this);
			}
		} else if (typeDeviceInstalled == CardReaderDevice.ANYWHERE_NOMAD_BT) {
			if (cardReaderNomadBT == null) {
				cardReaderNomadBT = new CardReaderNomadBTDevice(331, context, this, deviceName);				
			}
		} else if (typeDeviceInstalled == CardReaderDevice.MAGTEK) {
			if(cardReaderMagTek == null) {
				cardReaderMagTek = new CardReaderMagTekDevice(context, this);
			}
		} else {
			Log.d(TAG, "Device not supported: " + typeDeviceInstalled.name());
		}
	}

	/**
	 * Obtiene la información de lo lector activo. La información devuelta
	 * depende directamente del dispositivo realizando la lectura.
	 * 
	 * @param receiver
	 * @return false si el dispositivo no es soportado o no está conectado
	 */
	public boolean deviceInfo(ICardReader receiver) {
		// Leaves detection mode, points the shared receiver at the argument, and restarts the
		// installed type's driver with the value 334, where checkCard passes 331 (336 for ROVER).
		Log.d(TAG, typeDeviceInstalled.name() + " - deviceInfo");
		// Must run first so that the switch below finds a driver for the installed type.
		createDrivers();
		isOnDetectionMode = false;
		boolean ret = true;
		CardReaderDeviceManager.receiver = receiver;
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			if (threadReadWalker != null) {
				threadReadWalker.interrupt();
			}
			threadReadWalker = null;
			try {
				cardReaderWalker.Initialize(334, context, this, false);
				threadReadWalker = new Thread(cardReaderWalker);
				threadReadWalker.start();
			} catch (Exception ex) {
				// A start failure is only logged, so this method still returns true for WALKER,
				// NOMAD, ROVER, UNIMAG, MIURA and NOMAD_BT even when their thread never started.
				Log.d(TAG, "Fallo en el hilo CardReaderWalker " + ex.toString());
			}
			break;
		case ANYWHERE_NOMAD:
			if (threadReadNomad != null) {
				threadReadNomad.interrupt();
			}
			threadReadNomad = null;
			try {
				// NOMAD is the only type initialised with true on this path.
				cardReaderNomad.Initialize(334, context, this, true);
				threadReadNomad = new Thread(cardReaderNomad);
				threadReadNomad.start();
			} catch (Exception ex) {
				Log.d(TAG, "Fallo en el hilo CardReaderWalker " + ex.toString());
			}
			break;
		case ANYWHERE_RAMBLER:
			// RAMBLER is the only type that checks the hardware first here, and it returns false
			// when nothing is plugged.
			if (!cardReaderRambler.isDevicePlugged())
				ret = false;
			else {
				if (threadReadRambler != null)
					threadReadRambler.interrupt();
				try {
					// The thread object is created before Initialize, but it starts only
					// afterwards, so the driver is initialised before run begins.
					threadReadRambler = new Thread(cardReaderRambler);
					cardReaderRambler.Initialize(334, context, this);
					threadReadRambler.start();
				} catch (Exception ex) {
					Log.e(TAG, "Fallo en el hilo CardReaderRambler " + ex.toString());
					ret = false;
				}
			}
			break;
		case ANYWHERE_ROVER:
			if(threadReadRover != null)
				threadReadRover.interrupt();
			threadReadRover = null;
			try {
				cardReaderRover.Initialize(334, context, this,false);
				threadReadRover = new Thread(cardReaderRover);
				threadReadRover.start();
			} catch (Exception ex) {
				Log.d(TAG, "Fallo en el hilo CardReaderUnimag " + ex.toString());
			}
		break;
		case IDTECH_UNIMAG:
			if (threadReadUnimag != null) {
				threadReadUnimag.interrupt();
			}
			threadReadUnimag = null;
			try {
				cardReaderUnimag.Initialize(334, context, this, false);
				threadReadUnimag = new Thread(cardReaderUnimag);
				threadReadUnimag.start();
			} catch (Exception ex) {
				Log.d(TAG, "Fallo en el hilo CardReaderUnimag " + ex.toString());
			}
			break;
		case MIURA:
			Log.d(TAG, "Initialization Miura");
			if (threadReadMiura != null) {
				threadReadMiura.interrupt();
			}
			threadReadMiura = null;
			try {
				// MIURA takes only the numeric argument in its own initialize. Its context, name
				// and listener were fixed when createDrivers built it.
				cardReaderMiura.initialize(334);
				threadReadMiura = new Thread(cardReaderMiura);
				threadReadMiura.start();
			} catch (Exception ex) {
				Log.e(TAG, "Fallo en el hilo cardReaderPayworks " + ex.toString());
			}
			break;
		case ANYWHERE_NOMAD_BT:
			if (threadReadNomadBT != null) {
				threadReadNomadBT.interrupt();
			}
			threadReadNomadBT = null;
			try {
				cardReaderNomadBT.Initialize(334, context, this, deviceName);
				threadReadNomadBT = new Thread(cardReaderNomadBT);
				threadReadNomadBT.start();
			} catch (Exception ex) {
				Log.d(TAG, "Fallo en el hilo CardReaderWalker " + ex.toString());
			}
			break;
		default:
			// NONE and MAGTEK have no info path, and they return false.
			ret = false;
			break;
		}
		return ret;
	}

	/**
	 * Sets the type before createDrivers, which reads it. Unlike the type-given constructor, it
	 * leaves the detected flag unchanged.
	 */
	public void SelectDevice(CardReaderDevice typeDevice, String deviceName, ICardReader receiver) {
		typeDeviceInstalled = typeDevice;
		CardReaderDeviceManager.receiver = receiver;
		this.deviceName = deviceName;
		Log.d(TAG, "SelectDevice - device: " + typeDeviceInstalled.name());
		createDrivers();
	}

	/**
	 * Allows to reading the card selected by a device of types specified in
	 * {@link CardReaderDeviceManager}
	 * 
	 * @param receiver
	 */
	public boolean checkCard(ICardReader receiver) {
		// Resets per-read state (the stored online result, the confirmation flag and, through
		// ClearData, the installed driver's cached data) before starting a new card read.
		Log.d(TAG, "CheckCard");
		onlineResult = "";
		createDrivers();
		ClearData();
		isOnDetectionMode = false;
		userConfirmation = true;
		CardReaderDeviceManager.receiver = receiver;
		boolean ret = true;
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			if (threadReadWalker != null) {
				threadReadWalker.interrupt();
			}
			threadReadWalker = null;
			try {

				cardReaderWalker.Initialize(331, context, this, false);
				threadReadWalker = new Thread(cardReaderWalker);
				threadReadWalker.start();
			} catch (Exception ex) {
				Log.d(TAG, "Fallo en el hilo CardReaderWalker " + ex.toString());
			}
			break;
		case ANYWHERE_NOMAD:
			if (threadReadNomad != null) {
				Log.d(TAG, "Stop thread Nomad");
				threadReadNomad.interrupt();
			}
			threadReadNomad = null;
			try {

				cardReaderNomad.Initialize(331, context, this, false);
				threadReadNomad = new Thread(cardReaderNomad);
				threadReadNomad.start();
			} catch (Exception ex) {
				Log.d(TAG, "Fallo en el hilo CardReaderWalker " + ex.toString());
			}
			break;
		case ANYWHERE_RAMBLER:
			// Returns false without starting anything when the RAMBLER hardware is not plugged,
			// and also when its start throws. Other types return true even if their start throws.
			if (!cardReaderRambler.isDevicePlugged()) {
				ret = false;
			} else {
				if (threadReadRambler != null)
					threadReadRambler.interrupt();
				try {
					threadReadRambler = new Thread(cardReaderRambler);
					cardReaderRambler.Initialize(331, context, this);
					threadReadRambler.start();
				} catch (Exception ex) {
					Log.e(TAG, "Fallo en el hilo CardReaderRambler " + ex.toString());
					ret = false;
				}

			}
			break;
		case ANYWHERE_ROVER:
			if(threadReadRover != null)
				threadReadRover.interrupt();
			threadReadRover = null;
			try {
				// ROVER is started with 336, where the other initialised types get 331.
				cardReaderRover.Initialize(336, context, this,false);
				threadReadRover = new Thread(cardReaderRover);
				threadReadRover.start();
			} catch (Exception ex) {
				Log.e(TAG, "Fallo en el hilo CardReaderUnimag " + ex.toString());
			}
		break;
		case IDTECH_UNIMAG:
			if (threadReadUnimag != null) {
				threadReadUnimag.interrupt();
			}
			threadReadUnimag = null;
			try {
				cardReaderUnimag.Initialize(331, context, this, false);
				threadReadUnimag = new Thread(cardReaderUnimag);
				threadReadUnimag.start();
			} catch (Exception ex) {
				Log.d(TAG, "Fallo en el hilo CardReaderUnimag " + ex.toString());
			}
			break;
		case MIURA:
			if (threadReadMiura != null) {
				threadReadMiura.interrupt();
			}
			threadReadMiura = null;
			try {
				// MIURA is not initialised again here. Its thread runs with whatever initialize
				// last received, if it has been called at all.
				threadReadMiura = new Thread(cardReaderMiura);
				threadReadMiura.start();
			} catch (Exception ex) {
				Log.e(TAG, "Fallo en el hilo cardReaderMiura " + ex.toString());
			}
			break;
		case ANYWHERE_NOMAD_BT:
			if (threadReadNomadBT != null) {
				threadReadNomadBT.interrupt();
			}
			threadReadNomadBT = null;
			try {

				// Nomad BT is given this manager, as in deviceInfo, so its events take the
				// UI-thread hop and the userConfirmation updates done in this class.
				cardReaderNomadBT.Initialize(331, context, this, deviceName);
				threadReadNomadBT = new Thread(cardReaderNomadBT);
				threadReadNomadBT.start();
			} catch (Exception ex) {
				Log.e(TAG, "Fallo en el hilo CardReaderWalker " + ex.toString());
			}
			break;
		case MAGTEK:
			if(threadMagTek != null)
				threadMagTek.interrupt();
			threadMagTek = null;
			try {
				// MAGTEK gets no Initialize call. Its thread just runs the driver that
				// createDrivers built.
				threadMagTek = new Thread(cardReaderMagTek);
				threadMagTek.start();
			}catch (Exception ex) {
				Log.e(TAG,"Fallo en el hilo cardReaderMagTek " + ex.toString());
			}
			break;
		default:
			// NONE has no read path and returns false.
			ret = false;
			break;
		}
		return ret;
	}

	/**
	 * Begins at orderOfDetection[0]. With the two-entry list, a WALKER failure moves to RAMBLER at
	 * index 1, and detectDevice reports RAMBLER detected at once.
	 */
	public void startDetection(boolean _continueReading, ICardReader receiver) {
		isOnDetectionMode = true;
		CardReaderDeviceManager.receiver = receiver;
		this.continueReading = _continueReading;
		iDeviceOnDetect = 0;
		detectDevice(orderOfDetection[iDeviceOnDetect], _continueReading);
	}

	public void ClearData() {
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			if (cardReaderWalker != null) {
				cardReaderWalker.ClearData();
			}
			break;
		case ANYWHERE_NOMAD:
			if (cardReaderNomad != null) {
				cardReaderNomad.ClearData();
			}
			break;
		case ANYWHERE_RAMBLER:
			if (cardReaderRambler != null) {
				cardReaderRambler.ClearData();
			}
			break;
		case ANYWHERE_ROVER:
			if (cardReaderRover != null) {
				cardReaderRover.ClearData();
			}
			break;
		case IDTECH_UNIMAG:
			if (cardReaderUnimag != null) {
				cardReaderUnimag.ClearData();
			}
		default:
			// Reached for MIURA and for every type without its own case, including NONE and
			// MAGTEK.
			if (cardReaderMiura != null) {
				cardReaderMiura.ClearData();
			}
			break;
		}
	}
	/**
	 * Stored by ICC_SetParams. The copy of amount held here is the normalised one that drivers
	 * receive.
	 */
	String amount, cashback;
	int transNum, currency;

	/**
	 * Each driver takes a different subset. WALKER and NOMAD_BT get amount and currency, NOMAD
	 * gets amount, cashback and transNum, and MIURA gets all four plus a fixed symbol. Other types
	 * only store the values. The matching driver must already exist.
	 */
	public void ICC_SetParams(String _amount, String _cashback, int _transNum, int _currency) {
		amount = _amount;
		cashback = _cashback;
		transNum = _transNum;
		currency = _currency;
		// Decimal commas become points, so "12,50" is sent as "12.50". A null amount throws
		// NullPointerException here.
		amount = amount.replace(",", ".");
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			cardReaderWalker.ICC_SetParams(amount, currency);
			break;
		case ANYWHERE_NOMAD:
			cardReaderNomad.ICC_SetParams(amount, cashback, transNum);
			break;
		case MIURA:
			cardReaderMiura.ICC_SetParams(amount, cashback, transNum, currency, "$");
			break;
		case ANYWHERE_NOMAD_BT:
			cardReaderNomadBT.ICC_SetParams(amount, currency);
			break;
		}
	}

	/**
	 * Only WALKER, NOMAD and NOMAD_BT accept an application choice. The index is passed on
	 * unchanged, and other types ignore it.
	 */
	public void ICC_SelectApplication(int index) {
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			if (cardReaderWalker != null) {
				cardReaderWalker.ICC_SelectApplication(index);
			}
			break;
		case ANYWHERE_NOMAD:
			if (cardReaderNomad != null) {
				cardReaderNomad.ICC_SelectApplication(index);
			}
			break;
		case ANYWHERE_NOMAD_BT:
			if (cardReaderNomadBT != null) {
				cardReaderNomadBT.ICC_SelectApplication(index);
			}
			break;
		}
	}

	/**
	 * Also called from ICC_RequestSelectApplication when there is no receiver, so a selection
	 * request with no listener is cancelled.
	 */
	public void ICC_CancelApplication() {
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			if (cardReaderWalker != null) {
				cardReaderWalker.ICC_CancelApplication();
			}
			break;
		case ANYWHERE_NOMAD:
			if (cardReaderNomad != null) {
				cardReaderNomad.ICC_CancelApplication();
			}
			break;
		case ANYWHERE_NOMAD_BT:
			if (cardReaderNomadBT != null) {
				cardReaderNomadBT.ICC_CancelApplication();
			}
			break;
		}
	}

	/**
	 * PIN entry, bypass and cancel are forwarded only for WALKER.
	 */
	public void ICC_SetPin(String pin) {
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			if (cardReaderWalker != null) {
				cardReaderWalker.ICC_SetPin(pin);
			}
			break;
		}
	}

	public void ICC_BypassPin() {
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			if (cardReaderWalker != null) {
				cardReaderWalker.ICC_BypassPin();
			}
			break;
		}
	}

	public void ICC_CancelPin() {
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			if (cardReaderWalker != null) {
				cardReaderWalker.ICC_CancelPin();
			}
			break;
		}
	}

	// SendStopTransaction only
	// for Miura
	public void SendStopTransaction(String result) {
		// Sends the result to the MIURA driver directly without storing it in onlineResult, so a
		// later stop task still sends the previously stored value.
		switch (typeDeviceInstalled) {
		case MIURA:
			if (cardReaderMiura != null) {
				cardReaderMiura.sendStopTransaction(result);
			}
			break;
		}
		Log.d(TAG, "SendStopTransaction - Unsupported for this device");
	}

	/**
	 * Referral results are forwarded only for WALKER and NOMAD_BT.
	 */
	public void ICC_SendReferralResult(int status) {
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			if (cardReaderWalker != null) {
				cardReaderWalker.ICC_SendReferralResult(status);
			}
			break;
		case ANYWHERE_NOMAD_BT:
			if (cardReaderNomadBT != null) {
				cardReaderNomadBT.ICC_SendReferralResult(status);
			}
			break;
		}
	}

	/**
	 * Each driver takes different arguments. WALKER and NOMAD_BT receive only emvResponse, NOMAD
	 * receives the result and both codes, and MIURA receives the result as a stop message.
	 */
	public void ICC_SendOnlineProcessResult(String result, String authorisationResponseCode, String authorisationCode,
			String emvResponse) {
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			if (cardReaderWalker != null) {
				cardReaderWalker.ICC_SendOnlineProcessResult(emvResponse);
			}
			break;
		case ANYWHERE_NOMAD:
			if (cardReaderNomad != null) {
				cardReaderNomad.ICC_SendOnlineProcessResult(result, authorisationResponseCode, authorisationCode);
			}
			break;
		case MIURA:
			if (cardReaderMiura != null) {
				// Stored before sending, so a later stopReader or stopAllReaders builds its
				// StopDeviceMiura with this result and resends it if the transaction is still
				// open.
				onlineResult = result;
				cardReaderMiura.sendStopTransaction(result);
			}
			break;
		case ANYWHERE_NOMAD_BT:
			if (cardReaderNomadBT != null) {
				cardReaderNomadBT.ICC_SendOnlineProcessResult(emvResponse);
			}
			break;
		}
	}

	/**
	 * Connectivity state is forwarded only for WALKER and NOMAD_BT.
	 */
	public void ICC_SendServerConnectivity(boolean state) {
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			if (cardReaderWalker != null) {
				cardReaderWalker.ICC_SendServerConnectivity(state);
			}
			break;
		case ANYWHERE_NOMAD_BT:
			if (cardReaderNomadBT != null) {
				cardReaderNomadBT.ICC_SendServerConnectivity(state);
			}
			break;
		}
	}

	/**
	 * The final confirmation is forwarded only for WALKER and NOMAD_BT.
	 */
	public void ICC_SendFinalConfirmResult(boolean confirm) {
		switch (typeDeviceInstalled) {
		case ANYWHERE_WALKER:
			if (cardReaderWalker != null) {
				cardReaderWalker.ICC_SendFinalConfirmResult(confirm);
			}
			break;
		case ANYWHERE_NOMAD_BT:
			if (cardReaderNomadBT != null) {
				cardReaderNomadBT.ICC_SendFinalConfirmResult(confirm);
			}
			break;
		}
	}

	/**
	 * PIN retry decisions are forwarded only for NOMAD.
	 */
	public void ICC_retryPinEntry(boolean retry) {
		switch (typeDeviceInstalled) {
		case ANYWHERE_NOMAD:
			if (cardReaderNomad != null) {
				cardReaderNomad.ICC_retryPinEntry(retry);
			}
			break;
		}
	}

	

	/**
	 * The receiver is read when the posted Runnable runs, not when it is posted, so a stopReader
	 * in between drops the card data.
	 */
	@Override
	public void onReturnCardData(final int pReadStatus, final String pKsn,
			final String pEpb) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (receiver != null) {
						receiver.onReturnCardData(pReadStatus, pKsn, pEpb);
					}
				}
			});
		} else {
			if (receiver != null) {
				receiver.onReturnCardData(pReadStatus, pKsn, pEpb);
			}
		}
	}

	@Override
	public void onError(final int pErrorCode, final String pMessage) {
		// For NOMAD the driver is destroyed and dropped before the error is reported, so the next
		// createDrivers builds a new one.
		if (typeDeviceInstalled == CardReaderDevice.ANYWHERE_NOMAD) {
			if (cardReaderNomad != null) {
				cardReaderNomad.destroy();
				cardReaderNomad = null;
			}
		}

		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (receiver != null) {
						receiver.onError(pErrorCode, pMessage);
					}
				}
			});
		} else {
			if (receiver != null) {
				receiver.onError(pErrorCode, pMessage);
			}
		}
	}

	@Override
	public void onDevicePlugged() {
		// Forwarded on the calling thread. Unlike detection, data and display events, it is not
		// posted to the UI thread.
		if (receiver != null) {
			receiver.onDevicePlugged();
		}
	}

	@Override
	public void onDeviceUnPlugged() {
		// Outside detection mode an unplug leaves detected true.
		if (isOnDetectionMode) {
			detected = false;
		}
		// Cancels any pending WALKER PIN or application request whenever a WALKER driver exists,
		// whatever type is installed.
		if (cardReaderWalker != null) {
			cardReaderWalker.ICC_CancelPin();
			cardReaderWalker.ICC_CancelApplication();
		}

		if (receiver != null) {
			receiver.onDeviceUnPlugged();
		}
	}

	@Override
	public void onInterrupted() {
		if (receiver != null) {
			receiver.onInterrupted();
		}
	}

	@Override
	public void onTimeout() {
		Log.i("CardReaderManager.onTimeout()");
		if (receiver != null) {
			receiver.onTimeout();
		}
	}

	/**
	 * Every call site in this class passes true, so the listener only ever hears isFinished true
	 * from here.
	 */
	private void sendUndetectedDeviceMsg(final String pDeviceName,
			final boolean isFinished) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (receiver != null) {
						receiver.onDeviceUndetected(pDeviceName, isFinished);
					}
				}
			});
		} else {
			if (receiver != null) {
				receiver.onDeviceUndetected(pDeviceName, isFinished);
			}
		}
	}

	@Override
	public void onDeviceUndetected(String deviceName, boolean isFinished) {
		Log.d(TAG, "OnDeviceUndetected - isFinished: " + isFinished + " isOnDetectionMode: " + isOnDetectionMode
				+ " deviceOnDetect: " + iDeviceOnDetect);
		// If it is detection mode, verifies if it was the last device to try to
		// detect
		if (isOnDetectionMode && !isFinished) {
			// Example with the two-entry list: index 0 fails with isFinished false, 0 < 1 so the
			// index becomes 1 and RAMBLER is tried. A failure at index 1 fails the test, and the
			// listener is told detection finished.
			if (iDeviceOnDetect < (orderOfDetection.length) - 1) {
				iDeviceOnDetect++;
				detectDevice(orderOfDetection[iDeviceOnDetect], continueReading);
			} else {
				sendUndetectedDeviceMsg(deviceName, true);
			}
		} else {
			// Outside detection mode, or when the driver already marked the search finished, the
			// failure is passed straight on as final.
			sendUndetectedDeviceMsg(deviceName, true);
		}
	}

	@Override
	public void onDeviceDetected(final String deviceName) {
		detected = true;
		// The name must exactly match a CardReaderDevice constant, such as ANYWHERE_RAMBLER, or
		// valueOf throws IllegalArgumentException. This also changes the shared installed type for
		// all instances.
		typeDeviceInstalled = CardReaderDevice.valueOf(deviceName);

		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (receiver != null) {
						receiver.onDeviceDetected(deviceName);
					}
				}
			});
		} else {
			if (receiver != null) {
				receiver.onDeviceDetected(deviceName);
			}
		}
	}

	@Override
	public void onDeviceReady() {

		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (receiver != null) {
						receiver.onDeviceReady();
					}
				}
			});
		} else {
			if (receiver != null) {
				receiver.onDeviceReady();
			}
		}
	}

	@Override
	public void ICC_ReturnStartEmvResult() {
		// Copies the static receiver into a local so that the null check and the call use the same
		// listener even if stopReader clears the field between them.
		ICardReader currentReceiver = receiver;
		if (currentReceiver != null) {
			currentReceiver.ICC_ReturnStartEmvResult();
		}
	}

	@Override
	public void ICC_RequestSelectApplication(String[] appNameList) {
		// With no listener, the selection is cancelled instead of being left pending.
		if (receiver != null) {
			receiver.ICC_RequestSelectApplication(appNameList);
		} else {
			ICC_CancelApplication();
		}
	}

	@Override
	public void ICC_RequestSetAmount() {
		if (receiver != null) {
			receiver.ICC_RequestSetAmount();
		}
	}

	@Override
	public void ICC_RequestPinEntry(boolean withPinpad) {
		// The confirmation flag is cleared only when a listener exists to take the PIN request.
		if (receiver != null) {
			userConfirmation = false;
			receiver.ICC_RequestPinEntry(withPinpad);
		}
	}

	@Override
	public void ICC_RequestFinalConfirm() {
		if (receiver != null) {
			receiver.ICC_RequestFinalConfirm();
		}
	}

	@Override
	public void ICC_ReturnBatchData(String sMsg) {
		if (receiver != null) {
			receiver.ICC_ReturnBatchData(sMsg);
		}
	}

	@Override
	public void ICC_RequestCheckServerConnectivity() {
		if (receiver != null) {
			receiver.ICC_RequestCheckServerConnectivity();
		}
	}

	@Override
	public void ICC_RequestOnlineProcess(String sMsg) {
		if (receiver != null) {
			receiver.ICC_RequestOnlineProcess(sMsg);
		}
	}

	@Override
	public void ICC_ReturnTransactionResult(int iResult, String sMsg) {
		if (receiver != null) {
			receiver.ICC_ReturnTransactionResult(iResult, sMsg);
		}
	}

	@Override
	public void ICC_RequestReferProcess(String sMsg) {
		if (receiver != null) {
			receiver.ICC_RequestReferProcess(sMsg);
		}
	}

	@Override
	public void ICC_RequestAdviceProcess(String sMsg) {
		if (receiver != null) {
			receiver.ICC_RequestAdviceProcess(sMsg);
		}
	}

	@Override
	public void onBatteryLow(String sMsg) {
		if (receiver != null) {
			receiver.onBatteryLow(sMsg);
		}
	}

	@Override
	public void onPowerDown() {
		if (receiver != null) {
			receiver.onPowerDown();
		}
	}

	@Override
	public void ICC_ReturnTLV(LinkedHashMap<String, String> resultTable, boolean bOnline) {
		if (receiver != null) {
			receiver.ICC_ReturnTLV(resultTable, bOnline);
		}
	}

	@Override
	public void onWaitingDevice() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (receiver != null) {
						receiver.onWaitingDevice();
					}
				}
			});
		} else {
			if (receiver != null) {
				receiver.onWaitingDevice();
			}
		}
	}

	@Override
	public void ICC_RequestPinEntryRetry(final boolean bPinpad) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (receiver != null) {
						receiver.ICC_RequestPinEntryRetry(bPinpad);
					}
				}
			});
		} else {
			if (receiver != null) {
				receiver.ICC_RequestPinEntryRetry(bPinpad);
			}
		}
	}

	@Override
	public void ICC_ReturnPinEntry(final String sResult, final boolean bPinValidation) {
		// Cleared even when no receiver is set, unlike in ICC_RequestPinEntry.
		userConfirmation = false;

		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (receiver != null) {
						receiver.ICC_ReturnPinEntry(sResult, bPinValidation);
					}
				}
			});
		} else {
			if (receiver != null) {
				receiver.ICC_ReturnPinEntry(sResult, bPinValidation);
			}
		}
	}

	/**
	 * Display requests are posted to the UI thread when an activity is known, like the PIN retry
	 * and waiting events above.
	 */
	@Override
	public void ICC_RequestDisplayMessage(final int iMsgCode, final String sMsg) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (receiver != null) {
						receiver.ICC_RequestDisplayMessage(iMsgCode, sMsg);
					}
				}
			});
		} else {
			if (receiver != null) {
				receiver.ICC_RequestDisplayMessage(iMsgCode, sMsg);
			}
		}
	}

	/**
	 * Progress reports during detection are dropped and never reach the listener.
	 */
	@Override
	public void onDeviceDetecting(String deviceName) {
	}

	@Override
	public void onDeviceInfo(final String pInfo, final Hashtable<String, String> pDeviceInfoData) {

		// Logs the info text before it is posted, so the log shows it even when no receiver is
		// set.
		Log.d(TAG, "Info received: " + pInfo);

		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (receiver != null) {
						receiver.onDeviceInfo(pInfo, pDeviceInfoData);
					}
				}
			});
		} else {
			if (receiver != null) {
				receiver.onDeviceInfo(pInfo, pDeviceInfoData);
			}
		}
	}

	/**
	 * These message-based callbacks are accepted and discarded, and none of them reach the
	 * receiver.
	 */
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
	public void onLoadParamsReply(cLoadParamsReply pLoadParamsReply) {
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
	public void onOnlinePinReply(cOnlinePinReply pOnlinePinReply) {
	}

	@Override
	public void onSelectDCCReply(cSelectDCCReply pSelectDCCReply) {
	}

	@Override
	public void onShowDataReply(cShowDataReply pcShowDataReply) {
	}

	@Override
	public void onSetLanguageReply(cSetLanguageReply pcSetLanguageReply) {
	}

	@Override
	public void onActionStart(String msg) {
	}

	@Override
	public void ICC_ReturnReversalData(String sMsg) {
		// Reversal data is forwarded directly on the calling thread.
		if (receiver != null) {
			receiver.ICC_ReturnReversalData(sMsg);
		}
	}

}
