/*
 * Preference option holding a date format string, edited through a McDateFieldEditor that offers
 * the option's values as choices. Its default and value list come from a McClientPreferenceSetting
 * or from the preference store under the option's name.
 */
package com.zalralix.client.common.preferences;

import com.zalralix.api.configuration.client.McClientPreferenceSetting;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;

import org.eclipse.swt.widgets.Composite;

public final class McDateListClientPreferenceOption extends McClientPreferenceOption<String, McDateFieldEditor> {

	private McDateListClientPreferenceOption(MiKey name, String predefinedDefaultValue, String[] predefinedValues, MiText editorLabel,
			boolean isSettingAllowed, boolean isSettingValuesAllowed) {
		super(name, predefinedDefaultValue, predefinedValues, editorLabel, isSettingAllowed, isSettingValuesAllowed);
	}

	/**
	 * The only public factory, so every instance has both the setting and its value list enabled.
	 */
	public static McDateListClientPreferenceOption withSetting(MiKey name, String predefinedDefaultValue, String[] predefinedValues, MiText editorLabel) {
		return new McDateListClientPreferenceOption(name, predefinedDefaultValue, predefinedValues, editorLabel, true, true);
	}

	@Override
	protected String getDefaultValuePreferenceStore() {
		return getPreferenceStore().getString(getName().asString());
	}

	@Override
	protected String getDefaultValue(McClientPreferenceSetting setting) {
		return setting.getDefaultValue();
	}

	@Override
	protected String[] getValues(McClientPreferenceSetting setting) {
		return setting.getValues();
	}

	@Override
	protected McDateFieldEditor createEditor(Composite parent, String label) {
		McDateFieldEditor dateFieldEditor = new McDateFieldEditor(getName().asString(), label, parent);
		dateFieldEditor.setPredefinedValues(getValues());
		return dateFieldEditor;
	}

	/**
	 * Registers the predefined default first, then overwrites the stored value with
	 * getDefaultValue(), replacing whatever was stored before.
	 */
	@Override
	public void initializePreferenceStore() {
		getPreferenceStore().setDefault(getName().asString(), getPredefinedDefaultValue());
		getPreferenceStore().setValue(getName().asString(), getDefaultValue());
	}
}
