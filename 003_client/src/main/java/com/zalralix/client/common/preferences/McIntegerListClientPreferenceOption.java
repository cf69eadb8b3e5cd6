/*
 * Provides an integer preference option that is edited through a combo of fixed integer choices.
 * The factory builds it with both setting flags on and hands everything to the superclass. A
 * McClientPreferenceSetting can supply the default and the allowed values as strings, which are
 * parsed to Integer here. initializePreferenceStore seeds the preference store under the option's
 * key.
 */
package com.zalralix.client.common.preferences;

import com.zalralix.api.configuration.client.McClientPreferenceSetting;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;

import org.eclipse.swt.widgets.Composite;

public final class McIntegerListClientPreferenceOption extends McClientPreferenceOption<Integer, McIntegerComboEditor> {

  public static McIntegerListClientPreferenceOption withSetting(
      final MiKey name,
      final Integer predefinedDefaultValue,
      final Integer[] predefinedValues,
      final MiText editorLabel) {
    // Both trailing flags are true and reach the superclass as isSettingAllowed and
    // isSettingValuesAllowed, so options built this way accept values from a setting.
    return new McIntegerListClientPreferenceOption(name, predefinedDefaultValue, predefinedValues, editorLabel, true, true);
  }

  private McIntegerListClientPreferenceOption(
      final MiKey name,
      final Integer predefinedDefaultValue,
      final Integer[] predefinedValues,
      final MiText editorLabel,
      final boolean isSettingAllowed,
      final boolean isSettingValuesAllowed) {
    super(name, predefinedDefaultValue, predefinedValues, editorLabel, isSettingAllowed, isSettingValuesAllowed);
  }

  @Override
  public Integer getDefaultValuePreferenceStore() {
    return getPreferenceStore().getInt(getName().asString());
  }

  @Override
  public Integer getDefaultValue(final McClientPreferenceSetting setting) {
    // Integer.valueOf throws NumberFormatException when the setting's default is not a decimal
    // integer, for example "abc".
    return Integer.valueOf(setting.getDefaultValue());
  }

  @Override
  protected Integer[] getValues(final McClientPreferenceSetting setting) {
    final String[] rawSettingValues = setting.getValues();
    final Integer[] settingValues = new Integer[rawSettingValues.length];
    for ( int i = 0; i < rawSettingValues.length; i++ ) {
      try {
        settingValues[i] = Integer.valueOf(rawSettingValues[i]);
      } catch ( final Exception e ) {
        // A single bad entry discards the whole list: {"1","x","3"} yields an empty array, not {1,
        // 3}.
        return new Integer[0];
      }
    }
    return settingValues;
  }

  @Override
  protected McIntegerComboEditor createEditor(final Composite parent, final String label) {
    return new McIntegerComboEditor(getName().asString(), label, getValues(), parent);
  }

  @Override
  public void initializePreferenceStore() {
    // The predefined default becomes the store default first; the next line then writes the value
    // from the inherited no-argument getDefaultValue() as the current value. Both unbox with
    // intValue().
    getPreferenceStore().setDefault(getName().asString(), getPredefinedDefaultValue().intValue());
    getPreferenceStore().setValue(getName().asString(), getDefaultValue().intValue());
  }

}
