/*
 * Base of the typed gui values: each subclass supplies read, create, createInvalid and the invalid
 * message, and parse turns editor text into a new value through them. A value has one of three
 * states. It is empty when both value and invalidText are null, valid when it holds a value, or
 * invalid when it holds the rejected text and a message. isValid looks only at the message. The
 * fields are final, so parse always hands back another object, often a subclass's shared EMPTY,
 * and never changes this one.
 */
package com.zalralix.widgets.values;

import java.util.Objects;

import com.zalralix.util.McText;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;

/**
 * Base of the typed gui values: holds either a valid value (null meaning empty) or the rejected
 * text with its validation message.
 */
public abstract class McAbstractGuiValue<T> implements MiGuiValue<T> {

	/**
	 * Null both for the empty value and for an invalid one; only valid values carry one.
	 */
	private final T value;
	/**
	 * The text as the user typed it, untrimmed; set only on invalid values.
	 */
	private final String invalidText;
	/**
	 * Non-null exactly when the value is invalid, which is what isValid tests.
	 */
	private final MiText message;

	protected McAbstractGuiValue(final T value) {
		this(value, null, null);
	}

	protected McAbstractGuiValue(final T value, final String invalidText, final MiText message) {
		this.value = value;
		this.invalidText = invalidText;
		this.message = message;
	}

	/** Reads a typed value from trimmed, non-empty text; throws IllegalArgumentException when it cannot. */
	protected abstract T read(String text);

	protected abstract MiGuiValue<T> create(T newValue);

	protected abstract MiGuiValue<T> createInvalid(String text, MiText validationMessage);

	/** The message shown for text that is not a value of this kind. */
	protected abstract String getInvalidMessage();

	@Override
	public MiGuiValue<T> parse(final String text) {
		// Null or blank text always yields the empty value through create(null), without calling
		// read.
		if (text == null || text.trim().isEmpty()) {
			return create(null);
		}
		try {
			// read gets the trimmed text, but the invalid value keeps the untrimmed original, so
			// the editor shows exactly what was typed.
			return create(read(text.trim()));
		} catch (final IllegalArgumentException | ArithmeticException e) {
			// Only these two exceptions become invalid values. NumberFormatException is an
			// IllegalArgumentException, and the exact BigDecimal conversions throw
			// ArithmeticException. Any other exception propagates to the caller.
			return createInvalid(text, McText.text(getInvalidMessage()));
		}
	}

	@Override
	public boolean isEmpty() {
		// An invalid value also has a null value, so only its invalid text stops it from counting
		// as empty.
		return this.value == null && this.invalidText == null;
	}

	@Override
	public boolean isValid() {
		return this.message == null;
	}

	@Override
	public T getValidValue() {
		if (!isValid()) {
			// Callers must check isValid first; asking an invalid value for its value fails here.
			throw McError.create("Invalid value: " + this.invalidText);
		}
		return this.value;
	}

	@Override
	public Object getEditorValue() {
		if (!isValid()) {
			return this.invalidText;
		}
		// In the editor an empty value shows as an empty string, while an invalid one shows its
		// rejected text.
		return this.value == null ? "" : this.value;
	}

	@Override
	public MiText getValidationMessage() {
		return this.message == null ? McText.empty() : this.message;
	}

	@Override
	public boolean isRestriction() {
		return false;
	}

	@Override
	public boolean isComplex() {
		return false;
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
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		final McAbstractGuiValue<?> other = (McAbstractGuiValue<?>) obj;
		// The message is not compared, so two invalid values with the same text are equal whatever
		// their messages.
		return Objects.equals(this.value, other.value) && Objects.equals(this.invalidText, other.invalidText);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.value, this.invalidText);
	}

	@Override
	public String toString() {
		return String.valueOf(getEditorValue());
	}
}
