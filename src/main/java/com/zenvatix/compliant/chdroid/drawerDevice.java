/*
 * Sends one fixed five-byte command over /dev/ttymxc4 (38400 baud, 8 data bits, no parity, one
 * stop bit, hardware flow control), opening the port just for this call.
 */
package com.zenvatix.compliant.chdroid;

import com.zenvatix.siobase.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class drawerDevice {

    public void openDrawer() {
        try {
            serialDevice SDEV = new serialDevice(new File("/dev/ttymxc4"), 38400, pEnum.SerialPortBitsEnum.b_8, pEnum.SerialPortParityEnum.prt_None, pEnum.SerialPortStopBitsEnum.sb_1);
            try {
                OutputStream OST = SDEV.getOutputStream();
                if (OST != null) {
                    OST.write(new byte[]{(byte)0x1B, (byte)0x70, (byte)0x00, (byte)0x3C, (byte)0xF0});
                    OST.flush();
                }
            } finally {
                // Closing in finally releases the port even when the write throws; the IOException
                // is then printed, not rethrown.
                SDEV.close();
            }
        } catch (IOException e) { e.printStackTrace(); }
    }
}
