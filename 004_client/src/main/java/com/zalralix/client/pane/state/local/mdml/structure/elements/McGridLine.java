/*
 * Builds one grid row of a form from an XGridLine. The constructor turns the gridline's cells into
 * a row that starts with a header label. It places each cell as a block at an accumulated tab
 * position and builds label, field or combined field blocks from them. Cells come from getCells
 * when it is set, or else from typed child members converted one by one. Style resolution gives
 * each non-header block its own child style. Element creation adds the blocks to the pane state,
 * registers description functions for description-backed fields and then adds title functions for
 * the labels.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements;

import com.zalralix.api.dialog.McLayoutName;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.parsers.mdml.grid.McMdmlGridCell;
import com.zalralix.api.parsers.mdml.grid.McMdmlGridRow;
import com.zalralix.api.parsers.mdml.grid.MiMdmlGridRow;
import com.zalralix.api.parsers.mdml.grid.MiMdmlGridRow.MiCell.MeCellType;
import com.zalralix.api.view.McLayoutView;
import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.function.McDescriptionFunction;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McBlockAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McComboBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McFieldBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McLabelBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MeBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlockAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.configuration.McFormElementDefinition;
import com.zalralix.client.pane.state.local.mdml.structure.elements.configuration.MiFormElementDefinition;
import com.zalralix.client.pane.state.local.mdml.structure.ruler.MiRulerAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.util.McAttributeUtils;
import com.zalralix.client.pane.state.local.mdml.structure.util.McDescriptionHandler;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.layout.MeTabType;
import com.zalralix.layout.MiRulerFactory;
import com.zalralix.ui.style.MiStyle;
import com.zalralix.util.McKey;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.layout.McSizes;
import com.zalralix.util.layout.MiSizes;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

import jaxb.mdml.structure.XDescription;
import jaxb.mdml.structure.XGridCell;
import jaxb.mdml.structure.XGridCellBooleanField;
import jaxb.mdml.structure.XGridCellDescription;
import jaxb.mdml.structure.XGridCellEmptyLabel;
import jaxb.mdml.structure.XGridCellField;
import jaxb.mdml.structure.XGridCellLabel;
import jaxb.mdml.structure.XGridCellLink;
import jaxb.mdml.structure.XGridCellUnitField;
import jaxb.mdml.structure.XGridLine;
import jaxb.mdml.structure.XeGuiType;

public class McGridLine extends McFormElement implements MiFormGroupMember.MiElement {
	/**
	 * Appended after a non-null gridline title to form the header text; a null title gives an
	 * empty header with no padding.
	 */
	private static final String PADDING = " ";
	/**
	 * Lower bound used by getHeight, so a row never reports less than these sizes even when its
	 * blocks are smaller.
	 */
	private static final MiSizes MINIMUM_GRIDLINE_HEIGHT = McSizes.create(21, 21, 21);

	/**
	 * Blocks in row order with the header first, filled at the end of the constructor;
	 * resolveStyle maps block i to cell style i - 1, and doCreateElement adds the blocks in this
	 * order.
	 */
	private final MiList<MiBlock> blocks = McTypeSafe.<MiBlock>createArrayList();
	/**
	 * Description functions keyed by the block type of the cell whose description reference
	 * resolved; doCreateElement reads them to attach each one to that block's field.
	 */
	private final MiMap<MeBlock, McDescriptionFunction> descriptionFields = McTypeSafe.<MeBlock, McDescriptionFunction>createEnumMap(MeBlock.class);
	/**
	 * Every label block with its title expression; isNotLabel also uses membership in this map to
	 * keep labels out of the next-visible-block chain.
	 */
	private final MiMap<MiBlock, MiTitleExpression> labelBlocksToTitles = McTypeSafe.<MiBlock, MiTitleExpression>createHashMap();
	/**
	 * Cell count without the header, taken right after the header is added; resolveStyle asks for
	 * exactly this many child styles and asserts on the result.
	 */
	private final int numberOfNonHeaderCells;

	public McGridLine(final XGridLine xGridLine, final MiOpt<MiRulerAttributes> parentRulerAttributes, final McMdmlStyleNode parentStyleNode,
			final MiLayoutContext layoutContext) {
		super(xGridLine, parentRulerAttributes, McElementAttributes.create(xGridLine, layoutContext), parentStyleNode);

		final MiMdmlGridRow gridRow = parseCells(xGridLine);

		final MiFormElementDefinition.MiBuilder formElementBuilder = McFormElementDefinition.builder(MeFormElements.GRIDLINE);
		// Primary attributes for each cell in row order; secondaryFields holds the unit part of
		// unit cells by block type so the second loop can pair them up.
		final MiList<MiBlockAttributes> blockAttributesList = McTypeSafe.<MiBlockAttributes>createArrayList();
		final MiMap<MeBlock, MiBlockAttributes> secondaryFields = McTypeSafe.<MeBlock, MiBlockAttributes>createEnumMap(MeBlock.class);
		// Create a header for this gridline
		final MiMdmlGridRow.MiCell header = new McMdmlGridCell.McBuilder(MiMdmlGridRow.MiCell.MeCellType.LABEL)//
				.title((xGridLine.getTitle() == null) ? "" : xGridLine.getTitle() + PADDING)//
				.build();
		// The header becomes part of the row, so the loop below also gives it a block and a tab
		// position.
		gridRow.addHeader(header);
		// Save number of cells for later, excluding header
		numberOfNonHeaderCells = gridRow.getNumberOfNonHeaderCells();
		// tabPos is the running sum of column spans, so each block sits at the end column of its
		// cell; for example, spans of 1, 2 and 1 give positions 1, 3 and 4.
		int tabPos = 0;
		for (final MiMdmlGridRow.MiCell cell : gridRow) {
			tabPos = tabPos + cell.getNumberOfColumns();
			// The position selects the custom block type; a position that MeBlock has no type for
			// rejects the whole row with an error.
			final MiOpt<MeBlock> customBlock = MeBlock.getCustomBlock(tabPos);
			if (!customBlock.isDefined()) {
				throw McError.create("Number maximum of cells in grid exceeded");
			}
			final MeBlock customBlockType = customBlock.get();
			// Every cell, the header included, gets its own block at its position with
			// DETACHED_START_END tabs.
			formElementBuilder.block(customBlockType, tabPos, MeTabType.DETACHED_START_END);
			if (cell.getSecondary().isDefined()) {
				// The primary and the secondary cell share the same block and are combined later
				blockAttributesList.add(McBlockAttributes.create(cell, customBlockType, getElementAttributes(), getMyStyleNode(), true));
				final MiBlockAttributes secondAttrs = McBlockAttributes.create(cell.getSecondary().get(), customBlockType, getElementAttributes(), getMyStyleNode(), false);
				secondaryFields.put(customBlockType, secondAttrs);
			} else {
				// Only cells without a secondary part are checked for a description reference;
				// when one resolves, the block is built from the XDescription instead of the cell,
				// and its function is stored under the block type.
				final MiOpt<XDescription> descriptionField = McDescriptionHandler.handleGridDescriptionRef(cell, layoutContext);
				if (descriptionField.isDefined()) {
					final XDescription xDescription = descriptionField.get();
					final MiBlockAttributes fieldAttrs = McBlockAttributes.create(xDescription, customBlockType, getElementAttributes(), getMyStyleNode());
					final McDescriptionFunction descriptionFunction = McDescriptionFunction.parseXDescription(cell.getFieldName(), xDescription);
					descriptionFields.put(customBlockType, descriptionFunction);
					blockAttributesList.add(fieldAttrs);
				} else {
					blockAttributesList.add(McBlockAttributes.create(cell, customBlockType, getElementAttributes(), getMyStyleNode(), false));
				}
			}
		}
		// The finished definition replaces the element's definition, so the block layout comes
		// from these cells.
		final MiFormElementDefinition gridLineElementDefinition = formElementBuilder.lastBlockTrailingPadding().build();
		getElementAttributes().overrideElementDefinition(gridLineElementDefinition);

		// Second pass: builds the block objects now that the element definition is set and all
		// secondary parts are known.
		for (final MiBlockAttributes blockAttributes : blockAttributesList) {
			if (blockAttributes.isLabel()) {
				// A CUSTOM1 label follows the ruler's label-size setting and any other label
				// follows the header-size setting; both count as fixed when the ruler leaves them
				// unset.
				final boolean isFixedLabelSize = (blockAttributes.getBlockType() == MeBlock.CUSTOM1 ? //
						getRulerAttributes().isFixedLabelSize().getElse(true)//
						: getRulerAttributes().isFixedHeaderSize().getElse(true));
				final McLabelBlock labelBlock = McLabelBlock.create(blockAttributes, isFixedLabelSize);
				labelBlocksToTitles.put(labelBlock, blockAttributes.getTitleExpression());
				blocks.add(labelBlock);
			} else if (secondaryFields.containsKeyTS(blockAttributes.getBlockType())) {
				final MiBlockAttributes secondaryAttrs = secondaryFields.getTS(blockAttributes.getBlockType());
				blocks.add(McComboBlock.create(blockAttributes, secondaryAttrs));
			} else {
				blocks.add(McFieldBlock.create(blockAttributes));
			}
		}
	}

	/**
	 * Uses getCells when it is set; otherwise converts each typed grid member into a cell, keeping
	 * the members' order.
	 */
	private MiMdmlGridRow parseCells(XGridLine xGridLine) {
		if (xGridLine.getCells() != null) {
			return McMdmlGridRow.parseRow(xGridLine.getCells());
		} else {
			final MiMdmlGridRow.MiBuilder rowBuilder = McMdmlGridRow.createBuilder();
			for (XGridCell xGridCell : xGridLine.getGridRowMembers()) {
				final MiMdmlGridRow.MiCell.MiBuilder cellBuilder;
				if (xGridCell instanceof XGridCellLabel) {
					cellBuilder = handleCellLabel((XGridCellLabel) xGridCell);
				} else if (xGridCell instanceof XGridCellEmptyLabel) {
					cellBuilder = new McMdmlGridCell.McBuilder(MeCellType.EMPTY);
				} else if (xGridCell instanceof XGridCellUnitField) {
					cellBuilder = handleCellUnitField((XGridCellUnitField) xGridCell);
				} else if (xGridCell instanceof XGridCellBooleanField) {
					cellBuilder = handleCellBooleanField((XGridCellBooleanField) xGridCell);
				} else if (xGridCell instanceof XGridCellField) {
					cellBuilder = handleCellField((XGridCellField) xGridCell);
				} else if (xGridCell instanceof XGridCellDescription) {
					// Description and link members stop parsing with an error, as does any member
					// type not listed here.
					throw McError.createNotYetImplemented();
				} else if (xGridCell instanceof XGridCellLink) {
					throw McError.createNotYetImplemented();
				} else {
					throw McError.createNotSupported("Unsupported cell type: " + xGridCell.getClass());
				}
				rowBuilder.addCell(cellBuilder.build());
			}
			return rowBuilder.build();
		}
	}

	private MiMdmlGridRow.MiCell.MiBuilder handleCellLabel(XGridCellLabel xGridCellLabel) {
		// A label cell carries only its title and its span.
		final MiMdmlGridRow.MiCell.MiBuilder cellBuilder = new McMdmlGridCell.McBuilder(MeCellType.LABEL);
		cellBuilder.title(xGridCellLabel.getTitle()).noOfColumns(xGridCellLabel.getSpan());
		return cellBuilder;
	}

	private MiMdmlGridRow.MiCell.MiBuilder handleCellUnitField(final XGridCellUnitField xGridCellUnitField) {
		// 1. Handle first block
		final MiMdmlGridRow.MiCell.MiBuilder cellBuilder = handleCellField(xGridCellUnitField);
		// 2. Handle second block, which is always a field
		final McMdmlGridCell.McBuilder secondaryCell = new McMdmlGridCell.McBuilder(MeCellType.FIELD);
		// The unit part is a FIELD cell bound to the unit source. It has its own mandatory, open,
		// shadow title and type values but uses the same span as the main field.
		secondaryCell.fieldName(McKey.key(xGridCellUnitField.getUnitSource()));
		handleFieldAttributes(
				secondaryCell,
				xGridCellUnitField.getUnitMandatory(),
				xGridCellUnitField.getUnitOpen(),
				McText.text(xGridCellUnitField.getUnitShadowTitle()),
				xGridCellUnitField.getUnitType(),
				xGridCellUnitField.getSpan());
		// Attaching it as the secondary makes the constructor place both parts in one block and
		// build a combo block from them.
		cellBuilder.secondary(secondaryCell.build());
		return cellBuilder;
	}

	private MiMdmlGridRow.MiCell.MiBuilder handleCellBooleanField(final XGridCellBooleanField xGridCellBooleanField) {
		final MiMdmlGridRow.MiCell.MiBuilder cellBuilder = handleCellField(xGridCellBooleanField);
		// Built like a plain field cell and then flagged as boolean.
		cellBuilder.booleanField(true);
		return cellBuilder;
	}

	/**
	 * Sets the field binding and the search and suggestion settings, then adds the attributes
	 * shared with unit parts through handleFieldAttributes.
	 */
	private MiMdmlGridRow.MiCell.MiBuilder handleCellField(final XGridCellField xGridCellField) {
		final MiMdmlGridRow.MiCell.MiBuilder cellBuilder = new McMdmlGridCell.McBuilder(MeCellType.FIELD);
		cellBuilder//
				.fieldName(McKey.key(xGridCellField.getSource()))//
				.searchLayout(McLayoutName.create(xGridCellField.getSearchLayout()))//
				.searchView(McLayoutView.createNoArgs(McKey.key(xGridCellField.getSearchView())))//
				.searchOption(McKey.key(xGridCellField.getSearchOption()))//
				.suggestions(McBlockAttributes.resolveValuePickerMode(xGridCellField.getSuggestions()));

		handleFieldAttributes(
				cellBuilder,
				xGridCellField.getMandatory(),
				xGridCellField.getOpen(),
				McText.text(xGridCellField.getShadowTitle()),
				xGridCellField.getType(),
				xGridCellField.getSpan());
		return cellBuilder;
	}

	/**
	 * Shared by main fields and unit parts, so both resolve the GUI type and the column span the
	 * same way.
	 */
	private void handleFieldAttributes(MiMdmlGridRow.MiCell.MiBuilder cellBuilder, final String mandatory, final String open, final MiText shadowTitle,
			final XeGuiType type, final int span) {
		cellBuilder//
				.mandatory(mandatory)//
				.open(open)//
				.shadowTitle(shadowTitle)//
				.guiType(McAttributeUtils.resolveGuiType(type))//
				.noOfColumns(span);//
	}

	/**
	 * Gives each non-header block its own style derived from the row's style node, then resolves
	 * the row's own style through the superclass.
	 */
	@Override
	public MiStyle resolveStyle(MiEvaluationContext env) {
		//Note! Header cell is at index 0
		final MiList<MiOpt<McMdmlStyleNode>> childStyles = getMyStyleNode().resolveChildren(numberOfNonHeaderCells, env);
		// An empty result means no cell styles are set, and every block keeps the style node it
		// was built with.
		if (childStyles.size() > 0) { // style is defined
			// End assertion - if something is wrong with number of elements, crash fast
			McAssert.assertEquals(childStyles.size(), numberOfNonHeaderCells, "Number of cell styles should match number of non-header cells.");

			// Starts at 1 to skip the header block, so block i takes style i - 1; with three
			// cells, blocks 1, 2 and 3 use styles 0, 1 and 2. An undefined entry leaves that block
			// unchanged.
			for (int i = 1; i < blocks.size(); i++) {
				final MiBlock currentBlock = blocks.get(i);
				final int styleNodeIndex = i - 1;

				if (childStyles.get(styleNodeIndex).isDefined()) {
					final McMdmlStyleNode newStyleNode = childStyles.get(styleNodeIndex).get();
					// The cell style is derived against the row's style node before it replaces
					// the block's node, and the block's style is resolved again at once.
					final McMdmlStyleNode copy = McMdmlStyleNode.derive(newStyleNode, getMyStyleNode());

					currentBlock.replaceStyleNode(copy);
					currentBlock.resolveStyle(env);
				}
			}
		}
		return super.resolveStyle(env);
	}

	@Override
	public void doCreateElement(MiPaneStateZalralix paneState, MiEvaluationContext env) {
		// Styles are resolved before any block is added, so each block goes in with its final
		// style node.
		resolveStyle(env);
		for (final MiBlock block : blocks) {
			addBlock(block, paneState, env);
			// Only non-label blocks join the next-visible-block chain, and they join in row order.
			if (isNotLabel(block)) {
				defineAsNextVisibleBlock(block);
			}
			final MiOpt<MiPaneFieldState> fieldStatePtr = block.getField();
			if (fieldStatePtr.isDefined()) {
				final MiPaneFieldState fieldState = fieldStatePtr.get();
				// A field whose cell had a description reference gets that function registered as
				// a temporary function and named under the default alternative key.
				if (descriptionFields.containsKeyTS(block.getBlockType())) {
					final McDescriptionFunction descriptionFunction = descriptionFields.getTS(block.getBlockType());
					final MiPaneStateZalralix.MiFieldBuilder fieldBuilder = paneState.getFieldBuilder();
					fieldBuilder.addTemporaryFunction(descriptionFunction);
					fieldState.setFunctionName(fieldBuilder.getDefaultAlternativeKey(), descriptionFunction.getName());
				}
			}
		}
		// Title functions are added only after all blocks exist; because the map is a hash map,
		// their order does not follow the row order.
		for (final MiBlock labelBlock : labelBlocksToTitles.keySetTS()) {
			addTitleFunctionForBlockLabel(labelBlocksToTitles.getTS(labelBlock), labelBlock, paneState);
		}
	}

	private boolean isNotLabel(final MiBlock block) {
		return !labelBlocksToTitles.containsKeyTS(block);
	}

	/**
	 * Returns the larger of the inherited height and the minimum gridline sizes.
	 */
	@Override
	public MiSizes getHeight() {
		return McSizes.max(super.getHeight(), MINIMUM_GRIDLINE_HEIGHT);
	}

	@Override
	public void createRuler(final MiRulerFactory rulerFactory) {
		super.createRuler(rulerFactory);
	}

}
