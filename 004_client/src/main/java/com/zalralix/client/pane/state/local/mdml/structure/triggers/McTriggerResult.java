/*
 * Mutable outcome shared by all steps of one trigger run. It holds a success flag, the accumulated
 * field values, an optional error field, refresh flags and the context that steps evaluate
 * against. Each addValueToUpdate call merges new values and rebinds the context with a resolver
 * over the whole accumulated map, so later steps see earlier assignments. Success starts true and
 * can only be switched off.
 */
package com.zalralix.client.pane.state.local.mdml.structure.triggers;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.expression.contexts.McVariableResolver;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiVariableResolver;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.util.Map;

import jaxb.mdml.structure.XeRefreshType;

public final class McTriggerResult implements MiTriggerResult {

	private MiEvaluationContext environment;
	private final MiDataValueMap dataValueMap = new McDataValueMap();
	private MiOpt<MiPaneFieldState> errorField = McOpt.none();
	/**
	 * Starts true and only triggerFailed changes it; nothing here sets it back.
	 */
	private boolean triggerResult = true;
	private MiSet<XeRefreshType> refreshFlags;

	private McTriggerResult() {
		this.refreshFlags = McTypeSafe.createEnumSet(XeRefreshType.class);
	}

	private McTriggerResult(final MiEvaluationContext env) {
		this.environment = env;
		this.refreshFlags = McTypeSafe.createEnumSet(XeRefreshType.class);
	}

	public static McTriggerResult create(final MiEvaluationContext env) {
		return new McTriggerResult(env);
	}

	/**
	 * Leaves the environment null. getEvaluationContext then returns null, and addValueToUpdate
	 * dereferences the environment, so only results from create can accept values.
	 */
	public static McTriggerResult createEmpty() {
		return new McTriggerResult();
	}

	@Override
	public boolean isSuccessful() {
		return this.triggerResult;
	}

	@Override
	public void triggerFailed() {
		this.triggerResult = false;
	}

	@Override
	public MiEvaluationContext getEvaluationContext() {
		return this.environment;
	}

	@Override
	public MiDataValueMap getValuesToUpdate() {
		return this.dataValueMap;
	}

	@Override
	public void addValueToUpdate(final MiDataValueMap valuesToUdate) {
		for (final Map.Entry<MiKey, McDataValue> entry : valuesToUdate.entrySetTS()) {
			// A key already present is overwritten: assigning x=1 and then x=2 leaves x=2.
			this.dataValueMap.putTS(entry.getKey(), entry.getValue());
		}
		// The resolver covers the whole accumulated map, not just the new entries, and the context
		// returned by bindVariables replaces the current one.
		final MiVariableResolver variableResolver = McVariableResolver.create((MiMap) this.dataValueMap);
		this.environment = this.environment.bindVariables(variableResolver);
	}

	@Override
	public void setErrorField(final MiPaneFieldState errorField) {
		this.errorField = McOpt.opt(errorField);
	}

	@Override
	public MiOpt<MiPaneFieldState> getErrorField() {
		return this.errorField;
	}

	@Override
	public void setRefreshFlags(final MiSet<XeRefreshType> flags) {
		// Stores the given set by reference, replacing the empty set made at construction.
		this.refreshFlags = flags;
	}

	@Override
	public MiSet<XeRefreshType> getRefreshFlags() {
		return this.refreshFlags;
	}

}
