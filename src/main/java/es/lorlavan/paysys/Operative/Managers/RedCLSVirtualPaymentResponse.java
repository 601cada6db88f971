/*
 * Turns the XML answer to a virtual payment request into a response object and lets that object
 * cross Android process boundaries as a Parcelable. The string constructor hands the raw XML to
 * the base class and then walks it. RECIBIDO and OPERACION blocks fill a
 * RedCLSVirtualTransactionData, the signature is kept on the response itself, and CODIGO sets the
 * response code and, for a non-zero code, an error status and message. The parcel methods add the
 * transaction data and the signature after the base fields, reading them back in the same order.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Clase que contiene los datos de salida y los datos generados al realizar un pago virtual.
 * 
 * Esta clase proporcionar los datos de salida de un pago virtual,
 * Éstos datos serán los que devuelva el RTS al resolver un cobro. Datos como el resultado o cualquier
 * otro calculo o información correspondiente.
 * 
 * La clase Manager luego retorna este objeto.
 */
public class RedCLSVirtualPaymentResponse extends RedCLSGenericOperativeResponse implements Parcelable{

	/******************************** Datos ********************************************************************/

	/** Clase */
	private final String className = this.getClass().getName();
	/** Código de la operación **/
	private String responseCode = null;

	/** Información relativa a la operación realizada */
	private RedCLSVirtualTransactionData transactionData = null;

	/** Firma */
	private String signature = null ;

	/******************************** Inicializadores y Destructores *****************************************************/

	/***************************************************************************************************************
	 * Constructor de la clase.
	 * 
	 * @param RedCLSProcesoErroneoException: excepcion que causo la última petición
	 ***************************************************************************************************************/
	protected RedCLSVirtualPaymentResponse(RedCLSProcesoErroneoException ex) {
		// Error-path response: nothing is parsed, so the transaction data, code and signature stay
		// null.
		super(ex);
	}

	/***************************************************************************************************************
	 * Constructor de la clase.
	 * 
	 * @param String: respuesta (es el XML completo de respuesta) a partir del cual se generán los datos.
	 ***************************************************************************************************************/
	protected RedCLSVirtualPaymentResponse(String response) {
		// The base class must store the raw XML first, because parseResponseXml reads it back
		// through getResponse().
		super(response);
		this.parseResponseXml();
	}


	/***************************************************************************************************************
	 * Constructor vacío  
	 ***************************************************************************************************************/
	protected RedCLSVirtualPaymentResponse() {
	}

	
	/***************************************************************************************************************
	 * Constructor Parcelable  
	 ***************************************************************************************************************/
	protected RedCLSVirtualPaymentResponse(Parcel in) {
		// The base class reads its own fields first, leaving the parcel positioned at the fields
		// this class added.
		super(in);
		this.restoreFromParcel(in);
	}
	
	/***************************************************************************************************************
	 * Adición a Parcelable de valores concretos de la clase
	 ***************************************************************************************************************/
	@Override
	public void writeToParcel(Parcel dest,  int flags) {
		super.writeToParcel(dest,flags);
		// Order matters: restoreFromParcel reads the transaction data and then the signature,
		// right after the base fields.
		dest.writeParcelable(this.getTransactionData(),flags);
		dest.writeString(this.getSignature());
	}	
	
	/***************************************************************************************************************
	 * Recuperacion de un parcel de valores concretos de la clase
	 ***************************************************************************************************************/
	private void restoreFromParcel(Parcel in) {
		this.setTransactionData((RedCLSVirtualTransactionData) in.readParcelable(RedCLSVirtualTransactionData.class.getClassLoader()));
		this.setSignature(in.readString());
	}

	/***************************************************************************************************************
	* Interpreta el XML con la respuesta devuelta para obtener la información de una petición
	*
	***************************************************************************************************************/
	private void parseResponseXml() {
		// Created before any parsing, so even when the XML is malformed getTransactionData returns
		// an object holding whatever was read before the failure.
		this.transactionData = new RedCLSVirtualTransactionData();

		DocumentBuilderFactory xmlFactory = DocumentBuilderFactory.newInstance();
		try {
			// Rechaza DOCTYPE para evitar entidades externas
			xmlFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ex) {
			// Fallback when the parser does not support the DOCTYPE feature: entity references are
			// at least left unexpanded.
			xmlFactory.setExpandEntityReferences(false);
		}
		DocumentBuilder builder;
		try {
			builder = xmlFactory.newDocumentBuilder();
			// getBytes uses the platform default charset; a null response throws here and ends in
			// the catch below with nothing parsed.
			Document xmldoc = builder.parse(new ByteArrayInputStream(this.getResponse().getBytes()));
			Node raiz = xmldoc.getDocumentElement();
			NodeList childs = raiz.getChildNodes();
			// Only direct children of the root are inspected, and names are compared ignoring
			// case. A later block overwrites values from an earlier one, so an amount in OPERACION
			// replaces the one echoed in RECIBIDO.
			for (int i=0; i<childs.getLength(); i++) {
				if (childs.item(i).getNodeName().equalsIgnoreCase("RECIBIDO")) {// Recibido, Datos de la petición enviada
					NodeList hijos = childs.item(i).getChildNodes();
					// Whitespace text nodes count as children in the DOM, so this passes only when
					// DATOSENTRADA is the single node inside RECIBIDO.
					if (hijos.getLength()==1 && hijos.item(0).getNodeName().equalsIgnoreCase("DATOSENTRADA")) {
						NodeList nodosDatos = hijos.item(0).getChildNodes();
						for (int j=0; j<nodosDatos.getLength(); j++) {
							Node nodo = nodosDatos.item(j);
							if (nodo.getNodeName().equalsIgnoreCase("DS_MERCHANT_AMOUNT")) {
								String amount = RedCLSXmlParser.secureGetNodeValue(nodo); 
								// The server sends cents: "1250" becomes 12.5. A non-numeric value
								// throws NumberFormatException, which aborts all remaining
								// parsing.
								this.transactionData.setAmount(Float.parseFloat(amount)/100); 
							}
							else if (nodo.getNodeName().equalsIgnoreCase("DS_MERCHANT_CURRENCY")) {
								this.transactionData.setCurrency(RedCLSXmlParser.secureGetNodeValue(nodo)); 
							}
							else if (nodo.getNodeName().equalsIgnoreCase("DS_MERCHANT_ORDER")) {
								this.transactionData.setOrder(RedCLSXmlParser.secureGetNodeValue(nodo)); 
							}
							else if (nodo.getNodeName().equalsIgnoreCase("DS_MERCHANT_MERCHANTCODE")) {
								this.transactionData.setMerchant(RedCLSXmlParser.secureGetNodeValue(nodo)); 
							}
							else if (nodo.getNodeName().equalsIgnoreCase("DS_MERCHANT_MERCHANTSIGNATURE")) {
								// The echoed signature belongs to the response, not to the
								// transaction data.
								this.setSignature(RedCLSXmlParser.secureGetNodeValue(nodo)); 
							}
							else if (nodo.getNodeName().equalsIgnoreCase("DS_MERCHANT_TERMINAL")) {
								this.transactionData.setTerminal(RedCLSXmlParser.secureGetNodeValue(nodo)); 
							}
							else if (nodo.getNodeName().equalsIgnoreCase("Ds_AuthorisationCode")) {
								this.transactionData.setAuthorizationCode(RedCLSXmlParser.secureGetNodeValue(nodo)); 
							}
							else if (nodo.getNodeName().equalsIgnoreCase("DS_MERCHANT_TRANSACTIONTYPE")) {
								this.transactionData.setType(RedCLSXmlParser.secureGetNodeValue(nodo)); 
							}
						}
					}
					else { // Estructura de XML inesperada
						// The whole RECIBIDO block is skipped and parsing continues with the next
						// sibling.
						Log.e(className, "Unexpected structure in XML - No encountered:OPERACION");
					}
				}
				else if (childs.item(i).getNodeName().equalsIgnoreCase("CODIGO")) { // Código de la operación
					this.setResponseCode(RedCLSXmlParser.secureGetNodeValue(childs.item(i)));
					// "PAY022" maps to status 2002. Any other code except "0" maps to 1021 with
					// the code in the message. "0" leaves the status as the base class set it.
					if ("PAY022".equals(this.getResponseCode())) { 
						this.setStatus(2002);
						this.setMsgKO("No sesion: "+this.getResponseCode());
					}
					else if (!this.getResponseCode().equals("0")) {
						this.setStatus(1021);
						this.setMsgKO("ServerError: "+this.getResponseCode());
					}
				}
				else if (childs.item(i).getNodeName().equalsIgnoreCase("OPERACION")) {// Datos de la operación
					// Result of the processed operation. Fields such as Ds_Response,
					// Ds_SecurePayment, Ds_Language and Ds_MerchantData are read only from this
					// block.
					NodeList nodosDatos = childs.item(i).getChildNodes();
					for (int j=0; j<nodosDatos.getLength(); j++) {
						Node nodo = nodosDatos.item(j);
						if (nodo.getNodeName().equalsIgnoreCase("Ds_Amount")) {
							String amount = RedCLSXmlParser.secureGetNodeValue(nodo); 
							this.transactionData.setAmount(Float.parseFloat(amount)/100); 
						}
						else if (nodo.getNodeName().equalsIgnoreCase("Ds_Currency")) {
							this.transactionData.setCurrency(RedCLSXmlParser.secureGetNodeValue(nodo)); 
						}
						else if (nodo.getNodeName().equalsIgnoreCase("Ds_Order")) {
							this.transactionData.setOrder(RedCLSXmlParser.secureGetNodeValue(nodo)); 
						}
						else if (nodo.getNodeName().equalsIgnoreCase("Ds_MerchantCode")) {
							this.transactionData.setMerchant(RedCLSXmlParser.secureGetNodeValue(nodo)); 
						}
						else if (nodo.getNodeName().equalsIgnoreCase("Ds_Signature")) {
							this.setSignature(RedCLSXmlParser.secureGetNodeValue(nodo)); 
						}
						else if (nodo.getNodeName().equalsIgnoreCase("Ds_Terminal")) {
							this.transactionData.setTerminal(RedCLSXmlParser.secureGetNodeValue(nodo)); 
						}
						else if (nodo.getNodeName().equalsIgnoreCase("Ds_Response")) {
							this.transactionData.setDsResponse(RedCLSXmlParser.secureGetNodeValue(nodo)); 
						}
						else if (nodo.getNodeName().equalsIgnoreCase("Ds_AuthorisationCode")) {
							this.transactionData.setAuthorizationCode(RedCLSXmlParser.secureGetNodeValue(nodo)); 
						}
						else if (nodo.getNodeName().equalsIgnoreCase("Ds_TransactionType")) {
							this.transactionData.setType(RedCLSXmlParser.secureGetNodeValue(nodo)); 
						}
						else if (nodo.getNodeName().equalsIgnoreCase("Ds_SecurePayment")) {
							this.transactionData.setSecurePayment(RedCLSXmlParser.secureGetNodeValue(nodo)); 
						}
						else if (nodo.getNodeName().equalsIgnoreCase("Ds_Language")) {
							this.transactionData.setLanguage(RedCLSXmlParser.secureGetNodeValue(nodo)); 
						}
						else if (nodo.getNodeName().equalsIgnoreCase("Ds_MerchantData")) {
							this.transactionData.setMerchantData(RedCLSXmlParser.secureGetNodeValue(nodo)); 
						}
					}
				}
			}
		} catch (Exception ex) { 
			// Failures are only logged and no error status is set here, so callers see a partly
			// filled response.
			Log.e(className,"Exception in parse response: "+ex.getLocalizedMessage()); 
		}

	}

	/******************************** Métodos Públicos *****************************************************************************/

	public String getResponseCode()   { return this.responseCode; }

	/**
	 * Null for responses built from an exception or with the empty constructor.
	 */
	public RedCLSVirtualTransactionData getTransactionData()   { return this.transactionData; }

	/**************************************************************************************************
	 * Firma asociada a esta respuesta
	 * @return String firma
	 **************************************************************************************************/
	protected String getSignature() { return this.signature; }
	



	/**
	 * Only parseResponseXml sets the code; writeToParcel does not write it.
	 */
	protected void setResponseCode(String value) { this.responseCode = value; }
	protected void setTransactionData(RedCLSVirtualTransactionData transactionData) { this.transactionData = transactionData; }
	
	/**************************************************************************************************
	 * Firma asociada a esta respuesta
	 * @param String firma
	 **************************************************************************************************/
	protected void setSignature(String value) { this.signature = value; }

	@Override
	public int describeContents() {
		// No file descriptors are carried in the parcel.
		return 0;
	}

	/**
	 * Android uses this to rebuild instances from a parcel on the receiving side.
	 */
	public static final Parcelable.Creator<RedCLSVirtualPaymentResponse> CREATOR =  new VirtualPaymentResponseCreator();

}
