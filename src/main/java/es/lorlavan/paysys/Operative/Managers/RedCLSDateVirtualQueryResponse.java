/*
 * Turns a virtual-terminal date-query reply into a parcelable result. parseResponse collects every
 * Response element into RedCLSVirtualTransactionData and reads the first Signature element. When
 * there is no Response, it maps Ds_ErrorCode onto the inherited status and KO message. Unlike the
 * date-query response above, any exception during parsing is reported through status 1008 and its
 * own message. The parcel constructor and writeToParcel share one order: inherited fields, then
 * the list, then the signature.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RedCLSDateVirtualQueryResponse
        extends RedCLSGenericOperativeResponse implements Parcelable {

    /**
     * Android's Parcelable contract reads this public static field to rebuild instances from a
     * Parcel.
     */
    public static final Creator<RedCLSDateVirtualQueryResponse> CREATOR = new DateVirtualQueryResponseCreator();
    private final String className = this.getClass().getName();
    /**
     * Null until a list is stored; it stays null when parsing throws inside the operations loop,
     * since the list is only stored after the loop.
     */
    private List<RedCLSVirtualTransactionData> virtualTransactionDataList = null;
    // Response nodes
    private String signature = null;

    protected RedCLSDateVirtualQueryResponse() {
        super();
    }

    protected RedCLSDateVirtualQueryResponse(final Parcel in) {
        super(in);
        readFromParcel(in);
    }

    /**
     * <b>CONSTRUCTOR CON ERROR INTERNO O ERROR DE CONEXIÓN/COMUNICACION</b> <br>
     * <br>
     * Este constructor es usado cuando se produce algún error interno o durante <br>
     * la conexión/comunicación con el servidor. <br>
     * <br>
     *
     * @param processException Excepción producida durante el proceso
     */
    protected RedCLSDateVirtualQueryResponse(final RedCLSProcesoErroneoException processException) {
        super(processException);
    }

    /**
     * <b>CONSTRUCTOR CON XML COMPLETO DE SALIDA DEL SERVIDOR</b> <br>
     * <br>
     * Guarda el XML de respuesta y extrae de él las operaciones y la firma. <br>
     * <br>
     *
     * @param xmlResponse XML de respuesta
     */
    protected RedCLSDateVirtualQueryResponse(String xmlResponse) {
        // Parsing happens here and never throws outward, because parseResponse turns failures into
        // status codes.
        super(xmlResponse);
        parseResponse();
    }

    /**
     * Método con excepción controlada internamente.
     */
    private void parseResponse() {

        int operationIndex = 0, index = 0;
        Node retNode;
        String tag;
        // Holds the Ds_ErrorCode text when the reply carries no operations.
        String messageKOExt = "";
        List<RedCLSVirtualTransactionData> _temp = new ArrayList<RedCLSVirtualTransactionData>();
        RedCLSVirtualTransactionData _movement;

        // Get the document builder (XMLParser)
        DocumentBuilderFactory dbFactory = null;
        DocumentBuilder dBuilder = null;
        Document doc = null;
        Element docEle = null;
        NodeList nodeList = null, nodeList2 = null;

        // External general and parameter entities are turned off; if the parser rejects these
        // features, it continues with its defaults.
        dbFactory = DocumentBuilderFactory.newInstance();
        try {
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
            // The parser does not support these features
        }

        try {
            dBuilder = dbFactory.newDocumentBuilder();
            // getBytes() uses the platform default charset before the parser reads the bytes.
            InputStream istream = new ByteArrayInputStream(getResponse().getBytes());
            doc = dBuilder.parse(istream);
            docEle = doc.getDocumentElement();
            // DOM tag lookup here is case-sensitive and covers all descendants, while the child
            // names below are compared with equalsIgnoreCase.
            nodeList = docEle.getElementsByTagName("Response");
            // An empty result is not an error by itself; the else branch then looks for an error
            // code instead.
            if (nodeList.getLength() != 0) {
                for (operationIndex = 0; operationIndex < nodeList.getLength(); operationIndex++) {
                    _movement = new RedCLSVirtualTransactionData();
                    nodeList2 = nodeList.item(operationIndex).getChildNodes();
                    if (nodeList2 != null) {
                        for (index = 0; index < nodeList2.getLength(); index++) {
                            retNode = nodeList2.item(index);
                            // Text nodes named #text and unknown tags match no branch; a repeated
                            // tag overwrites the earlier value.
                            tag = retNode.getNodeName();
                            if (tag.equalsIgnoreCase("Ds_MerchantCode")) {
                                _movement.setMerchant(RedCLSXmlParser.secureGetNodeValue(retNode));
                            } else if (tag.equalsIgnoreCase("Ds_Terminal")) {
                                _movement.setTerminal(RedCLSXmlParser.secureGetNodeValue(retNode));
                            } else if (tag.equalsIgnoreCase("Ds_Order")) {
                                _movement.setOrder(RedCLSXmlParser.secureGetNodeValue(retNode));
                            } else if (tag.equalsIgnoreCase("Ds_TransactionType")) {
                                _movement.setType(RedCLSXmlParser.secureGetNodeValue(retNode));
                            } else if (tag.equalsIgnoreCase("Ds_Date")) {
                                _movement.setOperationDate(RedCLSXmlParser.secureGetNodeValue(retNode));
                            } else if (tag.equalsIgnoreCase("Ds_Hour")) {
                                _movement.setOperationHour(RedCLSXmlParser.secureGetNodeValue(retNode));
                            } else if (tag.equalsIgnoreCase("Ds_Order")) {
                                _movement.setOrder(RedCLSXmlParser.secureGetNodeValue(retNode));
                            } else if (tag.equalsIgnoreCase("Ds_Amount")) {
                                // Amounts arrive in hundredths, so "1050" becomes 10.5f; empty or
                                // non-numeric text throws NumberFormatException, which leads to
                                // status 1008 with the list never stored.
                                _movement.setAmount(Float.parseFloat(RedCLSXmlParser.secureGetNodeValue(retNode)) / 100f);
                            } else if (tag.equalsIgnoreCase("Ds_Currency")) {
                                _movement.setCurrency(RedCLSXmlParser.secureGetNodeValue(retNode));
                            } else if (tag.equalsIgnoreCase("Ds_SecurePayment")) {
                                _movement.setSecurePayment(RedCLSXmlParser.secureGetNodeValue(retNode));
                            } else if (tag.equalsIgnoreCase("Ds_State")) {
                                _movement.setState(RedCLSXmlParser.secureGetNodeValue(retNode));
                            } else if (tag.equalsIgnoreCase("Ds_Response")) {
                                _movement.setResponse(RedCLSXmlParser.secureGetNodeValue(retNode));
                            }
                        }
                        // One entry is added per Response element, in document order.
                        _temp.add(_movement);
                    }
                }
                // The list is stored before the signature lookup, so a missing signature still
                // keeps the operations.
                setTransactionDataList(_temp);
                nodeList = docEle.getElementsByTagName("Signature");
                if (nodeList.getLength() != 0) {
                    // Only the first Signature element found anywhere in the document is used.
                    setSignature(RedCLSXmlParser.secureGetNodeValue(nodeList.item(0)));
                } else {
                    // A missing signature is only logged: the signature stays null and the status
                    // is left unchanged.
                    Log.e(className, "No signature found");
                }
            } else {
                // No operations: look for the error code
                nodeList = docEle.getElementsByTagName("Ds_ErrorCode");
                // Only the first Ds_ErrorCode element is read.
                if (nodeList.getLength() != 0) {
                    messageKOExt = RedCLSXmlParser.secureGetNodeValue(nodeList.item(0));
                    // XML0024 gives 2001, PAY022 gives 2002 and any other code gives 1021; each
                    // message ends with the code, e.g. "No active session: PAY022".
                    if ("XML0024".equals(messageKOExt)) {
                        setStatus(2001);
                        setMsgKO("No operations for request: " + messageKOExt);
                    } else if ("PAY022".equals(messageKOExt)) {
                        setStatus(2002);
                        setMsgKO("No active session: " + messageKOExt);
                    } else {
                        setStatus(1021);
                        setMsgKO("Server response with error: " + messageKOExt);
                    }
                } else {
                    // No Response and no Ds_ErrorCode: the reply is reported with status 1021.
                    setStatus(1021);
                    setMsgKO("No error found but operations node empty");
                    Log.e(className, "No error found but operations node empty");
                }
            }

        } catch (Exception e) {
            Log.e(className, "Exception in parse response");
            // This overrides any status or message set earlier in the try block.
            setStatus(1008);
            setMsgKO("Exception in parse response");
        }

    }

    private void readFromParcel(final Parcel in) {
        // readList appends, so an empty list is stored first and then filled through
        // getVirtualTransactionDataList.
        setTransactionDataList(new ArrayList<RedCLSVirtualTransactionData>());
        in.readList(getVirtualTransactionDataList(), RedCLSDateVirtualQueryResponse.class.getClassLoader());
        setSignature(in.readString());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    protected String getSignature() {
        return signature;
    }

    /**
     * @return the virtualTransactionDataList
     */
    public List<RedCLSVirtualTransactionData> getVirtualTransactionDataList() {
        return virtualTransactionDataList;
    }

    /**
     * @param _signature the signature to set
     */
    protected void setSignature(String _signature) {
        this.signature = _signature;
    }

    /**
     * @param _transactionDataList the virtualTransactionDataList to set
     */
    protected void setTransactionDataList(List<RedCLSVirtualTransactionData> _transactionDataList) {
        this.virtualTransactionDataList = _transactionDataList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Inherited fields are written first, then the list and the signature, matching what
        // readFromParcel reads after super(in).
        super.writeToParcel(dest, flags);
        dest.writeList(getVirtualTransactionDataList());
        dest.writeString(getSignature());
    }

}
