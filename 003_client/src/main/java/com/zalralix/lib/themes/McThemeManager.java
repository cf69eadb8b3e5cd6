/*
 * Collects contributed themes, colors, toggles and numeric and string data, and builds the current
 * theme from them. The add methods keep the first entry for an id, while the override methods
 * replace it. readThemes runs the reader at most once, on the first of usePreferences,
 * initializeTheme or getCurrentTheme while the platform runs. initializeTheme picks the theme id
 * and resets the cached wrapper; getCurrentTheme rebuilds it as a McTheme whose getters look every
 * value up again on each call, so overrides and preference changes made later still show through.
 */
package com.zalralix.lib.themes;

import com.zalralix.client.layer.gui.theme.McAbstractColorsHolder;
import com.zalralix.client.layer.gui.theme.McClientTheme;
import com.zalralix.client.layer.gui.theme.McClientThemeManager;
import com.zalralix.client.layer.gui.theme.McColorDefinition;
import com.zalralix.client.layer.gui.theme.McThemeReader;
import com.zalralix.client.layer.gui.theme.MiData;
import com.zalralix.client.layer.gui.theme.MiThemeManager;
import com.zalralix.ui.style.McColor;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.fonts.MiFontIdentifier;
import com.zalralix.util.icons.MeGeneralIconsProvider;
import com.zalralix.util.tuples.McPair;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

import java.util.Locale;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.zalralix.widgets.tabs.theme.McTabsThemeManager;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;

/**
 * Holds the themes, colors, toggles and data contributed to the "com.zalralix.client.themes"
 * extension point (read by McThemeReader) and the theme in use. A setting "x" of the current
 * theme is looked up as "com.zalralix.client.&lt;theme&gt;.x", then as "com.zalralix.client.x",
 * and falls back to a built-in value.
 */
public class McThemeManager extends McAbstractColorsHolder {

	private static final Logger log = LoggerFactory.getLogger(McThemeManager.class);

	/**
	 * Prefix of the shared keys that McTheme checks after the theme's own keys, e.g.
	 * com.zalralix.client.sidebarTop.
	 */
	public static final String PLUGIN_ID = "com.zalralix.client";

	/**
	 * In registration order with no two ids alike; getCurrentTheme falls back to the first entry.
	 */
	private final MiList<com.zalralix.client.layer.gui.theme.MiTheme> themes = McTypeSafe.createArrayList();
	/**
	 * Id to label and value; insertion order decides which key the suffix search in findToggle
	 * finds first.
	 */
	private final MiMap<String, MiPair<String, Boolean>> toggles = McTypeSafe.createLinkedHashMap();
	/**
	 * The first contribution of an id is kept; findDouble and getData read from here.
	 */
	private final MiMap<String, MiData> data = McTypeSafe.createLinkedHashMap();
	/**
	 * Kept apart from data: keys, icon names and font names read through findString.
	 */
	private final MiMap<String, MiData> stringData = McTypeSafe.createLinkedHashMap();
	/**
	 * Consulted before data in findDouble; a later override of an id replaces an earlier one.
	 */
	private final MiMap<String, Double> dataOverrides = McTypeSafe.createHashMap();
	private boolean themesRead;
	/**
	 * Stays DEFAULT_THEME until initializeTheme picks another.
	 */
	private String currentThemeId = MiThemeManager.DEFAULT_THEME;
	private boolean modernFonts;
	/**
	 * Cached wrapper for currentThemeId; null means getCurrentTheme builds a new one.
	 */
	private MiTheme currentTheme;

	protected McThemeManager() {
	}

	/**
	 * The one manager of the client.
	 */
	public static McThemeManager getInstance() {
		return McClientThemeManager.getClientInstance();
	}

	// ---- filled by the theme reader

	public void addTheme(final com.zalralix.client.layer.gui.theme.MiTheme theme) {
		// The first theme with an id wins; a later one with the same id is dropped.
		if (findTheme(theme.getId()).isNone()) {
			this.themes.add(theme);
		}
	}

	public MiOpt<com.zalralix.client.layer.gui.theme.MiTheme> findTheme(final String id) {
		for (final com.zalralix.client.layer.gui.theme.MiTheme theme : this.themes) {
			if (theme.getId().equals(id)) {
				return McOpt.opt(theme);
			}
		}
		return McOpt.none();
	}

	/**
	 * Replaces a known color's definition; defines an unknown one.
	 */
	public void addColorOverride(final McColorDefinition color) {
		if (find(color.getId()).isDefined()) {
			updateColorDefinition(color);
		} else {
			addColorDefinition(color);
		}
	}

	public void addToggle(final String id, final String label, final boolean value) {
		// Only the first contribution of an id is kept; later changes of the value go through
		// addToggleOverride.
		if (!this.toggles.containsKeyTS(id)) {
			this.toggles.put(id, new McPair<>(label, value));
		}
	}

	public void addToggleOverride(final String id, final boolean value) {
		final MiOpt<MiPair<String, Boolean>> toggle = this.toggles.getOptTS(id);
		// The label is kept; an unknown id becomes its own label, e.g. an override of x.y with
		// true stores (x.y, true).
		this.toggles.put(id, new McPair<>(toggle.isDefined() ? toggle.get().getFirst() : id, value));
	}

	public void addData(final MiData value) {
		this.data.putIfAbsent(value.getId(), value);
	}

	public void addStringData(final MiData value) {
		this.stringData.putIfAbsent(value.getId(), value);
	}

	public void addDataOverride(final String id, final double value) {
		this.dataOverrides.put(id, value);
	}

	// ---- lookups

	public MiMap<String, MiPair<String, Boolean>> getToggles() {
		return McTypeSafe.createHashMap(this.toggles);
	}

	/**
	 * A toggle by its full id, or by its id without the contributing plug-in; false when unknown.
	 */
	public boolean getToggleValue(final String id) {
		final MiOpt<MiPair<String, Boolean>> toggle = findToggle(id);
		return toggle.isDefined() && toggle.get().getSecond().booleanValue();
	}

	private MiOpt<MiPair<String, Boolean>> findToggle(final String id) {
		// Example: menuShowItemIcons is not a key itself, but
		// com.zalralix.client.menuShowItemIcons ends with .menuShowItemIcons and is returned; the
		// dot keeps a bare Icons from matching it.
		final MiOpt<MiPair<String, Boolean>> exact = this.toggles.getOptTS(id);
		if (exact.isDefined()) {
			return exact;
		}
		// With several matching keys, the one inserted first wins.
		for (final String key : this.toggles.keySet()) {
			if (key.endsWith("." + id)) {
				return this.toggles.getOptTS(key);
			}
		}
		return McOpt.none();
	}

	@SuppressWarnings("unchecked")
	public MiCollection<MiData<Integer>> getData(final String categoryId) {
		final MiCollection<MiData<Integer>> result = McTypeSafe.createArrayList();
		for (final MiData value : this.data.values()) {
			// A null category yields an empty list; the values come in the insertion order of
			// data.
			if (categoryId != null && categoryId.equals(value.getCategoryId())) {
				result.add(value);
			}
		}
		return result;
	}

	public MiOpt<Double> findDouble(final String id) {
		// Example: data x = 12 and an override x = 14 give 14.
		final MiOpt<Double> override = this.dataOverrides.getOptTS(id);
		if (override.isDefined()) {
			return override;
		}
		final MiOpt<MiData> value = this.data.getOptTS(id);
		// A value that is not a Number yields none, as does an unknown id.
		if (value.isDefined() && value.get().getValue() instanceof Number) {
			return McOpt.opt(((Number) value.get().getValue()).doubleValue());
		}
		return McOpt.none();
	}

	public MiOpt<String> findString(final String id) {
		final MiOpt<MiData> value = this.stringData.getOptTS(id);
		// A null value yields none; any other value is turned into its toString text.
		return value.isDefined() && value.get().getValue() != null ? McOpt.opt(value.get().getValue().toString()) : McOpt.<String> none();
	}

	/**
	 * The contributed colors and toggles are the store's defaults; a value set in the store (Preferences > Colors)
	 * replaces the contributed one, at start and whenever it changes.
	 */
	public synchronized void usePreferences(final IPreferenceStore store) {
		// Reading first makes the contributed colors and toggles known before their defaults are
		// set.
		readThemes();
		for (final McColorDefinition color : getColors()) {
			final MiOpt<RGB> value = findRGB(color.getId());
			if (value.isDefined()) {
				// The default is the contributed RGB in StringConverter form, such as 240,240,240.
				store.setDefault(color.getId(), StringConverter.asString(value.get()));
			}
			if (store.contains(color.getId())) {
				color.setValue(store.getString(color.getId()));
			}
		}
		for (final String id : this.toggles.keySet()) {
			// The default of a toggle is its value as contributed or overridden so far.
			store.setDefault(id, getToggleValue(id));
			if (store.contains(id)) {
				addToggleOverride(id, store.getBoolean(id));
			}
		}
		// Each call registers a further listener on the store.
		store.addPropertyChangeListener(event -> {
			// Color ids are checked first, so an id that is both a color and a toggle updates only
			// the color.
			final MiOpt<McColorDefinition> color = find(event.getProperty());
			if (color.isDefined()) {
				color.get().setValue(event.getNewValue());
			} else if (this.toggles.containsKeyTS(event.getProperty()) && event.getNewValue() instanceof Boolean) {
				addToggleOverride(event.getProperty(), (Boolean) event.getNewValue());
			}
		});
	}

	// ---- the current theme

	/**
	 * Reads the contributions (once) and makes the theme current, or the default theme when the
	 * id is undefined or unknown.
	 */
	public void initializeTheme(final MiKey themeId, final boolean useModernFonts) {
		final MiTheme oldTheme;
		// Only the state change is under the lock; the event at the end is fired outside it.
		synchronized (this) {
			readThemes();
			// Only a given but unknown id is warned about; an undefined id silently means the
			// default theme.
			if (themeId.isDefined() && findTheme(themeId.asString()).isNone()) {
				log.warn("Unknown theme {}: the default theme is used", themeId.asString());
			}
			oldTheme = this.currentTheme;
			this.modernFonts = useModernFonts;
			// Example: a known id dark becomes current; an unknown id nope becomes DEFAULT_THEME.
			this.currentThemeId = themeId.isDefined() && findTheme(themeId.asString()).isDefined() ? themeId.asString() : MiThemeManager.DEFAULT_THEME;
			// Dropping the cache makes getCurrentTheme build the wrapper for the new id.
			this.currentTheme = null;
		}
		// The old value is null when no theme had been built yet; the new one is built here by
		// getCurrentTheme.
		firePropertyChange(new org.eclipse.jface.util.PropertyChangeEvent(this, MiThemeManager.CHANGE_CURRENT_THEME, oldTheme, getCurrentTheme()));
	}

	public synchronized MiTheme getCurrentTheme() {
		readThemes();
		if (this.currentTheme == null) {
			final MiOpt<com.zalralix.client.layer.gui.theme.MiTheme> theme = findTheme(this.currentThemeId);
			// Fallbacks: the theme with currentThemeId, else a plain McClientTheme named by that
			// id when no theme is registered, else the first registered theme. Example: with
			// DEFAULT_THEME not contributed and two themes registered, the first of them is used.
			this.currentTheme = new McTheme(theme.isDefined() ? theme.get()
					: this.themes.isEmpty() ? new McClientTheme(this.currentThemeId, this.currentThemeId, PLUGIN_ID) : this.themes.get(0));
		}
		return this.currentTheme;
	}

	private void readThemes() {
		// Without a running platform nothing is read and the flag stays false, so a later call
		// with the platform running still reads.
		if (!this.themesRead && Platform.isRunning()) {
			// Set before the reader runs, so a call back into the manager during reading does not
			// start it again.
			this.themesRead = true;
			new McThemeReader().readThemes();
		}
	}

	/**
	 * The current theme's settings over its color definitions and the manager's.
	 */
	private final class McTheme implements MiTheme {
		private final com.zalralix.client.layer.gui.theme.MiTheme theme;

		private McTheme(final com.zalralix.client.layer.gui.theme.MiTheme theme) {
			this.theme = theme;
		}

		/**
		 * Uses the wrapped theme's own plug-in id, e.g. plug-in p, theme dark and name sidebarTop
		 * give p.dark.sidebarTop.
		 */
		private String themeKey(final String name) {
			return this.theme.getPluginId() + "." + this.theme.getId() + "." + name;
		}

		private RGB rgb(final String name, final RGB standard) {
			// Order: the theme's own color for its key, then the manager's color for the shared
			// key, then the built-in standard.
			final MiOpt<RGB> own = this.theme.findRGB(themeKey(name));
			if (own.isDefined()) {
				return own.get();
			}
			return findRGB(PLUGIN_ID + "." + name).getElse(standard);
		}

		private int integer(final String name, final int standard) {
			return integer(name).getElse(standard);
		}

		private MiOpt<Integer> integer(final String name) {
			// Both keys are looked up and getPrioritized chooses between them, with the theme key
			// passed first.
			final MiOpt<Double> value = McOpt.getPrioritized(findDouble(themeKey(name)), findDouble(PLUGIN_ID + "." + name));
			// intValue truncates toward zero, so 9.7 gives 9.
			return value.isDefined() ? McOpt.opt(value.get().intValue()) : McOpt.<Integer> none();
		}

		private boolean toggle(final String name, final boolean standard) {
			final MiOpt<MiPair<String, Boolean>> value = McOpt.getPrioritized(findToggle(themeKey(name)), findToggle(PLUGIN_ID + "." + name));
			return value.isDefined() ? value.get().getSecond().booleanValue() : standard;
		}

		private MiKey key(final String name, final MiKey standard) {
			final MiOpt<String> value = McOpt.getPrioritized(findString(themeKey(name)), findString(PLUGIN_ID + "." + name));
			return value.isDefined() ? McKey.key(value.get()) : standard;
		}

		/** Custom fonts are used only where the session allows modern fonts. */
		private MiOpt<MiFontIdentifier> font(final String name) {
			final MiOpt<String> value = McOpt.getPrioritized(findString(themeKey(name)), findString(PLUGIN_ID + "." + name));
			// Without modern fonts a configured font is ignored and none is returned, so the
			// caller keeps its own font.
			if (!McThemeManager.this.modernFonts || value.isNone()) {
				return McOpt.none();
			}
			final String fontName = value.get();
			// The identifier is a lambda that returns the configured name.
			return McOpt.<MiFontIdentifier> opt(() -> fontName);
		}

		@Override
		public String getId() {
			return this.theme.getId();
		}

		@Override
		public MiMenuTheme getMenu() {
			// A new view is made on each call, and its getters look up their values on each call.
			return new MiMenuTheme() {
				@Override
				public MiOpt<MiFontIdentifier> getMenuItemFont() {
					return font("menuItemFont");
				}

				@Override
				public int getMenuItemFontSize() {
					// Font size 9 unless configured.
					return integer("menuItemFontSize", 9);
				}

				@Override
				public int getMenuItemFontWeight() {
					// The bold toggle selects SWT.BOLD, otherwise SWT.NORMAL.
					return toggle("menuItemFontBold", false) ? SWT.BOLD : SWT.NORMAL;
				}

				@Override
				public MiKey getMinimizeMenuIcon() {
					return key("minimizeMenuIcon", McKey.key("minimize_menu"));
				}

				@Override
				public RGB getSearchFieldPanelBackgroundColor() {
					return rgb("searchFieldPanelBackground", new RGB(240, 240, 240));
				}

				@Override
				public RGB getSearchFieldPanelBorderColor() {
					return rgb("searchFieldPanelBorder", new RGB(200, 200, 200));
				}

				@Override
				public MiOpt<Integer> getTreeItemHeight() {
					// None unless configured, leaving the height to the caller.
					return integer("menuTreeItemHeight");
				}

				@Override
				public boolean showItemIcons() {
					return toggle("menuShowItemIcons", true);
				}
			};
		}

		@Override
		public MiBrandingTheme getBranding() {
			return new MiBrandingTheme() {
				@Override
				public RGB getBackgroundGradientStart() {
					return rgb("brandingGradientStart", new RGB(255, 255, 255));
				}

				@Override
				public RGB getBackgroundGradientEnd() {
					return rgb("brandingGradientEnd", new RGB(220, 228, 238));
				}

				@Override
				public boolean isVertical() {
					return toggle("brandingGradientVertical", true);
				}

				@Override
				public MiKey getDefaultLogoName() {
					return key("brandingLogo", McKey.key("logo"));
				}

				@Override
				public MiBackgroundImage getDefaultLogo() {
					return new MiBackgroundImage() {
						@Override
						public int getHorizontalAlignment() {
							// Example: a value Center gives SWT.CENTER; an unrecognised value
							// gives SWT.RIGHT.
							return alignment(key("brandingLogoHorizontalAlignment", McKey.key("right")), SWT.RIGHT);
						}

						@Override
						public int getVerticalAlignment() {
							return alignment(key("brandingLogoVerticalAlignment", McKey.key("bottom")), SWT.BOTTOM);
						}

						@Override
						public int getLeftPadding() {
							// Each padding is 10 unless configured.
							return integer("brandingLogoLeftPadding", 10);
						}

						@Override
						public int getRightPadding() {
							return integer("brandingLogoRightPadding", 10);
						}

						@Override
						public int getTopPadding() {
							return integer("brandingLogoTopPadding", 10);
						}

						@Override
						public int getBottomPadding() {
							return integer("brandingLogoBottomPadding", 10);
						}
					};
				}
			};
		}

		@Override
		public MiSidebarTheme getSidebar() {
			return new MiSidebarTheme() {
				@Override
				public RGB getSidebarTopColor() {
					return rgb("sidebarTop", new RGB(232, 236, 242));
				}

				@Override
				public RGB getSidebarBottomColor() {
					return rgb("sidebarBottom", new RGB(210, 218, 228));
				}

				@Override
				public RGB getSidebarBorderColor() {
					return rgb("sidebarBorder", new RGB(180, 188, 200));
				}

				@Override
				public RGB getMenuDockBorderColor() {
					return rgb("menuDockBorder", new RGB(180, 188, 200));
				}

				@Override
				public RGB getMenuDockHighlightBorderColor() {
					return rgb("menuDockHighlightBorder", new RGB(0, 120, 215));
				}

				@Override
				public RGB getMenuDockCollapsedBackgroundTopColor() {
					return rgb("menuDockCollapsedTop", new RGB(240, 242, 246));
				}

				@Override
				public RGB getMenuDockCollapsedBackgroundBottomColor() {
					return rgb("menuDockCollapsedBottom", new RGB(220, 226, 234));
				}

				@Override
				public RGB getMenuDockExpandedBackgroundTopColor() {
					return rgb("menuDockExpandedTop", new RGB(255, 255, 255));
				}

				@Override
				public RGB getMenuDockExpandedBackgroundBottomColor() {
					return rgb("menuDockExpandedBottom", new RGB(236, 240, 246));
				}

				@Override
				public boolean getDockInfoTopToBottom() {
					return toggle("menuDockInfoTopToBottom", false);
				}

				@Override
				public McColor.MeColorName getSidebarDockInfoColor() {
					// Upper-casing with Locale.ROOT matches names regardless of the default
					// locale, e.g. gray gives GRAY; a name with no enum constant falls back to
					// GRAY.
					final String name = key("menuDockInfoColor", McKey.key("gray")).asString().toUpperCase(Locale.ROOT);
					for (final McColor.MeColorName colorName : McColor.MeColorName.values()) {
						if (colorName.name().equals(name)) {
							return colorName;
						}
					}
					return McColor.MeColorName.GRAY;
				}
			};
		}

		@Override
		public MiNotificationsTheme getNotifications() {
			return new MiNotificationsTheme() {
				@Override
				public MiKey getHasNotificationsIcon() {
					// The default icon keys come from MeGeneralIconsProvider.
					return key("notificationsIcon", MeGeneralIconsProvider.NOTIFICATION.get());
				}

				@Override
				public MiKey getNoNotificationsIcon() {
					return key("noNotificationsIcon", MeGeneralIconsProvider.DEFAULT_NOTIFICATION.get());
				}

				@Override
				public MiKey getRefreshIcon() {
					return key("notificationsRefreshIcon", McKey.key("refresh"));
				}

				@Override
				public MiOpt<Integer> getItemHeight() {
					return integer("notificationItemHeight");
				}

				@Override
				public MiOpt<MiFontIdentifier> getNotificationFont() {
					return font("notificationFont");
				}

				@Override
				public int getNotificationFontSize() {
					return integer("notificationFontSize", 9);
				}

				@Override
				public int getNotificationFontWeight() {
					return toggle("notificationFontBold", false) ? SWT.BOLD : SWT.NORMAL;
				}

				@Override
				public RGB getNotificationsTopAreaStartColor() {
					return rgb("notificationsTopAreaStart", new RGB(255, 255, 255));
				}

				@Override
				public RGB getNotificationsTopAreaEndColor() {
					return rgb("notificationsTopAreaEnd", new RGB(240, 243, 247));
				}

				@Override
				public RGB getNotificationsBottomAreaStartColor() {
					return rgb("notificationsBottomAreaStart", new RGB(240, 243, 247));
				}

				@Override
				public RGB getNotificationsBottomAreaEndColor() {
					return rgb("notificationsBottomAreaEnd", new RGB(228, 233, 240));
				}

				@Override
				public RGB getNotificationsBottomLineColor() {
					return rgb("notificationsBottomLine", new RGB(200, 206, 214));
				}

				@Override
				public boolean showItemIcons() {
					return toggle("notificationsShowItemIcons", true);
				}
			};
		}

		@Override
		public MiPaneBorderTheme getPaneBorder() {
			return new MiPaneBorderTheme() {
				@Override
				public boolean isEnabled() {
					return toggle("paneBorderEnabled", true);
				}

				@Override
				public RGB getFocused() {
					// When the theme defines its own key, its dedicated getter supplies the color,
					// otherwise the shared key or the built-in value; the five border getters
					// below work the same way.
					return McTheme.this.theme.find(themeKey("focusedPaneBorder")).isDefined() ? McTheme.this.theme.getFocusedPaneBorder()
							: rgb("focusedPaneBorder", new RGB(0, 120, 215));
				}

				@Override
				public RGB getFocusedDirty() {
					return McTheme.this.theme.find(themeKey("focusedDirtyPaneBorder")).isDefined() ? McTheme.this.theme.getFocusedDirtyPaneBorder()
							: rgb("focusedDirtyPaneBorder", new RGB(215, 120, 0));
				}

				@Override
				public RGB getNonFocused() {
					return McTheme.this.theme.find(themeKey("nonFocusedBorder")).isDefined() ? McTheme.this.theme.getNonFocusedBorder()
							: rgb("nonFocusedBorder", new RGB(200, 200, 200));
				}

				@Override
				public RGB getNonFocusedDirty() {
					return McTheme.this.theme.find(themeKey("nonFocusedDirtyBorder")).isDefined() ? McTheme.this.theme.getNonFocusedDirtyBorder()
							: rgb("nonFocusedDirtyBorder", new RGB(230, 180, 120));
				}

				@Override
				public RGB getPotentiallyFocused() {
					return McTheme.this.theme.find(themeKey("potentiallyFocusedBorder")).isDefined() ? McTheme.this.theme.getPotentiallyFocusedBorder()
							: rgb("potentiallyFocusedBorder", new RGB(120, 170, 220));
				}

				@Override
				public RGB getPotentiallyFocusedDirty() {
					return McTheme.this.theme.find(themeKey("potentiallyFocusedDirtyBorder")).isDefined()
							? McTheme.this.theme.getPotentiallyFocusedDirtyBorder()
							: rgb("potentiallyFocusedDirtyBorder", new RGB(230, 160, 90));
				}
			};
		}

		@Override
		public MiTabTheme getTab() {
			return new MiTabTheme() {
				@Override
				public RGB getI() {
					// Tab colors skip the per-theme keys and are looked up only by the manager's
					// fixed ids.
					return findRGB(MiThemeManager.TAB_COLOR_I).getElse(new RGB(255, 200, 80));
				}

				@Override
				public RGB getM() {
					return findRGB(MiThemeManager.TAB_COLOR_M).getElse(new RGB(255, 170, 60));
				}

				@Override
				public RGB getF() {
					return findRGB(MiThemeManager.TAB_COLOR_F).getElse(new RGB(255, 140, 40));
				}
			};
		}

		@Override
		public MiTabsTheme getTabsTheme() {
			// The adapter manager may supply a tabs theme for the wrapped theme; when it returns
			// null, or the platform is not running and it is not asked, the current theme of the
			// tabs theme manager is used.
			final Object adapted = Platform.isRunning() ? Platform.getAdapterManager().getAdapter(this.theme, MiTabsTheme.class) : null;
			return adapted instanceof MiTabsTheme ? (MiTabsTheme) adapted : McTabsThemeManager.getInstance().getCurrentTheme();
		}

		@Override
		public MiTabsThemeAdditions getTabsThemeAdditions() {
			return new MiTabsThemeAdditions() {
				@Override
				public MiKey getShowFilterListIcon() {
					return key("showFilterListIcon", McKey.key("show_filter_list"));
				}

				@Override
				public MiKey getCloseFilterListIcon() {
					return key("closeFilterListIcon", McKey.key("close_filter_list"));
				}

				@Override
				public RGB getTabFolderOutline() {
					// Taken from the wrapped theme with no key lookup.
					return McTheme.this.theme.getTabFolderOutline();
				}
			};
		}

		@Override
		public RGB getGeneralBackgroundColor() {
			return rgb("generalBackground", new RGB(240, 240, 240));
		}

		@Override
		public RGB getGeneralWidgetBackgroundColor() {
			return rgb("generalWidgetBackground", new RGB(255, 255, 255));
		}

		@Override
		public RGB getCompactFilterWidgetBackground() {
			return rgb("compactFilterWidgetBackground", new RGB(245, 245, 245));
		}

		@Override
		public int getDefaultCompactHeight() {
			// 24 unless configured.
			return integer("defaultCompactHeight", 24);
		}
	}

	private static int alignment(final MiKey name, final int standard) {
		// Case-insensitive, and all five names are accepted for either axis, e.g. top for a
		// horizontal alignment gives SWT.TOP.
		switch (name.asString().toLowerCase(Locale.ROOT)) {
		case "left":
			return SWT.LEFT;
		case "center":
			return SWT.CENTER;
		case "right":
			return SWT.RIGHT;
		case "top":
			return SWT.TOP;
		case "bottom":
			return SWT.BOTTOM;
		default:
			return standard;
		}
	}

	@Override
	public String toString() {
		// Example: McThemeManager[dark, 3 themes].
		return "McThemeManager[" + this.currentThemeId + ", " + this.themes.size() + " themes]";
	}
}
