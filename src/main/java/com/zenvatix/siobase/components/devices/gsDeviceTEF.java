package com.zenvatix.siobase.components.devices;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.persistence.gsDeviceCommand;

import java.text.DecimalFormat;

public class gsDeviceTEF extends gsBaseDevice{
	
	protected gsDeviceCommand	COMMAND_PROTOCOL;
	
	protected String readedValue;

	public gsDeviceTEF(){
		super();
	}
	
	public gsDeviceTEF(gsBaseDevice other){
		super(other);
	}
	
	public String getReadedValue(){
		return readedValue;
	}
	
	public int Command_Test(){
		CommitTransaction(0.25f, true);
        String value = getReadedValue();
        
        pMessage.ShowMessage(
        		cComponentsCommon.context, 
        		cComponentsCommon.getMasterLanguageString("Información al usuario"), 
        		cComponentsCommon.getMasterLanguageString("El valor leído es: ") + value);
        
        return 1;
	}
	
	@Override
	protected void Cache_Commands() {
		super.Cache_Commands();
		
		for (gsDeviceCommand gsDC : this.getDeviceModel().getDeviceCommands().getCommands()){
			if (gsDC.getCommand().equals("PROTOCOL"))
				COMMAND_PROTOCOL = gsDC;
		}
	}
	
	public int CommitTransaction(float valor, Boolean verbose){
		if (this.COMMAND_PROTOCOL != null){
			if (pBasics.isNotNullAndEquals(this.COMMAND_PROTOCOL.getValue(), "CCVSYSTEMSBV"))
				return CommitTransaction_CCVSYSTEMSBV(valor, verbose);
			else
				return -3;
		} else
			return -3;
	}
	
	protected int CommitTransaction_CCVSYSTEMSBV(float valor, Boolean verbose){
		int retorno;
		String frame = "00C1";
		// Código de transacción
		frame += "00000000";
		// Operación
		frame += "0";
		// Valor
	    DecimalFormat vvFormat = new DecimalFormat("000000000.00", psCommon.siodroidDecimalFormatSymbols);
	    String amountText = vvFormat.format(valor).replace(".", "").replace(",", "");
		frame += amountText;
		// Material de identificación
		frame += "                    ";
		// Número de cuotas
		frame += "000000";
		// Separador
		frame += "00";

		// Ahora...montamos la trama con caracteres de inicio y fin, más la comprobación de paridad
		frame = "\u0002" + frame + "\u0003";

		int LRC = 0;
		for (int i=1; i < frame.length();++i){
			LRC ^= frame.getBytes()[i];
		}
		frame += (char)LRC;

		this.EmptyInputBuffer();
		
		this.readedValue ="";
		
		retorno = this.SendText(frame);
		if (retorno == 0){
			//<ACK> "\u0006"
			Holder<String> resultado = new Holder<String>(null);
            int nretries = 4;
            boolean logrado = false;
            while ((nretries>0) && (!logrado)){
            	retorno = this.ReceiveTextWait(5000, true, 1, resultado);
            	if (resultado != null) readedValue = resultado.value;
				else readedValue ="";
            	logrado = false;
            	if ((retorno == 0) && (readedValue.length() > 0) && (pBasics.isEquals(readedValue, "\u0006")))
            		logrado = true;
				nretries -=1;
				if ((nretries >0) && (!logrado))
                	this.SendText(frame);
            }
			if (retorno == 0) {
				if (resultado != null) readedValue = resultado.value;
				else readedValue ="";
				if (readedValue.length()>0) {
					if (pBasics.isEquals(readedValue, "\u0006")){
						readedValue ="";
						retorno = 0;
						//the problem is we can have to wait for a long time
						while ((readedValue.length()<30) && (retorno == 0)){
							retorno = this.ReceiveTextWait(180000, true, 30, resultado);		//3 minutes
							if ((retorno == 0) && (resultado != null))  readedValue +=resultado.value;
						}
						if (readedValue.length()>=30){
							// Si todo ha ido bien le respondemos al terminal que
							// lo hemos recibido correctamente
							this.SendText("\u0006");
							if (pBasics.isEquals(readedValue.substring(27, 28), "0")) {
								if (verbose){
					            	pMessage.ShowMessage(
					            			cComponentsCommon.context, 
					            			cComponentsCommon.getMasterLanguageString("Información al usuario"), 
					            			cComponentsCommon.getMasterLanguageString("Transacción realizada con éxito."));
								}
								return 0;
							}
				            else {
				            	if (verbose){
						            pMessage.ShowMessage(
						            		cComponentsCommon.context, 
						            		cComponentsCommon.getMasterLanguageString("Información al usuario"), 
						            		cComponentsCommon.getMasterLanguageString("Transacción ERRÓNEA. Error ") + readedValue.substring(27, 28));
				            	}
				            	readedValue ="";
					            return -2;
				            }
						} else {
							pMessage.ShowMessage(
									cComponentsCommon.context, 
									cComponentsCommon.getMasterLanguageString("Información al usuario"), 
									cComponentsCommon.getMasterLanguageString("Fallo esperando respuesta del terminal TEF"));
							readedValue ="";
							return -1;
						}
					} else {
						pMessage.ShowMessage(
								cComponentsCommon.context, 
								cComponentsCommon.getMasterLanguageString("Información al usuario"), 
								cComponentsCommon.getMasterLanguageString("Fallo en el protocolo de envío al terminal TEF"));
						readedValue ="";
						return -1;
					}
				} else {
					pMessage.ShowMessage(
							cComponentsCommon.context, 
							cComponentsCommon.getMasterLanguageString("Información al usuario"), 
							cComponentsCommon.getMasterLanguageString("Fallo en el protocolo de envío al terminal TEF"));
					readedValue ="";
					return -1;
				}
			} else {
				pMessage.ShowMessage(
						cComponentsCommon.context, 
						cComponentsCommon.getMasterLanguageString("Información al usuario"), 
						cComponentsCommon.getMasterLanguageString("Fallo en el envío al terminal TEF"));
				readedValue ="";
				return -1;
			}
		} else {
			pMessage.ShowMessage(
					cComponentsCommon.context, 
					cComponentsCommon.getMasterLanguageString("Información al usuario"), 
					cComponentsCommon.getMasterLanguageString("Fallo en el envío al terminal TEF"));
			readedValue ="";
			return -1;
		}
	}

}
