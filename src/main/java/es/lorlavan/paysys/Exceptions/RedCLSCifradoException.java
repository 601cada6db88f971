package es.lorlavan.paysys.Exceptions;

/**
 * Encrypting, decrypting or hashing failed.
 */
public class RedCLSCifradoException extends Exception {

	public RedCLSCifradoException(String message) {
		super(message);
	}
}
