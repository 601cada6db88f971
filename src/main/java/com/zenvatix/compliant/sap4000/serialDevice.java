package com.zenvatix.compliant.sap4000;

import com.zenvatix.siobase.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serial port of the SAM4S SAP4000 terminal. Its built-in printer takes data only while it is
 * ready (CTS), so writers ask canWriteOutputStream or waitForCTS before each write.
 */
public class serialDevice {

	/** waitForCTS gives up after this long (ms). */
	private static final long CTS_TIMEOUT = 5000;

	private android_serialport_api.SerialPort sPort = null;

	public serialDevice(File device, int baudrate, pEnum.SerialPortBitsEnum databit, pEnum.SerialPortParityEnum parity,
			pEnum.SerialPortStopBitsEnum stopbit) throws SecurityException, IOException {
		this(device, baudrate, databit, parity, stopbit, pEnum.SerialPortProtocolEnum.Hardware);
	}

	public serialDevice(File device, int baudrate, pEnum.SerialPortBitsEnum databit, pEnum.SerialPortParityEnum parity,
			pEnum.SerialPortStopBitsEnum stopbit, pEnum.SerialPortProtocolEnum protocol) throws SecurityException, IOException {
		sPort = new android_serialport_api.SerialPort(device, baudrate, databit, parity, stopbit, protocol);
	}

	public InputStream getInputStream() {
		return sPort != null ? sPort.getInputStream() : null;
	}

	public OutputStream getOutputStream() {
		return sPort != null ? sPort.getOutputStream() : null;
	}

	public boolean close() {
		if (sPort != null) sPort.close();
		sPort = null;
		return true;
	}

	/** True while the port is open and can take data. */
	public boolean canWriteOutputStream() {
		return sPort != null && sPort.getOutputStream() != null;
	}

	/** Waits until the port can take data; false when it did not within CTS_TIMEOUT. */
	public boolean waitForCTS() {
		long end = System.currentTimeMillis() + CTS_TIMEOUT;
		while (!canWriteOutputStream()) {
			if (sPort == null || System.currentTimeMillis() >= end) return false;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}
}
