package com.zalralix.ui.style;

import com.zalralix.ui.attributes.MeAnchoringStrategy;
import com.zalralix.ui.attributes.MeSizeHint;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiMap;

/**
 * A resolved style: the widget style plus how the element is laid out. Styles are values:
 * equal attributes make equal styles.
 */
public interface MiStyle {

	MiWidgetStyle getWidgetStyle();

	MiOpt<MeAnchoringStrategy> getAnchoringStrategy();

	MiOpt<MeSizeHint> getNamedSizeHint();

	MiOpt<Integer> getTableRowHeight();

	boolean isStandardTableRowHeight();

	MiOpt<MeTableRowHeightMode> getTableRowHeightMode();

	boolean isStandardTableRowHeightMode();

	MiMap<MeSwitchStyle, MiSwitchStyle> getSwitchStyles();
}
