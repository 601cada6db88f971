package com.zenvatix.siodroid.fiscalization.lib;

import android.util.Log;

import com.zenvatix.siobase.common.pBasics;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds command frames for the Vmax fiscal printer. A frame is STX, a one-byte command code, then
 * zero or more fields each preceded by FS, then ETX. For example getCmdGetHeader(2) gives 02 28 1C
 * 32 03. These methods only build the bytes; nothing in this class sends or reads them.
 */
public class Vmax {
    private static final String TAG = "Vmax";

    /**
     * Caracteres de control del protocolo Vmax.
     */
    public static byte STX = 0x02;
    public static byte ETX = 0x03;
    public static byte ACK = 0x06;
    public static byte ENQ = 0x07;
    public static byte NAK = 0x15;
    public static Byte FS = 0x1c;

    public static byte openDocumentCmd = 0x40;


    /**
     * Conjunto de estados de la impresora Vmax.
     */
    public static int ST_Waiting = 0x01 ;
    public static int ST_InitSale = 0x02 ;
    public static int ST_InSale = 0x03;
    public static int ST_Payment = 0x04;
    public static int ST_EndSale = 0x05;
    public static int ST_NoFiscal = 0x06;
    public static int ST_Reserved = 0x07;
    public static int ST_Error = 0x08;
    public static int ST_InitRefund = 0x09;
    public static int ST_Refund = 0x0A;
    public static int ST_ReadFiscalInfo = 0x0B;

    /**
     * Conjunto de métodos de pago disponibles, indexados de 0 a 9.
     * @return medios de pago
     */
    public Map<Integer, String> getPaymentMethods() {
        // Mapa con los 10 medios de pago
        Map<Integer, String> payments = new HashMap<>();
        payments.put(0, "Efectivo");
        payments.put(1, "Tarjeta de débito");
        payments.put(2, "Tarjeta de crédito");
        payments.put(3, "Cheque");
        payments.put(4, "Clubes");
        payments.put(5, "Bonos");
        payments.put(6, "Certificados");
        payments.put(7, "Nota de crédito");
        payments.put(8, "Otros 3");
        payments.put(9, "Otros 4");


        return payments;
    }
    /**
     * Método de transformación de ArrayList<Byte> a Byte[].
     * @param cmd, el arreglo a transformar.
     * @return el arreglo transformado.
     */
    private byte[] toArray(ArrayList<Byte> cmd) {
        int size = cmd.size();
        byte[] newcmd = new byte[size];
        for (int i = 0; i < size; i++) {
            newcmd[i] = cmd.get(i).byteValue();
        }
        return newcmd;
    }
    /**
     * Metodo que recibe el comando base y le agrega los valores que se requieren procesar.
     * @param baseCmd array con los valores del comando base.
     * @param values array con los valores del comando específico para el que se está solicitando.
     * @return array con el conjunto de valores del comando.
     */
    private ArrayList<Byte> addValuesToBaseCmd(ArrayList<Byte> baseCmd, ArrayList<String> values) {
        // cmd is the same list as baseCmd, so the caller's list is extended in place; callers
        // reassign the result anyway.
        ArrayList<Byte>  cmd = baseCmd;
        for (String value: values) {
            // A null string is sent like "", an FS with no bytes after it, so its position is
            // kept. A value whose conversion throws is logged and dropped together with its FS.
            // The frame then has one field fewer, and every later field shifts one position left.
            try {
                ArrayList<Byte> valueToByte = convertToBinary(value == null ? "" : value);
                cmd.add(FS);
                cmd.addAll(valueToByte);
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        // ETX is appended once after all fields. With an empty values list the frame is just STX,
        // code, ETX.
        cmd.add(ETX);
        return cmd;
    }
    /**
     * Recibe una cadena y la transforma en un arreglo de bytes.
     * @param value, la información que se desea transformar.
     * @return el arreglo con la información.
     */
    private ArrayList<Byte> convertToBinary(String value) {
        // getBytes() uses the platform default charset (UTF-8 on Android). A non-ASCII character
        // such as "é" takes two bytes, so a field can be longer in bytes than in characters.
        byte[] array = value.getBytes();
        ArrayList<Byte> result = new ArrayList<>();
        for (byte current: array) {
            result.add(current);
        }
        return result;
    }
    /**
     * Método que recibe un número para transformarlo en un Byte.
     * @param value, el número que se va a transformar.
     * @return el Byte con la información.
     */
    private Byte convertIntToBinary(int value) {

        // Only 0 and 1 have a one-character binary form, so the result is the ASCII digit '0'
        // (0x30) or '1' (0x31). Any other value gives 0x00: 2 becomes "10", and negatives become
        // 32 characters.
        String str = Integer.toBinaryString(value);
        byte[] result = str.getBytes();
        return (result.length == 1) ? result[0] : (byte) 0x00;
    }
    /**
     * Devuelve una cadena de texto. El texto resultado siempre tiene un largo máximo definido
     * por el segundo argumento y se encuentra centrada mediante prefijo y sufijo de espacios en
     * blanco, si es necesario.
     * @param stringToCenter cadena de texto que será centrada.
     * @param width cantidad de caracteres máxima que puede ocupar el texto.
     * @return texto centrado.
     */
    private String getCentralText(String stringToCenter, int width) {

        // A null text throws here. A negative width also throws, since every length exceeds it and
        // substring cannot end below zero.
        if (stringToCenter.length() > width) {

            // Se recorta el texto a width caracteres
            stringToCenter = stringToCenter.substring(0,width);
        } else if (stringToCenter.length() != width) {

            // Se rellena a la izquierda
            int leftSpace = (width - stringToCenter.length()) / 2;
            StringBuilder leftSpaceBuilder = new StringBuilder();
            for (int i = 0; i < leftSpace; i++) {
                leftSpaceBuilder.append(" ");
            }

            // Se rellena a la derecha
            int rightSpace = width - stringToCenter.length() - leftSpace;
            StringBuilder rightSpaceBuilder = new StringBuilder();
            for (int i = 0; i < rightSpace; i++) {
                rightSpaceBuilder.append(" ");
            }

            stringToCenter = leftSpaceBuilder.toString() + stringToCenter +
                    rightSpaceBuilder.toString();

        }
        return stringToCenter;
    }

    /**
     * Transforma un Float en un String.
     * @param number a transformar.
     * @param sizeFormat cantidad de dígitos de la parte entera.
     * @param sizeDecimal cantidad de dígitos decimales.
     * @return número en forma de String.
     */
    private String convertToString(Float number, int sizeFormat, int sizeDecimal) {

        String format;
        int len = sizeFormat + sizeDecimal;
        // sizeFormat 0 gives no integer digits and 1 gives "0". Larger values give that many
        // positions with only the last one forced, e.g. 8 and 3 give "#######0.000". The #
        // positions add no padding, so sizeFormat neither fixes nor caps the integer width.
        if (sizeFormat <= 1) {
            format = new String(new char[sizeFormat]).replace('\0', '0');
        } else {
            format = new String(new char[sizeFormat - 1]).replace('\0', '#');
            format += "0";
        }
        if (sizeDecimal > 0) {
            format += ".";
            for (int i = 0; i < sizeDecimal; i++) format += "0";
        }

        // DecimalFormat uses the default locale's symbols. With a comma decimal separator, 12.5
        // with sizes 8 and 3 formats as "12,500", and the replace below yields "12500" with the
        // decimals implied. With a point separator it stays "12.500". The pattern has no grouping,
        // so the replace only ever touches the decimal separator. Extra decimals are rounded
        // half-even, DecimalFormat's default.
        DecimalFormat decimalFormat = new DecimalFormat(format);
        // A null number is formatted as zero.
        number = (number == null) ? new Float(0) : number;

        return decimalFormat.format(number).replace(",", "");
    }

    /**
     * Consulta el estado de la impresora (comando 0x20).
     * @return comando de estado.
     */
    public byte[] getCmdStatus() {
        // ' ' is 0x20, the status command code.
        byte cmdS = ' ';

        return new byte[] {STX,cmdS,ETX};
    }
    /**
     * Consulta Firmware de la impresora (comando 0x33).
     * @return comando de firmware.
     */
    public byte[] getCmdFirmware() {
        byte cmdF = '3';
        return new byte[]{STX, cmdF, ETX};
    }

    /**
     * Consulta número de serie de la impresora (comando 0x22).
     * @return comando de número de serie.
     */
    public byte[] getCmdSerialization() {
        byte cmdS = '\"';
        return new byte[]{STX, cmdS, ETX};
    }
    /**
     * Establece fecha y hora en la impresora (comando 0x23).
     * @param date, fecha que se desea establecer en la impresora.
     * @param time, hora que se desea establecer en la impresora.
     * @return comando de ajuste de fecha y hora.
     */
    public byte[] getCmdSetDateTime(String date, String time) {
        byte cmdSDT = '#';

        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add(STX);
        cmd.add(cmdSDT);

        ArrayList<String> values = new ArrayList<>();
        values.add(date);
        values.add(time);
        // Date and time are sent as given, with no format check here. A null date is sent as an
        // empty field, and the time stays in the second field.
        cmd = addValuesToBaseCmd(cmd, values);


        return toArray(cmd);
    }

    /**
     * Pide al equipo la fecha y hora que posee actualmente (comando 0x24).
     * @return comando de fecha y hora actual de la impresora.
     */
    public byte[] getCmdGetDateTime() {
        byte cmdGDT = '$';
        return new byte[]{STX, cmdGDT, ETX};
    }

    /**
     * Es un pedido de información fiscal del equipo (comando 0x26).
     * @return comando de información fiscal.
     */
    public byte[] getCmdGetFiscal() {
        byte cmdGF = '&';
        return new byte[]{STX, cmdGF, ETX};
    }

    /**
     * Ingresa el texto para encabezado según la posición dada y el texto mismo (comando 0x27).
     * El texto se centra en el ancho indicado (40 caracteres si es 0).
     * @param posLine, posición de la línea en el encabezado.
     * @param txt, texto del encabezado.
     * @param counter, número máximo de caracteres en el encabezado.
     * @return comando de segmento de encabezado.
     */
    public byte[] getCmdSetHeader(
            int posLine,
            String txt,
            int counter) {
        //Formateo de texto maximo por linea
        int width = (counter == 0) ? 40 : counter;
        String textFormat = getCentralText(txt, width);

        byte cmdSH = '\'';

        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add(STX);
        cmd.add(cmdSH);

        ArrayList<String> values = new ArrayList<>();
        values.add(String.valueOf(posLine));
        values.add(textFormat);

        cmd = addValuesToBaseCmd(cmd, values);

        return toArray(cmd);
    }

    /**
     * Pide al equipo el encabezado en la posición indicada (comando 0x28).
     * @param posLine, posición de la línea en el encabezado.
     * @return comando con la solicitud de un segmento.
     */
    public byte[] getCmdGetHeader(
            int posLine){

        Byte cmdGH = '(';

        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add(STX);
        cmd.add(cmdGH);

        ArrayList<String> values = new ArrayList<>();
        values.add(String.valueOf(posLine));

        cmd = addValuesToBaseCmd(cmd, values);

        return toArray(cmd);
    }

    /**
     * Es igual al encabezado. Ingresa el texto para pie según la posición dada (comando 0x29).
     * El texto se centra en el ancho indicado (40 caracteres si es 0).
     * @param posLine, posición de la línea en el pie de página.
     * @param txt, texto del pie de página.
     * @param counter, número máximo de caracteres en el pie de página.
     * @return comando de segmento de pie de página.
     */
    public byte[] getCmdSetFooter(
            int posLine,
            String txt,
            int counter) {

        // Same width rule as the header: 0 means 40.
        int width = (counter == 0) ? 40 : counter;
        String textFormat = getCentralText(txt, width);

        Byte cmdSF = ')';

        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add(STX);
        cmd.add(cmdSF);

        ArrayList<String> values = new ArrayList<>();
        values.add(String.valueOf(posLine));
        values.add(textFormat);

        cmd = addValuesToBaseCmd(cmd, values);

        return toArray(cmd);
    }
    /**
     * Pide al equipo el pie por linea según la posición indicada (comando 0x2a).
     * @param posLine, posición de la línea en el pie de página.
     * @return comando de solicitud de un segmento de pie de página.
     */
    public byte[] getCmdGetFooter(
            int posLine){
        Byte cmdGF = '*';

        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add(STX);
        cmd.add(cmdGF);

        ArrayList<String> values = new ArrayList<>();
        values.add(String.valueOf(posLine));

        cmd = addValuesToBaseCmd(cmd, values);

        return toArray(cmd);
    }

    /**
     * Avanza el papel en la impresora (comando 0x30).
     * @param mode, valor de avance enviado a la impresora.
     * @return comando de movimiento de línea.
     */
    public byte[] getCmdMoveLine(int mode){
        byte cmdML = '0';

        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add(STX);
        cmd.add(cmdML);

        ArrayList<String> values = new ArrayList<>();
        values.add(String.valueOf(mode));

        cmd = addValuesToBaseCmd(cmd, values);

        return toArray(cmd);
    }

    /**
     * Abre la gaveta monedero seleccionada por número de índice (comando 0x31).
     * @param nboxp, indica cuál de las gavetas se desea utilizar.
     * @return comando de apertura de caja.
     */
    public byte[] getCmdOpenBox(int nboxp){

        byte cmdOB = '1';

        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add(STX);
        cmd.add(cmdOB);

        ArrayList<String> values = new ArrayList<>();
        values.add(String.valueOf(nboxp));

        cmd = addValuesToBaseCmd(cmd, values);

        return toArray(cmd);
    }
    /**
     * Envía la tarjeta o papel a salir de la impresora (comando 0x33).
     * @return comando con la salida de una tarjeta.
     */
    public byte[] getCmdEjectPaper(){
        byte cmdEP = '3';
        byte[] bytes = {STX, cmdEP, ETX};
        return (bytes);
    }

    /**
     * Pide leer el cheque en modo MICR (comando 0x34).
     * @param typeOfRead, formato de lectura.
     * @return comando de lectura MICR.
     */
    public byte[] getCmdReadFromMicr(int typeOfRead){

        Byte cmdRM = '4';

        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add(STX);
        cmd.add(cmdRM);

        ArrayList<String> values = new ArrayList<>();
        values.add(String.valueOf(typeOfRead));

        cmd = addValuesToBaseCmd(cmd, values);

        return toArray(cmd);
    }
    /**
     * Configura el tipo de fuente utilizada en la impresora: {number, widite, height} (comando
     * 0x3a).
     * @param number, tipo de fuente en la impresora.
     * @param widite, espacio entre caracteres.
     * @param height, indicativo de altura de la fuente.
     * @return comando de configuración de fuente.
     */
    public byte[] setCmdFont(int number, int widite, int height){

        Byte cmdSFT = ':';

        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add(STX);
        cmd.add(cmdSFT);

        ArrayList<String> values = new ArrayList<>();
        values.add(String.valueOf(number));
        values.add(String.valueOf(widite));
        values.add(String.valueOf(height));

        cmd = addValuesToBaseCmd(cmd, values);

        return toArray(cmd);
    }

    /**
     * Devuelve la fuente actual establecida en el equipo (comando 0x3b).
     * @return comando de fuente configurada.
     */
    public byte[] getCmdFont(){
        byte cmdGFT = ';';
        return new byte[]{STX, cmdGFT, ETX};
    }

    /**
     * Configura el formato de columnas para el ticket (comando 0x3c). Cada parámetro se envía
     * como un campo del comando, en el orden recibido.
     * @return comando del formato del ticket fiscal.
     */
    public byte[] setCmdFormat(
            int amountPerPriceUnit,
            int codeProduct,
            int descriptionProduct ,
            int totalPrice,
            int taxType,
            int socialReason,
            int maxSizeSocialReason,
            int fiscalAddress,
            int maxSizeFiscalAddress,
            int comercialName,
            int maxSizeComercialName,
            int header,
            int maxSizeHeader,
            int ruc,
            int serialNumber,
            int branchOffice,
            int terminal,
            int bill,
            int date,
            int time,
            int numberLinesBuyerDate,
            int buyerDate,
            int maxSizeBuyerSocialReason,
            int numberLinesBillReference,
            int billReference,
            int separatorCharacter){

        byte cmd = '<';

        ArrayList<Byte> baseCmd = new ArrayList<>();
        baseCmd.add(STX);
        baseCmd.add(cmd);

        ArrayList<String> values = new ArrayList<>();
        values.add(String.valueOf(amountPerPriceUnit));
        values.add(String.valueOf(codeProduct));
        values.add(String.valueOf(descriptionProduct));
        values.add(String.valueOf(totalPrice));
        values.add(String.valueOf(taxType));
        values.add(String.valueOf(socialReason));
        values.add(String.valueOf(maxSizeSocialReason));
        values.add(String.valueOf(fiscalAddress));
        values.add(String.valueOf(maxSizeFiscalAddress));
        values.add(String.valueOf(comercialName));
        values.add(String.valueOf(maxSizeComercialName));
        values.add(String.valueOf(header));
        values.add(String.valueOf(maxSizeHeader));
        values.add(String.valueOf(ruc));
        values.add(String.valueOf(serialNumber));
        values.add(String.valueOf(branchOffice));
        values.add(String.valueOf(terminal));
        values.add(String.valueOf(bill));
        values.add(String.valueOf(date));
        values.add(String.valueOf(time));
        values.add(String.valueOf(numberLinesBuyerDate));
        values.add(String.valueOf(buyerDate));
        values.add(String.valueOf(maxSizeBuyerSocialReason));
        values.add(String.valueOf(numberLinesBillReference));
        values.add(String.valueOf(billReference));
        values.add(String.valueOf(separatorCharacter));

        baseCmd = addValuesToBaseCmd(baseCmd, values);

        return toArray(baseCmd);
    }

    /**
     * Devuelve la forma actual para el formato del ticket fiscal (comando 0x3d).
     * @return comando de ticket fiscal actual.
     */
    public byte[] getCmdFormat(){
        byte cmdGFD = '=';
        return new byte[]{STX, cmdGFD, ETX};
    }

    /**
     * Devuelve el estado actual de la impresora (comando 0x3f).
     * @return comando con el estado de la impresora.
     */
    public byte[] getCmdStatusPrinter(){
        byte cmdSSP = '?';
        return new byte[]{STX,cmdSSP,ETX};
    }
    /**
     * Comienza la conformación de un documento – se define tipo de documento, fecha, CI o RUC,
     * Nro. de Factura (comando 0x40). Los valores nulos o 0 opcionales se envían vacíos.
     * @param type, tipo de la operación.
     * @param branchOffice, número de la sucursal.
     * @param terminal, número de la caja / terminal de impresión.
     * @param clientDescription, nombre o razón social del cliente.
     * @param ruc, ruc del cliente.
     * @param rucVd, verificador del RUC.
     * @param billNumber, número de factura.
     * @param date, fecha del documento.
     * @param serial, serie del documento.
     * @param logos, logo del documento.
     * @return comando con la información para la apertura de documento.
     */
    public byte[] getCmdOpenDocument(
            int type,
            int branchOffice,
            int terminal,
            String clientDescription,
            String ruc,
            int rucVd,
            int billNumber,
            String date,
            String serial,
            int logos){

        // This local shadows the static field of the same name with the same value 0x40, so
        // changing the static field does not change this frame.
        byte openDocumentCmd = 0x40;

        ArrayList<Byte> baseCmd = new ArrayList<>();
        baseCmd.add(STX);
        baseCmd.add(openDocumentCmd);

        ArrayList<String> values = new ArrayList<>();
        values.add(String.valueOf(type));
        // Branch office and terminal are zero-padded to four digits, e.g. 12 becomes "0012"; rucVd
        // below is padded to two.
        values.add(String.format ("%04d", branchOffice));
        values.add(String.format ("%04d", terminal));

        // Null optional strings become "" rather than being dropped. This way every document is
        // sent with the same 11 fields in the same positions.
        if (clientDescription != null) {
            values.add(clientDescription);
        } else {
            values.add("");
        }

        if (ruc != null) {
            values.add(ruc);
        } else {
            values.add("");
        }

        values.add(String.format ("%02d", rucVd));

        if (ruc != null) {
            values.add(String.valueOf(ruc));
        } else {
            values.add("");
        }

        // For billNumber and logos, 0 counts as absent and is sent as an empty field, so the value
        // 0 itself cannot be sent.
        if (billNumber != 0) {
            values.add(String.valueOf(billNumber));
        } else {
            values.add("");
        }

        if (date != null) {
            values.add(String.valueOf(date));
        } else {
            values.add("");
        }

        if (serial != null) {
            values.add(serial);
        } else {
            values.add("");
        }

        if (logos != 0) {
            values.add(String.valueOf(logos));
        } else {
            values.add("");
        }

        baseCmd = addValuesToBaseCmd(baseCmd, values);

        return toArray(baseCmd);
    }

    /**
     * Ingresa un ítem en el ticket (comando 0x41).
     * @param type, tipo del ítem.
     * @param description, descripción del ítem.
     * @param code, código del ítem.
     * @param size, cantidad del ítem.
     * @param price, Precio unitario del ítem.
     * @param tax, impuesto aplicado al ítem.
     * @param units, unidad de medida del ítem ("Unidades" si es nula).
     * @param sizeDecimals, Número de decimales de cantidad (3 si es 0).
     * @param priceDecimals, Número de decimales de precio (2 si es 0).
     * @return comando con la información para la impresión del ítem.
     */
    public byte[] getCmdAddItem(
            int type,
            String description,
            String code,
            Float size,
            Float price,
            int tax,
            String units,
            int sizeDecimals,
            int priceDecimals) {

        // 0 selects the defaults of 3 quantity decimals and 2 price decimals. The chosen counts
        // are used to format the values and are also sent as the last two fields.
        sizeDecimals = sizeDecimals == 0? 3 : sizeDecimals;
        priceDecimals = priceDecimals == 0? 2 : priceDecimals;

        byte cmd = 'A';

        ArrayList<Byte> baseCmd = new ArrayList<>();
        baseCmd.add(STX);
        baseCmd.add(cmd);

        ArrayList<String> values = new ArrayList<>();
        // The field order on the wire differs from the parameter order: type, description, code,
        // quantity, units, unit price, tax, quantity decimals, price decimals. The type is padded
        // to two digits, e.g. 5 becomes "05".
        values.add(String.format("%02d", type));
        // A null description or code is sent as an empty field by addValuesToBaseCmd, so every
        // following field keeps its position.
        values.add(description);
        values.add(code);
        // Quantity goes through pBasics.round with factor 100 (10^2), then is formatted with
        // sizeDecimals places and at least one integer digit. For example, 1.5 with 3 decimals
        // becomes "1.500".
        values.add(convertToString(pBasics.round(size, pBasics.pow(10.0,2.0)),8,sizeDecimals));
        if (units == null) {
            values.add("Unidades");
        } else {
            values.add(units);
        }
        // Unit price gets the same treatment with priceDecimals places.
        values.add(convertToString(pBasics.round(price, pBasics.pow(10.0,2.0)),10,priceDecimals));
        values.add(String.valueOf(tax));
        values.add(String.valueOf(sizeDecimals));
        values.add(String.valueOf(priceDecimals));

        baseCmd = addValuesToBaseCmd(baseCmd, values);


        return toArray(baseCmd);
    }

    /**
     * Muestra el subtotal parcial en el display de la impresora y genera una sección en el
     * ticket con este subtotal (comando 0x42).
     * @param mode, tipo de despliegue.
     * @return comando con modo de despliegue.
     */
    public byte[] getCmdSubtotal(int mode) {
        byte cmd = 'B';
        // This frame is built without addValuesToBaseCmd, so it is always exactly five bytes: STX,
        // 'B', FS, the mode byte, ETX. Only modes 0 and 1 produce a digit; see convertIntToBinary.
        Byte tpyeSubtotal = convertIntToBinary(mode);
        return new byte[]{STX, cmd, FS, tpyeSubtotal, ETX};
    }

    /**
     * Ingresa un descuento o un recargo al subtotal en el ticket (comando 0x43).
     * @param isRebate , indica si es un descuento o un recargo.
     * @param description, descripción del descuento ó recargo.
     * @param value, valor del descuento o recargo.
     * @return comando de descuento al subtotal.
     */
    public byte[] getCmdAddDiscount(
            int isRebate,
            String  description,
            Float value) {

        byte cmd = 'C';

        ArrayList<Byte> baseCmd = new ArrayList<>();
        baseCmd.add(STX);
        baseCmd.add(cmd);

        ArrayList<String> values = new ArrayList<>();
        // %01d adds no padding, so a flag of 0 or 1 is sent as a single digit.
        values.add(String.format("%01d", isRebate));
        values.add(description);
        // The amount is rounded like item prices and formatted with two decimals, e.g. 5 becomes
        // "5.00".
        values.add(convertToString(pBasics.round(value, pBasics.pow(10.0,2.0)),3,2));

        baseCmd = addValuesToBaseCmd(baseCmd, values);


        return toArray(baseCmd);
    }

    /**
     * Ingresa un ítem de pago en el ticket (comando 0x44).
     * @param type, tipo de despliegue.
     * @param typeOfPayment, tipo de pago.
     * @param description, descripción del pago.
     * @param amount, monto del pago.
     * @return comando con los medios de pago.
     */
    public byte[] getCmdPayment(
            int type,
            int typeOfPayment,
            String description,
            Float amount) {

        byte cmd = 'D';

        ArrayList<Byte> baseCmd = new ArrayList<>();
        baseCmd.add(STX);
        baseCmd.add(cmd);

        ArrayList<String> values = new ArrayList<>();
        values.add(String.valueOf(type));
        // The payment type is sent as two digits, e.g. 3 becomes "03". Codes 0 to 9 match the keys
        // of getPaymentMethods.
        values.add(String.format("%02d", typeOfPayment));
        values.add(description);
        // Unlike items and discounts, the amount skips pBasics rounding; DecimalFormat alone
        // brings it to two decimals. A null amount is sent as zero.
        values.add(convertToString(amount,9,2));

        baseCmd = addValuesToBaseCmd(baseCmd, values);


        return toArray(baseCmd);
    }
    /**
     * Finaliza el documento y genera la salida en papel (comando 0x45).
     * @return comando con fin de documento.
     */
    public byte[] getCmdCloseDocument() {
        byte cmdCD = 'E';
        return new byte[]{STX, cmdCD, ETX};

    }
    /**
     * Se cancela la operación actual (comando 0x46).
     * @return comando con fin de operación.
     */
    public byte[] getCmdCancel() {
        byte cmdC = 'F';
        return new byte[]{STX, cmdC, ETX};
    }

    /**
     * Ingresa un string en el ticket (comando 0x4a).
     * @param data, dato que se va a enviar para ser incluido en el ticket.
     * @return comando con el dato enviado para ser incluido en el ticket.
     */
    public byte[] getCmdComment(String data) {

        byte cmdC = 'J';

        ArrayList<Byte> baseCmd = new ArrayList<>();
        baseCmd.add(STX);
        baseCmd.add(cmdC);

        ArrayList<String> values = new ArrayList<>();
        values.add(data);

        baseCmd = addValuesToBaseCmd(baseCmd, values);


        return toArray(baseCmd);
    }

    /**
     * Pide al equipo la información fiscal del ticket (comando 0x4b).
     * @return comando con la información del ticket fiscal.
     */
    public byte[] getCmdTicketFiscalInfo(){
        byte cmdInfoTck = 'K';
        return new byte[]{STX,cmdInfoTck,ETX};
    }

    // Métodos para ticket no fiscal

    /**
     * Comienza la conformación de un documento  - Ticket no fiscal (comando 0x60).
     * @return comando de inicio de documento no fiscal.
     */
    public byte[] getCmdOpenDocumentNoFiscal(){
        byte cmdTNFODoc = '`';
        return new byte[]{STX,cmdTNFODoc,ETX};
    }

    /**
     * Ingresa un string en el ticket no fiscal (comando 0x61).
     * @param data, texto que se desea imprimir.
     * @return comando de ticket no fiscal.
     */
    public byte[] getCmdPrintLineNoFiscal(String data){

        byte cmd = 'a';

        ArrayList<Byte> baseCmd = new ArrayList<>();
        baseCmd.add(STX);
        baseCmd.add(cmd);

        ArrayList<String> values = new ArrayList<>();
        values.add(data);

        baseCmd = addValuesToBaseCmd(baseCmd, values);


        return toArray(baseCmd);
    }

    /**
     * Finaliza el documento no fiscal y genera la salida en papel (comando 0x62).
     * @return comando con fin de documento no fiscal.
     */
    public byte[] getCmdCloseDocumentNoFiscal(){
        byte cmdCDNF = 'b';
        return new byte[]{STX,cmdCDNF,ETX};
    }

    /**
     * Emite el reporte Z (comando 0x70).
     * @return comando para el reporte Z.
     */
    public byte[] getCmdZReport(){
        byte cmdZRpr = 'p';
        return new byte[]{STX,cmdZRpr,ETX};
    }

    /**
     * Emite el reporte X (comando 0x71).
     * @return comando para el reporte X.
     */
    public byte[] getCmdXReport(){
        byte cmdXRpr = 'q';
        return new byte[]{STX,cmdXRpr,ETX};
    }

    /**
     * Función para leer información de la impresora (comando 0x72).
     * @return comando para leer los registros fiscales de la impresora.
     */
    public byte[] getCmdFiscalInfo(){
        byte cmdFRpr = 'r';
        return new byte[]{STX,cmdFRpr,ETX};
    }

    /**
     * Permite leer un Reporte Z por fechas (comando 0x74).
     * @param fOfT, formato de lectura.
     * @param stringA, fecha inicial.
     * @param stringB, fecha final.
     * @return comando para imprimir en el ticket desde una fecha a otra.
     */
    public byte[] getCmdZReportDate(int fOfT, String stringA,String stringB) {

        Byte cmdZRDate = 't';

        ArrayList<Byte> baseCmd = new ArrayList<>();
        baseCmd.add(STX);
        baseCmd.add(cmdZRDate);

        ArrayList<String> values = new ArrayList<>();
        values.add(String.valueOf(fOfT));
        values.add(stringA);
        values.add(stringB);

        baseCmd = addValuesToBaseCmd(baseCmd, values);

        return toArray(baseCmd);
    }

    /**
     * Permite leer un Reporte Z entre nros (comando 0x75).
     * @param fOfT,  formato de lectura.
     * @param fisCountA, contador inicial.
     * @param fisCountB, contador final.
     * @return comando para imprimir en el ticket desde un número de reporte a otro.
     */
    public byte[] getCmdZReportNumber(int fOfT, int fisCountA, int fisCountB) {

        Byte cmdZRNumber = 'u';

        ArrayList<Byte> baseCmd = new ArrayList<>();
        baseCmd.add(STX);
        baseCmd.add(cmdZRNumber);

        ArrayList<String> values = new ArrayList<>();
        values.add(String.valueOf(fOfT));
        values.add(String.valueOf(fisCountA));
        values.add(String.valueOf(fisCountB));

        baseCmd = addValuesToBaseCmd(baseCmd, values);

        return toArray(baseCmd);
    }

    /**
     * Continua con la impresión del reporte (comando 0x76).
     * @return comando para continuar el reporte.
     */
    public byte[] getCmdNextReport(){
        byte cmdNxtRpt = 'v';
        return new byte[] {STX,cmdNxtRpt,ETX};
    }

    /**
     * Se termina la impresión de reportes (comando 0x77).
     * @return comando con el fin de la impresión.
     */
    public byte[] getCmdEndReport(){
        byte cmdEndRpt = 'w';
        return new byte[]{STX,cmdEndRpt,ETX};
    }

    /**
     * Permite leer las transacciones de Reportes Z por fechas (comando 0x78).
     * @param stringA, fecha inicial.
     * @param stringB, fecha final.
     * @param layer, número de capa requerida (no se envía si es 0).
     * @return comando para imprimir en el ticket desde una fecha a otra.
     */
    public byte[] getCmdZReportDateTransactions(String stringA,String stringB, int layer) {
        Byte cmdZRDT = 'x';

        ArrayList<Byte> baseCmd = new ArrayList<>();
        baseCmd.add(STX);
        baseCmd.add(cmdZRDT);

        ArrayList<String> values = new ArrayList<>();
        values.add(stringA);
        values.add(stringB);
        // A layer of 0 leaves out the third field entirely instead of sending it empty, so the
        // frame has two or three fields.
        if (layer != 0) {
            values.add(String.valueOf(layer));
        }

        baseCmd = addValuesToBaseCmd(baseCmd, values);

        return toArray(baseCmd);
    }

    /**
     * Permite leer las transacciones de Reportes Z entre nros (comando 0x79).
     * @param fisCountA, contador inicial.
     * @param fisCountB, contador final.
     * @param layer, número de capa requerida (no se envía si es 0).
     * @return comando para imprimir en el ticket desde un número de reporte a otro.
     */
    public byte[] getCmdZReportNumberTransactions(int fisCountA, int fisCountB, int layer) {

        Byte cmdZRNT = 'y';

        ArrayList<Byte> baseCmd = new ArrayList<>();
        baseCmd.add(STX);
        baseCmd.add(cmdZRNT);

        ArrayList<String> values = new ArrayList<>();
        values.add(String.valueOf(fisCountA));
        values.add(String.valueOf(fisCountB));
        // Same rule as the date variant: layer 0 sends only two fields.
        if (layer != 0) {
            values.add(String.valueOf(layer));
        }

        baseCmd = addValuesToBaseCmd(baseCmd, values);

        return toArray(baseCmd);
    }

    /**
     * Continua con la impresión de transacciones (comando 0x7a).
     * @return comando para continuar el reporte de transacciones.
     */
    public byte[] getCmdNextReportTransactions(){
        byte cmdNxtRT = 'z';
        return new byte[]{STX,cmdNxtRT,ETX};
    }

    /**
     * Se termina la impresión de reportes de transacciones (comando 0x7b).
     * @return comando con el fin de la impresión.
     */
    public byte[] getCmdEndReportTransactions(){
        byte cmdEndRT = '{';
        return new byte[]{STX,cmdEndRT,ETX};
    }

    /**
     * Permite leer un Reporte Z entre nros (comando 0xa0).
     * @param stInia, contador inicial.
     * @param stFina, contador final.
     * @return comando para leer reportes entre dos números.
     */
    public byte[] getCmdReadReportNumber(int stInia, int stFina) {
        // Codes above 0x7F need the cast because byte is signed. 0xa0 is stored as -96 but is sent
        // with the same bit pattern.
        Byte cmdRZNumber = (byte)0xa0;

        ArrayList<Byte> baseCmd = new ArrayList<>();
        baseCmd.add(STX);
        baseCmd.add(cmdRZNumber);

        ArrayList<String> values = new ArrayList<>();
        values.add(String.valueOf(stInia));
        values.add(String.valueOf(stFina));

        baseCmd = addValuesToBaseCmd(baseCmd, values);


        return toArray(baseCmd);
    }

    /**
     * Permite leer un Reporte Z por fecha (comando 0xa1).
     * @param stDatA fecha inicial.
     * @param stDatB fecha final.
     * @return comando que pide a la impresora un reporte por fecha.
     */
    public byte[] getCmdReadReportDate(String stDatA, String stDatB) {
        Byte cmdRZDate = (byte)0xa1;

        ArrayList<Byte> baseCmd = new ArrayList<>();
        baseCmd.add(STX);
        baseCmd.add(cmdRZDate);

        ArrayList<String> values = new ArrayList<>();
        values.add(stDatA);
        values.add(stDatB);

        baseCmd = addValuesToBaseCmd(baseCmd, values);

        return toArray(baseCmd);
    }

    /**
     * Continuar leyendo reporte de acuerdo a los comandos 0xa0, 0xa1, 0xa8 (comando 0xa2).
     * @return comando que continua con la lectura del reporte en la impresora.
     */
    public byte[] getCmdReadNextReport(){
        byte cmdReadNxtREp = (byte)0xa2;
        return new byte[]{STX,cmdReadNxtREp,ETX};
    }

    /**
     * Permite leer las transacciones entre nros (comando 0xa3).
     * @param stInia contador inicial.
     * @param stFina contador final.
     * @return comando con datos de transacciones entre numeración.
     */
    public byte[] getCmdReadReportNumberTransactions(int stInia, int stFina) {
        Byte cmdRZNumbeTransactions = (byte)0xa3;

        ArrayList<Byte> baseCmd = new ArrayList<>();
        baseCmd.add(STX);
        baseCmd.add(cmdRZNumbeTransactions);

        ArrayList<String> values = new ArrayList<>();
        values.add(String.valueOf(stInia));
        values.add(String.valueOf(stFina));

        baseCmd = addValuesToBaseCmd(baseCmd, values);

        return toArray(baseCmd);
    }

    /**
     * Permite leer las transacciones por fecha (comando 0xa4).
     * @param stInia, fecha inicial.
     * @param stFina, fecha final.
     * @return comando con datos de transacciones de acuerdo a un rango de fechas.
     */
    public byte[] getCmdReadReportDateTransactions(String stInia, String stFina) {
        Byte cmdRZDateTransacktions = (byte)0xa4;

        ArrayList<Byte> baseCmd = new ArrayList<>();
        baseCmd.add(STX);
        baseCmd.add(cmdRZDateTransacktions);

        ArrayList<String> values = new ArrayList<>();
        values.add(stInia);
        values.add(stFina);

        baseCmd = addValuesToBaseCmd(baseCmd, values);

        return toArray(baseCmd);
    }

    /**
     * Continua con la lectura de la cabecera de transacciones (comando 0xa5).
     * @return comando para leer la siguiente cabecera de transacciones.
     */
    public byte[] getCmdReadNextReportMasterTransactions(){
        byte cmdReadNxtREpMasterT = (byte)0xa5;
        return new byte[]{STX,cmdReadNxtREpMasterT,ETX};
    }

    /**
     * Continua con la lectura del detalle de transacciones (comando 0xa6).
     * @return comando para leer el siguiente detalle de transacciones.
     */
    public byte[] getCmdReadNextReportDetailTransactions(){
        byte cmdReadNxtREpDetailT = (byte)0xa6;
        return new byte[]{STX,cmdReadNxtREpDetailT,ETX};
    }

    /**
     * Termina con la lectura de datos (comando 0xa7).
     * @return comando con el fin de lectura de datos.
     */
    public byte[] getCmdEndReadReport(){
        byte cmdReadNxtREp = (byte)0xa7;
        return new byte[]{STX,cmdReadNxtREp,ETX};
    }

    /**
     * Busca un archivo en la impresora (comando 0xa8).
     * @param by, modo de búsqueda.
     * @param fType, tipo de archivo.
     * @param fNumber, número del archivo.
     * @return comando que indica la solicitud de la información a enviar desde la impresora.
     */
    public byte[] getCmdSearchFile(int by,int fType, int fNumber){

        byte cmdReadeFile = (byte)0xa8;

        ArrayList<Byte> baseCmd = new ArrayList<>();
        baseCmd.add(STX);
        baseCmd.add(cmdReadeFile);

        ArrayList<String> values = new ArrayList<>();
        values.add(String.valueOf(by));
        // The file type is padded to two digits, e.g. 7 becomes "07"; the search mode and file
        // number are sent as plain decimal.
        values.add(String.format ("%02d", fType));
        values.add(String.valueOf(fNumber));

        baseCmd = addValuesToBaseCmd(baseCmd, values);

        return toArray(baseCmd);
    }


}
