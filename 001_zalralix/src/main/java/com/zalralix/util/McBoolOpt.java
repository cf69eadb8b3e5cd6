/*
 * Optional Boolean with shared instances for true, false and none. eq and deserialization map back
 * onto these, so results are shared instead of allocated.
 */
package com.zalralix.util;

final class McBoolOpt extends McOpt<Boolean> implements MiBoolOpt {

	private static final long serialVersionUID = 1L;

	static final McBoolOpt TRUE_VALUE = new McBoolOpt(Boolean.TRUE);
	static final McBoolOpt FALSE_VALUE = new McBoolOpt(Boolean.FALSE);
	static final McBoolOpt UNDEFINED_VALUE = new McBoolOpt(null);

	private McBoolOpt(final Boolean value) {
		super(value);
	}

	@Override
	public boolean booleanGet(final boolean defaultValue) {
		return getElse(defaultValue).booleanValue();
	}

	@Override
	public MiBoolOpt eq(final boolean value) {
		if (isNone()) {
			return UNDEFINED_VALUE;
		}
		return get().booleanValue() == value ? TRUE_VALUE : FALSE_VALUE;
	}

	/**
	 * Swaps a deserialized copy for the matching shared constant.
	 */
	private Object readResolve() {
		return isNone() ? UNDEFINED_VALUE : (get().booleanValue() ? TRUE_VALUE : FALSE_VALUE);
	}
}
