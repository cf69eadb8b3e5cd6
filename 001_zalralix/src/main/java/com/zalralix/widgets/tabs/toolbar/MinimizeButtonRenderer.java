/*
 * Fills a two-pixel bar along one edge of a square inset four pixels; the direction chooses the
 * edge.
 */
package com.zalralix.widgets.tabs.toolbar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/** Draws the minimize sign: a bar at the side the folder minimizes to. */
public class MinimizeButtonRenderer extends AbstractToolItemRenderer<AbstractToolItemControl> {

	/**
	 * Any value other than UP, LEFT or RIGHT draws the bottom bar, as DOWN does.
	 */
	private final int direction;

	/** @param direction SWT.UP, DOWN, LEFT or RIGHT */
	public MinimizeButtonRenderer(final int direction) {
		this.direction = direction;
	}

	@Override
	public void paintContent(final GC gc, final AbstractToolItemControl control) {
		final Rectangle area = control.getClientArea();
		final int x = area.x + 4;
		final int y = area.y + 4;
		final int width = area.width - 9;
		final int height = area.height - 9;
		// fillRectangle paints with the background colour, so it takes the foreground that paint
		// chose for the enabled or disabled state.
		gc.setBackground(gc.getForeground());
		switch (this.direction) {
		case SWT.UP:
			gc.fillRectangle(x, y, width, 2);
			break;
		case SWT.LEFT:
			gc.fillRectangle(x, y, 2, height);
			break;
		case SWT.RIGHT:
			// For a 16 pixel wide area, x is 4 and width is 7, so the bar fills columns 9 and 10.
			gc.fillRectangle(x + width - 2, y, 2, height);
			break;
		default:
			gc.fillRectangle(x, y + height - 2, width, 2);
			break;
		}
	}
}
