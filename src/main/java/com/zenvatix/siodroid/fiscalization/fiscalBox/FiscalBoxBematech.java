/*
 * Turns point-of-sale tickets, credit notes, reports and configuration requests into ordered lists
 * of Command objects for a Bematech printer on a serial port, and hands the printer's replies back
 * to the command that is waiting for them. Each cmd method builds a fresh Bematech encoder and
 * returns commands in the order they must be sent, several of them led by a status query. Ticket
 * and credit-note pricing share two maps: taxes (printer tax code to percentage rate) and
 * dictionaryTaxes (a line's tax description to printer tax code), and initTaxes replaces both.
 * Replies enter through processDataReceived, are buffered in the shared currentBytes list, and
 * once three bytes have arrived while the semaphore is paused they become the current command's
 * response and the waiter is released with PROCESSED, or with CANCEL during ticket generation.
 */
package com.zenvatix.siodroid.fiscalization.fiscalBox;

import android.content.Context;
import android.util.Log;

import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketLineaImpuesto;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.fiscalization.common.Command;
import com.zenvatix.siodroid.fiscalization.lib.Bematech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class FiscalBoxBematech extends FiscalBox {
    private static final String TAG = "FiscalBoxBematech";

    /**
     * The order matters: country must be set before getTaxes, because getTaxesByDefault reads it.
     * For "PA" taxes gets the five default rates; for any other country it stays null until
     * initTaxes supplies them.
     */
    public FiscalBoxBematech(Context context, String country_iso) {
        mContext = context;
        type = Type.BEMATECH;
        protocol = Protocol.SERIALPORT;
        country = country_iso;
        taxes = getTaxes();


        dictionaryTaxes = getDictionaryTaxesByDefault();


        isWaitingForCommand = false;
        isWaitingForLRC = false;
        // currentBytes is shared by every call to manageCommand and is emptied only when a
        // complete reply has been handed to the current command.
        currentBytes = new ArrayList<>();
    }

    /**
     * Falls back to the country defaults only while taxes is null, so rates set by initTaxes are
     * never overwritten; it can still return null when the country has no defaults.
     */
    private HashMap<String, Float> getTaxes() {
        if (taxes == null) {
            taxes = getTaxesByDefault();
        }
        return taxes;
    }

    /**
     * A null or non-empty map is replaced by a new one and an existing empty map is reused, so
     * afterwards taxes holds exactly the entries of tax.
     */
    private void setTaxes(HashMap<String, Float> tax) {
        if (taxes == null || !taxes.isEmpty()) {
            taxes = new HashMap<String, Float>();
        }
        for (Map.Entry<String, Float> entry : tax.entrySet()) {
            taxes.put(entry.getKey(), entry.getValue());
        }
    }

   @Override
   public boolean requireTaxes()
   {
       return true;
   }

    @Override
    public boolean requirePayments()
    {
        return true;
    }

    @Override
    public boolean initTaxes(HashMap<String, Float> tax, HashMap<String, String> dictionary) {
        // Exactly five rates are accepted, the same count as the default codes "0" to "4"; any
        // other count returns false and leaves both maps unchanged. The dictionary's size is not
        // checked.
        if (tax.size() == 5) // Only 5 taxes are supported
        {
            setTaxes(tax);
            setDictionaryTaxes(dictionary);

        } else {
            return false;
        }
        return true;
    }


    /**
     * Same replacement rule as setTaxes. Keys are tax descriptions as found on ticket lines;
     * values are printer tax codes kept as strings, which cmdTicket and cmdCreditNote parse with
     * Integer.parseInt and also use as keys into taxes.
     */
    private void setDictionaryTaxes(HashMap<String, String> dictionary) {
        if (dictionaryTaxes == null || !dictionaryTaxes.isEmpty()) {
            dictionaryTaxes = new HashMap<String, String>();
        }

            for (Map.Entry<String, String> entry : dictionary.entrySet()) {
                dictionaryTaxes.put(entry.getKey(), entry.getValue());
            }
    }

    /**
     * Writes the taxes field as a side effect as well as returning it. Codes "0" to "4" map to the
     * percentage rates used to take tax out of tax-included prices; any country but "PA" returns
     * null and leaves the field as it was.
     */
    @Override
    public HashMap<String, Float> getTaxesByDefault() {
        if (country.equals("PA")) {
            taxes = new HashMap();
            taxes.put("0",  0F);
            taxes.put("1", 7F);
            taxes.put("2", 10F);
            taxes.put("3", 15F);
            taxes.put("4", 5F);

        } else
            return null;

        return  taxes;
    }

    /**
     * Holds the keys cmdTicket reads, all empty, so a ticket sent without additional data opens
     * with blank customer fields. cmdCreditNote also reads SerialNumber and sequentialCounter,
     * which this structure lacks, so with it those two come back null.
     */
    public Hashtable getAdditionalDataStructure() {
        Hashtable additionalData = new Hashtable();
        additionalData.put("Nombre", "");
        additionalData.put("Direccion", "");
        additionalData.put("NIF", "");
        additionalData.put("footer", "");

        return additionalData;
    }



    @Override
    public void processDataReceived(Command requestCommand) {
        if (requestCommand.getDescription().equals("itemCancel")) {
            Log.d(FiscalBoxBematech.TAG, "itemCancel");
        }
        // A reply is considered only while a command is waiting (PAUSE). It is treated as a
        // printer response only if it has at least three bytes and starts with ACK or NAK;
        // anything else is dropped and the waiter keeps waiting.
        if (semaphore() == SemaphoreStatus.PAUSE) {

            // if we need to wait
            if (requestCommand != null && requestCommand.getRespond() != null && requestCommand.getRespond().length > 0)
            {
                //let's see if we are processing a Bematech Response
                byte[] bRespond = requestCommand.getRespond();
                byte currentByte = bRespond[0];
                if (requestCommand.getRespond().length >= 3 && (currentByte == Bematech.ACK || currentByte == Bematech.NAK)) {
                    //if we receive a Bematech respond
                    manageCommand(requestCommand);
                }
            }
        }
    }

    /**
     * Makes the replying command current, then appends its bytes to currentBytes one by one,
     * stopping as soon as the semaphore leaves PAUSE. Only the first byte is logged as ACK or NAK.
     */
    private void manageCommand(Command requestCommand) {
        // Bematech Logic
        if (requestCommand.getDescription().equals("itemCancel")) {
            Log.d(FiscalBoxBematech.TAG, "itemCancel");

        }
        currentCommand(requestCommand);

        for (int i = 0; i <  requestCommand.getRespond().length; i++) {
            if (semaphore() == SemaphoreStatus.PAUSE) {
                byte currentByte = requestCommand.getRespond()[i];
                if (currentByte == Bematech.ACK && i == 0)
                    logD("ACK(" + String.valueOf(currentByte) + ")\n");
                else if (currentByte == Bematech.NAK && i == 0)
                    logD("NAK(" + String.valueOf(currentByte) + ")\n");
                else
                    logD("BYTE(" + String.valueOf(currentByte) + ")" + "|");

                currentBytes.add(currentByte);
            } else
                break;
        }
        // Three buffered bytes are treated as a complete reply: it is stored on the current
        // command, the buffer is emptied, and PROCESSED wakes the sender. Otherwise the buffer is
        // kept, and only while a ticket is being generated are the command and semaphore set to
        // CANCEL; outside that nothing is signalled.
        if (currentBytes.size() >= 3 && semaphore() == SemaphoreStatus.PAUSE) {
            // We need to have at least 3 bytes of data to continue
            byte[] btNewRespond = getValidCommand(currentBytes);

            Log.d(FiscalBoxBematech.TAG, currentCommand().getDescription() + ": " + btNewRespond.toString());
            currentCommand().setRespond(btNewRespond);
            isWaitingForCommand = false;
            currentBytes.clear();
            //let the waiting process continue
            if (semaphore() == SemaphoreStatus.PAUSE) {
                semaphore(SemaphoreStatus.PROCESSED);
            }

        } else {
            if (isGeneratingTicket) {
                //If we receive a Response that we dont understand
                // we should cancel the current process
                currentCommand().setStatus(Command.Status.CANCEL);
                //let the waiting process cancel what it is doing
                if (semaphore() == SemaphoreStatus.PAUSE) {
                    semaphore(SemaphoreStatus.CANCEL);

                }
            }
        }
    }

    /**
     * Unboxes the buffered bytes in arrival order, so three buffered bytes give a three-byte array
     * and an empty list gives an empty array.
     */
    private byte[] getValidCommand(ArrayList<Byte> bNewRespond) {
        byte[] valid = new byte[bNewRespond.size()];
        for (int i = 0; i < valid.length; i++) {
            valid[i] = bNewRespond.get(i).byteValue();
        }
        return valid;
    }

    /**
     * Default timeout given to each Command built here. cmdStatus and the report methods use a
     * local 3000 instead, cmdHeader uses 5000 and cmdPrintDocumentNoFiscal its own 2000.
     */
    private final int timeout = 2000;

    /**
     * Builds a fixed sample receipt and ignores both arguments: open, one item with tax code 0,
     * subtotal, two payments and close.
     */
    public ArrayList<Command> cmdTicketTest(sdTicket Ticket, Hashtable additionalData) {
        Bematech bematech = new Bematech();
        ArrayList<Command> comeados = new ArrayList<>();
        byte[] cmd = null;
        Command comand = null;

        cmd = bematech.getCmdOpenDocument("Pedro", "1234", "Casa");
        comand = new Command(Type.BEMATECH, "openDocument", timeout, cmd);
        comeados.add(comand);


        cmd = bematech.getCmdAddItem(0, new Float(10.0), new Float(1), new Float(0.0), new Float(0.0), "", "12345", "Papas Fritas");
        comand = new Command(Type.BEMATECH, "item", timeout, cmd);
        comeados.add(comand);

        cmd = bematech.getCmdSubtotal("D", new Float(0.0));
        comand = new Command(Type.BEMATECH, "subtotal", timeout, cmd);
        comeados.add(comand);

        cmd = bematech.getCmdPayment(1, 1, "Efectivo", new Float(5));
        comand = new Command(Type.BEMATECH, "payment", timeout, cmd);
        comeados.add(comand);
        cmd = bematech.getCmdPayment(2, 1, "Tarjeta", new Float(20));
        comand = new Command(Type.BEMATECH, "payment", timeout, cmd);
        comeados.add(comand);

        cmd = bematech.getCmdCloseDocument("");
        comand = new Command(Type.BEMATECH, "close", timeout, cmd);
        comeados.add(comand);


        return comeados;
    }

    @Override
    public ArrayList<Command> cmdTicket(sdTicket Ticket, Hashtable additionalData) {
        Bematech bematech = new Bematech();
        ArrayList<Command> comeados = new ArrayList<>();
        byte[] cmd = null;
        Command comand = null;
        String Nombre;
        String NIF;
        String Direccion;
        String TaxCode = "";
        String footer;

        if (additionalData == null)
           additionalData = getAdditionalDataStructure();

        Nombre = (String) additionalData.get("Nombre");
        NIF = (String) additionalData.get("NIF");
        Direccion = (String) additionalData.get("Direccion");
        footer = (String) additionalData.get("footer");

        cmd = bematech.getCmdStatus();
        comand = new Command(Type.BEMATECH, "status", timeout, cmd);
        comeados.add(comand);

        cmd = bematech.getCmdOpenDocument(Nombre, NIF, Direccion);
        comand = new Command(Type.BEMATECH, "openDocument", timeout, cmd);

        comeados.add(comand);

        ArrayList<sdTicketLinea> Articles =  Ticket.GetLineasTicket();

        ArrayList<String> cmdRemoveItems = new ArrayList<String>();
        // Lines with state "A" become item commands and lines with state "D" cancel an earlier
        // item; lines in any other state produce nothing.
        for (sdTicketLinea TicketLine : Articles)
        {

            if (TicketLine.getEstado().equals("A")) {

                String TaxDescription;
                // Only the first tax entry of a line decides its printer tax code; a line with no
                // taxes looks up the empty description.
                if (TicketLine.getImpuestos() != null && TicketLine.getImpuestos().size() > 0)
                    TaxDescription = ((sdTicketLineaImpuesto) TicketLine.getImpuestos().get(0)).getImpuesto();
                else
                    TaxDescription = "";

                int TaxCode2 = 0;
                try {
                    // Any failure here (no dictionary, a description with no mapping so parseInt
                    // receives null, or a non-numeric code) leaves TaxCode2 at 0 and TaxCode at
                    // "0", so the line is sent with code 0 and priced with the rate stored under
                    // "0".
                    TaxCode = dictionaryTaxes.get(TaxDescription);
                    TaxCode2 = Integer.parseInt(TaxCode);
                }
                catch (Exception ex)
                {
                    TaxCode = "0";
                }

                Float dscntLine1 = new Float(0.0);
                Float dscntLine2 = new Float(0.0);
                Float ItemValue;

                // The printer is given the price without tax. With "N" the line's base amount is
                // used as it is; otherwise tax is divided out, e.g. 10.70 with code "1" (7% by
                // default) gives 10.70 / 1.07 = 10.00. TaxCode must then be a key in taxes.
                if (Ticket.GetCabecera().getImpuestoIncluido().equals("N"))
                    ItemValue = TicketLine.ImporteArticuloBase;
                else {
                    HashMap<String, Float> taxes =  getTaxes();
                    ItemValue = TicketLine.getImporteArticulo() / ((100 + taxes.get(TaxCode)) / 100F);
                }

                // The percentage becomes an amount of the net price, e.g. 15% of 10.00 gives 1.50.
                // dscntLine2 is always zero.
                if (TicketLine.getPorcentajeDescuento() > 0)
                    dscntLine1 = ItemValue * TicketLine.getPorcentajeDescuento() / 100F;

                String UnitName = TicketLine.getUnidadCodigo();

                cmd = bematech.getCmdAddItem(TaxCode2, ItemValue, TicketLine.getUnidades(), dscntLine1, dscntLine2, UnitName, TicketLine.getCodigoArticulo(), TicketLine.getNombreArticulo());
                comand = new Command(Type.BEMATECH, "item", timeout, cmd);

                comeados.add(comand);
                // cmdRemoveItems gets one entry per item command, in order, so index i is the
                // 0-based position of that item in the document, which getCmdCancelItem(i) refers
                // to.
                cmdRemoveItems.add(TicketLine.getCodigoArticulo());
            }
            else if (TicketLine.getEstado().equals("D")) {

                // We found an item to remove in the ticket
                for(int i= cmdRemoveItems.size()-1; i >= 0; i--)
                {
                    // Searches newest first: lines A X, A Y, A X, D X give the list [X, Y, X] and
                    // cancel index 2; a second D X then cancels index 0; a D with no remaining
                    // match sends nothing.
                    if (cmdRemoveItems.get(i) != null && cmdRemoveItems.get(i).equals(TicketLine.getCodigoArticulo()))
                    {
                        cmd = bematech.getCmdCancelItem(i);
                        comand = new Command(Type.BEMATECH, "itemCancel", timeout, cmd);
                        comeados.add(comand);
                        // The entry is cleared so it cannot be cancelled twice, and later items
                        // keep their positions.
                        cmdRemoveItems.set(i, null);
                        break;
                    }
                }
            }

        }

        // The whole-ticket discount from the header is applied at subtotal, after every item and
        // cancellation.
        cmd = bematech.getCmdSubtotal("d", Ticket.GetCabecera().getImporte_Descuentos());
        comand = new Command(Type.BEMATECH, "subtotal", timeout, cmd);
        comeados.add(comand);

        int index = 1;
        ArrayList<sdTicketPago> Payments =  Ticket.GetPagosTicket();
        for(sdTicketPago TicketPayment : Payments)
        {
            Integer Medio;
            // Only active payments are sent. The payment method code must parse as an integer and
            // be a key of getPaymentConvert(), which maps it to the printer's payment code;
            // otherwise this throws.
            if (TicketPayment.getEstado().equals("A"))
            {
                Medio = Integer.parseInt(TicketPayment.getMedioPago());
                int Value = (Integer) getPaymentConvert().get(Medio);
                cmd = bematech.getCmdPayment(Value, index, TicketPayment.getMedioPago_Nombre(), TicketPayment.getImporte());
                comand = new Command(Type.BEMATECH, "payment", timeout, cmd);
                comeados.add(comand);
            }

        }
        // The two queries come after the close, so they read the sequential counter and serial
        // number once the document is finished.
        cmd = bematech.getCmdCloseDocument(footer);
        comand = new Command(Type.BEMATECH, "close", timeout, cmd);
        comeados.add(comand);


        cmd = bematech.getSequentialCounterCmd();
        comand = new Command(Type.BEMATECH, "getSequentialCounter", timeout, cmd);
        comeados.add(comand);

        cmd = bematech.getSerialNumberCmd();
        comand = new Command(Type.BEMATECH, "getSerialNumber", timeout, cmd);
        comeados.add(comand);



        return comeados;

    }

    @Override
    public ArrayList<Command> cmdCreditNote(sdTicket Ticket, Hashtable additionalData, Calendar Reftime) {
        Bematech bematech = new Bematech();
        ArrayList<Command> comeados = new ArrayList<>();
        byte[] cmd = null;
        Command comand = null;
        String Nombre;
        String SerialNumber;
        String NIF;
        String RefDate;
        String RefTime;
        String sequentialCounter;
        String TaxCode = "";
        String footer;

        if (additionalData == null)
            additionalData = getAdditionalDataStructure();

        Nombre = (String) additionalData.get("Nombre");
        // SerialNumber and sequentialCounter are not in getAdditionalDataStructure, so with the
        // default structure both are null.
        SerialNumber = (String) additionalData.get("SerialNumber");
        NIF = (String) additionalData.get("NIF");
        sequentialCounter = (String) additionalData.get("sequentialCounter");
        footer = (String) additionalData.get("footer");

        // Reftime becomes ddMMyy and HHmmss strings through the two formatters at the end of the
        // class.
        RefDate = getDateFormat(Reftime);
        RefTime = getTimeFormat(Reftime);

        cmd = bematech.getCmdStatus();
        comand = new Command(Type.BEMATECH, "status", timeout, cmd);
        comeados.add(comand);

        cmd = bematech.getCmdOpenNote(Nombre, SerialNumber, NIF,RefDate, RefTime, sequentialCounter );
        comand = new Command(Type.BEMATECH, "openNote", timeout, cmd);
        comeados.add(comand);

        ArrayList<sdTicketLinea> Articles =  Ticket.GetLineasTicket();

        ArrayList<String> cmdRemoveItems = new ArrayList<String>();
        for (sdTicketLinea TicketLine : Articles)
        {
            if (TicketLine.getEstado().equals("A")) {

                String TaxDescription;
                if (TicketLine.getImpuestos() != null && TicketLine.getImpuestos().size() > 0)
                    TaxDescription = ((sdTicketLineaImpuesto) TicketLine.getImpuestos().get(0)).getImpuesto();
                else
                    TaxDescription = "";

                int TaxCode2 = 0;
                try {
                    TaxCode = dictionaryTaxes.get(TaxDescription);
                    TaxCode2 = Integer.parseInt(TaxCode);

                } catch (Exception ex) {
                    TaxCode = "0";
                }

                Float dscntLine1 = new Float(0.0);
                Float dscntLine2 = new Float(0.0);

                Float ItemValue;
                if (Ticket.GetCabecera().getImpuestoIncluido().equals("N"))
                    ItemValue = TicketLine.ImporteArticuloBase;
                else {
                    HashMap<String, Float> taxes =  getTaxes();
                    ItemValue = TicketLine.getImporteArticulo() / ((100 + taxes.get(TaxCode)) / 100F);
                }
                // As in cmdTicket, the discount is taken from ItemValue after tax is removed.
                if (TicketLine.getPorcentajeDescuento() > 0)
                    dscntLine1 = ItemValue * TicketLine.getPorcentajeDescuento() / 100F;
                String UnitName = TicketLine.getUnidadCodigo();

                cmd = bematech.getCmdAddItem(TaxCode2, ItemValue, TicketLine.getUnidades(), dscntLine1, dscntLine2, UnitName, TicketLine.getCodigoArticulo(), TicketLine.getNombreArticulo());
                comand = new Command(Type.BEMATECH, "item", timeout, cmd);
                comeados.add(comand);
                cmdRemoveItems.add(TicketLine.getCodigoArticulo());
            }
            else if (TicketLine.getEstado().equals("D")) {

                // We found an item to remove in the ticket
                for(int i= cmdRemoveItems.size()-1; i >= 0; i--)
                {
                    if (cmdRemoveItems.get(i) != null && cmdRemoveItems.get(i).equals(TicketLine.getCodigoArticulo()))
                    {
                        cmd = bematech.getCmdCancelItem(i);
                        comand = new Command(Type.BEMATECH, "itemCancel", timeout, cmd);
                        comeados.add(comand);
                        cmdRemoveItems.set(i, null);
                        break;
                    }
                }
            }
        }

        cmd = bematech.getCmdSubtotal("d", Ticket.GetCabecera().getImporte_Descuentos());
        comand = new Command(Type.BEMATECH, "subtotal", timeout, cmd);
        comeados.add(comand);

        cmd = bematech.getCmdCloseDocument(footer);
        comand = new Command(Type.BEMATECH, "close", timeout, cmd);
        comeados.add(comand);

        return comeados;

    }

    @Override
    public ArrayList<Command> cmdStatus() {
        int timeout = 3000;
        Bematech bematech = new Bematech();
        byte[] cmd = bematech.getCmdStatus();
        Command comand;
        comand = new Command(Type.BEMATECH, "status", timeout, cmd);
        ArrayList<Command> comeados = new ArrayList<>();
        comeados.add(comand);
        return comeados;
    }



    @Override
    public ArrayList<Command> cmdZReport() {
        int timeout = 3000;
        Bematech bematech = new Bematech();
        byte[] cmd = bematech.getCmdStatus();
        ArrayList<Command> comeados = new ArrayList<>();
        Command comand;
        comand = new Command(Type.BEMATECH, "status", timeout, cmd);
        comeados.add(comand);

        cmd = bematech.getCmdZReport();
        comand = new Command(Type.BEMATECH, "ZReport", timeout, cmd);
        comeados.add(comand);
        return comeados;
    }

    @Override
    public ArrayList<Command> cmdZReportDate(Calendar date) {
        int timeout = 3000;
        Bematech bematech = new Bematech();
        ArrayList<Command> comeados = new ArrayList<>();
        Command comand = null;
        byte[] cmd;
        String sDate = getDateFormat(date);
        String sTime = getTimeFormat(date);

        cmd = bematech.getCmdStatus();
        comand = new Command(Type.BEMATECH, "status", timeout, cmd);
        comeados.add(comand);

        cmd = bematech.getCmdZReportDate(sDate, sTime);
        comand = new Command(Type.BEMATECH, "zReportDate", timeout, cmd);
        comeados.add(comand);

        return comeados;
    }

    @Override
    public ArrayList<Command> cmdXReport() {
        int timeout = 3000;
        Bematech bematech = new Bematech();
        byte[] cmd = bematech.getCmdStatus();

        Command comand;
        ArrayList<Command> comeados = new ArrayList<>();
        comand = new Command(Type.BEMATECH, "status", timeout, cmd);
        comeados.add(comand);

        cmd = bematech.getCmdXReport();
        comand = new Command(Type.BEMATECH, "XReport", timeout, cmd);
        comeados.add(comand);
        return comeados;
    }



    @Override
    public ArrayList<Command> cmdCancel() {
        Bematech bematech = new Bematech();
        byte[] cmd = bematech.getCmdCancel();

        Command comand;
        comand = new Command(Type.BEMATECH, "cancel", timeout, cmd);
        ArrayList<Command> comeados = new ArrayList<>();
        comeados.add(comand);
        return comeados;
    }

    @Override
    public ArrayList<Command> cmdSetTaxes(ArrayList<Float> Taxes) {
        Bematech bematech = new Bematech();
        byte[] cmd = bematech.setTaxesCmd(Taxes);

        Command comand;
        comand = new Command(Type.BEMATECH, "setTaxes", timeout, cmd);
        ArrayList<Command> comeados = new ArrayList<>();
        comeados.add(comand);
        return comeados;
    }

    @Override
    public ArrayList<Command> cmdPrintDocumentNoFiscal(byte[] text) {
        int timeout2=2000;
        Bematech bematech = new Bematech();
        ArrayList<Command> comeados = new ArrayList<>();
        byte[] cmd = null;
        Command comand = null;
        cmd = bematech.getCmdStatus();
        comand = new Command(Type.BEMATECH, "status", timeout2, cmd);
        comeados.add(comand);

        byte[] start = {0x1B, 0x57, 0x01};
        cmd = bematech.getCmdOpenDocumentNoFiscal(start);
        comand = new Command(Type.BEMATECH, "openDocumentNoFiscal", timeout2, cmd);
        comeados.add(comand);

        // Chunk size in bytes. For 1500 bytes: 0 to 620 and 620 to 1240 while the remaining Tamano
        // exceeds 620, then the remaining 260 give a last chunk ending at 1500 and Ofset 1860 ends
        // the loop.
        int NumPartes = 620;
        int con=0;
        int Ofset=0;

        int Tamano = text.length;
        byte[] temp;


        // send the text in chunks of NumPartes bytes
        do {
            int Siguiente = Ofset + NumPartes;
            // Text of exactly 620 bytes skips this branch and goes out as one chunk through the
            // else; empty text still runs the do-while once and sends an empty chunk.
            if (Tamano > NumPartes)
            {
                temp = Arrays.copyOfRange(text, Ofset, Siguiente);
            }
            else
            {
                // Because 620 times con equals Ofset here, the end of the last chunk is
                // text.length, so no read goes past the end of the array.
                Siguiente = Ofset + (text.length- NumPartes*con);
                temp = Arrays.copyOfRange(text, Ofset, Siguiente);
            }

            cmd = bematech.getCmdOpenDocumentNoFiscal(temp);
            comand = new Command(Type.BEMATECH, "openDocumentNoFiscal", timeout2, cmd);
            comeados.add(comand);


            Ofset = Ofset + NumPartes;

            Tamano = Tamano - NumPartes;
            con = con + 1;
        }while (Ofset < text.length);

        cmd = bematech.getCmdCloseDocumentNoFiscal();
        comand = new Command(Type.BEMATECH, "closeDocumentNoFiscalCmd", timeout2, cmd);
        comeados.add(comand);
        return comeados;
    }

    @Override
    public ArrayList<Command> cmdHeader(ArrayList<String> Header) {
        int timeout = 5000;
        byte[] cmd = null;
        Command comand = null;
        Bematech bematech = new Bematech();
        ArrayList<Command> comeados = new ArrayList<>();

        String sHeader = "";
        for (String tmp : Header)
        {
            sHeader = sHeader + tmp + "\n";
        }

        cmd = bematech.getCmdSetHeader(sHeader);
        comand = new Command(Type.BEMATECH, "setHeader", timeout, cmd);
        comeados.add(comand);

        return comeados;
    }

    @Override
    public ArrayList<Command> cmdGetTaxes() {
        Bematech bematech = new Bematech();
        ArrayList<Command> comeados = new ArrayList<>();
        byte[] cmd = bematech.getTaxesCmd();
        Command comand = new Command(Type.BEMATECH, "getTaxes", timeout, cmd);
        comeados.add(comand);

        return comeados;
    }

    @Override
    public ArrayList<Command> cmdGetPayments() {
        Bematech bematech = new Bematech();
        ArrayList<Command> comeados = new ArrayList<>();
        byte[] cmd = bematech.getPaymentsCmd();
        Command comand = new Command(Type.BEMATECH, "getPayments", timeout, cmd);
        comeados.add(comand);

        return comeados;
    }

    @Override
    public ArrayList<Command> cmdDateTime(Calendar date, boolean isSummer) {
        Bematech bematech = new Bematech();
        byte[] cmd;
        Command comand;
        String sDate = getDateFormat(date);
        String sTime = getTimeFormat(date);

        ArrayList<Command> comeados = new ArrayList<>();
        cmd = bematech.getCmdSetDateTime(sDate, sTime, isSummer);
        comand = new Command(Type.BEMATECH, "setDatetime", timeout, cmd);
        comeados.add(comand);

        return comeados;
    }

    @Override
    public ArrayList<Command> cmdGetSerialNumber() {
        Bematech bematech = new Bematech();
        ArrayList<Command> comeados = new ArrayList<>();
        byte[] cmd = bematech.getSerialNumberCmd();
        Command comand = new Command(Type.BEMATECH, "getSerialNumber", timeout, cmd);
        comeados.add(comand);

        return comeados;
    }

    @Override
    public ArrayList<Command> cmdGetSequentialCounter() {
        Bematech bematech = new Bematech();
        ArrayList<Command> comeados = new ArrayList<>();
        byte[] cmd = bematech.getSequentialCounterCmd();
        Command comand = new Command(Type.BEMATECH, "getSequentialCounter", timeout, cmd);
        comeados.add(comand);

        return comeados;
    }

    @Override
    public ArrayList<Command> cmdGetReprint() {
        Bematech bematech = new Bematech();
        ArrayList<Command> comeados = new ArrayList<>();
        byte[] cmd = bematech.getReprintCmd();
        Command comand = new Command(Type.BEMATECH, "getReprintCmd", timeout, cmd);
        comeados.add(comand);

        return comeados;
    }

    /**
     * Gives ddMMyy. MONTH is zero-based, hence the +1, so month 0 becomes "01". The year is padded
     * to four digits and keeps its last two, so year 987 becomes "0987" and then "87".
     */
    private String getDateFormat(Calendar Time)
    {
        String Day = String.format("%02d", Time.get(Calendar.DAY_OF_MONTH));
        String Month = String.format("%02d",Time.get(Calendar.MONTH)+1);
        String Year = String.format("%04d",Time.get(Calendar.YEAR));
        Year = Year.substring(2);

        String sDate = Day + Month + Year;

        return sDate;

    }

    /**
     * Gives HHmmss on a 24-hour clock, e.g. hour 9, minute 5, second 0 become "090500".
     */
    private String getTimeFormat(Calendar Time)
    {
        String hour = String.format("%02d", Time.get(Calendar.HOUR_OF_DAY));
        String minute = String.format("%02d",Time.get(Calendar.MINUTE));
        String seconds = String.format("%02d",Time.get(Calendar.SECOND));
        String stime = hour + minute + seconds;

        return stime;

    }
}
