package com.zalralix.widgets.models.chart.bar;

import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.widgets.models.chart.MiDimension;

public interface MiBarChartWidgetModel extends MiBasicWidgetModel {

	McChartData getModelValue();

	/** The value scale; none to scale to the data. */
	MiOpt<MiDimension> getDimension();
}
