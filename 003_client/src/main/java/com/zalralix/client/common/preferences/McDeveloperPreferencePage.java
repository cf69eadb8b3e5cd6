/*
 * Workbench preference page for developer options: two integer request delays and two boolean
 * marking flags, all kept in the client application's shared preference store. The page edits the
 * store through JFace field editors, while the static getters let other code read the same keys
 * directly. On OK, the locale-marking flag is also copied into a JVM system property. Boolean
 * changes from McBooleanFieldEditor are written to the store at once.
 */
package com.zalralix.client.common.preferences;

import com.zalralix.client.McClientApplication;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.util.configuration.McSystemProperty;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public final class McDeveloperPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Store keys shared by the field editors and the static getters below.
	 */
	public final static String SEARCH_REQUEST_DELAY = "prefs_default_search_request_delay";
	public final static String NAVIGATE_REQUEST_DELAY = "prefs_default_navigate_request_delay";

	public static final String MARK_ALL_OUTDATED_PANES = "mark_all_outdated_panes";
	public static final String MARK_ALL_TEXT_LOCALE = "mark_all_text_locale";

	private IntegerFieldEditor searchRequestDelayEditor;
	private IntegerFieldEditor navigateRequestDelayEditor;
	private IntegerFieldEditor waitingStateDelayEditor;
	private BooleanFieldEditor markAllOutdatedPanesEditor;
	private BooleanFieldEditor markAllTextLocaleEditor;

	/**
	 * The store is set here because createFieldEditors loads each editor from it right after
	 * adding it.
	 */
	public McDeveloperPreferencePage() {
		super(FieldEditorPreferencePage.GRID);

		setPreferenceStore(McClientApplication.getPreferenceStore().get());
	}

	@Override
	public void init(IWorkbench workbench) {}

	/**
	 * Each editor is loaded right after addField, so it shows the stored value when the page
	 * opens.
	 */
	@Override
	protected void createFieldEditors() {
		Composite parent = getFieldEditorParent();

		searchRequestDelayEditor =
				new IntegerFieldEditor(SEARCH_REQUEST_DELAY, "Search request delay - delay before the search request is sent when typing in search row and value picker", parent);
		addField(searchRequestDelayEditor);
		searchRequestDelayEditor.load();

		navigateRequestDelayEditor =
				new IntegerFieldEditor(NAVIGATE_REQUEST_DELAY, "Navigate request delay - delay before the table navigate request is sent when performing table traversal", parent);
		addField(navigateRequestDelayEditor);
		navigateRequestDelayEditor.load();

		markAllOutdatedPanesEditor = new BooleanFieldEditor(MARK_ALL_OUTDATED_PANES, McClientText.preferenceMarkAllOutdatedPanes().asString(), parent);
		addField(markAllOutdatedPanesEditor);
		markAllOutdatedPanesEditor.load();

		markAllTextLocaleEditor = new BooleanFieldEditor(MARK_ALL_TEXT_LOCALE, McClientText.preferenceMarkAllTextLocale().asString(), parent);
		addField(markAllTextLocaleEditor);
		markAllTextLocaleEditor.load();
	}

	@Override
	protected void performDefaults() {
		searchRequestDelayEditor.loadDefault();
		navigateRequestDelayEditor.loadDefault();
		// never created in createFieldEditors
		if (waitingStateDelayEditor != null) {
			waitingStateDelayEditor.loadDefault();
		}
		markAllOutdatedPanesEditor.loadDefault();
		markAllTextLocaleEditor.loadDefault();
	}

	/**
	 * Reads the store on each call, so a changed delay applies at the next call. Under the JFace
	 * store contract, 0 comes back when the key has neither a value nor a default.
	 */
	public static synchronized int getSearchRequestDelay() {
		return McClientApplication.getPreferenceStore().get().getInt(SEARCH_REQUEST_DELAY);
	}

	public static synchronized int getNavigateRequestDelay() {
		return McClientApplication.getPreferenceStore().get().getInt(NAVIGATE_REQUEST_DELAY);
	}

	public static boolean markAllOutdatedPanes() {
		return McClientApplication.getPreferenceStore().get().getBoolean(MARK_ALL_OUTDATED_PANES);
	}

	public static boolean markAllTextLocale() {
		return McClientApplication.getPreferenceStore().get().getBoolean(MARK_ALL_TEXT_LOCALE);
	}

	/**
	 * super.performOk() runs first so the store holds the new flag before it is copied into the
	 * system property. The page reports success whatever the superclass returned.
	 */
	@Override
	public boolean performOk() {
		super.performOk();
		System.setProperty(McSystemProperty.MARK_TEXT_BY_LOCALE, String.valueOf(markAllTextLocale()));
		return true;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Writes changes from McBooleanFieldEditor straight to the store without waiting for OK,
		// and passes every event on to the superclass. The new value must be a non-null Boolean
		// for the cast to succeed.
		super.propertyChange(event);
		// Events from other editors are only forwarded to the superclass.
		if (event.getSource() instanceof McBooleanFieldEditor) {
			String preferenceOptionName = ((McBooleanFieldEditor) event.getSource()).getPreferenceName();
			if (event.getOldValue() != event.getNewValue()) {
				getPreferenceStore().setValue(preferenceOptionName, (boolean) event.getNewValue());
			}
		}
	}
}
