/*
 * Extends the standard integer field editor so that an empty field means "no value". A stored zero
 * shows as an empty field while loading, and storing an empty field resets the preference to its
 * default.
 */
package com.zalralix.client.common.preferences;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Custom field editor for numbers
 */
public class McIntegerFieldEditor extends IntegerFieldEditor {

	/**
	 * This flag is true only during load(), which lets checkState tell a value being loaded from
	 * one the user typed.
	 */
	private boolean loading;

	public McIntegerFieldEditor() {
	}

	public McIntegerFieldEditor(final String name, final String labelText, final Composite parent, final int textLimit) {
		super(name, labelText, parent, textLimit);
	}

	public McIntegerFieldEditor(final String name, final String labelText, final Composite parent) {
		super(name, labelText, parent);
	}

	@Override
	public void load() {
		loading = true;
		try {
			super.load();
		}
		finally {
			loading = false;
		}
	}

	/**
	 * Returns none when the text control does not exist yet or holds only whitespace; otherwise it
	 * returns the parsed value.
	 */
	public MiOpt<Integer> getOptionalIntValue() {
		final Text text = getTextControl();
		if (text == null) {
			return McOpt.none();
		}
		final String numberString = text.getText();
		if (numberString.trim().isEmpty()) {
			return McOpt.none();
		}
		else {
			return McOpt.opt(getIntValue());
		}
	}

	@Override
	protected boolean checkState() {
		final Text text = getTextControl();
		if (text == null) {
			return false;
		}
		final String numberString = text.getText();
		if (numberString.trim().isEmpty() && isEmptyStringAllowed()) {
			clearErrorMessage();
			return true;
		}

		try {
			final int number = Integer.parseInt(numberString);
			if (loading && number == 0) {
				// While loading, a stored zero is shown as an empty field and accepted as valid.
				text.setText("");
				clearErrorMessage();
				return true;
			}
			return super.checkState();
		}
		catch (final NumberFormatException e) {
			showErrorMessage();
			return false;
		}
	}

	/**
	 * Empty or blank text resets the preference to its default instead of storing a number.
	 */
	protected void doStore() {
		final Text text = getTextControl();
		if (text != null) {
			final String numberString = text.getText();
			if (numberString.trim().isEmpty()) {
				getPreferenceStore().setToDefault(getPreferenceName());
			}
			else {
				final Integer i = Integer.valueOf(text.getText());
				getPreferenceStore().setValue(getPreferenceName(), i.intValue());
			}
		}
	}
}
