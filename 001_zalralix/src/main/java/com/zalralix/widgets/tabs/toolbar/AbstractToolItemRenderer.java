/*
 * Paints a tool button in two stages. paint draws the hover or pressed frame in theme colours and
 * sets the foreground. The subclass's paintContent then draws the sign or label in that
 * foreground. applyDefaultTheme must run first, or no frame is ever drawn.
 */
package com.zalralix.widgets.tabs.toolbar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

import com.zalralix.widgets.tabs.ColorFactory;
import com.zalralix.widgets.tabs.theme.McTabsThemeManager;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;

/** Draws a tool button: a frame and background while hovered or pressed, then its content. */
public abstract class AbstractToolItemRenderer<T extends AbstractToolItemControl> {

	/**
	 * All three are null until applyDefaultTheme sets them together, so the outline check in paint
	 * covers all of them.
	 */
	private Color hoverBackground;
	private Color pressedBackground;
	private Color outline;

	/** Takes the colours of the current tabs theme from the factory. */
	public void applyDefaultTheme(final ColorFactory colorFactory) {
		final MiTabsTheme theme = McTabsThemeManager.getInstance().getCurrentTheme();
		// Hover uses the theme's top area colour and pressed uses its bottom area colour. With the
		// defaults, that is RGB(240, 243, 247) and RGB(220, 226, 234).
		this.hoverBackground = colorFactory.createColor(theme.getTabControlTopAreaStart());
		this.pressedBackground = colorFactory.createColor(theme.getTabControlBottomAreaStart());
		this.outline = colorFactory.createColor(theme.getColor(MiTabsTheme.MeColor.TAB_FOLDER_OUTLINE));
	}

	public void paint(final GC gc, final T control) {
		final Rectangle area = control.getClientArea();
		// A disabled control gets no frame, even while hovered or pressed.
		if (this.outline != null && control.getEnabled() && (control.isHover() || control.isPressed())) {
			gc.setBackground(control.isPressed() ? this.pressedBackground : this.hoverBackground);
			// Width and height are reduced by one so the outline stays inside the client area. The
			// outline is drawn one pixel past the given width and height. The 4s are the corner
			// arcs.
			gc.fillRoundRectangle(area.x, area.y, area.width - 1, area.height - 1, 4, 4);
			gc.setForeground(this.outline);
			gc.drawRoundRectangle(area.x, area.y, area.width - 1, area.height - 1, 4, 4);
		}
		// Set before paintContent, so subclasses draw in the control's foreground, or in system
		// grey when it is disabled.
		gc.setForeground(control.getEnabled() ? control.getForeground() : control.getDisplay().getSystemColor(SWT.COLOR_GRAY));
		paintContent(gc, control);
	}

	public abstract void paintContent(GC gc, T control);
}
