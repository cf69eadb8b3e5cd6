/*
 * Turns a widgets theme or a tabs theme manager into a JFace property-change listener that relays
 * preference events to it. Each event's property name is first mapped by McColorUtil.getProperty
 * using the client plugin id and the id of the theme active in McClientThemeManager. That theme is
 * looked up anew on every event, so the mapping follows theme switches made after the listener
 * exists. A widgets theme gets mapped events under the new name, and unmapped ones are checked
 * against a fixed set of format preference keys. A tabs theme manager gets only names that resolve
 * to a tabs color, with the values converted to RGB.
 */
package com.zalralix.client.layer.gui.theme;

import com.zalralix.client.common.preferences.McFormatsPreferencePage;
import com.zalralix.eclipse.core.regionalsettings.McRegionalSettingsFactory;
import com.zalralix.ui.style.McColorUtil;
import com.zalralix.widgets.formatters.McValueFormatterFactory;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;
import com.zalralix.widgets.tabs.theme.MiTabsThemeManager;
import com.zalralix.widgets.ui.theme.MiWidgetsTheme;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class McPropertyListenerAdapterFactory implements IAdapterFactory {

	private static final Class[] TYPES = { MiWidgetsTheme.class, };

	/**
	 * Returns an IPropertyChangeListener for a MiWidgetsTheme or a MiTabsThemeManager, which forwards
	 * theme property changes (and format preference changes) to the adapted object.
	 */
	@Override
	public Object getAdapter(final Object adaptableObject, @SuppressWarnings("rawtypes") final Class adapterType) {
		// Only listener requests are served; any other adapter type, or an object of neither kind,
		// yields null.
		if (adapterType == IPropertyChangeListener.class) {
			if (adaptableObject instanceof MiWidgetsTheme) {
				final MiWidgetsTheme theme = (MiWidgetsTheme)adaptableObject;
				final IPropertyChangeListener listener = new IPropertyChangeListener() {
					@Override
					public void propertyChange(final PropertyChangeEvent event) {
						final String property = McColorUtil.getProperty(event.getProperty(), "com.zalralix.client", McClientThemeManager.getInstance().getCurrentTheme().getId());
						if (property != null) {
							// PropertyChangeEvent has no setter for its property name, so a copy
							// is built with the mapped name and the original source and values.
							final PropertyChangeEvent e = new PropertyChangeEvent(event.getSource(), property, event.getOldValue(), event.getNewValue());
							theme.propertyChange(e);
						} else {
							// An event whose name has no theme mapping may still be a format
							// preference.
							updateFormats(theme, event);
						}

					}
				};
				return listener;
			} else if (adaptableObject instanceof MiTabsThemeManager) {
				final MiTabsThemeManager mngr = (MiTabsThemeManager)adaptableObject;
				final IPropertyChangeListener listener = new IPropertyChangeListener() {
					@Override
					public void propertyChange(final org.eclipse.jface.util.PropertyChangeEvent event) {
						final String property = McColorUtil.getProperty(event.getProperty(), "com.zalralix.client", McClientThemeManager.getInstance().getCurrentTheme().getId());
						// Names that do not resolve to a tabs color constant are dropped without
						// notice.
						final MiTabsTheme.MeColor meColor = MiTabsTheme.MeColor.get(property);
						if (meColor != null) {
							mngr.propertyChange(property, McColorUtil.asRGB(event.getOldValue()), McColorUtil.asRGB(event.getNewValue()));
						}
					};
				};
				return listener;
			}
		}
		return null;
	}

	/**
	 * Any listed key reloads every regional setting from McFormatsPreferencePage, not only the
	 * changed one. The formatters are reinitialized before the theme hears of the event, so the
	 * theme already sees the new formats, and the event is passed on with its original name; other
	 * keys are ignored.
	 */
	private void updateFormats(final MiWidgetsTheme theme, final PropertyChangeEvent event) {
		if (event.getProperty().equals("prefs_use_OS")
			|| event.getProperty().equals("prefs_date_format")
			|| event.getProperty().equals("prefs_time_format")
			|| event.getProperty().equals("prefs_decimal_symbol")
			|| event.getProperty().equals("prefs_thousand_separator")
			|| event.getProperty().equals("prefs_no_of_decimals")
			|| event.getProperty().equals("prefs_minutes_threshold")
			|| event.getProperty().equals("prefs_default_unit_position_currency")) {
			McRegionalSettingsFactory.getRegionalSettings().setShortDateFormat(McFormatsPreferencePage.getDateFormat());
			McRegionalSettingsFactory.getRegionalSettings().setShortTimeFormat(McFormatsPreferencePage.getTimeFormat());
			McRegionalSettingsFactory.getRegionalSettings().setDecimalSeparator(McFormatsPreferencePage.getDecimalSymbol());
			McRegionalSettingsFactory.getRegionalSettings().setThousandSeparator(McFormatsPreferencePage.getThousandSeparator());
			McRegionalSettingsFactory.getRegionalSettings().setNumberOfDecimals(McFormatsPreferencePage.getNumberOfDecimals());
			McValueFormatterFactory.initialize(McFormatsPreferencePage.getFormatterParameters());
			theme.propertyChange(event);
		}

	}

	@Override
	public Class[] getAdapterList() {
		return TYPES;
	}
}
