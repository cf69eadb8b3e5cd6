/*
 * Builds a custom form element from an XCustomElement: an optional leading label followed by up to
 * 12 detached sub-elements laid out on a 12-unit tab grid. The constructor calls the inner builder
 * once. The builder first splits the grid into exposed tab stops, then walks the detached elements
 * to collect block attributes and the inner tab positions where blocks start. build() uses those
 * positions to override the element definition and turns the attributes into label and field
 * blocks. doCreateElement later adds those blocks to the pane state and wires label titles.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements;

import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McBlockAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McFieldBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McLabelBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MeBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlockAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.configuration.McFormElementDefinition;
import com.zalralix.client.pane.state.local.mdml.structure.elements.configuration.MiFormElementDefinition;
import com.zalralix.client.pane.state.local.mdml.structure.ruler.MiRulerAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.layout.MeTabType;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSortedMap;

import java.util.List;

import jaxb.mdml.structure.XCustomElement;
import jaxb.mdml.structure.XDetachedCombo;
import jaxb.mdml.structure.XDetachedElement;
import jaxb.mdml.structure.XDetachedField;
import jaxb.mdml.structure.XDetachedLabel;
import jaxb.mdml.structure.XDetachedPeriodYear;
import jaxb.mdml.structure.XDetachedZipCity;
import jaxb.mdml.structure.XLabel;

public final class McCustomBlocksElement extends McFormElement implements
		MiFormGroupMember.MiElement {

	/**
	 * Blocks and labels produced once by the builder in the constructor; the labels list is a
	 * subset of the blocks list.
	 */
	private final CustomBlocksElement customBlocksElement;

	public static MiFormGroupMember.MiElement create(final XCustomElement xCustomElement,
			final MiOpt<MiRulerAttributes> parentRulerAttributes,
			final McMdmlStyleNode parentStyleNode,
			final MiLayoutContext layoutContext) {
		return new McCustomBlocksElement(xCustomElement, parentRulerAttributes,
				parentStyleNode, layoutContext);
	}

	private McCustomBlocksElement(final XCustomElement xCustomElement,
			final MiOpt<MiRulerAttributes> parentRulerAttributes,
			final McMdmlStyleNode parentStyleNode,
			final MiLayoutContext layoutContext) {
		super(xCustomElement, parentRulerAttributes,
				McElementAttributes.create(xCustomElement, layoutContext),
				parentStyleNode);
		// Runs after super(...) because the builder reads getElementAttributes(), getMyStyleNode()
		// and getRulerAttributes() from this element.
		this.customBlocksElement = new McCustomElementBlocksBuilder(
				xCustomElement).build();
	}

	@Override
	public void doCreateElement(final MiPaneStateZalralix paneState,
			final MiEvaluationContext env) {
		// Blocks are added in builder order, so the label, if present, comes first and the
		// detached sub-elements follow in document order.
		for (final MiBlock block : this.customBlocksElement.getBlocks()) {
			addBlock(block, paneState, env);
			// Only non-label blocks are chained with defineAsNextVisibleBlock, in the same order
			// they were added.
			if (isNotLabel(block)) {
				defineAsNextVisibleBlock(block);
			}
		}
		// Title functions are attached only after every block has been added to the pane state.
		for (final MiBlock label : this.customBlocksElement.getLabels()) {
			addTitleFunctionForBlockLabel(label, paneState);
		}

	}

	/**
	 * Membership in the labels list decides label-ness, because build() puts every McLabelBlock
	 * into both lists.
	 */
	private boolean isNotLabel(final MiBlock block) {
		return !this.customBlocksElement.getLabels().containsTS(block);

	}

	/**
	 * Falls back to the empty-label element when no label is given; hasLabel() then depends on
	 * what McOpt.opt makes of that value.
	 */
	private static MiOpt<XLabel> labelOf(final XCustomElement xCustomElement) {
		if (xCustomElement.getLabel() != null) {
			return McOpt.opt(xCustomElement.getLabel());
		} else {
			return McOpt.opt(xCustomElement.getEmptyLabel());
		}

	}

	/**
	 * Non-static so it can reach the enclosing element's attributes, style node and ruler
	 * attributes; it is meant to be used once, since its counter and position list only grow.
	 */
	private final class McCustomElementBlocksBuilder {

		// constants
		private final MiSortedMap<Integer, MeTabType> exposedTabStops;
		private final MiList<Integer> exposedTabStopPositions;
		/**
		 * Start positions of every inner block plus one closing position; block i in the element
		 * definition ends at entry i + 1.
		 */
		private final MiList<Integer> innnerTabPositions = McTypeSafe
				.createArrayList();
		private final MiOpt<XLabel> xLabelPtr;
		private final MiOpt<MeBlock> firstBlockType;
		private final MiList<MiBlockAttributes> blockAttributesList;

		// mutable state
		private int innerTabCounter = 0;

		/**
		 * The order matters: hasLabel() needs xLabelPtr, tab-stop creation needs detachedElements,
		 * and mapping needs exposedTabStopPositions.
		 */
		public McCustomElementBlocksBuilder(final XCustomElement xCustomElement) {
			this.xLabelPtr = labelOf(xCustomElement);
			this.firstBlockType = initializeFirstBlockType();
			detachedElements = xDetachedElementsOf(xCustomElement);
			exposedTabStops = createExposedTabStopsDetachedElements();
			exposedTabStopPositions = McTypeSafe.createArrayList(exposedTabStops
					.keySet());
			blockAttributesList = initializeBlockAttributesAndMapTabStops();
		}

		private MiOpt<MeBlock> initializeFirstBlockType() {
			if (hasLabel()) {
				return McOpt.opt(MeBlock.LABEL);
			} else {
				return McOpt.opt(MeBlock.CUSTOM1);
			}
		}

		// NB: Also maps tab stops
		private MiList<MiBlockAttributes> initializeBlockAttributesAndMapTabStops() {
			final MiList<MiBlockAttributes> result = McTypeSafe
					.createArrayList();
			MiOpt<MeBlock> nextBlockType = firstBlockType;

			// When a label exists it takes the first exposed stop (0) as its start and advances
			// the counter, so detached elements begin at the label's end stop.
			if (hasLabel()) {
				McAssert.assertDefined(
						nextBlockType,
						"Invariant violated: Custom element has no first block type.");
				McAssert.assertTrue(nextBlockType.get() == MeBlock.LABEL,
						"Invariant violated: Label block type expected");
				innnerTabPositions.add(exposedTabStopPositions
						.get(innerTabCounter));
				innerTabCounter++;
				final MiBlockAttributes labelAttrs = McBlockAttributes.create(
						xLabelPtr.get(), nextBlockType.get(),
						getElementAttributes(), getMyStyleNode());
				result.add(labelAttrs);
				nextBlockType = nextBlockType.get().nextCustomBlock();
			}
			for (final XDetachedElement xDetachedElement : detachedElements) {
				nextBlockType = addBlockAttributesOfDetachedElement(
						xDetachedElement, nextBlockType, getElementAttributes(),
						result);
			}
			// Appends the closing stop, which is always 12 because
			// createExposedTabStopsDetachedElements finally puts key 12; this gives the last block
			// its end position.
			innnerTabPositions.add(exposedTabStopPositions
					.get(innerTabCounter));
			return result;
		}

		private boolean hasLabel() {
			return xLabelPtr.isDefined();
		}

		private final MiList<XDetachedElement> detachedElements;

		public CustomBlocksElement build() {
			// Has to run before the blocks are created, so the overridden element definition is in
			// place on the shared element attributes.
			buildLocalCustomElementDefinition();
			final MiList<MiBlock> blocks = McTypeSafe.createArrayList();
			final MiList<MiBlock> labels = McTypeSafe.createArrayList();
			for (final MiBlockAttributes blockAttributes : blockAttributesList) {
				MiBlock block;
				if (blockAttributes.isLabel()) {
					// Labels use the ruler's fixed-label-size setting and default to false when it
					// is unset.
					block = McLabelBlock.create(blockAttributes,
							getRulerAttributes().isFixedLabelSize().getElse(
									false));
					labels.add(block);
				} else {
					block = McFieldBlock.create(blockAttributes);
				}
				blocks.add(block);
			}

			return new CustomBlocksElement(blocks, labels);
		}

		private void buildLocalCustomElementDefinition() {
			final MiFormElementDefinition.MiBuilder customElementDefinitionBuilder = McFormElementDefinition
					.builder(MeFormElements.CUSTOM);
			MiOpt<MeBlock> nextBlockType = firstBlockType;
			// Starts at index 1 because entry 0 is only the first block's start. Example:
			// positions [0,4,8,10,12] give blocks ending at 4, 8, 10 and 12.
			for (int i = 1; i < innnerTabPositions.size(); i++) {
				final MeBlock blockType = nextBlockType.get();
				final int endsAt = innnerTabPositions.get(i);
				// The label block gets a LABEL tab and every other block gets DETACHED_START_END.
				if (blockType == MeBlock.LABEL) {
					customElementDefinitionBuilder.block(blockType, endsAt,
							MeTabType.LABEL);
				} else {
					customElementDefinitionBuilder.block(blockType, endsAt,
							MeTabType.DETACHED_START_END);
				}
				nextBlockType = nextBlockType.get().nextCustomBlock();
			}
			final MiFormElementDefinition customElementFormElementDefinition = customElementDefinitionBuilder
					.lastBlockTrailingPadding().build();
			getElementAttributes().overrideElementDefinition(
					customElementFormElementDefinition);
		}

		// Returns next block type
		private MiOpt<MeBlock> addBlockAttributesOfDetachedElement(
				final XDetachedElement xDetachedElement,
				final MiOpt<MeBlock> blockType,
				final MiElementAttributes elementAttrs,
				final MiList<MiBlockAttributes> resultList) {
			// Reads the current exposed stop; each branch advances the counter by exactly one
			// exposed stop, whatever number of inner positions it adds.
			final Integer tabStopPosition = exposedTabStopPositions
					.get(innerTabCounter);
			if (xDetachedElement instanceof XDetachedField) {
				final XDetachedField xDetachedField = (XDetachedField) xDetachedElement;
				innnerTabPositions.add(tabStopPosition);
				innerTabCounter++;
				return McBlockAttributes.addBlockAttributesToList(
						xDetachedField, blockType, elementAttrs, resultList,
						getMyStyleNode());
			} else if (xDetachedElement instanceof XDetachedLabel) {
				final XDetachedLabel xDetachedLabel = (XDetachedLabel) xDetachedElement;
				innnerTabPositions.add(tabStopPosition);
				innerTabCounter++;
				return McBlockAttributes.addBlockAttributesToList(
						xDetachedLabel, blockType, elementAttrs, resultList,
						getMyStyleNode());
			} else if (xDetachedElement instanceof XDetachedPeriodYear) {
				final XDetachedPeriodYear xDetachedPeriodYear = (XDetachedPeriodYear) xDetachedElement;
				innnerTabPositions.add(tabStopPosition);
				// A period/year element records three consecutive start positions, pos, pos + 1
				// and pos + 2, all inside one exposed slot.
				innnerTabPositions.add(tabStopPosition + 1);
				innnerTabPositions.add(tabStopPosition + 2);
				innerTabCounter++;
				return McBlockAttributes.addBlockAttributesToList(
						xDetachedPeriodYear, blockType, elementAttrs,
						resultList, getMyStyleNode());
			} else if (xDetachedElement instanceof XDetachedCombo) {
				final Integer nextTabStopPosition = exposedTabStopPositions
						.get(innerTabCounter + 1);
				final XDetachedCombo xDetachedCombo = (XDetachedCombo) xDetachedElement;
				innnerTabPositions.add(tabStopPosition);
				// Combo and zip/city elements split their slot at the integer midpoint. Example:
				// stops 8 and 12 give an extra start at 10, and 7 and 10 give 8. The next exposed
				// stop always exists because key 12 closes the map.
				innnerTabPositions.add((tabStopPosition + nextTabStopPosition)
						/ 2);
				innerTabCounter++;
				return McBlockAttributes.addBlockAttributesToList(
						xDetachedCombo, blockType, elementAttrs, resultList,
						getMyStyleNode());
			} else if (xDetachedElement instanceof XDetachedZipCity) {
				final Integer nextTabStopPosition = exposedTabStopPositions
						.get(innerTabCounter + 1);
				final XDetachedZipCity xDetachedZipCity = (XDetachedZipCity) xDetachedElement;
				innnerTabPositions.add(tabStopPosition);
				innnerTabPositions.add((tabStopPosition + nextTabStopPosition)
						/ 2);
				innerTabCounter++;
				return McBlockAttributes.addBlockAttributesToList(
						xDetachedZipCity, blockType, elementAttrs, resultList,
						getMyStyleNode());
			} else {
				// Any other detached element type stops construction with an error.
				throw McError.create("Detached element not yet implemented: "
						+ xDetachedElement.getClass());
			}
		}

		/**
		 * Spreads the detached elements over the span from startTab (0, or 4 after a label) to 12.
		 * Each element gets ceil(span / n) or one less, and the wider slots come first.
		 */
		private MiSortedMap<Integer, MeTabType> createExposedTabStopsDetachedElements() {
			final MiSortedMap<Integer, MeTabType> result = McTypeSafe
					.createTreeMap();
			int numberOfElements = 0;
			boolean processTab = false;
			boolean processPreviousTabFirst = false;
			final int numberOfElementsNew = 0;
			final boolean processLastTab = false;
			// Stop 0 always opens the element; stop 4 marks the end of the label when there is
			// one.
			result.put(0, MeTabType.START_END);
			int endTab = 12;
			int startTab;
			if (hasLabel()) {
				result.put(4, MeTabType.LABEL);
				startTab = 4;
			} else {
				startTab = 0;
			}
			int startTabNew = startTab;
			int endTabNew = endTab;
			final int n = detachedElements.size();
			for (int i = 0; i < n; i++) {
				if (!processPreviousTabFirst) {
					numberOfElements++;
				}
				// Distribution happens once, on the last element, so numberOfElements then equals
				// the number of detached elements.
				if (i == n - 1) {

					processTab = true;
				}

				while (processTab || processPreviousTabFirst) {
					final double remainder = (endTab - startTab)
							% numberOfElements;
					// Example with a label and 3 elements: span 8 gives 8 / 3 = 2 with remainder
					// 2, so the maximum becomes 3. One element gets 2 and two get 3, which puts
					// stops at 7, 10 and 12.
					int maxTabsPerDetachedElement = (endTab - startTab)
							/ numberOfElements;
					// More elements than units in the span (for example 9 elements after a label)
					// leaves a zero width and is rejected.
					if (maxTabsPerDetachedElement == 0) {
						throw McError
								.create("The tabs declared in custom element are not valid");
					}
					if (remainder != 0) {
						maxTabsPerDetachedElement++;
					}
					final int detachedElementsWithoutMaxTabs = maxTabsPerDetachedElement
							* numberOfElements - (endTab - startTab);
					final int detachedElementsWithMaxTabs = numberOfElements
							- detachedElementsWithoutMaxTabs;
					int nextTab = startTab;
					for (int j = 0; j < numberOfElements; j++) {
						if (j < detachedElementsWithMaxTabs) {
							nextTab += maxTabsPerDetachedElement;
						} else {
							nextTab += maxTabsPerDetachedElement - 1;
						}
						result.put(nextTab, MeTabType.DETACHED_START_END);
					}
					if (processPreviousTabFirst) {
						endTab = endTabNew;
						startTab = startTabNew;
						processTab = true;
						numberOfElements = 0;
						processPreviousTabFirst = false;
					} else {
						processTab = false;
						numberOfElements = 0;
						startTab = endTab;
						endTab = 12;
						break;
					}
				}
			}

			// Replaces the last stop with 12 typed START_END. With no detached elements this drops
			// stop 4 (or 0), so a lone label spans 0 to 12.
			final MiOpt<Integer> lastKeyPtr = result.lastKeyOpt();
			if (lastKeyPtr.isDefined()) {
				result.removeTS(lastKeyPtr.get());
			}
			result.put(12, MeTabType.START_END);
			return result;
		}
	}

	private static MiList<XDetachedElement> xDetachedElementsOf(
			final XCustomElement xCustomElement) {
		final List<XDetachedElement> originalList = xCustomElement
				.getElementBlockG();
		// Caps the list at 12 elements, one per grid unit, which is the most the tab distribution
		// can give a nonzero width.
		if (originalList.size() > 12) {
			return McTypeSafe.unmodifiableList(originalList.subList(0, 12));
		} else {
			return McTypeSafe.unmodifiableList(originalList);
		}
	}

	/**
	 * Result holder returned by the builder's build().
	 */
	private static class CustomBlocksElement {

		private final MiList<MiBlock> blocks;
		private final MiList<MiBlock> labels;

		public CustomBlocksElement(final MiList<MiBlock> blocks,
				final MiList<MiBlock> labels) {
			super();
			this.blocks = blocks;
			this.labels = labels;
		}

		public MiList<MiBlock> getBlocks() {
			return blocks;
		}

		public MiList<MiBlock> getLabels() {
			return labels;
		}

	}

}
