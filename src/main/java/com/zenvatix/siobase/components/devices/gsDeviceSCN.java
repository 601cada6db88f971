/*
 * Drives a device whose test mode only acts over Bluetooth. It shows a message, toasts each
 * received string, and closes the connection when the user dismisses the message. Cache_Commands
 * caches nothing beyond the base class. IsCamera checks the model code.
 */
package com.zenvatix.siobase.components.devices;

import android.view.View;
import android.widget.Toast;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.persistence.gsDeviceCommand;

public class gsDeviceSCN extends gsBaseDevice {

	public gsDeviceSCN()
	{
		super();
	}

	public gsDeviceSCN(gsBaseDevice pRDEVICE)
	{
		super(pRDEVICE);
	}

	/**
	 * An overload taking a View, not the base Command_Test. For any connection kind other than
	 * Bluetooth it does nothing and returns 0.
	 */
	public int Command_Test(final View view) {
		int xRet = 0;

		switch (this.getConnectionKind()){
			case Bluetooth:{
				pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {

					@Override
					public void MessageCallback() {
						// The callback unregisters itself before CloseAsync, so the next message
						// shown elsewhere does not close this device.
						pMessage.removeOnMessageCallback();
						CloseAsync();
					}
				});
				pMessage.ShowMessage(cComponentsCommon.context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("PulseAceptarParaFinalizarElModoPrueba"));
				setOnSerialReceiverListener(new OnSerialReceiverListener() {
					
					@Override
					public void onSerialReceived(final String CADENA) {
						// Android toasts must be shown on the UI thread, hence view.post. With a
						// null view, received strings are dropped.
						if(view != null)
							view.post(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(cComponentsCommon.context, CADENA,Toast.LENGTH_SHORT).show();
								}
							});
					}
				});
				// The receiver listener is registered before InitAsync starts the connection.
				InitAsync();
				break;
			}
		default:
			break;
		}
		return xRet;
	}
	
	@Override
	protected void Cache_Commands()
	{
		super.Cache_Commands();
		
		for (gsDeviceCommand gsDC:this.getDeviceModel().getDeviceCommands().getCommands()){
		}
	}
	
	public boolean IsCamera(){
		return pBasics.isEquals("SCN00004",this.getDeviceModel().getDeviceCode());
	}

}
