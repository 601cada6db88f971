/*
 * Enumerates result codes and maps them to and from integer values: 0 for RESULT_SUCCESS and
 * negatives grouped in bands, -1 to -3, -50, -100 to -104, -150 to -154, -200 and -201, -250, and
 * -1000. The package-private fromInteger and toInteger agree on every listed value, so a known
 * code survives a round trip unchanged. Unknown integers do not, because fromInteger folds them
 * into a single constant.
 */
package quavilin;

/**
 * ERROR_ID enumeration
 */
public enum ERROR_ID {
    /**
     * Codes are not ordinals: only RESULT_SUCCESS has a code equal to its position, so ordinal()
     * must not be used in place of toInteger.
     */
    RESULT_SUCCESS,
    RESULT_ERROR,
    RESULT_ERROR_NOT_AVAILABLE,
    RESULT_ERROR_UNSUPPORTED,
    RESULT_ERROR_NOT_INITIALIZED,
    RESULT_ERROR_IO_COMMUNICATION,
    RESULT_ERROR_TIMEOUT,
    RESULT_ERROR_NOT_PAIRED,
    RESULT_ERROR_NOT_CONNECTED,
    RESULT_ERROR_ALREADY_CONNECTED,
    RESULT_ERROR_INVALID_RESPONSE,
    RESULT_ERROR_BUFFER_SIZE,
    RESULT_ERROR_PARAMETER,
    RESULT_ERROR_TERMINAL_LOCKED,
    RESULT_ERROR_PARAMETER_LEN,
    RESULT_ERROR_MEMORY,
    RESULT_ERROR_FILE_OPERATION,
    RESULT_ERROR_JVM,
    /**
     * RESULT_FORCE_UNSOLICITED_MSG is the only value below -250, at -1000; any new constant needs
     * a matching case in both switches.
     */
    RESULT_FORCE_UNSOLICITED_MSG;

    /**
     * convert integer value to an ERROR_ID
     *
     * @param value
     *            integer value of ERROR_ID
     * @return ERROR_ID.
     */
    static ERROR_ID fromInteger(int value) {
        // Lookup is by exact value, so gaps inside or between bands, such as -4 or -99, fall to
        // the default.
        switch (value) {
            case 0:
                return ERROR_ID.RESULT_SUCCESS;
            case -1:
                return ERROR_ID.RESULT_ERROR;
            case -2:
                return ERROR_ID.RESULT_ERROR_NOT_AVAILABLE;
            case -3:
                return ERROR_ID.RESULT_ERROR_UNSUPPORTED;
            case -50:
                return ERROR_ID.RESULT_ERROR_NOT_INITIALIZED;
            case -100:
                return ERROR_ID.RESULT_ERROR_IO_COMMUNICATION;
            case -101:
                return ERROR_ID.RESULT_ERROR_TIMEOUT;
            case -102:
                return ERROR_ID.RESULT_ERROR_NOT_PAIRED;
            case -103:
                return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
            case -104:
                return ERROR_ID.RESULT_ERROR_ALREADY_CONNECTED;
            case -150:
                return ERROR_ID.RESULT_ERROR_INVALID_RESPONSE;
            case -151:
                return ERROR_ID.RESULT_ERROR_BUFFER_SIZE;
            case -152:
                return ERROR_ID.RESULT_ERROR_PARAMETER;
            case -153:
                return ERROR_ID.RESULT_ERROR_TERMINAL_LOCKED;
            case -154:
                return ERROR_ID.RESULT_ERROR_PARAMETER_LEN;
            case -200:
                return ERROR_ID.RESULT_ERROR_MEMORY;
            case -201:
                return ERROR_ID.RESULT_ERROR_FILE_OPERATION;
            case -250:
                return ERROR_ID.RESULT_ERROR_JVM;
            case -1000:
                return ERROR_ID.RESULT_FORCE_UNSOLICITED_MSG;
            // Unknown codes become RESULT_ERROR_UNSUPPORTED, so the conversion is lossy:
            // fromInteger(-7) gives that constant, and toInteger then returns -3, not -7.
            default:
                return ERROR_ID.RESULT_ERROR_UNSUPPORTED;
        }
    }

    /**
     * convert ERROR_ID to an integer value
     *
     * @param error
     *            the ERROR_ID to be converted
     * @return integer representing the error.
     */
    static int toInteger(ERROR_ID error) {
        // Passing null makes this switch throw NullPointerException.
        switch (error) {
            case RESULT_SUCCESS:
                return 0;
            case RESULT_ERROR:
                return -1;
            case RESULT_ERROR_NOT_AVAILABLE:
                return -2;
            case RESULT_ERROR_UNSUPPORTED:
                return -3;
            case RESULT_ERROR_NOT_INITIALIZED:
                return -50;
            case RESULT_ERROR_IO_COMMUNICATION:
                return -100;
            case RESULT_ERROR_TIMEOUT:
                return -101;
            case RESULT_ERROR_NOT_PAIRED:
                return -102;
            case RESULT_ERROR_NOT_CONNECTED:
                return -103;
            case RESULT_ERROR_ALREADY_CONNECTED:
                return -104;
            case RESULT_ERROR_INVALID_RESPONSE:
                return -150;
            case RESULT_ERROR_BUFFER_SIZE:
                return -151;
            case RESULT_ERROR_PARAMETER:
                return -152;
            case RESULT_ERROR_TERMINAL_LOCKED:
                return -153;
            case RESULT_ERROR_PARAMETER_LEN:
                return -154;
            case RESULT_ERROR_MEMORY:
                return -200;
            case RESULT_ERROR_FILE_OPERATION:
                return -201;
            case RESULT_ERROR_JVM:
                return -250;
            case RESULT_FORCE_UNSOLICITED_MSG:
                return -1000;
            // Each constant has a case, so this default is reached only for a constant added
            // without one, and its -1 would read back as RESULT_ERROR.
            default:
                return -1;
        }
    }
}
