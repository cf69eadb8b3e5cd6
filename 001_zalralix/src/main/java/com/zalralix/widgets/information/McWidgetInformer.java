/*
 * Computes the pixel size and text baseline a field widget will have, so layouts can be built
 * before any widget exists. The values come from the font metrics of the widget's style on the
 * default display, plus fixed allowances for frame, icon, buttons and calendar or chart areas.
 * Each measure opens a GC, copies the metrics it needs into the returned MiWidgetInfo and disposes
 * the GC; measuring a string later opens a new GC each time. A label's trim is measured once with
 * a hidden text field and kept in the shared instance. SWT requires all these calls on the
 * display's UI thread.
 */
package com.zalralix.widgets.information;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiKey;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.util.McStyleManager;

/**
 * Measures widgets before they exist, for the layout: the font of the style on this display, plus
 * the frame, buttons and icons the kind of widget adds.
 */
public final class McWidgetInformer {

	private static final McWidgetInformer INSTANCE = new McWidgetInformer();
	private static final int USUAL_CHARS = 20;
	private static final int FRAME = 4;
	private static final int BUTTON = 18;
	private static final int ICON = 18;
	private static final int CALENDAR_HEIGHT = 160;
	private static final int CHART_HEIGHT = 120;
	/** The room a label (a borderless, read-only text field) takes beside its text; measured once. */
	private int labelTrim = -1;

	private McWidgetInformer() {
	}

	public static McWidgetInformer getInstance() {
		return INSTANCE;
	}

	public MiWidgetInfo getElementWidgetInfo(final MeGuiWidgetType type, final MiWidgetStyle style, final boolean isLabel) {
		return measure(type, style, false, isLabel);
	}

	/** @param icon the widget's icon; undefined for none */
	public MiWidgetInfo getElementWidgetInfo(final MeGuiWidgetType type, final MiWidgetStyle style, final MiKey icon, final boolean isLabel) {
		// An icon adds ICON pixels of width, except on a check box, whose width is the button
		// alone.
		return measure(type, style, icon.isDefined(), isLabel);
	}

	/** The measures of a group frame's title. */
	public MiWidgetInfo getGroupWidgetInfo() {
		return measure(MeGuiWidgetType.LABEL, McWidgetStyle.emptyWidgetStyle(), false, true);
	}

	private MiWidgetInfo measure(final MeGuiWidgetType type, final MiWidgetStyle style, final boolean hasIcon, final boolean isLabel) {
		final Display display = Display.getDefault();
		final GC gc = new GC(display);
		try {
			// The style's font applied over the system font, so the metrics match what the widget
			// will draw.
			gc.setFont(McStyleManager.getInstance().getFont(display.getSystemFont(), style));
			final FontMetrics metrics = gc.getFontMetrics();
			final double charWidth = metrics.getAverageCharacterWidth();
			final int lineHeight = metrics.getHeight();
			// Line count of a multiline style; an unset count, or one below 1, counts as one line.
			final int lines = style.getMultilineRowHeight().getElse(Integer.valueOf(1)).intValue();
			// Labels draw no frame, so they get neither frame width nor frame height.
			final int frame = isLabel ? 0 : FRAME;
			int extra = frame + (hasIcon ? ICON : 0);
			// Example: a line height of 15 on one line gives 19 for a framed field.
			int height = lineHeight * Math.max(1, lines) + frame;
			switch (type) {
			case CHECKBOX:
				// A check box replaces the frame and icon width with the button, and is at least
				// as tall as the button: a 12-pixel line gives max(16, 18) = 18.
				extra = BUTTON;
				height = Math.max(height, BUTTON);
				break;
			case VALUE_PICKER:
			case POPUP_FIELD:
			case DATE_PICKER:
			case DROPDOWN_CHECKBOX:
				// Widgets with a drop-down button. With an average character width of 7 and no
				// icon, getWidth() gives ceil(7 × 20) + 4 + 18 = 162.
				extra += BUTTON;
				break;
			case CALENDAR_WITH_INPUT_FIELD:
				// the date field above the grid
				height += CALENDAR_HEIGHT;
				break;
			case CALENDAR_WITHOUT_INPUT_FIELD:
				height = Math.max(height, CALENDAR_HEIGHT);
				break;
			case DIAL_CHART:
			case BAR_CHART:
			case PIE_CHART:
				height = Math.max(height, CHART_HEIGHT);
				break;
			default:
				break;
			}
			// Half the frame lies above the text, followed by the font's ascent and leading.
			final int baseline = frame / 2 + metrics.getAscent() + metrics.getLeading();
			// Copied into final locals because the returned object outlives the GC, which the
			// finally block disposes.
			final int textExtra = extra;
			final int labelExtra = isLabel ? getLabelTrim(display) : 0;
			final int textHeight = height;
			return new MiWidgetInfo() {
				@Override
				public int getHeight() {
					return textHeight;
				}

				@Override
				public int getBaseline() {
					return baseline;
				}

				@Override
				public int getWidth() {
					return getWidth(USUAL_CHARS);
				}

				@Override
				public int getWidth(final int numberOfAverageChars) {
					return (int) Math.ceil(charWidth * numberOfAverageChars) + textExtra + labelExtra;
				}

				@Override
				public int getWidth(final String text) {
					// Opens its own GC, since the one above is already disposed when this runs.
					return measureText(text, style) + textExtra + labelExtra;
				}
			};
		} finally {
			gc.dispose();
		}
	}

	private int getLabelTrim(final Display display) {
		// -1 means not yet measured; the first label measured sets the value for all later calls.
		if (this.labelTrim < 0) {
			final Shell shell = new Shell(display);
			try {
				// The trim of a zero-size client area is the width the control adds around its
				// text.
				this.labelTrim = new Text(shell, SWT.SINGLE | SWT.READ_ONLY).computeTrim(0, 0, 0, 0).width;
			} finally {
				shell.dispose();
			}
		}
		return this.labelTrim;
	}

	private static int measureText(final String text, final MiWidgetStyle style) {
		final Display display = Display.getDefault();
		final GC gc = new GC(display);
		try {
			gc.setFont(McStyleManager.getInstance().getFont(display.getSystemFont(), style));
			// The flags make line breaks and tabs lay out as they will be drawn, rather than as
			// glyphs.
			return gc.textExtent(text, SWT.DRAW_DELIMITER | SWT.DRAW_TAB).x;
		} finally {
			gc.dispose();
		}
	}
}
