/*
 * Base for visitors that act on the markup syntax tree for their side effects and return nothing.
 * Each visit method forwards its node to defaultBehaviour, which is empty here, so any node kind a
 * subclass does not override is passed over with no effect. No visit method descends by default. A
 * subclass that needs the nodes below calls traverseChildren, which hands this visitor to each
 * child in order through acceptVoid.
 */
package com.zalralix.api.parsers.mdml.ast.util;

import com.zalralix.api.parsers.mdml.ast.MiActionArgument;
import com.zalralix.api.parsers.mdml.ast.MiActionGroup;
import com.zalralix.api.parsers.mdml.ast.MiActionReference;
import com.zalralix.api.parsers.mdml.ast.MiActions;
import com.zalralix.api.parsers.mdml.ast.MiActionsOrder;
import com.zalralix.api.parsers.mdml.ast.MiAddAction;
import com.zalralix.api.parsers.mdml.ast.MiApplicationAction;
import com.zalralix.api.parsers.mdml.ast.MiArgument;
import com.zalralix.api.parsers.mdml.ast.MiArguments;
import com.zalralix.api.parsers.mdml.ast.MiBrowserControlBar;
import com.zalralix.api.parsers.mdml.ast.MiBrowserView;
import com.zalralix.api.parsers.mdml.ast.MiBrowserWidgetView;
import com.zalralix.api.parsers.mdml.ast.MiConditional;
import com.zalralix.api.parsers.mdml.ast.MiConditionalBranch;
import com.zalralix.api.parsers.mdml.ast.MiCreateAction;
import com.zalralix.api.parsers.mdml.ast.MiDeleteAction;
import com.zalralix.api.parsers.mdml.ast.MiExclude;
import com.zalralix.api.parsers.mdml.ast.MiFocus;
import com.zalralix.api.parsers.mdml.ast.MiIndentAction;
import com.zalralix.api.parsers.mdml.ast.MiInsertAction;
import com.zalralix.api.parsers.mdml.ast.MiLink;
import com.zalralix.api.parsers.mdml.ast.MiLinkAction;
import com.zalralix.api.parsers.mdml.ast.MiLinkPath;
import com.zalralix.api.parsers.mdml.ast.MiLinkPathItem;
import com.zalralix.api.parsers.mdml.ast.MiMatch;
import com.zalralix.api.parsers.mdml.ast.MiMoveAction;
import com.zalralix.api.parsers.mdml.ast.MiPrintAction;
import com.zalralix.api.parsers.mdml.ast.MiPrintThisAction;
import com.zalralix.api.parsers.mdml.ast.MiRefreshAction;
import com.zalralix.api.parsers.mdml.ast.MiReportAction;
import com.zalralix.api.parsers.mdml.ast.MiReportControlBar;
import com.zalralix.api.parsers.mdml.ast.MiReportQuery;
import com.zalralix.api.parsers.mdml.ast.MiReportView;
import com.zalralix.api.parsers.mdml.ast.MiRestriction;
import com.zalralix.api.parsers.mdml.ast.MiRevertAction;
import com.zalralix.api.parsers.mdml.ast.MiStandardActions;
import com.zalralix.api.parsers.mdml.ast.MiTrigger;
import com.zalralix.api.parsers.mdml.ast.MiTriggerAssignment;
import com.zalralix.api.parsers.mdml.ast.MiTriggerError;
import com.zalralix.api.parsers.mdml.ast.MiTriggerRefresh;
import com.zalralix.api.parsers.mdml.ast.MiTriggerValidation;
import com.zalralix.api.parsers.mdml.ast.MiUpdateAction;
import com.zalralix.api.parsers.mdml.ast.MiUrl;
import com.zalralix.api.parsers.mdml.ast.MiUrlQuery;

/**
 * A visitor without result. Every node kind not handled by a subclass ends in defaultBehaviour,
 * which does nothing here.
 */
public abstract class McAstVoidVisitor {

	/**
	 * Unlike the result-returning visitor, this default is concrete and empty, so a subclass may
	 * override nothing and still compile. Overriding it gives one place to handle every kind that
	 * has no override of its own.
	 */
	public void defaultBehaviour(final MiAstNode node) {
		// nothing by default
	}

	/**
	 * Children are visited in the order getChildren gives them, and a childless node does nothing.
	 * No results are gathered, so any outcome must be kept in the subclass's own fields.
	 */
	protected void traverseChildren(final MiAstNode node) {
		for (final MiAstNode child : node.getChildren()) {
			// The child's acceptVoid takes an McAstVoidVisitor, so this walk never collects
			// results the way accept does.
			child.acceptVoid(this);
		}
	}

	/**
	 * Every visit method here only forwards to defaultBehaviour. A subclass that overrides one and
	 * still wants the subtree must call traverseChildren itself.
	 */
	public void visitActions(final MiActions actions) {
		defaultBehaviour(actions);
	}

	public void visitActionsOrder(final MiActionsOrder actionsOrder) {
		defaultBehaviour(actionsOrder);
	}

	public void visitStandardActions(final MiStandardActions standardActions) {
		defaultBehaviour(standardActions);
	}

	public void visitActionGroup(final MiActionGroup actionGroup) {
		defaultBehaviour(actionGroup);
	}

	public void visitActionReference(final MiActionReference actionReference) {
		defaultBehaviour(actionReference);
	}

	public void visitExclude(final MiExclude exclude) {
		defaultBehaviour(exclude);
	}

	public void visitApplicationAction(final MiApplicationAction applicationAction) {
		defaultBehaviour(applicationAction);
	}

	public void visitCreateAction(final MiCreateAction createAction) {
		defaultBehaviour(createAction);
	}

	public void visitInsertAction(final MiInsertAction insertAction) {
		defaultBehaviour(insertAction);
	}

	public void visitAddAction(final MiAddAction addAction) {
		defaultBehaviour(addAction);
	}

	public void visitUpdateAction(final MiUpdateAction updateAction) {
		defaultBehaviour(updateAction);
	}

	public void visitDeleteAction(final MiDeleteAction deleteAction) {
		defaultBehaviour(deleteAction);
	}

	public void visitIndentAction(final MiIndentAction indentAction) {
		defaultBehaviour(indentAction);
	}

	public void visitMoveAction(final MiMoveAction moveAction) {
		defaultBehaviour(moveAction);
	}

	public void visitPrintAction(final MiPrintAction printAction) {
		defaultBehaviour(printAction);
	}

	public void visitPrintThisAction(final MiPrintThisAction printThisAction) {
		defaultBehaviour(printThisAction);
	}

	public void visitRefreshAction(final MiRefreshAction refreshAction) {
		defaultBehaviour(refreshAction);
	}

	public void visitRevertAction(final MiRevertAction revertAction) {
		defaultBehaviour(revertAction);
	}

	public void visitReportAction(final MiReportAction reportAction) {
		defaultBehaviour(reportAction);
	}

	public void visitLinkAction(final MiLinkAction linkAction) {
		defaultBehaviour(linkAction);
	}

	/**
	 * The browser view, its control bar and its widget views have separate methods. A widget's
	 * arguments are among its children and are reached only by traversing.
	 */
	public void visitBrowserView(final MiBrowserView browserView) {
		defaultBehaviour(browserView);
	}

	public void visitBrowserControlBar(final MiBrowserControlBar browserControlBar) {
		defaultBehaviour(browserControlBar);
	}

	public void visitBowserWidgetView(final MiBrowserWidgetView browserWidgetView) {
		defaultBehaviour(browserWidgetView);
	}

	public void visitArguments(final MiArguments arguments) {
		defaultBehaviour(arguments);
	}

	public void visitArgument(final MiArgument argument) {
		defaultBehaviour(argument);
	}

	public void visitUrl(final MiUrl url) {
		defaultBehaviour(url);
	}

	public void visitUrlQuery(final MiUrlQuery urlQuery) {
		defaultBehaviour(urlQuery);
	}

	/**
	 * A report view's control bar and queries are its children, so an override of visitReportView
	 * must call traverseChildren to reach them.
	 */
	public void visitReportView(final MiReportView reportView) {
		defaultBehaviour(reportView);
	}

	public void visitReportControlBar(final MiReportControlBar reportControlBar) {
		defaultBehaviour(reportControlBar);
	}

	public void visitReportQuery(final MiReportQuery reportQuery) {
		defaultBehaviour(reportQuery);
	}

	public void visitReportArgument(final MiActionArgument actionArgument) {
		defaultBehaviour(actionArgument);
	}

	/**
	 * A conditional is visited like any other node. Deciding its branch needs resolve with an
	 * evaluation context, which this class does not call.
	 */
	public void visitConditional(final MiConditional conditional) {
		defaultBehaviour(conditional);
	}

	public void visitConditionalBranch(final MiConditionalBranch conditionalBranch) {
		defaultBehaviour(conditionalBranch);
	}

	public void visitLink(final MiLink link) {
		defaultBehaviour(link);
	}

	/**
	 * This overload takes MiLinkPath, while the one above takes MiLink. The static type at the
	 * call decides which one runs, so each must be overridden on its own.
	 */
	public void visitLink(final MiLinkPath linkPath) {
		defaultBehaviour(linkPath);
	}

	public void visitWaypoint(final MiLinkPathItem.MiWaypoint waypoint) {
		defaultBehaviour(waypoint);
	}

	public void visitTarget(final MiLinkPathItem.MiTarget target) {
		defaultBehaviour(target);
	}

	/**
	 * A focus's field matches are its children, so visitMatch runs for them only when visitFocus
	 * traverses.
	 */
	public void visitRestriction(final MiRestriction restriction) {
		defaultBehaviour(restriction);
	}

	public void visitFocus(final MiFocus focus) {
		defaultBehaviour(focus);
	}

	public void visitMatch(final MiMatch match) {
		defaultBehaviour(match);
	}

	/**
	 * A trigger's steps are its children in order, so traversing visits them in the order
	 * getChildren returns.
	 */
	public void visitTrigger(final MiTrigger trigger) {
		defaultBehaviour(trigger);
	}

	public void visitTriggerAssign(final MiTriggerAssignment triggerAssignment) {
		defaultBehaviour(triggerAssignment);
	}

	public void visitTriggerValidation(final MiTriggerValidation triggerValidation) {
		defaultBehaviour(triggerValidation);
	}

	/**
	 * An error node is the child of a validation, so it is reached only when
	 * visitTriggerValidation traverses.
	 */
	public void visitTriggerError(final MiTriggerError triggerError) {
		defaultBehaviour(triggerError);
	}

	public void visitTriggerRefresh(final MiTriggerRefresh triggerRefresh) {
		defaultBehaviour(triggerRefresh);
	}
}
