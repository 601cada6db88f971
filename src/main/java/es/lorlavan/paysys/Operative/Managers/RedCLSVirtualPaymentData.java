package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.Exceptions.RedCLSCifradoException;
import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSCifradoUtil;
import es.lorlavan.paysys.Utils.RedCLSTimeUtil;

/**
 * Clase que contiene los datos de una petición de pago Virtual.
 * 
 * Esta clase proporcionará un objeto con todos los datos necesarios
 * para realizar un cobro donde el valor en importe a cobrar es informado y no requiere de leer una tarjeta.
 */
public class RedCLSVirtualPaymentData extends RedCLSGenericOperativeData{

	/******************************** Datos ********************************************************************/

	/** Importe */
	private Float    amount = null;
	/** Pedido de la operación */
	private String   order    = "";
	/** Moneda de la operación */
	private String   currency = "978"; // Euros por defecto
	/** URL del merchant */
	private String   merchantUrl = "";
	/** Móvil del comprador */
	private String   customerMobile = "";
	/** Correo electrónico del comprador */
	private String   customerMail = "";
	/** Descripción del producto del comprador */
	private String   description = "";


	/******************************** Inicializadores y Destructores *****************************************************/

	/*************************************************************************************************************** 
	 * Constructor de la clase que se le pasan los datos necesarios para hacer un cobro por pago virtual.
	 * 
	 * @param RedCLSTerminalData: Objeto desde el que se obtienen los datos del comercio, como el FUC y el terminal
	 * 								
	 ***************************************************************************************************************/
	public RedCLSVirtualPaymentData(RedCLSTerminalData terminalData) {
		// The signing time is taken here, when the object is built, not when the XML is generated.
		super(terminalData,RedCLSTimeUtil.getCurrentTimeParaFirma());
	}


	/*************************************************************************************************************** 
	 * Constructor de la clase que se le pasan los datos necesarios para hacer un cobro por pago virtual.
	 * 
	 * @param RedCLSTerminalData: Objeto desde el que se obtienen los datos del comercio, como el FUC y el terminal
	 * @param Float:    Importe operación
	 * @param String:   Pedido
	 * @param String:   Moneda
	 * @param String:   URL
	 * @param String:   Movil
	 * @param String:   mail
	 * @param String:   Descripción
	 ***************************************************************************************************************/
	public RedCLSVirtualPaymentData(RedCLSTerminalData terminalData, Float amount, String order, String currency, String merchantUrl, String movil, String mail, String description) {
		// Delegates to the one-argument constructor, so terminal data and time are in place before
		// the remaining fields are set.
		this(terminalData);

		this.setAmount(amount);
		this.setOrder(order);
		this.setCurrency(currency);
		this.setMerchantUrl(merchantUrl);
		this.setCustomerMobile(movil);
		this.setCustomerMail(mail);
		this.setDescription(description);

	}


	/*************************************************************************************************************** 
	* Recoge los datos de la operación y los incluye en un XML
	***************************************************************************************************************/
	@Override
	protected  String generateXML(Context context) {
		// Amount in cents, rounded to the nearest cent: 12.5f gives "1250" and 0.53f gives "53".
		// The amount must be set first, since unboxing a null Float throws.
		String ds_Amount = String.valueOf(Math.round(this.getAmount()*100)); // No admite decimales
		// Read once and used both in the hashed text and in the <dc> node, so both carry the same
		// value.
		int dc = this.getTerminalData().getUser().getDc(context);
		
		// The order of the parts and the literal "F" are part of the hashed text, so changing
		// either changes the digest. Mobile and mail are included even when empty; the description
		// is never included.
		String ds_Signature = ds_Amount+this.getOrder()+this.getTerminalData().getFuc()+this.getCurrency()+this.getMerchantUrl()+this.getCustomerMobile()+this.getCustomerMail()+"F"+Integer.toString(dc)+RedCLSConfigurationLibrary.getAppLicense()+this.getTerminalData().getUser().getUniqueDispositiveIdentifier(context)+this.getTerminalData().getUser().getAppBundle(context)+this.getTerminalData().getUser().getActivationCode(context)+this.getTerminalData().getUserSignature();
		try {
			// Replaces the concatenated text with its SHA digest before it is placed in
			// DS_MERCHANT_MERCHANTSIGNATURE.
			ds_Signature = RedCLSCifradoUtil.SHA(ds_Signature);
		} catch (RedCLSCifradoException e) {
			new RedCLSVirtualPaymentResponse(new RedCLSProcesoErroneoException(e,"Error in encryption signature",1008));
		}

		StringBuilder strBuilderXML = new StringBuilder();
		strBuilderXML.append("<DATOSENTRADA>");
		strBuilderXML.append("<DS_MERCHANT_AMOUNT>"); strBuilderXML.append(ds_Amount); strBuilderXML.append("</DS_MERCHANT_AMOUNT>");
		strBuilderXML.append("<DS_MERCHANT_ORDER>"); strBuilderXML.append(this.getOrder()); strBuilderXML.append("</DS_MERCHANT_ORDER>");
		strBuilderXML.append("<DS_MERCHANT_MERCHANTCODE>"); strBuilderXML.append(this.getTerminalData().getFuc()); strBuilderXML.append("</DS_MERCHANT_MERCHANTCODE>");
		strBuilderXML.append("<DS_MERCHANT_CURRENCY>"); strBuilderXML.append(this.getCurrency()); strBuilderXML.append("</DS_MERCHANT_CURRENCY>");
		// Must stay equal to the "F" inside the signed text.
		strBuilderXML.append("<DS_MERCHANT_TRANSACTIONTYPE>"); strBuilderXML.append("F"); strBuilderXML.append("</DS_MERCHANT_TRANSACTIONTYPE>");
		strBuilderXML.append("<DS_MERCHANT_MERCHANTURL>"); strBuilderXML.append(escapeXml(this.getMerchantUrl())); strBuilderXML.append("</DS_MERCHANT_MERCHANTURL>");
		strBuilderXML.append("<DS_MERCHANT_TERMINAL>"); strBuilderXML.append(this.getTerminalData().getTerminal()); strBuilderXML.append("</DS_MERCHANT_TERMINAL>");
		// Nodos opcionales
		if (!this.getCustomerMobile().equals("")) {
			// Optional nodes are left out when the value is "". These fields default to "" and
			// must not be null here, because equals is called on them.
			strBuilderXML.append("<DS_MERCHANT_CUSTOMER_MOBILE>"); strBuilderXML.append(escapeXml(this.getCustomerMobile())); strBuilderXML.append("</DS_MERCHANT_CUSTOMER_MOBILE>");
		}
		if (!this.getCustomerMail().equals("")) {
			strBuilderXML.append("<DS_MERCHANT_CUSTOMER_MAIL>"); strBuilderXML.append(escapeXml(this.getCustomerMail())); strBuilderXML.append("</DS_MERCHANT_CUSTOMER_MAIL>");
		}
		if (!this.getDescription().equals("")) {
			strBuilderXML.append("<DS_MERCHANT_PRODUCTDESCRIPTION>"); strBuilderXML.append(escapeXml(this.getDescription())); strBuilderXML.append("</DS_MERCHANT_PRODUCTDESCRIPTION>");
		}
		// Firma
		strBuilderXML.append("<dc>"); strBuilderXML.append(Integer.toString(dc)); strBuilderXML.append("</dc>");
		strBuilderXML.append("<DS_MERCHANT_MERCHANTSIGNATURE>"); strBuilderXML.append(ds_Signature); strBuilderXML.append("</DS_MERCHANT_MERCHANTSIGNATURE>");
		strBuilderXML.append("</DATOSENTRADA>");

		Log.i("RedCLSGenericOperativeData","peticionPaygold: La petición está preparada y va a ser enviada.");
		return strBuilderXML.toString();
	}

	private static String escapeXml(String s) {
		if (s == null) return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}



	/******************************** Métodos Públicos *****************************************************************************/

	public Float  getAmount()   { return this.amount; }
	public String getOrder()    { return this.order; }
	public String getCurrency() { return this.currency; }
	public String getMerchantUrl() 	   { return this.merchantUrl; }
	public String getCustomerMobile()        { return this.customerMobile; }
	public String getCustomerMail() 	   { return this.customerMail; }
	public String getDescription() 	   { return this.description; }


	/**
	 * Kept as a Float. Conversion to cents happens only in generateXML.
	 */
	public void setAmount(Float amount) { 
		this.amount = amount; 
	}

	public void setOrder(String order) { 
		this.order = order;
	}


	/**
	 * Sent as given, both inside the signature and in DS_MERCHANT_CURRENCY, with no format check.
	 */
	public void setCurrency( String currency ) { 
		this.currency = currency;
	}

	public void setMerchantUrl( String merchantUrl ) { 
		this.merchantUrl = merchantUrl;
	}

	public void setCustomerMobile( String customerMobile ) { 
		this.customerMobile = customerMobile;
	}

	public void setCustomerMail( String customerMail ) { 
		this.customerMail = customerMail;
	}

	public void setDescription( String description ) { 
		this.description = description;
	}

}
