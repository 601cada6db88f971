/*
 * Wraps a SerialPort so callers need not manage opening. It stores device, config and flags at
 * construction and opens the port lazily on the first SendData or ReceiveData. An I/O error on a
 * write or read closes the port and drops the reference, so the next send or receive tries a fresh
 * open. ClearReceiveBuffer and ReceiveWithTimeout never open the port themselves and do nothing
 * while it is closed. Failures are not thrown: sends are dropped, and receives return the byte
 * count actually obtained.
 */
package com.belvinia.rs232lib.Peripherals.Ports;

import android.util.Log;

import java.io.IOException;

/**
 * Provides {@link SerialPort} interface for ESC protocol.
 */
public class SerialPortEsc {

    /**
     * Null means closed or never opened; only open and close change it.
     */
    private SerialPort mSerialPort = null;
    String mDevice;
    SerialPortConfig mConfig;
    int mFlags;
    /**
     * Constructs a ESC protocol capable serial port access on Android.
     *
     * @param device Device path or empty, missing string
     * @param config Serial port configuration
     * @param flags  Additional flags, specific to concrete implementation
     */
    public SerialPortEsc(String device, SerialPortConfig config, int flags)
    {
        // Nothing is opened here. config and its fields must be non-null, because open
        // dereferences them and catches only SecurityException and IOException.
        mDevice = device;
        mConfig = config;
        mFlags = flags;
    }

    /**
     * Sends data.
     *
     */
    public void SendData(byte[] data)
    {
        // If the open fails, mSerialPort stays null and this data is discarded without notice.
        if(mSerialPort == null)
            open();

        if(mSerialPort != null)
        {
            try
            {
                mSerialPort.write(data);
            }
            catch (IOException e)
            {
                // Resetting to closed makes the next send or receive attempt a reopen.
                close();
            }
        }
    }

    /**
     * Tries to receive data.
     *
     */
    public int ReceiveData(byte[] buffer)
    {
        if(mSerialPort == null)
            open();

        int len = 0;
        if(mSerialPort != null)
        {
            do
            {
                // For example, with a 10-byte buffer and 4 bytes already read, at most 6 more are
                // requested.
                int maxReadRemain = buffer.length - len;

                if(maxReadRemain <= 0)
                    break;

                byte[] temp = new byte[maxReadRemain];

                try
                {
                    int readLen = mSerialPort.read(temp);

                    // A zero-byte read is treated as no more data: the generic catch below returns
                    // the bytes gathered so far.
                    if(readLen == 0)
                        throw new Exception();

                    for(int i = 0; i < readLen; i++, len++)
                        buffer[len] = temp[i];
                }
                catch (IOException e)
                {
                    // The bytes received before the failure are still reported.
                    close();
                    return len;
                }
                catch(Exception e)
                {
                    return len;
                }

            }
            while(len < buffer.length);
        }

        return len;
    }

    /**
     * Receive buffer clearing.
     *
     * Reads until nothing is received, at most a fixed number of times.
     *
     */
    public void ClearReceiveBuffer()
    {
        // Bounds the loop so a port that keeps delivering data cannot block forever.
        final int MAX_TRIES = 100;

        if(mSerialPort != null)
        {
            try
            {
                // Bytes are read in 64-byte chunks and discarded.
                byte[] data = new byte[64];
                int dataLen = 0;
                int tries = 0;

                while(true)
                {
                    dataLen = mSerialPort.read(data);

                    if(dataLen == 0)
                        break;

                    // The log tag names the printer, since this loop gives up after 100 non-empty
                    // reads.
                    if(++tries >= MAX_TRIES)
                    {
                        Log.e("PrinterEsc.java", "Garbage from printer constantly received");
                        break;
                    }
                }
            }
            catch (IOException e)
            {
                close();
            }
        }
    }

    /**
     * Tries to receive data with timeout.
     *
     */
    public int ReceiveWithTimeout(byte[] buffer, int timeoutMs)
    {
        // The deadline is checked only after each read returns, so a blocking read can run past
        // it.
        final long timeMax = System.currentTimeMillis() + timeoutMs;

        int len = 0;
        // Returns 0 while the port is closed, because this method does not open it.
        if(mSerialPort != null)
        {
            do
            {
                int maxReadRemain = buffer.length - len;

                if(maxReadRemain <= 0)
                    break;

                byte[] temp = new byte[maxReadRemain];

                try
                {
                    // Unlike ReceiveData, a zero-byte read does not stop the loop; polling
                    // continues until the deadline passes or the buffer is full.
                    int readLen = mSerialPort.read(temp);

                    for(int i = 0; i < readLen; i++, len++)
                        buffer[len] = temp[i];
                }
                catch (IOException e)
                {
                    close();
                    break;
                }
            }
            while(System.currentTimeMillis() < timeMax && len < buffer.length);
        }

        return len;
    }


    private void open()
    {
        if(mSerialPort == null)
        {
            try
            {
                mSerialPort = new SerialPort(
                        mDevice,
                        mConfig.baudRate.getValue(),
                        mConfig.dataBits.getValue(),
                        mConfig.parity.getValue(),
                        mConfig.stopBits.getValue(),
                        mConfig.flowControl.getValue(),
                        mFlags
                );
                mSerialPort.open();
            }
            catch (SecurityException | IOException ignored)
            {
                // Any open failure leaves the port null, so callers treat it as closed and a later
                // send or receive retries.
                mSerialPort = null;
            }
        }
    }

    public void close()
    {
        if(mSerialPort != null)
        {
            // Clearing the reference makes a repeated close a no-op and lets the next send or
            // receive reopen.
            mSerialPort.close();
            mSerialPort = null;
        }
    }
}
