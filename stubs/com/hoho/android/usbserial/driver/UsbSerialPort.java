// Stand-in for usb-serial-for-android (com.hoho.android.usbserial): one serial port of a USB
// device, opened on a UsbDeviceConnection.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public interface UsbSerialPort {

    int DATABITS_7 = 7;
    int DATABITS_8 = 8;

    int PARITY_NONE = 0;
    int PARITY_ODD = 1;
    int PARITY_EVEN = 2;

    int STOPBITS_1 = 1;
    int STOPBITS_2 = 2;
    int STOPBITS_1_5 = 3;

    UsbSerialDriver getDriver();

    void open(UsbDeviceConnection connection) throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    /** Bytes read into dest (0 when none came within timeoutMillis). */
    int read(byte[] dest, int timeoutMillis) throws IOException;

    /** Bytes written, or a negative value when the transfer failed. */
    int write(byte[] src, int timeoutMillis) throws IOException;

    void close() throws IOException;
}
