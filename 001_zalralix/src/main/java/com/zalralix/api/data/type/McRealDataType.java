/*
 * Describes the real-number data type as one shared instance whose kind is fixed to REAL. get
 * hands out that instance, and readResolve returns it in place of any deserialized copy, so
 * deserialization never yields a second object. Null, zero and parsed values all come from
 * McRealDataValue, with zero built from BigDecimal.ZERO.
 */
package com.zalralix.api.data.type;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McRealDataValue;

public final class McRealDataType extends McAbstractDataType {

	private static final long serialVersionUID = 1L;
	private static final McRealDataType INSTANCE = new McRealDataType();

	private McRealDataType() {
		super(MeType.REAL);
	}

	public static McRealDataType get() {
		return INSTANCE;
	}

	@Override
	public McDataValue getNullValue() {
		return McRealDataValue.getNull();
	}

	@Override
	public McDataValue getZeroValue() {
		return McRealDataValue.create(java.math.BigDecimal.ZERO);
	}

	@Override
	protected McDataValue parseDefined(final String text) {
		return McRealDataValue.parse(text);
	}

	@Override
	public <R, E extends Throwable> R accept(final MiDataTypeVisitor<R, E> visitor) throws E {
		return visitor.visitReal(this);
	}

	private Object readResolve() {
		return INSTANCE;
	}
}
