/*
 * Builds signed XML request messages as strings: each builder writes a Peticion element with a
 * version attribute, a DatIni header (business code, terminal, app version, the hex key under a
 * per-instance tag name and, for most messages, the session id), an optional PinPad action, a
 * DatosEntrada body, a TimeStamp and a Firma. The constructor fixes the header values and
 * hex-encodes the key once, and setIdSesion must be called before every builder except
 * MSG_iTPVPC_2010, which never reads the session id. Each builder first collects the values it
 * will serialize into a signature array, in the same order as they appear in the XML, and ends it
 * with secretKey. That array is hashed by generacionFirmaHexSHA into the Firma element, so
 * secretKey goes into the hash but never into the XML. Serializer failures are logged and turn the
 * result into an empty string rather than an exception.
 */
package es.lorlavan.paysys.iTPVPC;

import android.util.Log;
import android.util.Xml;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.Managers.RedCLSOperativeWithCardData;
import es.lorlavan.paysys.PUP.RedCLSPupUtils;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Builds the signed iTPVPC request XML messages.
 *
 */
public class RedCLSiTPVPCGeneration
{
	/**
	 * Operation type codes accepted by the builders that take tipoOperacion: 1 becomes the text
	 * "PAGO" and 2 becomes "PREAUTORIZACION" in TipoOper and in the signature; any other int makes
	 * the builder throw with code 1008 before any XML is written.
	 */
	public static final int TIPO_OPERACION_PAGO 					= 1;
	public static final int TIPO_OPERACION_PREAUTORIZACION 			= 2;
	
	/**
	 * Written as the Peticion version attribute through ""+version, so a null here is serialized
	 * as the text "null" instead of failing.
	 */
	String version;
	/**
	 * Stays null until setIdSesion is called; the session-bound builders test it first and refuse
	 * to build while it is null.
	 */
	String idSesion = null;
	String fuc;
	String numTerm;
	String verPup;
	/**
	 * Element name used in DatIni for hexKey, so the tag is chosen by the caller at construction
	 * instead of being fixed in this class.
	 */
	String keyTagName;
	/**
	 * Kept as given; the builders only use its hex form in hexKey.
	 */
	String rawKey;
	String hexKey;
	
	/**
	 * Always the last element of every signature array, so it affects Firma without being written
	 * to the message.
	 */
	String secretKey;
	
	/**
	 * Constructor
	 * 
	 * version (Peticion version attribute)
	 * fuc (Business code)
	 * numTerm (Terminal ID)
	 * verPup (PUP app version)
	 * keyTagName (Tag name for the hex encoded rawKey)
	 * rawKey (Key sent hex encoded in DatIni)
	 * secretKey (Last value of the signed data)
	 */
	public RedCLSiTPVPCGeneration(
			String version, String fuc, String numTerm, String verPup, String keyTagName, String rawKey, String secretKey)
	{
		// All fields are assigned once here and shared by every builder; only idSesion changes
		// later, through setIdSesion.
		this.version = version;
		this.fuc = fuc;
		this.numTerm = numTerm;
		this.verPup = verPup;
		this.keyTagName = keyTagName;
		this.rawKey = rawKey;
		// Computed once from the platform default charset bytes of rawKey, and reused both as
		// element text and as signature input, so both stay identical; a null rawKey throws
		// NullPointerException here.
		this.hexKey = RedCLSiTPVPCUtils.bytetoHex(rawKey.getBytes());
		this.secretKey = secretKey;
	}
	
	/**
	 * Compose the message
	 * 
	 * @return String (The message XML, or empty if it could not be generated)
	 */
	public String MSG_iTPVPC_0020_0100_0210_deferPayment(Integer accionPinPad, String mensaje, RedCLSOperativeWithCardData opData,
			int tipoOperacion, int moneda, String opcionPago) throws RedCLSProcesoErroneoException
	{
		// Starts empty so that, when a serializer exception is caught below, the caller receives
		// "" instead of a partial document.
		String resultado = "";
		
		// Se comprueba que se ha establecido el idSesion
		if (this.idSesion == null) {
			throw new RedCLSProcesoErroneoException("RedCLSiTPVPC(MSG_iTPVPC_0100_deferPayment): Se intentado generar un mensaje 0100 sin haber fijado previamente el idSesion", 1013);
		}

		// Stays null when no PinPad action is given; the same null test decides both the signature
		// layout and whether the PinPad block is written.
		String accion = null;
		if(accionPinPad != null){
			// Formats the action to width 2 via completarCerosIzquierda; the literal "05" used by
			// MSG_iTPVPC_0101 has that same two-character shape.
			accion = RedCLSPupUtils.completarCerosIzquierda(String.valueOf(accionPinPad), 2);
		}
		
		// Hex-encodes the default charset bytes of mensaje; this one string is used for MsgPinPad
		// and for the signature, so the signed value matches the sent value exactly.
		String hexMsg = RedCLSiTPVPCUtils.bytetoHex(mensaje.getBytes());
		// The amount is sent as its String.valueOf form, so its text follows the getter's type and
		// is not padded or rescaled here.
		String importe = String.valueOf(opData.getAmount());
		String strTipoOperacion = null;
		switch (tipoOperacion){
			case TIPO_OPERACION_PAGO:
				strTipoOperacion = "PAGO";
				break;
			case TIPO_OPERACION_PREAUTORIZACION:
				strTipoOperacion = "PREAUTORIZACION";
				break;
			default:
				throw new RedCLSProcesoErroneoException("MSG_iTPVPC_0100_deferPayment): Se ha introducido un código del tipo de operacion no válido", 1008);
		}
		// The currency code is the plain decimal form of the int, with no padding.
		String codMoneda = String.valueOf(moneda);
		// Generated once and reused for the TimeStamp element and the signature; calling
		// generacionFecha twice could give the two places different values.
		String sTimeStamp = RedCLSiTPVPCUtils.generacionFecha();
		
		
		// Field order mirrors the XML: DatIni values, then accion only when present, then the
		// DatosEntrada values, TimeStamp and secretKey. For example, with accionPinPad null the
		// array has 13 entries instead of 14, matching the missing PinPad block; adding or moving
		// an element means changing both places.
		String[] arrayDatosFirma = null;
		if(accionPinPad != null){
			arrayDatosFirma = new String[]{fuc, numTerm, verPup, hexKey, idSesion,
					accion,
					hexMsg, opcionPago, importe, strTipoOperacion, codMoneda, opData.getInvoice(),
					sTimeStamp, secretKey};
		}else{
			arrayDatosFirma = new String[]{fuc, numTerm, verPup, hexKey, idSesion,
					hexMsg, opcionPago, importe, strTipoOperacion, codMoneda, opData.getInvoice(),
					sTimeStamp, secretKey};
		}
		
		// Output goes to an in-memory StringWriter; startDocument is never called, so no XML
		// declaration precedes Peticion.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "Peticion");
			{
				// The attribute must be written right after startTag of Peticion and before any
				// child tag, as XmlSerializer requires.
				serializer.attribute("", "version", ""+version);
				
				serializer.startTag("", "DatIni");
				{
					serializer.startTag("", "Fuc");
					serializer.text(fuc);
					serializer.endTag("", "Fuc");
					
					serializer.startTag("", "NumTerm");
					serializer.text(numTerm);
					serializer.endTag("", "NumTerm");
					
					serializer.startTag("", "VerPup");
					serializer.text(verPup);
					serializer.endTag("", "VerPup");
					
					// The tag name comes from keyTagName, so the same builder code fits any key
					// tag set at construction.
					serializer.startTag("", ""+keyTagName);
					serializer.text(hexKey);
					serializer.endTag("", ""+keyTagName);
					
					serializer.startTag("", "IdSesion");
					serializer.text(idSesion);
					serializer.endTag("", "IdSesion");
				}
				serializer.endTag("", "DatIni");

				// Written under the same condition as accion in the signature array, keeping the
				// signed fields aligned with the serialized ones.
				if(accionPinPad != null){
					serializer.startTag("", "PinPad");
					{
						serializer.startTag("", "Accion");
						serializer.text(accion);
						serializer.endTag("", "Accion");
					}
					serializer.endTag("", "PinPad");
				}
				
				serializer.startTag("", "DatosEntrada");
				{
					serializer.startTag("", "MsgPinPad");
					serializer.text(hexMsg);
					serializer.endTag("", "MsgPinPad");

					// OpcionPago is specific to this builder and sits between MsgPinPad and
					// Importe in both the XML and the signature array.
					serializer.startTag("", "OpcionPago");
					serializer.text(opcionPago);
					serializer.endTag("", "OpcionPago");
					
					serializer.startTag("", "Importe");
					serializer.text(importe);
					serializer.endTag("", "Importe");
					
					serializer.startTag("", "TipoOper");
					serializer.text(strTipoOperacion);
					serializer.endTag("", "TipoOper");
					
					serializer.startTag("", "Moneda");
					serializer.text(codMoneda);
					serializer.endTag("", "Moneda");

					// Factura and the signature both call opData.getInvoice() separately, so the
					// two reads must return the same value.
					serializer.startTag("", "Factura");
					serializer.text(opData.getInvoice());
					serializer.endTag("", "Factura");
				}
				serializer.endTag("", "DatosEntrada");

				serializer.startTag("", "TimeStamp");
				serializer.text(sTimeStamp);
				serializer.endTag("", "TimeStamp");

				// Firma is written last and is not part of its own input; it hashes the array
				// prepared before serialization began.
				serializer.startTag("", "Firma");
				serializer.text(RedCLSiTPVPCUtils.generacionFirmaHexSHA(arrayDatosFirma));
				serializer.endTag("", "Firma");
			}
			serializer.endTag("", "Peticion");
			
			// endDocument closes any open tags and flushes the serializer, which is needed before
			// the writer's content is read.
			serializer.endDocument();
			
			// Only reached when every serializer call succeeded, so resultado is either the whole
			// document or still empty.
			resultado = writer.toString();
		} catch (IllegalArgumentException e) {
			Log.e("redCLSiTPVPCGeneration", "Error: (IllegalArgumentException) Se ha procido una excepción al generar el XML del tratamiento de la respuesta.");
		} catch (IllegalStateException e) {
			Log.e("redCLSiTPVPCGeneration", "Error: (IllegalStateException) Se ha procido una excepción al generar el XML del tratamiento de la respuesta.");
		} catch (IOException e) {
			Log.e("redCLSiTPVPCGeneration", "Error: (IOException) Se ha procido una excepción al generar el XML del tratamiento de la respuesta.");
		}
		
		// This info log runs on both paths, including when resultado stayed empty after a caught
		// exception.
		es.lorlavan.paysys.Utils.Log.i("redCLSiTPVPCGeneration", "Se ha generado un mensaje xml itpvPC 0020_0100_0210_deferPayment");
		
		return resultado;
	}
	

	
	/**
	 * Compose the message
	 * 
	 * @return String (The message XML, or empty if it could not be generated)
	 */
	public String MSG_iTPVPC_0100_0200_0010_0102(Integer accionPinPad, String mensaje, RedCLSOperativeWithCardData opData,
				int tipoOperacion, int moneda) throws RedCLSProcesoErroneoException
	{
		// Same build pattern as the deferred payment builder, without the OpcionPago field in the
		// body or in the signature.
		String resultado = "";
		
		// Se comprueba que se ha establecido el idSesion
		if (this.idSesion == null) {
			// Throws code 1013 while no session id has been set, before any field is read.
			throw new RedCLSProcesoErroneoException("RedCLSiTPVPC: Se intentado generar un mensaje 0100 sin haber fijado previamente el idSesion", 1013);
		}

		String accion = null;
		if(accionPinPad != null){
			accion = RedCLSPupUtils.completarCerosIzquierda(String.valueOf(accionPinPad), 2);
		}
		String hexMsg = RedCLSiTPVPCUtils.bytetoHex(mensaje.getBytes());
		String importe = String.valueOf(opData.getAmount());
		String strTipoOperacion = null;
		switch (tipoOperacion){
			case TIPO_OPERACION_PAGO:
				strTipoOperacion = "PAGO";
				break;
			case TIPO_OPERACION_PREAUTORIZACION:
				strTipoOperacion = "PREAUTORIZACION";
				break;
			default:
				throw new RedCLSProcesoErroneoException("RedCLSiTPVPC: Se ha introducido un código del tipo de operacion no válido", 1008);
		}
		String codMoneda = String.valueOf(moneda);
		String sTimeStamp = RedCLSiTPVPCUtils.generacionFecha();
		
		// Signature order is DatIni values, optional accion, hexMsg, importe, TipoOper text,
		// currency, invoice, timestamp and secretKey, which is the XML order.
		String[] arrayDatosFirma = null;
		if(accionPinPad != null){
			arrayDatosFirma = new String[]{fuc, numTerm, verPup, hexKey, idSesion,
					accion,
					hexMsg, importe, strTipoOperacion, codMoneda, opData.getInvoice(),
					sTimeStamp, secretKey};
		}else{
			arrayDatosFirma = new String[]{fuc, numTerm, verPup, hexKey, idSesion,
					hexMsg, importe, strTipoOperacion, codMoneda, opData.getInvoice(),
					sTimeStamp, secretKey};
		}
		
		// A fresh serializer and writer per call, so builders keep no serialization state between
		// messages.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "Peticion");
			{
				serializer.attribute("", "version", ""+version);
				
				serializer.startTag("", "DatIni");
				{
					serializer.startTag("", "Fuc");
					serializer.text(fuc);
					serializer.endTag("", "Fuc");
					
					serializer.startTag("", "NumTerm");
					serializer.text(numTerm);
					serializer.endTag("", "NumTerm");
					
					serializer.startTag("", "VerPup");
					serializer.text(verPup);
					serializer.endTag("", "VerPup");
					
					serializer.startTag("", ""+keyTagName);
					serializer.text(hexKey);
					serializer.endTag("", ""+keyTagName);
					
					serializer.startTag("", "IdSesion");
					serializer.text(idSesion);
					serializer.endTag("", "IdSesion");
				}
				serializer.endTag("", "DatIni");

				// PinPad appears only when accionPinPad is non-null, in step with the presence of
				// accion in the signature array.
				if(accionPinPad != null){
					serializer.startTag("", "PinPad");
					{
						serializer.startTag("", "Accion");
						serializer.text(accion);
						serializer.endTag("", "Accion");
					}
					serializer.endTag("", "PinPad");
				}
				
				serializer.startTag("", "DatosEntrada");
				{
					serializer.startTag("", "MsgPinPad");
					serializer.text(hexMsg);
					serializer.endTag("", "MsgPinPad");
					
					// Importe follows MsgPinPad directly here, since this message has no extra
					// body field.
					serializer.startTag("", "Importe");
					serializer.text(importe);
					serializer.endTag("", "Importe");
					
					serializer.startTag("", "TipoOper");
					serializer.text(strTipoOperacion);
					serializer.endTag("", "TipoOper");
					
					serializer.startTag("", "Moneda");
					serializer.text(codMoneda);
					serializer.endTag("", "Moneda");

					serializer.startTag("", "Factura");
					serializer.text(opData.getInvoice());
					serializer.endTag("", "Factura");
				}
				serializer.endTag("", "DatosEntrada");

				serializer.startTag("", "TimeStamp");
				serializer.text(sTimeStamp);
				serializer.endTag("", "TimeStamp");

				serializer.startTag("", "Firma");
				// The hash input is the array built above, so any change to these elements must be
				// reflected there.
				serializer.text(RedCLSiTPVPCUtils.generacionFirmaHexSHA(arrayDatosFirma));
				serializer.endTag("", "Firma");
			}
			serializer.endTag("", "Peticion");
			
			serializer.endDocument();
			
			resultado = writer.toString();
		} catch (IllegalArgumentException e) {
			Log.e("redCLSiTPVPCGeneration", "Error: (IllegalArgumentException) Se ha procido una excepci\ufffdn al generar el XML del tratamiento de la respuesta.");
		} catch (IllegalStateException e) {
			Log.e("redCLSiTPVPCGeneration", "Error: (IllegalStateException) Se ha procido una excepci\ufffdn al generar el XML del tratamiento de la respuesta.");
		} catch (IOException e) {
			Log.e("redCLSiTPVPCGeneration", "Error: (IOException) Se ha procido una excepci\ufffdn al generar el XML del tratamiento de la respuesta.");
		}
		
		// Logged whether or not the XML was produced.
		es.lorlavan.paysys.Utils.Log.i("redCLSiTPVPCGeneration", "Se ha generado un mensaje xml itpvPC 0100_0200_0010_0102");
		
		return resultado;
	}
	
	
	/**
	 * Builds a message that always carries a PinPad block with the fixed action "05" and an
	 * IdentificadorRTS element after MsgPinPad; it needs the session id and a valid operation
	 * type, like the other body-bearing builders.
	 */
	public String MSG_iTPVPC_0101(String mensaje, String identificadorRTS, RedCLSOperativeWithCardData opData,
				int tipoOperacion, int moneda) throws RedCLSProcesoErroneoException
	{
		String resultado = "";
		
		// Throws code 1013 while idSesion is null, before encoding the message.
		if (this.idSesion == null) {
			throw new RedCLSProcesoErroneoException("RedCLSiTPVPC: Se intentado generar un mensaje 0100 sin haber fijado previamente el idSesion", 1013);
		}

		// The action is fixed, so this builder has no variant without a PinPad block and a single
		// signature layout.
		String accion = "05";
		String hexMsg = RedCLSiTPVPCUtils.bytetoHex(mensaje.getBytes());
		String importe = String.valueOf(opData.getAmount());

		String strTipoOperacion = null;
		switch (tipoOperacion){
			case TIPO_OPERACION_PAGO:
				strTipoOperacion = "PAGO";
				break;
			case TIPO_OPERACION_PREAUTORIZACION:
				strTipoOperacion = "PREAUTORIZACION";
				break;
			default:
				throw new RedCLSProcesoErroneoException("RedCLSiTPVPC(MSG_iTPVPC_0101): Se ha introducido un código del tipo de operacion no válido", 1008);
		}
		String codMoneda = String.valueOf(moneda);
		
		// One timestamp shared by the TimeStamp element and the signature.
		String sTimeStamp = RedCLSiTPVPCUtils.generacionFecha();
		
		// Always 14 entries: identificadorRTS sits between hexMsg and importe, matching its
		// position in DatosEntrada.
		String[] arrayDatosFirma = new String[]{fuc, numTerm, verPup, hexKey, idSesion,
				accion,
				hexMsg, identificadorRTS, importe, strTipoOperacion, codMoneda, opData.getInvoice(),
				sTimeStamp, secretKey};
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "Peticion");
			{
				serializer.attribute("", "version", ""+version);
				
				serializer.startTag("", "DatIni");
				{
					serializer.startTag("", "Fuc");
					serializer.text(fuc);
					serializer.endTag("", "Fuc");
					
					serializer.startTag("", "NumTerm");
					serializer.text(numTerm);
					serializer.endTag("", "NumTerm");
					
					serializer.startTag("", "VerPup");
					serializer.text(verPup);
					serializer.endTag("", "VerPup");
					
					serializer.startTag("", ""+keyTagName);
					serializer.text(hexKey);
					serializer.endTag("", ""+keyTagName);
					
					serializer.startTag("", "IdSesion");
					serializer.text(idSesion);
					serializer.endTag("", "IdSesion");
				}
				serializer.endTag("", "DatIni");

				// Unconditional here, unlike the builders that take accionPinPad.
				serializer.startTag("", "PinPad");
				{
					serializer.startTag("", "Accion");
					serializer.text(accion);
					serializer.endTag("", "Accion");
				}
				serializer.endTag("", "PinPad");
				
				serializer.startTag("", "DatosEntrada");
				{
					serializer.startTag("", "MsgPinPad");
					serializer.text(hexMsg);
					serializer.endTag("", "MsgPinPad");
					
					// Written right after MsgPinPad, the same place it has in the signature array.
					serializer.startTag("", "IdentificadorRTS");
					serializer.text(identificadorRTS);
					serializer.endTag("", "IdentificadorRTS");
					
					serializer.startTag("", "Importe");
					serializer.text(importe);
					serializer.endTag("", "Importe");
					
					serializer.startTag("", "TipoOper");
					serializer.text(strTipoOperacion);
					serializer.endTag("", "TipoOper");
					
					serializer.startTag("", "Moneda");
					serializer.text(codMoneda);
					serializer.endTag("", "Moneda");

					serializer.startTag("", "Factura");
					serializer.text(opData.getInvoice());
					serializer.endTag("", "Factura");
				}
				serializer.endTag("", "DatosEntrada");

				serializer.startTag("", "TimeStamp");
				serializer.text(sTimeStamp);
				serializer.endTag("", "TimeStamp");

				serializer.startTag("", "Firma");
				// Hashes the fixed-layout array built above.
				serializer.text(RedCLSiTPVPCUtils.generacionFirmaHexSHA(arrayDatosFirma));
				serializer.endTag("", "Firma");
			}
			serializer.endTag("", "Peticion");
			
			serializer.endDocument();
			
			resultado = writer.toString();
		} catch (IllegalArgumentException e) {
			Log.e("redCLSiTPVPCGeneration", "Error: (IllegalArgumentException) Se ha procido una excepci\ufffdn al generar el XML del tratamiento de la respuesta.");
		} catch (IllegalStateException e) {
			Log.e("redCLSiTPVPCGeneration", "Error: (IllegalStateException) Se ha procido una excepci\ufffdn al generar el XML del tratamiento de la respuesta.");
		} catch (IOException e) {
			Log.e("redCLSiTPVPCGeneration", "Error: (IOException) Se ha procido una excepci\ufffdn al generar el XML del tratamiento de la respuesta.");
		}
		
		// Logged on both the success and the failure path.
		es.lorlavan.paysys.Utils.Log.i("redCLSiTPVPCGeneration", "Se ha generado un mensaje xml itpvPC 0101");
		
		return resultado;
	}

	
	/**
	 * Builds the same message as MSG_iTPVPC_0100_0200_0010_0102 plus a MonedaTitular element after
	 * MsgPinPad; the PinPad block and accion stay optional, decided by accionPinPad being
	 * non-null.
	 */
	public String MSG_iTPVPC_0200_0100_0010_monedaTitular(Integer accionPinPad, String mensaje,
				RedCLSOperativeWithCardData opData, int tipoOperacion, int moneda, String monedaTitular
			) throws RedCLSProcesoErroneoException{
	
		String resultado = "";
		
		// Se comprueba que se ha establecido el idSesion
		if (this.idSesion == null) {
			// Throws code 1013 while no session id is set.
			throw new RedCLSProcesoErroneoException("RedCLSiTPVPC(MSG_iTPVPC_0200_0100_0010_monedaTitular): Se intentado generar un mensaje 0100 sin haber fijado previamente el idSesion", 1013);
		}
	
		String accion = null;
		if(accionPinPad != null){
			// Two-character action text, only when an action is given.
			accion = RedCLSPupUtils.completarCerosIzquierda(String.valueOf(accionPinPad), 2);
		}
		String hexMsg = RedCLSiTPVPCUtils.bytetoHex(mensaje.getBytes());
		String importe = String.valueOf(opData.getAmount());
		String strTipoOperacion = null;
		switch (tipoOperacion){
			case TIPO_OPERACION_PAGO:
				strTipoOperacion = "PAGO";
				break;
			case TIPO_OPERACION_PREAUTORIZACION:
				strTipoOperacion = "PREAUTORIZACION";
				break;
			default:
				throw new RedCLSProcesoErroneoException("RedCLSiTPVPC(MSG_iTPVPC_0200_0100_0010_monedaTitular): Se ha introducido un código del tipo de operacion no válido", 1008);
		}
		String codMoneda = String.valueOf(moneda);
		// Single timestamp reused in XML and signature.
		String sTimeStamp = RedCLSiTPVPCUtils.generacionFecha();
		
		// monedaTitular follows hexMsg in both variants, so its signed position matches the
		// serialized one whether or not accion is present.
		String[] arrayDatosFirma = null;
		if(accionPinPad != null){
			arrayDatosFirma = new String[]{fuc, numTerm, verPup, hexKey, idSesion,
					accion,
					hexMsg, monedaTitular, importe, strTipoOperacion, codMoneda, opData.getInvoice(),
					sTimeStamp, secretKey};
		}else{
			arrayDatosFirma = new String[]{fuc, numTerm, verPup, hexKey, idSesion,
					hexMsg, monedaTitular, importe, strTipoOperacion, codMoneda, opData.getInvoice(),
					sTimeStamp, secretKey};
		}
		
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "Peticion");
			{
				serializer.attribute("", "version", ""+version);
				
				serializer.startTag("", "DatIni");
				{
					serializer.startTag("", "Fuc");
					serializer.text(fuc);
					serializer.endTag("", "Fuc");
					
					serializer.startTag("", "NumTerm");
					serializer.text(numTerm);
					serializer.endTag("", "NumTerm");
					
					serializer.startTag("", "VerPup");
					serializer.text(verPup);
					serializer.endTag("", "VerPup");
					
					serializer.startTag("", ""+keyTagName);
					serializer.text(hexKey);
					serializer.endTag("", ""+keyTagName);
					
					serializer.startTag("", "IdSesion");
					serializer.text(idSesion);
					serializer.endTag("", "IdSesion");
				}
				serializer.endTag("", "DatIni");

				// Written under the same null test that chose the signature variant above.
				if(accionPinPad != null){
					serializer.startTag("", "PinPad");
					{
						serializer.startTag("", "Accion");
						serializer.text(accion);
						serializer.endTag("", "Accion");
					}
					serializer.endTag("", "PinPad");
				}
				
				serializer.startTag("", "DatosEntrada");
				{
					serializer.startTag("", "MsgPinPad");
					serializer.text(hexMsg);
					serializer.endTag("", "MsgPinPad");

					// Passed as text exactly as given by the caller; it is not formatted like
					// codMoneda.
					serializer.startTag("", "MonedaTitular");
					serializer.text(monedaTitular);
					serializer.endTag("", "MonedaTitular");
					
					serializer.startTag("", "Importe");
					serializer.text(importe);
					serializer.endTag("", "Importe");
					
					serializer.startTag("", "TipoOper");
					serializer.text(strTipoOperacion);
					serializer.endTag("", "TipoOper");
					
					serializer.startTag("", "Moneda");
					serializer.text(codMoneda);
					serializer.endTag("", "Moneda");

					serializer.startTag("", "Factura");
					serializer.text(opData.getInvoice());
					serializer.endTag("", "Factura");
				}
				serializer.endTag("", "DatosEntrada");

				serializer.startTag("", "TimeStamp");
				serializer.text(sTimeStamp);
				serializer.endTag("", "TimeStamp");

				serializer.startTag("", "Firma");
				// Hashes the array chosen above for the accionPinPad case.
				serializer.text(RedCLSiTPVPCUtils.generacionFirmaHexSHA(arrayDatosFirma));
				serializer.endTag("", "Firma");
			}
			serializer.endTag("", "Peticion");
			
			serializer.endDocument();
			
			resultado = writer.toString();
		} catch (IllegalArgumentException e) {
			Log.e("redCLSiTPVPCGeneration", "Error: (IllegalArgumentException) Se ha procido una excepción al generar el XML del tratamiento de la respuesta.");
		} catch (IllegalStateException e) {
			Log.e("redCLSiTPVPCGeneration", "Error: (IllegalStateException) Se ha procido una excepción al generar el XML del tratamiento de la respuesta.");
		} catch (IOException e) {
			Log.e("redCLSiTPVPCGeneration", "Error: (IOException) Se ha procido una excepción al generar el XML del tratamiento de la respuesta.");
		}
		
		// Logged whether or not XML was produced.
		es.lorlavan.paysys.Utils.Log.i("redCLSiTPVPCGeneration", "Se ha generado un mensaje xml itpvPC 0200_0100_0010_monedaTitular");
		
		return resultado;
	}

	
	/**
	 * Compose the message
	 * 
	 * @return String (The message XML, or empty if it could not be generated)
	 */
	public String MSG_iTPVPC_2010()
	{
		// Stays empty if the serializer throws below.
		String resultado = "";
		// Reused for the TimeStamp element and the signature.
		String sTimeStamp = RedCLSiTPVPCUtils.generacionFecha();
		// This message has no IdSesion, no PinPad and no body, so it needs no session check and
		// can be built before setIdSesion; its signature covers only the header values, the
		// timestamp and secretKey, 6 entries.
		String[] arrayDatosFirma = new String[]{fuc, numTerm, verPup, hexKey, 
				sTimeStamp, secretKey};
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "Peticion");
			{
				serializer.attribute("", "version", ""+version);
				
				serializer.startTag("", "DatIni");
				{
					serializer.startTag("", "Fuc");
					serializer.text(fuc);
					serializer.endTag("", "Fuc");
					
					serializer.startTag("", "NumTerm");
					serializer.text(numTerm);
					serializer.endTag("", "NumTerm");
					
					serializer.startTag("", "VerPup");
					serializer.text(verPup);
					serializer.endTag("", "VerPup");
					
					// Same per-instance key tag as in the other builders.
					serializer.startTag("", ""+keyTagName);
					serializer.text(hexKey);
					serializer.endTag("", ""+keyTagName);
				}
				// DatIni ends without IdSesion here, matching the signature array that omits
				// idSesion.
				serializer.endTag("", "DatIni");

				serializer.startTag("", "TimeStamp");
				serializer.text(sTimeStamp);
				serializer.endTag("", "TimeStamp");

				serializer.startTag("", "Firma");
				// Computed from the 6-entry array above.
				serializer.text(RedCLSiTPVPCUtils.generacionFirmaHexSHA(arrayDatosFirma));
				serializer.endTag("", "Firma");
			}
			serializer.endTag("", "Peticion");
			
			serializer.endDocument();
			
			resultado = writer.toString();
		} catch (IllegalArgumentException e) {
			Log.e("redCLSiTPVPCGeneration", "Error: (IllegalArgumentException) Se ha procido una excepci\ufffdn al generar el XML del tratamiento de la respuesta.");
		} catch (IllegalStateException e) {
			Log.e("redCLSiTPVPCGeneration", "Error: (IllegalStateException) Se ha procido una excepci\ufffdn al generar el XML del tratamiento de la respuesta.");
		} catch (IOException e) {
			Log.e("redCLSiTPVPCGeneration", "Error: (IOException) Se ha procido una excepci\ufffdn al generar el XML del tratamiento de la respuesta.");
		}
		
		// Logged on both paths.
		es.lorlavan.paysys.Utils.Log.i("redCLSiTPVPCGeneration", "Se ha generado un mensaje xml itpvPC 2010");
		
		return resultado;
	}
	
	
	/**
	 * Compose the message
	 * 
	 * @return String (The message XML, or empty if it could not be generated)
	 */
	public String MSG_iTPVPC_2012_2013(Integer accionPinPad, String mensaje)
	{
		// Also the value returned by the session check below.
		String resultado = "";

		// Se comprueba que se ha establecido el idSesion
		if (this.idSesion == null) {
			Log.e("redCLSiTPVPCGeneration", "Error: Se intentado generar un mensaje 2012/2013 sin haber fijado previamente el idSesion");
			return resultado;
		}

		// The action is always formatted and the PinPad block is always written, so this builder
		// has no variant without it.
		String accion = RedCLSPupUtils.completarCerosIzquierda(String.valueOf(accionPinPad), 2);
		
		String hexMsg = RedCLSiTPVPCUtils.bytetoHex(mensaje.getBytes());
		// One timestamp shared by XML and signature.
		String sTimeStamp = RedCLSiTPVPCUtils.generacionFecha();
		
		// Nine entries: header values with the session id, accion, hexMsg, timestamp and
		// secretKey, in XML order.
		String[] arrayDatosFirma = new String[]{fuc, numTerm, verPup, hexKey, idSesion,
				accion, hexMsg, 
				sTimeStamp, secretKey};
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "Peticion");
			{
				serializer.attribute("", "version", ""+version);
				
				serializer.startTag("", "DatIni");
				{
					serializer.startTag("", "Fuc");
					serializer.text(fuc);
					serializer.endTag("", "Fuc");
					
					serializer.startTag("", "NumTerm");
					serializer.text(numTerm);
					serializer.endTag("", "NumTerm");
					
					serializer.startTag("", "VerPup");
					serializer.text(verPup);
					serializer.endTag("", "VerPup");
					
					serializer.startTag("", ""+keyTagName);
					serializer.text(hexKey);
					serializer.endTag("", ""+keyTagName);
					
					serializer.startTag("", "IdSesion");
					serializer.text(idSesion);
					serializer.endTag("", "IdSesion");
				}
				serializer.endTag("", "DatIni");

				serializer.startTag("", "PinPad");
				{
					serializer.startTag("", "Accion");
					serializer.text(accion);
					serializer.endTag("", "Accion");
				}
				serializer.endTag("", "PinPad");
				
				// The body carries only MsgPinPad for this message.
				serializer.startTag("", "DatosEntrada");
				{
					serializer.startTag("", "MsgPinPad");
					serializer.text(hexMsg);
					serializer.endTag("", "MsgPinPad");
				}
				serializer.endTag("", "DatosEntrada");

				serializer.startTag("", "TimeStamp");
				serializer.text(sTimeStamp);
				serializer.endTag("", "TimeStamp");

				serializer.startTag("", "Firma");
				// Hashes the 9-entry array above.
				serializer.text(RedCLSiTPVPCUtils.generacionFirmaHexSHA(arrayDatosFirma));
				serializer.endTag("", "Firma");
			}
			serializer.endTag("", "Peticion");
			
			serializer.endDocument();
			
			resultado = writer.toString();
		} catch (IllegalArgumentException e) {
			Log.e("redCLSiTPVPCGeneration", "Error: (IllegalArgumentException) Se ha procido una excepci\ufffdn al generar el XML del tratamiento de la respuesta.");
		} catch (IllegalStateException e) {
			Log.e("redCLSiTPVPCGeneration", "Error: (IllegalStateException) Se ha procido una excepci\ufffdn al generar el XML del tratamiento de la respuesta.");
		} catch (IOException e) {
			Log.e("redCLSiTPVPCGeneration", "Error: (IOException) Se ha procido una excepci\ufffdn al generar el XML del tratamiento de la respuesta.");
		}
		
		// Logged whether or not XML was produced.
		es.lorlavan.paysys.Utils.Log.i("redCLSiTPVPCGeneration", "Se ha generado un mensaje xml itpvPC 2012/2013");
		
		return resultado;
	}

	/**
	 * Returns null until a session id has been set.
	 */
	public String getIdSesion(){
		return idSesion;
	}
	/**
	 * Must be called before every builder but MSG_iTPVPC_2010; passing null puts the instance back
	 * in the state where those builders throw or return an empty string.
	 */
	public void setIdSesion(String idSesion){
		this.idSesion = idSesion;
	}

}
