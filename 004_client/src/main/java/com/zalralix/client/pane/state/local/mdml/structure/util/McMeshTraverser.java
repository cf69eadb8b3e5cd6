/*
 * Tracks the current item index within a run of a given size laid out horizontally or vertically,
 * and reports whether that item lies on the first or last edge of the whole nested layout on each
 * axis. Traversers form a chain through their parents. An edge along the run's own direction
 * requires this index to be at the run's end and the nearest ancestor of that direction to be on
 * the same edge. The other axis is copied from the nearest ancestor of the flipped direction.
 * Ancestors must therefore stand at the item that contains the nested run.
 */
package com.zalralix.client.pane.state.local.mdml.structure.util;

import com.zalralix.client.pane.state.local.mdml.structure.containers.MeLayoutDirection;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.layout.MiPositionalContext;

public class McMeshTraverser {

	private final MeLayoutDirection direction;
	private final McMeshTraverser parent;
	private final int size;
	/**
	 * Index of the current item, starting at zero; only next changes it, and nothing limits it by
	 * size.
	 */
	private int currentPosition;

	public McMeshTraverser(MeLayoutDirection direction, int size) {
		this(null, direction, size);
	}

	public McMeshTraverser(McMeshTraverser parent, MeLayoutDirection direction, int size) {
		this.parent = parent;
		this.direction = direction;
		this.size = size;

		this.currentPosition = 0;
	}

	public void next() {
		this.currentPosition++;
	}

	/**
	 * Recurses upward through the ancestors, each using its own current index. Example: a
	 * horizontal run of size 3 with no ancestors is horizontally first and vertically first and
	 * last at index 0, and is horizontally last after two calls to next (2 >= 3-1).
	 */
	public MiPositionalContext getPositionalContext() {

		boolean isHorizontallyFirst = false;
		boolean isHorizontallyLast = false;
		boolean isVerticallyFirst = false;
		boolean isVerticallyLast = false;

		MiPositionalContext sameAncestorPositionalContext;
		MiPositionalContext otherAncestorPositionalContext;

		McMeshTraverser sameAncestor = getNearestAncestor(this.direction);
		McMeshTraverser otherAncestor = getNearestAncestor(this.direction.flip());

		if(sameAncestor != null) {
			sameAncestorPositionalContext = sameAncestor.getPositionalContext();
		} else {
			// With no such ancestor every edge counts as reached, so a top-level run is bounded on
			// all sides.
			sameAncestorPositionalContext = new McPositionalContext();
		}

		if(otherAncestor != null) {
			otherAncestorPositionalContext = otherAncestor.getPositionalContext();
		} else {
			otherAncestorPositionalContext = new McPositionalContext();
		}

		switch (this.direction) {
		case HORIZONTAL:
			isHorizontallyFirst = (this.currentPosition == 0) && sameAncestorPositionalContext.isHorizontallyFirst();
			isHorizontallyLast = (this.currentPosition >= this.size-1) && sameAncestorPositionalContext.isHorizontallyLast();

			isVerticallyFirst = otherAncestorPositionalContext.isVerticallyFirst();
			isVerticallyLast = otherAncestorPositionalContext.isVerticallyLast();
			break;

		case VERTICAL:
			isVerticallyFirst = (this.currentPosition == 0) && sameAncestorPositionalContext.isVerticallyFirst();
			isVerticallyLast = (this.currentPosition >= this.size-1) && sameAncestorPositionalContext.isVerticallyLast();

			isHorizontallyFirst = otherAncestorPositionalContext.isHorizontallyFirst();
			isHorizontallyLast = otherAncestorPositionalContext.isHorizontallyLast();
			break;

		case UNDEFINED:
			throw McError.createNotSupported();

		default:
			break;
		}

		return new McPositionalContext(isHorizontallyFirst, isHorizontallyLast, isVerticallyFirst, isVerticallyLast);
	}

	public MiPositionalContext getPositionalContext(int scopeSize) {

		MiPositionalContext positionalContext = getPositionalContext();

		// Treats the item as last on its own axis when the scopeSize items starting at the current
		// index end the run: size 5, scopeSize 2 and index 3 give 5-2 == 3, covering indices 3 and
		// 4.
		if(this.size - scopeSize == this.currentPosition) {
			return new McPositionalContext(
				positionalContext.isHorizontallyFirst(),
				(this.direction == MeLayoutDirection.HORIZONTAL) ? true : positionalContext.isHorizontallyLast(),
				positionalContext.isVerticallyFirst(),
				(this.direction == MeLayoutDirection.VERTICAL) ? true : positionalContext.isVerticallyLast()
				);
		}

		return positionalContext;
	}

	/**
	 * Walks up the parents until one has the wanted direction, skipping runs of the other
	 * direction; returns null when none does.
	 */
	private McMeshTraverser getNearestAncestor(MeLayoutDirection ancestorDirection) {
		if(this.parent == null) {
			return null;
		} else if(this.parent.direction == ancestorDirection) {
			return this.parent;
		} else {
			return this.parent.getNearestAncestor(ancestorDirection);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("McMeshTraverser: ").append(super.toString());
		return sb.toString();
	}

	private static final class McPositionalContext implements MiPositionalContext {

		private final boolean isHorizontallyFirst;
		private final boolean isHorizontallyLast;
		private final boolean isVerticallyFirst;
		private final boolean isVerticallyLast;

		private McPositionalContext() { this(true, true, true, true); }

		private McPositionalContext(boolean isHorizontallyFirst, boolean isHorizontallyLast, boolean isVerticallyFirst, boolean isVerticallyLast) {
			this.isHorizontallyFirst = isHorizontallyFirst;
			this.isHorizontallyLast = isHorizontallyLast;
			this.isVerticallyFirst = isVerticallyFirst;
			this.isVerticallyLast = isVerticallyLast;
		}

		@Override
		public boolean isHorizontallyFirst() { return this.isHorizontallyFirst; }

		@Override
		public boolean isHorizontallyLast() { return this.isHorizontallyLast; }

		@Override
		public boolean isVerticallyFirst() { return this.isVerticallyFirst; }

		@Override
		public boolean isVerticallyLast() { return this.isVerticallyLast;	}
	}
}
