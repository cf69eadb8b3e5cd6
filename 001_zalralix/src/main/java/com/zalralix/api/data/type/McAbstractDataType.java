package com.zalralix.api.data.type;

import com.zalralix.api.data.datavalue.McDataValue;

/**
 * Common part of the data types: kind tests and parsing of the empty text.
 */
public abstract class McAbstractDataType implements MiDataType {

	private static final long serialVersionUID = 1L;

	private final MeType type;

	protected McAbstractDataType(final MeType type) {
		this.type = type;
	}

	@Override
	public final MeType getType() {
		return type;
	}

	@Override
	public final boolean isType(final MeType otherType) {
		return type == otherType;
	}

	@Override
	public boolean isSameKind(final MiDataType other) {
		return other != null && other.getType() == type;
	}

	@Override
	public McDataValue parse(final String text) {
		if(text == null || text.isEmpty()) {
			return getNullValue();
		}
		return parseDefined(text);
	}

	/**
	 * Parses a non-empty text; a malformed text throws IllegalArgumentException.
	 */
	protected abstract McDataValue parseDefined(String text);

	@Override
	public boolean equals(final Object obj) {
		return obj != null && obj.getClass() == getClass() && ((MiDataType)obj).getType() == type;
	}

	@Override
	public int hashCode() {
		return type.hashCode();
	}

	@Override
	public String toString() {
		return type.name();
	}
}
