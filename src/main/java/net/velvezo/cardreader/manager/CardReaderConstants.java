/*
 * Shared integer codes for reader messages and states, grouped by hundreds: 0–5 message kinds,
 * 100–107 connection events and errors, 200–207 card-reading states, 300–322 EMV payment steps,
 * 324–337 device commands and states, and 400–401 errors. String codes "0"–"4" give
 * online-authorisation outcomes. The MagTek wrapper passes 203 and 205 as literals, so renumbering
 * STATUS_CHECKING_SWIPPED or STATUS_BADSWIPE breaks that link.
 */
package net.velvezo.cardreader.manager;

public class CardReaderConstants
{	
	public final static int MESSAGE = 0;
	public final static int CHECKCARD = 1;
	public final static int DEVICEINFO = 2;
	public final static int STARTEMV = 3;
	public final static int EMVSTARTED = 4;
	public final static int REQUEST_DISPLAYTEXT = 5;
	
	/**
	 * STATUS_ERROR (100) opens this group, even though it is declared after CONNECT and
	 * DISCONNECT.
	 */
	public final static int CONNECT = 101;
	public final static int DISCONNECT = 102;
	public final static int STATUS_ERROR = 100;
	public final static int PLUGGED = 103;
	public final static int UNPLUGGED = 104;
	public final static int NODEVICE = 105;
	public final static int TIMEOUT = 106;
	public final static int STATUS_ERROR_RESTART = 107;
	
	public final static int STATUS_IDLE = 200;
	public final static int STATUS_WAITINGCARD = 201;
	public final static int STATUS_CHECKING = 202;
	public final static int STATUS_CHECKING_SWIPPED = 203;
	public final static int STATUS_CHECKING_WRONG = 204;
	public final static int STATUS_BADSWIPE = 205;
	public final static int STATUS_GETDEVICEINFO = 206;
	public final static int STATUS_ICC_CARD = 207;
	
	/**
	 * Most REQUEST_ codes are followed by the code or codes that answer them, e.g. 304 is answered
	 * by 305 or 306, and 309 by 310, 311 or 312.
	 */
	public final static int PAYMENT_IDLE = 300;
	public final static int PAYMENT_STARTED = 301;
	public final static int PAYMENT_STARTED_OK = 302;
	public final static int PAYMENT_STARTED_WRONG = 303;
	public final static int PAYMENT_REQUEST_SELECT_APP = 304;
	public final static int PAYMENT_SELECTED_APP = 305;
	public final static int PAYMENT_SELECTED_APP_CANCEL = 306;
	public final static int PAYMENT_REQUEST_SET_AMOUNT = 307;
	public final static int PAYMENT_SET_AMOUNT = 308;
	public final static int PAYMENT_REQUEST_PIN_ENTRY = 309;
	public final static int PAYMENT_SET_PIN = 310;
	public final static int PAYMENT_BYPASS_PIN = 311;
	public final static int PAYMENT_CANCEL_PIN = 312;
	public final static int PAYMENT_REQUEST_FINAL_CONFIRM = 313;
	public final static int PAYMENT_FINAL_CONFIRM = 314;
	public final static int PAYMENT_REQUEST_SERVER_CONNECTIVITY = 315;
	public final static int PAYMENT_SEND_SERVER_CONNECTIVITY = 316;
	public final static int PAYMENT_REQUEST_ONLINE_PROCESS = 317;
	public final static int PAYMENT_SEND_ONLINE_RESULT = 318;
	public final static int PAYMENT_REQUEST_REFER_PROCESS = 319;
	public final static int PAYMENT_SEND_REFER_PROCESS = 320;
	public final static int PAYMENT_REQUEST_ADVICE_PROCESS = 321;
	public final static int PAYMENT_RETURN_BATCH_DATA = 322;
	
	/**
	 * These values are declared out of numeric order and 323 is unused, so check for clashes by
	 * value when adding a code.
	 */
	public final static int GETINFO = 326;
	public final static int READCARD = 325;
	public final static int STOP = 327;
	public final static int RESTART = 328;
	public final static int DETECTANDSTART = 324;
	public final static int DEVICEFOUND = 329;
	public final static int DEVICENOTFOUND = 330;	
	public final static int DEVICE_CHECKCARD = 331;
	public final static int DEVICE_DETECTING = 332;
	public final static int DEVICE_GETKSN = 333;
	public final static int DEVICE_INFO = 334;
	public final static int DEVICE_ICC = 335;
	public final static int DEVICE_CHECKCARD_WITH_PIN = 336;
	public final static int DEVICE_WAITING = 337;
	
	public final static int ERROR_DECODE = 400;
	public final static int ERROR_BUSY = 401;
	
	/**
	 * Strings rather than ints, so compare them with equals, not ==.
	 */
	public final static String ONLINE_APPROVE = "0";
	public final static String ONLINE_FAILED = "1";
	public final static String ONLINE_REFER = "2";
	public final static String ONLINE_DENIAL = "3";
	public final static String ONLINE_ABORT = "4";
	
	/**
	 * A compile-time constant, so the compiler fixes branches that test it rather than deciding
	 * them at run time.
	 */
	public static final boolean isLibrary = true;	
}
