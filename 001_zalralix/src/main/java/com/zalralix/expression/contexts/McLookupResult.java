/*
 * An immutable result of a variable lookup, holding either a value, a substitute name, or neither.
 * The factories set at most one of them, and a shared empty instance means "not found here".
 */
package com.zalralix.expression.contexts;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

public final class McLookupResult implements MiVariableResolver.MiLookupResult {

	private static final McLookupResult EMPTY = new McLookupResult(McOpt.<McDataValue> none(), McOpt.<MiKey> none());

	private final MiOpt<McDataValue> value;
	private final MiOpt<MiKey> substitution;

	private McLookupResult(final MiOpt<McDataValue> value, final MiOpt<MiKey> substitution) {
		this.value = value;
		this.substitution = substitution;
	}

	public static MiVariableResolver.MiLookupResult empty() {
		return EMPTY;
	}

	/**
	 * None is the same as the empty result.
	 */
	public static MiVariableResolver.MiLookupResult value(final MiOpt<? extends McDataValue> value) {
		// A none input gives the shared EMPTY, which the context reads as "ask the next link".
		return value.isDefined() ? new McLookupResult(McOpt.<McDataValue> opt(value.get()), McOpt.<MiKey> none()) : EMPTY;
	}

	public static MiVariableResolver.MiLookupResult variableSubstitution(final MiKey substitution) {
		// Carries no value, so the context follows the name instead of returning a result.
		return new McLookupResult(McOpt.<McDataValue> none(), McOpt.opt(substitution));
	}

	@Override
	public MiOpt<McDataValue> getValue() {
		return this.value;
	}

	@Override
	public MiOpt<MiKey> getSubstitution() {
		return this.substitution;
	}
}
