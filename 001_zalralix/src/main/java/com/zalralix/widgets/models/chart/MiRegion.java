package com.zalralix.widgets.models.chart;

import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiOpt;

/** A coloured band of a chart's scale, e.g. the red zone of a dial. */
public interface MiRegion {

	MiOpt<Double> getStart();

	MiOpt<Double> getEnd();

	MiWidgetStyle getWidgetStyle();
}
