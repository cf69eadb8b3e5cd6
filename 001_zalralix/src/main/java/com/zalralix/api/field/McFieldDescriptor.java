/*
 * Immutable pairing of a field name with its data type, serializable so it can travel inside a
 * field list. Two descriptors are equal only when both name and type match. The hash uses the name
 * alone, which stays consistent with that equality.
 */
package com.zalralix.api.field;

import com.zalralix.api.data.type.MiDataType;
import com.zalralix.util.MiKey;

public final class McFieldDescriptor implements MiFieldDescriptor {

	private static final long serialVersionUID = 1L;

	private final MiKey name;
	private final MiDataType type;

	public McFieldDescriptor(final MiKey name, final MiDataType type) {
		this.name = name;
		this.type = type;
	}

	@Override
	public MiKey getName() {
		return name;
	}

	@Override
	public MiDataType getType() {
		return type;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McFieldDescriptor && ((McFieldDescriptor)obj).name.equalsTS(name) && ((McFieldDescriptor)obj).type.equals(type);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name.asString() + ":" + type;
	}
}
