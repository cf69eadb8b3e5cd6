/*
 * Keeps the client's regional date, time and number settings in step with the format preferences,
 * and passes those changes on to its own listeners. A single lazily created instance registers
 * itself on the application preference store when it is built. Each change to a format key
 * rewrites the regional settings from the preference page, reinitializes the value formatters and
 * forwards the event to registered listeners. It then refreshes the analyzer preferences, unless a
 * batch update is running, in which case the refresh waits for the batch-end event. Listener
 * bookkeeping and event handling share one private lock, so adds, removes and notifications do not
 * interleave.
 */
package com.zalralix.client.layer.gui.format;

import com.zalralix.api.lib.analyzer.McAnalyzerUtil;
import com.zalralix.client.McClientApplication;
import com.zalralix.client.common.preferences.McFormatsPreferencePage;
import com.zalralix.client.common.preferences.McPreferenceStore;
import com.zalralix.lib.client.eclipse.core.regionalsettings.McClientRegionalSettingsFactory;
import com.zalralix.ui.formats.MiClientFormats;
import com.zalralix.widgets.formatters.McValueFormatterFactory;

import org.eclipse.core.commands.common.EventManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McClientFormats extends EventManager implements MiClientFormats, IPropertyChangeListener {

	private static final Logger log = LoggerFactory.getLogger(McClientFormats.class);

	private final IPreferenceStore preferenceStore;

	/**
	 * Java class initialization is thread-safe, so concurrent first calls to getInstance still see
	 * exactly one instance.
	 */
	private static class McInstanceHolder {
		private static McClientFormats INSTANCE = new McClientFormats(); // lazily created on first access of the holder
	}

	/**
	 * A private monitor guards the listener list and event handling, so outside code that locks on
	 * the instance cannot block them.
	 */
	private final Object selfLock = new Object();

	public static McClientFormats getInstance() {
		return McInstanceHolder.INSTANCE;
	}

	private McClientFormats() {
		this.preferenceStore = McClientApplication.getPreferenceStore().get();
		// From here on the instance receives every change in the store until dispose detaches it.
		this.preferenceStore.addPropertyChangeListener(this);
		if (log.isDebugEnabled()) {
			log.debug("Client formats created...");
		}
	}

	public void addPropertyChangeListener(final IPropertyChangeListener listener) {
		synchronized (this.selfLock) {
			this.addListenerObject(listener);
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder("Listener added, number of listeners: ").append(this.getListeners().length).toString());
			}
		}
	}

	public void removePropertyChangeListener(final IPropertyChangeListener listener) {
		synchronized (this.selfLock) {
			this.removeListenerObject(listener);
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder("Listener removed, number of listeners: ").append(this.getListeners().length).toString());
			}
		}
	}

	/**
	 * Only the preference-store registration is removed; listeners added through
	 * addPropertyChangeListener stay in the list.
	 */
	public void dispose() {
		synchronized (this.selfLock) {
			this.preferenceStore.removePropertyChangeListener(this);
			if (log.isDebugEnabled()) {
				log.debug("Client formats disposed...");
			}
		}
	}

	@Override
	public void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
		synchronized (this.selfLock) {
			// Only these eight keys count as format changes; any other key skips the whole refresh
			// below.
			if (propertyChangeEvent.getProperty().equals(McFormatsPreferencePage.USE_OS_SETTINGS_NAME.asString()) ||
				propertyChangeEvent.getProperty().equals(McFormatsPreferencePage.DATE_FORMAT_NAME.asString()) ||
				propertyChangeEvent.getProperty().equals(McFormatsPreferencePage.TIME_FORMAT_NAME.asString()) ||
				propertyChangeEvent.getProperty().equals(McFormatsPreferencePage.DECIMAL_SYMBOL_NAME.asString()) ||
				propertyChangeEvent.getProperty().equals(McFormatsPreferencePage.THOUSAND_SEPARATOR_NAME.asString()) ||
				propertyChangeEvent.getProperty().equals(McFormatsPreferencePage.NUMBER_OF_DECIMALS_NAME.asString()) ||
				propertyChangeEvent.getProperty().equals(McFormatsPreferencePage.MINUTES_THRESHOLD_NAME.asString()) ||
				propertyChangeEvent.getProperty().equals(McFormatsPreferencePage.CURRENCY_UNIT_POSITION_NAME.asString())) {
				// All five regional values are reloaded from the preference page, not just the
				// changed one, so a change to any single key refreshes the full set.
				McClientRegionalSettingsFactory.getInstance().getRegionalSettings()
					.setShortDateFormat(McFormatsPreferencePage.getDateFormat());
				McClientRegionalSettingsFactory.getInstance().getRegionalSettings()
					.setShortTimeFormat(McFormatsPreferencePage.getTimeFormat());
				McClientRegionalSettingsFactory.getInstance().getRegionalSettings().setDecimalSeparator(
					McFormatsPreferencePage.getDecimalSymbol());
				McClientRegionalSettingsFactory.getInstance().getRegionalSettings().setThousandSeparator(
					McFormatsPreferencePage.getThousandSeparator());
				McClientRegionalSettingsFactory.getInstance().getRegionalSettings().setNumberOfDecimals(
					McFormatsPreferencePage.getNumberOfDecimals());
				// The formatters are rebuilt after the regional settings have been written.
				McValueFormatterFactory.initialize(McFormatsPreferencePage.getFormatterParameters());

				// Listeners run only after the settings and formatters are updated, so they read
				// the new values; each one receives the original event object.
				for (final Object listener : this.getListeners()) {
					((IPropertyChangeListener) listener).propertyChange(propertyChangeEvent);
				}
				// While a batch update is running, the analyzer refresh is skipped here and runs
				// once when the batch ends.
				if (!McPreferenceStore.getInstance().isInBatchUpdate()) {
					McAnalyzerUtil.updateAnalyzerPreferences();
				}
				if (log.isDebugEnabled()) {
					log.debug(new StringBuilder("Client formats changed, property change event: ").append(propertyChangeEvent).toString());
				}
			}

			if (propertyChangeEvent.getProperty().equals("in_batch_update")) {
				// The comparison uses ==, so it matches only the canonical Boolean.FALSE instance,
				// which is what autoboxing false produces; that value marks the end of the batch.
				if (propertyChangeEvent.getNewValue() == Boolean.FALSE) {
					McAnalyzerUtil.updateAnalyzerPreferences();
				}
			}
		}
	}
}
