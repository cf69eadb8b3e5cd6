/*
 * Describes one theme color: its identity (plugin, optional theme, raw id), a label, a category, a
 * visibility flag and an optional color factory. Its value is kept either as an unparsed string or
 * as an already parsed RGB. getValue parses the string lazily and caches the result; setting a
 * string clears the cache, while setting an RGB fills it directly. defaultsTo names another color
 * that a holder falls back to when this one has no value.
 */
package com.zalralix.client.layer.gui.theme;

import com.zalralix.ui.style.McColorUtil;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import org.eclipse.jface.resource.DataFormatException;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.themes.ColorUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McColorDefinition {
	private static final Logger log = LoggerFactory.getLogger(McColorDefinition.class);

	private static final String DOT = ".";
	private static final RGB DEFAULT_COLOR_VALUE = new RGB(0, 0, 0);

	private final String pluginId;
	private String themeId;
	private final String id;
	private final String label;
	private String value;
	/**
	 * Stored already qualified with the plugin id by setDefaultsTo.
	 */
	private MiOpt<String> defaultsTo = McOpt.none();
	/**
	 * Cache for getValue; none means the value is not parsed yet or there is nothing to parse.
	 */
	private MiOpt<RGB> parsedValue = McOpt.none();
	private MiColorFactory factory;
	private boolean visible;
	private String category;

	public McColorDefinition(String id, String label, String pluginId) {
		this.id = id;
		this.label = label;
		this.pluginId = pluginId;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	public void setValue(String value) {
		this.value = value;
		// Clearing the cache makes the next getValue parse the new string.
		parsedValue = McOpt.none();
	}

	public void setValue(Object newValue) {
		// Drops the string first, so the stored value comes only from the converted object.
		this.value = null;
		setValue(McColorUtil.asRGB(newValue));
	}

	public void setDefaultsTo(String defaultsTo) {
		if (defaultsTo != null) {
			// A null argument leaves any earlier target unchanged; otherwise "base" with pluginId
			// "p" becomes "p.base".
			this.defaultsTo = McOpt.opt(pluginId + DOT + defaultsTo);
		}
	}

	public String getId() {
		// Joins whichever parts are present with dots; for example, pluginId "p", no theme and id
		// "c" give "p.c". Because the theme id can change, set it before the definition is added
		// to a holder, which keys by this value.
		StringBuilder sb = new StringBuilder();
		if (pluginId != null) {
			sb.append(pluginId);
			sb.append(DOT);
		}
		if (themeId != null) {
			sb.append(themeId);
			sb.append(DOT);
		}
		if (id != null) {
			sb.append(id);
		}
		return sb.toString();
	}

	public String getRawId() {
		return id;
	}

	public String getPluginId() {
		return pluginId;
	}

	public String getThemeId() {
		return themeId;
	}

	/**
	 * Returns the color value
	 * @return the RGB
	 */
	public MiOpt<RGB> getValue() {
		// Parsing is attempted only while the cache is empty; a null string leaves it empty, so
		// the result stays none.
		if (!parsedValue.isDefined()) {
			// Lazily parse the color value
			try {
				if (value != null) {
					parsedValue = McOpt.opt(ColorUtil.getColorValue(value));
				}
			} catch (DataFormatException e) {
				// invalid red, green or blue value.  Set the color to black but keep the originalString so we can get it
				// if asked.
				parsedValue = McOpt.opt(DEFAULT_COLOR_VALUE);
				if (log.isErrorEnabled()) {
					log.error("Could not parse value for theme color " + id);
				}
			}
		}
		return parsedValue;
	}

	public void setValue(RGB newValue) {
		// Fills the cache directly; the stored string is then ignored until setValue(String)
		// clears the cache.
		this.parsedValue = McOpt.opt(newValue);
	}

	public MiOpt<String> getDefaultsTo() {
		return defaultsTo;
	}

	public String getLabel() {
		return label;
	}

	public void setColorFactory(MiColorFactory colorFactory) {
		this.factory = colorFactory;
	}

	public MiColorFactory getFactory() {
		return this.factory;
	}

	public void setVisible(boolean showEditor) {
		this.visible = showEditor;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setCategory(String categoryId) {
		this.category = categoryId;
	}

	public String getCategory() {
		return category;
	}

}
