/*
 * Base for canvas charts. On each paint pass it applies the model's widget style, sets the font
 * and passes the client area to the subclass's paint. Model changes reach changed on the UI
 * thread, and only while the canvas is undisposed, through McWidgetSupport. Each change triggers a
 * redraw, plus a focus grab when the model asks for one. Tab keys go to the model instead of SWT
 * traversal.
 */
package com.zalralix.widgets.ui.chart;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.widgets.MiWidget;
import com.zalralix.widgets.events.MiWidgetDisposedListener;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.chart.MiNumberFormat;
import com.zalralix.widgets.ui.McWidgetSupport;
import com.zalralix.widgets.ui.theme.MiWidgetsTheme;
import com.zalralix.widgets.util.McStyleManager;

/** Base of the charts: a canvas that draws the model's chart data again whenever the model changes. */
public abstract class McAbstractChartWidget extends Canvas implements MiWidget, MiListener {

	/**
	 * Fallback colours when the style has no usable palette; the series index wraps, so series 6
	 * gets the first colour again.
	 */
	private static final RGB[] DEFAULT_PALETTE = { new RGB(70, 130, 180), new RGB(230, 140, 0), new RGB(60, 170, 90), new RGB(200, 60, 60),
			new RGB(140, 100, 190), new RGB(120, 120, 120) };

	private final MiBasicWidgetModel model;
	private final McWidgetSupport support;

	protected McAbstractChartWidget(final Composite parent, final MiBasicWidgetModel model) {
		super(parent, SWT.DOUBLE_BUFFERED);
		this.model = model;
		// The canvas is both control and listener, so the model's changes arrive in changed below;
		// the support object also keeps the dispose listeners.
		this.support = new McWidgetSupport(this, this, model);
		addPaintListener(event -> {
			event.gc.setAntialias(SWT.ON);
			// The style is applied at every paint, so a style change in the model shows at the
			// next redraw; the font set next comes from it.
			McStyleManager.getInstance().applyWidgetStyle(this, this.model.getWidgetStyle());
			event.gc.setFont(getFont());
			paint(event.gc, getClientArea());
		});
		addListener(SWT.FocusIn, event -> this.model.focusGained());
		// Tab and shift-tab are cancelled as traversal, so SWT does not move focus itself and the
		// model decides; other traversals pass.
		addListener(SWT.Traverse, event -> {
			if (event.detail == SWT.TRAVERSE_TAB_NEXT) {
				event.doit = false;
				this.model.tabPressed();
			} else if (event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
				event.doit = false;
				this.model.shiftTabPressed();
			}
		});
	}

	protected abstract void paint(GC gc, Rectangle area);

	@Override
	public Control getComponent() {
		return this;
	}

	@Override
	public void addWidgetDisposedListener(final MiWidgetDisposedListener listener) {
		this.support.addWidgetDisposedListener(listener);
	}

	@Override
	public void changed(final Map<McAbstractChangeId<?>, MiChange> changes) {
		// Any change repaints; ACQUIRE_FOCUS in the same map also takes focus first.
		if (MiBasicWidgetModel.ACQUIRE_FOCUS.isInMap(changes)) {
			setFocus();
		}
		redraw();
	}

	/** The colour of the index-th series: from the style's palette, else a fixed one. */
	protected Color getSeriesColor(final int index) {
		final MiWidgetStyle style = this.model.getWidgetStyle();
		// A palette is used only when defined and non-empty, which also keeps the modulo from
		// dividing by zero; an entry without background colour falls back to the default palette.
		if (style.getPalette().isDefined() && !style.getPalette().get().getStyles().isEmpty()) {
			final MiWidgetStyle entry = style.getPalette().get().getStyles().get(index % style.getPalette().get().getStyles().size());
			if (entry.getBackgroundColor().isDefined()) {
				return McResourceManager.getInstance().getColor(entry.getBackgroundColor().get().asRGB());
			}
		}
		return McResourceManager.getInstance().getColor(DEFAULT_PALETTE[index % DEFAULT_PALETTE.length]);
	}

	protected Color getLineColor() {
		return McStyleManager.getInstance().getColor(MiWidgetsTheme.MeColor.CHART_FOREGROUND);
	}

	protected static String format(final double value, final MiNumberFormat format) {
		final int digits = format == null ? 2 : format.getFractionDigits().getElse(Integer.valueOf(2)).intValue();
		// The digits go into the pattern, e.g. 3 digits gives "%.3f" and 1.23456 becomes 1.235;
		// String.format uses the default locale for the decimal sign.
		final String number = String.format("%." + digits + "f", Double.valueOf(value));
		if (format == null) {
			return number;
		}
		return (format.getPrefix().isEmpty() ? "" : format.getPrefix().asString()) + number
				+ (format.getSuffix().isEmpty() ? "" : format.getSuffix().asString());
	}
}
