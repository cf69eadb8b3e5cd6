/*
 * Holds the immutable optional value and source strings of a property-tree node; each constructor
 * fixes which of the two are set, and toString prints both.
 */
package com.zalralix.client.common.property;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

public class McPropertyTreeNodeContent
		implements MiPropertyTreeNodeContent {

	private final MiOpt<String> value;
	private final MiOpt<String> source;

	public McPropertyTreeNodeContent() {
		this.value = McOpt.none();
		this.source = McOpt.none();
	}

	public McPropertyTreeNodeContent(String value) {
		this.value = McOpt.opt(value);
		// Source stays none here, so only the two-argument constructor sets it.
		this.source = McOpt.none();
	}

	public McPropertyTreeNodeContent(String value, String source) {
		this.value = McOpt.opt(value);
		this.source = McOpt.opt(source);
	}

	@Override
	public MiOpt<String> getValue() {
		return this.value;
	}

	@Override
	public MiOpt<String> getSource() {
		return this.source;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("{value=").append(this.value);
		sb.append(", source=").append(this.source);
		sb.append('}');
		return sb.toString();
	}
}
