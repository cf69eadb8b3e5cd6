/*
 * Turns mouse and keyboard input on a double-buffered canvas into SWT.Selection events. A
 * left-button press followed by a release inside the control fires one; so does Space or Enter
 * while enabled. The hover and pressed flags, with a redraw on each change, feed the renderer that
 * paints the control.
 */
package com.zalralix.widgets.tabs.toolbar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A button drawn by a renderer (its owner adds a paint listener that calls one): it holds text,
 * image and state, and tells its selection listeners when it is clicked.
 */
public abstract class AbstractToolItemControl extends Canvas {

	private String text;
	private Image image;
	private boolean hover;
	/**
	 * True only between a left press on an enabled control and the next release or mouse exit.
	 */
	private boolean pressed;

	protected AbstractToolItemControl(final Composite parent) {
		super(parent, SWT.DOUBLE_BUFFERED);
		addListener(SWT.MouseEnter, event -> setHover(true));
		addListener(SWT.MouseExit, event -> {
			setHover(false);
			// Clearing pressed on exit means that dragging out and releasing never selects, even
			// if the pointer came back over the control.
			this.pressed = false;
		});
		addListener(SWT.MouseDown, event -> {
			if (event.button == 1 && getEnabled()) {
				this.pressed = true;
				redraw();
			}
		});
		addListener(SWT.MouseUp, event -> {
			if (this.pressed && event.button == 1) {
				this.pressed = false;
				redraw();
				// A release outside the client area only ends the press, without a selection.
				if (getClientArea().contains(event.x, event.y)) {
					// Fires through SWT's listener table, where addSelectionListener hooks in.
					notifyListeners(SWT.Selection, new Event());
				}
			}
		});
		addListener(SWT.KeyDown, event -> {
			if ((event.character == ' ' || event.character == SWT.CR) && getEnabled()) {
				notifyListeners(SWT.Selection, new Event());
			}
		});
		addListener(SWT.Traverse, event -> {
			if (event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
				// Lets Tab and Shift+Tab move the focus on, instead of the canvas keeping the key.
				event.doit = true;
			}
		});
	}

	private void setHover(final boolean hover) {
		this.hover = hover;
		redraw();
	}

	public void addSelectionListener(final SelectionListener listener) {
		// Each call adds a separate untyped listener, so a listener added twice is called twice
		// per click.
		addListener(SWT.Selection, event -> listener.widgetSelected(new SelectionEvent(event)));
	}

	public void setText(final String text) {
		this.text = text;
		redraw();
	}

	public String getText() {
		return this.text;
	}

	public void setImage(final Image image) {
		this.image = image;
		redraw();
	}

	public Image getImage() {
		return this.image;
	}

	public boolean isHover() {
		return this.hover;
	}

	public boolean isPressed() {
		return this.pressed;
	}

	@Override
	public void setEnabled(final boolean enabled) {
		// Redraws because the renderer paints no frame and grey content when the control is
		// disabled.
		super.setEnabled(enabled);
		redraw();
	}
}
