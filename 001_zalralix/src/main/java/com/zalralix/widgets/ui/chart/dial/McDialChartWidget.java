/*
 * Draws a dial gauge. Values map linearly from the dimension's start..end, 0..100 when unset, onto
 * the configuration's arc from its start angle over its sweep. Coloured regions are filled as
 * wedges first and the outline arc goes over them. Then a needle and the number are drawn for the
 * first chart entry only, in a square dial centred on the shorter side.
 */
package com.zalralix.widgets.ui.chart.dial;

import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.widgets.models.chart.MiDimension;
import com.zalralix.widgets.models.chart.MiRegion;
import com.zalralix.widgets.models.chart.dial.MiDialChartWidgetConfiguration;
import com.zalralix.widgets.models.chart.dial.MiDialChartWidgetModel;
import com.zalralix.widgets.ui.chart.McAbstractChartWidget;

/** A dial: the dimension's scale on an arc, its regions coloured, a needle at the first chart value. */
public class McDialChartWidget extends McAbstractChartWidget implements MiDialChartWidget {

	private final MiDialChartWidgetModel model;

	protected McDialChartWidget(final Composite parent, final MiDialChartWidgetModel model) {
		super(parent, model);
		this.model = model;
	}

	public static MiDialChartWidget create(final Composite parent, final MiDialChartWidgetModel model) {
		return new McDialChartWidget(parent, model);
	}

	@Override
	protected void paint(final GC gc, final Rectangle area) {
		final MiDimension dimension = this.model.getDimension();
		final MiDialChartWidgetConfiguration configuration = this.model.getConfiguration();
		final List<McChartData.McEntry> entries = this.model.getModelValue().getEntries();
		final double start = dimension.getStart().getElse(Double.valueOf(0)).doubleValue();
		final double end = dimension.getEnd().getElse(Double.valueOf(100)).doubleValue();
		final double range = end - start == 0 ? 1 : end - start;
		final int diameter = Math.min(area.width, area.height);
		final int x = area.x + (area.width - diameter) / 2;
		final int y = area.y + (area.height - diameter) / 2;
		for (final MiRegion region : dimension.getRegions()) {
			// Regions without a background colour are skipped; an unset region bound falls back to
			// the dial's own start or end.
			if (region.getWidgetStyle().getBackgroundColor().isDefined()) {
				final double from = region.getStart().getElse(Double.valueOf(start)).doubleValue();
				final double to = region.getEnd().getElse(Double.valueOf(end)).doubleValue();
				gc.setBackground(McResourceManager.getInstance().getColor(region.getWidgetStyle().getBackgroundColor().get().asRGB()));
				// The wedge sweep is proportional: sweep 180 over 0..100 makes region 60..80 a 36
				// degree wedge starting at start angle + 108.
				gc.fillArc(x, y, diameter, diameter, angle(configuration, from, start, range),
						(int) Math.round(configuration.getSweepAngle() * (to - from) / range));
			}
		}
		gc.setForeground(getLineColor());
		gc.drawArc(x, y, diameter, diameter, configuration.getStartAngle(), configuration.getSweepAngle());
		if (entries.isEmpty()) {
			return;
		}
		// Clamped so the needle stays on the arc; the text below still shows the unclamped value.
		final double value = Math.max(start, Math.min(end, entries.get(0).getValue()));
		final double radians = Math.toRadians(angle(configuration, value, start, range));
		final int centerX = x + diameter / 2;
		final int centerY = y + diameter / 2;
		gc.setLineWidth(2);
		// SWT angles run counter-clockwise from 3 o'clock while screen y grows downwards, hence
		// the minus on the sine; the needle reaches 45% of the diameter, inside the rim.
		gc.drawLine(centerX, centerY, centerX + (int) (Math.cos(radians) * diameter * 0.45), centerY - (int) (Math.sin(radians) * diameter * 0.45));
		final String text = format(entries.get(0).getValue(), dimension.getNumberFormat());
		final Point extent = gc.textExtent(text);
		gc.drawText(text, centerX - extent.x / 2, centerY + diameter / 4, true);
	}

	/**
	 * Maps a value to degrees: start angle 225, sweep -270, range 0..100 and value 50 give 225 -
	 * 135 = 90, straight up.
	 */
	private static int angle(final MiDialChartWidgetConfiguration configuration, final double value, final double start, final double range) {
		return configuration.getStartAngle() + (int) Math.round(configuration.getSweepAngle() * (value - start) / range);
	}
}
