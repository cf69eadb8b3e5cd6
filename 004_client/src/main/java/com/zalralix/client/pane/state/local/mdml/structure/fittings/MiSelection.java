/*
 * Contract for a selection branch node that exposes a permanent restriction as a boolean
 * expression. Its nested interfaces type the parts a selection may contain: scopes, and
 * conditionals whose branches are presentation branches with syntax and presentation children.
 */
package com.zalralix.client.pane.state.local.mdml.structure.fittings;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.client.pane.state.local.mdml.structure.MiPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiVisibleNode;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiConditional;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiScope;
import com.zalralix.expression.MiExpression;

public interface MiSelection extends MiVisibleNode.MiBranch<MiSyntaxNode, MiPresentationNode, MiVisibleNode> {
	public MiExpression<McBooleanDataValue> getPermanentRestriction();

	interface MiSelectionScope extends MiScope.MiPresentationScope<MiSyntaxNode, MiPresentationNode> {}

	/**
	 * A conditional is typed by its branch interface, so it accepts only selection branches.
	 */
	interface MiSelectionConditional extends MiConditional<MiSelectionConditional.MiBranch> {
		interface MiBranch extends MiConditional.MiPresentationBranch<MiSyntaxNode, MiPresentationNode> {}
	}
}
