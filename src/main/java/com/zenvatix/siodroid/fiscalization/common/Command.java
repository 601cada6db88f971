/*
 * Holds one exchange with a fiscal printer: the bytes to send, the raw bytes that come back, the
 * parsed result pairs, a status and a timeout. Each constructor starts the command at READY with
 * an empty result list. Nothing in this class sends, parses or changes status by itself; callers
 * fill in respond, result and status through the setters.
 */
package com.zenvatix.siodroid.fiscalization.common;

import android.util.Pair;

import com.zenvatix.siodroid.fiscalization.fiscalBox.FiscalBox;

import java.util.ArrayList;

public class Command {

    /**
     * New commands always start at READY; later values are set only through setStatus.
     */
    public enum Status {
        READY,
        OK,
        WARNING,
        ERROR,
        CANCEL,
        TIMEOUT,
        NO_RESPOND
    }

    /**
     *  The value to send to the printer
     */
    private byte[] value;
    public byte[] getValue() {
        return value;
    }
    public void setValue(byte[] value) {
        this.value = value;
    }

    /**
     *  The value responded by the printer
     */
    private byte[] respond;
    public byte[] getRespond() {
        return respond;
    }
    public void setRespond(byte[] respond) {
        this.respond = respond;
    }

    /**
     *  Indicate the command's type
     */
    private FiscalBox.Type type;
    public FiscalBox.Type getType() {
        return type;
    }
    public void setType(FiscalBox.Type value) {
        this.type = value;
    }

    /**
     *  The command's description
     */
    private String description;
    public String getDescription() {
        return description;
    }
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     *  The command's status
     */
    private Status status;
    public Status getStatus() {
        return status;
    }
    public void setStatus(Status value) {
        this.status = value;
    }

    /**
     *  The command's timeout
     */
    public static final int DEFAULT_TIMEOUT = 500;
    /**
     * DEFAULT_TIMEOUT is applied only by the no-argument constructor. The other constructors store
     * the caller's value unchecked, so zero or a negative number is kept as is.
     */
    private int timeout;
    public int getTimeout() {
        return timeout;
    }
    public void setTimeout(int value) {
        this.timeout = value;
    }

    /**
     *  The command's respond. Each answer may contain one or several values
     */
    private ArrayList<Pair<String, String>> result;
    public ArrayList<Pair<String, String>> getResult() {
        return result;
    }
    public void setResult(ArrayList<Pair<String, String>> value) {
        this.result = value;
    }
    /**
     * Joins the second value of each pair between pipes, with a leading and a trailing pipe. For
     * example, [("a","1"), ("b","2")] gives "|1|2|", and an empty list gives "|". The empty string
     * comes back only if result was set to null.
     */
    public String toStringRespondValue() {
        String res = "";
        if (result != null) {
            res = "|";
            for (Pair<String, String> answ : result) {
                res += answ.second + "|";
            }
        }
        return res;
    }

    /**
     *  Constructors to inicialize the class parameters
     */
    public Command() {
        // This constructor leaves value, respond, type and description null.
        status = Status.READY;
        timeout = DEFAULT_TIMEOUT;
        result = new ArrayList<>();
    }
    /**
     * value stays null until setValue is called, so the command has no bytes to send yet.
     */
    public Command(FiscalBox.Type type, String description, int timeout) {
        this.type = type;
        this.description = description;
        this.timeout = timeout;
        status = Status.READY;
        result = new ArrayList<>();
    }
    public Command(FiscalBox.Type type, String description, int timeout, byte[] value) {
        this.type = type;
        this.description = description;
        // Stores the caller's array reference without copying it, so later changes to that array
        // show up in this command.
        this.value = value;
        this.timeout = timeout;
        this.status = Status.READY;
        result = new ArrayList<>();
    }
}
