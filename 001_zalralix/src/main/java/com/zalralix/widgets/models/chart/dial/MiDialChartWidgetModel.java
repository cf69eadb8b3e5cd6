package com.zalralix.widgets.models.chart.dial;

import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.widgets.models.chart.MiDimension;

/** A dial showing the first value of the chart data on the dimension's scale. */
public interface MiDialChartWidgetModel extends MiBasicWidgetModel {

	McChartData getModelValue();

	MiDimension getDimension();

	MiDialChartWidgetConfiguration getConfiguration();
}
