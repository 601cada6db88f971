package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;

/**
 * <p>This class stores both the {@link RedCLSTerminalData} that identifies the terminal for which
 * the operation is being performed and a timestamp used for identify it.</p>
 */
public abstract class RedCLSGenericOperativeData {

    /**
     * The data about the Terminal used for performing the operation.
     */
    private RedCLSTerminalData terminalData = null;
    /**
     * The actual timestamp to be used as part of the identification of an operation.
     */
    private String timestamp = null;
    /**
     * The type of the transaction to be made.
     */
    protected int type = -1;

    /**
     * The basic constructor for the <code>RedCLSGenericOperativeData</code> class.
     *
     * @param terminalData The data about the Terminal used for performing the operation.
     * @param timestamp    The actual timestamp to be used as part of the identification of an
     *                     operation.
     */
    public RedCLSGenericOperativeData(RedCLSTerminalData terminalData, String timestamp) {
        setTerminalData(terminalData);
        setTimestamp(timestamp);
    }

    /**
     * This method forces to transform all the data stored in this instance into an Xml String.
     *
     * @param context The context used while generating the Xml.
     * @return The Xml String.
     * @throws RedCLSProcesoErroneoException If the Xml String cannot be generated.
     */
    protected abstract String generateXML(Context context) throws RedCLSProcesoErroneoException;

    /**
     * Obtains the Terminal Data used for performing this operation.
     *
     * @return The <code>RedCLSTerminalData</code> object with the information about the terminal.
     */
    public RedCLSTerminalData getTerminalData() {
        return terminalData;
    }

    /**
     * The actual timestamp for this operation.
     *
     * @return The actual timestamp.
     */
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Stores the Terminal Data to be used in this operation.
     *
     * @param terminalData The Terminal Data to be stored.
     */
    protected void setTerminalData(RedCLSTerminalData terminalData) {
        this.terminalData = terminalData;
    }

    /**
     * Stores the timestamp for this operation.
     *
     * @param timestamp The timestamp to be stored.
     */
    protected void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Stores the type of the operation.
     *
     * @param type The type of the operation to be performed.
     */
    protected void setType(int type) {
        this.type = type;
    }
}
