package com.zenvatix.compliant.sap4000;

import com.zenvatix.siobase.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The SAP4000's drawer hangs on its built-in printer: the drawer kick (ESC p 0 t1 t2) is sent
 * through the printer's serial port, opened and closed on every call.
 */
public class drawerDevice {

	/** The built-in printer's port. */
	public static final String PRINTER_PORT = "/dev/ttyS1";

	public void openDrawer() {
		try {
			serialDevice SDEV = new serialDevice(new File(PRINTER_PORT), 115200, pEnum.SerialPortBitsEnum.b_8, pEnum.SerialPortParityEnum.prt_None, pEnum.SerialPortStopBitsEnum.sb_1);
			try {
				OutputStream OST = SDEV.getOutputStream();
				if (OST != null && SDEV.waitForCTS()) {
					OST.write(new byte[]{(byte) 0x1B, (byte) 0x70, (byte) 0x00, (byte) 0x3C, (byte) 0xF0});
					OST.flush();
				}
			} finally {
				SDEV.close();
			}
		} catch (IOException | SecurityException e) {
			e.printStackTrace();
		}
	}
}
