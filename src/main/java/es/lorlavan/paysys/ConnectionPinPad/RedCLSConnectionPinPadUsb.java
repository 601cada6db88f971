package es.lorlavan.paysys.ConnectionPinPad;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.DTO.RedCLSConfigurationPinPadData;
import es.lorlavan.paysys.Operative.RedCLSPinPadInterface;
import es.lorlavan.paysys.PUP.RedCLSPupGenerationManager;
import es.lorlavan.paysys.PUP.RedCLSPupProcessingManager;
import es.lorlavan.paysys.PUP.RedCLSPupUtils;
import es.lorlavan.paysys.Utils.Log;

import java.util.HashMap;
import java.util.concurrent.TimeoutException;

/**
 * Clase que implementa la comunicación con dispositivos por el bus USB.
 * 
 */
public class RedCLSConnectionPinPadUsb implements RedCLSConnectionPinPad {

	// Interfaz de dialogo de envio de mensajes
	RedCLSPinPadInterface pinPadInterface = null;

	// Receiver para escuchar el intent de obtencion de permisos USB
	BroadcastReceiver permissionReceiver = null;
	
	// Receiver para escuchar el evento de desconexion
	BroadcastReceiver detachReceiver = null;

	// Clase que gestiona la comunicación con el dispositivo USB
	UsbDeviceConnection connection = null;
	
	// Interfaz que se usará para la comunicación con un interfaz USB
	UsbInterface usbInterface = null;
	
	// Puntos de conexion del dispositivo USB
	// IN para lectura
	UsbEndpoint inEndpoint = null;
	// OUT para escritura
	UsbEndpoint outEndpoint = null;

	/**
	 * Static, so all instances share the most recently created permission PendingIntent.
	 */
	private static PendingIntent permissionIntent;
	private RedCLSConfigurationPinPadData configuration;

	public RedCLSConnectionPinPadUsb(RedCLSPinPadInterface l,
			RedCLSConfigurationPinPadData configurationPinPad) {
		pinPadInterface = l;
		configuration = configurationPinPad;
		permissionReceiver = new PermissionReceiver(this);
		detachReceiver = new DetachReceiver(this);
	}

	final void registerDetachReceiver() {
		IntentFilter filter = new IntentFilter();
		
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		pinPadInterface.getContext().registerReceiver(detachReceiver, filter);
	}

	/**
	 * Registro una interfaz con todos los endpoints que sean necesarios para el interfaz
	 *  
	 * @param manager Manejador USB
	 * @param dispositivo Dispositivo al que acceder
	 * @return true si se pudo conectar
	 */
	final boolean claimDevice(UsbManager manager, UsbDevice dispositivo) {
		
		boolean resultado = false;
		
		// Takes the first interface that has both a bulk IN and a bulk OUT endpoint. If an
		// interface has several of one kind, the last one listed wins.
		for (int i = 0; i < dispositivo.getInterfaceCount(); i++) {
			usbInterface = dispositivo.getInterface(i);

			// Reset endpoints
			inEndpoint = null;
			outEndpoint = null;
			connection = null;

			// Get Endpoints IN/OUT
			for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
				// Type 2 is a bulk transfer endpoint; direction 0 is host-to-device (OUT) and 0x80
				// is device-to-host (IN).
				if (usbInterface.getEndpoint(j).getType() != 2) {
					continue;
				}
				if (usbInterface.getEndpoint(j).getDirection() == 0) {
					outEndpoint = usbInterface.getEndpoint(j);
				} else if (usbInterface.getEndpoint(j).getDirection() == 0x80) {
					inEndpoint = usbInterface.getEndpoint(j);
				}
			}

			if (inEndpoint == null || outEndpoint == null) {
				/* inEndpoint/outEndpoint not found, try next interface */
				continue;
			}

			// If the claim fails, resultado stays false but connection remains open;
			// connectWithDevice then closes it.
			connection = manager.openDevice(dispositivo);
			// Claim Interface with force flag; could fail if a driver is using
			// the entire usb device
			if (connection.claimInterface(usbInterface, true)) {
				resultado = true;
			}

			/* Found needed interface, break the search */
			break;
		}

		return resultado;
	}
	
    private boolean waitConfirmation() throws RedCLSProcesoErroneoException, TimeoutException {
        return RedCLSPupProcessingManager.isConfirmation(readStreamTimeOut());
    }
    
	@Override
	public int cleanQueue() {
		// USB reads go straight to the endpoint and no queue is kept, so nothing is ever
		// discarded.
		return 0;
	}

	@Override
	public int closeConnection() {
		// Returns 0 only when an open connection was closed, and -1 when there was none. The
		// detach receiver is unregistered here if it was registered.
		int result;
		
		try {
			pinPadInterface.getContext().unregisterReceiver(detachReceiver);
		} catch (IllegalArgumentException e) {
			// No estaba registrado
		}
		
		if (connection != null) {
			connection.close();
			connection = null;
			result = 0;
		} else {
			result = -1;
		}
		
		return result;
	}

	@Override
	public void connectWithDevice() {
		// Se obtiene el manejador USB y se recoge la lista de dispositivos.
		UsbManager manager = (UsbManager) pinPadInterface.getContext()
				.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> listaDispositivos = manager.getDeviceList();
		
		// Se conecta con el primero que encuentra
		if (listaDispositivos.size() >= 1) {
			// HashMap iteration order is unspecified, so with several USB devices attached, which
			// one is tried is not defined.
			UsbDevice dispositivo = listaDispositivos.values().iterator()
					.next();

			// Comprueba que hay permiso para acceder, y de no ser así se lanzará un dialogo de permisos.	
			if (manager.hasPermission(dispositivo)) {
				// Tiene permiso, se conecta
				Log.i("RedCLSConnectionPinPadUsb", "Has permission to access device");
				
				if (!claimDevice(manager, dispositivo) && connection != null) {
					connection.close();
				}

				// Whether a usable connection exists decides which of the two callbacks the
				// interface receives.
				if (isDeviceConnected()) {
					registerDetachReceiver();
					//Devolvemos el evento de que se ha conectado
					pinPadInterface.conexionPinPadRealizada();
				} else {
					pinPadInterface.pinPadNoEncontrado();
				}
			} else {
				// No tiene permiso, se pide.
				Log.i("RedCLSConnectionPinPadUsb", "NO Permission");
				
				// Without permission, no connection is attempted now. The system's answer is
				// delivered as a broadcast with this action to permissionReceiver.
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.android.paysys.USB_PERMISSION");
				pinPadInterface.getContext().registerReceiver(permissionReceiver, filter);
				permissionIntent = PendingIntent.getBroadcast(pinPadInterface.getContext(), 0, new Intent("com.android.paysys.USB_PERMISSION"), 0);
				manager.requestPermission(dispositivo, permissionIntent);
			}
		} else {
			Log.w("RedCLSConnectionPinPadUsb", "No PinPad detected for connection");
			pinPadInterface.pinPadNoEncontrado();
		}
	}

	@Override
	public RedCLSConfigurationPinPadData getConfigurationPinPad() {
		return configuration;
	}

	@Override
	public boolean isDeviceConnected() {
		// A descriptor of -1 counts as not connected even when the connection object is still
		// held.
		return connection != null && connection.getFileDescriptor() != -1;
	}

	@Override
	public String nameDeviceConnected() {
		if(isDeviceConnected()) {
			// Returns the name from the configuration, not one read from the USB device.
			return configuration.getName();
		} else {
			return null;
		}
	}

	@Override
	public byte[] readStreamTimeOut() throws TimeoutException {
		// The full 9999-byte array is returned regardless of how many bytes arrived; positions
		// past the received count stay zero.
		byte[] buffer = new byte[9999];
		
		// Devuelve -1 si la lectura falla o vence el timeout.
		int result = connection.bulkTransfer(inEndpoint, buffer, buffer.length, configuration.getTimeOutUser());
		
		// Any failed transfer is reported as a timeout, whatever its cause.
		if (result == -1) {
			throw new TimeoutException("readStreamTimeOut: TimeOut (" +configuration.getTimeOutUser()+ ")ms en la lectura vencido.");
		}
		
		return buffer;
	}

	@Override
	public void sendMessage(byte[] data)
			throws RedCLSProcesoErroneoException {
		
		String identifier = null;
    	identifier = RedCLSPupUtils.recuperaStringPosiciones(data, 0, 5);
    	
    	Log.i("RedCLSConectionPinPad", "Enviando...");

		/***********************************************************
		 Si el bloque es grande se envia troceado.
		 ***********************************************************/
	    if (data.length > configuration.getSizeBufferPinPad()) {
	    	
	        byte [] bloque;
	        byte [] msgSinCabeceras = RedCLSPupUtils.recuperaMsgSinCabeceras(data).getBytes();
	        int contador = 1;
	        
	        while ((msgSinCabeceras.length + RedCLSPupUtils.longitudCabecerasYCrc()) > configuration.getSizeBufferPinPad()) {
	            bloque = new byte [configuration.getSizeBufferPinPad() - RedCLSPupUtils.longitudCabecerasYCrc()];
	            System.arraycopy(msgSinCabeceras, 0, bloque, 0, bloque.length);
	            
	            byte[] bufferSend = RedCLSPupGenerationManager.finalizacionMSGSinCabecera(new String(bloque), true);
	   
	        	// A negative count aborts the send with code 1009. A positive count smaller than
	        	// the block length is not checked.
	        	int bytesEnviados = connection.bulkTransfer(outEndpoint, bufferSend, bufferSend.length, configuration.getTimeOutUser()); 
	    		if (bytesEnviados < 0) {
	    			throw new RedCLSProcesoErroneoException("Problem writing msg in destination device", 1009);
	    		}
	            
	            byte[] bloqueAux = new byte[msgSinCabeceras.length
	                    - configuration.getSizeBufferPinPad() + RedCLSPupUtils.longitudCabecerasYCrc()];
	            System.arraycopy(msgSinCabeceras,
	                    configuration.getSizeBufferPinPad() - RedCLSPupUtils.longitudCabecerasYCrc(),
	                    bloqueAux, 0, bloqueAux.length);

	            contador++;
	            msgSinCabeceras = bloqueAux;
	            
				// Same rule as over Bluetooth: every intermediate block needs a positive
				// confirmation read from the IN endpoint before the next is written.
				boolean confirmacion = false;
				try {
					confirmacion = waitConfirmation();
					if (confirmacion) {
						Log.i("RedCLSConectionPinPad", "confirmacion = true");
					} else {
						Log.i("RedCLSConectionPinPad", "Confirmacion negativa");
						throw new RedCLSProcesoErroneoException("RedCLSConectionPinPad: Se ha recibo una confirmación negativa al envio de un bloque que forma parte de un mensaje.", 1009);
					}
				} catch (TimeoutException e) {
					Log.e("RedCLSConectionPinPad", "TimeOutException waiting for a confirmation block");
					throw new RedCLSProcesoErroneoException(e, e.getMessage(), 1009);
				}
				
	        }
	        
            byte[] bufferSend = RedCLSPupGenerationManager.finalizacionMSGSinCabecera(new String(msgSinCabeceras), false);

        	int bytesEnviados = connection.bulkTransfer(outEndpoint, bufferSend, bufferSend.length, configuration.getTimeOutUser()); 
    		if (bytesEnviados < 0) {
    			throw new RedCLSProcesoErroneoException("Problem writing msg in destination device", 1009);
    		}
    		
	        Log.i("redCLSConectionPinPad", "Envio:" + identifier + " divido en " + contador + " trozos.");
	    }
	    /** Else se envia en un solo bloque. **/
	    else {
	        Log.i("redCLSConectionPinPad", "Envio:" + identifier);
	        int bytesEnviados = connection.bulkTransfer(outEndpoint, data, data.length, configuration.getTimeOutUser()); 
    		if (bytesEnviados < 0) {
    			throw new RedCLSProcesoErroneoException("Problem writing msg in destination device", 1009);
    		}
	    }
		
	}

	@Override
	public String waitResponseInString() throws RedCLSProcesoErroneoException,
			TimeoutException {
		// Hands the whole fixed-size buffer, including unused trailing bytes, to the response
		// parser.
		byte[] valueMessage = readStreamTimeOut();
		
		return RedCLSPupProcessingManager.responseProcess(configuration, valueMessage);
	}

}
