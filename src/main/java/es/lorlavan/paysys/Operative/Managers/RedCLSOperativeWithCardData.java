package es.lorlavan.paysys.Operative.Managers;

/**
 * <p>This class stores the information about the card reading operation.</p>
 */
public class RedCLSOperativeWithCardData {

    /**
     * The amount to be charge.
     */
    private float amount = -1;
    /**
     * The Invoice associated to the transaction.
     */
    private String invoice = null;

    private String clientEmail;
    private String clientPhone;

    /**
     * The proprietary data of the transaction.
     */
    private String proprietaryData = "";

    /**
     * The default constructor for the <code>RedCLSOperativeWithCardData</code> class.
     *
     * @param amount  The amount to be charged.
     * @param invoice The Invoice associated to the transaction.
     */
    public RedCLSOperativeWithCardData(float amount, String invoice) {
        setAmount(amount);
        setInvoice(invoice);
    }

    public RedCLSOperativeWithCardData(float amount, String invoice, String clientEmail,
            String clientPhone) {
        this(amount, invoice);
        setClientEmail(clientEmail);
        setClientPhone(clientPhone);
    }

    /**
     * This method returns the amount for the transaction.
     *
     * @return The amount for the transaction.
     */
    public float getAmount() {
        return amount;
    }

    public String getClientEmail() {
        return clientEmail;
    }

    public String getClientPhone() {
        return clientPhone;
    }

    /**
     * This method returns the invoice for the transaction.
     *
     * @return The invoice for the transaction.
     */
    public String getInvoice() {
        return invoice;
    }

    /**
     * This method returns the proprietary data.
     *
     * @return the proprietary data.
     */
    public String getProprietaryData() {
        return proprietaryData;
    }

    /**
     * This method stores the amount for the transaction.
     *
     * @param amount The amount of the transaction.
     */
    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setClientEmail(String clientEmail) {
        this.clientEmail = clientEmail;
    }

    public void setClientPhone(String clientPhone) {
        this.clientPhone = clientPhone;
    }

    /**
     * This method stores the invoice for the transaction.
     *
     * @param invoice The invoice associated to the transaction.
     */
    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    /**
     * This method stores the proprietary data.
     *
     * @param proprietaryData The proprietary data.
     */
    public void setProprietaryData(String proprietaryData) {
        this.proprietaryData = proprietaryData;
    }
}
