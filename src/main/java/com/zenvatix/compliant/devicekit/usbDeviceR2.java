/*
 * Bridges byte streams to a USB device chosen by decimal vendor and product IDs, talking either
 * through a usb-serial driver or through raw interface endpoints. Callers write into
 * getOutputStream, then call serveData, which finds the device and asks for permission; the
 * permission broadcast creates a ClientThread on a new thread. That thread opens the device, takes
 * one snapshot of the pending output bytes, hands it to an IO manager, and appends received bytes
 * to inputBuffer, which getInputStream drains. Events travel from the thread's listener to
 * onUsbListener, and the static mUsbManager must be set by init or serveData before a thread runs.
 */
package com.zenvatix.compliant.devicekit;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.HexDump;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class usbDeviceR2 {
	
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Thread running CTHREAD; replaced on every granted permission broadcast and never joined
	 * here.
	 */
	private Thread mThread =null;
	/**
	 * Latest ClientThread built by mUsbReceiver; close() terminates it, and it stays null until a
	 * permission grant arrives.
	 */
	private ClientThread CTHREAD =null;
	/**
	 * Static, so shared by all instances; init replaces the whole list rather than adding to it.
	 */
	private static List<DeviceEntry> mEntries = new ArrayList<>();
    /**
     * Used both for the PendingIntent given to requestPermission and for the receiver's
     * IntentFilter, so the two must match for the grant to be seen.
     */
    private static final String ACTION_USB_PERMISSION = "com.zenvatix.siodroid.USB_PERMISSION";	
    /**
     * Assigned by RefreshDeviceList and serveData; ClientThread.run calls openDevice on it, so it
     * must be set before a thread runs.
     */
    private static UsbManager mUsbManager;
    private static final String TAG = usbDeviceR2.class.getSimpleName();
    
    /**
     * Set by close; checked by mUsbReceiver so that a thread created after close is terminated
     * before it starts.
     */
    private boolean isTerminating = false;
    /**
     * Device passed to requestPermission; the receiver ignores permission broadcasts for any other
     * device.
     */
    private UsbDevice mRequestedDevice;
    /**
     * Taken from the File path in the constructor and parsed by serveData into two decimal IDs.
     */
    String deviceID;
    int VALUE_BAUDRATE; 
    pEnum.SerialPortBitsEnum VALUE_DATABIT;
    pEnum.SerialPortParityEnum VALUE_PARITY;
    pEnum.SerialPortStopBitsEnum  VALUE_STOPBIT;
    /**
     * Library constants derived in serveData; the ClientThread computes its own copies from the
     * VALUE_ fields.
     */
    int USB_VALUE_DATABIT;
    int USB_VALUE_PARITY;
    int USB_VALUE_STOPBIT;
    
    public static String getDeviceName( UsbDevice mdevice){
    	String RET = null;
    	return RET;
    }
    
	//LISTENER FOR CATCHING EVENTS
	public interface OnUsbListener {
		/**
		 * The error path inside ClientThread.run calls onError with code -1 and then onClosed;
		 * serveData reports a device it cannot find with code -2.
		 */
		public void onClosed();
		public void onDataSent(); 
		public void onError(int errorcode, String errortext); 
	}
	/**
	 * May be null; every call site checks it before use.
	 */
	public OnUsbListener onUsbListener;
	
	//LISTENER SETTER
	public void setOnUsbListener(OnUsbListener mlistener) {
		onUsbListener = mlistener;
	}   		

	/**
	 * Boxes each byte in order, e.g. {0x01, (byte)0xFF} becomes {1, -1}, so the values can be
	 * appended to the ArrayList<Byte> input buffer.
	 */
	private static Byte[] toObjects(byte[] bytesPrim) {
	    Byte[] bytes = new Byte[bytesPrim.length];
	    
	    int i = 0;
	    for (byte b : bytesPrim) bytes[i++] = b; //Autoboxing
	    
	    return bytes;
	}	
	
	// deviceID is expected as "VENDOR_ID/PRODUCT_ID"
	@SuppressLint("NewApi")
	public usbDeviceR2(File device, int baudrate, pEnum.SerialPortBitsEnum databit, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbit) throws SecurityException, IOException {
		// Only the path string is kept, so new File("1234/5678") gives deviceID "1234/5678";
		// nothing is opened here, serveData does the lookup.
		this.deviceID = device.getPath();
		this.VALUE_BAUDRATE = baudrate;
		this.VALUE_DATABIT = databit;
		this.VALUE_PARITY = parity;
		this.VALUE_STOPBIT = stopbit;
	}
	
    // class ClientThread that will manage the IO
	public static class ClientThread implements Runnable {
		
		/**
		 * Callback set handed in by the outer receiver, which forwards each call to onUsbListener.
		 */
		public interface OnUsbClientThreadListener {
			public void onClosed();
			public void onDataSent(); 
			public void onError(int errorcode, String errortext); 
		}
		
		public OnUsbClientThreadListener onUsbClientThreadListener;
		
		/**
		 * Volatile because Terminate is called from other threads; run reads it only once, at its
		 * start, so it prevents a run that has not begun but does not stop one in progress.
		 */
		private volatile boolean isTerminating = false;
		private final ExecutorService mExecutorInsideRunnable = Executors.newSingleThreadExecutor();
		UsbDevice device;
		
		int VALUE_BAUDRATE;
		pEnum.SerialPortBitsEnum VALUE_DATABIT;
		pEnum.SerialPortParityEnum VALUE_PARITY;
		pEnum.SerialPortStopBitsEnum VALUE_STOPBIT;
		int USB_VALUE_DATABIT;
		int USB_VALUE_PARITY;
		int USB_VALUE_STOPBIT;
				
		public void Terminate(){
			this.isTerminating = true;
		}
		
		/**
		 * Owner whose inputBuffer and outputBuffer the IO callbacks fill and drain.
		 */
		usbDeviceR2 outerClass;
		
		public ClientThread(UsbDevice mdevice, int VALUE_BAUDRATE, pEnum.SerialPortBitsEnum VALUE_DATABIT, pEnum.SerialPortParityEnum VALUE_PARITY, pEnum.SerialPortStopBitsEnum VALUE_STOPBIT, usbDeviceR2 mouterClass, OnUsbClientThreadListener listener) {
			
			this.device = mdevice;
			this.outerClass = mouterClass;
			this.onUsbClientThreadListener = listener;
			
			this.VALUE_BAUDRATE = VALUE_BAUDRATE;
			this.VALUE_DATABIT = VALUE_DATABIT;
			this.VALUE_PARITY = VALUE_PARITY;
			this.VALUE_STOPBIT = VALUE_STOPBIT;

		    // Maps the enum settings to usb-serial constants used by setParameters in the serial
		    // branch; values without a case fall back to 8 data bits, no parity and one stop bit.
		    // For example prt_Odd becomes PARITY_ODD, and both sb_0 and sb_1 give STOPBITS_1.
		    switch (VALUE_DATABIT) {
				case b_7:   USB_VALUE_DATABIT = UsbSerialPort.DATABITS_7; break;
				case b_8:   USB_VALUE_DATABIT = UsbSerialPort.DATABITS_8; break;	
				default:    USB_VALUE_DATABIT = UsbSerialPort.DATABITS_8; break;
		    }
		    
		    switch (VALUE_PARITY) {
				case prt_Even:   USB_VALUE_PARITY = UsbSerialPort.PARITY_EVEN; 	break;
				case prt_Odd:	 USB_VALUE_PARITY = UsbSerialPort.PARITY_ODD; 	break;	
				case prt_None:    USB_VALUE_PARITY = UsbSerialPort.PARITY_NONE; 	break;
				default:    USB_VALUE_PARITY = UsbSerialPort.PARITY_NONE; 	break;
		    }
		   	    
		    switch (VALUE_STOPBIT) {
				case sb_0:   USB_VALUE_STOPBIT = UsbSerialPort.STOPBITS_1;   	break;
				case sb_1:   USB_VALUE_STOPBIT = UsbSerialPort.STOPBITS_1; 		break;
				case sb_15:  USB_VALUE_STOPBIT = UsbSerialPort.STOPBITS_1_5; 	break;	
				case sb_2:   USB_VALUE_STOPBIT = UsbSerialPort.STOPBITS_2; 		break;
				default:     USB_VALUE_STOPBIT = UsbSerialPort.STOPBITS_1; 		break;
		    }
		    
		}		

		enum enumDeviceKind  {Serial, Other}
		
		/**
		 * Records which branch run took; set once per run.
		 */
		private enumDeviceKind mDeviceKind ;	

		public void openDevice(){ 
		}
		
		public void closeDevice(){
		}	
		
		/**
		 * Returns the driver of the first port the default prober finds, or null when the device
		 * is not recognised as serial; run uses null to choose the raw endpoint branch. The probe
		 * is run twice, once for the check and once for the ports.
		 */
		public UsbSerialDriver getSerialDriver(UsbDevice device){
			List<UsbSerialPort> USP = null;
			
			if (UsbSerialProber.getDefaultProber().probeDevice(device)!=null){
				USP = UsbSerialProber.getDefaultProber().probeDevice(device).getPorts();
			}
			UsbSerialDriver RET = null;
			if (USP!=null){
				RET = USP.get(0).getDriver();
			}
			return RET;
		}
		
		/**
		 * Returns the first interface whose class is HID, printer, CDC data or vendor specific, or
		 * null. The break inside the switch only leaves the switch; the check after it ends the
		 * loop once one is found, so with interfaces [mass storage, vendor specific, HID] the
		 * vendor specific one is chosen.
		 */
		@SuppressLint("NewApi")
		public UsbInterface getDeviceInterface(UsbDevice mDevice){
			
			UsbInterface intf = null;

			for (int i=0;i<mDevice.getInterfaceCount();i++){ 
				switch (mDevice.getInterface(i).getInterfaceClass()) {
					case UsbConstants.USB_CLASS_HID :     intf = mDevice.getInterface(i); break;	
					case UsbConstants.USB_CLASS_PRINTER : intf = mDevice.getInterface(i); break;
					case UsbConstants.USB_CLASS_CDC_DATA :    intf = mDevice.getInterface(i); break;
					case UsbConstants.USB_CLASS_VENDOR_SPEC : intf = mDevice.getInterface(i);  break;
				}		
				if (intf!=null) break;
			}
			
			return intf;
		}
		
		/**
		 * Finds the OUT endpoint on iDevice or, when iDevice is null, on the interface chosen by
		 * the same class search as getDeviceInterface. HID interfaces need an interrupt endpoint,
		 * all other classes a bulk one; null means none matched.
		 */
		@SuppressLint("NewApi")
		public UsbEndpoint getEndPointToSendData( UsbInterface iDevice, UsbDevice mDevice){
			
			UsbInterface intf = null;
			
			if (iDevice == null){
				for (int i=0;i<mDevice.getInterfaceCount();i++){ 
					switch (mDevice.getInterface(i).getInterfaceClass()) {
						case UsbConstants.USB_CLASS_HID :     intf = mDevice.getInterface(i); break;	
						case UsbConstants.USB_CLASS_PRINTER : intf = mDevice.getInterface(i); break;
						case UsbConstants.USB_CLASS_CDC_DATA :    intf = mDevice.getInterface(i); break;
						case UsbConstants.USB_CLASS_VENDOR_SPEC : intf = mDevice.getInterface(i);  break;
					}		
					if (intf!=null) break;
				}
			}else{
				intf = iDevice;
			}
			UsbEndpoint RET = null;
			if (intf !=null){
				// The loop does not break, so the last matching endpoint wins. On HID interfaces
				// only an OUT interrupt endpoint is taken.
				for (int n=0;n< intf.getEndpointCount(); n++){
					if (intf.getInterfaceClass()== UsbConstants.USB_CLASS_HID ){
						if ((intf.getEndpoint(n).getDirection() == UsbConstants.USB_DIR_OUT) && (intf.getEndpoint(n).getType() == UsbConstants.USB_ENDPOINT_XFER_INT)) RET = intf.getEndpoint(n);
					}else{
						if ((intf.getEndpoint(n).getDirection() == UsbConstants.USB_DIR_OUT) && (intf.getEndpoint(n).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)) RET = intf.getEndpoint(n);	
					}
				}
			}
			
			return RET;
		}
		
		/**
		 * Same interface choice as getEndPointToSendData, but takes the last IN bulk endpoint for
		 * every class, so an interface whose only IN endpoint is of interrupt type yields null.
		 */
		@SuppressLint("NewApi")
		public UsbEndpoint getEndPointToReceiveData( UsbInterface iDevice, UsbDevice mDevice){
			UsbInterface intf = null;
			
			if (iDevice == null){
				for (int i=0;i<mDevice.getInterfaceCount();i++){ 
					switch (mDevice.getInterface(i).getInterfaceClass()) {
						case UsbConstants.USB_CLASS_HID :     intf = mDevice.getInterface(i); break;	
						case UsbConstants.USB_CLASS_PRINTER : intf = mDevice.getInterface(i); break;
						case UsbConstants.USB_CLASS_CDC_DATA :    intf = mDevice.getInterface(i); break;
						case UsbConstants.USB_CLASS_VENDOR_SPEC : intf = mDevice.getInterface(i);  break;
					}		
					if (intf!=null) break;
				}
			}else{
				intf = iDevice;
			}
			UsbEndpoint RET = null;
			if (intf !=null){
				for (int n=0;n< intf.getEndpointCount(); n++){
					if ((intf.getEndpoint(n).getDirection() == UsbConstants.USB_DIR_IN) && (intf.getEndpoint(n).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)) RET = intf.getEndpoint(n);
				}
			}
			
			return RET;
		}	
		
		/**
		 * Performs one connect, send and receive cycle: probe for a serial driver, open the
		 * connection, configure it, hand the pending output to an IO manager and run it with step.
		 * Failures are reported as onError(-1) followed by onClosed.
		 */
		@SuppressLint("NewApi")
		public void run() {
			
			// The only point where Terminate has any effect.
			if (isTerminating) return;
			
			UsbSerialDriver serialDriver = getSerialDriver(this.device);
			
			if (serialDriver==null){
				
				this.mDeviceKind = enumDeviceKind.Other;
				
				UsbInterface intf = getDeviceInterface( this.device );
				
				UsbEndpoint usbEndpointToSendData    = getEndPointToSendData( intf , this.device );
				UsbEndpoint usbEndpointToReceiveData = getEndPointToReceiveData( intf , this.device );
				
				// One usable endpoint is enough to proceed; the other may be null and is passed to
				// the IO manager as is.
				if ((usbEndpointToSendData!=null) || ((usbEndpointToReceiveData!=null))){
					
					// Needs the permission granted through mUsbReceiver; a null connection ends
					// run without any callback.
					final UsbDeviceConnection m_conn = mUsbManager.openDevice(this.device);
					
					if (m_conn !=null){
						
						// baud rate divisor values for the vendor control request
						int value = 0;
						// Baud rates without a case leave value at 0, which is still sent.
						switch (VALUE_BAUDRATE) {
			            	case 300:    value = 10000; break;
			            	case 600:    value = 5000; break;
			            	case 1200:   value = 2500; break;
			            	case 2400:   value = 1250; break;
			            	case 4800:   value = 625; break;
			            	case 9600:   value = 16696; break;
			            	case 14400:  value = 32976; break;
			            	case 19200:  value = 32924; break;
			            	case 38400:  value = 49230; break;
		            		case 57600:  value = 52; break;
		            		case 115200: value = 26; break;
			            }
						
						// Vendor request 3 with the table value, no data stage and a 500 ms
						// timeout; its return value is not checked.
						m_conn.controlTransfer(UsbConstants.USB_TYPE_VENDOR | UsbConstants.USB_DIR_OUT, 3, value, 0, null, 0, 500);
						
						int FTDI_DEVICE_OUT_REQTYPE = UsbConstants.USB_TYPE_VENDOR | UsbConstants.USB_DIR_OUT;
						int SET_CONTROL_LINE_STATE = 2;
						int FTDI_SIO_DTR_DSR_HS = 0x200;
						
						// Vendor request 2 with value 0x200, sent before the interface is claimed.
						m_conn.controlTransfer(FTDI_DEVICE_OUT_REQTYPE,SET_CONTROL_LINE_STATE,(FTDI_SIO_DTR_DSR_HS), 0, null, 0, 500);
						
						// Claiming with force true makes Android detach any kernel driver bound to
						// the interface before this connection uses it.
						m_conn.claimInterface(intf, true);
						
			            usbDeviceR2OtherIOManager SIOM = new usbDeviceR2OtherIOManager(usbEndpointToSendData, usbEndpointToReceiveData, intf, m_conn, 
						
				            new usbDeviceR2OtherIOManager.Listener() {

			            	  @Override
			            	  public void onRunError(Exception e) {
			            	  }

			            	  @Override
			            	  public void onNewData(byte[] data) {
			            		  // Locks the same list that the input stream locks, so reads
			            		  // never see a half-appended chunk; bytes keep arrival order.
			            		  synchronized (outerClass.inputBuffer) {
			            			  Byte[] mData =toObjects(data);
			            			  for (Byte bb : mData) {
			            				  Log.v("SIOM","Listener ... readed value ... "+String.format("%02X ", bb));
			            				  outerClass.inputBuffer.add(bb);
			            			  }
			            		  }
			            	  }

							// Releases the claimed interface and closes the connection before
							// onClosed, so the device is free again when the caller hears of it.
							@Override
							public void onStopped(UsbInterface intf, UsbDeviceConnection connection) {
					    		  Log.v("SIOM","onStopped() called");
								  if (connection!=null){
									  Log.v("SIOM","onStopped() releasing interface");
									  boolean RET = connection.releaseInterface(intf);
									  if (RET) Log.v("SIOM","interface released successfull."); else Log.v("SIOM","interface released with errors.");
									  connection.close();
								  }
								  if (onUsbClientThreadListener!=null){
										Log.d("R2","Before onUsbClientThreadListener.onClosed()");
										onUsbClientThreadListener.onClosed();
								  }
							}

							// Here the caller is notified before stop is called; the serial branch
							// does the reverse.
							@Override
							public void onDataSent(usbDeviceR2OtherIOManager IOM) {
								if (onUsbClientThreadListener!=null){
								  Log.d("R2","Before onUsbClientThreadListener.onDataSent()");
								  onUsbClientThreadListener.onDataSent();
								}
								Log.v(TAG,"SIOM.stop() is about to be called ...");
                                IOM.stop();
							}

			            });
			            
			            // Takes a copy of everything written so far and empties the buffer under
			            // its lock, so bytes written after this point wait for the next serveData.
			            // Only this one snapshot is sent per run.
			            synchronized (outerClass.outputBuffer) {
			            	SIOM.writeAsync( outerClass.outputBuffer.toByteArray() );
			            	outerClass.outputBuffer.reset();
			            }
												
						try{
			            	// step is called once on this thread; stopping comes from onDataSent,
			            	// which calls IOM.stop.
			            	SIOM.step();
			            } catch (IOException e) {
							// On failure the connection is closed here instead of in onStopped.
							if (m_conn != null){
								try {
									m_conn.close();
								}catch(Exception ln){}
							}
							if (onUsbClientThreadListener!=null){
								  Log.d("R2","Before onUsbClientThreadListener.onError()");
								  onUsbClientThreadListener.onError(-1, e.getMessage() ); 
							}
							if (onUsbClientThreadListener!=null){
								  Log.d("R2","Before onUsbClientThreadListener.onClosed()");
								  onUsbClientThreadListener.onClosed();
							}
			            	e.printStackTrace();
			            }
											
					}
				}
				
			}else{
				
				this.mDeviceKind = enumDeviceKind.Serial;
				
				try {
					
					// The driver's device is the same device probed above; the connection opened
					// for it is handed to the port.
					final UsbDeviceConnection m_conn = mUsbManager.openDevice(serialDriver.getPorts().get(0).getDriver().getDevice());
					
					serialDriver.getPorts().get(0).open(m_conn);
			        // Uses the constants derived in the constructor; an IOException here or from
			        // open lands in the outer catch, which closes the port and reports -1.
			        serialDriver.getPorts().get(0).setParameters(VALUE_BAUDRATE, USB_VALUE_DATABIT, USB_VALUE_STOPBIT, USB_VALUE_PARITY);

		            usbDeviceR2SerialIOManager SIOM = new usbDeviceR2SerialIOManager(serialDriver.getPorts().get(0), 

		            new usbDeviceR2SerialIOManager.Listener() {

		            	  @Override
		            	  public void onRunError(Exception e) {
		            	  }

		            	  @Override
		            	  public void onNewData(byte[] data) {
		            		  synchronized (outerClass.inputBuffer) {
		            			  Byte[] mData =toObjects(data);
		            			  for (Byte bb : mData) {
		            				  outerClass.inputBuffer.add(bb);
		            			  }
		            		  }
		            	  }

						// Closes the port and, through finally, reports onClosed even when closing
						// throws.
						@Override
						public void onStopped(UsbSerialPort mdriver) {
							try {
								mdriver.close();
							} catch (IOException e) {
								e.printStackTrace();
							}finally{
								if (onUsbClientThreadListener!=null) onUsbClientThreadListener.onClosed();
							}
						}

						// Stops the manager first and only then tells the caller the data was
						// sent.
						@Override
						public void onDataSent(usbDeviceR2SerialIOManager IOM) {
							Log.v(TAG,"SIOM.stop() is about to be called ...");
							IOM.stop();
							if (onUsbClientThreadListener!=null) onUsbClientThreadListener.onDataSent();
						}

		            });
		            
		            // Same one-shot snapshot of outputBuffer as in the raw branch.
		            synchronized (outerClass.outputBuffer) {
		            	SIOM.writeAsync( outerClass.outputBuffer.toByteArray() );
		            	outerClass.outputBuffer.reset();
		            }
		            
		            try{
		            	SIOM.step();
		            } catch (IOException e) {
		            	// An error while closing the port is only printed; the message passed to
		            	// onError is still the one from step.
		            	try {
		            		serialDriver.getPorts().get(0).close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						if (onUsbClientThreadListener!=null) onUsbClientThreadListener.onError(-1, e.getMessage() );  
						if (onUsbClientThreadListener!=null) onUsbClientThreadListener.onClosed();
		            	e.printStackTrace();
		            }
				
				} catch (IOException e) {
					try {
						serialDriver.getPorts().get(0).close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					if (onUsbClientThreadListener!=null) onUsbClientThreadListener.onError(-1, e.getMessage() );
					if (onUsbClientThreadListener!=null) onUsbClientThreadListener.onClosed();
					e.printStackTrace();
				}
				
			}
			
		}
		
	}

	/**
	 * One row of the device list built by RefreshDeviceList; driver is null for devices the prober
	 * does not recognise, and name is the vendor and product label.
	 */
	public static class DeviceEntry {
	    public UsbDevice device;
	    public UsbSerialDriver driver;
	    public String name;
	    public String deviceName;

	    DeviceEntry(UsbDevice device, UsbSerialDriver driver, String name) {
	        this.device = device;
	        this.driver = driver;
	        this.name = name;
	        this.deviceName =  getDeviceName(device);
	    }
	}
	
	/**
	 * Returns an empty list when theContext is null or the API level is below 12; otherwise
	 * rebuilds the list, which also sets mUsbManager. The list itself is read through
	 * psCommon.context, so that must be set as well.
	 */
	public static List<DeviceEntry> init(Context theContext){
		
		if (theContext!=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
			
		  //Construct DeviceList
		  mEntries = usbDeviceR2.RefreshDeviceList();
		  return mEntries;

		}else{
			mEntries = new ArrayList<>();
			return mEntries;			
		}
		
	}
	
	/**
	 * Lists every attached device with a label: on API 21 and later the manufacturer and product
	 * name strings, earlier the IDs as hex, e.g. vendor id 0x1234 gives "Vendor 1234 Product ...".
	 */
	@SuppressLint("NewApi")
	private static List<DeviceEntry> RefreshDeviceList() {
	
        mUsbManager = (UsbManager) psCommon.context.getSystemService(Context.USB_SERVICE);	
		
		List<DeviceEntry> result = new ArrayList<>();
	    HashMap<String, UsbDevice> usbDeviceList = mUsbManager.getDeviceList();
	    for (UsbDevice device : usbDeviceList.values()) {
	        String usbString;
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        	usbString = String.format("Vendor %s Product %s", device.getManufacturerName(), device.getProductName() );
			}else{
				usbString = String.format("Vendor %s Product %s",
	                    HexDump.toHexString((short) device.getVendorId()),
                        HexDump.toHexString((short) device.getProductId()));				
			}
	        // Both branches add an entry; the driver is stored as null when probing finds none.
	        UsbSerialDriver drivers = UsbSerialProber.getDefaultProber().probeDevice(device);
	        if (drivers == null) {
	            result.add(new DeviceEntry( device, null, usbString));
	        } else {
				result.add(new DeviceEntry( device, drivers, usbString));
	        }
	    }
	    return result;
	}
	
	/**
	 * Handles the permission result: on a grant for mRequestedDevice it builds a ClientThread with
	 * this instance's settings, forwards its callbacks to onUsbListener and starts it on a new
	 * thread.
	 */
	@SuppressLint("NewApi")
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		
        	public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // Broadcasts for another device return early, leaving the receiver registered
                    // for the expected one.
                    if (device != null && !device.equals(mRequestedDevice)) return;
                    // A missing extra counts as denied.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if(device != null){
	                		CTHREAD = new usbDeviceR2.ClientThread( device , VALUE_BAUDRATE, VALUE_DATABIT, VALUE_PARITY, VALUE_STOPBIT, usbDeviceR2.this, new ClientThread.OnUsbClientThreadListener() {

	        			  @Override
	        			  public void onDataSent(){
	        	    			  if (onUsbListener != null)  onUsbListener.onDataSent();
	        			  }     	    			  

	        			  @Override
	        			  public void onClosed(){
	        	    			  if (onUsbListener != null)  onUsbListener.onClosed();
	        			  }

	        			  @Override
	        			  public void onError(int errorcode, String errortext){
	        	    			  if (onUsbListener != null)  onUsbListener.onError(errorcode, errortext);
	        			  }
	        			 
	        		  	});
	                		
	                		// If close ran before the grant, the thread is still created and
	                		// started but its run returns at once.
	                		if (isTerminating) {
	                			Log.v(TAG,"BroadcastReveicer->onReceive CTHREAD created and isTerminating == true");
	                			CTHREAD.Terminate();
	                		}else{
	                			Log.v(TAG,"BroadcastReveicer->onReceive CTHREAD created and isTerminating == false");	                			
	                		}
	                		
	                		mThread = new Thread(CTHREAD);
	    					mThread.start();
                        }else{
                        	Log.d(TAG, "device is null");
                        }
                   } else { 
                	   Log.d(TAG, "permission denied for device " + device);
                   }
                }
                // Unregisters after handling any permission broadcast for the requested device,
                // granted or denied, so one registration serves one request.
                psCommon.context.getApplicationContext().unregisterReceiver(mUsbReceiver);
            }
        
        }
	
    };	
    
	/**
	 * Holds bytes from getOutputStream until a ClientThread run takes and empties them; guarded by
	 * its own monitor.
	 */
	private ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
	/**
	 * Received bytes, oldest first; guarded by its own monitor and drained from index 0 by the
	 * input stream.
	 */
	private ArrayList<Byte> inputBuffer = new ArrayList<Byte>();	
        
    /**
     * Requests access to the configured device; the IO itself starts later on the permission
     * broadcast. Without psCommon.context or below API 12 it returns without doing anything or
     * calling back.
     */
    public void serveData() throws SecurityException, IOException{

		//region databits
		switch (VALUE_DATABIT) {
			case b_7:   USB_VALUE_DATABIT = UsbSerialPort.DATABITS_7; break;
			case b_8:   USB_VALUE_DATABIT = UsbSerialPort.DATABITS_8; break;	
			default:    USB_VALUE_DATABIT = UsbSerialPort.DATABITS_8; break;
		}
		
		switch (VALUE_PARITY) {
			case prt_Even:   USB_VALUE_PARITY = UsbSerialPort.PARITY_EVEN; 	break;
			case prt_Odd:	 USB_VALUE_PARITY = UsbSerialPort.PARITY_ODD; 	break;	
			case prt_None:    USB_VALUE_PARITY = UsbSerialPort.PARITY_NONE; 	break;
			default:    USB_VALUE_PARITY = UsbSerialPort.PARITY_NONE; 	break;
		}
		    	
		switch (VALUE_STOPBIT) {
			case sb_0:   USB_VALUE_STOPBIT = UsbSerialPort.STOPBITS_1;   	break;
			case sb_1:   USB_VALUE_STOPBIT = UsbSerialPort.STOPBITS_1; 		break;
			case sb_15:  USB_VALUE_STOPBIT = UsbSerialPort.STOPBITS_1_5; 	break;	
			case sb_2:   USB_VALUE_STOPBIT = UsbSerialPort.STOPBITS_2; 		break;
			default:     USB_VALUE_STOPBIT = UsbSerialPort.STOPBITS_1; 		break;
		}
		//endregion
		
		//region find device and request permission
		if (psCommon.context!=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){

			PendingIntent mPermissionIntent = PendingIntent.getBroadcast(psCommon.context, 0, new Intent(ACTION_USB_PERMISSION), 0);
			IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
			
			// The receiver is registered before requesting permission so that the grant broadcast
			// is caught. mUsbReceiver unregisters itself after each permission broadcast, so every
			// serveData call that requests permission registers it again.
            mUsbManager = (UsbManager) psCommon.context.getSystemService(Context.USB_SERVICE);
			
			HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
			
			// "1234/5678" splits into vendor 1234 and product 5678, both parsed as decimal; a
			// non-numeric part throws NumberFormatException out of serveData.
			String [] PARAMETERS = this.deviceID.split("\\/");
			if (PARAMETERS.length==2){
				int VENDOR_ID = Integer.parseInt(PARAMETERS[0]);
				int PRODUCT_ID = Integer.parseInt(PARAMETERS[1]);
				
				Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
				UsbDevice deviceUSB; 
				
				while(deviceIterator.hasNext()){
					deviceUSB = deviceIterator.next();
				    // The first device matching both IDs is chosen; registration and the
				    // permission request happen only then, and the method returns without an error
				    // callback.
				    if ((deviceUSB.getVendorId()==VENDOR_ID) && (deviceUSB.getProductId()==PRODUCT_ID)){
				    	mRequestedDevice = deviceUSB;
				    	psCommon.context.getApplicationContext().registerReceiver(mUsbReceiver, filter);
				    	mUsbManager.requestPermission(deviceUSB, mPermissionIntent);
						return;
				    }
				}
			}else{
				// A deviceID without exactly two parts also discards pending output before the
				// error is reported; a well-formed ID that matches no device keeps it.
				outputBuffer.reset();
			}
			
			// Reached when no attached device matches or the ID is malformed.
			if (onUsbListener!=null) onUsbListener.onError(-2, "DEVICE NOT FOUND");	
			
		}
		//endregion
	}      
      
    public InputStream getInputStream(){
	    	return iST;
	}    
    
    public OutputStream getOutputStream(){
	    	return oST;
    }

    private InputStream iST = new InputStream() {
        // Non-blocking: returns the oldest byte as 0 to 255, or -1 when nothing is buffered yet,
        // which here does not mean end of stream; available() tells the two apart. Removing index
        // 0 shifts the remaining bytes on each call.
        @Override
        public int read() throws IOException {
         	int RET = -1;
            synchronized (inputBuffer) {
             	if (inputBuffer.size() >= 1) {
                	RET = inputBuffer.get(0) & 0xFF;
                	inputBuffer.remove(0);
             	}
            }
            return RET;
        }
		// Count of bytes waiting in inputBuffer, read under the same lock as read().
		@Override
		public int available(){
			synchronized (inputBuffer) {
	         	return inputBuffer.size();
			}
		}
    };	 	
    
    private OutputStream oST = new OutputStream() {
        // Keeps only the low 8 bits, e.g. 0x1FF is stored as 0xFF; nothing is sent until a later
        // run takes the buffer.
        @Override
        public void write(int oneByte) throws IOException {
       		synchronized (outputBuffer) {
       			outputBuffer.write((byte) oneByte);
       		}
        }
    };     
    
	/**
	 * Marks this instance as terminating and flags the current ClientThread, if any, so only a run
	 * that has not yet begun is skipped; the result is always true.
	 */
	@SuppressLint("NewApi")
	public boolean close(){
			  
			  this.isTerminating = true;
			  if (CTHREAD!=null){
				  CTHREAD.Terminate();
				  Log.v(TAG,"close() called and CTHREAD is not null");
			  }else{
				  Log.v(TAG,"close() called and CTHREAD == null");
			  }
			  
			  return true;
			  
	}
	
}
