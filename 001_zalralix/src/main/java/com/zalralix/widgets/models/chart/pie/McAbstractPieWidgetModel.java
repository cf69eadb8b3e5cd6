/*
 * Pie model base: hands the GUI value type to the chart model base; subclasses implement the pie
 * interface.
 */
package com.zalralix.widgets.models.chart.pie;

import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.widgets.models.chart.McAbstractChartWidgetModel;

public abstract class McAbstractPieWidgetModel extends McAbstractChartWidgetModel implements MiPieChartWidgetModel {

	protected McAbstractPieWidgetModel(final MeGuiValueType guiType) {
		super(guiType);
	}
}
