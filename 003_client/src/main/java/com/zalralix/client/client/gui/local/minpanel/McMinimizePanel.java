/*
 * Draws a narrow vertical sidebar that stacks minimize buttons and paints its own background. The
 * background is a gradient from the current theme, a border line on the right edge and, when the
 * menu dock info supplies a title, that title rotated to run through the free space below the
 * buttons. Subclasses fill the part-to-button map; the paint code reads it only to sum button
 * heights.
 */
package com.zalralix.client.client.gui.local.minpanel;

import com.zalralix.client.client.model.util.McMenuDockInfo;
import com.zalralix.lib.themes.McThemeManager;
import com.zalralix.lib.themes.MiTheme;
import com.zalralix.ui.attributes.McFontDescriptor;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;

public class McMinimizePanel extends Canvas {

	/********************/
	/*** Constructors ***/
	/********************/

	public McMinimizePanel(final Composite parent) {
		super(parent, SWT.NONE);
		this.initLayout();
		this.initBackground();
	}

	/**
	 * Keyed by workbench part; the painter sums the heights of these buttons to find where the
	 * title's free space begins.
	 */
	protected final MiMap<IWorkbenchPart, McMinimizePanelButton> buttons = McTypeSafe.createHashMap();

	/******************************/
	/*** Methods: implementation ***/
	/******************************/

	private void initLayout() {
		// Kept in a field so getLayoutData can return it typed as GridData; the panel grabs and
		// fills the parent's vertical space.
		this.layoutData = new GridData();
		this.layoutData.verticalIndent = 0;
		this.layoutData.grabExcessVerticalSpace = true;
		this.layoutData.verticalAlignment = SWT.FILL;
		this.setLayoutData(this.layoutData);

		final RowLayout layout = new RowLayout(SWT.VERTICAL);
		layout.marginBottom = 0;
		layout.marginTop = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		// Buttons are stacked with 5 pixels between them, and fill stretches them all to the same
		// width.
		layout.spacing = 5;
		layout.center = true;
		layout.fill = true;
		this.setLayout(layout);
	}

	private void initBackground() {
		// Theme colors and the font descriptor are captured once here, so a later theme change
		// does not reach this panel's painting.
		final MiTheme.MiSidebarTheme sidebar = McThemeManager.getInstance().getCurrentTheme().getSidebar();
		final RGB sidebarTopColor = sidebar.getSidebarTopColor();
		final RGB sidebarBottomColor = sidebar.getSidebarBottomColor();
		final RGB borderColor = sidebar.getSidebarBorderColor();
		final McFontDescriptor systemFontDescriptor = new McFontDescriptor(this.getDisplay().getSystemFont());
		final McFontDescriptor drawingFontDescriptor = new McFontDescriptor(systemFontDescriptor.getName(), McMenuDockInfo.INSTANCE.getFontHeight(), SWT.BOLD);
		this.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(final PaintEvent e) {
				final Color foregroundColor = McResourceManager.getInstance().getColor(sidebarTopColor);
				final Color backgroundColor = McResourceManager.getInstance().getColor(sidebarBottomColor);

				e.gc.setForeground(foregroundColor);
				e.gc.setBackground(backgroundColor);

				final Rectangle area = McMinimizePanel.this.getClientArea();
				// With vertical set to false the gradient runs horizontally, from the top color at
				// the left to the bottom color at the right.
				e.gc.fillGradientRectangle(area.x, area.y, area.width, area.height, false);

				e.gc.setForeground(McResourceManager.getInstance().getColor(borderColor));
				// Draws on the last pixel column, at width - 1, to mark the panel's right edge.
				e.gc.drawLine(area.x + area.width - 1, area.y, area.x + area.width - 1, area.y + area.height);

				final String menuDockTitle = McMenuDockInfo.INSTANCE.getMenuDockTitle();
				if(!menuDockTitle.isEmpty()) {
					this.paintMenuDockTitle(e, menuDockTitle, McMenuDockInfo.INSTANCE.isTopToBottom());
				}
			}

			private void paintMenuDockTitle(final PaintEvent e, final String menuDockTitle, final boolean writeTopToBottom) {
				e.gc.setFont(drawingFontDescriptor.getFont());
				e.gc.setTextAntialias(SWT.ON);
				int buttonHeight = 0;
				// Spacing between the buttons is not part of this sum.
				for(final McMinimizePanelButton button : McMinimizePanel.this.buttons.values()) {
					buttonHeight += button.getBounds().height;
				}
				final Point stringExtent = e.gc.stringExtent(menuDockTitle);
				// Centers the text's height across the panel width. The subtraction and division
				// happen in int, so a width of 26 and a text height of 15 give 5, not 5.5.
				final float offsetX = (McMinimizePanel.this.getBounds().width - stringExtent.y) / 2;
				Transform transform;
				if(writeTopToBottom) {
					// A 90 degree rotation makes the text run downward from y = buttonHeight; the
					// glyphs then extend to the left of the origin, hence the extra stringExtent.y
					// shift to the right.
					transform = this.createTransform(offsetX + stringExtent.y, buttonHeight, 90);
				}
				else {
					// A -90 degree rotation from the bottom edge makes the text run upward, and
					// the glyphs extend to the right of the origin, so no extra shift is needed.
					transform = this.createTransform(offsetX, McMinimizePanel.this.getBounds().height, -90);
				}
				e.gc.setTransform(transform);
				e.gc.setForeground(McMenuDockInfo.INSTANCE.getColor());
				// Centers the text in the space below the buttons. Example: height 500, buttons
				// 100 and text width 200 give 100, so the text covers y 200 to 400 in either
				// direction.
				e.gc.drawString(menuDockTitle, (McMinimizePanel.this.getBounds().height - stringExtent.x - buttonHeight) / 2, 0, true);
				// Resetting the transform and the antialias setting keeps them out of later
				// drawing on the same GC, and the transform is a native resource that must be
				// disposed.
				e.gc.setTransform(null);
				transform.dispose();
				e.gc.setTextAntialias(SWT.DEFAULT);
			}

			private Transform createTransform(final float offsetX, final float offsetY, final float angle) {
				final Transform transform = new Transform(Display.getCurrent());
				transform.translate(offsetX, offsetY);
				transform.rotate(angle);
				return transform;
			}
		});
	}

	@Override
	public Point computeSize(final int wHint, final int hHint, final boolean changed) {
		// The width is fixed at 26 pixels whatever the hint; the height just echoes hHint.
		return new Point(26, hHint);
	}

	private GridData layoutData;

	@Override
	public GridData getLayoutData() {
		return this.layoutData;
	}

}
