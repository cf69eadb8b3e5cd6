/*
 * Turns a field state holding chart data into a pie widget model. The model value and widget style
 * come from the value fetcher. Focus, tab navigation, the waiting state and the id go to the field
 * state, and the id is the text of the field's name.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.widgets.models.chart.pie.McAbstractPieWidgetModel;

class McFieldStatePieChartAdapter extends McAbstractPieWidgetModel {

	private final MiFieldState4Gui<McChartData> fieldState;
	private final MiFieldState4Gui.MiModelValueFetcher<McChartData> valueFetcher;

	McFieldStatePieChartAdapter(
		final MiFieldState4Gui<McChartData> fieldState,
		final MiFieldState4Gui.MiModelValueFetcher<McChartData> valueFetcher,
		final MeGuiValueType guiType) {
		super(guiType);
		this.fieldState = fieldState;
		this.valueFetcher = valueFetcher;
	}

	public MiWidgetStyle getWidgetStyle() {
		return this.valueFetcher.getWidgetStyle();
	}

	public McChartData getModelValue() {
		// Takes the valid value out of the fetched GUI value without checking that it is valid
		// first.
		return this.valueFetcher.getModelValue().getValidValue();
	}

	public MiFieldState4Gui<McChartData> getFieldState() {
		return this.fieldState;
	}

	public void focusGained() {
		this.fieldState.requestFocus();
	}

	public String getId() {
		// The widget id is the field name as a string, so two fields with the same name get the
		// same id.
		return this.fieldState.getName().asString();
	}

	public void tabPressed() {
		this.fieldState.tabPressed();
	}

	public void shiftTabPressed() {
		this.fieldState.shiftTabPressed();
	}

	public boolean isWaiting() {
		return this.fieldState.isWaiting();
	}
}
