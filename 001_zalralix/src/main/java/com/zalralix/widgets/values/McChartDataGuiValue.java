/*
 * Gui value of chart data, which can only be set from code as a McChartData; typed text is never
 * accepted.
 */
package com.zalralix.widgets.values;

import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.util.MiText;

/** Gui value of McChartData fields. */
public class McChartDataGuiValue extends McAbstractGuiValue<McChartData> {

	public static final McChartDataGuiValue EMPTY = new McChartDataGuiValue(null);

	public McChartDataGuiValue(final McChartData value) {
		super(value);
	}

	private McChartDataGuiValue(final String text, final MiText message) {
		super(null, text, message);
	}

	@Override
	protected McChartData read(final String text) {
		// The throw makes parse return an invalid value with "Chart data cannot be edited" for any
		// non-blank text. Blank text still gives EMPTY, because parse never calls read for it.
		throw new IllegalArgumentException("Chart data is not typed in");
	}

	@Override
	protected MiGuiValue<McChartData> create(final McChartData newValue) {
		return newValue == null ? EMPTY : new McChartDataGuiValue(newValue);
	}

	@Override
	protected MiGuiValue<McChartData> createInvalid(final String text, final MiText message) {
		return new McChartDataGuiValue(text, message);
	}

	@Override
	protected String getInvalidMessage() {
		return "Chart data cannot be edited";
	}
}
