/*
 * Renders PShelf item headers. initialize builds one bold font from the menu theme. computeSize
 * measures the image plus the text with that font. paint fills a vertical gradient, draws a bottom
 * line, then the image, then the text. initialize must run before computeSize or paint, because
 * both use the font field that only initialize sets. Only the font follows the theme; the
 * gradient, border and text colors come from SWT system colors.
 */
package org.eclipse.nebula.widgets.pshelf;

import com.zalralix.lib.themes.MiTheme;
import com.zalralix.ui.attributes.McFontDescriptor;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.util.MiOpt;
import com.zalralix.util.fonts.MiFontIdentifier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * The client's shelf header: a vertical gradient that tells normal, hover and selected apart, the
 * item's image and its text in the bold menu font of the theme.
 */
public class McShelfRenderer extends AbstractRenderer {

	/**
	 * Space in pixels on each side of the content. computeSize adds it twice to the height, and
	 * twice to the width when no width hint is given.
	 */
	private static final int PADDING = 6;
	private static final int IMAGE_TEXT_GAP = 6;

	private final MiTheme.MiMenuTheme menuTheme;
	/**
	 * Set by initialize and used by both computeSize and paint. It comes from McResourceManager,
	 * and this class never disposes it.
	 */
	private Font font;

	public McShelfRenderer(final MiTheme.MiMenuTheme menuTheme) {
		this.menuTheme = menuTheme;
	}

	@Override
	public void initialize(final Control control) {
		final McResourceManager resources = McResourceManager.getInstance(control.getDisplay());
		final MiOpt<MiFontIdentifier> menuItemFont = this.menuTheme.getMenuItemFont();
		// Uses the theme's font, size and weight when a font is set, otherwise the control's own
		// font. Either way the next line ORs in SWT.BOLD, so a theme weight of SWT.NORMAL still
		// ends up bold.
		final McFontDescriptor base = menuItemFont.isDefined()
				? new McFontDescriptor(menuItemFont.get(), this.menuTheme.getMenuItemFontSize(), this.menuTheme.getMenuItemFontWeight())
				: new McFontDescriptor(control.getFont());
		this.font = resources.getFont(new McFontDescriptor(base.getName(), base.getHeight(), base.getStyle() | SWT.BOLD));
	}

	@Override
	public Point computeSize(final GC gc, final int wHint, final int hHint, final Object value) {
		final PShelfItem item = (PShelfItem)value;
		gc.setFont(this.font);
		// Measures with DRAW_MNEMONIC, the same flag paint draws with, so the size matches what is
		// drawn.
		final Point textSize = gc.textExtent(item.getText(), SWT.DRAW_MNEMONIC);
		int height = textSize.y;
		int width = textSize.x;
		final Image image = item.getImage();
		if (image != null) {
			final Rectangle imageBounds = image.getBounds();
			height = Math.max(height, imageBounds.height);
			width += imageBounds.width + IMAGE_TEXT_GAP;
		}
		// Example: text 80x15 and image 16x16 give height max(15,16)=16 and width 80+16+6=102, so
		// the result is (114, 28) with SWT.DEFAULT. A given width hint is returned unchanged,
		// while the height is always content plus padding.
		return new Point(wHint == SWT.DEFAULT ? width + 2 * PADDING : wHint, height + 2 * PADDING);
	}

	@Override
	public void paint(final GC gc, final Object value) {
		final PShelfItem item = (PShelfItem)value;
		final Rectangle bounds = getBounds();
		final Display display = item.getDisplay();
		final McResourceManager resources = McResourceManager.getInstance(display);

		// The base color is the list selection color when selected, otherwise the widget
		// background. The top color moves 25% toward the selection color when hovered but not
		// selected, otherwise 30% toward white. The vertical gradient runs from that top color
		// down to the base.
		final RGB base = display.getSystemColor(isSelected() ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_WIDGET_BACKGROUND).getRGB();
		final RGB top = isHover() && !isSelected() ? blend(base, display.getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB(), 25) : blend(base, new RGB(255, 255, 255), 30);
		gc.setForeground(resources.getColor(top));
		gc.setBackground(resources.getColor(base));
		gc.fillGradientRectangle(bounds.x, bounds.y, bounds.width, bounds.height, true);

		final Color border = display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		gc.setForeground(border);
		// Draws along the header's last pixel row, so the line stays inside the bounds filled
		// above.
		gc.drawLine(bounds.x, bounds.y + bounds.height - 1, bounds.x + bounds.width, bounds.y + bounds.height - 1);

		int x = bounds.x + PADDING;
		final Image image = item.getImage();
		if (image != null) {
			final Rectangle imageBounds = image.getBounds();
			// Centers the image vertically. x then moves past the image and IMAGE_TEXT_GAP, the
			// same spacing computeSize counted.
			gc.drawImage(image, x, bounds.y + (bounds.height - imageBounds.height) / 2);
			x += imageBounds.width + IMAGE_TEXT_GAP;
		}
		gc.setFont(this.font);
		gc.setForeground(display.getSystemColor(isSelected() ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_WIDGET_FOREGROUND));
		final Point textSize = gc.textExtent(item.getText(), SWT.DRAW_MNEMONIC);
		// DRAW_TRANSPARENT keeps the gradient visible behind the text instead of filling the text
		// box with the background color.
		gc.drawText(item.getText(), x, bounds.y + (bounds.height - textSize.y) / 2, SWT.DRAW_MNEMONIC | SWT.DRAW_TRANSPARENT);
	}

	/**
	 * Moves the color the given percentage of the way towards the other color.
	 */
	private static RGB blend(final RGB color, final RGB towards, final int percent) {
		// Integer arithmetic truncates toward zero. Example: red 200 toward 255 at 30 gives 200 +
		// 55*30/100 = 216, and 100 toward 0 at 25 gives 75. A percent between 0 and 100 keeps each
		// channel between the two inputs.
		return new RGB(
				color.red + (towards.red - color.red) * percent / 100,
				color.green + (towards.green - color.green) * percent / 100,
				color.blue + (towards.blue - color.blue) * percent / 100);
	}
}
