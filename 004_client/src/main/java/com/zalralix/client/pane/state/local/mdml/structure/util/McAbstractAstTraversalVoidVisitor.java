/*
 * A base visitor that walks an MDML syntax tree and returns nothing. Every visit method logs the
 * node at debug level. Most then pass the node to the inherited visitSyntaxChildren, so the walk
 * goes deeper. Eight methods only log and stop: wizard page layout, form element, table column,
 * table link, table total, option, browser control bar and browser URL. A subclass overrides only
 * the node types it cares about and inherits this default walk for the rest.
 */
package com.zalralix.client.pane.state.local.mdml.structure.util;

import com.zalralix.client.pane.state.local.mdml.structure.containers.MiBrowserMember;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiColumns;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormMember;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiTableMember;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiTotals;
import com.zalralix.client.pane.state.local.mdml.structure.fittings.MiCompactFilter;
import com.zalralix.client.pane.state.local.mdml.structure.fittings.MiControlBar;
import com.zalralix.client.pane.state.local.mdml.structure.fittings.MiOption;
import com.zalralix.client.pane.state.local.mdml.structure.fittings.MiSelection;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiLayout;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiMdml;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiPane;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiView;
import com.zalralix.client.pane.state.local.mdml.structure.wizards.MiWizardLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A subclass that overrides a method here and still wants the nodes below must call super or
 * visitSyntaxChildren itself. Without that call, the walk ends at that node.
 */
public abstract class McAbstractAstTraversalVoidVisitor extends McBaseMdmlVoidVisitor {

	/**
	 * One static logger shared by every instance and subclass, so all log lines carry this class's
	 * name whatever the runtime subclass is.
	 */
	private static final Logger logger = LoggerFactory.getLogger(McAbstractAstTraversalVoidVisitor.class);

	@Override
	public void visitMdml(MiMdml mdml) {
		// The guard skips the StringBuilder work and the node's toString call when debug is off.
		// That cost would otherwise be paid on every node of every walk.
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(mdml).toString());
		}
		// The root of the tree starts the descent here. Without this call a walk begun at the root
		// would visit nothing below it.
		visitSyntaxChildren(mdml);
	}

	@Override
	public void visitLayout(MiLayout layout) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(layout).toString());
		}
		// The layout node is passed on as a whole. This class does not pick out or reorder any of
		// its parts.
		visitSyntaxChildren(layout);
	}

	@Override
	public void visitFilterPane(MiPane.MiFilter filterPane) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(filterPane).toString());
		}
		// The filter, upper and lower pane methods are handled the same way. None of them is
		// treated differently by this class.
		visitSyntaxChildren(filterPane);
	}

	@Override
	public void visitUpperPane(MiPane.MiUpper upperPane) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(upperPane).toString());
		}
		visitSyntaxChildren(upperPane);
	}

	@Override
	public void visitLowerPane(MiPane.MiLower lowerPane) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(lowerPane).toString());
		}
		visitSyntaxChildren(lowerPane);
	}

	@Override
	public void visitWizardLayout(MiWizardLayout wizardLayout) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(wizardLayout).toString());
		}
		visitSyntaxChildren(wizardLayout);
	}

	/**
	 * This method only logs and does not call visitSyntaxChildren, so nothing beneath a wizard
	 * page layout is reached by the default walk. A subclass that needs that content must override
	 * this method and descend itself.
	 */
	@Override
	public void visitWizardPageLayout(MiWizardLayout.MiWizardPageLayout wizardPageLayout) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(wizardPageLayout).toString());
		}
	}

	@Override
	public void visitWizardConditional(MiWizardLayout.MiWizardConditional wizardConditional) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(wizardConditional).toString());
		}
		// No condition is evaluated here. The conditional node goes to visitSyntaxChildren
		// unchanged, the same as any other container.
		visitSyntaxChildren(wizardConditional);
	}

	@Override
	public void visitWizardConditionalBranch(MiWizardLayout.MiWizardConditional.MiBranch wizardConditionalBranch) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(wizardConditionalBranch).toString());
		}
		// Branch nodes are passed on without any test, so the default walk does not choose between
		// branches.
		visitSyntaxChildren(wizardConditionalBranch);
	}

	@Override
	public void visitForm(MiView.MiForm form) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(form).toString());
		}
		// The form node is the usual entry into form content. Its rows, columns, groups, scopes
		// and conditionals each have a method below that also passes its node on.
		visitSyntaxChildren(form);
	}

	@Override
	public void visitColumn(MiFormMember.MiColumn column) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(column).toString());
		}
		visitSyntaxChildren(column);
	}

	@Override
	public void visitRow(MiFormMember.MiRow row) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(row).toString());
		}
		visitSyntaxChildren(row);
	}

	@Override
	public void visitFormGroup(MiFormMember.MiGroup group) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(group).toString());
		}
		// A form group is passed on like the other form members. Its own members are handled by
		// the form group methods that follow.
		visitSyntaxChildren(group);
	}

	@Override
	public void visitFormScope(MiFormMember.MiFormScope scope) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(scope).toString());
		}
		visitSyntaxChildren(scope);
	}

	@Override
	public void visitFormConditional(MiFormMember.MiFormConditional conditional) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(conditional).toString());
		}
		visitSyntaxChildren(conditional);
	}

	@Override
	public void visitFormConditionalBranch(MiFormMember.MiFormConditional.MiBranch conditionalBranch) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(conditionalBranch).toString());
		}
		visitSyntaxChildren(conditionalBranch);
	}

	@Override
	public void visitFormGroupScope(MiFormGroupMember.MiFormGroupScope groupScope) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(groupScope).toString());
		}
		visitSyntaxChildren(groupScope);
	}

	@Override
	public void visitFormGroupConditional(MiFormGroupMember.MiFormGroupConditional conditional) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(conditional).toString());
		}
		visitSyntaxChildren(conditional);
	}

	@Override
	public void visitFormGroupConditionalBranch(MiFormGroupMember.MiFormGroupConditional.MiBranch conditionalBranch) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(conditionalBranch).toString());
		}
		visitSyntaxChildren(conditionalBranch);
	}

	@Override
	public void visitFormGroupColumn(MiFormGroupMember.MiColumn column) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(column).toString());
		}
		visitSyntaxChildren(column);
	}

	@Override
	public void visitFormGroupRow(MiFormGroupMember.MiRow row) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(row).toString());
		}
		visitSyntaxChildren(row);
	}

	@Override
	public void visitGrid(MiFormGroupMember.MiGrid grid) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(grid).toString());
		}
		// The grid is passed on like a row or column, so grid content is walked by default.
		visitSyntaxChildren(grid);
	}

	@Override
	public void visitFormElement(MiFormGroupMember.MiElement formElement) {
		// A form element only logs and stops the walk, so it is treated as having nothing further
		// to visit.
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(formElement).toString());
		}
	}

	@Override
	public void visitTable(MiView.MiTable table) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(table).toString());
		}
		// The table node is passed on. Its columns, links, totals, scopes and conditionals are
		// reached through the methods below.
		visitSyntaxChildren(table);
	}

	@Override
	public void visitColumns(MiColumns columns) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(columns).toString());
		}
		visitSyntaxChildren(columns);
	}

	@Override
	public void visitTableColumn(MiTableMember.MiTableColumn tableColumn) {
		// A table column only logs and stops, like table links and table totals below. A subclass
		// that reads column data overrides this method and needs no super call for descent.
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(tableColumn).toString());
		}
	}

	@Override
	public void visitTableLink(MiTableMember.MiTableLink tableLink) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(tableLink).toString());
		}
	}

	@Override
	public void visitTableConditional(MiTableMember.MiTableConditional conditional) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(conditional).toString());
		}
		visitSyntaxChildren(conditional);
	}

	@Override
	public void visitTableConditionalBranch(MiTableMember.MiTableConditional.MiBranch conditionalBranch) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(conditionalBranch).toString());
		}
		visitSyntaxChildren(conditionalBranch);
	}

	@Override
	public void visitTableScope(MiTableMember.MiTableScope scope) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(scope).toString());
		}
		visitSyntaxChildren(scope);
	}

	@Override
	public void visitTotals(MiTotals totals) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(totals).toString());
		}
		// The totals container descends, while each single total (visitTableTotal) only logs.
		visitSyntaxChildren(totals);
	}

	@Override
	public void visitTableTotal(MiTableMember.MiTableTotal tableTotal) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(tableTotal).toString());
		}
	}

	@Override
	public void visitFilter(MiView.MiFilter filter) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(filter).toString());
		}
		// The filter, compact filter, control bar and selection are each passed on, so their
		// contents are walked by default.
		visitSyntaxChildren(filter);
	}

	@Override
	public void visitCompactFilter(MiCompactFilter compactFilter) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(compactFilter).toString());
		}
		visitSyntaxChildren(compactFilter);
	}

	@Override
	public void visitControlBar(MiControlBar controlBar) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(controlBar).toString());
		}
		visitSyntaxChildren(controlBar);
	}

	@Override
	public void visitSelection(MiSelection selection) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(selection).toString());
		}
		visitSyntaxChildren(selection);
	}

	@Override
	public void visitSelectionScope(MiSelection.MiSelectionScope selectionScope) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(selectionScope).toString());
		}
		visitSyntaxChildren(selectionScope);
	}

	@Override
	public void visitSelectionConditional(MiSelection.MiSelectionConditional selectionConditional) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(selectionConditional).toString());
		}
		// The selection conditional and its branches are handed on untested, like the other
		// conditionals here.
		visitSyntaxChildren(selectionConditional);
	}

	@Override
	public void visitSelectionConditionalBranch(MiSelection.MiSelectionConditional.MiBranch selectionConditionalBranch) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(selectionConditionalBranch).toString());
		}
		visitSyntaxChildren(selectionConditionalBranch);
	}

	@Override
	public void visitOption(MiOption option) {
		// An option only logs and ends that path of the walk.
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("visiting: ").append(option).toString());
		}
	}

	@Override
	public void visitEmpty(MiView.MiEmpty empty) {
		if(logger.isDebugEnabled()) {
			// From here on the logger's placeholder form is used, which leaves formatting to the
			// logger. The guard still avoids even the call when debug is off.
			logger.debug("visiting: {}", empty);
		}
		visitSyntaxChildren(empty);
	}

	@Override
	public void visitBrowser(MiView.MiBrowser browser) {
		if(logger.isDebugEnabled()) {
			logger.debug("visiting: {}", browser);
		}
		// The browser view descends. Its control bar and URL members only log.
		visitSyntaxChildren(browser);
	}

	@Override
	public void visitBrowserControlBar(MiBrowserMember.MiControlBar controlBar) {
		if(logger.isDebugEnabled()) {
			// This is the browser's own control bar type, handled separately from the control bar
			// passed to visitControlBar. Here it only logs and does not descend.
			logger.debug("visiting: {}", controlBar);
		}
	}

	@Override
	public void visitBrowserUrl(MiBrowserMember.MiBrowserUrl url) {
		if(logger.isDebugEnabled()) {
			logger.debug("visiting: {}", url);
		}
	}

	@Override
	public void visitBrowserConditional(MiBrowserMember.MiBrowserConditional conditional) {
		if(logger.isDebugEnabled()) {
			logger.debug("visiting: {}", conditional);
		}
		// The browser conditional and its branches descend like the other conditionals.
		visitSyntaxChildren(conditional);
	}

	@Override
	public void visitBrowserConditionalBranch(MiBrowserMember.MiBrowserConditional.MiBranch conditionalBranch) {
		if(logger.isDebugEnabled()) {
			logger.debug("visiting: {}", conditionalBranch);
		}
		visitSyntaxChildren(conditionalBranch);
	}

	@Override
	public void visitBrowserScope(MiBrowserMember.MiBrowserScope scope) {
		if(logger.isDebugEnabled()) {
			logger.debug("visiting: {}", scope);
		}
		visitSyntaxChildren(scope);
	}

	@Override
	public void visitReport(MiView.MiReport report) {
		if(logger.isDebugEnabled()) {
			// A report node is passed on like the other views. This is the last of the view kinds
			// this class walks.
			logger.debug("visiting: {}", report);
		}
		visitSyntaxChildren(report);
	}
}
