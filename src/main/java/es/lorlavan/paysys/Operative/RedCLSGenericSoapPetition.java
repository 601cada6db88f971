package es.lorlavan.paysys.Operative;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.RedCLSConversionHTML;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import lombok.SneakyThrows;

/**
 * Gestiona el acceso a operaciones genéricas con TPV
 */
public class RedCLSGenericSoapPetition {

	public static final int PETITION_TPV_PC = 1;
	public static final int PETITION_TPV_VIRTUAL = 2;

	/**
	 * Applies only to opening the connection. No read timeout is set, so reading the response can
	 * block for as long as the server holds it.
	 */
	private static int connectTimeout				= 5000;

	/**
	 * Genera un String con un envelope basado en los parametros idMethod, parameter1 e idPeticionCliente
	 * 
	 * @param 	idMethod			Indentificador de la operación
	 * @param 	parameter1			Nombre del parametro
	 * 
	 * @param	idPeticionCliente	Valor del parametro
	 * 
	 * @return					Cadena con los datos del envelope SOAP
	 */
	private static String buildSoapEnvelope(String idMethod, String parameter1, String idPeticionCliente, int tipoPeticion) {
		// Values are appended without XML escaping, so they must already be valid element names
		// and element text.
		StringBuffer stbBuffer = new StringBuffer();
		
		stbBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
		.append("<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" ");
		switch (tipoPeticion) {
			case PETITION_TPV_PC:
				stbBuffer.append("xmlns:pet=\"peticionSOAPTPVPC\">");
				break;
			// Any type other than PETITION_TPV_PC gets the urn namespace and an xsd:string typed
			// parameter. That includes PETITION_TPV_VIRTUAL and unknown values.
			default:
				stbBuffer.append("xmlns:urn=\"urn:mensajeriaCIBERPAC\" >");
		}
					
		stbBuffer.append("<soapenv:Header/>")
		.append("<soapenv:Body>")
		.append("<").append(idMethod)
		.append(">");
		switch (tipoPeticion) {
			case PETITION_TPV_PC:
				stbBuffer.append("<").append(parameter1)
			.append(">");
				break;
			default:
				stbBuffer.append("<").append(parameter1)
			.append(" xsi:type=\"xsd:string\">");
			
		}
		
		stbBuffer.append(idPeticionCliente)
		.append("</").append(parameter1)
		.append(">")
		.append("</").append(idMethod)
		.append(">")
		.append("</soapenv:Body>")
		.append("</soapenv:Envelope>");
		
		return stbBuffer.toString();
		
	}
	
	/**
	 * Realiza la llamada a la operación via SOAP
	 * 
	 * @param 	operativeID				Id de la operación a realizar
	 * @param 	parameter1				String con un parametro operacional
	 * @param 	idPeticionCliente		Información necesaria para la operación
	 * @param	urlDestination			URL destino
	 * 
	 * @return 					Solicitud de ejecución de la operacion	
	 * @throws RedCLSProcesoErroneoException
	 */
	public static String doPetition(String operativeID, String parameter1, String idPeticionCliente, String urlDestination) {
		// Defaults to PETITION_TPV_PC.
		return doPetition(operativeID, parameter1, idPeticionCliente, urlDestination, PETITION_TPV_PC);
	}
	
	/**
	 * Realiza la llamada a la operación via SOAP
	 * 
	 * @param 	operativeID				Id de la operación a realizar
	 * @param 	parameter1				String con un parametro operacional
	 * @param 	idPeticionCliente		Información necesaria para la operación
	 * @param	urlDestination			URL destino
	 * @param	tipoPeticion			Tipo de petición del SOAP (PETITION_TPV_PC - PETITION_TPV_VIRTUAL)
	 * 
	 * @return 					Solicitud de ejecución de la operacion	
	 * @throws RedCLSProcesoErroneoException
	 */
	@SneakyThrows
	public static String doPetition(String operativeID, String parameter1, String idPeticionCliente, String urlDestination, int tipoPeticion) {

		// @SneakyThrows lets the checked RedCLSProcesoErroneoException leave without a throws
		// clause, so callers are not forced to catch it.
		String msgSOAP = buildSoapEnvelope(operativeID, parameter1, idPeticionCliente, tipoPeticion);
		
		HttpURLConnection conn = null;
		
		URL url;
		try {
			url = new URL(urlDestination);
		} catch (MalformedURLException e) {
			throw new RedCLSProcesoErroneoException(e, "MalformedURLException", 1008);
		}
		
		try {
			conn = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			throw new RedCLSProcesoErroneoException(e, "IOException: url.openConnection", 1010);
		}
		
		conn.setConnectTimeout(connectTimeout);
		
		// Send POST output.
		conn.setRequestProperty("Content-Length", String.valueOf(msgSOAP.getBytes(StandardCharsets.UTF_8).length));
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		conn.setRequestProperty("SOAPAction", "http://tempuri.org/" + operativeID);
		try {
			conn.setRequestMethod("POST");
		} catch (ProtocolException e) {
			// From here on, every failure disconnects before rethrowing. Failures while building
			// the URL or opening the connection throw directly.
			RedCLSProcesoErroneoException rep = new RedCLSProcesoErroneoException(e, "ProtocolException: conn.setRequestMethod", 1008);
			conn.disconnect();
			throw rep;
		}
		conn.setDoOutput(true);
		conn.setDoInput(true);
		OutputStream reqStream;
		try {
			reqStream = conn.getOutputStream();
			// Content-Length was sized with the same getBytes() in UTF-8. Change
			// both together or the header will not match the bytes written.
			reqStream.write(msgSOAP.getBytes(StandardCharsets.UTF_8));
			reqStream.close();
		} catch (IOException e) {
			RedCLSProcesoErroneoException rep = new RedCLSProcesoErroneoException(e, "IOException: Writing msg to destination", 1010);
			conn.disconnect();
			throw rep;
		}
		
		InputStreamReader isr;
		try {
			isr = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			RedCLSProcesoErroneoException rep = new RedCLSProcesoErroneoException(e, "IOException: Reading msg to destination", 1010);
			conn.disconnect();
			throw rep;
		}
		BufferedReader in = new BufferedReader(isr);
		
		// Reading the input and storing it in a String.
		String inputLine = "";
		StringBuffer sbuff = new StringBuffer();
		
		// Loop through each line and assign it to inputLine string.
		try {
			// readLine drops line terminators, so a multi-line response is joined without them.
			while ((inputLine = in.readLine()) != null) {
				sbuff.append(inputLine);
			}
		} catch (IOException e) {
			RedCLSProcesoErroneoException rep = new RedCLSProcesoErroneoException(e, "IOException: Reading input buffer", 1008);
			conn.disconnect();
			throw rep;
		}
		
		String respuesta = RedCLSXmlParser.removeSoapEnvelope(RedCLSConversionHTML.realizarConversionDeHtml(sbuff.toString()));

		conn.disconnect();
		return respuesta;
		
	}
	
}
