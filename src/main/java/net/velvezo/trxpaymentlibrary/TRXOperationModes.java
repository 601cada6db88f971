/*
 * Builds the mode string that records how a card was read, how the holder was verified and how the
 * payment was authorised, and maps a read mode to its three-digit tag.
 */
package net.velvezo.trxpaymentlibrary;

public class TRXOperationModes {

	private static final String INPUT_TAG_MANUAL = "011";
	private static final String INPUT_TAG_SWIPED = "021";
	private static final String INPUT_TAG_ICC = "051";
	
	public static String INPUT_MODE_TRACK = "D";
	public static String INPUT_MODE_MANUAL = "T";
	public static String INPUT_MODE_ICC = "C";
	public static String INPUT_MODE_NFC_TRACK = "M";
	public static String INPUT_MODE_NFC_ICC = "Q";
	public static String AUTH_MODE_PIN = "A";
	public static String AUTH_MODE_SIGNATURE = "@";
	public static String AUTH_MODE_PIN_SIGNATURE = "B";
	public static String AUTH_MODE_NOAUTH = "N";
	public static String AUTH_MODE_VERIFIED = "V";
	public static String AUTHO_MODE_ONLINE = "1";
	public static String AUTHO_MODE_LOCAL_CONNECTED = "3";
	public static String AUTHO_MODE_LOCAL_NOT_CONNECTED = "4";
	public static String AUTHO_MODE_DEFERRED = "5";
	public static String AUTHO_MODE_CHIP = "6";
	
	/**
	 * Joins the three one-character codes in the order input, authentication, authorisation. For
	 * example, ICC "C", PIN "A" and online "1" give "CA1".
	 */
	public static String getLPSCode(String modeInput, String modeAuthenticate, String modeAuthorize) {
		return modeInput + modeAuthenticate + modeAuthorize;
	}
	
	/**
	 * Only the manual, track and ICC modes have a tag. The NFC modes and any other value return an
	 * empty string, and a null argument throws because equals is called on it.
	 */
	public static String getTAGInputMode(String modeInput) {
		
		String inputTAG;
		
		if(modeInput.equals(INPUT_MODE_MANUAL)) {
			inputTAG = INPUT_TAG_MANUAL;
		} else if(modeInput.equals(INPUT_MODE_TRACK)) {
			inputTAG = INPUT_TAG_SWIPED;
		} else if(modeInput.equals(INPUT_MODE_ICC)) {
			inputTAG = INPUT_TAG_ICC;
		} else {
			inputTAG = "";
		}
		return inputTAG;
	}

}
