/*
 * Frames messages to and from a payment device over the streams held by ConnectThread. SendMPOS
 * puts a two-byte big-endian length in front of the payload, and that length counts the header
 * itself. ReadMPOS polls for that header, reads the rest of the frame and hands it to
 * MPOSResponse.Parse. Both depend on the static ConnectThread.isConnected flag, so a connection
 * must exist before either is called.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import android.bluetooth.BluetoothAdapter;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

public class MPOSCommunication extends Thread {

	public static final int LENGHT_OF_SIZE_HEADER = 2;
	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    private Socket mSocket = null;
    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
	
	public static boolean SendMPOS(byte[] data){
		boolean bResult = true;
		
		int nMessageSize = data.length + LENGHT_OF_SIZE_HEADER;
		byte[] sendBuff = new byte[nMessageSize];
		
        // The header counts itself: a 10-byte payload gives nMessageSize 12, sent as 0x00 then
        // 0x0C, and only the low 16 bits of the size are kept.
        sendBuff[0] = (byte)(nMessageSize>>8);
        sendBuff[1] = (byte)nMessageSize;
        System.arraycopy(data, 0, sendBuff, MPOSCommunication.LENGHT_OF_SIZE_HEADER, data.length);
        
        //send data 
        if (ConnectThread.isConnected) {
			//Create the streams
			try {
	            OutputStream tmpOut = ConnectThread.getOutputStream();
	            OutputStream outStream = tmpOut;
				// Header and payload go out in one write, and an IOException makes the method
				// return false instead of throwing.
				outStream.write(sendBuff);
	            outStream.flush(); 
			} catch (IOException e) {
				e.printStackTrace();
				bResult = false;
			}//try

		} else {
			Log.e("Error: ", "Data not send. Device not connected");
			bResult = false;
		}// IF

		return bResult;
	}
	
	public static String bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        // Masking maps the signed byte to 0 to 255, so byte 0xAB gives hexArray[10] and
	        // hexArray[11], that is "AB".
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}

	public static MPOSResponse ReadMPOS(int nTimeout){
		// A timeout of 0 means 30 seconds; the deadline counts from the start of waiting and is
		// not pushed back by bytes that arrive.
		if(nTimeout == 0)	nTimeout = 30*1000;

		//---------------DATA OBJECT--------------------------------------
		MPOSResponse response = null;
		//---------------------------------------------------------------
			
		if (ConnectThread.isConnected) {
			
			//Create the streams
		    InputStream tmpIn = null;
		    try {
		    	tmpIn = ConnectThread.getInputStream();
		    } catch (Exception e) { }
		    InputStream mInStream = tmpIn;

		    byte[] buffer = new byte[3*1024];
		    int totalByteReceived = 0;
		    long nLastTick = SystemClock.uptimeMillis() ;
		    Log.v("WAITING FOR RECEIVE DATA FROM D200","WAITING FOR RECEIVE DATA FROM D200");
			while (SystemClock.uptimeMillis() < nTimeout + nLastTick) {
				try {
					if(ConnectThread.isConnected) {
						if (mInStream.available() > 0) {
							//First we will read first two bytes from stream for to know how many bytes will come
							int receiveBytes = mInStream.read(buffer, totalByteReceived, LENGHT_OF_SIZE_HEADER - totalByteReceived);
							totalByteReceived += receiveBytes;

							Log.v("DATA RECEIVED FROM D200","Received: "+receiveBytes
									+ " and Total is: "
									+ totalByteReceived);

							if (totalByteReceived == LENGHT_OF_SIZE_HEADER) {
								//What is going to came
								String strHextData = bytesToHex(buffer);

								// The first two bytes read big-endian: 0x01 0x2C gives "012C",
								// that is 300 bytes including the two header bytes.
								String strMeaningHex = strHextData.substring(0, 4);

								int nWaitingBytes = Integer.parseInt(strMeaningHex, 16);
								if (nWaitingBytes < LENGHT_OF_SIZE_HEADER) {
									Log.e("Error: ", "Invalid message size received: " + nWaitingBytes);
									break;
								}
								// A frame larger than the 3 KB buffer grows the buffer to exactly
								// the frame size.
								if (nWaitingBytes > buffer.length) {
									buffer = Arrays.copyOf(buffer, nWaitingBytes);
								}
								// This loop is not bound by the timeout; it stops once the frame
								// is complete or read returns 0 or -1.
								do {
									receiveBytes = mInStream.read(buffer, totalByteReceived, nWaitingBytes - totalByteReceived);
									if (receiveBytes > 0) totalByteReceived += receiveBytes;
								} while (receiveBytes > 0 && totalByteReceived < nWaitingBytes);
								// Only a complete frame is parsed, starting just past the header;
								// otherwise response stays null, and either way reading ends here.
								if (totalByteReceived == nWaitingBytes)
									response = MPOSResponse.Parse(buffer, LENGHT_OF_SIZE_HEADER, totalByteReceived);
								break;
							}
						}
					}
					else
						break;
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
			Log.v("END RECEIVING DATA FROM D200","END RECEIVING DATA FROM D200");
		 } else {
			Log.e("Error: ", "Data not read. Device not connected");
		}
		
		return response;
	}

	public void cancel() {
		try {
			if (mSocket != null) mSocket.close();
		} catch (IOException e) { }
	}

}
