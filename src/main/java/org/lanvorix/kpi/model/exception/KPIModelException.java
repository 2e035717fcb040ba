package org.lanvorix.kpi.model.exception;

import org.lanvorix.kpi.ssap.message.parameter.SSAPMessageStatusParameter.SIBStatus;

/**
 * A model request that failed, with the SIB's status when the SIB gave one.
 * 
 */
public class KPIModelException extends Exception {

	/**
	 * Null unless a constructor taking a status was used, or when the SIB gave no status it knows.
	 */
	private SIBStatus status;

	public KPIModelException(String message) {
		super(message);
	}

	public KPIModelException(String message, SIBStatus status) {
		super(message);
		this.status = status;
	}

	/**
	 * Use for failures below the SIB, such as a send error; the status stays null.
	 */
	public KPIModelException(String message, Throwable cause) {
		super(message, cause);
	}

	public KPIModelException(String message, Throwable cause, SIBStatus status) {
		super(message, cause);
		this.status = status;
	}

	/**
	 * The SIB's status, or null
	 */
	public SIBStatus getStatus() {
		return this.status;
	}

}
