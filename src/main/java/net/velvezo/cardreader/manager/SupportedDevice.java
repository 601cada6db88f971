/*
 * One row of the SupportedDevices table: a numeric id, an enum value, a display label, and whether
 * the row counts as a hardware device. The fields are package-private, so only this package reads
 * them.
 */
package net.velvezo.cardreader.manager;

public class SupportedDevice 
{
	boolean isDevice;
	int identifier;
	CardReaderDevice deviceValue;
	String description;
	
	public SupportedDevice(int id, CardReaderDevice value, String descrip, boolean isdevice)
	{
		identifier = id;
		deviceValue = value;
		description = descrip;
		isDevice = isdevice;
	}
}
