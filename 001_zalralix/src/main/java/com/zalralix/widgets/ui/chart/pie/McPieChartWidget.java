/*
 * Draws a pie of the entries, with negative values counting as zero. Slices start at 90 degrees
 * (12 o'clock) and run counter-clockwise. The pie takes at most half the width, and a legend of
 * one colour square and label line per entry sits to its right.
 */
package com.zalralix.widgets.ui.chart.pie;

import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.widgets.models.chart.pie.MiPieChartWidgetModel;
import com.zalralix.widgets.ui.chart.McAbstractChartWidget;

/** A pie of the chart entries' positive values, with a legend beside it. */
public class McPieChartWidget extends McAbstractChartWidget implements MiPieChartWidget {

	private final MiPieChartWidgetModel model;

	protected McPieChartWidget(final Composite parent, final MiPieChartWidgetModel model) {
		super(parent, model);
		this.model = model;
	}

	public static MiPieChartWidget create(final Composite parent, final MiPieChartWidgetModel model) {
		return new McPieChartWidget(parent, model);
	}

	@Override
	protected void paint(final GC gc, final Rectangle area) {
		final List<McChartData.McEntry> entries = this.model.getModelValue().getEntries();
		double total = 0;
		for (final McChartData.McEntry entry : entries) {
			total += Math.max(0, entry.getValue());
		}
		// Nothing is drawn unless some entry is positive, which also avoids dividing by a zero
		// total.
		if (total <= 0) {
			return;
		}
		final int diameter = Math.min(area.width / 2, area.height);
		final int textHeight = gc.getFontMetrics().getHeight();
		int angle = 90;
		for (int i = 0; i < entries.size(); i++) {
			final McChartData.McEntry entry = entries.get(i);
			// The last slice takes what is left up to 450 degrees, so rounding leaves no gap:
			// seven equal entries give six slices of 51, then 54.
			final int sweep = i == entries.size() - 1 ? 90 + 360 - angle : (int) Math.round(360 * Math.max(0, entry.getValue()) / total);
			gc.setBackground(getSeriesColor(i));
			gc.fillArc(area.x, area.y, diameter, diameter, angle, sweep);
			angle += sweep;
			final int legendY = area.y + i * textHeight;
			gc.fillRectangle(area.x + diameter + 8, legendY + 2, textHeight - 4, textHeight - 4);
			gc.drawText(entry.getLabel() + " " + format(entry.getValue(), null), area.x + diameter + 8 + textHeight, legendY, true);
		}
	}
}
