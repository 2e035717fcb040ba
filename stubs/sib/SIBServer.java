/*
 * Stand-in for a SIB server, used by the tests and the example in place of a real one. It answers
 * the SSAP requests that the library's SIB class sends (INSERT, REMOVE, UPDATE, QUERY, SUBSCRIBE),
 * one per connection, on one in-memory graph, and hands the RDF and SPARQL work to Apache Jena.
 * It sends no subscription indications.
 */
package sib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.ResultSetFormatter;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.Statement;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * SIB server stand-in on the loopback address; the port is the first argument.
 * 
 */
public class SIBServer {

	private static final String END = "</SSAP_message>";

	private final Model graph = ModelFactory.createDefaultModel();
	private int subscriptions = 0;

	public static void main(String[] args) throws IOException {
		new SIBServer().serve(new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress()));
	}

	/**
	 * Answers one request per connection until the server socket is closed.
	 */
	public void serve(ServerSocket server) throws IOException {
		while (true) {
			Socket socket = server.accept();
			try {
				Reader in = new InputStreamReader(socket.getInputStream(), "UTF-8");
				StringBuilder request = new StringBuilder();
				char[] buffer = new char[4096];
				int n;
				while (request.indexOf(END) < 0 && (n = in.read(buffer)) >= 0)
					request.append(buffer, 0, n);
				Document message = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(request.toString())));
				OutputStream out = socket.getOutputStream();
				out.write(this.answer(message).getBytes("UTF-8"));
				out.flush();
			} catch (Exception e) {
				System.err.println("Cannot answer the request: " + e);
			} finally {
				socket.close();
			}
		}
	}

	private String answer(Document message) {
		String type = message.getElementsByTagName("transaction_type").item(0).getTextContent();
		Map<String, Element> parameters = new HashMap<String, Element>();
		NodeList list = message.getElementsByTagName("parameter");
		for (int i = 0; i < list.getLength(); i++)
			parameters.put(((Element)list.item(i)).getAttribute("name"), (Element)list.item(i));
		String status = "m3:Success";
		String result = "";
		try {
			if (type.equals("INSERT")) {
				result = this.insert(this.read(parameters.get("insert_graph")));
			} else if (type.equals("REMOVE")) {
				this.graph.remove(this.read(parameters.get("remove_graph")));
			} else if (type.equals("UPDATE")) {
				Model inserted = this.read(parameters.get("insert_graph"));
				this.graph.remove(this.read(parameters.get("remove_graph")));
				result = this.insert(inserted);
			} else if (type.equals("QUERY") || type.equals("SUBSCRIBE")) {
				Element query = parameters.get("query");
				if (!query.getAttribute("encoding").equals("SPARQL"))
					throw new IllegalArgumentException("Unknown query encoding");
				ByteArrayOutputStream results = new ByteArrayOutputStream();
				ResultSetFormatter.outputAsXML(results,
					QueryExecutionFactory.create(query.getTextContent(), this.graph).execSelect());
				result = parameter("results", results.toString("UTF-8"));
				// Only the id is returned. Each connection is closed after its answer and no
				// indications follow, whereas a SIB keeps a subscription's connection open to send
				// them.
				if (type.equals("SUBSCRIBE"))
					result += parameter("subscription_id", "subscription-" + (++this.subscriptions));
			} else {
				throw new IllegalArgumentException("Unknown transaction type " + type);
			}
		} catch (Exception e) {
			status = "m3:SIB.Error";
			result = "";
		}
		return "<SSAP_message><transaction_type>" + type + "</transaction_type><message_type>CONFIRM</message_type>"
			+ "<transaction_id>" + message.getElementsByTagName("transaction_id").item(0).getTextContent()
			+ "</transaction_id>" + parameter("status", status) + result + END;
	}

	private Model read(Element parameter) {
		String encoding = parameter.getAttribute("encoding");
		String language = encoding.equals("RDF-XML") ? "RDF/XML" : encoding.equals("N3") ? "N3" : null;
		if (language == null)
			throw new IllegalArgumentException("Unknown encoding " + encoding);
		return ModelFactory.createDefaultModel().read(new StringReader(parameter.getTextContent()), null, language);
	}

	/**
	 * Adds the data with a new URI for each blank node, and answers those URIs.
	 */
	private String insert(Model data) {
		Map<RDFNode, RDFNode> named = new HashMap<RDFNode, RDFNode>();
		StringBuilder uris = new StringBuilder();
		for (Statement statement : data.listStatements().toList())
			this.graph.add(this.name(statement.getSubject(), named, uris).asResource(), statement.getPredicate(),
				this.name(statement.getObject(), named, uris));
		return parameter("bnodes", "<urllist>" + uris + "</urllist>");
	}

	private RDFNode name(RDFNode node, Map<RDFNode, RDFNode> named, StringBuilder uris) {
		if (!node.isAnon())
			return node;
		if (!named.containsKey(node)) {
			String uri = "urn:uuid:" + UUID.randomUUID();
			named.put(node, this.graph.createResource(uri));
			uris.append("<uri>").append(uri).append("</uri>");
		}
		return named.get(node);
	}

	private static String parameter(String name, String content) {
		return "<parameter name=\"" + name + "\">"
			+ content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</parameter>";
	}

}
