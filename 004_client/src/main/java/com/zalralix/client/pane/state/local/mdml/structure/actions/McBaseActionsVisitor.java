/*
 * Base visitor for the MDML actions syntax tree that funnels each action kind it handles into one
 * hook, visitBaseAction, which does nothing here. visitActions walks the children of an actions
 * node, and each visit method forwards its action node to the hook. Nodes reaching
 * defaultBehaviour are ignored. Subclasses override either the hook or single visit methods, and
 * read the evaluation context given at construction through getEnv.
 */
package com.zalralix.client.pane.state.local.mdml.structure.actions;

import com.zalralix.api.parsers.mdml.ast.MiActions;
import com.zalralix.api.parsers.mdml.ast.MiAddAction;
import com.zalralix.api.parsers.mdml.ast.MiApplicationAction;
import com.zalralix.api.parsers.mdml.ast.MiCreateAction;
import com.zalralix.api.parsers.mdml.ast.MiDeleteAction;
import com.zalralix.api.parsers.mdml.ast.MiIndentAction;
import com.zalralix.api.parsers.mdml.ast.MiInsertAction;
import com.zalralix.api.parsers.mdml.ast.MiLinkAction;
import com.zalralix.api.parsers.mdml.ast.MiMoveAction;
import com.zalralix.api.parsers.mdml.ast.MiPrintAction;
import com.zalralix.api.parsers.mdml.ast.MiPrintThisAction;
import com.zalralix.api.parsers.mdml.ast.MiRefreshAction;
import com.zalralix.api.parsers.mdml.ast.MiReportAction;
import com.zalralix.api.parsers.mdml.ast.MiRevertAction;
import com.zalralix.api.parsers.mdml.ast.MiUpdateAction;
import com.zalralix.api.parsers.mdml.ast.util.McBaseAstVoidVisitor;
import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;
import com.zalralix.expression.contexts.MiEvaluationContext;

abstract class McBaseActionsVisitor extends McBaseAstVoidVisitor {
	/**
	 * The subclass supplies this context; this class only stores it and hands it out, and none of
	 * the traversal here reads it.
	 */
	private final MiEvaluationContext env;

	McBaseActionsVisitor(final MiEvaluationContext env) {
		this.env = env;
	}

	protected MiEvaluationContext getEnv() {
		return this.env;
	}

	/**
	 * Descends into every child of the actions node so each contained action reaches its typed
	 * visit method; a subclass overriding this decides which children are visited at all.
	 */
	public void visitActions(final MiActions actions) {
		traverseChildren(actions);
	}

	/**
	 * Left empty so nodes without a specific handler pass without effect.
	 */
	public void defaultBehaviour(final MiAstNode node) {
		// do nothing
	}

	// MDML ACTIONS

	public void visitApplicationAction(final MiApplicationAction applicationAction) {
		// Each action kind below forwards to visitBaseAction, so overriding that single method
		// handles all of them, while overriding one of these methods takes that kind out of the
		// shared path.
		visitBaseAction(applicationAction);
	}

	public void visitCreateAction(final MiCreateAction createAction) {
		visitBaseAction(createAction);
	}

	public void visitInsertAction(final MiInsertAction insertAction) {
		visitBaseAction(insertAction);
	}

	public void visitAddAction(final MiAddAction addAction) {
		visitBaseAction(addAction);
	}

	public void visitDeleteAction(final MiDeleteAction deleteAction) {
		visitBaseAction(deleteAction);
	}

	public void visitIndentAction(final MiIndentAction indentAction) {
		visitBaseAction(indentAction);
	}

	public void visitMoveAction(final MiMoveAction moveAction) {
		visitBaseAction(moveAction);
	}

	public void visitPrintAction(final MiPrintAction printAction) {
		visitBaseAction(printAction);
	}

	public void visitPrintThisAction(final MiPrintThisAction printThisAction) {
		visitBaseAction(printThisAction);
	}

	public void visitReportAction(final MiReportAction reportAction) {
		visitBaseAction(reportAction);
	}

	public void visitRefreshAction(final MiRefreshAction refreshAction) {
		visitBaseAction(refreshAction);
	}

	public void visitRevertAction(final MiRevertAction revertAction) {
		visitBaseAction(revertAction);
	}

	public void visitUpdateAction(final MiUpdateAction updateAction) {
		visitBaseAction(updateAction);
	}

	public void visitLinkAction(final MiLinkAction linkAction) {
		visitBaseAction(linkAction);
	}

	/**
	 * Shared hook for all action kinds; empty here, so kinds a subclass does not handle are passed
	 * over.
	 */
	protected void visitBaseAction(final MiBaseAction action) {
		// Do nothing

	}
}
