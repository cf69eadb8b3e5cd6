/*
 * Pairs a pane's name with the name it was given; the one-argument factory sets the two equal.
 */
package com.zalralix.api.parsers.workspace;

import com.zalralix.util.MiKey;

public final class McWorkspacePaneName implements MiWorkspacePaneName {

	private static final long serialVersionUID = 1L;

	private final MiKey name;
	private final MiKey givenName;

	private McWorkspacePaneName(final MiKey name, final MiKey givenName) {
		this.name = name;
		this.givenName = givenName;
	}

	public static MiWorkspacePaneName create(final MiKey name) {
		return new McWorkspacePaneName(name, name);
	}

	public static MiWorkspacePaneName create(final MiKey name, final MiKey givenName) {
		return new McWorkspacePaneName(name, givenName);
	}

	@Override
	public MiKey getName() {
		return this.name;
	}

	@Override
	public MiKey getGivenName() {
		return this.givenName;
	}

	@Override
	public String toString() {
		// Equal names print once, as "Orders"; otherwise the given name follows in parentheses, as
		// "Orders(Ord)".
		return this.name.equalsTS(this.givenName) ? this.name.asString() : this.name + "(" + this.givenName + ")";
	}
}
