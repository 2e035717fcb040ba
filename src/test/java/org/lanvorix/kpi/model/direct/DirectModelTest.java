/*
 * Runs each model type against an SIBServer on a free loopback port, with a fresh server for every
 * test, and checks query results after insert, remove, update and subscribe. Results are checked
 * by substring, looking for a literal as >value< in the returned XML. The last three tests cover
 * failures: an error status from the SIB, a closed port and a server that never answers.
 */
package org.lanvorix.kpi.model.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.lanvorix.kpi.model.exception.KPIModelException;
import org.lanvorix.kpi.ssap.SIB;
import org.lanvorix.kpi.ssap.exception.KPISSAPException;
import org.lanvorix.kpi.ssap.message.parameter.SSAPMessageParameter.NameAttribute;
import org.lanvorix.kpi.ssap.message.parameter.SSAPMessageRDFParameter.TypeAttribute;
import org.lanvorix.kpi.ssap.message.parameter.SSAPMessageStatusParameter.SIBStatus;

import sib.SIBServer;

/**
 * The models' jobs against the SIB server stand-in, and their failures.
 * 
 */
public class DirectModelTest {

	private static final String QUERY = "SELECT ?s ?p ?o WHERE { ?s ?p ?o }";

	private ServerSocket server;
	private SIB sib;

	@Before
	public void startSIB() throws IOException {
		// Port 0 lets the system pick a free port, so tests do not collide; the SIB is then
		// pointed at that port.
		this.server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		this.sib = new SIB("127.0.0.1", this.server.getLocalPort());
		Thread thread = new Thread() {
			public void run() {
				try {
					// serve only ends with an IOException, which closing the server socket in
					// stopSIB causes, so it is ignored.
					new SIBServer().serve(DirectModelTest.this.server);
				} catch (IOException closed) {
				}
			}
		};
		// A daemon thread does not keep the JVM alive if it is left blocked.
		thread.setDaemon(true);
		thread.start();
	}

	@After
	public void stopSIB() throws IOException {
		this.server.close();
	}

	private static String n3(String object) {
		return "<http://example.org/a> <http://example.org/p> " + object + " .";
	}

	private String query(AbstractDirectModel model) throws KPIModelException {
		return model.query(QUERY, TypeAttribute.SPARQL);
	}

	@Test
	public void insertThenQuery() throws Exception {
		AbstractDirectModel model = new AbstractDirectModel(this.sib);
		String bnodes = model.insert(n3("\"one\"") + n3("[ <http://example.org/p> \"two\" ]"), TypeAttribute.N3);
		// Keeps the text of the <uri> element in the bnodes reply; the second statement holds one
		// blank node, so one URI is listed, and the query must return it in place of that node.
		String uri = bnodes.replaceAll(".*<uri>(.+)</uri>.*", "$1");
		assertTrue(uri.startsWith("urn:"));
		String results = this.query(model);
		assertTrue(results.contains(">one<") && results.contains(">two<") && results.contains(uri));
	}

	@Test
	public void remove() throws Exception {
		AbstractDirectModel model = new AbstractDirectModel(this.sib);
		model.insert(n3("\"one\"") + n3("\"two\""), TypeAttribute.N3);
		model.remove(n3("\"one\""), TypeAttribute.N3);
		String results = this.query(model);
		assertTrue(!results.contains(">one<") && results.contains(">two<"));
	}

	@Test
	public void update() throws Exception {
		AbstractDirectModel model = new AbstractDirectModel(this.sib);
		model.insert(n3("\"old\""), TypeAttribute.N3);
		model.update(n3("\"new\""), n3("\"old\""), TypeAttribute.N3);
		String results = this.query(model);
		assertTrue(!results.contains(">old<") && results.contains(">new<"));
	}

	@Test
	public void subscribe() throws Exception {
		AbstractDirectModel model = new AbstractDirectModel(this.sib);
		model.insert(n3("\"one\""), TypeAttribute.N3);
		HashMap<NameAttribute, String> first = model.subscribe(QUERY, TypeAttribute.SPARQL);
		// Two subscriptions to the same query must get distinct ids.
		HashMap<NameAttribute, String> second = model.subscribe(QUERY, TypeAttribute.SPARQL);
		assertTrue(first.get(NameAttribute.RESULTS).contains(">one<"));
		assertNotEquals(first.get(NameAttribute.SUBSCRIPTIONID), second.get(NameAttribute.SUBSCRIPTIONID));
	}

	private static String rdf(String name) {
		return "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:ex=\"http://example.org/\">"
			+ "<rdf:Description rdf:about=\"http://example.org/a\"><ex:p>" + name + "</ex:p></rdf:Description></rdf:RDF>";
	}

	@Test
	public void owlModel() throws Exception {
		OWLModel model = new OWLModel(this.sib);
		model.insert(rdf("one"));
		model.insert(rdf("two"));
		// After these four calls only the literal three should remain.
		model.update(rdf("three"), rdf("two"));
		model.remove(rdf("one"));
		String results = this.query(model);
		assertTrue(!results.contains(">one<") && !results.contains(">two<") && results.contains(">three<"));
	}

	@Test
	public void n3Model() throws Exception {
		N3Model model = new N3Model(this.sib);
		model.insert(n3("\"one\"") + n3("\"two\""));
		String results = this.query(model);
		assertTrue(results.contains(">one<") && results.contains(">two<"));
		model.update(n3("\"three\""), n3("\"two\""));
		results = this.query(model);
		assertTrue(!results.contains(">two<") && results.contains(">three<"));
		model.remove(n3("\"one\""));
		results = this.query(model);
		assertTrue(!results.contains(">one<") && results.contains(">three<"));
	}

	// Failures

	@Test
	public void refusedBySIB() throws Exception {
		try {
			// The server cannot parse "not RDF", so it answers with the SIB error status, which
			// must reach the exception.
			new OWLModel(this.sib).insert("not RDF");
			fail();
		} catch (KPIModelException e) {
			assertEquals(SIBStatus.SIB_ERROR, e.getStatus());
		}
	}

	@Test
	public void noSIB() throws Exception {
		// With the listener closed the connect fails, and that send failure must be the
		// exception's cause.
		this.server.close();
		try {
			new AbstractDirectModel(this.sib).insert(n3("\"one\""), TypeAttribute.N3);
			fail();
		} catch (KPIModelException e) {
			assertTrue(e.getCause() instanceof KPISSAPException);
		}
	}

	@Test
	public void noAnswer() throws Exception {
		// Nothing calls accept on this socket, yet connections still complete through its backlog,
		// so the request is sent and no reply comes; with a 300 ms timeout the query must fail
		// with a message mentioning timeout.
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		AbstractDirectModel model = new AbstractDirectModel(new SIB("127.0.0.1", silent.getLocalPort()));
		model.setTimeout(300);
		try {
			model.query(QUERY, TypeAttribute.SPARQL);
			fail();
		} catch (KPIModelException e) {
			assertTrue(e.getMessage().contains("timeout"));
		} finally {
			silent.close();
		}
	}

}
