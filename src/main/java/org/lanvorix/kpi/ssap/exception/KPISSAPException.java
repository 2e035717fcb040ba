package org.lanvorix.kpi.ssap.exception;

/**
 * A request that could not be sent to the SIB.
 * 
 */
public class KPISSAPException extends Exception {

	/**
	 * Thrown by SIB.publish when connecting or writing fails, wrapping that IOException.
	 */
	public KPISSAPException(String message, Throwable cause) {
		super(message, cause);
	}

}
