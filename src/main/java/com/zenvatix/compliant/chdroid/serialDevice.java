/*
 * Wraps the library SerialPort, translating the enum settings into the integer codes its
 * constructor takes. The five-argument constructor defaults to hardware flow control, and both
 * stream getters hand out the port's own streams.
 */
package com.zenvatix.compliant.chdroid;

import com.belvinia.rs232lib.Peripherals.Ports.SerialPort;
import com.zenvatix.siobase.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("ucd")
public class serialDevice {

	private SerialPort sPort = null;
	
	public serialDevice(File device, int baudrate, pEnum.SerialPortBitsEnum databit, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbit) throws SecurityException, IOException {
		serialDeviceInternal(device, baudrate, databit, parity, stopbit, pEnum.SerialPortProtocolEnum.Hardware);
	}
	
	@SuppressWarnings("ucd")
	public serialDevice(File device, int baudrate, pEnum.SerialPortBitsEnum databit, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbit, pEnum.SerialPortProtocolEnum protocol) throws SecurityException, IOException {
		serialDeviceInternal(device, baudrate, databit, parity, stopbit, protocol);
	}

	public void serialDeviceInternal(File device, int baudrate, pEnum.SerialPortBitsEnum databit, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbit, pEnum.SerialPortProtocolEnum protocol) throws SecurityException, IOException {

		int DATABIT = 8;
		// Unlisted values keep the defaults set just above; a null enum makes the switch throw
		// NullPointerException.
		switch (databit) {
		case b_7:
			DATABIT = 7;
			break;
		case b_8:
			DATABIT = 8;
			break;
		}
		
		int PARITY = 0;
		// None maps to 1, Odd to 2 and Even to 3; any other parity value is sent as 0.
		switch (parity) {
		case prt_None:
			PARITY = 1;
			break;
		case prt_Even:
			PARITY = 3;
			break;
		case prt_Odd:
			PARITY = 2;
			break;
		}
		
		int STOPBIT = 1;
		// Only sb_2 yields 2; sb_0, sb_1 and sb_15 are all sent as one stop bit.
		switch (stopbit) {
		case sb_0:
			STOPBIT = 1;
			break;
		case sb_1:
			STOPBIT = 1;
			break;
		case sb_2:
			STOPBIT = 2;
			break;
		case sb_15:
			STOPBIT = 1;
			break;
		}
		
		int PROTOCOL = 0;
		// None and XonXoff both map to 1, Hardware to 2.
		switch (protocol) {
		case None:
			PROTOCOL = 1;
			break;
		case XonXoff:
			PROTOCOL = 1;
			break;
		case Hardware:
			PROTOCOL = 2;
			break;
		}

		sPort = new SerialPort(device.getAbsolutePath(),baudrate, DATABIT, PARITY, STOPBIT, PROTOCOL, 0);
		
	}

	public InputStream getInputStream() {
		return (sPort!=null) ? sPort.getInputStream() : null;
	}

	public OutputStream getOutputStream() {
		return (sPort!=null) ? sPort.getOutputStream() : null;
	}

	public boolean close() {
		// Always reports true, whether or not the port existed.
		if( sPort!=null ) sPort.close();
		return true;
	}

}
