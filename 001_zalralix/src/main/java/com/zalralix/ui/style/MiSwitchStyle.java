package com.zalralix.ui.style;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

/**
 * Tooltips and widget styles chosen by a key derived from an input field's value.
 */
public interface MiSwitchStyle {

	MeSwitchStyle getType();

	MiKey getInputField();

	/** The input field's value when the style was resolved. */
	MiOpt<McDataValue> getLastResolvedInput();

	MiText resolveToolTip(MiKey key);

	MiWidgetStyle resolveWidgetStyle(MiKey key);
}
