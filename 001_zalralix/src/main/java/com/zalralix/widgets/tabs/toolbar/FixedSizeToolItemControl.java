package com.zalralix.widgets.tabs.toolbar;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/** A tool button of a fixed size, e.g. the minimize and maximize buttons. */
public class FixedSizeToolItemControl extends AbstractToolItemControl {

	private final int width;
	private final int height;

	public FixedSizeToolItemControl(final Composite parent, final int width, final int height) {
		super(parent);
		this.width = width;
		this.height = height;
	}

	@Override
	public Point computeSize(final int wHint, final int hHint, final boolean changed) {
		return new Point(this.width, this.height);
	}
}
