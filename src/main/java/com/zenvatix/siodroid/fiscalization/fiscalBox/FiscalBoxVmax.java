/*
 * Builds ordered lists of byte-level commands for a serial-port fiscal device through the Vmax
 * library, and rebuilds the device's replies from the incoming bytes. Each cmd* method returns its
 * Commands in the order a caller is expected to send them. cmdTicket turns a sale ticket into an
 * open-document step, item and discount steps, subtotals, payments and a close step. Replies
 * arrive through processDataReceived, which acts only while the shared semaphore is PAUSE. It
 * either handles a single control byte, or gathers framed bytes in currentBytes across calls until
 * the frame completes, then stores it on the current command and moves the semaphore on. The tax
 * rates and the map from application tax codes to device codes live in fields, have defaults for
 * "PA" and can be replaced through initTaxes.
 */
package com.zenvatix.siodroid.fiscalization.fiscalBox;

import android.content.Context;

import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketDto;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketLineaImpuesto;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.fiscalization.common.Command;
import com.zenvatix.siodroid.fiscalization.lib.Vmax;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class FiscalBoxVmax extends FiscalBox {

    private static final String TAG="FiscalBoxVmax";
    /**
     * Base wait value passed to every Command built here; the ticket's open-document and
     * total-subtotal steps add 250 and 500 to it.
     */
    final private int timeout = 500;

    /**
     * The constructor calls getTaxes, so when taxes has no value yet the rate table comes from
     * getTaxesByDefault, which is null for any country other than "PA". Receiving starts with no
     * frame open and an empty buffer that processDataReceived fills.
     */
    public FiscalBoxVmax(Context context, String country) {
        this.mContext = context;
        this.type = FiscalBox.Type.VMAX;
        this.protocol = FiscalBox.Protocol.SERIALPORT;
        this.country = country;
        taxes = getTaxes();
        dictionaryTaxes = getDictionaryTaxesByDefault();
        isWaitingForCommand = false;
        isWaitingForLRC = false;
        currentBytes = new ArrayList<Byte>();
    }

    /**
     * La caja fiscal requiere que se imprima
     */
    @Override
    public boolean requirePrint(){
        return false;
    }

    /**
     * La caja fiscal requiere los impuestos
     */
    @Override
    public boolean requireTaxes(){
        return true;
    }

    /**
     * La caja fiscal requiere los pagos
     */
    @Override
    public boolean requirePayments(){
        return true;
    }

    /**
     * Obtiene los tipos de impuesto aceptados para esta caja fiscal (Inicializados por defecto)
     */
    private HashMap<String, Float> getTaxes(){
        // Lazy fallback used by the constructor, and by cmdTicket when it turns tax-inclusive
        // prices into net prices.
        if(taxes == null){
            taxes = getTaxesByDefault();
        }
        return taxes;
    }

    /**
     * Se introducen los tipos de impuesto aceptados para esta caja fiscal
     */
    private void setTaxes(HashMap<String,Float> taxes){
        if(this.taxes == null){
            this.taxes = new HashMap<String, Float>();
        }
        // Entries are merged into the existing map, so keys missing from the argument keep their
        // earlier rates rather than being removed.
        for (Map.Entry<String,Float> entry: taxes.entrySet()) {
            this.taxes.put(entry.getKey() ,entry.getValue());
        }
    }

    /**
     * Obtiene los tipos de impuesto por defecto
     */
    @Override
    public HashMap<String,Float> getTaxesByDefault(){
        // For "PA" the codes "0" to "3" map to rates 0, 7, 10 and 15, and the new map is also
        // stored in the taxes field as a side effect; any other country gets null.
        if(country.equals("PA")){
            taxes = new HashMap<String, Float>();
            taxes.put("0", 0.0f);
            taxes.put("1", 7.0f);
            taxes.put("2", 10.0f);
            taxes.put("3", 15.0f);
            return taxes;
        } else {
            return null;
        }
    }

    /**
     * Merges in the same way as setTaxes: keys are added or overwritten, never removed.
     */
    private void setDictionaryTaxes(HashMap<String, String> dictionaryTaxes) {
        if (this.dictionaryTaxes == null) {
            this.dictionaryTaxes = new HashMap<String, String>();
        }
        for (Map.Entry<String,String> entry: dictionaryTaxes.entrySet()) {
            this.dictionaryTaxes.put(entry.getKey() ,entry.getValue());
        }
    }

    private HashMap<String, String> getDictionaryTaxes() {
        // Lazily restores the default code map when none is set.
        if (dictionaryTaxes == null) {
            dictionaryTaxes = getDictionaryTaxesByDefault();
        }
        return dictionaryTaxes;
    }

    /**
     * Obtiene el diccionario entre los tipos de impuesto en la aplicación y en la caja fiscal por defecto
     */
    @Override
    public HashMap<String,String> getDictionaryTaxesByDefault(){
        // Overwrites the field with a mapping of codes "0" to "3" onto themselves, so application
        // tax "2" goes to the device as 2; cmdTicket reads this field directly.
        dictionaryTaxes = new HashMap<String, String>();
        dictionaryTaxes.put("0", "0");
        dictionaryTaxes.put("1", "1");
        dictionaryTaxes.put("2", "2");
        dictionaryTaxes.put("3", "3");
        return dictionaryTaxes;
    }

    /**
     * Inicializar el diccionario
     */
    @Override
    public boolean initTaxes(HashMap<String,Float> taxes, HashMap<String,String> dictionaryTaxes){
        // Accepts exactly four rates with a dictionary of the same size; only then are both merged
        // into the current maps. Key contents are not compared, so the two maps are not checked
        // for matching codes. Any other size returns false and changes nothing.
        if(taxes.size()==4 && taxes.size()==dictionaryTaxes.size()){
            setTaxes(taxes);
            setDictionaryTaxes(dictionaryTaxes);
            return true;
        }
        return false;
    }

    /**
     * La caja fiscal acepta los medios de pago
     */
    public Map<Integer, String> getPaymentMethods(){
        // A new Vmax is created on each call, and its map is returned directly.
        Vmax fiscalLib = new Vmax();
        return fiscalLib.getPaymentMethods();
    }

    private String convertPaymentMethods(int formaPago){
        Vmax fiscalLib = new Vmax();
        Map<Integer, String> paymentsConvert = fiscalLib.getPaymentMethods();
        // Returns null when the code has no entry in the Vmax map.
        return paymentsConvert.get(formaPago);
    }

    /**
     * Obtiene el comando de status de la caja fiscal
     */
    @Override
    public ArrayList<Command> cmdStatus() {
        // Each single-step builder like this one wraps one Vmax byte sequence in a Command with
        // the base wait, inside a one-element list.
        Vmax fiscalLib = new Vmax();
        byte[] statusCmd = fiscalLib.getCmdStatus();
        Command command = new Command(Type.VMAX, "status", timeout, statusCmd);

        ArrayList<Command> cmds = new ArrayList<>();
        cmds.add(command);

        return cmds;
    }

    /**
     * Obtiene el comando de cancelación de la caja fiscal
     */
    @Override
    public ArrayList<Command> cmdCancel(){
        Vmax fiscalLib = new Vmax();
        byte[] cancelCmd = fiscalLib.getCmdCancel();
        Command command = new Command(Type.VMAX, "cancel", timeout, cancelCmd);

        ArrayList<Command> cmds = new ArrayList<>();
        cmds.add(command);

        return cmds;
    }

    /**
     * Obtiene el comando del reporte Z de la impresora fiscal
     */
    @Override
    public ArrayList<Command> cmdZReport(){
        Vmax fiscalLib = new Vmax();
        byte[] zReportCmd = fiscalLib.getCmdZReport();
        Command command = new Command(Type.VMAX, "zReport", timeout, zReportCmd);

        ArrayList<Command> cmds = new ArrayList<>();
        cmds.add(command);

        return cmds;
    }

    /**
     * Obtiene el comando del reporte Z de la impresora fiscal por fecha
     */
    @Override
    public ArrayList<Command> cmdZReportDate(Calendar calendar){
        Vmax fiscalLib = new Vmax();
        int mode = 0;
        // Start and end come from the same Calendar, so the report covers a single day; the
        // request is followed by one next-report and one end-read step.
        String initDate = getDateFormat(calendar);
        String finalDate = getDateFormat(calendar);
        byte[] zReportDateCmd = fiscalLib.getCmdZReportDate(mode, initDate, finalDate);
        byte[] nextReportCmd = fiscalLib.getCmdNextReport();
        byte[] endReportCmd = fiscalLib.getCmdEndReadReport();

        ArrayList<Command> commands = new ArrayList<>();

        Command command = new Command(Type.VMAX, "zReportDate", timeout, zReportDateCmd);
        commands.add(command);
        command = new Command(Type.VMAX, "nextReport", timeout, nextReportCmd);
        commands.add(command);
        command = new Command(Type.VMAX, "endReport", timeout, endReportCmd);
        commands.add(command);

        return commands;
    }

    /**
     * Obtiene el comando para cerrar el reporte Z de la fecha seleccionada
     */
    @Override
    public ArrayList<Command> cmdReportClose(int numeroTransacion){
        Vmax fiscalLib = new Vmax();
        byte[] nextReportCmd = fiscalLib.getCmdNextReport();
        Command nextCieCommand = new Command(Type.VMAX, "nextReport", timeout, nextReportCmd);
        byte[] closeReportCmd = fiscalLib.getCmdEndReport();

        ArrayList<Command> commands = new ArrayList<>();
        // The same Command instance is added numeroTransacion times before closeReport, so status
        // or response set on one entry shows through all of them; a count of zero or less yields
        // only the close step.
        for(int i = 0; i<numeroTransacion;i++){
            commands.add(nextCieCommand);
        }
        Command closeCommand = new Command(Type.VMAX, "closeReport", timeout, closeReportCmd);
        commands.add(closeCommand);

        return commands;
    }

    /**
     * Obtiene el comando para el reporte X de la impresora fiscal
     */
    @Override
    public ArrayList<Command> cmdXReport(){
        Vmax fiscalLib = new Vmax();
        byte[] xReportCmd = fiscalLib.getCmdXReport();

        ArrayList<Command> commands = new ArrayList<>();

        Command command = new Command(Type.VMAX, "xReport", timeout, xReportCmd);
        commands.add(command);

        return commands;
    }

    /**
     * Obtiene el comando para obtener la información fiscal de la impresora fiscal
     */
    @Override
    public ArrayList<Command> cmdFiscalInfo(){
        Vmax fiscalLib = new Vmax();
        byte[] fiscalInfoCmd = fiscalLib.getCmdFiscalInfo();

        ArrayList<Command> commands = new ArrayList<>();

        Command command = new Command(Type.VMAX, "fiscalInfo", timeout, fiscalInfoCmd);
        commands.add(command);

        return commands;
    }

    /**
     * Obtiene el comando para establecer la fecha y la hora de la impresora fiscal
     */
    @Override
    public ArrayList<Command> cmdDateTime(Calendar calendar){
        Date now = new Date();
        // Returns null rather than an empty list when the requested moment is earlier than now, so
        // callers must check for null before sending.
        if (calendar.getTime().before(now)){
            return null;
        }

        String date = getDateFormat(calendar);
        String time = getTimeFormat(calendar);

        Vmax fiscalLib = new Vmax();
        byte[] dateTimeCmd = fiscalLib.getCmdSetDateTime(date, time);

        ArrayList<Command> commands = new ArrayList<>();

        Command command = new Command(Type.VMAX, "setDateTime", timeout, dateTimeCmd);
        commands.add(command);

        return commands;
    }

    /**
     * Obtiene el comando para obtener la fecha y la hora de la impresora fiscal
     */
    @Override
    public ArrayList<Command> cmdGetDateTime(){
        Vmax fiscalLib = new Vmax();
        byte[] getDateTimeCmd = fiscalLib.getCmdGetDateTime();
        ArrayList<Command> commands = new ArrayList<>();

        Command command = new Command(Type.VMAX, "getDateTime", timeout, getDateTimeCmd);
        commands.add(command);

        return commands;
    }

    /**
     * Obtiene el comando para establecer la cabecera del ticket
     */
    @Override
    public ArrayList<Command> cmdHeader(ArrayList<String> lines){
        Vmax fiscalLib = new Vmax();
        int row = 1;
        ArrayList<Command> commands = new ArrayList<>();
        // Rows are numbered from 1 in list order, one setHeader step per line, with the constant
        // 40 passed for every line.
        for (String currentLine:lines){
            byte[] headerCmd = fiscalLib.getCmdSetHeader(row, currentLine, 40);
            Command command = new Command(Type.VMAX, "setHeader", timeout, headerCmd);
            commands.add(command);
            row++;
        }
        return commands;
    }

    /**
     * Obtiene el comando para establecer pie del ticket
     */
    @Override
    public ArrayList<Command> cmdFooter(ArrayList<String> lines){
        Vmax fiscalLib = new Vmax();
        int row = 1;
        ArrayList<Command> commands = new ArrayList<>();
        // Footer rows follow the same numbering as the header: from 1, one step per line, in list
        // order.
        for (String currentLine:lines){
            byte[] footerCmd = fiscalLib.getCmdSetFooter(row, currentLine, 40);
            Command command = new Command(Type.VMAX, "setFooter", timeout, footerCmd);
            commands.add(command);
            row++;
        }
        return commands;
    }

    private String getDateFormat(Calendar calendar){
        // Produces DDMMYYYY; Calendar.MONTH is zero-based, hence the +1, so day 5 with
        // Calendar.MONTH 2 gives "05" and "03" followed by the four-digit year.
        String day = String.format("%02d", calendar.get(Calendar.DATE));
        String month = String.format("%02d", calendar.get(Calendar.MONTH)+1);
        String year = String.format("%04d", calendar.get(Calendar.YEAR));
        return day + month + year;
    }

    private String getTimeFormat(Calendar calendar){
        // Produces HHMMSS on the 24-hour clock, e.g. 21:07:03 becomes "210703".
        String hour = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY));
        String minute = String.format("%02d", calendar.get(Calendar.MINUTE));
        String second = String.format("%02d", calendar.get(Calendar.SECOND));
        return hour + minute + second;
    }

    /**
     * Recibe los Bytes de respuesta de la conexión con la caja fiscal
     */
    @Override
    public void processDataReceived(Command command) {
        // Data is only handled while the semaphore is PAUSE; a chunk arriving in any other state
        // is ignored.
        if(semaphore()==SemaphoreStatus.PAUSE){
            if (command != null) {
                if (command.getRespond() != null && command.getRespond().length > 0) {
                    byte respondBase = command.getRespond()[0];
                    // A lone ACK, NAK or ENQ is a control reply; every other chunk, including a
                    // single byte of another value, is treated as part of a data frame.
                    if(command.getRespond().length == 1 && (respondBase == Vmax.ACK || respondBase == Vmax.NAK || respondBase == Vmax.ENQ)){
                        manageRespond(command);
                    } else {
                        manageCommand(command);
                    }
                }
            }
        }
    }

    private void manageRespond(Command command){
        byte br = command.getRespond()[0];
        if(br == Vmax.ACK){
            logD("ACK("+ br+")");
            // An ACK while a frame is open completes that frame; otherwise it acknowledges a step
            // that has no data reply and lets the sequence resume.
            if(isWaitingForCommand){
                manageLRC();
            } else {
                if(semaphore()==SemaphoreStatus.PAUSE){
                    semaphore(SemaphoreStatus.RESUME);
                }
            }
        } else if(br == Vmax.NAK){
            logD("NAK("+ br+")");
            // A NAK cancels the current command and the semaphore only while a ticket is being
            // generated; otherwise it is only logged.
            if(isGeneratingTicket){
                currentCommand().setStatus(Command.Status.CANCEL);
                if(semaphore()==SemaphoreStatus.PAUSE){
                    semaphore(SemaphoreStatus.CANCEL);
                }
            }
        } else if(br == Vmax.ENQ){
            // ENQ has no effect beyond the log line.
            logD("ENQ("+ br+")");
        }
    }

    private void manageCommand(Command command){
        // The incoming command becomes current so that manageLRC can later store the frame on it;
        // currentBytes keeps growing across calls, so a frame can arrive in several chunks.
        currentCommand(command);
        int i = 0;
        // The semaphore is read again before each byte, so once manageLRC moves it away from PAUSE
        // the rest of the chunk is not consumed.
        while (i < command.getRespond().length && semaphore()==SemaphoreStatus.PAUSE){
            Byte br = command.getRespond()[i];
            // STX opens a frame only when none is open; a second STX inside a frame falls to the
            // last branch and is buffered as data.
            if(!isWaitingForCommand && br == Vmax.STX){
                isWaitingForCommand = true;
                currentBytes.add(br);
                logD("STX("+ br+")|");
            } else if(br == Vmax.ETX){
                // After ETX, further bytes are still buffered; the frame completes only when an
                // ACK byte arrives while isWaitingForLRC is set.
                isWaitingForLRC = true;
                currentBytes.add(br);
                logD("ETX("+ br+")");
            } else if(br == Vmax.ACK && isWaitingForLRC){
                logD("ACK("+ br+")\n");
                manageLRC();
            } else if(br == Vmax.FS.byteValue()){
                logD("FS("+ br+")|");
                currentBytes.add(br);
            } else {
                currentBytes.add(br);
                logD("BYTE("+ br+")|");
            }
            i++;
        }
    }

    private void manageLRC(){
        // A non-empty buffer becomes the command's response exactly as received, from STX through
        // ETX and any bytes after it. The flags and buffer are then reset for the next frame, and
        // the semaphore moves to PROCESSED. An ACK with nothing buffered cancels the current
        // command instead.
        if(currentBytes.size()>0){
            logD("manageLRC");
            byte[] finalCommand = getValidCommand(currentBytes);
            currentCommand().setRespond(finalCommand);
            isWaitingForCommand = false;
            isWaitingForLRC = false;
            currentBytes.clear();
            if(semaphore()==SemaphoreStatus.PAUSE){
                semaphore(SemaphoreStatus.PROCESSED);
            }
        } else {
            logD("WRONG LRC"+"\n");
            currentCommand().setStatus(Command.Status.CANCEL);
            currentBytes.clear();
            if(semaphore()==SemaphoreStatus.PAUSE){
                semaphore(SemaphoreStatus.CANCEL);
            }
        }
    }

    private byte[] getValidCommand(ArrayList<Byte> bytes){
        // Unboxes the list into a byte array of the same length; an empty list gives an empty
        // array.
        byte[] res = new byte[bytes.size()];
        for (int i = 0 ; i< res.length ; i++){
            res[i] = bytes.get(i).byteValue();
        }
        return res;
    }

    @Override
    public Hashtable getAddicionalDataStructure() {
        // Template for datosAdicionales. cmdTicket reads NIF, Dv, Sucursal, NumeroSerie and Logo
        // from it and parses Dv, Sucursal and Logo as integers, so those must hold digits.
        // NumeroTicket is not read there, because the number comes from the ticket header.
        Hashtable<String, String> additionalData = new Hashtable<String, String>();
        additionalData.put("Nombre", "");
        additionalData.put("Direccion", "");
        additionalData.put("Poblacion", "");
        additionalData.put("CPostal", "");
        additionalData.put("Provincia", "");
        additionalData.put("NIF", "");
        additionalData.put("Dv", "0");
        additionalData.put("Sucursal", "1");
        additionalData.put("NumeroTicket", "0");
        additionalData.put("NumeroSerie", "0");
        additionalData.put("Logo", "0");
        return additionalData;
    }

    /**
     * Obtiene el comando para imprimir un ticket
     */
    @Override
    public ArrayList<Command> cmdTicket(sdTicket ticket, Hashtable datosAdicionales){

        Calendar calendar = Calendar.getInstance();
        // A null map falls back to the template: empty NIF, Dv 0, branch 1, series "0" and logo 0.
        if (datosAdicionales==null) {
            datosAdicionales = getAddicionalDataStructure();
        }

        Vmax fiscalLib = new Vmax();
        Command command;

        ArrayList<Command> commands = new ArrayList<>();

        String nif = (String) datosAdicionales.get("NIF");
        String dv = (String) datosAdicionales.get("Dv");
        String sucursal = (String) datosAdicionales.get("Sucursal");
        String numeroTicket = ticket.GetCabecera().getNumfiscal().toString();
        String numeroSerie = (String) datosAdicionales.get("NumeroSerie");
        String logo = (String) datosAdicionales.get("Logo");

        int mode = 0;
        int branch = Integer.parseInt(sucursal);
        // The till and fiscal numbers go through Integer.parseInt, so a non-numeric value throws
        // NumberFormatException before any command list is returned.
        int pdv = Integer.parseInt(ticket.GetCabecera().getCaja());
        String contributorName = ticket.GetCabecera().getCliente_Nombre();
        int dvNumber = Integer.parseInt(dv);
        int ticketNumber = Integer.parseInt(numeroTicket);
        // The document date is the current day, taken from the Calendar created above, not from a
        // ticket field.
        String date = getDateFormat(calendar);
        int logoSelected = Integer.parseInt(logo);
        // 1) Comando para abrir el documento de venta
        byte[] openDocumentCmd = fiscalLib.getCmdOpenDocument(mode, branch, pdv, contributorName, nif, dvNumber, ticketNumber, date, numeroSerie, logoSelected);
        // Opening the document gets 250 more than the base wait.
        command = new Command(Type.VMAX, "openDocument", timeout + 250, openDocumentCmd);
        commands.add(command);

        // 2) Comando para agregar el item al documento de venta
        for (sdTicketLinea linea : ticket.GetLineasTicket()) {
            // Only lines in state "A" are sent; lines in any other state are skipped entirely.
            if (linea.getEstado().equals("A")) {
                String impuesto = "";
                if (linea.getImpuestos() != null && linea.getImpuestos().size() > 0) {
                    // Only the first tax entry of a line is used.
                    impuesto = ((sdTicketLineaImpuesto) linea.getImpuestos().get(0)).getImpuesto();
                }
                int tax = 0;
                String taxSelected = "0";
                try {
                    // A code missing from the dictionary yields null, parseInt throws, and the
                    // catch resets taxSelected to "0". tax stays 0, so a line without taxes,
                    // looked up as "", is sent as device tax 0 with rate key "0".
                    taxSelected = dictionaryTaxes.get(impuesto);
                    tax = Integer.parseInt(taxSelected);
                } catch (Exception exc) {
                    taxSelected = "0";
                }

                Float price;
                // With "N" the stored base price is sent. Otherwise the net price is derived from
                // the rate: 10.70 at rate 7 gives 10.70 / ((7 + 100) / 100) = 10.70 / 1.07 =
                // 10.00.
                if(ticket.GetCabecera().getImpuestoIncluido().equals("N")){
                    price = linea.ImporteArticuloBase;
                } else {
                    HashMap<String,Float> taxes = getTaxes();
                    price = linea.getImporteArticulo() / (((taxes.get(taxSelected).floatValue()+100)/100));
                }

                byte[] itemCmd = fiscalLib.getCmdAddItem(mode,
                        linea.getNombreArticulo(),
                        linea.getCodigoArticulo(),
                        linea.getUnidades(),
                        price,
                        tax,
                        null, 0, 0);
                command = new Command(Type.VMAX, "item", timeout, itemCmd);
                commands.add(command);

                // A nonzero line discount adds a second item in mode 2, for one unit, whose amount
                // is the gap between gross and actual total, with the line's tax code. For
                // example, 2 units at 5.00 with a total of 9.00 give 2 × 5.00 − 9.00 = 1.00.
                if (linea.getPorcentajeDescuento().floatValue() != 0) {
                    float importeDescuento = linea.getUnidades().floatValue() * linea.getImporteArticulo().floatValue() - linea.getImporteTotal().floatValue();

                    byte[] itemCmdDiscount = fiscalLib.getCmdAddItem(2,
                            "Descuento sobre item",
                            linea.getCodigoArticulo(),
                            1.0f,
                            importeDescuento,
                            tax,
                            null, 0, 0);
                    command = new Command(Type.VMAX, "itemDiscount", timeout, itemCmdDiscount);
                    commands.add(command);
                }

            }
        }

        // 3) comando para realizar subtotal parcial del documento
        ArrayList<sdTicketDto> dtoLineas = ticket.GetDtosTicket();

        // The partial subtotal and the document discounts are sent only when the ticket has
        // document-level discounts, each by its percentage.
        if (dtoLineas.size() > 0) {
            byte[] subtotalCmd = fiscalLib.getCmdSubtotal(0);
            command = new Command(Type.VMAX, "subtotalPartial", timeout, subtotalCmd);
            commands.add(command);

            for (sdTicketDto dto : dtoLineas) {
                byte[] discountCmd = fiscalLib.getCmdAddDiscount(0, dto.getDescuento_Nombre(), dto.getDescuento_Percent());
                command = new Command(Type.VMAX, "discount", timeout, discountCmd);
                commands.add(command);
            }
        }
        // 3.1) Vuelvo a sacar subtotal total del documento

        byte[] subtotalCmd = fiscalLib.getCmdSubtotal(1);
        // The total subtotal is always sent, with 500 more than the base wait, after all items and
        // discounts and before the payments.
        command = new Command(Type.VMAX, "subtotalTotal", timeout+500, subtotalCmd);
        commands.add(command);

        // 4) Yendo por los pagos
        for (sdTicketPago pago : ticket.GetPagosTicket()) {

            if (pago.getEstado().equals("A")) {
                String formaPagoNombre = pago.getMedioPago_Nombre();
                // The application's payment code is parsed to an integer and translated by
                // getPaymentConvert; an active payment whose code is not a key there makes
                // intValue throw.
                Integer valuePayment = Integer.parseInt(pago.getMedioPago());
                Map< Integer, Integer > paymentsConvert = getPaymentConvert();
                int formaPcode = paymentsConvert.get(valuePayment).intValue();
                byte[] paymentCmd = fiscalLib.getCmdPayment(1, formaPcode, formaPagoNombre, pago.getImporte());
                command = new Command(Type.VMAX, "payment", timeout, paymentCmd);
                commands.add(command);
            }
        }
        // 5) Ahora ya cierro el documento

        byte[] closeDocumentCmd = fiscalLib.getCmdCloseDocument();
        // Closing the document is always the last step of the list.
        command = new Command(Type.VMAX, "closeDocument", timeout, closeDocumentCmd);
        commands.add(command);

        return commands;
    }

    /**
     * Obtiene el comando para imprimir un ticket OFF en la caja fiscal
     */
    @Override
    public ArrayList<Command> cmdPrintDocumentNoFiscal(ArrayList<String> lines){
        Vmax fiscalLib = new Vmax();
        ArrayList<Command> commands = new ArrayList<>();
        //Primero abrimos el documento no fiscal
        byte[] openDocumentNoFiscalCmd = fiscalLib.getCmdOpenDocumentNoFiscal();
        Command command = new Command(Type.VMAX, "openDocumentNoFiscal", timeout, openDocumentNoFiscalCmd);
        commands.add(command);

        //Segun las lineas que hay a continuación deberemos ir dibujandolas en el documento no fiscal
        for (String currentLine:lines){
            byte[] printLineNoFiscalCmd = fiscalLib.getCmdPrintLineNoFiscal(currentLine);
            command = new Command(Type.VMAX, "printLineNoFiscal", timeout, printLineNoFiscalCmd);
            commands.add(command);
        }
        //Finalmente se envia un comando para que se cierre el documento no fiscal
        byte[] closeDocumentNoFiscalCmd =  fiscalLib.getCmdCloseDocumentNoFiscal();
        command = new Command(Type.VMAX, "closeDocumentNoFiscalCmd", timeout, closeDocumentNoFiscalCmd);
        commands.add(command);

        return commands;
    }
}
