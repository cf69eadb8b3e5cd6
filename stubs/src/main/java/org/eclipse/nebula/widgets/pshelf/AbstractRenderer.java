// Stand-in for Nebula PShelf (not served by Maven Central): only the members this project calls.
package org.eclipse.nebula.widgets.pshelf;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

/**
 * Paints the header of a shelf item. PShelf sets the bounds and the selected and hover states
 * before each paint; the value is the PShelfItem.
 */
public abstract class AbstractRenderer {
	private Rectangle bounds = new Rectangle(0, 0, 0, 0);
	private boolean selected;
	private boolean hover;

	public abstract void paint(GC gc, Object value);

	/**
	 * Size of the header of the given item; PShelf uses the height.
	 */
	public abstract Point computeSize(GC gc, int wHint, int hHint, Object value);

	/**
	 * Called once when the renderer is set on a shelf.
	 */
	public void initialize(Control control) {
	}

	/**
	 * Called when the shelf is disposed or gets another renderer.
	 */
	public void dispose() {
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isHover() {
		return hover;
	}

	public void setHover(boolean hover) {
		this.hover = hover;
	}
}
