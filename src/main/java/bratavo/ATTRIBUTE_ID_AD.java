/*
 * Lists the attribute identifiers and converts each one to and from an integer code that matches
 * its position in the declaration, running from 0 to 12.
 */
package bratavo;

public enum ATTRIBUTE_ID_AD {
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
  ATTRIBUTE_LAST;

  /**
   * Maps an integer code to the constant declared at that position, so 9 gives
   * BATTERY_TIMER_INTERVAL_MINUTES. Any code outside 0 to 12, such as -1 or 13, falls through and
   * returns null, so callers must check the result.
   */
  static ATTRIBUTE_ID_AD fromInteger(int value) {
    switch (value) {
      case 0:
        return SSL_ROOT_CERTIFICATE_FILE;
      case 1:
        return SSL_CERTIFICATE_FILE_1;
      case 2:
        return SSL_CERTIFICATE_FILE_2;
      case 3:
        return SSL_CERTIFICATE_FILE_3;
      case 4:
        return SSL_CERTIFICATE_FILE_4;
      case 5:
        return SSL_LOCAL_CERTIFICATE_FILE;
      case 6:
        return SSL_LOCAL_CERTIFICATE_PASSPHRASE;
      case 7:
        return SSL_PRIVATE_KEY_FILE;
      case 8:
        return SSL_SECURE_PROTOCOL;
      case 9:
        return BATTERY_TIMER_INTERVAL_MINUTES;
      case 10:
        return PROCESS_MESSAGE_TIMEOUT_SEC;
      case 11:
        return DISCOVER_SERVICE_UDP_PORT;
      case 12:
        return ATTRIBUTE_LAST;
    }
    return null;
  }

  /**
   * Inverse of fromInteger: for every constant, fromInteger(toInteger(x)) returns x, for example
   * DISCOVER_SERVICE_UDP_PORT maps to 11 and back. The -1 fallback is reached only when no case
   * matches.
   */
  static int toInteger(ATTRIBUTE_ID_AD value) {
    switch (value) {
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
    }
    return -1;
  }
}
