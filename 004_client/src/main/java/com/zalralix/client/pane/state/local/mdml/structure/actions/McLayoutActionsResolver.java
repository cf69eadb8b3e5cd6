/*
 * Turns an optional MDML actions tree into a layout once, in the constructor; without a tree the
 * layout is empty. resolve() runs fixed steps in order. First it builds the available actions
 * using the tree's "all" flag and removes excluded names. Next it applies the override visitor to
 * those actions. Then it creates the layout builder, which reads the included actions at
 * construction. Finally it runs the ordering visitor on the builder, appends the tree's collapse
 * order and builds. Overrides must come before the builder is created, because later changes never
 * reach its groups.
 */
package com.zalralix.client.pane.state.local.mdml.structure.actions;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.parsers.mdml.ast.MiActions;
import com.zalralix.api.parsers.mdml.ast.util.MiExpressionAttribute;
import com.zalralix.client.common.action.McLayoutActionsFactory;
import com.zalralix.client.common.action.MiLayoutActions;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiSet;

final class McLayoutActionsResolver implements MiLayoutActionsResolver {

	private final MiOpt<MiActions> syntaxTree;
	private final MiLayoutActions layoutActions;

	/**
	 * Static factory; the constructor is private.
	 */
	static MiLayoutActionsResolver create(final MiEvaluationContext env, final MiPaneStateZalralix paneState, final MiOpt<MiActions> actions) {
		return new McLayoutActionsResolver(env, paneState, actions);
	}

	private McLayoutActionsResolver(final MiEvaluationContext env, final MiPaneStateZalralix paneState, final MiOpt<MiActions> syntaxTree) {
		this.syntaxTree = syntaxTree;
		if (syntaxTree.isDefined()) {
			this.layoutActions = resolve(env, paneState);
		} else {
			this.layoutActions = McLayoutActionsFactory.createEmptyLayoutActions();
		}
	}

	private MiLayoutActions resolve(final MiEvaluationContext env, final MiPaneStateZalralix paneState) {
		final McAvailableActions availableActions = computeAvailableActions(env, paneState);
		handleOverride(env, paneState, availableActions);
		// The builder reads the included and gross actions here, so all changes to
		// availableActions must already be done.
		final McLayoutActions.McBuilder builder = new McLayoutActions.McBuilder(availableActions, env);
		reOrderActions(env, builder);
		// Runs after reordering and appends the tree's names after the builder's two default
		// collapse-order names.
		builder.collapseOrder(this.syntaxTree.get().getCollapseOrder());
		return builder.build();
	}

	private McAvailableActions computeAvailableActions(final MiEvaluationContext env, final MiPaneStateZalralix paneState) {
		final McAvailableActions availableActions = new McAvailableActions(paneState, allAttribute(env));
		availableActions.exclude(computeExcluded(env));
		return availableActions;
	}

	private MiSet<MiKey> computeExcluded(final MiEvaluationContext env) {
		return McExcludeActionsVisitor.computeExcludedActions(this.syntaxTree.get(), env);
	}

	private void handleOverride(final MiEvaluationContext env, final MiPaneStateZalralix paneState, final McAvailableActions availableActions) {
		final McOverrideActionsVisitor overrideActionsVisitor = new McOverrideActionsVisitor(env, paneState, availableActions);
		this.syntaxTree.get().acceptVoid(overrideActionsVisitor);
	}

	private void reOrderActions(final MiEvaluationContext env, final McLayoutActions.McBuilder builder) {
		final McOrderActionsVisitor orderActionsVisitor = new McOrderActionsVisitor(env, builder);
		this.syntaxTree.get().acceptVoid(orderActionsVisitor);
	}

	private boolean allAttribute(final MiEvaluationContext env) {
		final MiExpressionAttribute<McBooleanDataValue> all = this.syntaxTree.get().getAll();
		all.resolve(env);
		// An "all" attribute that resolves to no value counts as false.
		return all.cache().isDefined() ? all.cache().get().booleanValue() : false;
	}

	@Override
	public MiLayoutActions getLayoutActions() {
		return this.layoutActions;
	}

}
