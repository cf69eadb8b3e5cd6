/*
 * Animates outlines on screen as borderless shells cut into rectangular rings. The builder pairs
 * start and end rectangles into paths. Each animation step places every path's frame for the time
 * elapsed after the initial delay, through the phases scale in, hold, move, hold and scale out.
 * The shells are disposed once the total length is reached, or at once when there is no spec.
 */
package com.zalralix.eclipse.ui.animation.effects;

import com.zalralix.eclipse.ui.animation.MiWireframeAnimationSpec;
import com.zalralix.util.MiOpt;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.animation.effects.AbstractEffect;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Draws rectangle outlines on the screen that travel from start to end rectangles (screen
 * coordinates): one start to many ends, many starts to one end, or one to one.
 */
public class McWireFrameEffect extends AbstractEffect {

	/**
	 * Thickness in pixels of the ring left after the inner rectangle is cut out.
	 */
	private static final int LINE_WIDTH = 2;

	private final MiOpt<MiWireframeAnimationSpec> spec;
	private final List<Rectangle[]> paths;
	private final List<Shell> frames = new ArrayList<>();

	private McWireFrameEffect(final MiOpt<MiWireframeAnimationSpec> spec, final List<Rectangle[]> paths) {
		// The length is the sum of all phases, so applyEffect can tell when the last one is over;
		// with no spec the length is 0.
		super(totalLength(spec), null, null, null);
		this.spec = spec;
		this.paths = paths;
	}

	private static long totalLength(final MiOpt<MiWireframeAnimationSpec> spec) {
		if (spec.isNone()) {
			return 0;
		}
		final MiWireframeAnimationSpec s = spec.get();
		return (long) s.getInitialDelay() + s.getStart().getDuration() + s.getMove().getHoldStart() + s.getMove().getDuration()
				+ s.getMove().getHoldEnd() + s.getEnd().getDuration();
	}

	public static final class McWireFrameBuilder {
		private final MiOpt<MiWireframeAnimationSpec> spec;
		private final List<Rectangle> starts = new ArrayList<>();
		private final List<Rectangle> ends = new ArrayList<>();

		public McWireFrameBuilder(final MiOpt<MiWireframeAnimationSpec> spec) {
			this.spec = spec;
		}

		public McWireFrameBuilder startRectangle(final Rectangle start) {
			this.starts.add(start);
			return this;
		}

		public McWireFrameBuilder startRectangles(final Iterable<Rectangle> rectangles) {
			for (final Rectangle rectangle : rectangles) {
				this.starts.add(rectangle);
			}
			return this;
		}

		public McWireFrameBuilder endRectangle(final Rectangle end) {
			this.ends.add(end);
			return this;
		}

		public McWireFrameBuilder endRectangles(final Iterable<Rectangle> rectangles) {
			for (final Rectangle rectangle : rectangles) {
				this.ends.add(rectangle);
			}
			return this;
		}

		/**
		 * Ends at the control's bounds on the screen.
		 */
		public McWireFrameBuilder endControl(final Control control) {
			// Control bounds are relative to the parent, so they are mapped from the parent's
			// coordinates to display coordinates.
			return endRectangle(control.getDisplay().map(control.getParent(), null, control.getBounds()));
		}

		public McWireFrameEffect build() {
			final List<Rectangle[]> paths = new ArrayList<>();
			for (final Rectangle start : this.starts) {
				for (final Rectangle end : this.ends) {
					// Paths are made only when one side has a single rectangle: 1 start and 3 ends
					// give 3 paths, while 2 starts and 2 ends, or an empty side, give none.
					if (this.starts.size() == 1 || this.ends.size() == 1) {
						paths.add(new Rectangle[] { start, end });
					}
				}
			}
			return new McWireFrameEffect(this.spec, paths);
		}
	}

	@Override
	public void applyEffect(final long currentTime) {
		// At or after the end, and whenever there is no spec, the shells are disposed; later calls
		// find none left.
		if (this.spec.isNone() || currentTime >= this.length) {
			disposeFrames();
			return;
		}
		final MiWireframeAnimationSpec s = this.spec.get();
		long time = currentTime - s.getInitialDelay();
		if (time < 0) {
			return;
		}
		for (int i = 0; i < this.paths.size(); i++) {
			showFrame(i, frameAt(time, s, this.paths.get(i)[0], this.paths.get(i)[1]));
		}
	}

	/**
	 * The rectangle at a time after the initial delay.
	 */
	static Rectangle frameAt(final long time, final MiWireframeAnimationSpec s, final Rectangle start, final Rectangle end) {
		// Time is used up phase by phase. With start scaling of 200 ms, a hold of 100 ms and a
		// move of 300 ms, time 450 falls 150 ms into the move, which is halfway.
		long t = time;
		final MiWireframeAnimationSpec.MiScaleTransitionSpec startScale = s.getStart();
		if (t < startScale.getDuration()) {
			return scale(start, interpolate(startScale.getFromScale(), startScale.getToScale(), fraction(t, startScale.getDuration())));
		}
		t -= startScale.getDuration();
		final MiWireframeAnimationSpec.MiMoveSpec move = s.getMove();
		if (t < move.getHoldStart()) {
			return scale(start, startScale.getToScale());
		}
		t -= move.getHoldStart();
		final MiWireframeAnimationSpec.MiScaleTransitionSpec endScale = s.getEnd();
		if (t < move.getDuration()) {
			final double f = fraction(t, move.getDuration());
			// The move runs from the start at its final scale to the end at its first scale, so it
			// joins both scale phases without a jump.
			final Rectangle from = scale(start, startScale.getToScale());
			final Rectangle to = scale(end, endScale.getFromScale());
			return new Rectangle((int) interpolate(from.x, to.x, f), (int) interpolate(from.y, to.y, f), (int) interpolate(from.width, to.width, f),
					(int) interpolate(from.height, to.height, f));
		}
		t -= move.getDuration();
		if (t < move.getHoldEnd()) {
			return scale(end, endScale.getFromScale());
		}
		t -= move.getHoldEnd();
		return scale(end, interpolate(endScale.getFromScale(), endScale.getToScale(), fraction(t, endScale.getDuration())));
	}

	private static double fraction(final long time, final int duration) {
		// A zero or negative duration counts as finished, which avoids dividing by zero.
		return duration <= 0 ? 1 : Math.min(1, (double) time / duration);
	}

	private static double interpolate(final double from, final double to, final double fraction) {
		return from + (to - from) * fraction;
	}

	/**
	 * The rectangle scaled to percent of its size around its center.
	 */
	static Rectangle scale(final Rectangle rectangle, final double percent) {
		final int width = (int) Math.round(rectangle.width * percent / 100);
		final int height = (int) Math.round(rectangle.height * percent / 100);
		// The center stays fixed: a 100 by 50 rectangle at 50 percent becomes 50 by 25, shifted by
		// 25 and 12 because the halves are integers.
		return new Rectangle(rectangle.x + (rectangle.width - width) / 2, rectangle.y + (rectangle.height - height) / 2, width, height);
	}

	private void showFrame(final int index, final Rectangle bounds) {
		// Shells can only be made on the display thread; called from any other thread, nothing is
		// drawn.
		final Display display = Display.getCurrent();
		if (display == null) {
			return;
		}
		while (this.frames.size() <= index) {
			final Shell frame = new Shell(display, SWT.NO_TRIM | SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL);
			frame.setBackground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
			this.frames.add(frame);
		}
		final Shell frame = this.frames.get(index);
		// A frame no larger than the two lines together would have no hole, so it is hidden; with
		// lines of 2, a frame 4 pixels wide is hidden.
		if (bounds.width <= 2 * LINE_WIDTH || bounds.height <= 2 * LINE_WIDTH) {
			frame.setVisible(false);
			return;
		}
		final Region outline = new Region(display);
		outline.add(0, 0, bounds.width, bounds.height);
		outline.subtract(LINE_WIDTH, LINE_WIDTH, bounds.width - 2 * LINE_WIDTH, bounds.height - 2 * LINE_WIDTH);
		// The previous region is disposed only after the new one is set.
		final Region previous = frame.getRegion();
		frame.setRegion(outline);
		if (previous != null) {
			previous.dispose();
		}
		frame.setBounds(bounds);
		frame.setVisible(true);
	}

	private void disposeFrames() {
		for (final Shell frame : this.frames) {
			if (!frame.isDisposed()) {
				// The region is read before the shell is disposed, since a disposed shell can no
				// longer be asked for it.
				final Region region = frame.getRegion();
				frame.dispose();
				if (region != null) {
					region.dispose();
				}
			}
		}
		this.frames.clear();
	}
}
