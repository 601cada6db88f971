/*
 * Sends print data over /dev/ttymxc4 at 38400 baud, 8N1 with hardware flow control, the same port
 * and settings drawerDevice uses. print opens its own connection, replacing any left by doOpen,
 * writes the data in 48-byte blocks with retries and pauses, then closes it. doOpen, doClose and
 * the stream getters instead expose a connection that the caller drives.
 */
package com.zenvatix.compliant.chdroid;

import com.zenvatix.siobase.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class printerDevice {

    serialDevice SDEV;

    public void print(byte[] wrbuf) {
        try {
			if (SDEV != null)
				SDEV.close();
			SDEV = new serialDevice(new File("/dev/ttymxc4"), 38400, pEnum.SerialPortBitsEnum.b_8, pEnum.SerialPortParityEnum.prt_None, pEnum.SerialPortStopBitsEnum.sb_1);
            OutputStream OST = SDEV.getOutputStream();
            if (OST != null) {

                final int BLOQ_MAX = 48;
                // Blocks run from 0 to length/48, so 100 bytes go out as 48, 48 and 4 bytes.
                for (int bloq = 0; bloq <= (wrbuf.length / BLOQ_MAX); bloq++) {
                    int ss = wrbuf.length - (bloq * BLOQ_MAX);
                    if (ss > BLOQ_MAX)
                        ss = BLOQ_MAX;
                    byte[] BTdes = new byte[ss];
                    for (int i = 0; i < ss; i++) {
                        BTdes[i] = wrbuf[(bloq * BLOQ_MAX) + i];
                    }
                    // A failed write is retried up to 10 times, 10 ms apart; after the tenth
                    // failure the block is dropped and the next one is sent.
                    int RETRY = 10;
                    while (RETRY > 0) {
                        try {
                            OST.write(BTdes);
                            OST.flush();
                            RETRY = 0;
                        } catch (IOException exc) {
                            try { Thread.sleep(10); } catch (InterruptedException e) { exc.printStackTrace(); }
                            RETRY--;
                        }
                    }
                    try {Thread.sleep(30);} catch (InterruptedException e) { e.printStackTrace(); }
                }
            }
            SDEV.close();
        } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * Returns false when the port cannot be opened; the stream getters return null only before the
     * first open, since SDEV is never reset to null.
     */
    public boolean doOpen() {
		try {
			SDEV = new serialDevice(new File("/dev/ttymxc4"), 38400, pEnum.SerialPortBitsEnum.b_8, pEnum.SerialPortParityEnum.prt_None, pEnum.SerialPortStopBitsEnum.sb_1);
			return true;
		} catch (IOException e) {
		}
		return false;
    }

    public void doClose() {
        if( SDEV!=null )
            SDEV.close();
    }

	public InputStream getInputStream() {
        if( SDEV!=null )
		    return SDEV.getInputStream();
        return null;
	}

	public OutputStream getOutputStream() {
        if( SDEV!=null )
            return SDEV.getOutputStream();
        return null;
	}    
}
