/*
 * Builds SSAP request messages for one SIB host and port, keeps them in a queue, and sends them
 * only when publish is called. insert, remove, update, query and subscribe wrap their data in RDF
 * parameters and hand them to request. request numbers each message with the next transaction id
 * and queues a PendingTask for it. publish empties the queue in order, writing each request on a
 * new socket and starting one thread per socket that runs receive. receive fills the task with the
 * response's parameters, so callers wait on the returned PendingTask, not on publish.
 */
package org.lanvorix.kpi.ssap;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.lanvorix.kpi.common.Logger;
import org.lanvorix.kpi.ssap.exception.KPISSAPException;
import org.lanvorix.kpi.ssap.message.parameter.SSAPMessageParameter;
import org.lanvorix.kpi.ssap.message.parameter.SSAPMessageParameter.NameAttribute;
import org.lanvorix.kpi.ssap.message.parameter.SSAPMessageRDFParameter;
import org.lanvorix.kpi.ssap.message.parameter.SSAPMessageRDFParameter.TypeAttribute;
import org.lanvorix.kpi.ssap.message.parameter.SSAPMessageStatusParameter.SIBStatus;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Connection to one SIB server: queues SSAP requests and sends them when published.
 * 
 */
public class SIB {

	/**
	 * receive stops reading as soon as the buffered text contains this tag, so it does not depend
	 * on the server closing the connection.
	 */
	private static final String END = "</SSAP_message>";

	private final String host;
	private final int port;
	/**
	 * Incremented before use, so the first message carries id 1; only changed inside the
	 * synchronized request.
	 */
	private int transactionId = 0;
	/**
	 * Tasks created but not yet sent; only touched inside synchronized methods, so request and
	 * publish cannot interleave on it.
	 */
	private final List<PendingTask> queue = new ArrayList<PendingTask>();

	public SIB(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public PendingTask insert(String data, TypeAttribute encoding) throws KPISSAPException {
		return this.request("INSERT", new SSAPMessageRDFParameter(NameAttribute.INSERTGRAPH, data, encoding));
	}

	public PendingTask remove(String data, TypeAttribute encoding) throws KPISSAPException {
		return this.request("REMOVE", new SSAPMessageRDFParameter(NameAttribute.REMOVEGRAPH, data, encoding));
	}

	public PendingTask update(String newData, String oldData, TypeAttribute encoding) throws KPISSAPException {
		// UPDATE carries the insert_graph parameter before the remove_graph one, both in the same
		// encoding.
		return this.request("UPDATE", new SSAPMessageRDFParameter(NameAttribute.INSERTGRAPH, newData, encoding),
			new SSAPMessageRDFParameter(NameAttribute.REMOVEGRAPH, oldData, encoding));
	}

	public PendingTask query(String query, TypeAttribute encoding) throws KPISSAPException {
		return this.request("QUERY", new SSAPMessageRDFParameter(NameAttribute.QUERY, query, encoding));
	}

	public PendingTask subscribe(String query, TypeAttribute encoding) throws KPISSAPException {
		return this.request("SUBSCRIBE", new SSAPMessageRDFParameter(NameAttribute.QUERY, query, encoding));
	}

	private synchronized PendingTask request(String type, SSAPMessageParameter... parameters) {
		// For a first QUERY this gives
		// <SSAP_message><transaction_type>QUERY</transaction_type><message_type>REQUEST</message_type><transaction_id>1</transaction_id>,
		// then the parameter elements and the closing tag.
		StringBuilder message = new StringBuilder("<SSAP_message><transaction_type>" + type
			+ "</transaction_type><message_type>REQUEST</message_type><transaction_id>" + (++this.transactionId)
			+ "</transaction_id>");
		for (SSAPMessageParameter parameter : parameters)
			message.append(parameter.toXML());
		PendingTask task = new PendingTask(message.append(END).toString());
		// Queued only; nothing reaches the SIB until publish.
		this.queue.add(task);
		return task;
	}

	/**
	 * Sends every queued request, each on a connection of its own, and returns without waiting
	 * for the responses.
	 */
	public synchronized void publish() throws KPISSAPException {
		try {
			while (!this.queue.isEmpty()) {
				// Taking from the front sends requests in the order they were queued.
				final PendingTask task = this.queue.remove(0);
				// If connecting or writing fails, the IOException ends the loop: this task is
				// already off the queue, while the tasks behind it stay queued for the next
				// publish.
				final Socket socket = new Socket(this.host, this.port);
				OutputStream out = socket.getOutputStream();
				out.write(task.getRequest().getBytes("UTF-8"));
				out.flush();
				// The read runs on its own thread so publish returns at once; receive, not this
				// loop, closes the socket.
				new Thread() {
					public void run() {
						SIB.this.receive(socket, task);
					}
				}.start();
			}
		} catch (IOException e) {
			throw new KPISSAPException("Cannot send to the SIB at " + this.host + ":" + this.port, e);
		}
	}

	/**
	 * Reads the response up to its end and finishes the task with its parameters.
	 */
	private void receive(Socket socket, PendingTask task) {
		try {
			Reader in = new InputStreamReader(socket.getInputStream(), "UTF-8");
			StringBuilder response = new StringBuilder();
			char[] buffer = new char[4096];
			int n;
			// Reading stops at the end tag or at end of stream, whichever comes first; a reply cut
			// off before the tag then fails to parse below.
			while (response.indexOf(END) < 0 && (n = in.read(buffer)) >= 0)
				response.append(buffer, 0, n);
			NodeList parameters = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(response.toString()))).getElementsByTagName("parameter");
			Map<String, Object> properties = new HashMap<String, Object>();
			for (int i = 0; i < parameters.getLength(); i++) {
				Element parameter = (Element)parameters.item(i);
				// If a name repeats, the last parameter with it wins.
				properties.put(parameter.getAttribute("name"), parameter.getTextContent());
			}
			String status = NameAttribute.STATUS.getValue();
			// The status text is replaced by its SIBStatus, which is null when the status is
			// absent or unknown; every other property stays a string.
			properties.put(status, SIBStatus.fromValue((String)properties.get(status)));
			task.finish(properties);
		} catch (Exception e) {
			Logger.error(this.getClass().getName(), "Cannot read the response of the SIB: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				Logger.debug(this.getClass().getName(), "Cannot close the connection: " + e);
			}
		}
	}

}
