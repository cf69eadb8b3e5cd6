/*
 * Declares the callbacks a layout evaluation calls for each kind of structure node. Most take one
 * node and return a MeLayoutChange, while handleRows and handleTotals return nothing.
 * Implementations are built by MiMdmlEvaluationStrategyFactory, which supplies the visitor,
 * context provider and pane state they work with.
 */
package com.zalralix.client.pane.state.local.mdml.structure.util;

import com.zalralix.client.pane.state.local.mdml.structure.MiPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiVisibleNode;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MeLayoutChange;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiColumns;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiConditional;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormMember;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiTableMember;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiTotals;
import com.zalralix.client.pane.state.local.mdml.structure.fittings.MiSelection;

public interface MiMdmlEvaluationStrategy {
	public MeLayoutChange handleConditional(MiConditional<?> conditional);

	/**
	 * The two handleBranch overloads differ only by parameter type, so Java picks one at compile
	 * time from the static type of the argument, not from its runtime class.
	 */
	public MeLayoutChange handleBranch(MiVisibleNode.MiBranch<?, ?, ?> branch);

	public MeLayoutChange handleBranch(MiPresentationNode.MiBranch<?, ?> branch);

	public MeLayoutChange handleVisibleNode(MiVisibleNode node);

	public MeLayoutChange handleGroup(MiFormMember.MiGroup group);

	public MeLayoutChange handleElement(MiFormGroupMember.MiElement element);

	/**
	 * Returns void, like handleTotals, so a caller gets no MeLayoutChange to act on from this
	 * call.
	 */
	public void handleRows(MiColumns columns);

	public MeLayoutChange handleTableColumn(MiTableMember.MiTableColumn tableColumn);

	public MeLayoutChange handleTableLink(MiTableMember.MiTableLink tableLink);

	public void handleTotals(MiTotals totals);

	public MeLayoutChange visitTableTotal(MiTableMember.MiTableTotal tableTotal);

	public MeLayoutChange handleSelection(MiSelection selection);
}
