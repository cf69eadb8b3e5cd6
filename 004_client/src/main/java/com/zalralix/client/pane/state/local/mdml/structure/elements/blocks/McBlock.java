/*
 * Models one layout block of a form element and works out its layout. It keeps the block
 * attributes, the raw insets from the block definition, and an optional field state and label
 * state bound to the block. Subclasses supply the width rule and the update step.
 * calculateBlockLayoutProperties combines several inputs: the raw insets, the form element insets
 * and the effective parent insets, with left parts kept only for the first block and right parts
 * only for the last. It adds them to the subclass widths and the field height and stores the
 * result as an McBlockLayout. The field width helpers read the bound field, so setField is
 * expected to run before any layout calculation.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.blocks;

import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.data.type.MiDataType.MeType;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.pane.state.local.McFieldFunctionsUtil;
import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.local.McBlockSizes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.MeFormElements;
import com.zalralix.client.pane.state.local.mdml.structure.elements.MiElementAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.configuration.McMdmlConfigurator;
import com.zalralix.client.pane.state.local.mdml.structure.elements.configuration.MiBlockDefinition;
import com.zalralix.client.pane.state.local.mdml.structure.elements.configuration.MiFormElementDefinition;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.client.pane.state.local.mdml.style.MiMdmlStyleNode;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.attributes.MeAnchoringStrategy;
import com.zalralix.ui.attributes.MeSizeHint;
import com.zalralix.ui.style.MiComplexWidgetStyle;
import com.zalralix.ui.style.MiStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.collections.McRichIterable;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.layout.McSizes;
import com.zalralix.util.layout.MiInsets;
import com.zalralix.util.layout.MiSizes;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiSet;
import com.zalralix.widgets.models.MeGuiWidgetType;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class McBlock implements MiBlock {

	/**
	 * Taken once from the initial block attributes and never reassigned, so later apply* results
	 * on blockAttrs do not change it.
	 */
	private final MiElementAttributes elementAttrs;
	/**
	 * Not final: each apply* call returns new attributes that replace this reference (style node,
	 * field type, field name, title expression).
	 */
	private MiBlockAttributes blockAttrs;

	private static final Logger logger = LoggerFactory.getLogger(McBlock.class);

	/**
	 * Stays none until calculateBlockLayoutProperties has run.
	 */
	private MiOpt<MiBlockLayout> blockLayout = McOpt.none();
	private MiOpt<MiPaneFieldState> paneField = McOpt.none();
	private MiOpt<MiPaneFieldState> paneLabel = McOpt.none();

	/**
	 * Read once from the block definition in the constructor; each layout calculation adds onto
	 * these rather than replacing them.
	 */
	private final MiInsets blockInsetsRaw;

	protected MiBlockAttributes getAttrs() {
		return blockAttrs;
	}

	/**
	 * Package-private accessor that exposes the current attributes to tests.
	 */
	MiBlockAttributes getBlockAttrsForTest() {
		return blockAttrs;
	}

	/**
	 * The order matters: getBlockDefinition reads both blockAttrs and elementAttrs, so they must
	 * be assigned before the insets are read. Construction fails with McError if the element does
	 * not define this block type.
	 */
	protected McBlock(final MiBlockAttributes blockAttribute) {
		blockAttrs = blockAttribute;
		elementAttrs = blockAttribute.getElementAttributes();
		blockInsetsRaw = getBlockDefinition().getInsets();
	}

	private MiFormElementDefinition getFormElementDefinition() {
		return elementAttrs.getFormElementDefinition();
	}

	/**
	 * Looks up this block's type among the form element's block definitions and throws McError
	 * naming the element and block type when none is defined.
	 */
	private MiBlockDefinition getBlockDefinition() {
		final MiOpt<MiBlockDefinition> blockDefinitionPtr = getFormElementDefinition().getBlockDefinition(blockAttrs.getBlockType());
		if(!blockDefinitionPtr.isDefined()) {
			throw McError.create("Element " + elementAttrs.getType().name() + " does not define a block of type " + blockAttrs.getBlockType().name());
		}
		return blockDefinitionPtr.get();
	}

	@Override
	public MeBlock getBlockType() {
		McAssert.assertNotNull(blockAttrs, "Block attributes are not defined at this point");
		return blockAttrs.getBlockType();
	}

	@Override
	public void calculateBlockLayoutProperties(final MiInsets formElementInsets, final MiInsets formElementEffectiveInsets, final MiInsets adjustedInsets) {
		final MiStyle resolvedStyle = blockAttrs.getStyle();
		final MiBlockDefinition blockDefinition = getBlockDefinition();

		// Retrieve the anchoring strategy of the block from the definition OR directly from the style if defined
		MeAnchoringStrategy anchoringStrategy;
		if(resolvedStyle.getAnchoringStrategy().isDefined()) {
			anchoringStrategy = resolvedStyle.getAnchoringStrategy().get();
		} else {
			anchoringStrategy = blockDefinition.getAnchoringStrategy();
		}

		int extraLeftInset = formElementInsets.getLeft();
		int extraRightInset = formElementInsets.getRight();
		// Only the top of adjustedInsets is used; its other sides do not affect the block.
		int extraTopInset = formElementInsets.getTop() + adjustedInsets.getTop();
		int extraBottomInset = formElementInsets.getBottom();

		// Only first block in a formElement is counted
		if(!isFirstBlock()) {
			extraLeftInset = 0;
		}
		// Only last block in a formElement is counted
		if(!isLastBlock()) {
			extraRightInset = 0;
		}

		int effectiveParentLeftInset = formElementEffectiveInsets.getLeft();
		int effectiveParentRightInset = formElementEffectiveInsets.getRight();
		int effectiveParentTopInset = formElementEffectiveInsets.getTop();
		int effectiveParentBottomInset = formElementEffectiveInsets.getBottom();

		// Only first block in a formElement is counted
		if(!isFirstBlock()) {
			effectiveParentLeftInset = 0;
		}
		// Only last block in a formElement is counted
		if(!isLastBlock()) {
			effectiveParentRightInset = 0;
		}

		// Built in two steps: first the raw plus form element insets, then the effective parent
		// insets on top. The second result is the one that widens the sizes and is stored in the
		// layout.
		final MiInsets blockInsets = blockInsetsRaw.add(extraLeftInset, extraRightInset, extraTopInset, extraBottomInset);
		final MiInsets blockEffectiveInsets = blockInsets.add(effectiveParentLeftInset, effectiveParentRightInset, effectiveParentTopInset, effectiveParentBottomInset);

		final McBlockSizes widthsWithoutInsets = calculateBlockWidthsWithoutInsets(resolvedStyle.getNamedSizeHint());
		// Both width and height include the full effective insets; only maxWidthWithoutInsets
		// below excludes them.
		final McBlockSizes width = widthsWithoutInsets.add(blockEffectiveInsets.getTotalHorizontal());
		final MiSizes height = calculateHeightWithoutInsets().expand(blockEffectiveInsets.getTotalVertical());
		if(logger.isDebugEnabled()) {
			logger.debug("Height with insets: {}", height);
		}
		if(logger.isDebugEnabled()) {
			logger.debug("Effective insets of {}: {}", getClass().getSimpleName(), blockEffectiveInsets);
		}

		// The layout records formElementEffectiveInsets as its form element insets, and the
		// subclass maximum width, cast to int, as the width without insets.
		final MiBlockLayout layoutProperties = new McBlockLayout(blockDefinition.getBlockType(), blockDefinition.getStartTabStop(), blockDefinition.getEndTabStop(), width, height,
				formElementEffectiveInsets, blockEffectiveInsets, (int)widthsWithoutInsets.getMaxWidth(), anchoringStrategy);
		blockLayout = McOpt.opt(layoutProperties);
	}

	/**
	 * True if any block definition of this block's type matches McBlocks.atStart. Each call scans
	 * the definition list again.
	 */
	private boolean isFirstBlock() {
		return McRichIterable.wrap(getFormElementDefinition().getBlockDefinitions()).filter(McBlocks.hasBlockType(getBlockType())).exists(McBlocks.atStart());
	}

	/**
	 * Same scan as isFirstBlock, using McBlocks.atEnd.
	 */
	private boolean isLastBlock() {
		return McRichIterable.wrap(getFormElementDefinition().getBlockDefinitions()).filter(McBlocks.hasBlockType(getBlockType())).exists(McBlocks.atEnd());
	}

	@Override
	public MiOpt<MiBlockLayout> getBlockLayout() {
		return blockLayout;
	}

	/**
	 * Chooses a width in characters in this order: the direct size hint, the style's named size
	 * hint, the element and block rules, then the field's own properties. The field then converts
	 * each count to pixels. ZipCity blocks bypass all of this.
	 */
	protected McBlockSizes calculateFieldBlockWidthsWithoutInsets(final MiDataType type, final MiOpt<MeSizeHint> directSize, final MiOpt<MeSizeHint> sizeHintFromResolvedStyle) {
		final MiPaneFieldState field = paneField.get();

		// ZipCity: special handling of width and units
		if(isZipCityField(elementAttrs.getType(), blockAttrs.getBlockType())) {
			return calculateZipCityFieldWidth(directSize, sizeHintFromResolvedStyle, blockAttrs.getBlockType());
		}

		// Width is set directly on block element
		MiSizes numberOfCharacters;
		if(directSize.isDefined()) {
			numberOfCharacters = McMdmlConfigurator.getInstance().getSizeHintSize(directSize.get());
		}
		// Width is set from named sizeHint in style
		else if(sizeHintFromResolvedStyle.isDefined()) {
			numberOfCharacters = McMdmlConfigurator.getInstance().getSizeHintSize(sizeHintFromResolvedStyle.get());
		}
		// Width is defined by element and/or block, otherwise by the field properties
		else {
			final MiOpt<MiSizes> pNumberOfCharacters = calculateFieldWidthFromElementAndBlock(elementAttrs.getType(), blockAttrs.getBlockType());
			if(pNumberOfCharacters.isDefined()) {
				numberOfCharacters = pNumberOfCharacters.get();
			} else {
				numberOfCharacters = calculateFieldWidthFromFieldProperties(field);
			}
		}

		// Convert from number of characters to pixels:
		if(elementAttrs.getType() == MeFormElements.CUSTOM_WIDGET_ELEMENT) {
			// If no size hint: uses requested width of the custom component
			if(!sizeHintFromResolvedStyle.isDefined() && !directSize.isDefined()) {
				final int fixedWidth = field.getWidth(0);
				return new McBlockSizes(fixedWidth, fixedWidth, fixedWidth);
			}
			return new McBlockSizes(field.getWidth(numberOfCharacters.getPreferred()), field.getWidth(numberOfCharacters.getPreferred()),
					field.getWidth(numberOfCharacters.getPreferred()));
		}
		// All other fields keep separate min, preferred and max widths, each converted from its
		// own character count.
		return new McBlockSizes(field.getWidth(numberOfCharacters.getMin()), field.getWidth(numberOfCharacters.getPreferred()), field.getWidth(numberOfCharacters.getMax()));
	}

	/**
	 * Block types that get ZipCity handling; membership alone is not enough, as the element must
	 * also be ZIPCITY.
	 */
	final private static MiSet<MeBlock> ZIPCITY_BLOCKS = McTypeSafe.convertSet(EnumSet.of(MeBlock.CITY, MeBlock.ZIP));

	private boolean isZipCityField(final MeFormElements type, final MeBlock blockType) {
		if(type == MeFormElements.ZIPCITY) {
			if(ZIPCITY_BLOCKS.containsTS(blockType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks run in order and the first match wins. For BOOLEAN or FULL_BOOLEAN, blocks other than
	 * FIELD fall through to none. The caller then sizes them from field properties.
	 */
	private MiOpt<MiSizes> calculateFieldWidthFromElementAndBlock(final MeFormElements elementType, final MeBlock blockType) {
		if(elementType == MeFormElements.INTERVAL || elementType == MeFormElements.SLIM_FIELD) {
			return McOpt.opt(McMdmlConfigurator.getInstance().getIntervalFieldSize());
		} else if(elementType.isPeriodYearVariant()) {
			return calculatePeriodYearFieldWidth(blockType);
		} else if(elementType.isReferenceVariant() && blockType == MeBlock.FIELD1) {
			return McOpt.opt(McMdmlConfigurator.getInstance().getKeyFieldSize());
		} else if(blockType == MeBlock.FIELD && blockAttrs.getWidgetType().isDefined() && isCalendar(blockAttrs)) {
			return McOpt.opt(McMdmlConfigurator.getInstance().getCalendarFieldSize());
		} else if(elementType == MeFormElements.BOOLEAN || elementType == MeFormElements.FULL_BOOLEAN) {
			if(blockType == MeBlock.FIELD) {
				return McOpt.opt(McMdmlConfigurator.getInstance().getCheckBoxSize());
			}
		}

		return McOpt.none();
	}

	private boolean isCalendar(final MiBlockAttributes blockAttributes) {
		final MeGuiWidgetType widgetType = blockAttributes.getWidgetType().get();
		if(widgetType == MeGuiWidgetType.CALENDAR_WITH_INPUT_FIELD || widgetType == MeGuiWidgetType.CALENDAR_WITHOUT_INPUT_FIELD) {
			return true;
		}

		return false;
	}

	/**
	 * Period block variants use the period size; every other block of a period/year element uses
	 * the year size.
	 */
	private MiOpt<MiSizes> calculatePeriodYearFieldWidth(final MeBlock blockType) {
		if(blockType.isPeriodVariant()) {
			return McOpt.opt(McMdmlConfigurator.getInstance().getPeriodFieldSize());
		}
		return McOpt.opt(McMdmlConfigurator.getInstance().getYearFieldSize());
	}

	/**
	 * The ZIP block gets a fixed width from the configured zip code size. The CITY block takes the
	 * standard text field width minus the zip width and the gap between them (zip right inset plus
	 * city left inset), clamped to the tiny hint's minimum. This keeps zip, gap and city together
	 * at the width of a normal text field. Example: preferred 200 px, zip 60, gap 8 gives 132. A
	 * minimum of 90 gives 22, which is raised to the tiny minimum, for example 40.
	 */
	private McBlockSizes calculateZipCityFieldWidth(final MiOpt<MeSizeHint> directSize, final MiOpt<MeSizeHint> sizeHintFromResolvedStyle, final MeBlock blockType) {
		final MiPaneFieldState field = paneField.get();
		final int zipCodeFieldSizeInPixels = field.getWidth(McMdmlConfigurator.getInstance().getZipCodeFieldSize());
		if(blockType == MeBlock.ZIP) {
			return new McBlockSizes(zipCodeFieldSizeInPixels, zipCodeFieldSizeInPixels, zipCodeFieldSizeInPixels);
		}
		MiSizes numberOfCharactersOfStandardTextField;
		if(directSize.isDefined()) {
			numberOfCharactersOfStandardTextField = McMdmlConfigurator.getInstance().getSizeHintSize(directSize.get());
		} else if(sizeHintFromResolvedStyle.isDefined()) {
			numberOfCharactersOfStandardTextField = McMdmlConfigurator.getInstance().getSizeHintSize(sizeHintFromResolvedStyle.get());
		} else {
			numberOfCharactersOfStandardTextField = McMdmlConfigurator.getInstance().getTypeDependentSize(MeType.STRING);
		}
		final McBlockSizes standardTextFieldSizes = new McBlockSizes(field.getWidth(numberOfCharactersOfStandardTextField.getMin()), field.getWidth(numberOfCharactersOfStandardTextField
				.getPreferred()), field.getWidth(numberOfCharactersOfStandardTextField.getMax()));
		final MiInsets zipInsets = McMdmlConfigurator.getInstance().getBlockInsetsProperty(MeFormElements.ZIPCITY, MeBlock.ZIP);
		final MiInsets cityInsets = McMdmlConfigurator.getInstance().getBlockInsetsProperty(MeFormElements.ZIPCITY, MeBlock.CITY);
		final int intraSpace = zipInsets.getRight() + cityInsets.getLeft();
		final int minimumCitySize = field.getWidth(McMdmlConfigurator.getInstance().getSizeHintSize(MeSizeHint.TINY).getMin());
		return new McBlockSizes(
				Math.max(standardTextFieldSizes.getMinWidth() - intraSpace - zipCodeFieldSizeInPixels, minimumCitySize),
				Math.max(standardTextFieldSizes.getPrefWidth() - intraSpace - zipCodeFieldSizeInPixels, minimumCitySize),
				Math.max(standardTextFieldSizes.getMaxWidth() - intraSpace - zipCodeFieldSizeInPixels, minimumCitySize));
	}

	/**
	 * Key content uses the key field size unless the field is a popup; then multiline text;
	 * otherwise the size configured for the field's data type.
	 */
	private MiSizes calculateFieldWidthFromFieldProperties(final MiPaneFieldState field) {
		if(field.hasKeyContent() && !field.getType().isType(MeType.POPUP)) {
			return McMdmlConfigurator.getInstance().getKeyFieldSize();
		} else if(field.isMultiline()) {
			return McMdmlConfigurator.getInstance().getMultilineTextFieldSize();
		} else {
			// Default: size depends on the type of the field
			return McMdmlConfigurator.getInstance().getTypeDependentSize(field.getType().getType());
		}
	}

	protected abstract McBlockSizes calculateBlockWidthsWithoutInsets(final MiOpt<MeSizeHint> sizeHint);

	/**
	 * buildBlock ignores the returned block and returns this instance.
	 */
	protected abstract MiBlock updateBlock(MiPaneStateZalralix.MiFieldBuilder paneState, MiEvaluationContext env);

	@Override
	public MiBlock buildBlock(final MiPaneStateZalralix.MiFieldBuilder paneState, final MiEvaluationContext env) {
		updateBlock(paneState, env);
		return this;
	}

	@Override
	public MiSizes calculateHeightWithoutInsets() {
		for(final MiPaneFieldState field : getField()) {
			final int height = field.getPreferredHeight();
			return McSizes.create(height, height, height);
		}
		return McSizes.zero();
	}

	@Override
	public void replaceStyleNode(final McMdmlStyleNode newStyleNode) {
		blockAttrs = blockAttrs.applyStyleNode(newStyleNode);
	}

	MiMdmlStyleNode getStyleNode() {
		return blockAttrs.getMdmlStyleNode();
	}

	@Override
	public MiStyle getStyle() {
		return blockAttrs.getStyle();
	}

	@Override
	public MiOpt<MiFieldState4Pane.MiCellProperties> getCellProperties() {
		return blockAttrs.getCellProperties();
	}

	@Override
	public MiStyle resolveStyle(final MiEvaluationContext env) {
		// Binds functions for this block's field and field name into the context, so the style's
		// expressions can refer to the field while being resolved.
		final MiEvaluationContext contextWithFieldFunctions = env.bindFunctions(McFieldFunctionsUtil.fieldFunctions(getField(), blockAttrs.getFieldName()));
		return blockAttrs.resolveStyle(contextWithFieldFunctions);
	}

	@Override
	public MiFieldState4Pane.MiCellProperties resolveCellProperties(final MiComplexWidgetStyle complexWidgetStyle, final MiEvaluationContext env) {
		final MiEvaluationContext contextWithFieldFunctions = env.bindFunctions(McFieldFunctionsUtil.fieldFunctions(getField(), blockAttrs.getFieldName()));
		return blockAttrs.resolveCellProperties(complexWidgetStyle, contextWithFieldFunctions);
	}

	@Override
	public MiPair<MiOpt<Boolean>, MiOpt<Boolean>> resolveMandatoryness(final MiEvaluationContext env) {
		// Unlike style and cell properties, mandatoryness is resolved against the given context
		// without the field functions bound.
		return blockAttrs.resolveMandatoryness(env);
	}

	@Override
	public MiOpt<MiPaneFieldState> getField() {
		return paneField;
	}

	@Override
	public MiOpt<MiPaneFieldState> getLabel() {
		return paneLabel;
	}

	/**
	 * Binding a non-label field also rewrites the attributes with the field's data type and
	 * multiline flag, so width rules that read the attributes see the actual field type.
	 */
	public void setField(final MiPaneFieldState field) {
		paneField = McOpt.opt(field);
		// Correct the type of the field if it can be deduced from the pane.state.field.
		if(paneField.isDefined() && !blockAttrs.isLabel()) {
			final MiPaneFieldState paneFieldState = paneField.get();
			final MeType fieldType = paneFieldState.getType().getType();
			blockAttrs = blockAttrs.applyFieldType(fieldType, paneFieldState.isMultiline());
		}
	}

	public void setLabel(final MiPaneFieldState label) {
		paneLabel = McOpt.opt(label);
	}

	/**
	 * Asserts the key is defined before applying it, so an undefined name cannot replace an
	 * existing one.
	 */
	protected void setFieldName(final MiKey fieldName) {
		McAssert.assertTrue(fieldName.isDefined(), "Cannot apply an undefined fieldname");
		blockAttrs = blockAttrs.applyFieldname(fieldName);
	}

	/**
	 * Asserts the title expression is not none before it replaces the attributes.
	 */
	public void setTitleExpression(final MiTitleExpression titleExpression) {
		McAssert.assertFalse(titleExpression.isNone(), "Cannot apply an undefined title");
		blockAttrs = blockAttrs.applyTitleExpression(titleExpression);
	}

	@Override
	public MiInsets getRawInsets() {
		return blockInsetsRaw;
	}

}
