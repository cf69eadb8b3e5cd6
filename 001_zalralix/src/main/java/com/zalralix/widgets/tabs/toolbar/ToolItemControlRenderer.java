/*
 * Centres the image and the text as one row, then centres each of them vertically on its own.
 */
package com.zalralix.widgets.tabs.toolbar;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/** Draws a tool button's image and text, centred. */
public class ToolItemControlRenderer extends AbstractToolItemRenderer<AbstractToolItemControl> {

	@Override
	public void paintContent(final GC gc, final AbstractToolItemControl control) {
		final Rectangle area = control.getClientArea();
		final String text = control.getText() == null ? "" : control.getText();
		final Point extent = text.isEmpty() ? new Point(0, 0) : gc.textExtent(text);
		final Rectangle image = control.getImage() == null ? new Rectangle(0, 0, 0, 0) : control.getImage().getBounds();
		// The gap is used only when both an image and text are present.
		final int gap = image.width > 0 && extent.x > 0 ? ToolItemControl.PADDING : 0;
		// Example: area width 58, image 16, gap 4, text 30 gives (58 - 50) / 2 = 4, so x is 4.
		// Math.max keeps the left edge inside the area when the content is wider than the area.
		int x = area.x + Math.max(0, (area.width - image.width - gap - extent.x) / 2);
		if (control.getImage() != null) {
			gc.drawImage(control.getImage(), x, area.y + (area.height - image.height) / 2);
			x += image.width + gap;
		}
		if (!text.isEmpty()) {
			// Drawn transparent, so the hover or pressed background behind the text shows through.
			gc.drawText(text, x, area.y + (area.height - extent.y) / 2, true);
		}
	}
}
