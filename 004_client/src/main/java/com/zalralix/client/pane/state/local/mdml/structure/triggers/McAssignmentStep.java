/*
 * Evaluates one expression in a trigger result's context and records the value for one model key
 * as a pending update on that result. The builder captures the key and expression. execute wraps
 * the single value in a map and asks the pane model for the resulting field modifications. It
 * merges those into the shared result, which also rebinds the result's context for later steps.
 */
package com.zalralix.client.pane.state.local.mdml.structure.triggers;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiBuilder;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McError;

/**
 * Class that executes a trigger assignment step.
 *
 */
public final class McAssignmentStep implements MiTriggerStep {

	/**
	 * Model key that the evaluated value is assigned to.
	 */
	private final MiKey source;
	private final MiExpression<McDataValue> value;

	public static class Builder implements MiBuilder {

		private final MiKey source;
		private final MiExpression<McDataValue> value;

		public Builder(final MiKey source, final MiExpression<McDataValue> valueProviderExpression) {
			this.source = source;
			this.value = valueProviderExpression;
		}

		@Override
		public McAssignmentStep build() {
			return new McAssignmentStep(this);
		}
	}

	private McAssignmentStep(final Builder builder) {
		this.source = builder.source;
		this.value = builder.value;
	}

	@Override
	public MiTriggerResult execute(final MiPaneStateZalralix paneState, final MiTriggerResult result) {
		final MiEvaluationContext env = result.getEvaluationContext();
		try {
			final MiDataValueMap dataValueMap = new McDataValueMap();
			// The expression can read values assigned by earlier steps, because each merge into
			// the result rebinds its evaluation context.
			dataValueMap.put(this.source, this.value.eval(env));
			final MiDataValueMap valuesToUpdate = paneState.getPaneModel().computeFieldModifications(dataValueMap);
			// The result receives the pane model's computed modifications, not the raw assignment.
			// An empty return adds nothing and leaves the context unchanged.
			if (!valuesToUpdate.isEmpty()) {
				result.addValueToUpdate(valuesToUpdate);
			}

			return result;
		} catch (final McEvaluatorException e) {
			throw McError.create("Failed to evaluate trigger assignment step", e);
		}
	}

}
