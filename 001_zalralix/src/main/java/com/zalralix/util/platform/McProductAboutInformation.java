/*
 * Builds an About tree: a group has a product, a title and ordered entries. Each entry is either a
 * titled value or a nested group. toString walks the tree depth first, indenting each level two
 * more spaces.
 */
package com.zalralix.util.platform;

import java.util.LinkedHashMap;
import java.util.Map;

import com.zalralix.util.MiText;

/**
 * A titled group of About entries: key/value lines and nested groups, in the order added.
 */
public final class McProductAboutInformation {

	private final String product;
	private final MiText title;
	/**
	 * Values are McEntry or nested groups; putting a key again replaces its entry but keeps the
	 * original position, as LinkedHashMap does.
	 */
	private final Map<String, Object> entries = new LinkedHashMap<>();

	public McProductAboutInformation(final String product, final MiText title) {
		this.product = product;
		this.title = title;
	}

	public String getProduct() {
		return this.product;
	}

	public void addKeyValueTitle(final String key, final String value, final MiText valueTitle) {
		this.entries.put(key, new McEntry(value, valueTitle));
	}

	public void addKeyProductAboutInformation(final String key, final McProductAboutInformation information) {
		this.entries.put(key, information);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		append(sb, "");
		return sb.toString();
	}

	private void append(final StringBuilder sb, final String indentation) {
		// e.g. group "A" with entry title "X", value "1" and nested group "B" prints "A", "  X:
		// 1", "  B", one per line.
		sb.append(indentation).append(this.title.asString()).append('\n');
		for (final Object entry : this.entries.values()) {
			if (entry instanceof McProductAboutInformation) {
				((McProductAboutInformation) entry).append(sb, indentation + "  ");
			} else {
				sb.append(indentation).append("  ").append(entry).append('\n');
			}
		}
	}

	private static final class McEntry {

		private final String value;
		private final MiText title;

		McEntry(final String value, final MiText title) {
			this.value = value;
			this.title = title;
		}

		@Override
		public String toString() {
			// A null value prints as "null".
			return this.title.asString() + ": " + this.value;
		}
	}
}
