package es.lorlavan.paysys.Exceptions;

/**
 * A step of an operation went wrong; the error code tells which (see RedCLSErrorCodes).
 */
public class RedCLSProcesoErroneoException extends Exception {
	private String msgReturn;
	private final int errorCode;

	public RedCLSProcesoErroneoException(String msgReturn, int errorCode) {
		super(msgReturn);
		this.msgReturn = msgReturn;
		this.errorCode = errorCode;
	}

	public RedCLSProcesoErroneoException(Throwable cause, String msgReturn, int errorCode) {
		super(msgReturn, cause);
		this.msgReturn = msgReturn;
		this.errorCode = errorCode;
	}

	public String getMsgReturn() {
		return msgReturn;
	}

	public void setMsgReturn(String msgReturn) {
		this.msgReturn = msgReturn;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
