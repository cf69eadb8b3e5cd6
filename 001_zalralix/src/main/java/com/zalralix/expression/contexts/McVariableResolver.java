/*
 * A map-backed variable resolver that answers with a value or with nothing, never a substitution.
 * An unknown name therefore falls through to outer links of the context. A shared empty instance
 * serves links that bind only functions.
 */
package com.zalralix.expression.contexts;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

public final class McVariableResolver implements MiVariableResolver {

	private static final McVariableResolver EMPTY = new McVariableResolver(McTypeSafe.<MiKey, McDataValue> emptyMap());

	private final MiMap<MiKey, McDataValue> values;

	private McVariableResolver(final MiMap<MiKey, McDataValue> values) {
		this.values = values;
	}

	/**
	 * Resolves the names of a copy of the map.
	 */
	public static MiVariableResolver create(final MiMap<MiKey, ? extends McDataValue> values) {
		// Builds this resolver's own hash map from the given entries.
		return new McVariableResolver(McTypeSafe.<MiKey, McDataValue> createHashMap(values));
	}

	public static MiVariableResolver empty() {
		return EMPTY;
	}

	@Override
	public MiLookupResult resolveVariable(final MiKey variableIdentifier) {
		return McLookupResult.value(this.values.getOptTS(variableIdentifier));
	}
}
