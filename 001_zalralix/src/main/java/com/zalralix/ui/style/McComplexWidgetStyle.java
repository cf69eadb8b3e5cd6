/*
 * Pairs one widget style with switch styles keyed by switch type; the shared empty instance has
 * the empty widget style and no switches.
 */
package com.zalralix.ui.style;

import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import java.util.Objects;

public final class McComplexWidgetStyle implements MiComplexWidgetStyle {

	private static final McComplexWidgetStyle EMPTY = new McComplexWidgetStyle(McWidgetStyle.emptyWidgetStyle(),
			McTypeSafe.<MeSwitchStyle, MiSwitchStyle> createHashMap());

	private final MiWidgetStyle widgetStyle;
	private final MiMap<MeSwitchStyle, MiSwitchStyle> switchStyles;

	private McComplexWidgetStyle(final MiWidgetStyle widgetStyle, final MiMap<MeSwitchStyle, MiSwitchStyle> switchStyles) {
		this.widgetStyle = widgetStyle;
		this.switchStyles = switchStyles;
	}

	public static MiComplexWidgetStyle empty() {
		return EMPTY;
	}

	public static MiComplexWidgetStyle create(final MiStyle style) {
		// Uses the map that getSwitchStyles returns; this class makes no copy of it.
		return new McComplexWidgetStyle(style.getWidgetStyle(), style.getSwitchStyles());
	}

	public static MiComplexWidgetStyle create(final MiWidgetStyle widgetStyle) {
		// Starts with a new empty switch map, so this style has no switch cases.
		return new McComplexWidgetStyle(widgetStyle, McTypeSafe.<MeSwitchStyle, MiSwitchStyle> createHashMap());
	}

	@Override
	public MiWidgetStyle getWidgetStyle() {
		return this.widgetStyle;
	}

	@Override
	public MiOpt<MiSwitchStyle> getSwitchStyle(final MeSwitchStyle type) {
		return this.switchStyles.getOptTS(type);
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof McComplexWidgetStyle)) {
			return false;
		}
		final McComplexWidgetStyle other = (McComplexWidgetStyle) obj;
		// Equal only to another McComplexWidgetStyle with an equal widget style and an equal
		// switch map; hashCode uses the same two fields.
		return this.widgetStyle.equals(other.widgetStyle) && this.switchStyles.equals(other.switchStyles);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.widgetStyle, this.switchStyles);
	}

	@Override
	public String toString() {
		// Lists only the switch types, not their cases.
		return "McComplexWidgetStyle[" + this.widgetStyle + ", switches=" + this.switchStyles.keySet() + "]";
	}
}
