/*
 * Pulls content out of XML and SOAP reply text. The two parser methods share one pipeline. The
 * string becomes a byte stream and is read back through a reader into a SAX InputSource. A fresh
 * SAX parser then pushes it into a handler, and the handler's getResult is returned, or null if
 * creating the parser, parsing or reading fails. removeSoapEnvelope does not parse: it cuts out
 * the inner text of the first known return element by plain string search. secureGetNodeValue
 * reads a DOM node's first child value, and no method keeps state between calls.
 */
package es.lorlavan.paysys.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RedCLSXmlParser
{

    /**
     * Each call builds its own handler and parser, so calls share nothing. A null String_xml fails
     * at getBytes with a NullPointerException before the try block, so it does not become a null
     * result.
     */
    public static String parserAllCharactersXMLExceptFirma(String String_xml)
    {
        String result = null;
        CharactersExceptFirmaHandler objCXParserHandler = new CharactersExceptFirmaHandler();

        // getBytes encodes with the platform default charset and InputStreamReader decodes with
        // that same default, so characters that charset can represent reach the parser as they
        // were.
        ByteArrayInputStream byteStream = new ByteArrayInputStream(String_xml.getBytes());
        InputStreamReader isr = new InputStreamReader(byteStream);
        InputSource inputSource = new InputSource(isr);
        SAXParserFactory spf = SAXParserFactory.newInstance();

        try
        {
            // Get a SAXParser from the SAXParserFactory.
            SAXParser sp = spf.newSAXParser();
            sp.parse(inputSource, objCXParserHandler);
        }
        catch (ParserConfigurationException e)
        {
            // Every failure path returns null without reading the handler, so a partly parsed
            // document never yields a partial result; callers must treat null as a parse failure.
            Log.e("redCLSMSGParser", "Error: ParserConfigurationException");
            return result;
        }
        catch (SAXException e)
        {
            Log.e("redCLSMSGParser", "Error: SAXException");
            // Only the SAX path also prints the stack trace, which carries the parser's message.
            e.printStackTrace();
            return result;
        }
        catch (IOException e)
        {
            Log.e("redCLSMSGParser", "Error: IOException");
            return result;
        }

        // The handler is read only after parse returns normally, once the whole document has been
        // seen.
        result = objCXParserHandler.getResult();
        return result;

    }

    /**
     * Same pipeline as parserAllCharactersXMLExceptFirma, but the handler receives requeridField
     * at construction. Its getResult after a full parse is returned, with null on any parser
     * failure.
     */
    public static String parserCampoRespuesta(String String_xml, String requeridField)
    {

        String result = null;
        FieldResponseHandler xmlresponse = new FieldResponseHandler(requeridField);

        ByteArrayInputStream byteStream = new ByteArrayInputStream(String_xml.getBytes());
        InputStreamReader isr = new InputStreamReader(byteStream);
        InputSource inputSource = new InputSource(isr);
        SAXParserFactory spf = SAXParserFactory.newInstance();

        try
        {
            // Get a SAXParser from the SAXParserFactory.
            SAXParser sp = spf.newSAXParser();
            sp.parse(inputSource, xmlresponse);
        }
        catch (ParserConfigurationException e)
        {
            Log.e("redCLSMSGParser", "Error: ParserConfigurationException");
            return result;
        }
        catch (SAXException e)
        {
            Log.e("redCLSMSGParser", "Error: SAXException");
            e.printStackTrace();
            return result;
        }
        catch (IOException e)
        {
            Log.e("redCLSMSGParser", "Error: IOException");
            return result;
        }

        result = xmlresponse.getResult();
        return result;
    }

    /**
     * Start tags are tried in a fixed order, and the first one found decides the result even if a
     * later one would also match. Each end tag is searched from the beginning of the string, not
     * from after its start tag.
     */
    public static String removeSoapEnvelope(String s)
    {
        // Si no se encuentra ningun nodo conocido se devuelve el mensaje sin cambios
        String response = s;
        final String COMUNICACION_NODO_INICIO_TAG = "<trataComunicacionContableReturn>";
        final String COMUNICACION_NODO_FIN_TAG = "</trataComunicacionContableReturn>";

        final String CONSULTA_NODO_INICIO_TAG = "<trataPeticionConsultaReturn>";
        final String CONSULTA_NODO_FIN_TAG = "</trataPeticionConsultaReturn>";

        final String TRATA_PETICION_NODO_INICIO_TAG = "<p231:trataPeticionReturn>";
        final String TRATA_PETICION_NODO_FIN_TAG = "</p231:trataPeticionReturn>";


        // These three start tags include the namespace declaration. They match only when the
        // element is written with exactly this prefix, attribute and double quotes; any other form
        // falls through to the next check.
        final String VALIDA_CONFIGURACION_PINPAD_NODO_INICIO_TAG = "<p118:validaConfiguracionPinPadReturn xmlns:p118=\"http://webservices.tpvpc.sermepa.es\">";
        final String VALIDA_CONFIGURACION_PINPAD_NODO_FIN_TAG = "</p118:validaConfiguracionPinPadReturn>";
        final String OPERACION_PINPAD_NODO_INICIO_TAG = "<p118:trataOperacionPinPadReturn xmlns:p118=\"http://webservices.tpvpc.sermepa.es\">";
        final String OPERACION_PINPAD_NODO_FIN_TAG = "</p118:trataOperacionPinPadReturn>";
        final String VALIDA_FIRMA_NODO_INICIO_TAG = "<p711:enviarFirmaResponse xmlns:p711=\"http://firma.webservices.firma.sermepa.es\">";
        final String VALIDA_FIRMA_NODO_FIN_TAG = "</p711:enviarFirmaResponse>";

        int inicial = s.indexOf(COMUNICACION_NODO_INICIO_TAG);

        if (inicial != -1)
        {
            int finall = s.indexOf(COMUNICACION_NODO_FIN_TAG);
            // A start tag without its end tag returns the input unchanged at once; the remaining
            // tags are not tried.
            if (finall == -1) return response;
            // Example: for
            // "<x><trataComunicacionContableReturn>ABC</trataComunicacionContableReturn></x>" the
            // cut starts just past the start tag and stops before the end tag, giving "ABC".
            response = s.substring(inicial + COMUNICACION_NODO_INICIO_TAG.length(), finall);
            return response;
        }
        else
        {
            inicial = s.indexOf(CONSULTA_NODO_INICIO_TAG);
            if (inicial != -1)
            {
                int finall = s.indexOf(CONSULTA_NODO_FIN_TAG);
                if (finall == -1) return response;
                response = s.substring(inicial + CONSULTA_NODO_INICIO_TAG.length(), finall);

                return response;
            }
            else
            {
                inicial = s.indexOf(TRATA_PETICION_NODO_INICIO_TAG);
                if (inicial != -1)
                {
                    int finall = s.indexOf(TRATA_PETICION_NODO_FIN_TAG);
                    if (finall == -1) return response;
                    response = s.substring(inicial + TRATA_PETICION_NODO_INICIO_TAG.length(), finall);

                    return response;
                }
                else
                {
                    inicial = s.indexOf(VALIDA_CONFIGURACION_PINPAD_NODO_INICIO_TAG);
                    if (inicial != -1)
                    {
                        int finall = s.indexOf(VALIDA_CONFIGURACION_PINPAD_NODO_FIN_TAG);
                        if (finall == -1) return response;
                        response = s.substring(inicial + VALIDA_CONFIGURACION_PINPAD_NODO_INICIO_TAG.length(), finall);

                        return response;
                    }
                    else
                    {
                        inicial = s.indexOf(OPERACION_PINPAD_NODO_INICIO_TAG);
                        if (inicial != -1)
                        {
                            int finall = s.indexOf(OPERACION_PINPAD_NODO_FIN_TAG);
                            if (finall == -1) return response;
                            response = s.substring(inicial + OPERACION_PINPAD_NODO_INICIO_TAG.length(), finall);

                            return response;
                        }
                        else
                        {
                            inicial = s.indexOf(VALIDA_FIRMA_NODO_INICIO_TAG);
                            if (inicial != -1)
                            {
                                int finall = s.indexOf(VALIDA_FIRMA_NODO_FIN_TAG);
                                if (finall == -1) return response;
                                response = s.substring(inicial + VALIDA_FIRMA_NODO_INICIO_TAG.length(), finall);

                                return response;
                            }
                        }
                    }
                }
            }
        }
        // Reached only when none of the six start tags occurs, so s comes back as given.
        return response;

    }

    /**
     * For an element like <code>5</code> the first child is a text node, so "5" is returned. Null
     * comes back when there are no children or the first child's value is null, as DOM gives for
     * an element child. A null node throws.
     */
    public static String secureGetNodeValue(Node node)
    {
        if (node.getFirstChild() != null && node.getFirstChild().getNodeValue() != null)
        {
            return node.getFirstChild().getNodeValue();
        }
        else
        {
            return null;
        }
    }
}
