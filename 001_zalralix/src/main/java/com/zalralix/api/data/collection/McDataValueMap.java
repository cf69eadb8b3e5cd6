/*
 * Implements field-name-to-value maps on the type-safe map, backed by a LinkedHashMap so entries
 * keep the order they were put. copyOf and assign fill new maps, and the two set checks compare
 * contents regardless of order.
 */
package com.zalralix.api.data.collection;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafeMap;

public class McDataValueMap extends McTypeSafeMap<MiKey, McDataValue> implements MiDataValueMap {

	private static final long serialVersionUID = 1L;

	/**
	 * An empty map that refuses changes.
	 */
	public static final MiDataValueMap EMPTY = new McDataValueMap(Collections.<MiKey, McDataValue> emptyMap());

	public McDataValueMap() {
		this(new LinkedHashMap<MiKey, McDataValue>());
	}

	private McDataValueMap(final Map<MiKey, McDataValue> map) {
		super(map);
	}

	/**
	 * A copy of the given values.
	 */
	public static McDataValueMap copyOf(final MiDataValues values) {
		final McDataValueMap copy = new McDataValueMap();
		for(final Map.Entry<MiKey, McDataValue> entry : values.entrySetTS()) {
			copy.put(entry.getKey(), entry.getValue());
		}
		return copy;
	}

	/**
	 * Sets the value of the field; a missing value is refused.
	 */
	public void assign(final MiKey key, final McDataValue value) {
		// Rejecting null here keeps every stored value usable by isSubSetOf, which calls equals on
		// each value.
		if(value == null) {
			throw new IllegalArgumentException("No value for field " + key);
		}
		put(key, value);
	}

	@Override
	public boolean isSameSetAs(final MiDataValues other) {
		// Equal sizes, plus every entry of this map found with an equal value in the other, mean
		// the key sets match too. For example, {a=1} against {a=1, b=2} fails on size.
		return size() == other.size() && isSubSetOf(other);
	}

	@Override
	public boolean isSubSetOf(final MiDataValues other) {
		for(final Map.Entry<MiKey, McDataValue> entry : entrySetTS()) {
			// An empty map passes this loop untouched, so it is a subset of any values.
			if(!other.containsKeyTS(entry.getKey()) || !entry.getValue().equals(other.getTS(entry.getKey()))) {
				return false;
			}
		}
		return true;
	}
}
