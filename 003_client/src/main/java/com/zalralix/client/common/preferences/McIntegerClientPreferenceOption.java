/*
 * Provides an integer preference option edited in a free-entry IntegerFieldEditor. It reads and
 * writes the value as an int in the preference store under the option's name.
 */
package com.zalralix.client.common.preferences;

import com.zalralix.api.configuration.client.McClientPreferenceSetting;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;

import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.widgets.Composite;

public final class McIntegerClientPreferenceOption extends McClientPreferenceOption<Integer, IntegerFieldEditor> {

	private McIntegerClientPreferenceOption(
		final MiKey name,
		final Integer predefinedDefaultValue,
		final Integer[] predefinedValues,
		final MiText editorLabel,
		final boolean isSettingAllowed,
		final boolean isSettingValuesAllowed) {
		super(name, predefinedDefaultValue, predefinedValues, editorLabel, isSettingAllowed, isSettingValuesAllowed);
	}

	public static McIntegerClientPreferenceOption withSetting(
		final MiKey name,
		final Integer predefinedDefaultValue,
		final MiText editorLabel) {
		// Built with no predefined values; the two flags allow a default from a setting but no
		// list of values.
		return new McIntegerClientPreferenceOption(name, predefinedDefaultValue, new Integer[] {}, editorLabel, true, false);
	}

	@Override
	public Integer getDefaultValuePreferenceStore() {
		return getPreferenceStore().getInt(getName().asString());
	}

	@Override
	public Integer getDefaultValue(final McClientPreferenceSetting setting) {
		// A setting default that is not a decimal integer makes Integer.valueOf throw
		// NumberFormatException.
		return Integer.valueOf(setting.getDefaultValue());
	}

	@Override
	protected Integer[] getValues(final McClientPreferenceSetting setting) {
		// Only a setting with exactly one raw value gives a one-element array, and that element is
		// the parsed default value. Any other count, or a default that fails to parse, gives an
		// empty array.
		final String[] rawSettingValues = setting.getValues();
		if (rawSettingValues.length == 1) {
			try {
				return new Integer[] { Integer.valueOf(setting.getDefaultValue()) };
			}
			catch (final Exception ignored) {
				// an unparsable value falls through to the empty result
			}
		}
		return new Integer[] {};
	}

	@Override
	protected IntegerFieldEditor createEditor(final Composite parent, final String label) {
		return new IntegerFieldEditor(getName().asString(), label, parent);
	}

	@Override
	public void initializePreferenceStore() {
		// The store default is set to the predefined value, then the current value is set to
		// getDefaultValue().
		getPreferenceStore().setDefault(getName().asString(), getPredefinedDefaultValue().intValue());
		getPreferenceStore().setValue(getName().asString(), getDefaultValue().intValue());
	}

}
