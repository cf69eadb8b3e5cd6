/*
 * Stateless singleton type for booleans. It supplies the null boolean, FALSE as zero, parsing of
 * non-empty text through McBooleanDataValue, and dispatch to visitBoolean. readResolve returns the
 * singleton after deserialization.
 */
package com.zalralix.api.data.type;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McBooleanDataValue;

public final class McBooleanDataType extends McAbstractDataType {

	private static final long serialVersionUID = 1L;
	private static final McBooleanDataType INSTANCE = new McBooleanDataType();

	private McBooleanDataType() {
		super(MeType.BOOLEAN);
	}

	public static McBooleanDataType get() {
		return INSTANCE;
	}

	@Override
	public McDataValue getNullValue() {
		return McBooleanDataValue.getNull();
	}

	@Override
	public McDataValue getZeroValue() {
		// False counts as the boolean's zero.
		return McBooleanDataValue.FALSE;
	}

	@Override
	protected McDataValue parseDefined(final String text) {
		return McBooleanDataValue.parse(text);
	}

	@Override
	public <R, E extends Throwable> R accept(final MiDataTypeVisitor<R, E> visitor) throws E {
		return visitor.visitBoolean(this);
	}

	private Object readResolve() {
		return INSTANCE;
	}
}
