/*
 * Polls the /dev/dallas id on a background thread and exposes changes as an InputStream. Every 100
 * ms the thread reads the 8-byte id as a hex string and, when it differs from the last value seen,
 * appends its bytes to a 64-byte buffer that reading the stream drains. The output stream discards
 * everything. doOpen must run before the getters return streams, and doClose stops the thread.
 */
package com.zenvatix.compliant.chdroid;

import com.zenvatix.siobase.common.pBasics;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class prxDevice {

	private static final String DRIVER_PATH_DALLAS_ID = "/dev/dallas";

    private InputStream iST;
    private OutputStream oST;

    private static int deviceBufferCapacity = 64;
    private ByteBuffer deviceBuffer = ByteBuffer.allocate(deviceBufferCapacity);
    /**
     * Static, so it is shared by every instance and thread; a failed read stores an empty string
     * here, which makes the same id count as new when read again.
     */
    private static String LAST_VALUE_READED = null;

    public static String GetDallasIdStr() {
        String result = "";
        try {
            FileInputStream is = new FileInputStream(DRIVER_PATH_DALLAS_ID);
            if (is == null)
                throw new IOException("Can't read dallas id.");
            // Anything other than a full 8-byte read yields an empty string.
            byte[] dallasId = new byte[8];
            int len;
            try {
                len = is.read(dallasId, 0, dallasId.length);
            } finally {
                is.close();
            }
            if (len == 0)
                throw new IOException("Empty dallas id.");
            if (len != dallasId.length)
                throw new IOException("Error in reading dallas id.");
            result = pBasics.toHexString(dallasId);
        }catch (IOException exc2){
            result =  "";
        }
		return result;
	}

    private ReadThread mReadThread;

    private class ReadThread extends Thread {

        private boolean threadIsCancelled = false;
        public void CalcelThread(){
            threadIsCancelled = true;
        }

        @Override
        public void run() {
            super.run();

            while (!isInterrupted() && !threadIsCancelled ) {
                try {

                    String newread = GetDallasIdStr();
                    if( !pBasics.isEquals(newread,LAST_VALUE_READED)){
                        if (deviceBuffer != null) {
                            synchronized (deviceBuffer) {
                                // If the buffer has no room, put throws, the exception is
                                // swallowed below and the last value stays unchanged, so the id is
                                // offered again next poll.
                                deviceBuffer.put(newread.getBytes(), 0, newread.getBytes().length);
                            }
                        }
                        LAST_VALUE_READED = newread;
                    }

                } catch (Exception e) {
                }
                try { Thread.sleep(100); } catch (InterruptedException e) { }
            }
        }
    }

    public boolean doOpen() {
            // Define the InputStream
            iST = new InputStream() {
                @Override
                public int available() {
                	synchronized(deviceBuffer){
                		return deviceBuffer.position();
					}
                }
    			@Override
    			public int read(byte[] datos) throws IOException {
                	synchronized(deviceBuffer){
						// Copies all buffered bytes to the front of datos and clears the buffer,
						// so each id is delivered once; returns the byte count, 0 when nothing is
						// pending.
						int i = deviceBuffer.position();
						deviceBuffer.rewind();
						deviceBuffer.get(datos,0,i);
						deviceBuffer.clear();
    					return i;
    				}
    			}
    			@Override
    			public int read() throws IOException {
    				// Single-byte reads always return 0 and consume nothing.
    				return 0;
    			}
            };

            // Define the OutputStream
            oST = new OutputStream(){

				@Override
				public void write(int oneByte) throws IOException {}

				@Override
				public void write(byte[] buffer, int offset, int count) throws IOException {}

            };

			mReadThread = new ReadThread();
			mReadThread.start();	

		return true;
    }

    public void doClose() {
        if( mReadThread!=null ){
            // The flag is set before interrupting because the interrupt may land in sleep, whose
            // handler clears the interrupt status; the flag then ends the loop.
            mReadThread.CalcelThread();
            mReadThread.interrupt();
        }

    }

	public InputStream getInputStream() {
        return iST;
	}
	
	public OutputStream getOutputStream() {
        return oST;
	}

}
