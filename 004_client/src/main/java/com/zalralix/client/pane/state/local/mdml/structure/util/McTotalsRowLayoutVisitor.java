/*
 * Recomputes the cell properties of each total row, so that expressions can depend on the current
 * total values. For every total, the defined total values of the visible fields are gathered into
 * a map keyed by field model name. That map is bound as variables on the pane's evaluation
 * context, and the per-field cell properties are resolved in the extended context and applied to
 * the layout total. Each total gets its own bindings, so one total's values never leak into
 * another's expressions.
 */
package com.zalralix.client.pane.state.local.mdml.structure.util;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.client.common.table.MiLayoutTotal;
import com.zalralix.client.common.table.MiTotalGuiCell;
import com.zalralix.client.field.state.MiFieldState4Pane.MiCellProperties;
import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiTableMember.MiTableTotal;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiTotals;
import com.zalralix.expression.contexts.McVariableResolver;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McTotalsRowLayoutVisitor extends McAbstractMdmlVoidVisitor {

	private static final Logger logger = LoggerFactory.getLogger(McTotalsRowLayoutVisitor.class);

	private final MiPaneStateZalralix paneState;

	public McTotalsRowLayoutVisitor(final MiPaneStateZalralix paneState) {
		this.paneState = paneState;
	}

	@Override
	public void visitTotals(final MiTotals totals) {
		if(logger.isDebugEnabled()){
			logger.debug("Applying row dependent layout resolution to totals.");
		}

		visitSyntaxChildren(totals);
	}

	@Override
	public void visitTableTotal(final MiTableTotal tableTotal) {
		handleTableTotal(tableTotal);
	}

	private void handleTableTotal(final MiTableTotal tableTotal) {
		// The pane context is fetched again for each total and extended without being changed, so
		// the bindings of one total do not carry over to the next.
		MiEvaluationContext evaluationContext = this.paneState.getEvaluationContext();
		final MiLayoutTotal layoutTotal = tableTotal.getTotal();

		MiMap<MiKey, McDataValue> totalBindings = getTotalBindings(layoutTotal.getName());
		// Field model names become variable names here. A field with no defined total value has no
		// variable in this context at all.
		MiEvaluationContext evaluationContextWithTotals = evaluationContext.bindVariables(McVariableResolver.create(totalBindings));
		MiMap<MiKey, MiCellProperties> cellProperties = tableTotal.resolveFieldsTotalCellProperties(this.paneState.getVisibleFields(), evaluationContextWithTotals);
		layoutTotal.applyCellProperties(cellProperties);
	}

	/**
	 * Only visible fields are considered, and a field is included only when its total cell exists
	 * and holds a value; otherwise it is left out of the map rather than bound to an empty value.
	 */
	private MiMap<MiKey, McDataValue> getTotalBindings(final MiKey totalName) {
		MiMap<MiKey, McDataValue> totalBindings = McTypeSafe.createHashMap();

		for(MiPaneFieldState field : this.paneState.getVisibleFields()){
			MiOpt<MiTotalGuiCell> totalCell = this.paneState.getTotalCell(totalName, field.getId());
			if(isTotalValueDefined(totalCell)){
				totalBindings.putTS(field.getModelName(), totalCell.get().getValue());
			}
		}
		return totalBindings;
	}

	private boolean isTotalValueDefined(final MiOpt<MiTotalGuiCell> totalCell) {
		if(totalCell.isDefined() && totalCell.get().holdsValue()){
			return true;
		}
		return false;
	}

}
