/*
 * Runs a Bluetooth RFCOMM client on its own thread. run() picks a bonded device that passes the
 * optional name and address filters, connects to it and then waits while isConnected stays true.
 * When the connection drops, it loops back and tries again. getClientSocket wraps the connected
 * socket in data streams and starts a ReadTask, which calls readClientSocket over and over to
 * queue received chunks for readData. sendData writes on the caller's thread. closeClient tears
 * down the streams and the reader and clears isConnected. interrupt() sets Closing before closing
 * sockets, so the loop stops instead of reconnecting.
 */
package com.obvolia;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class EndPointBTCliente extends Thread{
	
	/**
	 * Standard Serial Port Profile service UUID. EndPointBTServer listens on the same value, so
	 * both ends meet on it.
	 */
	private final static UUID UUID_RFCOMM_GENERIC = UUID
			.fromString("00001101-0000-1000-8000-00805f9b34fb");
	
	BluetoothAdapter bluetoothAdapter =null;
	BluetoothSocket clientChannel = null;
	BluetoothSocket mmSocket;
    private DataOutputStream sOut = null;
    private DataInputStream sIn = null;
    private ReadTask worker = null;
    /**
     * Each element is an exact-length copy of one read. The ReadTask thread fills it and readData
     * drains it.
     */
    private BlockingQueue<byte[]> readBuffer = null;
    private boolean isConnected=false;
    /**
     * Set only by interrupt(). run() checks it at the top of each connect attempt.
     */
    private boolean Closing=false;	
    private String deviceName;
    private String deviceAddress;
    
	/**
	 * A null name or address acts as a wildcard in the device match inside run().
	 */
	public EndPointBTCliente(String name, String address) {
		super();
		deviceName=name;
		deviceAddress=address;
		Closing=false;
		try {
			readBuffer = new LinkedBlockingQueue<byte[]>();
			// When this yields no adapter, run() returns at once and isPowerUp reports false.
			bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public boolean isConnected() {
		return isConnected;
	}
	public Boolean isPowerUp()
	{
		Boolean result=false;
		if(bluetoothAdapter!=null)
		{
			result=Boolean.valueOf(bluetoothAdapter.isEnabled());
		}
		return result;
	}
	
	@Override
	public void run() {
		BluetoothSocket tmp = null;
		this.setName("BT-Client-Thread");
		// The enabled state is checked once. If Bluetooth is off when the thread starts, it logs
		// and ends without retrying.
		if(bluetoothAdapter!=null)
		{
			if(bluetoothAdapter.isEnabled())
			{
				while(true)
				{
					if (Closing)
						return;
					Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
					mmSocket=null;
					BluetoothDevice mmDevice = null;
					if (pairedDevices != null && pairedDevices.size() > 0) {
						for (BluetoothDevice device : pairedDevices) {
							String dn = device.getName();
							String da = device.getAddress();
							int deviceState = device.getBondState();
							// A null filter matches any device and comparisons ignore case. The
							// first match in the bonded set's iteration order is used.
							if((deviceName==null || deviceName.equalsIgnoreCase(dn))&&(deviceAddress==null || deviceAddress.equalsIgnoreCase(da))&&(deviceState==BluetoothDevice.BOND_BONDED)) {
								Log.w(getClass().getSimpleName(), "Bluetooth device "  + deviceName);										
								mmDevice=device;
								break;
							}
						}
					}
					
					if(mmDevice!=null)
					{
						try {
							tmp = mmDevice.createRfcommSocketToServiceRecord(UUID_RFCOMM_GENERIC);
							mmSocket=tmp;
						} catch (IOException e) {
							mmSocket=null;
						}
					}
					
					// With no matching device or no socket, control skips to the one-second sleep
					// below before rescanning.
					if (mmSocket != null) {
			            try {		                	
			                // Connect to the remote device through the socket. This call blocks
			                // until it succeeds or throws an exception.
			                bluetoothAdapter.cancelDiscovery();	
			                mmSocket.connect();
			                 //Realiza las operaciones manejando el socket mmSocket.		
			                getClientSocket(mmSocket);	
			                // Polls once a second. closeClient, called after a failed read or
			                // write, clears isConnected and ends the wait; interrupting this
			                // thread also ends it.
			                while(true)
			                {
			                	if (!isConnected) break;
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									break;
								}		
			                }		                 
			            } catch (IOException connectException){
			                // Unable to connect; close the socket and retry		                	
		                	if(connectException.getMessage().equals("Service discovery failed"))
		                	{
		                    	// Discovery is restarted only for this exact message. The next
		                    	// attempt's cancelDiscovery stops it again before connect().
		                    	bluetoothAdapter.startDiscovery();		                		
		                	}
		                	connectException.printStackTrace();
			            } catch (Exception connectException){
			            	connectException.printStackTrace();
			            }
			            finally{
			            	// Runs after a dropped connection and after a failed connect alike, so
			            	// each retry builds a fresh socket.
			            	try {
								if(mmSocket!=null)
								{
					                mmSocket.close();
					                mmSocket=null;
								}
			            	} catch (IOException e) {
						        e.printStackTrace();
							}		            	
			            }
			            // Reconnects immediately, without the one-second pause used when no device
			            // was found.
			            continue;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}					
				}
			}
			else
			{
				Log.e(getClass().getSimpleName(),"Bluetooth adapter disabled");
			}
		}
	}

	/**
	 * Synchronized with sendData and closeClient, so a write never sees half-replaced streams.
	 * isConnected becomes true only after both streams open and the reader starts.
	 */
	public synchronized void getClientSocket(BluetoothSocket s) {
        try {
        	closeClient();
        	clientChannel = s;
            sIn = new DataInputStream(clientChannel.getInputStream());
            sOut = new DataOutputStream(clientChannel.getOutputStream());
            sOut.flush();
            if(worker!=null)
            {
            	worker.interrupt();
            	worker=null;
            }
            worker = new ReadTask(this);
            worker.start();
            isConnected=true;
        } catch (IOException e) {
        	e.printStackTrace();
        }					
	}

	@Override
	public void interrupt() {
		// Closing is set first so run() will not begin another attempt. Closing mmSocket aborts a
		// connect() that is still blocking.
		Closing=true;
		closeClient();
		try {
			if(mmSocket!=null)
			{
				mmSocket.close();
				mmSocket=null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		super.interrupt();
	}
        
    /**
     * Blocks for one read of up to 1024 bytes and returns the count. It returns -1 at end of
     * stream after closing the client, and 0 after an I/O failure. For example, 300 bytes arriving
     * make a 300-byte array in the queue and a return of 300.
     */
    public int readClientSocket()
    {
        int bytesLeidos=0;
    	byte[] buffer = new byte[1024];  // buffer store for the stream	            	
        if(sIn!=null)
        {            	            		

            try {
            	// No framing is applied. One chunk may hold part of a message or several messages.
            	bytesLeidos=sIn.read(buffer);	            		
                if(bytesLeidos<0)
                	closeClient();
                if(bytesLeidos>0)
                {            		
                	synchronized(readBuffer)
                	{
                		byte[] data = new byte[bytesLeidos];
                		System.arraycopy(buffer, 0, data, 0, bytesLeidos);
                		readBuffer.offer(data);
                		Log.i("protocol",String.format("BT cliente %d leidos", bytesLeidos));        		        
                	}
                }
            } catch (EOFException e) {
		        bytesLeidos=0;
				e.printStackTrace();
			}
	        catch (IOException e) {
		        bytesLeidos=0;
		        closeClient();
			}
        }
        
        return bytesLeidos;
    }
    
    /**
     * Does not block: returns the oldest chunk, or null when the queue is empty.
     */
    public byte[] readData()
    {
    	synchronized(readBuffer)
    	{
			return readBuffer.poll();
    	}
    }
    
    /**
     * Sends the first len bytes of buffer. Returns false when no client is open or the write
     * fails; a failed write also closes the client.
     */
    public synchronized boolean sendData(byte[] buffer, int len) {   	
        boolean result = false;
        if(sOut!=null)
        {
        	try {
				sOut.write(buffer,0,len);
				sOut.flush();
				result = true;
			} catch (IOException e) {
				closeClient();
				e.printStackTrace();
			}
        }
        return result;
    }
    
    /**
     * With no open channel it only clears isConnected, so it can run again after a teardown. The
     * channel is closed before the reader is interrupted, which ends a read blocked in that
     * thread.
     */
    public synchronized void closeClient() {
        try {
			if(clientChannel!=null)
			{
				clientChannel.close();
				if(worker!=null)
				{
					worker.interrupt();
					worker=null;
				}
				if(sIn!=null)
					sIn.close();
	            sIn=null;
				if(sOut!=null)
					sOut.close();
	            sOut = null;
	            clientChannel=null;
			}
            isConnected=false;
		} catch (IOException e) {
			e.printStackTrace();
		}	        
    }
    
    public class ReadTask extends Thread {
		private EndPointBTCliente mSocket;
		
	     public ReadTask(EndPointBTCliente s) {
	    	 mSocket=s;
    	}
		@Override
		public void run() {	    	  
			setName("BT rx Thread");	        
			try {
			    while(mSocket!=null)
			    {            	
				    // The thread ends on the first read that returns 0 or less, so each connection
				    // needs a new ReadTask.
				    if (mSocket.readClientSocket()<=0) break;
                    Thread.sleep(20);
			    }
			}
			catch (InterruptedException e) {							
			}
	    }
	}
}
