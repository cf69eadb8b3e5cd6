/*
 * Holds one identifier string; toString returns it unchanged, even when it is null.
 */
package com.zalralix.api.tagparser;

public class MIdTagValue extends MTagValue {
	private final String id;

	public MIdTagValue(final String id) {
		this.id = id;
	}

	public String get() {
		return this.id;
	}

	@Override
	public String toString() {
		return this.id;
	}
}
