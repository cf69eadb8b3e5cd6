/*
 * Holds the attributes of one form block: field name, titles, mandatory and closed conditions,
 * widget, style, search settings, triggers and data source. Instances are made through the nested
 * builder. The apply methods and createUnitFieldAttributes each hand back a MiBlockAttributes
 * carrying the change. The plain getters expose the stored definition, including unevaluated
 * expressions. The resolve methods produce concrete style, cell properties or mandatoryness only
 * when given an MiEvaluationContext, so their results can differ from one context to the next.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.blocks;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.api.parsers.mdml.ast.util.MiExpressionAttribute;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.pane.state.local.mdml.structure.elements.MiElementAttributes;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.client.pane.state.local.mdml.style.MiMdmlStyleNode;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.attributes.MeSelectionPeriod;
import com.zalralix.ui.attributes.MeSizeHint;
import com.zalralix.ui.style.MiComplexWidgetStyle;
import com.zalralix.ui.style.MiStyle;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.collections.MiFunction;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MeGuiWidgetType;

public interface MiBlockAttributes {
	public MiKey getName();

	public MiKey getFieldName();

	/**
	 * Kept as an unevaluated boolean expression inside an MiOpt, so it can be absent, and its
	 * value depends on a context supplied elsewhere.
	 */
	public MiOpt<MiExpression<McBooleanDataValue>> getIsMandatoryCreate();

	public MiOpt<MiExpression<McBooleanDataValue>> getIsMandatoryUpdate();

	/**
	 * Closed state for create and update is likewise an optional expression, while
	 * isFramedWhenClosed below is a plain optional flag that needs no context.
	 */
	public MiOpt<MiExpression<McBooleanDataValue>> isClosedCreate();

	public MiOpt<MiExpression<McBooleanDataValue>> isClosedUpdate();

	public MiOpt<Boolean> isFramedWhenClosed();

	MiOpt<Boolean> isLinkDefined();

	public MiOpt<MeGuiWidgetType> getWidgetType();

	public MiStyle getStyle();

	public MiOpt<MiFieldState4Pane.MiCellProperties> getCellProperties();

	public MiMdmlStyleNode.MeContext getStyleContext();

	/**
	 * Unlike getStyle, this takes a context, so the returned style may differ between evaluations
	 * of the same attributes.
	 */
	public MiStyle resolveStyle(MiEvaluationContext context);

	public MiMdmlStyleNode getMdmlStyleNode();

	public MiOpt<MeSizeHint> getSize();

	public MeBlock getBlockType();

	/**
	 * Plain booleans matching the builder's defined, label and derived setters; none of them needs
	 * a context.
	 */
	public boolean isDefined();

	public MiElementAttributes getElementAttributes();

	public boolean isLabel();

	public boolean isDerivedField();

	public MiTitleExpression getTitleExpression();

	public MiTitleExpression getShadowTitleExpression();

	public MiLayoutName getSearchLayout();

	public MiLayoutView getSearchView();

	public MiKey getSearchOption();

	public MiOpt<MeSuggestionsType> getSuggestions();

	public MiKey getIcon();

	/**
	 * Each entry pairs a chart dimension with dynamic style, since MiStyledDimension combines both
	 * interfaces.
	 */
	public MiList<MiStyledDimension> getDimensions();

	public MiDataSourceDefinition getDataSourceDefinition();

	//updating whole attributes
	public MiBlockAttributes applyFieldType(MiDataType.MeType fieldType, boolean isMultiline);

	/**
	 * Every apply method returns a MiBlockAttributes rather than void, so callers must keep the
	 * returned value; the signatures do not say whether the receiver itself changes.
	 */
	public MiBlockAttributes applyStyleNode(McMdmlStyleNode styleNode);

	public MiBlockAttributes applyFieldname(MiKey fieldName);

	public MiBlockAttributes applyTitleExpression(MiTitleExpression titleExpression);

	public MiBlockAttributes applyIcon(MiKey icon);

	public MiBlockAttributes applyGuiWidgetType(MiOpt<MeGuiWidgetType> widgetType);

	// meta data for building MiFieldState
	public MiFunction<Boolean, Boolean> getResolveDefaultFramedFunction();

	/**
	 * Needs both the complex widget style and a context; resolveClosedCellProperties takes the
	 * same inputs, while resolveStaticCellProperties takes none.
	 */
	public MiFieldState4Pane.MiCellProperties resolveCellProperties(MiComplexWidgetStyle styleComplexWidgetStyle, MiEvaluationContext context);

	/**
	 * Two optional booleans evaluated in the given context; either side may be empty.
	 */
	public MiPair<MiOpt<Boolean>, MiOpt<Boolean>> resolveMandatoryness(MiEvaluationContext context);

	/**
	 * The builder accepts the GUI type wrapped in an MiOpt, but this getter returns a plain value.
	 */
	MeGuiValueType getGuiType();

	/**
	 * Fluent builder: each setter returns the builder so calls chain, and the finished
	 * MiBlockAttributes comes from the inherited com.zalralix.util.MiBuilder contract.
	 */
	public static interface MiBuilder extends com.zalralix.util.MiBuilder<MiBlockAttributes> {
		MiBuilder fieldName(MiKey fieldName);

		MiBuilder titleExpression(MiTitleExpression titleExpression);

		MiBuilder shadowTitleExpression(MiTitleExpression shadowTitleExpression);

		MiBuilder mandatoryCreate(MiOpt<MiExpression<McBooleanDataValue>> isMandatoryCreate);

		MiBuilder mandatoryUpdate(MiOpt<MiExpression<McBooleanDataValue>> isMandatoryUpdate);

		MiBuilder closedCreate(MiOpt<MiExpression<McBooleanDataValue>> isClosedCreate);

		MiBuilder closedUpdate(MiOpt<MiExpression<McBooleanDataValue>> isClosedUpdate);

		/**
		 * These three values are read back through isAutoSelectEnabled, getSelectionPeriod and
		 * getHasInputField at the end of the interface.
		 */
		MiBuilder autoSelectEnabled(MiOpt<MiExpression<McBooleanDataValue>> autoSelect);

		MiBuilder selectionPeriod(MiOpt<MeSelectionPeriod> selectionPeriod);

		MiBuilder inputField(MiOpt<MiExpression<McBooleanDataValue>> hasInputField);

		MiBuilder framedWhenClosed(MiOpt<Boolean> framedWhenClosed);

		/**
		 * Disabled and static conditions are MiExpressionAttribute values, unlike the bare
		 * MiExpression used for mandatory and closed.
		 */
		MiBuilder disabledExpression(MiOpt<MiExpressionAttribute<McBooleanDataValue>> disabledExpression);

		MiBuilder staticExpression(MiOpt<MiExpressionAttribute<McBooleanDataValue>> staticExpression);

		MiBuilder linkDefined(MiOpt<Boolean> linkDefined);

		MiBuilder widgetType(MiOpt<MeGuiWidgetType> widgetType);

		MiBuilder styleNode(McMdmlStyleNode styleNode);

		MiBuilder styleContext(MiMdmlStyleNode.MeContext styleContext);

		MiBuilder sizeVal(MiOpt<MeSizeHint> sizeVal);

		MiBuilder blockType(MeBlock blockType);

		MiBuilder defined(boolean isDefined);

		MiBuilder label(boolean isLabel);

		MiBuilder derived(boolean isDerived);

		MiBuilder searchLayout(MiLayoutName layoutName);

		MiBuilder searchView(MiLayoutView searchView);

		MiBuilder searchOption(MiKey searchOption);

		MiBuilder suggestions(MiOpt<MeSuggestionsType> suggestions);

		MiBuilder icon(MiKey icon);

		MiBuilder resolveDefaultFramedFunction(MiFunction<Boolean, Boolean> resolveDefaultFramedFunction);

		MiBuilder dimensions(MiList<MiStyledDimension> dimensions);

		MiBuilder guiType(MiOpt<MeGuiValueType> guiType);

		MiBuilder preTriggers(MiList<MiKey> preTriggers);

		MiBuilder postTriggers(MiList<MiKey> postTriggers);

		MiBuilder dataSourceDefinition(MiDataSourceDefinition dataSourceDefinition);

		MiBuilder explicitName(MiKey explicitName);

	}

	/**
	 * Pre- and post-trigger keys, set through the builder's preTriggers and postTriggers.
	 */
	MiList<MiKey> getPreTriggers();

	MiList<MiKey> getPostTriggers();

	MiOpt<MiExpression<McBooleanDataValue>> getHasInputField();

	MiOpt<MiExpression<McBooleanDataValue>> isAutoSelectEnabled();

	MiOpt<MeSelectionPeriod> getSelectionPeriod();

	MiOpt<MiExpressionAttribute<McBooleanDataValue>> getDisabledExpression();

	MiOpt<MiExpressionAttribute<McBooleanDataValue>> getStaticExpression();

	MiFieldState4Pane.MiCellProperties resolveClosedCellProperties(MiComplexWidgetStyle style, MiEvaluationContext context);

	MiFieldState4Pane.MiCellProperties resolveStaticCellProperties();

	/**
	 * Derives attributes for a separate unit field identified by unitFieldName.
	 */
	public MiBlockAttributes createUnitFieldAttributes(MiKey unitFieldName);
}
