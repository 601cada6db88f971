package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.Utils.Log;

/**
 * @class RedCLSVirtualTransactionData
 * @brief Estructura que contiene los datos de las operaciones transaccionadas con el TPV.
 * 
 */
public class RedCLSVirtualTransactionData implements Parcelable {

	private final String tag = "RedCLSVirtualTransactionData";

	// Estado de la transacci그n
	/*
	 * Valores Posibles: <br> 'P': En proceso. <br> 'F': Finalizada. <br> 'S':
	 * Solicitada. <br> 'A': Autenticando. <br> 'E': Error en formato. <br> 'T':
	 * Transacci그n retornada sin respuesta. <br> 'W': Transaccion temporalmente
	 * bloqueada. <br> 'I': Incidencia especial.
	 */
	public static final char STATE_IN_PROCESS = 'P';
	public static final char STATE_FINALIZED = 'F';
	public static final char STATE_REQUESTED = 'S';
	public static final char STATE_AUTHENTICATING = 'A';
	public static final char STATE_FORMAT_ERROR = 'E';
	public static final char STATE_NO_RESPONSE = 'T';
	public static final char STATE_TEMPORAL = 'W';
	public static final char STATE_SPECIAL_INCIDENCE = 'I';

	// Tipo de transacci그n
	/*
	 * Valores Posibles: <br> 'A': Pago tradicional. <br> '4': Pago con
	 * referencia. <br> '0': Autorizaci그n. <br> '1': PreautorizaciＮn. <br> '7':
	 * Autenticaci그n. <br>
	 */
	public static final char TRANSACTION_TYPE_TRADICIONAL_PAYMENT = 'A';
	public static final char TRANSACTION_TYPE_REFERENCE_PAYMENT = '4';
	public static final char TRANSACTION_TYPE_AUTORIZATION = '0';
	public static final char TRANSACTION_TYPE_PREAUTORIZATION = '1';
	public static final char TRANSACTION_TYPE_AUTENTICATION = '7';

	/** C' digo comercio FUC */
	private String merchant;
	/** N 00n' mero de terminal */
	private String terminal;
	/** N' mero de pedido */
	private String order;
	/** N' mero de autorizaci그n */
	private String authorizationCode;
	/** Fecha de la operaci' n */
	private String operationDate;
	/** Hora de la operaci' n */
	private String operationHour;
	/** 'tems del comercio */
	private String merchantData;
	
	/** Importe de la operaci그n. */
	private float amount;
	/** Moneda de la transacci그n del pedido */
	private int currency;
	/** C'digo de respuesta (900: devoluci그n) */
	private int response;
	/** Indica si el pago es seguro o no. */
	private boolean securePayment;
	/** Datos de respuesta */
	private String dsResponse;
	/** Estado de la transacci그n */
	private char state;
	/** Tipo de transacci그n */
	private char type;
	/** Idioma del usuario */
	private String language;

	/**
	 * Nothing in this class assigns -1; a new instance reports response 0 until a setter runs.
	 */
	public static final int RESPONSE_UNFINISHED = -1; /*
													 * C'digo de la respuesta
													 * cuando la transacci' n no
													 * ha finalizado
													 */
	public static final int RESPONSE_DEVOLUTION = 900; /*
													 * C'digo de respuesta para
													 * las devoluciones
													 */

	/**
	 * Default Constructor
	 */
	public RedCLSVirtualTransactionData() {
		// Primitive fields keep Java defaults. amount, currency and response start at 0, not
		// RESPONSE_UNFINISHED, and securePayment starts false. state and type start as the zero
		// char, which matches none of the STATE_ or TRANSACTION_TYPE_ constants.
		this.merchant = null;
		this.terminal = null;
		this.order = null;
		this.dsResponse = null;
		this.authorizationCode = null;
		this.language = null;
		this.merchantData = null;
		this.operationDate = null;
		this.operationHour = null;
	}

	/**
	 * Constructor
	 * 
	 * @param in
	 */
	public RedCLSVirtualTransactionData(Parcel in) {
		this.merchant = null;
		this.terminal = null;
		this.order = null;
		this.dsResponse = null;
		this.authorizationCode = null;
		this.language = null;
		this.merchantData = null;
		this.operationDate = null;
		this.operationHour = null;
		// Runs after the nulls above, so the four strings the parcel never carries stay null.
		this.readFromParcel(in);
	}

	/*
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor.
		return 0;
	}

	/*
	 * {@inheritDoc}
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel layout is eleven values in this exact order: merchant, terminal, order, type,
		// date, hour, amount, currency, secure flag, state, response. readFromParcel reads them in
		// the same order, so changing one side alone shifts every later field. authorizationCode,
		// dsResponse, language and merchantData are not written, so an object rebuilt from a
		// Parcel has them null.
		dest.writeString(this.getMerchant());
		dest.writeString(this.getTerminal());
		dest.writeString(this.getOrder());
		// The char is widened to an int and readFromParcel casts it back, which loses nothing for
		// any char value; 'F' travels as 70.
		dest.writeInt(this.getType());
		dest.writeString(this.getOperationDate());
		dest.writeString(this.getOperationHour());
		dest.writeFloat(this.getAmount());
		dest.writeInt(this.getCurrency());
		// Stored as 1 or 0; the reader treats only 1 as true.
		dest.writeInt(this.isSecurePayment() ? 1 : 0);
		dest.writeInt(this.getState());
		dest.writeInt(this.getResponse());
	}

	/**
	 * Creator
	 */
	public static final Parcelable.Creator<RedCLSVirtualTransactionData> CREATOR = new VirtualTransactionDataCreator();

	/**
	 * Lee los datos desde un objeto de la clase Parcel
	 * 
	 * @param parcel
	 *            Objeto del que se leen los datos
	 */
	public void readFromParcel(Parcel parcel) {
		// Must mirror writeToParcel field for field and type for type (String, int, float). A
		// mismatch makes every later read come from the wrong value.
		this.setMerchant(parcel.readString());
		this.setTerminal(parcel.readString());
		this.setOrder(parcel.readString());
		this.setType((char) parcel.readInt());
		this.setOperationDate(parcel.readString());
		this.setOperationHour(parcel.readString());
		this.setAmount(parcel.readFloat());
		this.setCurrency(parcel.readInt());
		// Any int other than 1, including 0, gives false.
		this.setSecurePayment(parcel.readInt() == 1);
		this.setState((char) parcel.readInt());
		this.setResponse(parcel.readInt());
	}

	/**
	 * Devuelve la fecha de la operacion.
	 * 
	 * @return Cadena con la fecha de la operacion
	 */
	public String getOperationDate() {
		return operationDate;
	}

	/**
	 * Establece la fecha de la operacion.
	 * 
	 * @param operationDate
	 *            Cadena con la fecha de la operacion
	 */
	protected void setOperationDate(String operationDate) {
		// Setters are protected, so outside this package and its subclasses the object can only be
		// read.
		this.operationDate = operationDate;
	}

	/**
	 * Devuelve la hora de la operacion.
	 * 
	 * @return Cadena con la hora de la operacion
	 */
	public String getOperationHour() {
		return operationHour;
	}

	/**
	 * Establece la hora de la operacion.
	 * 
	 * @param operationHour
	 *            Cadena con la hora de la operacion
	 */
	protected void setOperationHour(String operationHour) {
		this.operationHour = operationHour;
	}

	/**
	 * Devuelve el tipo de operacion.
	 * 
	 * @return Tipo de operacion
	 */
	public char getType() {
		return type;
	}

	/**
	 * Establece el tipo de operacion.
	 * 
	 * @param type
	 *            Tipo de operacion
	 */
	protected void setType(char type) {
		this.type = type;
	}

	/**
	 * Establece el tipo de operacion.
	 * 
	 * @param type
	 *            Cadena con el tipo de operacion
	 */
	protected void setType(String type) {
		// Accepts exactly one character. null, "" or "AB" log an error and leave the current type
		// unchanged. Any single character is stored, including one outside the TRANSACTION_TYPE_
		// constants.
		boolean valido = true;

		if (type == null || type.length() != 1) {
			Log.e(tag, "Type null, empty or longer than 1");
			valido = false;
		}

		if (valido) {
			setType(type.charAt(0));
		}
	}

	/**
	 * Devuelve el nombre del comercio.
	 * 
	 * @return Nombre del comercio
	 */
	public String getMerchant() {
		return merchant;
	}

	/**
	 * Establece el nombre del comercio.
	 * 
	 * @param merchant
	 *            Nombre del comercio
	 */
	protected void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	/**
	 * Devuelve el identificador del TPV.
	 * 
	 * @return Identificador del TPV.
	 */
	public String getTerminal() {
		return terminal;
	}

	/**
	 * Establece el identificador del TPV.
	 * 
	 * @param terminal
	 *            Identificador del TPV.
	 */
	protected void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	/**
	 * Devuelve el codigo de la operacion.
	 * 
	 * @return Codigo de la operacion
	 */
	public String getOrder() {
		return order;
	}

	/**
	 * Establece el codigo de la operacion.
	 * 
	 * @param order
	 *            Codigo de la operacion
	 */
	protected void setOrder(String order) {
		this.order = order;
	}

	/**
	 * Devuelve el c'digo de autorizaci' n.
	 * 
	 * @return C'digo de autorizaci' n.
	 */
	public String getAuthorizationCode() {
		return authorizationCode;
	}

	/**
	 * Establece el c'digo de autorizaci' n.
	 * 
	 * @param authorizationCode
	 *            C'digo de autorizaci' n.
	 */
	protected void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	/**
	 * Devuelve la moneda de la operacion.
	 * 
	 * @return Moneda de la operacion
	 */
	public int getCurrency() {
		return currency;
	}

	/**
	 * Establece la moneda de la operacion.
	 * 
	 * @param currency
	 *            Moneda de la operacion
	 */
	protected void setCurrency(int currency) {
		this.currency = currency;
	}

	/**
	 * Establece la moneda de la operacion.
	 * 
	 * @param currency
	 *            Moneda de la operacion en forma de cadena
	 */
	protected void setCurrency(String currency) {
		try {
			// Integer.parseInt throws NumberFormatException for null as well as for text like
			// "EUR", so both only log and keep the previous currency; "42" sets 42.
			this.setCurrency(Integer.parseInt(currency));
		} catch (NumberFormatException e) {
			Log.e(tag, "Imposible parseInt: " + currency);
		}
	}

	/**
	 * Devuelve el importe de la operacion.
	 * 
	 * @return Importe de la operacion
	 */
	public float getAmount() {
		return amount;
	}

	/**
	 * Establece el importe de la operacion.
	 * 
	 * @param amount
	 *            Importe de la operacion
	 */
	protected void setAmount(float amount) {
		this.amount = amount;
	}

	/**
	 * Devuelve la respuesta de la operaci' n
	 * 
	 * @return Respuesta de la operaci' n
	 */
	public int getResponse() {
		return response;
	}

	/**
	 * @param response
	 *            Respuesta de la operaci' n
	 */
	protected void setResponse(int response) {
		this.response = response;
	}

	/**
	 * @param response
	 *            Respuesta de la operaci' n
	 */
	protected void setResponse(String response) {
		try {
			// A failed parse, null included, logs and keeps the previous response; "0900" parses
			// to 900, RESPONSE_DEVOLUTION.
			this.response = Integer.parseInt(response);
		} catch (NumberFormatException e) {
			Log.e(tag, "No se ha podido convertir " + response + "en int");
		}
	}

	/**
	 * Devuelve si el pago es seguro o no.
	 * 
	 * @return Si el pago es seguro o no
	 */
	public boolean isSecurePayment() {
		return securePayment;
	}

	/**
	 * Establece si el pago es seguro o no.
	 * 
	 * @param securePayment
	 *            Si el pago es seguro o no
	 */
	protected void setSecurePayment(boolean securePayment) {
		this.securePayment = securePayment;
	}

	/**
	 * @param securePayment
	 */
	protected void setSecurePayment(String securePayment) {
		boolean valido = true;

		// There are three outcomes. null or a length other than 1 logs and keeps the current flag.
		// "1" sets true. "0" sets false, and any other single character also sets false but logs
		// an error.
		if (securePayment == null || securePayment.length() != 1) {
			Log.e(tag, "SecurePayment null, empty or longer than 1");
			valido = false;
		}

		if (valido) {
			if (securePayment.equals("0"))
				setSecurePayment(false);
			else if (securePayment.equals("1"))
				setSecurePayment(true);
			else {
				setSecurePayment(false);
				Log.e(tag, "Securepayment incorrect value - Make it false");
			}
		}
	}

	/**
	 * @return Datos de respuesta
	 */
	public String getDsResponse() {
		return dsResponse;
	}

	/**
	 * @param dsResponse
	 *            Datos de respuesta
	 */
	protected void setDsResponse(String dsResponse) {
		this.dsResponse = dsResponse;
	}

	/**
	 * @return Estado de la transacci그n
	 */
	public char getState() {
		return state;
	}

	/**
	 * @param state
	 *            Estado de la transacci그n
	 */
	protected void setState(char state) {
		this.state = state;
	}

	/**
	 * @param state
	 *            Estado de la transacci그n
	 */
	protected void setState(String state) {
		boolean valido = true;

		// Same rule as setType(String): only a one-character string changes the state, and it need
		// not be one of the STATE_ constants.
		if (state == null || state.length() != 1) {
			Log.e(tag, "State null, empty or longer than 1");
			valido = false;
		}

		if (valido) {
			setState(state.charAt(0));
		}
	}

	/**
	 * @return Idioma del usuario
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * @param language
	 *            Idioma del usuario
	 */
	protected void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * @param merchantData
	 */
	protected void setMerchantData(String merchantData) {
		this.merchantData = merchantData;
	}

	/**
	 * @return Datos del comercio
	 */
	public String getMerchantData() {
		return this.merchantData;
	}
}
