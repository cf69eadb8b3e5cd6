/*
 * Keeps a string preference in an editable SWT combo inside the JFace field editor life cycle: the
 * constructor's createControl runs doFillIntoGrid, which builds the label and the combo. Each text
 * change goes through valueChanged, which re-validates through checkState and doCheckState and
 * then fires VALUE when the text differs from oldValue. doLoad and doLoadDefault put stored text
 * into the combo, and doStore writes the combo text back. isValid reports the result of the last
 * check, and IS_VALID is fired only when that result flips.
 */
package com.zalralix.client.common.preferences;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A string preference edited in an editable combo: the user picks one of the predefined values or
 * types another. Subclasses decide in doCheckState whether the typed text is valid; the state is
 * checked on every change.
 */
public abstract class McEditableComboFieldEditor extends FieldEditor {

	/**
	 * Sentinel for widthInChars; any other value, zero included, becomes a width hint of that many
	 * average characters.
	 */
	private static final int UNLIMITED = -1;

	private final int widthInChars;
	private String[] predefinedValues = new String[0];
	private Combo combo;
	/**
	 * Text last reported in a VALUE event or loaded by doLoad; null before either, so the first
	 * change always fires with a null old value.
	 */
	private String oldValue;
	/**
	 * Starts true, so a first failing check counts as a flip and fires IS_VALID from true to
	 * false.
	 */
	private boolean isValid = true;
	private final String errorMessage = JFaceResources.getString("StringFieldEditor.errorMessage"); //$NON-NLS-1$

	/**
	 * A width of -1 lets the combo fill the row.
	 */
	protected McEditableComboFieldEditor(final String name, final String labelText, final int width, final Composite parent) {
		this.widthInChars = width;
		init(name, labelText);
		// createControl calls doFillIntoGrid, so widthInChars has to be assigned above it, and
		// predefinedValues already holds its empty array from the field initializer.
		createControl(parent);
	}

	public void setPredefinedValues(final String[] values) {
		// A clone, so the caller changing its array later does not change the combo items.
		this.predefinedValues = values.clone();
		if (this.combo != null && !this.combo.isDisposed()) {
			// The typed text is read before setItems and set again after it, so replacing the
			// items keeps what the user entered.
			final String text = this.combo.getText();
			this.combo.setItems(this.predefinedValues);
			this.combo.setText(text);
		}
	}

	public String getStringValue() {
		if (this.combo != null && !this.combo.isDisposed()) {
			return this.combo.getText();
		}
		// Without a live combo the value comes from the preference store.
		return getPreferenceStore().getString(getPreferenceName());
	}

	/**
	 * Whether the current text is valid; the default accepts any text.
	 */
	protected boolean doCheckState() {
		return true;
	}

	@Override
	public boolean isValid() {
		return this.isValid;
	}

	@Override
	protected void refreshValidState() {
		checkState();
	}

	protected boolean checkState() {
		final boolean result = doCheckState();
		if (result) {
			clearErrorMessage();
		} else {
			showErrorMessage();
		}
		// Example: after a valid state, an invalid check fires IS_VALID from true to false; a
		// second invalid check fires nothing.
		final boolean wasValid = this.isValid;
		this.isValid = result;
		if (wasValid != result) {
			fireStateChanged(IS_VALID, wasValid, result);
		}
		return result;
	}

	public void showErrorMessage() {
		showErrorMessage(this.errorMessage);
	}

	@Override
	protected void adjustForNumColumns(final int numColumns) {
		((GridData)this.combo.getLayoutData()).horizontalSpan = numColumns - 1;
	}

	@Override
	protected void doFillIntoGrid(final Composite parent, final int numColumns) {
		getLabelControl(parent);
		this.combo = new Combo(parent, SWT.DROP_DOWN);
		this.combo.setFont(parent.getFont());
		this.combo.setItems(this.predefinedValues);
		// Every edit, item selection and setText runs valueChanged.
		this.combo.addModifyListener(e -> valueChanged());
		// Clearing the field on disposal makes the combo != null checks elsewhere skip the dead
		// widget.
		this.combo.addDisposeListener(e -> this.combo = null);

		final GridData gd = new GridData();
		// The label takes one column and the combo spans the rest.
		gd.horizontalSpan = numColumns - 1;
		if (this.widthInChars != UNLIMITED) {
			final GC gc = new GC(this.combo);
			try {
				// Example: 20 chars at an average width of 7.6 px, cast to 7, give a hint of 140
				// px.
				gd.widthHint = this.widthInChars * (int)gc.getFontMetrics().getAverageCharacterWidth();
			} finally {
				gc.dispose();
			}
		} else {
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
		}
		this.combo.setLayoutData(gd);
	}

	private void valueChanged() {
		// Any edit means the field no longer shows the default value.
		setPresentsDefaultValue(false);
		refreshValidState();
		final String newValue = this.combo.getText();
		// A change back to the same text fires no VALUE event.
		if (!newValue.equals(this.oldValue)) {
			fireValueChanged(VALUE, this.oldValue, newValue);
			this.oldValue = newValue;
		}
	}

	@Override
	protected void doLoad() {
		if (this.combo != null) {
			final String value = getPreferenceStore().getString(getPreferenceName());
			this.combo.setText(value);
			this.oldValue = value;
		}
	}

	@Override
	protected void doLoadDefault() {
		if (this.combo != null) {
			this.combo.setText(getPreferenceStore().getDefaultString(getPreferenceName()));
		}
		// Called directly so validity and the VALUE event follow the loaded default.
		valueChanged();
	}

	@Override
	protected void doStore() {
		getPreferenceStore().setValue(getPreferenceName(), this.combo.getText());
	}

	@Override
	public int getNumberOfControls() {
		// The label and the combo.
		return 2;
	}

	@Override
	public void setFocus() {
		if (this.combo != null) {
			this.combo.setFocus();
		}
	}

	@Override
	public void setEnabled(final boolean enabled, final Composite parent) {
		super.setEnabled(enabled, parent);
		if (this.combo != null) {
			this.combo.setEnabled(enabled);
		}
	}
}
