/*
 * Reads from a device whose replies are framed by start and end markers. Cache_Commands picks the
 * model's BEGINCHAR and ENDCHAR commands, and Reading passes raw input with both of them to the
 * base Unframe.
 */
package com.zenvatix.siobase.components.devices;

import com.zenvatix.siobase.persistence.gsDeviceCommand;

public class gsDeviceWAN extends gsBaseDevice{
	
	public gsDeviceCommand COMMAND_BEGINCHAR;
	public gsDeviceCommand COMMAND_ENDCHAR;

	public gsDeviceWAN(){
		super();
	}
	
	public gsDeviceWAN(gsBaseDevice other){
		super(other);
	}
	
	public int Command_Test(){
		return 0;
	}
	
	@Override
	protected void Cache_Commands() {
		super.Cache_Commands();
		
		// Later matches replace earlier ones; a missing command leaves its field null.
		for (gsDeviceCommand gsDC : this.getDeviceModel().getDeviceCommands().getCommands()){
			if (gsDC.getCommand().equals("BEGINCHAR"))
				COMMAND_BEGINCHAR = gsDC;
			if (gsDC.getCommand().equals("ENDCHAR"))
				COMMAND_ENDCHAR = gsDC;
		}
	}

	@Override
	protected String Reading(String raw) {
		return Unframe(raw, COMMAND_BEGINCHAR, COMMAND_ENDCHAR);
	}
	
}
