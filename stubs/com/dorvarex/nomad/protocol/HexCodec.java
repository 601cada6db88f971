package com.dorvarex.nomad.protocol;

/**
 * Stand-in part of the Nomad reader SDK (no registry serves it): hex text to bytes.
 */
public final class HexCodec {
	private HexCodec() {
	}

	/** "9F02" gives {0x9F, 0x02}; an odd last digit is dropped. */
	public static byte[] toBytes(String hex) {
		String s = hex == null ? "" : hex.trim();
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}
}
