package net.velvezo.cardreader.crypto;

/**
 * Hex text and byte conversions used with the card reader keys and data.
 */
public class DES {

	/** "0A1B" gives {0x0A, 0x1B}; spaces are ignored, an odd last digit is dropped. */
	public static byte[] String2Hex(String hex) {
		String s = hex == null ? "" : hex.replace(" ", "");
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}

	/** {0x0A, 0x1B} gives "0A1B". */
	public static String Hex2String(byte[] data) {
		if (data == null) return "";
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
		}
		return sb.toString();
	}
}
