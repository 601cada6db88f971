package com.belvinia.rs232lib.Peripherals.Ports;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Provides access to the serial port
 */
public class SerialPort implements SerialPortInterface {

    private static final String TAG = "SerialPort";

    /*
     * Native serial port library
     */
    static {
        System.loadLibrary("");
    }

    private File mDevice;
    private int mBaudRate;
    private int mDataBits;
    private int mParity;
    private int mStopBits;
    private int mFlowControl;
    private int mFlags;

    private FileDescriptor mFileDescriptor;
    private BufferedInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    /**
     * Constructor to open serial port with given parameters.
     *
     * @param device      Device to open. e.g "/dev/ttyS0"
     * @param baudrate    Baud rate
     * @param flags       Additional open flags
     * @param dataBits    Data bits
     * @param parity      Parity
     * @param stopBits    Stop bits
     * @param flowControl Flow control
     * @throws SecurityException Throws if have no permission to device
     * @throws IOException       Throws if other errors occurred
     */
    public SerialPort(
            final String device,
            final int baudrate,
            final int dataBits,
            final int parity,
            final int stopBits,
            final int flowControl,
            final int flags) throws SecurityException, IOException {

        mDevice = new File(device);

        mBaudRate = baudrate;
        mDataBits = dataBits;
        mParity = parity;
        mStopBits = stopBits;
        mFlowControl = flowControl;
        mFlags = flags;

        open();
    }

    /**
     * Open serial port
     *
     * @throws IOException Throws if other errors occurred
     */
    @Override
    public void open() throws IOException {
        // Check access permission
        if (!mDevice.canRead() || !mDevice.canWrite()) {
            try {
                /* Missing read/write permission, trying to chmod the file */
                final Process suProcess = Runtime.getRuntime().exec("/system/bin/su");
                final String cmd = "chmod 666 " + mDevice.getAbsolutePath() + "\n" + "exit\n";
                suProcess.getOutputStream().write(cmd.getBytes());
                suProcess.getOutputStream().flush();
                suProcess.getOutputStream().close();
                if ((suProcess.waitFor() != 0) || !mDevice.canRead() || !mDevice.canWrite()) {
                    throw new SecurityException();
                }
            } catch (final Exception e) {
                e.printStackTrace();
                throw new SecurityException();
            }
        }

        mFileDescriptor = openJni(mDevice.getAbsolutePath(), mBaudRate, mDataBits, mParity, mStopBits, mFlowControl, mFlags);

        if (mFileDescriptor == null) {
            Log.e(TAG, "native open returns null");
            throw new IOException();
        }
        mFileInputStream = new BufferedInputStream(new FileInputStream(mFileDescriptor));
        mFileOutputStream = new FileOutputStream(mFileDescriptor);
    }

    /**
     * Close serial port
     */
    @Override
    public void close() {
        closeJni();
    }

    @Override
    public void write(byte[] data) throws IOException {
        if (mFileOutputStream == null) {
            throw new IOException();
        }

        mFileOutputStream.write(data);
    }


    @Override
    public int read(byte[] buffer) throws IOException {
        if (mFileInputStream == null) {
            throw new IOException();
        }

        return mFileInputStream.read(buffer);
    }

    public BufferedInputStream getInputStream() {
        return mFileInputStream;
    }

    public FileOutputStream getOutputStream() {
        return mFileOutputStream;
    }

    /**
     * Native open serial port
     *
     * @param device      Device to open. e.g "/dev/ttyS0"
     * @param baudRate    Baudrate
     * @param dataBits    Data bits
     * @param parity      Parity
     * @param stopBits    Stop bits
     * @param flowControl Flow control
     * @param flags       Additonal parameter for open
     * @return FileDescriptor object reference
     */
    private native FileDescriptor openJni(
            final String device,
            final int baudRate,
            final int dataBits,
            final int parity,
            final int stopBits,
            final int flowControl,
            final int flags);

    /**
     * Close native serial port
     */
    public native void closeJni();
}
