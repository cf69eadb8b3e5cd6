/*
 * Parses filter text into an operator with up to two operand gui values and writes it back as
 * editor text. Operands are read through the prototype, or as strings when there is none. OR
 * splits recursively, so its operands are themselves restrictions, while the other operators hold
 * plain values. Emptiness, validity and the validation message all come from the operands, so one
 * invalid operand makes the whole restriction invalid. The forms written by getEditorValue are the
 * ones parse reads back.
 */
package com.zalralix.widgets.values;

import java.util.Objects;

import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.widgets.formatters.McValueFormatterSupport;
import com.zalralix.widgets.preferences.McWidgetPreferenceStore;

/**
 * A restriction over values of one kind. Its text form: "a|b" (either), "a..b" (range), "a*"
 * (starts with), "*a*" (contains), "=a" (equals). Plain text means equals, for text values the
 * default operator of {@link McWidgetPreferenceStore}.
 */
public class McRestrictionGuiValue<T> implements MiRestrictionGuiValue<T> {

	/**
	 * parse checks these in order: OR, then BETWEEN, then a leading '=' or '*', then a trailing
	 * '*'. So a '|' or '..' anywhere always splits, even inside what looks like an operand.
	 */
	static final String OR = "|";
	static final String BETWEEN = "..";
	static final String WILDCARD = "*";
	static final String EQUALS = "=";

	/** An empty value of the operands' kind, used to read operands; null reads them as text. */
	private final MiGuiValue<T> prototype;
	/**
	 * EQUALS on an empty restriction; an operator of type MIDDLE makes isComplex true.
	 */
	private final MeRestrictionOperator operator;
	/**
	 * parse sets second only for OR and BETWEEN; the single-operand operators use first alone.
	 */
	private final MiGuiValue<T> first;
	private final MiGuiValue<T> second;

	protected McRestrictionGuiValue(final MiGuiValue<T> prototype) {
		this(prototype, MeRestrictionOperator.EQUALS, null, null);
	}

	protected McRestrictionGuiValue(final MiGuiValue<T> prototype, final MeRestrictionOperator operator, final MiGuiValue<T> first,
			final MiGuiValue<T> second) {
		this.prototype = prototype;
		this.operator = operator;
		this.first = first;
		this.second = second;
	}

	MiGuiValue<T> getPrototype() {
		return this.prototype;
	}

	@Override
	public MeRestrictionOperator getOperator() {
		return this.operator;
	}

	@Override
	public MiOpt<MiGuiValue<T>> getFirstGuiValue() {
		return McOpt.opt(this.first);
	}

	@Override
	public MiOpt<MiGuiValue<T>> getSecondGuiValue() {
		return McOpt.opt(this.second);
	}

	@Override
	public MiRestrictionGuiValue<T> getEmptyRestriction() {
		// Keeps the prototype so the empty restriction reads operands of the same kind. It is a
		// plain McRestrictionGuiValue even when called on a subclass.
		return new McRestrictionGuiValue<T>(this.prototype);
	}

	@Override
	public boolean isEmpty() {
		// Missing and empty operands count alike, so the operator does not matter once both are
		// empty.
		return (this.first == null || this.first.isEmpty()) && (this.second == null || this.second.isEmpty());
	}

	@Override
	public boolean isValid() {
		return (this.first == null || this.first.isValid()) && (this.second == null || this.second.isValid());
	}

	@Override
	public T getValidValue() {
		// Delegates to the first operand only, so an invalid first operand throws as that operand
		// does.
		return this.first == null ? null : this.first.getValidValue();
	}

	@Override
	public Object getEditorValue() {
		// An empty restriction writes nothing, so, for example, an empty OR does not show a lone
		// "|".
		if (isEmpty()) {
			return "";
		}
		switch (this.operator) {
		case ALL_MATCHES:
			return WILDCARD + operandText(this.first) + WILDCARD;
		case OR:
			return operandText(this.first) + OR + operandText(this.second);
		case BETWEEN:
			return operandText(this.first) + BETWEEN + operandText(this.second);
		case PREFIX:
			return operandText(this.first) + WILDCARD;
		default:
			// EQUALS, and any operator not listed above, is written as the bare operand. Text
			// restrictions get a leading '=' so parse reads it back as EQUALS rather than as the
			// default search operator.
			return isText() ? EQUALS + operandText(this.first) : operandText(this.first);
		}
	}

	private static String operandText(final MiGuiValue<?> operand) {
		if (operand == null) {
			return "";
		}
		// Restrictions and invalid operands are written as their own editor text, so nested OR
		// parts and rejected input reappear as typed. Valid values go through the formatter.
		return operand.isRestriction() || !operand.isValid() ? String.valueOf(operand.getEditorValue())
				: McValueFormatterSupport.toEditText(operand);
	}

	@Override
	public MiText getValidationMessage() {
		// The first invalid operand's message wins over the second's.
		if (this.first != null && !this.first.isValid()) {
			return this.first.getValidationMessage();
		}
		return this.second != null && !this.second.isValid() ? this.second.getValidationMessage() : McText.empty();
	}

	@Override
	public boolean isRestriction() {
		return true;
	}

	@Override
	public boolean isComplex() {
		return this.operator.getType() == MeRestrictionOperator.MeOperatorType.MIDDLE;
	}

	@Override
	public MiRestrictionGuiValue<T> parse(final String text) {
		// Null and blank text both give an empty restriction that keeps the prototype.
		final String trimmed = text == null ? "" : text.trim();
		if (trimmed.isEmpty()) {
			return getEmptyRestriction();
		}
		// Splits at the first '|' and parses both sides again, so "a|b|c" becomes a OR (b OR c).
		final int or = trimmed.indexOf(OR);
		if (or >= 0) {
			return new McRestrictionGuiValue<T>(this.prototype, MeRestrictionOperator.OR, parse(trimmed.substring(0, or)),
					parse(trimmed.substring(or + 1)));
		}
		// Splits at the first '..' and reads both sides as plain values, so "1..5" gives operands
		// 1 and 5, and a '*' inside them is not a wildcard.
		final int between = trimmed.indexOf(BETWEEN);
		if (between >= 0) {
			return new McRestrictionGuiValue<T>(this.prototype, MeRestrictionOperator.BETWEEN, operand(trimmed.substring(0, between)),
					operand(trimmed.substring(between + BETWEEN.length())));
		}
		// '=' forces EQUALS and takes the rest literally, so "=a*" is an equals test on the text
		// "a*".
		if (trimmed.startsWith(EQUALS)) {
			return new McRestrictionGuiValue<T>(this.prototype, MeRestrictionOperator.EQUALS, operand(trimmed.substring(1)), null);
		}
		// A leading '*' gives ALL_MATCHES, and one trailing '*' is dropped, so "*ab*" and "*ab"
		// both give ALL_MATCHES on "ab".
		if (trimmed.startsWith(WILDCARD)) {
			final String operand = trimmed.substring(1);
			return new McRestrictionGuiValue<T>(this.prototype, MeRestrictionOperator.ALL_MATCHES,
					operand(operand.endsWith(WILDCARD) ? operand.substring(0, operand.length() - 1) : operand), null);
		}
		// A trailing '*' alone gives PREFIX: "ab*" has the operand "ab".
		if (trimmed.endsWith(WILDCARD)) {
			return new McRestrictionGuiValue<T>(this.prototype, MeRestrictionOperator.PREFIX,
					operand(trimmed.substring(0, trimmed.length() - 1)), null);
		}
		// Plain text uses the preference's default operator for text restrictions and EQUALS for
		// every other kind.
		final MeRestrictionOperator plain = isText() ? McWidgetPreferenceStore.INSTANCE.getDefaultSearchRestriction() : MeRestrictionOperator.EQUALS;
		return new McRestrictionGuiValue<T>(this.prototype, plain, operand(trimmed), null);
	}

	private boolean isText() {
		// A missing prototype counts as text because operands are then read as strings.
		return this.prototype == null || this.prototype instanceof McStringGuiValue;
	}

	@SuppressWarnings("unchecked")
	private MiGuiValue<T> operand(final String text) {
		// The split parts keep any spaces around the markers, so each operand is trimmed again.
		// Without a prototype the operand is built as a McStringGuiValue whatever T is.
		return this.prototype != null ? this.prototype.parse(text.trim()) : (MiGuiValue<T>) McStringGuiValue.createValidGuiValue(text.trim());
	}

	@Override
	public boolean equalsTS(final MiGuiValue<T> other) {
		return equals(other);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// Uses instanceof, so a subclass such as McStringRestrictionGuiValue equals a plain
		// restriction with the same content. The prototype is never compared.
		if (!(obj instanceof McRestrictionGuiValue)) {
			return false;
		}
		final McRestrictionGuiValue<?> other = (McRestrictionGuiValue<?>) obj;
		// All empty restrictions are equal, whatever their operator or operands.
		if (isEmpty() || other.isEmpty()) {
			return isEmpty() && other.isEmpty();
		}
		return this.operator == other.operator && Objects.equals(this.first, other.first) && Objects.equals(this.second, other.second);
	}

	@Override
	public int hashCode() {
		// Returns 0 for every empty restriction, matching equals, which ignores the operator once
		// empty.
		return isEmpty() ? 0 : Objects.hash(this.operator, this.first, this.second);
	}

	@Override
	public String toString() {
		return String.valueOf(getEditorValue());
	}
}
