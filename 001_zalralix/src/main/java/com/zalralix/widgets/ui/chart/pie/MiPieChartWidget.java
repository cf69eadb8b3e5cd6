/*
 * The type that the pie chart's create method returns; it adds nothing to MiWidget.
 */
package com.zalralix.widgets.ui.chart.pie;

import com.zalralix.widgets.MiWidget;

public interface MiPieChartWidget extends MiWidget {
}
