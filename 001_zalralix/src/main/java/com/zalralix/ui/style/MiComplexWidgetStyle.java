package com.zalralix.ui.style;

import com.zalralix.util.MiOpt;

/**
 * A widget style together with the switch styles that vary it per value.
 */
public interface MiComplexWidgetStyle {

	MiWidgetStyle getWidgetStyle();

	MiOpt<MiSwitchStyle> getSwitchStyle(MeSwitchStyle type);
}
