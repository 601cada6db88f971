/*
 * Runs a Bluetooth RFCOMM server on its own thread. While the adapter is enabled, serverSocket()
 * listens on the serial-port UUID and accepts clients one after another. It keeps only clients
 * that pass the optional name and address filters. getClientSocket makes each kept client the
 * current one, opens its streams and starts a ReadTask that loops on readClientSocket to queue
 * chunks for readData. sendData writes to the current client. While the adapter is off, the
 * listening socket is closed and run() polls every 20 ms. interrupt() sets Closing and closes
 * every socket so blocking calls return.
 */
package com.obvolia;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class EndPointBTServer extends Thread{
	private static String Log_Tag = "PinpadService : ";
	/**
	 * Same serial-port UUID as EndPointBTCliente uses.
	 */
	private final static UUID UUID_RFCOMM_GENERIC = UUID
			.fromString("00001101-0000-1000-8000-00805f9b34fb");
	
	BluetoothAdapter bluetoothAdapter =null;
	BluetoothSocket currentClient = null;
	BluetoothServerSocket serverSocket = null;
    private DataOutputStream sOut = null;
    private DataInputStream sIn = null;
    private ReadTask worker = null;
    private BlockingQueue<byte[]> readBuffer = null;
    private boolean isConnected=false;
    private boolean Closing=false;
    private String deviceName;
    private String deviceAddress;

	public EndPointBTServer(String name, String address) {
		super();
		deviceName=name;
		deviceAddress=address;
		Closing=false;
		try {
			readBuffer = new LinkedBlockingQueue<byte[]>();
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
		// Without an adapter, run() ends immediately. Otherwise the inner loop only leaves through
		// the Closing return.
		while(bluetoothAdapter!=null){
			this.setName("BT-Server-Thread");
			while(true)
			{
				if (Closing)
					return;
				if(bluetoothAdapter.isEnabled())
				{
					// Blocks inside accept until the listening socket fails or is closed. It then
					// comes back here and listens again after 20 ms.
					serverSocket();
				}
				else
				{
					// Adapter off: the listening socket is dropped and is created again on a later
					// pass once the adapter is enabled.
					isConnected=false;
					if (serverSocket != null) {
						try {
							serverSocket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						serverSocket = null;
					}
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}	
			}
		}
	}

	void serverSocket()
	{
		BluetoothServerSocket tmp = null;
	    try {
	        // UUID_RFCOMM_GENERIC is the serial port UUID, also used by the client code
	        tmp = bluetoothAdapter.listenUsingRfcommWithServiceRecord("CM", UUID_RFCOMM_GENERIC);
	    } catch (IOException e) {
	        Log.e(Log_Tag, "listen() failed",e);
	    }
	    serverSocket=tmp;
	    if(tmp==null)
	    	Log.e(Log_Tag, "listen() failed");
	    else
	    {
	    	this.setName("BT Server Thread");
	    	try {
				while(true) {

					if (Closing)
						break;
					
				    // Blocks until a client connects. interrupt() closes serverSocket, which makes
				    // this throw and ends the accept loop.
				    BluetoothSocket socket = serverSocket.accept();
				    if (socket != null && !Closing) {			    
				    	// A client rejected by the filters is closed and the current client stays
				    	// in place.
				    	if(checkClientSocket(socket))
				        	getClientSocket(socket);
				    	else socket.close();		        
				    } 
				}		
			} catch (IOException e) {
				isConnected=false;
				e.printStackTrace();
			}		        
	    }		
	}
	
	/**
	 * The streams are only dereferenced, not closed here. Closing the socket makes a read pending
	 * in ReadTask fail.
	 */
	public synchronized void closeClient() {
        try {
			if(currentClient!=null)
			{			
	            currentClient.close();
				if(worker!=null)
				{
					worker.interrupt();
					worker=null;
				}
	            sIn=null;
	            sOut = null;
	            currentClient=null;
			}
            isConnected=false;
		} catch (IOException e) {
			e.printStackTrace();
		}	        
    }
	
	/**
	 * A null filter accepts any value and comparisons ignore case. For example, with a null name
	 * and an address set, only the address is compared.
	 */
	public boolean checkClientSocket(BluetoothSocket s)
	{

        boolean result =
				(((deviceName==null)||(deviceName.equalsIgnoreCase(s.getRemoteDevice().getName())))
						&&
                ((deviceAddress==null)||(s.getRemoteDevice().getAddress().equalsIgnoreCase(deviceAddress))));

		return result;

	}
	
	/**
	 * A new client replaces the current one. The old socket is closed and its reader interrupted
	 * before the new streams are opened.
	 */
	public synchronized void getClientSocket(BluetoothSocket s) {
        try {
        	if(currentClient!=null)
        	{
        		currentClient.close();
        		if(worker!=null)
        			worker.interrupt();
        		worker=null;
        	}
        	currentClient = s;			    
            sIn = new DataInputStream(currentClient.getInputStream());
            sOut = new DataOutputStream(currentClient.getOutputStream());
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
	public void interrupt() 
	{
		// Closing is set first so the accept loop and run() exit instead of listening again.
		Closing=true;
		if (currentClient != null)
		{
			try 
			{
				if (sOut!=null)
				  sOut.close();
				if (sIn!=null)
				  sIn.close();
				if (currentClient!=null)
    			  this.currentClient.close();
			}
			catch (IOException e)
			{
			}
			  
			this.sOut=null;
			this.sIn=null;
			this.currentClient=null;
		}
		if(worker != null)
		{
			worker.interrupt();
			worker=null;
		}
		isConnected=false;
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			serverSocket = null;
		}
		super.interrupt();
	}

    public class ReadTask extends Thread {
		private EndPointBTServer btSocket;
		
	    public ReadTask(EndPointBTServer s) {
	    	btSocket=s;
    	}
		
		@Override
		public void run() {	    	  
			  setName("BT rx Thread");	        
			  try {
			    // Stops only on interrupt. After closeClient clears sIn, each readClientSocket
			    // call returns 0 at once and the loop keeps polling every 20 ms.
			    while(!Thread.currentThread().isInterrupted() && btSocket!=null)
			    {            	
			      btSocket.readClientSocket();
				  Thread.sleep(20);
			    } 
			  }
			  catch (InterruptedException e) {							
			  }
			  setName("BT rx Thread finish");
	    }
	}  

    public int readClientSocket()
    {
        int bytesLeidos=0;
    	byte[] buffer = new byte[1024];  // buffer store for the stream	            	
        // A local copy is used so a concurrent client swap cannot change the stream in the middle
        // of this call.
        DataInputStream in = sIn;
        if(in!=null)
        {            	            		

            try {
            	bytesLeidos=in.read(buffer);
                if(bytesLeidos>0)
                {            		
                	synchronized(readBuffer)
                	{
                		byte[] data = new byte[bytesLeidos];
                		System.arraycopy(buffer, 0, data, 0, bytesLeidos);
                		readBuffer.offer(data);        		        
                	}
                }
            } catch (EOFException e) {
		        bytesLeidos=0;
				e.printStackTrace();
			}
	        catch (IOException e) {
		        bytesLeidos=0;
		        synchronized(this) {
		        	// Closes the client only if this stream is still current, so a failure on a
		        	// replaced connection does not drop the newer one.
		        	if(sIn==in)
		        		closeClient();
		        }
			}
        }
        
        return bytesLeidos;
    }
    
    /**
     * Does not block: returns the oldest queued chunk, or null when empty.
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
     * fails; a failed write drops the client.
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
}
