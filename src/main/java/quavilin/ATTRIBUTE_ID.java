/*
 * Enumerates configuration attributes and converts them to and from the integer codes 0 through 12
 * with two package-private static switches, fromInteger and toInteger, which are inverses over
 * that range. The codes are written out in each switch rather than taken from ordinal(), so both
 * switches must be edited together when a constant is added or moved; today each code equals the
 * constant's declaration position.
 */
package quavilin;

/**
 * ATTRIBUTE_ID enumeration
 */
public enum ATTRIBUTE_ID {
    /**
     * Gets code 0 in both switches, and codes rise by one in declaration order, so
     * SSL_SECURE_PROTOCOL is 8 and DISCOVER_SERVICE_UDP_PORT is 11.
     */
    SSL_ROOT_CERTIFICATE_FILE,
    SSL_CERTIFICATE_FILE_1,
    SSL_CERTIFICATE_FILE_2,
    SSL_CERTIFICATE_FILE_3,
    SSL_CERTIFICATE_FILE_4,
    SSL_LOCAL_CERTIFICATE_FILE,
    SSL_LOCAL_CERTIFICATE_PASSPHRASE,
    SSL_PRIVATE_KEY_FILE,
    SSL_SECURE_PROTOCOL,
    BATTERY_TIMER_INTERVAL_MINUTES,
    PROCESS_MESSAGE_TIMEOUT_SEC,
    DISCOVER_SERVICE_UDP_PORT,
    /**
     * ATTRIBUTE_LAST is a regular constant with its own code 12, so fromInteger(12) returns it
     * rather than null.
     */
    ATTRIBUTE_LAST;

    /**
     * convert integer value to an ATTRIBUTE_ID
     *
     * @param value
     *            integer value of ATTRIBUTE_ID
     * @return ATTRIBUTE_ID.
     */
    static ATTRIBUTE_ID fromInteger(int value) {
        switch (value) {
            case 0:
                return ATTRIBUTE_ID.SSL_ROOT_CERTIFICATE_FILE;
            case 1:
                return ATTRIBUTE_ID.SSL_CERTIFICATE_FILE_1;
            case 2:
                return ATTRIBUTE_ID.SSL_CERTIFICATE_FILE_2;
            case 3:
                return ATTRIBUTE_ID.SSL_CERTIFICATE_FILE_3;
            case 4:
                return ATTRIBUTE_ID.SSL_CERTIFICATE_FILE_4;
            case 5:
                return ATTRIBUTE_ID.SSL_LOCAL_CERTIFICATE_FILE;
            case 6:
                return ATTRIBUTE_ID.SSL_LOCAL_CERTIFICATE_PASSPHRASE;
            case 7:
                return ATTRIBUTE_ID.SSL_PRIVATE_KEY_FILE;
            case 8:
                return ATTRIBUTE_ID.SSL_SECURE_PROTOCOL;
            case 9:
                return ATTRIBUTE_ID.BATTERY_TIMER_INTERVAL_MINUTES;
            case 10:
                return ATTRIBUTE_ID.PROCESS_MESSAGE_TIMEOUT_SEC;
            case 11:
                return ATTRIBUTE_ID.DISCOVER_SERVICE_UDP_PORT;
            case 12:
                return ATTRIBUTE_ID.ATTRIBUTE_LAST;
            default:
                // Any value outside 0 to 12, such as -1 or 13, yields null, so callers must check
                // the result before using it.
                return null;
        }
    }

    /**
     * convert ATTRIBUTE_ID to an integer value
     *
     * @param attribute
     *            the ATTRIBUTE_ID to be converted
     * @return integer representing the attribute.
     */
    static int toInteger(ATTRIBUTE_ID attribute) {
        // A null attribute makes this switch throw NullPointerException before any case is tested.
        switch (attribute) {
            case SSL_ROOT_CERTIFICATE_FILE:
                return 0;
            case SSL_CERTIFICATE_FILE_1:
                return 1;
            case SSL_CERTIFICATE_FILE_2:
                return 2;
            case SSL_CERTIFICATE_FILE_3:
                return 3;
            case SSL_CERTIFICATE_FILE_4:
                return 4;
            case SSL_LOCAL_CERTIFICATE_FILE:
                return 5;
            case SSL_LOCAL_CERTIFICATE_PASSPHRASE:
                return 6;
            case SSL_PRIVATE_KEY_FILE:
                return 7;
            case SSL_SECURE_PROTOCOL:
                return 8;
            case BATTERY_TIMER_INTERVAL_MINUTES:
                return 9;
            case PROCESS_MESSAGE_TIMEOUT_SEC:
                return 10;
            case DISCOVER_SERVICE_UDP_PORT:
                return 11;
            case ATTRIBUTE_LAST:
                return 12;
            // Every current constant has a case, so -1 is returned only for a constant added
            // without one, and fromInteger(-1) then gives null.
            default:
                return -1;
        }
    }
}
