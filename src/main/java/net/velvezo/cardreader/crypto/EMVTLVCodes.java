/*
 * Holds EMV tag constants as hex strings and parses a hex-encoded tag-length-value chain into an
 * ordered map from tag to value. processTLV walks the chain from the front, uses mapOfEMVTags and
 * the first tag byte to decide whether a tag is one or two bytes wide, and stops at the first
 * element it cannot read. validateRequiredEMV then checks such a map against the seventeen tags in
 * lstOfTags. getTLVTableOfCodes and getTLVListOfCodes build fresh copies of a twenty-one-entry
 * table keyed by the same constants. The two static collections are filled once in the static
 * initializer and are shared by every caller.
 */
package net.velvezo.cardreader.crypto;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Manages the TLV codes defined for EMV.
 */
public class EMVTLVCodes {

    /**
     * Each constant is an upper-case hex tag. The fields are public, static and not final, so
     * reassigning one after class load leaves lstOfTags holding the old string, while
     * getTLVTableOfCodes picks up the new one on its next call.
     */
    public static String EMV_TLV_AMOUNT_AUTH                    = "9F02";
    public static String EMV_TLV_PAN                             = "5A";
    public static String EMV_TLV_APP_LABEL                       = "50";
    public static String EMV_TLV_TRACK2                          = "57";
    public static String EMV_TLV_MERCHANT_ID                     = "9F16";
    public static String EMV_TLV_MERCHANT_NAME                   = "9F4E";
    public static String EMV_TLV_APP_PROFILE                      = "82";
    public static String EMV_TLV_CVM_LIST                         = "8E";
    public static String EMV_TLV_APP_EXPIRY_DATE                  = "5F24";
    public static String EMV_TLV_APP_EFFECT_DATE                  = "5F25";
    public static String EMV_TLV_APP_IDENTIFIER                   = "4F";
    public static String EMV_TLV_APP_USAGE                        = "9F07";
    public static String EMV_TLV_ISSUER_ACTIONCODE_DEFAULT        = "9F0D";
    public static String EMV_TLV_ISSUER_ACTIONCODE_DENIAL         = "9F0E";
    public static String EMV_TLV_ISSUER_ACTIONCODE_ONLINE         = "9F0F";
    public static String EMV_TLV_TRANSACTION_TYPE                 = "9C";
    public static String EMV_TLV_TERMINAL_CAPABILITIES            = "9F33";
    public static String EMV_TLV_CVM_RESULTS                      = "9F34";
    public static String EMV_TLV_UNPRED_NUMBER                    = "9F37";
    public static String EMV_TLV_POS_ENTRY_MODE                   = "9F39";
    public static String EMV_TLV_TERMINAL_CAP                     = "9F40";
    public static String EMV_TLV_TERMINAL_RESULTS                 = "95";
    public static String EMV_TLV_DEDICATED_FILE                   = "84";
    public static String EMV_TLV_TRANSACTION_INFO                 = "9B";
    public static String EMV_TLV_TRANSACTION_DATE                 = "9A";
    public static String EMV_TLV_TRANSACTION_CURRENCY             = "5F2A";
    public static String EMV_TLV_PAN_SEQNUMBER                    = "5F34";
    public static String EMV_TLV_AMOUNT_OTHER                     = "9F03";
    public static String EMV_TLV_APP_VERSION                      = "9F09";
    public static String EMV_TLV_COUNTRY_CODE                     = "9F1A";
    public static String EMV_TLV_IFD_SERIAL                       = "9F1E";
    public static String EMV_TLV_TERMINAL_TYPE                    = "9F35";
    public static String EMV_TLV_TRANSACTION_COUNTER              = "9F41";
    public static String EMV_TLV_UNKNOWN                          = "9F53";
    public static String EMV_TLV_CARDHOLDER                       = "5F20";
    public static String EMV_TLV_APP_PREFERRED                    = "9F12";
    public static String EMV_TLV_SERVICE_CODE                     = "0201";
    public static String EMV_TLV_CRYPTO_INFO                      = "9F27";
    public static String EMV_TLV_CRYPTO_APP                       = "9F26";
    public static String EMV_TLV_ATC                              = "9F36";
    public static String EMV_TLV_ISSUER_APP_DATA                  = "9F10";
    public static String EMV_TLV_MERCHANT_CODE                    = "9F15";
    public static String EMV_TLV_ACQUIRER_IDENT                   = "9F01";
    public static String EMV_TLV_AUTHORISATION_RESPONSE           = "8A";
    public static String EMV_TLV_AUTHORISATION_CODE               = "89";
    public static String EMV_TLV_DYNAMIC_NUMBER                   = "9F4C";
    public static String EMV_TLV_TRANSACTION_TIME                 = "9F21";

    private static String TAG = "EMV";

    /**
     * Holds the tags that validateRequiredEMV requires; it is filled once in the static block with
     * the strings the constants held at that moment.
     */
    static List<String> lstOfTags = new ArrayList<String>();
    /**
     * Maps a name to its tag. processTLV checks only the values, so a tag is read as two bytes
     * if it appears here as a value or if its first byte marks a two-byte tag.
     */
    static HashMap<String, String> mapOfEMVTags = new HashMap<String, String>();

    static {
        // All seventeen entries added here are also keys of getTLVTableOfCodes, so a map that
        // holds every key of that table passes validateRequiredEMV.
        lstOfTags.add(EMV_TLV_CRYPTO_INFO);
        lstOfTags.add(EMV_TLV_TRANSACTION_DATE);
        lstOfTags.add(EMV_TLV_CRYPTO_APP);
        lstOfTags.add(EMV_TLV_APP_PROFILE);
        lstOfTags.add(EMV_TLV_ATC);
        lstOfTags.add(EMV_TLV_UNPRED_NUMBER);
        lstOfTags.add(EMV_TLV_TERMINAL_RESULTS);
        lstOfTags.add(EMV_TLV_TRANSACTION_TYPE);
        lstOfTags.add(EMV_TLV_AMOUNT_AUTH);
        lstOfTags.add(EMV_TLV_TERMINAL_CAPABILITIES);
        lstOfTags.add(EMV_TLV_IFD_SERIAL);
        lstOfTags.add(EMV_TLV_ISSUER_APP_DATA);
        lstOfTags.add(EMV_TLV_PAN_SEQNUMBER);
        lstOfTags.add(EMV_TLV_TERMINAL_TYPE);
        lstOfTags.add(EMV_TLV_CVM_RESULTS);
        lstOfTags.add(EMV_TLV_APP_VERSION);
        lstOfTags.add(EMV_TLV_DEDICATED_FILE);

        // Add TLV codes and additional field from codes.

        mapOfEMVTags.put("EMV_TLV_ACQUIRER_IDENT", "9F01");
        // Only the values here affect parsing, because processTLV never reads the keys. A
        // two-character value can never equal its four-character window. Every four-character
        // value except 0201 begins with 9F, 5F or BF and already passes the bit test in
        // processTLV.
        mapOfEMVTags.put("EMV_TLV_TERMINAL_CAP", "9F40");
        mapOfEMVTags.put("EMV_TLV_AMOUNT_AUTH_BIN", "81");
        mapOfEMVTags.put("EMV_TLV_AMOUNT_AUTH", "9F02");
        mapOfEMVTags.put("EMV_TLV_AMOUNT_OTHER_BIN", "9F04");
        mapOfEMVTags.put("EMV_TLV_AMOUNT_OTHER_NUM", "9F03");
        mapOfEMVTags.put("EMV_TLV_AMOUNT_REF_CUR", "9F3A");
        mapOfEMVTags.put("EMV_TLV_CRYPTO_APP", "9F26");
        mapOfEMVTags.put("EMV_TLV_APP_CUR_CODE", "9F42");
        mapOfEMVTags.put("EMV_TLV_APP_CUR_EXP", "9F44");
        mapOfEMVTags.put("EMV_TLV_APP_DISC_DATA", "9F05");
        mapOfEMVTags.put("EMV_TLV_APP_DISC_DATA", "9F05");
        mapOfEMVTags.put("EMV_TLV_APP_EFFECT_DATE", "5F25");
        mapOfEMVTags.put("EMV_TLV_APP_EXPIRY_DATE", "5F24");
        mapOfEMVTags.put("EMV_TLV_APP_FILE_LOCATOR", "94");
        mapOfEMVTags.put("EMV_TLV_APP_AID", "4F");
        mapOfEMVTags.put("EMV_TLV_APP_IDENT", "9F06");
        mapOfEMVTags.put("EMV_TLV_APP_PROFILE", "82");
        mapOfEMVTags.put("EMV_TLV_APP_LABEL", "50");
        mapOfEMVTags.put("EMV_TLV_APP_PREFERRED", "9F12");
        mapOfEMVTags.put("EMV_TLV_PAN", "5A");
        mapOfEMVTags.put("EMV_TLV_PAN_SEQNUMBER", "5F34");
        mapOfEMVTags.put("EMV_TLV_APP_PRIORITY", "87");
        mapOfEMVTags.put("EMV_TLV_APP_REF_CUR", "9F3B");
        mapOfEMVTags.put("EMV_TLV_APP_REF_CUR_EXP", "9F43");
        mapOfEMVTags.put("EMV_TLV_APP_TEMPLATE", "61");
        mapOfEMVTags.put("EMV_TLV_ATC", "9F36");
        mapOfEMVTags.put("EMV_TLV_APP_USAGE", "9F07");
        mapOfEMVTags.put("EMV_TLV_APP_VER_NUM1", "9F08");
        mapOfEMVTags.put("EMV_TLV_APP_VER_NUM2", "9F09");
        mapOfEMVTags.put("EMV_TLV_AUTHORISATION_CODE", "89");
        mapOfEMVTags.put("EMV_TLV_AUTH_RESP_CODE", "8A");
        mapOfEMVTags.put("EMV_TLV_BIC", "5F54");
        mapOfEMVTags.put("EMV_TLV_CDOL1", "8C");
        mapOfEMVTags.put("EMV_TLV_CDOL2", "8D");
        mapOfEMVTags.put("EMV_TLV_CARDHOLDER", "5F20");
        mapOfEMVTags.put("EMV_TLV_CARDHOLDER_EXT", "9F0B");
        mapOfEMVTags.put("EMV_TLV_CVM_LIST", "8E");
        mapOfEMVTags.put("EMV_TLV_CVM_RESULTS", "9F34");
        mapOfEMVTags.put("EMV_TLV_KEY_PUBLIC_IDX1", "8F");
        mapOfEMVTags.put("EMV_TLV_KEY_PUBLIC_IDX2", "9F22");
        mapOfEMVTags.put("EMV_TLV_COMMAND_TEMPLATE", "83");
        mapOfEMVTags.put("EMV_TLV_CRYPTO_INFO", "9F27");
        mapOfEMVTags.put("EMV_TLV_DATA_AUTH", "9F45");
        mapOfEMVTags.put("EMV_TLV_DEDICATED_FILE", "84");
        mapOfEMVTags.put("EMV_TLV_DDF_NAME", "9D");
        mapOfEMVTags.put("EMV_TLV_DIR_TEMPLATE", "73");
        mapOfEMVTags.put("EMV_TLV_DDOL", "9F49");
        mapOfEMVTags.put("EMV_TLV_EMV_PROPIETARY_TEMPLATE", "70");
        mapOfEMVTags.put("EMV_TLV_FCI_ISSUER","BF0C");
        mapOfEMVTags.put("EMV_TLV_FCI_PROP","A5");
        mapOfEMVTags.put("EMV_TLV_FCI_TEMPLATE","6F");
        mapOfEMVTags.put("EMV_TLV_DYNAMIC_NUMBER", "9F4C");
        mapOfEMVTags.put("EMV_TLV_ICC_PIN_CERT", "9F2D");
        mapOfEMVTags.put("EMV_TLV_ICC_PIN_EXP", "9F2E");
        mapOfEMVTags.put("EMV_TLV_ICC_PIN_REM", "9F2F");
        mapOfEMVTags.put("EMV_TLV_ICC_PUB_CERT", "9F46");
        mapOfEMVTags.put("EMV_TLV_ICC_PUB_EXP","9F47");
        mapOfEMVTags.put("EMV_TLV_ICC_PUB_REM","9F48");
        mapOfEMVTags.put("EMV_TLV_IFD_SERIAL","9F1E");
        mapOfEMVTags.put("EMV_TLV_IBAN","5F35");
        mapOfEMVTags.put("EMV_TLV_ISSUER_ACTIONCODE_DEFAULT","9F0D");
        mapOfEMVTags.put("EMV_TLV_ISSUER_ACTIONCODE_DENIAL","9F0E");
        mapOfEMVTags.put("EMV_TLV_ISSUER_ACTIONCODE_ONLINE","9F0F");
        mapOfEMVTags.put("EMV_TLV_ISSUER_APP_DATA","9F10");
        mapOfEMVTags.put("EMV_TLV_ISSUER_AUTH_DATA","91");
        mapOfEMVTags.put("EMV_TLV_ISSUER_CODE_TABLE","9F11");
        mapOfEMVTags.put("EMV_TLV_ISSUER_COUNTRY","5F28");
        mapOfEMVTags.put("EMV_TLV_ISSUER_COUNTRY2","5F55");
        mapOfEMVTags.put("EMV_TLV_ISSUER_COUNTRY3","5F56");
        mapOfEMVTags.put("EMV_TLV_IIN","42");
        mapOfEMVTags.put("EMV_TLV_ISSUER_PUB_KEY","90");
        mapOfEMVTags.put("EMV_TLV_ISSUERL_PUB_EXP","9F32");
        mapOfEMVTags.put("EMV_TLV_ISSUER_PUB_REM","92");
        mapOfEMVTags.put("EMV_TLV_ISSUER_SCRIPT_COMMAND","86");
        mapOfEMVTags.put("EMV_TLV_ISSUER_SCRIPT_IDENT","9F18");
        mapOfEMVTags.put("EMV_TLV_ISSUER_SCRIPT_TEMP1","71");
        mapOfEMVTags.put("EMV_TLV_ISSUER_SCRIPT_TEMP2","72");
        mapOfEMVTags.put("EMV_TLV_ISSUER_URL","5F50");
        mapOfEMVTags.put("EMV_TLV_LANG_PREF","5F2D");
        mapOfEMVTags.put("EMV_TLV_ATC_LAST","9F13");
        mapOfEMVTags.put("EMV_TLV_LOG_ENTRY","9F4D");
        mapOfEMVTags.put("EMV_TLV_LOG_FORMAT_LIST","9F4F");
        mapOfEMVTags.put("EMV_TLV_LOWER_OFFLINE","9F14");
        mapOfEMVTags.put("EMV_TLV_MERCHANT_CAT_CODE","9F15");
        mapOfEMVTags.put("EMV_TLV_MERCHANT_ID","9F16");
        mapOfEMVTags.put("EMV_TLV_MERCHANT_NAME","9F4E");
        mapOfEMVTags.put("EMV_TLV_PIN_TRY","9F17");
        mapOfEMVTags.put("EMV_TLV_POS_ENTRY_MODE","9F39");
        mapOfEMVTags.put("EMV_TLV_PDOL","9F38");
        mapOfEMVTags.put("EMV_TLV_MSG_TEMP_FORMAT1","80");
        mapOfEMVTags.put("EMV_TLV_MSG_TEMP_FORMAT2","77");
        mapOfEMVTags.put("EMV_TLV_SERVICE_CODE","5F30");
        mapOfEMVTags.put("EMV_TLV_SFI","88");
        mapOfEMVTags.put("EMV_TLV_SIGNED_DYNAMIC","9F4B");
        mapOfEMVTags.put("EMV_TLV_SIGNED_STATIC","93");
        mapOfEMVTags.put("EMV_TLV_STATIC_TAG_LIST","9F4A");
        mapOfEMVTags.put("EMV_TLV_TERMINAL_CAPABILITIES","9F33");
        mapOfEMVTags.put("EMV_TLV_COUNTRY_CODE","9F1A");
        mapOfEMVTags.put("EMV_TLV_FLOOR_LIMIT","9F1B");
        mapOfEMVTags.put("EMV_TLV_TERMINAL_IDENT","9F1C");
        mapOfEMVTags.put("EMV_TLV_TERMINAL_RISK","9F1D");
        mapOfEMVTags.put("EMV_TLV_TERMINAL_TYPE","9F35");
        mapOfEMVTags.put("EMV_TLV_TERMINAL_RESULTS","95");
        mapOfEMVTags.put("EMV_TLV_TRACK1_DISCRETIONARY_DATA","9F1F");
        mapOfEMVTags.put("EMV_TLV_TRACK2_DISCRETIONARY_DATA","9F20");
        mapOfEMVTags.put("EMV_TLV_TRACK2","57");
        mapOfEMVTags.put("EMV_TLV_TC_HASH","98");
        mapOfEMVTags.put("EMV_TLV_TDOL","97");
        mapOfEMVTags.put("EMV_TLV_TRANSACTION_CURRENCY","5F2A");
        mapOfEMVTags.put("EMV_TLV_TRANSACTION_CURRENCY_EXP", "5F36");
        mapOfEMVTags.put("EMV_TLV_TRANSACTION_DATE", "9A");
        mapOfEMVTags.put("EMV_TLV_PIN_DATA","99");
        mapOfEMVTags.put("EMV_TLV_CURRENCY_TRANS_REF_CODE","9F3C");
        mapOfEMVTags.put("EMV_TLV_CURRENCY_TRANS_REF_EXP", "9F3D");
        mapOfEMVTags.put("EMV_TLV_TRANSACTION_COUNTER","9F41");
        mapOfEMVTags.put("EMV_TLV_TRANSACTION_INFO","9B");
        mapOfEMVTags.put("EMV_TLV_TRANSACTION_TIME","9F21");
        mapOfEMVTags.put("EMV_TLV_TRANSACTION_TYPE", "9C");
        mapOfEMVTags.put("EMV_TLV_UNPRED_NUMBER","9F37");
        mapOfEMVTags.put("EMV_TLV_UPPER_OFFLINE","9F23");
        // Kept under its own key so that the value of EMV_TLV_SERVICE_CODE stays in the map.
        mapOfEMVTags.put("EMV_TLV_SERVICE_CODE_VALUE", "0201");
    }

    /**
     * Returns true only when every tag in lstOfTags is a key of tlvEMVData; it stops at the first
     * missing tag and logs only that one. Keys must be upper-case hex without padding, as
     * processTLV produces them, for example 9F27 and 95. With the list as filled in the static
     * block, an empty map fails on 9F27. A null map throws NullPointerException at the first
     * containsKey.
     */
    public static boolean validateRequiredEMV(LinkedHashMap<String, String> tlvEMVData) {

        Log.d(TAG, "validateRequiredEMV");

        boolean bFunction = true;

        // Validate data.

        for (String item : lstOfTags) {

            // Fail if a required tag is missing.
            if (!tlvEMVData.containsKey(item)) {
                Log.d(TAG, "Key " + item + " not found");
                bFunction = false;
                break;
            }
        }

        return bFunction;
    }


    /**
     * Builds a new LinkedHashMap on every call, so a caller may change its copy without affecting
     * others. The keys follow the lstOfTags order, except that 9F02 comes last, after the extra
     * tags 57, 5F20, 8A and 89. The values are decimal strings.
     */
    public static LinkedHashMap<String,String> getTLVTableOfCodes() {

        LinkedHashMap<String,String> tlvCodes = new LinkedHashMap<String,String>();
        tlvCodes.put(EMV_TLV_CRYPTO_INFO, "2");
        tlvCodes.put(EMV_TLV_TRANSACTION_DATE, "6");
        tlvCodes.put(EMV_TLV_CRYPTO_APP, "16");
        tlvCodes.put(EMV_TLV_APP_PROFILE, "4");
        tlvCodes.put(EMV_TLV_ATC, "4");
        tlvCodes.put(EMV_TLV_UNPRED_NUMBER, "8");
        tlvCodes.put(EMV_TLV_TERMINAL_RESULTS, "10");
        tlvCodes.put(EMV_TLV_TRANSACTION_TYPE, "2");
        tlvCodes.put(EMV_TLV_TERMINAL_CAPABILITIES, "6");
        tlvCodes.put(EMV_TLV_IFD_SERIAL, "16");
        tlvCodes.put(EMV_TLV_ISSUER_APP_DATA, "32");
        tlvCodes.put(EMV_TLV_PAN_SEQNUMBER, "2");
        tlvCodes.put(EMV_TLV_TERMINAL_TYPE, "2");
        tlvCodes.put(EMV_TLV_CVM_RESULTS, "6");
        tlvCodes.put(EMV_TLV_APP_VERSION, "4");
        tlvCodes.put(EMV_TLV_DEDICATED_FILE, "32");
        tlvCodes.put(EMV_TLV_TRACK2, "38");
        tlvCodes.put(EMV_TLV_CARDHOLDER, "52");
        tlvCodes.put(EMV_TLV_AUTHORISATION_RESPONSE, "4");
        tlvCodes.put(EMV_TLV_AUTHORISATION_CODE, "12");
        tlvCodes.put(EMV_TLV_AMOUNT_AUTH, "12");


        return tlvCodes;
    }


    /**
     * Copies the key set of a freshly built table, so the list holds its twenty-one tags in
     * insertion order, ending with 9F02; the values are dropped.
     */
    public static ArrayList<String> getTLVListOfCodes() {

        ArrayList<String> listCodes;
        LinkedHashMap<String,String> tableCodes;

        tableCodes = getTLVTableOfCodes();
        listCodes = new ArrayList<String>(tableCodes.keySet());

        return  listCodes;
    }

    /**
     * Parses the TLV chain into a map of tags and values.
     * @param batch hex string holding the TLV data
     * @return the tags and values found, in order
     */
    public static  LinkedHashMap<String, String> processTLV(String batch) {

        LinkedHashMap<String,String> mapOfTLV = new LinkedHashMap<String, String>();
        String key;
        String count;
        String value;
        int iCount;
        int begintag;
        StringBuilder builderBatch;
        boolean continueSearch = true;
        String tag = "";
        int length;

        // The builder is consumed from the front: each parsed element is deleted, so position 0
        // always starts the next tag.
        builderBatch = new StringBuilder();
        builderBatch.append(batch);

        while (continueSearch) {
            try{

                // Takes a four-character window even for one-byte tags and upper-cases it so that
                // lower-case input still matches. Input shorter than four characters throws here,
                // so an empty batch returns an empty map.
                tag = builderBatch.substring(0, 4).toUpperCase();

                // length is the tag width in hex characters: 4 for a two-byte tag listed in
                // mapOfEMVTags or whose first byte has its low five bits set, otherwise 2.
                if (mapOfEMVTags.containsValue(tag)
                        || (tag.charAt(1) == 'F' && "13579BDF".indexOf(tag.charAt(0)) >= 0)) {
                    // Only 0201 reaches this branch through the map lookup alone. For example,
                    // 9F02 and BF0C pass the bit test, while the window 5A08 fails both checks and
                    // is read as the one-byte tag 5A.
                    length = 4;
                } else {
                    length = 2;
                }

                // Long-form lengths: 81..84 give the number of length bytes that follow.
                if (builderBatch.substring(length, length + 2).equals("81")) {
                    // Example: tag 70 followed by 81 B4 gives begintag 6 and count B4, which is
                    // 180 bytes or 360 hex characters of value.
                    begintag = length + 4;
                    count = builderBatch.substring(length + 2, begintag);
                } else if (builderBatch.substring(length, length + 2).equals("82")) {
                    begintag = length + 6;
                    count = builderBatch.substring(length + 2, begintag);
                } else if (builderBatch.substring(length, length + 2).equals("83")) {
                    begintag = length + 8;
                    count = builderBatch.substring(length + 2, begintag);
                } else if (builderBatch.substring(length, length + 2).equals("84")) {
                    begintag = length + 10;
                    count = builderBatch.substring(length + 2, begintag);
                } else {
                    // Short form: the single length byte is the count itself, so 5A 08 gives
                    // begintag 4 and 16 hex characters of value. Any length byte other than 81 to
                    // 84 takes this branch.
                    begintag = length + 2;
                    count = builderBatch.substring(length, begintag);
                }

                // The count is in bytes and the value is held as hex, so the count is doubled. In
                // the 84 form a count above 7FFFFFFF makes parseInt throw, which ends parsing.
                iCount = 2 * Integer.parseInt(count, 16);
                // The key is upper-cased but the value keeps the input's case. A repeated tag
                // overwrites the earlier value and keeps its first position in the LinkedHashMap.
                key = builderBatch.substring(0, length).toUpperCase();
                // If the chain is shorter than the declared length, substring throws and this
                // element is not stored.
                value = builderBatch.substring(begintag,  begintag + iCount);

                Log.d(TAG, "Key: " + key + " length: " + value.length());

                // Put data in the final map.

                mapOfTLV.put(key, value);

                // Remove the parsed data.

                builderBatch.delete(0, begintag + iCount);

                // Example: 9F0206000000001000 is read as tag 9F02 with count 06 and value
                // 000000001000. Deleting all 18 characters empties the builder and ends the loop.
                if (builderBatch.length() == 0) {
                    continueSearch = false;
                }

            }catch(Exception e) {
                // Any failure, such as too few characters or a non-hex count, ends parsing;
                // elements already read stay in the returned map.
                Log.d(TAG, "Error in batch: " + e.getMessage());
                break;
            }
        }

        // A leftover after a failure is only logged. Callers get a partial map, and the only sign
        // of the failure is the missing tags.
        if (builderBatch.length() > 0) {
            Log.d(TAG, "Remaining batch length: " + builderBatch.length());
        }

        return  mapOfTLV;
    }
}
