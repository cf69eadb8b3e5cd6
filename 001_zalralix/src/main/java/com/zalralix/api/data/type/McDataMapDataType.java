/*
 * Stateless singleton type for data maps. It supplies the null map, an empty built map as zero,
 * and dispatch to visitDataMap. readResolve returns the singleton after deserialization.
 */
package com.zalralix.api.data.type;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McDataMapDataValue;

public final class McDataMapDataType extends McAbstractDataType {

	private static final long serialVersionUID = 1L;
	private static final McDataMapDataType INSTANCE = new McDataMapDataType();

	private McDataMapDataType() {
		super(MeType.DATA_MAP);
	}

	public static McDataMapDataType get() {
		return INSTANCE;
	}

	@Override
	public McDataValue getNullValue() {
		return McDataMapDataValue.getNull();
	}

	@Override
	public McDataValue getZeroValue() {
		// Zero is a map with no entries, which is distinct from the null map.
		return McDataMapDataValue.builder().build();
	}

	@Override
	protected McDataValue parseDefined(final String text) {
		// Any non-empty text fails; only null or empty text parses, to the null map, through the
		// base class.
		throw new UnsupportedOperationException("Data maps have no text form");
	}

	@Override
	public <R, E extends Throwable> R accept(final MiDataTypeVisitor<R, E> visitor) throws E {
		return visitor.visitDataMap(this);
	}

	private Object readResolve() {
		return INSTANCE;
	}
}
