package es.lorlavan.paysys.Operative.Managers;

/**
 * This class defines a Defer Payment option.
 */
public class RedCLSDeferPaymentOption {

    /**
     * This constant defines the XML attribute holding the ID of the Defer Payment option.
     */
    protected static final String ID_XML = "id";

    /**
     * This constant defines the XML attribute holding the Defer Payment option text.
     */
    protected static final String OPTION_TEXT_XML = "textoCodigoPlazos";

    /**
     * This constant defines the XML tag of a Defer Payment option.
     */
    protected static final String XML_TAG = "CodigoFraccionamiento";

    /**
     * This field stores the Defer Payment code for this option.
     */
    private String deferPaymentCode = null;
    /**
     * This field stores the ID of this Defer Payment option.
     */
    private int id = -1;
    /**
     * This field stores the Defer Payment textual information.
     */
    private String optionText = null;

    /**
     * The default constructor for this Defer Payment option.
     * @param id The ID of this option.
     * @param optionText The Defer Payment textual description to be shown to final customer.
     * @param deferPaymentCode The Defer Payment associated code for this purchase.
     */
    protected RedCLSDeferPaymentOption(int id, String optionText, String deferPaymentCode) {
        setId(id);
        setOptionText(optionText);
        setDeferPaymentCode(deferPaymentCode);
    }

    /**
     * Obtains the Defer Payment code associated with this option.
     * @return The Defer Payment code.
     */
    public String getDeferPaymentCode() {
        return deferPaymentCode;
    }

    /**
     * Obtains the ID of this Defer Payment option.
     * @return The internal ID of this Defer Payment option.
     */
    public int getId() {
        return id;
    }

    /**
     * Obtains the Defer Payment description.
     * @return The Defer Payment description to be shown to the final customer.
     */
    public String getOptionText() {
        return optionText;
    }

    /**
     * Internally stores the Defer Payment code.
     * @param deferPaymentCode The Defer Payment code associated with this option.
     */
    protected void setDeferPaymentCode(String deferPaymentCode) {
        this.deferPaymentCode = deferPaymentCode;
    }

    /**
     * Internally stores the ID of this Defer Payment option.
     * @param id The ID of this Defer Payment option.
     */
    protected void setId(int id) {
        this.id = id;
    }

    /**
     * Internally stores the Defer Payment description to be shown to the final customer.
     * @param optionText The Defer Payment description.
     */
    protected void setOptionText(String optionText) {
        this.optionText = optionText;
    }

}
