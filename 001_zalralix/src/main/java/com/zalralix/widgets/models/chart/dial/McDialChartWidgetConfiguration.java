package com.zalralix.widgets.models.chart.dial;

/** The usual dial: a 270 degree arc open at the bottom. */
public class McDialChartWidgetConfiguration implements MiDialChartWidgetConfiguration {

	@Override
	public int getStartAngle() {
		return 225;
	}

	@Override
	public int getSweepAngle() {
		return -270;
	}
}
