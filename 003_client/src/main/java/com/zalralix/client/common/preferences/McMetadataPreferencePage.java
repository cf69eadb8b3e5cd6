/*
 * Builds the metadata preference page and also supplies a process-wide provider that other code
 * uses to read metadata settings and to register change listeners. The provider reads its flags
 * from the default values of the three static options. It passes clear and lookup requests on to
 * whatever listeners are currently registered. On the page, the disable-all checkbox drives the
 * other controls: its selection listener and its load listener both call setControlStates. That
 * method enables or disables the two restoring editors and the clear button, and forces both
 * restoring options to true while disable-all is set. Property changes from the boolean editors
 * are written back to the page's preference store.
 */
package com.zalralix.client.common.preferences;

import com.zalralix.client.McClientApplication;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.metadata.MiMetadataPreferenceProvider;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import java.util.WeakHashMap;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class McMetadataPreferencePage extends McAbstractPreferencePage {

	/**
	 * forceDisable writes straight under this key's string form, so renaming the key changes which
	 * stored entry that method touches.
	 */
	private static final MiKey DISABLE_ALL_METADATA_NAME = McKey.key("metadata.disable_all");
	private final static Boolean DISABLE_ALL_METADATA_DEFAULT_VALUE = false;
	/**
	 * Static, so this one option object, and the editor it hands out, is shared by every page and
	 * by the provider singleton.
	 */
	private static McBooleanListClientPreferenceOption DISABLE_ALL_METADATA_OPTION = McBooleanListClientPreferenceOption.withoutSetting(DISABLE_ALL_METADATA_NAME,
		DISABLE_ALL_METADATA_DEFAULT_VALUE, McClientText.disableAllMetadata());

	private static final MiKey DISABLE_RESTORING_WORKSPACES_NAME = McKey.key("metadata.disable_restoring_workspaces");
	/**
	 * Both restoring options default to true, the same value setControlStates forces them to
	 * whenever disable-all is checked.
	 */
	private final static Boolean DISABLE_RESTORING_WORKSPACES_DEFAULT_VALUE = true;
	private static McBooleanListClientPreferenceOption DISABLE_RESTORING_WORKSPACES_OPTION = McBooleanListClientPreferenceOption.withoutSetting(DISABLE_RESTORING_WORKSPACES_NAME,
		DISABLE_RESTORING_WORKSPACES_DEFAULT_VALUE, McClientText.disableRestoringWorkspaces());

	private static final MiKey DISABLE_RESTORING_PANELS_NAME = McKey.key("metadata.disable_restoring_panels");
	private final static Boolean DISABLE_RESTORING_PANELS_DEFAULT_VALUE = true;
	private static McBooleanListClientPreferenceOption DISABLE_RESTORING_PANELS_OPTION = McBooleanListClientPreferenceOption.withoutSetting(DISABLE_RESTORING_PANELS_NAME,
		DISABLE_RESTORING_PANELS_DEFAULT_VALUE, McClientText.disableRestoringPanels());

	/**
	 * Key that the provider asks each listener to clear or look up when it handles search
	 * favourites.
	 */
	public static final MiKey FILTER_SEARCH_FAVORITES_METADATA_NAME = McKey.key("searchFavorites");

	/**
	 * Kept as a field because setControlStates changes its enabled state after creation, so it
	 * must exist before that method first runs.
	 */
	private Button clearSearchFavorites;
	private Button revertServerDefaults;

	/**
	 * Enum singleton: getPreferenceProvider always returns this instance, so its listener registry
	 * is shared process-wide.
	 */
	private static enum McMetadataPreferenceProvider implements MiMetadataClientPreferenceProvider {
		INSTANCE;

		/**
		 * Placeholder value, because the map is used only as a set of listeners and every entry
		 * maps to this constant.
		 */
		private static enum NullValue {
			INSTANCE
		}

		/**
		 * Keys are held weakly, so a registered listener drops out once nothing else strongly
		 * references it; adding the same listener twice keeps a single entry.
		 */
		private final MiMap<MiMetadataPreferenceProvider.MiPreferenceChangeListener, NullValue> changeListeners = McTypeSafe.convertMap(new WeakHashMap<MiMetadataPreferenceProvider.MiPreferenceChangeListener, NullValue>());

		@Override
		public boolean isEnabled() {
			// Negated because the option holds disable-all, so its default of false makes this
			// return true.
			return !DISABLE_ALL_METADATA_OPTION.getDefaultValue();
		}

		@Override
		public boolean isWorkspaceRestoringDisabled() {
			return DISABLE_RESTORING_WORKSPACES_OPTION.getDefaultValue();
		}

		@Override
		public boolean isPanelRestoringDisabled() {
			return DISABLE_RESTORING_PANELS_OPTION.getDefaultValue();
		}

		@Override
		public void addListener(MiMetadataPreferenceProvider.MiPreferenceChangeListener listener) {
			changeListeners.put(listener, NullValue.INSTANCE);
		}

		@Override
		public void clearAll() {
			// Calls clearAll on each listener still registered; with none registered, nothing
			// happens.
			for (MiMetadataPreferenceProvider.MiPreferenceChangeListener changeListener : changeListeners.keySet()) {
				changeListener.clearAll();
			}
		}

		@Override
		public void clearSearchFavorites() {
			for (MiMetadataPreferenceProvider.MiPreferenceChangeListener changeListener : changeListeners.keySet()) {
				changeListener.clear(FILTER_SEARCH_FAVORITES_METADATA_NAME);
			}

		}

		@Override
		public boolean contains() {
			// Returns true as soon as one listener holds the search-favourites key; with no
			// listeners, or none holding it, the result is false and the clear button stays
			// disabled.
			for (MiMetadataPreferenceProvider.MiPreferenceChangeListener changeListener : changeListeners.keySet()) {
				if (changeListener.contains(FILTER_SEARCH_FAVORITES_METADATA_NAME)) {
					return true;
				}
			}
			return false;
		}

	}

	@Override
	protected MiClientPreferenceOption<?, ?>[] getPreferenceOptions() {
		// Same three options that createFieldEditors builds editors for.
		return new MiClientPreferenceOption<?, ?>[]{DISABLE_ALL_METADATA_OPTION, DISABLE_RESTORING_WORKSPACES_OPTION, DISABLE_RESTORING_PANELS_OPTION};
	}

	@Override
	protected void createFieldEditors() {
		final Composite parent = getFieldEditorParent();
		// Editors are created before attachListeners, which looks up the disable-all editor
		// through its option and attaches nothing if that editor is not defined.
		createFieldEditor(DISABLE_ALL_METADATA_OPTION, parent);
		createFieldEditor(DISABLE_RESTORING_WORKSPACES_OPTION, parent);
		createFieldEditor(DISABLE_RESTORING_PANELS_OPTION, parent);
		// Both buttons are created before attachListeners because setControlStates, called from
		// those listeners, dereferences clearSearchFavorites.
		createClearSearchFavoritesButton(parent);
		createRevertServerDefaultsButton(parent);
		attachListeners(parent);
	}

	private void createClearSearchFavoritesButton(Composite parent) {
		clearSearchFavorites = new Button(parent, SWT.NONE);
		clearSearchFavorites.setText(McClientText.clearSearchFavorites().asString());
		// Enabled at creation only if some listener currently holds search favourites.
		clearSearchFavorites.setEnabled(McMetadataPreferenceProvider.INSTANCE.contains());
		clearSearchFavorites.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// OK/Cancel confirmation with no parent shell provider; only OK leads to clearing.
				boolean clear = McMessageDialog.showOkCancelDialog(McOpt.<IShellProvider> none(), McUITexts.clearSearchFavoritesMessage(),
					McUITexts.clearSearchFavoritesDialogTitle(),
					SWT.ICON_QUESTION);
				if (clear) {
					McMetadataPreferenceProvider.INSTANCE.clearSearchFavorites();
					// Disabled afterwards because there are no favourites left to clear.
					clearSearchFavorites.setEnabled(false);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// not needed
			}
		});
	}

	private void createRevertServerDefaultsButton(Composite parent) {
		revertServerDefaults = new Button(parent, SWT.NONE);
		revertServerDefaults.setText(McClientText.revertToServerDefaults().asString());
		revertServerDefaults.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Calls clearAll on every registered listener at once, with no confirmation
				// dialog.
				McMetadataPreferenceProvider.INSTANCE.clearAll();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// not needed
			}
		});
	}


	private void attachListeners(final Composite parent) {
		final MiOpt<McBooleanFieldEditor> disableAllMetadataEditor = DISABLE_ALL_METADATA_OPTION.getEditor();
		if (disableAllMetadataEditor.isDefined()) {
			// Re-evaluates the dependent controls each time the user toggles disable-all.
			disableAllMetadataEditor.get().getCheckbox().addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					setControlStates(disableAllMetadataEditor.get().getBooleanValue(), parent);
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					// not needed
				}
			});
			// Also re-evaluates them when the editor loads its value, so the initial state matches
			// the stored setting and not only later clicks.
			disableAllMetadataEditor.get().setLoadListener(new McBooleanFieldEditor.MiLoadListener() {
				@Override
				public void loaded() {
					setControlStates(disableAllMetadataEditor.get().getBooleanValue(), parent);
				}
			});
		}
	}

	/**
	 * Example: with true, both restoring editors and the clear button are disabled and both
	 * options are set to true. With false, both editors are enabled, the button is enabled only if
	 * contains() is true, and the restoring selections stay as they were.
	 */
	private void setControlStates(boolean disableAllValue, Composite parent) {
		DISABLE_RESTORING_WORKSPACES_OPTION.setEditorEnabled(!disableAllValue, parent);
		DISABLE_RESTORING_PANELS_OPTION.setEditorEnabled(!disableAllValue, parent);
		clearSearchFavorites.setEnabled(!disableAllValue && McMetadataPreferenceProvider.INSTANCE.contains());
		if (disableAllValue) { // reset values to true if "disable all" is checked
			DISABLE_RESTORING_WORKSPACES_OPTION.setSelection(true);
			DISABLE_RESTORING_PANELS_OPTION.setSelection(true);
		}
	}

	public static void forceDisable() {
		// Static and writes into the application store directly, so no page instance is needed.
		McClientApplication.getPreferenceStore().get().setValue(DISABLE_ALL_METADATA_NAME.asString(), true);
	}

	public static MiMetadataClientPreferenceProvider getPreferenceProvider() {
		return McMetadataPreferenceProvider.INSTANCE;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only events whose source is a boolean field editor are handled; all others are ignored.
		if (event.getSource() instanceof McBooleanFieldEditor) {
			String preferenceOptionName = ((McBooleanFieldEditor)event.getSource()).getPreferenceName();
			// The store is written only when old and new values differ, and the new value is cast
			// straight to Boolean.
			if (event.getOldValue() != event.getNewValue()) {
				getPreferenceStore().setValue(preferenceOptionName, ((Boolean)event.getNewValue()).booleanValue());
			}
		}
	}
}
