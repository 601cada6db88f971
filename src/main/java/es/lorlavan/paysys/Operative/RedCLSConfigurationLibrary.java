package es.lorlavan.paysys.Operative;

/**
 * Clase con los metodos necesarios para la configuración del Entorno a utilizar y el PinPad.
 */
public class RedCLSConfigurationLibrary {

	/**
	 * This state is shared by the whole process. The default environment 2 applies until
	 * setiEntorno is called, and any int is stored without checking.
	 */
	private static int environment		= 2;
	/**
	 * Stays null until setAppLicense is called.
	 */
	private static String appLicense	= null;

	/**
	 * Devuelve la licencia de la aplicación si ha sido activada.
	 * 
	 * @return 				La licencia de la aplicación en formato String
	 */
	public static String getAppLicense() {
		return appLicense;
	}

	/**
	 * Devuelve la versión del SDK
	 * 
	 * @return versión del SDK
	 */
	public static String getVerSdk() {

		return "2.2";

	}

	/**
	 * Obtiene el entorno
	 * 
	 * @return Entero con el entorno
	 */
	public static int getiEntorno() {
		return environment;
	}

	/**
	 * Establece la licencia de la aplicación para usar la Api.
	 * 
	 * @param	appLicense	Licencia de la aplicación
	 * 
	 */
	public static void setAppLicense(String appLicense) {
		RedCLSConfigurationLibrary.appLicense = appLicense;
	}

	/**
	 * Establece el Entorno a utilizar
	 * 
	 * @param	iEntorno	Entero con el valor del entorno
	 */
	public static void setiEntorno(int iEntorno) {
		environment = iEntorno;
	}

}
