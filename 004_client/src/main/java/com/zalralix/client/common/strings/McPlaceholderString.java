/*
 * Fills placeholder templates with data values. String arguments are used as they are, and other
 * arguments are rendered through the GUI value formatter. Both entry points pass the template text
 * to the placeholder substitution builder and attach the same singleton formatter. One evaluates
 * argument expressions against a context first; the other takes ready values.
 */
package com.zalralix.client.common.strings;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.formatters.MiDataValueToStringFormatter;
import com.zalralix.expression.placeholder.McPlaceHolderSubstitution;
import com.zalralix.util.McOpt;
import com.zalralix.util.text.internal.MiTemplate;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.formatters.McValueFormatterFactory;
import com.zalralix.widgets.formatters.MiValueFormatter;
import com.zalralix.widgets.values.McValueConversionUtil;
import com.zalralix.widgets.values.MiGuiValue;

public final class McPlaceholderString {

	/**
	 * Stateless singleton formatter. String values pass through unchanged. Every other value is
	 * converted to a standard GUI value and rendered by the formatter the factory selects for it,
	 * with no formatter option supplied.
	 */
	private static enum McDataValueFormatter implements MiDataValueToStringFormatter {
		INSTANCE;

		@Override
		public <T extends McDataValue> McStringDataValue format(final T dataValue) {
			if (dataValue instanceof McStringDataValue) {
				return (McStringDataValue) dataValue;
			}
			final MiGuiValue<?> guiValue = McValueConversionUtil.toGuiValue(dataValue, MeGuiValueType.STANDARD);
			final MiValueFormatter<MiGuiValue<?>, ?> formatter = McValueFormatterFactory.getFormatter(guiValue, McOpt.none());
			final String formatted = formatter.valueToString(guiValue);
			return McStringDataValue.createUnlimited(formatted);
		}
	}

	private McPlaceholderString() {

	}

	/**
	 * Arguments are expressions here, and the evaluation context goes to the builder along with
	 * them so they can be evaluated before formatting.
	 */
	public static McStringDataValue performSubstitution(final MiTemplate templateString,
			final MiList<? extends MiExpression<? extends McDataValue>> arguments, final MiEvaluationContext evaluationContext) {
		return McPlaceHolderSubstitution.substitute(templateString.asString())
				.withArguments(arguments, evaluationContext)
				.withFormatter(McDataValueFormatter.INSTANCE)
				.toStringDataValue();
	}

	public static McStringDataValue performSubstitution(final MiTemplate templateString, final MiList<? extends McDataValue> arguments) {
		return McPlaceHolderSubstitution.substitute(templateString.asString())
				.withArguments(arguments)
				.withFormatter(McDataValueFormatter.INSTANCE)
				.toStringDataValue();
	}
}
