package org.lanvorix.kpi.model;

import org.lanvorix.kpi.ssap.SIB;

/**
 * Base of the models: the SIB they use and how long they wait for its responses.
 * 
 */
public abstract class AbstractModel {

	/**
	 * Null until setSIB is called.
	 */
	private SIB sib;

	/** Milliseconds to wait for a response */
	private long timeout = 5000;

	public SIB getSIB() {
		return this.sib;
	}

	public void setSIB(SIB sib) {
		this.sib = sib;
	}

	public long getTimeout() {
		return this.timeout;
	}

	/**
	 * Kept as given; nothing here checks the range.
	 */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

}
