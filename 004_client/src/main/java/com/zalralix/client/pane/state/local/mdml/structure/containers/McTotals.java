/*
 * Builds the totals row of a table from its XML description. The superclass receives an undefined
 * key, HORIZONTAL direction and a style node chained from the totals element to the parent style.
 * The table members are then created as children under that style. Column information is only
 * stored and handed back, and the totals list is computed by McTableMember from this node.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.client.pane.state.local.mdml.structure.McAbstractPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVisitor;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVoidVisitor;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.util.McKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

import java.util.List;

import jaxb.mdml.structure.XCommonTableScopeProvider;
import jaxb.mdml.structure.XTotals;

/**
 * Presentation node holding the totals members of a table, laid out horizontally.
 * @see MiTotals
 */
public class McTotals extends McAbstractPresentationNode.McBranch<MiTableMember, MiTableMember.MiPresentable> implements MiTotals {

	private final MiOpt<MiColumns> columnsPtr;

	public McTotals(final XTotals xTotals, final MiOpt<MiColumns> columns,
			final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
		super(McKey.undefined(), MeLayoutDirection.HORIZONTAL, McMdmlStyleNode.create(xTotals.getStyle(), xTotals.getStyleElement(), parentStyleNode));
		columnsPtr = columns;
		// Read after super so that members inherit the style node built from the totals element,
		// not the parent's.
		final McMdmlStyleNode myStyleNode = getMyStyleNode();
		final List<? extends XCommonTableScopeProvider> xTotalsMembers = xTotals.getTotalsMembers();
		McTableMember.createAndAddTableMembers(this, layoutContext, myStyleNode, xTotalsMembers);
	}

	@Override
	public MiOpt<MiColumns> getColumns() {
		return columnsPtr;
	}

	@Override
	public MiList<MiTableMember.MiTableTotal> getTotals() {
		return McTableMember.getTotals(this);
	}

	@Override
	public <RETURN> RETURN accept(final MiMdmlVisitor<RETURN> visitor) {
		return visitor.visitTotals(this);
	}

	@Override
	public void acceptVoid(final MiMdmlVoidVisitor visitor) {
		visitor.visitTotals(this);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("McTotals: ").append(super.toString());
		return sb.toString();
	}

}
