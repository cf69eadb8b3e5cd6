/*
 * Walks a parsed MDML view tree and has an evaluation strategy evaluate each node, returning a
 * MeLayoutChange for the layout. Most visit methods are one-line delegations chosen by node kind:
 * containers and branches go to handleBranch, conditionals to handleConditional, and groups,
 * elements, table columns, links, totals, selections and options to their own handlers. The
 * visitor owns mutable state that the strategy reads: the current evaluation context, reached
 * through a provider that reads the field on each call, and the pane's layout type. Grids and
 * compact filters change that state for their own subtree and restore it afterwards.
 */
package com.zalralix.client.pane.state.local.mdml.structure.util;

import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MeLayoutChange;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiColumns;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormMember;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiTableMember;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiTotals;
import com.zalralix.client.pane.state.local.mdml.structure.fittings.MiCompactFilter;
import com.zalralix.client.pane.state.local.mdml.structure.fittings.MiControlBar;
import com.zalralix.client.pane.state.local.mdml.structure.fittings.MiOption;
import com.zalralix.client.pane.state.local.mdml.structure.fittings.MiSelection;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiView;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiEvaluationContextProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McEvaluateLayoutVisitor
		extends McAbstractMdmlVisitor<MeLayoutChange>
		implements MiMdmlVisitor<MeLayoutChange> {

	/**
	 * Uses the complete-evaluation strategy; the second overload lets the caller pick another
	 * strategy factory.
	 */
	public static MiMdmlVisitor<MeLayoutChange> create(final MiEvaluationContext evaluationContext, final MiPaneStateZalralix paneState) {
		return new McEvaluateLayoutVisitor(evaluationContext, paneState, McMdmlEvaluationStrategies.completeEvaluation());
	}

	public static MiMdmlVisitor<MeLayoutChange> create(final MiEvaluationContext evaluationContext, final MiPaneStateZalralix paneState,
			final MiMdmlEvaluationStrategyFactory evaluationStrategyFactory) {
		return new McEvaluateLayoutVisitor(evaluationContext, paneState, evaluationStrategyFactory);
	}

	// Members ========================================================================================================

	private static final Logger logger = LoggerFactory.getLogger(McEvaluateLayoutVisitor.class);

	/**
	 * Pane whose layout type is switched for the duration of a compact filter's evaluation.
	 */
	private final MiPaneStateZalralix paneState;
	/**
	 * The context currently in effect. It is not final because visitGrid swaps in a context with
	 * the grid's functions bound and then puts the previous one back.
	 */
	private MiEvaluationContext currentContext;
	/**
	 * Built once in the constructor from the factory, which is given this visitor, the context
	 * provider and the pane state.
	 */
	private final MiMdmlEvaluationStrategy evaluationStrategy;

	// Constructor ====================================================================================================
	private McEvaluateLayoutVisitor(final MiEvaluationContext evaluationContext, final MiPaneStateZalralix paneState,
			final MiMdmlEvaluationStrategyFactory evaluationStrategyFactory) {
		this.paneState = paneState;
		this.currentContext = evaluationContext;
		// The provider returns the field at call time rather than a captured value, so the
		// strategy sees whichever context visitGrid has bound when it evaluates a node.
		final MiEvaluationContextProvider evaluationContextProvider = new MiEvaluationContextProvider() {

			@Override
			public MiEvaluationContext getEvaluationContext() {
				return currentContext;
			}
		};
		// paneState and currentContext are assigned above, so both are already set when the
		// factory receives this partly built visitor.
		evaluationStrategy = evaluationStrategyFactory.create(this, evaluationContextProvider, paneState);
	}

	// MiMdmlVisitor ==================================================================================================
	@Override
	public MeLayoutChange visitForm(final MiView.MiForm form) {
		return evaluationStrategy.handleBranch(form);
	}

	@Override
	public MeLayoutChange visitColumn(final MiFormMember.MiColumn column) {
		return evaluationStrategy.handleBranch(column);
	}

	@Override
	public MeLayoutChange visitRow(final MiFormMember.MiRow row) {
		return evaluationStrategy.handleBranch(row);
	}

	/**
	 * The conditional itself goes to handleConditional, while each of its branches is visited
	 * below as an ordinary branch; the group, table and selection conditionals follow the same
	 * split.
	 */
	@Override
	public MeLayoutChange visitFormConditional(final MiFormMember.MiFormConditional conditional) {
		return evaluationStrategy.handleConditional(conditional);
	}

	@Override
	public MeLayoutChange visitFormConditionalBranch(final MiFormMember.MiFormConditional.MiBranch conditionalBranch) {
		return evaluationStrategy.handleBranch(conditionalBranch);
	}

	@Override
	public MeLayoutChange visitFormScope(final MiFormMember.MiFormScope scope) {
		return evaluationStrategy.handleBranch(scope);
	}

	@Override
	public MeLayoutChange visitFormGroup(final MiFormMember.MiGroup group) {
		return evaluationStrategy.handleGroup(group);
	}

	// Form Group ======================================================================================================

	@Override
	public MeLayoutChange visitFormGroupScope(final MiFormGroupMember.MiFormGroupScope groupScope) {
		return evaluationStrategy.handleBranch(groupScope);
	}

	@Override
	public MeLayoutChange visitFormGroupConditional(final MiFormGroupMember.MiFormGroupConditional conditional) {
		return evaluationStrategy.handleConditional(conditional);
	}

	@Override
	public MeLayoutChange visitFormGroupConditionalBranch(final MiFormGroupMember.MiFormGroupConditional.MiBranch conditionalBranch) {
		return evaluationStrategy.handleBranch(conditionalBranch);
	}

	@Override
	public MeLayoutChange visitFormGroupColumn(final MiFormGroupMember.MiColumn column) {
		return evaluationStrategy.handleBranch(column);
	}

	@Override
	public MeLayoutChange visitFormGroupRow(final MiFormGroupMember.MiRow row) {
		return evaluationStrategy.handleBranch(row);
	}

	/**
	 * Grid functions are visible only inside the grid. The context is bound before the branch is
	 * handled and the saved original is restored after it, so siblings that follow are evaluated
	 * without those functions.
	 */
	@Override
	public MeLayoutChange visitGrid(final MiFormGroupMember.MiGrid grid) {
		if (logger.isDebugEnabled()) {
			logger.debug("evaluating grid: {}", grid);
		}
		final MiEvaluationContext originalContext = currentContext;
		// The result of bindFunctions replaces currentContext, which the strategy reads through
		// the provider; originalContext holds the outer context for restoring.
		currentContext = currentContext.bindFunctions(grid.getFunctions());
		final MeLayoutChange result = evaluationStrategy.handleBranch(grid);
		currentContext = originalContext;
		return result;
	}

	@Override
	public MeLayoutChange visitFormElement(final MiFormGroupMember.MiElement formElement) {
		if (logger.isDebugEnabled()) {
			logger.debug("Resolving style for form element: {}", formElement.getName());
		}
		return evaluationStrategy.handleElement(formElement);
	}

	@Override
	public MeLayoutChange visitTable(final MiView.MiTable table) {
		return evaluationStrategy.handleBranch(table);
	}

	/**
	 * Rows are handled only when the branch did not report MAJOR. A MAJOR result is returned at
	 * once without touching the rows, and in both cases the branch result is what the caller gets.
	 */
	@Override
	public MeLayoutChange visitColumns(final MiColumns columns) {
		final MeLayoutChange layoutChange = evaluationStrategy.handleBranch(columns);
		if (layoutChange != MeLayoutChange.MAJOR) {
			evaluationStrategy.handleRows(columns);
		}
		return layoutChange;
	}

	@Override
	public MeLayoutChange visitTableColumn(final MiTableMember.MiTableColumn tableColumn) {
		return evaluationStrategy.handleTableColumn(tableColumn);
	}

	@Override
	public MeLayoutChange visitTableLink(final MiTableMember.MiTableLink tableLink) {
		return evaluationStrategy.handleTableLink(tableLink);
	}

	/**
	 * Delegates to the strategy's visitTableTotal rather than to a handle method, unlike the
	 * neighbouring table members.
	 */
	@Override
	public MeLayoutChange visitTableTotal(final MiTableMember.MiTableTotal tableTotal) {
		return evaluationStrategy.visitTableTotal(tableTotal);
	}

	@Override
	public MeLayoutChange visitTableConditional(final MiTableMember.MiTableConditional conditional) {
		return evaluationStrategy.handleConditional(conditional);
	}

	@Override
	public MeLayoutChange visitTableConditionalBranch(final MiTableMember.MiTableConditional.MiBranch conditionalBranch) {
		return evaluationStrategy.handleBranch(conditionalBranch);
	}

	@Override
	public MeLayoutChange visitTableScope(final MiTableMember.MiTableScope scope) {
		return evaluationStrategy.handleBranch(scope);
	}

	/**
	 * Uses the same order as visitColumns: handleTotals runs only when the branch result is not
	 * MAJOR, and its own result is not returned.
	 */
	@Override
	public MeLayoutChange visitTotals(final MiTotals totals) {
		final MeLayoutChange layoutChange = evaluationStrategy.handleBranch(totals);
		if (layoutChange != MeLayoutChange.MAJOR) {
			evaluationStrategy.handleTotals(totals);
		}
		return layoutChange;
	}

	@Override
	public MeLayoutChange visitFilter(final MiView.MiFilter filter) {
		return evaluationStrategy.handleBranch(filter);
	}

	/**
	 * The pane's layout type is forced to COMPACTED while the filter subtree is evaluated, and the
	 * saved type is restored afterwards. For example, a pane of any other type reports COMPACTED
	 * only during this call, so the rest of the view keeps its own layout type.
	 */
	@Override
	public MeLayoutChange visitCompactFilter(final MiCompactFilter compactFilter) {
		final MiWorkspace.MeLayoutType layoutType = paneState.getLayoutType();
		paneState.setLayoutType(MiWorkspace.MeLayoutType.COMPACTED);
		final MeLayoutChange layoutChange = evaluationStrategy.handleBranch(compactFilter);
		paneState.setLayoutType(layoutType);
		return layoutChange;
	}

	@Override
	public MeLayoutChange visitControlBar(final MiControlBar controlBar) {
		return evaluationStrategy.handleBranch(controlBar);
	}

	/**
	 * The selection node has its own handler; its scopes, conditionals and branches below use the
	 * usual branch and conditional routing.
	 */
	@Override
	public MeLayoutChange visitSelection(final MiSelection selection) {
		return evaluationStrategy.handleSelection(selection);
	}

	@Override
	public MeLayoutChange visitSelectionScope(final MiSelection.MiSelectionScope selectionScope) {
		return evaluationStrategy.handleBranch(selectionScope);
	}

	@Override
	public MeLayoutChange visitSelectionConditional(final MiSelection.MiSelectionConditional selectionConditional) {
		return evaluationStrategy.handleConditional(selectionConditional);
	}

	@Override
	public MeLayoutChange visitSelectionConditionalBranch(final MiSelection.MiSelectionConditional.MiBranch selectionConditionalBranch) {
		return evaluationStrategy.handleBranch(selectionConditionalBranch);
	}

	/**
	 * Options are handled as visible nodes rather than as branches.
	 */
	@Override
	public MeLayoutChange visitOption(final MiOption option) {
		return evaluationStrategy.handleVisibleNode(option);
	}

	@Override
	public MeLayoutChange visitEmpty(final MiView.MiEmpty empty) {
		return evaluationStrategy.handleBranch(empty);
	}

	/**
	 * Browser and report views are not passed to the strategy at all and always report no layout
	 * change.
	 */
	@Override
	public MeLayoutChange visitBrowser(final MiView.MiBrowser browser) {
		return MeLayoutChange.NONE;
	}

	@Override
	public MeLayoutChange visitReport(final MiView.MiReport report) {
		return MeLayoutChange.NONE;
	}

}
