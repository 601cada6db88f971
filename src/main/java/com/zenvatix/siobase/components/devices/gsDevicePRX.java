/*
 * Caches the BEGINCHAR, ENDCHAR and EMPTY commands from the device model. Each incoming reading is
 * then passed through Unframe with the begin and end markers. The fields are not cleared before
 * caching, so an entry cached earlier stays when the current list lacks that name.
 */
package com.zenvatix.siobase.components.devices;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.persistence.gsDeviceCommand;

public class gsDevicePRX extends gsBaseDevice {

	public gsDevicePRX()
	{
		super();
	}

	public gsDevicePRX(gsBaseDevice pRDEVICE)
	{
		super(pRDEVICE);
	}
	
	
	public gsDeviceCommand	COMMAND_BEGINCHAR;
	public gsDeviceCommand	COMMAND_ENDCHAR;
	public gsDeviceCommand	COMMAND_EMPTY;

	@Override
	public int Command_Test() {
		return 0;
	}
	
	@Override
	protected void Cache_Commands()
	{
		super.Cache_Commands();
		
		for (gsDeviceCommand gsDC:this.getDeviceModel().getDeviceCommands().getCommands()){
			if (gsDC.getCommand().equals("BEGINCHAR"))
				COMMAND_BEGINCHAR = gsDC;
			if (gsDC.getCommand().equals("ENDCHAR"))
				COMMAND_ENDCHAR = gsDC;
			if (gsDC.getCommand().equals("EMPTY"))
				COMMAND_EMPTY = gsDC;
		}
		
	}

	@Override
	protected String Reading(String raw) {
		return Unframe(raw, COMMAND_BEGINCHAR, COMMAND_ENDCHAR);
	}
	
	/**
	 * Returns null when no EMPTY command is configured.
	 */
	public String GetEmptySequence(){
		return	this.COMMAND_EMPTY==null? null :
				this.COMMAND_EMPTY.getValue();
	}

	/**
	 * True only for the two model codes PRX00002 and PRX00003.
	 */
	public boolean IsDallas(){
		return pBasics.isEquals("PRX00002", this.getDeviceModel().getDeviceCode())
				|| pBasics.isEquals("PRX00003", this.getDeviceModel().getDeviceCode());
	}
}
