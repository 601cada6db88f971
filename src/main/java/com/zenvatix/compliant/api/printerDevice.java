/*
 * Routes printer operations to a model-specific printer class chosen by the device value. print
 * builds a new implementation per call and returns whether the device was handled. For CHDROID,
 * create returns an implementation object that the caller keeps and passes back to open,
 * getInputStream, getOutputStream and close. Those methods cast it, so it must come from create
 * with the same device value. For other devices, create returns null, open returns false and the
 * stream getters return null.
 */
package com.zenvatix.compliant.api;

import android.graphics.Bitmap;

import com.zenvatix.siobase.common.pCompliant;

import java.io.InputStream;
import java.io.OutputStream;

public class printerDevice
{
	public boolean print(pCompliant.InternalDeviceEnum iDevice,byte[] datos)
	{
		boolean iRes = true;

		switch (iDevice)
		{
			// Poslab_EcoPlus returns true without sending the data anywhere.
			case Poslab_EcoPlus :
				break;
			case CHDROID:
				(new com.zenvatix.compliant.chdroid.printerDevice()).print(datos);
				break;
			case CitaqV1:
				(new com.zenvatix.compliant.citaq.printerDevice()).print(pCompliant.InternalDeviceEnum.CitaqV1,datos);
				break;
			case SunmiT1:
				(new com.zenvatix.compliant.citaq.printerDevice()).print(pCompliant.InternalDeviceEnum.SunmiT1,datos);
				break;
			default:
				iRes = false;
				break;
		}

		return iRes;
	}

	public void sendImage(pCompliant.InternalDeviceEnum iDevice,Bitmap imagen)
	{
		switch (iDevice)
		{
			default:
				break;
		}
	}

	public void feed(pCompliant.InternalDeviceEnum iDevice)
	{
		switch (iDevice)
		{
			default :
				break;
		}
	}

	public Object create(pCompliant.InternalDeviceEnum iDevice)
	{
		Object iRes = null;

		switch (iDevice)
		{
			case CHDROID:
				iRes = new com.zenvatix.compliant.chdroid.printerDevice();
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
				iRes = ((com.zenvatix.compliant.chdroid.printerDevice)theObject).doOpen();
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
				((com.zenvatix.compliant.chdroid.printerDevice)theObject).doClose();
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
				iRes = ((com.zenvatix.compliant.chdroid.printerDevice)theObject).getInputStream();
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
				iRes = ((com.zenvatix.compliant.chdroid.printerDevice)theObject).getOutputStream();
				break;
			default:
				break;
		}

		return iRes;
	}
}
