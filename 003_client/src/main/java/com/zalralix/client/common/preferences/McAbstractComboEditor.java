/*
 * A preference field editor with a label and a read-only SWT combo whose entries show the given
 * labels; selecting entry i sets the current value to values[i]. The constructor copies both
 * arrays and builds the controls at once, so doFillIntoGrid runs before any load. doLoad and
 * doLoadDefault select the entry that equals the subclass's value. doStore writes through the
 * subclass only while an entry is selected.
 */
package com.zalralix.client.common.preferences;

import com.zalralix.util.MiText;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A read-only combo offering a fixed list of values under their labels; labels and values are
 * index-aligned. Subclasses read and write the typed value in the preference store.
 */
public abstract class McAbstractComboEditor<T> extends FieldEditor {

	private final MiText[] labels;
	private final T[] values;
	private Combo combo;
	private T value;

	protected McAbstractComboEditor(final String name, final String labelText, final MiText[] labels, final T[] values, final Composite parent) {
		// Both arrays are copied, so later changes to the caller's arrays cannot shift the
		// label-to-value mapping.
		this.labels = labels.clone();
		this.values = values.clone();
		init(name, labelText);
		createControl(parent);
	}

	protected abstract T getPreferenceValue();

	protected abstract void setPreferenceValue(T value);

	protected abstract T getDefaultValue();

	@Override
	protected void adjustForNumColumns(final int numColumns) {
		if (numColumns > 1) {
			((GridData)this.combo.getLayoutData()).horizontalSpan = numColumns - 1;
		}
	}

	@Override
	protected void doFillIntoGrid(final Composite parent, final int numColumns) {
		getLabelControl(parent);
		this.combo = new Combo(parent, SWT.READ_ONLY);
		this.combo.setFont(parent.getFont());
		for (final MiText label : this.labels) {
			this.combo.add(label.asString());
		}
		final GridData gd = new GridData();
		// The label takes one column and the combo spans the rest; with numColumns 3, the combo
		// spans 2.
		gd.horizontalSpan = numColumns - 1;
		this.combo.setLayoutData(gd);
		this.combo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			final T oldValue = this.value;
			final int index = this.combo.getSelectionIndex();
			// An index of -1 means nothing is selected, which gives a null value.
			this.value = index < 0 ? null : this.values[index];
			setPresentsDefaultValue(false);
			fireValueChanged(VALUE, oldValue, this.value);
		}));
		// Clearing the field on dispose makes select and setEnabled skip the widget once it is
		// gone.
		this.combo.addDisposeListener(e -> this.combo = null);
	}

	@Override
	protected void doLoad() {
		// Unlike doLoadDefault, loading the stored value fires no change event.
		select(getPreferenceValue());
	}

	@Override
	protected void doLoadDefault() {
		final T oldValue = this.value;
		select(getDefaultValue());
		fireValueChanged(VALUE, oldValue, this.value);
	}

	@Override
	protected void doStore() {
		// A null value, from a stored value that no entry offers, leaves the preference store
		// unchanged.
		if (this.value != null) {
			setPreferenceValue(this.value);
		}
	}

	/**
	 * A value that is not offered leaves the combo without a selection.
	 */
	private void select(final T newValue) {
		this.value = null;
		if (this.combo == null) {
			return;
		}
		this.combo.deselectAll();
		for (int i = 0; i < this.values.length; i++) {
			// equals is called on the offered values, so no entry of values may be null. A null
			// newValue matches nothing and leaves the selection empty.
			if (this.values[i].equals(newValue)) {
				this.value = this.values[i];
				this.combo.select(i);
				return;
			}
		}
	}

	@Override
	public int getNumberOfControls() {
		// One control for the label and one for the combo.
		return 2;
	}

	@Override
	public void setEnabled(final boolean enabled, final Composite parent) {
		super.setEnabled(enabled, parent);
		if (this.combo != null) {
			this.combo.setEnabled(enabled);
		}
	}
}
