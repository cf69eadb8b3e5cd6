/*
 * Holds field values and selects records that contain them all; the factory and getKeyValues each
 * pass the values through McDataValueMap.copyOf, so callers hand in and get back the result of
 * that call rather than the stored map.
 */
package com.zalralix.api.restrictions;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.MiDataValues;

public final class McRestriction implements MiRestriction {

	private static final long serialVersionUID = 1L;

	private final McDataValueMap keyValues;

	private McRestriction(final McDataValueMap keyValues) {
		this.keyValues = keyValues;
	}

	public static MiRestriction create(final MiDataValues keyValues) {
		return new McRestriction(McDataValueMap.copyOf(keyValues));
	}

	@Override
	public MiDataValues getKeyValues() {
		return McDataValueMap.copyOf(keyValues);
	}

	@Override
	public boolean matches(final MiDataValues record) {
		// The stored values must form a subset of the record, so extra fields in the record don't
		// affect the match.
		return keyValues.isSubSetOf(record);
	}

	@Override
	public boolean equals(final Object obj) {
		// Compares the value sets with isSameSetAs, not with the map's own equals.
		return obj instanceof McRestriction && ((McRestriction)obj).keyValues.isSameSetAs(keyValues);
	}

	@Override
	public int hashCode() {
		return keyValues.hashCode();
	}

	@Override
	public String toString() {
		return "restriction" + keyValues;
	}
}
