package com.zalralix.util.cmdline;

import jargs.gnu.CmdLineParser;

/**
 * A string option of the last parse, or the default when it was not given.
 */
public final class McStringOptionResponse {

	private final Object value;
	private final String defaultValue;

	public McStringOptionResponse(final CmdLineParser parser, final CmdLineParser.Option option, final String defaultValue) {
		this.value = parser.getOptionValue(option);
		this.defaultValue = defaultValue;
	}

	public boolean isDefined() {
		return this.value != null;
	}

	public String getValue() {
		return isDefined() ? (String) this.value : this.defaultValue;
	}
}
