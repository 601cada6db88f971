/*
 * Holds the outcome of an HTTP exchange: the HTTP response code, a status code and a status
 * message. It also names the headers they are read from.
 */
package es.lorlavan.paysys.clientServicesSSM;

public class ResponseData {

	public static final String HEADER_STATUS_CODE = "status_code";
	public static final String HEADER_STATUS_MSG = "status_msg";
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_STATUS_OP = "op";

	/**
	 * The no-arg constructor leaves the defaults of 0 for the HTTP code, -1 for the status code
	 * and an empty message. These mark values that were never set.
	 */
	private int respuestaHttp = 0;
	private int statusCode = -1;
	private String statusMsg = "";
	
	public int getRespuestaHttp() {
		return respuestaHttp;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public void setRespuestaHttp(int respuestaHttp) {
		this.respuestaHttp = respuestaHttp;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}

	public ResponseData() {}

	public ResponseData(int respHttp, int statusCod, String statusMsg) {
		this.respuestaHttp = respHttp;
		this.statusCode = statusCod;
		this.statusMsg = statusMsg;		
	}
	
}
