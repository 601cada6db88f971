package es.lorlavan.paysys.ConnectionPinPad;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.os.Build;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.DTO.RedCLSConfigurationPinPadData;
import es.lorlavan.paysys.Operative.RedCLSPinPadInterface;
import es.lorlavan.paysys.PUP.RedCLSPupGenerationManager;
import es.lorlavan.paysys.PUP.RedCLSPupProcessingManager;
import es.lorlavan.paysys.PUP.RedCLSPupUtils;
import es.lorlavan.paysys.Utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeoutException;

/**
 * Clase que implementa la comunicación con dispositivos por el bus bluetooth.
 */
@SuppressWarnings("unused")
public class RedCLSConnectionPinPadBluetooth implements RedCLSConnectionPinPad{
	
	//Atributo Receiver para recibir evento de cierre del device
	BroadcastReceiver disconnectReceiver = null;
	
	//Canal usado para comunica el dispositivo movil con el pinpad
	BluetoothSocket socket = null;
	
	// COLA FIFO CONTENDRA LOS MSG RECIBIDOS DEL SOCKET
	Queue<byte[]> responseQueue = new LinkedList<byte[]>();
	
	// OBJETO CONEXION ASINCRONA
	ConnectTask connectTask = null;
	
	// HILO DE LECTURA DEL SOCKET
	ReadThread readThread;
	
	// THREAD READ
	Boolean readEnabled = true;
	
	/**
	 * Guards startReadThread: the read thread is started only while this is false.
	 */
	boolean readStarted = false;

	// CANALES DE COMUNICACION
	InputStream inputStream;
	OutputStream outputStream;
	
	// Interfaz de dialogo de envio de mensajes
	RedCLSPinPadInterface pinPadInterface = null;
	
	/**
	 * Supplies the PIN pad buffer size used to split outgoing messages and the user timeout, in
	 * milliseconds, used when waiting for replies.
	 */
	RedCLSConfigurationPinPadData configuration;
	
	int maxRetries = 3;
	
	/**
	 * Construye el objeto inicializando la interfaz.
	 * 
	 * @param l
	 *            Interfaz que implementa los mensajes de respuesta asíncronos.
	 */
	public RedCLSConnectionPinPadBluetooth(RedCLSPinPadInterface l, RedCLSConfigurationPinPadData configurationPinPad) {
		pinPadInterface = l;
		// The read thread is created here but only started on the first read, and only once the
		// socket is connected.
		readThread = new ReadThread(this);
		configuration = configurationPinPad;
	}
		
	/**
	 * Crea un nuevo receptor de desconexión, anulando el registro del
	 * anterior si existía.
	 */
	final BroadcastReceiver resetDisconnectReceiver() {
		// A previously created receiver is unregistered before being replaced. The new one is
		// returned unregistered, so the caller must register it.
		if (disconnectReceiver != null) {
			pinPadInterface.getContext().unregisterReceiver(disconnectReceiver);
		}
		
		disconnectReceiver = new DisconnectReceiver(this);
		
		return disconnectReceiver;
	}
	
	final void startReadThread() throws RedCLSProcesoErroneoException  {
		if (!readStarted) {
			// Starting the reader with no connected socket fails with code 1009 rather than
			// leaving a thread that cannot read.
			if(!isDeviceConnected()) {
				throw new RedCLSProcesoErroneoException(getClass()
						.getName() + "- Socket not connected, imposible start readThread", 1009);
			} else {
				readThread.start();
				readStarted = true;
			}
		}
	}
	
	final void openStreams() throws RedCLSProcesoErroneoException {
		try {
			// Must run after socket has been assigned; both stream fields stay null until this
			// succeeds.
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
		} catch (IOException e) {
			Log.e("redCLSConectionPinPad", "Error: Imposible obtener InputStream/OutputStream del socket.");
			throw new RedCLSProcesoErroneoException("Error: Imposible obtener InputStream/OutputStream del socket.", 1009);
		}
	}
	
	/**
	 * Envía un mensaje al dispositivo conectado.
	 * @param data Array de byte a enviar
	 * @throws {@link RedCLSProcesoErroneoException} Excepción lanzada cuando
	 * no se puede enviar el mensaje.
	 */
	@Override
	public void sendMessage(byte[] data) throws RedCLSProcesoErroneoException{
		
		String identifier = null;
    	// Only used for logging. This class reads from position 2 while the USB class reads from
    	// 0.
    	identifier = RedCLSPupUtils.recuperaStringPosiciones(data, 2, 5);
    	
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
	            
	            // Every block except the last is built with true; the last block, sent after the
	            // loop, is built with false.
	            byte[] bufferSend = RedCLSPupGenerationManager.finalizacionMSGSinCabecera(new String(bloque), true);
	            
				try {
					outputStream.write(bufferSend);
				} catch (IOException e) {
					throw new RedCLSProcesoErroneoException(e, "Exception writing msg in outputStream", 1009);
				}
	            
	            byte[] bloqueAux = new byte[msgSinCabeceras.length
	                    - configuration.getSizeBufferPinPad() + RedCLSPupUtils.longitudCabecerasYCrc()];
	            System.arraycopy(msgSinCabeceras,
	                    configuration.getSizeBufferPinPad() - RedCLSPupUtils.longitudCabecerasYCrc(),
	                    bloqueAux, 0, bloqueAux.length);

	            contador++;
	            msgSinCabeceras = bloqueAux;
	            
				boolean confirmacion;
				try {
					// Each intermediate block must be acknowledged before the next is written. A
					// negative reply or a timeout aborts the whole message with code 1009, and
					// later blocks are not sent.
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

    		try {
				outputStream.write(bufferSend);
			} catch (IOException e) {
				throw new RedCLSProcesoErroneoException(e, "Exception writing msg in outputStream", 1009);
			}
	        Log.i("redCLSConectionPinPad", "Envio:" + identifier + " divido en " + contador + " trozos.");
	    }
	    /** Else se envia en un solo bloque. **/
	    else {
	        Log.i("redCLSConectionPinPad", "Envio:" + identifier);
	        try {
				outputStream.write(data);
				// Only the single-block path flushes the stream.
				outputStream.flush();
				Log.i("redCLSConectionPinPad", "Enviado msg:" + identifier);
			} catch (IOException e) {
				throw new RedCLSProcesoErroneoException(e, "Exception writing msg in outputStream", 1009);
			}
	    }
	}
	
	/**
	 * Espera un OK del pinpad.
	 * 
	 * @return true si la respuesta recibida es una confirmación, false en caso contrario.
	 * @throws RedCLSProcesoErroneoException
	 * @throws TimeoutException 
	 */
	private boolean waitConfirmation() throws RedCLSProcesoErroneoException, TimeoutException{
		boolean isConfirmation;

		// Consumes exactly one queued reply, so any unrelated message waiting in the queue is
		// taken as the confirmation.
		byte[] valueConfirmation = readStreamTimeOut();
		isConfirmation = RedCLSPupProcessingManager.isConfirmation(valueConfirmation);
	
		return isConfirmation;
	}
	
	/**
	 * Método que espera a que toda la información recibida y esté decodificada en un String.
	 * 
	 * @return String con la decodificación del Array recibido del PinPad y parsedo.
	 * @throws RedCLSProcesoErroneoException De control cuando no se puede decodificar la información
	 * recibida. 
	 * @throws TimeoutException 
	 */
	@Override
	public String waitResponseInString() throws RedCLSProcesoErroneoException, TimeoutException{
		
		byte[] valueMessage = readStreamTimeOut();
		
		// Reads one reply and parses it against this connection's configuration.
		return RedCLSPupProcessingManager.responseProcess(configuration, valueMessage);
	}
	
	private ConnectTask getConnectTask() {
		if (connectTask  == null || connectTask.getStatus() == AsyncTask.Status.FINISHED) {
			// Created lazily. AsyncTask allows only one execute per instance, so a new task is
			// created once the previous one has finished.
			connectTask = new ConnectTask(this);
		}
		return connectTask;
	}
	
	@Override
	public int cleanQueue() {
		synchronized (responseQueue) {
			int tamano = responseQueue.size();
			responseQueue.clear();
			return tamano;
		}
	}
			
	@Override
	public int closeConnection() {
		// Always returns 0, whether or not the steps below fail.
		int retorno = 0;
		
		try {
			// Unregister errors, such as a receiver that was never registered, are only logged so
			// that the socket is still closed.
			pinPadInterface.getContext().unregisterReceiver(disconnectReceiver);
		} catch (Exception e1) {
			android.util.Log.w("redCLSConectionPinPad","Warning: "+e1.getLocalizedMessage());
		}
			
		try {
			// A null socket also ends up in this catch, so closing twice does not throw.
			socket.close();
		} catch (Exception e) {
			Log.w(getClass().getName(),"CloseSocket:"
					+ e.getLocalizedMessage());
		}
		socket = null;
		return retorno;
	}

	@Override
	public void connectWithDevice() {
		Log.i("RedCLSConnectionPinPadBluetooth","Se inicia la conexión con el pinpad");
		synchronized (this) {
			ConnectTask cnt = getConnectTask();
			cnt.execute(new String[0]);
		}
	}

	@Override
	public RedCLSConfigurationPinPadData getConfigurationPinPad() {
		return configuration;
	}
			
	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public boolean isDeviceConnected() {
		if(socket == null) {
			return false;
		} 
		// BluetoothSocket.isConnected is only available from API 14. On older versions any
		// non-null socket counts as connected.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return socket.isConnected();
		} 
		
        
        return true;
	}
	
	@Override
	public String nameDeviceConnected() {	
		if(isDeviceConnected()) {
			// Returns the remote Bluetooth device name, unlike the USB class, which returns the
			// configured name.
			return socket.getRemoteDevice().getName();
		} else {
			return null;
		}
		
	}
	
	@Override
	public byte[] readStreamTimeOut() throws RedCLSProcesoErroneoException, TimeoutException {
		
		byte [] valorRetorno = null;
		startReadThread();
		
		// Polling, waiting and re-polling all happen under the queue monitor, so a reply offered
		// under the same lock by the reader wakes this wait. If the queue is still empty after one
		// wait, a TimeoutException is raised.
		synchronized (responseQueue) {
			valorRetorno = responseQueue.poll();

			if(valorRetorno == null) {
				try {
					// Waits at most getTimeOutUser milliseconds. An interrupt is turned into code
					// 1008.
					responseQueue.wait(configuration.getTimeOutUser());
				} catch (InterruptedException e) {
					Log.e("RedCLSConectionPinPad", "InterruptedException in readStreamTimeOut");
					throw new RedCLSProcesoErroneoException(e, e.getMessage(), 1008);
				}
			} 
			
			if(valorRetorno == null) {
				valorRetorno = responseQueue.poll();
				if(valorRetorno == null) {
					throw new TimeoutException("readStreamTimeOut: TimeOut (" +configuration.getTimeOutUser()+ ")ms en la lectura vencido.");
				}
			} else {
				
				Log.i(getClass().getName(),
						"valorRetorno with Value before wait");
			}
		}
		
		return valorRetorno;
	}

}
