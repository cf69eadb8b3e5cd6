/*
 * Declares the node kinds that make up a form: scopes, conditionals whose branches are form
 * scopes, and structural rows and columns. All are built on MiFormDescendant.MiPresentable, so
 * they share the layout calls. Rows and columns add nothing to MiStructural and differ only by
 * type.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.structure.MiPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiVisibleNode;
import com.zalralix.expression.contexts.MiEvaluationContext;

public interface MiFormMember extends MiSyntaxNode {

	public interface MiPresentable extends MiFormDescendant.MiPresentable {}

	public interface MiFormScope extends MiPresentable, MiScope.MiFormPresentationScope<MiFormMember, MiFormMember.MiPresentable> {}

	public interface MiFormConditional extends MiFormMember, MiConditional<MiFormConditional.MiBranch> {

		public interface MiBranch extends MiFormScope, MiConditional.MiFormPresentationBranch<MiFormMember, MiFormMember.MiPresentable> {}

	}

	public interface MiStructural extends MiPresentable, MiFormDescendant.MiPresentable.MiBranch<MiFormMember, MiFormMember.MiPresentable>, MiPresentationNode.MiBranch<MiFormMember, MiFormMember.MiPresentable> {}

	public interface MiRow extends MiStructural {}

	public interface MiColumn extends MiStructural {}

	/**
	 * A group joins the two levels: it is itself a form member, while its children are
	 * MiFormGroupMember nodes. createGroup fills a group builder using the evaluation context.
	 */
	public interface MiGroup extends MiPresentable, MiVisibleNode.MiBranch<MiFormGroupMember, MiFormGroupMember.MiPresentable, MiFormDescendant.MiVisible>, MiVisibleNode, MiFormDescendant.MiVisible, MiFormDescendant.MiPresentable.MiBranch<MiFormGroupMember, MiFormGroupMember.MiPresentable> {
		public void createGroup(final MiPaneStateZalralix.MiGroupBuilder builder, final MiEvaluationContext context);
	}
}
