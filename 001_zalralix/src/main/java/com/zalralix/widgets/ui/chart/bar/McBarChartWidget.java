/*
 * Draws a bar chart. It takes the value range from the data, but a dimension start or end replaces
 * that bound. It then gives each entry an equal slot across the width (upright) or down the height
 * (lying). Each bar fills its slot in proportion to where the value sits in that range. Labels
 * join the entry label and the formatted value, and an axis line is drawn last along the base.
 */
package com.zalralix.widgets.ui.chart.bar;

import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

import com.zalralix.ui.style.MeOrientation;
import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.widgets.models.chart.MiDimension;
import com.zalralix.widgets.models.chart.MiNumberFormat;
import com.zalralix.widgets.models.chart.bar.MiBarChartWidgetModel;
import com.zalralix.widgets.ui.chart.McAbstractChartWidget;

/** One bar per chart entry, upright or (horizontal orientation) lying, scaled to the dimension or to the data. */
public class McBarChartWidget extends McAbstractChartWidget {

	private static final int GAP = 4;

	private final MiBarChartWidgetModel model;

	protected McBarChartWidget(final Composite parent, final MiBarChartWidgetModel model) {
		super(parent, model);
		this.model = model;
	}

	public static McBarChartWidget create(final Composite parent, final MiBarChartWidgetModel model) {
		return new McBarChartWidget(parent, model);
	}

	@Override
	protected void paint(final GC gc, final Rectangle area) {
		final List<McChartData.McEntry> entries = this.model.getModelValue().getEntries();
		if (entries.isEmpty()) {
			return;
		}
		// Starting both bounds at zero keeps zero inside the range, so all-positive data grows
		// from a zero base.
		double low = 0;
		double high = 0;
		for (final McChartData.McEntry entry : entries) {
			low = Math.min(low, entry.getValue());
			high = Math.max(high, entry.getValue());
		}
		MiNumberFormat format = null;
		if (this.model.getDimension().isDefined()) {
			final MiDimension dimension = this.model.getDimension().get();
			// A dimension bound replaces only the side it defines; the other stays data-derived.
			low = dimension.getStart().getElse(Double.valueOf(low)).doubleValue();
			high = dimension.getEnd().getElse(Double.valueOf(high)).doubleValue();
			format = dimension.getNumberFormat();
		}
		// A zero range becomes 1 so the share division stays finite; all-zero data then gives
		// share 0 everywhere.
		final double range = high - low == 0 ? 1 : high - low;
		final boolean lying = this.model.getWidgetStyle().getChartOrientation().getElse(MeOrientation.VERTICAL) == MeOrientation.HORIZONTAL;
		final int textHeight = gc.getFontMetrics().getHeight();
		final int count = entries.size();
		for (int i = 0; i < count; i++) {
			final McChartData.McEntry entry = entries.get(i);
			// Clamped to 0..1, so a value outside the dimension draws as empty or full; low 0,
			// high 200, value 50 gives 0.25.
			final double share = Math.max(0, Math.min(1, (entry.getValue() - low) / range));
			final String label = entry.getLabel() + " " + format(entry.getValue(), format);
			gc.setBackground(getSeriesColor(i));
			if (lying) {
				// Integer division: 100 pixels for 3 entries gives slots of 33, leaving one pixel
				// unused.
				final int slot = area.height / count;
				final int length = (int) ((area.width - GAP) * share);
				gc.fillRectangle(area.x, area.y + i * slot + GAP / 2, length, slot - GAP);
				gc.drawText(label, area.x + GAP, area.y + i * slot + (slot - textHeight) / 2, true);
			} else {
				final int slot = area.width / count;
				final int height = area.height - textHeight;
				final int length = (int) (height * share);
				gc.fillRectangle(area.x + i * slot + GAP / 2, area.y + height - length, slot - GAP, length);
				final Point extent = gc.textExtent(label);
				// Centred in its slot, but starting at the slot edge when the label is wider than
				// the slot.
				gc.drawText(label, area.x + i * slot + Math.max(0, (slot - extent.x) / 2), area.y + height, true);
			}
		}
		gc.setForeground(getLineColor());
		if (lying) {
			gc.drawLine(area.x, area.y, area.x, area.y + area.height);
		} else {
			gc.drawLine(area.x, area.y + area.height - textHeight, area.x + area.width, area.y + area.height - textHeight);
		}
	}
}
