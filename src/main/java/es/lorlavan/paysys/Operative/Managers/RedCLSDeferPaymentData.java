/*
 * Parses a defer-payment XML string into a list of RedCLSDeferPaymentOption objects and checks
 * whether a given code is acceptable. The constructor runs parseXml once. parseXml looks for
 * exactly one PagoAplazado element, descends into its Tipo1 child when there is one, and turns
 * each CodigoFraccionamiento child into an option built from its id and textoCodigoPlazos
 * attributes plus its text value. Parse errors are caught and logged, never thrown, so a failure
 * part way through keeps only the options already added. getPaymentOptions creates the list on
 * first use, and isCodeInList compares codes against it.
 */
package es.lorlavan.paysys.Operative.Managers;

import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>This class is used to parse the Defer Payment information of an Xml string.</p>
 */
public class RedCLSDeferPaymentData {

    /**
     * This field contains the list of the available Defer Payment options.
     */
    private List<RedCLSDeferPaymentOption> paymentOptions = null;

    /**
     * The default constructor.
     * @param xml The Xml string to be parsed.
     */
    protected RedCLSDeferPaymentData(String xml) {
        // Parsing happens only here, because parseXml is private, so each XML string needs a new
        // instance.
        parseXml(xml);
    }

    /**
     * This method perform the Xml parsing.
     * @param xml The Xml string to be parsed.
     */
    private void parseXml(String xml) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;

        try {
            builder = factory.newDocumentBuilder();
            // The string is turned into bytes with the platform default charset before the DOM
            // parser reads it; a null xml throws here and is caught below.
            Document document = builder.parse(new ByteArrayInputStream(xml.getBytes()));
            NodeList resultsOp =
                    document.getElementsByTagName("PagoAplazado");
            // Only a single PagoAplazado element is accepted; zero or several go to the else
            // branch, which logs an error and leaves the list empty.
            if(resultsOp.getLength() == 1 && resultsOp.item(0).getNodeName()
                    .equalsIgnoreCase("PagoAplazado")) {
                NodeList deferPaymentNode = resultsOp.item(0).getChildNodes();
                Node tipo1Node = null;
                // If several Tipo1 children exist, the last one wins, because the loop keeps
                // overwriting tipo1Node.
                for(int j = 0; j < deferPaymentNode.getLength(); j++) {
                    if(deferPaymentNode.item(j).getNodeName().equalsIgnoreCase("Tipo1")) {
                        tipo1Node = deferPaymentNode.item(j);
                    }
                }
                // Without Tipo1 the loop below scans the direct children of PagoAplazado instead,
                // so options placed straight under it are still read.
                if(tipo1Node != null) {
                    deferPaymentNode = tipo1Node.getChildNodes();
                }
                else {
                    Log.w("RedCLSDeferPaymentData", "Unexpected structure in XML - No encountered:" +
                            "Tipo1");
                    Log.w("RedCLSDeferPaymentData", "Se continua buscando los TAG " +
                            RedCLSDeferPaymentOption.XML_TAG);
                }

                for(int i = 0; i < deferPaymentNode.getLength(); i++) {
                    //looking for the Defer Payment option tags.
                    Node actualNode = deferPaymentNode.item(i);
                    if(actualNode.getNodeName()
                            .equalsIgnoreCase(RedCLSDeferPaymentOption.XML_TAG)) {
                        // id stays -1 when the attribute is missing, has no value or is not
                        // numeric, and the option is still added with that id.
                        int id = -1;
                        String optionText = null;
                        String deferPaymentCode = null;
                        Node idNode = actualNode.getAttributes()
                                .getNamedItem(RedCLSDeferPaymentOption.ID_XML);

                        if(idNode != null) {
                            if(idNode.getNodeValue() != null) {
                                try {
                                    // For example id="3" gives 3, while id="x" throws
                                    // NumberFormatException, which is logged and leaves -1.
                                    id = Integer.parseInt(idNode.getNodeValue());
                                }
                                catch(NumberFormatException nfe) {
                                    Log.e("RedCLSDeferPaymentData", "El atributo " +
                                            RedCLSDeferPaymentOption.ID_XML + " no es numerico");
                                }
                            }
                            else {
                                Log.e("RedCLSDeferPaymentData", "El atributo " +
                                        RedCLSDeferPaymentOption.ID_XML + "no tiene valor o es " +
                                        "null");
                            }
                        }
                        else {
                            Log.e("RedCLSDeferPaymentData", "No se ha encontrado el atributo " +
                                    RedCLSDeferPaymentOption.ID_XML);
                        }

                        Node optionTextNode = actualNode.getAttributes()
                                .getNamedItem(RedCLSDeferPaymentOption.OPTION_TEXT_XML);
                        if(optionTextNode != null) {
                            if(optionTextNode.getNodeValue() != null) {
                                optionText = optionTextNode.getNodeValue();
                            }
                            else {
                                Log.e("RedCLSDeferPaymentData", "El atributo " +
                                        RedCLSDeferPaymentOption.OPTION_TEXT_XML + "no tiene " +
                                        "valor o es null");
                            }
                        }
                        else {
                            Log.e("RedCLSDeferPaymentData", "No se ha encontrado el atributo " +
                                    RedCLSDeferPaymentOption.OPTION_TEXT_XML);
                        }

                        // The option code is the element's own text value as read by
                        // RedCLSXmlParser.
                        deferPaymentCode = RedCLSXmlParser.secureGetNodeValue(actualNode);

                        // Options are appended in document order and duplicates are not filtered.
                        getPaymentOptions().add(new RedCLSDeferPaymentOption(id, optionText,
                                deferPaymentCode));
                    }

                }

            }
            else {
                Log.e("RedCLSDeferPaymentData", "Unexpected structure in XML - No encountered:" +
                        "PagoAplazado");
            }

        }
        catch(Exception e) {
            Log.e("RedCLSDeferPaymentData", "Exception in parse response: " + e
                    .getLocalizedMessage());
        }

    }

    /**
     * This method returns the list of the available Defer Payment options.
     * @return The list of {@link RedCLSDeferPaymentOption} objects.
     */
    public List<RedCLSDeferPaymentOption> getPaymentOptions() {
        // Created on demand so callers and isCodeInList never see a null list.
        if(paymentOptions == null) {
            paymentOptions = new ArrayList<>();
        }
        return paymentOptions;
    }

    /**
     * This method checks if the code is in the list of available codes.
     * @param code The code to be compared.
     * @return <code>true</code> if the code is found into the list or is "0"; <code>false</code>
     * otherwise.
     */
    protected boolean isCodeInList(String code) {
        // Codes are compared ignoring case and the first match returns true; with no match, "0" is
        // still accepted, even for an empty list. code must not be null, since the final check
        // calls a method on it.
        boolean isIn = false;
        for(RedCLSDeferPaymentOption option : getPaymentOptions()) {
            if(option.getDeferPaymentCode().equalsIgnoreCase(code)) {
                isIn = true;
                return isIn;
            }
        }
        return code.equalsIgnoreCase("0");
    }

}
