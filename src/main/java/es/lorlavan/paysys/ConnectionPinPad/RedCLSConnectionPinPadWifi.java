package es.lorlavan.paysys.ConnectionPinPad;

import android.annotation.TargetApi;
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
import java.net.Socket;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeoutException;

/**
 * Clase que gestiona la conexion con el PinPad via Wifi
 */
public class RedCLSConnectionPinPadWifi implements RedCLSConnectionPinPad {

	public static final String	TAG = RedCLSConnectionPinPadWifi.class.getName();

	RedCLSConfigurationPinPadData configuration;

	Socket						socket = null;
	RedCLSPinPadInterface		pinPadInterface;
	ReadThread					readThread;

	OutputStream				outputStream;
	InputStream					inputStream;

	/**
	 * readStreamTimeOut waits on this queue's monitor, so the queue is both the message buffer and
	 * the lock.
	 */
	Queue<byte[]> 				responseQueue = new LinkedList<byte[]>();

	Boolean 					enabled = true;
	boolean						readerStarted = false;

	/**
	 * Constructor de la clase
	 * 
	 * @param	pinPadInterface		Interfaz para entregar los datos leidos del pinPad
	 * @param	configuration		Configuración prevista para la conexión con el pinPad
	 * 
	 */
	public RedCLSConnectionPinPadWifi(RedCLSPinPadInterface pinPadInterface, RedCLSConfigurationPinPadData configuration) {
		this.pinPadInterface = pinPadInterface;
		this.readThread = new ReadThread(this);	
		this.configuration = configuration;
	}

	/**
	 * Inicia Thread de lectura si es necesario
	 * 
	 * @throws RedCLSProcesoErroneoException
	 */
	private void startReadThread() throws RedCLSProcesoErroneoException {
		// A Thread can be started only once, and this one is created in the constructor.
		// readerStarted guards that single start(). Reading begins on the first read and needs a
		// connected socket.
		if (!this.readerStarted) {
			if (isDeviceConnected()) {
				this.readThread.start();
				this.readerStarted = true;
			} else
				throw new RedCLSProcesoErroneoException(getClass().getName()+"- Socket not connected, imposible start readThread", 1009);
		}
	}
	
	/**
	 * Obtiene los flujos de entrada y salida del socket para leer y escribir en el
	 * 
	 * @throws RedCLSProcesoErroneoException
	 */
	final void openStreams() throws RedCLSProcesoErroneoException {
		try {
			// The socket must be assigned before this call. A null socket raises
			// NullPointerException here, not the wrapped exception.
			this.inputStream	= this.socket.getInputStream();
			this.outputStream	= this.socket.getOutputStream();
		} catch (IOException e) {
			Log.e("redCLSConectionPinPad","Error: Imposible obtener InputStream/OutputStream del socket.");
			throw new RedCLSProcesoErroneoException("Error: Imposible obtener InputStream/OutputStream del socket.", 1009);
		}
	}

	/**
	 * Lee el siguiente mensaje y comprueba si es una confirmación positiva
	 * 
	 * @return boolean
	 **/
	private boolean readConfirmation() throws RedCLSProcesoErroneoException, TimeoutException {
		return RedCLSPupProcessingManager.isConfirmation(readStreamTimeOut());
	}
		
	/**
	 * Implementación de la función cleanQueue
	 * 
	 */
	@Override
	public int cleanQueue() {
		return 0;
	}

	/**
	 * Implementación de closeConnection
	 */
	@Override
	public int closeConnection() {
		
		// Any failure here is only logged, including when the streams were never opened. The
		// socket reference is cleared anyway, so isDeviceConnected returns false afterwards. This
		// method always returns 0.
		try {
			this.outputStream.flush();	
		} catch (Exception e) {
			Log.w(getClass().getName(), "CloseSocket:"+e.getLocalizedMessage());
		}
		try {
			this.socket.close();
		} catch (Exception e) {
			Log.w(getClass().getName(), "CloseSocket:"+e.getLocalizedMessage());
		}
		this.socket = null;
		return 0;
	}

	/**
	 * Implementación de connectWithDevice.
	 * Controla la creación de un OperativeDispatcher
	 * 
	 */
	@Override
	public void connectWithDevice() {
		
		OperativeDispatcher operativeManager = new OperativeDispatcher(this);
		operativeManager.execute();
	}

	/**
	 * Implementación de getConfigurationPinPad
	 * 
	 * @return	RedCLSConfigurationPinPadData
	 */
	@Override
	public RedCLSConfigurationPinPadData getConfigurationPinPad() {
		return this.configuration;
	}

	/**
	 * Implementación de isDeviceConnected
	 * 
	 * @return boolean
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public boolean isDeviceConnected() {

		boolean conectado = false;
		
		if (this.socket != null) {
			// Below API level 14, any non-null socket counts as connected.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				conectado = this.socket.isConnected();
			} else {
				conectado = true;
			}
		}

		return conectado;

	}

	/**
	 * Implementación de nameDeviceConnected
	 * Devuelve el nombre de la configuración del pinPad
	 * 
	 * @return nombre del dispositivo conectado
	 */
	@Override
	public String nameDeviceConnected() {
		// Returns null whenever isDeviceConnected is false.
		return (isDeviceConnected() ? this.configuration.getName() : null);
	}

	/**
	 * Implementación de readStreamTimeOut
	 */
	@Override
	public byte[] readStreamTimeOut() throws RedCLSProcesoErroneoException, TimeoutException {

		startReadThread();
		synchronized (this.responseQueue) {
			// The emptiness check and the wait use the same lock. So whatever fills the queue must
			// add and notify while holding responseQueue, or a message can be missed. A timeout of
			// 0 waits with no limit.
			if (this.responseQueue.isEmpty()) {
			    try {
			    	this.responseQueue.wait(this.configuration.getTimeOutUser());
			    } catch (InterruptedException e) {
			      Log.e("RedCLSConectionPinPad","InterruptedException in readStreamTimeOut");
			      throw new RedCLSProcesoErroneoException(e, e.getMessage(), 1008);
			    }
			}
			// poll returns null when the wait ended with the queue still empty, whether by timeout
			// or by a wakeup without data. Only one message is taken per call; any others stay
			// queued.
			byte[] received = this.responseQueue.poll();

			if (received == null)
				throw new TimeoutException("readStreamTimeOut: TimeOut (" + configuration.getTimeOutUser() + ")ms en la lectura vencido.");

			return received;
		}
	}

	/**
	 * Implementación de sendMessage
	 * 
	 * @param	msg			Mensaje a ser enviado
	 */
	@Override
	public void sendMessage(byte[] msg) throws RedCLSProcesoErroneoException {
	  
	  int numeroTrozos	= 1;
	  String idMsg		= RedCLSPupUtils.recuperaStringPosiciones(msg, 2, 5);
	  Log.i("RedCLSConectionPinPad","Enviando...");
	  if (msg.length > this.configuration.getSizeBufferPinPad()) {

		  // MSG es mas grande que el tamaño máximo de Buffer del PinPad, por eso lo dividimos en varios mensajes.
		  byte[] msgTemp = RedCLSPupUtils.recuperaMsgSinCabeceras(msg).getBytes();

		  // Each pass sends the first B-H payload bytes. B is getSizeBufferPinPad and H is
		  // longitudCabecerasYCrc. Example: B=100, H=10, payload 250. The first pass sends 90 and
		  // leaves 160. The second sends 90 and leaves 70. Then 70+10 fits, so the loop ends and
		  // numeroTrozos is 3.
		  while ((msgTemp.length+RedCLSPupUtils.longitudCabecerasYCrc()) > this.configuration.getSizeBufferPinPad()) {
			  	byte[] aux = new byte[this.configuration.getSizeBufferPinPad()-RedCLSPupUtils.longitudCabecerasYCrc()];
			  	System.arraycopy(msgTemp, 0, aux, 0, aux.length);
			  	// true is passed for every chunk except the last, which is built below with false.
			  	byte[] msgToSend = RedCLSPupGenerationManager.finalizacionMSGSinCabecera(new String(aux), true);
			  
			  	try {
			  		this.outputStream.write(msgToSend);
			  	} catch (IOException e) {
			  		throw new RedCLSProcesoErroneoException(e, "Exception writing msg in outputStream", 1009);
			  	}
			  	numeroTrozos++;
			  	byte[] msgTemp2 = new byte[msgTemp.length - this.configuration.getSizeBufferPinPad()+RedCLSPupUtils.longitudCabecerasYCrc()];
			  	System.arraycopy(msgTemp, this.configuration.getSizeBufferPinPad()-RedCLSPupUtils.longitudCabecerasYCrc(), msgTemp2, 0, msgTemp2.length);
			        
			  	try {
			  		// Every chunk except the last must be confirmed before the next one is sent.
			  		// The confirmation takes the next message from responseQueue. A negative
			  		// confirmation or a timeout aborts with code 1009, and chunks already written
			  		// stay sent.
			  		if (!readConfirmation()) {
			  			Log.i("RedCLSConectionPinPad", "Confirmacion negativa");
			  			throw new RedCLSProcesoErroneoException("RedCLSConectionPinPad: Se ha recibo una confirmación negativa al envio de un bloque que forma parte de un mensaje.", 1009);
			  		}
			  		Log.i("RedCLSConectionPinPad","confirmacion = true");
			  	} catch (TimeoutException e) {
			  		Log.e("RedCLSConectionPinPad","TimeOutException waiting for a confirmation block");
			  		throw new RedCLSProcesoErroneoException(e, e.getMessage(), 1009);
			  	}
			  	msgTemp = msgTemp2;
			}
			// The remainder is always sent this way, even when the loop never ran.
			byte[] msgToSend = RedCLSPupGenerationManager.finalizacionMSGSinCabecera(new String(msgTemp), false);
			try {
				this.outputStream.write(msgToSend);				
			} catch (IOException e) {
				throw new RedCLSProcesoErroneoException(e, "Exception writing msg in outputStream", 1009);
			}
			Log.i("redCLSConectionPinPad","Envio:"+idMsg+" divido en "+numeroTrozos+" trozos.");
	  } else {
		  	Log.i("redCLSConectionPinPad","Envio:"+idMsg);
		  	try {
		  		this.outputStream.write(msg);
		  		this.outputStream.flush();
		  		Log.i("redCLSConectionPinPad","Enviado:"+new String(msg));
		  	} catch (IOException e) {
		  		throw new RedCLSProcesoErroneoException(e, "Exception writing msg in outputStream", 1009);
		  	}
	  }
	}

	/**
	 * Implementación de waitResponseInString
	 * 
	 * @return		String recibida por el pinPad.
	 * <P>
	 * 				Pueden darse dos casos para la obtención del mensaje:
	 *        
	 * <UL>		Mensaje muy largo que da lugar a varios mensajes recibidos.</UL> 
	 * <UL>		Mensaje  corto dentro del tamaño máximo de buffer del readStreamTimeOut.</UL>
	 *        
	 * 				La presencia del delimitador final de mensaje se comprueba en todos los casos
	 * 				dentro de la propia función responseProcess.
	 *        
	 **/
	@Override
	public String waitResponseInString() throws RedCLSProcesoErroneoException, TimeoutException {
		byte[] response = readStreamTimeOut();
		return RedCLSPupProcessingManager.responseProcess(this.configuration, response);
	}
}
