/*
 * Parses framed response bytes from a fiscal device into named string fields on a Command.
 * getRespond is the entry point. It calls getBasic to check the frame markers and decode the
 * header shared by all responses at offsets 1 to 10. Then, keyed on the command's description, it
 * passes the same Command to one field parser. Each parser checks a total length and the
 * response-type byte at index 1, copies fixed-width slices starting at offset 11, decodes each as
 * UTF-8 and appends a name/string pair to the command's result. Frame mismatches and decoding
 * exceptions are logged with Log.e rather than rethrown.
 */
package com.zenvatix.siodroid.fiscalization.lib;

import android.util.Log;
import android.util.Pair;

import com.zenvatix.siodroid.fiscalization.Fiscal;
import com.zenvatix.siodroid.fiscalization.common.Command;

public class BelgiumRespond {

    /**
     * Shared by the debug-only logD output and by the Log.e error reports, which are not gated by
     * the debug flag.
     */
    private final static String TAG = "BelgiumRespond";

    //******************
    // Log
    //******************
    private void logD(String text) {
        // Output appears only while the static Fiscal.isDebuging flag is set, so turning it off
        // silences the per-command dump in getRespond but none of the error logs.
        if (Fiscal.isDebuging) {
            Log.d(TAG, text);
        }
    }   // end logD()

    /**
     * Decodes cmd in place and returns the same object. Header pairs come first, then the fields
     * of the one response type named by the description, so consumers can read the result in that
     * order.
     */
    public Command getRespond(Command cmd) {

        // This getStatus is the Command's own accessor, not the parser below. If either it or the
        // raw response is null, nothing is parsed and the command passes straight to the debug
        // log.
        if(cmd.getStatus() != null && cmd.getRespond() != null)
        {
            // Basic information
            cmd = getBasic(cmd);

            // getBasic appends header pairs only when the frame check passes. If the result was
            // empty on entry and the header was rejected, the list stays empty and no
            // type-specific parser runs on a malformed frame.
            if(!cmd.getResult().isEmpty()){
                // Specific information
                switch (cmd.getDescription()){
                    // The description strings must match these labels exactly, including case. An
                    // unrecognised description matches no case and leaves only the header pairs in
                    // the result.
                    case "identification":
                        cmd = getIdentification(cmd);
                        break;
                    case "status":
                        cmd = getStatus(cmd);
                        break;
                    case "sendPin":
                        cmd = getSendPin(cmd);
                        break;
                    case "hash":
                        cmd = getHash(cmd);
                        break;
                    case "statistics":
                        cmd = getStatistics(cmd);
                        break;
                    case "transaction":
                        cmd = getTransaction(cmd);
                        break;
                    case "errorMessage":
                        cmd = getErrorMessage(cmd);
                        break;
                    case "dumpPort3":
                        cmd = getDumpPort3(cmd);
                        break;
                    case "sendToPort4":
                        cmd = getSendToPort4(cmd);
                        break;
                }
            }
        }

        // Runs on every path, including when parsing was skipped. It therefore relies on
        // toStringRespondValue coping with an unparsed command.
        logD(cmd.getDescription() + "Cmd: " + cmd.toStringRespondValue());
        return cmd;
    }

    /**
     * Validates the frame envelope and decodes the ten header bytes that every response type
     * carries at offsets 1 to 10. The type-specific parsers assume this layout and begin their own
     * fields at offset 11.
     */
    public Command getBasic(Command cmd){

        // Check the length of command response
        int length = cmd.getRespond().length;

        // The header ends at index 10, so at least 11 bytes keep every arraycopy below in bounds.
        // The ETX marker is expected second to last, leaving one trailing byte after it that this
        // check does not inspect. For a 24-byte status reply, for example, index 22 must hold ETX.
        if (cmd.getRespond().length >= 11
                && cmd.getRespond()[0] == Belgium.STX.byteValue()
                && cmd.getRespond()[length - 2] == Belgium.ETX.byteValue()) {
            // new String with a charset name declares UnsupportedEncodingException, hence the try.
            // If any copy or decode throws, the pairs already added stay in the result, so a
            // partial header is possible.
            try {
                //Identifier(1)
                byte[] identifier = new byte[1];
                // The identifier byte at index 1 is the same byte each type-specific parser later
                // compares with its own response code.
                System.arraycopy(cmd.getRespond(), 1, identifier, 0, identifier.length);
                String sIdentifier = new String(identifier,"UTF-8");
                cmd.getResult().add(new Pair("identifier", sIdentifier));

                //Secuence Number(2)
                byte[] secuenceNumber = new byte[2];
                // Layout of the header: identifier at 1, sequence number at 2 and 3, retry counter
                // at 4. Three error groups follow at 5, at 6 and 7, and at 8 to 10, widths 1, 2
                // and 3.
                System.arraycopy(cmd.getRespond(), 2, secuenceNumber, 0, secuenceNumber.length);
                String sSecuenceNumber = new String(secuenceNumber,"UTF-8");
                cmd.getResult().add(new Pair("secuenceNumber", sSecuenceNumber));

                //Retry counter (1)
                byte[] retryCounter = new byte[1];
                System.arraycopy(cmd.getRespond(), 4, retryCounter, 0, retryCounter.length);
                String sRetryCounter = new String(retryCounter,"UTF-8");
                cmd.getResult().add(new Pair("retryCounter", sRetryCounter));

                //Error 1 (1)
                byte[] fatalError = new byte[1];
                System.arraycopy(cmd.getRespond(), 5, fatalError, 0, fatalError.length);
                String sFatalError = new String(fatalError,"UTF-8");
                // The error fields are stored under the neutral keys error1 to error3 even though
                // the local variables call them fatal, recoverable and warning. Consumers must
                // look them up by these key strings.
                cmd.getResult().add(new Pair("error1", sFatalError));

                //Error 2 (2)
                byte[] recoverableError = new byte[2];
                System.arraycopy(cmd.getRespond(), 6, recoverableError, 0, recoverableError.length);
                String sRecoverableError = new String(recoverableError,"UTF-8");
                cmd.getResult().add(new Pair("error2", sRecoverableError));

                //Error 3 (3)
                byte[] warning = new byte[3];
                System.arraycopy(cmd.getRespond(), 8, warning, 0, warning.length);
                String sWarning = new String(warning,"UTF-8");
                cmd.getResult().add(new Pair("error3", sWarning));

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }else{
            // The length is appended with no separator, so the message reads as the text directly
            // followed by the number.
            Log.e(TAG, "Command respond length is wrong" + cmd.getRespond().length);
        }

        return cmd;
    }

    /**
     * Adds the 11-byte production number found in a status reply. The exact length follows from
     * the layout: offsets 11 to 21 hold the field, 22 holds ETX and 23 the trailing byte, giving
     * 24.
     */
    public Command getStatus(Command cmd){
        // Compared against index 1, the response-type byte. A reply of the right length but a
        // different type is rejected, so replies cannot be mixed up between parsers.
        byte statusCode = 83;
        // Check the length of command response
        if (cmd.getRespond().length == 24
                && cmd.getRespond()[1] == statusCode) {
            try {
                //Production Number (11)
                byte[] productionNumber = new byte[11];
                System.arraycopy(cmd.getRespond(), 11, productionNumber, 0, productionNumber.length);
                String sProductionNumber = new String(productionNumber,"UTF-8");
                cmd.getResult().add(new Pair("productionNumber", sProductionNumber));

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }else{
            // Rejection only logs. The command is still returned carrying the header pairs from
            // getBasic, so callers cannot tell a rejected body from a missing one without checking
            // for the expected keys.
            Log.e(TAG, "Command respond length is wrong");
        }

        return cmd;
    }

    /**
     * Reads the production number at 11 to 21, then a 14-byte identifier at 22 to 35. With ETX and
     * the trailing byte after it, the frame is exactly 36 + 2 = 38 bytes.
     */
    public Command getSendPin(Command cmd){
        byte sendPinCode = 80;
        // Check the length of command response
        if (cmd.getRespond().length == 38
                && cmd.getRespond()[1] == sendPinCode) {
            try {
                //Production Number (11)
                byte[] productionNumber = new byte[11];
                System.arraycopy(cmd.getRespond(), 11, productionNumber, 0, productionNumber.length);
                String sProductionNumber = new String(productionNumber,"UTF-8");
                cmd.getResult().add(new Pair("productionNumber", sProductionNumber));

                //VSC Identification (14)
                byte[] VSCIdentification = new byte[14];
                System.arraycopy(cmd.getRespond(), 22, VSCIdentification, 0, VSCIdentification.length);
                String sVSCIdentification = new String(VSCIdentification,"UTF-8");
                cmd.getResult().add(new Pair("VSCIdentification", sVSCIdentification));

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }else{
            Log.e(TAG, "Command respond length is wrong");
        }

        return cmd;
    }

    /**
     * Decodes the largest fixed layout. Production number at 11 to 21 and identifier at 22 to 35
     * are followed by date 36 to 43, time 44 to 49, event code 50 and 51, and two 9-digit counters
     * at 52 to 60 and 61 to 69. The 40-byte signature runs from 70 to 109, so 110 + 2 gives the
     * required 112.
     */
    public Command getHash(Command cmd){
        byte hashCode = 72;
        // Check the length of command response
        if (cmd.getRespond().length == 112
                && cmd.getRespond()[1] == hashCode) {
            try {
                //Production Number (11)
                byte[] productionNumber = new byte[11];
                System.arraycopy(cmd.getRespond(), 11, productionNumber, 0, productionNumber.length);
                String sProductionNumber = new String(productionNumber,"UTF-8");
                cmd.getResult().add(new Pair("productionNumber", sProductionNumber));

                //VSC Identification (14)
                byte[] VSCIdentification = new byte[14];
                System.arraycopy(cmd.getRespond(), 22, VSCIdentification, 0, VSCIdentification.length);
                String sVSCIdentification = new String(VSCIdentification,"UTF-8");
                cmd.getResult().add(new Pair("VSCIdentification", sVSCIdentification));

                //Date (8)
                byte[] date = new byte[8];
                System.arraycopy(cmd.getRespond(), 36, date, 0, date.length);
                String sDate = new String(date,"UTF-8");
                cmd.getResult().add(new Pair("date", sDate));

                //Time (6)
                byte[] time = new byte[6];
                System.arraycopy(cmd.getRespond(), 44, time, 0, time.length);
                String sTime = new String(time,"UTF-8");
                cmd.getResult().add(new Pair("time", sTime));

                //Event code (2)
                byte[] eventCode = new byte[2];
                System.arraycopy(cmd.getRespond(), 50, eventCode, 0, eventCode.length);
                String sEventCode = new String(eventCode,"UTF-8");
                cmd.getResult().add(new Pair("eventCode", sEventCode));

                //VSC ticket counter (9)
                byte[] VSCTicketCounter = new byte[9];
                System.arraycopy(cmd.getRespond(), 52, VSCTicketCounter, 0, VSCTicketCounter.length);
                String sVSCTicketCounter = new String(VSCTicketCounter,"UTF-8");
                cmd.getResult().add(new Pair("VSCTicketCounter", sVSCTicketCounter));

                //VSC ticket counter total (9)
                byte[] VSCTicketCounterTotal = new byte[9];
                System.arraycopy(cmd.getRespond(), 61, VSCTicketCounterTotal, 0, VSCTicketCounterTotal.length);
                String sVSCTicketCounterTotal = new String(VSCTicketCounterTotal,"UTF-8");
                cmd.getResult().add(new Pair("VSCTicketCounterTotal", sVSCTicketCounterTotal));

                //Ticket signature (40)
                byte[] ticketSignature = new byte[40];
                // The signature is decoded as UTF-8 text like every other field. Any byte sequence
                // that is not valid UTF-8 is replaced by the decoder's replacement character
                // rather than raising an error.
                System.arraycopy(cmd.getRespond(), 70, ticketSignature, 0, ticketSignature.length);
                String sTicketSignature = new String(ticketSignature,"UTF-8");
                cmd.getResult().add(new Pair("ticketSignature", sTicketSignature));

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }else{
            Log.e(TAG, "Command respond length is wrong");
        }

        return cmd;
    }

    /**
     * Unlike the other parsers, stores the production number under FDMProductionNumber. Fields are
     * 11 to 21, firmware 22 to 41, a one-byte protocol version at 42, identifier 43 to 56 and
     * version 57 to 59. That ends at 60, so the frame must be 62 bytes.
     */
    public Command getIdentification(Command cmd){
        byte identificationCode = 73;
        // Check the length of command response
        if (cmd.getRespond().length == 62
                && cmd.getRespond()[1] == identificationCode) {
            try {
                //Production Number (11)
                byte[] FDMProductionNumber = new byte[11];
                System.arraycopy(cmd.getRespond(), 11, FDMProductionNumber, 0, FDMProductionNumber.length);
                String sFDMProductionNumber = new String(FDMProductionNumber,"UTF-8");
                cmd.getResult().add(new Pair("FDMProductionNumber", sFDMProductionNumber));

                //Firmware (20)
                byte[] FDMFirmware = new byte[20];
                System.arraycopy(cmd.getRespond(), 22, FDMFirmware, 0, FDMFirmware.length);
                String sFDMFirmware = new String(FDMFirmware,"UTF-8");
                cmd.getResult().add(new Pair("FDMFirmware", sFDMFirmware));

                //Protocol version (1)
                byte[] FDMProtocolVersion = new byte[1];
                System.arraycopy(cmd.getRespond(), 42, FDMProtocolVersion, 0, FDMProtocolVersion.length);
                String sFDMProtocolVersion = new String(FDMProtocolVersion,"UTF-8");
                cmd.getResult().add(new Pair("FDMProtocolVersion", sFDMProtocolVersion));

                //VSC Id (14)
                byte[] VSCIdentification = new byte[14];
                System.arraycopy(cmd.getRespond(), 43, VSCIdentification, 0, VSCIdentification.length);
                String sVSCIdentification = new String(VSCIdentification,"UTF-8");
                cmd.getResult().add(new Pair("VSCIdentification", sVSCIdentification));

                //Version VSC (3)
                byte[] VSCVersion = new byte[3];
                System.arraycopy(cmd.getRespond(), 57, VSCVersion, 0, VSCVersion.length);
                String sVSCVersion = new String(VSCVersion,"UTF-8");
                cmd.getResult().add(new Pair("VSCVersion", sVSCVersion));

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }else{
            Log.e(TAG, "Command respond length is wrong");
        }

        return cmd;
    }

    /**
     * Fields run without gaps from offset 11. They are the production number, four 8-byte dates at
     * 22, 30, 38 and 46, a 6-byte dump count at 54, the current date at 60 and time at 68, and two
     * 14-byte fields at 74 and 88. The last one ends at 101, so 102 + 2 gives the required 104.
     */
    public Command getStatistics(Command cmd){
        byte statisticsCode = 79;
        // Check the length of command response
        if (cmd.getRespond().length == 104
                && cmd.getRespond()[1] == statisticsCode) {
            try {
                //FDM Production Number (11)
                byte[] FDMProductionNumber = new byte[11];
                System.arraycopy(cmd.getRespond(), 11, FDMProductionNumber, 0, FDMProductionNumber.length);
                String sFDMProductionNumber = new String(FDMProductionNumber,"UTF-8");
                cmd.getResult().add(new Pair("FDMProductionNumber", sFDMProductionNumber));

                //Date of the oldest transaction (8)
                byte[] dateOldestTransaction = new byte[8];
                System.arraycopy(cmd.getRespond(), 22, dateOldestTransaction, 0, dateOldestTransaction.length);
                String sDateOldestTransaction = new String(dateOldestTransaction,"UTF-8");
                cmd.getResult().add(new Pair("dateOldestTransaction", sDateOldestTransaction));

                //Date of the recently transaction (8)
                byte[] dateRecentlytTransaction = new byte[8];
                System.arraycopy(cmd.getRespond(), 30, dateRecentlytTransaction, 0, dateRecentlytTransaction.length);
                String sDateRecentlytTransaction = new String(dateRecentlytTransaction,"UTF-8");
                cmd.getResult().add(new Pair("dateRecentlytTransaction", sDateRecentlytTransaction));

                //Date of the oldest error (8)
                byte[] dateOldestError = new byte[8];
                System.arraycopy(cmd.getRespond(), 38, dateOldestError, 0, dateOldestError.length);
                String sDateOldestError = new String(dateOldestError,"UTF-8");
                cmd.getResult().add(new Pair("dateOldestError", sDateOldestError));

                //Date of the recently error (8)
                byte[] dateRecentlytError = new byte[8];
                System.arraycopy(cmd.getRespond(), 46, dateRecentlytError, 0, dateRecentlytError.length);
                String sDateRecentlytError = new String(dateRecentlytError,"UTF-8");
                cmd.getResult().add(new Pair("dateRecentlytError", sDateRecentlytError));

                //Port 3 dumping (6)
                byte[] dumpsPort3 = new byte[6];
                System.arraycopy(cmd.getRespond(), 54, dumpsPort3, 0, dumpsPort3.length);
                String sDumpsPort3 = new String(dumpsPort3,"UTF-8");
                cmd.getResult().add(new Pair("dumpsPort3", sDumpsPort3));

                //Date real (8)
                byte[] dateReal = new byte[8];
                System.arraycopy(cmd.getRespond(), 60, dateReal, 0, dateReal.length);
                String sDateReal = new String(dateReal,"UTF-8");
                cmd.getResult().add(new Pair("dateReal", sDateReal));

                //Time real (6)
                byte[] timeReal = new byte[6];
                System.arraycopy(cmd.getRespond(), 68, timeReal, 0, timeReal.length);
                String sTimeReal = new String(timeReal,"UTF-8");
                cmd.getResult().add(new Pair("timeReal", sTimeReal));

                //Production Number (14)
                byte[] ProductionNumber = new byte[14];
                // This 14-byte field is stored under ProductionNumber with a capital P. The same
                // result therefore also holds the 11-byte FDMProductionNumber, and lookups are
                // case-sensitive, so the two keys do not collide.
                System.arraycopy(cmd.getRespond(), 74, ProductionNumber, 0, ProductionNumber.length);
                String sProductionNumber = new String(ProductionNumber,"UTF-8");
                cmd.getResult().add(new Pair("ProductionNumber", sProductionNumber));

                //VSC Identification (14)
                byte[] VSCIdentification = new byte[14];
                System.arraycopy(cmd.getRespond(), 88, VSCIdentification, 0, VSCIdentification.length);
                String sVSCIdentification = new String(VSCIdentification,"UTF-8");
                cmd.getResult().add(new Pair("VSCIdentification", sVSCIdentification));

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }else{
            Log.e(TAG, "Command respond length is wrong");
        }

        return cmd;
    }

    /**
     * The only parser that accepts longer frames. The fixed fields end at 653, so 656 is a minimum
     * and any bytes beyond it are ignored rather than rejected.
     */
    public Command getTransaction(Command cmd){
        byte transactionCode = 84;
        // Check the length of command response
        if (cmd.getRespond().length >= 656
                && cmd.getRespond()[1] == transactionCode) {
            try {
                //Production Number (11)
                byte[] productionNumber = new byte[11];
                System.arraycopy(cmd.getRespond(), 11, productionNumber, 0, productionNumber.length);
                String sProductionNumber = new String(productionNumber,"UTF-8");
                cmd.getResult().add(new Pair("productionNumber", sProductionNumber));

                //Date (8)
                byte[] dateTransaction = new byte[8];
                System.arraycopy(cmd.getRespond(), 22, dateTransaction, 0, dateTransaction.length);
                String sDateTransaction = new String(dateTransaction,"UTF-8");
                cmd.getResult().add(new Pair("dateTransaction", sDateTransaction));

                //Index Transaction (6)
                byte[] indexTransaction = new byte[6];
                System.arraycopy(cmd.getRespond(), 30, indexTransaction, 0, indexTransaction.length);
                String sIndexTransaction = new String(indexTransaction,"UTF-8");
                cmd.getResult().add(new Pair("indexTransaction", sIndexTransaction));

                //Total Transaction (6)
                byte[] totalTransaction = new byte[6];
                System.arraycopy(cmd.getRespond(), 36, totalTransaction, 0, totalTransaction.length);
                String sTotalTransaction = new String(totalTransaction,"UTF-8");
                cmd.getResult().add(new Pair("totalTransaction", sTotalTransaction));

                //Data Transaction (612)
                byte[] dataTransaction = new byte[612];
                // Copies exactly 612 bytes from offset 42, whatever the actual frame length. Extra
                // data in a longer reply is never read into this field.
                System.arraycopy(cmd.getRespond(), 42, dataTransaction, 0, dataTransaction.length);
                String sDataTransaction = new String(dataTransaction,"UTF-8");
                cmd.getResult().add(new Pair("dataTransaction", sDataTransaction));

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }else{
            Log.e(TAG, "Command respond length is wrong");
        }

        return cmd;
    }

    /**
     * Layout: production number 11 to 21, date 22 to 29, time 30 to 35, index 36 to 41, total 42
     * to 47, then three logged error fields at 48, 49 and 50, and 51 to 53. That ends at 53, so 54
     * + 2 gives the exact 56-byte length.
     */
    public Command getErrorMessage(Command cmd){
        byte errorMessageCode = 69;
        // Check the length of command response
        if (cmd.getRespond().length == 56
                && cmd.getRespond()[1] == errorMessageCode) {
            try {
                //Production Number (11)
                byte[] productionNumber = new byte[11];
                System.arraycopy(cmd.getRespond(), 11, productionNumber, 0, productionNumber.length);
                String sProductionNumber = new String(productionNumber,"UTF-8");
                cmd.getResult().add(new Pair("productionNumber", sProductionNumber));

                //Date (8)
                byte[] dateError = new byte[8];
                System.arraycopy(cmd.getRespond(), 22, dateError, 0, dateError.length);
                String sDateError = new String(dateError,"UTF-8");
                cmd.getResult().add(new Pair("dateError", sDateError));

                //Time (6)
                byte[] timeError = new byte[6];
                System.arraycopy(cmd.getRespond(), 30, timeError, 0, timeError.length);
                String sTimeError = new String(timeError,"UTF-8");
                cmd.getResult().add(new Pair("timeError", sTimeError));

                //Index error (6)
                byte[] indexError = new byte[6];
                System.arraycopy(cmd.getRespond(), 36, indexError, 0, indexError.length);
                String sIndexError = new String(indexError,"UTF-8");
                cmd.getResult().add(new Pair("indexError", sIndexError));

                //Total error (6)
                byte[] totalError = new byte[6];
                System.arraycopy(cmd.getRespond(), 42, totalError, 0, totalError.length);
                String sTotalError = new String(totalError,"UTF-8");
                cmd.getResult().add(new Pair("totalError", sTotalError));

                //Logged Error 1 (1)
                byte[] loggedError1 = new byte[1];
                // The logged error fields repeat the header's 1, 2 and 3 byte error widths. They
                // are stored under separate keys so they do not shadow error1 to error3 from
                // getBasic.
                System.arraycopy(cmd.getRespond(), 48, loggedError1, 0, loggedError1.length);
                String sLoggedError1 = new String(loggedError1,"UTF-8");
                cmd.getResult().add(new Pair("loggedError1", sLoggedError1));

                //Logged Error 2 (2)
                byte[] loggedError2 = new byte[2];
                System.arraycopy(cmd.getRespond(), 49, loggedError2, 0, loggedError2.length);
                String sLoggedError2 = new String(loggedError2,"UTF-8");
                cmd.getResult().add(new Pair("loggedError2", sLoggedError2));

                //Logged Error 3 (3)
                byte[] loggedError3 = new byte[3];
                System.arraycopy(cmd.getRespond(), 51, loggedError3, 0, loggedError3.length);
                String sLoggedError3 = new String(loggedError3,"UTF-8");
                cmd.getResult().add(new Pair("loggedError3", sLoggedError3));

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }else{
            Log.e(TAG, "Command respond length is wrong");
        }

        return cmd;
    }

    /**
     * Reads production number 11 to 21, index 22 to 27 and total 28 to 33, then date 34 to 41 and
     * time 42 to 47, and a start and end date at 48 to 55 and 56 to 63. The reply must therefore
     * be exactly 64 + 2 = 66 bytes.
     */
    public Command getDumpPort3(Command cmd){
        byte dumpPort3Code = 68;
        // Check the length of command response
        if (cmd.getRespond().length == 66
                && cmd.getRespond()[1] == dumpPort3Code) {
            try {
                //Production Number (11)
                byte[] productionNumber = new byte[11];
                System.arraycopy(cmd.getRespond(), 11, productionNumber, 0, productionNumber.length);
                String sProductionNumber = new String(productionNumber,"UTF-8");
                cmd.getResult().add(new Pair("productionNumber", sProductionNumber));

                //Index (6)
                byte[] index = new byte[6];
                System.arraycopy(cmd.getRespond(), 22, index, 0, index.length);
                String sIndex = new String(index,"UTF-8");
                cmd.getResult().add(new Pair("index", sIndex));

                //Total (6)
                byte[] total = new byte[6];
                System.arraycopy(cmd.getRespond(), 28, total, 0, total.length);
                String sTotal = new String(total,"UTF-8");
                cmd.getResult().add(new Pair("total", sTotal));

                //Date (8)
                byte[] date = new byte[8];
                System.arraycopy(cmd.getRespond(), 34, date, 0, date.length);
                String sDate = new String(date,"UTF-8");
                // The keys date and time are also used by getHash. Since only one parser runs per
                // command, they do not clash within one result.
                cmd.getResult().add(new Pair("date", sDate));

                //Time (6)
                byte[] time = new byte[6];
                System.arraycopy(cmd.getRespond(), 42, time, 0, time.length);
                String sTime = new String(time,"UTF-8");
                cmd.getResult().add(new Pair("time", sTime));

                //Start date (8)
                byte[] startDate = new byte[8];
                System.arraycopy(cmd.getRespond(), 48, startDate, 0, startDate.length);
                String sStartDate = new String(startDate,"UTF-8");
                cmd.getResult().add(new Pair("startDate", sStartDate));

                //End date (8)
                byte[] endDate = new byte[8];
                System.arraycopy(cmd.getRespond(), 56, endDate, 0, endDate.length);
                String sEndDate = new String(endDate,"UTF-8");
                cmd.getResult().add(new Pair("endDate", sEndDate));

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }else{
            Log.e(TAG, "Command respond length is wrong");
        }

        return cmd;
    }

    /**
     * The shortest body: three error fields at 11, 12 and 13, and 14 to 16, with no production
     * number. Together with ETX and the trailing byte, that gives the exact 19-byte length.
     */
    public Command getSendToPort4(Command cmd){
        byte sendPort4Code = 74;
        // Check the length of command response
        if (cmd.getRespond().length == 19
                && cmd.getRespond()[1] == sendPort4Code) {
            try {
                //Error Message (1)
                byte[] error4 = new byte[1];
                // Stored as error4 to error6 so they sit beside the header's error1 to error3 in
                // the same result without reusing those keys.
                System.arraycopy(cmd.getRespond(), 11, error4, 0, error4.length);
                String sError4 = new String(error4,"UTF-8");
                cmd.getResult().add(new Pair("error4", sError4));

                //Error Message (2)
                byte[] error5 = new byte[2];
                System.arraycopy(cmd.getRespond(), 12, error5, 0, error5.length);
                String sError5 = new String(error5,"UTF-8");
                cmd.getResult().add(new Pair("error5", sError5));

                //Error Message (3)
                byte[] error6 = new byte[3];
                System.arraycopy(cmd.getRespond(), 14, error6, 0, error6.length);
                String sError6 = new String(error6,"UTF-8");
                cmd.getResult().add(new Pair("error6", sError6));

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }else{
            Log.e(TAG, "Command respond length is wrong");
        }

        return cmd;
    }
}
