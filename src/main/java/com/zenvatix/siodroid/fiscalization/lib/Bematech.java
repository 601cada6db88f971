/*
 * Builds framed command packets for a fiscal printer and returns each one as a byte array for the
 * caller to send. Each command method starts a header with STX, two length placeholders and a
 * prefix byte (ESC, or 0x1C for some commands) plus an opcode. It then appends fixed-width ASCII
 * fields and two checksum placeholders, and finishes with calculateValues, which fills in the
 * length and checksum. The ST1_/ST2_ constants are bit masks for the two status bytes a reply
 * carries. Methods keep no per-call state, so they can be called in any order.
 */
package com.zenvatix.siodroid.fiscalization.lib;

import android.util.Log;

import com.zenvatix.siobase.common.pBasics;

import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.ArrayList;

public class Bematech {

    private static final String TAG = "Bematech";

    //Protocol
    public static Byte STX = 0x02;
    /**
     * ACK and NAK are possible first bytes of a reply; BematechRespond parses a reply only when
     * its first byte equals ACK.
     */
    public static Byte ACK = 0x06;
    public static Byte NAK = 0x15;
    public static Byte ESC = 0x1B;
    /**
     * empty is the 0x00 placeholder for the length and checksum slots, which calculateValues later
     * overwrites.
     */
    public static Byte empty = 0x00;

    //Status
    public static int ST1_Fin_de_papel = 0x80;  //1000 0000
    /**
     * Each ST1 mask tests one bit of the first status byte, for example (st1 & ST1_Poco_papel) !=
     * 0.
     */
    public static int ST1_Poco_papel = 0x40;    //0100 0000
    public static int ST1_Error_en_el_reloj = 0x20;//0010 0000
    public static int ST1_Impresora_en_error = 0x10;//0001 0000
    public static int ST1_No_ESC = 0x08;        //0000 1000
    public static int ST1_Comando_inexistente = 0x04;//0000 0100
    public static int ST1_Ticket_abierto = 0x02;//0000 0010
    public static int ST1_Parámetros_de_CMD_inválido = 0x01;//0000 0001


    /**
     * Masks for the second status byte, which is laid out the same way as ST1.
     */
    public static int ST2_Tipo_de_parámetro_de_CMD_inválido = 0x80;//1000 0000
    public static int ST2_Memoria_fiscal_llena = 0x40;//0100 0000
    public static int ST2_Error_memoria_RAM = 0x20;//0010 0000
    public static int ST2_Tasa_no_programada = 0x10;//0001 0000
    public static int ST2_Capacidad_de_tasas_programables_llena = 0x08;//0000 1000
    public static int ST2_Anulación_no_permitida = 0x04;//0000 0100
    public static int ST2_Identificación_fiscal_no_programada = 0x02;//0000 0010
    public static int ST2_Comando_no_ejecutado = 0x01;//0000 0001

    /**
     * This command takes no parameters. calculateValues turns it into 02 04 00 1B 13 2E 00. NB is
     * 4, counting the two command bytes plus the two checksum bytes. The checksum is 0x1B + 0x13 =
     * 0x2E.
     */
    public byte[] getCmdStatus() {
        final byte[] basecmd = {
                STX, empty, empty, //NB
                ESC, 0x13,
                empty, empty}; //CS

        byte[] cmd = calculateValues(basecmd);
        return cmd;
    }

    public byte[] getCmdOpenDocument(String name, String RIF, String address) {
        ArrayList<Byte> basecmd = new ArrayList<Byte>();
        basecmd.add(STX);
        basecmd.add(empty);
        basecmd.add(empty);
        basecmd.add(ESC);
        basecmd.add((byte) 0x00);

        ArrayList<String> values = new ArrayList<String>();
        // Fields are added only when every length fits its limit; otherwise the packet carries
        // just the command bytes. Each field is padded on the right with spaces to 41, 18 and 133
        // characters, which makes 192 characters of data.
        if ((name != "" || RIF != "" || address != "")
                && name.length() <= 41 && RIF.length() <= 18 && address.length() <= 133) {
            values.add(String.format("%-41s", stripAccents(name)));
            values.add(String.format("%-18s", stripAccents(RIF)));
            values.add(String.format("%-133s", stripAccents(address)));
        }

        ArrayList<Byte> cmd = addValuesToBaseCmd(basecmd, values);
        byte[] cmd2 = toArray(cmd);
        cmd2 = calculateValues(cmd2);

        return cmd2;
    }

    /**
     * Only name has its accents stripped. %-Ns pads short values but does not cut long ones, so a
     * value longer than its width shifts every later field.
     */
    public byte[] getCmdOpenNote(String name, String SerialNumber, String RIF, String date, String time,
                                 String sequentialCounter) {
        ArrayList<Byte> basecmd = new ArrayList<Byte>();
        basecmd.add(STX);
        basecmd.add(empty);
        basecmd.add(empty);
        basecmd.add(ESC);
        basecmd.add((byte) 0x59);

        ArrayList<String> values = new ArrayList<String>();
        values.add(String.format("%-41s", stripAccents(name)));
        values.add(String.format("%-15s", SerialNumber));
        values.add(String.format("%-18s", RIF));
        values.add(String.format("%-6s", date));
        values.add(String.format("%-6s", time));
        values.add(String.format("%-6s", sequentialCounter));


        ArrayList<Byte> cmd = addValuesToBaseCmd(basecmd, values);
        byte[] cmd2 = toArray(cmd);
        cmd2 = calculateValues(cmd2);

        return cmd2;
    }

    public byte[] getCmdAddItem(int tax, Float price, Float amount, Float discount, Float increment, String units,
                                String code, String description) {
        ArrayList<Byte> basecmd = new ArrayList<Byte>();
        basecmd.add(STX);
        basecmd.add(empty);
        basecmd.add(empty);
        basecmd.add(ESC);
        basecmd.add((byte) 0x3E);
        basecmd.add((byte) 0x47);

        ArrayList<String> values = new ArrayList<String>();

        // A tax of 0 is sent as "FF", and any other value as two digits, e.g. 3 becomes "03".
        // Values of 100 or more take three characters.
        if (tax == 0){
            values.add("FF");
        }
        else
            values.add(String.format("%02d", tax));
        // Price is formatted as 8.3 digits, amount as 4.3, and discount and increment as 8.2. Each
        // value first passes through pBasics.round with pBasics.pow(10, 2). For example, a price
        // of 12.5 becomes "00000012.500" in a locale that uses '.' as the decimal separator.
        values.add(convertToString(pBasics.round(price, pBasics.pow(10, 2)), 8, 3));
        values.add(convertToString(pBasics.round(amount, pBasics.pow(10, 2)), 4, 3));
        values.add(convertToString(pBasics.round(discount, pBasics.pow(10, 2)), 8, 2));
        values.add(convertToString(pBasics.round(increment, pBasics.pow(10, 2)), 8, 2));
        values.add("01");
        values.add("00000000000000000000");
        // Units of one or two characters are sent as given. Null, empty or longer units default to
        // "U.".
        if (units != null && !units.equals("") && units.length() > 0 && units.length() <= 2)
            values.add(units);
        else
            values.add("U.");
        // Code and description have variable length, so each ends with a 0x00 byte.
        values.add(stripAccents(code)+(char) 0x00);
        values.add(stripAccents(description)+(char) 0x00);

        ArrayList<Byte> cmd = addValuesToBaseCmd(basecmd, values);
        byte[] cmd2 = toArray(cmd);
        cmd2 = calculateValues(cmd2);

        return cmd2;

    }

    public byte[] getCmdSubtotal(String type, Float value) {
        ArrayList<Byte> basecmd = new ArrayList<Byte>();
        basecmd.add(STX);
        basecmd.add(empty);
        basecmd.add(empty);
        basecmd.add(ESC);
        basecmd.add((byte) 0x20);

        ArrayList<String> values = new ArrayList<String>();

        if (type != null) {
            switch (type) {
                case "d":
                case "i":
                case "a":
                case "x":
                case "X":
                    values.add(type);
                    values.add(convertToString(value, 12, 2));
                    break;
            }
        }

        if (type != null) {
            switch (type) {
                case "D":
                case "I":
                case "A":
                    values.add(type);
                    values.add(convertToString(value, 2, 2));
                    break;
            }
        }


        ArrayList<Byte> cmd = addValuesToBaseCmd(basecmd, values);
        byte[] cmd2 = toArray(cmd);
        cmd2 = calculateValues(cmd2);

        return cmd2;

    }

    public byte[] getCmdPayment(int type, String description, Float amount) {
        ArrayList<Byte> basecmd = new ArrayList<Byte>();
        basecmd.add(STX);
        basecmd.add(empty);
        basecmd.add(empty);
        basecmd.add(ESC);
        basecmd.add((byte) 0x48);

        ArrayList<String> values = new ArrayList<String>();
        // A type outside 1..50 is left out of the packet, and so is a description over 80
        // characters, which moves the later fields. Unlike the four-argument overload, this one
        // does not round the amount.
        if (type > 0 && type <= 50)
            values.add(String.format("%02d", type));
        values.add(convertToString(amount, 12, 2));
        if (description.length() <= 80)
            values.add(stripAccents(description));

        ArrayList<Byte> cmd = addValuesToBaseCmd(basecmd, values);
        byte[] cmd2 = toArray(cmd);
        cmd2 = calculateValues(cmd2);

        return cmd2;
    }

    public byte[] getCmdPayment(int type, int num, String description, Float amount) {
        ArrayList<Byte> basecmd = new ArrayList<Byte>();
        basecmd.add(STX);
        basecmd.add(empty);
        basecmd.add(empty);
        // This overload uses the 0x1C prefix with opcode 0x5A. The amount is rounded and given
        // three decimals, and num is sent as at least one digit.
        basecmd.add((byte) 0x1C);
        basecmd.add((byte) 0x5A);

        ArrayList<String> values = new ArrayList<String>();
        if (type > 0 && type <= 50)
            values.add(String.format("%02d", type));
        values.add(convertToString(pBasics.round(amount, pBasics.pow(10, 2)), 12, 3));
        values.add(String.format("%01d", num));
        // The trailing " " argument has no format specifier, so String.format ignores it; the
        // 80-character padding comes from %-80s.
        values.add(String.format("%-80s", description, " "));

        ArrayList<Byte> cmd = addValuesToBaseCmd(basecmd, values);
        byte[] cmd2 = toArray(cmd);
        cmd2 = calculateValues(cmd2);

        return cmd2;
    }

    public byte[] getCmdCloseDocument(String msg) {
        ArrayList<Byte> basecmd = new ArrayList<Byte>();
        basecmd.add(STX);
        basecmd.add(empty);
        basecmd.add(empty);
        basecmd.add(ESC);
        basecmd.add((byte) 0x22);

        ArrayList<String> values = new ArrayList<String>();

        // The closing message is sent only when it is non-null, non-empty and at most 1000
        // characters; otherwise the document closes without text.
        if (msg != null && !msg.equals("") && msg.length() <= 1000)
            values.add(stripAccents(msg));

        ArrayList<Byte> cmd = addValuesToBaseCmd(basecmd, values);
        byte[] cmd2 = toArray(cmd);
        cmd2 = calculateValues(cmd2);

        return cmd2;
    }

    public byte[] getCmdCancel() {
        final byte[] basecmd = {
                STX, empty, empty, //NB
                ESC, 0x0E,
                empty, empty}; //CS

        byte[] cmd = calculateValues(basecmd);
        return cmd;
    }

    public byte[] getCmdCancelItem(int code) {
        ArrayList<Byte> basecmd = new ArrayList<Byte>();
        basecmd.add(STX);
        basecmd.add(empty);
        basecmd.add(empty);
        basecmd.add(ESC);
        basecmd.add((byte) 0x1F);

        ArrayList<String> values = new ArrayList<String>();

        // Pads the item code with zeros to four digits, e.g. 7 becomes "0007".
        values.add(String.format("%04d", code));

        ArrayList<Byte> cmd = addValuesToBaseCmd(basecmd, values);
        byte[] cmd2 = toArray(cmd);
        cmd2 = calculateValues(cmd2);

        return cmd2;
    }

    public byte[] getCmdZReport() {
        final byte[] basecmd = {
                STX, empty, empty, //NB
                ESC, 0x05,
                empty, empty}; //CS

        byte[] cmd = calculateValues(basecmd);
        return cmd;
    }

    /**
     * Uses the same opcode 0x05 as getCmdZReport, with date and time appended exactly as given,
     * with no padding or checks.
     */
    public byte[] getCmdZReportDate(String date, String time) {
        ArrayList<Byte> basecmd = new ArrayList<Byte>();
        basecmd.add(STX);
        basecmd.add(empty);
        basecmd.add(empty);
        basecmd.add(ESC);
        basecmd.add((byte) 0x05);

        ArrayList<String> values = new ArrayList<String>();

        values.add(date);
        values.add(time);


        ArrayList<Byte> cmd = addValuesToBaseCmd(basecmd, values);
        byte[] cmd2 = toArray(cmd);
        cmd2 = calculateValues(cmd2);

        return cmd2;
    }

    public byte[] getCmdXReport() {
        final byte[] basecmd = {
                STX, empty, empty,
                ESC, 0x06,
                empty, empty};

        byte[] cmd = calculateValues(basecmd);
        return cmd;
    }

    public byte[] getCmdOpenDocumentNoFiscal(byte[] b_text) {
        ArrayList<Byte> basecmd = new ArrayList<Byte>();
        basecmd.add(STX);
        basecmd.add(empty);
        basecmd.add(empty);
        basecmd.add(ESC);
        basecmd.add((byte) 0x14);
        // The raw bytes go into the packet as they are, with no accent stripping and no length
        // limit. The empty values list only makes addValuesToBaseCmd append the checksum
        // placeholders.
        for (byte qq : b_text) basecmd.add(qq);
        ArrayList<String> values = new ArrayList<String>();

        ArrayList<Byte> cmd = addValuesToBaseCmd(basecmd, values);
        byte[] cmd2 = toArray(cmd);
        cmd2 = calculateValues(cmd2);

        return cmd2;
    }

    public byte[] getCmdOpenDocumentNoFiscal(String text) {
        ArrayList<Byte> basecmd = new ArrayList<Byte>();
        basecmd.add(STX);
        basecmd.add(empty);
        basecmd.add(empty);
        basecmd.add(ESC);
        basecmd.add((byte) 0x14);

        ArrayList<String> values = new ArrayList<String>();
        // Text of 630 or more characters is dropped, which leaves a packet without text.
        if (text.length() < 630) values.add(stripAccents(text));

        ArrayList<Byte> cmd = addValuesToBaseCmd(basecmd, values);
        byte[] cmd2 = toArray(cmd);
        cmd2 = calculateValues(cmd2);

        return cmd2;
    }

    public byte[] getCmdCloseDocumentNoFiscal() {
        final byte[] basecmd = {
                STX, empty, empty, //NB
                ESC, 0x15,
                empty, empty}; //CS

        byte[] cmd = calculateValues(basecmd);
        return cmd;
    }

    public byte[] setTaxesCmd(ArrayList<Float> taxes) {
        ArrayList<Byte> basecmd = new ArrayList<Byte>();
        basecmd.add(STX);
        basecmd.add(empty);
        basecmd.add(empty);
        basecmd.add(ESC);
        basecmd.add((byte) 0x24);

        ArrayList<String> values = new ArrayList<String>();
        // The count is sent in decimal, then each rate as 2.2 digits, then "00.00" entries fill
        // the list up to 16 rates. For example, [12, 8] gives "2", "12.00", "08.00" and fourteen
        // "00.00" entries when '.' is the decimal separator.
        values.add(String.valueOf(taxes.size()));
        for (Float tax : taxes) values.add(convertToString(tax, 2, 2));
        // With more than 16 rates num is negative and no filler is added. With ten or more, the
        // count takes two characters.
        int num = 16 - taxes.size();
        for (int x = 0; x < num; x++) values.add(convertToString(new Float(0.00), 2, 2));

        ArrayList<Byte> cmd = addValuesToBaseCmd(basecmd, values);
        byte[] cmd2 = toArray(cmd);
        cmd2 = calculateValues(cmd2);

        return cmd2;
    }

    public byte[] getCmdSetHeader(String text) {
        ArrayList<Byte> basecmd = new ArrayList<Byte>();
        basecmd.add(STX);
        basecmd.add(empty);
        basecmd.add(empty);
        basecmd.add(ESC);
        basecmd.add((byte) 0x03);

        ArrayList<String> values = new ArrayList<String>();
        // Header text of 558 or more characters is dropped.
        if (text.length() < 558) values.add(stripAccents(text));

        ArrayList<Byte> cmd = addValuesToBaseCmd(basecmd, values);
        byte[] cmd2 = toArray(cmd);
        cmd2 = calculateValues(cmd2);

        return cmd2;
    }

    public byte[] getTaxesCmd() {
        final byte[] basecmd = {
                STX, empty, empty, //NB
                ESC, 0x1A,
                empty, empty}; //CS

        byte[] cmd = calculateValues(basecmd);
        return cmd;
    }

    public byte[] getPaymentsCmd() {
        // ESC 0x23 reads printer data selected by the byte that follows: 0x31 here, and 0x28 in
        // getSerialNumberCmd.
        final byte[] basecmd = {
                STX, empty, empty, //NB
                ESC, 0x23,
                0x31,
                empty, empty}; //CS

        byte[] cmd = calculateValues(basecmd);
        return cmd;
    }

    public byte[] getCmdSetDateTime(String date, String time, boolean isSummer) {
        ArrayList<Byte> basecmd = new ArrayList<Byte>();
        basecmd.add(STX);
        basecmd.add(empty);
        basecmd.add(empty);
        basecmd.add(ESC);
        basecmd.add((byte) 0x02);

        ArrayList<String> values = new ArrayList<String>();
        values.add(date);
        values.add(time);
        // The isSummer flag is sent as the single character "1" or "0" after date and time.
        if (isSummer) values.add("1");
        else values.add("0");

        ArrayList<Byte> cmd = addValuesToBaseCmd(basecmd, values);
        byte[] cmd2 = toArray(cmd);
        cmd2 = calculateValues(cmd2);

        return cmd2;
    }

    public byte[] getSerialNumberCmd() {
        final byte[] basecmd = {
                STX, empty, empty, //NB
                ESC, 0x23,
                0x28,
                empty, empty}; //CS

        byte[] cmd = calculateValues(basecmd);
        return cmd;

    }

    public byte[] getSequentialCounterCmd() {
        final byte[] basecmd = {
                STX, empty, empty, //NB
                ESC, 0x1E, empty, empty}; //CS

        byte[] cmd2 = calculateValues(basecmd);
        return cmd2;
    }

    public byte[] getReprintCmd() {
        final byte[] basecmd = {
                STX, empty, empty, //NB
                0x1C, 0x4B, empty, empty}; //CS

        byte[] cmd2 = calculateValues(basecmd);
        return cmd2;
    }


    private String stripAccents(String s) {
        // NFD splits each accented letter into a base letter and a combining mark, and the regex
        // then removes the marks, so "Año" becomes "Ano".
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
    }

    private String convertToString(Float number, int beforeDecimalLength, int afterDecimalLenght) {
        // Builds a run of zeros of the requested length, so the arguments 8 and 3 give the pattern
        // "00000000.000". The zeros force leading and trailing digits to appear.
        String beforeDotFormat = new String(new char[beforeDecimalLength]).replace('\0', '0');
        String afterDotFormat = new String(new char[afterDecimalLenght]).replace('\0', '0');
        DecimalFormat df = new DecimalFormat(beforeDotFormat + "." + afterDotFormat);

        // A null number is formatted as 0. DecimalFormat uses the default locale's symbols, and
        // any ',' in the result is removed. Under a comma-decimal locale, 12.5 with (8, 3)
        // therefore becomes "00000012500".
        String value = df.format((number == null) ? new Float(0.0) : number).replace(",", "");
        return value;
    }

    private ArrayList<Byte> addValuesToBaseCmd(ArrayList<Byte> cmd, ArrayList<String> values) {
        // A value that fails to convert is logged and skipped. The later fields and the checksum
        // slots are still appended to the same list, which is then returned.
        for (String value : values) {
            try {
                ArrayList<Byte> valueToByte = convertToBinary(value);
                cmd.addAll(valueToByte);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        cmd.add(Bematech.empty);
        cmd.add(Bematech.empty);
        return cmd;
    }

    private ArrayList<Byte> convertToBinary(String value) {
        // getBytes() uses the platform default charset, so a character outside ASCII may take more
        // than one byte.
        byte[] array = value.getBytes();
        ArrayList<Byte> result = new ArrayList<Byte>();
        for (byte b : array) {
            result.add(b);
        }
        return result;
    }

    private byte[] toArray(ArrayList<Byte> cmd){
        int size = cmd.size();
        byte[] cmdArray = new byte[size];
        for (int i=0; i < size; i++){
            cmdArray[i] = cmd.get(i);
        }
        return cmdArray;
    }

    /**
     * Works in place and returns the same array. It expects STX at index 0, the length slots at 1
     * and 2, and the checksum slots as the last two bytes.
     */
    public byte[] calculateValues(byte[] cmd) {
        int value = getSumValue(cmd);
        cmd[cmd.length - 2] = getCSL(value);
        cmd[cmd.length - 1] = getCSH(value);
        cmd[1] = getNBL(cmd);
        cmd[2] = getNBH(cmd);
        return cmd;
    }

    private int getSumValue(byte[] cmd) {
        int value = 0x00;
        // Sums every byte after the length slots up to the checksum slots. Each byte counts as a
        // signed Java byte, so a byte of 0x80 or above adds a negative value.
        for (int i = 3; i < cmd.length - 2; i++) {
            value += cmd[i];
        }
        return value;
    }

    private byte getCSL(int value) {        //CheckSum Low
        // Only the low 16 bits of the sum are sent: the low byte first, then the high byte from
        // getCSH.
        return (byte) (value & 0x00FF);
    }

    private byte getCSH(int value) {        //CheckSum High
        return (byte) ((value & 0xFF00) >> 8);
    }

    private byte getNBL(byte[] cmd) {        //Number of Bytes Low
        // The count leaves out STX and the two length bytes but includes the checksum bytes.
        int value = cmd.length - 3;
        return (byte) (value & 0x00FF);
    }

    private byte getNBH(byte[] cmd) {        //Number of Bytes High
        int value = cmd.length - 3;
        return (byte) ((value & 0xFF00) >> 8);
    }

}
