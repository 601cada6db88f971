package es.lorlavan.paysys.Utils;

/**
 * Clase RedCLSConstantes.
 * Contiene las constantes genéricas.
 */
public class RedCLSConstantes {

	
	/** SERVICE_TPV. */
	public static final String SERVICE_TPV = "100101";
	/** SERVICE_SMARTSYS. */
	public static final String SERVICE_SMARTSYS = "100201";
	/** SERVICE_PAYGOLD. */
	public static final String SERVICE_PAYGOLD = "100301";
	/** SERVICE_HOME. */
	protected static final String SERVICE_HOME = "100001";
	/** SERVICE_MENSYS_COMERCIOS. */
	protected static final String SERVICE_MENSYS_COMERCIOS = "100401";
	
	/** ENTORNO_DESARROLLO. */
	public static final int ENTORNO_DESARROLLO = 0;
	/** ENTORNO_INTEGRACION. */
	public static final int ENTORNO_INTEGRACION = 1;
	/** ENTORNO_REAL. */
	public static final int ENTORNO_REAL = 2;
	/** ENTORNO_CCAL. */
	public static final int ENTORNO_CCAL = 3;
	
	/** estadoOperacion1. */
	public static final String estadoOperacion1 = "PAYSYS_0001";
	/** estadoOperacion2. */
	public static final String estadoOperacion2 = "PAYSYS_0002";
	/** estadoOperacion3. */
	public static final String estadoOperacion3 = "PAYSYS_0003";
	/** estadoOperacion4. */
	public static final String estadoOperacion4 = "PAYSYS_0004";
	/** estadoOperacion5. */
	public static final String estadoOperacion5 = "PAYSYS_0005";
	/** estadoOperacion6. */
	public static final String estadoOperacion6 = "PAYSYS_0006";
	
}
