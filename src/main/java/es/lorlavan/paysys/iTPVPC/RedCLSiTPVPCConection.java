/*
 * Sends one SOAP-over-HTTP POST and returns the response body once its signature checks out.
 * peticioniTPVPC builds an envelope that wraps the parameter in CDATA inside a web:operation
 * element. It posts the envelope as UTF-8, reads the reply, strips the envelope and compares a
 * SHA-256 signature computed with the caller's key against the reply's Firma field. Every failure
 * surfaces as RedCLSProcesoErroneoException, with 1008 for URL, protocol or read errors, 1010 for
 * connection, write or input-open errors, and 1014 for a signature mismatch.
 */
package es.lorlavan.paysys.iTPVPC;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.Log;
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

public class RedCLSiTPVPCConection {
	private final String url;
	private final String namespace;
	/**
	 * Only the connect timeout is set, in milliseconds.
	 */
	private int connectTimeout = 4000;

	/**
	 * Both arguments are required. A null url or namespace throws error code 1008 with the class
	 * name in the message.
	 */
	public RedCLSiTPVPCConection(final String url, final String namespace) throws RedCLSProcesoErroneoException {
		if (url == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(this.getClass().getName());
			sb.append(": Campo URL no puede ser null en constructor de la clase;");
			throw new RedCLSProcesoErroneoException(sb.toString(), 1008);
		}
		if (namespace == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(this.getClass().getName());
			sb.append(": Campo namespace no puede ser null en constructor de la clase;");
			throw new RedCLSProcesoErroneoException(sb.toString(), 1008);
		}
		this.url = url;
		this.namespace = namespace;
	}

	public String peticioniTPVPC(final String action, final String metodo, final String operation, final String parametro, final String urlXmlPet, final String key) {
		try {
			String parametroComodin = "<![CDATA[" + parametro + "]]>";
			URL url1 = null;
			StringBuffer xml = new StringBuffer();
			if (urlXmlPet != null) {
				try {
					// urlXmlPet is appended as plain text to the base URL, so it must carry any
					// needed separator. For example, a base of ".../ws" plus "/op" gives
					// ".../ws/op".
					url1 = new URL(getUrl().concat(urlXmlPet));
				} catch (MalformedURLException e) {
					throw new RedCLSProcesoErroneoException(e, "MalformedURLException", 1008);
				}
			} else {
				try {
					url1 = new URL(getUrl());
				} catch (MalformedURLException e) {
					throw new RedCLSProcesoErroneoException(e, "MalformedURLException", 1008);
				}
			}
			HttpURLConnection conn;
			try {
				conn = (HttpURLConnection) url1.openConnection();
			} catch (IOException e) {
				throw new RedCLSProcesoErroneoException(e, "IOException: url.openConnection", 1010);
			}
			conn.setConnectTimeout(connectTimeout);
			StringBuffer render = new StringBuffer();
			render.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:web=\"http://webservices.tpvpc.sermepa.es\">").append("<soapenv:Header/>");
			render.append("<soapenv:Body>").append("<web:").append(operation).append(">").append(parametroComodin).append("</web:").append(operation).append(">").append("</soapenv:Body>");
			render.append("</soapenv:Envelope>");
			// Content-Length counts the UTF-8 bytes of the envelope, the same bytes written below.
			// A character count would be wrong for non-ASCII parameters.
			conn.setRequestProperty("Content-Length", String.valueOf(render.toString().getBytes(StandardCharsets.UTF_8).length));
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("Input", action + "Request");
			conn.setRequestProperty("Output", action + "Response");
			conn.setRequestProperty("SOAPAction", action);
			try {
				conn.setRequestMethod("POST");
			} catch (ProtocolException e) {
				throw new RedCLSProcesoErroneoException(e, "ProtocolException: conn.setRequestMethod", 1008);
			}
			conn.setDoOutput(true);
			conn.setDoInput(true);
			try {
				OutputStream os = conn.getOutputStream();
				os.write(render.toString().getBytes(StandardCharsets.UTF_8));
				os.close();
			} catch (IOException e) {
				throw new RedCLSProcesoErroneoException(e, "IOException: Writing msg to destination", 1010);
			}
			InputStreamReader isr;
			try {
				isr = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				e.printStackTrace();
				throw new RedCLSProcesoErroneoException(e, "IOException: InputStreamReader", 1010);
			}
			BufferedReader in = new BufferedReader(isr);
			String linea;
			try {
				// Lines are joined without separators, so any line breaks in the response are lost
				// before parsing.
				while ((linea = in.readLine()) != null) {
					xml.append(linea);
				}
			} catch (IOException e) {
				throw new RedCLSProcesoErroneoException(e, "IOException: Reading input buffer", 1008);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					// ignored
				}
			}
			String sms = RedCLSConversionHTML.realizarConversionDeHtml(xml.toString());
			String respuestaBruta = RedCLSXmlParser.removeSoapEnvelope(sms);
			// The signature is checked on the body after HTML conversion and envelope removal, not
			// on the raw bytes received.
			if (!comprobarFirma(respuestaBruta, key)) {
				Log.w(this.getClass().getName(), " " + respuestaBruta);
				RedCLSProcesoErroneoException procesoErroneoException = new RedCLSProcesoErroneoException(this.getClass().getName() + ":" + "La comprobacion de firmas NO ha sido correcta.", 1014);
				// The unverified body travels with the exception, so callers can still inspect it.
				procesoErroneoException.setMsgReturn(respuestaBruta);
				throw procesoErroneoException;
			}
			return respuestaBruta;
		} catch (Throwable thrown) {
			// Everything, including the checked RedCLSProcesoErroneoException thrown above, is
			// rethrown unchanged through sneakyThrow, so the method needs no throws clause.
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows checked exceptions without declaring them in the method signature
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so it never fails. The declared RuntimeException
		// is never actually returned; it only lets callers write "throw sneakyThrow(...)".
		throw (T) thrown;
	}

	private boolean comprobarFirma(final String xml, final String key) {
		// The signature is SHA-256 over the response text without its Firma element, followed by
		// the key, written as upper-case hex. The Firma field must match exactly, including case,
		// because equals is case-sensitive.
		String encodeFirma = RedCLSiTPVPCUtils.generacionFirmaHexSHA(new String[] { RedCLSXmlParser.parserAllCharactersXMLExceptFirma(xml), key });
		String respuestaFirma = RedCLSXmlParser.parserCampoRespuesta(xml, "Firma");
		return encodeFirma.equals(respuestaFirma);
	}

	public String getNamespace() {
		return namespace;
	}

	public String getUrl() {
		return url;
	}
}
