/*
 * The type that the dial chart's create method returns; it adds nothing to MiWidget.
 */
package com.zalralix.widgets.ui.chart.dial;

import com.zalralix.widgets.MiWidget;

public interface MiDialChartWidget extends MiWidget {
}
