/*
 * Reads hardware identifiers from device files. The board id is read once, turned into lowercase
 * hex and cached in a static field, while the batch id is read afresh on every call. Both return
 * an empty string when reading fails.
 */
package com.zenvatix.compliant.chdroid;

import com.zenvatix.siobase.common.pBasics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;

public class motherbordDevice {

	private static final String DRIVER_PATH_BOARD_ID = "/dev/board_id";
	private static final String DRIVER_PATH_BATCH_ID = "/device/batch_id";
	/**
	 * Caches the first board-id result, including an empty string from a failed read, so a failure
	 * is never retried; only null means not yet read.
	 */
	private static String LAST_SERIAL_NUMBER = null;

	public static String GetBoardIdStr() {
		String result = "";
		if (LAST_SERIAL_NUMBER != null)
			result =  LAST_SERIAL_NUMBER;
		else {
			if (pBasics.isEMULATOR()){
				LAST_SERIAL_NUMBER = "ffffffffffffffff";
				result = LAST_SERIAL_NUMBER;
			}else{
				try{
					FileInputStream is = new FileInputStream(DRIVER_PATH_BOARD_ID);
					if (is == null)
						throw new IOException("Can't read board_id.");
					// Exactly 8 bytes must arrive in one read; a short read or end of file (len
					// -1) yields an empty string.
					byte[] boardId = new byte[8];
					int len;
					try {
						len = is.read(boardId, 0, boardId.length);
					} finally {
						is.close();
					}
					if (len == 0)
						throw new IOException("Empty board_id.");
					if (len != boardId.length)
						throw new IOException("Error in reading board_id.");
					result = bytesToHexStr(boardId);
				}catch (IOException exc2){
					result =  "";
				}
				LAST_SERIAL_NUMBER = result;
			}
		}
		return result;
	}

	public static String GetBatchIdStr() {
		String result = "";
		try {
			File file = new File(DRIVER_PATH_BATCH_ID);
			BufferedReader br = new BufferedReader(new FileReader(file));
			try {
				// Only the first line is returned; readLine gives null for an empty file, so the
				// result can be null.
				result = br.readLine();
			} finally {
				br.close();
			}
		}catch (IOException exc){
			result = "";
		}
		return result;
	}

    private static String bytesToHexStr(byte[] bytes) {
        final char[] hexArray = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for( int j = 0; j < bytes.length; j++ ) {
            // Masking keeps high bytes positive: (byte)0xA5 is -91 and becomes 165, giving 165>>>4
            // = 10 ('a') and 165&0x0F = 5, so "a5".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

}
