/*
 * Draws one sidebar button that stands for a minimizable group of views and toggles that group on
 * left click. The constructor reads the current theme's menu-dock colors, measures the pane title
 * once in the theme's tab font, and wires mouse, paint, model and dispose listeners. Hover enter
 * and exit, clicks and model notifications all end in redraw. paintControl then picks the modern
 * or classic look from the tab theme on each paint. A click calls the model's minimize and runs a
 * wireframe animation between this button's screen bounds and the model's rectangle.
 */
package com.zalralix.client.client.gui.local.minpanel;

import com.zalralix.client.client.model.util.McMenuDockInfo;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.preferences.McAnimationPreferencePage;
import com.zalralix.eclipse.ui.animation.effects.McWireFrameEffect;
import com.zalralix.lib.themes.McThemeManager;
import com.zalralix.lib.themes.MiTheme;
import com.zalralix.ui.attributes.McFontDescriptor;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.listener.MiSimpleObserved;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;
import com.zalralix.widgets.util.McUtils;

import org.eclipse.nebula.animation.AnimationRunner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

class McMinimizePanelButton extends Canvas implements PaintListener {

	/**
	 * Fixed width reported by computeSize, and the horizontal extent of every fill and line in
	 * both paint styles.
	 */
	static final int BUTTON_WIDTH = 25;
	/**
	 * Height of one icon row: classic painting steps icons down by this much, and getHeight adds
	 * one such row below the title.
	 */
	static final int BUTTON_HEIGHT = 26;

	private static final double HIGHLIGHT_RATIO = 0.3; // Highlight the color by 30%

	/**
	 * Space above the rotated title; together with BOTTOM_MARGIN and the title width it places the
	 * modern divider line.
	 */
	private static final int TOP_MARGIN = 10;
	private static final int BOTTOM_MARGIN = 5;

	private final MiMinimizable model;
	private final MiSimpleObserved.MiListener updateListener;

	private final RGB borderColor;
	private final RGB highlightBorderColor;
	private final RGB collapsedBackgroundBottomColor;
	private final RGB collapsedBackgroundTopColor;
	private final RGB expandedBackgroundBottomColor;
	private final RGB expandedBackgroundTopColor;

	private final McFontDescriptor fontDescriptor;
	/**
	 * Pixel size of the title in the chosen font, measured only in the constructor; x is the text
	 * width, which becomes a vertical length because the title is drawn rotated.
	 */
	private final MiOpt<Point> stringExtent;

	/**
	 * Fill for the area above the divider while the cursor is over the button in the modern style.
	 */
	private final RGB modernHoverColor = new RGB(72, 84, 102);

	public McMinimizePanelButton(final Composite parent, final MiMinimizable model) {
		super(parent, SWT.DOUBLE_BUFFERED);
		final MiTheme currentTheme = McThemeManager.getInstance().getCurrentTheme();
		final MiTheme.MiSidebarTheme sidebarTheme = currentTheme.getSidebar();
		borderColor = sidebarTheme.getMenuDockBorderColor();
		highlightBorderColor = sidebarTheme.getMenuDockHighlightBorderColor();
		collapsedBackgroundBottomColor = sidebarTheme.getMenuDockCollapsedBackgroundBottomColor();
		collapsedBackgroundTopColor = sidebarTheme.getMenuDockCollapsedBackgroundTopColor();
		expandedBackgroundBottomColor = sidebarTheme.getMenuDockExpandedBackgroundBottomColor();
		expandedBackgroundTopColor = sidebarTheme.getMenuDockExpandedBackgroundTopColor();

		// Both branches measure the title with a temporary GC that must be disposed. The tab font
		// at its configured size is used when the theme defines one; otherwise the system font's
		// name is used at size 12.
		if (currentTheme.getTabsTheme().getPaneTabFont().isDefined()) {
			fontDescriptor = new McFontDescriptor(currentTheme.getTabsTheme().getPaneTabFont().get(), currentTheme.getTabsTheme().getPaneTabFontSize(), SWT.NORMAL);
			final Font font = McResourceManager.getInstance().getFont(fontDescriptor);
			final GC gc = new GC(this);
			gc.setFont(font);
			gc.setTextAntialias(SWT.ON);
			stringExtent = McOpt.opt(gc.stringExtent(getTitle()));
			gc.dispose();
		} else {
			final McFontDescriptor systemFontDescriptor = new McFontDescriptor(getDisplay().getSystemFont());
			fontDescriptor = new McFontDescriptor(systemFontDescriptor.getName(), 12, SWT.NORMAL);
			final Font font = McResourceManager.getInstance().getFont(fontDescriptor);
			final GC gc = new GC(this);
			gc.setFont(font);
			gc.setTextAntialias(SWT.ON);
			stringExtent = McOpt.opt(gc.stringExtent(getTitle()));
			gc.dispose();
		}
		this.model = model;
		this.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(final MouseEvent e) {
				// Only the first mouse button toggles the group.
				if (e.button == 1) {
					// A visible group is hidden and a hidden one is restored. animate runs before
					// hiding and after restoring, so it reads the model rectangle before the hide
					// and after the restore.
					final boolean hide = model.isVisible();
					if (hide) {
						animate(true);
					}
					model.minimize(hide);
					if (!hide) {
						animate(false);
					}
					McMinimizePanelButton.this.redraw();
				}
			}
		});
		// Hover state is not stored, because painting asks the display for the cursor control;
		// entering and leaving therefore only need a repaint.
		this.addMouseTrackListener(new MouseTrackAdapter() {

			@Override
			public void mouseExit(final MouseEvent e) {
				McMinimizePanelButton.this.redraw();
			}

			@Override
			public void mouseEnter(final MouseEvent e) {
				McMinimizePanelButton.this.redraw();
			}
		});
		this.addPaintListener(this);
		// Kept in a field so the dispose listener can unregister exactly this instance from the
		// model.
		updateListener = new MiSimpleObserved.MiListener() {

			@Override
			public void changed() {
				McMinimizePanelButton.this.redraw();
			}
		};
		model.addListener(updateListener);
		// Unregistering on dispose stops the model from calling redraw on a disposed widget, which
		// SWT rejects.
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				model.removeListener(updateListener);
			}
		});
	}

	/**
	 * Both rectangles are read immediately, but the effect itself runs later through asyncExec.
	 * Hiding moves the wireframe from the model rectangle to this button, and restoring moves it
	 * from the button outward. The animation preference is read when the runnable runs.
	 */
	void animate(final boolean hide) {
		final Rectangle start = McUtils.getDisplayBounds(this);
		final Rectangle end = model.getRectangle();

		getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				final McWireFrameEffect wireframe = new McWireFrameEffect.McWireFrameBuilder(McAnimationPreferencePage.getMinimizingWireframeAnimation())
						.startRectangle(hide ? end : start)
						.endRectangle(hide ? start : end)
						.build();
				final AnimationRunner runner = new AnimationRunner();
				runner.runEffect(wireframe);
			}
		});
	}

	MiMinimizable getModel() {
		return model;
	}

	/**
	 * The style is looked up on every paint, so a theme change takes effect on the next redraw.
	 */
	@Override
	public void paintControl(final PaintEvent e) {
		final MiTabsTheme tabsTheme = McThemeManager.getInstance().getCurrentTheme().getTabsTheme();
		if (tabsTheme.isModernTabStyle()) {
			paintControlModernTheme(e);
		} else {
			paintControlClassicTheme(e);
		}
	}

	private void paintControlClassicTheme(final PaintEvent e) {
		final McResourceManager resourceManager = McResourceManager.getInstance();
		final boolean isHover = this.getDisplay().getCursorControl() == this;
		// Counts as the top button when its y within the parent is under 25 pixels. Such a button
		// gets no top border line and, when expanded, no inner bottom line.
		final boolean isFirstButton = getLocation().y < BUTTON_WIDTH;
		// Expanded groups get the expanded gradient and a right-hand highlight edge; collapsed
		// groups get the collapsed gradient and a highlight line just below the top.
		if (model.isVisible()) {
			e.gc.setBackground(makeHighlight(resourceManager.getColor(expandedBackgroundBottomColor), isHover));
			e.gc.setForeground(makeHighlight(resourceManager.getColor(expandedBackgroundTopColor), isHover));
			// Passing false makes the gradient run left to right, from the foreground color to the
			// background color.
			e.gc.fillGradientRectangle(0, 0, BUTTON_WIDTH, getHeight() - 1, false);
			e.gc.setForeground(resourceManager.getColor(highlightBorderColor));
			e.gc.drawLine(BUTTON_WIDTH - 1, 0, BUTTON_WIDTH - 1, getHeight() - 1);
			if (!isFirstButton) {
				e.gc.drawLine(0, getHeight() - 2, BUTTON_WIDTH - 2, getHeight() - 2);
			}
		} else {
			e.gc.setBackground(makeHighlight(resourceManager.getColor(collapsedBackgroundBottomColor), isHover));
			e.gc.setForeground(makeHighlight(resourceManager.getColor(collapsedBackgroundTopColor), isHover));
			e.gc.fillGradientRectangle(0, 0, BUTTON_WIDTH, getHeight() - 1, false);
			e.gc.setForeground(resourceManager.getColor(highlightBorderColor));
			e.gc.drawLine(0, 1, BUTTON_WIDTH, 1);
		}

		e.gc.setForeground(resourceManager.getColor(borderColor));
		if (!isFirstButton) {
			e.gc.drawLine(0, 0, BUTTON_WIDTH, 0);
		}
		e.gc.drawLine(0, getHeight() - 1, BUTTON_WIDTH, getHeight() - 1);
		// Icons are stacked from y 5 at x 4, one BUTTON_HEIGHT row each; three icons land at y 5,
		// 31 and 57.
		int y = 5;
		for (final Image icon : model.getIcons()) {
			e.gc.drawImage(icon, 4, y);
			y += BUTTON_HEIGHT;
		}
	}

	private void paintControlModernTheme(final PaintEvent e) {

		final McResourceManager resourceManager = McResourceManager.getInstance();
		final boolean isHover = this.getDisplay().getCursorControl() == this;

		// The title is rotated, so its width decides where the divider goes: a 60-pixel title
		// gives 10 + 60 + 5 = 75.
		final int dividerLineY = TOP_MARGIN + stringExtent.get().x + BOTTOM_MARGIN;

		// The area below the divider always uses the expanded bottom color; only the title area
		// above it changes on hover.
		e.gc.setBackground(resourceManager.getColor(expandedBackgroundBottomColor));
		e.gc.setForeground(resourceManager.getColor(expandedBackgroundBottomColor));
		e.gc.fillRectangle(0, dividerLineY, BUTTON_WIDTH, getHeight());

		e.gc.setBackground(resourceManager.getColor(isHover ? modernHoverColor : expandedBackgroundBottomColor));
		e.gc.setForeground(resourceManager.getColor(isHover ? modernHoverColor : expandedBackgroundBottomColor));
		e.gc.fillRectangle(0, 0, BUTTON_WIDTH, dividerLineY);

		e.gc.setForeground(McResourceManager.getInstance().getColor(0x82, 0x8c, 0x96));
		e.gc.drawLine(2, dividerLineY, BUTTON_WIDTH - 2, dividerLineY);

		e.gc.setForeground(McResourceManager.getInstance().getSystemColor(SWT.COLOR_WHITE));

		final Font font = resourceManager.getFont(fontDescriptor);
		e.gc.setFont(font);
		e.gc.setTextAntialias(SWT.ON);

		final Transform transform = new Transform(e.display);

		// Translation centers the rotated text across the button. With width 25 and text height
		// 15, the 90-degree case starts at x 20, y 10 and reads downward. For a 60-pixel title,
		// the -90-degree case starts at x 5, y 70 and reads upward.
		if (McMenuDockInfo.INSTANCE.isTopToBottom()) {
			final float offsetX = (getBounds().width + stringExtent.get().y) / 2;
			final float offsetY = TOP_MARGIN;
			transform.translate(offsetX, offsetY);
			transform.rotate(90);
		} else {
			final float offsetX = (getBounds().width - stringExtent.get().y) / 2;
			final float offsetY = TOP_MARGIN + stringExtent.get().x;
			transform.translate(offsetX, offsetY);
			transform.rotate(-90);
		}

		e.gc.setTransform(transform);
		e.gc.drawString(getTitle(), 0, 0);
		// Clearing the transform before disposing it leaves the shared paint GC unrotated for any
		// later drawing, and the antialias setting is restored the same way.
		e.gc.setTransform(null);
		transform.dispose();
		e.gc.setTextAntialias(SWT.DEFAULT);

		// Only the icon at index 1 is shown in this style, 7 pixels below the divider; with a
		// single icon nothing is drawn below the divider.
		if (model.getIcons().size() > 1) {
			e.gc.drawImage(model.getIcons().get(1), 5, dividerLineY + BOTTOM_MARGIN + 2);
		}

	}

	private String getTitle() {
		return McClientText.menuPaneTitle().asString();
	}

	/**
	 * Returns the base color unchanged when not hovering; otherwise returns a lightened color
	 * obtained from the resource manager.
	 */
	private Color makeHighlight(final Color baseColor, final boolean highlight) {
		if (highlight) {
			return McResourceManager.getInstance().getColor(
					highlightComponent(baseColor.getRed()),
					highlightComponent(baseColor.getGreen()),
					highlightComponent(baseColor.getBlue()));
		}
		return baseColor;
	}

	/**
	 * Blends a channel toward 255, e.g. 100 becomes 100 * 0.7 + 255 * 0.3 = 146.5, truncated to
	 * 146; 255 stays 255.
	 */
	private int highlightComponent(final int component) {
		return (int) ((component * (1 - HIGHLIGHT_RATIO)) + (255 * HIGHLIGHT_RATIO));
	}

	private int getHeight() {
		// Height is the title column plus one icon row, e.g. 10 + 60 + 5 + 26 = 101 for a 60-pixel
		// title; the icon-count form applies only when no extent was measured.
		return stringExtent.isDefined() ? TOP_MARGIN + stringExtent.get().x + BOTTOM_MARGIN + BUTTON_HEIGHT : BUTTON_HEIGHT * model.getIcons().size();
	}

	/**
	 * Hints are ignored: the preferred size is always the fixed width by the computed height.
	 */
	@Override
	public Point computeSize(final int wHint, final int hHint, final boolean changed) {
		return new Point(BUTTON_WIDTH, getHeight());
	}
}
