/*
 * Holds the widget-level attributes of a style in an enum map and answers each getter from it,
 * giving none for an unset or STANDARD attribute. McStyle builds instances through the
 * package-private constructor from its widget attributes. The builder here copies an existing
 * widget style and can set only the border flag.
 */
package com.zalralix.ui.style;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.util.EnumMap;
import java.util.Map;

public final class McWidgetStyle implements MiWidgetStyle {

	/**
	 * Shared empty instance: every getter gives none and hasBorder() gives false.
	 */
	private static final McWidgetStyle EMPTY = new McWidgetStyle(new EnumMap<>(MeStyleAttribute.class));

	/** Set attributes only; a value or STANDARD. */
	final Map<MeStyleAttribute, Object> attributes;

	/**
	 * Keeps the given map rather than copying it, so the caller must not change it afterwards.
	 */
	McWidgetStyle(final Map<MeStyleAttribute, Object> attributes) {
		this.attributes = attributes;
	}

	public static MiWidgetStyle emptyWidgetStyle() {
		return EMPTY;
	}

	public static final class McBuilder {
		private final EnumMap<MeStyleAttribute, Object> attributes = new EnumMap<>(MeStyleAttribute.class);

		private McBuilder() {
		}

		public static McBuilder newInstance() {
			return new McBuilder();
		}

		public static McBuilder of(final MiWidgetStyle widgetStyle) {
			final McBuilder builder = new McBuilder();
			// Only McWidgetStyle instances can be copied; the cast fails for other
			// implementations.
			builder.attributes.putAll(((McWidgetStyle) widgetStyle).attributes);
			return builder;
		}

		public McBuilder setHasBorder(final boolean hasBorder) {
			// Stores a Boolean, so setHasBorder(false) still counts as set: such a style is not
			// equal to the empty one, although both answer false.
			this.attributes.put(MeStyleAttribute.HAS_BORDER, hasBorder);
			return this;
		}

		public MiWidgetStyle build() {
			// Copies the map, so the builder can be reused without changing styles already built.
			return new McWidgetStyle(new EnumMap<>(this.attributes));
		}
	}

	@SuppressWarnings("unchecked")
	private <T> MiOpt<T> get(final MeStyleAttribute attribute) {
		// Treats a missing key and the STANDARD marker alike; the unchecked cast relies on each
		// attribute holding the type its getter names.
		final Object value = this.attributes.get(attribute);
		return value == null || value == MeStyleAttribute.STANDARD ? McOpt.<T> none() : McOpt.opt((T) value);
	}

	@Override
	public MiOpt<McColor> getForegroundColor() {
		return get(MeStyleAttribute.FOREGROUND_COLOR);
	}

	@Override
	public MiOpt<McColor> getBackgroundColor() {
		return get(MeStyleAttribute.BACKGROUND_COLOR);
	}

	@Override
	public MiOpt<McColor> getLinkForegroundColor() {
		return get(MeStyleAttribute.LINK_FOREGROUND_COLOR);
	}

	@Override
	public MiOpt<McColor> getLinkHoverForegroundColor() {
		return get(MeStyleAttribute.LINK_HOVER_FOREGROUND_COLOR);
	}

	@Override
	public MiOpt<McColor> getGridLinesColor() {
		return get(MeStyleAttribute.GRID_LINES_COLOR);
	}

	@Override
	public MiOpt<String> getFontName() {
		return get(MeStyleAttribute.FONT_NAME);
	}

	@Override
	public MiOpt<Integer> getFontHeight() {
		return get(MeStyleAttribute.FONT_HEIGHT);
	}

	@Override
	public MiOpt<Boolean> getBold() {
		return get(MeStyleAttribute.BOLD);
	}

	@Override
	public MiOpt<Boolean> getItalic() {
		return get(MeStyleAttribute.ITALIC);
	}

	@Override
	public MiOpt<Boolean> getUnderline() {
		return get(MeStyleAttribute.UNDERLINE);
	}

	@Override
	public MiOpt<Boolean> getLinkUnderline() {
		return get(MeStyleAttribute.LINK_UNDERLINE);
	}

	@Override
	public MiOpt<Boolean> getLinkHoverUnderline() {
		return get(MeStyleAttribute.LINK_HOVER_UNDERLINE);
	}

	@Override
	public MiOpt<MeTextJustification> getJustify() {
		return get(MeStyleAttribute.JUSTIFY);
	}

	@Override
	public MiOpt<Boolean> getZeroSuppression() {
		return get(MeStyleAttribute.ZERO_SUPPRESSION);
	}

	@Override
	public MiOpt<Integer> getMultilineRowHeight() {
		return get(MeStyleAttribute.MULTILINE_ROW_HEIGHT);
	}

	@Override
	public MiOpt<MiSpellingStyle> getSpelling() {
		return get(MeStyleAttribute.SPELLING);
	}

	@Override
	public MiOpt<MeOrientation> getChartOrientation() {
		return get(MeStyleAttribute.CHART_ORIENTATION);
	}

	@Override
	public MiOpt<Double> getTextOrientation() {
		return get(MeStyleAttribute.TEXT_ORIENTATION);
	}

	@Override
	public MiOpt<Boolean> getShowLabels() {
		return get(MeStyleAttribute.SHOW_LABELS);
	}

	@Override
	public MiOpt<Boolean> getShowLegend() {
		return get(MeStyleAttribute.SHOW_LEGEND);
	}

	@Override
	public MiOpt<Boolean> getShowGridLines() {
		return get(MeStyleAttribute.SHOW_GRID_LINES);
	}

	@Override
	public MiOpt<MiWidgetStylePalette> getPalette() {
		return get(MeStyleAttribute.PALETTE);
	}

	@Override
	public boolean hasBorder() {
		// Handles every stored value: unset, STANDARD or FALSE all give false, and only a stored
		// TRUE gives true.
		return Boolean.TRUE.equals(this.attributes.get(MeStyleAttribute.HAS_BORDER));
	}

	@Override
	public boolean equals(final Object obj) {
		// Compares whole attribute maps, so an attribute set to STANDARD differs from an unset
		// one; hashCode uses the same map, keeping the hashes of equal styles equal.
		return obj instanceof McWidgetStyle && this.attributes.equals(((McWidgetStyle) obj).attributes);
	}

	@Override
	public int hashCode() {
		return this.attributes.hashCode();
	}

	@Override
	public String toString() {
		// Prints the attribute map, STANDARD markers included.
		return "McWidgetStyle" + this.attributes;
	}
}
