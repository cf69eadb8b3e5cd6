package com.zalralix.widgets.models.values;

/** A value of an enumeration; GUI int 0 is the empty value, n is literal n-1. */
public interface MEnumerationFieldValue extends MStringFieldValue {
	int toGUIInt();
}
