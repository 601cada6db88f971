/*
 * Adapts a fiscal device reached over TCP: each cmd* method asks the Belgium helper for a framed
 * byte command and wraps it in a one-element Command list named after the request. Replies come
 * back through processDataReceived. Lone ACK/NAK bytes are only logged, while longer data is
 * assembled byte by byte across calls into an STX…ETX frame plus check byte, which moves the
 * shared semaphore from PAUSE to PROCESSED or CANCEL. Two maps, tax rates keyed "1".."4" and a
 * dictionary from ticket tax codes to those keys, are filled by initTaxes or lazily from defaults.
 * cmdTicket reads them to turn ticket lines, supplements and discounts into a SHA-1 PLU hash, with
 * per-rate bases, inside one "hash" command.
 */
package com.zenvatix.siodroid.fiscalization.fiscalBox;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketDto;
import com.zenvatix.siodroid.commons.persistence.sdTicketImpuesto;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketLineaImpuesto;
import com.zenvatix.siodroid.commons.structs.TicketData;
import com.zenvatix.siodroid.fiscalization.common.Command;
import com.zenvatix.siodroid.fiscalization.lib.Belgium;

import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Receive state (currentBytes, isWaitingForCommand, isWaitingForLRC) lives in fields, so one
 * instance must handle one reply stream at a time.
 */
public class FiscalBoxBelgium extends FiscalBox {

    /**
     * Base per-command timeout. Every builder except cmdTicket multiplies it by 1; cmdTicket uses
     * its own 500.
     */
    private final int timeout = 1000; // Milliseconds
    private static final String TAG = "FiscalBoxBelgium";

    /**
     * Starts with an empty frame buffer and both wait flags cleared, so the first STX received
     * opens a new frame. It also writes a fixed serial string into the shared psCommon field,
     * which other code reading that field will see.
     */
    public FiscalBoxBelgium(Context context, String model) {
        mContext = context;
        this.model = model;
        type = Type.BELGIUM;
        protocol = Protocol.TCP;
        currentBytes = new ArrayList();
        isWaitingForCommand = false;
        isWaitingForLRC = false;
        numTicket = 1;

        psCommon.mBelgiumFiscalSerialNumber = "ASPS003";
    }

    /**
     * The device needs the receipt printed and tax data supplied, but no payment details.
     */
    @Override
    public boolean requirePrint() {
        return true;
    }

    @Override
    public boolean requireTaxes() {
        return true;
    }

    @Override
    public boolean requirePayments() {
        return false;
    }

    /**
     * Lazily falls back to the four default rates the first time the table is read before
     * initTaxes has run.
     */
    private HashMap<String, Float> getTaxes()
    {
        if (taxes == null)
            taxes = getTaxesByDefault();

        return taxes;
    }

    /**
     * Merges into the existing map instead of replacing it, so a key absent from the argument
     * keeps its earlier rate.
     */
    private void setTaxes(HashMap<String, Float> taxes) {
        if (this.taxes == null) {
            this.taxes = new HashMap<String, Float>();
        }
        for (Map.Entry<String, Float> tax : taxes.entrySet()) {
            this.taxes.put(tax.getKey(), tax.getValue());
        }
    }

    /**
     * Assigns the field as well as returning it, so calling this resets any rates set through
     * initTaxes.
     */
    @Override
    public HashMap<String, Float> getTaxesByDefault() {
        taxes = new HashMap<String, Float>();
        taxes.put("1", 21f); // Tarifa Normal A => Porcentaje Impuesto de Venta
        taxes.put("2", 12f); // Tarifa Normal B => Porcentaje Impuesto de Venta
        taxes.put("3", 6f); // Tarifa Normal C => Porcentaje Impuesto de Venta
        taxes.put("4", 0f); // Tarifa Normal D => Porcentaje Impuesto de Venta
        return taxes;
    }

    /**
     * Merges like setTaxes: existing dictionary entries whose keys are not in the argument stay in
     * place.
     */
    private void setDictionaryTaxes(HashMap<String, String> dictionaryTaxes) {
        if (this.dictionaryTaxes == null) {
            this.dictionaryTaxes = new HashMap<String, String>();
        }

        for (Map.Entry<String, String> tax : dictionaryTaxes.entrySet()) {
            this.dictionaryTaxes.put(tax.getKey(), tax.getValue());
        }
    }

    private HashMap<String, String> getDictionaryTaxes()
    {
        if (dictionaryTaxes == null)
            dictionaryTaxes = getDictionaryTaxesByDefault();

        return dictionaryTaxes;
    }

    /**
     * Identity mapping: ticket tax code "n" points to rate key "n", which toTaxCode turns into
     * letter A–D.
     */
    @Override
    public HashMap<String, String> getDictionaryTaxesByDefault() {
        dictionaryTaxes = new HashMap<String, String>();
        dictionaryTaxes.put("1", "1");
        dictionaryTaxes.put("2", "2");
        dictionaryTaxes.put("3", "3");
        dictionaryTaxes.put("4", "4");
        return dictionaryTaxes;
    }

    /**
     * Accepts only exactly four rates plus a dictionary of the same size. For example, three rates
     * or a five-entry dictionary return false and leave both tables untouched.
     */
    @Override
    public boolean initTaxes(HashMap<String, Float> taxes, HashMap<String, String> dictionaryTaxes) {
        if ((taxes.size() == 4) && (taxes.size() == dictionaryTaxes.size())) {
            setTaxes(taxes);
            setDictionaryTaxes(dictionaryTaxes);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Ignores data unless the semaphore is PAUSE, meaning a command is waiting for its reply. A
     * one-byte reply that is ACK or NAK is only acknowledged. Any other one-byte reply, and every
     * longer one, goes to frame assembly.
     */
    @Override
    public void processDataReceived(Command command) {
        if (semaphore() == SemaphoreStatus.PAUSE) {
            if (command != null) {
                if (command.getRespond() != null) {
                    if (command.getRespond().length >= 1) {
                        if (command.getRespond().length == 1) {
                            if ((command.getRespond()[0] == Belgium.ACK.byteValue()) || (command.getRespond()[0] == Belgium.NAK.byteValue())) {
                                manageRespond(command);
                            } else
                                manageCommand(command);
                        } else
                            manageCommand(command);
                    } else {
                        Log.v("BelgiumBox", "processDataReceived -> getRespond length is 0");
                    }
                } else {
                    Log.v("BelgiumBox", "processDataReceived -> getRespond is null");
                }
            } else {
                Log.v("BelgiumBox", "processDataReceived -> command is null");
            }
        }
    }

    /**
     * Logs the acknowledgement and changes no state. The semaphore stays PAUSE until a full frame
     * arrives through manageCommand.
     */
    private void manageRespond(Command command) {
        byte currentByte = command.getRespond()[0];
        if (currentByte == Belgium.ACK.byteValue()) {
            logD("manageRespond: ACK(" + currentByte + ")");
        } else if (currentByte == Belgium.NAK.byteValue()) {
            Log.e(TAG, "manageRespond: NAK(" + currentByte + ")");
        }
    }

    /**
     * Records the command as current so manageLRC can attach the finished frame to it. Because the
     * buffer and flags persist between calls, a frame split over several packets is joined here.
     */
    private void manageCommand(Command command) {
        int i = 0;
        currentCommand(command);
        // The loop stops once manageLRC moves the semaphore out of PAUSE, so bytes after the check
        // byte in the same packet are dropped.
        while ((i < command.getRespond().length) && (semaphore() == SemaphoreStatus.PAUSE)) {
            byte byte1 = command.getRespond()[i++];
            // ACK bytes are skipped wherever they appear and never enter the frame buffer.
            if (byte1 == Belgium.ACK.byteValue()) {
                logD("manageRespond: ACK(" + byte1 + ")");
            } else if (!isWaitingForCommand && (byte1 == Belgium.STX.byteValue())) {
                currentBytes.add((byte) byte1);
                isWaitingForCommand = true;
                logD("manageRespond: STX(" + byte1 + ")");
            } else if (!isWaitingForLRC && byte1 == Belgium.ETX.byteValue()) {
                currentBytes.add((byte) byte1);
                isWaitingForLRC = true;
                logD("manageRespond: ETX(" + byte1 + ")");
            } else if (isWaitingForLRC) {
                manageLRC(byte1);
            } else {
                currentBytes.add((byte) byte1);
            }
        }
    }

    /**
     * Validates the buffered STX…ETX bytes against the received check byte using the Belgium
     * helper. On a match, the current command's reply becomes the frame with the check byte
     * appended, and the semaphore goes to PROCESSED. On a mismatch the frame is thrown away and
     * the semaphore goes to CANCEL. Either way the buffer and both flags reset, ready for the next
     * frame.
     */
    private void manageLRC(byte byteFromPrinter) {
        Belgium lib = new Belgium();
        byte[] cmdNoLRC = getValidCommand(currentBytes);
        Boolean validLRC = lib.isValidLRC(cmdNoLRC, byteFromPrinter);
        if (validLRC) {
            logD("manageRespond: LRC(" + byteFromPrinter + ")");
            int length = cmdNoLRC.length;
            byte[] cmdRespond = new byte[length + 1];
            System.arraycopy(cmdNoLRC, 0, cmdRespond, 0, length);
            cmdRespond[length] = byteFromPrinter;
            currentCommand().setRespond(cmdRespond);
            isWaitingForLRC = false;
            isWaitingForCommand = false;
            currentBytes.clear();
            // The guard keeps a state set elsewhere in the meantime from being overwritten.
            if (semaphore() == SemaphoreStatus.PAUSE) {
                semaphore(SemaphoreStatus.PROCESSED);
            }
        } else {
            Log.e(TAG, "WRONG LRC(" + byteFromPrinter + ")");
            isWaitingForLRC = false;
            isWaitingForCommand = false;
            currentBytes.clear();
            if (semaphore() == SemaphoreStatus.PAUSE) {
                semaphore(SemaphoreStatus.CANCEL);
            }
        }
    }

    /**
     * Unboxes the byte list into an array in the same order, which the helper's LRC check and
     * System.arraycopy need.
     */
    private byte[] getValidCommand(ArrayList<Byte> command) {
        int length = command.size();
        byte[] validCommand = new byte[length];
        for (int i = 0; i < length; i++) {
            validCommand[i] = command.get(i);
        }
        return validCommand;
    }

    /**
     * The counter passed to every command builder is fixed at 1.
     */
    private int getCounterNumber() {
        return 1;
    }

    /**
     * Every builder follows this pattern. The command name keys getSequenceNumber, the helper
     * encodes sequence and counter into the frame, and the result is a single Command that carries
     * the name, timeout and bytes.
     */
    @Override
    public ArrayList<Command> cmdStatus() {
        String nameCommand = "status";
        int timeout = this.timeout * 1;
        Belgium lib = new Belgium();
        final byte[] cmdStatus = lib.getCmdStatus(getSequenceNumber(nameCommand), getCounterNumber());
        ArrayList<Command> list = new ArrayList<Command>();
        Command command = new Command(Type.BELGIUM, nameCommand, timeout, cmdStatus);
        list.add(command);
        return list;
    }

    @Override
    public ArrayList<Command> cmdIdentification() {
        String nameCommand = "identification";
        int timeout = this.timeout * 1;
        Belgium lib = new Belgium();
        byte[] cmdFdm = lib.getCmdFdm(getSequenceNumber(nameCommand), getCounterNumber());
        Command command = new Command(Type.BELGIUM, nameCommand, timeout, cmdFdm);
        ArrayList<Command> commands = new ArrayList<Command>();
        commands.add(command);
        return commands;
    }

    /**
     * The PIN is handed to the helper as-is to be encoded in the frame.
     */
    @Override
    public ArrayList<Command> cmdSendPin(int pin) {
        String nameCommand = "sendPin";
        int timeout = this.timeout * 1;
        Belgium lib = new Belgium();
        byte[] cmdPin = lib.setCmdPin(getSequenceNumber(nameCommand), getCounterNumber(), pin);
        Command command = new Command(Type.BELGIUM, nameCommand, timeout, cmdPin);
        ArrayList<Command> commands = new ArrayList<Command>();
        commands.add(command);
        return commands;
    }

    @Override
    public ArrayList<Command> cmdStatistics() {
        String nameCommand = "statistics";
        int timeout = this.timeout * 1;
        Belgium lib = new Belgium();
        byte[] cmdStatistics = lib.getCmdStatistics(getSequenceNumber(nameCommand), getCounterNumber());
        Command command = new Command(Type.BELGIUM, nameCommand, timeout, cmdStatistics);
        ArrayList<Command> commands = new ArrayList<Command>();
        commands.add(command);
        return commands;
    }

    /**
     * The date/time and index are passed straight to the helper, which decides how they are
     * encoded.
     */
    @Override
    public ArrayList<Command> cmdTransaction(Calendar dateTime, int index) {
        String nameCommand = "transaction";
        int timeout = this.timeout * 1;
        Belgium lib = new Belgium();
        byte[] cmdTransactionData = lib.getCmdTransactionData(getSequenceNumber(nameCommand), getCounterNumber(), dateTime, index);
        Command command = new Command(Type.BELGIUM, nameCommand, timeout, cmdTransactionData);
        ArrayList<Command> commands = new ArrayList<Command>();
        commands.add(command);
        return commands;
    }

    @Override
    public ArrayList<Command> cmdErrorMessage(Calendar dateTime, int index) {
        String nameCommand = "errorMessage";
        int timeout = this.timeout * 1;
        Belgium lib = new Belgium();
        byte[] cmdErrorMessage = lib.getCmdErrorMessage(getSequenceNumber(nameCommand), getCounterNumber(), dateTime, index);
        Command command = new Command(Type.BELGIUM, nameCommand, timeout, cmdErrorMessage);
        ArrayList<Command> commands = new ArrayList<Command>();
        commands.add(command);
        return commands;
    }

    @Override
    public ArrayList<Command> cmdDumpPort3(int index) {
        String nameCommand = "dumpPort3";
        int timeout = this.timeout * 1;
        Belgium lib = new Belgium();
        byte[] cmdDumpPort3 = lib.getCmdDumpPort3(getSequenceNumber(nameCommand), getCounterNumber(), index);
        Command command = new Command(Type.BELGIUM, nameCommand, timeout, cmdDumpPort3);
        ArrayList<Command> commands = new ArrayList<Command>();
        commands.add(command);
        return commands;
    }

    /**
     * File name, data and length go unchanged to the helper's port-4 command.
     */
    @Override
    public ArrayList<Command> cmdSendToPort4(String file, String data, int length) {
        String nameCommand = "sendToPort4";
        int timeout = this.timeout * 1;
        Belgium lib = new Belgium();
        byte[] cmdSendToPort4 = lib.getCmdSendToPort4(getSequenceNumber(nameCommand), getCounterNumber(), file, data, length);
        Command command = new Command(Type.BELGIUM, nameCommand, timeout, cmdSendToPort4);
        ArrayList<Command> commands = new ArrayList<Command>();
        commands.add(command);
        return commands;
    }

    /**
     * Takes the first eight characters of the timestamp string as the date part, so the input
     * needs at least 14 characters for getTime as well.
     */
    private String getDate(String date) {
        return date.substring(0, 8);
    }

    /**
     * Characters 8 to 13 of the same timestamp become the six-character time part.
     */
    private String getTime(String time) {
        return time.substring(8, 14);
    }

    /**
     * Only these six two-letter codes pass. Null or anything else makes cmdTicket return null.
     */
    private boolean isValidEventCode(String eventCode) {
        if (eventCode != null) {
            switch (eventCode) {
                case "NS":
                case "NR":
                case "PS":
                case "PR":
                case "TS":
                case "TR":
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns one discount entry per ticket tax with a non-zero discount base, and only when the
     * ticket has at least one ticket-level discount. The letter comes from the rate found for the
     * tax code: 21→A, 12→B, 6→C, 0→D, any other rate or an unknown code → blank. The amount is the
     * negated total discount, and the label is the first ticket discount's name.
     */
    protected ArrayList<TicketData.ReceiptDtoData> getGrandDiscount(sdTicket ticket) {
        ArrayList<TicketData.ReceiptDtoData> DESCUENTOS = new ArrayList<TicketData.ReceiptDtoData>();
        // The ticket's tax list is read under its own lock object, so the walk is not interleaved
        // with other code that synchronizes on that lock.
        synchronized (ticket.impuestosTicketLockObject) {
            if (ticket.GetDtosTicket().size() > 0) {
                for (sdTicketImpuesto TI : ticket.GetImpuestosTicket()) {
                    if (TI.getDescuentoBase() != 0) {
                        TicketData TD = new TicketData();
                        TicketData.ReceiptDtoData LegD = TD.new ReceiptDtoData();
                        ContentValues CVV = null;

                        if (pBasics.isNotNullAndEmpty(TI.getCodigo_Impuesto()))
                            CVV = cTicket.GetImpuestoByCodigo(TI.getCodigo_Impuesto());

                        LegD.Letra_Impuesto = " ";
                        if (CVV != null) {

                            if (CVV.getAsFloat("PorImpuesto").floatValue() == 21)
                                LegD.Letra_Impuesto = "A";

                            if (CVV.getAsFloat("PorImpuesto").floatValue() == 12)
                                LegD.Letra_Impuesto = "B";

                            if (CVV.getAsFloat("PorImpuesto").floatValue() == 6)
                                LegD.Letra_Impuesto = "C";

                            if (CVV.getAsFloat("PorImpuesto").floatValue() == 0)
                                LegD.Letra_Impuesto = "D";
                        } else {
                            LegD.Letra_Impuesto = " ";
                        }
                        LegD.Descuento = -TI.getDescuentoTotal();
                        LegD.Label_Descuento = ((sdTicketDto) ticket.GetDtosTicket().get(0)).getDescuento_Nombre();
                        DESCUENTOS.add(LegD);
                    }
                }
            }
            return DESCUENTOS;
        }
    }

    @Override
    public ArrayList<Command> cmdTicket(sdTicket ticket, Hashtable adicionalData) {
        // The name both keys the sequence number and labels the command for whoever handles the
        // reply.
        String nameCommand = "hash";
        int timeout = 500;
        ArrayList<sdTicketLinea> lines = ticket.GetLineasTicket();
        String plu_hash = "";
        String date = getDate(ticket.GetCabecera().getFechaCobro());
        String time = getTime(ticket.GetCabecera().getFechaCobro());

        // Fields are right-aligned with spaces to fixed widths: 11 for the social security number,
        // 14 for the production number, 6 for the fiscal ticket number.
        String socialSecurityNumber = paddingLeft((String) adicionalData.get("socialSecurityNumber"), 11);
        String productionNumber = paddingLeft((String) adicionalData.get("productionNumber"), 14);
        String ticketNumber = paddingLeft(ticket.GetCabecera().getNumfiscal().toString(), 6);

        String eventCode = (String) adicionalData.get("eventCode");
        // An invalid event code means no command is built at all.
        if (!isValidEventCode(eventCode)) // accepted: TR, NR, PR, NS, PS, TS
            return null;

        Float totalAmount = 0.0f;
        Hashtable<Float, Float> taxesAmountMap = new Hashtable<Float, Float>();

        // Each non-type-"3" line adds its amount to the running totals, appends its PLU strings,
        // and collects per-tax discount legs. Supplements are handled inside the same pass.
        for (sdTicketLinea currentLine : lines) {
            if (!pBasics.isEquals("3", currentLine.getTipo())) {
                String impuesto = "";
                Float porcentaje = 0.0f;
                Float amount = 0.0f;

                // Only the first tax attached to a line is used for its code and percentage.
                if (currentLine.getImpuestos() != null)
                    if (currentLine.getImpuestos().size() > 0) {
                        impuesto = ((sdTicketLineaImpuesto) currentLine.getImpuestos().get(0)).getImpuesto();
                        porcentaje = ((sdTicketLineaImpuesto) currentLine.getImpuestos().get(0)).getPorcentajeIVA();
                    }

                // A line with no tax code is treated as letter D. A code the dictionary or rate
                // table cannot resolve makes toTaxCode return null, which aborts the whole ticket.
                String taxCode = (pBasics.isNotNullAndEmpty(impuesto))
                        ? toTaxCode(impuesto)
                        : "D";

                if (taxCode == null) {
                    return null;
                }

                try {
                    amount = currentLine.getImporteArticulo();

                    // Lines in state "D" are left out of the totals but still hashed, twice,
                    // further down.
                    if (!pBasics.isEquals("D", currentLine.getEstado())) {

                        if (taxesAmountMap.containsKey(porcentaje)) {
                            Float prev = taxesAmountMap.get(porcentaje);
                            Float taxAmount = amount + prev;
                            taxesAmountMap.put(porcentaje, taxAmount);
                        } else {
                            taxesAmountMap.put(porcentaje, amount);
                        }

                        totalAmount = totalAmount + amount;
                    }

                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }

                String nameProduct = "";
                if (pBasics.isNotNullAndEmpty(currentLine.getNombre())) nameProduct = currentLine.getNombre();
                else nameProduct = currentLine.getNombreArticulo();
                // One PLU entry is 4 unit digits + 20 description characters + 8 amount digits +
                // tax letter. Example: 2 units of "Cola" at 1.5, letter A, gives "0002" + "COLA"
                // padded to 20 + "00000150" + "A".
                String cadena = getUnit(currentLine.getUnidades(), 4) + getDescription(nameProduct) + getAmount(amount, 6, 2) + taxCode;
                // State "A" appends the entry once and state "D" twice. Lines in any other state
                // add nothing to the hash.
                if (currentLine.getEstado().equals("A"))
                    plu_hash += cadena;
                if (currentLine.getEstado().equals("D")) {
                    plu_hash += cadena;
                    plu_hash += cadena;
                }

                // Recreated for every line, so discount legs are grouped per tax code only within
                // this line and its supplements.
                ArrayList<DtosImp> DTOSIMP = new ArrayList<DtosImp>();

                // A percentage discount becomes a separate leg. Its gross value is total − units ×
                // unit amount, which is negative when the discount lowers the price. Example: 2 ×
                // 5.00 with total 9.00 gives −1.00.
                if (currentLine.getPorcentajeDescuento() != 0) {
                    String CODIMP = null;
                    if (currentLine.GetImpuestos().size() > 0)
                        CODIMP = ((sdTicketLineaImpuesto) currentLine.GetImpuestos().get(0)).getImpuesto();

                    TicketData.ReceiptLegData Leg1 = null;
                    if (CODIMP != null) {
                        for (DtosImp DI : DTOSIMP) {
                            if (pBasics.isEquals(CODIMP, DI.COD_IMP))
                                Leg1 = DI.LEG_IMP;
                        }
                    }

                    if (Leg1 == null) {
                        TicketData TD = new TicketData();
                        Leg1 = TD.new ReceiptLegData();
                        Leg1.Codigo_Articulo = "";
                        Leg1.Nombre_Articulo = cCore.getMasterLanguageString("Descuento", cCore.LanguageIdPrinter) + ": (%) " + cCore.percentFormat.format(currentLine.getPorcentajeDescuento()) + "%";
                        Leg1.Precio_Unitario = (float) 0;
                        Leg1.Precio_Total = (float) 0;
                        Leg1.Precio_Bruto = currentLine.getImporteTotal() - (currentLine.getUnidades() * currentLine.getImporteArticulo());
                        Leg1.Letra_Impuesto = taxCode;
                        Leg1.Porcentaje_Descuento = "       ";
                        Leg1.imprime_descuento = "No";
                        Leg1.Is_Descuento = "Yes";
                        Leg1.Is_Not_Descuento = "No";
                        // The gross text stays empty when the total equals units × amount exactly,
                        // since Float.equals compares the exact values.
                        if (currentLine.getImporteTotal().equals(currentLine.getUnidades() * currentLine.getImporteArticulo()))
                            Leg1.Texto_Bruto = "";
                        else
                            Leg1.Texto_Bruto = cCore.nFormat.format(Leg1.Precio_Bruto);

                        // Only legs with a known tax code are kept in the list and later hashed. A
                        // leg without one is built and then dropped.
                        if (CODIMP != null) {
                            DtosImp DI = new DtosImp();
                            DI.COD_IMP = CODIMP;
                            DI.LEG_IMP = Leg1;
                            DTOSIMP.add(DI);
                        }
                    } else {
                        // A later discount on the same tax code adds its difference to the leg
                        // already recorded.
                        Leg1.Precio_Bruto = Leg1.Precio_Bruto + currentLine.getImporteTotal() - (currentLine.getUnidades() * currentLine.getImporteArticulo());
                        if (currentLine.getImporteTotal().equals(currentLine.getUnidades() * currentLine.getImporteArticulo()))
                            Leg1.Texto_Bruto = "";
                        else
                            Leg1.Texto_Bruto = cCore.nFormat.format(Leg1.Precio_Bruto);
                    }
                }

                if (currentLine.getSuplementos() != null) {
                    if (currentLine.getSuplementos().size() > 0) {
                        // Supplements count toward the totals and the hash whatever their parent's
                        // state. Only their own "A"/"D" state decides how often their entry is
                        // hashed.
                        for (sdTicketLinea lineaSuplemento : currentLine.getSuplementos()) {
                            // The rate resets to 0 but impuesto does not, so a supplement without
                            // taxes keeps the code last read from its parent.
                            porcentaje = 0.0f;
                            amount = 0.0f;

                            if (lineaSuplemento.getImpuestos() != null)
                                if (lineaSuplemento.getImpuestos().size() > 0) {
                                    impuesto = ((sdTicketLineaImpuesto) lineaSuplemento.getImpuestos().get(0)).getImpuesto();
                                    porcentaje = ((sdTicketLineaImpuesto) lineaSuplemento.getImpuestos().get(0)).getPorcentajeIVA();
                                }

                            taxCode = (pBasics.isNotNullAndEmpty(impuesto))
                                    ? toTaxCode(impuesto)
                                    : "D";

                            if (taxCode == null) {
                                return null;
                            }
                            try {
                                amount = lineaSuplemento.getImporteArticulo();


                                if (taxesAmountMap.containsKey(porcentaje)) {
                                    Float prev = taxesAmountMap.get(porcentaje);
                                    Float taxAmount = amount + prev;
                                    taxesAmountMap.put(porcentaje, taxAmount);
                                } else {
                                    taxesAmountMap.put(porcentaje, amount);
                                }

                                totalAmount = totalAmount + amount;
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                            }

                            cadena = getUnit(lineaSuplemento.getUnidades(), 4) + getDescription(lineaSuplemento.getNombreArticulo()) + getAmount(amount, 6, 2) + taxCode;
                            if (lineaSuplemento.getEstado().equals("A"))
                                plu_hash += cadena;
                            if (lineaSuplemento.getEstado().equals("D")) {
                                plu_hash += cadena;
                                plu_hash += cadena;
                            }

                            if (lineaSuplemento.getPorcentajeDescuento() != 0) {
                                String CODIMP = null;
                                if (lineaSuplemento.GetImpuestos().size() > 0)
                                    CODIMP = ((sdTicketLineaImpuesto) lineaSuplemento.GetImpuestos().get(0)).getImpuesto();

                                TicketData.ReceiptLegData Leg1 = null;
                                if (CODIMP != null) {
                                    for (DtosImp DI : DTOSIMP) {
                                        if (pBasics.isEquals(CODIMP, DI.COD_IMP))
                                            Leg1 = DI.LEG_IMP;
                                    }
                                }

                                if (Leg1 == null) {
                                    TicketData TD = new TicketData();
                                    Leg1 = TD.new ReceiptLegData();
                                    Leg1.Codigo_Articulo = "";
                                    Leg1.Nombre_Articulo = cCore.getMasterLanguageString("Descuento", cCore.LanguageIdPrinter) + ": (%) " + cCore.percentFormat.format(lineaSuplemento.getPorcentajeDescuento()) + "%";
                                    Leg1.Precio_Unitario = (float) 0;
                                    Leg1.Precio_Total = (float) 0;
                                    Leg1.Precio_Bruto = lineaSuplemento.getImporteTotal() - (lineaSuplemento.getUnidades() * lineaSuplemento.getImporteArticulo());
                                    // Here the leg's letter comes from converting the supplement's
                                    // own tax code, whereas the parent's leg reuses the line's
                                    // letter.
                                    Leg1.Letra_Impuesto = toTaxCode(CODIMP);
                                    Leg1.Porcentaje_Descuento = "       ";
                                    Leg1.imprime_descuento = "No";
                                    Leg1.Is_Descuento = "Yes";
                                    Leg1.Is_Not_Descuento = "No";
                                    if (lineaSuplemento.getImporteTotal().equals(lineaSuplemento.getUnidades() * lineaSuplemento.getImporteArticulo()))
                                        Leg1.Texto_Bruto = "";
                                    else
                                        Leg1.Texto_Bruto = cCore.nFormat.format(Leg1.Precio_Bruto);

                                    if (CODIMP != null) {
                                        DtosImp DI = new DtosImp();
                                        DI.COD_IMP = CODIMP;
                                        DI.LEG_IMP = Leg1;
                                        DTOSIMP.add(DI);
                                    }
                                } else {
                                    Leg1.Precio_Bruto = Leg1.Precio_Bruto + lineaSuplemento.getImporteTotal() - (lineaSuplemento.getUnidades() * lineaSuplemento.getImporteArticulo());
                                    if (lineaSuplemento.getImporteTotal().equals(lineaSuplemento.getUnidades() * lineaSuplemento.getImporteArticulo()))
                                        Leg1.Texto_Bruto = "";
                                    else
                                        Leg1.Texto_Bruto = cCore.nFormat.format(Leg1.Precio_Bruto);
                                }
                            }
                        }
                    }
                }

                // Discount legs are hashed only for lines not in state "D": units fixed at 1, the
                // leg label, and the absolute gross amount.
                if (!pBasics.isEquals("D", currentLine.getEstado())) {
                    for (DtosImp DTOIMP : DTOSIMP) {
                        cadena = getUnit(1f, 4) + getDescription(DTOIMP.LEG_IMP.Nombre_Articulo) + getAmount(Math.abs(DTOIMP.LEG_IMP.Precio_Bruto), 6, 2) + DTOIMP.LEG_IMP.Letra_Impuesto;
                        plu_hash += cadena;
                    }
                }
            }
        }

        // Ticket-level discounts from getGrandDiscount are appended after all line entries, each
        // with its absolute amount.
        for (TicketData.ReceiptDtoData DES : getGrandDiscount(ticket)) {
            String cadena = getUnit(1f, 4) + getDescription(DES.Label_Descuento) + getAmount(Math.abs(DES.Descuento), 6, 2) + DES.Letra_Impuesto;
            plu_hash += cadena;
        }

        // The per-line sums are discarded here. The amounts sent per rate are rebuilt below from
        // the ticket's tax summary.
        taxesAmountMap.clear();

        // Only taxes of type "N" contribute, and only when the header tax type is "1" or "3".
        // Their taxable bases are summed per percentage.
        for (sdTicketImpuesto TI : ticket.GetImpuestosTicket()) {
            Float taxBase = 0f;
            Float porcentajeRecargoEquivalencia = 0f;
            String impuesto = TI.getCodigo_Impuesto();
            Float porcentaje = TI.getPorcentaje();

            // As with lines, an unresolvable tax code aborts the ticket with null.
            String taxCode = (pBasics.isNotNullAndEmpty(impuesto))
                    ? toTaxCode(impuesto)
                    : "D";

            if (taxCode == null) {
                return null;
            }

            if (pBasics.isEquals(TI.getTipo(), "N")) {
                if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "1")) {
                    if (taxesAmountMap.containsKey(porcentaje)) {
                        Float prev = taxesAmountMap.get(porcentaje);
                        Float taxAmount = TI.getBase_Imponible() + prev;
                        taxesAmountMap.put(porcentaje, taxAmount);
                    } else {
                        taxesAmountMap.put(porcentaje, TI.getBase_Imponible());
                    }
                }

                if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "2")) {
                }

                if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "3")) {
                    if (taxesAmountMap.containsKey(porcentaje)) {
                        Float prev = taxesAmountMap.get(porcentaje);
                        Float taxAmount = TI.getBase_Imponible() + prev;
                        taxesAmountMap.put(porcentaje, taxAmount);
                    } else {
                        taxesAmountMap.put(porcentaje, TI.getBase_Imponible());
                    }
                }
            }

            if (pBasics.isEquals(TI.getTipo(), "I") || pBasics.isEquals(TI.getTipo(), "F")) {
                if (!pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "1")) {
                    if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "3")) {
                    }
                }

                if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "2")) {
                }
            }
        }

        // The header total is formatted to 9 integer and 2 decimal digits with the separator
        // removed.
        String totalAmountString = convertToString(ticket.GetCabecera().getImporte(), 9, 2);
        // Rates use 2+2 digits and bases 9+2. A rate of 21 becomes "2100", while 6 becomes " 600",
        // because convertToString pads with spaces. A base is found only when the ticket's
        // percentage equals the configured rate exactly. Otherwise it is null and formats as zero.
        String tax1 = convertToString(taxes.get("1"), 2, 2);
        String amount1 = convertToString(taxesAmountMap.get(taxes.get("1")), 9, 2);
        String tax2 = convertToString(taxes.get("2"), 2, 2);
        String amount2 = convertToString(taxesAmountMap.get(taxes.get("2")), 9, 2);
        String tax3 = convertToString(taxes.get("3"), 2, 2);
        String amount3 = convertToString(taxesAmountMap.get(taxes.get("3")), 9, 2);
        String tax4 = convertToString(taxes.get("4"), 2, 2);
        String amount4 = convertToString(taxesAmountMap.get(taxes.get("4")), 9, 2);
        // The whole concatenated PLU string is hashed with SHA-1 by the helper.
        String PluHash = Belgium.getSHA1(plu_hash);

        Belgium lib = new Belgium();

        byte[] cmdTicket = lib.getCmdHash(getSequenceNumber(nameCommand), getCounterNumber(), date, time, socialSecurityNumber, productionNumber, ticketNumber, eventCode, totalAmountString, tax1, amount1, tax2, amount2, tax3, amount3, tax4, amount4, PluHash);
        // A null from the helper also means no command.
        if (cmdTicket == null) {
            return null;
        }
        // The hash is stored in the command's results so callers can keep it with the ticket after
        // sending.
        Command command = new Command(Type.BELGIUM, nameCommand, timeout);
        command.getResult().add(new Pair("plu_hash", PluHash));
        command.setValue(cmdTicket);
        ArrayList<Command> commands = new ArrayList<Command>();
        commands.add(command);
        return commands;
    }

    // Formats the number with the given digits, drops the separators and pads it on the left
    private String convertToString(Float number, int int_digits, int dec_digits) {
        // Example: 9 integer and 2 decimal digits give the pattern "########0.00", so 12.5 prints
        // "12.50", becomes "1250", and is padded to 11 characters.
        String pattern;
        int numDigitsPadding = int_digits + dec_digits;
        // With one integer digit or fewer, the pattern is just that many zeros, for example "0.00"
        // for 1+2.
        if (int_digits <= 1) {
            pattern = new String(new char[int_digits]).replace('\0', '0');
        } else {
            pattern = new String(new char[int_digits - 1]).replace('\0', '#');
            pattern = pattern + "0";
        }
        if (dec_digits > 0) {
            pattern = pattern + ".";
            for (int i = 0; i < dec_digits; i++) {
                pattern = pattern + "0";
            }
        }

        DecimalFormat formatter = new DecimalFormat(pattern);
        // DecimalFormat uses the default locale's separators, so both comma and dot are stripped.
        // A null number formats as zero.
        String result = formatter.format(number == null ? new Float(0f) : number).replace(",", "").replace(".", "");
        return paddingLeft(result, numDigitsPadding);
    }

    /**
     * Writes the absolute unit count as a digit string. A whole number prints without decimals,
     * while a fraction loses its dot, so 1.5 gives "15". The result is left-padded with zeros and
     * only the last `size` digits are kept: 2 gives "0002", and 12345 gives "2345".
     */
    private String getUnit(Float number, int size) {
        String result;
        Float value = Math.abs(number);
        Float decimal = value - value.longValue();
        if (decimal > 0) {
            result = value.toString().replace(".", "");
        } else
            result = "" + value.longValue();
        result = paddingLeft(result, size);
        return result.substring(result.length() - size, result.length()).replace(' ', '0');
    }

    /**
     * Same digits as convertToString, but the left padding becomes zeros. Example: 1.5 with 6+2
     * digits gives "00000150".
     */
    private String getAmount(Float number, int intDigits, int decDigits) {
        String result = convertToString(number, intDigits, decDigits);
        result = paddingLeft(result, intDigits + decDigits);
        return result.replace(' ', '0');
    }

    // Maps a tax code to its letter: tax index 1..4 becomes A..D
    private String toTaxCode(String impuesto)
    {
        // A ticket tax code is resolved through the dictionary to a rate key, which must also
        // exist in the rate table. Codes not found in either return null. A non-numeric rate key
        // would throw NumberFormatException in parseInt.
        String tax = null;
        for (Map.Entry<String, String> i : getDictionaryTaxes().entrySet()) {
            if (i.getKey().equals(impuesto)) {
                for (Map.Entry<String, Float> j : getTaxes().entrySet()) {
                    if (j.getKey().equals(i.getValue())) {
                        int id = Integer.parseInt(j.getKey()) + 64;
                        tax = "" + (char) id;
                        return tax;
                    }
                }
            }
        }
        return tax;
    }

    /**
     * Maps "@" to "A" and "€" to "E", upper-cases, strips accents, then removes every non-word
     * character and underscore. The result is padded or cut to exactly 20 characters. Example:
     * "Café-Crème" becomes "CAFECREME" followed by 11 spaces.
     */
    private String getDescription(String string) {
        String result = removeAccents(string.replace("@", "A").replace("€", "E").toUpperCase()).replaceAll("[\\W]|_", "");//Character '_'
        result = removeAccents(result);
        result = paddingRight(result, 20).substring(0, 20);
        return result;
    }

    /**
     * NFD splits accented letters into base letter plus combining mark, and the regex then deletes
     * the marks. Null is returned unchanged.
     */
    private String removeAccents(String text) {
        return text == null ? null : Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Calendar months are zero-based, hence the +1 to get 01–12.
     */
    private String getDate(Calendar date) {
        String result = String.format("%04d", date.get(Calendar.YEAR)) +
                String.format("%02d", date.get(Calendar.MONTH) + 1) +
                String.format("%02d", date.get(Calendar.DAY_OF_MONTH));
        return result;
    }

    private String getTime(Calendar date) {
        String result = String.format("%02d", date.get(Calendar.HOUR_OF_DAY)) +
                String.format("%02d", date.get(Calendar.MINUTE)) +
                String.format("%02d", date.get(Calendar.SECOND));
        return result;
    }

    /**
     * Both helpers pad with spaces through String.format and never truncate longer input.
     */
    private String paddingRight(String s, int n) {
        return String.format("%-" + n + "s", s);
    }

    private String paddingLeft(String s, int n) {
        return String.format("%" + n + "s", s);
    }

    /**
     * Lists the keys cmdTicket reads from its extra data. The empty event code placed here fails
     * isValidEventCode, so callers must fill it in.
     */
    @Override
    public Hashtable getAddicionalDataStructure() {
        Hashtable<String, String> addicionalData = new Hashtable<String, String>();
        addicionalData.put("eventCode", "");
        addicionalData.put("productionNumber", "");
        addicionalData.put("socialSecurityNumber", "");
        return addicionalData;
    }

    /**
     * Pairs a tax code with the discount leg that collects discounts for that code within one
     * ticket line.
     */
    class DtosImp {
        String COD_IMP;
        TicketData.ReceiptLegData LEG_IMP;
    }

}
