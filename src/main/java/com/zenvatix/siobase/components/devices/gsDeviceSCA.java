/*
 * Reads a value from the device and parses a fixed slice of the reply into a number.
 * Command_ReadValue sends a request through ReceiveText and stores the reply in readedValue, or ""
 * on a nonzero return code. The getters then cut the characters from PARSERFROM up to
 * PARSERLENGTH, strip dots and commas, and divide by PARSERDEC. Any parsing failure gives "" and
 * 0.
 */
package com.zenvatix.siobase.components.devices;

import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.persistence.gsDeviceCommand;

public class gsDeviceSCA extends gsBaseDevice {

	public gsDeviceSCA()
	{
		super();
	}

	public gsDeviceSCA(gsBaseDevice pRDEVICE)
	{
		super(pRDEVICE);
	}
	
	protected gsDeviceCommand	COMMAND_READVALUE;
	protected gsDeviceCommand	COMMAND_PARSERFROM;
	protected gsDeviceCommand	COMMAND_PARSERLENGTH;
	protected gsDeviceCommand	COMMAND_PARSERDEC;

	protected String readedValue;
	private String lastValueString;
	private Float lastValueDecimal;

	



	protected Float getLastValueDecimal() {
		return lastValueDecimal;
	}

	protected String getLastValueString() {
		return lastValueString;
	}

	public String getReadedValue() {
		return readedValue;
	}

	public Float getReadedValueDecimal() {
		return GetReadedValueDecimal();
	}

	public String getReadedValueString() {
		return GetReadedValueString();
	}

	@Override
	public int Command_Test() {
		// Returns 1 whatever the read returned. DD cannot be null, because GetReadedValueDecimal
		// always returns a Float.
		Command_ReadValue();
		final Float DD = this.getReadedValueDecimal();
		
		pMessage.ShowMessage(cComponentsCommon.context,"Info","El valor leído es: "+DD.toString());
		return 1;
	}

	@Override
	protected void Cache_Commands()
	{
		super.Cache_Commands();
		
		for (gsDeviceCommand gsDC:this.getDeviceModel().getDeviceCommands().getCommands()){
			if (gsDC.getCommand().equals("READVALUE"))
				COMMAND_READVALUE = gsDC;
			if (gsDC.getCommand().equals("PARSERFROM"))
				COMMAND_PARSERFROM = gsDC;
			if (gsDC.getCommand().equals("PARSERLENGTH"))
				COMMAND_PARSERLENGTH = gsDC;
			if (gsDC.getCommand().equals("PARSERDEC"))
				COMMAND_PARSERDEC = gsDC;
		}
		
	}

	public int Command_ReadValue() {
		int xRet = 0;
		
		// With no READVALUE command nothing is sent, 0 is returned and readedValue keeps its
		// previous value.
		if (COMMAND_READVALUE!=null){
			Holder<String> resultado= new Holder<>(null);
			xRet = this.ReceiveText(COMMAND_READVALUE.getValueConverted(), resultado);
			if (xRet == 0){
				readedValue = resultado.value;
			}
			else{
				readedValue = "";
			}
		}
		return xRet;
	}
	
	public int Command_ReadValue(String SendMensaje) {
		int xRet = 0;
		
		// Sends the caller's text instead of READVALUE. A null message returns 0 without reading.
		if (SendMensaje!=null){
			Holder<String> resultado= new Holder<>(null);
				xRet = this.ReceiveText(SendMensaje, resultado);
				if (xRet == 0){
					readedValue = resultado.value;
				}else{
					readedValue = "";
				}
		}
		return xRet;
	}
	

    private String GetReadedValueString(){
        String ret;
        try{
            // The second argument to substring is an end index, not a length. For example, reply "
            // 01234 ", from "2" and length "7" give "01234". Dividing by PARSERDEC "100" then
            // gives 12.34.
            lastValueString = readedValue.substring(Integer.valueOf(COMMAND_PARSERFROM.getValue()), Integer.valueOf(COMMAND_PARSERLENGTH.getValue()));
            lastValueString = lastValueString.replace(".", "");
            lastValueString = lastValueString.replace(",", "");
            lastValueDecimal = Float.valueOf(lastValueString) / Float.valueOf(COMMAND_PARSERDEC.getValue());
            ret = lastValueString;
        }catch (Exception e){
            lastValueString = "";
            lastValueDecimal = Float.valueOf(0);
            ret = "";
        }

        return ret;
    }

    private Float GetReadedValueDecimal(){
        Float ret;
        if (COMMAND_PARSERDEC!=null){
            try{
                // The string getter returns the digits before division, so dividing here gives the
                // same result as lastValueDecimal.
                ret = Float.valueOf(getReadedValueString()) / Float.valueOf(COMMAND_PARSERDEC.getValue());
            }
            catch(Exception e)
            {
                ret = Float.valueOf(0);
            }
        }else{
            ret = Float.valueOf(0);
        }
        return ret;
    }

}
