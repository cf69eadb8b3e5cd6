package com.zalralix.util.cmdline;

import jargs.gnu.CmdLineParser;

/**
 * A flag of the last parse, or the default when it was not given.
 */
public final class McBooleanOptionResponse {

	private final Object value;
	private final boolean defaultValue;

	public McBooleanOptionResponse(final CmdLineParser parser, final CmdLineParser.Option option, final boolean defaultValue) {
		this.value = parser.getOptionValue(option);
		this.defaultValue = defaultValue;
	}

	public boolean isDefined() {
		return this.value != null;
	}

	public boolean getValue() {
		return isDefined() ? ((Boolean) this.value).booleanValue() : this.defaultValue;
	}
}
