package com.zenvatix.compliant.xxx;

import android.content.Context;

import com.zenvatix.siobase.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Serial port of a terminal with no vendor library of its own (and of P2C): the standard
 * android_serialport_api port on the given device file.
 */
public class serialDevice {

	/** Device-file name prefixes that are serial ports. */
	private static final String[] PORT_PREFIXES = {"ttyS", "ttyUSB", "ttyACM", "ttyGS", "ttyHSL", "ttymxc"};

	private android_serialport_api.SerialPort sPort = null;

	public serialDevice(File device, int baudrate, pEnum.SerialPortBitsEnum databit, pEnum.SerialPortParityEnum parity,
			pEnum.SerialPortStopBitsEnum stopbit) throws SecurityException, IOException {
		sPort = new android_serialport_api.SerialPort(device, baudrate, databit, parity, stopbit, pEnum.SerialPortProtocolEnum.None);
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

	/** The serial device files present in /dev, sorted by path. */
	public static String[] getDevices(Context theContext) {
		ArrayList<String> res = new ArrayList<String>();
		File[] files = new File("/dev").listFiles();
		if (files != null) {
			for (File f : files) {
				for (String prefix : PORT_PREFIXES) {
					if (f.getName().startsWith(prefix)) {
						res.add(f.getAbsolutePath());
						break;
					}
				}
			}
		}
		String[] out = res.toArray(new String[0]);
		Arrays.sort(out);
		return out;
	}
}
