/*
 * Runs one OWLModel against a SIB whose host and port come from the command line, printing what
 * insert, query, update, subscribe and remove return, in that order.
 */
package org.lanvorix.kpi.example;

import org.lanvorix.kpi.model.direct.OWLModel;
import org.lanvorix.kpi.ssap.SIB;
import org.lanvorix.kpi.ssap.message.parameter.SSAPMessageRDFParameter.TypeAttribute;

/**
 * Uses an OWLModel on the SIB at host args[0], port args[1], and prints what the SIB answers.
 * 
 */
public class Example {

	private static final String QUERY = "SELECT ?s ?p ?o WHERE { ?s ?p ?o }";

	public static void main(String[] args) throws Exception {
		// Integer.parseInt throws NumberFormatException if the second argument is not a number.
		OWLModel model = new OWLModel(new SIB(args[0], Integer.parseInt(args[1])));
		System.out.println("INSERT bnodes: " + model.insert(rdf("<ex:name>Ana</ex:name><ex:knows>"
			+ "<rdf:Description><ex:name>Bo</ex:name></rdf:Description></ex:knows>")));
		System.out.println("QUERY results: " + model.query(QUERY, TypeAttribute.SPARQL));
		// Replaces the name Ana written by the first insert with Anna, which the remove below then
		// deletes before the last query.
		System.out.println("UPDATE bnodes: " + model.update(rdf("<ex:name>Anna</ex:name>"), rdf("<ex:name>Ana</ex:name>")));
		System.out.println("SUBSCRIBE: " + model.subscribe(QUERY, TypeAttribute.SPARQL));
		System.out.println("REMOVE: " + model.remove(rdf("<ex:name>Anna</ex:name>")));
		System.out.println("QUERY results: " + model.query(QUERY, TypeAttribute.SPARQL));
	}

	private static String rdf(String properties) {
		// Wraps the given properties in one rdf:Description of the same ana resource, declaring
		// the rdf and ex prefixes the properties use.
		return "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:ex=\"http://example.org/\">"
			+ "<rdf:Description rdf:about=\"http://example.org/ana\">" + properties + "</rdf:Description></rdf:RDF>";
	}

}
