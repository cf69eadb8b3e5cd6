/*
 * Collects the model names of the actions listed in the exclude block of an MDML actions tree.
 * computeExcludedActions builds a fresh visitor, lets the tree accept it and returns the filled
 * set. visitActions enters only the exclude node, and its children reach the typed visit methods,
 * which all pass through excludeAction. Some entries stand for several standard pane actions and
 * are expanded into each of them. Link actions are not overridden here, so they reach the
 * inherited empty hook and add nothing.
 */
package com.zalralix.client.pane.state.local.mdml.structure.actions;

import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.parsers.mdml.MeMdmlActions;
import com.zalralix.api.parsers.mdml.ast.MiActions;
import com.zalralix.api.parsers.mdml.ast.MiAddAction;
import com.zalralix.api.parsers.mdml.ast.MiApplicationAction;
import com.zalralix.api.parsers.mdml.ast.MiCreateAction;
import com.zalralix.api.parsers.mdml.ast.MiDeleteAction;
import com.zalralix.api.parsers.mdml.ast.MiExclude;
import com.zalralix.api.parsers.mdml.ast.MiIndentAction;
import com.zalralix.api.parsers.mdml.ast.MiInsertAction;
import com.zalralix.api.parsers.mdml.ast.MiMoveAction;
import com.zalralix.api.parsers.mdml.ast.MiPrintAction;
import com.zalralix.api.parsers.mdml.ast.MiPrintThisAction;
import com.zalralix.api.parsers.mdml.ast.MiRefreshAction;
import com.zalralix.api.parsers.mdml.ast.MiReportAction;
import com.zalralix.api.parsers.mdml.ast.MiRevertAction;
import com.zalralix.api.parsers.mdml.ast.MiUpdateAction;
import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiSet;

final class McExcludeActionsVisitor extends McBaseActionsVisitor {

	/**
	 * Each call uses its own visitor, so the returned set holds only this tree's exclusions; an
	 * actions node without an exclude block yields an empty set.
	 */
	static MiSet<MiKey> computeExcludedActions(final MiActions syntaxTree, final MiEvaluationContext env) {
		final McExcludeActionsVisitor visitor = new McExcludeActionsVisitor(env);
		syntaxTree.acceptVoid(visitor);
		return visitor.excludeSet;
	}

	/**
	 * Model names found so far; a hash set, so an action named twice is recorded once.
	 */
	private final MiSet<MiKey> excludeSet;

	McExcludeActionsVisitor(final MiEvaluationContext env) {
		super(env);
		excludeSet = McTypeSafe.createHashSet();
	}

	/**
	 * Maps one excluded action to the names it removes. For example, excluding the vertical move
	 * adds both the move-up and move-down names, and the horizontal move adds indent and outdent.
	 * An action like create adds the insert and add names but not its own, and any other action
	 * adds just its own model name.
	 */
	private void excludeAction(final MiBaseAction action) {
		if(action.isLike(MeStandardPaneAction.CREATE)) {
			// Create action is super-set for insert/add actions
			excludeSet.add(MeStandardPaneAction.INSERT.getModelName());
			excludeSet.add(MeStandardPaneAction.ADD.getModelName());
		} else if(MeMdmlActions.MOVE_VERTICAL.equalsTS(action)) {
			excludeSet.add(MeStandardPaneAction.MOVE_UP.getModelName());
			excludeSet.add(MeStandardPaneAction.MOVE_DOWN.getModelName());
		} else if(MeMdmlActions.MOVE_HORIZONTAL.equalsTS(action)) {
			excludeSet.add(MeStandardPaneAction.INDENT.getModelName());
			excludeSet.add(MeStandardPaneAction.OUTDENT.getModelName());
		} else {
			excludeSet.add(action.getModelName());
		}
	}

	@Override
	public void visitActions(final MiActions actions) {
		// Only the exclude block is visited; actions declared elsewhere in the tree never reach
		// excludeAction.
		if(actions.getExclude().isDefined()) {
			actions.getExclude().get().acceptVoid(this);
		}
	}

	public void visitExclude(final MiExclude exclude) {
		traverseChildren(exclude);
	}

	// MDML ACTIONS
	@Override
	public void visitApplicationAction(final MiApplicationAction applicationAction) {
		excludeAction(applicationAction);
	}

	@Override
	public void visitCreateAction(final MiCreateAction createAction) {
		excludeAction(createAction);
	}

	@Override
	public void visitAddAction(final MiAddAction addAction) {
		excludeAction(addAction);
	}

	@Override
	public void visitInsertAction(final MiInsertAction insertAction) {
		excludeAction(insertAction);
	}

	@Override
	public void visitDeleteAction(final MiDeleteAction deleteAction) {
		excludeAction(deleteAction);
	}

	@Override
	public void visitIndentAction(final MiIndentAction indentAction) {
		excludeAction(indentAction);
	}

	@Override
	public void visitMoveAction(final MiMoveAction moveAction) {
		excludeAction(moveAction);
	}

	@Override
	public void visitPrintAction(final MiPrintAction printAction) {
		excludeAction(printAction);
	}

	@Override
	public void visitPrintThisAction(final MiPrintThisAction printThisAction) {
		excludeAction(printThisAction);
	}

	@Override
	public void visitReportAction(final MiReportAction reportAction) {
		excludeAction(reportAction);
	}

	@Override
	public void visitRefreshAction(final MiRefreshAction refreshAction) {
		excludeAction(refreshAction);
	}

	@Override
	public void visitRevertAction(final MiRevertAction revertAction) {
		excludeAction(revertAction);
	}

	@Override
	public void visitUpdateAction(final MiUpdateAction updateAction) {
		excludeAction(updateAction);
	}

}
