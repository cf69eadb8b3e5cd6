/*
 * Holds one named trigger: a boolean condition, an ordered list of steps and a set of refresh
 * types, assembled through a builder. execute creates a fresh result bound to the given context.
 * If the condition is true, it runs the steps in order against that shared result for as long as
 * the result stays successful. On success, all accumulated values are applied to the pane in one
 * batch edit, and the refresh types are copied onto the result. A false condition returns the
 * fresh result still marked successful, with no values and no refresh flags.
 */
package com.zalralix.client.pane.state.local.mdml.structure.triggers;

import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.client.pane.state.local.MiPaneFields;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiBuilder;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import jaxb.mdml.structure.XeRefreshType;

/**
 * Class describing a pane trigger
 *
 */
public final class McPaneTrigger implements MiPaneTrigger {

	private final MiKey name;
	private final MiEvaluable<McBooleanDataValue> condition;
	private final MiList<MiTriggerStep> triggerSteps = McTypeSafe.createArrayList();
	private final MiSet<XeRefreshType> refreshes;

	public static class Builder implements MiBuilder {

		private final MiKey name;
		private MiEvaluable<McBooleanDataValue> condition;
		private final MiList<MiTriggerStep> triggerSteps;
		/**
		 * Collects refresh types across repeated setRefreshType calls. Being a set, adding the
		 * same type twice keeps it once.
		 */
		private final MiSet<XeRefreshType> refreshes = McTypeSafe.createEnumSet(XeRefreshType.class);

		public Builder(final MiKey name) {
			this.name = name;
			this.triggerSteps = McTypeSafe.createArrayList();
		}

		public void setCondition(final MiEvaluable<McBooleanDataValue> condition) {
			this.condition = condition;
		}

		public void addTriggerStep(final MiTriggerStep triggerStep) {
			this.triggerSteps.add(triggerStep);
		}

		public void setRefreshType(final XeRefreshType refreshType) {
			this.refreshes.add(refreshType);
		}

		@Override
		public MiPaneTrigger build() {
			return new McPaneTrigger(this);
		}

	}

	private McPaneTrigger(final Builder builder) {
		this.name = builder.name;
		this.condition = builder.condition;
		// Steps are added to the trigger's own list rather than sharing the builder's list.
		this.triggerSteps.addAll(builder.triggerSteps);
		// The refresh set is the builder's own set object, and execute hands this same object to
		// every successful result.
		this.refreshes = builder.refreshes;
	}

	@Override
	public MiKey getName() {
		return this.name;
	}

	@Override
	public MiEvaluable<McBooleanDataValue> getCondition() {
		return this.condition;
	}

	@Override
	public MiList<MiTriggerStep> getTriggerSteps() {
		return this.triggerSteps;
	}

	@Override
	public MiTriggerResult execute(final MiEvaluationContext env, final MiPaneStateZalralix paneState) {
		// Each run gets a new result, so values, failure state and error field never carry over
		// between executions.
		final MiTriggerResult result = McTriggerResult.create(env);
		try {
			if (this.condition.eval(env).booleanValue()) {
				for (final MiTriggerStep triggerStep : this.triggerSteps) {
					// Once a step such as a false validation marks the result failed, the loop
					// keeps iterating but skips every remaining step.
					if (result.isSuccessful()) {
						triggerStep.execute(paneState, result);
					}
				}
				// A failed run applies no values and sets no refresh flags, even though earlier
				// assignment steps may have queued values.
				if (result.isSuccessful()) {
					completeTrigger(paneState, result);
					result.setRefreshFlags(this.refreshes);
				}
			}
			return result;
		} catch (final McEvaluatorException e) {
			throw McError.create("Failed to evaluate trigger condition: [" + this.condition + "]", e);
		}
	}

	/**
	 * Applies every pending value in one batch edit anchored on the pane field whose model name
	 * matches the first key the map's key set yields. For example, pending {a, b} with a first
	 * becomes batchEdit(field a, {a, b}, false, true). If no field matches that key, nothing is
	 * applied.
	 */
	private void completeTrigger(final MiPaneStateZalralix paneState, final MiTriggerResult result) {
		final MiDataValueMap valueMap = result.getValuesToUpdate();
		if (valueMap.size() > 0) {
			final MiPaneFields paneFields = paneState.getPaneFields();
			final MiKey primaryField = valueMap.keySet().iterator().next();
			final MiOpt<MiPaneFieldState> fieldPtr = paneFields.getFieldsByModelName(primaryField).toPtr();
			if (fieldPtr.isDefined() && !valueMap.isEmpty()) {
				paneState.batchEdit(fieldPtr.get(), valueMap, false, true);
			}
		}
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("McPaneTrigger [name=");
		builder.append(this.name);
		builder.append(", condition=");
		builder.append(this.condition);
		builder.append(", triggerSteps=");
		builder.append(this.triggerSteps);
		builder.append(", refreshes=");
		builder.append(this.refreshes);
		builder.append("]");
		return builder.toString();
	}

}
