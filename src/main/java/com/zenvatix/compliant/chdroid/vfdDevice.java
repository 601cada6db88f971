/*
 * Drives a two-row display on /dev/ttymxc2 at 9600 baud. open sets the port and stream that
 * sendCommand writes to; every send is skipped while not opened, write errors are only printed,
 * and the send methods return true whatever happens. Column count and code page depend on the
 * numeric region in psCommon.CURRENT_REGION.
 */
package com.zenvatix.compliant.chdroid;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class vfdDevice {

    private serialDevice SDEV;
    private OutputStream OST;

	private boolean opened = false;
	public boolean isOpened(){return opened;}

	public boolean open() {
		boolean result = false;
		try {
			SDEV = new serialDevice(new File("/dev/ttymxc2"), 9600, pEnum.SerialPortBitsEnum.b_8, pEnum.SerialPortParityEnum.prt_None, pEnum.SerialPortStopBitsEnum.sb_1);
            OST = SDEV.getOutputStream();
			opened = true;
			result = true;
		} catch (IOException e) {
			opened = false;
			e.printStackTrace();
		}
		return result;
	}

	public boolean close() {
		if (isOpened()) {
			if (SDEV!=null)
				SDEV.close();
			opened = false;
		}
		return true;
	}

	public boolean sendCommand(byte[] command) {
		if ((isOpened()) && (OST != null)) {
			try {
				OST.write(command);
				OST.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public boolean sendClear() {
    	byte[] clear = new byte[1];
    	clear[0] = (byte)12;
		sendCommand(clear);
		// Clear, region code page, then clear again; for regions with no code page the middle send
		// writes an empty array.
		sendCommand(GetCHDCodePage());
		sendCommand(clear);
		return true;
	}

	public boolean sendSetPosition(int xCol, int yCol) {
		byte[] COMMAND_POSITION = {(byte)0x1F, (byte)0x24};
		// Each coordinate goes through its decimal string, so 5 becomes byte 5, but a value
		// outside -128..127 throws NumberFormatException, even while the display is closed.
		byte[] raw = {Byte.valueOf(String.valueOf(xCol)).byteValue(), Byte.valueOf(String.valueOf(yCol)).byteValue()};
        if (isOpened())
    		sendCommand(pBasics.concat(COMMAND_POSITION, raw));
		return true;
	}

	public static int getRows() {
        return 2;
	}
	
	public static int getCols() {return getNewCols();}

	private static int getNewCols() {
        int cols = 20;
		// Chinesse and Japanese language kinds get 18 columns; every other kind gets 20.
		switch (pBasics.getLanguageKindFromRegion(GetRegionFromProvider())) {
			case Chinesse:
			case Japanese:
				cols = 18;
			break;
		}
		return cols;
	}
	
    private byte[] GetCHDCodePage(){
    	int REGION = GetRegionFromProvider();
        byte[] result = new byte[0];
        switch (REGION) {
            case 21:
                result = new byte[]{(byte) 0x1B, (byte) 0x74, (byte) 0x07};
            break;
        }
        return result;
    }

    private static int GetRegionFromProvider() {
    	// Returns -1 when no region is set; a non-numeric value makes parseInt throw
    	// NumberFormatException.
    	return (!pBasics.isNotNullAndEmpty(psCommon.CURRENT_REGION)) ? -1 : Integer.parseInt(psCommon.CURRENT_REGION);
    }

}
