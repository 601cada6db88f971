package com.belvinia.rs232lib.Peripherals;

/**
 * Base class for printer.
 */
public abstract class Printer {
    /**
     * Character height.
     * <p>
     * Either half, normal or double.
     */
    public enum TextHeight {HALF, NORMAL, DOUBLE}

    /**
     * Printer status.
     * <p>
     * Used to determine behaviour after each command.
     */
    public enum Status {DISCONNECTED, HEAD_UP, PAPER_END, ERROR, OK}

    /**
     * Listener interface.
     * <p>
     * Allows to perform call-back with printer status read by e.g. {@link Printer#initialize}.
     */
    public interface Listener {

        /**
         * Call-back notifying printer status.
         *
         * @param status Printer status enumerator
         */
        void onStatusRead(Status status);
    }

    Listener mListener = null;


    /**
     * Constructor with {@link Listener} to receive printer status change.
     *
     * @param listener Status listener
     */
    public Printer(Listener listener) {
        mListener = listener;
    }

    /**
     * Feed for n lines.
     *
     * @param lines Number of lines to feed
     */
    public abstract void feed(int lines);

    /**
     * Append text to the document.
     *
     * @param textHeight Text height for printed string
     * @param text       Text to print
     */
    public abstract void documentAppend(TextHeight textHeight, String text);

    /**
     * Start the document.
     */
    public abstract void documentStart();

    /**
     * Finish document - print out received strings.
     */
    public abstract void documentFinish();

    /**
     * Initialize the printer.
     */
    public abstract void initialize();

    /**
     * Recover from a printer error.
     */
    public abstract void recoverFromError();

}
