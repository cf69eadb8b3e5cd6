package com.zalralix.widgets.values;

import com.zalralix.api.query.MeRestrictionOperator;

public final class McRestrictionValueFactory {

	private McRestrictionValueFactory() {
	}

	/** An empty restriction whose operands are read as text. */
	public static <T> MiRestrictionGuiValue<T> createEmptyRestriction() {
		return new McRestrictionGuiValue<T>(null);
	}

	/** "equals value"; a restriction is returned as it is, an empty value gives an empty restriction. */
	public static <T> MiRestrictionGuiValue<T> createRestriction(final MiGuiValue<T> value) {
		if (value instanceof MiRestrictionGuiValue) {
			return (MiRestrictionGuiValue<T>) value;
		}
		return value.isEmpty() ? new McRestrictionGuiValue<T>(value) : createRestriction(value, MeRestrictionOperator.EQUALS);
	}

	public static <T> MiRestrictionGuiValue<T> createRestriction(final MiGuiValue<T> value, final MeRestrictionOperator operator) {
		return new McRestrictionGuiValue<T>(prototypeOf(value), operator, value, null);
	}

	/** Combines two operands, e.g. two restrictions with OR or two values with BETWEEN. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static MiRestrictionGuiValue<?> createRestriction(final MiGuiValue<?> first, final MiGuiValue<?> second,
			final MeRestrictionOperator operator) {
		return new McRestrictionGuiValue(prototypeOf(second), operator, first, second);
	}

	private static <T> MiGuiValue<T> prototypeOf(final MiGuiValue<T> value) {
		if (value instanceof McRestrictionGuiValue) {
			return ((McRestrictionGuiValue<T>) value).getPrototype();
		}
		return value.isRestriction() ? null : value.parse("");
	}
}
