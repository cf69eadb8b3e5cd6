/*
 * Builds a tree of rulers through factories and turns it into a width triple for each column.
 * generateLayoutProblem solves the tree bottom-up. Each ruler first solves its children and maps
 * their widths, summed between connected tab stops, onto its own columns as constraints. It then
 * spreads all its constraints over its twelve columns and stores the result in one identity map,
 * which the returned problem reads. A ruler's placement in its parent is recomputed on each call
 * from the parent's current children, so adding a child later can move the slots of its earlier
 * siblings.
 */
package com.zalralix.layout;

import com.zalralix.util.errorhandling.McError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A horizontal grid of COLUMNS columns between tab stops 0..COLUMNS, for one element of a form.
 * A component ruler holds blocks (a label, a field, ...); a column layout ruler stacks its
 * children, which align their exposed tab stops with its own; a row layout ruler gives each child
 * an even share of its columns. A child whose only block spans its whole ruler (a group title,
 * for instance) does not take a share: it spans the whole parent.
 * <p>
 * The layout problem gives each column a min, pref and max width: every block, and every segment
 * of a child between two connected tab stops, must fit into the columns it spans. Missing width
 * is spread evenly over those columns, narrow spans first.
 */
public final class McRuler {

	/**
	 * Tab stop positions run from 0 to COLUMNS, and every width array has COLUMNS rows.
	 */
	public static final int COLUMNS = 12;
	/**
	 * Indices into each [min, pref, max] triple.
	 */
	private static final int MIN = 0;
	private static final int PREF = 1;
	private static final int MAX = 2;

	private enum MeKind {
		COMPONENT,
		COLUMN_LAYOUT,
		ROW_LAYOUT
	}

	/**
	 * A component's span between two tab stops. Its end is the tab stop the block can offer to the
	 * parent.
	 */
	private static final class McBlock {
		private final int start;
		private final int end;
		private final MiLayoutProblemConstant width;
		private final MeTabType endType;
		private final boolean exposed;

		private McBlock(final int start, final int end, final MiLayoutProblemConstant width, final MeTabType endType, final boolean exposed) {
			this.start = start;
			this.end = end;
			this.width = width;
			this.endType = endType;
			this.exposed = exposed;
		}
	}

	/**
	 * A width triple that columns start to end-1 must reach together.
	 */
	private static final class McConstraint {
		private final int start;
		private final int end;
		private final double[] width;

		private McConstraint(final int start, final int end, final double[] width) {
			this.start = start;
			this.end = end;
			this.width = width;
		}
	}

	private final MeKind kind;
	private final McRuler parent;
	private final MiTabStopExposurePolicy exposurePolicy;
	private final List<McBlock> blocks;
	/**
	 * Kept in creation order, because each child's constructor appends itself; that order decides
	 * a row layout child's slot.
	 */
	private final List<McRuler> children = new ArrayList<>();

	private McRuler(final MeKind kind, final McRuler parent, final MiTabStopExposurePolicy exposurePolicy, final List<McBlock> blocks) {
		this.kind = kind;
		this.parent = parent;
		this.exposurePolicy = exposurePolicy;
		this.blocks = blocks;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	public static MiRulerFactory getRootFactory() {
		return new McFactory(null);
	}

	public MiRulerFactory getChildFactory() {
		if (this.kind == MeKind.COMPONENT) {
			throw McError.create("A component ruler has no children");
		}
		return new McFactory(this);
	}

	/**
	 * Solves only the tree below this ruler, so asking for a ruler outside it fails. Each answer
	 * is a deep copy, so a caller that changes it does not alter later answers.
	 */
	public MiLayoutProblem generateLayoutProblem() {
		final Map<McRuler, double[][]> solutions = new IdentityHashMap<>();
		solve(solutions);
		return new MiLayoutProblem() {
			@Override
			public double[][] getSolutionsForRuler(final McRuler ruler) {
				final double[][] solution = solutions.get(ruler);
				if (solution == null) {
					throw McError.create("Ruler is not part of this layout problem: " + ruler);
				}
				final double[][] copy = new double[COLUMNS][];
				for (int column = 0; column < COLUMNS; column++) {
					copy[column] = solution[column].clone();
				}
				return copy;
			}
		};
	}

	// ---- placement in the parent

	private boolean isOverlay() {
		// A component with exactly one block, running from 0 to COLUMNS.
		return this.kind == MeKind.COMPONENT && this.blocks.size() == 1 && this.blocks.get(0).start == 0 && this.blocks.get(0).end == COLUMNS;
	}

	/** The first parent column this ruler covers. */
	int getStartInParent() {
		return getRangeInParent()[0];
	}

	/** The number of parent columns this ruler covers. */
	int getSpanInParent() {
		final int[] range = getRangeInParent();
		return range[1] - range[0];
	}

	private int[] getRangeInParent() {
		// Roots, children of a column layout and overlays all get the whole parent.
		if (this.parent == null || this.parent.kind == MeKind.COLUMN_LAYOUT || isOverlay()) {
			return new int[] { 0, COLUMNS };
		}
		final List<McRuler> slotted = new ArrayList<>();
		for (final McRuler sibling : this.parent.children) {
			if (!sibling.isOverlay()) {
				slotted.add(sibling);
			}
		}
		final int index = slotted.indexOf(this);
		final int count = slotted.size();
		// The same expression gives one slot's end and the next slot's start, so the slots meet
		// without gaps. Example with 5 slotted children: 0-2, 2-5, 5-7, 7-10, 10-12.
		return new int[] { Math.round((float) COLUMNS * index / count), Math.round((float) COLUMNS * (index + 1) / count) };
	}

	/**
	 * Own tab stop position to the parent's; always holds 0 and COLUMNS.
	 */
	SortedMap<Integer, Integer> getConnections() {
		final int[] range = getRangeInParent();
		final SortedMap<Integer, Integer> connections = new TreeMap<>();
		// Only a ruler that spans the full parent connects its inner tab stops, each to the same
		// position. A ruler in a slot connects just its two ends, for example {0→4, 12→8} for slot
		// 4-8.
		if (this.parent != null && range[1] - range[0] == COLUMNS) {
			for (final Integer position : getOfferedTabStops().keySet()) {
				connections.put(position, position);
			}
		}
		connections.put(0, range[0]);
		connections.put(COLUMNS, range[1]);
		return connections;
	}

	/**
	 * The tab stops this ruler lets its parent align with, by position, with their types.
	 */
	private SortedMap<Integer, MeTabType> getOfferedTabStops() {
		final SortedMap<Integer, MeTabType> offered = new TreeMap<>();
		// A component offers the end of each exposed block.
		if (this.kind == MeKind.COMPONENT) {
			for (final McBlock block : this.blocks) {
				if (block.exposed) {
					offered.put(block.end, block.endType);
				}
			}
		} else {
			for (final McRuler child : this.children) {
				final SortedMap<Integer, MeTabType> childTypes = child.getOfferedTabStops();
				for (final Map.Entry<Integer, Integer> connection : child.getConnections().entrySet()) {
					final MeTabType type = childTypes.getOrDefault(connection.getKey(), MeTabType.START_END);
					final int position = connection.getValue();
					// Positions here are in this ruler's coordinates. The ends 0 and COLUMNS are
					// added below in any case, and the policy filters all the others.
					if (position != 0 && position != COLUMNS && this.exposurePolicy.isExposureAllowed(position, type)) {
						// When several children connect at the same position, the type from the
						// earliest child is kept.
						offered.putIfAbsent(position, type);
					}
				}
			}
		}
		offered.putIfAbsent(0, MeTabType.START_END);
		offered.putIfAbsent(COLUMNS, MeTabType.START_END);
		return offered;
	}

	// ---- solving

	private double[][] solve(final Map<McRuler, double[][]> solutions) {
		final List<McConstraint> constraints = new ArrayList<>();
		for (final McBlock block : this.blocks) {
			constraints.add(new McConstraint(block.start, block.end,
					new double[] { block.width.getMin(), block.width.getPref(), block.width.getMax() }));
		}
		for (final McRuler child : this.children) {
			// Children are solved before their parent, so the tree is solved bottom-up and each
			// ruler once per call.
			final double[][] childWidths = child.solve(solutions);
			final List<Map.Entry<Integer, Integer>> connections = new ArrayList<>(child.getConnections().entrySet());
			// Each pair of neighbouring connections bounds one segment of the child. That
			// segment's column widths are summed into one constraint on the parent columns the
			// pair maps to. Example: a child in slot 4-8 sums all 12 of its columns into one
			// constraint over parent columns 4 to 8.
			for (int i = 0; i + 1 < connections.size(); i++) {
				final int childStart = connections.get(i).getKey();
				final int childEnd = connections.get(i + 1).getKey();
				final double[] segment = new double[3];
				for (int column = childStart; column < childEnd; column++) {
					for (int k = MIN; k <= MAX; k++) {
						segment[k] += childWidths[column][k];
					}
				}
				// A pair that maps to no parent column adds nothing. This happens with a
				// zero-width slot, when a row has more slotted children than columns.
				if (connections.get(i + 1).getValue() > connections.get(i).getValue()) {
					constraints.add(new McConstraint(connections.get(i).getValue(), connections.get(i + 1).getValue(), segment));
				}
			}
		}
		final double[][] widths = distribute(constraints);
		solutions.put(this, widths);
		return widths;
	}

	/**
	 * The sort is stable and orders by span, so narrow constraints are met first and wider ones
	 * only add what their columns still lack. Example for min: [0,2) needing 100 gives 50 to
	 * columns 0 and 1. [0,4) needing 150 then finds 100 already there, so it adds 12.5 to each of
	 * columns 0 to 3.
	 */
	static double[][] distribute(final List<McConstraint> constraints) {
		final double[][] widths = new double[COLUMNS][3];
		final List<McConstraint> sorted = new ArrayList<>(constraints);
		Collections.sort(sorted, Comparator.comparingInt(constraint -> constraint.end - constraint.start));
		for (final McConstraint constraint : sorted) {
			for (int k = MIN; k <= MAX; k++) {
				double present = 0;
				for (int column = constraint.start; column < constraint.end; column++) {
					present += widths[column][k];
				}
				// Widths only grow: columns that are already wide enough are left as they are.
				final double missing = constraint.width[k] - present;
				if (missing > 0) {
					final double share = missing / (constraint.end - constraint.start);
					for (int column = constraint.start; column < constraint.end; column++) {
						widths[column][k] += share;
					}
				}
			}
		}
		// Orders each column so that min <= pref <= max; a column that no constraint touches stays
		// at 0, 0, 0.
		for (final double[] column : widths) {
			column[PREF] = Math.max(column[PREF], column[MIN]);
			column[MAX] = Math.max(column[MAX], column[PREF]);
		}
		return widths;
	}

	@Override
	public String toString() {
		// Gives the kind, then either each block as start-end plus its width, or the policy
		// followed by the children, printed recursively.
		final StringBuilder builder = new StringBuilder(this.kind.name());
		if (this.kind == MeKind.COMPONENT) {
			for (final McBlock block : this.blocks) {
				builder.append(' ').append(block.start).append('-').append(block.end).append(block.width);
			}
		} else {
			builder.append(' ').append(this.exposurePolicy).append(' ').append(this.children);
		}
		return builder.toString();
	}

	private static final class McFactory implements MiRulerFactory {
		/**
		 * Null for the root factory, whose rulers have no parent.
		 */
		private final McRuler parent;

		private McFactory(final McRuler parent) {
			this.parent = parent;
		}

		@Override
		public McRuler createColumnLayoutRuler(final MiTabStopExposurePolicy exposurePolicy) {
			return new McRuler(MeKind.COLUMN_LAYOUT, this.parent, exposurePolicy, Collections.<McBlock> emptyList());
		}

		@Override
		public McRuler createRowLayoutRuler(final MiTabStopExposurePolicy exposurePolicy) {
			return new McRuler(MeKind.ROW_LAYOUT, this.parent, exposurePolicy, Collections.<McBlock> emptyList());
		}

		@Override
		public MiComponentRulerBuilder createComponentRuler() {
			final List<McBlock> blocks = new ArrayList<>();
			return new MiComponentRulerBuilder() {
				@Override
				public MiComponentRulerBuilder block(final MiLayoutProblemConstant width, final int endPosition, final MeTabType endType, final boolean exposed) {
					// Blocks are contiguous: each one starts where the previous one ended.
					final int start = blocks.isEmpty() ? 0 : blocks.get(blocks.size() - 1).end;
					// Example: after a block ending at 4, an end of 4 or of 13 fails.
					if (endPosition <= start || endPosition > COLUMNS) {
						throw McError.create("Block end " + endPosition + " must lie after " + start + " and not after " + COLUMNS);
					}
					blocks.add(new McBlock(start, endPosition, width, endType, exposed));
					return this;
				}

				@Override
				public McRuler build() {
					// Copies the blocks, so calls to block after build leave the built ruler
					// unchanged. Component rulers carry the allow-all policy.
					return new McRuler(MeKind.COMPONENT, McFactory.this.parent, McTabStopExposurePolicies.alwaysAllowExposure(), new ArrayList<>(blocks));
				}
			};
		}
	}
}
