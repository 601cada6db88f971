package es.lorlavan.paysys.Operative.Managers;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Clase que contiene todos los datos de una operación en ella se guardaran los datos de una 
 * operación realizada ya sea un cobro, una devolución o un otro tipo de operación.
 * 
 * En ella se detallan todos los datos que podemos recibir de las operaciones y se nos facilitan
 * una seria de constantes para facilitar el tratamiento de los datos devueltos.
 */
@SuppressLint("DefaultLocale")
public class RedCLSTransactionData implements Parcelable{

	/******************************** Constantes **********************************************************************************/

	/* Estados de las operaciones en RTS */

	/** Transacción cancelada, No procesada */
	public static final String STATE_CANCELLED = "A";

	/* Resultados de las operaciones en el TPV */

	/** Operación autoriza */
	public static final String RESULT_AUTHORIZED     = "AUTORIZADA";
	/** Operación denegada */
	public static final String RESULT_DENIED 	     = "DENEGADA";

	/* Tipos de operación */

	public static final String TYPE_REFUND = "Devolucion";
	public static  final String TYPE_PAYMENT = "Autorizacion";

	/******************************** Datos de la Operación *************************************************************/

	/** Datos de operación */
	private String  	   type       = null;  // Tipo operación
	private String  	   card       = null;  // Tarjeta Bancaria
	private String  	   expiration = null;  // Fecha de caducidad
	private String  	   amount     = null;  // Importe de la operación
	/**
	 * Stored as a number and left at 0 until a setter assigns it. It is the only field written to
	 * the parcel with writeInt.
	 */
	private int     	   currency   = 0;     // Moneda de la operación
	private String  	   terminal   = null;  // Terminal con la que se ha efectuado la operación
	private String  	   order      = null;  // Identificador de la operación el TPV
	private String  	   identifierRTS = null; //Identificador de la operacion en el RTS
	private String  	   operationDate = null; //Fecha en la que se produjo la operación
	private String	  	   rateApplied = null; // Tasa de cambio aplicada en la operación
	private String  	   state      = null;  // Estado de procesamiento de la operación en el RTS

	/** Datos de la respuesta de la operación */
	private String  	   result      = null;  // Resultado de la operación en el TPV
	private String  	   responseCode= null;  // Código de respuesta en la operación
	private String  	   autorizationNumber = null;  // Número de autorización asignado a la operación en el RTS

	/** Datos relevantes a la tarjeta en la operación */
	private String  	   cardType    = null;  // Tipo de tarjeta
	private String  	   cardCountry = null;  // País de la tarjeta
	private String         invoice     = null;  // Número de factura 
	private String         cardHolder  = null;  // Titular de la tarjeta

	/** Datos relativos a la operación EMV en la operación */
	private Boolean		   emvOperation= null;  // Indica si la operación es EMV
	private String         resVerification = null; // Resultado de la verificación
	private String 		   contTrans = null; // Contador de transacción EMV 
	private String		   secTarjeta = null; // Indicador EMV de nivel de seguridad de tarjeta
	private String		   idApp = null; // AID de la aplicación elegida en la operación EMV 
	private String		   labelApp = null; // Label de la aplicación elegida en la operación EMV
	/**
	 * Boxed Boolean, so null (not informed) stays distinct from false. The parcel code keeps that
	 * third state.
	 */
	private Boolean 	   pinAuthenticated = null; // Indica si existe datos de autenticación del PAN mediante PIN Online o Offline. 
	private String         arc = null; // Application Response Code (Valor de autorización EMV) 

	/** Dcc datos relativos al DCC propuesto en la operación */
	private RedCLSDccSelectionData dccSelectionData = null; // Datos relativos al DCC propuesto en la operación
	
	/******************************** Inicializadores y Destructores *****************************************************/

	/**************************************************************************************************
	* Constructor vacío
	**************************************************************************************************/
	protected RedCLSTransactionData( ) {
	}

	/**************************************************************************************************
	 * Método para recuperar el parcel
	 **************************************************************************************************/
    public RedCLSTransactionData(Parcel in){
    	 // Goes through the setters, so setState's side effect runs during unparcelling. setResult
    	 // is called right after it and restores the result that was written.
    	 this.readFromParcel(in);
    }
    
	/**************************************************************************************************
	 * Constructor
	 **************************************************************************************************/
    public RedCLSTransactionData(Float amount, String identifierRTS, String order) {
    	// Runs the empty constructor first, so every field starts at its declared default before
    	// amount, RTS identifier and order are set.
    	this();
    	// Stored as text with two decimals: 12.5f becomes "12.50".
    	this.setAmount(amount);
    	this.setIdentifierRTS(identifierRTS);
    	this.setOrder(order);
    }
    
	/*****************************************************************************************
	 * Servicios internos de empaquetado de booleanos 
	 *****************************************************************************************/
	private Boolean parseBoolean(String booleano) { 
		// Inverse of booleanToString. Null stays null, text equal to TRUE in any case gives true,
		// and anything else, including "", gives false.
		if (booleano==null) { return null; }
		else if (booleano.equalsIgnoreCase("TRUE"))
			return true;
		else
			return false;
	}
	
	/**
	 * Writes the Boolean as text so that null can travel through the parcel as a null string and
	 * come back as null.
	 */
	private String booleanToString(Boolean value) {
		if (value==null) { return null; }
		else if (value)
			return "TRUE";
		else
			return "FALSE";
	}
	
	
	/******************************** Personalizadores **************************************************************************/

	/**************************************************************************************************
	* Tipo de operación que ha sido creada y devuelta está información.
	* @param String tipo de operación que se le asigna a los datos.
	**************************************************************************************************/
	protected void setType( String value) {
		this.type = value; 
	}

	/**************************************************************************************************
	* Tarjeta usada para la operación.
	* @param String Número de tarjeta
	**************************************************************************************************/
	protected void setCard( String value) {
		this.card = value; 
	}

	/**************************************************************************************************
	* Fecha de caducidad.
	* @param String
	**************************************************************************************************/
	protected void setExpiration( String value) {
		this.expiration = value; 
	}

	/**************************************************************************************************
	* Cantidad cobrada, formateada con dos decimales y punto como separador.
	* @param Float 
	**************************************************************************************************/
	public void setAmount(Float value) { 
		// The pattern always gives two decimals and at least one integer digit, with no grouping:
		// 5f gives "5.00", 1234.5f gives "1234.50", 0.5f gives "0.50".
		DecimalFormat df = new DecimalFormat("0.00");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		// Forces a dot separator. Otherwise the symbols follow the default locale, where a comma
		// separator would turn 5f into "5,00".
		dfs.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(dfs);
		// value must not be null, because DecimalFormat.format does not accept null as a Number.
		this.amount = df.format(value); 
	}
	
	/**************************************************************************************************
	* Cantidad cobrada.
	* @param String 
	**************************************************************************************************/
	protected void setAmount(String amount) { 
		// Stored as given, with no reformatting. Used when restoring from a parcel, where the text
		// was already formatted.
		this.amount = amount; 
	}

	/**************************************************************************************************
	* Moneda de la operación.
	* @param int 
	**************************************************************************************************/
	protected void setCurrency(int currency) { 
		this.currency = currency;
	}	


	/**************************************************************************************************
	* Moneda de la operación.
	* @param String  
	**************************************************************************************************/
	protected void setCurrency(String currency) { 
		// Throws NumberFormatException for null or non-numeric text. Leading zeros are accepted,
		// so "042" gives 42.
		this.currency = Integer.parseInt(currency);
	}	


	/**************************************************************************************************
	* Terminal usado en la operación.
	* @param String 
	**************************************************************************************************/
	protected void setTerminal(String terminal) { 
		this.terminal = terminal; 
	}


	/**************************************************************************************************
	* Orden identificativo de la operación en el TPV.
	* @param String  
	**************************************************************************************************/
	public void setOrder(String order) { 
		this.order = order; 
	}

	/**************************************************************************************************
	 * Identificador asignado por el RTS al procesar la operación.
	 * @param String
	 **************************************************************************************************/
	public void setIdentifierRTS(String identifierRTS) {
		this.identifierRTS = identifierRTS; 
	}

	/**************************************************************************************************
	* Fecha de efectuación de la operación.
	* @param String  
	**************************************************************************************************/
	protected void setOperationDate(String date) { 
		this.operationDate = date; 
	}


	/**************************************************************************************************
	* Tasa de cambio aplicada en la operación DCC.
	* @param String
	**************************************************************************************************/
	protected void setRateApplied(String exchange) { 
		this.rateApplied = exchange; 
	}


	/**************************************************************************************************
	* Estado de la operación en el RTS. Si está cancelada, el resultado pasa a denegada.
	* @param String
	**************************************************************************************************/
	protected void setState(String state) { 
		this.state = state; 
		// A cancelled state, matched ignoring case so "a" counts too, overwrites result with the
		// same text as RESULT_DENIED. A later setResult replaces it, so whichever of the two
		// setters runs last decides result.
		if ((state!=null) && state.equalsIgnoreCase(RedCLSTransactionData.STATE_CANCELLED)) {
			this.result = "DENEGADA";
		}
	}


	/**************************************************************************************************
	* Resultado de la operación en el TPV.
	* @param String
	**************************************************************************************************/
	protected void setResult(String value) { 
		if (value!=null) {
			// Upper-cased with the default locale so that it lines up with RESULT_AUTHORIZED and
			// RESULT_DENIED.
			this.result = value.toUpperCase();
		}
		else {
			this.result = null;
		}
	}


	/**************************************************************************************************
	* Código de respuesta de la operación.
	* @param String   
	**************************************************************************************************/
	protected void setResponseCode(String responseCode) { 
		this.responseCode = responseCode; 
	}

	
	/**************************************************************************************************
	* Número de autorización entregado por el RTS en caso de Autorización.
	* @param String   
	**************************************************************************************************/
	protected void setAutorizationNumber(String number) { 
		this.autorizationNumber = number; 
	}


	/**************************************************************************************************
	* Datos relevantes de la tarjeta: Tipo de tarjeta de la operación.
	* @param String: Tipo de tarjeta
	**************************************************************************************************/
	protected void setCardType(String cardType) { 
		this.cardType = cardType; 
	}

	
	/**************************************************************************************************
	* Datos relevantes de la tarjeta: País de emisión.
	* @param String: El país de emisión
	**************************************************************************************************/
	protected void setCardCountry(String cardCountry) { 
		this.cardCountry = cardCountry; 
	}


	/**************************************************************************************************
	* Numero de factura de la operación.
	* @param String
	**************************************************************************************************/
	protected void setInvoice(String invoice) { 
		this.invoice = invoice; 
	}	


	/**************************************************************************************************
	* Titular de la tarjeta
	* @param String titular
	**************************************************************************************************/
	protected void setCardHolder(String holder) { 
		this.cardHolder = holder; 
	}


	/**************************************************************************************************
	* Indicador de operación EMV a partir de su texto ("true" sin distinguir mayúsculas)
	* @param String emv
	**************************************************************************************************/
	protected void setEmvOperation(String emv) { 
		// emv must not be null. Any text other than "true" in any case, including "", gives false
		// and never null; the Boolean overload is the way to keep null.
		if (emv.equalsIgnoreCase("true"))
			this.emvOperation = true;
		else
			this.emvOperation = false;
	}

	
	/**************************************************************************************************
	* Indicador de operación EMV
	* @param Boolean emv
	**************************************************************************************************/
	protected void setEmvOperation(Boolean emv) { 
		this.emvOperation = emv;
	}

	
	/**************************************************************************************************
	* Resultado de la verificación
	* @param String resultado
	**************************************************************************************************/
	protected void setResVerification(String res) {
		this.resVerification = res;
	}

	
	/**************************************************************************************************
	* Contador de transacción EMV
	* @param String contador
	**************************************************************************************************/
	protected void setContTrans(String res) {
		this.contTrans = res;
	}

	
	/**************************************************************************************************
	* Indicador EMV de nivel de seguridad de tarjeta
	* @param String indicador
	**************************************************************************************************/
	protected void setSecTarjeta(String res) {
		this.secTarjeta = res;
	}

	
	/**************************************************************************************************
	* AID de la aplicación elegida en la operación EMV
	* @param String AID
	**************************************************************************************************/
	protected void setIdApp(String res) {
		this.idApp = res;
	}

	
	/**************************************************************************************************
	* Label de la aplicación elegida en la operación EMV
	* @param String label
	**************************************************************************************************/
	protected void setLabelApp(String res) {
		this.labelApp = res;
	}
	
	
	/**************************************************************************************************
	* Indica si existen datos de autenticación del PAN. Informado con PIN Online u Offline
	* @param String auth
	**************************************************************************************************/
	protected void setPinAuthenticated(String auth) {
		// auth must not be null. It gives true for "true" in any case, or for the PIN message text
		// matched exactly, with its case and final dot. Any other text gives false.
		if (auth.equalsIgnoreCase("true") || auth.equals("OPERACION CON PIN. FIRMA NO NECESARIA."))
			this.pinAuthenticated = true;
		else
			this.pinAuthenticated = false;
	}
	

	/**************************************************************************************************
	* Indica si existen datos de autenticación del PAN. Informado con PIN Online u Offline
	* @param Boolean auth
	**************************************************************************************************/
	protected void setPinAuthenticated(Boolean auth) {
		this.pinAuthenticated = auth;
	}

	
	/**************************************************************************************************
	* Application Response Code EMV
	* @param String arc
	**************************************************************************************************/
	protected void setArc(String arc) {
		this.arc = arc;
	}
	
	
	/**************************************************************************************************
	 * DCC, Dato relativo al DCC propuesto
	 * @param RedCLSDccSelectionData
	 **************************************************************************************************/
	protected void setDccSelectionData(RedCLSDccSelectionData dccSelectionData) {
		this.dccSelectionData = dccSelectionData;
	}

	/******************************** Obtener Datos *****************************************************************************/


	public String   getType() 		 { return this.type; }
	public String   getCard() 		 { return this.card; }
	public String   getExpiration()  { return this.expiration; }
	public String   getAmount() 	 { return this.amount; }
	public int      getCurrency()    { return this.currency; } 
	public String   getTerminal() 	 { return this.terminal; }
	public String   getOrder()   	 { return this.order; }
	public String   getIdentifierRTS()   	 { return this.identifierRTS; }
	public String   getOperationDate()  { return this.operationDate; }
	public String	getRateApplied() { return this.rateApplied; }
	public String  	getState()     	 { return this.state; }

	public String  	getResult() 	 { return this.result; }
	public String  	getResponseCode(){ return this.responseCode; }
	public String  	getAutorizationNumber(){ return this.autorizationNumber; }

	public String  	getCardType()    { return this.cardType; }
	public String  	getCardCountry() { return this.cardCountry; }
	public String   getInvoice()     { return this.invoice; }
	public String   getCardHolder()  { return this.cardHolder; }
	/**
	 * May return null, and unboxing it to boolean without a check throws.
	 */
	public Boolean  isEmvOperation() { return this.emvOperation; }
	public String		getResVerification()    { return this.resVerification; }
	public String		getContTrans()    { return this.contTrans; }
	public String		getSecTarjeta()    { return this.secTarjeta; }
	public String		getIdApp()    { return this.idApp; }
	public String		getLabelApp()    { return this.labelApp; }
	public Boolean isPinAuthenticated() { return this.pinAuthenticated; }
	public String   getArc() { return this.arc; }
	public RedCLSDccSelectionData getDccSelectionData() { return dccSelectionData; }


	/******************************** Parcel *****************************************************************/

	@Override
	public int describeContents() {
		// No file descriptors are written, so the contents mask is 0.
		return 0;
	}

	/**
	 * Android looks up this static field by name to rebuild instances, so it must stay public,
	 * static and named CREATOR.
	 */
	public static final Parcelable.Creator<RedCLSTransactionData> CREATOR =  new TransactionDataCreator();

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here and in readFromParcel must match one for one. A new field has to go
		// at the same position in both methods.
		dest.writeString(this.getType());
		dest.writeString(this.getCard());
		dest.writeString(this.getExpiration());
		dest.writeString(this.getAmount());
		// currency goes as an int, so readFromParcel reads it back with readInt.
		dest.writeInt(this.getCurrency());
		dest.writeString(this.getTerminal());
		dest.writeString(this.getOrder());
		dest.writeString(this.getIdentifierRTS());
		dest.writeString(this.getOperationDate());
		dest.writeString(this.getRateApplied());
		dest.writeString(this.getState());
		dest.writeString(this.getResult());
		dest.writeString(this.getResponseCode());
		dest.writeString(this.getAutorizationNumber());
		dest.writeString(this.getCardType());
		dest.writeString(this.getCardCountry());
		dest.writeString(this.getInvoice());
		dest.writeString(this.getCardHolder());
		// Booleans travel as "TRUE", "FALSE" or a null string, so all three states survive.
		dest.writeString(booleanToString(this.isEmvOperation()));
		dest.writeString(this.getResVerification());
		dest.writeString(this.getContTrans());
		dest.writeString(this.getSecTarjeta());
		dest.writeString(this.getIdApp());
		dest.writeString(this.getLabelApp());
		dest.writeString(booleanToString(this.isPinAuthenticated()));
		dest.writeString(this.getArc());
		// Nested Parcelable. Null is allowed and is read back as null.
		dest.writeParcelable(this.getDccSelectionData(), flags);
	}

	/**************************************************************************************************
	 * Recupera de un parcel
	 **************************************************************************************************/
	public void readFromParcel( Parcel in ) {
		this.setType(in.readString());
		this.setCard(in.readString());
		this.setExpiration(in.readString());
		this.setAmount(in.readString());
		this.setCurrency(in.readInt());
		this.setTerminal(in.readString());
		this.setOrder(in.readString());
		this.setIdentifierRTS(in.readString());
		this.setOperationDate(in.readString());
		this.setRateApplied(in.readString());
		// State is applied before result, so the parcelled result wins over the DENEGADA forced by
		// a cancelled state and the round trip stays exact.
		this.setState(in.readString());
		this.setResult(in.readString());
		this.setResponseCode(in.readString());
		this.setAutorizationNumber((in.readString()));
		this.setCardType(in.readString());
		this.setCardCountry(in.readString());
		this.setInvoice(in.readString());
		this.setCardHolder(in.readString());
		this.setEmvOperation(parseBoolean(in.readString()));
		this.setResVerification(in.readString());
		this.setContTrans(in.readString());
		this.setSecTarjeta(in.readString());
		this.setIdApp(in.readString());
		this.setLabelApp(in.readString());
		this.setPinAuthenticated(parseBoolean(in.readString()));
		this.setArc(in.readString());
		// Uses this class's loader to find RedCLSDccSelectionData, which sits in the same package.
		this.setDccSelectionData((RedCLSDccSelectionData) in.readParcelable(RedCLSTransactionData.class.getClassLoader()));
		
	}	

	/******************************** Datos y Métodos Útiles *****************************************************************************/

	public boolean isDccTransaction() {
		// A transaction counts as DCC exactly when DCC selection data is present.
		return (this.getDccSelectionData()!=null);
	}

}
