/*
 * Provides a time-format preference option edited through McTimeFieldEditor, which checks each
 * entry with validateTime. Its only factory, withSetting, passes true for both setting flags to
 * the base class. The default and the allowed values come from the preference store or from a
 * client preference setting, and the allowed values become the combo's predefined entries.
 */
package com.zalralix.client.common.preferences;

import com.zalralix.api.configuration.client.McClientPreferenceSetting;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;

import org.eclipse.swt.widgets.Composite;

public final class McTimeListClientPreferenceOption extends McClientPreferenceOption<String, McTimeFieldEditor> {

	private McTimeListClientPreferenceOption(
			final MiKey name,
			final String predefinedDefaultValue,
			final String[] predefinedValues,
			final MiText editorLabel,
			final boolean isSettingAllowed,
			final boolean isSettingValuesAllowed) {
		super(name, predefinedDefaultValue, predefinedValues, editorLabel, isSettingAllowed, isSettingValuesAllowed);
	}

	public static McTimeListClientPreferenceOption withSetting(final MiKey name, final String predefinedDefaultValue, final String[] predefinedValues,
			final MiText label) {
		return new McTimeListClientPreferenceOption(name, predefinedDefaultValue, predefinedValues, label, true, true);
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
	protected McTimeFieldEditor createEditor(final Composite parent, final String label) {
		final McTimeFieldEditor timeFieldEditor = new McTimeFieldEditor(getName().asString(), label, parent);
		// The allowed values become the combo's predefined entries, and doCheckState still
		// validates whatever text the editor holds.
		timeFieldEditor.setPredefinedValues(getValues());
		return timeFieldEditor;
	}

	@Override
	public void initializePreferenceStore() {
		// The predefined default becomes the store default first, then the store's current value
		// is set to getDefaultValue().
		getPreferenceStore().setDefault(getName().asString(), getPredefinedDefaultValue());
		getPreferenceStore().setValue(getName().asString(), getDefaultValue());
	}
}
