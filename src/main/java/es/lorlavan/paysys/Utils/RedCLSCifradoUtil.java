package es.lorlavan.paysys.Utils;

import android.util.Base64;

import es.lorlavan.paysys.Exceptions.RedCLSCifradoException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Clase RedCLSCifradoUtil.
 * Clase con los distitintos algoritmos de cifrado que necesitamos para algunas de nuestras 
 * funcionalidades.
 */
public class RedCLSCifradoUtil {
	
	/** TAG. */
	public static final String TAG = "RedCLSCifradoUtil";
	
	/**
	 * Devuelve el HEX del resumen de un texto con el algoritmo indicado.
	 * @param text Texto a cifrar
	 * @param md instance del algoritmo de cifrado
	 * @return String el texto cifrado y en HEX
	 */
	private static String digestText(String text, MessageDigest md) throws RedCLSCifradoException{
		try {
			md.update(text.getBytes("iso-8859-1"), 0, text.length());
			byte[] sha1hash = md.digest();
			return toHexString(sha1hash);
		} catch (UnsupportedEncodingException e) {
			throw new RedCLSCifradoException(e.getMessage());
		} 
		
	}
	/**
	 * Cifrado MD5.
	 * @param text Texto claro a cifrar en MD5.
	 * @return String Texto cifrado en MD5
	 */
	public static String MD5(String text) throws RedCLSCifradoException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			return digestText(text, md);
		} catch (NoSuchAlgorithmException e) {
			throw new RedCLSCifradoException(e.getMessage());
		}
	}

	/**
	 * Cifrado SHA.
	 * @param text Texto claro a cifrar en SHA.
	 * @return String Texto cifrado en SHA
	 */
	public static String SHA(String text) throws RedCLSCifradoException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA");
			return digestText(text, md);
		} catch (NoSuchAlgorithmException e) {
			throw new RedCLSCifradoException(e.getMessage());
		}
	}

	/**
	 * Obtiene el string de un array de bytes.
	 * 
	 * @param block bloque a traducir a string
	 * @return String resultado
	 */
	private static String toHexString(byte[] block) {
		StringBuffer buf = new StringBuffer();
		int len = block.length;
		int high = 0;
		int low = 0;
		for (int i = 0; i < len; i++) {
			high = ((block[i]) >>> 4) & 0x0f;
			low = (block[i]) & 0x0f;
			// Primero el nibble alto y despues el bajo
			for (int k = 0; k < 2; k++) {
				if ((high >= 0) && (high <= 9)) {
					buf.append((char) (high + 0x30));
				} else {
					high = high - 10;
					buf.append((char) (high + 0x61));
				}
				high = low;
			}
		}
		return buf.toString();
	}
	
	/**
	 * Encrypts a String with de TDES algorithm and returns the result in a String
	 * encoded into Base64
	 * @param plaidText Plain text that will be encrypted
	 * @param keyString Key String
	 * @return String result of encryption encoded into Base64
	 */
	public static String encryptTdes(String plaidText, String keyString){
		
		String base64Text = null;
		
		try{
			final byte[] keyBytes = new byte[24]; //out buffer
			final byte[] md5Key = MessageDigest.getInstance("md5").digest(keyString.getBytes("utf-8"));
			System.arraycopy(md5Key, 0, keyBytes, 0, 16);
			int index = 0;
			for (int j = 16; j < 24; j++) {
				keyBytes[j] = keyBytes[index++];
			}
			final SecretKeySpec key = new SecretKeySpec(keyBytes, "DESede");
			final IvParameterSpec initializeVecSub  = new IvParameterSpec(new byte[8]);
			final Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, initializeVecSub);
			base64Text = new String(Base64.encode(cipher.doFinal(plaidText.getBytes("utf-8")),0),"UTF-8");
		}catch(Exception e){
			// Ante cualquier fallo se devuelve null
		}
	    
	    return base64Text;
	}
	
	/**
	 * Decrypts a String into a TDES Algorithm and returns the result in a String.
	 * The first string has to be in Base64.
	 * @param base64Text String encoded into Base64 that will be decrypted
	 * @param keyString Key String
	 * @return String result of decryption
	 */
	public static String decipherTdes(String base64Text, String keyString){
		
		String text = null;
		
		try{
			final byte[] keyBytes = new byte[24]; //out buffer
			final byte[] md5Key = MessageDigest.getInstance("md5").digest(keyString.getBytes("utf-8"));
			System.arraycopy(md5Key, 0, keyBytes, 0, 16);
			int index = 0;
			for (int j = 16; j < 24; j++) {
				keyBytes[j] = keyBytes[index++];
			}
			final SecretKeySpec key = new SecretKeySpec(keyBytes, "DESede");
			final IvParameterSpec initializeVecSub  = new IvParameterSpec(new byte[8]);
			final Cipher decipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			decipher.init(Cipher.DECRYPT_MODE, key, initializeVecSub);
			final byte[] decipheredBase64 = Base64.decode(base64Text, Base64.DEFAULT);
			text = new String(decipher.doFinal(decipheredBase64), "UTF-8");
			
		}catch(Exception e){
			Log.e(TAG, "Se ha producido en error en el descifrado");
		}
	    
	    return text;
	}
}
