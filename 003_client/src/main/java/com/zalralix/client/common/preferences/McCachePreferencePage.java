/*
 * Lets the user switch client caching on or off, clear the caches, and see whether the disk cache
 * is healthy. Developers also get a memory-cache switch and a memory-clear button. The option
 * values, buttons, labels and colors are static, so every page instance shares them, along with
 * the static unhealthy flag. On initialize, OK and clear, the page runs the same sequence: apply
 * or read the real cache state, recompute the unhealthy flag, sync editors and buttons to the
 * caches, then repaint the labels. The labels read the unhealthy flag, so it must be updated
 * before they are repainted.
 */
package com.zalralix.client.common.preferences;

import com.zalralix.api.cache.MiCacheHandler;
import com.zalralix.api.cache.MiResourceCache;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.main.McClientMain;
import com.zalralix.util.McKey;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.caching.MiCacheControl;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class McCachePreferencePage extends McAbstractPreferencePage {

	/** The Client CacheHandler. */
	private static final MiCacheHandler clientCacheHandler = McClientMain.getInstance().getClientCacheHandler();

	// Clear cache buttons and status labels.
	private static Button clearCacheButton;
	/**
	 * Created only when isDeveloper is set, so every use of this button is guarded by the same
	 * flag.
	 */
	private static Button clearMemoryCacheButton;
	private static Label statusLabel;
	private static Label healthLabel;
	/**
	 * The id of the {@link McCachePreferencePage} extension.
	 */
	public static final String ID = "com.zalralix.client.preferences.cache"; //$NON-NLS-1$

	private static final MiKey ENABLE_CLIENT_CACHING_NAME = McKey
			.key("cache.enable_client_caching");
	private static final Boolean ENABLE_CLIENT_CACHING_DEFAULT_VALUE = true;
	private static final McBooleanListClientPreferenceOption ENABLE_CLIENT_CACHING_OPTION = McBooleanListClientPreferenceOption.withoutSetting(
			ENABLE_CLIENT_CACHING_NAME,
			ENABLE_CLIENT_CACHING_DEFAULT_VALUE,
			McClientText.preferenceEnableCachingOfWorkspacesAndLayouts());

	/**
	 * The stored value of a boolean cache preference.
	 */
	static boolean getBoolean(final String name) {
		return McPreferenceStore.getInstance().get().getBoolean(name);
	}

	/**
	 * Reads the option value rather than the cache, so it reports the user's choice even when the
	 * cache itself failed to switch.
	 */
	public static boolean isClientCachingEnabled() {
		return ENABLE_CLIENT_CACHING_OPTION.getValue();
	}

	private static final MiKey ENABLE_CLIENT_MEMORY_CACHING_NAME = McKey
			.key("cache.enable_client_memory_caching");
	private static final Boolean ENABLE_CLIENT_MEMORY_CACHING_DEFAULT_VALUE = true;
	private static final McBooleanListClientPreferenceOption ENABLE_CLIENT_MEMORY_CACHING_OPTION = McBooleanListClientPreferenceOption.withoutSetting(ENABLE_CLIENT_MEMORY_CACHING_NAME,
			ENABLE_CLIENT_MEMORY_CACHING_DEFAULT_VALUE,
			McClientText.preferenceEnableMemoryCachingOfWorkspacesAndLayouts());

	public static boolean isClientMemoryCachingEnabled() {
		// Non-developers always get true, because only developers see the memory-caching editor;
		// the stored option is consulted only for them.
		if (isDeveloper && !ENABLE_CLIENT_MEMORY_CACHING_OPTION.getValue()) return false;
		else return true;
	}

	private static final MiKey ENABLE_CLIENT_MEMORY_CACHING_STORE_NAME = McKey.key("cache.enable_client_memory_caching_store");
	private static final Boolean ENABLE_CLIENT_MEMORY_CACHING_STORE_DEFAULT_VALUE = true;
	private static final MiText ENABLE_CLEINT_MEMORY_CACHING_STORE_TITLE = McText.text("Memory Cache Store");
	private static final McBooleanListClientPreferenceOption ENABLE_CLIENT_MEMORY_CACHING_STORE_OPTION = McBooleanListClientPreferenceOption.withoutSetting(
			ENABLE_CLIENT_MEMORY_CACHING_STORE_NAME,
			ENABLE_CLIENT_MEMORY_CACHING_STORE_DEFAULT_VALUE,
			ENABLE_CLEINT_MEMORY_CACHING_STORE_TITLE);

	private static boolean isMemoryCachingStoreEnabled() {
		// Same rule as the memory option: outside developer mode the store option is ignored and
		// true is returned.
		if (isDeveloper && !ENABLE_CLIENT_MEMORY_CACHING_STORE_OPTION.getValue()) return false;
		else return true;
	}

	private static final MiKey CLIENT_CACHING_UNHEALTHY_NAME = McKey.key("cache.client_caching_unhealthy");
	private static final Boolean CLIENT_CACHING_UNHEALTHY_DEFAULT_VALUE = false;
	private static final MiText CLIENT_CACHING_UNHEALTY_TITLE = McText.text("Disk Cache Unhealty");
	private static final McBooleanListClientPreferenceOption CLIENT_CACHING_UNHEALTHY_OPTION = McBooleanListClientPreferenceOption.withoutSetting(
			CLIENT_CACHING_UNHEALTHY_NAME,
			CLIENT_CACHING_UNHEALTHY_DEFAULT_VALUE,
			CLIENT_CACHING_UNHEALTY_TITLE);

	/**
	 * System colors used for the status labels.
	 */
	private static Color red, black, magenta;

	/** Perform developer related stuff if this is the case. */
	private static final boolean isDeveloper = McClientMain.getInstance().getClientConfig().isDeveloper();

	public McCachePreferencePage() {
		super(1);
	}

	@Override
	protected MiClientPreferenceOption<?, ?>[] getPreferenceOptions() {
		// The unhealthy flag is listed with the editable options even though this page never
		// creates an editor for it.
		return new MiClientPreferenceOption<?, ?>[] {
				ENABLE_CLIENT_CACHING_OPTION,
				ENABLE_CLIENT_MEMORY_CACHING_OPTION,
				ENABLE_CLIENT_MEMORY_CACHING_STORE_OPTION,
				CLIENT_CACHING_UNHEALTHY_OPTION };
	}

	@Override
	protected void createFieldEditors() {
		Composite parent = getFieldEditorParent();
		// Order matters: the editors, then the buttons, then the labels, because later updates
		// read the static buttons and labels.
		createFieldEditors(parent);
		createClearCacheButtons(parent);
		createStatusLabel(parent);
	}

	/**
	 * Create the caching field editors.
	 *
	 * @param parent the parent widget.
	 */
	private void createFieldEditors(final Composite parent) {
		createFieldEditor(ENABLE_CLIENT_CACHING_OPTION, parent);
		if (isDeveloper) {
			// Developers see the memory option. Its current value is overwritten with the
			// memory-store check, so the editor starts from that state.
			createFieldEditor(ENABLE_CLIENT_MEMORY_CACHING_OPTION, parent);
			ENABLE_CLIENT_MEMORY_CACHING_OPTION.setBoolean(isMemoryCachingStoreEnabled());
		}
	}

	/**
	 * Create the clear cache button.
	 *
	 * @param parent the parent widget.
	 */
	private void createClearCacheButtons(final Composite parent) {
		clearCacheButton = new Button(parent, SWT.PUSH);
		clearCacheButton.setText(McClientText.preferenceClearCacheButtonText().asString());
		clearCacheButton.setEnabled(true);

		// Add selection listener to clear button.
		clearCacheButton.addSelectionListener(new SelectionListener() {
			/** {@inheritDoc} */
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Invalidates everything the handler owns. Passing true marks the cache unhealthy
				// if it is enabled but still not empty afterwards.
				clientCacheHandler.invalidate();
				updateUnhealthyFromCaches(true);
				enableDisableButtonsFromCaches();
				updateTextsFromCaches();
			}

			/** {@inheritDoc} */
			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
				widgetSelected(e);
			}
		});
		if (isDeveloper) {
			clearMemoryCacheButton = new Button(parent, SWT.PUSH);
			clearMemoryCacheButton.setText(McClientText.preferenceClearMemoryCacheButtonText().asString());
			clearMemoryCacheButton.setEnabled(true);
			clearMemoryCacheButton.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					// Only the embedded cache is invalidated, and only if one is defined. False is
					// passed because the disk cache is not expected to be empty.
					MiResourceCache cache = clientCacheHandler.getResourceCache();
					MiOpt<MiCacheControl> memoryCache = cache.getEmbeddedCache();
					if (memoryCache.isDefined()) memoryCache.get().invalidate();
					updateUnhealthyFromCaches(false);
					enableDisableButtonsFromCaches();
					updateTextsFromCaches();
				}

				@Override
				public void widgetDefaultSelected(final SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}
	}

	/**
	 * Create the status warning label.
	 *
	 * @param parent the parent widget.
	 */
	private void createStatusLabel(final Composite parent) {
		statusLabel = new Label(parent, SWT.NONE);
		healthLabel = new Label(parent, SWT.NONE);
		// System colors come from the Display and are not disposed here; they are cached in static
		// fields for the label updates.
		red = healthLabel.getDisplay().getSystemColor(
				SWT.COLOR_RED);
		magenta = healthLabel.getDisplay().getSystemColor(
				SWT.COLOR_DARK_MAGENTA);
		black = healthLabel.getDisplay().getSystemColor(
				SWT.COLOR_BLACK);
	}

	/**
	 * Get the value of the Unhealthy Cache stored preference. This will return
	 * true if the caches need to be cleared by user action. The
	 * {@link #getClientCachingUnhealthyAndClear()} method can be used to read
	 * while resetting the Unhealthy setting.
	 *
	 * @return true if the Unhealthy Setting.
	 */
	public static boolean isClientCachingUnhealthy() {
		return CLIENT_CACHING_UNHEALTHY_OPTION.getValue();
	}

	/**
	 * The finally block runs after the return value is read, so a caller gets the old flag while
	 * it is reset to false and saved.
	 */
	public static boolean getClientCachingUnhealthyAndClear() {
		try {
			return CLIENT_CACHING_UNHEALTHY_OPTION.getValue();
		} finally {
			CLIENT_CACHING_UNHEALTHY_OPTION.setBoolean(false);
			save();
		}
	}

	// Use the caches themselves to determine health
	private void updateUnhealthyFromCaches(final boolean cacheJustCleared) {
		// Unhealthy when the resource cache's actual enabled state disagrees with the option, e.g.
		// option true but cache disabled. It is also unhealthy when a clear was just requested and
		// the cache still holds entries.
		boolean clientCacheUnhealthy = clientCacheHandler.getResourceCache().isEnabled() != ENABLE_CLIENT_CACHING_OPTION.getValue()
				|| (cacheJustCleared && !clientCacheHandler.getResourceCache().isEmpty());
		CLIENT_CACHING_UNHEALTHY_OPTION.setBoolean(clientCacheUnhealthy);
	}

	private void updateTextsFromCaches() {
		// Unhealthy with the handler enabled gives red, unhealthy with it disabled gives dark
		// magenta, and healthy gives black.
		statusLabel.setForeground(
				isClientCachingUnhealthy() ?
						clientCacheHandler.isEnabled() ?
								red :
								magenta :
						black);
		healthLabel.setForeground(
				isClientCachingUnhealthy() ?
						red :
						black);
		statusLabel.setText(clientCacheHandler.isEnabled() ?
				McClientText.preferenceCacheEnabledStatusText().asString() :
				McClientText.preferenceCacheDisabledStatusText().asString());
		healthLabel.setText(
				isClientCachingUnhealthy() ?
						McClientText.preferenceCacheClearErrorText().asString()
						:
						"");

		// Relayout is needed because the health text switches between an error message and an
		// empty string, changing label sizes.
		getFieldEditorParent().layout();
	}

	/**
	 * Sets the enable/disable state of the field editor values based on other
	 * values.
	 */
	private void enableDisableValues() {
		// Reads the overall client caching option; the memory editor follows it only in developer
		// mode.
		boolean isClientMemoryCacheEnabled = ENABLE_CLIENT_CACHING_OPTION.getValue();
		ENABLE_CLIENT_CACHING_OPTION.setEditorEnabled(true, getFieldEditorParent());
		if (isDeveloper) {
			// While caching is on, the memory editor is usable only if an embedded cache exists.
			// When caching is off, the memory value is forced to false and its editor is locked.
			if (isClientMemoryCacheEnabled) ENABLE_CLIENT_MEMORY_CACHING_OPTION.setEditorEnabled(clientCacheHandler.getResourceCache().getEmbeddedCache().isDefined(), getFieldEditorParent());
			else {
				ENABLE_CLIENT_MEMORY_CACHING_OPTION.setBoolean(false);
				ENABLE_CLIENT_MEMORY_CACHING_OPTION.setEditorEnabled(false, getFieldEditorParent());
			}
		}
	}

	/**
	 * Sets the enable/disable state of buttons based on caches only.
	 */
	private void enableDisableButtonsFromCaches() {
		// Enabled when the cache is enabled and either holds entries or is flagged unhealthy.
		// Example: enabled, empty and healthy gives disabled; enabled, empty and unhealthy gives
		// enabled.
		clearCacheButton.setEnabled(clientCacheHandler.getResourceCache().isEnabled()
				&& !(clientCacheHandler.getResourceCache().isEmpty() && !isClientCachingUnhealthy()));
		if (isDeveloper) {
			if (clientCacheHandler.getResourceCache().isEnabled()) {
				MiOpt<MiCacheControl> embeddedCache = clientCacheHandler.getResourceCache().getEmbeddedCache();
				// With no embedded cache, mapElse yields false, so the button stays disabled.
				clearMemoryCacheButton.setEnabled(embeddedCache.mapElse(
						c -> c.isEnabled() && !c.isEmpty(),
						false));
			}
			else clearMemoryCacheButton.setEnabled(false);
		}
	}

	/**
	 * Sets the enable/disable state of the field editor values and the buttons
	 * based on the state of the caches.
	 */
	private void enableDisableValuesAndButtonsFromCaches() {
		// Unlike enableDisableValues, this reads the real cache state and writes it back into the
		// option, so the editors show what actually took effect.
		boolean isClientCacheEnabled = clientCacheHandler.getResourceCache().isEnabled();
		ENABLE_CLIENT_CACHING_OPTION.setEditorEnabled(true, getFieldEditorParent());
		ENABLE_CLIENT_CACHING_OPTION.setBoolean(isClientCacheEnabled);
		clearCacheButton.setEnabled(clientCacheHandler.getResourceCache().isEnabled()
				&& !(clientCacheHandler.getResourceCache().isEmpty() && !isClientCachingUnhealthy()));
		if (isDeveloper) {
			if (isClientCacheEnabled) {
				MiOpt<MiCacheControl> embeddedCache = clientCacheHandler.getResourceCache().getEmbeddedCache();
				// The memory editor and value mirror the embedded cache. If there is none, the
				// editor is disabled and the value becomes false.
				ENABLE_CLIENT_MEMORY_CACHING_OPTION.setEditorEnabled(embeddedCache.isDefined(), getFieldEditorParent());
				ENABLE_CLIENT_MEMORY_CACHING_OPTION.setBoolean(embeddedCache.mapElse(
						c -> c.isEnabled(),
						false));
				clearMemoryCacheButton.setEnabled(embeddedCache.mapElse(
						c -> c.isEnabled() && !c.isEmpty(),
						false));
			}
			else {
				ENABLE_CLIENT_MEMORY_CACHING_OPTION.setEditorEnabled(false, getFieldEditorParent());
				ENABLE_CLIENT_MEMORY_CACHING_OPTION.setBoolean(false);
				clearMemoryCacheButton.setEnabled(false);
			}
		}
	}

	/**
	 * Sets the enable/disable state of the caches based on the values.
	 */
	private void enableDisableCachesFromValues() {
		// The handler follows the main option first. The embedded cache is then switched only if
		// it exists.
		boolean isClientCacheEnabled = ENABLE_CLIENT_CACHING_OPTION.getValue();
		if (isClientCacheEnabled) clientCacheHandler.enable();
		else clientCacheHandler.disable();
		MiOpt<MiCacheControl> embeddedCache = clientCacheHandler.getResourceCache().getEmbeddedCache();
		if (embeddedCache.isDefined()) {
			if (isDeveloper) {
				// Developers need both options on to enable the memory cache. Non-developers get
				// the embedded cache tied to the main option.
				if (isClientCacheEnabled) {
					boolean isClientMemoryCacheEnabled = ENABLE_CLIENT_MEMORY_CACHING_OPTION.getValue();
					if (isClientMemoryCacheEnabled) embeddedCache.get().enable();
					else embeddedCache.get().disable();
				}
				else {
					embeddedCache.get().disable();
				}
			}
			else {
				if (isClientCacheEnabled) embeddedCache.get().enable();
				else embeddedCache.get().disable();
			}
		}

	}

	/**
	 * Handle OK button pressed.
	 */
	@Override
	public boolean doPerformOk() {
		// The super call stores the editor values first; only then are they applied to the caches
		// and read back, so the reported state is the real one.
		boolean doPerformOkResult = super.doPerformOk();
		enableDisableCachesFromValues();
		updateUnhealthyFromCaches(false);
		enableDisableValuesAndButtonsFromCaches();
		updateTextsFromCaches();
		return doPerformOkResult;
	}

	/**
	 * Handle a change in a property value, also when notifying about field
	 * editor state changes.
	 *
	 * @param event the event that changed the property.
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		if (event.getSource() instanceof McBooleanFieldEditor) {
			String preferenceOptionName = ((McBooleanFieldEditor) event.getSource()).getPreferenceName();
			// Pushes each boolean change straight into the page's preference store instead of
			// waiting for OK. The new value is assumed to be a Boolean.
			if (event.getOldValue() != event.getNewValue()) {
				getPreferenceStore().setValue(preferenceOptionName, ((Boolean) event.getNewValue()).booleanValue());
			}
		}
		// Runs for every property event, including ones not from a boolean editor, so dependent
		// editors stay in step.
		enableDisableValues();
	}

	/**
	 * Initializes the UI from the preference store and cache statuses.
	 */
	@Override
	protected void initialize() {
		super.initialize();
		// JFace runs createFieldEditors before initialize, so the buttons and labels already exist
		// here. The unhealthy flag is recomputed without assuming a clear happened.
		updateUnhealthyFromCaches(false);
		enableDisableValuesAndButtonsFromCaches();
		updateTextsFromCaches();
	}

	@Override
	protected void performDefaults() {
		// The unhealthy flag is not reset to its default here; only the three user-facing options
		// are.
		performDefault(ENABLE_CLIENT_CACHING_OPTION);
		performDefault(ENABLE_CLIENT_MEMORY_CACHING_OPTION);
		performDefault(ENABLE_CLIENT_MEMORY_CACHING_STORE_OPTION);
		enableDisableValues();
	}
}
