package com.zalralix.widgets.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import com.zalralix.widgets.ui.theme.MiWidgetsTheme;
import com.zalralix.widgets.util.McStyleManager;

/** Draws the frame the field widgets share. */
public final class McControlRenderer {

	private McControlRenderer() {
	}

	/** Draws a one pixel border around an area of the given size: red when invalid, else by focus and mandatoriness. */
	public static void drawWidgetBorder(final GC gc, final Point size, final boolean hasFocus, final boolean isMandatory, final boolean isValid) {
		final MiWidgetsTheme.MeColor color = !isValid ? MiWidgetsTheme.MeColor.INVALID_BORDER
				: hasFocus ? MiWidgetsTheme.MeColor.FOCUSED_BORDER : isMandatory ? MiWidgetsTheme.MeColor.MANDATORY_BORDER : MiWidgetsTheme.MeColor.BORDER;
		gc.setForeground(McStyleManager.getInstance().getColor(color));
		gc.setLineStyle(SWT.LINE_SOLID);
		gc.setLineWidth(1);
		gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
	}
}
