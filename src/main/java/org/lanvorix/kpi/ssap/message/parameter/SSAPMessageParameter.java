/*
 * Renders one named parameter as an XML element; subclasses add attributes by overriding
 * getAttributes, whose text toXML places inside the opening tag.
 */
package org.lanvorix.kpi.ssap.message.parameter;

/**
 * One parameter element of an SSAP message.
 * 
 */
public class SSAPMessageParameter {

	/**
	 * SSAP parameter names
	 */
	public enum NameAttribute {
		STATUS("status"), BNODES("bnodes"), RESULTS("results"), SUBSCRIPTIONID("subscription_id"),
		INSERTGRAPH("insert_graph"), REMOVEGRAPH("remove_graph"), QUERY("query");

		private final String value;

		NameAttribute(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	private final NameAttribute name;
	private final String content;

	public SSAPMessageParameter(NameAttribute name, String content) {
		this.name = name;
		this.content = content;
	}

	protected String getAttributes() {
		return "name=\"" + this.name.getValue() + "\"";
	}

	public String toXML() {
		// Only &, < and > are escaped, & first so the entities made by the other two are not
		// escaped again; "a<b" becomes "a&lt;b".
		return "<parameter " + this.getAttributes() + ">"
			+ this.content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</parameter>";
	}

}
