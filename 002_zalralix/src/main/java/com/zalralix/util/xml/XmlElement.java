package com.zalralix.util.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * An element of an XML document read into objects: its attributes register with it, and a child
 * element "Name" is made by the element's method createName().
 */
public abstract class XmlElement {
	private final XmlElement parent;
	private final String declaredName;
	private final List<XmlStringAttribute> attributes = new ArrayList<>();

	protected XmlElement(final XmlElement parent, final String declaredName) {
		this.parent = parent;
		this.declaredName = declaredName;
	}

	public XmlElement getParent() {
		return this.parent;
	}

	void addAttribute(final XmlStringAttribute attribute) {
		this.attributes.add(attribute);
	}

	/** Sets the named attribute; @return false if the element has no such attribute. */
	public boolean setAttribute(final String name, final String value) {
		for (final XmlStringAttribute a : this.attributes) {
			if (a.getName().equals(name)) {
				a.setValue(value);
				return true;
			}
		}
		return false;
	}

	/** True when every required attribute was given. */
	public boolean isWellFormed() {
		for (final XmlStringAttribute a : this.attributes) {
			if (a.isRequired() && a.getValue() == null) {
				return false;
			}
		}
		return true;
	}
}
