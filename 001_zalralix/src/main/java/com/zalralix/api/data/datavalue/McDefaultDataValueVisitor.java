/*
 * Lets a visitor implement only visitDefault and override just the cases it treats differently,
 * because every kind-specific method passes the value to visitDefault unchanged.
 */
package com.zalralix.api.data.datavalue;

/**
 * A visitor whose cases all fall back to {@link #visitDefault(McDataValue)}.
 */
public abstract class McDefaultDataValueVisitor<R> implements MiDataValueVisitor<R> {

	/**
	 * Gets every value whose kind-specific method is not overridden.
	 */
	public abstract R visitDefault(McDataValue value);

	@Override
	public R visitString(final McStringDataValue value) {
		return visitDefault(value);
	}

	@Override
	public R visitBoolean(final McBooleanDataValue value) {
		return visitDefault(value);
	}

	@Override
	public R visitInteger(final McIntegerDataValue value) {
		return visitDefault(value);
	}

	@Override
	public R visitReal(final McRealDataValue value) {
		return visitDefault(value);
	}

	@Override
	public R visitAmount(final McAmountDataValue value) {
		return visitDefault(value);
	}

	@Override
	public R visitDate(final McDateDataValue value) {
		return visitDefault(value);
	}

	@Override
	public R visitTime(final McTimeDataValue value) {
		return visitDefault(value);
	}

	@Override
	public R visitPopup(final McPopupDataValue value) {
		return visitDefault(value);
	}

	@Override
	public R visitDataMap(final McDataMapDataValue value) {
		return visitDefault(value);
	}
}
