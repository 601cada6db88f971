/*
 * Turns a date-query reply from the server into a parcelable result. parseResponse reads the XML
 * text from getResponse() into a list of RedCLSTransactionData plus paging, merchant, timestamp
 * and signature fields. When the reply carries an Error element instead, it maps that element onto
 * the inherited status and KO message. The XML constructor parses straight away, so the object is
 * complete once built, while the exception constructor leaves every field here at its default of
 * null or -1. writeToParcel and readFromParcel must stay in step: the inherited part first, then
 * the list, three ints and three strings in the same order.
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

/**
 * Respuesta a una consulta por fecha
 */
public class RedCLSDateQueryResponse
        extends RedCLSGenericOperativeResponse implements Parcelable {

    // Operation diferent nodes
    protected final static String TYPE = "tipoOper";
    /**
     * Child element names looked up inside each operacion element, together with TYPE above;
     * matching uses equalsIgnoreCase, so a tag written TARJETA still fills the card.
     */
    protected final static String CARD = "tarjeta";
    protected final static String EXPIRATION = "caducidad";
    protected final static String AMOUNT = "importe";
    protected final static String CURRENCY = "moneda";
    protected final static String TERMINAL = "terminal";
    protected final static String ORDER = "pedido";
    protected final static String IDENTIFIER_RTS = "identificadorRTS";
    protected final static String OPERATION_DATE = "fechaOperacion";
    protected final static String RATE_APPLIED = "tipoTasaAplicada";
    protected final static String STATE = "estado";
    protected final static String RESULT = "resultado";
    protected final static String RESPONSE_CODE = "codigoRespuesta";
    protected final static String AUTORIZATION_NUM = "numAutorizacion";
    protected final static String ARC = "ARC";
    /**
     * Android's Parcelable contract looks up this public static field by name to rebuild instances
     * from a Parcel.
     */
    public static final Creator<RedCLSDateQueryResponse> CREATOR = new DateQueryResponseCreator();
    /**
     * Runtime class name used as the log tag, so a subclass logs under its own name.
     */
    private final String className = this.getClass().getName();
    /**
     * Stays null until parseResponse or readFromParcel stores a list; if parsing throws before the
     * operations loop ends, it stays null and the getter returns null.
     */
    private List<RedCLSTransactionData> transactionDataList = null;

    // Response nodes
    private int numTransactions = -1;
    /**
     * Like numTransactions, the -1 default remains when the reply has no resultadoConsulta summary
     * or parsing stopped before reaching this field.
     */
    private int page = -1;
    private int totalPages = -1;
    private String merchant = null;
    private String timeStamp = null;
    private String signature = null;

    protected RedCLSDateQueryResponse() {
        super();
    }

    /**
     * super(in) must consume the inherited fields first so that readFromParcel starts exactly
     * where writeToParcel began writing this class's fields.
     */
    protected RedCLSDateQueryResponse(final Parcel in) {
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
    protected RedCLSDateQueryResponse(final RedCLSProcesoErroneoException processException) {
        super(processException);
    }

    /**
     * <b>CONSTRUCTOR CON XML COMPLETO DE SALIDA DEL SERVIDOR</b> <br>
     * <br>
     * Guarda el XML de respuesta y extrae de él los datos de la consulta. <br>
     * <br>
     *
     * @param xmlResponse XML de respuesta
     */
    protected RedCLSDateQueryResponse(String xmlResponse) {
        super(xmlResponse);
        // Runs right after the superclass receives the XML; parseResponse catches every exception,
        // so a malformed reply never makes this constructor throw.
        parseResponse();
    }

    /**
     * Extrae del XML de respuesta las operaciones y los datos de la consulta,
     * o el código y mensaje de error si el servidor devolvió un nodo "Error".
     */
    private void parseResponse() {

        int operationIndex = 0, index = 0;
        Node retNode;
        String tag;
        // Operations are collected here and published only once the whole loop has finished.
        List<RedCLSTransactionData> _temp = new ArrayList<RedCLSTransactionData>();
        RedCLSTransactionData _movement;

        // Get the document builder (XMLParser)
        DocumentBuilderFactory dbFactory = null;
        DocumentBuilder dBuilder = null;
        Document doc = null;
        Element docEle = null;
        NodeList nodeList = null, nodeList1 = null, nodeList2 = null;

        // Disables external general and parameter entities so the parser does not load them; a
        // parser that rejects these features still goes on with its defaults.
        dbFactory = DocumentBuilderFactory.newInstance();
        try {
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
            // The parser does not support these features
        }

        try {
            dBuilder = dbFactory.newDocumentBuilder();
            // getBytes() encodes with the platform default charset, and the parser then reads
            // those bytes back according to the XML declaration or its own default.
            InputStream istream = new ByteArrayInputStream(getResponse().getBytes());
            doc = dBuilder.parse(istream);
            docEle = doc.getDocumentElement();
            // getElementsByTagName searches all descendants in document order, so operacion
            // elements at any depth are collected; a reply with two of them yields a list of two
            // entries.
            nodeList = docEle.getElementsByTagName("operacion");
            if (nodeList != null) {
                for (operationIndex = 0; operationIndex < nodeList.getLength(); operationIndex++) {
                    _movement = new RedCLSTransactionData();
                    // Only direct children are checked; text nodes report the name #text and match
                    // no branch, so they are skipped.
                    nodeList1 = nodeList.item(operationIndex).getChildNodes();
                    if (nodeList1 != null) {
                        for (index = 0; index < nodeList1.getLength(); index++) {
                            retNode = nodeList1.item(index);
                            tag = retNode.getNodeName();
                            // If a tag appears twice inside one operacion, the later value
                            // overwrites the earlier one.
                            if (tag.equalsIgnoreCase(TYPE)) {
                                _movement.setType(RedCLSXmlParser.secureGetNodeValue(retNode));
                            } else if (tag.equalsIgnoreCase(CARD)) {
                                _movement.setCard(RedCLSXmlParser.secureGetNodeValue(retNode));
                            } else if (tag.equalsIgnoreCase(EXPIRATION)) {
                                _movement.setExpiration(RedCLSXmlParser.secureGetNodeValue(retNode));
                            } else if (tag.equalsIgnoreCase(AMOUNT)) {
                                _movement.setAmount(RedCLSXmlParser.secureGetNodeValue(retNode));
                            } else if (tag.equalsIgnoreCase(CURRENCY)) {
                                _movement.setCurrency(RedCLSXmlParser.secureGetNodeValue(retNode));
                            } else if (tag.equalsIgnoreCase(TERMINAL)) {
                                _movement.setTerminal(RedCLSXmlParser.secureGetNodeValue(retNode));
                            } else if (tag.equalsIgnoreCase(ORDER)) {
                                _movement.setOrder(RedCLSXmlParser.secureGetNodeValue(retNode));
                            } else if (tag.equalsIgnoreCase(IDENTIFIER_RTS)) {
                                _movement.setIdentifierRTS(RedCLSXmlParser.secureGetNodeValue(retNode));
                            } else if (tag.equalsIgnoreCase(OPERATION_DATE)) {
                                _movement.setOperationDate(RedCLSXmlParser.secureGetNodeValue(retNode));
                            } else if (tag.equalsIgnoreCase(RATE_APPLIED)) {
                                _movement.setRateApplied(RedCLSXmlParser.secureGetNodeValue(retNode));
                            } else if (tag.equalsIgnoreCase(STATE)) {
                                _movement.setState(RedCLSXmlParser.secureGetNodeValue(retNode));
                            } else if (tag.equalsIgnoreCase(RESULT)) {
                                _movement.setResult(RedCLSXmlParser.secureGetNodeValue(retNode));
                            } else if (tag.equalsIgnoreCase(RESPONSE_CODE)) {
                                _movement.setResponseCode(RedCLSXmlParser.secureGetNodeValue(retNode));
                            } else if (tag.equalsIgnoreCase(AUTORIZATION_NUM)) {
                                _movement.setAutorizationNumber(RedCLSXmlParser.secureGetNodeValue(retNode));
                            } else if (tag.equalsIgnoreCase(ARC)) {
                                _movement.setArc(RedCLSXmlParser.secureGetNodeValue(retNode));
                            }
                        }
                        // Each operacion adds one entry, even when none of its children matched
                        // and no setter was called.
                        _temp.add(_movement);
                    }
                }
                // The list is stored before the summary is read, so a failure while parsing the
                // summary numbers still keeps the operations.
                setTransactionDataList(_temp);
                nodeList2 = docEle.getChildNodes();
                // getChildNodes also counts text nodes, so whitespace around resultadoConsulta
                // makes the length greater than 1 and sends the reply to the unexpected-structure
                // branch.
                if (nodeList2.getLength() == 1 && nodeList2.item(0).getNodeName().equalsIgnoreCase("resultadoConsulta")) {
                    nodeList1 = nodeList2.item(0).getChildNodes();
                    for (index = 0; index < nodeList1.getLength(); index++) {
                        retNode = nodeList1.item(index);
                        if (retNode.getNodeName().equalsIgnoreCase("numoperaciones")) {
                            // The String overloads use Integer.parseInt, so an empty or
                            // non-numeric value throws and jumps to the catch below; summary
                            // fields that come later in the document then keep -1 or null.
                            setNumTransactions(RedCLSXmlParser.secureGetNodeValue(retNode));
                        } else if (retNode.getNodeName().equalsIgnoreCase("numpagina")) {
                            setPage(RedCLSXmlParser.secureGetNodeValue(retNode));
                        } else if (retNode.getNodeName().equalsIgnoreCase("totalpaginas")) {
                            setTotalPages(RedCLSXmlParser.secureGetNodeValue(retNode));
                        } else if (retNode.getNodeName().equalsIgnoreCase("comercio")) {
                            setMerchant(RedCLSXmlParser.secureGetNodeValue(retNode));
                        } else if (retNode.getNodeName().equalsIgnoreCase("timestamp")) {
                            setTimeStamp(RedCLSXmlParser.secureGetNodeValue(retNode));
                        } else if (retNode.getNodeName().equalsIgnoreCase("firma")) {
                            setSignature(RedCLSXmlParser.secureGetNodeValue(retNode));
                        }
                    }
                } else if (nodeList2.getLength() == 1 && nodeList2.item(0).getNodeName().equalsIgnoreCase("Error")) {
                    // Empty defaults mean missing children still build a message, e.g. only codigo
                    // PAY022 gives "PAY022 :  : ".
                    String _description = "", _message = "", _code = "";
                    nodeList1 = nodeList2.item(0).getChildNodes();
                    for (int j = 0; j < nodeList1.getLength(); j++) {
                        retNode = nodeList1.item(j);
                        if (retNode.getNodeName().equalsIgnoreCase("codigo"))
                            _code = RedCLSXmlParser.secureGetNodeValue(retNode);
                        else if (retNode.getNodeName().equalsIgnoreCase("mensaje"))
                            _message = RedCLSXmlParser.secureGetNodeValue(retNode);
                        else if (retNode.getNodeName().equalsIgnoreCase("descripcion"))
                            _description = RedCLSXmlParser.secureGetNodeValue(retNode);
                    }
                    // Only the exact, case-sensitive code PAY022 gets status 2002; every other
                    // code, including an empty one, gets 1021.
                    if ("PAY022".equals(_code)) {
                        setStatus(2002);
                    } else {
                        setStatus(1021);
                    }
                    // For codigo X1, mensaje M and descripcion D, the KO message becomes "X1 : M :
                    // D".
                    setMsgKO(_code + " : " + _message + " : " + _description);
                } else {
                    // Neither a summary nor an Error element: the problem is only logged and the
                    // inherited status and message are left as they were.
                    Log.e(className, "Unexpected structure in XML");
                }
            }
        } catch (Exception e) {
            // Parse errors are only logged; status and KO message keep whatever was set before,
            // and any fields already stored remain.
            Log.e(className, "Exception in parse response");
            e.getLocalizedMessage();
        }

    }

    /**
     * <b>MÉTODO PARA CAPTURAR VALORES DE OBJETOS "parcelable"</b><br>
     * Extrae los valores y establece los valores en sus correspondientes propiedades de los objetos pasados
     * a través de las interfaces de parcelabe
     * @param in parcel de origen
     */
    private void readFromParcel(final Parcel in) {
        // readList appends into an existing list, so a fresh empty list is stored first and then
        // filled through the getter.
        setTransactionDataList(new ArrayList<RedCLSTransactionData>());
        // Elements are rebuilt with this class's class loader.
        in.readList(getTransactionDataList(), RedCLSDateQueryResponse.class.getClassLoader());
        setNumTransactions(in.readInt());
        setPage(in.readInt());
        setTotalPages(in.readInt());
        setMerchant(in.readString());
        setTimeStamp(in.readString());
        setSignature(in.readString());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * @return Get the merchant name
     */
    public String getMerchant() {
        return merchant;
    }

    /**
     * @return Get a movement number
     */
    public int getNumTransactions() {
        return numTransactions;
    }

    /**
     * @return Get a page
     */
    public int getPage() {
        return page;
    }

    /**
     * @return Get the signature
     */
    protected String getSignature() {
        return signature;
    }

    /**
     * @return Get a time stamp
     */
    protected String getTimeStamp() {
        return timeStamp;
    }

    /**
     * @return The number of pages
     */
    public int getTotalPages() {
        return totalPages;
    }

    /**
     * @return the transactionDataList
     */
    public List<RedCLSTransactionData> getTransactionDataList() {
        return transactionDataList;
    }

    /**
     * @param _merchant the merchant to set
     */
    protected void setMerchant(String _merchant) {
        this.merchant = _merchant;
    }

    /**
     * @param _numTransactions the numTransactions to set
     */
    protected void setNumTransactions(int _numTransactions) {
        this.numTransactions = _numTransactions;
    }

    /**
     * Used by parseResponse; throws NumberFormatException for null, empty or non-numeric text such
     * as "12a".
     */
    protected void setNumTransactions(String _numTransactions) {
        this.numTransactions = Integer.parseInt(_numTransactions);
    }

    /**
     * @param _page the page to set
     */
    protected void setPage(int _page) {
        this.page = _page;
    }

    protected void setPage(String _page) {
        this.page = Integer.parseInt(_page);
    }

    /**
     * @param _signature the signature to set
     */
    protected void setSignature(String _signature) {
        this.signature = _signature;
    }

    /**
     * @param _timeStamp the timeStamp to set
     */
    protected void setTimeStamp(String _timeStamp) {
        this.timeStamp = _timeStamp;
    }

    /**
     * @param _totalPages The number of pages
     */
    protected void setTotalPages(int _totalPages) {
        this.totalPages = _totalPages;
    }

    protected void setTotalPages(String _totalPages) {
        this.totalPages = Integer.parseInt(_totalPages);
    }

    /**
     * @param _transactionDataList the transactionDataList to set
     */
    protected void setTransactionDataList(List<RedCLSTransactionData> _transactionDataList) {
        this.transactionDataList = _transactionDataList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The inherited fields are written first; readFromParcel reads these same fields right
        // after super(in), in the same order, so any change here must be mirrored there.
        super.writeToParcel(dest, flags);
        dest.writeList(getTransactionDataList());
        dest.writeInt(getNumTransactions());
        dest.writeInt(getPage());
        dest.writeInt(getTotalPages());
        dest.writeString(getMerchant());
        dest.writeString(getTimeStamp());
        dest.writeString(getSignature());
    }

}
