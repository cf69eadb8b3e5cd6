/*
 * Pie chart widget model; its only own member returns the chart data to draw.
 */
package com.zalralix.widgets.models.chart.pie;

import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.chart.McChartData;

public interface MiPieChartWidgetModel extends MiBasicWidgetModel {

	McChartData getModelValue();
}
