/*
 * Draws a window frame inset four pixels, with its top edge doubled as a title bar.
 */
package com.zalralix.widgets.tabs.toolbar;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/** Draws the maximize sign: a window frame. */
public class MaximizeButtonRenderer extends AbstractToolItemRenderer<AbstractToolItemControl> {

	@Override
	public void paintContent(final GC gc, final AbstractToolItemControl control) {
		final Rectangle area = control.getClientArea();
		// For a 16 by 16 client area, the frame spans pixels 4 to 11 both ways, and the extra line
		// at y 5 runs from 4 to 11.
		gc.drawRectangle(area.x + 4, area.y + 4, area.width - 9, area.height - 9);
		gc.drawLine(area.x + 4, area.y + 5, area.x + area.width - 5, area.y + 5);
	}
}
