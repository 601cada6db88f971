/*
 * Wraps one serial port behind a single class whose implementation is picked by the device model
 * enum. A constructor stores the enum and builds a model-specific serial object from the port file
 * and line settings. Each later call switches on the same enum, casts the stored Object back to
 * that class and forwards to it. The cast in every method must match the class the constructors
 * create for that enum, so a model added to one switch needs the same mapping in all of them, or
 * the cast throws ClassCastException. No separate open step reaches the wrapped object: open only
 * reports whether construction produced one.
 */
package com.zenvatix.compliant.api;

import android.content.Context;

import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class serialDevice {

	/**
	 * Model selector, fixed at construction; every instance method switches on it to choose the
	 * wrapped class.
	 */
	private pCompliant.InternalDeviceEnum iDevice;
	/**
	 * Model-specific serial object, typed as Object because its class differs per model; set once
	 * by a constructor and read by every other instance method.
	 */
	private Object internalReference;
	
	/**
	 * Builds the wrapped serial object for the model, passing the port file, baud rate, data bits,
	 * parity and stop bits unchanged; a SecurityException or IOException from that constructor
	 * propagates and no wrapper is created.
	 */
	public serialDevice(pCompliant.InternalDeviceEnum a_iDevice,File device, 
			int baudrate, pEnum.SerialPortBitsEnum databit, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbit) 
			throws SecurityException, IOException
	{
		iDevice = a_iDevice;
		
		switch(iDevice)
		{
			// The five EcoPlus and Dynamic models share one implementation class.
			case PosLab_EcoPlus_8Core:
			case Poslab_EcoPlus_A9:
			case Poslab_Dynamic_A9_10inch:
			case Poslab_Dynamic_A9_15inch:
			case Poslab_EcoPlus:
			{
				internalReference = new com.zenvatix.compliant.ecoplus.serialDevice(device,baudrate,databit,parity,stopbit);
			}
			break;
			case SAP4000:
			{
				internalReference = new com.zenvatix.compliant.sap4000.serialDevice(device,baudrate,databit,parity,stopbit);
			}
			break;
			case Citaq:
			case Citaq2I:
			{
				internalReference = new com.zenvatix.compliant.citaq.serialDevice(device,baudrate,databit,parity,stopbit);
			}
			break;		
			// SunmiT1 is built with the citaq class, so every later cast for SunmiT1 uses the
			// citaq type as well.
			case SunmiT1:
			{
				internalReference = new com.zenvatix.compliant.citaq.serialDevice(device,baudrate,databit,parity,stopbit);
			}
			break;			
			case Zonerich:
			{
				internalReference = new com.zenvatix.compliant.zonerich.serialDevice(device,baudrate,databit,parity,stopbit);
			}
			break;
			case CHDROID:
			{
				internalReference = new com.zenvatix.compliant.chdroid.serialDevice(device,baudrate,databit,parity,stopbit);
			}
			break;	
			// P2C and any model not listed both use the xxx implementation; a new enum value lands
			// in the default unless it is given its own case.
			case P2C:
			{
				internalReference = new com.zenvatix.compliant.xxx.serialDevice(device,baudrate,databit,parity,stopbit);
			}
			break;			
			default:
			{
				internalReference = new com.zenvatix.compliant.xxx.serialDevice(device,baudrate,databit,parity,stopbit);
			}
			break;
		}
	}
	
	/**
	 * Same model mapping as the six-argument constructor, but also hands the protocol setting to
	 * the ecoplus, sap4000, citaq and chdroid classes.
	 */
	public serialDevice(pCompliant.InternalDeviceEnum a_iDevice,File device, 
			int baudrate, pEnum.SerialPortBitsEnum databit, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbit,pEnum.SerialPortProtocolEnum protocol) 
			throws SecurityException, IOException
	{
		iDevice = a_iDevice;
		
		switch(iDevice)
		{
			case PosLab_EcoPlus_8Core:
			case Poslab_EcoPlus_A9:
			case Poslab_Dynamic_A9_10inch:
			case Poslab_Dynamic_A9_15inch:
			case Poslab_EcoPlus:
			{
				internalReference = new com.zenvatix.compliant.ecoplus.serialDevice(device,baudrate,databit,parity,stopbit,protocol);
			}
			break;
			case SAP4000:
			{
				internalReference = new com.zenvatix.compliant.sap4000.serialDevice(device,baudrate,databit,parity,stopbit,protocol);
			}
			break;
			case Citaq:
			case Citaq2I:
			{
				internalReference = new com.zenvatix.compliant.citaq.serialDevice(device,baudrate,databit,parity,stopbit,protocol);
			}
			break;		
			case SunmiT1:
			{
				internalReference = new com.zenvatix.compliant.citaq.serialDevice(device,baudrate,databit,parity,stopbit,protocol);
			}
			break;			
			case Zonerich:
			{
				// The zonerich class is built without protocol, so this setting has no effect for
				// Zonerich.
				internalReference = new com.zenvatix.compliant.zonerich.serialDevice(device,baudrate,databit,parity,stopbit);
			}
			break;
			case CHDROID:
			{
				internalReference = new com.zenvatix.compliant.chdroid.serialDevice(device,baudrate,databit,parity,stopbit,protocol);
			}
			break;	

			case P2C:
			{
				// P2C and the default also drop protocol and use the five-argument xxx
				// constructor.
				internalReference = new com.zenvatix.compliant.xxx.serialDevice(device,baudrate,databit,parity,stopbit);
			}
			break;			
				
			default:
			{
				internalReference = new com.zenvatix.compliant.xxx.serialDevice(device,baudrate,databit,parity,stopbit);
			}
			break;
		}
	}	
	
	/**
	 * Every branch does the same null check and nothing is forwarded. Because each constructor
	 * branch either assigns a newly created object or throws, this returns true for any
	 * constructed instance.
	 */
	public boolean open()
	{
		boolean res = true;
	
		switch(iDevice)
		{
			case PosLab_EcoPlus_8Core:	
			case Poslab_EcoPlus_A9:
			case Poslab_Dynamic_A9_10inch:
			case Poslab_Dynamic_A9_15inch:
			case Poslab_EcoPlus:
			{
				res = (internalReference != null);
			}
			break;	
			case SAP4000:
			{
				res = (internalReference != null);
			}
			break;			
			case Citaq:
			case Citaq2I:
			{
				res = (internalReference != null);
			}
			break;		
			case SunmiT1:
			{
				res = (internalReference != null);
			}
			break;			
			case Zonerich:
			{
				res  = (internalReference != null);
			}
			break;
			case CHDROID:
			{
				res  = (internalReference != null);
			}
			break;	
			case P2C:
			{
				res  = (internalReference != null);
			}
			break;		
			default:
			{
				res  = (internalReference != null);
			}
			break;
		}		
		
		return res;
		
	}
	
	/**
	 * Forwards close to the wrapped object and returns its result; false when there is no wrapped
	 * object or the wrapped close reports false.
	 */
	public boolean close()
	{
		boolean res = false;
		
		switch(iDevice)
		{
			case PosLab_EcoPlus_8Core:	
			case Poslab_EcoPlus_A9:
			case Poslab_Dynamic_A9_10inch:
			case Poslab_Dynamic_A9_15inch:
			case Poslab_EcoPlus:
			{
				if (internalReference != null)
				{
					// This cast must match the class built for these models in both constructors.
					com.zenvatix.compliant.ecoplus.serialDevice theDevice = (com.zenvatix.compliant.ecoplus.serialDevice)internalReference;
					res = theDevice.close();
				}
			}
			break;
			case SAP4000:
			{
				if (internalReference != null)
				{
					com.zenvatix.compliant.sap4000.serialDevice theDevice = (com.zenvatix.compliant.sap4000.serialDevice)internalReference;
					res = theDevice.close();
				}
			}
			break;			
			case Citaq:
			case Citaq2I:
			{
				if (internalReference != null)
				{
					com.zenvatix.compliant.citaq.serialDevice theDevice = (com.zenvatix.compliant.citaq.serialDevice)internalReference;
					res = theDevice.close();
				}
			}
			break;		
			case SunmiT1:
			{
				if (internalReference != null)
				{
					com.zenvatix.compliant.citaq.serialDevice theDevice = (com.zenvatix.compliant.citaq.serialDevice)internalReference;
					res = theDevice.close();
				}
			}
			break;			
			case Zonerich:
			{
				if (internalReference != null)
				{
					com.zenvatix.compliant.zonerich.serialDevice theDevice = (com.zenvatix.compliant.zonerich.serialDevice)internalReference;
					res  = theDevice.close();
				}
			}
			break;
			case CHDROID:
			{
				if (internalReference != null)
				{
					com.zenvatix.compliant.chdroid.serialDevice theDevice = (com.zenvatix.compliant.chdroid.serialDevice)internalReference;
					res  = theDevice.close();
				}
			}
			break;	
			case P2C:
			{
				if (internalReference != null)
				{
					com.zenvatix.compliant.xxx.serialDevice theDevice = (com.zenvatix.compliant.xxx.serialDevice)internalReference;
					res = theDevice.close();
				}
			}
			break;		
			default:
			{
				if (internalReference != null)
				{
					com.zenvatix.compliant.xxx.serialDevice theDevice = (com.zenvatix.compliant.xxx.serialDevice)internalReference;
					res = theDevice.close();
				}
			}
			break;
		}		
		
		return res;
	}
	
	/**
	 * Returns the wrapped object's input stream, or null if none was built; reads go to the stream
	 * the model class supplies.
	 */
	public InputStream getInputStream()
	{
		InputStream res = null;
		
		switch(iDevice)
		{
			case PosLab_EcoPlus_8Core:	
			case Poslab_EcoPlus_A9:
			case Poslab_Dynamic_A9_10inch:
			case Poslab_Dynamic_A9_15inch:
			case Poslab_EcoPlus:
			{
				if (internalReference != null)
				{
					com.zenvatix.compliant.ecoplus.serialDevice theDevice = (com.zenvatix.compliant.ecoplus.serialDevice)internalReference;
					res = theDevice.getInputStream();
				}
			}
			break;
			case SAP4000:
			{
				if (internalReference != null)
				{
					com.zenvatix.compliant.sap4000.serialDevice theDevice = (com.zenvatix.compliant.sap4000.serialDevice)internalReference;
					res = theDevice.getInputStream();
				}
			}
			break;			
			case Citaq:
			case Citaq2I:
			{
				if (internalReference != null)
				{
					com.zenvatix.compliant.citaq.serialDevice theDevice = (com.zenvatix.compliant.citaq.serialDevice)internalReference;
					res = theDevice.getInputStream();
				}
			}
			break;		
			case SunmiT1:
			{
				if (internalReference != null)
				{
					com.zenvatix.compliant.citaq.serialDevice theDevice = (com.zenvatix.compliant.citaq.serialDevice)internalReference;
					res = theDevice.getInputStream();
				}
			}
			break;			
			case Zonerich:
			{
				if (internalReference != null)
				{	
					com.zenvatix.compliant.zonerich.serialDevice theDevice = (com.zenvatix.compliant.zonerich.serialDevice)internalReference;
					res  = theDevice.getInputStream();
				}
			}
			break;
			case CHDROID:
			{
				if (internalReference != null)
				{	
					com.zenvatix.compliant.chdroid.serialDevice theDevice = (com.zenvatix.compliant.chdroid.serialDevice)internalReference;
					res  = theDevice.getInputStream();
				}
			}
			break;	
			case P2C:
			{
				if (internalReference != null)
				{
					com.zenvatix.compliant.xxx.serialDevice theDevice = (com.zenvatix.compliant.xxx.serialDevice)internalReference;
					res = theDevice.getInputStream();
				}
			}
			break;		
			default:
			{
				if (internalReference != null)
				{
					com.zenvatix.compliant.xxx.serialDevice theDevice = (com.zenvatix.compliant.xxx.serialDevice)internalReference;
					res = theDevice.getInputStream();
				}
			}
			break;
		}	
		
		return res;
	}

	/**
	 * Returns false for every model: no branch assigns res, and the SAP4000 branch only checks
	 * that a wrapped object exists.
	 */
	public boolean refreshOutputStream() {
		
		boolean res = false;
		
		switch(iDevice)
		{
			case SAP4000:
			{
				if (internalReference != null)
				{					
				}
			}
			break;			
			default:
			{
				
			}
			break;
		}	
		
		return res;
	}
	
	/**
	 * Returns the wrapped object's output stream, or null if none was built; writes go straight to
	 * the stream the model class supplies.
	 */
	public OutputStream getOutputStream()
	{
		OutputStream res = null;
		
		switch(iDevice)
		{
			case PosLab_EcoPlus_8Core:	
			case Poslab_EcoPlus_A9:
			case Poslab_Dynamic_A9_10inch:
			case Poslab_Dynamic_A9_15inch:
			case Poslab_EcoPlus:
			{
				if (internalReference != null)
				{
					com.zenvatix.compliant.ecoplus.serialDevice theDevice = (com.zenvatix.compliant.ecoplus.serialDevice)internalReference;
					res = theDevice.getOutputStream();
				}
			}
			break;
			case SAP4000:
			{
				if (internalReference != null)
				{
					com.zenvatix.compliant.sap4000.serialDevice theDevice = (com.zenvatix.compliant.sap4000.serialDevice)internalReference;
					res = theDevice.getOutputStream();
				}
			}
			break;			
			case Citaq:
			case Citaq2I:
			{
				if (internalReference != null)
				{					
					com.zenvatix.compliant.citaq.serialDevice theDevice = (com.zenvatix.compliant.citaq.serialDevice)internalReference;
					res  = theDevice.getOutputStream();
				}
			}
			break;		
			case SunmiT1:
			{
				if (internalReference != null)
				{					
					com.zenvatix.compliant.citaq.serialDevice theDevice = (com.zenvatix.compliant.citaq.serialDevice)internalReference;
					res  = theDevice.getOutputStream();
				}
			}
			break;			
			case Zonerich:
			{
				if (internalReference != null)
				{		
					com.zenvatix.compliant.zonerich.serialDevice theDevice = (com.zenvatix.compliant.zonerich.serialDevice)internalReference;
					res  = theDevice.getOutputStream();
				}
			}
			break;
			case CHDROID:
			{
				if (internalReference != null)
				{		
					com.zenvatix.compliant.chdroid.serialDevice theDevice = (com.zenvatix.compliant.chdroid.serialDevice)internalReference;
					res  = theDevice.getOutputStream();
				}
			}
			break;	
			case P2C:
			{
				if (internalReference != null)
				{
					com.zenvatix.compliant.xxx.serialDevice theDevice = (com.zenvatix.compliant.xxx.serialDevice)internalReference;
					res = theDevice.getOutputStream();
				}
			}
			break;		
			default:
			{
				if (internalReference != null)
				{
					com.zenvatix.compliant.xxx.serialDevice theDevice = (com.zenvatix.compliant.xxx.serialDevice)internalReference;
					res = theDevice.getOutputStream();
				}
			}
			break;
		}		
		
		return res;
	}	
	
	/**
	 * Lists candidate port paths for a model without building a device. EcoPlus, Dynamic, SAP4000,
	 * Citaq, Citaq2I, CHDROID and Zonerich return null; SunmiT1 and P2C return fixed paths; any
	 * other model asks the xxx class, which receives the context.
	 */
	public static String[] getDevices(pCompliant.InternalDeviceEnum a_iDevice, Context theContext)
	{	
		String[] res = null;
		pCompliant.InternalDeviceEnum iDevice = a_iDevice;
		
		switch(iDevice)
		{
			case PosLab_EcoPlus_8Core:
			case SAP4000:
			case Poslab_EcoPlus_A9:
			case Poslab_Dynamic_A9_10inch:
			case Poslab_Dynamic_A9_15inch:
			case Poslab_EcoPlus:
			{
				
			}
			break;
			case Citaq:
			case Citaq2I:
			{
				
			}
			break;		
			case SunmiT1:
			{
				// A single fixed port path is offered for SunmiT1.
				res = new String[]
						{
							"/dev/ttyHSL1"
						};	
			}
			break;			
			case CHDROID:
			{
			
			}
			break;
			case Zonerich:
			{
				
			}
			break;
			
			case P2C:
			{
				// P2C gets two fixed candidates, returned in this order.
				res = new String[]
					{
						"/dev/ttyS0",
						"/dev/ttyS3"
					};  				
			}
			break;
			
			default:
			{
				res = com.zenvatix.compliant.xxx.serialDevice.getDevices(theContext);
			}
			break;
		}

		return res;
	}
	
	/**
	 * True for every model except SAP4000, whose wrapped object decides; an SAP4000 instance with
	 * no wrapped object also yields true.
	 */
	public boolean canWriteOutputStream() {
		boolean res = true;
		
		switch(iDevice)
		{
			case SAP4000:
			{
				if (internalReference != null)
				{					
					com.zenvatix.compliant.sap4000.serialDevice theDevice = (com.zenvatix.compliant.sap4000.serialDevice)internalReference; 
					res = theDevice.canWriteOutputStream();
				}
			}
			break;			
			default:
			{
				
			}
			break;
		}	
		
		return res;
	}	
	
	/**
	 * Same pattern as canWriteOutputStream: only SAP4000 consults its wrapped object, and every
	 * other model returns true at once.
	 */
	public boolean waitForCTS() {
		boolean res = true;
		
		switch(iDevice)
		{
			case SAP4000:
			{
				if (internalReference != null)
				{					
					com.zenvatix.compliant.sap4000.serialDevice theDevice = (com.zenvatix.compliant.sap4000.serialDevice)internalReference; 
					res = theDevice.waitForCTS();
				}
			}
			break;			
			default:
			{
				
			}
			break;
		}	
		
		return res;
	}

	/**
	 * True for SunmiT1, Citaq2I and Citaq, the same three models whose sendToOutputStream forwards
	 * to the wrapped object; the result does not depend on whether that object exists.
	 */
	public boolean hasOwnSendPolicy() {
		boolean res = false;
		
		switch(iDevice)
		{				
			case SunmiT1:
			case Citaq2I:
			case Citaq:
			{
				res = true;
				
				if (internalReference != null)
				{					
					
				}
			}
			break;			
			default:
			{
				
			}
			break;
		}	
		
		return res;
	}
	
	/**
	 * For Citaq, Citaq2I and SunmiT1, forwards the stream, message and timeout to the citaq class
	 * and returns its result, letting its IOException or InterruptedException propagate. For any
	 * other model nothing is written and true is returned.
	 */
	public boolean sendToOutputStream(OutputStream s_outputStream, byte [] message,long timeoutinmillis) throws IOException, InterruptedException {
		boolean res = true;
		
		switch(iDevice)
		{				
			case Citaq:
			case Citaq2I:
			{
				res = true;
				
				if (internalReference != null)
				{					
					
					com.zenvatix.compliant.citaq.serialDevice theDevice = (com.zenvatix.compliant.citaq.serialDevice)internalReference; 
					res = theDevice.sendToOutputStream(s_outputStream,message,timeoutinmillis);
				}
				
			}
			break;		
			case SunmiT1:
			{
				res = true;
				
				if (internalReference != null)
				{									
					com.zenvatix.compliant.citaq.serialDevice theDevice = (com.zenvatix.compliant.citaq.serialDevice)internalReference; 
					res = theDevice.sendToOutputStream(s_outputStream,message,timeoutinmillis);
				}
				
			}
			break;	
			default:
			{
				
			}
			break;
		}	
		
		return res;
	}
	
}
