/*
 * Provides a string-valued preference option shown as a combo box of fixed choices, each paired
 * with a display label. The factories fix the two setting flags passed to the base class. The
 * overrides read the default and the allowed values either from the preference store or from a
 * client preference setting. createEditor builds the combo rows from the allowed values and the
 * label array, matched by index.
 */
package com.zalralix.client.common.preferences;

import com.zalralix.api.configuration.client.McClientPreferenceSetting;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.swt.widgets.Composite;

public final class McStringListClientPreferenceOption extends McClientPreferenceOption<String, ComboFieldEditor> {

	/**
	 * Labels are matched to allowed values by index and may be fewer than the values.
	 */
	final MiText[] editorValueLabels;

	private McStringListClientPreferenceOption(
			final MiKey name,
			final String predefinedDefaultValue,
			final String[] predefinedValues,
			final MiText editorLabel,
			final MiText[] editorValueLabels,
			final boolean isSettingAllowed,
			final boolean isSettingValuesAllowed) {
		super(name, predefinedDefaultValue, predefinedValues, editorLabel, isSettingAllowed, isSettingValuesAllowed);
		this.editorValueLabels = editorValueLabels;
	}

	public static McStringListClientPreferenceOption withSetting(final MiKey name, final String predefinedDefaultValue, final String[] predefinedValues,
			final MiText editorLabel, final MiText[] editorValueLabels) {
		// withSetting passes true for isSettingAllowed and false for isSettingValuesAllowed, while
		// withoutSetting passes false for both.
		return new McStringListClientPreferenceOption(name, predefinedDefaultValue, predefinedValues, editorLabel, editorValueLabels, true, false);
	}

	public static McStringListClientPreferenceOption withoutSetting(final MiKey name, final String predefinedDefaultValue, final String[] predefinedValues,
			final MiText editorLabel, final MiText[] editorValueLabels) {
		return new McStringListClientPreferenceOption(name, predefinedDefaultValue, predefinedValues, editorLabel, editorValueLabels, false, false);
	}

	@Override
	protected String getDefaultValuePreferenceStore() {
		return getPreferenceStore().getString(getName().asString());
	}

	@Override
	protected String getDefaultValue(final McClientPreferenceSetting setting) {
		return setting.getDefaultValue();
	}

	@Override
	protected String[] getValues(final McClientPreferenceSetting setting) {
		return setting.getValues();
	}

	@Override
	protected ComboFieldEditor createEditor(final Composite parent, final String label) {
		// ComboFieldEditor takes one row per choice, holding the label first and then the stored
		// value.
		return new ComboFieldEditor(getName().asString(), label, createValuesWithLabels(), parent);
	}

	private String[][] createValuesWithLabels() {
		final String[] values = getValues();
		final String[][] result = new String[values.length][2];
		for(int i = 0; i < values.length; i++) {
			// A value with no label at its index gets an empty label; for example, three values
			// with two labels give the third row an empty label.
			result[i][0] = i < editorValueLabels.length ? editorValueLabels[i].asString() : "";
			result[i][1] = values[i];
		}
		return result;
	}

	@Override
	public void initializePreferenceStore() {
		// The predefined default becomes the store default first, so the store keeps it as its
		// default while its current value is set to getDefaultValue().
		getPreferenceStore().setDefault(getName().asString(), getPredefinedDefaultValue());
		getPreferenceStore().setValue(getName().asString(), getDefaultValue());
	}

}
