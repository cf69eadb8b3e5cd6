/*
 * Holds, for one switch type and input field, maps from case keys to tool tips and to widget
 * styles, and resolves a key through them. A lookup takes the key's own entry, then the entry
 * under the undefined key, and raises McError when neither exists.
 */
package com.zalralix.ui.style;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiMap;

import java.util.Objects;

/**
 * A key without a case of its own gets the case of the undefined key, the default case.
 */
public final class McSwitchStyle implements MiSwitchStyle {

	private final MeSwitchStyle type;
	private final MiKey inputField;
	private final MiOpt<McDataValue> lastResolvedInput;
	private final MiMap<MiKey, MiText> toolTips;
	private final MiMap<MiKey, MiWidgetStyle> styles;

	public McSwitchStyle(final MeSwitchStyle type, final MiKey inputField, final MiOpt<McDataValue> lastResolvedInput,
			final MiMap<MiKey, MiText> toolTips, final MiMap<MiKey, MiWidgetStyle> styles) {
		this.type = type;
		this.inputField = inputField;
		this.lastResolvedInput = lastResolvedInput;
		this.toolTips = toolTips;
		this.styles = styles;
	}

	@Override
	public MeSwitchStyle getType() {
		return this.type;
	}

	@Override
	public MiKey getInputField() {
		return this.inputField;
	}

	@Override
	public MiOpt<McDataValue> getLastResolvedInput() {
		return this.lastResolvedInput;
	}

	@Override
	public MiText resolveToolTip(final MiKey key) {
		return lookup(this.toolTips, key);
	}

	@Override
	public MiWidgetStyle resolveWidgetStyle(final MiKey key) {
		return lookup(this.styles, key);
	}

	/**
	 * The two maps are searched separately, so a key may have its own style case but fall back to
	 * the default for its tool tip.
	 */
	private <T> T lookup(final MiMap<MiKey, T> cases, final MiKey key) {
		final MiOpt<T> value = cases.getOptTS(key);
		if (value.isDefined()) {
			return value.get();
		}
		// E.g. with cases for A and for the undefined key, key B resolves to the undefined key's
		// value; without that entry, B fails.
		final MiOpt<T> defaultValue = cases.getOptTS(McKey.undefined());
		if (defaultValue.isDefined()) {
			return defaultValue.get();
		}
		throw McError.create("No case for '" + key + "' in " + this.type + " switch style on " + this.inputField);
	}

	/**
	 * Equal switch styles have the same cases on the same field; the input value does not count.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof McSwitchStyle)) {
			return false;
		}
		final McSwitchStyle other = (McSwitchStyle) obj;
		// Switch types are enum constants, so == compares them exactly.
		return this.type == other.type && Objects.equals(this.inputField, other.inputField) && Objects.equals(this.toolTips, other.toolTips)
				&& Objects.equals(this.styles, other.styles);
	}

	@Override
	public int hashCode() {
		// Uses fewer fields than equals, so equal switch styles still get equal hashes.
		return Objects.hash(this.type, this.inputField, this.styles);
	}

	@Override
	public String toString() {
		return this.type + " switch style on " + this.inputField;
	}
}
