/*
 * Holds the outcome of a refund request: the string constructor parses the server's XML reply into
 * twelve string fields, and the Parcelable methods carry those fields between processes.
 * parseResponse follows a fixed path: the document element, then its single comunicacionContable
 * child, then that child's single resultadoComunicacion child, whose recognised children are
 * copied into the matching setters. If the document element's only child is instead Error, the
 * parser sets status and msgKO on the superclass. writeToParcel and readFromParcel must handle the
 * twelve fields in the same order, each after the superclass's own data.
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

public class RedCLSRefundResponse extends RedCLSGenericOperativeResponse implements Parcelable {

    /**
     * Android's Parcelable mechanism reads this static field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<RedCLSRefundResponse> CREATOR = new RedCLSRefundResponseCreator();
    /**
     * Uses the runtime class name, so a subclass instance logs under its own name.
     */
    private String logTag = this.getClass().getName();
    /**
     * The fields start null and stay null when the reply lacks the element, with the exception or
     * no-argument constructors, or when parsing fails before reaching it.
     */
    private String amount = null;
    private String currency = null;
    private String merchant = null;
    private String terminal = null;
    private String order = null;
    private String invoice = null;
    private String identifierRTS = null;
    private String cardType = null;
    private String baseOrder = null;
    private String operationDate = null;
    private String state = null;
    private String result = null;

    /**
     * Constructor from parcel
     *
     * @param parcel
     */
    protected RedCLSRefundResponse(Parcel parcel) {

        // The superclass reads its data first because writeToParcel writes the superclass's data
        // before this class's twelve strings; readFromParcel then continues from the right
        // position.
        super(parcel);
        this.readFromParcel(parcel);

    }

    protected RedCLSRefundResponse(RedCLSProcesoErroneoException exception) {

        // Built from a failure; no XML is parsed, so every refund field remains null.
        super(exception);

    }

    protected RedCLSRefundResponse(String s) {

        super(s);

        // parseResponse reads getResponse(), so it runs only after the superclass constructor has
        // finished.
        this.parseResponse();

    }

    protected RedCLSRefundResponse() {

        super();
    }

    /**
     * Parses the response
     */
    private void parseResponse() {

        // Any exception from here on is caught at the bottom and only logged: a parser setup
        // error, malformed XML, or a null response failing at getBytes().
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        Document document;
        try {
            String response = this.getResponse();
            builder = builderFactory.newDocumentBuilder();
            // getBytes() encodes the text with the platform default charset before parsing.
            document = builder.parse(new ByteArrayInputStream(response.getBytes()));
            Element docEle = document.getDocumentElement();
            // getChildNodes includes text nodes, so the single-child checks below match only when
            // no whitespace surrounds the child element. An indented reply has more than one child
            // and reaches the final else.
            NodeList root = docEle.getChildNodes();

            if (root.getLength() == 1 && root.item(0).getNodeName().equalsIgnoreCase("comunicacionContable")) {

                NodeList pagepetition = root.item(0).getChildNodes();

                if (pagepetition.getLength() == 1 && pagepetition.item(0).getNodeName().equalsIgnoreCase("resultadoComunicacion")) {

                    NodeList payload = pagepetition.item(0).getChildNodes();

                    // Children are matched by name, ignoring case; unknown names and text nodes
                    // fall through every branch. If a name repeats, the later value overwrites the
                    // earlier one.
                    for (int i = 0; i < payload.getLength(); i++) {

                        Node aux = payload.item(i);

                        if (aux.getNodeName().equalsIgnoreCase("importe")) {
                            this.setAmount(RedCLSXmlParser.secureGetNodeValue(aux));
                        } else if (aux.getNodeName().equalsIgnoreCase("moneda")) {
                            this.setCurrency(RedCLSXmlParser.secureGetNodeValue(aux));
                        } else if (aux.getNodeName().equalsIgnoreCase("comercio")) {
                            this.setMerchant(RedCLSXmlParser.secureGetNodeValue(aux));
                        } else if (aux.getNodeName().equalsIgnoreCase("terminal")) {
                            this.setTerminal(RedCLSXmlParser.secureGetNodeValue(aux));
                        } else if (aux.getNodeName().equalsIgnoreCase("pedido")) {
                            this.setOrder(RedCLSXmlParser.secureGetNodeValue(aux));
                        } else if (aux.getNodeName().equalsIgnoreCase("factura")) {
                            this.setInvoice(RedCLSXmlParser.secureGetNodeValue(aux));
                        } else if (aux.getNodeName().equalsIgnoreCase("identificadorRTS")) {
                            this.setIdentifierRTS(RedCLSXmlParser.secureGetNodeValue(aux));
                        } else if (aux.getNodeName().equalsIgnoreCase("marcaTarjeta")) {
                            this.setCardType(RedCLSXmlParser.secureGetNodeValue(aux));
                        } else if (aux.getNodeName().equalsIgnoreCase("pedidoBase")) {
                            this.setBaseOrder(RedCLSXmlParser.secureGetNodeValue(aux));
                        } else if (aux.getNodeName().equalsIgnoreCase("fechaOperacion")) {
                            this.setOperationDate(RedCLSXmlParser.secureGetNodeValue(aux));
                        } else if (aux.getNodeName().equalsIgnoreCase("estado")) {
                            this.setState(RedCLSXmlParser.secureGetNodeValue(aux));
                        } else if (aux.getNodeName().equalsIgnoreCase("resultado")) {
                            this.setResult(RedCLSXmlParser.secureGetNodeValue(aux));
                        }

                    }

                } else {

                    Log.e(this.logTag, "Unexpected structure in XML - No encountered:" + "resultadoComunicacion");

                }

            } else if (root.getLength() == 1 && root.item(0).getNodeName().equalsIgnoreCase("Error")) {

                // An Error reply: only codigo and mensaje are read, and either one stays an empty
                // string if absent.
                NodeList error = root.item(0).getChildNodes();
                String errorCode = "";
                String description = "";

                for (int i = 0; i < error.getLength(); i++) {

                    Node aux = error.item(i);

                    if (aux.getNodeName().equalsIgnoreCase("codigo")) {
                        errorCode = RedCLSXmlParser.secureGetNodeValue(aux);
                    } else if (aux.getNodeName().equalsIgnoreCase("mensaje")) {
                        description = RedCLSXmlParser.secureGetNodeValue(aux);
                    }

                }

                // Example: codigo PAY022 sets status 2002; any other code, including the empty one
                // when codigo is absent, sets 1021.
                if ("PAY022".equals(errorCode)) {
                    this.setStatus(2002);
                } else {
                    this.setStatus(1021);
                }

                this.setMsgKO(errorCode + " : " + description + " : " + description);

            } else {

                // Reached when the document element has no children, several children, or a single
                // child with another name; nothing is set besides the log.
                Log.e(this.logTag, "Unexpected structure in XML - No encountered:" + "comunicacionContable");

            }

        } catch (Exception e) {

            // Only logs: status and msgKO keep their previous values, and fields set before the
            // failure remain.
            Log.e(this.logTag, "Exception in parse response: " + e.getLocalizedMessage());

        }

    }

    private void readFromParcel(Parcel in) {

        // Parcel reads are positional, so this order must match writeToParcel exactly; a new field
        // has to be added at the same position in both methods.
        this.amount = in.readString();
        this.currency = in.readString();
        this.merchant = in.readString();
        this.terminal = in.readString();
        this.order = in.readString();
        this.invoice = in.readString();
        this.identifierRTS = in.readString();
        this.cardType = in.readString();
        this.baseOrder = in.readString();
        this.operationDate = in.readString();
        this.state = in.readString();
        this.result = in.readString();

    }

    @Override
    public int describeContents() {

        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Getters
     */

    public String getAmount() {

        return this.amount;
    }

    public String getBaseOrder() {

        return this.baseOrder;
    }

    public String getCardType() {

        return this.cardType;
    }

    public String getCurrency() {

        return this.currency;
    }

    public String getIdentifierRTS() {

        return this.identifierRTS;
    }

    public String getInvoice() {

        return this.invoice;
    }

    public String getMerchant() {

        return this.merchant;
    }

    public String getOperationDate() {

        return this.operationDate;
    }

    public String getOrder() {

        return this.order;
    }

    public String getResult() {

        return this.result;
    }

    public String getState() {

        return this.state;
    }

    public String getTerminal() {

        return this.terminal;
    }

    /**
     * Setters
     */

    protected void setAmount(String amount) {

        this.amount = amount;
    }

    protected void setBaseOrder(String baseOrder) {

        this.baseOrder = baseOrder;
    }

    protected void setCardType(String cardType) {

        this.cardType = cardType;
    }

    protected void setCurrency(String currency) {

        this.currency = currency;
    }

    protected void setIdentifierRTS(String identifierRTS) {

        this.identifierRTS = identifierRTS;
    }

    protected void setInvoice(String invoice) {

        this.invoice = invoice;
    }

    protected void setMerchant(String merchant) {

        this.merchant = merchant;
    }

    protected void setOperationDate(String operationDate) {

        this.operationDate = operationDate;
    }

    protected void setOrder(String order) {

        this.order = order;
    }

    protected void setResult(String result) {

        this.result = result;
    }

    protected void setState(String state) {

        this.state = state;
    }

    protected void setTerminal(String terminal) {

        this.terminal = terminal;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);

        // Written after the superclass's data, in the same order readFromParcel reads them back.
        dest.writeString(this.amount);
        dest.writeString(this.currency);
        dest.writeString(this.merchant);
        dest.writeString(this.terminal);
        dest.writeString(this.order);
        dest.writeString(this.invoice);
        dest.writeString(this.identifierRTS);
        dest.writeString(this.cardType);
        dest.writeString(this.baseOrder);
        dest.writeString(this.operationDate);
        dest.writeString(this.state);
        dest.writeString(this.result);

    }

}
