/*
 * Builds tab, menu or widget theme objects from a client MiTheme on request. For each color
 * constant of the target type, it looks up a color definition by a dotted key and copies the RGB
 * value only when both the definition and its value exist. The menu theme also gets toggle values
 * from the client theme manager. The widget theme prefers manager-level color definitions over the
 * theme's own, and also receives ratio and string data with fallback values.
 */
package com.zalralix.client.layer.gui.theme;

import com.zalralix.ui.theme.MiMenuTheme;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.tabs.theme.McTabsTheme;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;
import com.zalralix.widgets.ui.theme.McWidgetsTheme;
import com.zalralix.widgets.ui.theme.MiWidgetsTheme;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.swt.graphics.RGB;

public class McThemesAdapterFactory implements IAdapterFactory {
	/**
	 * Returned as a copy, so changing the returned array leaves this one intact.
	 */
	private static final Class[] TYPES = { MiTabsTheme.class, MiMenuTheme.class };

	@Override
	public Object getAdapter(final Object adaptableObject, final @SuppressWarnings("rawtypes") Class adapterType) {

		// Any other adaptable, or an adapter type not handled below, gets null.
		if (adaptableObject instanceof MiTheme) {
			final MiTheme clientTheme = (MiTheme)adaptableObject;
			if (adapterType == MiTabsTheme.class) {
				final MiTabsTheme theme = new McTabsTheme(clientTheme.getId());
				final String pluginId = clientTheme.getPluginId();
				final String themeId = clientTheme.getId();
				for (final MiTabsTheme.MeColor color : MiTabsTheme.MeColor.values()) {
					final String id = color.getId();
					// The key joins plugin id, theme id and color id with dots, so p, dark and bg
					// give p.dark.bg. A missing definition or value leaves that color unset.
					final MiOpt<McColorDefinition> colorDef = clientTheme.find(pluginId + "." + themeId + "." + id);
					if (colorDef.isDefined()) {
						final McColorDefinition def = colorDef.get();
						final MiOpt<RGB> value = def.getValue();
						if (value.isDefined()) {
							theme.setColor(id, value.get());
						}
					}
				}
				return theme;
			} else if (adapterType == MiMenuTheme.class) {
				final MiMenuTheme menuTheme = new McMenuTheme();
				final String pluginId = clientTheme.getPluginId();
				final String themeId = clientTheme.getId();
				menuTheme.setPluginId(pluginId);
				menuTheme.setThemeId(themeId);
				for (final MiMenuTheme.MeToggle meProperty : MiMenuTheme.MeToggle.values()) {
					final String id = meProperty.getId();
					// Toggle values are looked up by toggle id alone, without this theme's id.
					final boolean toggleValue = McClientThemeManager.getInstance().getToggleValue(id);
					menuTheme.setValue(id, toggleValue);
				}

				for (final MiMenuTheme.MeColor color : MiMenuTheme.MeColor.values()) {
					final String id = color.getId();
					final MiOpt<McColorDefinition> colorDef = clientTheme.find(pluginId + "." + themeId + "." + id);
					if (colorDef.isDefined()) {
						final McColorDefinition def = colorDef.get();
						final MiOpt<RGB> value = def.getValue();
						if (value.isDefined()) {
							menuTheme.setColor(id, value.get());
						}
					}
				}
				return menuTheme;
			} else if (adapterType == MiWidgetsTheme.class) {
				final McClientThemeManager manager = McClientThemeManager.getClientInstance();
				final MiWidgetsTheme theme = new McWidgetsTheme();
				final String pluginId = clientTheme.getPluginId();
				for (final MiWidgetsTheme.MeColor color : MiWidgetsTheme.MeColor.values()) {
					final String id = color.getId();
					// The manager key is plugin id and color id only. The theme's own definition
					// is tried only when the manager has none; a manager definition without a
					// value leaves the color unset, with no fallback.
					final MiOpt<McColorDefinition> colorDef = manager.find(pluginId + "." + id);
					if (colorDef.isDefined()) {
						final McColorDefinition def = colorDef.get();
						final MiOpt<RGB> value = def.getValue();
						if (value.isDefined()) {
							theme.setColor(id, value.get());
						}
					} else {
						final MiOpt<McColorDefinition> themeColorDef = clientTheme.find(pluginId + "." + clientTheme.getId() + "." + id);
						if (themeColorDef.isDefined()) {
							final McColorDefinition def = themeColorDef.get();
							final MiOpt<RGB> value = def.getValue();
							if (value.isDefined()) {
								theme.setColor(id, value.get());
							}
						}
					}
				}

				for (final MiWidgetsTheme.MeRatio ratio : MiWidgetsTheme.MeRatio.values()) {
					final MiOpt<Double> doubleOpt = manager.findDouble(pluginId + "." + ratio.getId());
					// A missing ratio becomes 0.0, and a missing string below becomes an empty
					// string, so every enum entry gets a value.
					theme.setData(ratio.getId(), doubleOpt.getElse(0.0));
				}

				for (final MiWidgetsTheme.MeString str : MiWidgetsTheme.MeString.values()) {
					final MiOpt<String> stringOpt = manager.findString(pluginId + "." + str.getId());
					theme.setString(str.getId(), stringOpt.getElse(""));
				}
				return theme;

			}
		}
		return null;
	}

	@Override
	public Class[] getAdapterList() {
		return TYPES.clone();
	}
}
