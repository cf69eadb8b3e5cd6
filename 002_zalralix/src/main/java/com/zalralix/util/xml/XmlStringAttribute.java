/*
 * Holds one named text attribute. The constructor registers it with its element, and its value
 * stays null until XmlElement.setAttribute reaches the package-private setValue.
 */
package com.zalralix.util.xml;

/** A text attribute of an XmlElement. */
public class XmlStringAttribute {
	private final String name;
	private final boolean required;
	private String value;

	public XmlStringAttribute(final XmlElement element, final String name, final boolean required) {
		this.name = name;
		this.required = required;
		element.addAttribute(this);
	}

	public String getName() {
		return this.name;
	}

	public boolean isRequired() {
		return this.required;
	}

	public String getValue() {
		return this.value;
	}

	void setValue(final String value) {
		this.value = value;
	}
}
