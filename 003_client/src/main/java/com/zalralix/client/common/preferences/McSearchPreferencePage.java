/*
 * Defines seven search preferences as static options, each with a key, a default and allowed
 * values, and shows them on a flat field-editor page. Static getters expose the option defaults
 * and page sizes to other code, and getDefaultStringRestrictionOperator turns the string strategy
 * into a restriction operator. Boolean editors write changes straight into the preference store
 * through propertyChange, while storeListener reloads an editor whenever its key changes value in
 * the store. createFieldEditors registers that listener and dispose removes it, so the two calls
 * must stay paired. On OK, the operator is pushed into the widget store and menu search fields in
 * open views are shown or hidden.
 */
package com.zalralix.client.common.preferences;

import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.window.gui.local.menu.MiZalralixMenuGui;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.widgets.preferences.McWidgetPreferenceStore;

import java.util.Objects;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

public class McSearchPreferencePage extends McAbstractPreferencePage {

	private static final MiKey ENABLE_AUTO_SEARCH_NAME = McKey.key("search.enable_auto_search");
	private static final Boolean ENABLE_AUTO_SEARCH_DEFAULT_VALUE = false;
	private static final McBooleanListClientPreferenceOption ENABLE_AUTO_SEARCH_OPTION = McBooleanListClientPreferenceOption.withSetting(
			ENABLE_AUTO_SEARCH_NAME,
			ENABLE_AUTO_SEARCH_DEFAULT_VALUE,
			McClientText.enableAutoSearch());

	static final MiKey PASS_RESTRICTION_TO_CTRLG_NAME = McKey.key("search.pass_restriction_to_ctrlg");
	private static final Boolean PASS_RESTRICTION_TO_CTRLG_DEFAULT_VALUE = false;
	private static final McBooleanListClientPreferenceOption PASS_RESTRICTION_TO_CTRLG_OPTION = McBooleanListClientPreferenceOption.withSetting(
			PASS_RESTRICTION_TO_CTRLG_NAME,
			PASS_RESTRICTION_TO_CTRLG_DEFAULT_VALUE,
			McClientText.preferencePassRestrictionToCtrlG());

	static final MiKey PAGE_SIZE_NAME = McKey.key("search.page_size");
	private static final Integer[] PAGE_SIZE_VALUES = {10, 25, 50, 100, 1000};
	/**
	 * The default is the second entry, 25 rows.
	 */
	private static final Integer PAGE_SIZE_DEFAULT_VALUE = PAGE_SIZE_VALUES[1];
	private static final McIntegerListClientPreferenceOption PAGE_SIZE_OPTION = McIntegerListClientPreferenceOption.withSetting(
			PAGE_SIZE_NAME,
			PAGE_SIZE_DEFAULT_VALUE,
			PAGE_SIZE_VALUES,
			McClientText.defaultPageRowLimit());

	static final MiKey CROSS_COLUMN_STRATEGY_NAME = McKey.key("search.cross_column_strategy");
	private static final String[] CROSS_COLUMN_STRATEGY_VALUES = {"disabled", "always"};
	/**
	 * The default is index 1, "always", and searchAcrossColumns tests for that same index, so the
	 * order of this array decides what "across columns" means.
	 */
	private static final String CROSS_COLUMN_STRATEGY_DEFAULT_VALUE = CROSS_COLUMN_STRATEGY_VALUES[1];
	private static final McStringListClientPreferenceOption CROSS_COLUMN_STRATEGY_OPTION = McStringListClientPreferenceOption.withSetting(
			CROSS_COLUMN_STRATEGY_NAME,
			CROSS_COLUMN_STRATEGY_DEFAULT_VALUE,
			CROSS_COLUMN_STRATEGY_VALUES,
			McClientText.crossColumnSearchStrategy(),
			new MiText[] {McClientText.singleColumnSuggestions(), McClientText.multipleColumnSuggestions()});

	static final MiKey STRING_SEARCH_STRATEGY_NAME = McKey.key("search.string_search_strategy");
	private static final String[] STRING_SEARCH_STRATEGY_VALUES = {"prefix", "substring"};
	/**
	 * The default is index 0, "prefix"; getDefaultStringRestrictionOperator maps index 1 to
	 * ALL_MATCHES, so reordering this array changes the operator.
	 */
	private static final String STRING_SEARCH_STRATEGY_DEFAULT_VALUE = STRING_SEARCH_STRATEGY_VALUES[0];
	private static final McStringListClientPreferenceOption STRING_SEARCH_STRATEGY_OPTION = McStringListClientPreferenceOption.withSetting(
			STRING_SEARCH_STRATEGY_NAME,
			STRING_SEARCH_STRATEGY_DEFAULT_VALUE,
			STRING_SEARCH_STRATEGY_VALUES,
			McClientText.stringSearchStrategy(),
			new MiText[] {McClientText.prefixSearch(), McClientText.substringSearch()});

	static final MiKey SHOW_MENU_SEARCH_NAME = McKey.key("search.show_menu_search");
	private static final Boolean SHOW_MENU_SEARCH_DEFAULT_VALUE = true;
	private static final McBooleanListClientPreferenceOption SHOW_MENU_SEARCH_OPTION = McBooleanListClientPreferenceOption.withoutSetting(
			SHOW_MENU_SEARCH_NAME,
			SHOW_MENU_SEARCH_DEFAULT_VALUE,
			McClientText.preferenceShowMenuSearch());


	static final MiKey ENABLE_SEARCH_FAVORITES_NAME = McKey.key("search.enable_search_favorites");
	private static final Boolean ENABLE_SEARCH_FAVORITES_DEFAULT_VALUE = true;
	private static final McBooleanListClientPreferenceOption ENABLE_SEARCH_FAVORITES_OPTION = McBooleanListClientPreferenceOption.withoutSetting(
			ENABLE_SEARCH_FAVORITES_NAME,
			ENABLE_SEARCH_FAVORITES_DEFAULT_VALUE,
			McClientText.preferenceSearchFavorites());

	/** The Data page sets these settings too: a value stored there shows here, so that OK stores no old value over it. */
	private final IPropertyChangeListener storeListener = event -> {
		for(final MiClientPreferenceOption<?, ?> option : getPreferenceOptions()) {
			// Reloads only when the event names this option's key, the value really changed, and
			// the editor has been created; options whose editor is absent are skipped.
			if(option.getName().asString().equals(event.getProperty()) && !Objects.equals(event.getOldValue(), event.getNewValue()) && option.getEditor().isDefined()) {
				option.getEditor().get().load();
			}
		}
	};

	public McSearchPreferencePage() {
		super(FieldEditorPreferencePage.FLAT);
	}

	@Override
	protected MiClientPreferenceOption<?, ?>[] getPreferenceOptions() {
		// Options are listed separately here, in createFieldEditors and in performDefaults, so a
		// new option must be added in all three places.
		return new MiClientPreferenceOption<?, ?>[] {
				ENABLE_AUTO_SEARCH_OPTION,
				PASS_RESTRICTION_TO_CTRLG_OPTION,
				PAGE_SIZE_OPTION,
				CROSS_COLUMN_STRATEGY_OPTION,
				STRING_SEARCH_STRATEGY_OPTION,
				SHOW_MENU_SEARCH_OPTION,
				ENABLE_SEARCH_FAVORITES_OPTION
		};
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		final MiOpt<McBooleanFieldEditor> enableAutoSearchEditor = ENABLE_AUTO_SEARCH_OPTION.getEditor();
		// Only the auto-search editor's events update the warning; before createFieldEditors that
		// editor is absent and the check is skipped.
		if(enableAutoSearchEditor.isDefined() && event.getSource().equals(enableAutoSearchEditor.get())) {
			setAutoSearchMessage(event.getNewValue());
		}
		// Each boolean editor's change is written to the store at once, not only on OK.
		if(event.getSource() instanceof McBooleanFieldEditor) {
			final String preferenceOptionName = ((McBooleanFieldEditor)event.getSource()).getPreferenceName();
			if(event.getOldValue() != event.getNewValue()) {
				// The new value is cast to Boolean, so this branch relies on boolean editors
				// reporting Boolean values.
				getPreferenceStore().setValue(preferenceOptionName, ((Boolean)event.getNewValue()).booleanValue());
			}
		}
	}

	void setAutoSearchMessage(final Object autoSearchCurrentValue) {
		// Shows the reopen-workspaces warning when the given value differs from enableAutoSearch()
		// and clears it when they match; for example, true against a false default warns. The
		// argument is compared with equals, so it must not be null.
		if(!autoSearchCurrentValue.equals(enableAutoSearch())) {
			setMessage(McClientText.reopenWorkspacesToChangeAutoSearchMessage().asString(), IMessageProvider.WARNING);
		} else {
			setMessage(null);
		}
	}

	@Override
	protected void createFieldEditors() {
		final Composite parent = getFieldEditorParent();
		// The editors are added to the parent in this order.
		createFieldEditor(ENABLE_AUTO_SEARCH_OPTION, parent);
		createFieldEditor(PASS_RESTRICTION_TO_CTRLG_OPTION, parent);
		createFieldEditor(PAGE_SIZE_OPTION, parent);
		createFieldEditor(CROSS_COLUMN_STRATEGY_OPTION, parent);
		createFieldEditor(STRING_SEARCH_STRATEGY_OPTION, parent);
		createFieldEditor(SHOW_MENU_SEARCH_OPTION, parent);
		createFieldEditor(ENABLE_SEARCH_FAVORITES_OPTION, parent);
		// The listener is added only after every editor exists, and dispose removes it so the
		// store keeps no reference to a disposed page.
		getPreferenceStore().addPropertyChangeListener(storeListener);
	}

	@Override
	public void dispose() {
		getPreferenceStore().removePropertyChangeListener(storeListener);
		super.dispose();
	}


	public static boolean enableAutoSearch() {
		// Reads the option's default value, not an editor's unsaved state.
		return ENABLE_AUTO_SEARCH_OPTION.getDefaultValue().booleanValue();
	}

	public static boolean passRestrictionToCtrlG() {
		return PASS_RESTRICTION_TO_CTRLG_OPTION.getDefaultValue().booleanValue();
	}

	public static Integer getDefaultPageSize() {
		return PAGE_SIZE_OPTION.getDefaultValue();
	}

	public static Integer[] getPageSizes() {
		return PAGE_SIZE_OPTION.getValues();
	}

	public static boolean searchAcrossColumns() {
		// True only when the strategy equals the second allowed value; with the predefined list,
		// "always" gives true and "disabled" gives false.
		return getDefaultCrossColumnStrategy().equals(CROSS_COLUMN_STRATEGY_OPTION.getValues()[1]);
	}

	private static String getDefaultCrossColumnStrategy() {
		return CROSS_COLUMN_STRATEGY_OPTION.getDefaultValue();
	}

	public static MeRestrictionOperator getDefaultStringRestrictionOperator() {
		final String key = getStringSearchStrategy();

		final String[] keys = STRING_SEARCH_STRATEGY_OPTION.getValues();

		// Index 1 maps to ALL_MATCHES and any other value, including an unlisted one, falls back
		// to PREFIX; with the predefined list, "substring" gives ALL_MATCHES and "prefix" gives
		// PREFIX. The values array needs at least two entries.
		if(key.equals(keys[1])) {
			return MeRestrictionOperator.ALL_MATCHES;
		}
		return MeRestrictionOperator.PREFIX;
	}

	private static String getStringSearchStrategy() {
		return STRING_SEARCH_STRATEGY_OPTION.getDefaultValue();
	}

	public static boolean showMenuSearch() {
		return SHOW_MENU_SEARCH_OPTION.getDefaultValue().booleanValue();
	}

	public static boolean enableSearchFavorites() {
		return ENABLE_SEARCH_FAVORITES_OPTION.getDefaultValue().booleanValue();
	}

	@Override
	protected void performDefaults() {
		performDefault(ENABLE_AUTO_SEARCH_OPTION);
		performDefault(PASS_RESTRICTION_TO_CTRLG_OPTION);
		performDefault(PAGE_SIZE_OPTION);
		performDefault(CROSS_COLUMN_STRATEGY_OPTION);
		performDefault(STRING_SEARCH_STRATEGY_OPTION);
		performDefault(SHOW_MENU_SEARCH_OPTION);
		performDefault(ENABLE_SEARCH_FAVORITES_OPTION);
		// Runs after all resets, so the warning reflects the restored auto-search value.
		setAutoSearchMessage(ENABLE_AUTO_SEARCH_OPTION.getValue());
	}

	@Override
	public void applyData(final Object data) {
		super.applyData(data);
		// Keeps the widget store's default search restriction in step with the string strategy
		// whenever data is applied.
		McWidgetPreferenceStore.INSTANCE.setDefaultSearchRestriction(getDefaultStringRestrictionOperator());
	}

	// #############################################################
	// PreferencePage overrides
	// #############################################################
	@Override
	protected void performApply() {
		// Clears any auto-search warning before the base apply runs.
		setMessage(null);
		super.performApply();
	}

	@Override
	public boolean doPerformOk() {
		McWidgetPreferenceStore.INSTANCE.setDefaultSearchRestriction(getDefaultStringRestrictionOperator());
		// Without an active window, only the widget store update happens.
		final IWorkbenchWindow activeWorkbenchWindow = getCurrentWorkbench().getActiveWorkbenchWindow();
		if(activeWorkbenchWindow != null) {
			for(final IWorkbenchPage page : activeWorkbenchWindow.getPages()) {
				for(final IViewReference view : page.getViewReferences()) {
					// getPart(false) does not instantiate views that have not been restored yet,
					// so only parts that already exist are updated.
					final IWorkbenchPart part = view.getPart(false);
					final MiOpt<MiZalralixMenuGui> menuGui = McTypeSafeAdapter.getAdapter(MiZalralixMenuGui.class, part);
					if(menuGui.isDefined()) {
						// Uses the option's current value to show or hide the search field in
						// every view part that adapts to the menu GUI.
						if(SHOW_MENU_SEARCH_OPTION.getValue()) {
							menuGui.get().showMenuSearchField();
						} else {
							menuGui.get().hideMenuSearchField();
						}
					}
				}
			}
			return true;
		}
		return true;
	}

}
