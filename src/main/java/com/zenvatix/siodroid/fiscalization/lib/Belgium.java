/*
 * Builds framed command messages for a fiscal device link. Each public getCmd/setCmd method
 * assembles an ASCII payload from a one-letter command, a two-digit sequence number, a
 * one-character retry counter and zero-padded fields. getFullCmd then wraps that payload as STX,
 * the payload's UTF-8 bytes, ETX and an LRC checksum byte, and isValidLRC reuses the same checksum
 * routine to check a received frame. Instances hold no data of their own; only the public static
 * control bytes and result codes are shared, so calls can come in any order. Helpers also turn
 * text into hex strings and SHA-1 digests.
 */
package com.zenvatix.siodroid.fiscalization.lib;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;

public class Belgium {

    public static final String FISCAL_REGISTRY_NUMBER = "ASPS003";

    private static final String TAG = "Belgium";
    /**
     * Boxed control bytes: STX (2) opens each frame built by getFullCmd and ETX (3) closes its
     * payload, and getLRC unboxes them to compare against the first and last array bytes.
     */
    public static Byte STX = 2;
    public static Byte ETX = 3;
    public static Byte ACK = 6;
    public static Byte NAK = 21;
    /**
     * Result codes follow the ranges listed below; Ok and Ok_Ok share 0, and Ok_Pin and Warning
     * share 1, so a code alone cannot tell those pairs apart.
     */
    public static int Ok = 0;
    public static int Ok_Ok = 0;
    public static int Ok_Pin = 1;
    public static int Warning = 1;
    public static int Warning_FDM90Full = 101;
    public static int Warning_RequestAnswered = 102;
    public static int Warning_NoRecord = 103;
    public static int Warning_Other = 199;

    public static int Error = 2;
    public static int Error_NoVsc = 201;
    public static int Error_VscNoPin = 202;
    public static int Error_VscLocked = 203;
    public static int Error_PinNoValid = 204;
    public static int Error_FdmDataFull = 205;
    public static int Error_UnknownMsg = 206;
    public static int Error_InvalidData = 207;
    public static int Error_FdmNoOperational = 208;
    public static int Error_FdmTimeCorrupted = 209;
    public static int Error_VscVersionNotSupported = 210;
    public static int Error_Other = 299;

    /**
     * Derived codes are offsets of the base ones: 101 + 40 gives 141, 199 - 50 gives 149, the
     * error group becomes 241 to 244 and 249, and Error_NoSdCard and Error_NoSdCard2 both evaluate
     * to 241.
     */
    public static int Warning_FDM90Full2 = Warning_FDM90Full + 40;
    public static int Warning_Other2 = Warning_Other - 50;
    public static int Error_NoSdCard2 = Error_NoVsc + 40;
    public static int Error_SdCardFull = Error_VscNoPin + 40;
    public static int Error_NoFileCreate = Error_VscLocked + 40;
    public static int Error_NoTransfered = Error_PinNoValid + 40;
    public static int Error_NoSdCard = Error_NoVsc + 40;
    public static int Error_Other2 = Error_Other - 50;
    //0  OK
    //1-99 warning
    //101-199 warning specific (mcu)
    //201-299 error specific (mcu)

    private byte[] toArray(ArrayList<Byte> array) {

        // Unboxes the list element by element, because getLRC and the command builders work on
        // primitive byte arrays.
        byte[] result = new byte[array.size()];
        for (int i = 0; i < array.size(); i++) {
            result[i] = array.get(i);
        }
        return result;
    }

    /**
     * The LRC is computed over the STX..ETX array, so getLRC finds ETX last and negates its sum.
     * For example getCmdStatus(1, 1) builds payload "S011" and yields the seven bytes 02 53 30 31
     * 31 03 1B. The result is null only when the encoding lookup fails.
     */
    private byte[] getFullCmd(String command) {
        byte[] arrayBytes = null;
        try {
            arrayBytes = command.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.toString());
        }

        byte[] result = null;
        if (arrayBytes != null) {
            ArrayList<Byte> bytes = new ArrayList<>();
            bytes.add(STX);

            for (byte b : arrayBytes) {
                bytes.add(b);
            }

            bytes.add(ETX);

            byte b = getLRC(toArray(bytes));
            bytes.add(b);

            result = toArray(bytes);
        }

        return result;
    }

    /**
     * Checks only arrays that start with STX and returns 0 for null, empty or other input; it sums
     * bytes from index 1 up to the second-to-last modulo 256, which leaves out the leading STX and
     * the final byte.
     */
    private byte getLRC(byte[] cmd) {
        byte result = 0;

        if (cmd != null) {
            if (cmd.length > 0) {
                if (cmd[0] == STX) {
                    int length = cmd.length - 1;

                    for (int i = 1; i < length; i++) {
                        result = (byte) ((result + cmd[i]) & 0xFF);
                    }

                    if (cmd[length] == ETX) {
                        // With a trailing ETX the sum is replaced by its two's complement, so
                        // payload sum plus LRC is 0 modulo 256. For "S011" the sum 0xE5 gives 0xE5
                        // ^ 0xFF = 0x1A, plus 1 is 0x1B. Without ETX the plain sum is returned.
                        result = (byte) ((((result ^ 0xFF) + 1) & 0xFF));
                    }
                }
            }
        }

        return result;
    }

    /**
     * command must run from STX through ETX without the LRC byte, otherwise its last byte is not
     * ETX and the sum is not negated; LRC must not be null because equals is called on it.
     */
    public Boolean isValidLRC(byte[] command, Byte LRC) {
        Byte validLRC = getLRC(command);
        return LRC.equals(validLRC);
    }

    private String getSequenceNumber(int sequenceNumber) {
        // Pads to two digits, so 5 becomes "05"; values above 99 are not clamped and make the
        // payload longer.
        return String.format("%02d", sequenceNumber);
    }

    /**
     * The retry counter is one character: 0 to 3 print as that digit, and 4 or more fall back to
     * "1".
     */
    private String getCounterNumber(int counterNumber) {
        String result;
        if (counterNumber < 4)
            result = String.format("%01d", counterNumber);
        else
            result = "1";

        return result;
    }

    public byte[] getCmdFdm(int sequenceNumber, int counterNumber) {
        String fdmCmd = "I";
        return getFullCmd(fdmCmd + getSequenceNumber(sequenceNumber) + getCounterNumber(counterNumber));
    }

    public byte[] getCmdStatus(int sequenceNumber, int counterNumber) {
        String statusCmd = "S";
        return getFullCmd(statusCmd + getSequenceNumber(sequenceNumber) + getCounterNumber(counterNumber));
    }

    /**
     * Returns null when pin is outside 0 to 99999; otherwise pin is padded to five digits, so
     * sequence 5, counter 1 and pin 42 give payload "P05100042".
     */
    public byte[] setCmdPin(int sequenceNumber, int counterNumber, int pin) {
        byte[] pinResult = null;
        if ((pin <= 99999) && (pin >= 0)) {
            String pinCmd = "P";
            String result = pinCmd + getSequenceNumber(sequenceNumber) + getCounterNumber(counterNumber) + String.format("%05d", pin);
            pinResult = getFullCmd(result);
        }
        return pinResult;
    }

    public byte[] getCmdStatistics(int sequenceNumber, int counterNumber) {
        String statisticsCmd = "O";
        return getFullCmd(statisticsCmd + getSequenceNumber(sequenceNumber) + getCounterNumber(counterNumber));
    }

    /**
     * The payload is "T", sequence, counter, the yyyyMMdd date from getDate and a six-digit
     * transaction number; a number outside 0 to 999999 yields null instead of a frame.
     */
    public byte[] getCmdTransactionData(int sequenceNumber, int counterNumber, Calendar dateTime, int transactionNumber) {
        byte[] result = null;
        if ((transactionNumber <= 999999) && (transactionNumber >= 0)) {
            String transactionCmd = "T";
            result = getFullCmd(transactionCmd + getSequenceNumber(sequenceNumber) + getCounterNumber(counterNumber) + getDate(dateTime) + String.format("%06d", transactionNumber));
        }
        return result;
    }

    /**
     * Same layout and null rule as getCmdTransactionData, with "E" as the command letter.
     */
    public byte[] getCmdErrorMessage(int sequenceNumber, int counterNumber, Calendar dateTime, int transactionNumber) {
        byte[] result = null;
        if ((transactionNumber <= 999999) && (transactionNumber >= 0)) {
            String errorMessage = "E";
            result = getFullCmd(errorMessage + getSequenceNumber(sequenceNumber) + getCounterNumber(counterNumber) + getDate(dateTime) + String.format("%06d", transactionNumber));
        }
        return result;
    }

    /**
     * lastSequenceNumber is padded to six digits and must lie in 0 to 999999, otherwise null is
     * returned.
     */
    public byte[] getCmdDumpPort3(int sequenceNumber, int counterNumber, int lastSequenceNumber) {
        byte[] result = null;
        if ((lastSequenceNumber <= 999999) && (lastSequenceNumber >= 0)) {
            String dumpPort3Cmd = "D";
            result = getFullCmd(dumpPort3Cmd + getSequenceNumber(sequenceNumber) + getCounterNumber(counterNumber) + String.format("%06d", lastSequenceNumber));
        }
        return result;
    }

    /**
     * Returns null unless filename has at most 12 characters, data at most 256, and
     * dataSectionCounter lies in 0 to 256. The counter is padded to three digits, and filename is
     * right-aligned in 12 space-padded columns. data is left-aligned and padded to exactly 256, so
     * with a two-digit sequence number the payload is 275 characters; non-ASCII characters become
     * several bytes once encoded as UTF-8.
     */
    public byte[] getCmdSendToPort4(int sequenceNumber, int counterNumber, String filename, String data, int dataSectionCounter) {
        byte[] result = null;
        if ((filename.length() <= 12) && (data.length() <= 256) && (data.length() >= 0) && (dataSectionCounter <= 256) && (dataSectionCounter >= 0)) {
            String sendToPort4 = "J";
            String dataTrin = String.format("%-256s", data);
            result = getFullCmd(sendToPort4 + getSequenceNumber(sequenceNumber) + getCounterNumber(counterNumber) + String.format("%03d", dataSectionCounter) + String.format("%12s", filename) + dataTrin);
        }
        return result;
    }

    public String stringToHex(String cmd) {

        String result = "";

        try {
            // Reads the UTF-8 bytes as one positive BigInteger and prints it in lowercase hex, so
            // "A" gives "41"; if encoding fails, "" is returned.
            result = (String.format("%02x", new BigInteger(1, cmd.getBytes("UTF-8"))));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Converts each char code, not each encoded byte, to lowercase hex padded to two digits, so
     * "A1" gives "4131"; chars above 0xFF produce three or four digits.
     */
    public static String asciiToHex(String asciiValue) {
        char[] chars = asciiValue.toCharArray();
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            String hexCharacter = Integer.toHexString((int) chars[i]);
            while (hexCharacter.length() < 2) {
                hexCharacter = "0" + hexCharacter;
            }

            hex.append(hexCharacter);
        }
        return hex.toString();
    }

    public byte[] getCmdBroadcast() {
        // A fixed 40-byte array, newly allocated on each call and not wrapped by getFullCmd, so it
        // carries no STX, ETX or LRC.
        return new byte[]{49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 48};
    }

    /**
     * Builds yyyyMMdd; Calendar.MONTH counts from 0, hence the + 1 so that the first month prints
     * as "01".
     */
    private String getDate(Calendar dateTime) {
        return String.format("%04d", dateTime.get(Calendar.YEAR)) + String.format("%02d", dateTime.get(Calendar.MONTH) + 1) + String.format("%02d", dateTime.get(Calendar.DAY_OF_MONTH));
    }

    private String getTime(Calendar dateTime) {
        return String.format("%02d", dateTime.get(Calendar.HOUR_OF_DAY)) + String.format("%02d", dateTime.get(Calendar.MINUTE)) + String.format("%02d", dateTime.get(Calendar.SECOND));
    }

    public byte[] getCmdHash(int sequenceNumber,
                             int counterNumber,
                             String date,
                             String time,
                             String socialSecurityNumber,
                             String productionNumber,
                             String ticketNumber,
                             String eventCode,
                             String totalAmount,
                             String tax1Percent,
                             String tax1Amount,
                             String tax2Percent,
                             String tax2Amount,
                             String tax3Percent,
                             String tax3Amount,
                             String tax4Percent,
                             String tax4Amount,
                             String PLUhash
    ) {

        String hashAndSign = "H";
        String SequenceNumber = this.getSequenceNumber(sequenceNumber);
        String RetryCounter = this.getCounterNumber(counterNumber);

        // The strings are joined after "H", sequence and counter in parameter order, with no
        // separators, padding or checks, so each field's length goes into the frame exactly as
        // passed.
        String cmdString = hashAndSign +
                SequenceNumber +
                RetryCounter +
                date +
                time +
                socialSecurityNumber +
                productionNumber +
                ticketNumber +
                eventCode +
                totalAmount +
                tax1Percent +
                tax1Amount +
                tax2Percent +
                tax2Amount +
                tax3Percent +
                tax3Amount +
                tax4Percent +
                tax4Amount +
                PLUhash;

        return getFullCmd(cmdString);
    }

    /**
     * Hashes the input in the platform default charset, unlike the UTF-8 used for commands, and
     * returns 40 lowercase hex characters, or null if no SHA1 provider exists.
     */
    public static String getSHA1(String input) {

        String sha1 = null;
        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA1");
            byte[] result = mDigest.digest(input.getBytes());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < result.length; i++) {
                // Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded pair:
                // byte 0x0A becomes 0x10A, then "10a", then "0a".
                sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
            }

            sha1 = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.toString());
        }

        return sha1;
    }


}
