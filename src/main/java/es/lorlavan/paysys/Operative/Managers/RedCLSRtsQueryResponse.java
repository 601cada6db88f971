/*
 * Holds the reply to an RTS query: the string constructor parses the server's XML into one
 * RedCLSTransactionData plus paging and signing header fields, and the Parcelable methods carry
 * them between processes. parseResponse makes two independent passes over the same document. First
 * it searches the whole tree for a single operacion element to fill the transaction data. Then it
 * checks whether the document element's only child is resultadoConsulta, for the header, or Error,
 * for a failure that sets status and msgKO. Header counts arrive as text and are converted by the
 * String overloads of the setters; any exception sets status 1021 and puts the exception message
 * in msgKO.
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * La respuesta de una petici&oacute;n de consulta de RTS viene a trav&eacute;s de los campos de la respuesta.
 *
 */

public class RedCLSRtsQueryResponse extends RedCLSGenericOperativeResponse implements Parcelable {

    /**
     * Uses the runtime class name, so a subclass instance logs under its own name.
     */
    private final String logTag = this.getClass().getName();
    /**
     * Stays null unless exactly one operacion element is found.
     */
    private RedCLSTransactionData transactionData = null;
    /**
     * -1 marks a count that was not received: these keep -1 when the header lacks the element or
     * parsing stops before reaching it.
     */
    private int numTransactions = -1;
    private int page = -1;
    private int totalPages = -1;
    private String merchant = null;
    private String timeStamp = null;
    private String signature = null;

    protected RedCLSRtsQueryResponse(String genericResponse) {

        super(genericResponse);
        // parseResponse reads getResponse(), so it runs only after the superclass constructor has
        // finished.
        this.parseResponse();

    }

    protected RedCLSRtsQueryResponse(RedCLSProcesoErroneoException exception) {

        // Built from a failure with no parsing, so the fields keep their defaults of null and -1.
        super(exception);

    }

    protected RedCLSRtsQueryResponse(Parcel parcel) {

        // The superclass reads its data first, matching writeToParcel, which writes the
        // superclass's data before this class's fields.
        super(parcel);
        this.readFromParcel(parcel);

    }

    protected RedCLSRtsQueryResponse() {

        super();
    }

    private void parseResponse() {

        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        Document document;
        try {

            String response = this.getResponse();
            builder = builderFactory.newDocumentBuilder();
            // getBytes() encodes the text with the platform default charset before parsing.
            document = builder.parse(new ByteArrayInputStream(response.getBytes()));
            Element docEle = document.getDocumentElement();

            // Parsing the body / operation
            NodeList body = docEle.getElementsByTagName("operacion");
            // This object is filled locally and assigned to the field only after the operacion
            // element has been read; a reply without that element leaves transactionData null.
            RedCLSTransactionData transactionData = new RedCLSTransactionData();

            // getElementsByTagName matches the exact name at any depth below the document element.
            // Zero or several matches skip the transaction data and only log.
            if (body.getLength() == 1) {
                NodeList transactions = body.item(0).getChildNodes();

                // Child names are compared ignoring case; unknown names and text nodes are
                // skipped, and a repeated name overwrites the earlier value.
                for (int i = 0; i < transactions.getLength(); i++) {

                    Node aux = transactions.item(i);

                    if (aux.getNodeName().equalsIgnoreCase("tipoOper")) {
                        transactionData.setType(RedCLSXmlParser.secureGetNodeValue(aux));
                    } else if (aux.getNodeName().equalsIgnoreCase("tarjeta")) {
                        transactionData.setCard(RedCLSXmlParser.secureGetNodeValue(aux));
                    } else if (aux.getNodeName().equalsIgnoreCase("caducidad")) {
                        transactionData.setExpiration(RedCLSXmlParser.secureGetNodeValue(aux));
                    } else if (aux.getNodeName().equalsIgnoreCase("importe")) {
                        transactionData.setAmount(RedCLSXmlParser.secureGetNodeValue(aux));
                    } else if (aux.getNodeName().equalsIgnoreCase("moneda")) {
                        transactionData.setCurrency(RedCLSXmlParser.secureGetNodeValue(aux));
                    } else if (aux.getNodeName().equalsIgnoreCase("terminal")) {
                        transactionData.setTerminal(RedCLSXmlParser.secureGetNodeValue(aux));
                    } else if (aux.getNodeName().equalsIgnoreCase("pedido")) {
                        transactionData.setOrder(RedCLSXmlParser.secureGetNodeValue(aux));
                    } else if (aux.getNodeName().equalsIgnoreCase("identificadorRTS")) {
                        transactionData.setIdentifierRTS(RedCLSXmlParser.secureGetNodeValue(aux));
                    } else if (aux.getNodeName().equalsIgnoreCase("fechaOperacion")) {
                        transactionData.setOperationDate(RedCLSXmlParser.secureGetNodeValue(aux));
                    } else if (aux.getNodeName().equalsIgnoreCase("tipoTasaAplicada")) {
                        transactionData.setRateApplied(RedCLSXmlParser.secureGetNodeValue(aux));
                    } else if (aux.getNodeName().equalsIgnoreCase("estado")) {
                        transactionData.setState(RedCLSXmlParser.secureGetNodeValue(aux));
                    } else if (aux.getNodeName().equalsIgnoreCase("resultado")) {
                        transactionData.setResult(RedCLSXmlParser.secureGetNodeValue(aux));
                    } else if (aux.getNodeName().equalsIgnoreCase("codigoRespuesta")) {
                        transactionData.setResponseCode(RedCLSXmlParser.secureGetNodeValue(aux));
                    } else if (aux.getNodeName().equalsIgnoreCase("numAutorizacion")) {
                        transactionData.setAutorizationNumber(RedCLSXmlParser.secureGetNodeValue(aux));
                    } else if (aux.getNodeName().equalsIgnoreCase("ARC")) {
                        transactionData.setArc(RedCLSXmlParser.secureGetNodeValue(aux));
                    }

                }

                this.setTransactionData(transactionData);

            } else {
                // Only logs; parsing continues with the header pass, so the header can still be
                // read.
                Log.e(this.logTag, "No se ha encontrado el nodo \"operacion\" en la respuesta del servidor, el identificador RTS puede no ser correcto.");
            }

            // Parsing the head
            Node root = docEle;
            // The header pass does not depend on the body pass. Because text nodes count as
            // children, the single-child check fails if whitespace surrounds the child element.
            NodeList pagepetition = root.getChildNodes();

            if (pagepetition.getLength() == 1 && pagepetition.item(0).getNodeName().equalsIgnoreCase("resultadoConsulta")) {

                NodeList payload = pagepetition.item(0).getChildNodes();
                // numoperaciones, numpagina and totalpaginas go through Integer.parseInt. For
                // example, "3" gives 3, but "3 " throws NumberFormatException, which jumps to the
                // catch and abandons the remaining children.
                for (int i = 0; i < payload.getLength(); i++) {

                    Node aux = payload.item(i);

                    if (aux.getNodeName().equalsIgnoreCase("numoperaciones")) {
                        this.setNumTransactions(RedCLSXmlParser.secureGetNodeValue(aux));
                    } else if (aux.getNodeName().equalsIgnoreCase("numpagina")) {
                        this.setPage(RedCLSXmlParser.secureGetNodeValue(aux));
                    } else if (aux.getNodeName().equalsIgnoreCase("totalpaginas")) {
                        this.setTotalPages(RedCLSXmlParser.secureGetNodeValue(aux));
                    } else if (aux.getNodeName().equalsIgnoreCase("comercio")) {
                        this.setMerchant(RedCLSXmlParser.secureGetNodeValue(aux));
                    } else if (aux.getNodeName().equalsIgnoreCase("timestamp")) {
                        this.setTimeStamp(RedCLSXmlParser.secureGetNodeValue(aux));
                    } else if (aux.getNodeName().equalsIgnoreCase("firma")) {
                        this.setSignature(RedCLSXmlParser.secureGetNodeValue(aux));
                    }

                }

            } else {

                if (pagepetition.getLength() == 1 && pagepetition.item(0).getNodeName().equalsIgnoreCase("Error")) {

                    // Error reply: codigo, mensaje and descripcion are collected, and each stays
                    // an empty string if absent.
                    NodeList error = pagepetition.item(0).getChildNodes();
                    String errorCode = "";
                    String description = "";
                    String errorDescription = "";

                    for (int i = 0; i < error.getLength(); i++) {

                        Node aux = error.item(i);

                        if (aux.getNodeName().equalsIgnoreCase("codigo")) {
                            errorCode = RedCLSXmlParser.secureGetNodeValue(aux);
                        } else if (aux.getNodeName().equalsIgnoreCase("mensaje")) {
                            errorDescription = RedCLSXmlParser.secureGetNodeValue(aux);
                        } else if (aux.getNodeName().equalsIgnoreCase("descripcion")) {
                            description = RedCLSXmlParser.secureGetNodeValue(aux);
                        }

                    }

                    // Example: codigo PAY022 sets status 2002; any other code, including the empty
                    // one when codigo is absent, sets 1021.
                    if ("PAY022".equals(errorCode)) {
                        this.setStatus(2002);
                    } else {
                        this.setStatus(1021);
                    }

                    // Example: codigo X, mensaje M and descripcion D give "X : M : D"; without
                    // codigo the message becomes " : M : D".
                    this.setMsgKO(errorCode + " : " + errorDescription + " : " + description);

                } else {

                    // Only logs; status and msgKO are left unchanged on this path.
                    Log.e(this.logTag, "Unexpected structure in XML");

                }

            }

        } catch (Exception e) {

            // Any exception forces status 1021, even if the transaction data was already set. The
            // exception's message becomes msgKO.
            Log.e(this.logTag, "Exception in parse response");
            this.setStatus(1021);
            this.setMsgKO(e.getLocalizedMessage());
        }

    }

    /**
     * Extra import variables
     */
    protected static final String TYPE = "tipoOper";
    /**
     * These constants repeat the tag names matched in the body pass, but parseResponse compares
     * against its own literals, so changing a constant does not change parsing.
     */
    protected static final String CARD = "tarjeta";
    protected static final String EXPIRATION = "caducidad";
    protected static final String AMOUNT = "importe";
    protected static final String CURRENCY = "moneda";
    protected static final String TERMINAL = "terminal";
    protected static final String ORDER = "pedido";
    protected static final String IDENTIFIER_RTS = "identificadorRTS";
    protected static final String OPERATION_DATE = "fechaOperacion";
    protected static final String RATE_APPLIED = "tipoTasaAplicada";
    protected static final String STATE = "estado";
    protected static final String RESULT = "resultado";
    protected static final String RESPONSE_CODE = "codigoRespuesta";
    protected static final String AUTORIZATION_NUM = "numAutorizacion";
    protected static final String ARC = "ARC";

    private void readFromParcel(Parcel in) {

        // Read order mirrors writeToParcel: the transaction data, three ints, then three strings,
        // all after the superclass's data. RedCLSTransactionData's class loader lets
        // readParcelable locate that type's creator.
        this.setTransactionData(in.<RedCLSTransactionData>readParcelable(RedCLSTransactionData.class.getClassLoader()));
        this.setNumTransactions(in.readInt());
        this.setPage(in.readInt());
        this.setTotalPages(in.readInt());
        this.setMerchant(in.readString());
        this.setTimeStamp(in.readString());
        this.setSignature(in.readString());

    }

    /**
     * Android's Parcelable mechanism reads this static field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<RedCLSRtsQueryResponse> CREATOR = new RedCLSRtsQueryResponseCreator();

    @Override
    public int describeContents() {

        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Standard getters
     */

    public String getMerchant() {

        return this.merchant;
    }

    public int getNumTransactions() {

        return this.numTransactions;
    }

    public int getPage() {

        return this.page;
    }

    /**
     * The signature and timestamp are readable only within this package and subclasses, unlike the
     * public paging getters.
     */
    protected String getSignature() {

        return this.signature;
    }

    protected String getTimeStamp() {

        return this.timeStamp;
    }

    public int getTotalPages() {

        return this.totalPages;
    }

    public RedCLSTransactionData getTransactionData() {

        return this.transactionData;
    }

    protected void setMerchant(String merchant) {

        this.merchant = merchant;
    }

    /**
     * The int overloads serve readFromParcel; the String overloads serve parseResponse.
     */
    protected void setNumTransactions(int numTransactions) {

        this.numTransactions = numTransactions;
    }

    /**
     * Integer.parseInt throws NumberFormatException for text that is not a plain integer; inside
     * parseResponse that exception becomes status 1021.
     */
    protected void setNumTransactions(String numTransactions) {

        this.numTransactions = Integer.parseInt(numTransactions);
    }

    protected void setPage(int page) {

        this.page = page;
    }

    /**
     * Same conversion and failure behaviour as setNumTransactions(String).
     */
    protected void setPage(String page) {

        this.page = Integer.parseInt(page);
    }

    protected void setSignature(String signature) {

        this.signature = signature;
    }

    protected void setTimeStamp(String timeStamp) {

        this.timeStamp = timeStamp;
    }

    protected void setTotalPages(int totalPages) {

        this.totalPages = totalPages;
    }

    /**
     * Same conversion and failure behaviour as setNumTransactions(String).
     */
    protected void setTotalPages(String totalPages) {

        this.totalPages = Integer.parseInt(totalPages);
    }

    protected void setTransactionData(RedCLSTransactionData transactionData) {

        this.transactionData = transactionData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);

        // writeParcelable writes a null marker for a missing transaction, and readParcelable
        // returns null for it, so the absence survives the round trip.
        dest.writeParcelable(this.getTransactionData(), flags);
        // The counts are written as they are, so an unreceived -1 is restored as -1.
        dest.writeInt(this.getNumTransactions());
        dest.writeInt(this.getPage());
        dest.writeInt(this.getTotalPages());
        dest.writeString(this.getMerchant());
        dest.writeString(this.getTimeStamp());
        dest.writeString(this.getSignature());
    }
}
