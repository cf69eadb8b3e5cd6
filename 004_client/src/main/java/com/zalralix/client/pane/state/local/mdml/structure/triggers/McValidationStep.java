/*
 * Evaluates a boolean condition against the shared result's context. When the condition is false,
 * the step formats a message from a template and argument expressions and shows it in an error
 * dialog. It then points the result at the field to focus, if one is found, and marks the result
 * failed. A true condition leaves the result untouched. The builder sets the template, arguments
 * and focus field separately from the condition.
 */
package com.zalralix.client.pane.state.local.mdml.structure.triggers;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.function.McDescriptionFunction;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McText;
import com.zalralix.util.MiBuilder;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.text.internal.MiTemplate;
import com.zalralix.util.typesafe.MiList;

/**
 * Trigger step class that validates a condition. If the condition evaluates to
 * false an error message is generated.
 *
 */
public final class McValidationStep implements MiTriggerStep {

	private final MiEvaluable<McBooleanDataValue> condition;
	private final MiTemplate template;
	private final MiList<MiExpression<McDataValue>> arguments;
	private final MiKey focusField;

	public static class Builder implements MiBuilder {

		private final MiEvaluable<McBooleanDataValue> condition;
		private MiTemplate template;
		private MiList<MiExpression<McDataValue>> arguments;
		private MiKey focusField;

		public Builder(final MiEvaluable<McBooleanDataValue> condition) {
			this.condition = condition;
		}

		public void setTemplate(final MiTemplate template) {
			this.template = template;
		}

		public void setFocusField(final MiKey focusField) {
			this.focusField = focusField;
		}

		public Builder setArguments(final MiList<MiExpression<McDataValue>> args) {
			this.arguments = args;
			return this;
		}

		@Override
		public McValidationStep build() {
			return new McValidationStep(this);
		}

	}

	private McValidationStep(final Builder builder) {
		this.condition = builder.condition;
		this.template = builder.template;
		this.arguments = builder.arguments;
		this.focusField = builder.focusField;
	}

	@Override
	public MiTriggerResult execute(final MiPaneStateZalralix paneState, final MiTriggerResult result) {
		final MiEvaluationContext env = result.getEvaluationContext();
		try {
			if (!this.condition.eval(env).booleanValue()) {
				// Template and arguments are wrapped in a description function under an undefined
				// key. Its expression is evaluated in the same context, so arguments can use
				// values assigned by earlier steps.
				final McDescriptionFunction function = McDescriptionFunction.create(McKey.undefined(), this.template, this.arguments);
				final MiText message = McText.text(function.getExpression().eval(env).getAsString());
				paneState.showErrorDialog(message);
				// The focus field key must have been set on the builder. An undefined key skips
				// the lookup, and a name that matches no field leaves the error field empty.
				if (this.focusField.isDefined()) {
					final MiOpt<MiPaneFieldState> invalidField = paneState.findFieldByName(this.focusField);
					if (invalidField.isDefined()) {
						result.setErrorField(invalidField.get());
					}
				}
				// Marking failure makes the owning trigger skip its remaining steps, the batch
				// edit and the refresh flags.
				result.triggerFailed();
			}
			return result;
		} catch (final McEvaluatorException e) {
			throw McError.create("Failed to evaluate trigger validation step", e);
		}
	}

}
