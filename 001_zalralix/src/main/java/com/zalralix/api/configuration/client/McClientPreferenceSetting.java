package com.zalralix.api.configuration.client;

import java.io.Serializable;
import java.util.Arrays;

/**
 * How the server configures a client preference: the values offered, the default, and whether the option is shown and
 * open for change.
 */
public final class McClientPreferenceSetting implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String[] values;
	private final String defaultValue;
	private final boolean hidden;
	private final boolean open;

	public McClientPreferenceSetting(final String[] values, final String defaultValue, final boolean hidden, final boolean open) {
		this.values = Arrays.copyOf(values, values.length);
		this.defaultValue = defaultValue;
		this.hidden = hidden;
		this.open = open;
	}

	public String[] getValues() {
		return Arrays.copyOf(this.values, this.values.length);
	}

	public String getDefaultValue() {
		return this.defaultValue;
	}

	public boolean isHidden() {
		return this.hidden;
	}

	/** The user may change the value. */
	public boolean isOpen() {
		return this.open;
	}
}
