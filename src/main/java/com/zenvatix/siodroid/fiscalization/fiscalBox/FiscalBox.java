package com.zenvatix.siodroid.fiscalization.fiscalBox;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.fiscalization.Fiscal;
import com.zenvatix.siodroid.fiscalization.common.Command;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Base for every fiscal printer. Each command builder here returns null and each require check
 * returns false, so a box that doesn't supply its own gives callers null or false.
 */
public class FiscalBox {

    private static final String TAG = "FiscalBox";

    /**
     * Output depends on the static Fiscal.isDebuging flag, which all boxes share.
     */
    protected void logD(String msg) {
        if (Fiscal.isDebuging) Log.d(TAG, msg);
    }

    /**
     * Map the control variable type of the communication status
     */
    public enum SemaphoreStatus {
        START,
        RESUME,
        PAUSE,
        SEND_ACK,
        PROCESSED,
        TIMEOUT,
        CANCEL,
        FINISH
    }

    /**
     * Static, so a single status is shared by every FiscalBox instance rather than kept per box.
     */
    protected static SemaphoreStatus semaphore = SemaphoreStatus.START;
    private static final Object semaphoreLock = new Object();
    public SemaphoreStatus semaphore() {
        synchronized(semaphoreLock) {
            return semaphore;
        }
    }
    public void semaphore(SemaphoreStatus status) {
        synchronized(semaphoreLock) {
            semaphore = status;
        }
    }

    /**
     *  The current fiscal command that it's running
     */
    protected static Command currentCommand = new Command();
    private static final Object currentCommandLock = new Object();
    /**
     * currentCommand is static too. Setting it through one box changes what every box returns.
     */
    public Command currentCommand() {
        synchronized(currentCommandLock) {
            return currentCommand;
        }
    }
    public void currentCommand(Command command) {
        synchronized(currentCommandLock) {
            currentCommand = command;
        }
    }

    /**
     *  The manufactured enterprise name
     */
    public enum Type {
        BELGIUM,
        HKA,
        VMAX,
        BEMATECH
    }

    protected Type type;
    public Type getType() {
        return type;
    }
    public void setType(Type type) {
        this.type = type;
    }

    /**
     * The different protocols to send to the printer
     */
    public enum Protocol {
        FILE,
        SERIALPORT,
        TCP
    }

    protected Protocol protocol;
    public Protocol getProtocol() {
        return protocol;
    }
    public void setProtocol(Protocol value) {
        this.protocol = value;
    }

    /**
     *  The printer's country
     */
    protected String country;
    public String getCountry() {
        return country;
    }
    public void setCountry(String value) {}

    /**
     * The printer's model enterprise
     */
    protected String model;
    public String getModel() {
        return model;
    }
    public void setModel(String value) {}

    /**
     *  To support the different fiscal machine with different protocol but it share a same class.
     */
    protected ArrayList<Byte> currentBytes;

    protected boolean isWaitingForCommand;
    protected boolean isWaitingForLRC;

    protected boolean isGeneratingTicket;
    public boolean getIsGeneratingTicket() {
        return this.isGeneratingTicket;
    }
    public void setIsGeneratingTicket(boolean value) {
        isGeneratingTicket = value;
    }

    /**
     * Init the taxes to this fiscal box
     *
     * @return true/false
     */
    public boolean initTaxes(HashMap<String, Float> taxes, HashMap<String, String> dictionaryTaxes) {
        return false;
    }

    public HashMap<String, Float> getTaxesByDefault() {
        return null;
    }

    public void setIsWaitingForLRC(boolean value) {}

    protected int numTicket;
    public int getNumTicket() {
        return numTicket;
    }
    public void setNumTicket(int value) {
        numTicket = value;
    }

    protected Context mContext;
    /**
     * Payment conversion
     */
    protected HashMap<Integer, Integer> paymentConvert;
    public HashMap<Integer, Integer> getPaymentConvert() {
        return paymentConvert;
    }

    public void setPaymentConvert(HashMap<Integer, Integer> value) {
        paymentConvert = value;
    }

    /**
     *  The taxes kept by this fiscal box
     */
    protected HashMap<String, String> dictionaryTaxes;
    protected HashMap<String, Float> taxes;

    public Hashtable getAddicionalDataStructure() {
        return null;
    }

    public HashMap<String, String> getDictionaryTaxesByDefault() {
        return null;
    }

    /**
     *  To save the secuence number of the series
     */
    protected int sequenceNumber;
    /**
     * Advances and stores the counter kept for nameCommand and returns the new value. Stored 5
     * gives 6, and stored 99 gives 1.
     */
    public int getSequenceNumber(String nameCommand) {

        // Key under which the sequence number is kept in the shared preference file
        String keyString = "fiscal_sequence_number_" + nameCommand;

        // The preference file and the key inside it share one name, so each command name gets its
        // own file. MODE_PRIVATE keeps it private to the app.
        SharedPreferences settings = mContext.getSharedPreferences(keyString, Context.MODE_PRIVATE);

        // With nothing stored yet, counting continues from this object's current sequenceNumber.
        // From 0, the first call returns 1.
        if (settings.contains(keyString)) {
            // Kept as a long on disk and narrowed to int here. The default of 1 is never used,
            // because the key is checked first.
            this.sequenceNumber = (int) settings.getLong(keyString, 1);
        }

        // Retrieve the Editor
        SharedPreferences.Editor editor = settings.edit();

        // Processing the sequence number.
        // Only number between 1 and 99 is allowed. When number is equal 99, return 1.
        if (sequenceNumber < 99) {
            // Values below 1 are not clamped: -5 becomes -4.
            sequenceNumber++;
        } else {
            // Also reached for any value above 99, such as 150 stored through setSequenceNumber.
            sequenceNumber = 1;
        }

        // Set the Editor with the sequence number
        editor.putLong(keyString, sequenceNumber);
        // Apply changes to the storage file
        editor.apply();

        // apply() writes to disk in the background, but the preferences already return the new
        // value in memory.
        logD(keyString+": "+sequenceNumber);

        return sequenceNumber;
    }

    /**
     * Stores the value as given, with no 1..99 check. The next getSequenceNumber call returns one
     * more, or 1 if the stored value is 99 or higher.
     */
    public void setSequenceNumber(String nameCommand, int secuenceNumber) {

        // Key under which the sequence number is kept in the shared preference file
        String keyString = "fiscal_sequence_number_" + nameCommand;
        // Retrieve the Shared Preferenced
        SharedPreferences settings = mContext.getSharedPreferences(keyString, Context.MODE_PRIVATE);
        // Retrieve the Editor
        SharedPreferences.Editor editor = settings.edit();
        // Set the sequence number
        this.sequenceNumber = secuenceNumber;
        // Set the Editor with the sequence number
        editor.putLong(keyString, sequenceNumber);
        // Apply changes to the storage file
        editor.apply();
    }

    public void processDataReceived(Command command) {}

    /**
     * Check if the fiscal box need to receive a
     * last command to kind of confirmation after print procedure
     *
     * @return true/false
     */
    public boolean requirePrint() {
        return false;
    }

    /**
     * Check if the fiscal box need to receive a
     * taxes list to init its own procedure
     *
     * @return true/false
     */
    public boolean requireTaxes() {
        return false;
    }

    /**
     * Check if the fiscal box need to receive or send
     * a payment list to match the tariffs.
     *
     * @return true/false
     */
    public boolean requirePayments() {
        return false;
    }

    /**
     *  Init the commands that main procedure will use
     */
    public ArrayList<Command> cmdStatus() {
        return null;
    }

    public ArrayList<Command> cmdTicket(sdTicket ticket, Hashtable adicionalData) {
        return null;
    }

    public ArrayList<Command> cmdIdentification() {
        return null;
    }

    /**
     * Send the FIP PIN
     */
    public ArrayList<Command> cmdSendPin(int pin) {
        return null;
    }

    /**
     * Send the fiscal Memory of the fiscal box
     */
    public ArrayList<Command> cmdStatistics() {
        return null;
    }

    public ArrayList<Command> cmdTransaction(Calendar cal, int number) {
        return null;
    }

    public ArrayList<Command> cmdErrorMessage(Calendar dateErrorMessage, int errorCode) {
        return null;
    }

    public ArrayList<Command> cmdDumpPort3(int number) {
        return null;
    }

    public ArrayList<Command> cmdSendToPort4(String command, String tipo, int numBytes) {
        return null;
    }

    public ArrayList<Command> cmdCancel() {
        return null;
    }

    public ArrayList<Command> cmdHeader(ArrayList<String> headerLines) {
        return null;
    }

    public ArrayList<Command> cmdFooter(ArrayList<String> footerLines) {
        return null;
    }

    /**
     * Set the date, time and enable/disable summer time
     */
    public ArrayList<Command> cmdDateTime(Calendar cal, boolean summerTime) {
        return null;
    }

    /**
     * Set the date and time to the fiscal machine
     */
    public ArrayList<Command> cmdDateTime(Calendar cal) {
        return null;
    }

    /**
     * Send the request to get the date and time from the fiscal machine
     */
    public ArrayList<Command> cmdGetDateTime() {
        return null;
    }

    public ArrayList<Command> cmdZReport() {
        return null;
    }

    public ArrayList<Command> cmdZReportDate(Calendar cal) {
        return null;
    }

    public ArrayList<Command> cmdReportClose(int number) {
        return null;
    }

    public ArrayList<Command> cmdXReport() {
        return null;
    }

    public ArrayList<Command> cmdFiscalInfo() {
        return null;
    }

    public ArrayList<Command> cmdPrintDocumentNoFiscal(ArrayList<String> lines) {
        return null;
    }

    public ArrayList<Command> cmdPrintDocumentNoFiscal(byte[] imageData) {
        return null;
    }

    /**
     * Print the file schedule that has the machine
     */
    public ArrayList<Command> cmdPrintSchedule() {
        return null;
    }

    /**
     *  Set the taxes that tax list in the fiscal box
     */
    public ArrayList<Command> cmdSetTaxes(ArrayList<Float> value) {
        return null;
    }

    /**
     *  Get the taxes list in the fiscal box
     */
    public ArrayList<Command> cmdGetTaxes() {
        return null;
    }

    /**
     *  Get the payments type list in the fiscal box
     */
    public ArrayList<Command> cmdGetPayments() {
        return null;
    }

    /**
     *  Generates the command to create a credit note to the especify ticket
     */
    public ArrayList<Command> cmdCreditNote(sdTicket ticket, Hashtable auxData, Calendar cal) {
        return null;
    }

    public ArrayList<Command> cmdGetSerialNumber() {
        return null;
    }

    public ArrayList<Command> cmdGetSequentialCounter() {
        return null;
    }

    public ArrayList<Command> cmdGetReprint() {
        return null;
    }

}
