/*
 * Chart field state backed by a data-map source. It converts a row's data-map value into a chart
 * GUI value and hands out bar, pie or dial adapters that carry the configured GUI value type.
 * Width is derived from a number of average characters and cached, and the preferred height is
 * half of the cached width. Editing hooks are inert: forced values are ignored, the state is never
 * dirty or a link, and it declines the value-picker search-row adapter.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.data.datavalue.McDataMapDataValue;
import com.zalralix.api.data.datavalue.MiDynamicDataSource;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.util.MiKey;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.widgets.models.chart.bar.MiBarChartWidgetModel;
import com.zalralix.widgets.models.chart.dial.MiDialChartWidgetModel;
import com.zalralix.widgets.models.chart.pie.MiPieChartWidgetModel;
import com.zalralix.widgets.values.McChartDataGuiValue;
import com.zalralix.widgets.values.McValueConversionUtil;
import com.zalralix.widgets.values.MiGuiValue;

public class McChartFieldState extends McDataMapFieldState<McChartData> implements MiFieldState4Gui.MiChartFieldState4Gui {

	private final MeGuiValueType guiType;
	private final static int chartSizeCoefficient = 35;
	private final static int defaultNumberOfAverageChars = 9;
	private final static double chartHeightWidthProportion = 0.5;
	/**
	 * Written only by getWidth, so getPreferredHeight returns 0 until a width has been computed.
	 */
	private int cachedWidth;

	public McChartFieldState(final MiFieldState4Pane.MiCallBack paneState, final MiKey fieldName, final MeGuiWidgetType widgetType, final MiDynamicDataSource<McDataMapDataValue> dataSource,
			final MeGuiValueType guiType) {
		super(paneState, fieldName, widgetType, dataSource);
		this.guiType = guiType;
	}

	@Override
	public int getPreferredHeight() {
		// Truncated toward zero; a cached width of 233 gives 116.
		return (int)(chartHeightWidthProportion * this.cachedWidth);
	}

	@Override
	public int getWidth(final int numberOfAverageChars) {
		// Zero or negative counts fall back to 9 characters, so getWidth() with 0 lands here.
		if(numberOfAverageChars <= 0) {
			return this.getWidth(defaultNumberOfAverageChars);
		}
		// Scale the width depending on the requested number of characters
		this.cachedWidth = chartSizeCoefficient * numberOfAverageChars;
		if(numberOfAverageChars > 50) {
			// Each compound division truncates back to int. The branches are checked in order:
			// more than 50, more than 20, more than 10, fewer than 5, fewer than 8, and otherwise
			// 8 to 10.
			this.cachedWidth /= 3.1;
		} else if(numberOfAverageChars > 20) {
			this.cachedWidth /= 1.5;
		} else if(numberOfAverageChars > 10) {
			this.cachedWidth /= 1.55;
		} else if(numberOfAverageChars < 5) {
			// Dividing by 0.7 enlarges small charts: 4 characters gives 140 / 0.7 = 200.
			this.cachedWidth /= 0.7;
		} else if(numberOfAverageChars < 8) {
			this.cachedWidth /= 1.5;
		} else {
			// The default of 9 characters gives 315 / 1.35, which truncates to 233.
			this.cachedWidth /= 1.35;
		}
		return this.cachedWidth;
	}

	@Override
	public MiGuiValue<McChartData> getValue(final int row) {
		final McDataMapDataValue dataValue = this.getDataMapValue(row);
		return McValueConversionUtil.toGuiValue(dataValue);
	}

	@Override
	public MiGuiValue<McChartData> getEmptyGuiValue() {
		return new McChartDataGuiValue(McChartData.EMPTY);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getWidgetModelAdapter(final Class adapter, final MiFieldState4Gui.MiModelValueFetcher<McChartData> valueFetcher) {
		if(adapter.equals(MiBarChartWidgetModel.class)) {
			return new McFieldStateBarChartAdapter(this, valueFetcher, this.guiType);
		} else if(adapter.equals(MiPieChartWidgetModel.class)) {
			return new McFieldStatePieChartAdapter(this, valueFetcher, this.guiType);
		} else if(adapter.equals(MiDialChartWidgetModel.class)) {
			return new McFieldStateDialChartAdapter(this, valueFetcher, this.guiType);
		}
		// Unknown model classes get null here rather than a superclass adapter.
		return null;
	}

	@Override
	public int getWidth() {
		return this.getWidth(0);
	}

	@Override
	public void forceNewValueFromPane(final MiGuiValue<?> value) {}

	@Override
	public boolean isDirtyOrHasBeenDirty() {
		return false;
	}

	@Override
	public boolean isLink() {
		return false;
	}

	@Override
	public boolean useValuePickerSearchRowAdapter() {
		return false;
	}

}
