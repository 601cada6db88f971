package net.velvezo.cardreader.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Host side of DUKPT (ANSI X9.24-1, TDES): from the base derivation key and the reader's key
 * serial number it derives the transaction key and the data and PIN keys the reader used. Keys
 * and KSN are hex text; the KSN is 10 bytes (20 hex digits), the BDK 16 bytes.
 */
public class DUKPTServer {

	private static final byte[] KEY_MASK = DES.String2Hex("C0C0C0C000000000C0C0C0C000000000");
	private static final byte[] DATA_VARIANT = DES.String2Hex("0000000000FF00000000000000FF0000");
	private static final byte[] PIN_VARIANT = DES.String2Hex("00000000000000FF00000000000000FF");

	private static byte[] xor(byte[] a, byte[] b) {
		byte[] r = new byte[a.length];
		for (int i = 0; i < a.length; i++) r[i] = (byte) (a[i] ^ b[i % b.length]);
		return r;
	}

	private static byte[] desEncrypt(byte[] data, byte[] key8) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key8, "DES"));
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static byte[] ksn10(String ksn) {
		byte[] k = DES.String2Hex(ksn);
		if (k.length == 10) return k;
		byte[] r = new byte[10];
		// a shorter KSN is left-padded with FF, as readers send 8-byte KSNs
		int pad = 10 - Math.min(k.length, 10);
		for (int i = 0; i < pad; i++) r[i] = (byte) 0xFF;
		System.arraycopy(k, Math.max(0, k.length - 10), r, pad, Math.min(k.length, 10));
		return r;
	}

	/** The initial PIN encryption key of the reader. */
	private static byte[] ipek(byte[] ksn, byte[] bdk) {
		byte[] reg = new byte[8];
		System.arraycopy(ksn, 0, reg, 0, 8);
		reg[7] &= (byte) 0xE0;
		byte[] left = TripleDES.encrypt_ECB(reg, bdk);
		byte[] right = TripleDES.encrypt_ECB(reg, xor(bdk, KEY_MASK));
		byte[] r = new byte[16];
		System.arraycopy(left, 0, r, 0, 8);
		System.arraycopy(right, 0, r, 8, 8);
		return r;
	}

	/** The non-reversible key generation process of X9.24. */
	private static byte[] nrkgp(byte[] key, byte[] reg8) {
		byte[] kl = new byte[8], kr = new byte[8];
		System.arraycopy(key, 0, kl, 0, 8);
		System.arraycopy(key, 8, kr, 0, 8);
		byte[] right = xor(desEncrypt(xor(reg8, kr), kl), kr);
		byte[] key2 = xor(key, KEY_MASK);
		System.arraycopy(key2, 0, kl, 0, 8);
		System.arraycopy(key2, 8, kr, 0, 8);
		byte[] left = xor(desEncrypt(xor(reg8, kr), kl), kr);
		byte[] r = new byte[16];
		System.arraycopy(left, 0, r, 0, 8);
		System.arraycopy(right, 0, r, 8, 8);
		return r;
	}

	/** The transaction key for the counter in the KSN. */
	private static byte[] sessionKey(String ksnHex, String bdkHex) {
		byte[] ksn = ksn10(ksnHex);
		byte[] key = ipek(ksn, DES.String2Hex(bdkHex));
		long counter = ((ksn[7] & 0x1FL) << 16) | ((ksn[8] & 0xFFL) << 8) | (ksn[9] & 0xFFL);
		byte[] reg = new byte[8];
		System.arraycopy(ksn, 2, reg, 0, 8);
		reg[5] &= (byte) 0xE0;
		reg[6] = 0;
		reg[7] = 0;
		for (long bit = 0x100000L; bit > 0; bit >>= 1) {
			if ((counter & bit) != 0) {
				reg[5] |= (byte) (bit >> 16);
				reg[6] |= (byte) (bit >> 8);
				reg[7] |= (byte) bit;
				key = nrkgp(key, reg);
			}
		}
		return key;
	}

	/** The data key variant: the transaction key XOR the data variant mask. */
	public static String GetDataKeyVar(String KSN, String BDK) {
		return DES.Hex2String(xor(sessionKey(KSN, BDK), DATA_VARIANT));
	}

	/** The data encryption key: the data variant encrypted, half by half, with itself. */
	public static String GetDataKey(String KSN, String BDK) {
		byte[] variant = xor(sessionKey(KSN, BDK), DATA_VARIANT);
		byte[] left = new byte[8], right = new byte[8];
		System.arraycopy(variant, 0, left, 0, 8);
		System.arraycopy(variant, 8, right, 0, 8);
		byte[] r = new byte[16];
		System.arraycopy(TripleDES.encrypt_ECB(left, variant), 0, r, 0, 8);
		System.arraycopy(TripleDES.encrypt_ECB(right, variant), 0, r, 8, 8);
		return DES.Hex2String(r);
	}

	/** The PIN key variant: the transaction key XOR the PIN variant mask. */
	public static String GetPinKeyVar(String KSN, String BDK) {
		return DES.Hex2String(xor(sessionKey(KSN, BDK), PIN_VARIANT));
	}

	/** A fixed-key reader encrypts with the key itself, which is given as the BDK. */
	public static String GetFixedKey(String KSN, String BDK) {
		return DES.Hex2String(DES.String2Hex(BDK));
	}
}
