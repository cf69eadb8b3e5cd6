package com.zalralix.api.query;

/**
 * The operators of a field restriction; MIDDLE operators stand between two operands, PREFIX
 * operators before their one operand.
 */
public enum MeRestrictionOperator {
	EQUALS(MeOperatorType.PREFIX),
	PREFIX(MeOperatorType.PREFIX),
	ALL_MATCHES(MeOperatorType.PREFIX),
	BETWEEN(MeOperatorType.MIDDLE),
	OR(MeOperatorType.MIDDLE);

	public enum MeOperatorType {
		PREFIX, MIDDLE
	}

	private final MeOperatorType type;

	MeRestrictionOperator(final MeOperatorType type) {
		this.type = type;
	}

	public MeOperatorType getType() {
		return type;
	}
}
