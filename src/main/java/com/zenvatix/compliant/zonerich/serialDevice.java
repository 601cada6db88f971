/*
 * Opens a serial device through SerialPortCitaq and exposes that port's input and output streams.
 * Callers construct it with a device file and baud rate, read and write through the two streams,
 * and then call close to release the port.
 */
package com.zenvatix.compliant.zonerich;

import android_serialport_api.SerialPortCitaq;

import com.zenvatix.siobase.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class serialDevice {

    private SerialPortCitaq sPort = null;

    public serialDevice(File device, int baudrate, pEnum.SerialPortBitsEnum dataBit, pEnum.SerialPortParityEnum parity,
            pEnum.SerialPortStopBitsEnum stopBits) throws SecurityException, IOException {

        if (device.getAbsolutePath().contains("S1"))
            sPort = new SerialPortCitaq(device, baudrate, 0, false);
        else
            sPort = new SerialPortCitaq(device, baudrate, 0, false);

    }

    public InputStream getInputStream() {
        return (sPort != null) ? sPort.getInputStream() : null;
    }

    public OutputStream getOutputStream() {
        return (sPort != null) ? sPort.getOutputStream() : null;
    }

    public boolean close() {
        if (sPort != null)
            sPort.close();
        // Always returns true, so the result says nothing about whether a port was actually open
        // or closed.
        return true;
    }

}
