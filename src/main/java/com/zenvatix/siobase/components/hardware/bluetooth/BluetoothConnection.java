package com.zenvatix.siobase.components.hardware.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.zenvatix.siobase.components.hardware.bluetooth.BluetoothPort.BlueMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * One connection per remote device, kept in BluetoothPort.bConnections. Each new session starts a
 * ConnectThread to open the socket. That thread hands off to a ConnectedThread, which writes,
 * reads or just holds the streams according to BlueMode.
 */
public class BluetoothConnection {

	/**
	 * Elemento de la cola de escritura
	 */
	class wQueueItem{
	}
	
	public boolean connected = false;
	private ConnectThread cStart = null;
	private ConnectedThread cThread = null;
	public BluetoothDevice device;
	
	/**
	 * Only ever set to true. Once a connection has been used in read or stream_read_write mode,
	 * reconnect will act on it.
	 */
	public boolean ReadMode = false;
	
	public boolean is20orlower = false;
	
	private BluetoothDevice mmDevice;
	private BluetoothSocket mmSocket;
	public UUID DEFAULT_UUID;
	
	/**
	 * Contador de reintentos de conexion
	 */
	private int RCOUNT = 0;
	
	private BlueMode MODE;
	
	/**
	 * Resetting RCOUNT gives each call its own budget of three reconnect attempts from write.
	 */
	public void operate(BluetoothDevice dev,byte[] losbytes,BlueMode Mode){
		RCOUNT = 0;
		this.MODE = Mode;
		
		if (!connected){
			
			if ((Mode == BlueMode.read) || (Mode==BlueMode.stream_read_write)){
				ReadMode = true;
			}
			
			Log.d("Bluetooth.operate", "Entering connected = false");
			//La escritura queda bloqueado hasta que el socket cree el connected thread
			
			boolean permit = false;
			try {
				// Takes the single permit of the class-wide availablemain, so session starts
				// across all devices run one at a time. The permit comes back when writing
				// finishes, when reading starts, or when connecting fails. The wait is capped at
				// 15 seconds; the thread starts either way, and only a permit taken is released.
				permit = availablemain.tryAcquire(15,TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			cStart = new ConnectThread(dev,losbytes,Mode,permit);
			cStart.start();
		}else{
			
			if ((Mode == BlueMode.read) || (Mode==BlueMode.stream_read_write)){
				ReadMode = true;
			}
			
			Log.d("Bluetooth.operate", "Entering connected = true");
			// Reuses the open socket and the ConnectThread set by the first call. A new
			// ConnectedThread starts without taking availablemain.
			cStart.manageConnectedSocket(this.mmSocket,losbytes,Mode);
		}
	}
	
	/**
	 * Only connections used for reading are reopened; a write-only connection stays closed.
	 */
	public void reconnect(){
		if (this.ReadMode){
			cStart = new ConnectThread(device,null,BlueMode.read,false);
			cStart.start();
		}
	}

	protected void AddWriteQueue() {
		
	}
	
	/**
	 * Sincronizador para la escritura del socket
	 */
	private final static Semaphore availablemain = new Semaphore(BluetoothConnection.MAX_AVAILABLE, true);
	
	/**
	 * Declared after availablemain, yet read there as 1 because it is a compile-time constant. If
	 * it stopped being a constant, the semaphore would be built with 0 permits.
	 */
	private final static int MAX_AVAILABLE = 1;
	
	public void close(){
		if (cStart!=null){
			cStart.cancel();
		}
	}
	
	public BluetoothSocket getBluetoothSocket(){
		return mmSocket;
	}
	
	public OnBluetoothReceiveInfo onBluetoothReceiveInfo = null;
	/**
	 * StreamsSet is called in the ConnectedThread constructor without a null check, so the
	 * listener must be set before operate. The other callbacks are null-checked.
	 */
	public interface OnBluetoothReceiveInfo {
		/**
		 * Funcion que nos informara mediante este callback se se matara el thread de bt
		 * @return bytes a escribir en otra pasada, o null para cerrar
		 */
	    public byte[] MustClose();
		public void ReceivedInfo(byte[] info, int size);
		public void StreamsSet(InputStream mmInStream, OutputStream mmOutStream);
		public void SocketClosed();
	}

	
	private class ConnectThread extends Thread {
		byte[] losbytes;
		private BlueMode Mode;
		private final boolean permit;
		private final static int MAX_AVAILABLE = 0;
		private final Semaphore available = new Semaphore(ConnectThread.MAX_AVAILABLE, true);
		
		/**
		 * Builds the socket only; connecting happens in run. With no DEFAULT_UUID,
		 * createRfcommSocket or createInsecureRfcommSocket is called by reflection on fixed
		 * channel 1. Otherwise the channel is found through the UUID's service record. is20orlower
		 * picks the secure variants. Any failure leaves mmSocket null.
		 */
		@SuppressLint("NewApi")
		public ConnectThread(BluetoothDevice device,byte[] losbytes,BlueMode Mode,boolean permit) {
			this.permit = permit;
			// A discovery in progress slows connecting, so it is stopped first.
			BluetoothPort.mBluetoothAdapter.cancelDiscovery();
			
			BluetoothSocket tmp = null;
		    mmDevice = device;
		    
		    if (DEFAULT_UUID == null){
			    Method m;
			    m = null;
				try {
					if (is20orlower){
						m = device.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
					}else{
						m = device.getClass().getMethod("createInsecureRfcommSocket", new Class[] { int.class });	
					}
				} catch (SecurityException e1) {
					e1.printStackTrace();
				} catch (NoSuchMethodException e1) {
					e1.printStackTrace();
				}
				
	            try {
					tmp = (BluetoothSocket)m.invoke(device, Integer.valueOf(1));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }else{
		    	if (is20orlower){
				    try {
				            tmp = device.createRfcommSocketToServiceRecord(DEFAULT_UUID);
				    } catch (IOException e) {
				    	e.printStackTrace();
				    }
		    	}else{
				    try {
			            tmp = device.createInsecureRfcommSocketToServiceRecord(DEFAULT_UUID);
				    } catch (IOException e) {
				    	e.printStackTrace();
				    }
		    	}
		    }
		    		    
		    //Fijo el socket global tras formarlo
		    mmSocket = tmp;
		    
		    this.losbytes = losbytes;
			this.Mode = Mode;
		}
		
		/**
		 * Same socket creation as the constructor. It is needed because a socket closed after a
		 * failed connect cannot be connected again. It uses the connection's device field, not the
		 * device passed to the constructor.
		 */
		@SuppressLint("NewApi")
		private void RemakeSocket(){
			BluetoothPort.mBluetoothAdapter.cancelDiscovery();
			
			BluetoothSocket tmp = null;
		    mmDevice = device;
		    
		    Method m;
		    m = null;
		    if (DEFAULT_UUID == null){
			    try {
					if (is20orlower){
						m = device.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
					}else{
						m = device.getClass().getMethod("createInsecureRfcommSocket", new Class[] { int.class });	
					}
				} catch (SecurityException e1) {
					e1.printStackTrace();
				} catch (NoSuchMethodException e1) {
					e1.printStackTrace();
				}
				
	            try {
					tmp = (BluetoothSocket)m.invoke(device, Integer.valueOf(1));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }else{
		    	if (is20orlower){
				    try {
				            tmp = device.createRfcommSocketToServiceRecord(DEFAULT_UUID);
				    } catch (IOException e) {
				    	e.printStackTrace();
				    }
		    	}else{
				    try {
			            tmp = device.createInsecureRfcommSocketToServiceRecord(DEFAULT_UUID);
				    } catch (IOException e) {
				    	e.printStackTrace();
				    }
		    	}
		    }
		    		    
		    //Fijo el socket global tras formarlo
		    mmSocket = tmp;
		}
	 
		/**
		 * Up to 5 connect attempts, 1 second apart, each on a fresh socket. On success the
		 * ConnectedThread takes over and later returns the availablemain permit. After the fifth
		 * failure, the listener is told the socket closed and the permit is returned here.
		 */
		public void run() {
			Boolean correct = false;
			int maxretries = 5;
			while ((correct == false) && (maxretries > 0)){
				if (mmSocket == null){
					break;
				}
				try {
					// Connect the device through the socket. This will block
					// until it succeeds or throws an exception
					mmSocket.connect();
					connected = true;
					correct = true;
					
					Log.d("ConnectThread", "Before manageConnectedSocket");
					//Notificamos estamos conectados
					manageConnectedSocket(mmSocket );
					Log.d("ConnectThread", "After manageConnectedSocket");
					
				} catch (IOException connectException) {
					Log.d("ConnectThread", "error in Run() ... " + connectException.getMessage());
					// Unable to connect; close the socket and retry
					try {
						connected = false;
						mmSocket.close();
					} catch (IOException closeException) { }
					maxretries -= 1;
					
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					Log.d("ConnectThread", "Retry number ... " + (5-maxretries));
					RemakeSocket();
				}
			}
			
			if (correct == false){
				//NO HE CONSEGUIDO CONECTARME
				
				Log.v("BluetoothConnection", "Before btClosed cause correct==false");
				
				btClosed();
				if (permit) availablemain.release();
			}
		}
		
		public void manageConnectedSocket(BluetoothSocket socket){
			cThread = new ConnectedThread(socket,this.losbytes,this.Mode);
			cThread.permit = this.permit;
			cThread.setPriority(Thread.MIN_PRIORITY);
			cThread.start();
		}	
		
		public void manageConnectedSocket(BluetoothSocket socket,byte[] losbytes,BlueMode Mode){
		    //Hago que pase por aqui aunque este conectado para poder controlar el acceso a la cola
			cThread = new ConnectedThread(socket,losbytes,Mode);
			cThread.reusedSocket = true;
			cThread.setPriority(Thread.MIN_PRIORITY);
			cThread.start();
		}
	 
		/* Call this from the main activity to shutdown the connection */
		public void cancel() {
			try {
				connected = false;
				mmSocket.close();
			} catch (IOException e) { 
			}
				
		}
	}
	
	private void btClosed(){
		Log.i("BT", "Antes de enviar SOCKETCLOSED()");
    	if (BluetoothConnection.this.onBluetoothReceiveInfo!=null){
        	BluetoothConnection.this.onBluetoothReceiveInfo.SocketClosed();
        }    	
	}
	
	private class ConnectedThread extends Thread {
	    private final BluetoothSocket mmSocket;
	    private final InputStream mmInStream;
	    private final OutputStream mmOutStream;
	    private byte[] buffer; // buffer store for the stream
	    private byte[] losbytes;
	    private String pendingText = null;
	    private final BlueMode Mode;
	    private boolean reusedSocket = false;
	    private boolean permit = false;
	    private boolean handedOff = false;
	    private byte[] unsent = null;
		private final static int MAX_AVAILABLE = 0;
		private final Semaphore available = new Semaphore(ConnectedThread.MAX_AVAILABLE, true);

	    public ConnectedThread(BluetoothSocket socket,byte[] losbytes,BlueMode Mode) {
	    	
	    	// Read mode takes at most this many bytes per poll.
	    	this.buffer = new byte[4096];
	    	
	        mmSocket = socket;
	        InputStream tmpIn = null;
	        OutputStream tmpOut = null;
	 
	        // Get the input and output streams, using temp objects because
	        // member streams are final
	        try {
	            tmpIn = socket.getInputStream();
	            tmpOut = socket.getOutputStream();
	        } catch (IOException e) { }
	 
	        // Any stream that could not be obtained stays null.
	        mmInStream = tmpIn;
	        mmOutStream = tmpOut;
	        
	        //Fijo el valor de los socket que nos dan en el objeto que nos ha solicitado Bluetooth
	        onBluetoothReceiveInfo.StreamsSet(mmInStream,mmOutStream);
	        
	        this.losbytes = losbytes;
	        this.Mode = Mode;
	    }
	 
	    public void run() {		    		    	
	    	
	    	if (this.Mode == BlueMode.write){
	    		//WRITE ONLY MODE

	    		int SS;
	    		int BLOQ_MAX = 32;
	    		boolean ONEMOREPASS = true;
				while (ONEMOREPASS)						
				{
					ONEMOREPASS = true;
					
				    if (losbytes!=null){
				    	byte[] BTdes;
				    	// Sends losbytes in 32-byte blocks. For 70 bytes, bloq runs 0..2 with SS
				    	// 32, 32, 6. When the length is a multiple of 32, or zero, the last pass
				    	// has SS 0 and the check below skips it.
				    	for (int bloq=0;bloq<=(losbytes.length/BLOQ_MAX);bloq++){
				    		
				    		SS = losbytes.length - (bloq * BLOQ_MAX);
				    		
				    		if (SS > BLOQ_MAX){
				    			SS = BLOQ_MAX;
				    		}

				    		Log.i("BT", "Bytes to send ... " + SS);
				    		
				    		if (((bloq * BLOQ_MAX) < losbytes.length)){
				    			BTdes = Arrays.copyOfRange(losbytes, bloq*BLOQ_MAX, (bloq * BLOQ_MAX) + SS);
				    			unsent = Arrays.copyOfRange(losbytes, bloq*BLOQ_MAX, losbytes.length);
				    			write(BTdes);
				    			if (handedOff){
				    				cancel();
				    				return;
				    			}
				    		}
					    	
					    	// Pauses 40 ms after every full block; a short final block gets no
					    	// pause.
					    	if (SS == BLOQ_MAX){
		                        try {
		                        	Thread.sleep(40);
		                        } catch (InterruptedException e) {
		                            e.printStackTrace();
		                        }					    		
					    	}
				        }			    						
				    }
	
					if (onBluetoothReceiveInfo!=null){
						// The listener may supply more bytes to send over the same socket; null
						// ends the write session.
						byte[] rr = onBluetoothReceiveInfo.MustClose();
						if (rr == null){
							ONEMOREPASS = false;
						}else{
							losbytes = rr;
	                        ONEMOREPASS = true;
	                        continue;
	                    }										
	    		    }else{
	    		    	ONEMOREPASS = false;
	    		    }
	    		    		        
				}
	    		
	    	    // The write session ends in this order: flush, close the streams and socket, wait
	    	    // 1 second, report closure, then return the availablemain permit so the next
	    	    // operate can go on. A session on an already open socket reports closure after the flush
	    	    // and leaves the socket open.
	    	    try {	 	    
	    	    	Log.i("BT", "Hacemos el flush");
	    	    	mmOutStream.flush();
	    	    } catch (IOException e) {
	    	    	e.printStackTrace();
	    	    }
	    	    
	    	    if (reusedSocket){
	    	    	btClosed();
	    	    	return;
	    	    }
	    	    
	    	    try {
	    	    	Log.i("BT", "Socket cerrado");
	    	    	mmInStream.close();
	    	    	mmOutStream.close();	 
	    	    	mmSocket.close();   
	    	    } catch (IOException e) {
	    	    	e.printStackTrace();
	    	    }
	    	    
           		try {
        			Thread.sleep(1000);
        		} catch (InterruptedException e) {
        			e.printStackTrace();
        		}
           		
           		connected = false;
	    	    btClosed();
	    	    if (permit) availablemain.release();
	    	    
	    	}else{
	    		
	    		if (this.Mode == BlueMode.read){
	    			//READ ONLY
	    			
					pendingText = new String();
					
			    	//LIBERO la cola inicial
			    	if (permit) availablemain.release();
	    			
			    	// Runs until connected is cleared by cancel, Stop or BluetoothDisconnected; an
			    	// IOException also ends it.
			    	while(connected == true){
			    		
				        try {
				        	
				        	Arrays.fill(buffer, (byte)0);
	
				            // Reading only when bytes are available keeps read from blocking, so
				            // the loop can notice connected turning false.
				            if (mmInStream.available()>0)
				            {
				                int bytes = mmInStream.read(buffer);
				                
				                Log.v("BluetoothConnection", "READED VALUE FROM BLUETOOTH INPUT PORT");
				                
				                // The listener gets the shared buffer. Only its first bytes bytes
				                // are valid, and they are overwritten on the next read.
				                if ((bytes > 0) && (onBluetoothReceiveInfo!=null))
				                	onBluetoothReceiveInfo.ReceivedInfo(buffer, bytes);
				                
				            }
				            
				            // available starts with no permits, so acquire waits until the timer
				            // releases one after about 500 ms. This sets the poll interval.
				            Timer t = new Timer();
				            
				            //Release the semaphore after 500 ms
				            t.schedule(new TimerTask() {
				                @Override
				                public void run() {
				                    available.release();
				                }
				            }, 500);
				            
				            //Check for more data
				            try {
								available.acquire();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
				            
				        } catch (IOException e) {
				        	break;
				        }
				        
			    	}
	    		}
	    		
	    		if (this.Mode == BlueMode.stream_read_write){
	    			//STREAM READ/WRITE
	    			
					pendingText = new String();
					
			    	//LIBERO la cola inicial
			    	if (permit) availablemain.release();
	    			
			    	// The streams were handed out through StreamsSet. This thread only waits in
			    	// 500 ms steps until connected goes false.
			    	while(connected == true){
			    		
			            Timer t = new Timer();
			            //Release the semaphore after 500 ms
			            t.schedule(new TimerTask() {
			                @Override
			                public void run() {
			                    available.release();
			                }
			            }, 500);
			            
			            //Wait while still connected
			            try {
							available.acquire();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				            				        
			    	}
	    		}
	    		
    			// Both read modes report closure once their loop ends.
    			btClosed();
	    	}
	    }    
	        	

	 
	    /* Call this from the main activity to send data to the remote device */
	    public void write(byte[] bytes){
	        // Any failure here, null bytes included, starts a new ConnectThread with the bytes not
	        // yet sent, at most 3 times per operate call. After that the failure is only logged.
	        int SS;
	        try {
	        	SS = 0;
	        	if (bytes!=null){
	        		SS = bytes.length;
	        	}	        	
	            Log.d("BluetoothConnection", "Before write bytes ... " + SS);
	            mmOutStream.write(bytes);
	        } catch (Exception e) {
	            Log.d("BluetoothConnection", e.getMessage());
	            //Reintentamos la conexion hasta 3 veces
	            RCOUNT ++;
	            if (RCOUNT <= 3){
	            	handedOff = true;
	            	cStart = new ConnectThread(device,unsent != null ? unsent : bytes,MODE,permit);
    				cStart.start();
	            }
	        }
	    }
	 
	    /* Call this from the main activity to shutdown the connection */
	    public void cancel() {
	        try {
	            mmSocket.close();
	        } catch (IOException e) { }
	    }
	}
	
}
