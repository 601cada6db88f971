/*
 * Provides static helpers for a card-reader SDK that talks to the device through RBA_API. It
 * parses colon-separated tag records of the form prefix-and-tag, middle field and type-and-value,
 * either into one compact hex string or into a single-entry map. It also converts text to hex,
 * decodes Base64, masks PANs and takes a device serial number from a KSN. It maps device status
 * codes and EMV tag names to readable text. The helpers share no state, so they can be called in
 * any order; the EMV status helper is the only one that queries the device through RBA_API.
 */
package com.lanritec.sdk.swiper;

import android.util.Base64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quavilin.PARAMETER_ID;
import quavilin.RBA_API;

/**
 * Holds no mutable state: the only field is a constant and every method works from its arguments,
 * plus RBA_API reads in findEmvStatus.
 */
class IngenicoUtils {

    /** Static helpers only, no instances **/
    private IngenicoUtils() {

    }

    /** Logcat TAG **/
    public static final String TAG = IngenicoUtils.class.getSimpleName();

    /**
     * Format TLV Values Recieved
     *
     * @param tagData Tag Data to Format
     * @return formated Tag Data
     */
    public static String formattedTagForData(String tagData) {
        // Builds the result as the tag without its prefix character, then the middle field
        // unchanged, then the value in hex; it returns "" for any record it rejects.
        StringBuilder formattedTag = new StringBuilder();
        // String.split drops trailing empty strings, so "T50:04:" yields two parts and is rejected
        // below; a value that itself contains ':' yields more than three parts and is also
        // rejected here, unlike hashmapForTagData, which rejoins them.
        String[] tagComponents = tagData.split(":");
        // Exactly three parts are accepted; each part must be non-empty for the charAt and
        // substring calls below, or they throw StringIndexOutOfBoundsException.
        if (tagComponents.length != 3) {
            return "";
        } else {
            // Records whose first part starts with 'D' are left out; findTAG lists such D-prefixed
            // names, for example "D9001", separately from the T-prefixed EMV tags.
            if (tagComponents[0].charAt(0) == 'D') {
                return "";
            }
        }
        // Drops the one-character prefix, so "T9F02" becomes "9F02"; the remaining tag must be at
        // least two characters long for the check below.
        formattedTag.append(tagComponents[0].substring(1, tagComponents[0].length()));

        // If It Has A Length 2 Exception Criteria, It Is Invalid Data To Be Sent To The RBA
        if (formattedTag.substring(0, 2).equalsIgnoreCase("FF") || formattedTag.substring(0, 2).equalsIgnoreCase("57")) {
            return "";
        }

        // The middle field is copied exactly as received, in TLV length position, and is not
        // checked against the value's real length.
        formattedTag.append(tagComponents[1]);

        // The first character of the third part selects the value encoding: 'h' means the value is
        // already hex, 'a' means it is text that must be converted.
        char tagValueType = tagComponents[2].charAt(0);
        // Hex values pass through unchanged after the type character is removed, with their case
        // preserved.
        if (tagValueType == 'h') {
            formattedTag.append(tagComponents[2].substring(1, tagComponents[2].length()));
        } else if (tagValueType == 'a') {
            // Text values are turned into two lowercase hex digits per byte; "T50:04:aVISA" gives
            // "5004" followed by "56495341", so the output is "500456495341".
            String convertString = tagComponents[2].substring(1, tagComponents[2].length());
            formattedTag.append(stringToHex(convertString));
        } else {
            // Any other type character, including an uppercase 'H' or 'A', rejects the whole
            // record.
            return "";
        }

        // For "T9F02:06:h000000001000" the trace is "9F02", then "9F0206", then
        // "9F0206000000001000".
        return formattedTag.toString();
    }

    /**
     * Get Formatted HashMap For TLV
     *
     * @param tagData to get Hashmap
     * @return HashMap Format Of Tag Data
     */
    public static HashMap<String, String> hashmapForTagData(String tagData) {
        // Always returns a map with exactly one entry, even on bad input, so callers can merge
        // results with putAll without checking for null.
        HashMap<String, String> hashMap = new HashMap<String, String>();

        String[] tagComponents = tagData.split(":");
        // With fewer than three parts the single entry has an empty key and an empty value rather
        // than the map being empty; repeated bad records therefore all overwrite the same "" key
        // when merged.
        if (tagComponents.length < 3) {
            hashMap.put("", "");
        } else {
            // replaceAll removes every 'T' in the first part, so "T9F1E" becomes "9F1E", while a
            // 'D' prefix is kept, so "D9001" stays "D9001"; the middle field is discarded and
            // never reaches the map.
            String key = tagComponents[0].replaceAll("T", "");
            String value = "";
            // More than three parts means the value itself contained ':' characters, so the value
            // parts are joined back together instead of keeping only the third part.
            if (tagComponents.length > 3) {
                List<String> valueComps = new ArrayList<String>();
                Collections.addAll(valueComps, tagComponents);
                // Removing index 0 twice drops the tag part and then the middle field, leaving
                // only the pieces of the value.
                valueComps.remove(0);
                valueComps.remove(0);
                // Only the first value piece carries the type character, so only that piece is
                // trimmed.
                valueComps.set(0, valueComps.get(0).substring(1));
                // Re-inserts ':' between pieces; "T9F1E:08:aAB:CD" gives the value "AB:CD", but a
                // trailing ':' is not restored because split already discarded the empty last
                // piece.
                for (int i = 0; i < valueComps.size(); i++) {
                    value += valueComps.get(i);
                    if (i < valueComps.size() - 1) {
                        value += ":";
                    }
                }
            } else {
                // The type character is removed but never interpreted, so 'a' values stay as plain
                // text here, whereas formattedTagForData converts them to hex.
                value = tagComponents[2].substring(1, tagComponents[2].length());
            }

            // Uses the stripped tag as key; findTAG expects the prefixed form, so a caller that
            // needs both must keep the raw first part.
            hashMap.put(key, value);
        }

        return hashMap;
    }

    /**
     * Helper To Convert String To Hex String
     *
     * @param string to convert to Hex
     * @return Hex Representation
     */
    public static String stringToHex(String string) {
        StringBuilder output = new StringBuilder();

        // Uses the platform default charset, which on Android is UTF-8, so a non-ASCII character
        // becomes several bytes and several hex pairs.
        byte bytearray[] = string.getBytes();
        for (int i = 0; i < bytearray.length; i++) {
            // Masking with 0xff turns a negative byte into 0 to 255, and OR-ing 0x100 forces three
            // hex digits so substring(1) keeps exactly two with a leading zero: byte 0x0A gives
            // "10a" and then "0a", byte 0x41 gives "141" and then "41".
            output.append(Integer.toHexString((bytearray[i] & 0xff) | 0x100).substring(1));
        }

        // Output is lowercase and exactly twice as long as the byte count; an empty string yields
        // "".
        return output.toString();
    }

    /**
     * Get Device Serial Number From KSN
     *
     * @param KSN key serial number
     * @return first 14 characters of the KSN, or null if it is missing or too short
     */
    public static String extractDeviceSerialNumber(String KSN) {
        // Null and strings shorter than 14 both return null, so callers must check the result
        // before using it; longer KSNs are truncated to 14 characters.
        if (KSN != null && KSN.length() >= 14) {
            return KSN.substring(0, 14);
        } else {
            return null;
        }
    }

    /**
     * Keeps the first 6 and last 4 digits of the PAN and replaces the rest with 'X'
     */
    public static String maskedPan(String pan) {
		StringBuilder sb = new StringBuilder();
		// The PAN must be non-null and at least 6 characters long, or substring throws; no check
		// is made that it contains only digits.
		String firstPart = pan.substring(0, 6);
		sb.append(firstPart);
		String lastPart = pan.substring(pan.length() - 4);
		char filledChars = 'X';
		// Counts the characters between the kept head and tail; for a 16-digit PAN this is 16 - (6
		// + 4) = 6.
		int filledCharsLength = pan.length() - (firstPart.length() + lastPart.length());

		// Filling happens only when more than 10 characters are present, so a 10-character PAN
		// comes back unchanged as its first 6 and last 4.
		if (filledCharsLength > 0) {
			for (int i = 0; i < filledCharsLength; i++) {
				sb.append(filledChars);
			}
		}

		// For "4111111111111111" the output is "411111XXXXXX1111", the same length as the input.
		sb.append(lastPart);
		return sb.toString();
	}

    /**
     * Find Emv Status Based Upon Param Type
     *
     * @param parameterID Set Emv Param ID
     * @param paramData current EMV step code, used for P33_01_RES_F28_CURRENT_EMV_STEP
     * @return Emv Status For Passed Param And Current Transaction Status
     */
    public static String findEmvStatus(PARAMETER_ID parameterID, String paramData) {
        // Every case assigns result before break, and the default branch does too, so it is always
        // set when the method returns.
        String result;
        String retValue = "";
        String statusValue = "";

        // Each case except F28 reads one device parameter by the same PARAMETER_ID as the argument
        // and maps its one-character code to "code | meaning"; codes outside the listed ones
        // become "ERROR", and "***" marks every state other than "-".
        switch (parameterID) {
            case P33_01_RES_F1_CHIP_CARD:
                // statusValue is read fresh from the device at call time, so the text reflects the
                // device's current state rather than any earlier read.
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F1_CHIP_CARD);
                if (statusValue.equals("-")) {
                    retValue = "- | Chip Card is Not Inserted";
                } else if (statusValue.equals("I")) {
                    retValue = "I | Chip Card is Inserted ***";
                } else if (statusValue.equals("R")) {
                    retValue = "R | Chip Card Removed ***";
                } else {
                    retValue = "ERROR";
                }
                // The label is padded with spaces so the '=' lines up across all cases when
                // several results are printed one after another.
                result = "EMV Current Packet Number         = " + retValue;
                break;
            case P33_01_RES_F2_EMV_STARTED:
                // Only "-" and "S" are recognized for this flag; any other code, including an
                // empty string, is reported as "ERROR".
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F2_EMV_STARTED);
                if (statusValue.equals("-")) {
                    retValue = "- | EMV Process Has Not Started";
                } else if (statusValue.equals("S")) {
                    retValue = "S | EMV Process Has Started ***";
                } else {
                    retValue = "ERROR";
                }
                result = "EMV Started                       = " + retValue;
                break;
            case P33_01_RES_F3_EMV_COMPLETED:
                // Unlike most flags, this one has four completed states besides "-", and only "E"
                // marks an error or incomplete outcome.
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F3_EMV_COMPLETED);
                if (statusValue.equals("-")) {
                    retValue = "- | Not Completed";
                } else if (statusValue.equals("C")) {
                    retValue = "C | Completed (e.g., case of refund) ***";
                } else if (statusValue.equals("A")) {
                    retValue = "A | Completed with approval (e.g., case of purchase or refund) ***";
                } else if (statusValue.equals("D")) {
                    retValue = "D | Completed with decline (e.g., case of purchase/refund) ***";
                } else if (statusValue.equals("E")) {
                    retValue = "E | Error or incompletion reason ***";
                } else {
                    retValue = "ERROR";
                }
                result = "EMV Completed                     = " + retValue;
                break;
            case P33_01_RES_F4_LANGUAGE_SELECTED:
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F4_LANGUAGE_SELECTED);
                if (statusValue.equals("-")) {
                    retValue = "- | Not selected";
                } else if (statusValue.equals("M")) {
                    retValue = "M | Manually Selected ***";
                } else if (statusValue.equals("A")) {
                    retValue = "A | Automatically Selected ***";
                } else {
                    retValue = "ERROR";
                }
                result = "Language Selection                = " + retValue;
                break;
            case P33_01_RES_F5_APP_SELECTED:
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F5_APP_SELECTED);
                if (statusValue.equals("-")) {
                    retValue = "- | Not selected";
                } else if (statusValue.equals("M")) {
                    retValue = "M | Manually selected ***";
                } else if (statusValue.equals("A")) {
                    retValue = "A | Automatically selected ***";
                } else {
                    retValue = "ERROR";
                }
                result = "Application Selection             = " + retValue;
                break;
            case P33_01_RES_F6_APP_CONFIRMED:
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F6_APP_CONFIRMED);
                if (statusValue.equals("-")) {
                    retValue = "- | Not confirmed";
                } else if (statusValue.equals("A")) {
                    retValue = "A | Confirmation accepted ***";
                } else if (statusValue.equals("R")) {
                    retValue = "R | Confirmation rejected ***";
                } else {
                    retValue = "ERROR";
                }
                result = "Application Confirmed             = " + retValue;
                break;
            case P33_01_RES_F7_REWARD_REQ_RECEIVED:
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F7_REWARD_REQ_RECEIVED);
                if (statusValue.equals("-")) {
                    retValue = "- | Rewards request is not received";
                } else if (statusValue.equals("R")) {
                    retValue = "R | Rewards request is received ***";
                } else if (statusValue.equals("S")) {
                    retValue = "S | Rewards response sent ***";
                } else {
                    retValue = "ERROR";
                }
                result = "Reward Request Received           = " + retValue;
                break;
            case P33_01_RES_F8_PAYMENT_TYPE_RECEIVED:
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F8_PAYMENT_TYPE_RECEIVED);
                if (statusValue.equals("-")) {
                    retValue = "- | Payment type request is not received";
                } else if (statusValue.equals("R")) {
                    retValue = "R | Payment type request is received ***";
                } else if (statusValue.equals("S")) {
                    retValue = "S | Payment type response sent ***";
                } else {
                    retValue = "ERROR";
                }
                result = "Payment Type Received             = " + retValue;
                break;
            case P33_01_RES_F9_AMOUNT_CONFIRMED:
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F9_AMOUNT_CONFIRMED);
                if (statusValue.equals("-")) {
                    retValue = "- | Amount not confirmed.";
                } else if (statusValue.equals("A")) {
                    retValue = "A | Amount confirmation accepted ***";
                } else if (statusValue.equals("R")) {
                    retValue = "R | Amount confirmation rejected ***";
                } else {
                    retValue = "ERROR";
                }
                result = "Amount Confirmed                  = " + retValue;
                break;
            case P33_01_RES_F10_LAST_PIN_TRY:
                // "L" signals the final PIN try; the maintainer adding codes here must keep "-" as
                // the not-set state so the "***" convention holds.
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F10_LAST_PIN_TRY);
                if (statusValue.equals("-")) {
                    retValue = "- | This is not the last PIN try";
                } else if (statusValue.equals("L")) {
                    retValue = "L | This is the last PIN try ***";
                } else {
                    retValue = "ERROR";
                }
                result = "Last Pin Try                      = " + retValue;
                break;
            case P33_01_RES_F11_OFFLINE_PIN_ENTERED:
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F11_OFFLINE_PIN_ENTERED);
                if (statusValue.equals("-")) {
                    retValue = "- | Offline PIN is not entered";
                } else if (statusValue.equals("P")) {
                    retValue = "P | Offline PIN is entered ***";
                } else {
                    retValue = "ERROR";
                }
                result = "Offline PIN Entered               = " + retValue;
                break;
            case P33_01_RES_F12_ACCOUNT_TYPE_SELECTED:
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F12_ACCOUNT_TYPE_SELECTED);
                if (statusValue.equals("-")) {
                    retValue = "- | Account type is not selected";
                } else if (statusValue.equals("C")) {
                    retValue = "C | Checking account type is selected ***";
                } else if (statusValue.equals("S")) {
                    retValue = "S | Savings account type is selected ***";
                } else {
                    retValue = "ERROR";
                }
                result = "Account Type Selected             = " + retValue;
                break;
            case P33_01_RES_F13_AUTH_REQ_SENT:
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F13_AUTH_REQ_SENT);
                if (statusValue.equals("-")) {
                    retValue = "- | Authorization request is not sent";
                } else if (statusValue.equals("S")) {
                    retValue = "S | Authorization request is sent ***";
                } else if (statusValue.equals("F")) {
                    retValue = "F | Authorization request failed to send ***";
                } else {
                    retValue = "ERROR";
                }
                result = "Authorization Request Sent        = " + retValue;
                break;
            case P33_01_RES_F14_AUTH_RES_RECEIVED:
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F14_AUTH_RES_RECEIVED);
                if (statusValue.equals("-")) {
                    retValue = "- | Authorization response is not received";
                } else if (statusValue.equals("R")) {
                    retValue = "R | Authorization response is received ***";
                } else if (statusValue.equals("T")) {
                    retValue = "T | Internal PIN pad timeout on authorization response ***";
                } else if (statusValue.equals("H")) {
                    retValue = "H | Register indication of no Host available; down or timeout ***";
                } else {
                    retValue = "ERROR";
                }
                result = "Authorization Response Received   = " + retValue;
                break;
            case P33_01_RES_F15_CONFIRMATION_RES_SENT:
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F15_CONFIRMATION_RES_SENT);
                if (statusValue.equals("-")) {
                    retValue = "- | Confirmation response is not sent";
                } else if (statusValue.equals("S")) {
                    retValue = "S | Confirmation response is sent ***";
                } else if (statusValue.equals("F")) {
                    retValue = "F | Confirmation response failed to send ***";
                } else {
                    retValue = "ERROR";
                }
                result = "Confirmation Response Sent        = " + retValue;
                break;
            case P33_01_RES_F16_TRANSACTION_CANCELLED:
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F16_TRANSACTION_CANCELLED);
                if (statusValue.equals("-")) {
                    retValue = "- | Transaction is not cancelled";
                } else if (statusValue.equals("C")) {
                    retValue = "C | Transaction is cancelled ***";
                } else {
                    retValue = "ERROR";
                }
                result = "Transaction Cancelled             = " + retValue;
                break;
            case P33_01_RES_F17_CARD_CANNOT_READ:
                // "I" and "N" both mean unreadable card data; they differ only in whether fallback
                // is allowed.
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F17_CARD_CANNOT_READ);
                if (statusValue.equals("-")) {
                    retValue = "- | Card data is not invalid or is not detected";
                } else if (statusValue.equals("I")) {
                    retValue = "I | Card data is invalid but fallback is allowed ***";
                } else if (statusValue.equals("N")) {
                    retValue = "N | Card data invalid, fallback data not allowed due to being an Interac debit transaction ***";
                } else {
                    retValue = "ERROR";
                }
                result = "Cannot Read Card                  = " + retValue;
                break;
            case P33_01_RES_F18_CARD_OR_APP_BLOCKED:
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F18_CARD_OR_APP_BLOCKED);
                if (statusValue.equals("-")) {
                    retValue = "- | Card or application block is not detected";
                } else if (statusValue.equals("B")) {
                    retValue = "B | Card or application block is detected ***";
                } else {
                    retValue = "ERROR";
                }
                result = "Card or Application Blocked       = " + retValue;
                break;
            case P33_01_RES_F19_ERROR_DETECTED:
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F19_ERROR_DETECTED);
                if (statusValue.equals("-")) {
                    retValue = "- | No fatal error is detected";
                } else if (statusValue.equals("F")) {
                    retValue = "F | Fatal error is detected ***";
                } else if (statusValue.equals("K")) {
                    retValue = "K | Track 2 data consistency failed ***";
                } else if (statusValue.equals("O")) {
                    retValue = "O | User interface timeout ***";
                } else {
                    retValue = "ERROR";
                }
                result = "Error Detected                    = " + retValue;
                break;
            case P33_01_RES_F20_PREMATURE_CARD_REMOVAL:
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F20_PREMATURE_CARD_REMOVAL);
                if (statusValue.equals("-")) {
                    retValue = "- | No premature card removal was detected";
                } else if (statusValue.equals("R")) {
                    retValue = "R | Premature card removal was detected ***";
                } else {
                    retValue = "ERROR";
                }
                result = "Premature Card Removal            = " + retValue;
                break;
            case P33_01_RES_F21_CARD_NOT_SUPPORTED:
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F21_CARD_NOT_SUPPORTED);
                if (statusValue.equals("-")) {
                    retValue = "- | No status is available";
                } else if (statusValue.equals("N")) {
                    retValue = "N | Card is not supported (e.g., Application ID is not found) ***";
                } else {
                    retValue = "ERROR";
                }
                result = "Card Not Supported                = " + retValue;
                break;
            case P33_01_RES_F22_MAC_VERIFICATION:
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F22_MAC_VERIFICATION);
                if (statusValue.equals("-")) {
                    retValue = "- | No MAC verification performed in transaction";
                } else if (statusValue.equals("P")) {
                    retValue = "P | MAC verification passed ***";
                } else if (statusValue.equals("F")) {
                    retValue = "F | MAC verification failed ***";
                } else {
                    retValue = "ERROR";
                }
                result = "MAC Verification                  = " + retValue;
                break;
            case P33_01_RES_F23_POST_CONFIRM_START_TO_WAIT:
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F23_POST_CONFIRM_START_TO_WAIT);
                if (statusValue.equals("-")) {
                    retValue = "- | Post confirmation wait has not been started";
                } else if (statusValue.equals("S")) {
                    retValue = "S | Post confirmation wait has started ***";
                } else {
                    retValue = "ERROR";
                }
                result = "Post Confirm Start to Wait        = " + retValue;
                break;
            case P33_01_RES_F24_SIGNATURE_REQUEST:
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F24_SIGNATURE_REQUEST);
                if (statusValue.equals("-")) {
                    retValue = "- | No signature request has been detected and started";
                } else if (statusValue.equals("S")) {
                    retValue = "S | Signature request has been detected and started ***";
                } else if (statusValue.equals("E")) {
                    retValue = "E | Signature request has completed ***";
                } else {
                    retValue = "ERROR";
                }
                result = "Signature Requested               = " + retValue;

                break;
            case P33_01_RES_F25_TRANSACTION_PREPARATION_SENT:
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F25_TRANSACTION_PREPARATION_SENT);
                if (statusValue.equals("-")) {
                    retValue = "- | Transaction preparation response not sent";
                } else if (statusValue.equals("S")) {
                    retValue = "S | Transaction preparation response sent ***";
                } else if (statusValue.equals("F")) {
                    retValue = "F | Transaction preparation response failed to send ***";
                } else {
                    retValue = "ERROR";
                }

                result = "Transaction Preparation Sent      = " + retValue;
                break;
            case P33_01_RES_F26_EMV_FLOW_SUSPENDED:
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F26_EMV_FLOW_SUSPENDED);
                if (statusValue.equals("-")) {
                    // This flag uses the digit characters "1" and "0" rather than letters, and "0"
                    // means resumed, not a failure.
                    retValue = "- | Suspend operation did not occur";
                } else if (statusValue.equals("1")) {
                    retValue = "1 | EMV flow is suspended ***";
                } else if (statusValue.equals("0")) {
                    retValue = "0 | EMV flow is resumed ***";
                } else {
                    retValue = "ERROR";
                }
                result = "EMV Flow Suspended                = " + retValue;
                break;
            case P33_01_RES_F27_ONLINE_PIN_REQUESTED:
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F27_ONLINE_PIN_REQUESTED);
                if (statusValue.equals("-")) {
                    retValue = "- | Initialized state at start of the transaction";
                } else if (statusValue.equals("R")) {
                    retValue = "R | PIN entry request ***";
                } else if (statusValue.equals("C")) {
                    retValue = "C | PIN entry cancelled (failed due to invalid PIN) ***";
                } else if (statusValue.equals("A")) {
                    retValue = "A | PIN block is Accepted and valid ***";
                } else {
                    retValue = "ERROR";
                }
                result = "Online PIN Requested              = " + retValue;
                break;
            case P33_01_RES_F28_CURRENT_EMV_STEP:
                // The current step is taken from paramData rather than read from the device
                Map<String, String> currentEmvStep = new HashMap<>();
                // The map is rebuilt on every call and maps each step letter "A" to "T" to its
                // label; these labels carry no "***" marker.
                currentEmvStep.put("A", "A | EMV start");
                currentEmvStep.put("B", "B | Select language service");
                currentEmvStep.put("C", "C | Select AID service");
                currentEmvStep.put("D", "D | Cardholder AID confirmation");
                currentEmvStep.put("E", "E | Application final selection");
                currentEmvStep.put("F", "F | Get amount at application selection");
                currentEmvStep.put("G", "G | Get cash back amount");
                currentEmvStep.put("H", "H | Set proprietary tags at application selection");
                currentEmvStep.put("I", "I | Read application data PAN ready (to stop for non-full EMV)");
                currentEmvStep.put("J", "J | Set payment type");
                currentEmvStep.put("K", "K | Read application data change amount");
                currentEmvStep.put("L", "L | Amount confirmation");
                currentEmvStep.put("M", "M | Account selection");
                currentEmvStep.put("N", "N | Offline PIN entry");
                currentEmvStep.put("O", "O | Online PIN entry");
                currentEmvStep.put("P", "P | Last transaction data request");
                currentEmvStep.put("Q", "Q | Terminal action analysis (to stop for non-full EMV)");
                currentEmvStep.put("R", "R | Set proprietary tags before online authorization");
                currentEmvStep.put("S", "S | Online authorization in progress");
                currentEmvStep.put("T", "T | EMV stop");

                // No device read happens for this step: paramData is looked up directly, and an
                // unknown or null code makes get return null, which string concatenation turns
                // into the text "null" in the result.
                retValue = currentEmvStep.get(paramData);

                result = "Current EMV Step                  = " + retValue;
                break;
            case P33_01_RES_F29_CLESS_TRANSACTION_STARTED:
                // Here "0" means stopped and "1" started, so the digit order is the reverse of the
                // F26 labels above.
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F29_CLESS_TRANSACTION_STARTED);
                if (statusValue.equals("-")) {
                    retValue = "- | Initialized state at start of transaction";
                } else if (statusValue.equals("0")) {
                    retValue = "0 | Contactless transaction stopped ***";
                } else if (statusValue.equals("1")) {
                    retValue = "1 | Contactless transaction started ***";
                } else {
                    retValue = "ERROR";
                }
                result = "Contactless Transaction Started   = " + retValue;
                break;
            case P33_01_RES_F30_CLESS_ERROR_FLAG:
                statusValue = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F30_CLESS_ERROR_FLAG);
                if (statusValue.equals("-")) {
                    retValue = "- | Initialized state at start of transaction";
                } else if (statusValue.equals("C")) {
                    retValue = "C | Collision was detected ***";
                } else if (statusValue.equals("R")) {
                    retValue = "R | Re-tap required ***";
                } else {
                    retValue = "ERROR";
                }
                result = "Contactless Error Flag            = " + retValue;
                break;
            // Any PARAMETER_ID without a case here, including ones that are not status flags, gets
            // this fixed text instead of a device read.
            default:
                result = "Cannot Find EMV Status Param";
                break;
        }

        return result;
    }

    /**
     * TAGs LookUp Table
     *
     * @param TAG to Be Lookup
     * @return Name of Tag
     */
    public static String findTAG(String TAG) {
        String result;

        // Lengths from 2 to 7 are looked up and any other length returns null; a null argument
        // throws before this check because length() is called on it.
        if (TAG.length() >= 2 && TAG.length() <= 7) {
            // The switch compares whole strings exactly and case-sensitively, so keys must keep
            // their 'T' or 'D' prefix and uppercase hex: "T9F02" matches but "9F02" or "t9f02" do
            // not.
            switch (TAG) {
                case "T4F": {
                    result = "Application Identifier (AID)";
                    break;
                }
                case "T50": {
                    result = "Application Label";
                    break;
                }
                case "T57": {
                    result = "Track 2 Equivalent Data";
                    break;
                }
                case "T82": {
                    result = "Application Interchange Profile";
                    break;
                }
                case "T84": {
                    result = "Dedicated File (DF) Name";
                    break;
                }
                case "T8A": {
                    result = "Authorization Response Code";
                    break;
                }
                case "T8E": {
                    result = "Cardholder Verification Method (CVM) List ";
                    break;
                }
                case "T95": {
                    result = "Terminal Verification Results";
                    break;
                }
                case "T9A": {
                    result = "Transaction Date";
                    break;
                }
                case "T9B": {
                    result = "Transaction Status Information ";
                    break;
                }
                case "T9C": {
                    result = "Transaction Type";
                    break;
                }
                // Two-byte tags appear with their full four hex digits after the prefix, for
                // example "T5F2A", so the key length ranges from 3 to 6 characters.
                case "T5F2A": {
                    result = "Transaction Currency Code";
                    break;
                }
                case "T5F34": {
                    result = "Application Primary Account Number (PAN) Sequence Number";
                    break;
                }
                case "T9F02": {
                    result = "Amount, Authorised (Numeric)";
                    break;
                }
                case "T9F03": {
                    result = "Amount, Other (Numeric)";
                    break;
                }
                case "T9F06": {
                    result = "Application Identifier (AID) terminal";
                    break;
                }
                case "T9F07": {
                    result = "Application Usage Control";
                    break;
                }
                case "T9F08": {
                    result = "Application Version Number";
                    break;
                }
                // Both "T9F08" and "T9F09" return the same name, so the returned text alone cannot
                // tell these two tags apart.
                case "T9F09": {
                    result = "Application Version Number";
                    break;
                }
                case "T9F0D": {
                    result = "Issuer Action Code Default";
                    break;
                }
                case "T9F0E": {
                    result = "Issuer Action Code  Denial";
                    break;
                }
                case "T9F0F": {
                    result = "Issuer Action Code  Online";
                    break;
                }
                case "T9F10": {
                    result = "Issuer Application Data";
                    break;
                }
                case "T9F1A": {
                    result = "Terminal Country Code";
                    break;
                }
                case "T9F1E": {
                    result = "Interface Device (IFD) Serial Number";
                    break;
                }
                case "T9F21": {
                    // Several names, such as this one, end with a trailing space, and callers
                    // comparing the returned text must match it exactly.
                    result = "Transaction Time ";
                    break;
                }
                case "T9F26": {
                    result = "Application Cryptogram";
                    break;
                }
                case "T9F27": {
                    result = "Cryptogram Information Data";
                    break;
                }
                case "T9F33": {
                    result = "Terminal Capabilities ";
                    break;
                }
                case "T9F34": {
                    result = "Cardholder Verification Method (CVM) Results ";
                    break;
                }
                case "T9F35": {
                    result = "Terminal Type";
                    break;
                }
                case "T9F36": {
                    result = "Application Transaction Counter (ATC)";
                    break;
                }
                case "T9F37": {
                    result = "Unpredictable Number";
                    break;
                }
                case "T9F41": {
                    result = "Transaction Sequence Counter";
                    break;
                }
                case "T9F53": {
                    result = "Transaction Category Code";
                    break;
                }
                case "T5A": {
                    result = "Application Primary Account Number (PAN)";
                    break;
                }
                case "T5F20": {
                    result = "Cardholder Name";
                    break;
                }
                case "T5F24": {
                    result = "Application Expiration Date";
                    break;
                }
                case "T5F28": {
                    result = "Issuer Country Code";
                    break;
                }
                case "T5F2D": {
                    result = "Language Preference";
                    break;
                }
                case "T5F30": {
                    result = "Service Code";
                    break;
                }
                // Keys with a 'D' prefix share this table with the EMV tags; formattedTagForData
                // drops these records, while hashmapForTagData keeps the 'D' in its key.
                case "D100E": {
                    result = "User Language ";
                    break;
                }
                case "D1005": {
                    result = "Transaction Type";
                    break;
                }
                case "D1003": {
                    result = "Confirmation Response Code";
                    break;
                }
                case "D9000": {
                    result = "Card Payment Type";
                    break;
                }
                case "D9001": {
                    result = "Card Entry Mode";
                    break;
                }
                // Unknown keys in the accepted length range return "" rather than null and are
                // printed to standard output, not to Logcat, so an empty result means "in range
                // but unknown".
                default: {
                    result  = "";
                    System.out.println("*** EMV TAG LookUp Unknown TAG = " + TAG + " ***");
                }
            }
        } else {
            // null is returned only for out-of-range lengths, which lets callers tell a malformed
            // key from an unknown one.
            result = null;
        }

        return result;
    }

    /**
     * Decode Base64-encoded String
     *
     * @param encodedData encoded data String type.
     * @return decoded String
     */
    public static String decodeBase64(String encodedData) {
        // Base64.DEFAULT accepts padded input with line breaks; malformed input makes Android's
        // Base64.decode throw IllegalArgumentException, which is not caught here.
        byte decodedBytes[] = Base64.decode(encodedData, Base64.DEFAULT);
        // The bytes are decoded with the platform default charset, UTF-8 on Android, so binary
        // payloads that are not valid text will not round-trip through the returned String.
        return new String(decodedBytes);
    }
}
