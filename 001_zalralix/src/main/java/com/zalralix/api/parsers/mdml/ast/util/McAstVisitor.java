/*
 * Base for visitors that compute a result of type T from a node of the markup syntax tree. Each
 * visit method handles one node kind, and by default it hands the node to the abstract
 * defaultBehavior, so a subclass overrides only the kinds it treats differently. No visit method
 * descends into children by itself. A subclass that needs the results below a node calls
 * traverseChildren, which passes this same visitor to each child through the child's accept.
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
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

/**
 * A visitor that returns a value per node. Every node kind not handled by a subclass ends in
 * defaultBehavior.
 */
public abstract class McAstVisitor<T> {

	/**
	 * Receives every node whose visit method is not overridden and decides the result for it. It
	 * is the one method a subclass must supply, and it sees the node typed only as MiAstNode.
	 */
	public abstract T defaultBehavior(MiAstNode node);

	/**
	 * Visits the children in order and returns their results in that order.
	 */
	protected MiList<T> traverseChildren(final MiAstNode node) {
		// For children a, b and c, the list holds the result for a at index 0, b at index 1 and c
		// at index 2. A childless node gives an empty list.
		final MiList<T> results = McTypeSafe.createArrayList();
		for (final MiAstNode child : node.getChildren()) {
			// The call goes through the child's accept with this same visitor instance, so any
			// state a subclass keeps in fields is shared across all children visited.
			results.add(child.accept(this));
		}
		return results;
	}

	/**
	 * Each visit method below only forwards its node to defaultBehavior. Overriding one changes
	 * just that node kind and leaves all the others to the default.
	 */
	public T visitActions(final MiActions actions) {
		return defaultBehavior(actions);
	}

	public T visitActionsOrder(final MiActionsOrder actionsOrder) {
		return defaultBehavior(actionsOrder);
	}

	public T visitStandardActions(final MiStandardActions standardActions) {
		return defaultBehavior(standardActions);
	}

	public T visitActionGroup(final MiActionGroup actionGroup) {
		return defaultBehavior(actionGroup);
	}

	public T visitActionReference(final MiActionReference actionReference) {
		return defaultBehavior(actionReference);
	}

	public T visitExclude(final MiExclude exclude) {
		return defaultBehavior(exclude);
	}

	public T visitApplicationAction(final MiApplicationAction applicationAction) {
		return defaultBehavior(applicationAction);
	}

	/**
	 * Each standard action kind has its own method, so a subclass can, for example, treat delete
	 * differently from update while the rest fall back to the default.
	 */
	public T visitCreateAction(final MiCreateAction createAction) {
		return defaultBehavior(createAction);
	}

	public T visitInsertAction(final MiInsertAction insertAction) {
		return defaultBehavior(insertAction);
	}

	public T visitAddAction(final MiAddAction addAction) {
		return defaultBehavior(addAction);
	}

	public T visitUpdateAction(final MiUpdateAction updateAction) {
		return defaultBehavior(updateAction);
	}

	public T visitDeleteAction(final MiDeleteAction deleteAction) {
		return defaultBehavior(deleteAction);
	}

	public T visitIndentAction(final MiIndentAction indentAction) {
		return defaultBehavior(indentAction);
	}

	public T visitMoveAction(final MiMoveAction moveAction) {
		return defaultBehavior(moveAction);
	}

	public T visitPrintAction(final MiPrintAction printAction) {
		return defaultBehavior(printAction);
	}

	public T visitPrintThisAction(final MiPrintThisAction printThisAction) {
		return defaultBehavior(printThisAction);
	}

	public T visitRefreshAction(final MiRefreshAction refreshAction) {
		return defaultBehavior(refreshAction);
	}

	public T visitRevertAction(final MiRevertAction revertAction) {
		return defaultBehavior(revertAction);
	}

	public T visitReportAction(final MiReportAction reportAction) {
		return defaultBehavior(reportAction);
	}

	public T visitLinkAction(final MiLinkAction linkAction) {
		return defaultBehavior(linkAction);
	}

	public T visitBrowserView(final MiBrowserView browserView) {
		return defaultBehavior(browserView);
	}

	public T visitBrowserControlBar(final MiBrowserControlBar browserControlBar) {
		return defaultBehavior(browserControlBar);
	}

	public T visitBowserWidgetView(final MiBrowserWidgetView browserWidgetView) {
		return defaultBehavior(browserWidgetView);
	}

	public T visitArguments(final MiArguments arguments) {
		return defaultBehavior(arguments);
	}

	public T visitArgument(final MiArgument argument) {
		return defaultBehavior(argument);
	}

	public T visitUrl(final MiUrl url) {
		return defaultBehavior(url);
	}

	public T visitUrlQuery(final MiUrlQuery urlQuery) {
		return defaultBehavior(urlQuery);
	}

	public T visitReportView(final MiReportView reportView) {
		return defaultBehavior(reportView);
	}

	public T visitReportControlBar(final MiReportControlBar reportControlBar) {
		return defaultBehavior(reportControlBar);
	}

	public T visitReportQuery(final MiReportQuery reportQuery) {
		return defaultBehavior(reportQuery);
	}

	/**
	 * This is the only visit method here that takes the MiActionArgument type, so a subclass
	 * overrides it to treat that kind.
	 */
	public T visitReportArgument(final MiActionArgument actionArgument) {
		return defaultBehavior(actionArgument);
	}

	/**
	 * A conditional reaches defaultBehavior like any other kind. Picking a branch is left to the
	 * node's resolve and cache, which this class never calls.
	 */
	public T visitConditional(final MiConditional conditional) {
		return defaultBehavior(conditional);
	}

	public T visitConditionalBranch(final MiConditionalBranch conditionalBranch) {
		return defaultBehavior(conditionalBranch);
	}

	/**
	 * visitLink is overloaded for MiLink and MiLinkPath. Java chooses between them by the static
	 * type of the argument at the call, so overriding one leaves the other on defaultBehavior.
	 */
	public T visitLink(final MiLink link) {
		return defaultBehavior(link);
	}

	public T visitLink(final MiLinkPath linkPath) {
		return defaultBehavior(linkPath);
	}

	/**
	 * Waypoint and target share MiLinkPathItem but have separate methods, so a subclass can handle
	 * the end of a path apart from the panes before it.
	 */
	public T visitWaypoint(final MiLinkPathItem.MiWaypoint waypoint) {
		return defaultBehavior(waypoint);
	}

	public T visitTarget(final MiLinkPathItem.MiTarget target) {
		return defaultBehavior(target);
	}

	public T visitRestriction(final MiRestriction restriction) {
		return defaultBehavior(restriction);
	}

	public T visitFocus(final MiFocus focus) {
		return defaultBehavior(focus);
	}

	public T visitMatch(final MiMatch match) {
		return defaultBehavior(match);
	}

	/**
	 * The trigger and each of its step kinds (assignment, validation, error, refresh) have their
	 * own method. The default visit of a trigger does not reach its steps.
	 */
	public T visitTrigger(final MiTrigger trigger) {
		return defaultBehavior(trigger);
	}

	public T visitTriggerAssign(final MiTriggerAssignment triggerAssignment) {
		return defaultBehavior(triggerAssignment);
	}

	public T visitTriggerValidation(final MiTriggerValidation triggerValidation) {
		return defaultBehavior(triggerValidation);
	}

	public T visitTriggerError(final MiTriggerError triggerError) {
		return defaultBehavior(triggerError);
	}

	public T visitTriggerRefresh(final MiTriggerRefresh triggerRefresh) {
		return defaultBehavior(triggerRefresh);
	}
}
