/*
 * Stores style attributes in an enum map whose values are a real value or the STANDARD marker,
 * with an absent key meaning unset. Switch styles are kept in a second map keyed by their type.
 * The builder collects settings, apply copies another style's entries over its own, and build
 * hands copies of both maps to a new style. The constructor then derives the widget style from the
 * widget attributes. Getters turn unset and STANDARD alike into none.
 */
package com.zalralix.ui.style;

import com.zalralix.ui.attributes.MeAnchoringStrategy;
import com.zalralix.ui.attributes.MeSizeHint;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

/**
 * A style whose attributes are each unset (inherited), set to the theme standard, or set to a
 * value. Applying a style on top of another overrides every attribute the applied style sets.
 */
public final class McStyle implements MiStyle {

	/**
	 * Shared empty instance with no attributes and no switches, so its widget style has no
	 * attributes either.
	 */
	private static final McStyle EMPTY = new McStyle(new EnumMap<>(MeStyleAttribute.class), McTypeSafe.<MeSwitchStyle, MiSwitchStyle> createHashMap());

	private final Map<MeStyleAttribute, Object> attributes;
	private final MiMap<MeSwitchStyle, MiSwitchStyle> switchStyles;
	/**
	 * Derived once in the constructor, so getWidgetStyle never recomputes it.
	 */
	private final McWidgetStyle widgetStyle;

	/**
	 * Keeps the given attribute map as is; build passes a fresh copy for each style.
	 */
	private McStyle(final Map<MeStyleAttribute, Object> attributes, final MiMap<MeSwitchStyle, MiSwitchStyle> switchStyles) {
		this.attributes = attributes;
		this.switchStyles = switchStyles;
		// Copies only attributes whose isWidget() is true, STANDARD markers included.
		final EnumMap<MeStyleAttribute, Object> widgetAttributes = new EnumMap<>(MeStyleAttribute.class);
		for (final Map.Entry<MeStyleAttribute, Object> entry : attributes.entrySet()) {
			if (entry.getKey().isWidget()) {
				widgetAttributes.put(entry.getKey(), entry.getValue());
			}
		}
		this.widgetStyle = new McWidgetStyle(widgetAttributes);
	}

	public static MiStyle emptyStyle() {
		return EMPTY;
	}

	public static final class McBuilder {
		private final EnumMap<MeStyleAttribute, Object> attributes = new EnumMap<>(MeStyleAttribute.class);
		private final MiMap<MeSwitchStyle, MiSwitchStyle> switchStyles = McTypeSafe.createHashMap();

		private McBuilder() {
		}

		/**
		 * Starts with no attributes and no switch styles.
		 */
		public static McBuilder newInstance() {
			return new McBuilder();
		}

		/**
		 * E.g. of(base) followed by setBold(true) yields base with BOLD overridden.
		 */
		public static McBuilder of(final MiStyle style) {
			return new McBuilder().apply(style);
		}

		/**
		 * Takes over every attribute and switch style the given style sets.
		 */
		public McBuilder apply(final MiStyle style) {
			// Only McStyle instances can be applied; any other MiStyle fails this cast with a
			// ClassCastException.
			final McStyle other = (McStyle) style;
			// putAll overwrites, so the last applied style wins per attribute and per switch type,
			// and attributes it leaves unset keep their earlier values. E.g. applying a style with
			// BOLD set to STANDARD over one with BOLD true and a red foreground keeps the red and
			// makes BOLD standard.
			this.attributes.putAll(other.attributes);
			this.switchStyles.putAll(other.switchStyles);
			return this;
		}

		/**
		 * Holds one switch style per type: a second one of the same type replaces the first.
		 */
		public McBuilder addSwitchStyle(final MiSwitchStyle switchStyle) {
			this.switchStyles.put(switchStyle.getType(), switchStyle);
			return this;
		}

		/**
		 * Copies both maps, so the builder can go on being changed and reused without affecting
		 * styles already built.
		 */
		public MiStyle build() {
			return new McStyle(new EnumMap<>(this.attributes), McTypeSafe.createHashMap(this.switchStyles));
		}

		private McBuilder set(final MeStyleAttribute attribute, final Object value) {
			// A null value clears the attribute, so fontHeight(null) makes it unset again; the
			// boolean setters box their argument and so never clear.
			if (value == null) {
				this.attributes.remove(attribute);
			} else {
				this.attributes.put(attribute, value);
			}
			return this;
		}

		public McBuilder foregroundColor(final McColor value) {
			return set(MeStyleAttribute.FOREGROUND_COLOR, value);
		}

		public McBuilder backgroundColor(final McColor value) {
			return set(MeStyleAttribute.BACKGROUND_COLOR, value);
		}

		public McBuilder linkForegroundColor(final McColor value) {
			return set(MeStyleAttribute.LINK_FOREGROUND_COLOR, value);
		}

		public McBuilder linkHoverForegroundColor(final McColor value) {
			return set(MeStyleAttribute.LINK_HOVER_FOREGROUND_COLOR, value);
		}

		public McBuilder setGridLinesColor(final McColor value) {
			return set(MeStyleAttribute.GRID_LINES_COLOR, value);
		}

		public McBuilder fontName(final String value) {
			return set(MeStyleAttribute.FONT_NAME, value);
		}

		public McBuilder fontHeight(final Integer value) {
			return set(MeStyleAttribute.FONT_HEIGHT, value);
		}

		public McBuilder setBold(final boolean value) {
			// False counts as set: setBold(false) overrides an inherited true when applied, unlike
			// leaving BOLD unset.
			return set(MeStyleAttribute.BOLD, value);
		}

		public McBuilder setItalic(final boolean value) {
			return set(MeStyleAttribute.ITALIC, value);
		}

		public McBuilder setUnderline(final boolean value) {
			return set(MeStyleAttribute.UNDERLINE, value);
		}

		public McBuilder setLinkUnderline(final boolean value) {
			return set(MeStyleAttribute.LINK_UNDERLINE, value);
		}

		public McBuilder setLinkHoverUnderline(final boolean value) {
			return set(MeStyleAttribute.LINK_HOVER_UNDERLINE, value);
		}

		public McBuilder setJustify(final MeTextJustification value) {
			return set(MeStyleAttribute.JUSTIFY, value);
		}

		public McBuilder setZeroSuppression(final boolean value) {
			return set(MeStyleAttribute.ZERO_SUPPRESSION, value);
		}

		public McBuilder setMultilineRowHeight(final Integer value) {
			return set(MeStyleAttribute.MULTILINE_ROW_HEIGHT, value);
		}

		public McBuilder setSpelling(final MiSpellingStyle value) {
			return set(MeStyleAttribute.SPELLING, value);
		}

		public McBuilder setChartOrientation(final MeOrientation value) {
			return set(MeStyleAttribute.CHART_ORIENTATION, value);
		}

		public McBuilder setTextOrientation(final Double value) {
			return set(MeStyleAttribute.TEXT_ORIENTATION, value);
		}

		public McBuilder setShowLabels(final Boolean value) {
			// Takes a Boolean, so null clears the flag while TRUE and FALSE both set it.
			return set(MeStyleAttribute.SHOW_LABELS, value);
		}

		public McBuilder setShowLegend(final Boolean value) {
			return set(MeStyleAttribute.SHOW_LEGEND, value);
		}

		public McBuilder setShowGridLines(final Boolean value) {
			return set(MeStyleAttribute.SHOW_GRID_LINES, value);
		}

		public McBuilder setPalette(final MiWidgetStylePalette value) {
			return set(MeStyleAttribute.PALETTE, value);
		}

		public McBuilder anchoringStrategy(final MeAnchoringStrategy value) {
			return set(MeStyleAttribute.ANCHORING, value);
		}

		public McBuilder sizeHint(final MeSizeHint value) {
			return set(MeStyleAttribute.SIZE_HINT, value);
		}

		public McBuilder tableRowHeight(final Integer value) {
			return set(MeStyleAttribute.TABLE_ROW_HEIGHT, value);
		}

		public McBuilder tableRowHeightMode(final MeTableRowHeightMode value) {
			return set(MeStyleAttribute.TABLE_ROW_HEIGHT_MODE, value);
		}

		public McBuilder setStandardForegroundColor() {
			// Stores the STANDARD marker rather than a value: getters then answer none, yet the
			// attribute counts as set and overrides when applied.
			return set(MeStyleAttribute.FOREGROUND_COLOR, MeStyleAttribute.STANDARD);
		}

		public McBuilder setStandardBackgroundColor() {
			return set(MeStyleAttribute.BACKGROUND_COLOR, MeStyleAttribute.STANDARD);
		}

		public McBuilder setStandardLinkForegroundColor() {
			return set(MeStyleAttribute.LINK_FOREGROUND_COLOR, MeStyleAttribute.STANDARD);
		}

		public McBuilder setStandardLinkHoverForegroundColor() {
			return set(MeStyleAttribute.LINK_HOVER_FOREGROUND_COLOR, MeStyleAttribute.STANDARD);
		}

		public McBuilder setStandardGridLinesColor() {
			return set(MeStyleAttribute.GRID_LINES_COLOR, MeStyleAttribute.STANDARD);
		}

		public McBuilder setStandardFontName() {
			return set(MeStyleAttribute.FONT_NAME, MeStyleAttribute.STANDARD);
		}

		public McBuilder setStandardFontHeight() {
			return set(MeStyleAttribute.FONT_HEIGHT, MeStyleAttribute.STANDARD);
		}

		public McBuilder setStandardBold() {
			return set(MeStyleAttribute.BOLD, MeStyleAttribute.STANDARD);
		}

		public McBuilder setStandardItalic() {
			return set(MeStyleAttribute.ITALIC, MeStyleAttribute.STANDARD);
		}

		public McBuilder setStandardUnderline() {
			return set(MeStyleAttribute.UNDERLINE, MeStyleAttribute.STANDARD);
		}

		public McBuilder setStandardLinkUnderline() {
			return set(MeStyleAttribute.LINK_UNDERLINE, MeStyleAttribute.STANDARD);
		}

		public McBuilder setStandardLinkHoverUnderline() {
			return set(MeStyleAttribute.LINK_HOVER_UNDERLINE, MeStyleAttribute.STANDARD);
		}

		public McBuilder setStandardJustify() {
			return set(MeStyleAttribute.JUSTIFY, MeStyleAttribute.STANDARD);
		}

		public McBuilder setStandardZeroSuppression() {
			return set(MeStyleAttribute.ZERO_SUPPRESSION, MeStyleAttribute.STANDARD);
		}

		public McBuilder setStandardMultilineRowHeight() {
			return set(MeStyleAttribute.MULTILINE_ROW_HEIGHT, MeStyleAttribute.STANDARD);
		}

		public McBuilder setStandardSpelling() {
			return set(MeStyleAttribute.SPELLING, MeStyleAttribute.STANDARD);
		}

		public McBuilder setStandardAnchoring() {
			return set(MeStyleAttribute.ANCHORING, MeStyleAttribute.STANDARD);
		}

		public McBuilder setStandardSizeHint() {
			return set(MeStyleAttribute.SIZE_HINT, MeStyleAttribute.STANDARD);
		}

		public McBuilder setStandardTableRowHeight() {
			return set(MeStyleAttribute.TABLE_ROW_HEIGHT, MeStyleAttribute.STANDARD);
		}

		public McBuilder setStandardTableRowHeightMode() {
			return set(MeStyleAttribute.TABLE_ROW_HEIGHT_MODE, MeStyleAttribute.STANDARD);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> MiOpt<T> get(final MeStyleAttribute attribute) {
		// Both unset and STANDARD give none; callers that must tell them apart use the isStandard
		// methods.
		final Object value = this.attributes.get(attribute);
		// The cast is unchecked: the caller's type must match what the setter for this attribute
		// stores, or a ClassCastException comes later where the value is used.
		return value == null || value == MeStyleAttribute.STANDARD ? McOpt.<T> none() : McOpt.opt((T) value);
	}

	@Override
	public MiWidgetStyle getWidgetStyle() {
		return this.widgetStyle;
	}

	@Override
	public MiOpt<MeAnchoringStrategy> getAnchoringStrategy() {
		return get(MeStyleAttribute.ANCHORING);
	}

	@Override
	public MiOpt<MeSizeHint> getNamedSizeHint() {
		return get(MeStyleAttribute.SIZE_HINT);
	}

	@Override
	public MiOpt<Integer> getTableRowHeight() {
		return get(MeStyleAttribute.TABLE_ROW_HEIGHT);
	}

	@Override
	public boolean isStandardTableRowHeight() {
		// Compares by identity with the STANDARD marker, which is how the setters store it.
		return this.attributes.get(MeStyleAttribute.TABLE_ROW_HEIGHT) == MeStyleAttribute.STANDARD;
	}

	@Override
	public MiOpt<MeTableRowHeightMode> getTableRowHeightMode() {
		return get(MeStyleAttribute.TABLE_ROW_HEIGHT_MODE);
	}

	@Override
	public boolean isStandardTableRowHeightMode() {
		return this.attributes.get(MeStyleAttribute.TABLE_ROW_HEIGHT_MODE) == MeStyleAttribute.STANDARD;
	}

	@Override
	public MiMap<MeSwitchStyle, MiSwitchStyle> getSwitchStyles() {
		return this.switchStyles;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof McStyle)) {
			return false;
		}
		final McStyle other = (McStyle) obj;
		// Compares the full attribute maps, so an attribute set to false or STANDARD differs from
		// an unset one; the widget style follows from the attributes and is not compared.
		return this.attributes.equals(other.attributes) && this.switchStyles.equals(other.switchStyles);
	}

	@Override
	public int hashCode() {
		// Hashes the same two maps that equals compares, keeping the hashes of equal styles equal.
		return Objects.hash(this.attributes, this.switchStyles);
	}

	@Override
	public String toString() {
		// Shows the attribute map and, when there are any, the switch types.
		return "McStyle" + this.attributes + (this.switchStyles.isEmpty() ? "" : " switches=" + this.switchStyles.keySet());
	}
}
