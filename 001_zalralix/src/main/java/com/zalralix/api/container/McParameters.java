/*
 * Builds the named arguments of an action or report as an ordered map from name to expression.
 * Callers start from create or createCopy, chain set, setBool and setAll, and read the result
 * through getAll, which reports entries in the backing map's insertion order.
 */
package com.zalralix.api.container;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;

public final class McParameters implements MiParameters {

	private static final long serialVersionUID = 1L;

	/**
	 * A name set a second time keeps its first position and takes the new expression, because
	 * LinkedHashMap keeps insertion order when a key is put again.
	 */
	private final LinkedHashMap<MiKey, MiExpression<?>> parameters = new LinkedHashMap<MiKey, MiExpression<?>>();

	private McParameters() {
	}

	public static McParameters create() {
		return new McParameters();
	}

	public static MiParameters createCopy(final Map<MiKey, ? extends MiExpression<?>> parameters) {
		final McParameters copy = new McParameters();
		copy.parameters.putAll(parameters);
		return copy;
	}

	public McParameters set(final MiKey name, final MiExpression<?> value) {
		parameters.put(name, value);
		return this;
	}

	public McParameters setBool(final MiKey name, final boolean value) {
		return set(name, McExpressionUtil.valueAsExpression(McBooleanDataValue.create(value)));
	}

	/**
	 * Sets all arguments of the other; those of the same name are replaced.
	 */
	public McParameters setAll(final MiParameters other) {
		parameters.putAll(other.getAll());
		return this;
	}

	@Override
	public Map<MiKey, MiExpression<?>> getAll() {
		// Returns a read-only view, not a snapshot, so later set calls on this object show through
		// it.
		return Collections.unmodifiableMap(parameters);
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McParameters && ((McParameters)obj).parameters.equals(parameters);
	}

	@Override
	public int hashCode() {
		return parameters.hashCode();
	}

	@Override
	public String toString() {
		return parameters.toString();
	}
}
