/*
 * Base for a form element made of blocks that are laid out against the tab stops of a ruler. The
 * methods depend on one another's state in this order. First, createElement clears the block list
 * and lets the subclass add blocks. Next, calculateLayoutProperties computes effective insets,
 * aligns field baselines among blocks that share a top inset, lays out each block, adds padding
 * blocks where no block reaches the start or end, and sorts the list. After that, createRuler
 * builds the ruler from the block layouts, and buildLayout passes blocks, tab stops, solved
 * widths, height and maximum width to the GUI factory.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements;

import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.client.pane.state.local.McDefaultAlternativeKey;
import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.structure.McAbstractVisibleNode;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McBlocks;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McPaddingBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlockLayout;
import com.zalralix.client.pane.state.local.mdml.structure.elements.configuration.McMdmlConfigurator;
import com.zalralix.client.pane.state.local.mdml.structure.ruler.McRulerAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.ruler.McRulerUtil;
import com.zalralix.client.pane.state.local.mdml.structure.ruler.MiRulerAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.util.McMeshTraverser;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVisitor;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVoidVisitor;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.client.pane.state.local.mdml.style.MiMdmlStyleNode;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.layout.McLayoutUtil;
import com.zalralix.layout.McRuler;
import com.zalralix.layout.MiLayoutProblem;
import com.zalralix.layout.MiRulerFactory;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.collections.McRichIterable;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.layout.McInsets;
import com.zalralix.util.layout.McSizes;
import com.zalralix.util.layout.MiInsets;
import com.zalralix.util.layout.MiMargins;
import com.zalralix.util.layout.MiSizes;
import com.zalralix.util.typesafe.McMultiMap;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiMultiMap;

import java.util.Collections;

import jaxb.mdml.structure.XCustomElement;
import jaxb.mdml.structure.XElementInnerScopeProvider;
import jaxb.mdml.structure.XFixedElement;
import jaxb.mdml.structure.XGridLine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class McFormElement extends McAbstractVisibleNode implements MiFormGroupMember.MiElement {

	private final MiElementAttributes elementAttributes;

	/**
	 * Cached maximum of the block heights; it is filled on the first getHeight call and cleared
	 * only by resetSizes.
	 */
	private MiOpt<MiSizes> heightWithoutInsets = McOpt.none();
	/**
	 * Holds blocks in the order the subclass added them; padding blocks are appended to it and the
	 * whole list is sorted in calculateLayoutProperties.
	 */
	private final MiList<MiBlock> blockList = McTypeSafe.createArrayList();

	private static final Logger logger = LoggerFactory.getLogger(McFormElement.class);

	/**
	 * Set by calculateLayoutProperties; getMaxWidth and buildLayout read it, so they need that
	 * call first.
	 */
	protected MiInsets effectiveInsets;
	/**
	 * The block with the largest end tab stop position, found in calculatePaddingBlocks;
	 * getMaxWidth counts its width differently from the others.
	 */
	private MiBlock lastNonPaddingBlock = null;
	private McRuler ruler;
	private final MiRulerAttributes rulerAttributes;

	/**
	 * Only an initial capacity for visiblyOrderedFields, not a limit.
	 */
	private static final int LARGE_NUMBER_OF_BLOCKS = 5;
	private final MiList<MiPaneFieldState> visiblyOrderedFields = McTypeSafe.createArrayList(LARGE_NUMBER_OF_BLOCKS);
	/**
	 * Both flags are set by calculatePaddingBlocks and passed to the GUI factory in buildLayout.
	 */
	private boolean firstBlockIsPadding = false;
	private boolean lastBlockIsPadding = false;

	private MiOpt<MiFieldState4Pane.MiAlternativeKey> lastResolvedAlternative = McOpt.none(); // result of the last call to resolveAlternative

	public McFormElement(
		XElementInnerScopeProvider xElement,
		final MiElementAttributes elementAttributes,
		final McMdmlStyleNode myStyleNode,
		MiOpt<MiRulerAttributes> parentRulerAttributes) {
		// The title starts undefined; subclasses can replace it through setTitleExpression.
		super(elementAttributes.getName(), McTitleExpression.undefined(), myStyleNode);
		this.elementAttributes = elementAttributes;
		// Grid lines get grid-line ruler attributes and every other element gets the form element
		// variant; both are derived from the parent ruler attributes and the element's ruler
		// element.
		this.rulerAttributes = (xElement instanceof XGridLine)
			? McRulerAttributes.createGridLineFormElementRulerAttributes(parentRulerAttributes, xElement.getRulerElement())
			: McRulerAttributes.createFormElementRulerAttributes(parentRulerAttributes, xElement.getRulerElement());
	}

	public McFormElement(
		XFixedElement xFixedElement,
		MiOpt<MiRulerAttributes> parentRulerAttributes,
		MiElementAttributes elementAttributes,
		McMdmlStyleNode parentStyleNode) {
		// Each typed constructor builds the element's own style node from its style and style
		// element, with the given node as parent, and then delegates to the primary constructor.
		this(xFixedElement, elementAttributes, McMdmlStyleNode.create(xFixedElement.getStyle(), xFixedElement.getStyleElement(), parentStyleNode), parentRulerAttributes);
	}

	public McFormElement(
		XCustomElement xCustomElement,
		MiOpt<MiRulerAttributes> parentRulerAttributes,
		MiElementAttributes elementAttributes,
		McMdmlStyleNode parentStyleNode) {
		this(xCustomElement, elementAttributes, McMdmlStyleNode.create(xCustomElement.getStyle(), xCustomElement.getStyleElement(), parentStyleNode), parentRulerAttributes);
	}

	public McFormElement(XGridLine xGridLine,
		MiOpt<MiRulerAttributes> parentRulerAttributes,
		MiElementAttributes elementAttributes,
		McMdmlStyleNode parentStyleNode) {
		this(xGridLine, elementAttributes, McMdmlStyleNode.create(xGridLine.getStyle(), xGridLine.getStyleElement(), parentStyleNode), parentRulerAttributes);
	}

	@Override
	public McRuler getRuler() {
		// Null until createRuler has run.
		return ruler;
	}

	protected MiRulerAttributes getRulerAttributes() {
		return rulerAttributes;
	}

	// element state

	@Override
	public final void createElement(MiPaneStateZalralix paneState, MiEvaluationContext env) {
		// Clearing first means that repeated calls do not accumulate blocks from an earlier
		// creation.
		blockList.clear();
		doCreateElement(paneState, env);
	}

	protected abstract void doCreateElement(MiPaneStateZalralix paneState, MiEvaluationContext env);

	// ruler

	@Override
	public void calculateLayoutProperties(MiMargins containerMargin, McMeshTraverser parentMeshTraverser, MiInsets adjustedInset) {
		// Combines the configured element insets with the container margin, using the parent
		// mesh's positional context.
		effectiveInsets = getInsets().add(containerMargin, parentMeshTraverser.getPositionalContext());
		if(logger.isDebugEnabled()) {
			logger.debug("Effective insets of {}: {}", getClass().getSimpleName(), effectiveInsets);
		}

		// Map top insets to max baseline per row of blocks in this element
		final MiMap<Integer, Integer> topInsetsToMaxBaseline = mapTopInsetsToMaxBaseline();

		// For each block with a field, the gap between the row's maximum baseline and that field's
		// baseline is added as extra top inset. For example, two blocks with raw top inset 4 and
		// baselines 10 and 14 get extra top insets of 4 and 0, so both texts sit on baseline 14.
		// Blocks without a field keep adjustedInset unchanged.
		for(MiBlock block : blockList) {
			MiInsets extraInset = adjustedInset;
			for(MiPaneFieldState field : block.getField()) {
				// Adjust top inset of fields so text of all fields on the row has the same baseline
				final int topInset = block.getRawInsets().getTop();
				final int maxBaseline = topInsetsToMaxBaseline.getTS(topInset);
				final int extraTopInset = (maxBaseline - field.getBaseline());
				extraInset = extraInset.add(0, 0, extraTopInset, 0);
			}
			block.calculateBlockLayoutProperties(getInsets(), effectiveInsets, extraInset);
		}

		// Padding depends on every block's layout, so it is computed only after the loop above;
		// padding blocks get no extra insets.
		final MiList<MiBlock> paddingBlocks = calculatePaddingBlocks();
		for(MiBlock paddingBlock : paddingBlocks) {
			blockList.add(paddingBlock);
			paddingBlock.calculateBlockLayoutProperties(getInsets(), effectiveInsets, McInsets.noInsets());
		}
		// Sorting after the append places the padding blocks among the others by layout properties
		// instead of leaving them at the end.
		Collections.sort(blockList, McBlocks.byBlockLayoutProperties());
	}

	@Override
	public void createRuler(MiRulerFactory rulerFactory) {
		// Uses the sorted list including padding blocks, so this must follow
		// calculateLayoutProperties.
		final MiRichIterable<MiBlockLayout> blockLayouts = McRichIterable.wrap(blockList).map(McBlocks.blockLayout());
		ruler = McRulerUtil.constructRulerForElement(rulerFactory, blockLayouts, getElementAttributes(), getRulerAttributes());
		if(logger.isDebugEnabled()) {
			logger.debug("Ruler of FormElement: {}", getRuler());
		}
	}

	/**
	 * Groups blocks by raw top inset, treating a shared top inset as one row, and records the
	 * largest field baseline in each group; a group whose blocks have no field maps to 0.
	 */
	private MiMap<Integer, Integer> mapTopInsetsToMaxBaseline() {
		final MiMultiMap<Integer, MiBlock> map = new McMultiMap<Integer, MiBlock>();
		for(MiBlock block : blockList) {
			map.put(block.getRawInsets().getTop(), block);
		}
		final MiMap<Integer, Integer> topInsetsToMaxBaseline = McTypeSafe.createHashMap();
		for(Integer topInset : map.keys()) {
			int maxBaseline = 0;
			for(MiBlock block : map.get(topInset).get()) {
				for(MiPaneFieldState field : block.getField()) {
					maxBaseline = Math.max(maxBaseline, field.getBaseline());
				}
			}
			topInsetsToMaxBaseline.put(topInset, maxBaseline);
		}
		return topInsetsToMaxBaseline;
	}

	// //////// GUI

	@Override
	public MiZalralixPaneState4Gui.MiCardElementLayout buildLayout(MiInsets parentContainerEffectiveInsets, MiGuiElementFactory guiElementFactory, MiLayoutProblem layoutProblem) {
		// Requires the ruler and the effective insets to be set; the tab stop widths are the
		// layout problem's solutions for this element's ruler.
		return guiElementFactory.createFormElement(blockList, McLayoutUtil.exposedAndConnectedTabStopPositions(getRuler()),
			McLayoutUtil.connectedTabStopPositionsInParentRuler(getRuler()), getTabStopWidths(layoutProblem), getVerticalPositions(), 0, 12, getHeight(), getMaxWidth(),
			parentContainerEffectiveInsets, effectiveInsets, firstBlockIsPadding, lastBlockIsPadding);
	}

	/**
	 * The order of addBlock calls fixes the list order until calculateLayoutProperties sorts it.
	 */
	protected final void addBlock(MiBlock block, MiPaneStateZalralix paneState, MiEvaluationContext env) {
		block.buildBlock(paneState.getFieldBuilder(), env);
		blockList.add(block);
	}

	@Override
	public MiList<MiBlock> getBlocks() {
		return McTypeSafe.unmodifiableList(blockList);
	}

	private double[][] getTabStopWidths(MiLayoutProblem layoutProblem) {
		return layoutProblem.getSolutionsForRuler(getRuler());
	}

	@Override
	public double[] getVerticalPositions() {
		if(logger.isDebugEnabled()) {
			logger.debug("Vertical positions: {}, {}", 0, getHeight().getPreferred());
		}
		// A single span running from 0 to the preferred height.
		return new double[] { 0, getHeight().getPreferred() };
	}

	// Public getters

	@Override
	public void resetSizes() {
		heightWithoutInsets = McOpt.none();
	}

	@Override
	public MiSizes getHeight() {
		return calculateHeightWithoutInsets();
	}

	private MiSizes calculateHeightWithoutInsets() {

		// Computed once as the maximum over all block heights, starting from zero so that an empty
		// block list yields zero; the result stays cached until resetSizes.
		if(heightWithoutInsets.isNone()) {
			MiSizes result = McSizes.zero();
			for(MiBlock block : blockList) {
				final MiSizes blockHeight = block.getBlockLayout().get().getHeight();
				result = McSizes.max(result, blockHeight);
			}
			heightWithoutInsets = McOpt.opt(result);
		}
		return heightWithoutInsets.get();
	}

	@Override
	public MiInsets getInsets() {
		// Insets are looked up by element type, so all elements of one type share them.
		return McMdmlConfigurator.getInstance().getElementInsetsProperty(getElementAttributes().getType());
	}

	protected MiElementAttributes getElementAttributes() {
		return elementAttributes;
	}

	// ruler

	@Override
	public int getMaxWidth() {
		// Sums over every block, padding blocks included, and asserts that each block layout has
		// already been calculated.
		int maxWidth = 0;
		for(MiBlock block : blockList) {
			final MiOpt<MiBlockLayout> blockLayoutPtr = block.getBlockLayout();
			McAssert.assertDefined(blockLayoutPtr, "Block layout must be calculated before resolving the width");
			final MiBlockLayout blockLayout = blockLayoutPtr.get();
			// The rightmost block adds its width without insets plus its raw horizontal insets.
			// Every other block adds its full maximum width, minus the effective left inset when
			// it starts at column 0. For example, a column-0 block of maximum width 100 with
			// effective left inset 8, plus a last block of 50 with raw insets 6, gives 92 + 56 =
			// 148.
			if(block.equals(lastNonPaddingBlock)) {
				final MiInsets rawBlockInsets = block.getRawInsets();
				maxWidth += blockLayout.getMaxWidthWithoutInsets() + rawBlockInsets.getTotalHorizontal();
			} else {
				maxWidth += blockLayout.getWidth().getMaxWidth();
				// On the first tab stop, the effective left inset is not counted in the width
				if(blockLayout.getColumn() == 0) {
					maxWidth -= this.effectiveInsets.getLeft();
				}
			}
		}
		return maxWidth;
	}

	private MiList<MiBlock> calculatePaddingBlocks() {
		// Both flags start true and are cleared as soon as any block touches the start or end, so
		// an empty block list gets both a leading and a trailing padding block.
		firstBlockIsPadding = true;
		lastBlockIsPadding = true;
		final MiList<MiBlock> paddingBlocks = McTypeSafe.createArrayList();
		int lastNonPaddingBlockEndTabStop = -1;
		for(MiBlock block : blockList) {
			final MiOpt<MiBlockLayout> blockLayoutPtr = block.getBlockLayout();
			McAssert.assertDefined(blockLayoutPtr, "Block layout must be calculated before resolving the width");
			final MiBlockLayout blockLayout = blockLayoutPtr.get();

			if(McBlocks.atStart().satisfiedBy(blockLayout)) {
				firstBlockIsPadding = false;
			}
			if(McBlocks.atEnd().satisfiedBy(blockLayout)) {
				lastBlockIsPadding = false;
			}

			// The strict comparison keeps the first block on ties; with no blocks,
			// lastNonPaddingBlock keeps its previous value.
			if(lastNonPaddingBlockEndTabStop < blockLayout.getEndTabStop().getPosition()) {
				lastNonPaddingBlock = block;
				lastNonPaddingBlockEndTabStop = blockLayout.getEndTabStop().getPosition();
			}
		}

		// Leading padding is added before trailing padding; the final position of each comes from
		// the sort in calculateLayoutProperties.
		if(firstBlockIsPadding) {
			paddingBlocks.add(calculatePaddingBlock(true, getElementAttributes(), getMyStyleNode()));
		}
		if(lastBlockIsPadding) {
			paddingBlocks.add(calculatePaddingBlock(false, getElementAttributes(), getMyStyleNode()));
		}
		return paddingBlocks;
	}

	/**
	 * The base variant passes false as the last flag; subclasses may override this method.
	 */
	protected McPaddingBlock calculatePaddingBlock(boolean leading, MiElementAttributes elementAttrs, MiMdmlStyleNode parentStyleNode) {
		return new McPaddingBlock(leading, elementAttrs, parentStyleNode, false);
	}

	@Override
	public int getBaseline() {
		// Returns the baseline of the first block, in list order, that has a field; returns 0 when
		// no block has one.
		for(MiBlock block : blockList) {
			for(MiPaneFieldState field : block.getField()) {
				return field.getBaseline();
			}
		}
		return 0;
	}

	/**
	 * The order of calls sets the visible field order; blocks without a field are skipped, and a
	 * field registered twice throws IllegalStateException.
	 */
	protected void defineAsNextVisibleBlock(MiBlock block) {
		final MiOpt<MiPaneFieldState> field = block.getField();
		if(field.isNone()) {
			return;
		}
		if(visiblyOrderedFields.containsTS(field.get())) {
			throw new IllegalStateException("Field has already been set in visble order.");
		}
		visiblyOrderedFields.add(field.get());
	}

	@Override
	public MiList<MiPaneFieldState> getOrderedVisiblePaneFields() {
		// Returns the internal list itself, so callers see later additions.
		return visiblyOrderedFields;
	}

	// VISITOR

	@Override
	public <RETURN> RETURN accept(MiMdmlVisitor<RETURN> visitor) {
		// Double dispatch: the visitor's form element handler receives this element.
		return visitor.visitFormElement(this);
	}

	@Override
	public void acceptVoid(MiMdmlVoidVisitor visitor) {
		visitor.visitFormElement(this);
	}

	// OBJECT overrides

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("McFormElement: [");
		sb.append(getName());
		sb.append("]");
		return sb.toString();
	}

	@Override
	public final MiFieldState4Pane.MiAlternativeKey resolveAlternative(MiEvaluationContext context) {
		// Records the result so that getAlternative can return it; before the first call,
		// getAlternative is empty.
		final MiFieldState4Pane.MiAlternativeKey resolvedAlternative = doResolveAlternative(context);
		lastResolvedAlternative = McOpt.opt(resolvedAlternative);
		return resolvedAlternative;
	}

	@Override
	public final MiOpt<MiFieldState4Pane.MiAlternativeKey> getAlternative() {
		return lastResolvedAlternative;
	}

	protected MiFieldState4Pane.MiAlternativeKey doResolveAlternative(MiEvaluationContext context) {
		// By default every element resolves to the shared default alternative key unless a
		// subclass overrides this method.
		return McDefaultAlternativeKey.getInstance();
	}

}
