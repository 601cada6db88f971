package es.lorlavan.paysys.Exceptions;

/**
 * The server could not be reached or did not answer.
 */
public class RedCLSServerInaccesibleException extends Exception {

	public RedCLSServerInaccesibleException() {
		super("Server not reachable");
	}
}
