/*
 * Collects defaults for MDML elements: enum choices for open behavior, format and unit position,
 * label titles, size-fixing flags for labels, headers and separators, and separator strings for
 * pair, interval and period elements.
 */
package com.zalralix.client.pane.state.local.mdml.local;

import com.zalralix.client.pane.state.local.mdml.type.MeMdmlTypeFormat;
import com.zalralix.client.pane.state.local.mdml.type.MeMdmlTypeOpen;
import com.zalralix.client.pane.state.local.mdml.type.MeMdmlTypeUnitPosition;
import com.zalralix.util.McText;
import com.zalralix.util.MiText;

public class McMdmlDefaultValues {

	public static final MeMdmlTypeOpen STANDARD_VALUE_OF_TYPE_OPEN = MeMdmlTypeOpen.NEVER;
	public static final MeMdmlTypeFormat STANDARD_VALUE_OF_TYPE_FORMAT = MeMdmlTypeFormat.NORMAL;
	public static final MeMdmlTypeUnitPosition STANDARD_VALUE_OF_TYPE_UNIT_POSITION = MeMdmlTypeUnitPosition.POSTFIX;

	public static final MiText DEFAULT_LABEL_TITLE = McText.text("Default title");
	/**
	 * This empty title differs from the placeholder text above.
	 */
	public static final MiText DEFAULT_EMPTY_LABEL_TITLE = McText.text("");

	public static final boolean DEFAULT_GRID_ENCLOSE_ALIGNMENT = true;

	public static final boolean DEFAULT_FIX_LABEL_SIZE = false;
	/**
	 * Labels are not fixed in size by default, but inside a grid they are.
	 */
	public static final boolean DEFAULT_GRID_FIX_LABEL_SIZE = true;

	public static final boolean DEFAULT_GRID_FIX_HEADER_SIZE = true;

	public static final boolean DEFAULT_FIX_SEPARATOR_SIZE = true;

	public static final String separatorByDefaultInPairElement = "-";
	public static final String separatorByDefaultInUnitFieldIntervalElement = "-";
	/**
	 * Period year elements use a slash between end points and a dash as the inner separator; every
	 * other separator here is a dash.
	 */
	public static final String endPointsSeparatorByDefaultInPeriodYearElement = "/";
	public static final String separatorByDefaultInPeriodYearElement = "-";
	public static final String endPointsSeparatorByDefaultInPeriodYearPairElement = "/";
	public static final String separatorByDefaultInPeriodYearPairElement = "-";
	public static final String separatorByDefaultInComboIntervalElement = "-";

	public static final MeMdmlTypeFormat STANDARD_ELEMENT_FORMAT = MeMdmlTypeFormat.NORMAL;

}
