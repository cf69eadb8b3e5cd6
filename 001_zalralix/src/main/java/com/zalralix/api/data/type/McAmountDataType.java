/*
 * Stateless singleton type for amounts. It supplies the null amount, a zero of 0L, parsing of
 * non-empty text through McAmountDataValue, and dispatch to visitAmount. readResolve returns the
 * singleton, so deserialization yields the same instance.
 */
package com.zalralix.api.data.type;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McAmountDataValue;

public final class McAmountDataType extends McAbstractDataType {

	private static final long serialVersionUID = 1L;
	private static final McAmountDataType INSTANCE = new McAmountDataType();

	private McAmountDataType() {
		super(MeType.AMOUNT);
	}

	public static McAmountDataType get() {
		return INSTANCE;
	}

	@Override
	public McDataValue getNullValue() {
		return McAmountDataValue.getNull();
	}

	@Override
	public McDataValue getZeroValue() {
		// Zero is a real amount of 0, unlike types whose zero is their null value.
		return McAmountDataValue.create(0L);
	}

	@Override
	protected McDataValue parseDefined(final String text) {
		return McAmountDataValue.parse(text);
	}

	@Override
	public <R, E extends Throwable> R accept(final MiDataTypeVisitor<R, E> visitor) throws E {
		return visitor.visitAmount(this);
	}

	private Object readResolve() {
		return INSTANCE;
	}
}
