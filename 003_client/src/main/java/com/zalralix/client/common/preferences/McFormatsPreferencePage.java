/*
 * Builds the preference page for date, time and number formats and exposes the chosen values to
 * the rest of the client through static getters. Each setting is a static option made from a key,
 * a default (mostly read once from the platform regional settings), the allowed values and a
 * label, so all page instances share those options. A "use OS settings" checkbox disables every
 * other editor while it is set, and the getters then return platform values instead of the
 * options. The page keeps the current decimal and thousand separator selections in instance fields
 * so it can reject a pair of identical symbols before saving.
 */
package com.zalralix.client.common.preferences;

import com.zalralix.client.McClientApplication;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.lib.client.eclipse.core.regionalsettings.McClientRegionalSettingsFactory;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.widgets.formatters.MiValueFormatterParameters;

import java.util.Arrays;
import java.util.Locale;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public final class McFormatsPreferencePage extends McAbstractPreferencePage {

	/**
	 * Each position carries a lower-case name that is stored as the preference value;
	 * getDefaultUnitPositionForCurrency maps it back by upper-casing it, so each name must equal
	 * its constant's name in lower case.
	 */
	public static enum MeUnitPosition {
		PREFIX("prefix"), POSTFIX("postfix");

		private final String name;

		private MeUnitPosition(final String name) {
			this.name = name;
		}

		public String getName() {
			return this.name;
		}

	}

	/**
	 * The option for whether or not OS level configuration should be used
	 */
	public static final MiKey USE_OS_SETTINGS_NAME = McKey.key("formats.use_os_settings");


	/**
	 * Defaults to true, so until the user changes it the other editors start disabled and the
	 * getters return platform values.
	 */
	private static final Boolean USE_OS_SETTINGS_DEFAULT_VALUE = Boolean.TRUE;
	private static final McBooleanListClientPreferenceOption USE_OS_SETTINGS_OPTION = McBooleanListClientPreferenceOption.withSetting(
		USE_OS_SETTINGS_NAME,
		USE_OS_SETTINGS_DEFAULT_VALUE,
		McClientText.preferenceFormatsUseOS());

	/**
	 * This one value decides both which editors are enabled and whether the static getters read
	 * the platform or the options.
	 */
	private static boolean isOsSettings() {
		return USE_OS_SETTINGS_OPTION.getValue();
	}

	/**
	 * The option for which date format should be used, example: yyyy-MM-dd
	 */
	public static final MiKey DATE_FORMAT_NAME = McKey.key("formats.date");

	/**
	 * Computed once, when the class is initialised, from the platform's short date format.
	 */
	private static final String DATE_FORMAT_DEFAULT_VALUE = McClientRegionalSettingsFactory.getInstance().getPlatformRegionalSettings().getShortDateFormat();
	/**
	 * The date patterns offered in the combo, in display order.
	 */
	public static final String[] DATE_FORMAT_VALUES = new String[] { "M/d/yyyy", "yyyy-MM-dd", "yyyy/MM/dd", "yyyyMMdd", "dd.MM.yyyy", "dd.MM.yy", "dd/MM/yy", "dd/MM/yyyy", "d/MM/yy", "dd-MM-yyyy", "d-MM-yy", "dMMyy", "MM/dd/yyyy", "MMddyyyy" };
	private static final McDateListClientPreferenceOption DATE_FORMAT_OPTION = McDateListClientPreferenceOption.withSetting(
		DATE_FORMAT_NAME,
		DATE_FORMAT_DEFAULT_VALUE,
		DATE_FORMAT_VALUES,
		McClientText.preferenceFormatsDateFormat());

	/**
	 * The option for which time format should be used, example HH:mm:ss
	 */
	public static final MiKey TIME_FORMAT_NAME = McKey.key("formats.time");
	private static final String TIME_FORMAT_DEFAULT_VALUE = McClientRegionalSettingsFactory.getInstance().getPlatformRegionalSettings().getShortTimeFormat();
	public static final String[] TIME_FORMAT_VALUES = new String[] { "H:mm:ss", "H:mm:ss aa", "HH:mm:ss", "HH:mm:ss aa", "h:mm:ss", "h:mm:ss aa", "H:mm", "HH:mm", "H.mm", "HH.mm", "hh-mm" };
	private static final McTimeListClientPreferenceOption TIME_FORMAT_OPTION = McTimeListClientPreferenceOption.withSetting(
		TIME_FORMAT_NAME,
		TIME_FORMAT_DEFAULT_VALUE,
		TIME_FORMAT_VALUES,
		McClientText.preferenceFormatsTimeFormat());

	/**
	 * The option to be used as a decimal symbol
	 */
	public static final MiKey DECIMAL_SYMBOL_NAME = McKey.key("formats.decimal_symbol");

	private static final String DECIMAL_SYMBOL_DEFAULT_VALUE = Character.toString(McClientRegionalSettingsFactory.getInstance().getPlatformRegionalSettings()
		.getDecimalSeparator());
	private static final String[] DECIMAL_SYMBOL_VALUES = new String[] { ".", "," };
	/**
	 * Each combo entry is labelled with the symbol itself, in the same order as the values.
	 */
	private static final MiText[] DECIMAL_SYMBOL_EDITOR_VALUE_LABELS = Arrays.stream(DECIMAL_SYMBOL_VALUES).map(v -> McText.text(v)).toArray(i -> new MiText[i]);
	private static final McStringListClientPreferenceOption DECIMAL_SYMBOL_OPTION = McStringListClientPreferenceOption.withSetting(
		DECIMAL_SYMBOL_NAME,
		DECIMAL_SYMBOL_DEFAULT_VALUE,
		DECIMAL_SYMBOL_VALUES,
		McClientText.preferenceFormatsDecimalSymbol(),
		DECIMAL_SYMBOL_EDITOR_VALUE_LABELS);
	/**
	 * Mirrors the decimal combo's selection so validateFieldEditors can compare it with the
	 * thousand separator; it stays empty until createFieldEditors or performDefaults seeds it.
	 */
	private String decimalSymbolCurrentValue = "";

	/**
	 * The option to be used as a thousand separator
	 */
	public static final MiKey THOUSAND_SEPARATOR_NAME = McKey.key("formats.thousand_separator");

	private static final String THOUSAND_SEPARATOR_DEFAULT_VALUE = Character.toString(McClientRegionalSettingsFactory.getInstance().getPlatformRegionalSettings()
		.getThousandSeparator());
	/**
	 * "." and "," are offered both here and as decimal symbols, which is why the page checks that
	 * the two differ.
	 */
	private static final String[] THOUSAND_SEPARATOR_VALUES = new String[] { ".", ",", "'" };
	private static final MiText[] THOUSAND_SEPARATOR_EDITOR_VALUE_LABELS = Arrays.stream(THOUSAND_SEPARATOR_VALUES).map(v -> McText.text(v)).toArray(i -> new MiText[i]);
	private static final McStringListClientPreferenceOption THOUSAND_SEPARATOR_OPTION = McStringListClientPreferenceOption.withSetting(
		THOUSAND_SEPARATOR_NAME,
		THOUSAND_SEPARATOR_DEFAULT_VALUE,
		THOUSAND_SEPARATOR_VALUES,
		McClientText.preferenceFormatsThousandSeparator(),
		THOUSAND_SEPARATOR_EDITOR_VALUE_LABELS);
	private String thousandSeparatorCurrentValue = "";

	/**
	 * The option for the number of decimals to use
	 */
	public static final MiKey NUMBER_OF_DECIMALS_NAME = McKey.key("formats.number_of_decimals");

	private static final Integer NUMBER_OF_DECIMALS_DEFAULT_VALUE = McClientRegionalSettingsFactory.getInstance().getPlatformRegionalSettings().getNumberOfDecimals();
	/**
	 * The allowed decimal counts are 0 through 10.
	 */
	private static final Integer[] NUMBER_OF_DECIMALS_VALUES = new Integer[] { Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), Integer
		.valueOf(4), Integer.valueOf(5), Integer.valueOf(6), Integer.valueOf(7), Integer.valueOf(8), Integer.valueOf(9), Integer.valueOf(10) };
	private static final McIntegerListClientPreferenceOption NUMBER_OF_DECIMALS_OPTION = McIntegerListClientPreferenceOption.withSetting(
		NUMBER_OF_DECIMALS_NAME,
		NUMBER_OF_DECIMALS_DEFAULT_VALUE,
		NUMBER_OF_DECIMALS_VALUES,
		McClientText.preferenceFormatsNoOfDecimals());

	/**
	 * The option for the minutes threshold
	 */
	public static final MiKey MINUTES_THRESHOLD_NAME = McKey.key("formats.minutes_threshold");

	/**
	 * This default comes from the preference store rather than the regional settings.
	 */
	private static final Integer MINUTES_THRESHOLD_DEFAULT_VALUE = McClientApplication.getPreferenceStore().getDefaultMinuteThreshold();
	private static final McIntegerClientPreferenceOption MINUTES_THRESHOLD_OPTION = McIntegerClientPreferenceOption.withSetting(
		MINUTES_THRESHOLD_NAME,
		MINUTES_THRESHOLD_DEFAULT_VALUE,
		McClientText.preferenceMinutesThreshold());

	/**
	 * The option for the position of the currency unit
	 */
	public static final MiKey CURRENCY_UNIT_POSITION_NAME = McKey.key("formats.currency_unit_position");

	private static final String CURRENCY_UNIT_POSITION_DEFAULT_VALUE = MeUnitPosition.POSTFIX.getName();
	private static final String[] CURRENCY_UNIT_POSITION_VALUES = new String[] { MeUnitPosition.PREFIX.getName(), MeUnitPosition.POSTFIX.getName() };
	/**
	 * The labels follow the order of the values, so the prefix label belongs to "prefix" and the
	 * suffix label to "postfix".
	 */
	private static final MiText[] CURRENCY_UNIT_POSITION_EDITOR_VALUE_LABELS = new MiText[] { McClientText.preferenceUnitPositionPrefix(),
																							  McClientText.preferenceUnitPositionSuffix() };

	private static final McStringListClientPreferenceOption CURRENCY_UNIT_POSITION_OPTION = McStringListClientPreferenceOption.withSetting(
		CURRENCY_UNIT_POSITION_NAME,
		CURRENCY_UNIT_POSITION_DEFAULT_VALUE,
		CURRENCY_UNIT_POSITION_VALUES,
		McClientText.preferenceUnitPositionForCurrency(),
		CURRENCY_UNIT_POSITION_EDITOR_VALUE_LABELS);

	public McFormatsPreferencePage() {
		super(GRID);
	}

	@Override
	protected MiClientPreferenceOption<?, ?>[] getPreferenceOptions() {
		return new MiClientPreferenceOption<?, ?>[] { USE_OS_SETTINGS_OPTION,
													  DATE_FORMAT_OPTION,
													  TIME_FORMAT_OPTION,
													  DECIMAL_SYMBOL_OPTION,
													  THOUSAND_SEPARATOR_OPTION,
													  NUMBER_OF_DECIMALS_OPTION,
													  MINUTES_THRESHOLD_OPTION,
													  CURRENCY_UNIT_POSITION_OPTION };
	}

	/**
	 * Runs after the base class has loaded the editors, so their enabled state matches the loaded
	 * "use OS settings" value.
	 */
	@Override
	protected void initialize() {
		super.initialize();
		updateEnablenessOfEditors();
	}

	/**
	 * When the page comes up invalid, the warning is queued with asyncExec so it opens on the UI
	 * thread after this method returns and the page exists. The checkbox is then cleared directly
	 * on the widget and the editors are re-enabled, letting the user correct the values by hand.
	 */
	@Override
	protected Control createContents(final Composite parent) {
		final Control fieldEditorParent = super.createContents(parent);
		if (!isValid()) {
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					McMessageDialog.showOkDialog(McOpt.none(),
												 McClientText.preferenceFormatInvalidOsSettingsText(),
												 McClientText.preferenceFormatInvalidOsSettingsTitle(),
												 MessageDialog.WARNING,
												 false);
				}
			});

			if (USE_OS_SETTINGS_OPTION.getEditor().isDefined()) {
				final McBooleanFieldEditor useOSSettingsEditor = USE_OS_SETTINGS_OPTION.getEditor().get();
				useOSSettingsEditor.getCheckbox().setSelection(false);
			}

			updateEnablenessOfEditors();
		}
		return fieldEditorParent;
	}

	/**
	 * Editors are created in display order. Each separator's tracked value is read right after its
	 * editor exists, through getDecimalSymbol or getThousandSeparator, which return the platform
	 * symbol while OS settings are on.
	 */
	protected void createFieldEditors() {
		final Composite parent = getFieldEditorParent();
		createFieldEditor(USE_OS_SETTINGS_OPTION, parent);
		createFieldEditor(DATE_FORMAT_OPTION, parent);
		createFieldEditor(TIME_FORMAT_OPTION, parent);
		createFieldEditor(DECIMAL_SYMBOL_OPTION, parent);
		decimalSymbolCurrentValue = getDecimalSymbol();
		createFieldEditor(THOUSAND_SEPARATOR_OPTION, parent);
		thousandSeparatorCurrentValue = getThousandSeparator();
		createFieldEditor(NUMBER_OF_DECIMALS_OPTION, parent);
		createFieldEditor(MINUTES_THRESHOLD_OPTION, parent);
		createFieldEditor(CURRENCY_UNIT_POSITION_OPTION, parent);
		updateEnablenessOfEditors();
	}

	/**
	 * The event source picks the action: the OS checkbox re-evaluates enablement, and either
	 * separator combo records its new value. Validation runs after every event, whichever editor
	 * sent it.
	 */
	public void propertyChange(final PropertyChangeEvent event) {
		if (USE_OS_SETTINGS_OPTION.hasEditor()) {
			final McBooleanFieldEditor useOSSettingsEditor = USE_OS_SETTINGS_OPTION.getEditor().get();
			if (event.getSource() == useOSSettingsEditor) {
				updateEnablenessOfEditors();
			}
		}

		if (DECIMAL_SYMBOL_OPTION.hasEditor()) {
			final ComboFieldEditor decimalSymbolEditor = DECIMAL_SYMBOL_OPTION.getEditor().get();
			if (event.getSource() == decimalSymbolEditor) {
				decimalSymbolCurrentValue = event.getNewValue().toString();
			}
		}

		if (THOUSAND_SEPARATOR_OPTION.hasEditor()) {
			final ComboFieldEditor thousandSeparatorEditor = THOUSAND_SEPARATOR_OPTION.getEditor().get();
			if (event.getSource() == thousandSeparatorEditor) {
				thousandSeparatorCurrentValue = event.getNewValue().toString();
			}
		}

		validateFieldEditors();
	}

	/**
	 * Every editor except the OS checkbox is enabled exactly when OS settings are off.
	 */
	private void updateEnablenessOfEditors() {
		final Composite parent = getFieldEditorParent();
		final boolean isEnabled = !isOsSettings();
		DATE_FORMAT_OPTION.setEditorEnabled(isEnabled, parent);
		TIME_FORMAT_OPTION.setEditorEnabled(isEnabled, parent);
		DECIMAL_SYMBOL_OPTION.setEditorEnabled(isEnabled, parent);
		THOUSAND_SEPARATOR_OPTION.setEditorEnabled(isEnabled, parent);
		NUMBER_OF_DECIMALS_OPTION.setEditorEnabled(isEnabled, parent);
		MINUTES_THRESHOLD_OPTION.setEditorEnabled(isEnabled, parent);
		CURRENCY_UNIT_POSITION_OPTION.setEditorEnabled(isEnabled, parent);
	}

	/**
	 * For example, a decimal "," and a thousand separator "," with OS settings off give the custom
	 * error and an invalid page. Otherwise checkState re-runs the base field-editor checks, and
	 * the error is either cleared or taken from the first invalid editor.
	 */
	private void validateFieldEditors() {
		// show custom error for decimal symbol and thousand separator if they are the same
		if (!isOsSettings() && decimalSymbolCurrentValue.equals(thousandSeparatorCurrentValue)) {
			setErrorMessage(McClientText.preferenceFormatsIdenticalDecimalAndThousandSeparatorError().asString());
			setValid(false);
		}
		// if field editors are valid, remove error message otherwise update error message of invalid field editor
		else {
			checkState();

			if (isValid()) {
				setErrorMessage(null);
			}
			else {
				updateErrorMessage();
			}
		}
	}

	/**
	 * Only the first invalid editor, in the order date, time, minutes threshold, shows its
	 * message; the other editors are not checked here.
	 */
	private void updateErrorMessage() {
		if (!DATE_FORMAT_OPTION.hasValidValue()) {
			DATE_FORMAT_OPTION.getEditor().get().showErrorMessage();
		}
		else if (!TIME_FORMAT_OPTION.hasValidValue()) {
			TIME_FORMAT_OPTION.getEditor().get().showErrorMessage();
		}
		else if (!MINUTES_THRESHOLD_OPTION.hasValidValue()) {
			MINUTES_THRESHOLD_OPTION.getEditor().get().showErrorMessage();
		}
	}

	/**
	 * Each separator is re-read right after its own reset so the tracked pair matches the
	 * defaults. Enablement and validation run last, after every option has been reset.
	 */
	protected void performDefaults() {
		performDefault(USE_OS_SETTINGS_OPTION);
		performDefault(DATE_FORMAT_OPTION);
		performDefault(TIME_FORMAT_OPTION);
		performDefault(DECIMAL_SYMBOL_OPTION);
		decimalSymbolCurrentValue = getDecimalSymbol();
		performDefault(THOUSAND_SEPARATOR_OPTION);
		thousandSeparatorCurrentValue = getThousandSeparator();
		performDefault(NUMBER_OF_DECIMALS_OPTION);
		performDefault(MINUTES_THRESHOLD_OPTION);
		performDefault(CURRENCY_UNIT_POSITION_OPTION);
		updateEnablenessOfEditors();
		validateFieldEditors();
	}

	/**
	 * With OS settings on, this returns the platform's short date format; otherwise it returns the
	 * option's getDefaultValue(). The next three getters follow the same pattern.
	 */
	public static synchronized String getDateFormat() {
		return isOsSettings() ? McClientRegionalSettingsFactory.getInstance().getPlatformRegionalSettings().getShortDateFormat() : DATE_FORMAT_OPTION
			.getDefaultValue();
	}

	public static synchronized String getTimeFormat() {
		return isOsSettings() ? McClientRegionalSettingsFactory.getInstance().getPlatformRegionalSettings().getShortTimeFormat() : TIME_FORMAT_OPTION
			.getDefaultValue();
	}

	public static synchronized String getDecimalSymbol() {
		return isOsSettings() ? Character.toString(McClientRegionalSettingsFactory.getInstance().getPlatformRegionalSettings().getDecimalSeparator())
				: DECIMAL_SYMBOL_OPTION.getDefaultValue();
	}

	public static synchronized String getThousandSeparator() {
		return isOsSettings() ? Character.toString(McClientRegionalSettingsFactory.getInstance().getPlatformRegionalSettings().getThousandSeparator())
				: THOUSAND_SEPARATOR_OPTION.getDefaultValue();
	}

	public static synchronized int getNumberOfDecimals() {
		return isOsSettings() ? McClientRegionalSettingsFactory.getInstance().getPlatformRegionalSettings().getNumberOfDecimals()
				: NUMBER_OF_DECIMALS_OPTION.getDefaultValue()
				.intValue();
	}

	/**
	 * The threshold is worked out on each call, so a caller holding this object sees later changes
	 * to the OS-settings flag.
	 */
	public static MiValueFormatterParameters getFormatterParameters() {
		return new MiValueFormatterParameters() {

			public int getMinutesThreshold() {
				return isOsSettings() ? McClientApplication.getPreferenceStore().getDefaultMinuteThreshold() : MINUTES_THRESHOLD_OPTION.getDefaultValue()
					.intValue();
			}
		};
	}

	/**
	 * The stored name is upper-cased with Locale.ROOT to match a constant, so "prefix" gives
	 * PREFIX. A name with no matching constant makes valueOf throw IllegalArgumentException.
	 */
	public static MeUnitPosition getDefaultUnitPositionForCurrency() {
		if (isOsSettings()) {
			//default value for currency when os settings used
			return MeUnitPosition.POSTFIX;
		}

		return MeUnitPosition.valueOf(CURRENCY_UNIT_POSITION_OPTION.getDefaultValue().toUpperCase(Locale.ROOT));
	}

	/**
	 * The batch start event fires before the save, and the end event fires in finally, so
	 * listeners get it even when the save throws.
	 */
	@Override
	public boolean doPerformOk() {
		try {
			McClientApplication.getPreferenceStore().fireBatchUpdateStart();
			return super.doPerformOk();
		}
		finally {
			McClientApplication.getPreferenceStore().fireBatchUpdateEnd();
		}
	}

}
