package com.zenvatix.siodroid.exporters.iPayComponents;

import java.util.List;

/**
 * Conversions of the terminal's KEY=VALUE fields, whose values are ASCII text.
 */
public class ByteArray {

	public static byte[] toByteArray(List<Byte> list) {
		byte[] result = new byte[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = list.get(i);
		}
		return result;
	}

	/**
	 * The decimal number the bytes spell; -1 when there are none or they are no number.
	 */
	public static int byteArrayToInt(byte[] value) {
		if (value == null) return -1;
		try {
			return Integer.parseInt(new String(value).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * The decimal amount the bytes spell ("12.50" or "12,50"); 0 when there are none or they are
	 * no number.
	 */
	public static float byteArrayToFloat(byte[] value) {
		if (value == null) return 0f;
		try {
			return Float.parseFloat(new String(value).trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return 0f;
		}
	}
}
