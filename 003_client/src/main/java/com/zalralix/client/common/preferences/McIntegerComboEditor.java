/*
 * Provides a combo editor for a fixed list of integers that reads and writes the selection as an
 * int preference.
 */
package com.zalralix.client.common.preferences;

import com.zalralix.util.McText;
import com.zalralix.util.MiText;

import org.eclipse.swt.widgets.Composite;

public class McIntegerComboEditor extends McAbstractComboEditor<Integer> {

	public McIntegerComboEditor(
		final String name,
		final String labelText,
		final Integer[] values,
		final Composite parent) {
		super(name, labelText, generateLabels(values), values, parent);
	}

	/**
	 * Each label is the decimal form of its value at the same index, so {0, 2} gives labels "0"
	 * and "2".
	 */
	private static MiText[] generateLabels(final Integer[] values) {
		final MiText[] labels = new MiText[values.length];
		for (int i = 0; i < values.length; i++) {
			labels[i] = McText.text(Integer.toString(values[i].intValue()));
		}
		return labels;
	}

	@Override
	protected Integer getPreferenceValue() {
		// Reads the stored int under this editor's preference name and boxes it.
		return Integer.valueOf(getPreferenceStore().getInt(getPreferenceName()));
	}

	@Override
	protected void setPreferenceValue(final Integer value) {
		getPreferenceStore().setValue(getPreferenceName(), value.intValue());
	}

	@Override
	protected Integer getDefaultValue() {
		// Returns the store's registered default for this name rather than the current value.
		return Integer.valueOf(getPreferenceStore().getDefaultInt(getPreferenceName()));
	}

}
