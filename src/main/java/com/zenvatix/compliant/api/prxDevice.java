/*
 * Gives a device-independent handle to the CHDROID prx device. create builds the implementation
 * object, and the caller passes that same Object to open, the stream getters and close. Each of
 * these casts it to the chdroid class for CHDROID only, so it must be the object create returned.
 * For other devices, create and the getters return null, open returns false and close does
 * nothing.
 */
package com.zenvatix.compliant.api;

import com.zenvatix.siobase.common.pCompliant;

import java.io.InputStream;
import java.io.OutputStream;

public class prxDevice
{
	public Object create(pCompliant.InternalDeviceEnum iDevice)
	{
		Object iRes = null;

		switch (iDevice)
		{
			case CHDROID:
				iRes = new com.zenvatix.compliant.chdroid.prxDevice();
				break;
			default:
				break;
		}

		return iRes;
	}

	public boolean open(pCompliant.InternalDeviceEnum iDevice,Object theObject)
	{
		boolean iRes = false;

		switch (iDevice)
		{
			case CHDROID:
				// The device's own open result is returned unchanged, so false can mean either a
				// failed open or an unhandled device.
				iRes = ((com.zenvatix.compliant.chdroid.prxDevice)theObject).doOpen();
				break;
			default:
				break;
		}

		return iRes;
	}

	public void close(pCompliant.InternalDeviceEnum iDevice,Object theObject)
	{
		switch (iDevice)
		{
			case CHDROID:
				((com.zenvatix.compliant.chdroid.prxDevice)theObject).doClose();
				break;
			default:
				break;
		}
	}

	public InputStream getInputStream(pCompliant.InternalDeviceEnum iDevice,Object theObject)
	{
		InputStream iRes = null;

		switch (iDevice)
		{
			case CHDROID:
				iRes = ((com.zenvatix.compliant.chdroid.prxDevice)theObject).getInputStream();
				break;
			default:
				break;
		}

		return iRes;
	}

	public OutputStream getOutputStream(pCompliant.InternalDeviceEnum iDevice,Object theObject)
	{
		OutputStream iRes = null;

		switch (iDevice)
		{
			case CHDROID:
				iRes = ((com.zenvatix.compliant.chdroid.prxDevice)theObject).getOutputStream();
				break;
			default:
				break;
		}

		return iRes;
	}
}
