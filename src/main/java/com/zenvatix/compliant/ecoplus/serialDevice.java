/*
 * Wraps one of two serial port classes behind a single API. Each constructor creates
 * android_serialport_api.SerialPort when pBasics reports an ECOPLUS66 or octa-core device, and
 * android.serialport.SerialPort otherwise. Every accessor repeats that same device test to cast
 * sPort back to its type. The device checks must therefore give the same answer for the whole life
 * of an instance, or the casts throw ClassCastException.
 */
package com.zenvatix.compliant.ecoplus;

import android.serialport.SerialPort;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class serialDevice {

	/**
	 * Typed as Object so that either port class fits. It is reached only through the casting
	 * accessors below.
	 */
	private Object sPort = null;

	/**
	 * On the android_serialport_api path, flow control is fixed at None. On the other path,
	 * XonXoff is used.
	 */
	public serialDevice(File device, int baudrate, pEnum.SerialPortBitsEnum databit, pEnum.SerialPortParityEnum parity,
			pEnum.SerialPortStopBitsEnum stopbit) throws SecurityException, IOException {

		if (pBasics.isECOPLUS66()||pBasics.isECOPLUSOCTACORE())
			sPort = new android_serialport_api.SerialPort(device, baudrate, databit, parity, stopbit,
					pEnum.SerialPortProtocolEnum.None);
		else
			sPort = new SerialPort(device, baudrate, databit, parity, stopbit,
					pEnum.SerialPortProtocolEnum.XonXoff);

	}

	/**
	 * The protocol argument only reaches the android.serialport path; the other path still gets
	 * None. A null protocol makes the log line throw NullPointerException after the port has
	 * already been opened.
	 */
	public serialDevice(File device, int baudrate, pEnum.SerialPortBitsEnum databit, pEnum.SerialPortParityEnum parity,
			pEnum.SerialPortStopBitsEnum stopbit, pEnum.SerialPortProtocolEnum protocol) throws SecurityException, IOException {

		if (pBasics.isECOPLUS66()||pBasics.isECOPLUSOCTACORE())
			sPort = new android_serialport_api.SerialPort(device, baudrate, databit, parity, stopbit,
					pEnum.SerialPortProtocolEnum.None);
		else
			sPort = new SerialPort(device, baudrate, databit, parity, stopbit, protocol);

		Log.d("SerialPort POSLAB", "Initialized with protocol information: " + protocol.value());
	}

	public InputStream getInputStream() {

		if (sPort != null)
			return pBasics.isECOPLUS66()||pBasics.isECOPLUSOCTACORE() ? ((android_serialport_api.SerialPort) sPort).getInputStream()
					: ((SerialPort) sPort).getInputStream();

		return null;
	}

	public OutputStream getOutputStream() {
		if (sPort != null)
			return pBasics.isECOPLUS66()||pBasics.isECOPLUSOCTACORE() ? ((android_serialport_api.SerialPort) sPort).getOutputStream()
					: ((SerialPort) sPort).getOutputStream();

		return null;
	}

	/**
	 * Returns true whether or not a port was held.
	 */
	public boolean close() {
		if (sPort != null) {
			if (pBasics.isECOPLUS66()||pBasics.isECOPLUSOCTACORE())
				((android_serialport_api.SerialPort) sPort).close();
			else
				((SerialPort) sPort).close();

		}
		return true;
	}
}
