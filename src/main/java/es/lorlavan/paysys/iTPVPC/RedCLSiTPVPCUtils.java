/*
 * Static helpers for the payment requests: operation and update code constants and currency flag
 * strings, hex conversions, scans for EMV tags 8A and 9F27 in hex text, timestamp formatting,
 * SHA-256 hex signatures and a network check. RedCLSiTPVPCConection uses generacionFirmaHexSHA to
 * verify responses.
 */
package es.lorlavan.paysys.iTPVPC;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import es.lorlavan.paysys.Utils.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The date formats here use the default locale, which this annotation keeps lint from flagging.
 */
@SuppressLint("SimpleDateFormat")
public class RedCLSiTPVPCUtils {

	public static final int OPERACION_BANDA = 8;

	public static final int OPERACION_MANUAL = 13;

	public static final int OPERACION_EMV = 5;

	public static final int OPERACION_EMV_CONTACTLESS = 16;

	public static final int OPERACION_BANDA_DCC_APLICACION = 11;

	public static final int OPERACION_EMV_DCC_APLICACION = 7;

	public static final int OPERACION_MANUAL_DCC_APLICACION = 15;

	public static final int OPERACION_BANDA_PAGO_APLAZADO = 21;

	public static final int OPERACION_EMV_PAGO_APLAZADO = 20;

	public static final int OPERACION_MANUAL_PAGO_APLAZADO = 22;

	public static final int INICIALIZACION_CORRECTA = 1;

	public static final int ACTUALIZACION_PARAMETROS = 2;

	public static final int ACTUALIZACION_CLAVES_SIMETRICAS = 3;

	public static final int ACTUALIZACION_SOFTWARE = 4;

	public static final String MONEDA_LOCAL = "false";

	public static final String MONEDA_EXTRAJERA = "true";

	/**
	 * Naive search: for each start i below source.length - target.length, it compares target
	 * character by character and returns the first i where all characters match. Otherwise it
	 * returns -1.
	 */
	private static int indexOfChars(final char[] source, final char[] target) {
		for (int i = 0; i < source.length - target.length; i++) {
			int j = i;
			for (int k = 0; k < target.length; k++) {
				if (source[j] != target[k]) {
					break;
				}
				if (k == target.length - 1) {
					return i;
				}
				j++;
			}
		}
		return -1;
	}

	public static String addValueToXMLiTPVPCResponse(final String xmlRespuesta, final String campo, final String valor) {
		StringBuilder sb = new StringBuilder();
		// Inserts a new element just before the first closing ResultadoOperacion tag. For example,
		// with campo "X" and valor "1", "<ResultadoOperacion><A/></ResultadoOperacion>" becomes
		// "<ResultadoOperacion><A/><X>1</X></ResultadoOperacion>".
		sb.append(xmlRespuesta.substring(0, xmlRespuesta.indexOf("</ResultadoOperacion>"))).append("<").append(campo).append(">").append(valor).append("</").append(campo).append(">")
				.append(xmlRespuesta.substring(xmlRespuesta.indexOf("</ResultadoOperacion>")));
		return sb.toString();
	}

	public static String analizarTagEmv8AARC(final String msgHex) {
		// The input is decoded once, and the tag is then searched for in the decoded text, so that
		// text is itself expected to be hex. For example, a decoded "8A023030" has length byte 02,
		// giving 4 hex chars "3030", which decode to "00". It returns null when the tag or enough
		// data is absent.
		String msg = hexToString(msgHex);
		int indice = indexOfChars(new String(msg).toCharArray(), "8A".toCharArray());
		if (indice != -1) {
			indice = indice + "8A".length();
			if (msg.length() > indice + 2) {
				int longitud = (Integer.parseInt(msg.substring(indice, indice + 2), 16)) * 2;
				indice = indice + 2;
				if (msg.length() >= indice + longitud) {
					String arc = msg.substring(indice, indice + longitud);
					return hexToString(arc);
				}
			}
		}
		return null;
	}

	/**
	 * The bytes are read as hex text. After "9F27" come a one-byte length and the value, and the
	 * result is true only if the value starts with "4". For example, "9F270140" gives true. It
	 * returns null when the tag is not found.
	 */
	public static Boolean analizarTagEmv9F27(final byte[] msgBytes) {
		String msg = new String(msgBytes);
		int indice = indexOfChars(new String(msg).toCharArray(), "9F27".toCharArray());
		if (indice != -1) {
			indice = indice + "9F27".length();
			int longitud = (Integer.parseInt(msg.substring(indice, indice + 2), 16)) * 2;
			indice = indice + 2;
			if (msg.substring(indice, indice + longitud).startsWith("4")) {
				return true;
			} else {
				return false;
			}
		} else {
			return null;
		}
	}

	public static String bytetoHex(final byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// A negative byte is formatted as its unsigned value, so -1 becomes "FF". Every byte
			// gives exactly two upper-case digits.
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	public static String hexToString(final String source) {
		StringBuilder stringbuilder = new StringBuilder();
		StringBuilder stringbuilder2 = new StringBuilder();
		// Each pair of hex digits becomes one char with codes 0 to 255, so "4142" gives "AB". A
		// trailing odd digit is ignored.
		for (int i = 0; i < source.length() - 1; i += 2) {
			String s = source.substring(i, i + 2);
			int n = Integer.parseInt(s, 16);
			stringbuilder.append((char) n);
			stringbuilder2.append(n);
		}
		return stringbuilder.toString();
	}

	/**
	 * Returns true only when there is an active network that reports both connected and available.
	 */
	public static boolean isConnected(final Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return false;
		}
		if (!info.isConnected()) {
			return false;
		}
		if (!info.isAvailable()) {
			return false;
		}
		return true;
	}

	/**
	 * Gives the current local time as 14 digits: year, month, day, hour, minute and second.
	 */
	public static String generacionFecha() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date data = new Date();
		return dateFormat.format(data);
	}

	/**
	 * Reformats a "yyyy-MM-dd HH:mm:ss" string into the same 14-digit form as the no-argument
	 * overload.
	 */
	public static String generacionFecha(final String fecha) {
		Date data = null;
		SimpleDateFormat dateFormatFix = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			data = dateFormatFix.parse(fecha);
		} catch (ParseException e) {
			Log.e("RedCLSiTPVPCUtils", "ParseException in \"generacionFecha\"");
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateFormat.format(data);
	}

	/**
	 * The strings are concatenated in array order before hashing, so the order of the arguments
	 * changes the result. The text is hashed using the platform default charset.
	 */
	public static String generacionFirmaHexSHA(final String[] str) {
		String cadena = "";
		byte[] signatura = null;
		for (int i = 0; i < str.length; i++) {
			cadena = cadena.concat(str[i]);
		}
		MessageDigest sha;
		try {
			sha = MessageDigest.getInstance("SHA-256");
			sha.update(cadena.getBytes());
			signatura = sha.digest();
		} catch (NoSuchAlgorithmException e) {
			Log.e("redCLSiTPVPCGeneration", "Error: (NoSuchAlgorithmException) No se a completado la generacion de la firma.");
		}
		return bytetoHex(signatura);
	}
}
