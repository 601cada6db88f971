/*
 * Parses delimited device replies into named result pairs on the Command, picking a parser from
 * the command's description. getRespond dispatches to the parser. Each parser calls getValues to
 * split the reply into fields at every FS or ETX byte, decodes the fields it needs as UTF-8 text
 * and appends them to the result list in field order. Except for getSubtotal's call to getValues,
 * every parser step runs inside a try whose catch only logs. So a reply with too few fields keeps
 * any pairs added before the failure, and no exception reaches the caller.
 */
package com.zenvatix.siodroid.fiscalization.lib;

import android.util.Log;
import android.util.Pair;

import com.zenvatix.siodroid.fiscalization.Fiscal;
import com.zenvatix.siodroid.fiscalization.common.Command;

import java.util.ArrayList;

public class VmaxRespond {
    private static final String TAG = "VmaxRespond";

    private void logD(String message) {
        if (Fiscal.isDebuging) Log.d(TAG, message);
    }

    public VmaxRespond() {

    }

    /**
     * Nothing is parsed unless both status and reply are set. A description with no case here
     * passes through unchanged.
     */
    public Command getRespond(Command cmd) {
        if (cmd.getStatus() != null && cmd.getRespond() != null) {
            switch (cmd.getDescription()) {
                case "openDocument":
                    cmd = getOpenDocument(cmd);
                    break;
                // Plain and discounted items share one parser, and so do both subtotal kinds.
                case "item":
                case "itemDiscount":
                    cmd = getItem(cmd);
                    break;
                case "discount":
                    cmd = getDiscount(cmd);
                    break;
                case "subtotalPartial":
                case "subtotalTotal":
                    cmd = getSubtotal(cmd);
                    break;
                case "payment":
                    cmd = getPayment(cmd);
                    break;
                case "closeDocument":
                    cmd = getCloseDocument(cmd);
                    break;
                case "status":
                    cmd = getStatus(cmd);
                    break;
                default:
                    break;
            }
        }
        // This debug line also runs when the guard above skipped parsing.
        logD(cmd.getDescription() + "Cmd: " + cmd.toStringRespondValue());
        return cmd;
    }

    public Command getStatus(Command cmd) {
        try {
            logD("getStatus");
            ArrayList<byte[]> rawResponds = getValues(cmd.getRespond());
            // Fields 0 and 2 are both stored under respondCode, so the result holds two pairs with
            // that key, in field order.
            String respond_00 = new String(rawResponds.get(0), "UTF-8");
            cmd.getResult().add(new Pair<>("respondCode", respond_00));
            String respond_01 = new String(rawResponds.get(1), "UTF-8");
            cmd.getResult().add(new Pair<>("status", respond_01));
            String respond_02 = new String(rawResponds.get(2), "UTF-8");
            cmd.getResult().add(new Pair<>("respondCode", respond_02));


        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return cmd;
    }


    public Command getOpenDocument(Command cmd) {

        try {
            logD("getOpenDocument");
            ArrayList<byte[]> rawResponds = getValues(cmd.getRespond());

            // Only the first field is read; any further fields in the reply are ignored.
            String respond_00 = new String(rawResponds.get(0), "UTF-8");
            cmd.getResult().add(new Pair<>("fiscalNumber", respond_00));

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return cmd;
    }

     public Command getItem(Command cmd) {

        try {
            logD("getItem");
            ArrayList<byte[]> rawResponds = getValues(cmd.getRespond());

            String respond_00 = new String(rawResponds.get(0), "UTF-8");
            cmd.getResult().add(new Pair<>("itemNumber", respond_00));

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return cmd;
    }

      public Command getDiscount(Command cmd) {


        try {
            logD("getDiscount");
            ArrayList<byte[]> rawResponds = getValues(cmd.getRespond());

            // The first field is stored under the key subtotalPartial, the same text used as a
            // command description in getRespond.
            String respond_00 = new String(rawResponds.get(0), "UTF-8");

            cmd.getResult().add(new Pair<>("subtotalPartial", respond_00));

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return cmd;
    }

       public Command getSubtotal(Command cmd) {

        // getValues runs outside the try here. The fields are read only when there are exactly 13
        // of them; any other count leaves the result untouched instead of adding a partial set.
        ArrayList<byte[]> rawResponds = getValues(cmd.getRespond());
        if (rawResponds.size() == 13) {

            try {
                logD("getSubtotalTotal");


                // The fields are read in order: field 0 is the exempt total, fields 1 to 10 are
                // five sale/tax pairs, field 11 is totalDocument and field 12 goes under
                // itemNumber.
                String respond_00 = new String(rawResponds.get(0), "UTF-8");
                cmd.getResult().add(new Pair<>("totalExempt", respond_00));

                String respond_01 = new String(rawResponds.get(1), "UTF-8");
                cmd.getResult().add(new Pair<>("totalSale1", respond_01));

                String respond_02 = new String(rawResponds.get(2), "UTF-8");
                cmd.getResult().add(new Pair<>("totalTax1", respond_02));

                String respond_03 = new String(rawResponds.get(3), "UTF-8");
                cmd.getResult().add(new Pair<>("totalSale2", respond_03));

                String respond_04 = new String(rawResponds.get(4), "UTF-8");
                cmd.getResult().add(new Pair<>("totalTax2", respond_04));

                String respond_05 = new String(rawResponds.get(5), "UTF-8");
                cmd.getResult().add(new Pair<>("totalSale3", respond_05));

                String respond_06 = new String(rawResponds.get(6), "UTF-8");
                cmd.getResult().add(new Pair<>("totalTax3", respond_06));

                String respond_07 = new String(rawResponds.get(7), "UTF-8");
                cmd.getResult().add(new Pair<>("totalSale4", respond_07));

                String respond_08 = new String(rawResponds.get(8), "UTF-8");
                cmd.getResult().add(new Pair<>("totalTax4", respond_08));

                String respond_09 = new String(rawResponds.get(9), "UTF-8");
                cmd.getResult().add(new Pair<>("totalSale5", respond_09));

                String respond_10 = new String(rawResponds.get(10), "UTF-8");
                cmd.getResult().add(new Pair<>("totalTax5", respond_10));

                String respond_11 = new String(rawResponds.get(11), "UTF-8");
                cmd.getResult().add(new Pair<>("totalDocument", respond_11));

                String respond_12 = new String(rawResponds.get(12), "UTF-8");
                cmd.getResult().add(new Pair<>("itemNumber", respond_12));


            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        return cmd;
    }

         public Command getPayment(Command cmd) {

        try {
            logD("getPayment");
            ArrayList<byte[]> rawResponds = getValues(cmd.getRespond());

            // If only one field arrives, paymentTotal is still added, then get(1) throws and the
            // exception is logged, so exchangeTotal is missing.
            String respond_00 = new String(rawResponds.get(0), "UTF-8");
            cmd.getResult().add(new Pair<>("paymentTotal", respond_00));

            String respond_01 = new String(rawResponds.get(1), "UTF-8");
            cmd.getResult().add(new Pair<>("exchangeTotal", respond_01));

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return cmd;

    }

        public Command getCloseDocument(Command cmd) {

        try {
            logD("closeDocument");
            ArrayList<byte[]> rawResponds = getValues(cmd.getRespond());

            String respond_00 = new String(rawResponds.get(0), "UTF-8");
            cmd.getResult().add(new Pair<>("fiscalNumber", respond_00));

            String respond_01 = new String(rawResponds.get(1), "UTF-8");
            cmd.getResult().add(new Pair<>("total", respond_01));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return cmd;
    }

    // Splits the raw respond into the fields delimited by FS / ETX
    private ArrayList<byte[]> getValues(byte[] respond) {
        // Offset starts at 1, so the byte at index 0 never becomes part of any field.
        int offset = 1;
        ArrayList<byte[]> results = new ArrayList<byte[]>();
        byte[] temp = new byte[1024];
        int i = 0;
        // Each FS or ETX byte closes a field that runs from offset to i-1. Example: the bytes STX
        // '1' '2' FS '3' ETX reach FS at i=3, which copies the 2-byte field "12" from index 1 and
        // sets offset to 4. Then ETX at i=5 gives the field "3". Two delimiters in a row give an
        // empty field, bytes after the last delimiter are dropped, and a reply with no delimiter
        // gives an empty list.
        for (byte aux : respond) {
            if (aux == Vmax.FS.byteValue() || aux == Vmax.ETX) {
                byte[] resPiece = new byte[i - offset];
                System.arraycopy(respond, offset, resPiece, 0, i - offset);
                results.add(resPiece);
                // The next field starts just past the delimiter.
                offset = i + 1;
                temp = new byte[1024];
            } else {
                if (aux != Vmax.STX) {
                    temp[i] = aux;
                }
            }
            i++;
        }
        return results;
    }
}
