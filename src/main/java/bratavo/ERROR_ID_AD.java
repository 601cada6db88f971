package bratavo;

/**
 * 0 means success and every error is negative. The codes are grouped: -1..-3 general, -50
 * initialization, -100s link, -150s response and parameter, -200s resources, -250 JVM, -1000
 * forced unsolicited message. Declaration order does not match the codes, so never use ordinal().
 */
public enum ERROR_ID_AD
{
  RESULT_SUCCESS,                 // Operation completed successfully
  RESULT_ERROR,                   // General error
  RESULT_ERROR_NOT_AVAILABLE,  // Requested feature or interface not available
  RESULT_ERROR_UNSUPPORTED,    // Unsupported operation or value
  RESULT_ERROR_NOT_INITIALIZED,// RBA instance is not initialized
  RESULT_ERROR_IO_COMMUNICATION, // I/O error while sending or receiving message
  RESULT_ERROR_TIMEOUT,         // Operation timed out
  RESULT_ERROR_NOT_PAIRED,    // Bluetooth device is not paired
  RESULT_ERROR_NOT_CONNECTED,   // Terminal/RBA is not connected
  RESULT_ERROR_ALREADY_CONNECTED,    // Terminal is currently connected
  RESULT_ERROR_INVALID_RESPONSE,        // Terminal returned an invalid response
  RESULT_ERROR_BUFFER_SIZE,     // Provided buffer is of incorrect size
  RESULT_ERROR_PARAMETER,       // Invalid parameter value
  RESULT_ERROR_TERMINAL_LOCKED, // Terminal is locked
  RESULT_ERROR_PARAMETER_LEN,     // Length of function parameters is invalid
  RESULT_ERROR_MEMORY,        // Memory allocation error
  RESULT_ERROR_FILE_OPERATION,        // File operation (read or write) error
  RESULT_ERROR_JVM,           // error in JVM
  RESULT_FORCE_UNSOLICITED_MSG; // Force the interface to receive next unsolicited message



  /**
   * An unknown code maps to RESULT_ERROR_UNSUPPORTED. It then cannot be told apart from a real -3.
   */
  static ERROR_ID_AD fromInteger(int value) {
    switch(value) {
      case -1:
        return RESULT_ERROR;
      case 0:
        return RESULT_SUCCESS;
      case -2:
        return RESULT_ERROR_NOT_AVAILABLE;
      case -3:
        return RESULT_ERROR_UNSUPPORTED;
      case -50:
        return RESULT_ERROR_NOT_INITIALIZED;
      case -100:
        return RESULT_ERROR_IO_COMMUNICATION;
      case -101:
        return RESULT_ERROR_TIMEOUT;
      case -102:
        return RESULT_ERROR_NOT_PAIRED;
      case -103:
        return RESULT_ERROR_NOT_CONNECTED;
      case -104:
        return RESULT_ERROR_ALREADY_CONNECTED;
      case -150:
        return RESULT_ERROR_INVALID_RESPONSE;
      case -151:
        return RESULT_ERROR_BUFFER_SIZE;
      case -152:
        return RESULT_ERROR_PARAMETER;
      case -153:
        return RESULT_ERROR_TERMINAL_LOCKED;
      case -154:
        return RESULT_ERROR_PARAMETER_LEN;
      case -200:
        return RESULT_ERROR_MEMORY;
      case -201:
        return RESULT_ERROR_FILE_OPERATION;
      case -250:
        return RESULT_ERROR_JVM;
      case -1000:
        return RESULT_FORCE_UNSOLICITED_MSG;
    }
      
    return RESULT_ERROR_UNSUPPORTED;
  }
  
  static int toInteger(ERROR_ID_AD value) {
    // A constant added without a case falls through to -1 and reads back as RESULT_ERROR. A null
    // argument throws NullPointerException at the switch.
    int result = -1;
    switch(value) {
      case RESULT_ERROR:
        result = -1;
        break;
      case RESULT_SUCCESS:
        result = 0;
        break;
      case RESULT_ERROR_NOT_AVAILABLE:
        result = -2;
        break;
      case RESULT_ERROR_UNSUPPORTED:
        result = -3;
        break;
      case RESULT_ERROR_NOT_INITIALIZED:
        result = -50;
        break;
      case RESULT_ERROR_IO_COMMUNICATION:
        result = -100;
        break;
      case RESULT_ERROR_TIMEOUT:
        result = -101;
        break;
      case RESULT_ERROR_NOT_PAIRED:
        result = -102;
        break;
      case RESULT_ERROR_NOT_CONNECTED:
        result = -103;
        break;
      case RESULT_ERROR_ALREADY_CONNECTED:
        result = -104;
        break;
      case RESULT_ERROR_INVALID_RESPONSE:
        result = -150;
        break;
      case RESULT_ERROR_BUFFER_SIZE:
        result = -151;
        break;
      case RESULT_ERROR_PARAMETER:
        result = -152;
        break;
      case RESULT_ERROR_TERMINAL_LOCKED:
        result = -153;
        break;
      case RESULT_ERROR_PARAMETER_LEN:
        result = -154;
        break;
      case RESULT_ERROR_MEMORY:
        result = -200;
        break;
      case RESULT_ERROR_FILE_OPERATION:
        result = -201;
        break;
      case RESULT_ERROR_JVM:
        result = -250;
        break;
      case RESULT_FORCE_UNSOLICITED_MSG:
        result = -1000;
        break;
      default:
        break;
    }

    return result;
  }
}
