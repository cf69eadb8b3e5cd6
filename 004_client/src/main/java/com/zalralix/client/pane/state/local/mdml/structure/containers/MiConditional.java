/*
 * Models a conditional syntax node whose children are branches. Each branch is an MiScope with an
 * optional boolean condition and a default flag. resolveBranch and evaluateBranch pick a branch
 * from an evaluation context, while getBranch takes none. All three return an MiOpt, so callers
 * must handle the case where no branch is chosen. The nested branch interfaces add form,
 * presentation and visible-node abilities on top of MiSyntaxBranch, so each container family
 * reuses the same conditional shape.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.client.pane.state.local.mdml.structure.MiPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiVisibleNode;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiOpt;

public interface MiConditional<BRANCH extends MiConditional.MiSyntaxBranch<?>> extends MiSyntaxNode.MiBranch<BRANCH> {
	public MiOpt<BRANCH> resolveBranch(MiEvaluationContext context);
	public MiOpt<BRANCH> evaluateBranch(MiEvaluationContext context);
	public MiOpt<BRANCH> getBranch();

	/**
	 * The BRANCH bound keeps every added branch in the conditional's own branch family.
	 */
	public void addBranch(BRANCH branch);

	public interface MiSyntaxBranch<SCHILD extends MiSyntaxNode> extends MiScope<SCHILD> {
		public MiOpt<MiEvaluable<McBooleanDataValue>> getCondition();

		public boolean getDefault();

		/**
		 * defaultDefaultValue is the result when there is no condition or it fails without a default.
		 */
		public boolean evaluate(MiEvaluationContext context, boolean defaultDefaultValue);
	}

	public interface MiFormPresentationBranch<SCHILD extends MiSyntaxNode, PCHILD extends MiFormDescendant.MiPresentable>
			extends MiSyntaxBranch<SCHILD>, MiScope.MiFormPresentationScope<SCHILD, PCHILD> {}

	public interface MiPresentationBranch<SCHILD extends MiSyntaxNode, PCHILD extends MiPresentationNode>
			extends MiSyntaxBranch<SCHILD>, MiScope.MiPresentationScope<SCHILD, PCHILD> {}

	public interface MiVisibleBranch<SCHILD extends MiSyntaxNode, PCHILD extends MiPresentationNode, VCHILD extends MiVisibleNode>
			extends MiPresentationBranch<SCHILD, PCHILD>, MiVisibleNode.MiBranch<SCHILD, PCHILD, VCHILD> {}

}
