/*
 * A map-backed function resolver whose keys are qualified with the default namespace when it is
 * created. Lookups must therefore use qualified names, as McFunctionCall holds. A shared empty
 * instance serves links that bind only variables.
 */
package com.zalralix.expression.contexts;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.util.McKey;
import com.zalralix.util.McNamespace;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

public final class McFunctionResolver implements MiFunctionResolver {

	private static final McFunctionResolver EMPTY = new McFunctionResolver(McTypeSafe.<MiKey, MiEvaluable<? extends McDataValue>> emptyMap());

	private final MiMap<MiKey, MiEvaluable<? extends McDataValue>> functions;

	private McFunctionResolver(final MiMap<MiKey, MiEvaluable<? extends McDataValue>> functions) {
		this.functions = functions;
	}

	/**
	 * Resolves the functions of a copy of the map, with names lacking a namespace put in the
	 * default one.
	 */
	public static MiFunctionResolver createWithDefaultNamespace(final MiMap<MiKey, ? extends MiEvaluable<? extends McDataValue>> functions) {
		final MiMap<MiKey, MiEvaluable<? extends McDataValue>> qualified = McTypeSafe.createHashMap();
		for (final MiKey name : functions.keySetTS()) {
			// Each key is qualified before it is stored; the evaluables are taken as they are.
			qualified.putTS(qualifyWithDefaultNamespace(name), functions.getTS(name));
		}
		return new McFunctionResolver(qualified);
	}

	public static MiFunctionResolver empty() {
		return EMPTY;
	}

	public static MiKey qualifyWithDefaultNamespace(final MiKey functionName) {
		return McNamespace.qualifyWithDefaultNamespace(functionName);
	}

	public static MiKey qualifyWithDefaultNamespace(final String functionName) {
		// Builds a key from the string first, so "f" and key("f") qualify alike.
		return McNamespace.qualifyWithDefaultNamespace(McKey.key(functionName));
	}

	@Override
	public MiOpt<MiEvaluable<? extends McDataValue>> resolveFunction(final MiKey functionName) {
		final MiOpt<MiEvaluable<? extends McDataValue>> function = this.functions.getOptTS(functionName);
		// A found entry passes through; otherwise a none typed for this method's return is given.
		return function.isDefined() ? function : McOpt.<MiEvaluable<? extends McDataValue>> none();
	}
}
