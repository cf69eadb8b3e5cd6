/*
 * Describes the time data type as one shared instance whose kind is fixed to TIME. readResolve
 * keeps deserialization from creating a second object. Null and parsed values come from
 * McTimeDataValue, and the zero value is built by McTimeDataValue.create(0, 0, 0).
 */
package com.zalralix.api.data.type;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McTimeDataValue;

public final class McTimeDataType extends McAbstractDataType {

	private static final long serialVersionUID = 1L;
	private static final McTimeDataType INSTANCE = new McTimeDataType();

	private McTimeDataType() {
		super(MeType.TIME);
	}

	public static McTimeDataType get() {
		return INSTANCE;
	}

	@Override
	public McDataValue getNullValue() {
		return McTimeDataValue.getNull();
	}

	@Override
	public McDataValue getZeroValue() {
		return McTimeDataValue.create(0, 0, 0);
	}

	@Override
	protected McDataValue parseDefined(final String text) {
		return McTimeDataValue.parse(text);
	}

	@Override
	public <R, E extends Throwable> R accept(final MiDataTypeVisitor<R, E> visitor) throws E {
		return visitor.visitTime(this);
	}

	private Object readResolve() {
		return INSTANCE;
	}
}
