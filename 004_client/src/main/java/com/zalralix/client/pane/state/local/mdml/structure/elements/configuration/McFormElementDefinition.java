/*
 * Describes a form element as an ordered run of blocks laid across tab stops numbered 0 to 12. The
 * builder takes blocks in declaration order, and each new block starts at the tab stop where the
 * previous one ended. It tracks that tab stop in nextStartTabStop and rejects duplicate block
 * types, positions that do not move forward or that pass 12, and any declaration after finalizing.
 * build() hands the collected list and map to the private constructor, which copies them and
 * derives the distinct tab stops. Insets and anchoring are not stored per block; they are read
 * through the accessor for the element type whenever they are asked for.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.configuration;

import com.zalralix.client.pane.state.local.mdml.structure.elements.MeFormElements;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MeBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBasicBlockProperties;
import com.zalralix.layout.MeTabType;
import com.zalralix.ui.attributes.MeAnchoringStrategy;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.layout.MiInsets;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

public final class McFormElementDefinition implements MiFormElementDefinition {
	/**
	 * Holds one block's span as a start and end tab stop, plus the accessor used to resolve its
	 * layout properties.
	 */
	private static final class McBlockDefinition implements MiBlockDefinition {
		private final MeBlock blockType;
		private final MiTabStopDefinition startTabStop;
		private final MiTabStopDefinition endTabStop;
		private final McBlockConfigurations.MiElementBlockAccessor blockAccessor;

		private McBlockDefinition(MeBlock blockType, MiTabStopDefinition startTabStop, MiTabStopDefinition endTabStop, McBlockConfigurations.MiElementBlockAccessor blockAccessor) {
			this.blockType = blockType;
			this.startTabStop = startTabStop;
			this.endTabStop = endTabStop;
			this.blockAccessor = blockAccessor;
		}

		@Override
		public MeBlock getBlockType() {
			return blockType;
		}

		@Override
		public MiTabStopDefinition getStartTabStop() {
			return startTabStop;
		}

		@Override
		public MiTabStopDefinition getEndTabStop() {
			return endTabStop;
		}

		@Override
		public MiInsets getInsets() {
			// Looked up by block type on every call rather than cached, so the result is whatever
			// the accessor returns at that moment.
			return blockAccessor.getInsets(blockType);
		}

		@Override
		public MeAnchoringStrategy getAnchoringStrategy() {
			return blockAccessor.getAnchoringStrategy(blockType);
		}

		@Override
		public String toString() {
			final StringBuilder builder = new StringBuilder();
			builder.append("McBlockDefinition [blockType=");
			builder.append(this.blockType);
			builder.append(", startTabStop=");
			builder.append(this.startTabStop);
			builder.append(", endTabStop=");
			builder.append(this.endTabStop);
			builder.append(", blockAccessor=");
			builder.append(this.blockAccessor);
			builder.append("]");
			return builder.toString();
		}
	}

	private static final class McTabStopDefinition implements MiTabStopDefinition {
		/**
		 * Shared instances for the two outer positions 0 and 12. The detached variants use
		 * DETACHED_START_END and are unexposed. The others use START_END and are exposed.
		 */
		private static final MiTabStopDefinition DETACHED_FIRST_TAB_STOP = new McTabStopDefinition(0, MeTabType.DETACHED_START_END, false);
		private static final MiTabStopDefinition DETACHED_LAST_TAB_STOP = new McTabStopDefinition(12, MeTabType.DETACHED_START_END, false);
		private static final MiTabStopDefinition FIRST_TAB_STOP = new McTabStopDefinition(0, MeTabType.START_END, true);
		private static final MiTabStopDefinition LAST_TAB_STOP = new McTabStopDefinition(12, MeTabType.START_END, true);

		private final int position;
		private final MeTabType type;
		private final boolean exposed;

		private McTabStopDefinition(int position, MeTabType type, boolean exposed) {
			this.position = position;
			this.type = type;
			this.exposed = exposed;
		}

		@Override
		public int getPosition() {
			return this.position;
		}

		@Override
		public MeTabType getTabType() {
			return this.type;
		}

		@Override
		public boolean isExposed() {
			return this.exposed;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// 1231 and 1237 are the same constants that Boolean.hashCode uses for true and false.
			result = prime * result + (this.exposed ? 1231 : 1237);
			result = prime * result + this.position;
			result = prime * result + ((this.type == null) ? 0 : this.type.hashCode());
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			// Accepts any MiTabStopDefinition, not just this class, because equalsTS compares
			// through the interface getters.
			if (!(obj instanceof MiTabStopDefinition)) {
				return false;
			}
			final MiTabStopDefinition other = (MiTabStopDefinition) obj;
			return equalsTS(other);
		}

		@Override
		public boolean equalsTS(final MiTabStopDefinition other) {
			if (this == other) {
				return true;
			}
			if (other == null) {
				return false;
			}
			if (this.exposed != other.isExposed()) {
				return false;
			}
			if (this.position != other.getPosition()) {
				return false;
			}
			// Tab types are enum constants, so comparing them by reference is enough.
			if (this.type != other.getTabType()) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {
			final StringBuilder builder = new StringBuilder();
			builder.append("McTabStopDefinition [position=");
			builder.append(this.position);
			builder.append(", type=");
			builder.append(this.type);
			builder.append(", exposed=");
			builder.append(this.exposed);
			builder.append("]");
			return builder.toString();
		}
	}

	private static final class McBuilder implements MiFormElementDefinition.MiBuilder, MiFormElementDefinition.MiFinalizedBuilder {
		/**
		 * Blocks are kept in declaration order, which is also left-to-right order because every
		 * end position must be greater than the last one.
		 */
		private final MiList<MiBlockDefinition> blockDefinitions = McTypeSafe.createArrayList();
		/**
		 * An EnumMap keyed by block type; checkBlockType also uses it to reject a second block of
		 * the same type.
		 */
		private final MiMap<MeBlock, MiBlockDefinition> blockTypeMapping = McTypeSafe.convertMap(new EnumMap<MeBlock, MiBlockDefinition>(MeBlock.class));
		/**
		 * This is the start of the next declared block. declareBlock moves it to each new block's
		 * end tab stop.
		 */
		private MiTabStopDefinition nextStartTabStop = McTabStopDefinition.FIRST_TAB_STOP;
		private final McBlockConfigurations.MiElementBlockAccessor blockPropertyAccessor;
		private final MeFormElements formElementType;
		/**
		 * Set by lastBlock or lastBlockTrailingPadding; after that, every declaring method fails
		 * in checkFinalized.
		 */
		private boolean finalized = false;
		private final boolean detached;

		private McBuilder(MeFormElements formElementType, boolean detached) {
			this.formElementType = formElementType;
			this.blockPropertyAccessor = McBlockConfigurations.getBlockDefinitions(formElementType);
			this.detached = detached;
		}

		@Override
		public MiBuilder block(MeBlock blockType, int endsAtPosition, MeTabType endTabType) {
			checkFinalized();
			checkBlockType(blockType);
			checkPosition(endsAtPosition);
			// The end tab stop is exposed. At position 12, tabStop returns a shared constant and
			// ignores endTabType.
			declareBlock(blockType, tabStop(endsAtPosition, endTabType, true));
			return this;
		}

		@Override
		public MiBuilder blockWithUnexposedEndTabStop(MeBlock blockType, int endsAtPosition, MeTabType endTabType) {
			checkFinalized();
			checkBlockType(blockType);
			checkPosition(endsAtPosition);
			declareBlock(blockType, tabStop(endsAtPosition, endTabType, false));
			return this;
		}

		/**
		 * No position is checked, because the block both starts and ends at the current tab stop.
		 * tabStopsOf then adds no new tab stop for it.
		 */
		@Override
		public MiBuilder zeroSpanBlock(MeBlock blockType) {
			checkFinalized();
			checkBlockType(blockType);
			declareBlock(blockType, nextStartTabStop);
			return this;
		}

		@Override
		public MiFinalizedBuilder lastBlock(MeBlock blockType) {
			checkFinalized();
			checkBlockType(blockType);
			// Always ends at the non-detached LAST_TAB_STOP. No position check is made, so if the
			// previous block already ended at 12, this block has zero width.
			declareBlock(blockType, McTabStopDefinition.LAST_TAB_STOP);
			finalized = true;
			return this;
		}

		@Override
		public MiFinalizedBuilder lastBlockTrailingPadding() {
			checkFinalized();
			// If an earlier block already reached 12, no padding block is added. Otherwise a
			// TRAIL_PADDING block fills the gap: for example, after a block ending at 9, the
			// padding spans 9 to 12. If TRAIL_PADDING was already declared, checkBlockType throws.
			if (nextStartTabStop.getPosition() == 12) { // already declared enough block definitions
				finalized = true;
				return this;
			}
			return lastBlock(MeBlock.TRAIL_PADDING);
		}

		@Override
		public MiFormElementDefinition build() {
			// The builder does not have to be finalized here. The constructor asserts that at
			// least one block was declared.
			return new McFormElementDefinition(this.formElementType, this.blockDefinitions, this.blockTypeMapping);
		}

		private void checkFinalized() {
			McAssert.assertFalse(finalized, "Block declared on finalized builder object");
		}

		private void checkBlockType(MeBlock blockType) {
			if (blockTypeMapping.containsKeyTS(blockType)) {
				throw McError.create("Element may not declare more than one block of type " + blockType.name());
			}
		}

		/**
		 * For example, if the previous tab stop is at 4, a position of 4 is rejected and 5 is
		 * accepted; 13 is always rejected.
		 */
		private void checkPosition(int position) {
			if (position > 12) {
				throw McError.create("Tab stop position cannot exceed maximum of 12");
			}
			int lastPosition = nextStartTabStop.getPosition();
			if (position <= lastPosition) {
				throw McError.create("Declared block cannot end at position " + position + ". It must end at a tab stop greater than the previous tab stop at position " + lastPosition);
			}
		}

		private MiTabStopDefinition tabStop(int position, MeTabType type, boolean exposed) {
			// Position 0 cannot reach this switch from the declaring methods, because
			// checkPosition requires a value above the current tab stop, which is at least 0.
			switch (position) {
				case 0:
					if (detached) {
						return McTabStopDefinition.DETACHED_FIRST_TAB_STOP;
					} else {
						return McTabStopDefinition.FIRST_TAB_STOP;
					}
				case 12:
					if (detached) {
						return McTabStopDefinition.DETACHED_LAST_TAB_STOP;
					} else {
						return McTabStopDefinition.LAST_TAB_STOP;
					}
				default:
					return new McTabStopDefinition(position, type, exposed);
			}
		}

		/**
		 * The block is recorded in the list and the map before nextStartTabStop advances, so it
		 * still starts at the previous end.
		 */
		private void declareBlock(MeBlock blockType, MiTabStopDefinition endTabStop) {
			final McBlockDefinition blockDefinition = new McBlockDefinition(blockType, nextStartTabStop, endTabStop, blockPropertyAccessor);
			blockDefinitions.add(blockDefinition);
			blockTypeMapping.put(blockType, blockDefinition);
			nextStartTabStop = endTabStop;
		}
	}

	/**
	 * Creates a builder whose outer tab stops from tabStop are the exposed START_END constants.
	 */
	public static MiBuilder builder(MeFormElements formElement) {
		return new McBuilder(formElement, false);
	}

	/**
	 * Creates a builder whose tab stops at 0 or 12 from tabStop are the unexposed detached
	 * constants.
	 */
	public static MiBuilder builderDetached(MeFormElements formElement) {
		return new McBuilder(formElement, true);
	}

	private final MeFormElements formElementType;
	private final MiList<MiBlockDefinition> blockDefinitions;
	private final MiMap<MeBlock, MiBlockDefinition> blockTypeMapping;
	/**
	 * Holds the distinct tab stops in left-to-right order, derived once in the constructor.
	 */
	private final MiList<MiTabStopDefinition> tabStops;

	private McFormElementDefinition(
			MeFormElements formElementType,
			MiList<MiBlockDefinition> blockDefinitions,
			MiMap<MeBlock, MiBlockDefinition> blockTypeMapping) {
		McAssert.assertFalse(blockDefinitions.isEmpty(), "A form element definition must consist of at least one block definition");
		this.formElementType = formElementType;
		// The list and map are copied, so the definition does not share the builder's mutable
		// collections.
		this.blockDefinitions = McTypeSafe.unmodifiableListCopy(blockDefinitions);
		this.blockTypeMapping = copyOf(blockTypeMapping);
		this.tabStops = tabStopsOf(blockDefinitions);
	}

	/**
	 * Starts with the first block's start tab stop, then adds each end tab stop that differs from
	 * the last one added. For example, blocks 0→4, a zero-span block at 4, and 4→12 give [0, 4,
	 * 12]. Only consecutive equal tab stops are collapsed.
	 */
	private static MiList<MiTabStopDefinition> tabStopsOf(MiList<MiBlockDefinition> blocks) {
		ArrayList<MiTabStopDefinition> result = new ArrayList<>();
		// Indexing 0 does not fail here, because the constructor asserts the list is non-empty
		// before calling this.
		MiTabStopDefinition latestTabStop = blocks.get(0).getStartTabStop();
		result.add(latestTabStop);
		for (MiBasicBlockProperties block : blocks) {
			MiTabStopDefinition nextTabStop = block.getEndTabStop();
			// Uses value equality, so a newly built tab stop with the same position, type and
			// exposure counts as the same tab stop.
			if (!nextTabStop.equalsTS(latestTabStop)) {
				result.add(nextTabStop);
				latestTabStop = nextTabStop;
			}
		}
		return McTypeSafe.unmodifiableList(result);
	}

	/**
	 * Rebuilds the mapping into a fresh EnumMap and wraps it as unmodifiable.
	 */
	private static MiMap<MeBlock, MiBlockDefinition> copyOf(MiMap<MeBlock, MiBlockDefinition> mapping) {
		EnumMap<MeBlock, MiBlockDefinition> result = new EnumMap<>(MeBlock.class);
		for (Map.Entry<MeBlock, MiBlockDefinition> entry : mapping.entrySetTS()) {
			result.put(entry.getKey(), entry.getValue());
		}
		return McTypeSafe.unmodifiableMap(result);
	}

	@Override
	public MeFormElements getFormElementType() {
		return this.formElementType;
	}

	@Override
	public MiList<MiBlockDefinition> getBlockDefinitions() {
		return this.blockDefinitions;
	}

	@Override
	public MiList<MiTabStopDefinition> getTabStops() {
		return this.tabStops;
	}

	@Override
	public MiOpt<MiBlockDefinition> getBlockDefinition(MeBlock blockType) {
		// Gives an empty MiOpt for a block type the element never declared.
		return this.blockTypeMapping.getOptTS(blockType);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("McFormElementDefinition [blockDefinitions=");
		builder.append(this.blockDefinitions);
		builder.append(", blockTypeMapping=");
		builder.append(this.blockTypeMapping);
		builder.append("]");
		return builder.toString();
	}
}
