package com.zalralix.widgets.models.chart.dial;

/** The arc a dial draws its scale on, in degrees counter-clockwise from three o'clock. */
public interface MiDialChartWidgetConfiguration {

	int getStartAngle();

	int getSweepAngle();
}
