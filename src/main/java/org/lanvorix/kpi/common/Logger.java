package org.lanvorix.kpi.common;

/**
 * Logger of the library; hands on to java.util.logging.
 * 
 */
public class Logger {

	/**
	 * Logs at SEVERE, which java.util.logging prints by default.
	 */
	public static void error(String source, String message) {
		java.util.logging.Logger.getLogger(source).severe(message);
	}

	/**
	 * Logs at FINE, which java.util.logging hides unless the level is lowered.
	 */
	public static void debug(String source, String message) {
		java.util.logging.Logger.getLogger(source).fine(message);
	}

}
