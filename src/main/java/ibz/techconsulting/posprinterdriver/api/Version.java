package ibz.techconsulting.posprinterdriver.api;

/**
 * Package-private, so only classes in this package can read these values. Each accessor returns a
 * fixed constant.
 */
final class Version {
	private final static String __NAME	= "USB Pos Printer Driver";
	private final static String __VERSION="2.2";
	/**
	 * The build is an int, while name, version and date are strings.
	 */
	private final static int __BUILD =11;
	private final static String __DATE="Nov. 2013";
	// ----------------------------------------
	// Called in order to get the library name
	// ----------------------------------------
	public static String _Library_Name() {
		return __NAME;
	}
	// ----------------------------------------
	// Called in order to get the library version
	// ----------------------------------------
	public static String _Library_Version() {
		return __VERSION;
	}
	// ----------------------------------------
	// Called in order to get the library build
	// ----------------------------------------
	public static int _Library_Build() {
		return __BUILD;
	}
	// ----------------------------------------
	// Called in order to get the library release date
	// ----------------------------------------
	public static String _Library_Date() {
		return __DATE;
	}

}
