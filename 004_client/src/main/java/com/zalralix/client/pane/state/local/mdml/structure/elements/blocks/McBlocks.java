/*
 * Stateless helpers that order and filter blocks by their tab-stop span and block type, plus a
 * function that pulls a block's computed layout. The layout function and the block comparator both
 * assert that the block layout has already been calculated, so they belong after layout
 * calculation. The comparators and the layout function are enum singletons and the three span
 * predicates are shared static instances; only hasBlockType allocates a new predicate per call.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.blocks;

import com.zalralix.util.MiOpt;
import com.zalralix.util.collections.McPredicate;
import com.zalralix.util.collections.MiFunction;
import com.zalralix.util.collections.MiPredicate;
import com.zalralix.util.errorhandling.McAssert;

import java.util.Comparator;

public final class McBlocks {

	/**
	 * Fails through McAssert instead of returning an empty value, so mapping blocks to layouts
	 * needs layout calculation to have run first.
	 */
	private enum McBlockLayout implements MiFunction<MiBlock, MiBlockLayout> {
		INSTANCE;

		@Override
		public MiBlockLayout apply(MiBlock argument) {
			MiOpt<MiBlockLayout> blockLayout = argument.getBlockLayout();
			McAssert.assertDefined(blockLayout, "Block layout was unexpectedly not calculated");
			return blockLayout.get();
		}
	}

	/**
	 * Orders by start position, then end position, then block type order; e.g. spans 2..5 and 2..7
	 * give startsBefore 0 and endsBefore 5 - 7 = -2, so the first sorts earlier, and only
	 * identical spans fall through to the type comparison.
	 */
	private enum McBlockPropertiesComparator implements Comparator<MiBasicBlockProperties> {
		INSTANCE;

		@Override
		public int compare(MiBasicBlockProperties o1, MiBasicBlockProperties o2) {
			final int startsBefore = o1.getStartTabStop().getPosition() - o2.getStartTabStop().getPosition();
			final int endsBefore = o1.getEndTabStop().getPosition() - o2.getEndTabStop().getPosition();

			if(startsBefore == 0) {
				if(endsBefore == 0) {
					return o1.getBlockType().compareTo(o2.getBlockType());
				} else {
					return endsBefore;
				}
			} else {
				return startsBefore;
			}
		}
	}

	private enum McBlockWithLayoutComparator implements Comparator<MiBlock> {
		INSTANCE;

		@Override
		public int compare(MiBlock o1, MiBlock o2) {
			// Both layouts are checked before either get(), so a missing layout on either side
			// fails with the comparison-specific message.
			checkDefined(o1.getBlockLayout());
			checkDefined(o2.getBlockLayout());

			MiBlockLayout blockLayout1 = o1.getBlockLayout().get();
			MiBlockLayout blockLayout2 = o2.getBlockLayout().get();

			// Blocks therefore sort by their layouts' span and type, not by their attributes.
			return McBlockPropertiesComparator.INSTANCE.compare(blockLayout1, blockLayout2);
		}

		private void checkDefined(MiOpt<MiBlockLayout> blockLayout) {
			McAssert.assertDefined(blockLayout, "Cannot compare blocks before block layout properties have been calculated");
		}
	}

	private static final class McHasBlockTypePredicate extends McPredicate<MiBasicBlockProperties> {

		private final MeBlock blockType;

		public McHasBlockTypePredicate(MeBlock blockType) {
			this.blockType = blockType;
		}

		@Override
		public boolean satisfiedBy(MiBasicBlockProperties candidate) {
			// Compares the type by identity.
			if(candidate.getBlockType() == this.blockType) {
				return true;
			} else {
				return false;
			}
		}

	}

	private McBlocks() {
		// utility class
	}

	public static Comparator<MiBlock> byBlockLayoutProperties() {
		return McBlockWithLayoutComparator.INSTANCE;
	}

	public static Comparator<MiBasicBlockProperties> byBlockProperties() {
		return McBlockPropertiesComparator.INSTANCE;
	}

	/**
	 * Matches blocks whose start tab stop is at position 0.
	 */
	public static MiPredicate<MiBasicBlockProperties> atStart() {
		return AT_START;
	}

	/**
	 * Matches blocks whose end tab stop is at position 12.
	 */
	public static MiPredicate<MiBasicBlockProperties> atEnd() {
		return AT_END;
	}

	/**
	 * Matches blocks whose start and end tab stops share a position, e.g. 4..4.
	 */
	public static MiPredicate<MiBasicBlockProperties> zeroSpan() {
		return ZERO_SPAN;
	}

	public static MiPredicate<MiBasicBlockProperties> hasBlockType(final MeBlock blockType) {
		return new McHasBlockTypePredicate(blockType);
	}

	public static MiFunction<MiBlock, MiBlockLayout> blockLayout() {
		return McBlockLayout.INSTANCE;
	}

	private static final MiPredicate<MiBasicBlockProperties> AT_START = new McPredicate<MiBasicBlockProperties>() {
		@Override
		public boolean satisfiedBy(MiBasicBlockProperties candidate) {
			if(candidate.getStartTabStop().getPosition() == 0) {
				return true;
			} else {
				return false;
			}
		}
	};

	private static final MiPredicate<MiBasicBlockProperties> AT_END = new McPredicate<MiBasicBlockProperties>() {
		@Override
		public boolean satisfiedBy(MiBasicBlockProperties candidate) {
			if(candidate.getEndTabStop().getPosition() == 12) {
				return true;
			} else {
				return false;
			}
		}
	};

	private static final MiPredicate<MiBasicBlockProperties> ZERO_SPAN = new McPredicate<MiBasicBlockProperties>() {
		@Override
		public boolean satisfiedBy(MiBasicBlockProperties candidate) {
			if(candidate.getStartTabStop().getPosition() == candidate.getEndTabStop().getPosition()) {
				return true;
			} else {
				return false;
			}
		}
	};
}
