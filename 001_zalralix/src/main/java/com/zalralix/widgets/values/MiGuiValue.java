package com.zalralix.widgets.values;

import com.zalralix.util.MiEqualsTS;
import com.zalralix.util.MiText;

/**
 * A value as a widget shows and edits it: empty, valid (with its typed value) or invalid (with the
 * text the user typed and why it was rejected).
 */
public interface MiGuiValue<T> extends MiEqualsTS<MiGuiValue<T>> {

	boolean isEmpty();

	boolean isValid();

	/** The typed value; null when empty. Fails for an invalid value. */
	T getValidValue();

	/** The typed value when valid, else the text that was typed. */
	Object getEditorValue();

	MiText getValidationMessage();

	boolean isRestriction();

	/** True for a restriction that combines two operands (a range or an alternative). */
	boolean isComplex();

	/** A value of the same kind read from the given text. */
	MiGuiValue<T> parse(String text);
}
