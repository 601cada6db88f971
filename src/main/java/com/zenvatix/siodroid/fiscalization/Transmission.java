/*
 * Sends queued fiscal-device commands one at a time over an input and output stream and collects
 * each reply, using a protocol loop chosen by the enterprise string from Fiscal. Callers fill the
 * to-process queue and then call run(), which starts a write thread and, for BELGIUM and HKA, a
 * separate read thread; VMAX and BEMATECH read inline on the write thread. The threads coordinate
 * through the semaphore and current command held by the FiscalBox. The writer sends a command and
 * sets PAUSE, and the reader passes bytes through processDataReceived and processRespond and moves
 * the semaphore to RESUME, TIMEOUT or CANCEL. Finished commands go to the processed queue and to
 * the listener, and when the queue is drained onFinish reports an overall Status derived from the
 * commands sent in that run.
 */
package com.zenvatix.siodroid.fiscalization;

import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.fiscalization.common.Command;
import com.zenvatix.siodroid.fiscalization.fiscalBox.FiscalBox;
import com.zenvatix.siodroid.fiscalization.fiscalBox.FiscalBox.SemaphoreStatus;
import com.zenvatix.siodroid.fiscalization.lib.Belgium;
import com.zenvatix.siodroid.fiscalization.lib.BelgiumRespond;
import com.zenvatix.siodroid.fiscalization.lib.BematechRespond;
import com.zenvatix.siodroid.fiscalization.lib.HkaRespond;
import com.zenvatix.siodroid.fiscalization.lib.VmaxRespond;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Transmission {

    private final String TAG = "Transmission";
    /**
     * The anonymous Runnable bodies below use this field to hand the Transmission itself to
     * listener callbacks, since this inside them refers to the Runnable.
     */
    private final Transmission self = this;

    /**
     * Supplies the enterprise name that run() switches on and the FiscalBox whose semaphore,
     * current command and ticket flags are the state shared by the threads.
     */
    private Fiscal fiscal;

    /**
     * Puts a command at the head of the queue so the write loop sends it next; processRespond uses
     * this to push a cancel ahead of the remaining Bematech commands. It locks the same list as
     * the other queue methods.
     */
    public void commandToProcessFirst(Command command) {
        synchronized (commandToProcess) {
            commandToProcess.add(0, command);
        }
    }

    /**
     * Logs debug output only when Fiscal.isDebuging is set; errors are logged with Log.e directly,
     * regardless of that flag.
     */
    private void logD(String msg) {
        if (Fiscal.isDebuging) Log.d(TAG, msg);
    }

    /**
     * Polled with available() by the read loops; when it is null they set CANCEL and stop.
     */
    private InputStream inputStream;

    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * A replaced stream is used by the running threads from their next poll or write on, with no
     * lock around the swap.
     */
    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * Written by the write threads, sendAck and cancelTicket; the write loops check it for null
     * before dequeuing each command.
     */
    private OutputStream outputStream;

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    /**
     * These accessors delegate to the FiscalBox, so the semaphore and current command are one
     * shared state, seen by the write thread, the read thread, the watchdog and
     * FiscalBox.processDataReceived.
     */
    private SemaphoreStatus semaphore() {
        return fiscal.getFiscalBox().semaphore();
    }

    private void semaphore(SemaphoreStatus semaphore) {
        fiscal.getFiscalBox().semaphore(semaphore);
    }

    private Command currentCommand() {
        return fiscal.getFiscalBox().currentCommand();
    }

    private void currentCommand(Command command) {
        fiscal.getFiscalBox().currentCommand(command);
    }

    /**
     * The read loops branch on the semaphore right after this call, so whatever state the
     * FiscalBox sets here (PROCESSED, TIMEOUT, CANCEL, or RESUME in the Bematech loop) decides
     * what happens to the reply.
     */
    private void processDataReceived(Command respond) {
        fiscal.getFiscalBox().processDataReceived(respond);
    }

    /**
     * Each run() builds new Thread objects through the set...Thread methods, so a Thread object is
     * never started twice.
     */
    private Thread writeThread;
    private Thread readThread;
    /**
     * Watchdog that run() starts when a new run cannot begin; see unlockThead().
     */
    private Thread unlockThead;
    /**
     * Constant true, so the timeout checks in the Belgium and HKA wait loops are always active.
     */
    private final boolean isTimeout = true;
    /**
     * Polling step in milliseconds for every sleep-and-check loop; timeout counters advance by
     * this amount per idle poll, so a 3000 ms limit takes about 300 polls.
     */
    final int timeSleep = 10;


    /**
     * FIFO queue of commands still to send. Every access locks the list itself, because the
     * caller, the write thread and cancelTicket touch it from different threads.
     */
    private ArrayList<Command> commandToProcess = new ArrayList<Command>();

    /**
     * Appends to the tail; a command queued during an active run is sent only if the write loop
     * has not yet found the queue empty.
     */
    public void commandToProcess(Command command) {
        synchronized (commandToProcess) {
            commandToProcess.add(command);
        }
    }

    /**
     * Appends the whole list under one lock, so the batch keeps its order and no other insert
     * lands in the middle.
     */
    public void commandToProcess(ArrayList<Command> list) {
        synchronized (commandToProcess) {
            for (Command comand : list) {
                commandToProcess.add(comand);
            }
        }
    }

    /**
     * Removes and returns the head, or null when the queue is empty; the check and the removal
     * share one lock, so two threads cannot take the same command.
     */
    private Command commandToProcess() {
        synchronized (commandToProcess) {
            Command c = null;
            if (!commandToProcess.isEmpty()) {
                c = commandToProcess.get(0);
                commandToProcess.remove(0);
            }
            return c;
        }
    }

    /**
     * Checked at the top of each write loop; the answer can change as soon as the lock is
     * released, for instance when cancelTicket drains commands.
     */
    private boolean isEmptyCommandToProcess() {
        synchronized (commandToProcess) {
            return commandToProcess.isEmpty();
        }
    }

    /**
     * Finished commands in completion order, for polling with commandProcessed(); every place that
     * adds one here also passes it to onCommandProcessed.
     */
    private ArrayList<Command> commandProcessed = new ArrayList<Command>();

    private void commandProcessed(Command command) {
        synchronized (commandProcessed) {
            commandProcessed.add(command);
        }
    }

    /**
     * Pops the oldest processed command, or returns null when none is waiting, so a caller can
     * drain results by looping until null.
     */
    public Command commandProcessed() {
        synchronized (commandProcessed) {
            Command c = null;
            if (!commandProcessed.isEmpty()) {
                c = commandProcessed.get(0);
                commandProcessed.remove(0);
            }
            return c;
        }
    }

    /**
     * Every command dequeued during the current run, in send order. getStatusFinish reads it to
     * pick the Status passed to onFinish and then empties it. Only the write thread touches it, so
     * it has no lock.
     */
    private ArrayList<Command> commandToCheck = new ArrayList<Command>();
    /**
     * Set by run() before the threads start and cleared by a finishing write thread, stop(), a
     * stream failure or the watchdog; it is the guard that stops run() from starting a second set
     * of threads.
     */
    private Boolean running = false;

    public Boolean isRunning() {
        synchronized (running) {
            return running;
        }
    }

    private void isRunning(Boolean running) {
        synchronized (this.running) {
            this.running = running;
        }
    }

    /**
     * Only stores the collaborators; nothing is sent until commands are queued and run() is
     * called.
     */
    public Transmission(Fiscal fiscal, InputStream inputStream, OutputStream outputStream, OnTransmissionListener listener) {
        this.fiscal = fiscal;
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        this.listener = listener;
    }

    /**
     * Starts a run only when none is active, the enterprise is known and the FiscalBox semaphore
     * is START or FINISH. The flag is set before any thread starts, so a second call in the
     * meantime takes the else branch. An unknown enterprise name only logs and leaves the flag
     * false.
     */
    public void run() {
        if (!isRunning() && fiscal.getEnterprise() != null &&
                (semaphore() == SemaphoreStatus.START || semaphore() == SemaphoreStatus.FINISH)) {
            switch (fiscal.getEnterprise()) {
                case "BELGIUM":
                    // BELGIUM has its own read thread because the device's ACK is answered from
                    // the write side while the writer is still waiting.
                    isRunning(true);

                    setBelgiumReadThread();
                    setBelgiumWriteThread();
                    readThread.start();
                    writeThread.start();
                    break;
                case "VMAX":
                    isRunning(true);

                    // VMAX, and BEMATECH below, read inside the write thread, so only one thread
                    // is started.
                    setVmaxWriteThread();
                    writeThread.start();
                    break;
                case "HKA":
                    isRunning(true);

                    // The read thread idles until the writer sets PAUSE, so starting it first does
                    // not change the exchange.
                    setHKAReadThread();
                    setHKAWriteThread();
                    readThread.start();
                    writeThread.start();
                    break;
                case "BEMATECH":
                    isRunning(true);

                    setBematechWriteThread();
                    writeThread.start();
                    break;
                default:
                    Log.e(TAG, "Fiscal Box kind is incorrect!");
                    break;
            }
        }else{
            // The watchdog runs on its own thread, so run() returns at once and its 3 s wait does
            // not block the caller.
            logD("Transmission can't run: isRunning():"+isRunning()+", semaphore():"+semaphore());
            unlockThead();
            unlockThead.setName("unlockThead");
            unlockThead.start();
        }
    }

    /**
     * Builds but does not start a watchdog. It snapshots the current command, waits 3 s and, if
     * the same command object is still current, treats the exchange as stuck. With a ticket open
     * it cancels the ticket; otherwise it clears the running flag, reports the current command as
     * TIMEOUT and sets FINISH so the next run() is accepted.
     */
    private void unlockThead() {
        this.unlockThead = new Thread(new Runnable() {
            @Override
            public void run() {
                logD("unlockThead is running");
                Command commandAux = null;
                int timeout = 1000 * 3;
                commandAux = currentCommand();
                try {
                    Thread.sleep(timeout);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                // This is a reference comparison: any command replaced within the 3 s, even by one
                // equal in content, leaves things alone. A current command that was null and is
                // still null also counts as stuck.
                if (commandAux == currentCommand()){
                    // In this branch the running flag is left unchanged, and cancelTicket sets the
                    // semaphore to RESUME, not FINISH.
                    if (fiscal.getFiscalBox().getIsGeneratingTicket()){
                        cancelTicket();
                    }else {
                        isRunning(false);
                        Command command = currentCommand();
                        if (command != null) {
                            command.setStatus(Command.Status.TIMEOUT);
                            commandProcessed(command);
                            listener.onCommandProcessed(self, command);
                        }
                        semaphore(SemaphoreStatus.FINISH);
                    }
                    Log.e(TAG, "unlockThead has forced to stop running");

                }
                logD("unlockThead is finish");
            }
        });
    }

    /**
     * Only clears the flag, and threads notice it at their next check. Of the write loops, only
     * Belgium's tests the flag between commands; in the HKA wait loop it only cuts short the wait
     * for a reply.
     */
    public void stop() {
        if (isRunning()) {
            isRunning(false);
        }
    }

    /**
     * Overall outcome of a run, handed to onFinish. WARNING and ERROR come from command statuses
     * or, for Belgium, from the error fields in the parsed replies.
     */
    public enum Status {
        OK,
        WARNING,
        ERROR,
        TIMEOUT,
        CANCEL;
    }


    /**
     * Belgium's final status. It first checks the per-command statuses through getStatusFinish
     * and, only if those give OK, scans the parsed reply fields. The list is copied first because
     * getStatusFinish empties commandToCheck.
     */
    private Status getStatusFinishBelgium() {
        Status status = Status.OK;
        ArrayList<Command> checked = new ArrayList<Command>(commandToCheck);
        status = getStatusFinish();
        if (status == Status.OK) {
            ArrayList<Pair<String, String>> result;
            // Pairs are read in order, and later pairs can only raise the status or stop the scan.
            // error1 sets WARNING on 1 and ERROR on 2, and error4 sets ERROR on 2. The first
            // error2 or error5 seen after the status was raised shows a message and returns, so
            // error1 must come before error2 for that message to appear.
            for (Command command : checked) {
                result = command.getResult();
                for (Pair<String, String> PP : result) {
                    if (pBasics.isEquals(PP.first, "error1")) {
                        String RR = PP.second;
                        if (pBasics.isEquals(RR, "1") && status != Status.ERROR) {
                            status = Status.WARNING;
                        }
                        if (pBasics.isEquals(RR, "2")) {
                            status = Status.ERROR;
                        }
                    }
                    if (pBasics.isEquals(PP.first, "error2")) {
                        String RR = PP.second;
                        if (status == Status.ERROR) {
                            if (pBasics.isEquals(RR, "01")) {
                                // The code shown is " 2" plus the two-digit value, so RR "03"
                                // displays as 203 with text key FDM_E_203.
                                cCore.ShowMessage(pEnum.MensajeKind.Error, cCore.getMasterLanguageString("FDM_Error") + " 2" + RR + ". " + cCore.getMasterLanguageString("FDM_E_201"), null, cCore.context);
                            }
                            if (pBasics.isEquals(RR, "02")) {
                                cCore.ShowMessage(pEnum.MensajeKind.Error, cCore.getMasterLanguageString("FDM_Error") + " 2" + RR + ". " + cCore.getMasterLanguageString("FDM_E_202"), null, cCore.context);
                            }
                            if (pBasics.isEquals(RR, "03")) {
                                cCore.ShowMessage(pEnum.MensajeKind.Error, cCore.getMasterLanguageString("FDM_Error") + " 2" + RR + ". " + cCore.getMasterLanguageString("FDM_E_203"), null, cCore.context);
                            }
                            if (pBasics.isEquals(RR, "04")) {
                                cCore.ShowMessage(pEnum.MensajeKind.Error, cCore.getMasterLanguageString("FDM_Error") + " 2" + RR + ". " + cCore.getMasterLanguageString("FDM_E_204"), null, cCore.context);
                            }
                            if (pBasics.isEquals(RR, "05")) {
                                cCore.ShowMessage(pEnum.MensajeKind.Error, cCore.getMasterLanguageString("FDM_Error") + " 2" + RR + ". " + cCore.getMasterLanguageString("FDM_E_205"), null, cCore.context);
                            }
                            if (pBasics.isEquals(RR, "06")) {
                                cCore.ShowMessage(pEnum.MensajeKind.Error, cCore.getMasterLanguageString("FDM_Error") + " 2" + RR + ". " + cCore.getMasterLanguageString("FDM_E_206"), null, cCore.context);
                            }
                            if (pBasics.isEquals(RR, "07")) {
                                cCore.ShowMessage(pEnum.MensajeKind.Error, cCore.getMasterLanguageString("FDM_Error") + " 2" + RR + ". " + cCore.getMasterLanguageString("FDM_E_207"), null, cCore.context);
                            }
                            if (pBasics.isEquals(RR, "08")) {
                                cCore.ShowMessage(pEnum.MensajeKind.Error, cCore.getMasterLanguageString("FDM_Error") + " 2" + RR + ". " + cCore.getMasterLanguageString("FDM_E_208"), null, cCore.context);
                            }
                            if (pBasics.isEquals(RR, "09")) {
                                cCore.ShowMessage(pEnum.MensajeKind.Error, cCore.getMasterLanguageString("FDM_Error") + " 2" + RR + ". " + cCore.getMasterLanguageString("FDM_E_209"), null, cCore.context);
                            }
                            if (pBasics.isEquals(RR, "10")) {
                                cCore.ShowMessage(pEnum.MensajeKind.Error, cCore.getMasterLanguageString("FDM_Error") + " 2" + RR + ". " + cCore.getMasterLanguageString("FDM_E_210"), null, cCore.context);
                            }
                            if (pBasics.isEquals(RR, "99")) {
                                cCore.ShowMessage(pEnum.MensajeKind.Error, cCore.getMasterLanguageString("FDM_Error") + " 2" + RR + ". " + cCore.getMasterLanguageString("FDM_E_299"), null, cCore.context);
                            }
                            // Returns after the first error2 pair in ERROR even when its value
                            // matched none of the listed codes, in which case no message is shown.
                            return status;
                        } else if (status == Status.WARNING) {
                            if (pBasics.isEquals(RR, "01")) {
                                // Warnings use the prefix " 1", so RR "02" displays as 102 with
                                // key FDM_W_102.
                                cCore.ShowMessage(pEnum.MensajeKind.Alert, cCore.getMasterLanguageString("FDM_Warning") + " 1" + RR + ". " + cCore.getMasterLanguageString("FDM_W_101"), null, cCore.context);
                            }
                            if (pBasics.isEquals(RR, "02")) {
                                cCore.ShowMessage(pEnum.MensajeKind.Alert, cCore.getMasterLanguageString("FDM_Warning") + " 1" + RR + ". " + cCore.getMasterLanguageString("FDM_W_102"), null, cCore.context);
                            }
                            if (pBasics.isEquals(RR, "03")) {
                                cCore.ShowMessage(pEnum.MensajeKind.Alert, cCore.getMasterLanguageString("FDM_Warning") + " 1" + RR + ". " + cCore.getMasterLanguageString("FDM_W_103"), null, cCore.context);
                            }
                            if (pBasics.isEquals(RR, "99")) {
                                cCore.ShowMessage(pEnum.MensajeKind.Alert, cCore.getMasterLanguageString("FDM_Warning") + " 1" + RR + ". " + cCore.getMasterLanguageString("FDM_W_199"), null, cCore.context);
                            }
                            return status;
                        }
                    }
                    // error4 only raises the status to ERROR; any message for it comes from a
                    // later error2 or error5 pair.
                    if (pBasics.isEquals(PP.first, "error4")) {
                        String RR = PP.second;
                        if (pBasics.isEquals(RR, "2")) {
                            if (status != Status.ERROR) {
                                status = Status.ERROR;
                            }
                        }
                    }
                    if (pBasics.isEquals(PP.first, "error5")) {
                        String RR = PP.second;
                        if (status == Status.ERROR) {
                            // Codes 41, 42 and 43 each select a specific SD card message, and any
                            // other value in ERROR gets the generic one, so every error5 pair met
                            // in ERROR ends the scan.
                            if (pBasics.isEquals(RR, "41")) {
                                cCore.ShowMessage(pEnum.MensajeKind.Error,
                                        psCommon.getMasterLanguageString("Error sending data to Belgium Fiscal Device.") + "\n"+ psCommon.getMasterLanguageString("SDCARDNOTPRESENT"),
                                        null, cCore.context
                                );
                                return status;
                            }
                            if (pBasics.isEquals(RR, "42")) {
                                cCore.ShowMessage(pEnum.MensajeKind.Error,
                                        psCommon.getMasterLanguageString("Error sending data to Belgium Fiscal Device.") + "\n"+ psCommon.getMasterLanguageString("SDCARDFULL"),
                                        null, cCore.context
                                );
                                return status;
                            }
                            if (pBasics.isEquals(RR, "43")) {
                                cCore.ShowMessage(pEnum.MensajeKind.Error,
                                        psCommon.getMasterLanguageString("Error sending data to Belgium Fiscal Device.") + "\n"+ psCommon.getMasterLanguageString("SDCARDERRCREATINGFILE"),
                                        null, cCore.context
                                );
                                return status;
                            }
                            cCore.ShowMessage(pEnum.MensajeKind.Error,
                                    psCommon.getMasterLanguageString("Error sending data to Belgium Fiscal Device.") + "\n" + psCommon.getMasterLanguageString("SDCARDERRGENERIC"),
                                    null, cCore.context
                            );
                            return status;
                        }
                    }
                }
            }
        }
        // Reached when no error2 or error5 pair came after the status was raised, so an ERROR or
        // WARNING set by error1 or error4 alone is returned without a message.
        return status;
    }

    /**
     * The first command whose status is WARNING, ERROR, TIMEOUT or CANCEL decides the result.
     * Other non-OK statuses, such as NO_RESPOND, are passed over and yield OK. The list is emptied
     * once it has been checked, so the next run starts with only its own commands.
     */
    private Status getStatusFinish() {
        Status status = Status.OK;
        if (commandToCheck != null && !commandToCheck.isEmpty()) {
            for (Command command : commandToCheck) {
                if (command.getStatus() != Command.Status.OK) {
                    if (command.getStatus() == Command.Status.WARNING) {
                        status = Status.WARNING;
                        commandToCheck.clear();
                        break;
                    } else if (command.getStatus() == Command.Status.ERROR) {
                        status = Status.ERROR;
                        commandToCheck.clear();
                        break;
                    } else if (command.getStatus() == Command.Status.TIMEOUT) {
                        status = Status.TIMEOUT;
                        commandToCheck.clear();
                        break;
                    } else if (command.getStatus() == Command.Status.CANCEL) {
                        status = Status.CANCEL;
                        commandToCheck.clear();
                        break;
                    }
                }
            }
            // Also reached when every command was OK or had an unlisted status, so the list is
            // emptied whenever it had entries.
            commandToCheck.clear();
        }
        return status;
    }

    /************ WRITE THREAD **********/
    private void setBelgiumWriteThread() {
        // Belgium write loop: it sends one command, sets PAUSE, then polls every timeSleep ms
        // until the read thread moves the semaphore out of PAUSE, SEND_ACK and PROCESSED or the
        // limit passes. When the reader spots an ACK it sets SEND_ACK, and this thread answers
        // with its own ACK and restarts the wait with a doubled limit.
        this.writeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                semaphore(SemaphoreStatus.START);
                // This loop also ends when isRunning() turns false, so stop(), a failed write or a
                // stream error in the reader ends the run after the current command.
                while (!isEmptyCommandToProcess() && isRunning()) {
                    if (outputStream != null) {
                        Command currentCommand = commandToProcess();
                        // Recorded before the send, so a command that times out or is discarded
                        // still counts in the final status.
                        commandToCheck.add(currentCommand);
                        currentCommand(currentCommand);
                        if (currentCommand != null && currentCommand.getValue() != null && currentCommand.getValue().length > 0) {
                            // A false CTS answer ends the whole loop and leaves the rest of the
                            // queue unsent; onFinish is still called below.
                            if (listener != null && listener.onWaitForCTS(self)) {
                                try {
                                    outputStream.write(currentCommand.getValue(), 0, currentCommand.getValue().length);
                                } catch (Exception e) {
                                    // A failed write clears the running flag, so the wait below
                                    // exits at once and the outer loop ends.
                                    isRunning(false);
                                    Log.e(TAG, "writeThread writeThread(): " + e.toString());
                                }
                                semaphore(SemaphoreStatus.PAUSE);
                                int time = 0;
                                // The limit is in milliseconds because time grows by timeSleep per
                                // poll: a getTimeout() of 500 gives 8000 ms, about 800 polls.
                                // After an ACK the limit becomes 32 times getTimeout(), 16000 ms
                                // for the same value, counted from zero again.
                                int timeMax = currentCommand.getTimeout() * 16;
                                while (isRunning() && (
                                        semaphore() == SemaphoreStatus.PAUSE ||
                                                semaphore() == SemaphoreStatus.SEND_ACK ||
                                                semaphore() == SemaphoreStatus.PROCESSED
                                )) {
                                    if (semaphore() == SemaphoreStatus.SEND_ACK) {
                                        sendAck();
                                        semaphore(SemaphoreStatus.PAUSE);
                                        time = 0;
                                        timeMax = currentCommand.getTimeout() * 32;
                                    } else {
                                        try {
                                            Thread.sleep(timeSleep);
                                        } catch (Exception e) {
                                            Log.e(TAG, "writeThread sleep(): " + e.toString());
                                        }
                                        time += timeSleep;
                                        // Uses >=, so the limit is reached even when it is not a
                                        // multiple of timeSleep; setting TIMEOUT ends this wait
                                        // and the loop moves on to the next command.
                                        if (isTimeout && time >= timeMax) {
                                            currentCommand().setStatus(Command.Status.TIMEOUT);
                                            semaphore(SemaphoreStatus.TIMEOUT);
                                            Log.e(TAG, "TIMEOUT");
                                        }
                                    }
                                }
                            } else {
                                Log.e(TAG, "onWaitForCTS: false");
                                break;
                            }
                        } else {
                            // A null command or one with no bytes is skipped with no status or
                            // callback, but it stays in commandToCheck.
                            Log.e(TAG, "Command discarded");
                        }
                    }
                }
                // The read thread sees the cleared flag, leaves its own loop and sets FINISH;
                // onFinish is called on this thread.
                isRunning(false);
                logD("writeThread finish");
                listener.onFinish(self, getStatusFinishBelgium());
            }
        });
        this.writeThread.setName("Transmission.writeThread");
    }

    /**
     * Answers the device's ACK with a single ACK byte; a failed write clears the running flag,
     * which ends both Belgium threads.
     */
    private void sendAck() {
        byte dataAux[] = {Belgium.ACK};
        try {
            outputStream.write(dataAux, 0, dataAux.length);
        } catch (IOException e) {
            isRunning(false);
            Log.e(TAG, e.toString());
        }
        logD("sendAck(): Sent ACK to Fiscal Box");
    }

    /************ READ THREAD **********/
    private void setBelgiumReadThread() {
        // Belgium read loop: it waits until the writer sets PAUSE, then polls available() every
        // timeSleep ms. It takes whatever bytes are there in one read and hands them to the
        // current command and the FiscalBox.
        this.readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int available = 0;
                int numberRead = 0;
                byte data[];
                while (semaphore() != SemaphoreStatus.PAUSE && isRunning()) {
                    try {
                        Thread.sleep(timeSleep);
                    } catch (Exception e) {
                        Log.e(TAG, "readThread sleep(): " + e.toString());
                    }
                }
                while (isRunning()) {
                    if (inputStream != null) {
                        try {
                            available = inputStream.available();
                        } catch (Exception e) {
                            Log.e(TAG, "readThread sleep(): " + e.toString());
                        }
                        if (available > 0) {
                            data = new byte[available];
                            try {
                                numberRead = inputStream.read(data, 0, data.length);
                            } catch (Exception e) {
                                Log.e(TAG, "readThread inputStream.read(): " + e.toString());
                            }
                            // End of stream (-1) sets CANCEL and stops the run.
                            if (numberRead != -1) {
                                // A reply starting with ACK sets SEND_ACK. This thread then waits
                                // below until the writer has sent its ACK and set PAUSE again, so
                                // processDataReceived runs only after the answering byte is out.
                                isAck(data);
                                currentCommand().setRespond(data);
                                while ((
                                        semaphore() == SemaphoreStatus.SEND_ACK
                                ) && isRunning()) {
                                    try {
                                        Thread.sleep(timeSleep);
                                    } catch (Exception e) {
                                        Log.e(TAG, "readThread sleep(): " + e.toString());
                                    }
                                }
                                processDataReceived(currentCommand());
                                // A reply that arrives after a timeout is still reported as a
                                // TIMEOUT command. Any bytes still waiting are discarded so they
                                // are not taken as the next command's reply.
                                if (semaphore() == SemaphoreStatus.TIMEOUT) {
                                    Command currentCommand = currentCommand();
                                    currentCommand.setStatus(Command.Status.TIMEOUT);
                                    listener.onCommandProcessed(self, currentCommand);
                                    commandProcessed(currentCommand);
                                    clearBuffer();
                                } else if (semaphore() == SemaphoreStatus.PROCESSED) {
                                    try {
                                        processRespond();
                                        semaphore(SemaphoreStatus.RESUME);
                                    } catch (Exception e) {
                                        Log.e(TAG, "readThread WFT " + e.toString());
                                    }
                                } else if (semaphore() == SemaphoreStatus.CANCEL) {
                                    logD("CANCEL");
                                    clearBuffer();
                                }
                            } else {
                                semaphore(SemaphoreStatus.CANCEL);
                                isRunning(false);
                            }
                        } else {
                            try {
                                Thread.sleep(timeSleep);
                            } catch (Exception e) {
                                Log.e(TAG, "readThread sleep(): " + e.toString());
                            }
                        }
                    } else {
                        semaphore(SemaphoreStatus.CANCEL);
                        isRunning(false);
                    }
                }
                // FINISH marks the device idle, so a later run() is accepted.
                semaphore(SemaphoreStatus.FINISH);
                logD("readThread finish");
            }
        });
        this.readThread.setName("Transmission.readThread");
    }

    /**
     * Discards only the bytes available at this moment, in one read; bytes that arrive afterwards
     * stay in the stream.
     */
    private void clearBuffer() {
        try {
            int available = inputStream.available();
            if (available > 0) {
                byte data[] = new byte[available];
                int eof = inputStream.read(data, 0, data.length);
                if (eof != -1) {
                    logD("Clear inputStream");
                } else {
                    Log.e(TAG, "Error to clear inputStream");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Only the first byte is compared, so an ACK followed by reply data in the same chunk also
     * sets SEND_ACK.
     */
    private void isAck(byte[] data) {
        if (data != null && data.length > 0 && data[0] == Belgium.ACK) {
            semaphore(SemaphoreStatus.SEND_ACK);
        }
    }

    /************ WRITE THREAD **********/
    private void setVmaxWriteThread() {
        // VMAX sends and receives on one thread: after each write, run() calls read(), which polls
        // for the reply until it is processed, times out or the stream fails. readThreadRunning
        // and timeMax belong to this Runnable and are set again for each command.
        this.writeThread = new Thread(new Runnable() {
            boolean readThreadRunning = false;
            int timeMax;
            // time is local to each call and counts only idle polls; it is not reset when a
            // partial reply arrives, so the limit covers the whole wait for one command.
            public void read(){
                Command currentCommand;
                int numberRead = 0;
                int available = 0;
                int time = 0;
                byte data[];

                logD("Listening....");
                readThreadRunning = true;
                while (readThreadRunning) {
                    if (inputStream != null) {
                        try {
                            available = inputStream.available();
                        } catch (Exception e) {
                            Log.e(TAG, "readThread inputStream.available(): " + e.toString());
                        }
                        if (available > 0) {
                            data = new byte[available];
                            try {
                                numberRead = inputStream.read(data, 0, data.length);
                            } catch (Exception e) {
                                Log.e(TAG, "readThread inputStream.read(): " + e.toString());
                            }
                            if (numberRead != -1) {
                                currentCommand = currentCommand();
                                currentCommand.setRespond(data);
                                processDataReceived(currentCommand());
                                // A reply that arrives in TIMEOUT or CANCEL is reported, then this
                                // loop sleeps while the semaphore stays in that state; after that
                                // read() keeps polling.
                                if (semaphore() == SemaphoreStatus.TIMEOUT ||
                                        semaphore() == SemaphoreStatus.CANCEL) {
                                    currentCommand = currentCommand();
                                    listener.onCommandProcessed(self, currentCommand);
                                    commandProcessed(currentCommand);
                                    while (isRunning() && (
                                            semaphore() == SemaphoreStatus.TIMEOUT ||
                                                    semaphore() == SemaphoreStatus.CANCEL)) {
                                        try {
                                            Thread.sleep(timeSleep);
                                            Log.e(TAG, "readThread -> SLEEPING");
                                        } catch (Exception e) {
                                            Log.e(TAG, "readThread sleep(): " + e.toString());
                                        }
                                    }
                                } else if (semaphore() == SemaphoreStatus.PROCESSED) {
                                    try {
                                        processRespond();
                                        semaphore(SemaphoreStatus.RESUME);
                                        readThreadRunning = false;
                                    } catch (Exception e) {
                                        semaphore(SemaphoreStatus.CANCEL);
                                        readThreadRunning = false;
                                        Log.e(TAG, "readThread WFT" + e.toString());
                                    }
                                }
                            } else {
                                semaphore(SemaphoreStatus.CANCEL);
                                readThreadRunning = false;
                            }
                        } else {
                            // Equality is checked before the increment, so this fires only when
                            // timeMax is a non-negative multiple of timeSleep: 3000 fires on the
                            // 301st idle poll, while a value such as 3005 never matches.
                            if (time == timeMax) {
                                //Without response from the Fiscal Box
                                currentCommand().setStatus(Command.Status.TIMEOUT);
                                semaphore(SemaphoreStatus.TIMEOUT);
                                readThreadRunning = false;
                                Log.e(TAG, "TIMEOUT");
                            }
                            time += timeSleep;
                            try {
                                Thread.sleep(timeSleep);
                            } catch (Exception e) {
                                Log.e(TAG, "writeThread sleep(): " + e.toString());
                            }
                        }
                    } else {
                        semaphore(SemaphoreStatus.CANCEL);
                        readThreadRunning = false;
                    }
                }
                logD("readThread finish");

            }

            @Override
            public void run() {
                Command currentCommand;
                // Attaches a Looper to this worker thread, which Android requires before a Handler
                // can be created on it without an explicit Looper.
                Looper.prepare();
                semaphore(SemaphoreStatus.START);
                // onOpenDevice is called once per run, before the first command.
                if (listener != null) listener.onOpenDevice(self);
                Boolean forceExit = false;
                // Ends only when the queue is empty, CTS is refused or the output stream is
                // missing; the running flag is not checked between commands.
                while (!isEmptyCommandToProcess() && !forceExit) {
                    if (outputStream != null) {
                        currentCommand = commandToProcess();
                        commandToCheck.add(currentCommand);
                        currentCommand(currentCommand);
                        if (currentCommand != null && currentCommand.getValue() != null && currentCommand.getValue().length > 0) {
                            if (listener == null || !listener.onWaitForCTS(self)) {
                                Log.e(TAG, "onWaitForCTS: false");
                                break;

                            }
                            try {
                                outputStream.write(currentCommand.getValue());
                            } catch (Exception e) {
                                Log.e(TAG, "writeThread outputStream.write(): " + e.toString());
                            }
                            // Marks a ticket as opened or closed from the command description
                            // before the wait, so the failure handling below knows whether a
                            // ticket is open.
                            checkIsTicket();
                            semaphore(SemaphoreStatus.PAUSE);
                            // Used directly as milliseconds against time in read(), unlike
                            // Belgium's scaled limit.
                            timeMax = currentCommand.getTimeout();
                            read();
                            // If read() returned without a final state while the run is still
                            // flagged as running, the command is marked TIMEOUT here.
                            if (!(
                                    semaphore() == SemaphoreStatus.RESUME
                                            || semaphore() == SemaphoreStatus.PROCESSED
                                            || semaphore() == SemaphoreStatus.CANCEL
                                            || semaphore() == SemaphoreStatus.TIMEOUT
                            ) && isRunning()) {
                                currentCommand().setStatus(Command.Status.TIMEOUT);
                                semaphore(SemaphoreStatus.TIMEOUT);
                                Log.e(TAG, "TIMEOUT");
                            }
                            // A failed command inside an open ticket cancels the ticket;
                            // cancelTicket also drops queued commands up to closeDocument.
                            if (fiscal.getFiscalBox().getIsGeneratingTicket() && (
                                    semaphore() == SemaphoreStatus.CANCEL ||
                                            semaphore() == SemaphoreStatus.TIMEOUT
                            )) {
                                cancelTicket();
                            }

                        }else{
                            // A command with no bytes while a ticket is open also cancels the
                            // ticket.
                            if (fiscal.getFiscalBox().getIsGeneratingTicket()) {
                                cancelTicket();
                            }
                        }
                    } else {
                        // Reports ERROR at once; forceExit then skips the second onFinish after
                        // the loop.
                        forceExit = true;
                        listener.onFinish(self, Status.ERROR);
                        semaphore(SemaphoreStatus.FINISH);
                    }

                }
                // getStatusFinish runs even when forceExit is set, so commandToCheck is emptied
                // for the next run.
                isRunning(false);
                Log.d("setVmaxWriteThread", "writeThread finish");
                Status statusFinish = getStatusFinish();
                if (!forceExit) listener.onFinish(self, statusFinish);
                // FINISH is set last, so a new run() is accepted only after onFinish has returned.
                semaphore(SemaphoreStatus.FINISH);
            }
        });
        this.writeThread.setName("Transmission.writeThread");
    }
    /************ WRITE THREAD **********/
    private void setHKAWriteThread() {
        // HKA splits the work like Belgium: this thread writes and waits, and the HKA read thread
        // parses replies and sets RESUME; there is no ACK step.
        this.writeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Command currentCommand;
                semaphore(SemaphoreStatus.START);
                if (listener != null) listener.onOpenDevice(self);
                // No running-flag check here: once started, the loop sends every queued command,
                // waiting up to each command's limit.
                while (!isEmptyCommandToProcess()) {
                    if (outputStream != null) {
                        currentCommand = commandToProcess();
                        commandToCheck.add(currentCommand);
                        currentCommand(currentCommand);
                        if (currentCommand != null && currentCommand.getValue() != null && currentCommand.getValue().length > 0) {
                            if (listener == null || !listener.onWaitForCTS(self)) {
                                Log.e(TAG, "onWaitForCTS: false");
                                break;
                            }
                            try {
                                outputStream.write(currentCommand.getValue());
                            } catch (Exception e) {
                                Log.e(TAG, "writeThread outputStream.write(): " + e.toString());
                            }
                            checkIsTicket();
                            semaphore(SemaphoreStatus.PAUSE);
                            int timeMax = currentCommand.getTimeout();
                            int time = 0;
                            // Waits for a final state from the read thread or the FiscalBox. time
                            // is increased before the sleep and compared with ==, so TIMEOUT fires
                            // only when timeMax is a positive multiple of timeSleep, e.g. 2000 ms
                            // after 200 polls; a false running flag also ends the wait.
                            while (!(
                                    semaphore() == SemaphoreStatus.RESUME
                                            || semaphore() == SemaphoreStatus.PROCESSED
                                            || semaphore() == SemaphoreStatus.CANCEL
                                            || semaphore() == SemaphoreStatus.TIMEOUT
                            ) && isRunning()) {
                                time += timeSleep;
                                try {
                                    Thread.sleep(timeSleep);
                                } catch (Exception e) {
                                    Log.e(TAG, "writeThread sleep(): " + e.toString());
                                }
                                if (isTimeout && time == timeMax) {
                                    currentCommand().setStatus(Command.Status.TIMEOUT);
                                    semaphore(SemaphoreStatus.TIMEOUT);
                                    Log.e(TAG, "TIMEOUT");
                                }
                            }
                            if (fiscal.getFiscalBox().getIsGeneratingTicket() && (
                                    semaphore() == SemaphoreStatus.CANCEL ||
                                            semaphore() == SemaphoreStatus.TIMEOUT
                            )) {
                                cancelTicket();
                            }
                        } else {
                            if (fiscal.getFiscalBox().getIsGeneratingTicket()) {
                                cancelTicket();
                            }
                        }
                    } else {
                        // A missing output stream clears the flag and returns at once without
                        // calling getStatusFinish, so commandToCheck keeps its entries into the
                        // next run.
                        Log.e(TAG, "outputStream null");
                        isRunning(false);
                        listener.onFinish(self, Status.ERROR);
                        return;
                    }
                }
                isRunning(false);
                logD("writeThread finish");
                // The read thread sees the cleared flag, leaves its loop and sets FINISH.
                listener.onFinish(self, getStatusFinish());
            }
        });
        this.writeThread.setName("Transmission.writeThread");
    }


    /**
     * Tracks whether a ticket is open from the command description, for VMAX and HKA boxes only;
     * other box types never change the flag here.
     */
    private void checkIsTicket() {
        if (fiscal.getFiscalBox().getType() == FiscalBox.Type.VMAX ||
                fiscal.getFiscalBox().getType() == FiscalBox.Type.HKA) {
            if (currentCommand().getDescription().equals("openDocument")) {
                fiscal.getFiscalBox().setIsGeneratingTicket(true);
            } else if (currentCommand().getDescription().equals("closeDocument")) {
                fiscal.getFiscalBox().setIsGeneratingTicket(false);
            }
        }
    }

    /**
     * Sends the box's first cancel command after a 1 s pause. For VMAX with a ticket open, it then
     * drops queued commands up to and including the next closeDocument, reporting each as CANCEL.
     * Finally it clears the ticket and LRC flags and sets RESUME, so the write loop carries on
     * with what remains in the queue.
     */
    private void cancelTicket() {
        int timeoutWait = 1000;
        Command command;
        Log.e(TAG, "cancelTicket");
        ArrayList<Command> commands = fiscal.getFiscalBox().cmdCancel();
        byte[] cancel = commands.get(0).getValue();
        try {
            // The sleep and the write share one try block, so an interrupted sleep also skips
            // sending the cancel bytes.
            Thread.sleep(timeoutWait);
            outputStream.write(cancel);
        } catch (Exception e) {
            Log.e(TAG, "cancelTicket sleep(): " + e.toString());
        }
        if (fiscal.getFiscalBox().getIsGeneratingTicket() &&
                !isEmptyCommandToProcess() &&
                fiscal.getFiscalBox().getType() == FiscalBox.Type.VMAX) {
            command = commandToProcess();
            if (command != null) {
                // A command with a null description also ends the loop and is cancelled last, like
                // closeDocument. For a queue of addItem, addItem, closeDocument, status, the first
                // three become CANCEL and status stays queued.
                while (command != null && (
                        command.getDescription() != null && !command.getDescription().equals("closeDocument")
                )) {
                    command.setStatus(Command.Status.CANCEL);
                    commandProcessed(command);
                    listener.onCommandProcessed(self, command);
                    command = commandToProcess();
                }
                if (command != null) {
                    command.setStatus(Command.Status.CANCEL);
                    listener.onCommandProcessed(self, command);
                    commandProcessed(command);
                }
            }
        }
        fiscal.getFiscalBox().setIsWaitingForLRC(false);
        fiscal.getFiscalBox().setIsGeneratingTicket(false);
        fiscal.getFiscalBox().semaphore(SemaphoreStatus.RESUME);
    }


    /************ READ THREAD **********/
    private void setHKAReadThread() {
        // HKA read loop: it waits for PAUSE, then reads whatever bytes are available and hands
        // them to the current command and the FiscalBox until the running flag is cleared.
        this.readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int available = 0;
                int numberRead = 0;
                byte data[];
                // Idles until the write thread has opened the device and sent the first command.
                while (semaphore() != SemaphoreStatus.PAUSE && isRunning()) {
                    sleep(timeSleep, "readThread");
                }
                logD("Listening....");
                while (isRunning()) {
                    if (inputStream != null) {
                        try {
                            available = inputStream.available();
                        } catch (Exception e) {
                            Log.e(TAG, "readThread inputStream.available(): " + e.toString());
                        }
                        if (available > 0) {
                            data = new byte[available];
                            try {
                                numberRead = inputStream.read(data, 0, data.length);
                            } catch (Exception e) {
                                Log.e(TAG, "readThread inputStream.read(): " + e.toString());
                            }
                            if (numberRead != -1) {
                                currentCommand().setRespond(data);
                                processDataReceived(currentCommand());
                                // Same handling as VMAX's inline read: a reply that arrives in
                                // TIMEOUT or CANCEL is reported and the thread waits for the
                                // writer to move on, while a processed reply is parsed and RESUME
                                // releases the writer.
                                if (semaphore() == SemaphoreStatus.TIMEOUT ||
                                        semaphore() == SemaphoreStatus.CANCEL) {
                                    Command command = currentCommand();
                                    listener.onCommandProcessed(self, command);
                                    commandProcessed(command);
                                    while (isRunning() && (
                                            semaphore() == SemaphoreStatus.TIMEOUT ||
                                                    semaphore() == SemaphoreStatus.CANCEL)) {
                                        try {
                                            Thread.sleep(timeSleep);
                                        } catch (Exception e) {
                                            Log.e(TAG, "readThread sleep(): " + e.toString());
                                        }
                                    }
                                } else if (semaphore() == SemaphoreStatus.PROCESSED) {
                                    try {
                                        processRespond();
                                        semaphore(SemaphoreStatus.RESUME);
                                    } catch (Exception e) {
                                        Log.e(TAG, "readThread WFT" + e.toString());
                                    }
                                }
                            } else {
                                semaphore(SemaphoreStatus.CANCEL);
                                isRunning(false);
                            }
                        }
                    } else {
                        semaphore(SemaphoreStatus.CANCEL);
                        isRunning(false);
                    }
                }
                // Reached once the write thread has cleared the running flag or a stream failed;
                // FINISH lets a later run() start.
                semaphore(SemaphoreStatus.FINISH);
                logD("readThread finish");
            }
        });
        this.readThread.setName("Transmission.readThread");
    }

    /**
     * Parses the current command's reply with the parser for its type, sets its status and records
     * it. BELGIUM, HKA and VMAX replies are always marked OK here, and Belgium's error fields are
     * judged later in getStatusFinishBelgium. Bematech needs ST1 and ST2 both 0. Any other type
     * gets NO_RESPOND, which getStatusFinish does not count as a failure.
     */
    private void processRespond() {
        Command command = currentCommand();
        logD("PROCESSED " + command.getRespond().length);
        if (command.getType() == FiscalBox.Type.BELGIUM) {
            BelgiumRespond belgiumRespond = new BelgiumRespond();
            // The command returned by the parser replaces the local one, so the status, the record
            // and the callback all use the returned object.
            command = belgiumRespond.getRespond(command);
            command.setStatus(Command.Status.OK);
        } else if (command.getType() == FiscalBox.Type.HKA) {
            HkaRespond hkaRespond = new HkaRespond();
            command = hkaRespond.getRespond(command);
            command.setStatus(Command.Status.OK);
        } else if (command.getType() == FiscalBox.Type.VMAX) {
            VmaxRespond vmaxRespond = new VmaxRespond();
            command = vmaxRespond.getRespond(command);
            command.setStatus(Command.Status.OK);
        } else if (command.getType() == FiscalBox.Type.BEMATECH) {
            BematechRespond bematechRespond = new BematechRespond();
            command = bematechRespond.getRespond(command);
            if (isStatusOKBematech(command)) {
                command.setStatus(Command.Status.OK);
            } else {
                // ST1 = 2 on a status request: queue a cancel command first
                if (command.getDescription().equals("status") &&
                        getST1Bematech(command).equals("2")) {
                    // Marking the status request OK lets bematechRead set RESUME, so the write
                    // loop continues and sends this cancel before anything else.
                    commandToProcessFirst(fiscal.getFiscalBox().cmdCancel().get(0));
                    command.setStatus(Command.Status.OK);
                } else {
                    command.setStatus(Command.Status.ERROR);
                }
            }
        } else {
            command.setStatus(Command.Status.NO_RESPOND);
        }
        // Recorded before the listener is told, so a listener that polls commandProcessed()
        // already finds it.
        commandProcessed(command);
        listener.onCommandProcessed(self, command);
    }

    /**
     * Depends on order: ST2=0 counts only after an ST1=0 pair, so ST1=0 then ST2=0 gives true, but
     * ST2=0 then ST1=0 gives false.
     */
    private boolean isStatusOKBematech(Command commmand) {
        boolean isStatusOKBematech = false;
        boolean isST1 = false;
        boolean isST2 = false;

        ArrayList<Pair<String, String>> result = commmand.getResult();
        for (Pair<String, String> pair : result) {
            if (pair.first.equals("ST1") && pair.second.equals("0")) {
                isST1 = true;
            } else if (pair.first.equals("ST2") && pair.second.equals("0") && isST1) {
                isST2 = true;
            }

            if (isST1 && isST2) {
                isStatusOKBematech = true;
                break;
            }
        }
        return isStatusOKBematech;
    }

    /**
     * Returns the first ST1 value, or an empty string when there is no ST1 pair, which never
     * equals "2".
     */
    private String getST1Bematech(Command command) {
        String value = "";
        ArrayList<Pair<String, String>> result = command.getResult();
        for (Pair<String, String> pair : result) {
            if (pair.first.equals("ST1")) {
                value = pair.second;
                break;
            }
        }
        return value;
    }


    /************ WRITE THREAD **********/
    private void setBematechWriteThread() {
        // Bematech works like VMAX, with a single thread that writes and then reads inline, but it
        // gathers multi-chunk replies and treats a non-OK status reply as CANCEL.
        this.writeThread = new Thread(new Runnable() {
            boolean readThreadRunning = false;
            int timeMax;

            // Keeps reading while bytes are available, pausing 100 ms between chunks and appending
            // each chunk, so a reply split across arrivals is handed over whole; chunks of 5 and 3
            // bytes become one 8-byte reply.
            public void bematechRead() {
                Command currentCommand;
                int numberRead = 0;
                int available = 0;
                byte data[] = null;
                byte aux[];
                int time = 0;
                logD("Listening....");
                readThreadRunning = true;
                while (readThreadRunning) {
                    if (inputStream != null) {
                        try {
                            available = inputStream.available();
                            while (available > 0 && numberRead != -1) {
                                aux = new byte[available];
                                numberRead = inputStream.read(aux, 0, aux.length);
                                if (numberRead != -1) {
                                    if (data == null) data = aux;
                                    else {
                                        byte[] dataAux = new byte[data.length + aux.length];
                                        System.arraycopy(data, 0, dataAux, 0, data.length);
                                        System.arraycopy(aux, 0, dataAux, data.length, aux.length);
                                        data = dataAux;
                                    }
                                    sleep(100, "wait for inputStream.available()");
                                    available = inputStream.available();
                                } else {
                                    data = null;
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "bematechRead inputStream.available(): " + e.toString());
                            data = null;
                        }
                        // Replies shorter than 3 bytes are not processed yet; they stay in data so
                        // later chunks are appended, and the idle timeout keeps counting
                        // meanwhile.
                        if (data != null && data.length >= 3) {
                            currentCommand = currentCommand();
                            currentCommand.setRespond(data);
                            // Cleared before processing, so the next reply starts with an empty
                            // buffer.
                            data = null;
                            processDataReceived(currentCommand());
                            if (semaphore() == SemaphoreStatus.TIMEOUT ||
                                    semaphore() == SemaphoreStatus.CANCEL) {
                                currentCommand = currentCommand();
                                listener.onCommandProcessed(self, currentCommand);
                                commandProcessed(currentCommand);
                                while (isRunning() && (
                                        semaphore() == SemaphoreStatus.TIMEOUT ||
                                                semaphore() == SemaphoreStatus.CANCEL)) {
                                    sleep(timeSleep, "bematechRead");
                                }
                            } else if (semaphore() == SemaphoreStatus.PROCESSED) {
                                try {
                                    processRespond();
                                    // A reply that parses but is not OK sets CANCEL, which run()
                                    // uses to cancel an open ticket; either way read ends after a
                                    // processed reply.
                                    if (currentCommand().getStatus().equals(Command.Status.OK)) {
                                        semaphore(SemaphoreStatus.RESUME);
                                    } else {
                                        semaphore(SemaphoreStatus.CANCEL);
                                    }
                                } catch (Exception e) {
                                    semaphore(SemaphoreStatus.CANCEL);
                                    readThreadRunning = false;
                                    Log.e(TAG, "bematechRead WTF" + e.toString());
                                }
                                readThreadRunning = false;
                            } else if (semaphore() == SemaphoreStatus.RESUME) {
                                readThreadRunning = false;
                            }
                        } else {
                            // Same equality check as VMAX read(): with timeMax 1500, TIMEOUT fires
                            // on the 151st idle poll, and only non-negative multiples of timeSleep
                            // ever match.
                            if (time == timeMax) {
                                //Without response from the Fiscal Box
                                currentCommand().setStatus(Command.Status.TIMEOUT);
                                semaphore(SemaphoreStatus.TIMEOUT);
                                readThreadRunning = false;
                                Log.e(TAG, "TIMEOUT");
                            }
                            time += timeSleep;
                            sleep(timeSleep, "bematechRead");
                        }
                    } else {
                        semaphore(SemaphoreStatus.CANCEL);
                        readThreadRunning = false;
                    }
                }
                logD("bematechRead finish");

            }

            @Override
            public void run() {
                Command currentCommand;
                // Same Looper setup as the VMAX write thread, for code called on this thread.
                Looper.prepare();
                semaphore(SemaphoreStatus.START);
                if (listener != null) listener.onOpenDevice(self);
                Boolean forceExit = false;
                while (!isEmptyCommandToProcess() && !forceExit) {
                    if (outputStream != null) {
                        currentCommand = commandToProcess();
                        commandToCheck.add(currentCommand);
                        currentCommand(currentCommand);
                        if (currentCommand != null && currentCommand.getValue() != null && currentCommand.getValue().length > 0) {
                            if (listener == null || !listener.onWaitForCTS(self)) {
                                Log.e(TAG, "onWaitForCTS: false");
                                break;

                            }
                            try {
                                outputStream.write(currentCommand.getValue());
                            } catch (Exception e) {
                                Log.e(TAG, "writeThread outputStream.write(): " + e.toString());
                            }
                            checkIsTicket();
                            semaphore(SemaphoreStatus.PAUSE);
                            timeMax = currentCommand.getTimeout();
                            bematechRead();
                            if (!(
                                    semaphore() == SemaphoreStatus.RESUME
                                            || semaphore() == SemaphoreStatus.PROCESSED
                                            || semaphore() == SemaphoreStatus.CANCEL
                                            || semaphore() == SemaphoreStatus.TIMEOUT
                            ) && isRunning()) {
                                currentCommand().setStatus(Command.Status.TIMEOUT);
                                semaphore(SemaphoreStatus.TIMEOUT);
                                Log.e(TAG, "TIMEOUT");
                            }
                            if (fiscal.getFiscalBox().getIsGeneratingTicket() && (
                                    semaphore() == SemaphoreStatus.CANCEL ||
                                            semaphore() == SemaphoreStatus.TIMEOUT
                            )) {
                                cancelTicket();
                            } else if (semaphore() == SemaphoreStatus.CANCEL &&
                                    currentCommand().getDescription().equals("status") &&
                                    getST1Bematech(currentCommand()).equals("2")) {
                                cancelTicket();
                            }
                        } else {
                            if (fiscal.getFiscalBox().getIsGeneratingTicket()) {
                                cancelTicket();
                            }
                        }
                    } else {
                        // Reports ERROR once and sets forceExit, so the loop ends and the final
                        // onFinish is skipped.
                        forceExit = true;
                        if (listener != null)
                            listener.onFinish(self, Status.ERROR);
                        else
                            Log.e(TAG, "listener null");
                        semaphore(SemaphoreStatus.FINISH);
                    }
                }
                isRunning(false);
                Log.d("setBematechWriteThread", "writeThread finish");
                // Runs even after forceExit, so commandToCheck is emptied before FINISH is set.
                Status statusFinish = getStatusFinish();
                if (!forceExit) listener.onFinish(self, statusFinish);
                semaphore(SemaphoreStatus.FINISH);
            }
        });
        this.writeThread.setName("Transmission.writeThread");
    }

    /**
     * Sleeps and logs an interruption with the caller's label instead of throwing, so polling
     * loops just continue.
     */
    private void sleep(int time, String method) {

        try {
            Thread.sleep(time);
        } catch (Exception e) {
            Log.e(TAG, method + " sleep(): " + e.toString());
        }
    }


    /**
     * Callbacks run on the worker threads (write, read or watchdog), never on the thread that
     * called run().
     */
    public interface OnTransmissionListener {
        /**
         * Called before each command is written.
         *
         * @return TRUE if is ready to write (CTS = TRUE) or FALSE (CTS = FALSE)
         */
        boolean onWaitForCTS(Transmission transmission);

        /**
         * Called when a write thread starts, before the first command is sent.
         */
        void onOpenDevice(Transmission transmission);

        /**
         * Called when a command has been processed.
         *
         * @param command      It's the command processed with a command (ByteArray) respond (ByteArray).
         *                     Also you can get the respond as ArrayList<Strings,Strings> with getResults().
         */
        void onCommandProcessed(Transmission transmission, Command command);

        /***
         * Called when all commands have been processed, or processing stopped because of an error or a timeout.
         *
         * @param status       If status is OK then all commands have been processed correctly.
         *                     If status is CANCEL or TIMEOUT then the proccess has been stopped before all commands have been executed.
         *                     If status is ERROR then there was an error when transmission data.
         */
        void onFinish(Transmission transmission, Status status);
    }

    /**
     * Set only by the constructor. Several paths, including the end of every write thread, call it
     * without a null check, so those paths need a non-null listener.
     */
    private OnTransmissionListener listener;

}
