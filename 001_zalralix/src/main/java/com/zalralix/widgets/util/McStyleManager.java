/*
 * One shared instance holds the process-wide widget theme and widgets theme in volatile fields. It
 * turns theme colours and style settings into colours, fonts and cursors taken from the resource
 * manager. When no widgets theme is set, getWidgetsTheme creates a McWidgetsTheme. That
 * constructor calls setWidgetsTheme, which is what fills the field before it is returned.
 */
package com.zalralix.widgets.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import com.zalralix.ui.attributes.McFontDescriptor;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.widgets.ui.theme.McWidgetsTheme;
import com.zalralix.widgets.ui.theme.MiWidgetsTheme;

/** The current themes of the widgets, and the colours, fonts and cursors they draw with. */
public final class McStyleManager {

	private static final McStyleManager INSTANCE = new McStyleManager();
	private static final int POPUP_PICKER_VISIBLE_SIZE = 10;

	private volatile MiWidgetTheme theme = new McDefaultWidgetTheme();
	private volatile MiWidgetsTheme widgetsTheme;

	private McStyleManager() {
	}

	public static McStyleManager getInstance() {
		return INSTANCE;
	}

	public MiWidgetTheme getTheme() {
		return this.theme;
	}

	public void setTheme(final MiWidgetTheme theme) {
		this.theme = theme;
	}

	public MiWidgetsTheme getWidgetsTheme() {
		if (this.widgetsTheme == null) {
			// The new object is dropped here; it reaches the field only through its constructor's
			// call to setWidgetsTheme.
			new McWidgetsTheme();
		}
		return this.widgetsTheme;
	}

	public void setWidgetsTheme(final MiWidgetsTheme widgetsTheme) {
		this.widgetsTheme = widgetsTheme;
	}

	/** The number of entries a drop-down list shows without scrolling. */
	public int getPopupPickerVisibleSize() {
		return POPUP_PICKER_VISIBLE_SIZE;
	}

	public Cursor getBusyCursor() {
		// Display.getCurrent is null off a UI thread, so this method must run on one.
		return Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT);
	}

	/** Null, which gives every control its own cursor back. */
	public Cursor getDefaultCursor() {
		return null;
	}

	public Color getColor(final MiWidgetsTheme.MeColor color) {
		// The theme yields an RGB value, and the resource manager turns it into a Color.
		return McResourceManager.getInstance().getColor(getWidgetsTheme().getColor(color));
	}

	/** Gives the control the colours and font of the style; what the style leaves open stays as it is. */
	public void applyWidgetStyle(final Control control, final MiWidgetStyle style) {
		final McResourceManager resources = McResourceManager.getInstance();
		if (style.getForegroundColor().isDefined()) {
			control.setForeground(resources.getColor(style.getForegroundColor().get().asRGB()));
		}
		if (style.getBackgroundColor().isDefined()) {
			control.setBackground(resources.getColor(style.getBackgroundColor().get().asRGB()));
		}
		// The font is set on every call and is derived from the system font, not from the
		// control's current font. A style with no font settings therefore resets the control to
		// the system font.
		control.setFont(getFont(control.getDisplay().getSystemFont(), style));
	}

	public Font getFont(final Font base, final MiWidgetStyle style) {
		final FontData data = base.getFontData()[0];
		int fontStyle = data.getStyle();
		if (style.getBold().isDefined()) {
			// An undefined flag keeps the base font's bit. Example: a normal base font with bold
			// true and italic undefined gives SWT.BOLD.
			fontStyle = style.getBold().get().booleanValue() ? fontStyle | SWT.BOLD : fontStyle & ~SWT.BOLD;
		}
		if (style.getItalic().isDefined()) {
			fontStyle = style.getItalic().get().booleanValue() ? fontStyle | SWT.ITALIC : fontStyle & ~SWT.ITALIC;
		}
		// The name and the height also fall back to the base font's first FontData entry.
		final String name = style.getFontName().getElse(data.getName());
		final int height = style.getFontHeight().getElse(Integer.valueOf(data.getHeight())).intValue();
		return McResourceManager.getInstance().getFont(new McFontDescriptor(name, height, fontStyle));
	}
}
