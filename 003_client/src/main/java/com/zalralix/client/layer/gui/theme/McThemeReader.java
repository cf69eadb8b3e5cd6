/*
 * Loads theme contributions from the extension registry into the client theme manager. readThemes
 * collects the extensions of the themes point, plus the brandingThemes point when that has exactly
 * one, and walks their configuration elements. readElement dispatches on the tag name, and the
 * processedTheme field records whether the walk is inside a theme element. Outside a theme, color
 * definitions, overrides and toggles go to the manager; inside one, color definitions go to that
 * theme and data ids gain its id. Unhandled or misplaced tags are logged.
 */
package com.zalralix.client.layer.gui.theme;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.themes.IColorFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McThemeReader {

	private static final Logger log = LoggerFactory.getLogger(McThemeReader.class);

	private static final String EXP_THEMES = "themes";
	private static final String EXP_BRANDING = "brandingThemes";
	private static final String TAG_THEME = "theme";
	private static final String TAG_CATEGORY = "category";
	private static final String TAG_COLOR_DEFINITION = "colorDefinition";
	private static final String TAG_COLOR_OVERRIDE = "colorOverride";
	private static final String TAG_COLORVALUE = "colorValue";
	private static final String TAG_TOGGLE = "toggle";
	private static final String TAG_TOGGLE_OVERRIDE = "toggleOverride";
	private static final String TAG_DATA = "data";
	private static final String TAG_STR_DATA = "stringData";
	private static final String TAG_DATA_OVERRIDE = "dataOverride";
	private static final String ATT_CATEGORY_ID = "categoryId";
	private static final String ATT_LABEL = "label";
	private static final String ATT_ID = "id";
	private static final String ATT_NAME = "name";
	private static final String ATT_DEFAULTS_TO = "defaultsTo";
	private static final String ATT_VISIBLE = "isVisible";
	private static final String ATT_OS = "os";
	private static final String ATT_WS = "ws";
	private static final String ATT_VALUE = "value";
	private static final String ATT_COLORFACTORY = "colorFactory";

	/**
	 * Obtained once when the reader is created; top-level color definitions, overrides, toggles,
	 * all data and new themes are registered here.
	 */
	private final McClientThemeManager themeManager = McClientThemeManager.getClientInstance();
	/**
	 * Non-null only while a theme element's children are read; it decides where color definitions
	 * go and whether data ids get the theme id.
	 */
	private MiTheme processedTheme;

	public void readThemes() {
		final List<IExtension> extensions = new ArrayList<>();
		// Read from themes contributions
		final IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint("com.zalralix.client", EXP_THEMES);
		if (point != null) {
			extensions.addAll(Arrays.asList(point.getExtensions()));
		}

		// Branding is only used when it brings exactly one theme extension
		final IExtensionPoint brandpoint = Platform.getExtensionRegistry().getExtensionPoint("com.zalralix.client", EXP_BRANDING);
		// With zero or several branding extensions, none of them is read.
		if ((brandpoint != null) && (brandpoint.getExtensions().length == 1)) {
			extensions.addAll(Arrays.asList(brandpoint.getExtensions()));
		}

		for (final IExtension extension : extensions) {
			this.readElements(extension.getConfigurationElements());
		}
	}

	private void readElements(final IConfigurationElement[] elements) {
		for (final IConfigurationElement element : elements) {
			final boolean readElement = this.readElement(element);
			// False means the tag is not handled in the current context. A theme's children accept
			// only category, colorDefinition, data, stringData and dataOverride, so a toggle there
			// is reported.
			if (!readElement) {
				if (log.isErrorEnabled()) {
					log.error("Unknown configuration element {}", element.getName());
				}
			}
		}
	}

	private void readChildren(final IConfigurationElement element) {
		this.readElements(element.getChildren());
	}

	private boolean readElement(final IConfigurationElement element) {
		final String elementName = element.getName();
		final String contributor = element.getDeclaringExtension().getContributor().getName();
		if (TAG_CATEGORY.equals(elementName)) {
			return true; // currently not supported
		} else if (this.processedTheme == null && TAG_COLOR_OVERRIDE.equals(elementName)) {
			final MiOpt<McColorDefinition> color = this.readColor(element);
			if (color.isDefined()) {
				this.themeManager.addColorOverride(color.get());
			}
			return true;
		} else if (this.processedTheme == null && TAG_COLOR_DEFINITION.equals(elementName)) {
			final MiOpt<McColorDefinition> color = this.readColor(element);
			if (color.isDefined()) {
				this.themeManager.addColorDefinition(color.get());
			}
			return true;
		} else if (this.processedTheme == null && TAG_TOGGLE.equals(elementName)) {
			// Toggle ids get the contributing bundle name as prefix, so bundle a.b and id x give
			// a.b.x, while toggleOverride ids are used as written. A missing or non-true value
			// parses to false.
			final String id = contributor + "." + element.getAttribute(ATT_ID);
			this.themeManager.addToggle(id, element.getAttribute(ATT_LABEL), Boolean.parseBoolean(element.getAttribute(ATT_VALUE)));
			return true;
		} else if (this.processedTheme == null && TAG_TOGGLE_OVERRIDE.equals(elementName)) {
			this.themeManager.addToggleOverride(element.getAttribute(ATT_ID), Boolean.parseBoolean(element.getAttribute(ATT_VALUE)));
			return true;
		} else if (this.processedTheme != null && TAG_COLOR_DEFINITION.equals(elementName)) {
			final MiOpt<McColorDefinition> color = this.readColor(element);
			if (color.isDefined()) {
				this.processedTheme.addColorDefinition(color.get());
			}
			return true;
		} else if (TAG_THEME.equals(elementName)) {
			if (this.processedTheme == null) {
				// readTheme returns null for a missing id or an id already registered; the
				// children are then skipped entirely, yet the element still counts as handled.
				this.processedTheme = this.readTheme(element);
				if (this.processedTheme != null) {
					this.readChildren(element);
					// Reset after the children so later sibling elements are read as top-level
					// again.
					this.processedTheme = null; // reset
				}
				return true;
			} else if (log.isErrorEnabled()) {
				// After this message the method falls through to return false, so the element is
				// also logged as unknown.
				log.error("Bad nesting");
			}
		} else if (TAG_DATA.equals(elementName)) {
			final MiOpt<MiData> dataOpt = this.readData(element);
			if (dataOpt.isDefined()) {
				this.themeManager.addData(dataOpt.get());
			}
			return true;
		} else if (TAG_STR_DATA.equals(elementName)) {
			final MiOpt<MiData> dataOpt = this.readData(element);
			if (dataOpt.isDefined()) {
				this.themeManager.addStringData(dataOpt.get());
			}
			return true;
		} else if (TAG_DATA_OVERRIDE.equals(elementName)) {
			final String id = element.getAttribute(ATT_ID);
			final String value = element.getAttribute(ATT_VALUE);
			// Override ids get no prefix. A missing value makes Double.parseDouble throw
			// NullPointerException and a non-numeric one NumberFormatException; both are only
			// logged, and the tag still counts as handled.
			try {
				this.themeManager.addDataOverride(id, Double.parseDouble(value));
			} catch (final NumberFormatException | NullPointerException e) {
				if (log.isErrorEnabled()) {
					log.error("Bad data " + e);
				}
			}
			return true;
		}
		return false; // unknown tag
	}

	/**
	 * The id joins the contributing bundle name, the theme id when inside a theme, and the element
	 * id with dots: bundle a.b, theme dark and id gap give a.b.dark.gap. Id and value are
	 * required; label and category may be null.
	 */
	private MiOpt<MiData> readData(final IConfigurationElement element) {
		MiOpt<MiData> dataOpt = McOpt.none();
		final String contributor = element.getDeclaringExtension().getContributor().getName();
		final String name = element.getName(); // conf element name;
		final String id = element.getAttribute(ATT_ID);
		final String label = element.getAttribute(ATT_LABEL);
		final String value = element.getAttribute(ATT_VALUE); // Do not parse
		final String categoryId = element.getAttribute(ATT_CATEGORY_ID);

		if ((id != null) && (value != null)) {
			final StringBuilder sb = new StringBuilder();
			sb.append(contributor);
			sb.append(".");
			if (this.processedTheme != null) {
				sb.append(this.processedTheme.getId());
				sb.append(".");
			}
			sb.append(id);
			MiData d = null;
			if (TAG_DATA.equals(name)) {
				d = new McIntData(sb.toString(), label, value, categoryId);
			} else if (TAG_STR_DATA.equals(name)) {
				d = new McStringData(sb.toString(), label, value, categoryId);
			}
			dataOpt = McOpt.opt(d);
		} else if (log.isErrorEnabled()) {
			log.error("Bad data");
		}
		return dataOpt;
	}

	/**
	 * The value comes, in order, from the best platform-matched colorValue child (its value
	 * attribute or its color factory), then the element's value attribute, then the element's
	 * colorFactory. Exactly one of that value and defaultsTo must be present, otherwise the
	 * definition is logged and dropped.
	 */
	private MiOpt<McColorDefinition> readColor(final IConfigurationElement element) {
		final String id = element.getAttribute(ATT_ID);
		final String name = element.getAttribute(ATT_LABEL);
		final String pluginId = element.getDeclaringExtension().getContributor().getName();
		final String categoryId = element.getAttribute(ATT_CATEGORY_ID);
		final String defaultMapping = element.getAttribute(ATT_DEFAULTS_TO);
		final McColorDefinition colorDef = new McColorDefinition(id, name, pluginId);
		colorDef.setCategory(categoryId);
		// A missing isVisible attribute parses to false, so colors are hidden unless marked
		// visible.
		colorDef.setVisible(Boolean.parseBoolean(element.getAttribute(ATT_VISIBLE)));
		if (this.processedTheme != null) {
			colorDef.setThemeId(this.processedTheme.getId());
		}

		String value = this.getPlatformSpecificColorValue(element.getChildren(TAG_COLORVALUE));

		if (value == null) {
			value = element.getAttribute(ATT_VALUE);
			if ((value == null) && ((element.getAttribute(ATT_COLORFACTORY) != null) || (element.getChildren(ATT_COLORFACTORY).length > 0))) {
				try {
					final MiColorFactory factory = (MiColorFactory)element.createExecutableExtension(ATT_COLORFACTORY);
					final RGB color = factory.createColor();
					value = StringConverter.asString(color);
					// Only this path keeps the factory on the definition; a factory on a
					// platform-specific colorValue child is used once for its color and not
					// stored.
					colorDef.setColorFactory(factory);
				} catch (final Exception e) {
					if (log.isErrorEnabled()) {
						log.error("Bad factory", element);
					}
				}
			}
		}

		// Both set and neither set are rejected alike: value 255,0,0 together with defaultsTo x
		// fails, as does a color with neither.
		if (((value != null) && (defaultMapping != null)) || (((value == null) && (defaultMapping == null)))) {
			if (log.isErrorEnabled()) {
				log.error("Bad color mapping", element);
			}
			return McOpt.none();
		}
		colorDef.setValue(value);
		colorDef.setDefaultsTo(defaultMapping);
		return McOpt.opt(colorDef);
	}

	private String getPlatformSpecificColorValue(final IConfigurationElement[] elements) {

		final IConfigurationElement bestPlatformMatch = this.getBestPlatformMatch(elements);

		if (bestPlatformMatch != null) {
			String value = bestPlatformMatch.getAttribute(ATT_VALUE);
			if (value == null) {
				value = this.checkColorFactory(bestPlatformMatch);
			}
			return value;
		}

		return null;
	}

	/**
	 * Returns the first element whose os and ws both match the running platform, ignoring case;
	 * failing that, the last element matching either one; otherwise null. On linux with gtk,
	 * children [os=linux ws=motif] and [ws=gtk] give the second.
	 */
	private IConfigurationElement getBestPlatformMatch(final IConfigurationElement[] elements) {
		IConfigurationElement match = null;
		final String osname = Platform.getOS();
		final String wsname = Platform.getWS();
		for (final IConfigurationElement element : elements) {
			final String elementOs = element.getAttribute(ATT_OS);
			final String elementWs = element.getAttribute(ATT_WS);
			// equalsIgnoreCase is false for a null argument, so an element without the attribute
			// never matches on it.
			if (osname.equalsIgnoreCase(elementOs)) {
				if (wsname.equalsIgnoreCase(elementWs)) {
					// best match on both:
					return element;
				} else {
					match = element;
				}
			} else if (wsname.equalsIgnoreCase(elementWs)) {
				match = element;
			}
		}
		return match;
	}

	/**
	 * Returns the factory's color as an RGB string, or null when there is no factory or when
	 * creating or running it fails.
	 */
	private String checkColorFactory(final IConfigurationElement element) {
		String value = null;
		if ((element.getAttribute(ATT_COLORFACTORY) != null) || (element.getChildren(ATT_COLORFACTORY).length > 0)) {
			try {
				final IColorFactory factory = (IColorFactory)element.createExecutableExtension(ATT_COLORFACTORY);
				final RGB color = factory.createColor();
				value = StringConverter.asString(color);
			} catch (final Exception e) {
				if (log.isErrorEnabled()) {
					log.error("Bad factory", element);
				}
			}
		}
		return value;
	}

	private MiTheme readTheme(final IConfigurationElement element) {
		MiTheme theme = null;
		final String id = element.getAttribute(ATT_ID);

		if (id == null) {
			return null;
		}

		// A theme with an existing id is not merged; the caller then skips this element's
		// children.
		final MiOpt<MiTheme> findTheme = this.themeManager.findTheme(id);
		if (!findTheme.isDefined()) {
			final String pluginId = element.getDeclaringExtension().getContributor().getName();
			theme = new McClientTheme(id, element.getAttribute(ATT_NAME), pluginId);
			this.themeManager.addTheme(theme);
		}

		return theme;
	}

}
