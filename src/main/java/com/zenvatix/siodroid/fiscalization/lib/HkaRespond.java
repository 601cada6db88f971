/*
 * Turns a raw reply that is already stored on a Command into named result pairs. getRespond is the
 * entry point, and it acts only when the command has both a status and a reply. Commands described
 * as "status" go to getStatus, which checks the reply length and then decodes reply bytes 1 and 2
 * through getST1 and getST2. Every other command gets a single status=ok pair. The same Command is
 * changed and returned, so callers read the pairs from its result list.
 */
package com.zenvatix.siodroid.fiscalization.lib;

import android.util.Log;
import android.util.Pair;

import com.zenvatix.siodroid.fiscalization.Fiscal;
import com.zenvatix.siodroid.fiscalization.common.Command;

public class HkaRespond {
    private static final String TAG = "HkaRespond";

    /**
     * Debug output is written only while Fiscal.isDebuging is set. The error path in getStatus
     * calls Log.e directly, so it is logged either way.
     */
    private void logD(String message) {

        if (Fiscal.isDebuging) Log.d(TAG, message);
    }

    public HkaRespond() {

    }

    public Command getRespond(Command cmd) {
        // A command without a status or without a reply is returned unchanged, with nothing added
        // to its result.
        if (cmd.getStatus() != null && cmd.getRespond() != null) {
            if (cmd.getDescription().equals("status"))
                cmd = getStatus(cmd);
            else {
                // For any command other than status, the reply content is not checked: having a
                // reply at all is recorded as ok.
                String status="ok";
                cmd.getResult().add(new Pair<>("status", status));
                logD(cmd.getDescription() + "Cmd: " + status);
            }
        }
        return cmd;
    }


    private Command getStatus(Command cmd) {

        // Only a 4-byte reply is decoded, because indexes 1 and 2 are read below. Any other length
        // sets the command to ERROR and adds no pairs.
        if (cmd.getRespond().length == 4) {
            cmd = getST1(cmd);
            cmd = getST2(cmd);
            logD(cmd.getDescription() + "Cmd: " + cmd.getResult());
        } else {
            cmd.setStatus(Command.Status.ERROR);
            Log.e(TAG, cmd.getDescription() + "Cmd: " + "Invalid Size");
        }
        return cmd;
    }

    private Command getST1(Command cmd) {


        // Byte 1 is matched against characters. For example, a second byte of 'a' adds
        // status1=fiscalWorkingFiscal. A byte that is not listed adds no status1 pair, so callers
        // must handle that key being absent.
        switch (cmd.getRespond()[1]) {
            case '`':
                cmd.getResult().add(new Pair<>("status1", "fiscalWaiting"));
                break;
            case 'a':
                cmd.getResult().add(new Pair<>("status1", "fiscalWorkingFiscal"));
                break;
            case 'b':
                cmd.getResult().add(new Pair<>("status1", "fiscalWorkingNoFiscal"));
                break;
            case '@':
                cmd.getResult().add(new Pair<>("status1", "trainingWaiting"));
                break;
            case 'A':
                cmd.getResult().add(new Pair<>("status1", "trainingWorkingFiscal"));
                break;
            case 'B':
                cmd.getResult().add(new Pair<>("status1", "trainingWorkingNoFiscal"));
                break;
            case 'd':
                cmd.getResult().add(new Pair<>("status1", "fiscalFullWorkingNoFiscal"));
                break;
            case 'h':
                cmd.getResult().add(new Pair<>("status1", "fiscalFullWaiting"));
                break;
            case 'i':
                cmd.getResult().add(new Pair<>("status1", "fiscalFullWorkingFiscal"));
                break;
            default:
                break;
        }

        return cmd;

    }

    private Command getST2(Command cmd) {
        switch (cmd.getRespond()[2]) {
            // This case compares against the byte value 8, not the character '8'. Every other case
            // here is a character.
            case 8:
                cmd.getResult().add(new Pair<>("status2", "drawer"));
                break;
            case '@':
                cmd.getResult().add(new Pair<>("status2", "ok"));
                break;
            case 'A':
                cmd.getResult().add(new Pair<>("status2", "paper"));
                break;
            case 'B':
                cmd.getResult().add(new Pair<>("status2", "mechanicPaper"));
                break;
            case 'C':
                cmd.getResult().add(new Pair<>("status2", "mechanicNoPaper"));
                break;
            case 'H':
                cmd.getResult().add(new Pair<>("status2", "fiscalMemoryFull"));
                break;
            case '`':
                cmd.getResult().add(new Pair<>("status2", "fiscal"));
                break;
            case 'd':
                cmd.getResult().add(new Pair<>("status2", "memory"));
                break;
            case 'l':
                cmd.getResult().add(new Pair<>("status2", "memoryFull"));
                break;
            // As in getST1, a byte that is not listed leaves status2 out of the result.
            default:
                break;
        }
        return cmd;
    }
}
