/*
 * Static table linking the integer reader ids to CardReaderDevice values, labels and the isDevice
 * flag. The static initializer fills it once; each lookup then scans it in order and stops at the
 * first match. Unknown ids fall back to NONE, "", false or NOT_AVAILABLE. Row order matters
 * because NOT_AVAILABLE and MANUAL both map to NONE: getDeviceId(NONE) returns -2, since that row
 * comes first.
 */
package net.velvezo.cardreader.manager;

import java.util.ArrayList;
import java.util.List;

public class SupportedDevices 
{
	public static final int ANYWHERE_WALKER = 0;
	public static final int ANYWHERE_RAMBLER = 1;
	public static final int ANYWHERE_NOMAD = 2;
	public static final int IDTECH_UNIMAG = 3;
	public static final int ANYWHERE_ROVER = 4;
	public static final int MIURA = 5;
	public static final int ANYWHERE_NOMAD_BT = 6;
	public static final int MAGTEK = 7;
	public static final int MANUAL = -1;
	public static final int NOT_AVAILABLE = -2;

	/**
	 * NOMAD and ROVER share 102, so this value alone cannot tell those two readers apart.
	 */
	public static final int FORMAT_TRACK_WALKER = 84;
    public static final int FORMAT_TRACK_RAMBLER = 56;
    public static final int FORMAT_TRACK_NOMAD = 102;
    public static final int FORMAT_TRACK_UNIMAG = 50;
    public static final int FORMAT_TRACK_ROVER = 102;
    public static final int FORMAT_TRACK_MIURA = 103;
    public static final int FORMAT_TRACK_NOMAD_BT = 96;
    
    private static List<SupportedDevice> listDevices = new ArrayList<SupportedDevice>();
    
    static
    {
        listDevices.add(new SupportedDevice(NOT_AVAILABLE, CardReaderDevice.NONE, "Not available", false));
        listDevices.add(new SupportedDevice(MANUAL, CardReaderDevice.NONE, "Manual", false));
        listDevices.add(new SupportedDevice(ANYWHERE_WALKER, CardReaderDevice.ANYWHERE_WALKER, "AnyWhere Walker", true));
        listDevices.add(new SupportedDevice(ANYWHERE_RAMBLER, CardReaderDevice.ANYWHERE_RAMBLER, "AnyWhere Rambler", true));
        listDevices.add(new SupportedDevice(ANYWHERE_NOMAD, CardReaderDevice.ANYWHERE_NOMAD, "AnyWhere Nomad", true));
        listDevices.add(new SupportedDevice(IDTECH_UNIMAG, CardReaderDevice.IDTECH_UNIMAG, "IdTech Unimag", true));
        listDevices.add(new SupportedDevice(ANYWHERE_ROVER, CardReaderDevice.ANYWHERE_ROVER, "AnyWhere Rover", true));
        listDevices.add(new SupportedDevice(MIURA, CardReaderDevice.MIURA, "Miura", true));
        listDevices.add(new SupportedDevice(ANYWHERE_NOMAD_BT, CardReaderDevice.ANYWHERE_NOMAD_BT, "AnyWhere Nomad BT", true));
        // isDevice is false here, so isDevice(MAGTEK) returns false even though MagTek has its own
        // enum value and wrapper.
        listDevices.add(new SupportedDevice(MAGTEK, CardReaderDevice.MAGTEK, "MagTek", false));
    }

    /**
     * Builds a new list on each call, in table order and without NOT_AVAILABLE: -1, 0, 1, 2, 3, 4,
     * 5, 6, 7.
     */
    public static ArrayList<Integer> getDeviceIdentifiers()
    {
    	ArrayList<Integer> listIdentifiers = new ArrayList<Integer>();
    	for(int iPos = 0 ; iPos < listDevices.size() ; iPos ++)
    	{
    		if(listDevices.get(iPos).identifier != NOT_AVAILABLE)
    			listIdentifiers.add(listDevices.get(iPos).identifier);
    	}
    	return listIdentifiers;
    }
    
    /**
     * An unknown id returns NONE, the same result as MANUAL. For example, 99 gives NONE, while 7
     * gives MAGTEK.
     */
    public static CardReaderDevice getDeviceValue(int identifier)
    {
    	CardReaderDevice deviceValue = CardReaderDevice.NONE;
    	for(int iPos = 0 ; iPos < listDevices.size() ; iPos++)
    	{
    		if(listDevices.get(iPos).identifier == identifier)
    		{
    			deviceValue = listDevices.get(iPos).deviceValue;
    			break;
    		}
    	}
    	return deviceValue;
    }
    
    /**
     * Example: ANYWHERE_ROVER gives 4, and NONE gives -2 from the first row, never MANUAL's -1.
     */
    public static int getDeviceId(CardReaderDevice deviceValue)
    {
    	int id = NOT_AVAILABLE;
    	for(int iPos = 0 ; iPos < listDevices.size() ; iPos++)
    	{
    		if(listDevices.get(iPos).deviceValue == deviceValue)
    		{
    			id = listDevices.get(iPos).identifier;
    			break;
    		}
    	}
    	return id;
    }
    
    public static String getDescription(int identifier)
    {
    	String description = "";
    	for(int iPos = 0 ; iPos < listDevices.size() ; iPos++)
    	{
    		if(listDevices.get(iPos).identifier == identifier)
    		{
    			description = listDevices.get(iPos).description;
    			break;
    		}
    	}
    	return description;
    }
    
    public static boolean isDevice(int identifier)
    {
    	boolean isValid = false;
    	for(int iPos = 0 ; iPos < listDevices.size() ; iPos++)
    	{
    		if(listDevices.get(iPos).identifier == identifier)
    		{
    			isValid = listDevices.get(iPos).isDevice;
    			break;
    		}
    	}
    	return isValid;
    }
    
    /**
     * Returns the id unchanged when a row has it, otherwise NOT_AVAILABLE. For example, 7 gives 7
     * and 12 gives -2.
     */
    public static int checkDeviceExists(int identifier)
    {
    	boolean deviceExists = false;
    	for(int iPos = 0 ; iPos < listDevices.size() ; iPos++)
    	{
    		if(listDevices.get(iPos).identifier == identifier)
    		{
    			deviceExists = true;
    			break;
    		}
    	}
    	if(deviceExists == false)
    		identifier = NOT_AVAILABLE;
    	return identifier;
    }
}
