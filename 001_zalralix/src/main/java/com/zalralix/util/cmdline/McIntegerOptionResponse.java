package com.zalralix.util.cmdline;

import jargs.gnu.CmdLineParser;

/**
 * An integer option of the last parse, or the default when it was not given.
 */
public final class McIntegerOptionResponse {

	private final Object value;
	private final Integer defaultValue;

	public McIntegerOptionResponse(final CmdLineParser parser, final CmdLineParser.Option option, final Integer defaultValue) {
		this.value = parser.getOptionValue(option);
		this.defaultValue = defaultValue;
	}

	public boolean isDefined() {
		return this.value != null;
	}

	public Integer getValue() {
		return isDefined() ? (Integer) this.value : this.defaultValue;
	}
}
