package org.lanvorix.kpi.ssap;

import java.util.Map;

/**
 * A request queued for the SIB and, once it has arrived, the SIB's response.
 * 
 */
public class PendingTask {

	private final String request;

	/** Response parameters by name, null until the response arrives */
	private Map<String, Object> properties;

	PendingTask(String request) {
		this.request = request;
	}

	String getRequest() {
		return this.request;
	}

	/**
	 * Wakes every waiter. A null map leaves the task looking unfinished.
	 */
	synchronized void finish(Map<String, Object> properties) {
		this.properties = properties;
		this.notifyAll();
	}

	/**
	 * Returns when the response has arrived or ms milliseconds have passed.
	 */
	public synchronized void waitUntilFinished(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// The deadline is fixed once, so a spurious wakeup waits only the time left. The check
		// left > 0 keeps wait(0), which waits forever, from being called, so ms <= 0 returns at
		// once.
		for (long left = ms; this.properties == null && left > 0; left = end - System.currentTimeMillis())
			this.wait(left);
	}

	public synchronized boolean isFinished() {
		return this.properties != null;
	}

	public synchronized Object getProperty(String name) {
		return this.properties == null ? null : this.properties.get(name);
	}

}
