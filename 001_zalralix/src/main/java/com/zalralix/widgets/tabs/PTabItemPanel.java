package com.zalralix.widgets.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import com.zalralix.ui.attributes.McFontDescriptor;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.widgets.tabs.theme.McTabsThemeManager;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;

/**
 * The tab that stands for minimized or maximized-away tab folders: their titles, joined by the
 * splitter, on a gradient from the top to the bottom area colour; the marked title in bold. Runs
 * vertically for LEFT and RIGHT. A click restores.
 */
public class PTabItemPanel extends Canvas {

	/**
	 * Only LEFT and RIGHT change the painting, by making the strip vertical.
	 */
	private final int direction;
	private String[] titles = new String[0];
	private String splitter = " ";
	private int markedTitleIndex = -1;
	private boolean minimizeRestoreStyle;
	/**
	 * Null means the theme colour is looked up on each paint.
	 */
	private RGB topAreaStart;
	private RGB bottomAreaStart;

	public PTabItemPanel(final Composite parent, final int direction) {
		super(parent, SWT.DOUBLE_BUFFERED);
		this.direction = direction;
		addPaintListener(event -> paint(event.gc));
		addListener(SWT.MouseUp, event -> {
			// Only the left button triggers selection; the fired event carries no data.
			if (event.button == 1) {
				notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
			}
		});
	}

	public void addSelectionListener(final SelectionListener listener) {
		addListener(SWT.Selection, event -> listener.widgetSelected(new SelectionEvent(event)));
	}

	public void setText(final String[] newTitles) {
		// Copied so later changes to the caller's array have no effect; the parent relays out
		// because the preferred size changes.
		this.titles = newTitles.clone();
		getParent().layout(true);
		redraw();
	}

	/**
	 * Unlike setText, this and the following setters neither lay out nor redraw; they take effect
	 * at the next layout or paint.
	 */
	public void setSplitter(final String splitter) {
		this.splitter = splitter;
	}

	public void setMarkedTitleIndex(final int index) {
		this.markedTitleIndex = index;
	}

	public void setMinimizeRestoreStyle(final boolean minimizeRestoreStyle) {
		this.minimizeRestoreStyle = minimizeRestoreStyle;
	}

	public boolean isMinimizeRestoreStyle() {
		return this.minimizeRestoreStyle;
	}

	public RGB getTopAreaStart() {
		return this.topAreaStart != null ? this.topAreaStart : theme(true);
	}

	public void setTopAreaStart(final RGB rgb) {
		this.topAreaStart = rgb;
	}

	public RGB getBottomAreaStart() {
		return this.bottomAreaStart != null ? this.bottomAreaStart : theme(false);
	}

	public void setBottomAreaStart(final RGB rgb) {
		this.bottomAreaStart = rgb;
	}

	/** Goes back to the theme's colours. */
	public void clearColors() {
		this.topAreaStart = null;
		this.bottomAreaStart = null;
	}

	public void redrawTabControl() {
		if (!isDisposed()) {
			redraw();
		}
	}

	private RGB theme(final boolean top) {
		final MiTabsTheme theme = McTabsThemeManager.getInstance().getCurrentTheme();
		// The minimize-restore style takes the theme's minimized colours instead of the normal tab
		// colours.
		if (this.minimizeRestoreStyle) {
			return top ? theme.getTabControlMinimizedTopAreaStart() : theme.getTabControlMinimizedBottomAreaStart();
		}
		return top ? theme.getTabControlTopAreaStart() : theme.getTabControlBottomAreaStart();
	}

	private boolean isVertical() {
		return this.direction == SWT.LEFT || this.direction == SWT.RIGHT;
	}

	@Override
	public Point computeSize(final int wHint, final int hHint, final boolean changed) {
		final GC gc = new GC(this);
		try {
			final Font normal = gc.getFont();
			// Height starts at one line of the current font, so with no titles the strip still has
			// text height.
			final Point text = new Point(0, gc.textExtent("").y);
			for (int index = 0; index < this.titles.length; index++) {
				if (index == this.markedTitleIndex) {
					final FontData data = normal.getFontData()[0];
					// Only the marked title is measured in bold; the font is reset to normal after
					// each title.
					gc.setFont(McResourceManager.getInstance().getFont(new McFontDescriptor(data.getName(), data.getHeight(), SWT.BOLD)));
				}
				// The splitter goes before every title except the first.
				final Point extent = gc.textExtent((index == 0 ? "" : this.splitter) + this.titles[index]);
				text.x += extent.x;
				text.y = Math.max(text.y, extent.y);
				gc.setFont(normal);
			}
			// Padding of 4 on each side across and 8 at each end along; e.g. text 120 wide, 15
			// high gives 136x23 horizontally, 23x136 vertically.
			final int thickness = text.y + 8;
			final int length = text.x + 16;
			final Point size = isVertical() ? new Point(thickness, length) : new Point(length, thickness);
			return new Point(wHint == SWT.DEFAULT ? size.x : wHint, hHint == SWT.DEFAULT ? size.y : hHint);
		} finally {
			gc.dispose();
		}
	}

	private void paint(final GC gc) {
		final Rectangle area = getClientArea();
		final McResourceManager resources = McResourceManager.getInstance();
		gc.setForeground(resources.getColor(getTopAreaStart()));
		gc.setBackground(resources.getColor(getBottomAreaStart()));
		// The gradient runs top to bottom on a horizontal strip and left to right on a vertical
		// one.
		gc.fillGradientRectangle(area.x, area.y, area.width, area.height, !isVertical());
		gc.setForeground(getForeground());
		final Transform transform = new Transform(getDisplay());
		try {
			if (isVertical()) {
				// Origin moved to 4 pixels inside the right edge and 8 down, then turned 90
				// degrees, so text runs downward with its top facing right.
				transform.translate(area.x + area.width - 4, area.y + 8);
				transform.rotate(90);
				gc.setTransform(transform);
			}
			// In rotated space drawing starts at 0; horizontally the 8 and 4 offsets match the
			// padding in computeSize.
			int position = isVertical() ? 0 : area.x + 8;
			final int baseline = isVertical() ? 0 : area.y + 4;
			final Font normal = gc.getFont();
			for (int index = 0; index < this.titles.length; index++) {
				final String title = (index == 0 ? "" : this.splitter) + this.titles[index];
				if (index == this.markedTitleIndex) {
					final FontData data = normal.getFontData()[0];
					gc.setFont(resources.getFont(new McFontDescriptor(data.getName(), data.getHeight(), SWT.BOLD)));
				}
				gc.drawText(title, position, baseline, true);
				position += gc.textExtent(title).x;
				gc.setFont(normal);
			}
		} finally {
			// Resets the GC before disposing the transform it was given.
			gc.setTransform(null);
			transform.dispose();
		}
	}
}
