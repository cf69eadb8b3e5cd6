/*
 * Boolean preference option with false and true as its only values and a McBooleanFieldEditor as
 * its editor. getValue reads the live checkbox while the editor is open and its widget exists, and
 * otherwise falls back to the default. setBoolean writes through the store and reloads the editor
 * so the checkbox follows.
 */
package com.zalralix.client.common.preferences;

import com.zalralix.api.configuration.client.McClientPreferenceSetting;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;

import org.eclipse.swt.widgets.Composite;

public final class McBooleanListClientPreferenceOption extends McClientPreferenceOption<Boolean, McBooleanFieldEditor> {

	private static final Boolean[] VALUES = { Boolean.FALSE, Boolean.TRUE };

	private McBooleanListClientPreferenceOption(MiKey name, Boolean predefinedDefaultValue, MiText editorLabel, boolean isSettingAllowed,
			boolean isSettingValuesAllowed) {
		super(name, predefinedDefaultValue, VALUES, editorLabel, isSettingAllowed, isSettingValuesAllowed);
	}

	/**
	 * Both factories leave value setting disallowed; they differ only in whether the setting
	 * itself is allowed.
	 */
	public static McBooleanListClientPreferenceOption withSetting(MiKey name, Boolean predefinedDefaultValue, MiText editorLabel) {
		return new McBooleanListClientPreferenceOption(name, predefinedDefaultValue, editorLabel, true, false);
	}

	public static McBooleanListClientPreferenceOption withoutSetting(MiKey name, Boolean predefinedDefaultValue, MiText editorLabel) {
		return new McBooleanListClientPreferenceOption(name, predefinedDefaultValue, editorLabel, false, false);
	}

	@Override
	public Boolean getDefaultValuePreferenceStore() {
		return getPreferenceStore().getBoolean(getName().asString());
	}

	@Override
	public Boolean getDefaultValue(McClientPreferenceSetting setting) {
		// Boolean.valueOf yields true only for "true", ignoring case; null or any other text gives
		// false.
		return Boolean.valueOf(setting.getDefaultValue());
	}

	@Override
	protected Boolean[] getValues(McClientPreferenceSetting setting) {
		return VALUES;
	}

	@Override
	protected McBooleanFieldEditor createEditor(Composite parent, String label) {
		return new McBooleanFieldEditor(getName().asString(), label, parent);
	}

	/**
	 * False when no editor exists or its checkbox has been disposed.
	 */
	protected boolean isActive() {
		return getEditor().mapElse(t -> t.isActive(), false);
	}

	/**
	 * All three checks must hold before the editor is read; otherwise the default value is
	 * returned.
	 */
	public boolean getValue() {
		if (isOpen() && isActive() && getEditor().isDefined()) {
			return getEditor().get().getBooleanValue();
		} else {
			return getDefaultValue();
		}
	}

	/**
	 * Changes only the widget; the store keeps its value until the editor stores, and nothing
	 * happens without an editor.
	 */
	public void setSelection(boolean selected) {
		if (getEditor().isDefined()) {
			getEditor().get().getCheckbox().setSelection(selected);
		}
	}

	/**
	 * Writes the store first and then reloads, so the checkbox shows the new value and the
	 * editor's load listener fires.
	 */
	void setBoolean(boolean value) {
		getPreferenceStore().setValue(getName().asString(), value);
		if (getEditor().isDefined()) {
			getEditor().get().load();
		}
	}

	/**
	 * Sets the store's default to the predefined value and also overwrites the current value with
	 * the default, so each call discards any stored choice.
	 */
	@Override
	public void initializePreferenceStore() {
		getPreferenceStore().setDefault(getName().asString(), getPredefinedDefaultValue());
		getPreferenceStore().setValue(getName().asString(), getDefaultValue());
	}
}
