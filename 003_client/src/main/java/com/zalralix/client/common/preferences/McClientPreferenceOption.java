/*
 * Resolves a client preference's default value, allowed values and editor state from three layered
 * sources: the local preference store, an external setting looked up by key, and the values given
 * at construction. The external setting counts only when isSettingAllowed is set and its default
 * lies within its own values. A valid setting can also hide the editor or lock it read-only.
 * Subclasses supply the typed reads and the concrete field editor.
 */
package com.zalralix.client.common.preferences;

import com.zalralix.api.configuration.client.McClientPreferenceSetting;
import com.zalralix.client.McClientApplication;
import com.zalralix.coupling.client.configuration.McClientPreferenceUtil;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class McClientPreferenceOption<ValueType, EditorType extends FieldEditor> implements MiClientPreferenceOption<ValueType, EditorType> {

	private static final Logger logger = LoggerFactory.getLogger(McClientPreferenceOption.class);

	private final MiKey name;
	private final ValueType predefinedDefaultValue;
	private final ValueType[] predefinedValues;
	private final MiText editorLabel;
	private final boolean isSettingAllowed; // indicates whether preferences can be changed via Business system settings
	/**
	 * Gates only the allowed values list, and only when isSettingAllowed is also set.
	 */
	private final boolean isSettingValuesAllowed;

	/**
	 * Stays none until createEditor runs for a non-hidden option.
	 */
	private MiOpt<EditorType> editor = McOpt.none();

	protected McClientPreferenceOption(final MiKey name, final ValueType predefinedDefaultValue, final ValueType[] predefinedValues, final MiText editorLabel,
			final boolean isSettingAllowed, final boolean isSettingValuesAllowed) {
		this.name = name;
		this.predefinedDefaultValue = predefinedDefaultValue;
		this.predefinedValues = predefinedValues;
		this.editorLabel = editorLabel;
		this.isSettingAllowed = isSettingAllowed;
		this.isSettingValuesAllowed = isSettingValuesAllowed;
	}

	@Override
	public MiKey getName() {
		return name;
	}

	protected ValueType getPredefinedDefaultValue() {
		return predefinedDefaultValue;
	}

	@Override
	public ValueType getDefaultValue() {
		// Priority: a stored value wins if the option is open and the value is valid. Otherwise a
		// valid setting's default is used, else the predefined default. Example: closed by the
		// setting, so the stored value is skipped and the setting's default is used.
		return isOpen() && isPreferenceStoreValueValid()
				? getDefaultValuePreferenceStore()
				: getOptDefaultValueSetting().getElse(predefinedDefaultValue);
	}

	private boolean isPreferenceStoreValueValid() {
		// Checks presence in McPreferenceStore. The store getter below uses a different source.
		if(McPreferenceStore.getInstance().get().contains(getName().asString())) {
			if(getValues().length > 0) { // check that value is one of values array
				// Uses equals matching, so a stored value outside a non-empty values array is
				// treated as absent.
				return ArrayUtils.contains(getValues(), getDefaultValuePreferenceStore());
			}
			return true; // don't check if values array is empty
		}
		return false;
	}

	protected abstract ValueType getDefaultValuePreferenceStore();

	protected IPreferenceStore getPreferenceStore() {
		return McClientApplication.getPreferenceStore().get();
	}

	@SuppressWarnings("unchecked")
	private MiOpt<ValueType> getOptDefaultValueSetting() {
		return isSettingAllowed && hasValidSetting()
				? McOpt.opt(getDefaultValue(getSetting().get()))
				: McOpt.<ValueType>none();
	}

	private MiOpt<McClientPreferenceSetting> getSetting() {
		return McClientPreferenceUtil.getSetting(getName());
	}

	protected boolean isValid(final McClientPreferenceSetting setting) {
		try {
			// A setting is valid only when its default is one of its own values; any exception
			// from the typed reads also counts as invalid.
			return ArrayUtils.contains(getValues(setting), getDefaultValue(setting));
		}
		catch(final Exception e) {
			return false;
		}
	}

	protected abstract ValueType getDefaultValue(final McClientPreferenceSetting setting);

	@Override
	public ValueType[] getValues() {
		// The setting's values replace the predefined ones only when both flags allow it and the
		// setting is valid.
		return isSettingAllowed && isSettingValuesAllowed && hasValidSetting()
				? getValues(getSetting().get())
				: predefinedValues;
	}

	protected abstract ValueType[] getValues(final McClientPreferenceSetting setting);

	protected boolean isOpen() {
		// Closed only when a valid, allowed setting says so; with no setting the option is always
		// open.
		if(isSettingAllowed && hasValidSetting() && !getSetting().get().isOpen()) {
			return false;
		}
		return true;
	}

	private boolean isHidden() {
		if(isSettingAllowed && hasValidSetting() && getSetting().get().isHidden()) {
			return true;
		}
		return false;
	}

	private boolean hasValidSetting() {
		// Looks the setting up again on each call; several callers trigger repeated lookups.
		if(!getSetting().isDefined()) {
			return false;
		}
		final boolean isValid = isValid(getSetting().get());
		if(!isValid && logger.isDebugEnabled()) {
			logger.debug("Client preference setting is not specified correctly for '{}'", getName());
		}
		return isValid;
	}

	@Override
	public MiOpt<EditorType> createEditor(final Composite parent) {
		// A hidden option gets no new editor, and the current editor is returned: none unless one
		// was created earlier.
		if(!isHidden()) {
			final EditorType newEditor = createEditor(parent, editorLabel.asString());
			newEditor.setEnabled(isOpen(), parent);
			editor = McOpt.opt(newEditor);
		}
		return editor;
	}

	protected abstract EditorType createEditor(final Composite parent, final String label);

	@Override
	public MiOpt<EditorType> getEditor() {
		return editor;
	}

	@Override
	public boolean hasEditor() {
		return getEditor().isDefined();
	}

	@Override
	public boolean hasValidValue() {
		// No editor means nothing to validate, so the option counts as valid.
		if(getEditor().isNone())
			return true;
		if(!getEditor().get().isValid())
			return false;
		return true;
	}

	@Override
	public void setEditorEnabled(final boolean enabled, final Composite parent) {
		if(hasEditor()) {
			// ANDed with isOpen, so a setting-locked option cannot be enabled by the page.
			editor.get().setEnabled(enabled && isOpen(), parent);
		}
	}
}
