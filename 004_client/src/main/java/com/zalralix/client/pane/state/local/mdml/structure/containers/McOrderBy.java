/*
 * Sets the pane's initial sort order from a columns order-by element, but only when the pane has
 * no sort order yet and the element is present. The base source and order are applied first. Then
 * an override condition, if any, is parsed and evaluated; when it is true, its alternative
 * replaces the base sort order. When it is false, the else-overrides are tried in order and the
 * first true one wins. Parse and evaluation failures are rethrown as McError.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.query.McSortOrder;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.McExpressionParser;
import com.zalralix.expression.McParserException;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import java.util.List;

import jaxb.mdml.structure.XColumnsOrderBy;
import jaxb.mdml.structure.XColumnsOrderByAlternative;
import jaxb.mdml.structure.XTableOrderByConditionalElseOverride;
import jaxb.mdml.structure.XTableOrderByConditionalOverride;

class McOrderBy {
	static void parseColumnsOrderBy(MiLayoutContext layoutContext, XColumnsOrderBy xOrderBy) {
		// Once the pane has a sort order, later calls return without changing it.
		if(layoutContext.getPaneState().getInitialSortOrder().isDefined()) return;
		if (xOrderBy == null) {
			return;
		}
		parseSortingAttributes(layoutContext.getPaneState(), McKey.key(xOrderBy.getSource()), McTableMember.convertToServerSortOrder(McOpt.opt(xOrderBy.getOrder())));
		parseOverrideConditions(layoutContext, xOrderBy);
	}

	private static void parseSortingAttributes(MiPaneStateZalralix paneState, final MiKey sortColumName, final MiOpt<McSortOrder.MeSortType> sortOrder) {
		// An undefined column name leaves the pane unchanged; a missing order defaults to
		// ascending.
		if (sortColumName.isDefined()) {
			final McSortOrder.MeSortType sortOrderType = sortOrder.isDefined()? sortOrder.get() : McSortOrder.MeSortType.ASCENDING;
			paneState.setInitialSortOrder(McOpt.opt(new McSortOrder(sortColumName, sortOrderType)));
		}
	}

	private static void parseOverrideConditions(MiLayoutContext layoutContext, XColumnsOrderBy xOrderBy) {
		try{
			XTableOrderByConditionalOverride override = xOrderBy.getOverride();
			if (override != null) {
				XColumnsOrderByAlternative overridenOrderBy = override.getOrderBy();
				String condition = override.getCondition();
				final MiExpression<McBooleanDataValue> conditionExpr = parseExn(condition);
				// The condition is evaluated against the layout context's evaluation context; an
				// evaluation failure is caught below and rethrown.
				McBooleanDataValue booleanValue = conditionExpr.eval(layoutContext.getEvaluationContext());
				if (booleanValue.booleanValue()) {
					parseSortingAttributes(layoutContext.getPaneState(), getActualSortColumnName(layoutContext.getPaneState(), McKey.key(overridenOrderBy.getSource())), McTableMember.convertToServerSortOrder(McOpt.opt(overridenOrderBy.getOrder())));
					// Returning here skips the else-overrides once the main override has matched.
					return;
				}
				// Else-overrides are checked only when an override exists and its condition is
				// false; without an override they are ignored.
				parseElseOverrideConditions(layoutContext, xOrderBy.getElseOverride());
			}
		}catch (McEvaluatorException e) {
			throw McError.create(e);
		}
	}

	/**
	 * An alternative with no source keeps the column of the sort order already set from the base
	 * element, so only the direction changes; if there is none, the undefined key is returned and
	 * parseSortingAttributes ignores it.
	 */
	private static MiKey getActualSortColumnName(MiPaneStateZalralix paneState, MiKey sortColumName) {
		if (!sortColumName.isDefined()) {
			return paneState.getInitialSortOrder().isDefined() ? paneState.getInitialSortOrder().get().getColumnName() : sortColumName;
		}
		return sortColumName;
	}

	private static void parseElseOverrideConditions(MiLayoutContext layoutContext, List<XTableOrderByConditionalElseOverride> list) throws McEvaluatorException {
		// The first true condition wins; an empty list, or no true condition, leaves the base sort
		// order in place.
		for (XTableOrderByConditionalElseOverride elseOverride : list) {
			XColumnsOrderByAlternative elseOverridenOrderBy = elseOverride.getOrderBy();
			String elseCondition = elseOverride.getCondition();
			final MiExpression<McBooleanDataValue> elseConditionExpr = parseExn(elseCondition);
			McBooleanDataValue elseBooleanValue = elseConditionExpr.eval(layoutContext.getEvaluationContext());
			if (elseBooleanValue.booleanValue()) {
				parseSortingAttributes(layoutContext.getPaneState(), getActualSortColumnName(layoutContext.getPaneState(), McKey.key(elseOverridenOrderBy.getSource())), McTableMember.convertToServerSortOrder(McOpt.opt(elseOverridenOrderBy.getOrder())));
				return;
			}
		}
	}

	private static MiExpression<McBooleanDataValue> parseExn(String condition) {
		try {
			return McExpressionParser
					.parser(condition, McBooleanDataValue.class)
					.parse();
		} catch (McParserException e) {
			throw McError.create(e);
		}
	}

}
