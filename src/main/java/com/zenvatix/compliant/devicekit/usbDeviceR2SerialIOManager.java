package com.zenvatix.compliant.devicekit;

import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Utility class to read and write data from a USB serial device.
 * <p/>
 * You can use the optional {@link Listener} to get notified about all data transfers.
 */
public class usbDeviceR2SerialIOManager {


    //#####################################################################
//PRIVATE PROPERTIES
//#####################################################################

    /**
     * Tampany del buffer de transferencia amb el dispositiu
     */
    private static final int BUFSIZ = 4096;

    /**
     * Temps maxim en milisegons per intentar escriure
     */
    private static final int WRITE_WAIT_MILLIS = 40000;

    /**
     * Temps maxim en milisegons per intentar llegir
     */
    private static final int READ_WAIT_MILLIS = 200;

    /**
     * Activa el log de depuracio
     */
    private static final boolean DEBUG = true;

    //TAG usat per depuracio
    private static final String TAG = usbDeviceR2SerialIOManager.class.getSimpleName();

    //Buffer de lectura
    private final ByteBuffer mReadBuffer = ByteBuffer.allocate(BUFSIZ);

    //Buffer de escriptura
    private ByteArrayOutputStream mWriteBuffer = new ByteArrayOutputStream();

    /**
     * Enmagatzemem una instancia del port serie USB
     */
    private final UsbSerialPort mDriver;

    /**
     * Enmagatzema per informar certs esdeveniments
     */
    private Listener mListener;


    /**
     * Estat conegut del gestor
     */
    private State mState = State.NOTINITIATED;


//#####################################################################
//CONSTRUCTOR
//#####################################################################

    /**
     * Inicialitza la classe
     *
     * @param SERIAL   Instancia del serial controller que gestiona el interficie
     * @param listener Instancia del listener que reb notificacions de l'objecte
     */
    public usbDeviceR2SerialIOManager(UsbSerialPort SERIAL, Listener listener) {
        // The listener may be null. Every callback site checks for null before calling it.
        mDriver = SERIAL;
        mListener = listener;
    }

    /**
     * Inicialitza la classe
     *
     * @param SERIAL Instancia del serial controller que gestiona el interficie
     */
    public usbDeviceR2SerialIOManager(UsbSerialPort SERIAL) {
        // With no listener, data read from the port is still consumed and then dropped.
        this(SERIAL, null);
    }

//#####################################################################
//PUBLIC METHODS
//#####################################################################

    /**
     * Modifica l'instancia del asincron de gestio de lectura-escriptura
     *
     * @param listener Interficie de comunicacio generada amb esdeveniments importants.
     */
    public synchronized void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Retorna el listener actual
     */
    public synchronized Listener getListener() {
        return mListener;
    }

    /**
     * Afegeix dades al buffer d'escriptura; s'envien al dispositiu USB al seguent pas
     *
     * @param data Bytes a escriure
     */
    public void writeAsync(byte[] data) {
        {
            if (data != null) {
                // Writers lock only the write buffer, not this object, so queuing data never waits
                // on run() or stop().
                synchronized (mWriteBuffer) {
                    Log.v("writeAsync", "LEN OF DATA BEING WRITE ... " + data.length);
                    mWriteBuffer.write(data, 0, data.length);
                }
            }
        }
    }

    /**
     * Stops the I/O manager and notifies the listener
     */
    public synchronized void stop() {
        // This only changes the state. A step in progress finishes first, and run() calls
        // onStopped again when it exits.
        mState = State.STOPPED;
        if (DEBUG) Log.i(TAG, "Stopped.");
        if (mListener != null) {
            mListener.onStopped(mDriver);
        }
    }

    /**
     * Pregunta quin estat te el dispositiu
     *
     * @return estat actual
     */
    private synchronized State getState() {
        return mState;
    }


//#####################################################################
//RUN/STEP
//#####################################################################

    /**
     * Runs the sequential requests. 1) write data 2) read data
     */
    public void run() {
        synchronized (this) {
            // A STOPPING manager stays STOPPING, so the do-while below performs exactly one step
            // and then exits.
            if (getState() == State.RUNNING) {
                throw new IllegalStateException("Already running.");
            } else if (mState == State.STOPPING) {

            } else {
                mState = State.RUNNING;
            }
        }

        if (DEBUG) Log.i(TAG, "Running ..");

        try {
            do {
                step();
            } while (getState() == State.RUNNING);
            if (DEBUG) Log.i(TAG, "Stopping mState=" + getState());
        } catch (Exception e) {
            // Any exception from step() ends the loop, including one thrown by a listener
            // callback. It is reported through onRunError, not rethrown.
            Log.w(TAG, "Run ending due to exception: " + e.getMessage(), e);
            final Listener listener = getListener();
            if (listener != null) {
                listener.onRunError(e);
            }
        } finally {
            synchronized (this) {
                // Reached on normal exit and on error alike, so the manager always ends STOPPED
                // and can be run again.
                mState = State.STOPPED;
                if (DEBUG) Log.i(TAG, "Stopped.");
                if (mListener != null) {
                    mListener.onStopped(mDriver);
                }
            }
        }
    }

    private void forceStep() throws IOException {
        step();
    }

    /**
     * Realitza operacio de lectura/escriptura amb el dispositiu USB
     *
     * @throws IOException si falla la comunicacio
     */
    public void step() throws IOException {
        byte[] outBuff;

        //Primer enviem les dades que tenim a la espera d'enviar-se
        synchronized (mWriteBuffer) {
            // Snapshot and reset happen under one lock, so bytes queued during this write wait for
            // the next step.
            outBuff = mWriteBuffer.toByteArray();
            mWriteBuffer.reset();
        }
        // Writing has priority: a step with data to send does no read.
        if (outBuff.length > 0) {
            if (DEBUG)
                Log.d(TAG, "Writing data len=" + outBuff.length);
            int PENDINGBYTES = outBuff.length;
            // Only negative results count as failures. Starting at 5 and looping while the count
            // is zero or more allows six failed writes. Bytes still pending after that are not
            // queued again.
            int MAX_RETRIES = 5;

            int BTR = 0;
            while (MAX_RETRIES >= 0 && PENDINGBYTES > 0) {

                // Each call writes all of outBuff. The trimming below keeps outBuff equal to the
                // unsent bytes.
                BTR = mDriver.write(outBuff, WRITE_WAIT_MILLIS);

                if (BTR < 0) {
                    MAX_RETRIES -= 1;
                } else {
                    PENDINGBYTES -= BTR;
                }
                //Ens quedem nomes amb els bytes pendents d'enviar
                if (PENDINGBYTES > 0) {
                    // With 100 bytes and 60 written, PENDINGBYTES is 40 and outBuff becomes its
                    // last 40 bytes. A failed write leaves PENDINGBYTES unchanged, so this copies
                    // the same bytes.
                    outBuff = Arrays.copyOfRange(outBuff, outBuff.length - PENDINGBYTES, outBuff.length);
                }

                if (DEBUG)
                    Log.d(TAG, "mDriver.write returned value: " + BTR);

            }


        } else {

            //Si no tenim dades a enviar, queuem la lectura
            int len = 0;
            len = mDriver.read(mReadBuffer.array(), READ_WAIT_MILLIS);
            // Only a positive count reaches the listener. The read may fill up to the whole
            // 4096-byte array.
            if (len > 0) {
                if (DEBUG)
                    Log.d(TAG, "Read data len=" + len);
                final Listener listener = getListener();
                if (listener != null) {
                    final byte[] data = new byte[len];
                    // Reading into array() does not move the buffer position, so this copies from
                    // index 0.
                    mReadBuffer.get(data, 0, len);
                    listener.onNewData(data);
                }
                // get() advanced the position by len. Clearing resets it so the next copy starts
                // at the front.
                mReadBuffer.clear();
            }

        }
        // Sent after every step, also for steps that only read or moved no data.
        final Listener stepListener = getListener();
        if (stepListener != null) {
            stepListener.onDataSent(this);
        }


    }


//#####################################################################
//PRIVATE ENUMS
//#####################################################################

    /**
     * Lista d'estats interns que pot tenir el gestor
     */
    private enum State {
        NOTINITIATED,
        STOPPED,
        RUNNING,
        STOPPING
    }

//#####################################################################
//PUBLIC INTERGACE
//#####################################################################


    /**
     * Dissenyem la interficie a implementar per una nova classe que l'utilitzi
     */
    public interface Listener {
        /**
         * Menyatge generat al final de cada pas de lectura/escriptura
         *
         * @param self La propia classe pare
         */
        void onDataSent(usbDeviceR2SerialIOManager self);

        /**
         * Dades rebudes del dispositiu
         */
        void onNewData(byte[] data);

        /**
         * Quan el tractament ha tingut algun error a l'execucio
         *
         * @param e Excepcio
         */
        void onRunError(Exception e);

        /**
         * El port s'ha aturat
         *
         * @param dri Port serie USB
         */
        void onStopped(UsbSerialPort dri);
    }

}
