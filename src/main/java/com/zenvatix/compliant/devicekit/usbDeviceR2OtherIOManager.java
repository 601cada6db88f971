package com.zenvatix.compliant.devicekit;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Utility class to read and write data from a USB device using bulk transfers.
 * <p/>
 * You can use the optional {@link Listener} to get notified about all data transfers.
 * <p/>
 * Below API level 18 the pending bytes are copied to a new array before calling
 * {@link UsbDeviceConnection#bulkTransfer(android.hardware.usb.UsbEndpoint, byte[], int, int)}.
 */
public class usbDeviceR2OtherIOManager {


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
    private static final int WRITE_WAIT_MILLIS = 4000;

    /**
     * Temps maxim en milisegons per intentar llegir
     */
    private static final int READ_WAIT_MILLIS = 200;

    /**
     * Activa el log de depuracio
     */
    private static final boolean DEBUG = true;

    //TAG usat per depuracio
    private static final String TAG = usbDeviceR2OtherIOManager.class.getSimpleName();

    //Buffer de lectura
    private final ByteBuffer mReadBuffer = ByteBuffer.allocate(BUFSIZ);

    //Buffer de escriptura
    private ByteArrayOutputStream mWriteBuffer = new ByteArrayOutputStream();

    /**
     * Enmagatzemem una instancia del endpoint de salida del dispositiu USB
     */
    private UsbEndpoint mEndpointToSendData;

    /**
     * Enmagatzemem una instancia del endpoint de entrada del dispositiu USB
     */
    private UsbEndpoint mEndpointToReceiveData;

    /**
     * Enmagatzemem una instancia de la interficie del dispositiu USB
     */
    private UsbInterface mIntF;

    /**
     * Instancia de la connexio del dispositiu USB
     */
    private UsbDeviceConnection mConnection;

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
     * @param EndpointToWriteData Endpoint per on enviem les dades al dispositiu
     * @param EndpointToReadData  Endpoint per on rebem les dades del dispositiu
     * @param exc                 Interficie USB
     * @param c                   Connexio USB
     * @param listener            Interficie per rebre notificacions
     */
    public usbDeviceR2OtherIOManager(UsbEndpoint EndpointToWriteData, UsbEndpoint EndpointToReadData, UsbInterface exc, UsbDeviceConnection c, Listener listener) {
        // The listener may be null. Every callback site checks for null before calling it.
        mEndpointToSendData = EndpointToWriteData;
        mEndpointToReceiveData = EndpointToReadData;
        mIntF = exc;
        mConnection = c;
        mListener = listener;
    }

    /**
     * Inicialitza la classe
     *
     * @param EndpointToWriteData Endpoint per on enviem les dades al dispositiu
     * @param EndpointToReadData  Endpoint per on rebem les dades del dispositiu
     * @param exc                 Interficie USB
     * @param c                   Connexio USB
     */
    public usbDeviceR2OtherIOManager(UsbEndpoint EndpointToWriteData, UsbEndpoint EndpointToReadData, UsbInterface exc, UsbDeviceConnection c) {
        // With no listener, data read from the device is still taken off the endpoint and then
        // dropped.
        this(EndpointToWriteData, EndpointToReadData, exc, c, null);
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
                // on run() or stop(). step() drains the buffer under the same lock.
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
        // This only changes the state. The run loop checks the state between steps, so a step
        // already in progress finishes first, including one waiting on a transfer timeout. While
        // run() is active, run() calls onStopped when it exits.
        if (mState == State.RUNNING) {
            mState = State.STOPPING;
            return;
        }
        mState = State.STOPPED;
        if (DEBUG) Log.i(TAG, "Stopped.");
        if (mListener != null) {
            mListener.onStopped(mIntF, mConnection);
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
            // A STOPPING manager is left as STOPPING, so the do-while below still performs exactly
            // one step and then exits.
            if (getState() == State.RUNNING) {
                throw new IllegalStateException("Already running.");
            } else if (mState == State.STOPPING) {

            } else {
                mState = State.RUNNING;
            }
        }

        if (DEBUG) Log.i(TAG, "Running ..");

        try {
            // At least one step always runs, whatever the state.
            do {
                step();
            } while (getState() == State.RUNNING);
            if (DEBUG) Log.i(TAG, "Stopping mState=" + getState());
        } catch (Exception e) {
            // Any exception from step() ends the loop, including one thrown by a listener
            // callback. It is reported through onRunError instead of being rethrown.
            Log.w(TAG, "Run ending due to exception: " + e.getMessage(), e);
            final Listener listener = getListener();
            if (listener != null) {
                listener.onRunError(e);
            }
        } finally {
            synchronized (this) {
                // Reached on normal exit and on error alike, so the manager always ends STOPPED
                // and run() can be called again.
                mState = State.STOPPED;
                if (DEBUG) Log.i(TAG, "Stopped.");
                if (mListener != null) {
                    mListener.onStopped(mIntF, mConnection);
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

        Log.v("step()", "step()");

        //Primer enviem les dades que tenim a la espera d'enviar-se
        synchronized (mWriteBuffer) {
            // Snapshot and reset happen under one lock, so bytes queued while this transfer runs
            // go to the next step, not this one.
            outBuff = mWriteBuffer.toByteArray();
            mWriteBuffer.reset();
        }
        // Writing has priority: a step that has data to send does no read.
        if (outBuff.length > 0) {
            if (DEBUG)
                Log.d(TAG, "Writing data len=" + outBuff.length);
            int PENDINGBYTES = outBuff.length;
            // Only negative results count as failures. Starting at 5 and looping while the count
            // is zero or more allows six failed transfers. Bytes still pending after that are not
            // put back in the write buffer.
            int MAX_RETRIES = 5;

            int BTR = 0;
            while (MAX_RETRIES >= 0 && PENDINGBYTES > 0) {

                // The bulkTransfer overload with an offset exists from API 18 on. Older releases
                // need the unsent tail copied into its own array.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // The offset is the count already sent: with 100 bytes and 60 accepted,
                    // PENDINGBYTES is 40 and the transfer starts at index 60.
                    BTR = mConnection.bulkTransfer(mEndpointToSendData, outBuff, outBuff.length - PENDINGBYTES, PENDINGBYTES, WRITE_WAIT_MILLIS);
                } else {
                    byte[] BUFFTOSEND = Arrays.copyOfRange(outBuff, outBuff.length - PENDINGBYTES, outBuff.length);
                    BTR = mConnection.bulkTransfer(mEndpointToSendData, BUFFTOSEND, PENDINGBYTES, WRITE_WAIT_MILLIS);
                }

                if (BTR < 0) {
                    MAX_RETRIES -= 1;
                } else {
                    PENDINGBYTES -= BTR;
                }

                if (DEBUG)
                    Log.d(TAG, "bulktransfer returned value: " + BTR);

            }
            if (PENDINGBYTES > 0) {
                throw new IOException("Bulk write failed, " + PENDINGBYTES + " bytes not sent");
            }


        } else if (mEndpointToReceiveData != null) {

            //Si no tenim dades a enviar, queuem la lectura
            int len = mConnection.bulkTransfer(mEndpointToReceiveData, mReadBuffer.array(), 64, READ_WAIT_MILLIS);
            // The read above fills at most 64 bytes at the start of the 4096-byte array and waits
            // up to READ_WAIT_MILLIS.
            if (len > 0) {
                if (DEBUG)
                    Log.d(TAG, "Read data len=" + len);
                final Listener listener = getListener();
                if (listener != null) {
                    final byte[] data = new byte[len];
                    // Writing through array() does not move the buffer position, so this copies
                    // from index 0.
                    mReadBuffer.get(data, 0, len);
                    listener.onNewData(data);
                }
                // get() advanced the position by len. Clearing puts it back at 0 so the next copy
                // starts at the front again.
                mReadBuffer.clear();
            }
        }else{
            // Nothing is transferred here, but the step still ends with onDataSent.
            Log.v("step()", "step() -> mEndpointToReceiveData IS NULL");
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
        void onDataSent(usbDeviceR2OtherIOManager self);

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
         * @param excception Interficie USB
         * @param connection Connexio USB
         */
        void onStopped(UsbInterface excception, UsbDeviceConnection connection);
    }

}
