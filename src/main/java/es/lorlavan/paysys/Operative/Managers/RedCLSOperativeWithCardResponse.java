/*
 * Builds the result of a card payment operation either from an XML response or from a Parcel. The
 * string constructor stores the raw response through the base class, creates a fresh
 * RedCLSTransactionData with PIN authentication set to false, and then parses the single
 * ResultadoOperacion element, mapping each known child tag to a setter on the transaction data.
 * DCC tags go to a RedCLSDccSelectionData that is created on first use. Parse errors are only
 * logged. Parcelling writes the base fields and then the transaction data, and the Parcel
 * constructor reads them back in that same order.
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
 * <p>This class defines the responses obtained when a card operation for processing a payment
 * request had been performed.</p>
 */
public class RedCLSOperativeWithCardResponse extends RedCLSGenericOperativeResponse implements
        Parcelable {

    /**
     * The name of the actual class, used for printing any Log Message.
     */
    private final String className = getClass().getName();
    /**
     * This field stores the data about the transaction.
     */
    private RedCLSTransactionData transactionData = null;
    /**
     * The <code>Creator</code> builder for creating new instances of <code>RedCLSOperativeWithCardResponse</code>.
     */
    public static final Parcelable.Creator<RedCLSOperativeWithCardResponse> CREATOR =
            new Creator<RedCLSOperativeWithCardResponse>() {

                // Delegates to the Parcel constructor, which reads the base fields before the
                // transaction data.
                @Override
                public RedCLSOperativeWithCardResponse createFromParcel(Parcel source) {
                    return new RedCLSOperativeWithCardResponse(source);
                }

                @Override
                public RedCLSOperativeWithCardResponse[] newArray(int size) {
                    // Returns an array of nulls sized as asked, as the Parcelable contract
                    // expects.
                    return new RedCLSOperativeWithCardResponse[size];
                }
            };

    /**
     * This method constructs the response from the parcelled data.
     *
     * @param source The Parcel whence the data are read.
     */
    protected RedCLSOperativeWithCardResponse(Parcel source) {
        // The base fields must be read first because writeToParcel writes them first; swapping
        // these calls would misread every value.
        super(source);
        readFromParcel(source);
    }

    /**
     * This method constructs the response from the Xml String with the transaction result.
     *
     * @param response The Xml String with the data of the transaction.
     */
    protected RedCLSOperativeWithCardResponse(String response) {
        // The base constructor sets status to OK and stores the XML, which parseResponse then
        // reads through getResponse, so it must run first.
        super(response);
        // Every parsing branch calls getTransactionData, so the object must exist before parsing
        // or each tag would throw NullPointerException.
        setTransactionData(new RedCLSTransactionData());
        // This false default stays unless an AutenticadoPorPin tag replaces it.
        getTransactionData().setPinAuthenticated(false);
        parseResponse();
    }

    /**
     * The empty constructor for this class. Only can be used internally.
     */
    protected RedCLSOperativeWithCardResponse() {
        // transactionData stays null here, so getTransactionData returns null until a value is
        // set.
        super();
    }

    /**
     * This constructor creates a response indicating the failure of the operation.
     *
     * @param e The exception thrown during the process.
     */
    protected RedCLSOperativeWithCardResponse(RedCLSProcesoErroneoException e) {
        // Only the base error fields are filled; transactionData stays null, so callers should
        // check the status before reading it.
        super(e);
    }

    /**
     * A method which parses the Xml string obtained by the cards operations and store
     * it internally into the object.
     */
    private void parseResponse() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;

        try {
            builder = factory.newDocumentBuilder();
            // A null response throws here and ends up in the catch below, leaving the transaction
            // data with only its PIN default.
            Document document = builder.parse(new ByteArrayInputStream(getResponse().getBytes()));
            Element rootElement = document.getDocumentElement();
            // getElementsByTagName searches all descendants of the root and matches the name
            // exactly, while the child tags below are compared ignoring case.
            NodeList resultsOp = rootElement.getElementsByTagName("ResultadoOperacion");
            int resultsSize = resultsOp.getLength();
            // With zero or several ResultadoOperacion elements nothing is parsed and nothing is
            // logged.
            if(resultsSize == 1) {
                NodeList detail = resultsOp.item(0).getChildNodes();
                // Only direct children are examined. Whitespace text nodes are named "#text",
                // match no tag and are skipped, and a repeated tag overwrites the value set by an
                // earlier one.
                for(int i = 0; i < detail.getLength(); i++) {
                    Node actualNode = detail.item(i);
                    if(actualNode.getNodeName().equalsIgnoreCase("TipoPago")) {
                        String value = RedCLSXmlParser.secureGetNodeValue(actualNode);
                        // PAGO, in any case, is stored as "Autorizacion"; any other value is
                        // stored unchanged.
                        if(value.equalsIgnoreCase("PAGO")) {
                            getTransactionData().setType("Autorizacion");
                        }
                        else {
                            getTransactionData()
                                    .setType(RedCLSXmlParser.secureGetNodeValue(actualNode));
                        }
                    }
                    else if(actualNode.getNodeName().equalsIgnoreCase("Importe")) {
                        getTransactionData()
                                .setAmount(RedCLSXmlParser.secureGetNodeValue(actualNode));
                    }
                    else if(actualNode.getNodeName().equalsIgnoreCase("Moneda")) {
                        getTransactionData()
                                .setCurrency(RedCLSXmlParser.secureGetNodeValue(actualNode));
                    }
                    else if(actualNode.getNodeName().equalsIgnoreCase("Tarjeta")
                            || actualNode.getNodeName().equalsIgnoreCase("TarjetaComercioRecibo")) {
                        // Tarjeta and TarjetaComercioRecibo both set the card, so whichever
                        // appears later in the document wins.
                        getTransactionData()
                                .setCard(RedCLSXmlParser.secureGetNodeValue(actualNode));
                    }
                    else if(actualNode.getNodeName().equalsIgnoreCase("MarcaTarjeta")) {
                        getTransactionData()
                                .setCardType(RedCLSXmlParser.secureGetNodeValue(actualNode));
                    }
                    else if(actualNode.getNodeName().equalsIgnoreCase("PaisTarjeta")) {
                        getTransactionData()
                                .setCardCountry(RedCLSXmlParser.secureGetNodeValue(actualNode));
                    }
                    else if(actualNode.getNodeName().equalsIgnoreCase("Caducidad")) {
                        getTransactionData()
                                .setExpiration(RedCLSXmlParser.secureGetNodeValue(actualNode));
                    }
                    else if(actualNode.getNodeName().equalsIgnoreCase("Pedido")) {
                        getTransactionData()
                                .setOrder(RedCLSXmlParser.secureGetNodeValue(actualNode));
                    }
                    else if(actualNode.getNodeName().equalsIgnoreCase("IdentificadorRTS")) {
                        getTransactionData()
                                .setIdentifierRTS(RedCLSXmlParser.secureGetNodeValue(actualNode));
                    }
                    else if(actualNode.getNodeName().equalsIgnoreCase("Factura")) {
                        getTransactionData()
                                .setInvoice(RedCLSXmlParser.secureGetNodeValue(actualNode));
                    }
                    else if(actualNode.getNodeName().equalsIgnoreCase("FechaOperacion")) {
                        getTransactionData()
                                .setOperationDate(RedCLSXmlParser.secureGetNodeValue(actualNode));
                    }
                    else if(actualNode.getNodeName().equalsIgnoreCase("TitularTarjeta")) {
                        getTransactionData()
                                .setCardHolder(RedCLSXmlParser.secureGetNodeValue(actualNode));
                    }
                    else if(actualNode.getNodeName().equalsIgnoreCase("Estado")) {
                        getTransactionData()
                                .setState(RedCLSXmlParser.secureGetNodeValue(actualNode));
                    }
                    else if(actualNode.getNodeName().equalsIgnoreCase("Resultado")) {
                        getTransactionData()
                                .setResult(RedCLSXmlParser.secureGetNodeValue(actualNode));
                    }
                    else if(actualNode.getNodeName().equalsIgnoreCase("CodigoRespuesta")) {
                        // CodigoRespuesta is what fills the authorization number.
                        getTransactionData()
                                .setAutorizationNumber(RedCLSXmlParser.secureGetNodeValue(actualNode));
                    }
                    else if(actualNode.getNodeName().equalsIgnoreCase("OperacionEMV")) {
                        getTransactionData()
                                .setEmvOperation(RedCLSXmlParser.secureGetNodeValue(actualNode));
                    }
                    else if(actualNode.getNodeName().equalsIgnoreCase("ResVerificacion")) {
                        getTransactionData()
                                .setResVerification(RedCLSXmlParser.secureGetNodeValue(actualNode));
                    }
                    else if(actualNode.getNodeName().equalsIgnoreCase("ContTrans")) {
                        getTransactionData()
                                .setContTrans(RedCLSXmlParser.secureGetNodeValue(actualNode));
                    }
                    else if(actualNode.getNodeName().equalsIgnoreCase("SecTarjeta")) {
                        getTransactionData()
                                .setSecTarjeta(RedCLSXmlParser.secureGetNodeValue(actualNode));
                    }
                    else if(actualNode.getNodeName().equalsIgnoreCase("IdApp")) {
                        getTransactionData()
                                .setIdApp(RedCLSXmlParser.secureGetNodeValue(actualNode));
                    }
                    else if(actualNode.getNodeName().equalsIgnoreCase("EtiquetaApp")) {
                        getTransactionData()
                                .setLabelApp(RedCLSXmlParser.secureGetNodeValue(actualNode));
                    }
                    else if(actualNode.getNodeName().equalsIgnoreCase("AutenticadoPorPin")) {
                        // This goes through the String overload of setPinAuthenticated, replacing
                        // the false set in the constructor.
                        getTransactionData()
                                .setPinAuthenticated(RedCLSXmlParser.secureGetNodeValue(actualNode));
                    }
                    else if(actualNode.getNodeName().equalsIgnoreCase("ARC")) {
                        getTransactionData().setArc(RedCLSXmlParser.secureGetNodeValue(actualNode));
                    } else if(actualNode.getNodeName().equalsIgnoreCase(RedCLSDccSelectionData
                            .ORIGINAL_AMOUNT)) {
                        // DCC data is only created when a DCC tag appears, so non-DCC responses
                        // never create it here.
                        getOrCreateDccSelectionData()
                                .setOriginalAmount(RedCLSXmlParser.secureGetNodeValue(actualNode));
                    }  else if(actualNode.getNodeName().equalsIgnoreCase(RedCLSDccSelectionData
                            .ORIGINAL_CURRENCY)) {
                        getOrCreateDccSelectionData()
                                .setOriginalCurrency(RedCLSXmlParser.secureGetNodeValue
                                        (actualNode));
                    }  else if(actualNode.getNodeName().equalsIgnoreCase(RedCLSDccSelectionData
                            .CURRENCY_CHANGE_AMOUNT)) {
                        // This String overload runs Float.parseFloat: "12.50" becomes 12.5f, but
                        // non-numeric or null text throws, jumping to the catch and skipping every
                        // later child tag.
                        getOrCreateDccSelectionData()
                                .setCurrencyChangeAmount(RedCLSXmlParser.secureGetNodeValue
                                        (actualNode));
                    }  else if(actualNode.getNodeName().equalsIgnoreCase(RedCLSDccSelectionData
                            .CURRENCY_CHANGE_CODE)) {
                        getOrCreateDccSelectionData()
                                .setCurrencyChangeCode(RedCLSXmlParser.secureGetNodeValue
                                        (actualNode));
                    }  else if(actualNode.getNodeName().equalsIgnoreCase(RedCLSDccSelectionData
                            .CURRENCY_CHANGE_NAME)) {
                        getOrCreateDccSelectionData()
                                .setCurrencyChangeName(RedCLSXmlParser.secureGetNodeValue
                                        (actualNode));
                    }  else if(actualNode.getNodeName().equalsIgnoreCase(RedCLSDccSelectionData
                            .CURRENCY_CHANGE_SYMBOL)) {
                        getOrCreateDccSelectionData()
                                .setCurrencyChangeSymbol(RedCLSXmlParser.secureGetNodeValue
                                        (actualNode));
                    }  else if(actualNode.getNodeName().equalsIgnoreCase(RedCLSDccSelectionData
                            .PERCENTAGE_COMMISSION)) {
                        getOrCreateDccSelectionData()
                                .setPercentageCommission(RedCLSXmlParser.secureGetNodeValue
                                        (actualNode));
                    }  else if(actualNode.getNodeName().equalsIgnoreCase(RedCLSDccSelectionData
                            .CURRENCY_RATE_WITH_COMMISSION)) {
                        getOrCreateDccSelectionData()
                                .setCurrencyRateWithCommission(RedCLSXmlParser.secureGetNodeValue
                                        (actualNode));
                    }  else if(actualNode.getNodeName().equalsIgnoreCase(RedCLSDccSelectionData
                            .CURRENCY_RATE_WITH_OUT_COMMISSION)) {
                        getOrCreateDccSelectionData()
                                .setCurrencyRateWithOutCommission(RedCLSXmlParser.secureGetNodeValue
                                        (actualNode));
                    }  else if(actualNode.getNodeName().equalsIgnoreCase(RedCLSDccSelectionData
                            .NAME_ENT_TERM_ACT)) {
                        getOrCreateDccSelectionData()
                                .setNameEntTermAct(RedCLSXmlParser.secureGetNodeValue
                                        (actualNode));
                    }
                }
            }
        }
        catch(Exception e) {
            // Only logged; the status set to OK by the constructor is kept even when parsing fails
            // part way.
            Log.e(className, "Exception in parse response: " + e.getLocalizedMessage());
        }

    }

    /**
     * This method read all the data from the parcel and stores internally into the object.
     *
     * @param source The Parcel whence the data are read.
     */
    private void readFromParcel(Parcel source) {
        // The class loader of RedCLSTransactionData lets the Parcel instantiate that class; a null
        // written by writeToParcel comes back as null.
        setTransactionData(source.<RedCLSTransactionData>readParcelable(
                RedCLSTransactionData.class.getClassLoader()));
    }

    /**
     * This method returns the {@link RedCLSDccSelectionData} of the transaction, creating it
     * first when there is none.
     */
    private RedCLSDccSelectionData getOrCreateDccSelectionData() {
        // Requires transactionData to be non-null, which the string constructor ensures before
        // parsing starts.
        if(getTransactionData().getDccSelectionData() == null) {
            getTransactionData().setDccSelectionData(new RedCLSDccSelectionData());
        }
        return getTransactionData().getDccSelectionData();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * This method returns the data of the transaction performed.
     *
     * @return The data of the transaction performed.
     */
    public RedCLSTransactionData getTransactionData() {
        // Null for instances built by the empty or the exception constructor.
        return transactionData;
    }

    /**
     * This method stores the data of the transaction performed.
     *
     * @param transactionData The data of the transaction performed.
     */
    protected void setTransactionData(RedCLSTransactionData transactionData) {
        this.transactionData = transactionData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the base fields first, so they are written first too.
        super.writeToParcel(dest, flags);
        // writeParcelable records the class along with the contents so readParcelable can rebuild
        // it; a null value is allowed.
        dest.writeParcelable(transactionData, flags);
    }
}
