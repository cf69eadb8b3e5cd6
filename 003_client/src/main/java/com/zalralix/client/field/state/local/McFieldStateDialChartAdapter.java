/*
 * Adapts a field state that holds chart data to the dial widget model, so a dial can show that
 * field. Reads are split between two sources. The value, mandatory flag, closed flag and style
 * come from the value fetcher. The dimensions, id and waiting flag come from the field state. GUI
 * events (tab, shift-tab, selection change, focus, end of editing) are passed straight to the
 * field state, and each configuration request gets a new default configuration.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.widgets.models.chart.MiDimension;
import com.zalralix.widgets.models.chart.dial.McAbstractDialWidgetModel;
import com.zalralix.widgets.models.chart.dial.McDialChartWidgetConfiguration;
import com.zalralix.widgets.models.chart.dial.MiDialChartWidgetConfiguration;

class McFieldStateDialChartAdapter extends McAbstractDialWidgetModel {

	/**
	 * A dial draws along one dimension only, so index 0 of the field state's dimension list picks
	 * it.
	 */
	private static final int FIRST_DIMENSION = 0;
	private final MiFieldState4Gui<McChartData> fieldState;
	private final MiFieldState4Gui.MiModelValueFetcher<McChartData> valueFetcher;

	McFieldStateDialChartAdapter(final MiFieldState4Gui<McChartData> fieldState, final MiFieldState4Gui.MiModelValueFetcher<McChartData> valueFetcher, final MeGuiValueType guiType) {
		super(guiType);
		this.fieldState = fieldState;
		this.valueFetcher = valueFetcher;
	}

	@Override
	public MiDialChartWidgetConfiguration getConfiguration() {
		// A new default configuration is built on every call, so callers never share one instance.
		return new McDialChartWidgetConfiguration();
	}

	@Override
	public MiDimension getDimension() {
		final MiList<MiDimension> dimensions = fieldState.getDimensions();
		// The list is checked before index 0 is read; with dimensions [a, b] the dial uses a and
		// ignores b.
		McAssert.assertNotEmpty(dimensions, "A dial must be organized along at least one dimension.");
		return fieldState.getDimensions().get(FIRST_DIMENSION);
	}

	@Override
	public McChartData getModelValue() {
		// The fetched model value is unwrapped with getValidValue, so the chart is handed the
		// validated chart data.
		return valueFetcher.getModelValue().getValidValue();
	}

	@Override
	public String getId() {
		return fieldState.getName().asString();
	}

	@Override
	public boolean isMandatory() {
		return valueFetcher.isMandatory();
	}

	@Override
	public boolean isClosed() {
		return valueFetcher.isClosed();
	}

	@Override
	public boolean isWaiting() {
		return fieldState.isWaiting();
	}

	@Override
	public MiWidgetStyle getWidgetStyle() {
		return valueFetcher.getWidgetStyle();
	}

	@Override
	public void tabPressed() {
		fieldState.tabPressed();
	}

	@Override
	public void shiftTabPressed() {
		fieldState.shiftTabPressed();
	}

	@Override
	public void selectionChanged() {
		fieldState.selectionChanged();
	}

	@Override
	public void focusGained() {
		// The widget's focus-gained event becomes a focus request on the field state.
		fieldState.requestFocus();
	}

	@Override
	public void endEditing() {
		fieldState.endEditing();
	}
}
