package es.lorlavan.paysys.PUP;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.DTO.RedCLSConfigurationPinPadData;

/**
 * Every MSG method picks a builder from pupConfig.getPupVersion(): version 14 uses
 * PupV14MessageBuilder and 15 uses PupV15MessageBuilder. Any other version throws
 * RedCLSProcesoErroneoException with code 1020 before anything is built. Supporting a new PUP
 * version needs a new case in every method here and in RedCLSPupProcessingManager.
 */
public class RedCLSPupGenerationManager
{
	/**
	 * Constante para identificar el tipo de retorno en un mensaje 0112: Ocurre un error
	 */
	public static final int MSG0112_ERROR = 0;
	/**
	 * Constante para identificar el tipo de retorno en un mensaje 0112: Recibido sin firma
	 */
	public static final int MSG0112_RECIBIDO_SIN_FIRMA = 1;
	/**
	 * Constante para identificar el tipo de retorno en un mensaje 0112: Recivido con firma
	 */
	public static final int MSG0112_RECIBIDO_CON_FIRMA = 2;

	/**
	 * Genera Mensaje 0020–MODO BIBORNEO DE PINPAD
	 *
	 * @param pupConfig
	 * @param mensaje
	 * @param texto
	 * @return Mensaje MSG0020
	 * @throws RedCLSProcesoErroneoException
	 */
	public static byte[] MSG0020(RedCLSConfigurationPinPadData pupConfig, int mensaje, String texto) throws RedCLSProcesoErroneoException
	{
		byte[] mensaje0020;

		// The version switch is the only check made here. mensaje and texto reach the builder
		// exactly as given, and a null pupConfig fails with a NullPointerException on this call.
		switch (pupConfig.getPupVersion())
		{
			case 14:
				mensaje0020 = PupV14MessageBuilder.buildMsg0020(mensaje, texto);
				break;
			case 15:
				mensaje0020 = PupV15MessageBuilder.buildMsg0020(mensaje, texto);
				break;
			default:
				// Every method throws the same text and code 1020, so neither tells the caller
				// which message could not be generated.
				throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
		}

		return mensaje0020;
	}

	/**
	 * Genera Mensaje 0110–ENVIO DE MENSAJE AL USUARIO OPERADOR Envia un mensaje al operador
	 *
	 * @param pupConfig
	 * @param mensaje
	 * @return Mensaje MSG0110
	 * @throws RedCLSProcesoErroneoException
	 */
	public static byte[] MSG0110(RedCLSConfigurationPinPadData pupConfig, String mensaje) throws RedCLSProcesoErroneoException
	{
		byte[] mensaje0110;

		switch (pupConfig.getPupVersion())
		{
			case 14:
				mensaje0110 = PupV14MessageBuilder.buildMsg0110(mensaje);
				break;
			case 15:
				mensaje0110 = PupV15MessageBuilder.buildMsg0110(mensaje);
				break;
			default:
				throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
		}

		return mensaje0110;
	}

	/**
	 * Genera Mensaje 0111–PEDIR CONFIRMACIÓN AL USUARIO OPERADOR Envia el mensaje con el banco al usuario final y le pide que
	 * confirme. Finalmente el operador responde si/no.
	 *
	 * @param pupConfig
	 * @param mensaje
	 * @param texto
	 * @return Mensaje MSG0111
	 * @throws RedCLSProcesoErroneoException
	 */
	public static byte[] MSG0111(RedCLSConfigurationPinPadData pupConfig, int mensaje, String texto) throws RedCLSProcesoErroneoException
	{
		byte[] mensaje0111;

		switch (pupConfig.getPupVersion())
		{
			case 14:
				mensaje0111 = PupV14MessageBuilder.buildMsg0111(mensaje, texto);
				break;
			case 15:
				mensaje0111 = PupV15MessageBuilder.buildMsg0111(mensaje, texto);
				break;
			default:
				throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
		}

		return mensaje0111;
	}

	/**
	 * Genera Mensaje 0112–MOSTRAR CONFIRMACIÓN AL USUARIO OPERADOR Envia el mensaje de confirmación mediante el pinPad.
	 *
	 * @param pupConfig
	 * @param mensaje
	 * @param texto
	 * @return Mensaje MSG0112
	 * @throws RedCLSProcesoErroneoException
	 */
	public static byte[] MSG0112(RedCLSConfigurationPinPadData pupConfig, int mensaje, String texto) throws RedCLSProcesoErroneoException
	{
		byte[] mensaje0112;

		switch (pupConfig.getPupVersion())
		{
			case 14:
				mensaje0112 = PupV14MessageBuilder.buildMsg0112(mensaje,texto);
				break;
			case 15:
				mensaje0112 = PupV15MessageBuilder.buildMsg0112(mensaje, texto);
				break;
			default:
				throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
		}

		return mensaje0112;
	}

	/**
	 * Genera Mensaje 0210–SOLICITUD DE FIRMA DEL CLIENTE Pide al operador que firme la recepción en el pinpad.
	 *
	 * @param pupConfig
	 * @param mensaje
	 * @param texto
	 * @return Mensaje MSG0210
	 * @throws RedCLSProcesoErroneoException
	 */
	public static byte[] MSG0210(RedCLSConfigurationPinPadData pupConfig, int mensaje, String texto) throws RedCLSProcesoErroneoException
	{
		byte[] mensaje0210;

		switch (pupConfig.getPupVersion())
		{
			case 14:
				mensaje0210 = PupV14MessageBuilder.buildMsg0210(mensaje,texto);
				break;
			case 15:
				mensaje0210 = PupV15MessageBuilder.buildMsg0210(mensaje, texto);
				break;
			default:
				throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
		}

		return mensaje0210;
	}

	/**
	 * Genera Mensaje 0310–REQUERIMIENTO DE COMPROBACIÓN DE LA TARJETA Comprueba el estado de la tarjeta en el pinpad.
	 *
	 * @param pupConfig
	 * @param mensaje
	 * @param texto
	 * @return Mensaje MSG0310
	 * @throws RedCLSProcesoErroneoException
	 */
	public static byte[] MSG0310(RedCLSConfigurationPinPadData pupConfig, int mensaje, String texto) throws RedCLSProcesoErroneoException
	{
		byte[] mensaje0310;

		switch (pupConfig.getPupVersion())
		{
			case 14:
				mensaje0310 = PupV14MessageBuilder.buildMsg0310(mensaje,texto);
				break;
			case 15:
				mensaje0310 = PupV15MessageBuilder.buildMsg0310(mensaje, texto);
				break;
			default:
				throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
		}

		return mensaje0310;
	}

	/**
	 * Genera MensajeMSG1000–CANCELACIÓN DE OPERACIÓN Orden para cancelar una operación.
	 *
	 * @param pupConfig
	 * @param importantTradeAborted
	 * @param texto
	 * @return MensajeMSG1000
	 * @throws RedCLSProcesoErroneoException
	 */
	public static byte[] MSG1000(RedCLSConfigurationPinPadData pupConfig, float importantTradeAborted, String texto) throws RedCLSProcesoErroneoException
	{
		byte[] mensaje1000;

		switch (pupConfig.getPupVersion())
		{
			case 14:
				// The float amount is handed over unchanged; any formatting or rounding happens in
				// the builder.
				mensaje1000 = PupV14MessageBuilder.buildMsg1000(importantTradeAborted,texto);
				break;
			case 15:
				mensaje1000 = PupV15MessageBuilder.buildMsg1000(importantTradeAborted, texto);
				break;
			default:
				throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
		}

		return mensaje1000;
	}

	/**
	 * Genera Mensaje 1001–UNIDADES ADICIONALES DE TRABAJO EN EL PINPAD Orden para temporizar el tiempo de una operación.
	 *
	 * @param pupConfig
	 * @param timeExtension
	 * @param titulo
	 * @return Mensaje MSG1001
	 * @throws RedCLSProcesoErroneoException
	 */
	public static byte[] MSG1001(RedCLSConfigurationPinPadData pupConfig, int timeExtension, String titulo) throws RedCLSProcesoErroneoException
	{
		byte[] mensaje1001;

		switch (pupConfig.getPupVersion())
		{
			case 14:
				// timeExtension is passed as given, with no range check here.
				mensaje1001 = PupV14MessageBuilder.buildMsg1001(timeExtension,titulo);
				break;
			case 15:
				mensaje1001 = PupV15MessageBuilder.buildMsg1001(timeExtension, titulo);
				break;
			default:
				throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
		}

		return mensaje1001;
	}

	/**
	 * Genera Mensaje 2000–INTRODUCIR, DESLIZAR O ACERCAR TARJETA Indica al operador que debe referenciar la tarjeta.
	 *
	 * @param pupConfig
	 * @param data
	 * @return Mensaje MSG2000
	 * @throws RedCLSProcesoErroneoException
	 */
	public static byte[] MSG2000(RedCLSConfigurationPinPadData pupConfig, String data) throws RedCLSProcesoErroneoException
	{
		byte[] mensaje2000;

		switch (pupConfig.getPupVersion())
		{
			case 14:
				// This is the only message that takes more than the caller's arguments. Both
				// timeouts are read from pupConfig and passed as message timeout first, then user
				// timeout.
				mensaje2000 = PupV14MessageBuilder.buildMsg2000(pupConfig.getTimeOutMsg(), pupConfig.getTimeOutUser(),data);
				break;
			case 15:
				mensaje2000 = PupV15MessageBuilder.buildMsg2000(pupConfig.getTimeOutMsg(), pupConfig.getTimeOutUser(), data);
				break;
			default:
				throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
		}

		return mensaje2000;
	}

	/**
	 * Genera Mensaje 2001–SOLICITUD DE PIN Pide al operador que ponga el PIN.
	 *
	 * @param pupConfig
	 * @param data
	 * @return Mensaje MSG2001
	 * @throws RedCLSProcesoErroneoException
	 */
	public static byte[] MSG2001(RedCLSConfigurationPinPadData pupConfig, String data) throws RedCLSProcesoErroneoException
	{
		byte[] mensaje2001;

		switch (pupConfig.getPupVersion())
		{
			case 14:
				// MSG2001, MSG2002, MSG2003 and MSG3000 carry a single string and take nothing
				// from the configuration except the version.
				mensaje2001 = PupV14MessageBuilder.buildMsg2001(data);
				break;
			case 15:
				mensaje2001 = PupV15MessageBuilder.buildMsg2001(data);
				break;
			default:
				throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
		}

		return mensaje2001;
	}

	/**
	 * Genera Mensaje 2002–PETICIÓN DE CONFIRMACIÓN FINAL DE LA OPERACIÓN.
	 *
	 * @param pupConfig
	 * @param data
	 * @return Mensaje MSG2002
	 * @throws RedCLSProcesoErroneoException
	 */
	public static byte[] MSG2002(RedCLSConfigurationPinPadData pupConfig, String data) throws RedCLSProcesoErroneoException
	{
		byte[] mensaje2002;

		switch (pupConfig.getPupVersion())
		{
			case 14:
				mensaje2002 = PupV14MessageBuilder.buildMsg2002(data);
				break;
			case 15:
				mensaje2002 = PupV15MessageBuilder.buildMsg2002(data);
				break;
			default:
				throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
		}

		return mensaje2002;
	}

	/**
	 * Genera Mensaje 2003–SOLICITUD DE ALTA DE OTRA TARJETA
	 *
	 * @param pupConfig
	 * @param data
	 * @return Mensaje MSG2003
	 * @throws RedCLSProcesoErroneoException
	 */
	public static byte[] MSG2003(RedCLSConfigurationPinPadData pupConfig, String data) throws RedCLSProcesoErroneoException
	{
		byte[] mensaje2003;

		switch (pupConfig.getPupVersion())
		{
			case 14:
				mensaje2003 = PupV14MessageBuilder.buildMsg2003(data);
				break;
			case 15:
				mensaje2003 = PupV15MessageBuilder.buildMsg2003(data);
				break;
			default:
				throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
		}

		return mensaje2003;
	}

	/**
	 * Genera Mensaje 3000–ENVIO DE WELCOME-MESSAGE AL PINPAD
	 *
	 * @param pupConfig
	 * @param data
	 * @return Mensaje MSG3000
	 * @throws RedCLSProcesoErroneoException
	 */
	public static byte[] MSG3000(RedCLSConfigurationPinPadData pupConfig, String data) throws RedCLSProcesoErroneoException
	{
		byte[] mensaje2003;

		switch (pupConfig.getPupVersion())
		{
			case 14:
				mensaje2003 = PupV14MessageBuilder.buildMsg3000(data);
				break;
			case 15:
				mensaje2003 = PupV15MessageBuilder.buildMsg3000(data);
				break;
			default:
				throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
		}

		return mensaje2003;
	}

	/**
	 * Completa el mensaje sin cabecera para enviar al pinPad
	 *
	 * @param data
	 * @param esBinario
	 * @return Retorna la cadena de datos semiformateada para enviar al pinPad
	 */
	public static byte[] finalizacionMSGSinCabecera(String data, boolean esBinario)
	{
		// Always uses the version 14 builder and takes no configuration, so the result is the same
		// whichever PUP version is configured.
		return PupV14MessageBuilder.finishMessageWithoutHeader(data, esBinario);
	}
}
