package com.zalralix.util;

import java.util.Map;

/**
 * Builds a toString text; a class-based builder puts the class name first.
 */
public final class McToStringBuilder {

	private static final String INDENT = "  ";

	private final StringBuilder builder = new StringBuilder();

	private McToStringBuilder() {
	}

	public static McToStringBuilder anonymousBuilder() {
		return new McToStringBuilder();
	}

	public static McToStringBuilder classBasedBuilder(final Class<?> type) {
		final McToStringBuilder result = new McToStringBuilder();
		result.builder.append(type.getSimpleName()).append(':');
		return result;
	}

	public McToStringBuilder append(final Object value) {
		this.builder.append(value);
		return this;
	}

	/**
	 * One line per entry, "key = value", indented by the level.
	 */
	public McToStringBuilder appendMap(final Map<?, ?> map, final int indentLevel) {
		for (final Map.Entry<?, ?> entry : map.entrySet()) {
			this.builder.append('\n');
			for (int i = 0; i < indentLevel; i++) {
				this.builder.append(INDENT);
			}
			this.builder.append(entry.getKey()).append(" = ").append(entry.getValue());
		}
		return this;
	}

	public String build() {
		return this.builder.toString();
	}
}
