/*
 * Turns parsed MDML element descriptions into immutable-looking per-block attribute objects that
 * say how each block of a layout element is named, titled, sized, styled, and when it is
 * mandatory, closed, disabled or static. Each static factory takes one element kind plus the block
 * being built, fills a private builder, and calls build(), which runs the private constructor. The
 * constructor folds any constant boolean expression into a precomputed flag, so later resolution
 * only evaluates expressions that depend on the evaluation context. The instance keeps two mutable
 * caches, the last resolved style and the last resolved cell properties, which the resolve methods
 * overwrite on each call. The apply methods never change an instance; they copy it through the
 * builder and return a new one, or this when nothing changes.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.blocks;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.type.MiDataType.MeType;
import com.zalralix.api.dialog.McLayoutName;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.api.parsers.mdml.McMdmlParserUtility;
import com.zalralix.api.parsers.mdml.ast.MiLink;
import com.zalralix.api.parsers.mdml.ast.util.MiExpressionAttribute;
import com.zalralix.api.parsers.mdml.grid.MiMdmlGridRow;
import com.zalralix.api.view.McLayoutView;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.field.state.MiFieldState4Pane.MiCellProperties;
import com.zalralix.client.pane.state.local.McCellProperties;
import com.zalralix.client.pane.state.local.McFieldFunctionsUtil;
import com.zalralix.client.pane.state.local.mdml.structure.elements.McCustomWidgetElement;
import com.zalralix.client.pane.state.local.mdml.structure.elements.MiElementAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.configuration.McMdmlConfigurator;
import com.zalralix.client.pane.state.local.mdml.structure.elements.configuration.MiMdmlConfiguration;
import com.zalralix.client.pane.state.local.mdml.structure.util.McAttributeUtils;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.client.pane.state.local.mdml.style.MiMdmlStyleNode;
import com.zalralix.client.pane.state.local.mdml.style.MiMdmlStyleNode.MeContext;
import com.zalralix.client.pane.state.local.mdml.type.McMdmlTypeConversion;
import com.zalralix.client.pane.state.local.mdml.type.MeMdmlTypeFormat;
import com.zalralix.client.pane.state.local.mdml.type.MeMdmlTypeOpen;
import com.zalralix.client.pane.state.local.mdml.type.MeMdmlTypeUnitPosition;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.McExpressionParser;
import com.zalralix.expression.McParserException;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.analysis.McExpressionAnalyzer;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.attributes.MeSelectionPeriod;
import com.zalralix.ui.attributes.MeSizeHint;
import com.zalralix.ui.style.McComplexWidgetStyle;
import com.zalralix.ui.style.MiComplexWidgetStyle;
import com.zalralix.ui.style.MiStyle;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiBoolOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.collections.MiFunction;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.tuples.McPair;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MeGuiWidgetType;

import jaxb.mdml.structure.XBaseTableField;
import jaxb.mdml.structure.XBooleanBase;
import jaxb.mdml.structure.XBooleanGroup;
import jaxb.mdml.structure.XCalendar;
import jaxb.mdml.structure.XCombo;
import jaxb.mdml.structure.XComboInterval;
import jaxb.mdml.structure.XCustomElement;
import jaxb.mdml.structure.XDataSource;
import jaxb.mdml.structure.XDescription;
import jaxb.mdml.structure.XDetachedCombo;
import jaxb.mdml.structure.XDetachedElement;
import jaxb.mdml.structure.XDetachedField;
import jaxb.mdml.structure.XDetachedLabel;
import jaxb.mdml.structure.XDetachedPeriodYear;
import jaxb.mdml.structure.XDetachedZipCity;
import jaxb.mdml.structure.XFixedElement;
import jaxb.mdml.structure.XFormField;
import jaxb.mdml.structure.XFullName;
import jaxb.mdml.structure.XInterval;
import jaxb.mdml.structure.XLabel;
import jaxb.mdml.structure.XNameBlockInput;
import jaxb.mdml.structure.XPair;
import jaxb.mdml.structure.XPairHeader;
import jaxb.mdml.structure.XPeriodYear;
import jaxb.mdml.structure.XPeriodYearInterval;
import jaxb.mdml.structure.XPeriodYearRange;
import jaxb.mdml.structure.XRange;
import jaxb.mdml.structure.XReference;
import jaxb.mdml.structure.XTableUnitField;
import jaxb.mdml.structure.XUnitField;
import jaxb.mdml.structure.XUnitFieldInterval;
import jaxb.mdml.structure.XWidgetUse;
import jaxb.mdml.structure.XZipCity;
import jaxb.mdml.structure.XeIconPositionType;
import jaxb.mdml.structure.XeSelectionPeriod;
import jaxb.mdml.structure.XeSizeType;
import jaxb.mdml.structure.XeSuggestionsType;
import jaxb.mdml.structure.XeUnitPositionType;

/**
 * Holds one block's attributes. All fields except the precomputed static flags and the two
 * lastResolved caches are fixed at construction; those caches change whenever a resolve method
 * runs.
 */
public final class McBlockAttributes implements MiBlockAttributes {

	/**
	 * Shared optional booleans used for framedWhenClosed and for the fixed closed and mandatory
	 * values in resolveClosedCellProperties.
	 */
	private final static MiOpt<Boolean> FALSE = MiBoolOpt.FALSE;
	private final static MiOpt<Boolean> TRUE = MiBoolOpt.TRUE;
	/**
	 * Parsed once at class initialisation with error handling on, so a parse failure here would
	 * stop the class from loading; most factories pass these as the fixed "never" and "always"
	 * expressions.
	 */
	private static final MiOpt<MiExpression<McBooleanDataValue>> FALSE_EXPR = parseBooleanExpression("false", McBooleanDataValue.FALSE);
	private static final MiOpt<MiExpression<McBooleanDataValue>> TRUE_EXPR = parseBooleanExpression("true", McBooleanDataValue.TRUE);

	private final MiKey name;
	private final MiKey fieldName;
	private final MiTitleExpression titleExpression;
	private final MiTitleExpression shadowTitleExpression;
	/**
	 * Mandatory and closed rules are kept separately for create and update, so a field can, for
	 * example, be open while a record is created and closed once it exists.
	 */
	private final MiOpt<MiExpression<McBooleanDataValue>> isMandatoryCreate;
	private final MiOpt<MiExpression<McBooleanDataValue>> isMandatoryUpdate;
	private final MiOpt<MiExpression<McBooleanDataValue>> isClosedCreate;
	private final MiOpt<MiExpression<McBooleanDataValue>> isClosedUpdate;
	/**
	 * Tri-state results of the constructor's constant folding: none means the expression is absent
	 * or depends on the evaluation context, a value means it was constant and was compared with
	 * TRUE.
	 */
	private MiOpt<Boolean> staticMandatoryCreate = McOpt.none();
	private MiOpt<Boolean> staticMandatoryUpdate = McOpt.none();
	private MiOpt<Boolean> staticClosedCreate = McOpt.none();
	private MiOpt<Boolean> staticClosedUpdate = McOpt.none();
	private MiOpt<Boolean> staticDisabled = McOpt.none();

	/**
	 * Optional frame rule for a closed block; when it is none, callers can fall back to
	 * resolveDefaultFramedFunction.
	 */
	private final MiOpt<Boolean> isFramedWhenClosed;
	private final MiOpt<MiExpressionAttribute<McBooleanDataValue>> disabledExpression;
	private final MiOpt<MiExpressionAttribute<McBooleanDataValue>> staticExpression;
	private final MiOpt<Boolean> isLinkDefined;
	private final MiOpt<MeGuiWidgetType> widgetType;
	/**
	 * The style node plus the context chosen for this block; resolveStyle asks the node for the
	 * style that fits this context.
	 */
	private final MiMdmlStyleNode myStyleNode;
	private final MiMdmlStyleNode.MeContext styleContext;
	/**
	 * Null-free cache of the last result of resolveStyle; getStyle turns an empty cache into null.
	 */
	private MiOpt<MiStyle> lastResolvedStyle = McOpt.none();
	/**
	 * Cache of the last result of resolveCellProperties; resolveMandatoryness rewrites only its
	 * mandatory part.
	 */
	private MiOpt<MiCellProperties> lastResolvedCellProperties = McOpt.none();
	private final MiOpt<MeSizeHint> sizeVal;
	private final MeBlock blockType;
	private final boolean defined;
	private final boolean isLabel;
	private final boolean isDerivedField;
	private final MiLayoutName searchLayout;
	private final MiLayoutView searchView;
	private final MiKey searchOption;
	private final MiOpt<MeSuggestionsType> suggestions;
	private final MiKey icon;
	private final MiElementAttributes elementAttrs;
	/**
	 * Maps a "never open" flag to a default frame setting; normal fields get the
	 * configuration-backed default and grid fields the grid variant.
	 */
	private final MiFunction<Boolean, Boolean> resolveDefaultFramedFunction;
	/**
	 * Dimensions of a custom widget; resolveStyle resolves each one before the block's own style.
	 */
	private final MiList<MiStyledDimension> dimensions;
	private final MiOpt<MeGuiValueType> guiType;
	private final MiList<MiKey> preTriggers;
	private final MiList<MiKey> postTriggers;
	private final MiDataSourceDefinition dataSourceDefinition;
	/**
	 * Calendar-only options; every other factory leaves the input field rule at none and sets
	 * auto-select to FALSE_EXPR.
	 */
	private final MiOpt<MiExpression<McBooleanDataValue>> hasInputField;
	private final MiOpt<MiExpression<McBooleanDataValue>> isAutoSelectEnabled;
	private final MiOpt<MeSelectionPeriod> selectionPeriod;

	/**
	 * Only McBuilder.build() calls this, so every instance passes through the builder defaults;
	 * the body copies all values and then precomputes the static flags.
	 */
	private McBlockAttributes(final MiKey name,
		final MiKey fieldName, final MiTitleExpression title, final MiTitleExpression shadowTitleExpression, final MiOpt<MiExpression<McBooleanDataValue>> isMandatoryCreate,
		final MiOpt<MiExpression<McBooleanDataValue>> isMandatoryUpdate, final MiOpt<MiExpression<McBooleanDataValue>> isClosedCreate, final MiOpt<MiExpression<McBooleanDataValue>> isClosedUpdate,
		final MiOpt<MiExpression<McBooleanDataValue>> isAutoSelectEnabled, final MiOpt<MeSelectionPeriod> selectionPeriod, final MiOpt<Boolean> isFramedWhenClosed,
		final MiOpt<MiExpressionAttribute<McBooleanDataValue>> disabledExpression, final MiOpt<MiExpressionAttribute<McBooleanDataValue>> staticExpression,
		final MiOpt<Boolean> isLinkDefined, final MiOpt<MeGuiWidgetType> widgetType, final MiMdmlStyleNode p_myStyleNode, final MeContext styleContext,
		final MiOpt<MeSizeHint> sizeVal, final MeBlock blockType, final boolean defined, final boolean isLabel, final boolean isDerivedField,
		final MiLayoutName searchLayout, final MiLayoutView searchView, final MiKey searchOption, final MiOpt<MeSuggestionsType> suggestions, final MiKey icon,
		final MiElementAttributes elementAttrs, final MiFunction<Boolean, Boolean> resolveDefaultFramedFunction, final MiList<MiStyledDimension> dimensions,
		final MiOpt<MeGuiValueType> guiType, final MiList<MiKey> preTriggers, final MiList<MiKey> postTriggers, final MiDataSourceDefinition dataSourceDefinition,
		final MiOpt<MiExpression<McBooleanDataValue>> hasInputField) {
		this.name = name;
		this.fieldName = fieldName;
		this.titleExpression = title;
		this.isMandatoryCreate = isMandatoryCreate;
		this.isMandatoryUpdate = isMandatoryUpdate;
		this.isClosedCreate = isClosedCreate;
		this.isClosedUpdate = isClosedUpdate;
		this.isAutoSelectEnabled = isAutoSelectEnabled;
		this.selectionPeriod = selectionPeriod;
		this.isFramedWhenClosed = isFramedWhenClosed;
		this.disabledExpression = disabledExpression;
		this.staticExpression = staticExpression;
		this.isLinkDefined = isLinkDefined;
		this.widgetType = widgetType;
		this.myStyleNode = p_myStyleNode;
		this.styleContext = styleContext;
		this.sizeVal = sizeVal;
		this.blockType = blockType;
		this.defined = defined;
		this.isLabel = isLabel;
		this.isDerivedField = isDerivedField;
		this.searchLayout = searchLayout;
		this.searchView = searchView;
		this.searchOption = searchOption;
		this.suggestions = suggestions;
		this.shadowTitleExpression = shadowTitleExpression;
		this.icon = icon;
		this.elementAttrs = elementAttrs;
		this.resolveDefaultFramedFunction = resolveDefaultFramedFunction;
		this.dimensions = dimensions;
		this.guiType = guiType;
		this.preTriggers = preTriggers;
		this.postTriggers = postTriggers;
		this.dataSourceDefinition = dataSourceDefinition;
		this.hasInputField = hasInputField;

		// Expressions that are constant are evaluated once here and kept as static values.
		if (isMandatoryCreate.isDefined()) {
			// Partial evaluation in the outermost context, with no field values bound, tells apart
			// constants such as "true" from expressions that read field data; only constants set a
			// static flag.
			final McExpressionAnalyzer<McBooleanDataValue> analyzer = new McExpressionAnalyzer<McBooleanDataValue>(isMandatoryCreate.get()).partiallyEvaluateWithoutErrorHandling(McEvaluationContext.outermostContext());
			if (analyzer.isConstant()) {
				// Stores whether the constant equals TRUE; for example, mandatory "true" yields
				// some(true) and "false" yields some(false), while a field-dependent expression
				// leaves none.
				this.staticMandatoryCreate = McOpt.opt(analyzer.isConstantValue(McBooleanDataValue.TRUE));
			}
		}
		if (isMandatoryUpdate.isDefined()) {
			final McExpressionAnalyzer<McBooleanDataValue> analyzer = new McExpressionAnalyzer<McBooleanDataValue>(isMandatoryUpdate.get()).partiallyEvaluateWithoutErrorHandling(McEvaluationContext.outermostContext());
			if (analyzer.isConstant()) {
				this.staticMandatoryUpdate = McOpt.opt(analyzer.isConstantValue(McBooleanDataValue.TRUE));
			}
		}
		if (isClosedCreate.isDefined()) {
			final McExpressionAnalyzer<McBooleanDataValue> analyzer = new McExpressionAnalyzer<McBooleanDataValue>(isClosedCreate.get()).partiallyEvaluateWithoutErrorHandling(McEvaluationContext.outermostContext());
			if (analyzer.isConstant()) {
				this.staticClosedCreate = McOpt.opt(analyzer.isConstantValue(McBooleanDataValue.TRUE));
			}
		}
		if (isClosedUpdate.isDefined()) {
			final McExpressionAnalyzer<McBooleanDataValue> analyzer = new McExpressionAnalyzer<McBooleanDataValue>(isClosedUpdate.get()).partiallyEvaluateWithoutErrorHandling(McEvaluationContext.outermostContext());
			if (analyzer.isConstant()) {
				this.staticClosedUpdate = McOpt.opt(analyzer.isConstantValue(McBooleanDataValue.TRUE));
			}
		}
		// Goes through the getter, which already returns the field assigned above; only the
		// disabled rule gets a static flag here, while the static rule is always evaluated in
		// isStatic.
		if (getDisabledExpression().isDefined()) {
			final McExpressionAnalyzer<McBooleanDataValue> analyzer = new McExpressionAnalyzer<McBooleanDataValue>(getDisabledExpression().get().getExpression()).partiallyEvaluateWithoutErrorHandling(McEvaluationContext.outermostContext());
			if (analyzer.isConstant()) {
				this.staticDisabled = McOpt.opt(analyzer.isConstantValue(McBooleanDataValue.TRUE));
			}
		}
	}

	/**
	 * Helper function used when icons placed in link label's
	 */
	private static MeGuiWidgetType findWidgetTypeFromIconPosition(final XeIconPositionType iconPosition)
	{
		// Maps an explicit icon position to a link label widget; any position other than PREFIX or
		// POSTFIX raises an error.
		switch (iconPosition) {
			case PREFIX:
				return MeGuiWidgetType.LINK_LABEL_PREFIX_ICON;
			case POSTFIX:
				return MeGuiWidgetType.LINK_LABEL_POSTFIX_ICON;
			default:
				throw McError.create("Unknown icon position type: " + iconPosition);
		}
	}

	/**
	 * Helper function used when icons placed in link label's
	 */
	private static MeGuiWidgetType findWidgetType(final MiLink specificLink, final MiLink baseLink) {
		// Here an icon counts as absent only when getIcon() is undefined on both links.
		if (specificLink.getIcon().isUndefined() && baseLink.getIcon().isUndefined()) {
			// Neither link has an icon, so the label is drawn without one, whatever position is
			// set.
			return MeGuiWidgetType.LINK_LABEL_NO_ICON;
		}
		// The specific alternative's position wins over the base link's, so an alternative can
		// move an icon it inherits from the base link.
		final MiOpt<XeIconPositionType> specificIconPosition = specificLink.getIconPosition();
		if (specificIconPosition.isDefined()) {
			return findWidgetTypeFromIconPosition(specificIconPosition.get());
		}

		final MiOpt<XeIconPositionType> baseIconPosition = baseLink.getIconPosition();
		if (baseIconPosition.isDefined()) {
			return findWidgetTypeFromIconPosition(baseIconPosition.get());
		}

		// An icon exists but no position is set on either link; the icon is then placed before the
		// text.
		return MeGuiWidgetType.LINK_LABEL_PREFIX_ICON;

	}

	private static MiOpt<MeGuiWidgetType> findWidgetType(final XTableUnitField xTableUnitField) {

		// A table unit field with neither a unit source nor a unit title has no unit part, so no
		// combo widget is chosen and the builder keeps its default of none.
		if (xTableUnitField.getUnitSource() == null && xTableUnitField.getUnitTitle() == null) {
			return McOpt.none();
		} else {
			return findWidgetType(xTableUnitField.getUnitPosition());
		}

	}

	/**
	 * Helper function used to get the correct widget type according to unit position for (secondary) unit fields
	 */
	private static MiOpt<MeGuiWidgetType> findWidgetType(final XeUnitPositionType xUnitPosition) {
		// The JAXB position is first converted to the MDML enum; for example, a CURRENCY position
		// selects COMBO_TEXT_FIELD_CURRENCY.
		final MeMdmlTypeUnitPosition unitPosition = McMdmlTypeConversion.findUnitPositionValue(xUnitPosition);
		switch (unitPosition) {
			case PREFIX:
				return McOpt.opt(MeGuiWidgetType.COMBO_TEXT_FIELD_PREFIX);
			case POSTFIX:
				return McOpt.opt(MeGuiWidgetType.COMBO_TEXT_FIELD_POSTFIX);
			case CURRENCY:
				return McOpt.opt(MeGuiWidgetType.COMBO_TEXT_FIELD_CURRENCY);
			default:
				throw McError.create("Unknown type unit position : " + unitPosition.name());
		}
	}

	/**
	 * Sets closedness, mandatoryness, pre-triggers and frame for a field block from the element's
	 * raw attribute strings, falling back to the element-level attributes where the block gives
	 * none.
	 */
	private static void initializeClosedMandatoryFramed(final MiBuilder builder,
		final MiElementAttributes elementAttrs,
		final String elementOpen, final String elementMandatory, final Boolean elementFrame,
		final String elementTrigger) {

		// The open string yields separate create and update closedness; when it yields none, the
		// element's defaults are used in the builder below.
		final MiOpt<MiExpression<McBooleanDataValue>> closednessCreate = MeMdmlTypeOpen.getClosedExpressionCreate(elementOpen);
		final MiOpt<MiExpression<McBooleanDataValue>> closednessUpdate = MeMdmlTypeOpen.getClosedExpressionUpdate(elementOpen);
		final MiOpt<MiExpression<McBooleanDataValue>> defaultClosednessCreate = elementAttrs.isClosedCreate();
		final MiOpt<MiExpression<McBooleanDataValue>> defaultClosednessUpdate = elementAttrs.isClosedUpdate();
		// An empty or null mandatory string gives none here, with no element-level fallback,
		// unlike the detached combo factory; an invalid string raises an error.
		final MiOpt<MiExpression<McBooleanDataValue>> mandatory = parseBooleanExpression(elementMandatory, McBooleanDataValue.FALSE);

		// The same mandatory expression is used for both create and update, and a null trigger
		// string is passed straight to the sequence id parser.
		builder
			.closedCreate(closednessCreate.isDefined() ? closednessCreate : defaultClosednessCreate)
			.closedUpdate(closednessUpdate.isDefined() ? closednessUpdate : defaultClosednessUpdate)
			.mandatoryCreate(mandatory)
			.mandatoryUpdate(mandatory)
			.preTriggers(McMdmlParserUtility.parseSequenceIdList(elementTrigger))
			.framedWhenClosed(McAttributeUtils.resolveBooleanObjOpt(elementAttrs.isFrame(), elementFrame));
	}

	/**
	 * Variant for blocks that carry their own size: the block size is resolved against the
	 * element's size hint.
	 */
	private static void initializeCommonFieldAttributes(final MiBuilder builder,
		final MiElementAttributes elementAttrs,
		final String elementOpen, final String elementMandatory, final Boolean elementFrame,
		final XeSizeType elementSize,
		final String elementTrigger) {

		initializeClosedMandatoryFramed(builder, elementAttrs, elementOpen, elementMandatory, elementFrame, elementTrigger);

		builder
			.sizeVal(McAttributeUtils.resolveSizeOpt(elementSize, elementAttrs.getSize()));
	}

	/**
	 * Variant for blocks with no size of their own, such as zip and city; the element's size hint
	 * is used unchanged.
	 */
	private static void initializeCommonFieldAttributes(final MiBuilder builder,
		final MiElementAttributes elementAttrs,
		final String elementOpen, final String elementMandatory, final Boolean elementFrame,
		final String elementTrigger) {

		initializeClosedMandatoryFramed(builder, elementAttrs, elementOpen, elementMandatory, elementFrame, elementTrigger);

		builder
			.sizeVal(elementAttrs.getSize());
	}

	/**
	 * Reads open, mandatory, frame and size from a fixed element, used by form fields and
	 * calendars.
	 */
	private static void initializeCommonFieldAttributes(final MiBuilder builder, final XFixedElement fixedElement, final MiElementAttributes elementAttrs, final String elementTrigger) {
		initializeCommonFieldAttributes(builder, elementAttrs, fixedElement.getOpen(), fixedElement.getMandatory(), fixedElement.isFrame(), fixedElement.getSize(), elementTrigger);
	}

	// table fields do not have trigger nor framedWhenClosed
	private static void initializeCommonFieldAttributes(final MiBuilder builder, final XBaseTableField fixedElement, final MiElementAttributes elementAttrs) {
		// Passes false as the frame flag and no trigger string, so table fields get no
		// pre-triggers.
		initializeCommonFieldAttributes(builder, elementAttrs, fixedElement.getOpen(), fixedElement.getMandatory(), false, fixedElement.getSize(), null);
	}

	private static void initializeCommonLabelAttributes(final MiBuilder builder) {
		// Label blocks are never mandatory and never closed, are not framed, and are marked
		// derived because they show no field value.
		builder.mandatoryCreate(FALSE_EXPR).mandatoryUpdate(FALSE_EXPR).closedCreate(FALSE_EXPR).closedUpdate(FALSE_EXPR).framedWhenClosed(FALSE).derived(true);
	}

	/**
	 * Builds a form field block; label blocks get a title and are defined only for NORMAL or SLIM
	 * format, while field blocks take open, mandatory, frame and size from the element and bind
	 * the source field.
	 */
	public static MiBlockAttributes create(final XFormField xFormField, final MeBlock blockType, final MiElementAttributes elementAttrs, final MiMdmlStyleNode styleNode) {
		@SuppressWarnings("deprecation")
		final MiBlockAttributes.MiBuilder builder = new McBuilder(blockType, elementAttrs, styleNode);

		// Search settings, suggestions and shadow title are set for every block, including labels,
		// before the branch below.
		builder
			.autoSelectEnabled(FALSE_EXPR)
			.searchLayout(McLayoutName.create(xFormField.getSearchLayout()))
			.searchView(McLayoutView.createNoArgs(McKey.key(xFormField.getSearchView())))
			.searchOption(McKey.key(xFormField.getSearchOption()))
			.suggestions(resolveValuePickerMode(xFormField.getSuggestions()))
			.shadowTitleExpression(new McTitleExpression(xFormField.getShadowTitle()));

		if (blockType.isLabel()) {
			initializeCommonLabelAttributes(builder);
			// With any other format the label block is built but flagged as not defined.
			builder
				.defined(elementAttrs.getFormat() == MeMdmlTypeFormat.NORMAL || elementAttrs.getFormat() == MeMdmlTypeFormat.SLIM)
				.titleExpression(new McTitleExpression(xFormField.getTitle()));
		} else {
			// The form field goes through the fixed-element overload; the trigger argument is
			// null, so no pre-triggers are parsed.
			initializeCommonFieldAttributes(builder, xFormField, elementAttrs, null);
			builder
				.fieldName(McKey.key(xFormField.getSource()));
		}
		return builder.build();
	}

	/**
	 * Builds a table field block; table unit fields may also get a combo widget type chosen from
	 * their unit position.
	 */
	public static MiBlockAttributes create(final XBaseTableField xTableField, final MeBlock blockType, final MiElementAttributes elementAttrs, final MiMdmlStyleNode styleNode) {
		@SuppressWarnings("deprecation")
		final MiBlockAttributes.MiBuilder builder = new McBuilder(blockType, elementAttrs, styleNode);

		// The FALSE frame set here stays only for label blocks, because the field branch replaces
		// it when it resolves the frame through initializeCommonFieldAttributes.
		builder
			.autoSelectEnabled(FALSE_EXPR)
			.searchLayout(McLayoutName.create(xTableField.getSearchLayout()))
			.searchView(McLayoutView.createNoArgs(McKey.key(xTableField.getSearchView())))
			.searchOption(McKey.key(xTableField.getSearchOption()))
			.suggestions(resolveValuePickerMode(xTableField.getSuggestions()))
			.framedWhenClosed(FALSE);

		if (blockType.isLabel()) {
			initializeCommonLabelAttributes(builder);
			builder
				.defined(elementAttrs.getFormat() == MeMdmlTypeFormat.NORMAL || elementAttrs.getFormat() == MeMdmlTypeFormat.SLIM)
				.titleExpression(new McTitleExpression(xTableField.getTitle()));
		} else {
			initializeCommonFieldAttributes(builder, xTableField, elementAttrs);
			builder
				.fieldName(McKey.key(xTableField.getSource()));

			// Only table unit fields pick a widget type; when they have no unit source and no unit
			// title it stays none.
			if (xTableField instanceof XTableUnitField) {
				final XTableUnitField tableUnitField = (XTableUnitField) xTableField;
				builder.widgetType(findWidgetType(tableUnitField));
			}
		}
		return builder.build();
	}

	/**
	 * Builds a calendar block; field blocks get the calendar widget, the CALENDAR_FIELD style
	 * context and the calendar options.
	 */
	public static MiBlockAttributes create(final XCalendar xCalendar, final MeBlock blockType, final MiElementAttributes elementAttrs, final MiMdmlStyleNode styleNode) {
		final MiBlockAttributes.MiBuilder builder = new McBuilder(blockType, elementAttrs, styleNode);

		// Unlike form and table fields, a calendar label is defined only for NORMAL format.
		if (blockType.isLabel()) {
			initializeCommonLabelAttributes(builder);
			builder
				.autoSelectEnabled(FALSE_EXPR)
				.defined(elementAttrs.getFormat() == MeMdmlTypeFormat.NORMAL)
				.titleExpression(new McTitleExpression(xCalendar.getTitle()));
		} else {
			initializeCommonFieldAttributes(builder, xCalendar, elementAttrs, null);
			// A given input field expression uses TRUE as its parse default and auto-selection
			// uses FALSE; an empty string leaves either rule at none. The selection period must
			// not be null, since a switch on a null enum throws NullPointerException.
			builder
				.widgetType(McOpt.opt(MeGuiWidgetType.CALENDAR_WITH_INPUT_FIELD))
				.fieldName(McKey.key(xCalendar.getSource()))
				.styleContext(MiMdmlStyleNode.MeContext.CALENDAR_FIELD)
				.inputField(parseBooleanExpression(xCalendar.getInputField(), McBooleanDataValue.TRUE))
				.autoSelectEnabled(parseBooleanExpression(xCalendar.getAutoSelection(), McBooleanDataValue.FALSE))
				.selectionPeriod(resolveSelectionPeriod(xCalendar.getSelectionPeriod()));
		}
		return builder.build();
	}

	/**
	 * Maps the JAXB selection period one to one; the error after the switch is reached only for a
	 * constant the switch does not list.
	 */
	private static MiOpt<MeSelectionPeriod> resolveSelectionPeriod(final XeSelectionPeriod selectionPeriod) {
		switch (selectionPeriod) {
			case DAY:
				return McOpt.opt(MeSelectionPeriod.DAY);
			case SPLIT_WEEK:
				return McOpt.opt(MeSelectionPeriod.SPLIT_WEEK);
			case FULL_WEEK:
				return McOpt.opt(MeSelectionPeriod.FULL_WEEK);
		}
		throw McError.create("Illegal selection period: " + selectionPeriod);
	}

	/**
	 * Shorthand that always raises an error on an unparsable expression.
	 */
	private static MiOpt<MiExpression<McBooleanDataValue>> parseBooleanExpression(final String expression, final McBooleanDataValue defaultValue) {
		return parseBooleanExpression(expression, defaultValue, true);
	}

	/**
	 * Returns none for null or empty text; otherwise parses the text as a boolean expression whose
	 * evaluation falls back to defaultValue.
	 */
	private static MiOpt<MiExpression<McBooleanDataValue>> parseBooleanExpression(final String expression, final McBooleanDataValue defaultValue, boolean handleError) {
		if ((expression == null) || (expression.length() == 0)) {
			return McOpt.none();
		} else {
			final McExpressionParser<McBooleanDataValue> parser = McExpressionParser.parser(expression, McBooleanDataValue.class).defaultValue(defaultValue);
			try {
				return McOpt.opt(parser.parse());
			} catch (final McParserException e) {
				// With handleError the parse failure becomes an error naming the text; without it,
				// the bad text is treated like empty text and gives none.
				if (handleError) {
					throw McError.create("Invalid expression: " + expression, e);
				} else {
					return McOpt.none();
				}
			}

		}
	}

	/**
	 * <code>xDataSource</code> is an optional data source definition that may be added to the builder.
	 */
	@SuppressWarnings("deprecation")
	public static MiBlockAttributes
		create(final McCustomWidgetElement.MiCustomWidgetElement wrappedCustomElement, final MeBlock blockType, final MiElementAttributes elementAttrs,
			final McMdmlStyleNode styleNode, final MiOpt<XDataSource> xDataSource) {
		// A custom element without a source is treated as derived; its blocks are never mandatory,
		// always closed and never framed.
		final XCustomElement xCustomElement = wrappedCustomElement.get();
		final MiBlockAttributes.MiBuilder builder = new McBuilder(blockType, elementAttrs, styleNode);
		final String source = xCustomElement.getSource();
		final boolean isDerived = source == null;
		builder
			.derived(isDerived)
			.autoSelectEnabled(FALSE_EXPR)
			.framedWhenClosed(FALSE)
			.mandatoryCreate(FALSE_EXPR)
			.mandatoryUpdate(FALSE_EXPR)
			.closedCreate(TRUE_EXPR)
			.closedUpdate(TRUE_EXPR)
			.guiType(McAttributeUtils.resolveGuiType(xCustomElement.getType()));
		// Custom labels are defined only for NORMAL format.
		if (blockType.isLabel()) {
			builder
				.defined(elementAttrs.getFormat() == MeMdmlTypeFormat.NORMAL)
				.titleExpression(new McTitleExpression(xCustomElement.getTitle()));
		} else {
			// The field name comes from the element name rather than from the source attribute.
			final MiKey fieldName = elementAttrs.getName();
			final XWidgetUse widgetElement = xCustomElement.getWidgetElement();

			// Setup any display dimensions
			final MiList<MiStyledDimension> dimensions = McDimension.createFromWidgetSpec(widgetElement, styleNode);

			// The widget type is resolved from the widget element's source, and the size from the
			// custom element's size against the element size.
			builder
				.fieldName(fieldName)
				.sizeVal(McAttributeUtils.resolveSizeOpt(xCustomElement.getSize(), elementAttrs.getSize()))
				.widgetType(McOpt.opt(McAttributeUtils.resolveWidgetType(widgetElement.getSource())))
				.dimensions(dimensions);

			// Chart fields have their own style context so they can be styled separately
			builder.styleContext(MiMdmlStyleNode.MeContext.CHART_FIELD);

		}

		// The data source definition is attached to label and field blocks alike when one is
		// given; otherwise the builder keeps the undefined definition.
		if (xDataSource.isDefined()) {
			builder.dataSourceDefinition(new McDataSourceDefinition(xDataSource.get()));
		}

		return builder.build();
	}

	/**
	 * Builds a description block: derived, never mandatory, always closed, with the frame taken
	 * from the element attributes.
	 */
	public static MiBlockAttributes create(final XDescription xDescription, final MeBlock blockType, final MiElementAttributes elementAttrs, final MiMdmlStyleNode styleNode) {
		final MiBlockAttributes.MiBuilder builder = new McBuilder(blockType, elementAttrs, styleNode);

		builder
			.derived(true)
			.framedWhenClosed(elementAttrs.isFrame())
			.autoSelectEnabled(FALSE_EXPR)
			.mandatoryCreate(FALSE_EXPR)
			.mandatoryUpdate(FALSE_EXPR)
			.closedCreate(TRUE_EXPR)
			.closedUpdate(TRUE_EXPR);

		if (blockType.isLabel()) {
			builder
				.defined(elementAttrs.getFormat() == MeMdmlTypeFormat.NORMAL)
				.titleExpression(new McTitleExpression(xDescription.getTitle()));
		} else {
			// The field block is bound to the element name, not to a source field.
			builder
				.fieldName(elementAttrs.getName())
				.sizeVal(McAttributeUtils.resolveSizeOpt(xDescription.getSize(), elementAttrs.getSize()));
		}
		return builder.build();
	}

	/**
	 * Builds a link label block; for each of disabled, static and icon, a value on the specific
	 * alternative overrides the base link.
	 */
	public static MiBlockAttributes create(final MiLink baseLink,
		final MiLink specificAlternative,
		final MeBlock blockType, final MiElementAttributes elementAttrs, final MiMdmlStyleNode styleNode) {
		final MiBlockAttributes.MiBuilder builder = new McBuilder(blockType, elementAttrs, styleNode);

		builder
			.derived(true)
			.autoSelectEnabled(FALSE_EXPR)
			.framedWhenClosed(FALSE)
			.mandatoryCreate(FALSE_EXPR)
			.mandatoryUpdate(FALSE_EXPR)
			.closedCreate(TRUE_EXPR)
			.closedUpdate(TRUE_EXPR);

		// The label block takes the base link's title; titles on the alternative are not used.
		if (blockType.isLabel()) {
			builder
				.defined(elementAttrs.getFormat() == MeMdmlTypeFormat.NORMAL)
				.titleExpression(baseLink.getTitle());
		} else {
			// An alternative that sets neither disabled nor static inherits both rules from the
			// base link.
			final MiOpt<MiExpressionAttribute<McBooleanDataValue>> disabled = specificAlternative.getDisabled().isDefined() ? specificAlternative.getDisabled() : baseLink.getDisabled();
			final MiOpt<MiExpressionAttribute<McBooleanDataValue>> staticExpr = specificAlternative.getStatic().isDefined() ? specificAlternative.getStatic() : baseLink.getStatic();
			// Here absence is tested with isDefined(), as in findWidgetType.
			final MiKey icon = specificAlternative.getIcon().isDefined() ? specificAlternative.getIcon() : baseLink.getIcon();

			// Size is resolved over three levels: alternative, then base link, then element.
			// Pre-triggers always come from the base link.
			builder
				.fieldName(elementAttrs.getName())
				.styleContext(MiMdmlStyleNode.MeContext.LINK_LABEL)
				.sizeVal(McAttributeUtils.resolveSizeOpt(specificAlternative.getSize(), baseLink.getSize(), elementAttrs.getSize()))
				.widgetType(McOpt.opt(findWidgetType(specificAlternative, baseLink)))
				.icon(icon)
				.linkDefined(TRUE)
				.disabledExpression(disabled)
				.staticExpression(staticExpr)
				.preTriggers(baseLink.getPreTrigger());
		}

		return builder.build();
	}

	public static MiBlockAttributes create(final XLabel xLabel, final MeBlock blockType, final MiElementAttributes elementAttrs, final MiMdmlStyleNode styleNode) {
		final MiBlockAttributes.MiBuilder builder = new McBuilder(blockType, elementAttrs, styleNode);

		// XLabel has no field part; every block built here uses label attributes, and the
		// builder's label flag still comes from the block type.
		initializeCommonLabelAttributes(builder);
		builder
			.autoSelectEnabled(FALSE_EXPR)
			.titleExpression(new McTitleExpression(xLabel.getTitle()));

		return builder.build();
	}

	public static MiBlockAttributes create(final XFullName xFullName, final MeBlock blockType, final MiElementAttributes elementAttrs, final MiMdmlStyleNode styleNode) {
		final MiBlockAttributes.MiBuilder builder = new McBuilder(blockType, elementAttrs, styleNode);

		builder.autoSelectEnabled(FALSE_EXPR);

		if (blockType.isLabel()) {
			initializeCommonLabelAttributes(builder);
			builder
				.defined(elementAttrs.getFormat() == MeMdmlTypeFormat.NORMAL)
				.titleExpression(new McTitleExpression(xFullName.getTitle()));
		} else {
			// A full name element only provides label blocks through this factory; any other block
			// raises an error.
			throw McError.create("Block " + blockType + "is not allowed");
		}
		return builder.build();
	}

	/**
	 * Builds a pair header block; every block is forced into a label, and the block type only
	 * picks which title is shown.
	 */
	public static MiBlockAttributes create(final XPairHeader xPairHeader, final MeBlock blockType, final MiElementAttributes elementAttrs, final MiMdmlStyleNode styleNode) {
		@SuppressWarnings("deprecation")
		final McBuilder builder = new McBuilder(blockType, elementAttrs, styleNode);

		initializeCommonLabelAttributes(builder);
		builder
			.label(true)
			.autoSelectEnabled(FALSE_EXPR);

		// LABEL takes the header title, FIELD1 the first column title and FIELD2 the second; any
		// other block raises an error.
		if (blockType == MeBlock.LABEL) {
			builder.titleExpression(new McTitleExpression(xPairHeader.getTitle()));
		} else if (blockType == MeBlock.FIELD1) {
			builder.titleExpression(new McTitleExpression(xPairHeader.getFirstTitle()));
		} else if (blockType == MeBlock.FIELD2) {
			builder.titleExpression(new McTitleExpression(xPairHeader.getSecondTitle()));
		} else {
			throw McError.create("Block " + blockType + "is not allowed");
		}
		// The field name is the element name with the block type's enum name appended, so each
		// header block gets its own derived key.
		builder.fieldName(elementAttrs.getName().concat(blockType.name())).derived(true);
		return builder.build();
	}

	/**
	 * Builds an interval block: the label and separator blocks are labels, FIELD1 is the start
	 * value and FIELD2 the end value.
	 */
	public static MiBlockAttributes create(final XInterval xInterval, final MeBlock blockType, final MiElementAttributes elementAttrs, final MiMdmlStyleNode styleNode) {
		final MiBlockAttributes.MiBuilder builder = new McBuilder(blockType, elementAttrs, styleNode);

		builder.autoSelectEnabled(FALSE_EXPR);

		if (blockType.isLabel()) {
			initializeCommonLabelAttributes(builder);
			if (blockType == MeBlock.SEPARATOR) {
				// Without a configured separator the separator block shows "-".
				builder.titleExpression(new McTitleExpression(xInterval.getSeparator() != null ? xInterval.getSeparator() : "-"));
			} else {
				builder.titleExpression(new McTitleExpression(xInterval.getTitle()));
			}
		} else if (blockType == MeBlock.FIELD1) {
			// Both ends share the element's frame flag but use their own open, mandatory, size,
			// search and type settings.
			initializeCommonFieldAttributes(builder, elementAttrs, xInterval.getFirstOpen(), xInterval.getFirstMandatory(), xInterval.isFrame(), xInterval.getFirstSize(), null);
			builder
				.fieldName(McKey.key(xInterval.getFirstSource()))
				.searchLayout(McLayoutName.create(xInterval.getFirstSearchLayout()))
				.searchView(McLayoutView.createNoArgs(McKey.key(xInterval.getFirstSearchView())))
				.searchOption(McKey.key(xInterval.getFirstSearchOption()))
				.suggestions(resolveValuePickerMode(xInterval.getFirstSuggestions()))
				.shadowTitleExpression(new McTitleExpression(xInterval.getFirstShadowTitle()))
				.guiType(McAttributeUtils.resolveGuiType(xInterval.getFirstType()));
		} else if (blockType == MeBlock.FIELD2) {
			initializeCommonFieldAttributes(builder, elementAttrs, xInterval.getLastOpen(), xInterval.getLastMandatory(), xInterval.isFrame(), xInterval.getLastSize(), null);
			builder
				.fieldName(McKey.key(xInterval.getLastSource()))
				.searchLayout(McLayoutName.create(xInterval.getLastSearchLayout()))
				.searchView(McLayoutView.createNoArgs(McKey.key(xInterval.getLastSearchView())))
				.searchOption(McKey.key(xInterval.getLastSearchOption()))
				.suggestions(resolveValuePickerMode(xInterval.getLastSuggestions()))
				.shadowTitleExpression(new McTitleExpression(xInterval.getLastShadowTitle()))
				.guiType(McAttributeUtils.resolveGuiType(xInterval.getLastType()));
		} else {
			// Blocks other than label, separator, FIELD1 and FIELD2 are rejected.
			throw McError.create("Block " + blockType + "is not allowed");
		}
		return builder.build();
	}

	/**
	 * Builds a range block with the same block layout and "-" default separator as the interval
	 * factory, reading the range's first and last attributes.
	 */
	public static MiBlockAttributes create(final XRange xRange, final MeBlock blockType, final MiElementAttributes elementAttrs, final MiMdmlStyleNode styleNode) {
		final MiBlockAttributes.MiBuilder builder = new McBuilder(blockType, elementAttrs, styleNode);

		builder.autoSelectEnabled(FALSE_EXPR);

		if (blockType.isLabel()) {
			initializeCommonLabelAttributes(builder);
			if (blockType == MeBlock.SEPARATOR) {
				builder.titleExpression(new McTitleExpression(xRange.getSeparator() != null ? xRange.getSeparator() : "-"));
			} else {
				builder.titleExpression(new McTitleExpression(xRange.getTitle()));
			}
		} else if (blockType == MeBlock.FIELD1) {
			initializeCommonFieldAttributes(builder, elementAttrs, xRange.getFirstOpen(), xRange.getFirstMandatory(), xRange.isFrame(), xRange.getFirstSize(), null);
			builder
				.fieldName(McKey.key(xRange.getFirstSource()))
				.searchLayout(McLayoutName.create(xRange.getFirstSearchLayout()))
				.searchView(McLayoutView.createNoArgs(McKey.key(xRange.getFirstSearchView())))
				.searchOption(McKey.key(xRange.getFirstSearchOption()))
				.suggestions(resolveValuePickerMode(xRange.getFirstSuggestions()))
				.shadowTitleExpression(new McTitleExpression(xRange.getFirstShadowTitle()))
				.guiType(McAttributeUtils.resolveGuiType(xRange.getFirstType()));
		} else if (blockType == MeBlock.FIELD2) {
			initializeCommonFieldAttributes(builder, elementAttrs, xRange.getLastOpen(), xRange.getLastMandatory(), xRange.isFrame(), xRange.getLastSize(), null);
			builder
				.fieldName(McKey.key(xRange.getLastSource()))
				.searchLayout(McLayoutName.create(xRange.getLastSearchLayout()))
				.searchView(McLayoutView.createNoArgs(McKey.key(xRange.getLastSearchView())))
				.searchOption(McKey.key(xRange.getLastSearchOption()))
				.suggestions(resolveValuePickerMode(xRange.getLastSuggestions()))
				.shadowTitleExpression(new McTitleExpression(xRange.getLastShadowTitle()))
				.guiType(McAttributeUtils.resolveGuiType(xRange.getLastType()));
		} else {
			throw McError.create("Block " + blockType + "is not allowed");
		}
		return builder.build();
	}

	/**
	 * Builds a period-year interval block; four field blocks cover period and year at each end.
	 */
	public static MiBlockAttributes create(final XPeriodYearInterval xPeriodYearInterval, final MeBlock blockType, final MiElementAttributes elementAttrs, final MiMdmlStyleNode styleNode) {
		final MiBlockAttributes.MiBuilder builder = new McBuilder(blockType, elementAttrs, styleNode);

		builder.autoSelectEnabled(FALSE_EXPR);

		if (blockType.isLabel()) {
			initializeCommonLabelAttributes(builder);
			if (blockType == MeBlock.SEPARATOR) { // Work just like an interval when we use Interval style.
				// SEPARATOR divides the two ends and defaults to "-", while SEPARATOR1 and
				// SEPARATOR2 sit between period and year inside one end and default to "/".
				builder.titleExpression(new McTitleExpression(xPeriodYearInterval.getSeparator() != null ? xPeriodYearInterval.getSeparator() : "-"));
			} else if (blockType == MeBlock.SEPARATOR1 || blockType == MeBlock.SEPARATOR2) {
				builder.titleExpression(new McTitleExpression(xPeriodYearInterval.getEndPointsSeparator() != null ? xPeriodYearInterval.getEndPointsSeparator() : "/"));
			} else {
				builder.titleExpression(new McTitleExpression(xPeriodYearInterval.getTitle()));
			}
		} else if (blockType == MeBlock.PERIOD1) {
			// PERIOD1 and YEAR1 read the first attributes, PERIOD2 and YEAR2 the last, all sharing
			// the element's frame flag.
			initializeCommonFieldAttributes(builder, elementAttrs, xPeriodYearInterval.getFirstPeriodOpen(), xPeriodYearInterval.getFirstPeriodMandatory(), xPeriodYearInterval.isFrame(), xPeriodYearInterval.getFirstPeriodSize(), null);
			builder
				.fieldName(McKey.key(xPeriodYearInterval.getFirstPeriodSource()))
				.shadowTitleExpression(new McTitleExpression(xPeriodYearInterval.getFirstPeriodShadowTitle()));
		} else if (blockType == MeBlock.YEAR1) {
			initializeCommonFieldAttributes(builder, elementAttrs, xPeriodYearInterval.getFirstYearOpen(), xPeriodYearInterval.getFirstYearMandatory(), xPeriodYearInterval.isFrame(), xPeriodYearInterval.getFirstYearSize(),
				null);
			builder
				.fieldName(McKey.key(xPeriodYearInterval.getFirstYearSource()))
				.shadowTitleExpression(new McTitleExpression(xPeriodYearInterval.getFirstYearShadowTitle()));
		} else if (blockType == MeBlock.PERIOD2) {
			initializeCommonFieldAttributes(builder, elementAttrs, xPeriodYearInterval.getLastPeriodOpen(), xPeriodYearInterval.getLastPeriodMandatory(), xPeriodYearInterval.isFrame(), xPeriodYearInterval.getLastPeriodSize(),
				null);
			builder
				.fieldName(McKey.key(xPeriodYearInterval.getLastPeriodSource()))
				.shadowTitleExpression(new McTitleExpression(xPeriodYearInterval.getLastPeriodShadowTitle()));
		} else if (blockType == MeBlock.YEAR2) {
			initializeCommonFieldAttributes(builder, elementAttrs, xPeriodYearInterval.getLastYearOpen(), xPeriodYearInterval.getLastYearMandatory(), xPeriodYearInterval.isFrame(), xPeriodYearInterval.getLastYearSize(), null);
			builder
				.fieldName(McKey.key(xPeriodYearInterval.getLastYearSource()))
				.shadowTitleExpression(new McTitleExpression(xPeriodYearInterval.getLastYearShadowTitle()));
		} else {
			throw McError.create("Block " + blockType + "is not allowed");
		}
		return builder.build();
	}

	/**
	 * Builds a period-year range block with the same four field blocks and separator defaults as
	 * the interval variant.
	 */
	public static MiBlockAttributes create(final XPeriodYearRange xPeriodYearRange, final MeBlock blockType, final MiElementAttributes elementAttrs, final MiMdmlStyleNode styleNode) {
		final MiBlockAttributes.MiBuilder builder = new McBuilder(blockType, elementAttrs, styleNode);

		builder.autoSelectEnabled(FALSE_EXPR);

		if (blockType.isLabel()) {
			initializeCommonLabelAttributes(builder);
			if (blockType == MeBlock.SEPARATOR) { // Work just like an interval when we use Interval style.
				builder.titleExpression(new McTitleExpression(xPeriodYearRange.getSeparator() != null ? xPeriodYearRange.getSeparator() : "-"));
			} else if (blockType == MeBlock.SEPARATOR1 || blockType == MeBlock.SEPARATOR2) {
				builder.titleExpression(new McTitleExpression(xPeriodYearRange.getEndPointsSeparator() != null ? xPeriodYearRange.getEndPointsSeparator() : "/"));
			} else {
				builder.titleExpression(new McTitleExpression(xPeriodYearRange.getTitle()));
			}
		} else if (blockType == MeBlock.PERIOD1) {
			initializeCommonFieldAttributes(builder, elementAttrs, xPeriodYearRange.getFirstPeriodOpen(), xPeriodYearRange.getFirstPeriodMandatory(), xPeriodYearRange.isFrame(), xPeriodYearRange.getFirstPeriodSize(), null);
			builder
				.fieldName(McKey.key(xPeriodYearRange.getFirstPeriodSource()))
				.shadowTitleExpression(new McTitleExpression(xPeriodYearRange.getFirstPeriodShadowTitle()));
		} else if (blockType == MeBlock.YEAR1) {
			initializeCommonFieldAttributes(builder, elementAttrs, xPeriodYearRange.getFirstYearOpen(), xPeriodYearRange.getFirstYearMandatory(), xPeriodYearRange.isFrame(), xPeriodYearRange.getFirstYearSize(), null);
			builder
				.fieldName(McKey.key(xPeriodYearRange.getFirstYearSource()))
				.shadowTitleExpression(new McTitleExpression(xPeriodYearRange.getFirstYearShadowTitle()));
		} else if (blockType == MeBlock.PERIOD2) {
			initializeCommonFieldAttributes(builder, elementAttrs, xPeriodYearRange.getLastPeriodOpen(), xPeriodYearRange.getLastPeriodMandatory(), xPeriodYearRange.isFrame(), xPeriodYearRange.getLastPeriodSize(), null);
			builder
				.fieldName(McKey.key(xPeriodYearRange.getLastPeriodSource()))
				.shadowTitleExpression(new McTitleExpression(xPeriodYearRange.getLastPeriodShadowTitle()));
		} else if (blockType == MeBlock.YEAR2) {
			initializeCommonFieldAttributes(builder, elementAttrs, xPeriodYearRange.getLastYearOpen(), xPeriodYearRange.getLastYearMandatory(), xPeriodYearRange.isFrame(), xPeriodYearRange.getLastYearSize(), null);
			builder
				.fieldName(McKey.key(xPeriodYearRange.getLastYearSource()))
				.shadowTitleExpression(new McTitleExpression(xPeriodYearRange.getLastYearShadowTitle()));
		} else {
			throw McError.create("Block " + blockType + "is not allowed");
		}

		return builder.build();
	}

	/**
	 * Builds a single period-year block: one PERIOD field, one YEAR field, and a separator label.
	 */
	public static MiBlockAttributes create(final XPeriodYear xPeriodYear, final MeBlock blockType, final MiElementAttributes elementAttrs, final MiMdmlStyleNode styleNode) {
		final MiBlockAttributes.MiBuilder builder = new McBuilder(blockType, elementAttrs, styleNode);

		builder.autoSelectEnabled(FALSE_EXPR);

		if (blockType.isLabel()) {
			initializeCommonLabelAttributes(builder);
			if (blockType == MeBlock.SEPARATOR) {
				// Here SEPARATOR is the separator between period and year, so its default is "/"
				// rather than "-".
				builder.titleExpression(new McTitleExpression(xPeriodYear.getEndPointsSeparator() != null ? xPeriodYear.getEndPointsSeparator() : "/"));
			} else {
				builder.titleExpression(new McTitleExpression(xPeriodYear.getTitle()));
			}
		} else if (blockType == MeBlock.PERIOD) {
			initializeCommonFieldAttributes(builder, elementAttrs, xPeriodYear.getPeriodOpen(), xPeriodYear.getPeriodMandatory(), xPeriodYear.isFrame(), xPeriodYear.getPeriodSize(), null);
			builder
				.fieldName(McKey.key(xPeriodYear.getPeriodSource()))
				.shadowTitleExpression(new McTitleExpression(xPeriodYear.getPeriodShadowTitle()));
		} else if (blockType == MeBlock.YEAR) {
			initializeCommonFieldAttributes(builder, elementAttrs, xPeriodYear.getYearOpen(), xPeriodYear.getYearMandatory(), xPeriodYear.isFrame(), xPeriodYear.getYearSize(), null);
			builder
				.fieldName(McKey.key(xPeriodYear.getYearSource()))
				.shadowTitleExpression(new McTitleExpression(xPeriodYear.getYearShadowTitle()));
		} else {
			throw McError.create("Block " + blockType + "is not allowed");
		}
		return builder.build();
	}

	/**
	 * Builds a combo block: FIELD is the first part and FIELD2 the second part of a two-part
	 * input.
	 */
	public static MiBlockAttributes create(final XCombo xCombo, final MeBlock blockType, final MiElementAttributes elementAttrs, final MiMdmlStyleNode styleNode) {
		final MiBlockAttributes.MiBuilder builder = new McBuilder(blockType, elementAttrs, styleNode);

		builder.autoSelectEnabled(FALSE_EXPR);

		if (blockType.isLabel()) {
			initializeCommonLabelAttributes(builder);
			builder.titleExpression(new McTitleExpression(xCombo.getTitle()));
		} else if (blockType == MeBlock.FIELD) {
			// Only the first part is given COMBO_TEXT_FIELD_POSTFIX; the second part keeps no
			// widget type.
			initializeCommonFieldAttributes(builder, elementAttrs, xCombo.getFirstOpen(), xCombo.getFirstMandatory(), xCombo.isFrame(), xCombo.getFirstSize(), null);
			builder
				.fieldName(McKey.key(xCombo.getFirstSource()))
				.shadowTitleExpression(new McTitleExpression(xCombo.getFirstShadowTitle()))
				.searchLayout(McLayoutName.create(xCombo.getFirstSearchLayout()))
				.searchView(McLayoutView.createNoArgs(McKey.key(xCombo.getFirstSearchView())))
				.searchOption(McKey.key(xCombo.getFirstSearchOption()))
				.suggestions(resolveValuePickerMode(xCombo.getFirstSuggestions()))
				.widgetType(McOpt.opt(MeGuiWidgetType.COMBO_TEXT_FIELD_POSTFIX));
		} else if (blockType == MeBlock.FIELD2) {
			initializeCommonFieldAttributes(builder, elementAttrs, xCombo.getSecondOpen(), xCombo.getSecondMandatory(), xCombo.isFrame(), xCombo.getSecondSize(), null);
			builder
				.fieldName(McKey.key(xCombo.getSecondSource()))
				.shadowTitleExpression(new McTitleExpression(xCombo.getSecondShadowTitle()))
				.searchLayout(McLayoutName.create(xCombo.getSecondSearchLayout()))
				.searchView(McLayoutView.createNoArgs(McKey.key(xCombo.getSecondSearchView())))
				.searchOption(McKey.key(xCombo.getSecondSearchOption()))
				.suggestions(resolveValuePickerMode(xCombo.getSecondSuggestions()));
		} else {
			throw McError.create("Block " + blockType + "is not allowed");
		}
		return builder.build();
	}

	/**
	 * Builds a unit field block: FIELD holds the value and FIELD1 the unit.
	 */
	public static MiBlockAttributes create(final XUnitField xUnitField, final MeBlock blockType, final MiElementAttributes elementAttrs, final MiMdmlStyleNode styleNode) {
		final MiBlockAttributes.MiBuilder builder = new McBuilder(blockType, elementAttrs, styleNode);

		builder.autoSelectEnabled(FALSE_EXPR);

		if (blockType.isLabel()) {
			initializeCommonLabelAttributes(builder);
			builder.titleExpression(new McTitleExpression(xUnitField.getTitle()));
		} else if (blockType == MeBlock.FIELD1) {
			// The unit block is first set up as a field with the unit's open, mandatory and size
			// settings.
			initializeCommonFieldAttributes(builder, elementAttrs, xUnitField.getUnitOpen(), xUnitField.getUnitMandatory(), xUnitField.isFrame(), xUnitField.getUnitSize(), null);

			final MiKey unitSource = McKey.key(xUnitField.getUnitSource());

			// The unit shadow title is set whether or not the unit source is defined
			builder
				.fieldName(unitSource)
				.shadowTitleExpression(new McTitleExpression(xUnitField.getUnitShadowTitle()));

			// For example, a unit title "kg" gives a label titled "kg", and a missing unit source
			// with no title gives a label with an empty title; the unit field name is still set in
			// both cases.
			if (xUnitField.getUnitTitle() != null || unitSource.isUndefined()) {
				// A unit title, or a missing unit source, turns the unit block into a label
				builder
					.titleExpression(new McTitleExpression(xUnitField.getUnitTitle() != null ? xUnitField.getUnitTitle() : ""))
					.label(true);
			}
		} else if (blockType == MeBlock.FIELD) {
			// The value block's widget type follows the unit position, for example
			// COMBO_TEXT_FIELD_PREFIX for a prefix unit.
			initializeCommonFieldAttributes(builder, elementAttrs, xUnitField.getValueOpen(), xUnitField.getValueMandatory(), xUnitField.isFrame(), xUnitField.getValueSize(), null);
			builder
				.fieldName(McKey.key(xUnitField.getSource()))
				.shadowTitleExpression(new McTitleExpression(xUnitField.getShadowTitle()))
				.widgetType(findWidgetType(xUnitField.getUnitPosition()));
		} else {
			throw McError.create("Block " + blockType + "is not allowed");
		}
		return builder.build();
	}

	/**
	 * Builds a zip-city block with separate ZIP and CITY field blocks, each with its own search
	 * and suggestion settings.
	 */
	public static MiBlockAttributes create(final XZipCity xZipCity, final MeBlock blockType, final MiElementAttributes elementAttrs, final MiMdmlStyleNode styleNode) {
		final MiBlockAttributes.MiBuilder builder = new McBuilder(blockType, elementAttrs, styleNode);

		builder.autoSelectEnabled(FALSE_EXPR);

		if (blockType.isLabel()) {
			initializeCommonLabelAttributes(builder);
			builder.titleExpression(new McTitleExpression(xZipCity.getTitle()));
		} else if (blockType == MeBlock.ZIP) {
			// The size-less overload is used, so both parts take the element's size hint
			// unchanged.
			initializeCommonFieldAttributes(builder, elementAttrs, xZipCity.getZipOpen(), xZipCity.getZipMandatory(), xZipCity.isFrame(), null);
			builder
				.fieldName(McKey.key(xZipCity.getZipSource()))
				.shadowTitleExpression(new McTitleExpression(xZipCity.getZipShadowTitle()))
				.searchLayout(McLayoutName.create(xZipCity.getZipSearchLayout()))
				.searchView(McLayoutView.createNoArgs(McKey.key(xZipCity.getZipSearchView())))
				.searchOption(McKey.key(xZipCity.getZipSearchOption()))
				.suggestions(resolveValuePickerMode(xZipCity.getZipSuggestions()));
		} else if (blockType == MeBlock.CITY) {
			initializeCommonFieldAttributes(builder, elementAttrs, xZipCity.getCityOpen(), xZipCity.getCityMandatory(), xZipCity.isFrame(), null);
			builder
				.fieldName(McKey.key(xZipCity.getCitySource()))
				.shadowTitleExpression(new McTitleExpression(xZipCity.getCityShadowTitle()))
				.searchLayout(McLayoutName.create(xZipCity.getCitySearchLayout()))
				.searchView(McLayoutView.createNoArgs(McKey.key(xZipCity.getCitySearchView())))
				.searchOption(McKey.key(xZipCity.getCitySearchOption()))
				.suggestions(resolveValuePickerMode(xZipCity.getCitySuggestions()));
		} else {
			throw McError.create("Block " + blockType + "is not allowed");
		}
		return builder.build();
	}

	/**
	 * Builds a unit field interval block: FIELD1 and FIELD3 are the first and last values, FIELD2
	 * and FIELD4 their units.
	 */
	@SuppressWarnings("deprecation")
	public static MiBlockAttributes create(final XUnitFieldInterval xUnitFieldInterval, final MeBlock blockType, final MiElementAttributes elementAttrs, final MiMdmlStyleNode styleNode) {
		final MiBlockAttributes.MiBuilder builder = new McBuilder(blockType, elementAttrs, styleNode);

		builder.autoSelectEnabled(FALSE_EXPR);
		if (blockType.isLabel()) {
			initializeCommonLabelAttributes(builder);
			if (blockType == MeBlock.SEPARATOR) {
				builder.titleExpression(new McTitleExpression(xUnitFieldInterval.getSeparator() != null ? xUnitFieldInterval.getSeparator() : "-"));
			} else {
				builder.titleExpression(new McTitleExpression(xUnitFieldInterval.getTitle()));
			}
		} else if (blockType == MeBlock.FIELD1) {
			// Value blocks get a widget type from the shared unit position, so both ends place the
			// unit the same way.
			initializeCommonFieldAttributes(builder, elementAttrs, xUnitFieldInterval.getFirstValueOpen(), xUnitFieldInterval.getFirstValueMandatory(), xUnitFieldInterval.isFrame(), xUnitFieldInterval.getFirstValueSize(),
				null);
			builder
				.fieldName(McKey.key(xUnitFieldInterval.getFirstSource()))
				.shadowTitleExpression(
					new McTitleExpression(xUnitFieldInterval.getFirstShadowTitle()))
				.widgetType(findWidgetType(xUnitFieldInterval.getUnitPosition()));
		} else if (blockType == MeBlock.FIELD2) {
			// The first unit block stays a field unless a first unit title is given; unlike the
			// single unit field, a missing unit source does not turn it into a label.
			initializeCommonFieldAttributes(builder, elementAttrs, xUnitFieldInterval.getFirstUnitOpen(), xUnitFieldInterval.getFirstUnitMandatory(), xUnitFieldInterval.isFrame(), xUnitFieldInterval.getFirstUnitSize(), null);
			builder
				.fieldName(McKey.key(xUnitFieldInterval.getFirstUnitSource()))
				.shadowTitleExpression(
					new McTitleExpression(xUnitFieldInterval.getFirstUnitShadowTitle()));
			if (xUnitFieldInterval.getFirstUnitTitle() != null) {
				builder
					.titleExpression(new McTitleExpression(xUnitFieldInterval.getFirstUnitTitle()))
					.label(true);
			}
		} else if (blockType == MeBlock.FIELD3) {
			initializeCommonFieldAttributes(builder, elementAttrs, xUnitFieldInterval.getLastValueOpen(), xUnitFieldInterval.getLastValueMandatory(), xUnitFieldInterval.isFrame(), xUnitFieldInterval.getLastValueSize(), null);
			builder
				.fieldName(McKey.key(xUnitFieldInterval.getLastSource()))
				.shadowTitleExpression(new McTitleExpression(xUnitFieldInterval.getLastShadowTitle()))
				.widgetType(findWidgetType(xUnitFieldInterval.getUnitPosition()));
		} else if (blockType == MeBlock.FIELD4) {
			initializeCommonFieldAttributes(builder, elementAttrs, xUnitFieldInterval.getLastUnitOpen(), xUnitFieldInterval.getLastUnitMandatory(), xUnitFieldInterval.isFrame(), xUnitFieldInterval.getLastUnitSize(), null);
			builder
				.fieldName(McKey.key(xUnitFieldInterval.getLastUnitSource()))
				.shadowTitleExpression(
					new McTitleExpression(xUnitFieldInterval.getLastUnitShadowTitle()));
			if (xUnitFieldInterval.getLastUnitTitle() != null) {
				builder.titleExpression(new McTitleExpression(xUnitFieldInterval.getLastUnitTitle())).label(true);
			}
		} else {
			throw McError.create("Block " + blockType + "is not allowed");
		}
		return builder.build();
	}

	/**
	 * Builds a combo interval block: FIELD1 and FIELD2 are the two parts of the start, FIELD3 and
	 * FIELD4 the two parts of the end.
	 */
	public static MiBlockAttributes create(final XComboInterval xComboInterval, final MeBlock blockType, final MiElementAttributes elementAttrs, final MiMdmlStyleNode styleNode) {
		final MiBlockAttributes.MiBuilder builder = new McBuilder(blockType, elementAttrs, styleNode);

		builder.autoSelectEnabled(FALSE_EXPR);
		if (blockType.isLabel()) {
			initializeCommonLabelAttributes(builder);
			if (blockType == MeBlock.SEPARATOR) {
				builder.titleExpression(new McTitleExpression(xComboInterval.getSeparator() != null ? xComboInterval.getSeparator() : "-"));
			} else {
				builder.titleExpression(new McTitleExpression(xComboInterval.getTitle()));
			}
		} else if (blockType == MeBlock.FIELD1) {
			// The first part of each end gets COMBO_TEXT_FIELD_POSTFIX; the second parts keep no
			// widget type.
			initializeCommonFieldAttributes(builder, elementAttrs, xComboInterval.getFirstFirstOpen(), xComboInterval.getFirstFirstMandatory(), xComboInterval.isFrame(), xComboInterval.getFirstFirstSize(), null);
			builder
				.fieldName(McKey.key(xComboInterval.getFirstFirstSource()))
				.shadowTitleExpression(
					new McTitleExpression(xComboInterval.getFirstFirstShadowTitle()))
				.searchLayout(McLayoutName.create(xComboInterval.getFirstFirstSearchLayout()))
				.searchView(McLayoutView.createNoArgs(McKey.key(xComboInterval.getFirstFirstSearchView())))
				.searchOption(McKey.key(xComboInterval.getFirstFirstSearchOption()))
				.suggestions(resolveValuePickerMode(xComboInterval.getFirstFirstSuggestions()))
				.widgetType(McOpt.opt(MeGuiWidgetType.COMBO_TEXT_FIELD_POSTFIX));
		} else if (blockType == MeBlock.FIELD2) {
			initializeCommonFieldAttributes(builder, elementAttrs, xComboInterval.getFirstSecondOpen(), xComboInterval.getFirstSecondMandatory(), xComboInterval.isFrame(), xComboInterval.getFirstSecondSize(), null);
			builder
				.fieldName(McKey.key(xComboInterval.getFirstSecondSource()))
				.shadowTitleExpression(
					new McTitleExpression(xComboInterval.getFirstSecondShadowTitle()))
				.searchLayout(McLayoutName.create(xComboInterval.getFirstSecondSearchLayout()))
				.searchView(McLayoutView.createNoArgs(McKey.key(xComboInterval.getFirstSecondSearchView())))
				.searchOption(McKey.key(xComboInterval.getFirstSecondSearchOption()))
				.suggestions(resolveValuePickerMode(xComboInterval.getFirstSecondSuggestions()));
		} else if (blockType == MeBlock.FIELD3) {
			initializeCommonFieldAttributes(builder, elementAttrs, xComboInterval.getLastFirstOpen(), xComboInterval.getLastFirstMandatory(), xComboInterval.isFrame(), xComboInterval.getLastFirstSize(), null);
			builder
				.fieldName(McKey.key(xComboInterval.getLastFirstSource()))
				.shadowTitleExpression(
					new McTitleExpression(xComboInterval.getLastFirstShadowTitle()))
				.searchLayout(McLayoutName.create(xComboInterval.getLastFirstSearchLayout()))
				.searchView(McLayoutView.createNoArgs(McKey.key(xComboInterval.getLastFirstSearchView())))
				.searchOption(McKey.key(xComboInterval.getLastFirstSearchOption()))
				.suggestions(resolveValuePickerMode(xComboInterval.getLastFirstSuggestions()))
				.widgetType(McOpt.opt(MeGuiWidgetType.COMBO_TEXT_FIELD_POSTFIX));
		} else if (blockType == MeBlock.FIELD4) {
			initializeCommonFieldAttributes(builder, elementAttrs, xComboInterval.getLastSecondOpen(), xComboInterval.getLastSecondMandatory(), xComboInterval.isFrame(), xComboInterval.getLastSecondSize(), null);
			builder
				.fieldName(McKey.key(xComboInterval.getLastSecondSource()))
				.shadowTitleExpression(
					new McTitleExpression(xComboInterval.getLastSecondShadowTitle()))
				.searchLayout(McLayoutName.create(xComboInterval.getLastSecondSearchLayout()))
				.searchView(McLayoutView.createNoArgs(McKey.key(xComboInterval.getLastSecondSearchView())))
				.searchOption(McKey.key(xComboInterval.getLastSecondSearchOption()))
				.suggestions(resolveValuePickerMode(xComboInterval.getLastSecondSuggestions()));
		} else {
			throw McError.create("Block " + blockType + "is not allowed");
		}
		return builder.build();
	}

	/**
	 * Builds a reference block: FIELD1 is the key field and FIELD2 the description field.
	 */
	public static MiBlockAttributes create(final XReference xReference, final MeBlock blockType, final MiElementAttributes elementAttrs, final MiMdmlStyleNode styleNode) {
		final MiBlockAttributes.MiBuilder builder = new McBuilder(blockType, elementAttrs, styleNode);

		builder.autoSelectEnabled(FALSE_EXPR);

		if (blockType.isLabel()) {
			initializeCommonLabelAttributes(builder);
			builder.titleExpression(new McTitleExpression(xReference.getTitle()));
		} else if (blockType == MeBlock.FIELD1) {
			initializeCommonFieldAttributes(builder, elementAttrs, xReference.getKeyOpen(), xReference.getKeyMandatory(), xReference.isFrame(), xReference.getKeySize(), null);
			builder.fieldName(McKey.key(xReference.getKeySource()))
				.searchLayout(McLayoutName.create(xReference.getKeySearchLayout()))
				.searchView(McLayoutView.createNoArgs(McKey.key(xReference.getKeySearchView())))
				.searchOption(McKey.key(xReference.getKeySearchOption()))
				.suggestions(resolveValuePickerMode(xReference.getKeySuggestions()));
			// Without an explicit shadow title the key field shows the client's localised default
			// text; the description block below does the same with its own text.
			if (xReference.getKeyShadowTitle() != null) {
				builder.shadowTitleExpression(
					new McTitleExpression(xReference.getKeyShadowTitle()));
			} else {
				builder.shadowTitleExpression(
					new McTitleExpression(McClientText.mdmlReferenceElementFieldBlockShadowTitle().asString()));
			}
		} else if (blockType == MeBlock.FIELD2) {
			initializeCommonFieldAttributes(builder, elementAttrs, xReference.getDescriptionOpen(), xReference.getDescriptionMandatory(), xReference.isFrame(), xReference.getDescriptionSize(), null);
			builder.fieldName(McKey.key(xReference.getDescriptionSource()))
				.searchLayout(McLayoutName.create(xReference.getDescriptionSearchLayout()))
				.searchView(McLayoutView.createNoArgs(McKey.key(xReference.getDescriptionSearchView())))
				.searchOption(McKey.key(xReference.getDescriptionSearchOption()))
				.suggestions(resolveValuePickerMode(xReference.getDescriptionSuggestions()));
			if (xReference.getDescriptionShadowTitle() != null) {
				builder.shadowTitleExpression(
					new McTitleExpression(xReference.getDescriptionShadowTitle()));
			} else {
				builder.shadowTitleExpression(
					new McTitleExpression(McClientText.mdmlReferenceElementDescriptionBlockShadowTitle().asString()));
			}
		} else {
			throw McError.create("Block " + blockType + "is not allowed");
		}
		return builder.build();
	}

	/**
	 * Builds a pair block with two independent fields, each having its own search settings and GUI
	 * value type.
	 */
	public static MiBlockAttributes create(final XPair xPair, final MeBlock blockType, final MiElementAttributes elementAttrs, final MiMdmlStyleNode styleNode) {
		final MiBlockAttributes.MiBuilder builder = new McBuilder(blockType, elementAttrs, styleNode);

		builder.autoSelectEnabled(FALSE_EXPR);

		if (blockType.isLabel()) {
			initializeCommonLabelAttributes(builder);
			builder.titleExpression(new McTitleExpression(xPair.getTitle()));
		} else if (blockType == MeBlock.FIELD1) {
			initializeCommonFieldAttributes(builder, elementAttrs, xPair.getFirstOpen(), xPair.getFirstMandatory(), xPair.isFrame(), xPair.getFirstSize(), null);
			builder
				.fieldName(McKey.key(xPair.getFirstSource()))
				.shadowTitleExpression(new McTitleExpression(xPair.getFirstShadowTitle()))
				.searchLayout(McLayoutName.create(xPair.getFirstSearchLayout()))
				.searchView(McLayoutView.createNoArgs(McKey.key(xPair.getFirstSearchView())))
				.searchOption(McKey.key(xPair.getFirstSearchOption()))
				.suggestions(resolveValuePickerMode(xPair.getFirstSuggestions()))
				.guiType(McAttributeUtils.resolveGuiType(xPair.getFirstType()));
		} else if (blockType == MeBlock.FIELD2) {
			initializeCommonFieldAttributes(builder, elementAttrs, xPair.getSecondOpen(), xPair.getSecondMandatory(), xPair.isFrame(), xPair.getSecondSize(), null);
			builder
				.fieldName(McKey.key(xPair.getSecondSource()))
				.shadowTitleExpression(new McTitleExpression(xPair.getSecondShadowTitle()))
				.searchLayout(McLayoutName.create(xPair.getSecondSearchLayout()))
				.searchView(McLayoutView.createNoArgs(McKey.key(xPair.getSecondSearchView())))
				.searchOption(McKey.key(xPair.getSecondSearchOption()))
				.suggestions(resolveValuePickerMode(xPair.getSecondSuggestions()))
				.guiType(McAttributeUtils.resolveGuiType(xPair.getSecondType()));
		} else {
			throw McError.create("Block " + blockType + "is not allowed");
		}
		return builder.build();
	}

	/**
	 * Boolean is implemented as a CheckBox, which does not have the full expressive power of
	 * other fields. Therefore certain fields are not supported. This is currently:
	 * - indirection in attributes
	 * - many attributes of BlockAttributes
	 * In these cases, default values are used or 'false'
	 * E.g. xBoolean.isShadow() is not used
	 */
	public static MiBlockAttributes create(final XBooleanBase xBoolean, final MeBlock blockType, final MiElementAttributes elementAttrs, final MiMdmlStyleNode styleNode) {
		// Every block, including a label block type, is built as a labeled checkbox field with the
		// element's title.
		final MiBlockAttributes.MiBuilder builder = new McBuilder(blockType, elementAttrs, styleNode);

		// True is passed as the block's own frame flag, so the frame resolves from the element
		// frame and true.
		initializeCommonFieldAttributes(builder, elementAttrs, xBoolean.getOpen(), xBoolean.getMandatory(), true, xBoolean.getSize(), null);
		builder
			.widgetType(McOpt.opt(MeGuiWidgetType.LABELED_CHECKBOX))
			.titleExpression(new McTitleExpression(xBoolean.getTitle()))
			.fieldName(McKey.key(xBoolean.getSource()))
			.autoSelectEnabled(FALSE_EXPR);
		return builder.build();
	}

	/**
	 * BooleanGroup fields are not supported at all and currently only labeled.
	 * Therefore we only use xBooleanGroup.getTitle().
	 */
	public static MiBlockAttributes create(final MiOpt<XBooleanGroup> xBooleanGroupPtr, final MeBlock blockType, final MiElementAttributes elementAttrs, final MiMdmlStyleNode styleNode) {
		// A group block is always a label; with no group present the title stays the builder's
		// empty title.
		final MiBlockAttributes.MiBuilder builder = new McBuilder(blockType, elementAttrs, styleNode);
		builder.autoSelectEnabled(FALSE_EXPR);
		initializeCommonLabelAttributes(builder);
		if (xBooleanGroupPtr.isDefined()) {
			final XBooleanGroup xBooleanGroup = xBooleanGroupPtr.get();
			builder.titleExpression(new McTitleExpression(xBooleanGroup.getTitle()));
		}
		return builder.build();
	}

	/**
	 * Builds the attributes for one grid cell; hasSecondary marks a cell that is combined with a
	 * secondary part and is then drawn as a postfix combo.
	 */
	public static MiBlockAttributes create(final MiMdmlGridRow.MiCell cell, final MeBlock blockType, final MiElementAttributes elementAttrs, final McMdmlStyleNode styleNode, final boolean hasSecondary) {
		final MiBlockAttributes.MiBuilder builder = new McBuilder(blockType, elementAttrs, styleNode);
		builder.autoSelectEnabled(FALSE_EXPR);
		// A CUSTOM1 block always uses the LABEL style context, even for a field cell; other cells
		// use FIELD or GRID_LABEL.
		if (blockType == MeBlock.CUSTOM1) {
			builder.styleContext(MiMdmlStyleNode.MeContext.LABEL);
		} else if (cell.isField()) {
			builder.styleContext(MiMdmlStyleNode.MeContext.FIELD);
		} else {
			builder.styleContext(MiMdmlStyleNode.MeContext.GRID_LABEL);
		}
		// Field cells use the grid-specific default frame function, so grid fields can have
		// different frame defaults from form fields.
		if (cell.isField()) {
			builder
				.fieldName(cell.getFieldName())
				.searchLayout(cell.getSearchLayout())
				.searchView(cell.getSearchView())
				.searchOption(cell.getSearchOption())
				.suggestions(cell.getSuggestions())
				.shadowTitleExpression(new McTitleExpression(cell.getShadowTitle().asString()))
				.guiType(cell.getGuiType())
				.framedWhenClosed(elementAttrs.isFrame())
				.resolveDefaultFramedFunction(McResolveGridDefaultFramedFunction.INSTANCE);

			// Closedness follows the same rule as other fields: the cell's own open attribute
			// wins, otherwise the element's closedness applies.
			final MiOpt<MiExpression<McBooleanDataValue>> defaultClosednessCreate = elementAttrs.isClosedCreate();
			final MiOpt<MiExpression<McBooleanDataValue>> defaultClosednessUpdate = elementAttrs.isClosedUpdate();
			MiOpt<MiExpression<McBooleanDataValue>> closednessCreate, closednessUpdate;

			if (cell.isOpen().isDefined()) {
				final String rawOpenExpression = cell.isOpen().get().asString();
				closednessCreate = MeMdmlTypeOpen.getClosedExpressionCreate(rawOpenExpression);
				closednessUpdate = MeMdmlTypeOpen.getClosedExpressionUpdate(rawOpenExpression);
			} else {
				closednessCreate = McOpt.none();
				closednessUpdate = McOpt.none();
			}
			builder.closedCreate(closednessCreate.isDefined() ? closednessCreate : defaultClosednessCreate)
				.closedUpdate(closednessUpdate.isDefined() ? closednessUpdate : defaultClosednessUpdate);

			final MiOpt<MiExpression<McBooleanDataValue>> elementMandatoryness = elementAttrs.isMandatory();
			// Mandatoryness falls back from the cell to the element to false; for example, a cell
			// with no mandatory attribute inside an element that also has none becomes never
			// mandatory.
			final MiOpt<MiExpression<McBooleanDataValue>> mandatoryness = McOpt.opt(cell.isMandatory().getElse(elementMandatoryness.getElse(FALSE_EXPR.get())));
			builder.mandatoryCreate(mandatoryness)
				.mandatoryUpdate(mandatoryness);

			// The secondary check comes first, so a boolean cell with a secondary part becomes a
			// combo, not a checkbox.
			if (hasSecondary) {
				builder.widgetType(McOpt.opt(MeGuiWidgetType.COMBO_TEXT_FIELD_POSTFIX));
			} else {
				// A boolean cell without a secondary part is drawn as a checkbox and framed when
				// closed.
				if (cell.isBoolean().isDefined() && cell.isBoolean().get()) {
					builder.framedWhenClosed(TRUE);
					builder.widgetType(McOpt.opt(MeGuiWidgetType.CHECKBOX));
				}
			}
		} else if (cell.isLabel()) {
			// Label cells are fixed labels but still get the same secondary and boolean widget
			// choice as field cells.
			builder.titleExpression(new McTitleExpression(cell.getRawTitle()))
				.mandatoryCreate(FALSE_EXPR)
				.mandatoryUpdate(FALSE_EXPR)
				.closedCreate(FALSE_EXPR)
				.closedUpdate(FALSE_EXPR)
				.label(true)
				.derived(true)
				.framedWhenClosed(FALSE);
			if (hasSecondary) {
				builder.widgetType(McOpt.opt(MeGuiWidgetType.COMBO_TEXT_FIELD_POSTFIX));
			} else {
				if (cell.isBoolean().isDefined() && cell.isBoolean().get()) {
					builder.framedWhenClosed(TRUE);
					builder.widgetType(McOpt.opt(MeGuiWidgetType.CHECKBOX));
				}
			}
		} else if (cell.isEmpty()) {
			// An empty cell becomes a derived label with no title, keeping the grid position
			// filled.
			builder.mandatoryCreate(FALSE_EXPR)
				.mandatoryUpdate(FALSE_EXPR)
				.closedCreate(FALSE_EXPR)
				.closedUpdate(FALSE_EXPR)
				.label(true)
				.derived(true)
				.framedWhenClosed(FALSE);
		} else {
			// A cell that is neither field, label nor empty is not supported.
			throw McError.createNotSupported();
		}

		return builder.build();
	}

	/**
	 * Builds a filler block: always closed, never mandatory, not framed, styled in the FIELD
	 * context whatever its block type.
	 */
	public static MiBlockAttributes createPadding(final MeBlock blockType, final MiElementAttributes elementAttrs, final MiMdmlStyleNode styleNode) {
		final MiBlockAttributes.MiBuilder builder = new McBuilder(blockType, elementAttrs, styleNode);
		builder
			.closedCreate(TRUE_EXPR)
			.closedUpdate(TRUE_EXPR)
			.mandatoryCreate(FALSE_EXPR)
			.mandatoryUpdate(FALSE_EXPR)
			.autoSelectEnabled(FALSE_EXPR)
			.framedWhenClosed(FALSE)
			.styleContext(MiMdmlStyleNode.MeContext.FIELD);
		return builder.build();

	}

	/**
	 * Appends one field block for a name input; the caller must pass a defined block type, since
	 * no checkBlockType guard runs here and nothing is returned to advance it.
	 */
	public static void addBlockAttributesToList(
		final XNameBlockInput xNameBlockInput, final MiOpt<MeBlock> blockType, final MiElementAttributes elementAttrs,
		final MiList<MiBlockAttributes> blockAttributesList, final MiMdmlStyleNode styleNode) {
		final McBuilder builder = new McBuilder(blockType.get(), elementAttrs, styleNode);
		builder.autoSelectEnabled(FALSE_EXPR);
		initializeCommonFieldAttributes(builder, elementAttrs, xNameBlockInput.getOpen(), xNameBlockInput.getMandatory(), xNameBlockInput.isFrame(), xNameBlockInput.getSize(), null);
		builder.fieldName(McKey.key(xNameBlockInput.getSource()))
			.searchLayout(McLayoutName.create(xNameBlockInput.getSearchLayout()))
			.searchView(McLayoutView.createNoArgs(McKey.key(xNameBlockInput.getSearchView())))
			.searchOption(McKey.key(xNameBlockInput.getSearchOption()))
			.suggestions(resolveValuePickerMode(xNameBlockInput.getSuggestions()))
			.shadowTitleExpression(new McTitleExpression(xNameBlockInput.getShadowTitle()));

		final MiBlockAttributes fieldBlockAttrs = builder.build();
		blockAttributesList.add(fieldBlockAttrs);
	}

	/**
	 * Adds one field block for a detached field at the current custom block and returns the next
	 * custom block for the following detached element.
	 */
	public static MiOpt<MeBlock> addBlockAttributesToList(final XDetachedField xDetachedField, MiOpt<MeBlock> blockType, final MiElementAttributes elementAttrs,
		final MiList<MiBlockAttributes> blockAttributesList, final MiMdmlStyleNode styleNode) {
		MiOpt<MeBlock> currentBlockType = blockType;
		// Raises an error when the custom blocks have run out before this element.
		checkBlockType(currentBlockType, xDetachedField);

		final McBuilder builder = new McBuilder(currentBlockType.get(), elementAttrs, styleNode);
		initializeCommonFieldAttributes(builder, elementAttrs, xDetachedField.getOpen(), xDetachedField.getMandatory(), false, xDetachedField.getSize(), null);
		builder.fieldName(McKey.key(xDetachedField.getSource()))
			.autoSelectEnabled(FALSE_EXPR);

		final MiBlockAttributes fieldBlockAttrs = builder.build();
		blockAttributesList.add(fieldBlockAttrs);

		// The returned value is what the caller should pass to the next detached element; it may
		// be none when no custom block is left.
		currentBlockType = currentBlockType.get().nextCustomBlock();
		return currentBlockType;
	}

	/**
	 * Adds one label block for a detached label; unlike ordinary labels it is marked closed for
	 * create and update.
	 */
	public static MiOpt<MeBlock> addBlockAttributesToList(final XDetachedLabel xDetachedLabel, MiOpt<MeBlock> blockType, final MiElementAttributes elementAttrs,
		final MiList<MiBlockAttributes> blockAttributesList, final MiMdmlStyleNode styleNode) {
		MiOpt<MeBlock> currentBlockType = blockType;
		checkBlockType(currentBlockType, xDetachedLabel);

		final MiBlockAttributes.MiBuilder builder = new McBuilder(currentBlockType.get(), elementAttrs, styleNode);
		builder.label(true)
			.mandatoryCreate(FALSE_EXPR)
			.mandatoryUpdate(FALSE_EXPR)
			.closedCreate(TRUE_EXPR)
			.closedUpdate(TRUE_EXPR)
			.autoSelectEnabled(FALSE_EXPR)
			.sizeVal(McAttributeUtils.resolveSizeOpt(xDetachedLabel.getSize(), elementAttrs.getSize()))
			.titleExpression(new McTitleExpression(xDetachedLabel.getTitle()));

		final MiBlockAttributes labelBlockAttrs = builder.build();
		blockAttributesList.add(labelBlockAttrs);

		currentBlockType = currentBlockType.get().nextCustomBlock();
		return currentBlockType;
	}

	/**
	 * Adds two field blocks for a detached combo, consuming two consecutive custom blocks.
	 */
	public static MiOpt<MeBlock>
		addBlockAttributesToList(final XDetachedCombo xDetachedCombo, MiOpt<MeBlock> blockType, final MiElementAttributes elementAttrs, final MiList<MiBlockAttributes> blockAttributesList,
			final MiMdmlStyleNode styleNode) {
		MiOpt<MeBlock> currentBlockType = blockType;
		// Element-level closedness is read once and used for both parts when a part gives no open
		// attribute.
		final MiOpt<MiExpression<McBooleanDataValue>> defaultClosednessCreate = elementAttrs.isClosedCreate();
		final MiOpt<MiExpression<McBooleanDataValue>> defaultClosednessUpdate = elementAttrs.isClosedUpdate();

		checkBlockType(currentBlockType, xDetachedCombo);
		MiBlockAttributes.MiBuilder builder = new McBuilder(currentBlockType.get(), elementAttrs, styleNode);
		final MiOpt<MiExpression<McBooleanDataValue>> closednessCreate = MeMdmlTypeOpen.getClosedExpressionCreate(xDetachedCombo.getFirstOpen());
		final MiOpt<MiExpression<McBooleanDataValue>> closednessUpdate = MeMdmlTypeOpen.getClosedExpressionUpdate(xDetachedCombo.getFirstOpen());
		final MiOpt<MiExpression<McBooleanDataValue>> mandatory = parseBooleanExpression(xDetachedCombo.getFirstMandatory(), McBooleanDataValue.FALSE);
		// Size is resolved from the part's own size, then the whole combo's size, then the
		// element's size hint.
		MiOpt<MeSizeHint> size = McAttributeUtils.resolveSizeOpt(xDetachedCombo.getFirstSize(), xDetachedCombo.getSize(), elementAttrs.getSize());
		builder
			.mandatoryCreate(mandatory.isDefined() ? mandatory : elementAttrs.isMandatory())
			.mandatoryUpdate(mandatory.isDefined() ? mandatory : elementAttrs.isMandatory())
			.closedCreate(closednessCreate.isDefined() ? closednessCreate : defaultClosednessCreate)
			.closedUpdate(closednessUpdate.isDefined() ? closednessUpdate : defaultClosednessUpdate)
			.sizeVal(size)
			.fieldName(McKey.key(xDetachedCombo.getFirstSource()))
			.autoSelectEnabled(FALSE_EXPR);

		MiBlockAttributes firstFieldBlockAttrs = builder.build();
		blockAttributesList.add(firstFieldBlockAttrs);

		// Each part advances the custom block and checks it again, so a combo that needs more
		// blocks than remain raises an error.
		currentBlockType = currentBlockType.get().nextCustomBlock();
		checkBlockType(currentBlockType, xDetachedCombo);
		builder = new McBuilder(currentBlockType.get(), elementAttrs, styleNode);
		final MiOpt<MiExpression<McBooleanDataValue>> closednessCreate1 = MeMdmlTypeOpen.getClosedExpressionCreate(xDetachedCombo.getSecondOpen());
		final MiOpt<MiExpression<McBooleanDataValue>> closednessUpdate1 = MeMdmlTypeOpen.getClosedExpressionUpdate(xDetachedCombo.getSecondOpen());
		final MiOpt<MiExpression<McBooleanDataValue>> mandatory1 = parseBooleanExpression(xDetachedCombo.getSecondMandatory(), McBooleanDataValue.FALSE);
		MiOpt<MeSizeHint> size1 = McAttributeUtils.resolveSizeOpt(xDetachedCombo.getSecondSize(), xDetachedCombo.getSize(), elementAttrs.getSize());
		builder
			.mandatoryCreate(mandatory1.isDefined() ? mandatory1 : elementAttrs.isMandatory())
			.mandatoryUpdate(mandatory1.isDefined() ? mandatory1 : elementAttrs.isMandatory())
			.closedCreate(closednessCreate1.isDefined() ? closednessCreate1 : defaultClosednessCreate)
			.closedUpdate(closednessUpdate1.isDefined() ? closednessUpdate1 : defaultClosednessUpdate)
			.sizeVal(size1)
			.fieldName(McKey.key(xDetachedCombo.getSecondSource()))
			.autoSelectEnabled(FALSE_EXPR);

		MiBlockAttributes secondFieldBlockAttrs = builder.build();
		blockAttributesList.add(secondFieldBlockAttrs);

		currentBlockType = currentBlockType.get().nextCustomBlock();
		return currentBlockType;
	}

	/**
	 * Adds zip and city field blocks for a detached zip-city, consuming two consecutive custom
	 * blocks.
	 */
	public static MiOpt<MeBlock>
		addBlockAttributesToList(final XDetachedZipCity xDetachedZipCity, MiOpt<MeBlock> blockType, final MiElementAttributes elementAttrs, final MiList<MiBlockAttributes> blockAttributesList,
			final MiMdmlStyleNode styleNode) {
		MiOpt<MeBlock> currentBlockType = blockType;
		final MiOpt<MiExpression<McBooleanDataValue>> defaultClosednessCreate = elementAttrs.isClosedCreate();
		final MiOpt<MiExpression<McBooleanDataValue>> defaultClosednessUpdate = elementAttrs.isClosedUpdate();
		// The zip-city element's own mandatory attribute is the fallback for both parts, parsed
		// once here.
		final MiOpt<MiExpression<McBooleanDataValue>> defaultMandatory = parseBooleanExpression(xDetachedZipCity.getMandatory(), McBooleanDataValue.FALSE);

		checkBlockType(currentBlockType, xDetachedZipCity);
		MiBlockAttributes.MiBuilder builder = new McBuilder(currentBlockType.get(), elementAttrs, styleNode);
		final MiOpt<MiExpression<McBooleanDataValue>> closednessCreate = MeMdmlTypeOpen.getClosedExpressionCreate(xDetachedZipCity.getZipOpen());
		final MiOpt<MiExpression<McBooleanDataValue>> closednessUpdate = MeMdmlTypeOpen.getClosedExpressionUpdate(xDetachedZipCity.getZipOpen());
		final MiOpt<MiExpression<McBooleanDataValue>> mandatory = parseBooleanExpression(xDetachedZipCity.getZipMandatory(), McBooleanDataValue.FALSE);
		// Both parts use the whole element's size, resolved against the element's size hint; there
		// is no per-part size.
		MiOpt<MeSizeHint> size = McAttributeUtils.resolveSizeOpt(xDetachedZipCity.getSize(), elementAttrs.getSize());
		builder
			.mandatoryCreate(mandatory.isDefined() ? mandatory : defaultMandatory)
			.mandatoryUpdate(mandatory.isDefined() ? mandatory : defaultMandatory)
			.closedCreate(closednessCreate.isDefined() ? closednessCreate : defaultClosednessCreate)
			.closedUpdate(closednessUpdate.isDefined() ? closednessUpdate : defaultClosednessUpdate)
			.sizeVal(size)
			.fieldName(McKey.key(xDetachedZipCity.getZipSource()))
			.autoSelectEnabled(FALSE_EXPR);

		MiBlockAttributes zipFieldBlockAttrs = builder.build();
		blockAttributesList.add(zipFieldBlockAttrs);

		currentBlockType = currentBlockType.get().nextCustomBlock();
		checkBlockType(currentBlockType, xDetachedZipCity);
		builder = new McBuilder(currentBlockType.get(), elementAttrs, styleNode);
		final MiOpt<MiExpression<McBooleanDataValue>> closednessCreate1 = MeMdmlTypeOpen.getClosedExpressionCreate(xDetachedZipCity.getCityOpen());
		final MiOpt<MiExpression<McBooleanDataValue>> closednessUpdate1 = MeMdmlTypeOpen.getClosedExpressionUpdate(xDetachedZipCity.getCityOpen());
		final MiOpt<MiExpression<McBooleanDataValue>> mandatory1 = parseBooleanExpression(xDetachedZipCity.getCityMandatory(), McBooleanDataValue.FALSE);
		MiOpt<MeSizeHint> size1 = McAttributeUtils.resolveSizeOpt(xDetachedZipCity.getSize(), elementAttrs.getSize());
		builder
			.mandatoryCreate(mandatory1.isDefined() ? mandatory1 : defaultMandatory)
			.mandatoryUpdate(mandatory1.isDefined() ? mandatory1 : defaultMandatory)
			.closedCreate(closednessCreate1.isDefined() ? closednessCreate1 : defaultClosednessCreate)
			.closedUpdate(closednessUpdate1.isDefined() ? closednessUpdate1 : defaultClosednessUpdate)
			.sizeVal(size1)
			.fieldName(McKey.key(xDetachedZipCity.getCitySource()))
			.autoSelectEnabled(FALSE_EXPR);

		MiBlockAttributes cityFieldBlockAttrs = builder.build();
		blockAttributesList.add(cityFieldBlockAttrs);

		currentBlockType = currentBlockType.get().nextCustomBlock();
		return currentBlockType;
	}

	/**
	 * Adds period, separator and year blocks for a detached period-year, consuming three
	 * consecutive custom blocks.
	 */
	@SuppressWarnings("deprecation")
	public static MiOpt<MeBlock>
		addBlockAttributesToList(final XDetachedPeriodYear xDetachedPeriodYear, MiOpt<MeBlock> blockType, final MiElementAttributes elementAttrs, final MiList<MiBlockAttributes> blockAttributesList,
			final MiMdmlStyleNode styleNode) {
		MiOpt<MeBlock> currentBlockType = blockType;
		final MiOpt<MiExpression<McBooleanDataValue>> defaultClosednessCreate = elementAttrs.isClosedCreate();
		final MiOpt<MiExpression<McBooleanDataValue>> defaultClosednessUpdate = elementAttrs.isClosedUpdate();
		// The whole element's mandatory attribute is the fallback for both the period and the year
		// field.
		final MiOpt<MiExpression<McBooleanDataValue>> defaultMandatory = parseBooleanExpression(xDetachedPeriodYear.getMandatory(), McBooleanDataValue.FALSE);

		checkBlockType(currentBlockType, xDetachedPeriodYear);
		MiBlockAttributes.MiBuilder builder = new McBuilder(currentBlockType.get(), elementAttrs, styleNode);
		final MiOpt<MiExpression<McBooleanDataValue>> closednessCreate = MeMdmlTypeOpen.getClosedExpressionCreate(xDetachedPeriodYear.getPeriodOpen());
		final MiOpt<MiExpression<McBooleanDataValue>> closednessUpdate = MeMdmlTypeOpen.getClosedExpressionUpdate(xDetachedPeriodYear.getPeriodOpen());
		final MiOpt<MiExpression<McBooleanDataValue>> mandatory = parseBooleanExpression(xDetachedPeriodYear.getPeriodMandatory(), McBooleanDataValue.FALSE);
		// Size goes from the period's own size to the element's size and then to the element's
		// size hint.
		MiOpt<MeSizeHint> size = McAttributeUtils.resolveSizeOpt(xDetachedPeriodYear.getPeriodSize(), xDetachedPeriodYear.getSize(), elementAttrs.getSize());
		builder
			.mandatoryCreate(mandatory.isDefined() ? mandatory : defaultMandatory)
			.mandatoryUpdate(mandatory.isDefined() ? mandatory : defaultMandatory)
			.closedCreate(closednessCreate.isDefined() ? closednessCreate : defaultClosednessCreate)
			.closedUpdate(closednessUpdate.isDefined() ? closednessUpdate : defaultClosednessUpdate)
			.sizeVal(size)
			.fieldName(McKey.key(xDetachedPeriodYear.getPeriodSource()))
			.autoSelectEnabled(FALSE_EXPR);

		MiBlockAttributes periodFieldBlockAttrs = builder.build();
		blockAttributesList.add(periodFieldBlockAttrs);

		currentBlockType = currentBlockType.get().nextCustomBlock();
		checkBlockType(currentBlockType, xDetachedPeriodYear);
		builder = new McBuilder(currentBlockType.get(), elementAttrs, styleNode);
		// The middle block is a closed label showing the end-points separator, "/" by default.
		builder.label(true)
			.mandatoryCreate(FALSE_EXPR)
			.mandatoryUpdate(FALSE_EXPR)
			.closedCreate(TRUE_EXPR)
			.closedUpdate(TRUE_EXPR)
			.autoSelectEnabled(FALSE_EXPR)
			.sizeVal(McAttributeUtils.resolveSizeOpt(xDetachedPeriodYear.getSize(), elementAttrs.getSize()))
			.titleExpression(new McTitleExpression(xDetachedPeriodYear.getEndPointsSeparator() != null
				? xDetachedPeriodYear.getEndPointsSeparator() : "/"));

		MiBlockAttributes sparatorBlockAttrs = builder.build();
		blockAttributesList.add(sparatorBlockAttrs);

		currentBlockType = currentBlockType.get().nextCustomBlock();
		checkBlockType(currentBlockType, xDetachedPeriodYear);
		builder = new McBuilder(currentBlockType.get(), elementAttrs, styleNode);
		final MiOpt<MiExpression<McBooleanDataValue>> closednessCreate1 = MeMdmlTypeOpen.getClosedExpressionCreate(xDetachedPeriodYear.getYearOpen());
		final MiOpt<MiExpression<McBooleanDataValue>> closednessUpdate1 = MeMdmlTypeOpen.getClosedExpressionUpdate(xDetachedPeriodYear.getYearOpen());
		final MiOpt<MiExpression<McBooleanDataValue>> mandatory1 = parseBooleanExpression(xDetachedPeriodYear.getYearMandatory(), McBooleanDataValue.FALSE);
		MiOpt<MeSizeHint> size1 = McAttributeUtils.resolveSizeOpt(xDetachedPeriodYear.getYearSize(), xDetachedPeriodYear.getSize(), elementAttrs.getSize());
		builder.mandatoryCreate(mandatory1.isDefined() ? mandatory1 : defaultMandatory)
			.mandatoryUpdate(mandatory1.isDefined() ? mandatory1 : defaultMandatory)
			.closedCreate(closednessCreate1.isDefined() ? closednessCreate1 : defaultClosednessCreate)
			.closedUpdate(closednessUpdate1.isDefined() ? closednessUpdate1 : defaultClosednessUpdate)
			.sizeVal(size1)
			.fieldName(McKey.key(xDetachedPeriodYear.getYearSource()))
			.autoSelectEnabled(FALSE_EXPR);

		MiBlockAttributes yearFieldBlockAttrs = builder.build();
		blockAttributesList.add(yearFieldBlockAttrs);

		// The returned block type is the one after the year block, ready for the next detached
		// element.
		currentBlockType = currentBlockType.get().nextCustomBlock();
		return currentBlockType;
	}

	/**
	 * The name of the underlying field.
	 */
	@Override
	public MiKey getFieldName() {
		return this.fieldName;
	}

	/**
	 * Private accessors for the precomputed flags; the resolve methods read these before
	 * evaluating any expression.
	 */
	private MiOpt<Boolean> getStaticMandatoryCreate() {
		return this.staticMandatoryCreate;
	}

	private MiOpt<Boolean> getStaticMandatoryUpdate() {
		return this.staticMandatoryUpdate;
	}

	private MiOpt<Boolean> getStaticClosedCreate() {
		return this.staticClosedCreate;
	}

	private MiOpt<Boolean> getStaticClosedUpdate() {
		return this.staticClosedUpdate;
	}

	private MiOpt<Boolean> getStaticDisabled() {
		return this.staticDisabled;
	}

	@Override
	public MiOpt<MiExpression<McBooleanDataValue>> getIsMandatoryCreate() {
		return this.isMandatoryCreate;
	}

	@Override
	public MiOpt<MiExpression<McBooleanDataValue>> getIsMandatoryUpdate() {
		return this.isMandatoryUpdate;
	}

	@Override
	public MiOpt<MiExpression<McBooleanDataValue>> isClosedCreate() {
		return this.isClosedCreate;
	}

	@Override
	public MiOpt<MiExpression<McBooleanDataValue>> isClosedUpdate() {
		return this.isClosedUpdate;
	}

	@Override
	public MiOpt<MiExpression<McBooleanDataValue>> isAutoSelectEnabled() {
		return this.isAutoSelectEnabled;
	}

	@Override
	public MiOpt<MeSelectionPeriod> getSelectionPeriod() {
		return this.selectionPeriod;
	}

	@Override
	public MiOpt<MiExpression<McBooleanDataValue>> getHasInputField() {
		return this.hasInputField;
	}

	@Override
	public MiOpt<MiExpressionAttribute<McBooleanDataValue>> getDisabledExpression() {
		return this.disabledExpression;
	}

	/**
	 * Resolves the attribute in env and reads its cached value; a missing cached value counts as
	 * not disabled, while a missing attribute gives none.
	 */
	private MiOpt<Boolean> isDisabled(final MiEvaluationContext env) {
		if (this.disabledExpression.isDefined()) {
			this.disabledExpression.get().resolve(env);
			final Boolean isDisabled = this.disabledExpression.get().cache().getElse(McBooleanDataValue.FALSE).BooleanValue();
			return McOpt.opt(isDisabled);
		} else {
			return McOpt.none();
		}
	}

	@Override
	public MiOpt<MiExpressionAttribute<McBooleanDataValue>> getStaticExpression() {
		return this.staticExpression;
	}

	/**
	 * Same resolve-then-read-cache pattern as isDisabled, with a missing cached value read as
	 * false.
	 */
	private MiOpt<Boolean> isStatic(final MiEvaluationContext env) {
		if (this.staticExpression.isDefined()) {
			this.staticExpression.get().resolve(env);
			final Boolean isStatic = this.staticExpression.get().cache().getElse(McBooleanDataValue.FALSE).BooleanValue();
			return McOpt.opt(isStatic);
		} else {
			return McOpt.none();
		}
	}

	@Override
	public MiOpt<Boolean> isLinkDefined() {
		return this.isLinkDefined;
	}

	@Override
	public MiOpt<Boolean> isFramedWhenClosed() {
		return this.isFramedWhenClosed;
	}

	@Override
	public MiFunction<Boolean, Boolean> getResolveDefaultFramedFunction() {
		return this.resolveDefaultFramedFunction;
	}

	@Override
	public MiList<MiStyledDimension> getDimensions() {
		return this.dimensions;
	}

	@Override
	public MiOpt<MeGuiWidgetType> getWidgetType() {
		return this.widgetType;
	}

	@Override
	public MiStyle getStyle() {
		// Returns null until resolveStyle has run at least once on this instance.
		return this.lastResolvedStyle.getElse(null);
	}

	@Override
	public MiOpt<MiCellProperties> getCellProperties() {
		// None until resolveCellProperties has run on this instance.
		return this.lastResolvedCellProperties;
	}

	@Override
	public MiMdmlStyleNode.MeContext getStyleContext() {
		return this.styleContext;
	}

	@Override
	public MiStyle resolveStyle(final MiEvaluationContext env) {
		// Dimensions are resolved on every call, even when the block's own style comes from the
		// cache.
		for (final MiStyledDimension dimension : this.dimensions) {
			dimension.resolveStyle(env);
		}
		// The cached style is reused only when the style node reports itself static; otherwise the
		// style is resolved again for this env.
		if (this.lastResolvedStyle.isDefined() && this.myStyleNode.isStatic()) {
			return this.lastResolvedStyle.get();
		}
		final MiStyle resolvedStyle = this.myStyleNode.resolveStyle(this.styleContext, env);
		this.lastResolvedStyle = McOpt.opt(resolvedStyle);
		return resolvedStyle;
	}

	@Override
	public MiMdmlStyleNode getMdmlStyleNode() {
		return this.myStyleNode;
	}

	@Override
	public MiOpt<MeSizeHint> getSize() {
		return this.sizeVal;
	}

	@Override
	public MeBlock getBlockType() {
		return this.blockType;
	}

	@Override
	public boolean isDefined() {
		return this.defined;
	}

	@Override
	public MiElementAttributes getElementAttributes() {
		return this.elementAttrs;
	}

	@Override
	public boolean isLabel() {
		return this.isLabel;
	}

	@Override
	public boolean isDerivedField() {
		return this.isDerivedField;
	}

	@Override
	public MiTitleExpression getTitleExpression() {
		return this.titleExpression;
	}

	@Override
	public MiTitleExpression getShadowTitleExpression() {
		return this.shadowTitleExpression;
	}

	@Override
	public MiKey getIcon() {
		return this.icon;
	}

	/**
	 * Maps the JAXB suggestions mode; null and STANDARD both give none, meaning no explicit mode
	 * is set.
	 */
	public static MiOpt<MeSuggestionsType> resolveValuePickerMode(final XeSuggestionsType suggestionsType) {
		if (suggestionsType == null) {
			return McOpt.none();
		} else {
			switch (suggestionsType) {
				case STANDARD:
					return McOpt.none();
				case ON_DEMAND:
					return McOpt.opt(MeSuggestionsType.ON_DEMAND);
				case AUTOMATIC:
					return McOpt.opt(MeSuggestionsType.AUTOMATIC);
				case NONE:
					return McOpt.opt(MeSuggestionsType.NONE);
				default:
					throw McError.create("Unknown suggestions type: " + suggestionsType);
			}
		}
	}

	@Override
	public MiBlockAttributes applyFieldType(final MeType newFieldType, final boolean isMultiline) {
		// Only blocks still in the generic FIELD context are retyped; label, separator, calendar,
		// chart, link and already-typed contexts are kept.
		if (this.styleContext == MeContext.FIELD) {
			final MiMdmlStyleNode.MeContext typedContext = resolveStyleContext(newFieldType, isMultiline);
			// Returns the same instance when the type maps back to FIELD, as DATA_MAP does, so
			// callers may see the identical object.
			if (typedContext == this.styleContext) {
				return this;
			} else {
				// The copy is rebuilt through the constructor, so its static flags are recomputed
				// and its caches start empty.
				return new McBuilder(this).styleContext(typedContext).build();
			}
		} else {
			return this;
		}
	}

	@Override
	public MiBlockAttributes applyStyleNode(final McMdmlStyleNode newStyleNode) {
		return new McBuilder(this).styleNode(newStyleNode).build();
	}

	/**
	 * Picks the style context for a field type; for example, a STRING with isMultiline true gives
	 * MULTILINE_STRING_FIELD, and a type not listed raises an error.
	 */
	private static MiMdmlStyleNode.MeContext resolveStyleContext(final MeType fieldType, final boolean isMultiline) {
		switch (fieldType) {
			case AMOUNT:
				return MeContext.AMOUNT_FIELD;
			case STRING:
				if (isMultiline) {
					return MeContext.MULTILINE_STRING_FIELD;
				} else {
					return MeContext.STRING_FIELD;
				}
			case INTEGER:
				return MeContext.INTEGER_FIELD;
			case BOOLEAN:
				return MeContext.BOOLEAN_FIELD;
			case DATE:
				return MeContext.DATE_FIELD;
			case TIME:
				return MeContext.TIME_FIELD;
			case POPUP:
				return MeContext.POPUP_FIELD;
			case REAL:
				return MeContext.REAL_FIELD;
			case DATA_MAP:
				return MeContext.FIELD;
			default:
				throw McError.create("Unknown field type : " + fieldType.name());
		}
	}

	/**
	 * Each apply method copies every value into a new builder, changes one, and builds a new
	 * instance; this instance is not modified.
	 */
	@Override
	public MiBlockAttributes applyFieldname(final MiKey newFieldName) {
		return new McBuilder(this).fieldName(newFieldName).build();
	}

	@Override
	public MiBlockAttributes applyTitleExpression(final MiTitleExpression newFieldTitleExpression) {
		return new McBuilder(this).titleExpression(newFieldTitleExpression).build();
	}

	@Override
	public MiBlockAttributes applyIcon(final MiKey newFieldIcon) {
		return new McBuilder(this).icon(newFieldIcon).build();
	}

	@Override
	public MiBlockAttributes applyGuiWidgetType(final MiOpt<MeGuiWidgetType> newGuiWidgetType) {
		return new McBuilder(this).widgetType(newGuiWidgetType).build();
	}

	@Override
	public MiKey getName() {
		return this.name;
	}

	@Override
	public MiLayoutName getSearchLayout() {
		return this.searchLayout;
	}

	@Override
	public MiLayoutView getSearchView() {
		return this.searchView;
	}

	@Override
	public MiKey getSearchOption() {
		return this.searchOption;
	}

	@Override
	public MiOpt<MeSuggestionsType> getSuggestions() {
		return this.suggestions;
	}

	@Override
	public MeGuiValueType getGuiType() {
		// A block-level GUI value type overrides the one on the element attributes.
		if (this.guiType.isDefined()) {
			return this.guiType.get();
		} else {
			return this.elementAttrs.getGuiType();
		}
	}

	@Override
	public MiList<MiKey> getPreTriggers() {
		return this.preTriggers;
	}

	@Override
	public MiList<MiKey> getPostTriggers() {
		return this.postTriggers;
	}

	@Override
	public MiDataSourceDefinition getDataSourceDefinition() {
		return this.dataSourceDefinition;
	}

	/**
	 * Resolves closedness, mandatoryness, disabledness and staticness for env, preferring
	 * precomputed constants, stores the result as the last resolved cell properties and returns
	 * it.
	 */
	@Override
	public MiCellProperties resolveCellProperties(final MiComplexWidgetStyle complexWidgetStyle, final MiEvaluationContext env) {
		final McCellProperties.McBuilder builder = new McCellProperties.McBuilder(complexWidgetStyle);
		// Each pair holds the create value first and the update value second; none means no rule
		// applies or evaluation failed.
		final MiPair<MiOpt<Boolean>, MiOpt<Boolean>> closedness = internalResolveClosedness(env);
		builder.closed(closedness.getFirst(), closedness.getSecond());
		final MiPair<MiOpt<Boolean>, MiOpt<Boolean>> mandatoryness = internalResolveMandatoryness(env);
		builder.mandatory(mandatoryness.getFirst(), mandatoryness.getSecond());

		final MiOpt<Boolean> isDisabled = internalResolveDisabledness(env);
		builder.isDisabled(isDisabled);
		final MiOpt<Boolean> isStatic = internalResolveStaticness(env);
		builder.isStatic(isStatic);
		this.lastResolvedCellProperties = McOpt.opt(builder.build());
		return this.lastResolvedCellProperties.get();
	}

	/**
	 * Evaluates only mandatoryness, with the field functions for this block's field bound into
	 * env, so mandatory expressions can call them.
	 */
	@Override
	public MiPair<MiOpt<Boolean>, MiOpt<Boolean>> resolveMandatoryness(final MiEvaluationContext env) {
		// resolve
		final MiEvaluationContext contextWithFieldFunctions = env.bindFunctions(McFieldFunctionsUtil.fieldFunctions(this.getFieldName()));
		// resolveCellProperties evaluates mandatoryness in the plain env; only this method binds
		// the field functions.
		final MiPair<MiOpt<Boolean>, MiOpt<Boolean>> mandatoryness = internalResolveMandatoryness(contextWithFieldFunctions);

		// store result
		if (this.lastResolvedCellProperties.isDefined()) {
			// When cell properties were resolved before, only their mandatory part is replaced;
			// otherwise nothing is stored and the pair is just returned.
			final McCellProperties.McBuilder cpBuilder = new McCellProperties.McBuilder(this.lastResolvedCellProperties.get());
			cpBuilder.mandatory(mandatoryness.getFirst(), mandatoryness.getSecond());
			this.lastResolvedCellProperties = McOpt.opt(cpBuilder.build());
		}
		// return result
		return mandatoryness;
	}

	/**
	 * A constant disabled rule is taken from the precomputed flag; only otherwise is the attribute
	 * resolved in env.
	 */
	private MiOpt<Boolean> internalResolveDisabledness(final MiEvaluationContext env) {
		MiOpt<Boolean> isDisabled;
		if (getStaticDisabled().isDefined()) {
			isDisabled = getStaticDisabled();
		} else {
			isDisabled = isDisabled(env);
		}
		return isDisabled;
	}

	/**
	 * There is no precomputed flag for staticness, so the static attribute is resolved in env on
	 * every call.
	 */
	private MiOpt<Boolean> internalResolveStaticness(final MiEvaluationContext env) {
		return isStatic(env);
	}

	/**
	 * Create and update are handled independently, so one can be constant while the other is
	 * evaluated.
	 */
	private MiPair<MiOpt<Boolean>, MiOpt<Boolean>> internalResolveClosedness(final MiEvaluationContext env) {
		MiOpt<Boolean> closedCreate;
		if (getStaticClosedCreate().isDefined()) {
			closedCreate = getStaticClosedCreate();
		} else {
			closedCreate = calculateExpressionOpt(isClosedCreate(), env);
		}
		MiOpt<Boolean> closedUpdate;
		if (getStaticClosedUpdate().isDefined()) {
			closedUpdate = getStaticClosedUpdate();
		} else {
			closedUpdate = calculateExpressionOpt(isClosedUpdate(), env);
		}
		return McPair.create(closedCreate, closedUpdate);
	}

	/**
	 * Same scheme as closedness: precomputed constant first, evaluation in env otherwise.
	 */
	private MiPair<MiOpt<Boolean>, MiOpt<Boolean>> internalResolveMandatoryness(final MiEvaluationContext env) {
		MiOpt<Boolean> mandatoryCreate;
		if (getStaticMandatoryCreate().isDefined()) {
			mandatoryCreate = getStaticMandatoryCreate();
		} else {
			mandatoryCreate = calculateExpressionOpt(getIsMandatoryCreate(), env);
		}
		MiOpt<Boolean> mandatoryUpdate;
		if (getStaticMandatoryUpdate().isDefined()) {
			mandatoryUpdate = getStaticMandatoryUpdate();
		} else {
			mandatoryUpdate = calculateExpressionOpt(getIsMandatoryUpdate(), env);
		}
		return McPair.create(mandatoryCreate, mandatoryUpdate);
	}

	/**
	 * Builds properties for a block that must be shown closed: always closed and never mandatory,
	 * with only disabledness evaluated; the result is not cached.
	 */
	@Override
	public MiCellProperties resolveClosedCellProperties(final MiComplexWidgetStyle complexWidgetStyle, final MiEvaluationContext env) {
		final McCellProperties.McBuilder builder = new McCellProperties.McBuilder(complexWidgetStyle);
		builder.closed(TRUE, TRUE);
		builder.mandatory(FALSE, FALSE);
		// Disabledness is evaluated directly here, without the precomputed disabled flag, and
		// staticness is not set.
		builder.isDisabled(isDisabled(env));
		return builder.build();
	}

	/**
	 * Builds properties from the precomputed constants alone, with an empty widget style; any rule
	 * that depends on the context stays none.
	 */
	@Override
	public MiCellProperties resolveStaticCellProperties() {
		final McCellProperties.McBuilder builder = new McCellProperties.McBuilder(McComplexWidgetStyle.empty())
			.closed(getStaticClosedCreate(), getStaticClosedUpdate())
			.mandatory(getStaticMandatoryCreate(), getStaticMandatoryUpdate())
			.isDisabled(getStaticDisabled());
		return builder.build();
	}

	/**
	 * Used for both closed and mandatory rules; an absent expression or one that fails to evaluate
	 * gives none rather than an error.
	 */
	private MiOpt<Boolean> calculateExpressionOpt(final MiOpt<MiExpression<McBooleanDataValue>> closedExpression, final MiEvaluationContext env) {
		if (closedExpression.isNone()) {
			return McOpt.none();
		}
		try {
			return McOpt.opt(closedExpression.get().eval(env).booleanValue());
		} catch (final McEvaluatorException e) {
			// an expression that cannot be evaluated gives no value
		}
		return McOpt.none();
	}

	@Override
	public MiBlockAttributes createUnitFieldAttributes(final MiKey unitFieldName) {
		// The unit field copy gets the unit field name both as block name and as field name, and
		// its widget type is cleared.
		return new McBuilder(this).explicitName(unitFieldName).fieldName(unitFieldName).widgetType(McOpt.none()).build();
	}

	/**
	 * Joins the element and block names with a colon; for example, element "Address" and block
	 * "zip" give the key "Address:zip".
	 */
	public static final MiKey constructBlockName(final String elementName, final String blockType) {
		return McKey.key(elementName + ':' + blockType);
	}

	/**
	 * A none block type means the element asked for more custom blocks than exist; the error names
	 * the detached element's class.
	 */
	private static void checkBlockType(final MiOpt<MeBlock> blockType, final XDetachedElement detachedElement) {
		if (blockType.isNone()) {
			throw McError.create("Too many detached elements in custom element: " + detachedElement.getClass().getName());
		}
	}

	/**
	 * Collects values for one block before construction; the setters just overwrite, so a later
	 * call for the same value wins over an earlier one.
	 */
	private static final class McBuilder implements MiBlockAttributes.MiBuilder {

		// Default values
		private MiKey fieldName = McKey.undefined();
		/**
		 * Defaults are what a factory gets for any value it does not set, for example an empty
		 * title, no search layout and no triggers.
		 */
		private MiTitleExpression titleExpression = McTitleExpression.empty();
		private MiTitleExpression shadowTitleExpression = McTitleExpression.undefined();
		private MiOpt<MiExpression<McBooleanDataValue>> isMandatoryCreate = McOpt.none();
		private MiOpt<MiExpression<McBooleanDataValue>> isMandatoryUpdate = McOpt.none();
		private MiOpt<MiExpression<McBooleanDataValue>> isClosedCreate = McOpt.none();
		private MiOpt<MiExpression<McBooleanDataValue>> isClosedUpdate = McOpt.none();
		private MiOpt<Boolean> isFramedWhenClosed = McOpt.none();
		private MiOpt<MiExpressionAttribute<McBooleanDataValue>> disabledExpression = McOpt.none();
		private MiOpt<MiExpressionAttribute<McBooleanDataValue>> staticExpression = McOpt.none();
		private MiOpt<Boolean> isLinkDefined = McOpt.none();
		private MiOpt<MeGuiWidgetType> widgetType = McOpt.none();
		private MiOpt<MeSizeHint> sizeVal = McOpt.none();
		/**
		 * A block counts as defined unless a factory turns it off, which only label blocks with
		 * another format do.
		 */
		private boolean defined = true;
		private boolean isDerivedField = false;
		private MiLayoutName searchLayout = McLayoutName.undefined();
		private MiLayoutView searchView = McLayoutView.undefined();
		private MiKey searchOption = McKey.undefined();
		private MiOpt<MeSuggestionsType> suggestions = McOpt.none();
		private MiKey icon = McKey.undefined();
		/**
		 * Non-grid blocks use the configuration-backed form default unless a factory sets another
		 * function.
		 */
		private MiFunction<Boolean, Boolean> resolveDefaultFramedFunction = McResolveDefaultFramedFunction.INSTANCE;
		private MiList<MiStyledDimension> dimensions = McTypeSafe.<MiStyledDimension> createArrayList(0);
		private MiOpt<MeGuiValueType> guiType = McOpt.none();
		private MiList<MiKey> preTriggers = McTypeSafe.createArrayList();
		private MiList<MiKey> postTriggers = McTypeSafe.createArrayList();
		private MiDataSourceDefinition dataSourceDefinition = McDataSourceDefinition.undefined();
		private MiOpt<MiExpression<McBooleanDataValue>> hasInputField = McOpt.none();
		private MiOpt<MiExpression<McBooleanDataValue>> isAutoSelectEnabled = McOpt.none();
		private MiOpt<MeSelectionPeriod> selectionPeriod = McOpt.none();

		// Computed values
		private MeBlock blockType;
		/**
		 * Block type, element attributes, style node, style context and label flag are derived in
		 * the constructor; of these, only the element attributes cannot be changed by a setter.
		 */
		private final MiElementAttributes elementAttrs;
		private MiMdmlStyleNode styleNode;
		private MiMdmlStyleNode.MeContext styleContext;
		private boolean isLabel;
		/**
		 * When set, replaces the name that build() would derive from the element and block type.
		 */
		private MiKey explicitName = McKey.undefined();

		public McBuilder(final MeBlock blockType, final MiElementAttributes elementAttrs, final MiMdmlStyleNode styleNode) {
			super();
			// Null block type, element attributes or style node are rejected at once, before any
			// value is derived from them.
			McAssert.assertNotNull(blockType, "Block type most not be null.");
			McAssert.assertNotNull(elementAttrs, "Element attributes most not be null.");
			McAssert.assertNotNull(styleNode, "The style node most not be null.");
			this.blockType = blockType;
			this.elementAttrs = elementAttrs;
			this.styleNode = styleNode;
			// The label flag starts from the block type; factories call label(true) to turn field
			// blocks into labels.
			this.isLabel = blockType.isLabel();
			this.styleContext = resolveStyleContext();
		}

		/**
		 * Copies every value of an existing block. explicitName is not copied, so build() derives
		 * the name again from element name and block type unless explicitName is called on the
		 * copy.
		 */
		public McBuilder(final MiBlockAttributes blockAttributes) {
			this.fieldName = blockAttributes.getFieldName();
			this.titleExpression = blockAttributes.getTitleExpression();
			this.shadowTitleExpression = blockAttributes.getShadowTitleExpression();
			this.isMandatoryCreate = blockAttributes.getIsMandatoryCreate();
			this.isMandatoryUpdate = blockAttributes.getIsMandatoryUpdate();
			this.isClosedCreate = blockAttributes.isClosedCreate();
			this.isClosedUpdate = blockAttributes.isClosedUpdate();
			this.isAutoSelectEnabled = blockAttributes.isAutoSelectEnabled();
			this.selectionPeriod = blockAttributes.getSelectionPeriod();
			this.isFramedWhenClosed = blockAttributes.isFramedWhenClosed();
			this.disabledExpression = blockAttributes.getDisabledExpression();
			this.staticExpression = blockAttributes.getStaticExpression();
			this.isLinkDefined = blockAttributes.isLinkDefined();
			this.widgetType = blockAttributes.getWidgetType();
			this.styleNode = blockAttributes.getMdmlStyleNode();
			this.styleContext = blockAttributes.getStyleContext();
			this.sizeVal = blockAttributes.getSize();
			this.blockType = blockAttributes.getBlockType();
			this.defined = blockAttributes.isDefined();
			this.isLabel = blockAttributes.isLabel();
			this.isDerivedField = blockAttributes.isDerivedField();
			this.searchLayout = blockAttributes.getSearchLayout();
			this.searchView = blockAttributes.getSearchView();
			this.searchOption = blockAttributes.getSearchOption();
			this.suggestions = blockAttributes.getSuggestions();
			this.icon = blockAttributes.getIcon();
			this.elementAttrs = blockAttributes.getElementAttributes();
			this.resolveDefaultFramedFunction = blockAttributes.getResolveDefaultFramedFunction();
			this.dimensions = blockAttributes.getDimensions();
			this.preTriggers = blockAttributes.getPreTriggers();
			this.postTriggers = blockAttributes.getPostTriggers();
			this.dataSourceDefinition = blockAttributes.getDataSourceDefinition();
			this.hasInputField = blockAttributes.getHasInputField();
			// The copy stores the effective GUI type, so a type that came from the element
			// attributes becomes block-level in the copy.
			this.guiType = McOpt.opt(blockAttributes.getGuiType());

		}

		@Override
		public MiBlockAttributes build() {
			// The name is computed at build time, so explicitName, blockType and the element name
			// in use at that moment decide it.
			final MiKey name = createName();
			return new McBlockAttributes(name, this.fieldName, this.titleExpression, this.shadowTitleExpression, this.isMandatoryCreate, this.isMandatoryUpdate, this.isClosedCreate,
				this.isClosedUpdate,
				this.isAutoSelectEnabled, this.selectionPeriod, this.isFramedWhenClosed, this.disabledExpression, this.staticExpression,
				this.isLinkDefined, this.widgetType, this.styleNode, this.styleContext, this.sizeVal, this.blockType, this.defined, this.isLabel, this.isDerivedField, this.searchLayout, this.searchView,
				this.searchOption, this.suggestions, this.icon, this.elementAttrs, this.resolveDefaultFramedFunction, this.dimensions, this.guiType, this.preTriggers, this.postTriggers, this.dataSourceDefinition,
				this.hasInputField);
		}

		// If other setters are needed you can easily add them

		@Override
		public MiBuilder fieldName(final MiKey _fieldName) {
			this.fieldName = _fieldName;
			return this;
		}

		@Override
		public MiBuilder titleExpression(final MiTitleExpression _titleExpression) {
			this.titleExpression = _titleExpression;
			return this;
		}

		@Override
		public MiBuilder shadowTitleExpression(final MiTitleExpression _shadowTitleExpression) {
			this.shadowTitleExpression = _shadowTitleExpression;
			return this;
		}

		@Override
		public MiBuilder mandatoryCreate(final MiOpt<MiExpression<McBooleanDataValue>> _isMandatoryCreate) {
			this.isMandatoryCreate = _isMandatoryCreate;
			return this;
		}

		@Override
		public MiBuilder inputField(final MiOpt<MiExpression<McBooleanDataValue>> _hasInputField) {
			this.hasInputField = _hasInputField;
			return this;
		}

		@Override
		public MiBuilder mandatoryUpdate(final MiOpt<MiExpression<McBooleanDataValue>> _isMandatoryUpdate) {
			this.isMandatoryUpdate = _isMandatoryUpdate;
			return this;
		}

		@Override
		public MiBuilder closedCreate(final MiOpt<MiExpression<McBooleanDataValue>> _isClosedCreate) {
			this.isClosedCreate = _isClosedCreate;
			return this;
		}

		@Override
		public MiBuilder closedUpdate(final MiOpt<MiExpression<McBooleanDataValue>> _isClosedUpdate) {
			this.isClosedUpdate = _isClosedUpdate;
			return this;
		}

		@Override
		public MiBuilder autoSelectEnabled(final MiOpt<MiExpression<McBooleanDataValue>> _isAutoSelectEnabled) {
			this.isAutoSelectEnabled = _isAutoSelectEnabled;
			return this;
		}

		@Override
		public MiBuilder selectionPeriod(final MiOpt<MeSelectionPeriod> _selectionPeriod) {
			this.selectionPeriod = _selectionPeriod;
			return this;
		}

		@Override
		public MiBuilder framedWhenClosed(final MiOpt<Boolean> _isFramedWhenClosed) {
			this.isFramedWhenClosed = _isFramedWhenClosed;
			return this;
		}

		@Override
		public MiBuilder disabledExpression(final MiOpt<MiExpressionAttribute<McBooleanDataValue>> _disabledExpression) {
			this.disabledExpression = _disabledExpression;
			return this;
		}

		@Override
		public MiBuilder staticExpression(final MiOpt<MiExpressionAttribute<McBooleanDataValue>> _staticExpression) {
			this.staticExpression = _staticExpression;
			return this;
		}

		@Override
		public MiBuilder linkDefined(final MiOpt<Boolean> _isLinkDefined) {
			this.isLinkDefined = _isLinkDefined;
			return this;
		}

		@Override
		public MiBuilder widgetType(final MiOpt<MeGuiWidgetType> _widgetType) {
			this.widgetType = _widgetType;
			return this;
		}

		/**
		 * Takes the concrete style node type; it is used by applyStyleNode to swap the style node
		 * of a copy.
		 */
		@Override
		public MiBuilder styleNode(final McMdmlStyleNode _styleNode) {
			this.styleNode = _styleNode;
			return this;
		}

		@Override
		public MiBuilder styleContext(final MiMdmlStyleNode.MeContext _styleContext) {
			this.styleContext = _styleContext;
			return this;
		}

		@Override
		public MiBuilder sizeVal(final MiOpt<MeSizeHint> _sizeVal) {
			this.sizeVal = _sizeVal;
			return this;
		}

		/**
		 * Changing the block type later does not recompute the label flag or the style context set
		 * in the constructor.
		 */
		@Override
		public MiBuilder blockType(final MeBlock _blockType) {
			this.blockType = _blockType;
			return this;
		}

		@Override
		public MiBuilder defined(final boolean _defined) {
			this.defined = _defined;
			return this;
		}

		@Override
		public MiBuilder label(final boolean _isLabel) {
			this.isLabel = _isLabel;
			return this;
		}

		@Override
		public MiBuilder derived(final boolean _isDerivedField) {
			this.isDerivedField = _isDerivedField;
			return this;
		}

		@Override
		public MiBuilder searchLayout(final MiLayoutName _searchLayout) {
			this.searchLayout = _searchLayout;
			return this;
		}

		@Override
		public MiBuilder searchView(final MiLayoutView _searchView) {
			this.searchView = _searchView;
			return this;
		}

		@Override
		public MiBuilder searchOption(final MiKey _searchOption) {
			this.searchOption = _searchOption;
			return this;
		}

		@Override
		public MiBuilder suggestions(final MiOpt<MeSuggestionsType> _suggestions) {
			this.suggestions = _suggestions;
			return this;
		}

		@Override
		public MiBuilder icon(final MiKey _icon) {
			this.icon = _icon;
			return this;
		}

		@Override
		public MiBuilder resolveDefaultFramedFunction(final MiFunction<Boolean, Boolean> _resolveDefaultFramedFunction) {
			this.resolveDefaultFramedFunction = _resolveDefaultFramedFunction;
			return this;
		}

		@Override
		public MiBuilder dimensions(final MiList<MiStyledDimension> _dimensions) {
			this.dimensions = _dimensions;
			return this;
		}

		@Override
		public MiBuilder guiType(final MiOpt<MeGuiValueType> _guiType) {
			this.guiType = _guiType;
			return this;
		}

		@Override
		public MiBuilder preTriggers(final MiList<MiKey> _preTriggers) {
			this.preTriggers = _preTriggers;
			return this;
		}

		@Override
		public MiBuilder postTriggers(final MiList<MiKey> _postTriggers) {
			this.postTriggers = _postTriggers;
			return this;
		}

		@Override
		public MiBuilder dataSourceDefinition(final MiDataSourceDefinition _dataSourceDefinition) {
			this.dataSourceDefinition = _dataSourceDefinition;
			return this;
		}

		// Computed values from other values
		private MiKey createName() {
			// An explicit name, as set for unit fields, wins over the derived one.
			if (this.explicitName.isDefined()) {
				return this.explicitName;
			}

			// The derived name combines the element's canonical name with the block type's
			// property name through constructBlockName.
			final String elementName = this.elementAttrs.getName().asCanonical();
			final String blockTypeName = this.blockType.getPropertyName();
			return constructBlockName(elementName, blockTypeName);
		}

		/**
		 * Separator is checked before label, so a block type that is both gets the SEPARATOR
		 * context; field style contexts are refined later by applyFieldType.
		 */
		private MiMdmlStyleNode.MeContext resolveStyleContext() {
			// Resolve style context from block type (only fields style context resolved from kind of field)
			if (this.blockType.isSeparator()) {
				return MeContext.SEPARATOR;
			} else if (this.blockType.isLabel()) {
				return MeContext.LABEL;
			} else {
				return MeContext.FIELD;
			}
		}

		/**
		 * Sets a name that build() uses instead of the derived one.
		 */
		@Override
		public MiBuilder explicitName(final MiKey name) {
			this.explicitName = name;
			return this;
		}
	}

	/**
	 * Form default frame rule; the configuration is read on every call, so it reflects the
	 * configuration current at resolve time.
	 */
	private enum McResolveDefaultFramedFunction implements MiFunction<Boolean, Boolean> {
		INSTANCE;

		@Override
		public Boolean apply(final Boolean neverOpen) {
			final MiMdmlConfiguration mdmlConfiguration = McMdmlConfigurator.getInstance();
			// A never-open field and a field that may open each have their own configured default.
			if (neverOpen) {
				return mdmlConfiguration.isNeverOpenFieldDefaultFramedWhenClosed();
			} else {
				return mdmlConfiguration.isMaybeOpenFieldDefaultFramedWhenClosed();
			}
		}
	}

	/**
	 * Same as the form default rule but reading the grid-specific configuration values, used for
	 * grid field cells.
	 */
	private enum McResolveGridDefaultFramedFunction implements MiFunction<Boolean, Boolean> {
		INSTANCE;

		@Override
		public Boolean apply(final Boolean neverOpen) {
			final MiMdmlConfiguration mdmlConfiguration = McMdmlConfigurator.getInstance();
			if (neverOpen) {
				return mdmlConfiguration.isNeverOpenGridFieldDefaultFramedWhenClosed();
			} else {
				return mdmlConfiguration.isMaybeOpenGridFieldDefaultFramedWhenClosed();
			}
		}
	}

}
