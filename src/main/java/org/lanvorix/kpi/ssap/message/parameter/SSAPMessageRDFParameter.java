package org.lanvorix.kpi.ssap.message.parameter;

/**
 * A parameter that carries RDF data or a query in a given encoding.
 * 
 */
public class SSAPMessageRDFParameter extends SSAPMessageParameter {

	/**
	 * Encodings of the content
	 */
	public enum TypeAttribute {
		RDFXML("RDF-XML"), N3("N3"), SPARQL("SPARQL");

		private final String value;

		TypeAttribute(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	private final TypeAttribute encoding;

	public SSAPMessageRDFParameter(NameAttribute name, String content, TypeAttribute encoding) {
		super(name, content);
		this.encoding = encoding;
	}

	@Override
	protected String getAttributes() {
		// Gives, for example, name="query" encoding="SPARQL". A null encoding throws here, when
		// toXML runs, not at construction.
		return super.getAttributes() + " encoding=\"" + this.encoding.getValue() + "\"";
	}

}
