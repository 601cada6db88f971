package es.lorlavan.paysys.ConnectionPinPad;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.DTO.RedCLSConfigurationPinPadData;

import java.util.concurrent.TimeoutException;

/**
 * Transport-independent contract for a PIN pad link: connect, send a message, read replies bounded
 * by the configured timeout, empty pending replies, and close. The Bluetooth and USB classes in
 * this package implement it, each keeping its own configuration object.
 */
public abstract interface RedCLSConnectionPinPad {

	/**
	 * Conecta con el dispositivo
	 */
	public abstract void connectWithDevice();

	/**
	 * Envía un mensaje al dispositivo conectado.
	 * @param data Array de byte a enviar
	 * @throws {@link RedCLSProcesoErroneoException} Excepción lanzada cuando
	 * no se puede enviar el mensaje.
	 */
	public abstract void sendMessage(byte[] data) throws RedCLSProcesoErroneoException;
	
	/**
	 * Espera una respuesta del dispositivo conectado.
	 * @return Array de byte con la respuesta del PinPad o aplicación de gestión.
	 * @throws {@link RedCLSProcesoErroneoException} Excepción lanzada
	 * cuando se produce una excepción de procesos erroneos en el proceso de
	 * recepción de respuestas.
	 * @throws {@link TimeoutException} Excepción lanzada cuando la espera de respuesta supera el
	 * tiempo máximo fijado en los datos de configuración del dispositivo.
	 */
	public abstract byte[] readStreamTimeOut()
			throws RedCLSProcesoErroneoException,
			TimeoutException;
	
	/**
	 * Cierra la conexión con el dispositivo.
	 * @return Código de respuesta:
	 * <ul>
	 * <li>0 si el proceso de cierre se ha completado correctamente y</li>
	 * <li>-1 si se ha producido algún error.</li>
	 * </ul>
	 */
	public abstract int closeConnection();

	/**
	 * Comprueba si el dispositivo está conectado.
	 * @return Cierto si el dispositivo está conectado, falso si no.
	 */
	public abstract boolean isDeviceConnected();
	
	/**
	 * Recupera el nombre del terminal conectado.
	 * 
	 * @return El nombre del dispositivo conectado
	 */
	public abstract String nameDeviceConnected();
	
	/**
	 * Elimina todos los mensajes pendientes de procesar.
	 * 
	 * @return Número de mensajes eliminados.
	 */
	public abstract int cleanQueue();

	/**
	 * Espera una respuesta del dispositivo conectado.
	 * @return La respuesta del PinPad o aplicación de gestión como un String.
	 * @throws {@link RedCLSProcesoErroneoException} Excepción lanzada cuando
	 * se produce una excepción de procesos erroneos en el proceso de
	 * recepción de respuestas.
	 * @throws {@link TimeoutException} Excepción lanzada cuando la espera de respuesta supera el
	 * tiempo máximo fijado en los datos de configuración del dispositivo.
	 */
	public abstract String waitResponseInString() throws RedCLSProcesoErroneoException, TimeoutException;
	
	/**
	 * Returns the configuration given at construction; its buffer size and user timeout drive
	 * message splitting and every read.
	 */
	public abstract RedCLSConfigurationPinPadData getConfigurationPinPad();
	
}
