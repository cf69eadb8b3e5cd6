/*
 * Builds a full-name form element from an XFullName definition. It has up to three name fields
 * (first, middle and last, with absent ones skipped) and adds a label block when the appearance
 * maps to the NORMAL format. The constructor runs an inner builder that spreads tab stops between
 * columns 0 and 12 and gives each block an end position. The builder then overrides the element
 * definition with those positions and creates the label and field blocks. Later, doCreateElement
 * registers the field blocks in order on the pane state, followed by the label and its title
 * function.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements;

import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.local.McMdmlDefaultValues;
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
import com.zalralix.client.pane.state.local.mdml.type.MeMdmlTypeFormat;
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

import jaxb.mdml.structure.XFullName;
import jaxb.mdml.structure.XNameBlockInput;
import jaxb.mdml.structure.XeElementAppearance;

public class McFullNameElement extends McFormElement implements MiFormGroupMember.MiElement {
	/**
	 * Field blocks and the optional label are computed once, at construction; doCreateElement only
	 * reads them.
	 */
	private final FullNameElement fullNameElement;

	public McFullNameElement(
			final XFullName xfullName, final MiOpt<MiRulerAttributes> parentRulerAttributes,
			final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
		super(xfullName, parentRulerAttributes, McElementAttributes.create(xfullName, layoutContext), parentStyleNode);
		// The builder is an inner class that calls the inherited getElementAttributes,
		// getMyStyleNode and setTitleExpression, so it can only run after super has set these up.
		this.fullNameElement = new McFullNameElementBlocksBuilder(xfullName).build();
	}

	/**
	 * Field blocks are registered first, each marked in turn as the next visible block, so
	 * visibility follows first, middle, last; the label is added afterwards and stays out of that
	 * chain.
	 */
	@Override
	public void doCreateElement(final MiPaneStateZalralix paneState, final MiEvaluationContext env) {
		//Creates a MdmlFormField for every MiBlock that builds up the items in the col.
		for(MiBlock block:fullNameElement.getBlocks()) {
			this.addBlock(block, paneState, env);
			this.defineAsNextVisibleBlock(block);
		}
		if(fullNameElement.getLabel().isDefined()){
			this.addBlock(fullNameElement.getLabel().get(), paneState, env);
			this.addTitleFunctionForBlockLabel(fullNameElement.getLabel().get(), paneState);
		}
	}

	/**
	 * NORMAL, UNALIGNED and INTERVAL all map to NORMAL; STANDARD takes the configured default
	 * format, so whether it gets a label depends on that value; any other value fails with an
	 * error.
	 */
	private static MeMdmlTypeFormat xApperanceOf(final XFullName xFullName) {
		final XeElementAppearance appearance = xFullName.getAppearance();
		switch(appearance) {
		case STANDARD:
			return McMdmlDefaultValues.STANDARD_ELEMENT_FORMAT;
		case NORMAL:
		case UNALIGNED:
		case INTERVAL:
			return MeMdmlTypeFormat.NORMAL;
		case MAXIMIZED:
			return MeMdmlTypeFormat.FULL;
		default:
			throw McError.create("Unknown element appearance: " + appearance);
		}
	}

	/**
	 * Returns zero to three inputs in first, middle, last order; an unset part leaves no gap, so
	 * with only first and last set, last becomes the second field block.
	 */
	private static MiList<XNameBlockInput> xNameElementsOf(final XFullName xFullName) {
		final List<XNameBlockInput> nameList = McTypeSafe.createArrayList();
		if(xFullName.getFirst() != null) {
			nameList.add(xFullName.getFirst());
		}
		if(xFullName.getMiddle() != null) {
			nameList.add(xFullName.getMiddle());
		}
		if(xFullName.getLast() != null) {
			nameList.add(xFullName.getLast());
		}
		return McTypeSafe.unmodifiableList(nameList);
	}

	/**
	 * Field initialization order matters: appearance must exist before hasLabel is asked, the
	 * names before tab stops are spread over them, and the tab stop positions before block
	 * attributes read them by index.
	 */
	private final class McFullNameElementBlocksBuilder {
		private final XFullName xFullName;
		private final MeMdmlTypeFormat appearance;
		private final MiOpt<MeBlock> firstBlockType;
		private final MiList<XNameBlockInput> nameElements;
		private final MiSortedMap<Integer, MeTabType> exposedTabStops;
		private final MiList<Integer> exposedTabStopPositions;
		/**
		 * End columns of the blocks in block order, the label first if there is one; filled as a
		 * side effect of initializeBlockAttributesAndMapTabStops.
		 */
		private final MiList<Integer> innnerTabPositions = McTypeSafe.<Integer>createArrayList();
		private final MiList<MiBlockAttributes> blockAttributesList;
		/**
		 * Index into exposedTabStopPositions, advanced before each read, so the stop at index 0
		 * (column 0) is never used as an end.
		 */
		private int innerTabCounter = 0;

		public McFullNameElementBlocksBuilder(final XFullName xFullName) {
			this.xFullName = xFullName;
			this.appearance = xApperanceOf(xFullName);
			this.firstBlockType = initializeFirstBlockType();
			this.nameElements = xNameElementsOf(xFullName);
			this.exposedTabStops = createExposedTabStopsFullName();
			this.exposedTabStopPositions = McTypeSafe.createArrayList(exposedTabStops.keySet());
			this.blockAttributesList = initializeBlockAttributesAndMapTabStops();
		}

		public FullNameElement build() {
			//Creates the local element definition in order to compute positions of cols in blocks
			buildLocalFullNameElementDefinition();

			final MiList<MiBlock> blocks = McTypeSafe.createArrayList();
			MiOpt<MiBlock> labelBlock = McOpt.none();
			for(MiBlockAttributes blockAttributes:blockAttributesList) {
				if(blockAttributes.isLabel()) {
					// The label is kept apart from the field blocks; its size is fixed only when
					// the ruler attributes say so, and an unset value counts as false.
					final MiBlock block = McLabelBlock.create(blockAttributes, getRulerAttributes().isFixedLabelSize().getElse(Boolean.valueOf(false)).booleanValue());
					labelBlock = McOpt.opt(block);
				} else {
					final MiBlock block = McFieldBlock.create(blockAttributes);
					blocks.add(block);
				}
			}
			return new FullNameElement(blocks, labelBlock);
		}

		private MiOpt<MeBlock> initializeFirstBlockType() {
			if(hasLabel()) {
				return McOpt.opt(MeBlock.LABEL);
			} else {
				return McOpt.opt(MeBlock.FIELD1);
			}
		}

		/**
		 * This one test decides the first block type, the stop at column 4 and the FULLNAME
		 * definition type, so these are chosen together.
		 */
		private boolean hasLabel() {
			return this.appearance.equals(MeMdmlTypeFormat.NORMAL);
		}

		private MiList<MiBlockAttributes> initializeBlockAttributesAndMapTabStops() {
			final MiList<MiBlockAttributes> result = McTypeSafe.createArrayList();
			MiOpt<MeBlock> nextBlockType = this.firstBlockType;

			if(hasLabel()) {
				//Add block label if FullName declares label and increment inner tab counter.
				McAssert.assertDefined(nextBlockType, "Invariant violated: Full name element has no first block type.");
				McAssert.assertTrue(nextBlockType.get() == MeBlock.LABEL, "Invariant violated: Label block type expected");
				innerTabCounter++;
				// With a label, its end is the second sorted stop, column 4.
				innnerTabPositions.add(exposedTabStopPositions.get(innerTabCounter));
				final MiBlockAttributes labelAttrs = McBlockAttributes.create(this.xFullName, MeBlock.LABEL, getElementAttributes(), getMyStyleNode());
				// Copies the label's title expression onto the element itself.
				setTitleExpression(labelAttrs.getTitleExpression());
				result.add(labelAttrs);
				nextBlockType = nextBlockType.get().nextNameBlock();
			}

			for(final XNameBlockInput nameBlockInput:nameElements) {
				// Each name part gets its own style node, built from its own style settings with
				// the element's style node as parent.
				final McMdmlStyleNode nextBlockStyle = McMdmlStyleNode.create(nameBlockInput.getStyle(), nameBlockInput.getStyleElement(), getMyStyleNode());
				McBlockAttributes.addBlockAttributesToList(nameBlockInput, nextBlockType, getElementAttributes(), result, nextBlockStyle);
				nextBlockType = nextBlockType.get().nextNameBlock();
				innerTabCounter++;
				// For example, with a label and three names the stops are 0, 4, 7, 10, 12, so the
				// recorded ends are 4, 7, 10 and 12.
				innnerTabPositions.add(exposedTabStopPositions.get(innerTabCounter));
			}
			return result;
		}

		/**
		 * The walk restarts from firstBlockType and advances with nextNameBlock exactly as
		 * initializeBlockAttributesAndMapTabStops did, so the i-th end position pairs with the
		 * i-th block type.
		 */
		private void buildLocalFullNameElementDefinition()
		{
			final MeFormElements localElementType = hasLabel() ? MeFormElements.FULLNAME : MeFormElements.FULL_FULLNAME;
			final MiFormElementDefinition.MiBuilder fullNameElementDefinitionBuilder = McFormElementDefinition.builder(localElementType);
			MeBlock blockType;
			int endsAt;
			MiOpt<MeBlock> nextBlockType = this.firstBlockType;

			for(int i=0;i<innnerTabPositions.size();i++)
			{
				blockType = nextBlockType.get();
				endsAt = innnerTabPositions.get(i);

				// Only the label block uses LABEL; all three name field types map to FULL_NAME.
				if(blockType == MeBlock.LABEL)
				{
					fullNameElementDefinitionBuilder.block(blockType, endsAt, MeTabType.LABEL);
				}
				else if(blockType == MeBlock.FIELD1)
				{
					fullNameElementDefinitionBuilder.block(blockType, endsAt, MeTabType.FULL_NAME);
				}
				else if(blockType == MeBlock.FIELD2)
				{
					fullNameElementDefinitionBuilder.block(blockType, endsAt, MeTabType.FULL_NAME);
				}
				else if(blockType == MeBlock.FIELD3)
				{
					fullNameElementDefinitionBuilder.block(blockType, endsAt, MeTabType.FULL_NAME);
				}
				nextBlockType = nextBlockType.get().nextNameBlock();
			}

			final MiFormElementDefinition fullNameElementFormElementDefinition = fullNameElementDefinitionBuilder.lastBlockTrailingPadding().build();
			// Replaces the definition on the shared element attributes, so block creation later in
			// build sees these positions.
			getElementAttributes().overrideElementDefinition(fullNameElementFormElementDefinition);
		}

		/**
		 * Splits the span after the label (4 to 12), or the whole width (0 to 12), as evenly as
		 * possible among the name fields, giving the wider widths to the first fields.
		 */
		private MiSortedMap<Integer, MeTabType> createExposedTabStopsFullName() {
			final MiSortedMap<Integer, MeTabType> result = McTypeSafe.createTreeMap();
			int numberOfElements=0;
			boolean processTab=false;
			boolean processPreviousTabFirst=false;
			int numberOfElementsNew=0;
			boolean processLastTab=false;

			// tab stop always defined at position 0
			result.put(0, MeTabType.START_END);

			// tab stop is defined at position 4 for a label
			int startTab = 0;
			int endTab = 12;
			if (hasLabel())
			{
				result.put(4, MeTabType.LABEL);
				startTab = 4;
			}
			int startTabNew=startTab;
			int endTabNew=endTab;

			MiOpt<Integer> lastKeyPtr;

			int n=nameElements.size();

			for(int i=0;i<n;i++)
			{
				// just stores the number of elements
				if(!processPreviousTabFirst)
					numberOfElements++;
				// The span is split once, at the last name, when numberOfElements has counted all
				// of them.
				if (i == n-1)
					processTab=true;
				while( processTab || processPreviousTabFirst)
				{
					double remainder= (endTab-startTab)%numberOfElements;

					// maxTabs becomes the ceiling of span divided by count; a count larger than
					// the span would give a zero width and is rejected.
					int maxTabs=(endTab-startTab)/numberOfElements;
					if(maxTabs==0)
					{
						throw McError.create("The tabs declared in full element are not valid");
					}
					if(remainder!=0.0)
					{
						maxTabs++;
					}

					// The last y fields get one column less than maxTabs and the first x get
					// maxTabs, so the widths sum to the span: with a label and three names, span 8
					// gives maxTabs 3, y 1, x 2, widths 3, 3, 2 and stops 7, 10, 12.
					int y=maxTabs*numberOfElements-(endTab-startTab);
					int x=numberOfElements-y;

					int currentTab=startTab;
					for (int j=0;j<numberOfElements; j++)
					{
						if(j<x)
						{
							currentTab+=maxTabs;
						}
						else
						{
							currentTab=currentTab+maxTabs-1;
						}
						result.put(currentTab, MeTabType.FULL_NAME);
					}
					if(processPreviousTabFirst)
					{
						startTab=startTabNew;
						endTab=endTabNew;
						numberOfElements=0;
						processPreviousTabFirst=false;
						processTab=true;
						continue;
					}
					//Processing of current tab stops is finished;
					processTab=false;
					numberOfElements=0;
					// Without a label and with three names, span 12 gives maxTabs 4 and y 0, so
					// the stops are 4, 8, 12.
					startTab=endTab;
					endTab=12;
					break;
				}
			}

			// The highest stop, normally the FULL_NAME stop at 12, is dropped and replaced by a
			// START_END stop at 12, so both ends of the row are START_END.
			lastKeyPtr = result.lastKeyOpt();
			if(lastKeyPtr.isDefined())
				result.removeTS(lastKeyPtr.get());

			result.put(12, MeTabType.START_END);
			return result;
		}
	}

	/**
	 * Builder result: the field blocks in name order, plus the label block if one was created.
	 */
	private static class FullNameElement {
		private final MiList<MiBlock> blocks;
		private final MiOpt<MiBlock> label;

		public FullNameElement(final MiList<MiBlock> blocks, final MiOpt<MiBlock> label) {
			this.blocks = blocks;
			this.label = label;
		}

		public MiList<MiBlock> getBlocks() {
			return this.blocks;
		}

		public MiOpt<MiBlock> getLabel(){
			return this.label;
		}

	}
}
