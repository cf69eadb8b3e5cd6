/*
 * Presents a field whose value is chart data as a bar-chart widget model. The widget style and the
 * current value come from the value fetcher. Dimensions, the id, focus, tab keys and the waiting
 * state are read from or forwarded to the field state.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.chart.McAbstractChartWidgetModel;
import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.widgets.models.chart.MiDimension;
import com.zalralix.widgets.models.chart.bar.MiBarChartWidgetModel;

class McFieldStateBarChartAdapter extends McAbstractChartWidgetModel implements MiBarChartWidgetModel {

	private final MiFieldState4Gui<McChartData> fieldState;
	private final MiFieldState4Gui.MiModelValueFetcher<McChartData> valueFetcher;

	McFieldStateBarChartAdapter(
		final MiFieldState4Gui<McChartData> fieldState,
		final MiFieldState4Gui.MiModelValueFetcher<McChartData> valueFetcher,
		final MeGuiValueType guiType) {
		super(guiType);
		this.fieldState = fieldState;
		this.valueFetcher = valueFetcher;
	}

	public MiWidgetStyle getWidgetStyle() {
		return valueFetcher.getWidgetStyle();
	}

	public McChartData getModelValue() {
		// Chart data is fetched again on each call through the value fetcher; nothing is cached in
		// this adapter.
		return valueFetcher.getModelValue().getValidValue();
	}

	public MiOpt<MiDimension> getDimension() {
		final MiList<MiDimension> dimensions = fieldState.getDimensions();
		// A bar chart allows at most one dimension. Two or more dimensions fail this assertion,
		// zero dimensions give none, and one dimension gives that dimension.
		McAssert.assertTrue(dimensions.size() == 0 || dimensions.size() == 1, "Bar chart may have only zero or one defined dimension");
		return dimensions.isEmpty() ? McOpt.<MiDimension> none() : McOpt.opt(dimensions.get(0));
	}

	public void focusGained() {
		fieldState.requestFocus();
	}

	public String getId() {
		// The field's name is used as the widget id.
		return fieldState.getName().asString();
	}

	public void tabPressed() {
		fieldState.tabPressed();
	}

	public void shiftTabPressed() {
		fieldState.shiftTabPressed();
	}

	public boolean isWaiting() {
		return fieldState.isWaiting();
	}
}
