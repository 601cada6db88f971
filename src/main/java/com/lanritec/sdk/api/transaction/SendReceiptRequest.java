package com.lanritec.sdk.api.transaction;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a request for receipt for a completed transaction to be sent to the cardholder's email address.
 */
public class SendReceiptRequest extends BaseRequestComponent {
    @SerializedName("TransactionId")
    private String mTransactionId;
    /**
     * The JSON key is "Email", not the Java field name.
     */
    @SerializedName("Email")
    private String mCustomerEmailAddress;

    /**
     * Constructs a new instance of SendReceiptRequest.
     *
     * @param transactionId A String representing the ID of the transaction for which a receipt
     *                      should be sent to the cardholder.
     * @param customerEmailAddress A String representing an email address to which the receipt is
     *                             to be sent.
     */
    public SendReceiptRequest(String transactionId, String customerEmailAddress) {
        // Both arguments are stored as given, null included, and neither is checked.
        mTransactionId = transactionId;
        mCustomerEmailAddress = customerEmailAddress;
    }

    /**
     * Gets the ID of the transaction for which a receipt should be sent to the cardholder.
     *
     * @return A String representing the ID of the transaction for which a receipt
     *         should be sent to the cardholder.
     */
    public String getTransactionId() {
        return mTransactionId;
    }

    /**
     * Sets the ID of the transaction for which a receipt should be sent to the cardholder.
     *
     * @param transactionId A String representing the ID of the transaction for which a receipt
     *                      should be sent to the cardholder.
     */
    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }

    /**
     * Gets an email address to which the receipt is to be sent.
     *
     * @return A String representing an email address to which the receipt is to be sent.
     */
    public String getCustomerEmailAddress() {
        return mCustomerEmailAddress;
    }

    /**
     * Sets an email address to which the receipt is to be sent.
     *
     * @param customerEmailAddress A String representing an email address to which the receipt
     *                             is to be sent.
     */
    public void setCustomerEmailAddress(String customerEmailAddress) {
        mCustomerEmailAddress = customerEmailAddress;
    }


    /**
     * Serializes this object with default Gson settings, so keys come from the SerializedName
     * annotations and null fields are left out. With transaction ID "123" and no email, its own
     * fields appear as {"TransactionId":"123"}. A new Gson is built on every call.
     */
    public String getBody() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
