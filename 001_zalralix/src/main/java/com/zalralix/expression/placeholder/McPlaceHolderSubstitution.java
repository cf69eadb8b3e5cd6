/*
 * Used as a builder: substitute(template), optionally withArguments and withFormatter, then
 * toString or toStringDataValue to produce the text. The with-methods overwrite mutable fields and
 * return the same object, so the last call of each kind wins. Unless replaced, the formatter uses
 * each value's string value.
 */
package com.zalralix.expression.placeholder;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.formatters.MiDataValueToStringFormatter;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

/**
 * Fills a template's placeholders with values: "{0}", "{1}"... by position, "{}" with the value
 * after the one used last. A placeholder without a value stays as it is.
 */
public final class McPlaceHolderSubstitution {

	private final String template;
	/**
	 * Starts empty, so every placeholder stays literal until arguments are given.
	 */
	private MiList<McDataValue> arguments = McTypeSafe.emptyList();
	private MiDataValueToStringFormatter formatter = new MiDataValueToStringFormatter() {
		@Override
		public <T extends McDataValue> McStringDataValue format(final T dataValue) {
			return McStringDataValue.createUnlimited(dataValue.stringValue());
		}
	};

	private McPlaceHolderSubstitution(final String template) {
		this.template = template;
	}

	public static McPlaceHolderSubstitution substitute(final String template) {
		return new McPlaceHolderSubstitution(template);
	}

	/**
	 * The arguments are evaluated now; one that fails gives its default value, or McError when it
	 * has none.
	 */
	public McPlaceHolderSubstitution withArguments(final MiList<? extends MiExpression<? extends McDataValue>> expressions,
			final MiEvaluationContext context) {
		final MiList<McDataValue> values = McTypeSafe.createArrayList(expressions.size());
		for (final MiExpression<? extends McDataValue> expression : expressions) {
			try {
				// Expressions are evaluated once each, in list order, so value i fills placeholder
				// {i}.
				values.add(expression.eval(context));
			} catch (final McEvaluatorException e) {
				final MiOpt<? extends McDataValue> defaultValue = expression.getDefaultValue();
				if (defaultValue.isNone()) {
					// An argument that fails and has no default aborts the whole substitution with
					// McError, keeping the cause.
					throw McError.create("Cannot evaluate placeholder argument " + expression, e);
				}
				values.add(defaultValue.get());
			}
		}
		this.arguments = values;
		return this;
	}

	public McPlaceHolderSubstitution withArguments(final MiList<? extends McDataValue> values) {
		this.arguments = McTypeSafe.createArrayList(values);
		return this;
	}

	public McPlaceHolderSubstitution withFormatter(final MiDataValueToStringFormatter valueFormatter) {
		this.formatter = valueFormatter;
		return this;
	}

	public McStringDataValue toStringDataValue() {
		return McStringDataValue.createUnlimited(toString());
	}

	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder();
		int next = 0;
		int i = 0;
		while (i < this.template.length()) {
			final int close = this.template.indexOf('}', i);
			// A placeholder is '{', then up to nine digits, then the nearest '}'. Nine digits stay
			// within int range (at most 999999999), so parseInt cannot overflow. Text like "{x}"
			// or a "{" with no closing brace is copied as it is.
			if (this.template.charAt(i) == '{' && close > i && this.template.substring(i + 1, close).matches("\\d{0,9}")) {
				final String digits = this.template.substring(i + 1, close);
				// Empty braces take the argument after the last one used. At the start this is 0,
				// and after "{2}" a "{}" takes argument 3.
				final int index = digits.isEmpty() ? next : Integer.parseInt(digits);
				// An index past the end leaves the placeholder unchanged. With two arguments,
				// "{5}" stays "{5}", because only its '{' is copied here and the rest follows as
				// plain text.
				if (index < this.arguments.size()) {
					result.append(this.formatter.format(this.arguments.get(index)).stringValue());
					// next moves only after an actual replacement.
					next = index + 1;
					i = close + 1;
					continue;
				}
			}
			// Copies one character and moves on one, so a '{' that did not start a replacement is
			// kept and scanning resumes right after it.
			result.append(this.template.charAt(i++));
		}
		return result.toString();
	}
}
