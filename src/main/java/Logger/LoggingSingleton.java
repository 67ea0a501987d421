package Logger;

/**
 * Global point of access to the Logging object. There is exactly one per JVM, since each
 * Logging adds its own file handler to the shared logger.
 */
public class LoggingSingleton {

	private static Logging logging = null;

	private LoggingSingleton() {
	}

	/**
	 * Instantiates (if needed) and returns the Logging object.
	 */
	public static synchronized Logging getInstance() {
		if (logging == null) {
			logging = new Logging();
		}
		return logging;
	}
}
