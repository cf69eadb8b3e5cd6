package com.zalralix.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The key values of the record a dialog opens on, by field name. */
public final class MDialogKey {
	private final Map<String, String> values = new LinkedHashMap<>();

	public MDialogKey put(final String fieldName, final String value) {
		this.values.put(fieldName, value);
		return this;
	}

	public Map<String, String> getValues() {
		return Collections.unmodifiableMap(this.values);
	}

	@Override
	public String toString() {
		return this.values.toString();
	}
}
