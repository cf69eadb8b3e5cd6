/*
 * Turns a report body into pages of lines of pieces and paints the current page scaled by the zoom
 * factor, recording where each link was drawn so that mouse clicks can open it. setInputStream
 * fills the page list but neither refreshes the actions nor repaints; draw does that afterwards.
 * gotoPage, setZoom, draw and reset call updateActions, which enables the navigation and zoom
 * actions and notifies the change listeners. getPreferredSize measures lines the same way
 * paintComponent lays them out, so the component's size fits the painted page. Link areas exist
 * only after a paint, so a click before the first paint finds no link.
 */
package com.zalralix.client.report;

import com.zalralix.client.local.MText;
import com.zalralix.util.MParserException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Shows a report body page by page. The body is UTF-8 text: pages are separated by form feeds
 * (\f), a line "{image:ID}" shows the image of that id, and "{link:TARGET|TEXT}" in a line shows
 * TEXT as a link to TARGET.
 */
public class MReportRenderer extends JComponent {
	private static final long serialVersionUID = 1L;

	public interface MImageHandler {
		Image getImage(String id);
	}

	public interface MLinkHandler {
		void openLink(String target);
	}

	/**
	 * Blank border in unscaled units, added on every side both when sizing and when painting.
	 */
	private static final int MARGIN = 20;
	/**
	 * Zoom in multiplies and zoom out divides by this step, e.g. 1.0 becomes 1.25 and then 1.5625;
	 * setZoom clamps the result.
	 */
	private static final double ZOOM_STEP = 1.25;

	/** A piece of a line: text, or a link's text with its target, or an image id. */
	private static final class Piece {
		/**
		 * Either text or image is set; link is set only together with text.
		 */
		final String text;
		final String link;
		final String image;

		Piece(String text, String link, String image) {
			this.text = text;
			this.link = link;
			this.image = image;
		}
	}

	private final EventListenerList listeners = new EventListenerList();
	/**
	 * Pages, each a list of lines, each a list of pieces; page indexes this list from 0.
	 */
	private final List<List<List<Piece>>> pages = new ArrayList<List<List<Piece>>>();
	/**
	 * Each entry holds a Rectangle in zoomed component coordinates and the link target String;
	 * paintComponent rebuilds the list.
	 */
	private final List<Object[]> linkAreas = new ArrayList<Object[]>();
	private MImageHandler imageHandler;
	private MLinkHandler linkHandler;
	private int page;
	private double zoom = 1.0;
	private final Action firstPageAction;
	private final Action previousPageAction;
	private final Action nextPageAction;
	private final Action lastPageAction;
	private final Action pageDotDotDotAction;
	private final Action zoomToActualSizeAction;
	private final Action zoomInAction;
	private final Action zoomOutAction;
	private final Action zoomDotDotDotAction;

	public MReportRenderer(final MText mtext) {
		setBackground(Color.WHITE);
		setOpaque(true);
		setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		firstPageAction = action("|<", () -> gotoPage(1));
		// page is 0-based, so passing it asks for the page before; on the third page (page 2)
		// gotoPage(2) moves to index 1, and next passes page + 2.
		previousPageAction = action("<", () -> gotoPage(page));
		nextPageAction = action(">", () -> gotoPage(page + 2));
		lastPageAction = action(">|", () -> gotoPage(pages.size()));
		pageDotDotDotAction = action(mtext.GoToPage() + "...", () -> {
			// The dialog starts with the 1-based page number; text that is not a number leaves the
			// page unchanged, and gotoPage ignores numbers out of range.
			final String answer = JOptionPane.showInputDialog(this, mtext.Page(), Integer.toString(page + 1));
			if (answer != null) {
				try {
					gotoPage(Integer.parseInt(answer.trim()));
				} catch (final NumberFormatException e) {
					// the page stays
				}
			}
		});
		zoomToActualSizeAction = action(mtext.ActualSize(), () -> setZoom(1.0));
		zoomInAction = action(mtext.ZoomIn(), () -> setZoom(zoom * ZOOM_STEP));
		zoomOutAction = action(mtext.ZoomOut(), () -> setZoom(zoom / ZOOM_STEP));
		zoomDotDotDotAction = action(mtext.Zoom() + "...", () -> {
			// Zoom is shown and entered as a whole percent: entering 150 gives 1.5, and setZoom
			// clamps it; "150%" fails to parse and the zoom stays.
			final String answer = JOptionPane.showInputDialog(this, mtext.Zoom() + " %", Integer.toString((int)Math.round(zoom * 100)));
			if (answer != null) {
				try {
					setZoom(Integer.parseInt(answer.trim()) / 100.0);
				} catch (final NumberFormatException e) {
					// the zoom stays
				}
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The first area containing the click wins; with no link handler the click does
				// nothing.
				for (final Object[] area : linkAreas) {
					if (((Rectangle)area[0]).contains(e.getPoint()) && linkHandler != null) {
						linkHandler.openLink((String)area[1]);
						return;
					}
				}
			}
		});
		updateActions();
	}

	private static Action action(String name, final Runnable r) {
		return new AbstractAction(name) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				r.run();
			}
		};
	}

	/** Forgets the shown report. */
	public void reset() {
		pages.clear();
		page = 0;
		linkAreas.clear();
		updateActions();
		repaint();
	}

	/** Reads a report body; on a syntax error the pages read so far stay. */
	public void setInputStream(InputStream is) throws MParserException {
		final String body;
		try {
			body = new String(is.readAllBytes(), StandardCharsets.UTF_8);
		} catch (final IOException e) {
			// Read failures are reported as parse failures, and the pages shown before are kept
			// because nothing has been cleared yet.
			throw new MParserException("Could not read the report: " + e.getMessage());
		}
		pages.clear();
		page = 0;
		// The -1 limit keeps trailing empty parts, so a body ending with \f gets an empty last
		// page, and an empty body gives one page holding one empty line.
		for (final String pageText : body.split("\f", -1)) {
			final List<List<Piece>> lines = new ArrayList<List<Piece>>();
			for (final String line : pageText.split("\r?\n", -1)) {
				lines.add(parseLine(line));
			}
			pages.add(lines);
		}
		page = 0;
	}

	/**
	 * Text outside braces becomes plain pieces and there is no escape, so every { starts a tag;
	 * "a{link:x|b}c" gives "a", link text "b" with target "x", then "c".
	 */
	private static List<Piece> parseLine(String line) throws MParserException {
		final List<Piece> pieces = new ArrayList<Piece>();
		int pos = 0;
		while (pos < line.length()) {
			final int open = line.indexOf('{', pos);
			if (open < 0) {
				pieces.add(new Piece(line.substring(pos), null, null));
				break;
			}
			if (open > pos) {
				pieces.add(new Piece(line.substring(pos, open), null, null));
			}
			// The first } after the { closes the tag, so a tag cannot contain }.
			final int close = line.indexOf('}', open);
			if (close < 0) {
				throw new MParserException("Missing } in report line: " + line);
			}
			final String tag = line.substring(open + 1, close);
			if (tag.startsWith("image:")) {
				pieces.add(new Piece(null, null, tag.substring(6)));
			} else if (tag.startsWith("link:") && tag.indexOf('|') > 5) {
				final int bar = tag.indexOf('|');
				pieces.add(new Piece(tag.substring(bar + 1), tag.substring(5, bar), null));
			} else {
				throw new MParserException("Unknown report tag {" + tag + "}");
			}
			pos = close + 1;
		}
		return pieces;
	}

	public void setImageHandler(MImageHandler imageHandler) {
		this.imageHandler = imageHandler;
	}

	public void setLinkHandler(MLinkHandler linkHandler) {
		this.linkHandler = linkHandler;
	}

	/** Shows the first page of what was read. */
	public void draw() {
		page = 0;
		updateActions();
		revalidate();
		repaint();
	}

	public int getNumberOfPages() {
		return pages.size();
	}

	/** @return the page shown, from 1, or 0 when nothing is shown */
	public int getCurrentPage() {
		return pages.isEmpty() ? 0 : page + 1;
	}

	/** @param pageNumber from 1; out of range numbers are ignored */
	public void gotoPage(int pageNumber) {
		if (pageNumber >= 1 && pageNumber <= pages.size()) {
			page = pageNumber - 1;
			updateActions();
			revalidate();
			repaint();
		}
	}

	public double getZoom() {
		return zoom;
	}

	/** Zoom is kept between 10% and 800%. */
	public void setZoom(double zoom) {
		this.zoom = Math.max(0.1, Math.min(8.0, zoom));
		updateActions();
		revalidate();
		repaint();
	}

	private void updateActions() {
		final boolean any = !pages.isEmpty();
		// First and previous share one condition, as do next and last below.
		firstPageAction.setEnabled(any && page > 0);
		previousPageAction.setEnabled(any && page > 0);
		nextPageAction.setEnabled(any && page < pages.size() - 1);
		lastPageAction.setEnabled(any && page < pages.size() - 1);
		// Going to a page by number is offered whenever there are at least two pages, whatever
		// page is shown.
		pageDotDotDotAction.setEnabled(pages.size() > 1);
		zoomToActualSizeAction.setEnabled(any && zoom != 1.0);
		// setZoom clamps to exactly 8.0 and 0.1, so these comparisons disable the actions at the
		// bounds.
		zoomInAction.setEnabled(any && zoom < 8.0);
		zoomOutAction.setEnabled(any && zoom > 0.1);
		zoomDotDotDotAction.setEnabled(any);
		final ChangeEvent event = new ChangeEvent(this);
		for (final ChangeListener l : listeners.getListeners(ChangeListener.class)) {
			l.stateChanged(event);
		}
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(ChangeListener.class, listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(ChangeListener.class, listener);
	}

	@Override
	public Dimension getPreferredSize() {
		// Line height is the font height or the tallest image, line width the sum of its pieces;
		// the widest line and summed heights get the margins and are then scaled, e.g. 300 by 400
		// at zoom 1.25 gives 425 by 550.
		final FontMetrics fm = getFontMetrics(getFont());
		int width = 0;
		int height = 0;
		if (!pages.isEmpty()) {
			for (final List<Piece> line : pages.get(page)) {
				int w = 0;
				int h = fm.getHeight();
				for (final Piece p : line) {
					if (p.image != null) {
						// An image the handler does not supply adds no width; a width not yet
						// known is reported as -1, hence the Math.max with 0.
						final Image img = imageHandler != null ? imageHandler.getImage(p.image) : null;
						if (img != null) {
							w += Math.max(0, img.getWidth(null));
							h = Math.max(h, img.getHeight(null));
						}
					} else {
						w += fm.stringWidth(p.text);
					}
				}
				width = Math.max(width, w);
				height += h;
			}
		}
		return new Dimension((int)((width + 2 * MARGIN) * zoom), (int)((height + 2 * MARGIN) * zoom));
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		// Clearing before any scaling fills the whole component, including when no pages are
		// loaded.
		g.fillRect(0, 0, getWidth(), getHeight());
		// Cleared on every paint so that rectangles from a previous page or zoom cannot catch
		// clicks.
		linkAreas.clear();
		if (pages.isEmpty()) {
			return;
		}
		// A copy of the Graphics takes the scale so the caller's Graphics is not changed; it is
		// disposed at the end.
		final Graphics2D g2 = (Graphics2D)g.create();
		g2.scale(zoom, zoom);
		g2.setFont(getFont());
		final FontMetrics fm = g2.getFontMetrics();
		int y = MARGIN;
		for (final List<Piece> line : pages.get(page)) {
			int x = MARGIN;
			int h = fm.getHeight();
			for (final Piece p : line) {
				if (p.image != null) {
					final Image img = imageHandler != null ? imageHandler.getImage(p.image) : null;
					if (img != null) {
						g2.drawImage(img, x, y, null);
						x += Math.max(0, img.getWidth(null));
						h = Math.max(h, img.getHeight(null));
					}
				} else {
					g2.setColor(p.link != null ? Color.BLUE : Color.BLACK);
					// y is the top of the line, so the baseline is one ascent lower.
					g2.drawString(p.text, x, y + fm.getAscent());
					final int w = fm.stringWidth(p.text);
					if (p.link != null) {
						g2.drawLine(x, y + fm.getAscent() + 1, x + w, y + fm.getAscent() + 1);
						// Mouse events arrive in unscaled component coordinates, so the rectangle
						// is multiplied by zoom; it covers the full font height from the line's
						// top.
						linkAreas.add(new Object[] { new Rectangle((int)(x * zoom), (int)(y * zoom), (int)(w * zoom), (int)(fm.getHeight() * zoom)), p.link });
					}
					x += w;
				}
			}
			// The next line starts below the tallest item of this one.
			y += h;
		}
		g2.dispose();
	}

	public Action getFirstPageAction() {
		return firstPageAction;
	}

	public Action getPreviousPageAction() {
		return previousPageAction;
	}

	public Action getNextPageAction() {
		return nextPageAction;
	}

	public Action getLastPageAction() {
		return lastPageAction;
	}

	public Action getPageDotDotDotAction() {
		return pageDotDotDotAction;
	}

	public Action getZoomToActualSizeAction() {
		return zoomToActualSizeAction;
	}

	public Action getZoomInAction() {
		return zoomInAction;
	}

	public Action getZoomOutAction() {
		return zoomOutAction;
	}

	public Action getZoomDotDotDotAction() {
		return zoomDotDotDotAction;
	}
}
