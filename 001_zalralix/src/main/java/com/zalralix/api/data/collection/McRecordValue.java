/*
 * Wraps one record's field values in a private copy, so the record does not change when the source
 * values do. Reads go straight to that map, copies are fresh maps, and equality compares field
 * sets regardless of order.
 */
package com.zalralix.api.data.collection;

import java.util.Collections;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

public final class McRecordValue implements MiRecordValue {

	private static final long serialVersionUID = 1L;

	/**
	 * The field that identifies a record regardless of its key fields.
	 */
	public static final MiKey INSTANCE_KEY_FIELD_NAME = McKey.key("InstanceKey");

	private final McDataValueMap values;

	/**
	 * Holds a copy of the given values.
	 */
	public McRecordValue(final MiDataValues values) {
		this.values = McDataValueMap.copyOf(values);
	}

	public static MiRecordValue create() {
		// The shared empty constant is copied into a new map, so the record keeps no reference to
		// it.
		return new McRecordValue(McDataValueMap.EMPTY);
	}

	/**
	 * The record's instance key as values, none when the record has no defined instance key.
	 */
	public static MiOpt<MiDataValues> getInstanceKey(final MiRecordValue record) {
		final MiOpt<McDataValue> instanceKey = record.getValOpt(INSTANCE_KEY_FIELD_NAME);
		// A field that is present but holds a null value counts as no instance key, the same as a
		// missing field.
		if(instanceKey.isNone() || instanceKey.get().isNull()) {
			return McOpt.none();
		}
		return record.copyValuesOpt(Collections.singletonList(INSTANCE_KEY_FIELD_NAME));
	}

	@Override
	public McDataValue getVal(final MiKey fieldName) {
		return values.getTS(fieldName);
	}

	@Override
	public MiOpt<McDataValue> getValOpt(final MiKey fieldName) {
		return values.getOptTS(fieldName);
	}

	@Override
	public MiDataValues copyValues() {
		return McDataValueMap.copyOf(values);
	}

	@Override
	public MiOpt<MiDataValues> copyValuesOpt(final Iterable<MiKey> fieldNames) {
		final McDataValueMap copy = new McDataValueMap();
		for(final MiKey fieldName : fieldNames) {
			// One missing field makes the whole result none, even after earlier fields were
			// copied. An empty list of names gives an empty map.
			if(!values.containsKeyTS(fieldName)) {
				return McOpt.none();
			}
			copy.put(fieldName, values.getTS(fieldName));
		}
		return McOpt.<MiDataValues> opt(copy);
	}

	@Override
	public boolean equalsTS(final MiRecordValue other) {
		// Goes through equals, so a record of any other MiRecordValue class is never equal to this
		// one.
		return equals(other);
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McRecordValue && ((McRecordValue)obj).values.isSameSetAs(values);
	}

	@Override
	public int hashCode() {
		return values.hashCode();
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
