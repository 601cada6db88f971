package net.velvezo.cardreader.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES with a double-length (16 byte, K1 K2 K1) or triple-length key, no padding; CBC
 * starts from a zero vector as the readers do.
 */
public class TripleDES {

	static byte[] key24(byte[] key) {
		if (key.length == 24) return key;
		byte[] k = new byte[24];
		System.arraycopy(key, 0, k, 0, 16);
		System.arraycopy(key, 0, k, 16, 8);
		return k;
	}

	public static byte[] decrypt_ECB(byte[] data, byte[] key) {
		try {
			Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key24(key), "DESede"));
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static byte[] decrypt_CBC(byte[] data, byte[] key) {
		try {
			Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key24(key), "DESede"), new IvParameterSpec(new byte[8]));
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static byte[] encrypt_ECB(byte[] data, byte[] key) {
		try {
			Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24(key), "DESede"));
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
