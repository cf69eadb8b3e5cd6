/*
 * Wraps the client's one persistent preference store, which it takes from McPreferenceStoreFactory
 * and seeds with default values when first created. Callers read and write through get() and
 * persist with save or trySave. Groups of changes are bracketed with fireBatchUpdateStart and
 * fireBatchUpdateEnd. These toggle a flag and announce it as an in_batch_update property change on
 * that same store, where any of its listeners receive it.
 */
package com.zalralix.client.common.preferences;

import com.zalralix.client.layer.gui.theme.McClientThemeManager;
import com.zalralix.util.MiKey;
import com.zalralix.util.configuration.McSystemPropertyGetters;

import java.io.IOException;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//***************************************************************************************************************************************
//* Class
//***************************************************************************************************************************************

public final class McPreferenceStore {

	private final static Logger logger = LoggerFactory.getLogger(McPreferenceStore.class);
	/**
	 * Created lazily on the first getInstance call and reused for every call after that.
	 */
	private static McPreferenceStore INSTANCE; // Singleton

	//***************************************************************************************************************************************
	//* Fields
	//***************************************************************************************************************************************

	private final IPersistentPreferenceStore preferenceStore;
	private boolean inBatchUpdate = false;
	/**
	 * Read once, when the instance is built, through the system-property getter called with 0,
	 * Integer.MAX_VALUE and 10; it is exposed only through getDefaultMinuteThreshold.
	 */
	private final int minuteThreshold = McSystemPropertyGetters.getSystemProperty("client.preferences.general", "minute-threshold", 0, Integer.MAX_VALUE, 10,
		logger);

	/**
	 * Property name of the batch events, whose old and new values are the flag before and after
	 * the call.
	 */
	public final static String IN_BATCH_UPDATE = "in_batch_update";

	//***************************************************************************************************************************************
	//* Constructors
	//***************************************************************************************************************************************

	public static McPreferenceStore getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new McPreferenceStore();
		}
		return INSTANCE;
	}

	private McPreferenceStore() {
		// Assigned first because initializeDefaultPreferences writes defaults into this store and
		// hands it to the theme manager.
		preferenceStore = McPreferenceStoreFactory.get();
		initializeDefaultPreferences();
	}

	public IPreferenceStore get() {
		return preferenceStore;
	}

	public boolean trySave() {
		try {
			save();
		} catch (final IOException e) {
			if (logger.isErrorEnabled()) {
				logger.error("Unable to save preferences : " + e.getLocalizedMessage(), e);
			}
			// A save failure is logged and reported as false instead of letting the IOException
			// from save propagate.
			return false;
		}
		return true;
	}

	public void save() throws IOException {
		preferenceStore.save();
	}

	//***************************************************************************************************************************************
	//* Private
	//***************************************************************************************************************************************

	private void initializeDefaultPreferences() {
		// Schemes are initialized before the default name is looked up; the animation default is
		// set only if that name is defined.
		McAnimationPreferencePage.initializeAnimationSchemes();
		final MiKey defaultScheme = McAnimationPreferencePage.getDefaultAnimationSchemeName();
		if (defaultScheme.isDefined()) {
			preferenceStore.setDefault("animation_scheme", defaultScheme.asCanonical());
		}
		// Both request delays default to 700; the two marking flags default to false.
		preferenceStore.setDefault("prefs_default_search_request_delay", 700);
		preferenceStore.setDefault("prefs_default_navigate_request_delay", 700);
		preferenceStore.setDefault("mark_all_outdated_panes", false);
		preferenceStore.setDefault("mark_all_text_locale", false);
		// Runs last, so the theme manager receives a store that already carries these defaults.
		McClientThemeManager.getClientInstance().usePreferences(preferenceStore);
	}

	//***************************************************************************************************************************************
	//* Package protected
	//***************************************************************************************************************************************

	int getDefaultMinuteThreshold() {
		return minuteThreshold;
	}

	public void fireBatchUpdateStart() {
		// The previous value is captured so the event carries it; calling start twice fires an
		// event whose old and new values are both true.
		final boolean oldInBatchUpdate = inBatchUpdate;
		inBatchUpdate = true;
		preferenceStore.firePropertyChangeEvent(IN_BATCH_UPDATE, oldInBatchUpdate, inBatchUpdate);
	}

	public void fireBatchUpdateEnd() {
		// Clears the flag and fires the matching event, even when no batch was started.
		final boolean oldInBatchUpdate = inBatchUpdate;
		inBatchUpdate = false;
		preferenceStore.firePropertyChangeEvent(IN_BATCH_UPDATE, oldInBatchUpdate, inBatchUpdate);
	}

	public boolean isInBatchUpdate() {
		return inBatchUpdate;
	}

}
