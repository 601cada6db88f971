/*
 * Checks a framed response from the pin pad, takes out its payload, reads the four-digit response
 * code at the start of that payload, and passes the payload to the parser for the configured
 * protocol version, 14 or 15. responseProcess is the entry point. It checks the start bytes, finds
 * the end marker, checks the CRC and then picks a private decodeResponse helper by response code.
 * Each helper then switches on pupConfig.getPupVersion(). Framing and length errors throw code
 * 1011, and unsupported versions throw 1020. All members are static and share no state.
 */
package es.lorlavan.paysys.PUP;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.DTO.RedCLSConfigurationPinPadData;
import es.lorlavan.paysys.Utils.Log;

public class RedCLSPupProcessingManager
{
	/**
	 * Every decodeResponse helper follows this pattern: version 14 goes to
	 * RedCLSPupV14TratamientoRespuesta and version 15 to PupV15ResponseParser. Each parser gets
	 * the whole payload, response code digits included, and any other version throws code 1020.
	 */
	private static String decodeResponse10(RedCLSConfigurationPinPadData pupConfig, byte[] data) throws RedCLSProcesoErroneoException{
		String res;
		switch (pupConfig.getPupVersion())
		{
			case 14:
				res = RedCLSPupV14TratamientoRespuesta.parseResponse10(data);
				break;
			case 15:
				res = PupV15ResponseParser.parseResponse10(data);
				break;
			default:
				throw new RedCLSProcesoErroneoException("ResponseProccess: PUP Version Incorrect", 1020);
		}

		return res;
	}
	private static String decodeResponse100(RedCLSConfigurationPinPadData pupConfig, byte[] data) throws RedCLSProcesoErroneoException{
		String res;
		switch (pupConfig.getPupVersion())
		{
			case 14:
				res = RedCLSPupV14TratamientoRespuesta.parseResponse100(data);
				break;
			case 15:
				res = PupV15ResponseParser.parseResponse100(data);
				break;
			default:
				throw new RedCLSProcesoErroneoException("ResponseProccess: PUP Version Incorrect", 1020);
		}

		return res;
	}
	private static String decodeResponse101(RedCLSConfigurationPinPadData pupConfig, byte[] data) throws RedCLSProcesoErroneoException{
		String res;
		switch (pupConfig.getPupVersion())
		{
			case 14:
				res = RedCLSPupV14TratamientoRespuesta.parseResponse101(data);
				break;
			case 15:
				res = PupV15ResponseParser.parseResponse101(data);
				break;
			default:
				throw new RedCLSProcesoErroneoException("ResponseProccess: PUP Version Incorrect", 1020);
		}

		return res;
	}
	private static String decodeResponse102(RedCLSConfigurationPinPadData pupConfig, byte[] data) throws RedCLSProcesoErroneoException{
		String res;
		switch (pupConfig.getPupVersion())
		{
			case 14:
				res = RedCLSPupV14TratamientoRespuesta.parseResponse102(data);
				break;
			case 15:
				res = PupV15ResponseParser.parseResponse102(data);
				break;
			default:
				throw new RedCLSProcesoErroneoException("ResponseProccess: PUP Version Incorrect", 1020);
		}

		return res;

	}
	private static String decodeResponse200(RedCLSConfigurationPinPadData pupConfig, byte[] data) throws RedCLSProcesoErroneoException{
		String res;
		switch (pupConfig.getPupVersion())
		{
			case 14:
				res = RedCLSPupV14TratamientoRespuesta.parseResponse200(data);
				break;
			case 15:
				res = PupV15ResponseParser.parseResponse200(data);
				break;
			default:
				throw new RedCLSProcesoErroneoException("ResponseProccess: PUP Version Incorrect", 1020);
		}

		return res;
	}

	private static String decodeResponse300(RedCLSConfigurationPinPadData pupConfig, byte[] data) throws RedCLSProcesoErroneoException{
		String res;
		switch (pupConfig.getPupVersion())
		{
			case 14:
				res = RedCLSPupV14TratamientoRespuesta.parseResponse300(data);
				break;
			case 15:
				res = PupV15ResponseParser.parseResponse300(data);
				break;
			default:
				throw new RedCLSProcesoErroneoException("ResponseProccess: PUP Version Incorrect", 1020);
		}

		return res;
	}

	private static String decodeResponse1010(RedCLSConfigurationPinPadData pupConfig, byte[] data) throws RedCLSProcesoErroneoException{
		String res;
		switch (pupConfig.getPupVersion())
		{
			case 14:
				res = RedCLSPupV14TratamientoRespuesta.parseResponse1010(data);
				break;
			case 15:
				res = PupV15ResponseParser.parseResponse1010(data);
				break;
			default:
				throw new RedCLSProcesoErroneoException("ResponseProccess: PUP Version Incorrect", 1020);
		}

		return res;
	}

	private static String decodeResponse1011(RedCLSConfigurationPinPadData pupConfig, byte[] data) throws RedCLSProcesoErroneoException{
		String res;
		switch (pupConfig.getPupVersion())
		{
			case 14:
				res = RedCLSPupV14TratamientoRespuesta.parseResponse1011(data);
				break;
			case 15:
				res = PupV15ResponseParser.parseResponse1011(data);
				break;
			default:
				throw new RedCLSProcesoErroneoException("ResponseProccess: PUP Version Incorrect", 1020);
		}

		return res;
	}


	private static String decodeResponse2010(RedCLSConfigurationPinPadData pupConfig, byte[] data) throws RedCLSProcesoErroneoException{
		String res;
		switch (pupConfig.getPupVersion())
		{
			case 14:
				res = RedCLSPupV14TratamientoRespuesta.parseResponse2010(data);
				break;
			case 15:
				res = PupV15ResponseParser.parseResponse2010(data);
				break;
			default:
				throw new RedCLSProcesoErroneoException("ResponseProccess: PUP Version Incorrect", 1020);
		}

		return res;
	}

	private static String decodeResponse2011(RedCLSConfigurationPinPadData pupConfig, byte[] data) throws RedCLSProcesoErroneoException{
		String res;
		switch (pupConfig.getPupVersion())
		{
			case 14:
				res = RedCLSPupV14TratamientoRespuesta.parseResponse2011(data);
				break;
			case 15:
				res = PupV15ResponseParser.parseResponse2011(data);
				break;
			default:
				throw new RedCLSProcesoErroneoException("ResponseProccess: PUP Version Incorrect", 1020);
		}

		return res;
	}

	private static String decodeResponse2012(RedCLSConfigurationPinPadData pupConfig, byte[] data) throws RedCLSProcesoErroneoException{
		String res;
		switch (pupConfig.getPupVersion())
		{
			case 14:
				res = RedCLSPupV14TratamientoRespuesta.parseResponse2012(data);
				break;
			case 15:
				res = PupV15ResponseParser.parseResponse2012(data);
				break;
			default:
				throw new RedCLSProcesoErroneoException("ResponseProccess: PUP Version Incorrect", 1020);
		}

		return res;
	}

	private static String decodeResponse2013(RedCLSConfigurationPinPadData pupConfig, byte[] data) throws RedCLSProcesoErroneoException{
		String res;
		switch (pupConfig.getPupVersion())
		{
			case 14:
				res = RedCLSPupV14TratamientoRespuesta.parseResponse2013(data);
				break;
			case 15:
				res = PupV15ResponseParser.parseResponse2013(data);
				break;
			default:
				throw new RedCLSProcesoErroneoException("ResponseProccess: PUP Version Incorrect", 1020);
		}

		return res;
	}

	private static String decodeResponse3010(RedCLSConfigurationPinPadData pupConfig, byte[] data) throws RedCLSProcesoErroneoException{
		String res;
		switch (pupConfig.getPupVersion())
		{
			case 14:
				res = RedCLSPupV14TratamientoRespuesta.parseResponse3010(data);
				break;
			case 15:
				res = PupV15ResponseParser.parseResponse3010(data);
				break;
			default:
				throw new RedCLSProcesoErroneoException("ResponseProccess: PUP Version Incorrect", 1020);
		}

		return res;
	}

	/*
	 * Procesa los mensajes de entrada indicando si estos son o no de confirmacion Devuelve TRUE si es un mensaje de
	 * confirmacion Devuelve FALSE si no es un mensaje de confirmacion
	 * 
	 * @param data mensaje de entrada
	 * 
	 * @return true: es mensaje de tipo confirmacion false: no es mensaje de tipo confirmacion
	 */
	public static boolean isConfirmation(RedCLSConfigurationPinPadData pupConfig, byte[] data) throws RedCLSProcesoErroneoException
	{
		boolean res;
		// Same version dispatch as the decode helpers. A version other than 14 or 15 throws before
		// any byte of data is inspected.
		switch (pupConfig.getPupVersion())
		{
			case 14:
				res = RedCLSPupV14TratamientoRespuesta.isConfirmation(data);
				break;
			case 15:
				res = PupV15ResponseParser.isConfirmation(data);
				break;
			default:
				throw new RedCLSProcesoErroneoException("isConfirmation: PUP Version Incorrect", 1020);
		}

		return res;
	}

	public static boolean isConfirmation(byte[] data) throws RedCLSProcesoErroneoException
	{
		// Needs no configuration because it always uses the version 14 parser, whatever version
		// the pin pad speaks.
		return RedCLSPupV14TratamientoRespuesta.isConfirmation(data);
	}

	/**
	 * 
	 * @param pupConfig
	 * @param data
	 * @return Respuesta procesada, o el mensaje completo si no se ha podido procesar
	 * @throws RedCLSProcesoErroneoException
	 */
	public static String responseProcess(RedCLSConfigurationPinPadData pupConfig, byte[] data) throws RedCLSProcesoErroneoException
	{
		byte[] mensaje;
		int codigoRespuesta = 0;
		String respuesta = "";

		// A frame must begin with the bytes 0x10 0x02. A null, shorter or differently headed input
		// skips all parsing and ends in the 1011 header exception.
		if (data != null && data.length >= 2 && data[0] == 0x10 && data[1] == 0x02)
		{
			// Obtencion de los datos que han sido transmitidos
			int posInicio = 2;

			int posFin = 0;

			// The scan stops at length minus 2 so that data[i1 + 1] stays in range. It starts at
			// index 0, but the header pair 0x10 0x02 never matches the 0x10 0x03 end marker.
			for (int i1 = 0; i1 < data.length - 1; i1++)
			{
				if (data[i1] == 0x10 && data[i1 + 1] == 0x03)
				{
					// posFin points just past the 0x10 0x03 pair, where the two CRC bytes are
					// expected. Those bytes must exist, which the next check enforces.
					posFin = i1 + 2;

					if (posFin + 2 > data.length)
					{
						throw new RedCLSProcesoErroneoException(
								"response: Longitud de mensaje incorrecta.", 1011);
					}
					
					// A mismatch reported by RedCLSPupUtils.comprobarCRC aborts with code 1011,
					// and a match is only logged. The break then leaves posFin at the first end
					// marker found.
					if (RedCLSPupUtils.comprobarCRC(data, posFin, 2, 2))
					{
						Log.i("RedCLSPupProcessingManager","CRC - Correcto");
					}
					else
					{
						throw new RedCLSProcesoErroneoException("response: CRC incorrecto.", 1011);
					}
										
					break;
				}

				// This runs only after the pair at i1 failed to match, so reaching the last pair
				// means no end marker exists. For a 2-byte input the loop's single pass throws
				// here.
				if (i1 == data.length - 2)
				{
					throw new RedCLSProcesoErroneoException(
							"response: No se han encontrado caracteres de final de mensaje.", 1011);
				}
			}
			mensaje = new byte[9999];
			// The copy length is the RedCLSPupUtils.posicionCaracteresFinDeBloque result plus 4.
			// It is bounded by both the input and the 9999-byte buffer so that System.arraycopy
			// cannot run out of range.
			int longitudMensaje = RedCLSPupUtils.posicionCaracteresFinDeBloque(data) + 4;
			if (longitudMensaje < 0 || longitudMensaje > data.length || longitudMensaje > mensaje.length)
			{
				throw new RedCLSProcesoErroneoException(
						"response: Longitud de mensaje incorrecta.", 1011);
			}
			System.arraycopy(data, 0, mensaje, 0, longitudMensaje);

			// The payload length is posFin minus the 2 header bytes minus the 2 end-marker bytes,
			// and it must hold the 4 code digits. Example: 10 02 '0' '2' '0' '0' 10 03 c1 c2 has
			// ten bytes. The marker is at index 6, so posFin is 8 and the length is 8 - 2 - 2 = 4,
			// which is accepted.
			if (posFin - posInicio - 2 < 4)
			{
				throw new RedCLSProcesoErroneoException(
						"response: Longitud de mensaje incorrecta.", 1011);
			}

			// Obtención de los datos recibidos
			byte[] datos = new byte[posFin - posInicio - 2];

			// The payload copy excludes the header, end marker and CRC. It starts at index 2 and
			// ends just before the 0x10 0x03 pair.
			System.arraycopy(data, posInicio, datos, 0, posFin - posInicio - 2);

			// Obtención del código de respuesta

			byte[] byteToString = new byte[4];

			for (int i2 = 0; i2 < 4; i2++)
			{
				byteToString[i2] = datos[i2];
			}

			// The four bytes are read as decimal text, so leading zeros drop: "0200" gives 200 and
			// "0010" gives 10. Non-digit bytes make Integer.parseInt throw NumberFormatException,
			// which is not caught here and so reaches the caller.
			codigoRespuesta = Integer.parseInt(new String(byteToString));

			// Proceso cada tipo de respuesta

			Log.i("RedCLSPupProcessingManager", "Respuesta:" + codigoRespuesta);

			// Case order has no effect, and each code maps to exactly one decoder. The decoder
			// gets datos, which still starts with the four code digits.
			switch (codigoRespuesta)
			{
				case 200:
					respuesta = decodeResponse200(pupConfig, datos);
					break;
				case 100:
					respuesta = decodeResponse100(pupConfig, datos);
					break;
				case 102:
					respuesta = decodeResponse102(pupConfig, datos);
					break;
				case 101:
					respuesta = decodeResponse101(pupConfig, datos);
					break;
				case 300:
					respuesta = decodeResponse300(pupConfig, datos);
					break;
				case 2010:
					respuesta = decodeResponse2010(pupConfig, datos);
					break;
				case 1010:
					respuesta = decodeResponse1010(pupConfig, datos);
					break;
				case 1011:
					respuesta = decodeResponse1011(pupConfig, datos);
					break;
				case 2011:
					respuesta = decodeResponse2011(pupConfig, datos);
					break;
				case 2012:
					respuesta = decodeResponse2012(pupConfig, datos);
					break;
				case 2013:
					respuesta = decodeResponse2013(pupConfig, datos);
					break;
				case 3010:
					respuesta = decodeResponse3010(pupConfig, datos);
					break;
				case 10:
					respuesta = decodeResponse10(pupConfig, datos);
					break;
				// An unrecognised code leaves respuesta empty, which makes the method return the
				// raw frame below.
				default:
				{
					respuesta = "";
					break;
				}
			}
		}
		else
		{
			throw new RedCLSProcesoErroneoException("response: La cabecera no se encuentra formada correctamente", 1011);
		}

		// An empty result, from an unknown code or from a decoder that returned an empty string,
		// is replaced by the whole input frame as text. That text includes the header, end marker
		// and CRC bytes.
		if (respuesta.equals("")) { return new String(data); }

		return respuesta;

	}
}
