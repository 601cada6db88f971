/*
 * Decodes a fiscal printer's reply stored on a Command into labelled string pairs that are
 * appended to command.getResult(). getRespond is the public entry point. When a status and a reply
 * exist and the reply's first byte is ACK, it dispatches on the command's description to a parser.
 * Each parser reads fixed positions, or takes the last two bytes as ST1 and ST2. byteToHexString
 * renders a byte as lowercase hex without leading zeros, and convertByteToString renders bytes as
 * dotted digit groups. The Command that was passed in is returned after logging.
 */
package com.zenvatix.siodroid.fiscalization.lib;

import android.util.Log;
import android.util.Pair;

import com.zenvatix.siodroid.fiscalization.Fiscal;
import com.zenvatix.siodroid.fiscalization.common.Command;

public class BematechRespond {


    private static final String TAG = "BematechRespond";

    private void logD(String toLog){
        // Output appears only while Fiscal.isDebuging is true.
        if (Fiscal.isDebuging)
            Log.d(TAG, toLog);
    }

    public Command getRespond(Command command) {
        if (command.getStatus()!=null) {
            if (command.getRespond()!=null) {
                // A reply that is missing, or that does not start with ACK, gets no result pairs
                // but is still logged below.
                if (command.getRespond()[0] == (byte) Bematech.ACK) {
                    switch (command.getDescription()) {
                        case "getTaxes":
                            command = getTaxes(command);
                            break;
                        case "getPayments":
                            command = getPayments(command);
                            break;
                        case "getSequentialCounter":
                            command = getSequentialCounter(command);
                            break;
                        case "getSerialNumber":
                            command = getSerialNumber(command);
                            break;
                        case "getReprintCmd":
                            command = getReprintCmd(command);
                            break;
                        case "payment":
                            command = payment(command);
                            break;
                        default:
                            // Descriptions without a named parser accept only a three-byte reply
                            // of ACK, ST1 and ST2. Other lengths are logged and left unparsed.
                            if (command.getRespond().length == 3) {
                                command = getDefault(command);
                            }else {
                                Log.d(TAG, "getRespond() doesn't recognize this command " + command.getDescription());
                            }
                            break;
                    }
                }
            }
        }
        String stringRespond = command.toStringRespondValue();
        logD(command.getDescription() + "Cmd: " + stringRespond);
        return command;
    }

    private Command getDefault(Command command) {
        byte[] respond = command.getRespond();

        String st1 = byteToHexString(respond[1]);
        command.getResult().add(new Pair<String, String>("ST1", st1));
        String st2 = byteToHexString(respond[2]);
        command.getResult().add(new Pair<String, String>("ST2", st2));

        return command;
    }

    private Command payment(Command command) {
        byte[] respond = command.getRespond();

        // Reads a fixed five-byte reply: two value bytes after ACK, then ST1 and ST2.
        String byte1 = byteToHexString(respond[1]);
        command.getResult().add(new Pair<String, String>("value1", byte1));
        String byte2 = byteToHexString(respond[2]);
        command.getResult().add(new Pair<String, String>("value2", byte2));
        String st1 = byteToHexString(respond[3]);
        command.getResult().add(new Pair<String, String>("ST1", st1));
        String st2 = byteToHexString(respond[4]);
        command.getResult().add(new Pair<String, String>("ST2", st2));

        return command;
    }

    private Command getTaxes(Command command) {
        byte[] respond = command.getRespond();
        try {
            logD("getTaxes");
            byte[] bnumber = new byte[1];
            int pos = 0;
            pos += 1;
            System.arraycopy(respond, pos, bnumber, 0, bnumber.length);
            // The count byte's hex digits are read as a decimal number, e.g. 0x12 becomes "12",
            // which means 12 rates. A byte with a digit from a to f throws, and the catch below
            // handles it.
            String number = convertByteToString(bnumber);
            command.getResult().add(new Pair<String, String>("number", number));
            pos += bnumber.length;

            byte[] tax = new byte[2];
            int taxNum = Integer.parseInt(number);
            for (int i = 1; i <= taxNum; i++) {
                // Each rate takes two bytes, shown as "high.low" with the low byte padded, e.g.
                // 0x16 0x05 becomes "16.05".
                System.arraycopy(respond, pos, tax, 0, tax.length);
                String taxToString = convertByteToString(tax);
                command.getResult().add(new Pair<String, String>("tax" + i, taxToString));
                pos += tax.length;
            }

            int respondLength = command.getRespond().length;
            String st1 = byteToHexString(respond[respondLength - 2]);
            command.getResult().add(new Pair<String, String>("ST1", st1));
            String st2 = byteToHexString(respond[respondLength - 1]);
            command.getResult().add(new Pair<String, String>("ST2", st2));
        } catch (Exception e) {
            // Pairs added before the failure stay in the result, so a caller may see the count
            // without every rate or without the status pairs.
            Log.e(TAG, e.toString());
        }
        return command;
    }

    private Command getPayments(Command command) {
        byte[] respond = command.getRespond();
        try {
            logD("getPayments");

            // Reads 16 slots of 16 bytes each starting at index 1, so the reply must hold at least
            // 259 bytes including ST1 and ST2. A shorter reply throws inside the try.
            int numberPayments = 16;
            byte[] payment = new byte[numberPayments];
            int pos = 0;
            pos += 1;
            for (int i = 1; i <= numberPayments; i++) {
                System.arraycopy(respond, pos, payment, 0, payment.length);
                String taxToString = new String(payment).replaceAll(" ", "");
                command.getResult().add(new Pair<String, String>("payment" + i, taxToString));
                pos += payment.length;
            }

            int respondLength = command.getRespond().length;
            String st1 = byteToHexString(respond[respondLength - 2]);
            command.getResult().add(new Pair<String, String>("ST1", st1));
            String st2 = byteToHexString(respond[respondLength - 1]);
            command.getResult().add(new Pair<String, String>("ST2", st2));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return command;
    }

    private String convertByteToString(byte[] b) {
        String value = "";
        for (int i = 0; i < b.length; i++) {
            // Every byte after the first is padded to two hex digits. A two-byte array gets a dot
            // after its first byte and a four-byte array after its second, so 0x01 0x05 becomes
            // "1.05".
            value += (i > 0 && (b[i] & 0xFF) < 0x10 ? "0" : "") + byteToHexString(b[i]);
            if ((i == 0 && b.length == 2) || (i == 1 && b.length == 4))
                value += ".";
        }
        return value;
    }

    private String byteToHexString(byte hex_byte) {
        String k;
        int j;
        // Masking to 0..255 keeps negative bytes positive before conversion, so 0xFF gives "ff"
        // and 0x0A gives "a".
        j = hex_byte & 0xFF;
        k = Integer.toHexString(j);
        return k;
    }

    private Command getSerialNumber(Command command) {
        byte[] respond = command.getRespond();
        // The payload is everything between ACK and the two trailing status bytes, read as text
        // with spaces removed. With no payload, only ST1 and ST2 are recorded.
        if (respond.length > 3) {
            byte[] number = new byte[respond.length - 3]; //Without ACK, ST1 and ST2
            int pos = 0;
            pos += 1;
            System.arraycopy(respond, pos, number, 0, number.length);
            String numberS = new String(number).replaceAll(" ", "");
            command.getResult().add(new Pair<String, String>("serial number", numberS));
        }

        String st1 = byteToHexString(respond[respond.length - 2]);
        command.getResult().add(new Pair<String, String>("ST1", st1));
        String st2 = byteToHexString(respond[respond.length - 1]);
        command.getResult().add(new Pair<String, String>("ST2", st2));
        return command;

    }

    private Command getSequentialCounter(Command command) {
        byte[] respond = command.getRespond();
        if (respond.length > 3) {
            byte[] number = new byte[respond.length - 3]; //Without ACK, ST1 and ST2
            int pos = 0;
            pos += 1;
            System.arraycopy(respond, pos, number, 0, number.length);
            String numberS = convertByteToString(number);
            // The hex digits are left-padded with zeros to six characters. For example, bytes 00
            // 01 23 give "0"+"01"+"23" = "00123", which becomes "000123".
            numberS = String.format("%6s", numberS).replace(" ", "0");

            command.getResult().add(new Pair<String, String>("sequential counter", numberS));
        }

        String st1 = byteToHexString(respond[respond.length - 2]);
        command.getResult().add(new Pair<String, String>("ST1", st1));
        String st2 = byteToHexString(respond[respond.length - 1]);
        command.getResult().add(new Pair<String, String>("ST2", st2));
        return command;
    }

    private Command getReprintCmd(Command command) {
        byte[] respond = command.getRespond();

        // Uses the same fixed five-byte layout as payment: two value bytes, then ST1 and ST2.
        String byte1 = byteToHexString(respond[1]);
        command.getResult().add(new Pair<String, String>("value1", byte1));
        String byte2 = byteToHexString(respond[2]);
        command.getResult().add(new Pair<String, String>("value2", byte2));
        String st1 = byteToHexString(respond[3]);
        command.getResult().add(new Pair<String, String>("ST1", st1));
        String st2 = byteToHexString(respond[4]);
        command.getResult().add(new Pair<String, String>("ST2", st2));

        return command;
    }

}
