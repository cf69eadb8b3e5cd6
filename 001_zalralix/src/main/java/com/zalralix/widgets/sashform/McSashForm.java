package com.zalralix.widgets.sashform;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Sash;

/**
 * Lays its controls side by side (HORIZONTAL) or on top of each other (VERTICAL) with a sash
 * between each two. Sizes follow weights, which the sashes move, or fixed pixel sizes where
 * set, which they do not.
 */
public class McSashForm extends Composite {

	public static final class McSash extends Sash {

		McSash(final Composite parent, final int style) {
			super(parent, style);
		}

		@Override
		protected void checkSubclass() {
		}
	}

	private final int orientation;
	private final List<McSash> sashes = new ArrayList<>();
	private int sashWidth = 3;
	private float[] weights = new float[0];
	private int[] pixels;
	private boolean frozen;
	private boolean inBeforeLayout;

	public McSashForm(final Composite parent, final int style) {
		super(parent, style & ~(SWT.HORIZONTAL | SWT.VERTICAL));
		this.orientation = (style & SWT.VERTICAL) != 0 ? SWT.VERTICAL : SWT.HORIZONTAL;
		super.setLayout(new McSashLayout());
	}

	public int getOrientation() {
		return this.orientation;
	}

	@Override
	public void setLayout(final Layout layout) {
		// the form lays out its controls itself
	}

	public void setSashWidth(final int width) {
		this.sashWidth = width;
		layout();
	}

	/** The share of each control; applies to all controls, fixed sizes are dropped. */
	public void setWeights(final float[] newWeights) {
		this.weights = newWeights.clone();
		this.pixels = null;
		if (!this.inBeforeLayout) {
			layout();
		}
	}

	public float[] getWeights() {
		final List<Control> controls = getControls();
		final float[] result = new float[controls.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = i < this.weights.length ? this.weights[i] : 1f;
		}
		return result;
	}

	/** Fixed sizes in pixels; -1 marks the controls that share what is left. */
	public void setPixels(final int[] newPixels) {
		this.pixels = newPixels.clone();
		if (!this.inBeforeLayout) {
			layout();
		}
	}

	/** The room of the controls, without the sashes. */
	public int getAvailableControlsSize() {
		final Rectangle area = getClientArea();
		final int total = this.orientation == SWT.HORIZONTAL ? area.width : area.height;
		return Math.max(0, total - Math.max(0, getControls().size() - 1) * this.sashWidth);
	}

	/** True while a sash is dragged, and while sizes are fixed in pixels. */
	protected boolean isFrozen() {
		return this.frozen || this.pixels != null;
	}

	/** Called before every layout. */
	protected void beforeLayout() {
	}

	/** Called when the user has moved a sash. */
	protected void dragComplete() {
	}

	private List<Control> getControls() {
		final List<Control> controls = new ArrayList<>();
		for (final Control child : getChildren()) {
			if (!(child instanceof McSash) && child.getVisible()) {
				controls.add(child);
			}
		}
		return controls;
	}

	private int[] computeSizes(final List<Control> controls, final int available) {
		final int[] sizes = new int[controls.size()];
		if (this.pixels != null && this.pixels.length == sizes.length) {
			int fixed = 0;
			int flexible = 0;
			for (final int pixel : this.pixels) {
				fixed += Math.max(0, pixel);
				flexible += pixel < 0 ? 1 : 0;
			}
			for (int i = 0; i < sizes.length; i++) {
				sizes[i] = this.pixels[i] >= 0 ? Math.min(this.pixels[i], available)
						: Math.max(0, (available - fixed) / Math.max(1, flexible));
			}
			return sizes;
		}
		final float[] shares = getWeights();
		float sum = 0;
		for (final float share : shares) {
			sum += Math.max(0, share);
		}
		int used = 0;
		for (int i = 0; i < sizes.length; i++) {
			sizes[i] = i == sizes.length - 1 ? available - used : (int) (available * Math.max(0, shares[i]) / (sum == 0 ? 1 : sum));
			used += sizes[i];
		}
		return sizes;
	}

	private void sashMoved(final McSash sash, final Event event) {
		final List<Control> controls = getControls();
		final int index = this.sashes.indexOf(sash);
		if (index < 0 || index + 1 >= controls.size() || this.pixels != null) {
			// with nothing to split or with fixed sizes the sash does not move
			event.doit = false;
			return;
		}
		final boolean horizontal = this.orientation == SWT.HORIZONTAL;
		final Rectangle first = controls.get(index).getBounds();
		final Rectangle second = controls.get(index + 1).getBounds();
		final int start = horizontal ? first.x : first.y;
		final int both = (horizontal ? first.width + second.width : first.height + second.height);
		final int position = Math.max(0, Math.min(both, (horizontal ? event.x : event.y) - start));
		final int[] sizes = computeSizes(controls, getAvailableControlsSize());
		sizes[index] = position;
		sizes[index + 1] = both - position;
		this.weights = new float[sizes.length];
		for (int i = 0; i < sizes.length; i++) {
			this.weights[i] = sizes[i];
		}
		this.frozen = event.detail == SWT.DRAG;
		// the new split is taken before a layout can apply the old one again
		if (!this.frozen) {
			dragComplete();
		}
		layout();
	}

	private final class McSashLayout extends Layout {

		@Override
		protected Point computeSize(final Composite composite, final int wHint, final int hHint, final boolean flushCache) {
			int width = 0;
			int height = 0;
			final List<Control> controls = getControls();
			for (final Control control : controls) {
				final Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
				final int sash = control == controls.get(0) ? 0 : McSashForm.this.sashWidth;
				if (McSashForm.this.orientation == SWT.HORIZONTAL) {
					width += size.x + sash;
					height = Math.max(height, size.y);
				} else {
					height += size.y + sash;
					width = Math.max(width, size.x);
				}
			}
			return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? height : hHint);
		}

		@Override
		protected void layout(final Composite composite, final boolean flushCache) {
			final List<Control> controls = getControls();
			// The hook runs once there is something to split; the weights or pixels it sets apply to this layout.
			if (controls.size() > 1 && !McSashForm.this.inBeforeLayout) {
				McSashForm.this.inBeforeLayout = true;
				try {
					beforeLayout();
				} finally {
					McSashForm.this.inBeforeLayout = false;
				}
			}
			while (McSashForm.this.sashes.size() < Math.max(0, controls.size() - 1)) {
				final McSash sash = new McSash(McSashForm.this, McSashForm.this.orientation == SWT.HORIZONTAL ? SWT.VERTICAL : SWT.HORIZONTAL);
				sash.addListener(SWT.Selection, event -> sashMoved(sash, event));
				McSashForm.this.sashes.add(sash);
			}
			final Rectangle area = getClientArea();
			final int[] sizes = computeSizes(controls, getAvailableControlsSize());
			final boolean horizontal = McSashForm.this.orientation == SWT.HORIZONTAL;
			int position = horizontal ? area.x : area.y;
			for (int i = controls.size(); i < McSashForm.this.sashes.size(); i++) {
				McSashForm.this.sashes.get(i).setVisible(false);
			}
			for (int i = 0; i < controls.size(); i++) {
				if (horizontal) {
					controls.get(i).setBounds(position, area.y, sizes[i], area.height);
				} else {
					controls.get(i).setBounds(area.x, position, area.width, sizes[i]);
				}
				position += sizes[i];
				if (i < McSashForm.this.sashes.size()) {
					final McSash sash = McSashForm.this.sashes.get(i);
					sash.setVisible(i < controls.size() - 1);
					if (horizontal) {
						sash.setBounds(position, area.y, McSashForm.this.sashWidth, area.height);
					} else {
						sash.setBounds(area.x, position, area.width, McSashForm.this.sashWidth);
					}
					position += i < controls.size() - 1 ? McSashForm.this.sashWidth : 0;
				}
			}
		}
	}
}
