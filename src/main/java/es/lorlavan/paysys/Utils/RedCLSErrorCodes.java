package es.lorlavan.paysys.Utils;

/**
 * Clase RedCLSErrorCodes.
 * Contiene los codigos de error.
 */
public class RedCLSErrorCodes {
	
	/** incorrectSignatureValidation. */
	public static final int incorrectSignatureValidation = 1014;
	/** malformedPinPadConfirmation. */
	public static final int malformedPinPadConfirmation = 1012;
	/** transactionDeniedInPinPad. */
	public static final int transactionDeniedInPinPad = 1006;
	/** noInternetConnection. */
	public static final int noInternetConnection = 1004;
	/** malformedPinPadResponse. */
	public static final int malformedPinPadResponse = 1011;
	/** invalidSelectionDccCurrency. */
	public static final int invalidSelectionDccCurrency = 1015;
	/** unrealizedOperation. */
	public static final int unrealizedOperation = 1005;
	/** genericError. */
	public static final int genericError = 1008;
	/** unInitializedPinpadByFailedTDES. */
	public static final int unInitializedPinpadByFailedTDES = 1017;
	/** communicationWithPinPadFailed. */
	public static final int communicationWithPinPadFailed = 1009;
	/** communicationWithWebServiceFailed. */
	public static final int communicationWithWebServiceFailed = 1010;
	/** unInitializedPinpad. */
	public static final int unInitializedPinpad = 1013;
	/** signatureTooBig. */
	public static final int signatureTooBig = 1007;
	/** invalidPUPVersion. */
	public static final int invalidPUPVersion = 1020;
	/** unInitializedPinpadByFailedUptade. */
	public static final int unInitializedPinpadByFailedUptade = 1016;
	/** invalidTerminalForOperation. */
	public static final int invalidTerminalForOperation = 1022;
	/** pinpadInitializationNotFinished. */
	public static final int pinpadInitializationNotFinished = 1018;
	/** terminalWithoutPermissionForOperation. */
	public static final int terminalWithoutPermissionForOperation = 1023;
	/** serverResponseWithError. */
	public static final int serverResponseWithError = 1021;
	/** creditCardNotValid. */
	public static final int creditCardNotValid = 1024;
	/** misApplication. */
	public static final int misApplication = 1025;
	/** misCodeDeferPayment. */
	public static final int misCodeDeferPayment = 1026;
	
	/** STATUS_OK. */
    public static final int STATUS_OK = 0;
    /** STATUS_KO_WRONG_SIGNATURE. */
    public static final int STATUS_KO_WRONG_SIGNATURE = 11;
    
    /** STATUS_KO_MISSING_PARAMETERS. */
    public static final int STATUS_KO_MISSING_PARAMETERS = 4;
    
    /** STATUS_KO_NO_CLAVE. */
    public static final int STATUS_KO_NO_CLAVE = 23;
    
    /** STATUS_KO_FORMATO_RESP_XML_INCORRECTO. */
    public static final int STATUS_KO_FORMATO_RESP_XML_INCORRECTO = 24;
    /** STATUS_KO_FORMATO_RESP_LOGIN_PWD_CAD. */
    public static final int STATUS_KO_FORMATO_RESP_LOGIN_PWD_CAD = 25;
    /** STATUS_KO_FORMATO_RESP_LOGIN_PWD_ERRONEA. */
    public static final int STATUS_KO_FORMATO_RESP_LOGIN_PWD_ERRONEA = 26;
    /** STATUS_KO_FORMATO_RESP_LOGIN_DATA_ERROR. */
    public static final int STATUS_KO_FORMATO_RESP_LOGIN_DATA_ERROR = 27;
    /** STATUS_KO_USER_BLOQUEADO. */
    public static final int STATUS_KO_USER_BLOQUEADO = 28;
    /** STATUS_KO_FALLO_CRIPTOGRAFIA. */
    public static final int STATUS_KO_FALLO_CRIPTOGRAFIA = 29;
    
    /** STATUS_KO_NO_OPERATIONS_FOR_DATE. */
    public static final int STATUS_KO_NO_OPERATIONS_FOR_DATE = 2001;
    
    /** STATUS_KO_NO_SESSION. */
    public static final int STATUS_KO_NO_SESSION = 2002;
    
    /** USER_CANT_BE_ENROLLED. */
    public static final int USER_CANT_BE_ENROLLED = -100;
    
    /** STATUS_KO_INCORRECT_ACTUAL_PASSWORD. */
    public static final int STATUS_KO_INCORRECT_ACTUAL_PASSWORD = 42;
    
    /** STATUS_KO_INCORRECT_NEW_PASSWORD. */
    public static final int STATUS_KO_INCORRECT_NEW_PASSWORD = 43;
    
    /** STATUS_KO_INCORRECT_USER. */
    public static final int STATUS_KO_INCORRECT_USER = 44;
    
    /** STATUS_KO_INDETERMINATE_ERROR. */
    public static final int STATUS_KO_INDETERMINATE_ERROR = 41;
	
}
