/*
 * Text field adapter that strips line-separator characters in both directions, when showing the
 * value and when storing GUI input.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.client.field.state.MiFieldState4Gui;

public class McFieldStateFilteredTextAdapter extends McFieldStateTextAdapter<String> {

	/**
	 * The character class is built from the platform separator, so a two-character separator such
	 * as CR LF removes each CR and each LF on its own.
	 */
	private final static String LineDelimiterRegex = "[" + System.getProperty("line.separator") + "]";

	public McFieldStateFilteredTextAdapter(final MiFieldState4Gui<String> fieldState, final MiFieldState4Gui.MiModelValueFetcher<String> valueFetcher) {
		super(fieldState, valueFetcher);
	}

	@Override
	public String getGuiValue(final boolean useFormatting, final boolean isEditMode) {
		final String dirty = super.getGuiValue(useFormatting, isEditMode);
		return dirty.replaceAll(LineDelimiterRegex, "");
	}

	@Override
	public void setGuiValue(final String guiValue) {
		final String woNewLines = guiValue.replaceAll(LineDelimiterRegex, "");
		super.setGuiValue(woNewLines);
		// Only when characters were actually stripped does an extra valueChanged(true) fire,
		// because the stored text then differs from what was entered.
		if(guiValue.length() > woNewLines.length()) {
			valueChanged(true);
		}
	}
}
