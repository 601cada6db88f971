/*
 * Wraps a USB serial link behind the same method set as the serial wrapper, but every switch has
 * only a default branch, so each model uses usbDeviceR2. The static Initialize returns the entries
 * that usbDeviceR2.init finds for a context. An instance holds one usbDeviceR2 built from a port
 * file and line settings and forwards close, the streams and data serving to it.
 */
package com.zenvatix.compliant.api;

import android.content.Context;

import com.zenvatix.compliant.devicekit.usbDeviceR2;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class usbDevice {

	private pCompliant.InternalDeviceEnum iDevice;
	/**
	 * A usbDeviceR2 once construction succeeds; getInternalReference hands it out uncast.
	 */
	private Object internalReference;
	
	public usbDevice(pCompliant.InternalDeviceEnum a_iDevice,File device, 
			int baudrate, pEnum.SerialPortBitsEnum databit, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbit) 
			throws SecurityException, IOException
	{
		iDevice = a_iDevice;
		
		switch(iDevice)
		{
			default:
			{
				internalReference = new usbDeviceR2(device,baudrate,databit,parity,stopbit);
			}
			break;
		}
		
	}

	/**
	 * True for any constructed instance, since the constructor either stores a new usbDeviceR2 or
	 * throws; nothing is forwarded.
	 */
	public boolean open()
	{
		boolean res = false;
		
		switch(iDevice)
		{
			default:
			{
				res = false;
				
				if (internalReference != null)
				{					
					res = true;					
				}
			}
			break;
		}	
		
		return res;
	}

	public boolean close()
	{
		boolean res = false;
		
		switch(iDevice)
		{
			default:
			{
				res = false;
				
				if (internalReference != null)
				{
					usbDeviceR2 theDevice = (usbDeviceR2)internalReference;
					res = theDevice.close();
				}
			}
			break;
		}	
		
		return res;
	}

	public InputStream getInputStream()
	{
		InputStream res = null;
		
		switch(iDevice)
		{
			default:
			{				
				if (internalReference != null)
				{
					usbDeviceR2 theDevice = (usbDeviceR2)internalReference;
					res = theDevice.getInputStream();
				}
			}
			break;
		}	
		
		return res;
	}

	public Object getInternalReference() {
		
		return internalReference;
		
	}
	
	public OutputStream getOutputStream()
	{
		OutputStream res = null;
		
		switch(iDevice)
		{
			default:
			{
				if (internalReference != null)
				{
					usbDeviceR2 theDevice = (usbDeviceR2)internalReference;
					res = theDevice.getOutputStream();
				}
			}
			break;
		}		
		
		return res;
	}
	
	/**
	 * Runs usbDeviceR2.serveData; an IOException is printed and swallowed, so the caller gets no
	 * signal that serving failed.
	 */
	public void ServeData()
	{
		switch(iDevice)
		{
			default:
			{
				if (internalReference != null)
				{
					usbDeviceR2 theDevice = (usbDeviceR2)internalReference;
					try
					{
						theDevice.serveData();
					} 
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			break;
		}		
	}

	/**
	 * The model enum is switched on, but every value reaches usbDeviceR2.init with the given
	 * context.
	 */
	public static List<usbDeviceR2.DeviceEntry> Initialize(pCompliant.InternalDeviceEnum a_iDevice, Context theContext)
	{
		List<usbDeviceR2.DeviceEntry> res = null;
		
		pCompliant.InternalDeviceEnum iDevice = a_iDevice;
		
		switch(iDevice)
		{
			default:
			{
				res = usbDeviceR2.init(theContext);				
			}
			break;
		}			
		
		return res;
	}	
}
