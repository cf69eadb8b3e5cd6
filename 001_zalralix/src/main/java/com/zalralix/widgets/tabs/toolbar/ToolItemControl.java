/*
 * Sizes a renderer-drawn button to its image and text, with PADDING on every side and between
 * image and text.
 */
package com.zalralix.widgets.tabs.toolbar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/** A tool button as large as its image and text. */
public abstract class ToolItemControl extends AbstractToolItemControl {

	/**
	 * Shared with ToolItemControlRenderer, which uses it as the gap between image and text.
	 */
	static final int PADDING = 4;

	protected ToolItemControl(final Composite parent) {
		super(parent);
	}

	@Override
	public Point computeSize(final int wHint, final int hHint, final boolean changed) {
		// Example: a 16 by 16 image with text measuring 30 by 15 gives width 8 + 16 + 30 + 4 = 58
		// and height max(16, 15) + 8 = 24. With neither image nor text, the size is 8 by 8.
		int width = 2 * PADDING;
		int height = 0;
		if (getImage() != null) {
			final Rectangle bounds = getImage().getBounds();
			width += bounds.width;
			height = bounds.height;
		}
		if (getText() != null && !getText().isEmpty()) {
			// Measuring text needs a GC. It is disposed in finally because it holds an operating
			// system resource.
			final GC gc = new GC(this);
			try {
				final Point extent = gc.textExtent(getText());
				width += extent.x + (getImage() != null ? PADDING : 0);
				height = Math.max(height, extent.y);
			} finally {
				gc.dispose();
			}
		}
		height += 2 * PADDING;
		// A given hint replaces the computed width or height.
		return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? height : hHint);
	}
}
