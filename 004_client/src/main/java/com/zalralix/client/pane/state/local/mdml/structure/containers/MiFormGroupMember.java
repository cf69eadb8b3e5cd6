/*
 * Declares the node kinds that can sit inside a form group. They mirror the scope, conditional,
 * row and column shapes of MiFormMember, with MiFormGroupMember as the child type. Elements are
 * the leaves: they build themselves from a pane state and an evaluation context, then expose their
 * blocks and visible pane fields. Grids nest further group members and carry a function resolver.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.structure.MiPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlock;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiFunctionResolver;
import com.zalralix.util.typesafe.MiList;

public interface MiFormGroupMember extends MiSyntaxNode {

	interface MiPresentable extends MiFormDescendant.MiPresentable {}

	/**
	 * An element is presentable, visible with alternatives, and a form descendant all at once, so
	 * layout code can treat it like any other form node.
	 */
	interface MiElement extends MiPresentable, MiVisibleNodeWithAlternatives, MiFormDescendant.MiVisible {
		void createElement(MiPaneStateZalralix paneState, MiEvaluationContext context);

		MiList<MiBlock> getBlocks();

		MiList<MiPaneFieldState> getOrderedVisiblePaneFields();
	}

	interface MiCalendarElement extends MiElement {}

	interface MiFormGroupScope extends MiPresentable, MiScope.MiFormPresentationScope<MiFormGroupMember, MiPresentable> {}

	interface MiFormGroupConditional extends MiFormGroupMember, MiConditional<MiFormGroupConditional.MiBranch> {

		public interface MiBranch extends MiFormGroupScope, MiConditional.MiFormPresentationBranch<MiFormGroupMember, MiFormGroupMember.MiPresentable> {}
	}

	/**
	 * Row and column below add nothing to MiStructural and differ only by type.
	 */
	interface MiStructural extends MiPresentable, MiFormDescendant.MiPresentable.MiBranch<MiFormGroupMember, MiPresentable>, MiPresentationNode.MiBranch<MiFormGroupMember, MiPresentable> {}

	interface MiRow extends MiStructural {}

	interface MiColumn extends MiStructural {}

	interface MiGrid extends MiPresentable, MiPresentationNode.MiBranch<MiFormGroupMember, MiFormGroupMember.MiPresentable>, MiFormDescendant.MiVisible {
		MiFunctionResolver getFunctions();
	}
}
