/*
 * Turns fiscal operations (reports, header and footer lines, clock setting, sales tickets,
 * non-fiscal text) into ordered lists of Command objects built from Hka byte frames, and decodes
 * the printer's replies. Per-country tax rates and tax-slot mappings, chosen from the country
 * code, are kept in the inherited taxes and dictionaryTaxes maps and used when item prices are
 * sent. Replies come in through processDataReceived: a lone ACK or NAK settles the current
 * command, while other bytes are gathered into an STX…ETX frame in currentBytes and checked
 * against the trailing LRC byte. Each outcome moves the inherited semaphore out of PAUSE to
 * RESUME, PROCESSED or CANCEL.
 */
package com.zenvatix.siodroid.fiscalization.fiscalBox;

import android.content.Context;
import android.util.Pair;

import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketDto;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketLineaImpuesto;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.fiscalization.common.Command;
import com.zenvatix.siodroid.fiscalization.lib.Hka;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class FiscalBoxHka extends FiscalBox {

    private static final String TAG = "FiscalBoxHka";

    /**
     * Passed to every Command built here except item and payment commands in cmdTicket, which use
     * their own larger values.
     */
    private final int timeout = 500;

    public FiscalBoxHka(Context context, String country) {
        mContext = context;
        type = Type.HKA;
        protocol = Protocol.SERIALPORT;
        this.country = country;
        // country must be assigned before these calls because both defaults branch on it; getTaxes
        // fills taxes only if it is still null.
        this.taxes = getTaxes();
        this.dictionaryTaxes = getDictionaryTaxesByDefault();
        // No frame is in progress at start, so the first STX received opens one.
        isWaitingForCommand = false;
        isWaitingForLRC = false;
        currentBytes = new ArrayList<>();
    }

    @Override
    public boolean requirePrint() {
        return false;
    }

    @Override
    public boolean requireTaxes() {
        return true;
    }

    @Override
    public boolean requirePayments() {
        return true;
    }

    /**
     * Falls back to the country defaults the first time, which also stores them in the field.
     */
    private HashMap<String, Float> getTaxes() {
        if (this.taxes == null) this.taxes = getTaxesByDefault();
        return this.taxes;
    }

    /**
     * Merges rather than replaces: keys in value overwrite existing ones and keys absent from
     * value are kept, so loading four rates over the six DO defaults leaves slots "4" and "5"
     * unchanged.
     */
    private void setTaxes(HashMap<String, Float> value) {
        if (this.taxes == null) this.taxes = new HashMap<>();
        for (Map.Entry<String, Float> entry : value.entrySet()) {
            this.taxes.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public HashMap<String, Float> getTaxesByDefault() {
        // For PA or DO the field is replaced by a new map and that same map is returned, e.g. DO
        // slot "1" maps to 18; for any other country null is returned and the field is left as it
        // was.
        HashMap<String, Float> result = null;

        if (country.equals("PA")) {
            this.taxes = new HashMap<>();
            this.taxes.put("0", 0f);
            this.taxes.put("1", 7f);
            this.taxes.put("2", 10f);
            this.taxes.put("3", 15f);
            result = this.taxes;
        } else if (country.equals("DO")) {
            this.taxes = new HashMap<>();
            this.taxes.put("0", 0f);
            this.taxes.put("1", 18f);
            this.taxes.put("2", 11f);
            this.taxes.put("3", 13f);
            this.taxes.put("4", 16f);
            this.taxes.put("5", 8f);
            result = this.taxes;
        }

        return result;
    }

    private void setDictionaryTaxes(HashMap<String, String> value) {
        if (this.dictionaryTaxes == null) this.dictionaryTaxes = new HashMap<>();
        for (Map.Entry<String, String> entry : value.entrySet()) {
            this.dictionaryTaxes.put(entry.getKey(), entry.getValue());
        }
    }

    private HashMap<String, String> getDictionaryTaxes() {
        if (this.dictionaryTaxes == null) this.dictionaryTaxes = getDictionaryTaxesByDefault();
        return this.dictionaryTaxes;
    }

    /**
     * Maps a ticket line's tax code to the printer tax slot; the defaults are identity mappings,
     * and for a country other than PA or DO the current field, possibly null, is returned
     * unchanged.
     */
    @Override
    public HashMap<String, String> getDictionaryTaxesByDefault() {

        if (country.equals("PA")) {
            this.dictionaryTaxes = new HashMap<>();
            this.dictionaryTaxes.put("0", "0");
            this.dictionaryTaxes.put("1", "1");
            this.dictionaryTaxes.put("2", "2");
            this.dictionaryTaxes.put("3", "3");
        } else if (country.equals("DO")) {
            this.dictionaryTaxes = new HashMap<>();
            this.dictionaryTaxes.put("0", "0");
            this.dictionaryTaxes.put("1", "1");
            this.dictionaryTaxes.put("2", "2");
            this.dictionaryTaxes.put("3", "3");
            this.dictionaryTaxes.put("4", "4");
            this.dictionaryTaxes.put("5", "5");
        }

        return this.dictionaryTaxes;

    }

    /**
     * Values are applied only when both maps have exactly four entries, and only then is true
     * returned.
     */
    @Override
    public boolean initTaxes(HashMap<String, Float> taxes, HashMap<String, String>  dictionaryTaxes) {

        boolean result = false;
        int numTax = 4;

        // Because the setters merge, maps for a country whose defaults have more than four slots
        // keep the extra default entries.
        if (taxes.size() == numTax && taxes.size() == dictionaryTaxes.size()) {
            setTaxes(taxes);
            setDictionaryTaxes(dictionaryTaxes);
            result = true;
        }

        return result;
    }

    @Override
    public ArrayList<Command> cmdZReport() {
        // Each report method wraps a single Hka frame in a one-element list; the label string is
        // what tells the commands apart.
        Hka hka = new Hka();

        byte[] cmd = hka.getCmdZReport(false);
        Command c = new Command(Type.HKA, "zReport", this.timeout, cmd);
        ArrayList<Command> result = new ArrayList<>();
        result.add(c);

        return result;
    }

    @Override
    public ArrayList<Command> cmdXReport() {

        Hka hka = new Hka();

        byte[] cmd = hka.getCmdXReport(false);
        Command c = new Command(Type.HKA, "xReport", this.timeout, cmd);
        ArrayList<Command> result = new ArrayList<>();
        result.add(c);

        return result;
    }

    @Override
    public ArrayList<Command> cmdPrintSchedule() {

        Hka hka = new Hka();

        byte[] cmd = hka.getCmdPrintSchedule();
        Command c = new Command(Type.HKA, "printSchedule", this.timeout, cmd);
        ArrayList<Command> result = new ArrayList<>();
        result.add(c);

        return result;
    }

    @Override
    public ArrayList<Command> cmdCancel() {

        Hka hka = new Hka();

        byte[] cmd = hka.getCmdCancel();
        Command c = new Command(Type.HKA, "cancel", this.timeout, cmd);
        ArrayList<Command> result = new ArrayList<>();
        result.add(c);

        return result;

    }

    @Override
    public ArrayList<Command> cmdStatus() {
        Hka hka = new Hka();
        byte[] statusCmd = hka.getCmdStatus();
        Command cmdHeadersReport = new Command(Type.HKA, "status", this.timeout, statusCmd);
        ArrayList<Command> result = new ArrayList<>();
        result.add(cmdHeadersReport);
        return result;
    }

    @Override
    public ArrayList<Command> cmdHeader(ArrayList<String> lines) {
        ArrayList<Command> result = null;

        // Header lines are numbered from 1, so three lines go to positions 1, 2 and 3; more than
        // eight lines yields null instead of a list.
        int num = 1;

        if (lines.size() <= 8) {
            Hka hka = new Hka();
            result = new ArrayList<>();

            for (String line : lines) {
                byte[] cmd = hka.getCmdSetHeaderFooter(num, line);
                Command c = new Command(Type.HKA, "line", this.timeout, cmd);
                result.add(c);
                num = num + 1;
            }
        }
        return result;
    }


    @Override
    public ArrayList<Command> cmdFooter(ArrayList<String> lines) {

        ArrayList<Command> result = null;

        // Footer positions start at 91, so eight lines fill 91 to 98.
        int num = 91;

        if (lines.size() <= 8) {
            Hka hka = new Hka();
            result = new ArrayList<>();

            for (String line : lines) {
                byte[] cmd = hka.getCmdSetHeaderFooter(num, line);
                Command c = new Command(Type.HKA, "line", this.timeout, cmd);
                result.add(c);
                num = num + 1;
            }
        }

        return result;
    }

    @Override
    public ArrayList<Command> cmdDateTime(Calendar dateTime) {

        ArrayList<Command> result = null;
        Calendar actualDateTime = Calendar.getInstance();

        // A date later than the current clock yields null; any other date produces a set-date
        // command followed by a set-time command.
        if (!dateTime.after(actualDateTime)) {
            result = new ArrayList<>();
            Hka hka = new Hka();

            int day = dateTime.get(Calendar.DATE);
            // Calendar.MONTH is zero-based, so January (0) is sent as 1.
            int month = dateTime.get(Calendar.MONTH) + 1;
            // The year goes out as two digits by subtracting 2000, so years in the 2000s become 0
            // to 99.
            int year = dateTime.get(Calendar.YEAR) - 2000;
            int hour = dateTime.get(Calendar.HOUR_OF_DAY);
            int minute = dateTime.get(Calendar.MINUTE);
            int second = dateTime.get(Calendar.SECOND);

            byte[] cmdSetDate = hka.getCmdSetDate(day, month, year);
            byte[] cmdSetTime = hka.getCmdSetTime(hour, minute, second);

            Command cSetDate = new Command(Type.HKA, "setDate", this.timeout, cmdSetDate);
            result.add(cSetDate);

            Command cSetTime = new Command(Type.HKA, "setTime", this.timeout, cmdSetTime);
            result.add(cSetTime);

        }
        return result;
    }

    @Override
    public void processDataReceived(Command command) {

        // Replies are looked at only while the semaphore is PAUSE and the response holds at least
        // one byte.
        if (semaphore == SemaphoreStatus.PAUSE && command != null && command.getRespond() != null && command.getRespond().length > 0) {

            byte data = command.getRespond()[0];

            // A single ACK or NAK byte is an acknowledgment; anything longer, or any other single
            // byte, is fed to the frame parser.
            if (command.getRespond().length == 1 && (data == Hka.ACK || data == Hka.NAK)) {
                manageRespond(command);
            } else {
                manageCommand(command);
            }
        }
    }

    private void manageRespond(Command command) {
        byte data = command.getRespond()[0];

        if (data == Hka.ACK) {
            logD("ACK(" + data + ")");
            // While a frame is open, an ACK is passed to the LRC check as that frame's checksum
            // byte.
            if (isWaitingForCommand) {
                manageLRC(data);
            } else {
                // With no frame open, an ACK completes the current command as OK, records a status
                // pair on the received command and lets the sequence resume.
                currentCommand().setStatus(Command.Status.OK);
                command.getResult().add(new Pair("status", "ok"));
                if (semaphore() == SemaphoreStatus.PAUSE) {
                    semaphore(SemaphoreStatus.RESUME);
                }
            }
        } else if (data == Hka.NAK) {
            logD("NAK(" + data + ")");
            // A NAK cancels only while a ticket is being generated; otherwise it is logged and the
            // semaphore stays at PAUSE.
            if (isGeneratingTicket) {
                currentCommand().setStatus(Command.Status.CANCEL);
                if (semaphore() == SemaphoreStatus.PAUSE) {
                    semaphore(SemaphoreStatus.CANCEL);
                }
            }
        }

    }

    private void manageCommand(Command command) {
        // Made current first so that manageLRC stores the decoded frame on this command.
        currentCommand(command);
        // Stops as soon as the semaphore leaves PAUSE.
        for (int i = 0; i < command.getRespond().length && semaphore() == SemaphoreStatus.PAUSE; i++) {
            byte data = command.getRespond()[i];
            // STX and ETX are both kept in currentBytes, so the LRC check and the stored response
            // include them; the byte after ETX is the LRC and is not stored.
            if (!isWaitingForCommand && data == Hka.STX) {
                isWaitingForCommand = true;
                currentBytes.add(data);
                logD("STX(" + data + ")|");
            } else if (!isWaitingForLRC && data == Hka.ETX) {
                isWaitingForLRC = true;
                currentBytes.add(data);
                logD("ETX(" + data + ")|");
            } else if (isWaitingForLRC) {
                logD("LRC(" + data + ")|");
                manageLRC(data);
            } else {
                currentBytes.add(data);
                logD("BYTE(" + data + ")|");
            }
        }
    }

    /**
     * An empty buffer fails the check. On success the buffer becomes the current command's
     * response and PAUSE moves to PROCESSED; on failure the command is cancelled.
     */
    private void manageLRC(byte Lrc) {

        Boolean checkLRC = false;

        if (currentBytes.size() > 0) {
            Hka hka = new Hka();
            checkLRC = hka.isValidLRC(currentBytes, Lrc);
            if (checkLRC) {
                logD("CORRECT LRC(" + Lrc + ")\n");
                byte[] finalCommand = getValidCommand(currentBytes);
                currentCommand().setRespond(finalCommand);
                currentBytes.clear();
                isWaitingForCommand = false;
                isWaitingForLRC = false;
                if (semaphore() == SemaphoreStatus.PAUSE) {
                    semaphore(SemaphoreStatus.PROCESSED);
                }
            }
        }

        if (!checkLRC) {
            logD("WRONG LRC(" + Lrc + ")\n");
            currentCommand().setStatus(Command.Status.CANCEL);
            // Both outcomes clear the buffer and both flags, so the next STX starts a new frame.
            currentBytes.clear();
            isWaitingForCommand = false;
            isWaitingForLRC = false;
            if (semaphore() == SemaphoreStatus.PAUSE) {
                semaphore(SemaphoreStatus.CANCEL);
            }
        }
    }

    /**
     * Copies the boxed bytes into a primitive array in the same order.
     */
    private byte[] getValidCommand(ArrayList<Byte> command) {

        final int num = command.size();
        byte[] validCommand = new byte[num];

        for (int i = 0; i < num; i++) {
            validCommand[i] = command.get(i);
        }

        return validCommand;
    }

    /**
     * Keys all start with empty strings and serve as a template for the additionalData argument.
     */
    public Hashtable getAdditionalDataDataStructure() {
        Hashtable result = new Hashtable<String, String>();
        result.put("Nombre", "");
        result.put("Direccion", "");
        result.put("Poblacion", "");
        result.put("CPostal", "");
        result.put("Provincia", "");
        return result;
    }

    @Override
    public ArrayList<Command> cmdTicket(sdTicket ticket, Hashtable additionalData) {

        // Item and payment commands get longer timeouts than the default 500 passed elsewhere.
        final int timeoutItem = 750;
        final int timeoutPayment = 1500;

        ArrayList<Command> result = new ArrayList<>();
        Hka hka = new Hka();
        byte[] cmd;
        Command c;

        // Abrimos el documento en el hka.
        cmd = hka.getCmdOpenDocument(0);
        c = new Command(Type.HKA, "openDocument", this.timeout, cmd);
        result.add(c);

        // Obtenemos las lineas del ticket y las procesamos.
        List<sdTicketLinea> lineasDeTicket = ticket.GetLineasTicket();

        for (sdTicketLinea currentLine : lineasDeTicket) {
            // Only lines with state "A" are sent; other lines are skipped entirely.
            if (currentLine.getEstado().equals("A")) {

                String impStr = "";

                // Only the first tax of a line is used; a line with no taxes looks up the
                // empty-string key.
                if (currentLine.getImpuestos() != null && currentLine.getImpuestos().size() > 0) {
                    impStr = ((sdTicketLineaImpuesto) currentLine.getImpuestos().get(0)).getImpuesto();
                }
                int impInt;
                String taxPlace;

                // A missing mapping gives null, parseInt then throws, and the line falls back to
                // slot "0"; a null dictionary map lands in the same fallback.
                try {
                    taxPlace = this.dictionaryTaxes.get(impStr);
                    impInt = Integer.parseInt(taxPlace);
                } catch (Exception e) {
                    taxPlace = "0";
                    impInt = 0;
                }

                Float precioUnitarioSinIva;
                // With tax-included prices the rate is stripped off, e.g. 107 at slot rate 7 gives
                // 107 / 1.07 = 100; otherwise the stored base amount is sent.
                if (ticket.GetCabecera().getImpuestoIncluido().equals("N")) {
                    precioUnitarioSinIva = currentLine.ImporteArticuloBase;
                } else {
                    HashMap<String, Float> taxMap = getTaxes();
                    precioUnitarioSinIva = currentLine.getImporteArticulo() / ((taxMap.get(taxPlace) + 100f) / 100f);
                }
                cmd = hka.getCmdAddItem(impInt, precioUnitarioSinIva, currentLine.getUnidades(), currentLine.getNombreArticulo(), currentLine.getCodigoArticulo());
                c = new Command(Type.HKA, "item", timeoutItem, cmd);
                result.add(c);

                // A nonzero line percentage becomes a '-' discount applied to the item just added.
                if (currentLine.getPorcentajeDescuento() != 0) {
                    cmd = hka.getCmdDiscount('-', currentLine.getPorcentajeDescuento());
                    c = new Command(Type.HKA, "itemDiscount", this.timeout, cmd);
                    result.add(c);
                }

            }
        }

        List<sdTicketDto> ticketDiscounts = ticket.GetDtosTicket();
        // Ticket-level discounts are sent only after a subtotal command, each as a '*' discount.
        if (ticketDiscounts.size() > 0) {
            cmd = hka.getCmdSubtotal(3);
            c = new Command(Type.HKA, "subtotal", this.timeout, cmd);
            result.add(c);
            for (sdTicketDto currentDiscount : ticketDiscounts) {
                cmd = hka.getCmdDiscount('*', currentDiscount.getDescuento_Percent());
                c = new Command(Type.HKA, "discount", this.timeout, cmd);
                result.add(c);
            }
        }

        // Procesamos los medios de pago activos.
        List<sdTicketPago> ticketPagos = ticket.GetPagosTicket();

        // The count is 0, 1 or 2: any number of payments above one is sent as 2. It counts only
        // payments in state "A".
        int activePayments = 0;
        for (sdTicketPago pago : ticketPagos) {
            if (pago.getEstado().equals("A")) activePayments++;
        }
        int numPayments = activePayments > 1 ? 2 : activePayments;

        for (sdTicketPago currentPayment : ticketPagos) {
            if (currentPayment.getEstado().equals("A")) {
                // The payment-method code string is parsed to an integer and mapped through
                // paymentConvert to the printer's payment type; every payment carries the same
                // numPayments value.
                Integer parsed = Integer.parseInt(currentPayment.getMedioPago());
                int paymentType = paymentConvert.get(parsed);
                cmd = hka.getCmdTotal(numPayments, paymentType, currentPayment.getMedioPago_Nombre(), currentPayment.getImporte());
                c = new Command(Type.HKA, "payment", timeoutPayment, cmd);
                result.add(c);
            }
        }

        // Cerramos el documento.
        cmd = hka.getCmdCloseDocument();
        c = new Command(Type.HKA, "closeDocument", this.timeout, cmd);
        result.add(c);

        return result;


    }

    @Override
    public ArrayList<Command> cmdPrintDocumentNoFiscal(ArrayList<String> lines) {

        Hka hka = new Hka();
        byte[] cmd;
        Command c;
        ArrayList<Command> result = new ArrayList<>();

        int lineCount = lines.size() - 1;

        // The character '0' is passed unchanged as the second argument of every non-fiscal line
        // command.
        char emptyFNF = (char) 0x30;

        if (lineCount < 1) {
            result = null;
        } else {
            // Para todas las lineas excepto la ultima.
            for (int i = 0; i < lineCount; i++) {
                cmd = hka.getCmdDocumentNoFiscal(false, emptyFNF, lines.get(i));
                c = new Command(Type.HKA, "documentNoFiscal", this.timeout, cmd);
                result.add(c);
            }
            // Para la ultima linea (ultima linea = true).
            cmd = hka.getCmdDocumentNoFiscal(true, emptyFNF, lines.get(lineCount));
            c = new Command(Type.HKA, "documentNoFiscal", this.timeout, cmd);
            result.add(c);
        }

        return result;
    }

    @Override
    public ArrayList<Command> cmdZReportDate(Calendar dateTime) {
        Hka hka = new Hka();

        // Fecha inicial = fecha final = dateTime.
        String dateTimeFormatString = getDateFormat(dateTime);

        byte[] cmd = hka.getCmdZReportHistory(true, 2, 'A', dateTimeFormatString, dateTimeFormatString);
        ArrayList<Command> result = new ArrayList<>();
        Command c = new Command(Type.HKA, "zReportDate", this.timeout, cmd);
        result.add(c);

        return result;
    }

    /**
     * Builds day, month and two-digit year, each zero-padded; day 5 with MONTH field 2 gives "05"
     * and "03".
     */
    private String getDateFormat(Calendar dateTime) {
        String day = String.format("%02d", dateTime.get(Calendar.DATE));
        String month = String.format("%02d", dateTime.get(Calendar.MONTH) + 1);
        String year = String.format("%02d", dateTime.get(Calendar.YEAR) - 2000);
        return day + month + year;
    }

}
