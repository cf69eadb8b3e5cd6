/*
 * Dial model base: hands the GUI value type to the chart model base; subclasses implement the dial
 * interface.
 */
package com.zalralix.widgets.models.chart.dial;

import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.widgets.models.chart.McAbstractChartWidgetModel;

public abstract class McAbstractDialWidgetModel extends McAbstractChartWidgetModel implements MiDialChartWidgetModel {

	protected McAbstractDialWidgetModel(final MeGuiValueType guiType) {
		super(guiType);
	}
}
