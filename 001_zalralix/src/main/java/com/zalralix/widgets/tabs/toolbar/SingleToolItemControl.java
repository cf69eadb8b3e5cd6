package com.zalralix.widgets.tabs.toolbar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/** A tool button on its own, outside a toolbar; a toggle button stays pressed until clicked again. */
public class SingleToolItemControl extends ToolItemControl {

	private final boolean toggle;
	private boolean selected;

	public SingleToolItemControl(final Composite parent, final boolean toggle) {
		super(parent);
		this.toggle = toggle;
		addListener(SWT.Selection, this::toggled);
	}

	private void toggled(final Event event) {
		if (this.toggle) {
			this.selected = !this.selected;
			redraw();
		}
	}

	public boolean isSelected() {
		return this.selected;
	}

	@Override
	public boolean isPressed() {
		return super.isPressed() || this.selected;
	}
}
