/*
 * Gathers what a chart needs for its value axis: optional start, end and step, number format,
 * coloured regions and style.
 */
package com.zalralix.widgets.models.chart;

import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

/** The value scale of a chart. */
public interface MiDimension {

	MiOpt<Double> getStart();

	MiOpt<Double> getEnd();

	MiOpt<Double> getStep();

	MiNumberFormat getNumberFormat();

	MiList<? extends MiRegion> getRegions();

	MiWidgetStyle getWidgetStyle();
}
