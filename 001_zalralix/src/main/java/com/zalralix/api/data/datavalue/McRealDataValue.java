/*
 * Wraps a BigDecimal as a data value. Comparison and equality use compareTo, so scale is ignored,
 * and hashing strips trailing zeros, so equal numbers hash alike. One shared NULL instance is the
 * null real, and readResolve restores it after deserialization.
 */
package com.zalralix.api.data.datavalue;

import java.math.BigDecimal;

import com.zalralix.api.data.type.McRealDataType;

/**
 * A decimal value; values equal by number, whatever their scale (1.50 equals 1.5).
 */
public final class McRealDataValue extends McDataValue {

	private static final long serialVersionUID = 1L;

	private static final McRealDataValue NULL = new McRealDataValue(BigDecimal.ZERO, true);

	private final BigDecimal value;

	private McRealDataValue(final BigDecimal value, final boolean isNull) {
		super(isNull);
		this.value = value;
	}

	public static McRealDataValue create(final BigDecimal value) {
		return new McRealDataValue(value, false);
	}

	public static McRealDataValue create(final double value) {
		// BigDecimal.valueOf goes through Double.toString, so 0.1 becomes exactly 0.1 rather than
		// the full binary expansion of the double.
		return create(BigDecimal.valueOf(value));
	}

	public static McRealDataValue getNull() {
		return NULL;
	}

	/**
	 * Reads a plain decimal with a point as separator, e.g. "-12.75".
	 */
	public static McRealDataValue parse(final String text) {
		// The text is trimmed before parsing; text that is not a number throws
		// NumberFormatException.
		return create(new BigDecimal(text.trim()));
	}

	public BigDecimal decimalValue() {
		return value;
	}

	@Override
	public McRealDataType getType() {
		return McRealDataType.get();
	}

	@Override
	protected McDataValue getUndefined() {
		return NULL;
	}

	@Override
	protected int doCompare(final McDataValue other) {
		return value.compareTo(((McRealDataValue)other).value);
	}

	@Override
	protected int dataValueHashCode() {
		// All zeros hash to 0, whatever their scale, since 0 and 0.00 are equal here. Other values
		// hash after stripping trailing zeros, so 1.50 and 1.5 both hash as 1.5.
		return value.signum() == 0 ? 0 : value.stripTrailingZeros().hashCode();
	}

	@Override
	protected String dataValueToString() {
		// toPlainString never uses exponent notation: 1E+3 prints as "1000".
		return value.toPlainString();
	}

	@Override
	protected boolean dataValueEquals(final Object obj) {
		return obj instanceof McRealDataValue && ((McRealDataValue)obj).value.compareTo(value) == 0;
	}

	private Object readResolve() {
		return isNull() ? NULL : this;
	}

	@Override
	public <R> R accept(final MiDataValueVisitor<R> visitor) {
		return visitor.visitReal(this);
	}

	@Override
	public <E extends Throwable> void acceptVoid(final MiDataValueVoidVisitor<E> visitor) throws E {
		visitor.visitReal(this);
	}

	@Override
	public void acceptVoid(final MiDataValueVoidVisitorNoExn visitor) {
		visitor.visitReal(this);
	}
}
