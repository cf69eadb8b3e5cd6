/*
 * Resolves an MDML layout tree against one pane state, using the evaluation context held in
 * generalEnvironment. Each view, container and element has its style resolved and its sizes reset.
 * Form elements, groups, table columns, totals and filter options are created through the pane
 * state's builders, and each top-level view ends by registering itself with setMdmlView. A
 * conditional visits only the branch that resolveBranch picks for the current context, and a grid
 * swaps in a context with its functions bound while its children are visited. For the table
 * columns container, a header pass and then one pass per pane row follow the main pass.
 */
package com.zalralix.client.pane.state.local.mdml.structure.util;

import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.filter.MiFilterOption;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiColumns;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiConditional;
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
import com.zalralix.expression.contexts.MiVariableResolver;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance carries state across a whole pass: the current evaluation context, which visitGrid
 * replaces and then restores, and the pane fields collected from form elements.
 */
public class McResolveLayoutVisitor extends McAbstractMdmlVoidVisitor implements MiMdmlVoidVisitor {
	private static final Logger logger = LoggerFactory.getLogger(McResolveLayoutVisitor.class);
	/**
	 * General environment to be used.
	 */
	private MiEvaluationContext generalEnvironment;
	/**
	 * Used only as the initial capacity of paneFields, so a larger pane still works because the
	 * list grows.
	 */
	private final static int TYPICAL_NUMBER_OF_FIELDS = 255;

	/**
	 * Each visitFormElement appends here and nothing in this class clears the list, so a second
	 * pass over the same instance adds the fields again.
	 */
	private final MiList<MiPaneFieldState> paneFields = McTypeSafe.<MiPaneFieldState> createArrayList(TYPICAL_NUMBER_OF_FIELDS);
	final private MiPaneStateZalralix paneState;

	/**
	 * Returns the list itself, so callers see the fields in visiting order and any changes they
	 * make.
	 */
	public MiList<MiPaneFieldState> getPaneFields() {
		return paneFields;
	}

	public McResolveLayoutVisitor(final MiEvaluationContext generalEnvironment, final MiPaneStateZalralix paneState) {
		super();
		this.generalEnvironment = generalEnvironment;
		this.paneState = paneState;
	}

	/**
	 * If resolveBranch yields no branch, nothing below the conditional is visited in this pass, so
	 * its children get no element creation, style or size reset.
	 */
	private <BRANCH extends MiConditional.MiSyntaxBranch<?>> void resolveConditional(final MiConditional<BRANCH> conditional) {
		final MiOpt<BRANCH> branchPtr = conditional.resolveBranch(generalEnvironment);
		if (branchPtr.isDefined()) {
			final BRANCH branch = branchPtr.get();
			branch.acceptVoid(this);
		}
	}

	/**
	 * Style and login rules are resolved before the children are visited. Sizes and presentation
	 * children are recomputed only after all children are done, and setMdmlView is the last step.
	 */
	@Override
	public void visitForm(final MiView.MiForm form) {

		// style
		form.resolveStyle(generalEnvironment);

		// set login-rule overrides
		form.resolveLoginRules(generalEnvironment, paneState);

		// Dispatches to the visit methods below for each child, so nested groups, grids and
		// elements are created within this call.
		visitSyntaxChildren(form);

		// Reset presentation components
		form.resetSizes();
		// Both presentation-child resolutions run after resetSizes and after every child has been
		// visited.
		form.resolvePresentationChildren();
		form.resolveScopeTransparentPresentationChildren();

		// Inform pane state
		paneState.setMdmlView(form);
	}

	/**
	 * Rows, columns, scopes and branches share the same pattern: children first, then this node's
	 * sizes are reset.
	 */
	@Override
	public void visitColumn(final MiFormMember.MiColumn column) {
		visitSyntaxChildren(column);
		column.resetSizes();
	}

	@Override
	public void visitRow(final MiFormMember.MiRow row) {
		visitSyntaxChildren(row);
		row.resetSizes();
	}

	@Override
	public void visitFormConditional(final MiFormMember.MiFormConditional conditional) {
		// Only the chosen branch is visited. visitFormConditionalBranch runs through that branch's
		// acceptVoid call, never for the branches left out.
		resolveConditional(conditional);
	}

	@Override
	public void visitFormConditionalBranch(final MiFormMember.MiFormConditional.MiBranch conditionalBranch) {
		visitSyntaxChildren(conditionalBranch);
		conditionalBranch.resetSizes();

	}

	@Override
	public void visitFormScope(final MiFormMember.MiFormScope scope) {
		visitSyntaxChildren(scope);
		scope.resetSizes();
	}

	@Override
	public void visitFormGroup(final MiFormMember.MiGroup group) {
		// The group is built through the pane state's group builder before its children are
		// visited.
		group.createGroup(paneState.getGroupBuilder(), generalEnvironment);
		visitSyntaxChildren(group);
		group.resetSizes();
	}

	@Override
	public void visitFormGroupScope(final MiFormGroupMember.MiFormGroupScope groupScope) {
		visitSyntaxChildren(groupScope);
		groupScope.resetSizes();
	}

	@Override
	public void visitFormGroupConditional(final MiFormGroupMember.MiFormGroupConditional conditional) {
		resolveConditional(conditional);
	}

	@Override
	public void visitFormGroupConditionalBranch(final MiFormGroupMember.MiFormGroupConditional.MiBranch conditionalBranch) {
		visitSyntaxChildren(conditionalBranch);
		conditionalBranch.resetSizes();
	}

	@Override
	public void visitFormGroupColumn(final MiFormGroupMember.MiColumn column) {
		visitSyntaxChildren(column);
		column.resetSizes();
	}

	@Override
	public void visitFormGroupRow(final MiFormGroupMember.MiRow row) {
		visitSyntaxChildren(row);
		row.resetSizes();
	}

	@Override
	public void visitGrid(final MiFormGroupMember.MiGrid grid) {
		// style
		grid.resolveStyle(generalEnvironment);

		// Bind result functions
		final MiEvaluationContext originalContext = this.generalEnvironment;
		// bindFunctions yields the context used by every node under the grid. The previous context
		// is held in originalContext and written back below, so siblings after the grid do not see
		// the grid's functions.
		generalEnvironment = generalEnvironment.bindFunctions(grid.getFunctions());

		visitSyntaxChildren(grid);

		// Restore original context
		generalEnvironment = originalContext;

		// reset Size for grid and its components
		grid.resetSizes();
	}

	@Override
	public void visitFormElement(final MiFormGroupMember.MiElement formElement) {
		// The check skips building the debug call when debug logging is off.
		if (logger.isDebugEnabled()) {
			logger.debug("create form element: {}", formElement.getName());
		}

		formElement.getOrderedVisiblePaneFields().clear(); // to avoid cumulation
		// createElement fills the element's ordered visible pane fields. The loop below copies
		// them into paneFields in that order.
		formElement.createElement(paneState, generalEnvironment);
		for (final MiPaneFieldState paneField : formElement.getOrderedVisiblePaneFields()) {
			paneFields.add(paneField);
		}

		// This must follow createElement, because handleAlternative works on the field list that
		// createElement has just filled.
		handleAlternative(formElement);

		// reset sizes for the element
		formElement.resetSizes();

		// reset style
		formElement.resolveStyle(generalEnvironment);
	}

	/**
	 * One alternative key is resolved per element and applied to every visible field of that
	 * element. Each field's earlier alternatives are reset first, and the key is stored at
	 * position 0.
	 */
	private void handleAlternative(final MiFormGroupMember.MiElement formElement) {
		final MiFieldState4Pane.MiAlternativeKey alternative = formElement.resolveAlternative(generalEnvironment);
		for (final MiPaneFieldState fieldState : formElement.getOrderedVisiblePaneFields()) {
			fieldState.resetAlternatives();
			fieldState.setAlternative(0, alternative);
		}
	}

	@Override
	public void visitTable(final MiView.MiTable table) {
		// Unlike visitForm, the children are visited before style and login rules are resolved.
		// visitColumns therefore runs its header and row passes first.
		visitSyntaxChildren(table);

		// style
		table.resolveStyle(generalEnvironment);

		// set login-rule overrides
		table.resolveLoginRules(generalEnvironment, paneState);

		// Setup multi line specification
		MiPaneStateZalralix.MiTableBuilder tableBuilder = paneState.getTableBuilder();
		// Row height mode and row height are resolved from the table and handed to the pane
		// state's table builder.
		tableBuilder.setMultilineConfiguration(table.resolveTableRowHeightMode(), table.resolveTableRowHeight());

		// Reset presentation components
		table.resetSizes();
		table.resolvePresentationChildren();
		table.resolveScopeTransparentPresentationChildren();

		// Inform pane state
		paneState.setMdmlView(table);
		// This runs after setMdmlView, as the last step for a table view.
		paneState.getFieldBuilder().completeBuild();  // finish building pane fields
	}

	@Override
	public void visitColumns(final MiColumns columns) {
		// The first pass creates the columns through visitTableColumn and resets their cell
		// properties. The header and row passes below then work on those columns.
		visitSyntaxChildren(columns);
		columns.resetSizes();

		// First iterate over columns to rerender table column headers
		final McTableHeaderLayoutVisitor tableHeaderResolveLayoutVisitor = new McTableHeaderLayoutVisitor(generalEnvironment);
		// The header pass uses the context without any row variables.
		columns.acceptVoid(tableHeaderResolveLayoutVisitor);

		// Then re-render table column row-cells, row by row
		final int rowCount = paneState.getRowCount();
		// There is one row visitor per pane row, each with the context bound to that row's old
		// values. For example, with getRowCount() returning 3, visitors with rowIndex 0, 1 and 2
		// run in turn. With 0 rows, no row pass runs.
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			final MiVariableResolver rowValues = paneState.buildEnvironmentFromOldValues(rowIndex);

			// bind variables from current record
			final McTableRowLayoutVisitor tableRowResolveLayoutVisitor = new McTableRowLayoutVisitor(generalEnvironment.bindVariables(rowValues), rowIndex);
			columns.acceptVoid(tableRowResolveLayoutVisitor);
		}
	}

	@Override
	public void visitTableColumn(final MiTableMember.MiTableColumn tableColumn) {
		if (logger.isDebugEnabled()) {
			logger.debug("create table column: {}", tableColumn.getName());
		}

		// The column is created, then its style is resolved, then its cell properties are reset.
		// All of this happens during the first pass in visitColumns, before the header and row
		// passes.
		tableColumn.createColumn(paneState, generalEnvironment);

		// resolve current element style
		tableColumn.resolveStyle(generalEnvironment);
		if (logger.isDebugEnabled()) {
			logger.debug("resolve styles for table rows: {}", tableColumn);
		}

		// reset cell properties
		final MiPaneFieldState fieldState = tableColumn.getFieldState();
		fieldState.resetCellProperties();
	}

	@Override
	public void visitTableLink(final MiTableMember.MiTableLink tableLink) {
		if (logger.isDebugEnabled()) {
			logger.debug("create table column: {}", tableLink.getName());
		}
		// A link is handled exactly like a column, including the same debug message inside
		// visitTableColumn.
		visitTableColumn(tableLink);
	}

	@Override
	public void visitTableConditional(final MiTableMember.MiTableConditional conditional) {
		resolveConditional(conditional);
	}

	@Override
	public void visitTableConditionalBranch(final MiTableMember.MiTableConditional.MiBranch conditionalBranch) {
		visitSyntaxChildren(conditionalBranch);
		conditionalBranch.resetSizes();
	}

	@Override
	public void visitTableScope(final MiTableMember.MiTableScope scope) {
		visitSyntaxChildren(scope);
		scope.resetSizes();
	}

	@Override
	public void visitTotals(final MiTotals totals) {
		// The totals container only forwards to its children. It resolves no style of its own and
		// resets no sizes.
		visitSyntaxChildren(totals);
	}

	@Override
	public void visitTableTotal(final MiTableMember.MiTableTotal tableTotal) {
		// The total is created from the pane state alone, and only its style uses the evaluation
		// context.
		tableTotal.createTotal(paneState);

		// resolve current table total style
		tableTotal.resolveStyle(generalEnvironment);
	}

	@Override
	public void visitFilter(final MiView.MiFilter filter) {
		// Children are visited before the filter's style, login rules and sizes are resolved, the
		// same order as visitTable.
		visitSyntaxChildren(filter);

		// style
		filter.resolveStyle(generalEnvironment);

		// set login-rule overrides
		filter.resolveLoginRules(generalEnvironment, paneState);

		filter.resetSizes();
		filter.resolvePresentationChildren();
		filter.resolveScopeTransparentPresentationChildren();
		// Inform pane state
		paneState.setMdmlView(filter);
	}

	@Override
	public void visitCompactFilter(final MiCompactFilter compactFilter) {
		if (logger.isDebugEnabled()) {
			logger.debug("create compact filter");
		}

		// create the children with the compacted layout type
		final MiWorkspace.MeLayoutType layoutType = paneState.getLayoutType();
		// Children created during visitSyntaxChildren read COMPACTED from the pane state, while
		// code outside this call keeps seeing the saved type.
		paneState.setLayoutType(MiWorkspace.MeLayoutType.COMPACTED);

		visitSyntaxChildren(compactFilter);

		paneState.setLayoutType(layoutType);  // reset layout type

		// resolve current element style
		compactFilter.resolveStyle(generalEnvironment);
		compactFilter.resetSizes();

		// Foreign key search settings are taken from the compact filter
		final MiOpt<MiPaneStateZalralix.MiFilterBuilder> filterBuilder = paneState.getFilterBuilder();
		// Without a filter builder, the compact filter's max rows and max suggestions are not
		// applied anywhere.
		if (filterBuilder.isDefined()) {
			final MiPaneStateZalralix.MiFilterBuilder fb = filterBuilder.get();
			fb.configureForeignKeySearch(compactFilter.getMaxRows(), compactFilter.getMaxSuggestions());
		}

	}

	@Override
	public void visitControlBar(final MiControlBar controlBar) {
		visitSyntaxChildren(controlBar);

		// resolve current element style
		controlBar.resolveStyle(generalEnvironment);

		// Reset presentation components
		controlBar.resetSizes();

	}

	@Override
	public void visitSelection(final MiSelection selection) {
		// Earlier layout-defined options are cleared before the children run, because visitOption
		// adds one option per child. Without the clear, a second pass would keep the first pass's
		// options alongside the new ones.
		final MiPaneStateZalralix.MiFilterOptionBuilder foBuilder = paneState.getFilterOptionBuilder();
		foBuilder.clearLayoutDefinedFilterOptions();
		// The title expression is evaluated directly, without generalEnvironment.
		foBuilder.setFilterOptionListTitle(selection.getTitleExpression().evaluate());
		// The permanent restriction is set on the pane state before any option child is visited.
		paneState.setPermanentRestriction(selection.getPermanentRestriction());

		visitSyntaxChildren(selection);

		// resolve current element style
		selection.resolveStyle(generalEnvironment);

		// Reset presentation components
		selection.resetSizes();
	}

	@Override
	public void visitSelectionScope(final MiSelection.MiSelectionScope selectionScope) {
		visitSyntaxChildren(selectionScope);
		selectionScope.resetSizes();
	}

	@Override
	public void visitSelectionConditional(final MiSelection.MiSelectionConditional selectionConditional) {
		resolveConditional(selectionConditional);
	}

	@Override
	public void visitSelectionConditionalBranch(final MiSelection.MiSelectionConditional.MiBranch selectionConditionalBranch) {
		visitSyntaxChildren(selectionConditionalBranch);
		selectionConditionalBranch.resetSizes();
	}

	@Override
	public void visitOption(final MiOption restriction) {
		// The filter option is resolved from the pane state, not from the evaluation context, and
		// then appended to the builder that visitSelection cleared.
		final MiFilterOption filterOption = restriction.resolveFilterOption(paneState);
		paneState.getFilterOptionBuilder().addLayoutDefinedFilterOption(filterOption);

		restriction.resolveStyle(generalEnvironment);

	}

	@Override
	public void visitEmpty(final MiView.MiEmpty empty) {
		// The empty view follows the same order as visitFilter: children, style, login rules,
		// sizes, presentation children, then registration.
		visitSyntaxChildren(empty);

		// style
		empty.resolveStyle(generalEnvironment);

		// set login-rule overrides
		empty.resolveLoginRules(generalEnvironment, paneState);

		empty.resetSizes();
		empty.resolvePresentationChildren();
		empty.resolveScopeTransparentPresentationChildren();

		// Inform pane state
		paneState.setMdmlView(empty);
	}

	/**
	 * Browser and report views visit no children and resolve no presentation children. They only
	 * resolve style and login rules, reset sizes and register with the pane state.
	 */
	@Override
	public void visitBrowser(final MiView.MiBrowser browser) {
		// style
		browser.resolveStyle(generalEnvironment);
		// set login-rule overrides
		browser.resolveLoginRules(generalEnvironment, paneState);
		// Reset presentation components
		browser.resetSizes();

		// Inform pane state
		paneState.setMdmlView(browser);
	}

	@Override
	public void visitReport(final MiView.MiReport report) {
		// style and login-rule overrides
		report.resolveStyle(generalEnvironment);
		report.resolveLoginRules(generalEnvironment, paneState);

		// Reset presentation components
		report.resetSizes();

		// Inform pane state
		paneState.setMdmlView(report);
	}

}
