/*
 * A generic visitor base in which every visit method, one per MDML node type, rejects its node by
 * throwing an McError. The message names both the visitor's class and the node's class. A subclass
 * overrides only the node types it supports. Any other node that reaches it fails at once with a
 * clear message instead of returning a default value. All methods share the single private message
 * builder and keep no state.
 */
package com.zalralix.client.pane.state.local.mdml.structure.util;

import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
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
import com.zalralix.util.errorhandling.McError;

/**
 * RETURN is the result type that supporting subclasses produce. None of the methods here ever
 * returns one, because each of them throws.
 */
public abstract class McAbstractMdmlVisitor<RETURN> implements MiMdmlVisitor<RETURN> {

	/**
	 * This method builds the rejection message from two runtime class names. For example, a
	 * subclass named TreeCounter given a node whose class is MiForm gets "Visitor TreeCounter does
	 * not support MiForm".
	 */
	private String getErrorMessage(final MiSyntaxNode node) {
		final StringBuilder sb = new StringBuilder();
		sb.append("Visitor ");
		// getClass() gives the runtime subclass, not this abstract class. The message therefore
		// names the visitor that was actually used.
		sb.append(getClass().getSimpleName());
		sb.append(" does not support ");
		// This is the node's runtime class, which can be an implementing or nested class rather
		// than the parameter type named in the visit method. A null node fails here with a
		// NullPointerException before any McError is made.
		sb.append(node.getClass().getSimpleName());
		return sb.toString();
	}

	@Override
	public RETURN visitMdml(final MiMdml mdml) {
		// McError.create returns something that is thrown, with no throws clause on the method, so
		// it is unchecked. The method ends with that throw and never produces its RETURN value.
		throw McError.create(getErrorMessage(mdml));
	}

	@Override
	public RETURN visitLayout(final MiLayout layout) {
		throw McError.create(getErrorMessage(layout));
	}

	@Override
	public RETURN visitFilterPane(final MiPane.MiFilter filterPane) {
		throw McError.create(getErrorMessage(filterPane));
	}

	@Override
	public RETURN visitUpperPane(final MiPane.MiUpper upperPane) {
		throw McError.create(getErrorMessage(upperPane));
	}

	@Override
	public RETURN visitLowerPane(final MiPane.MiLower lowerPane) {
		throw McError.create(getErrorMessage(lowerPane));
	}

	@Override
	public RETURN visitWizardLayout(final MiWizardLayout wizardLayout) {
		throw McError.create(getErrorMessage(wizardLayout));
	}

	@Override
	public RETURN visitWizardPageLayout(final MiWizardLayout.MiWizardPageLayout wizardPageLayout) {
		// The wizard page layout is rejected by default like every other node type. A visitor
		// walking wizard pages must override this method as well as visitWizardLayout.
		throw McError.create(getErrorMessage(wizardPageLayout));
	}

	@Override
	public RETURN visitWizardConditional(final MiWizardLayout.MiWizardConditional wizardConditional) {
		throw McError.create(getErrorMessage(wizardConditional));
	}

	@Override
	public RETURN visitWizardConditionalBranch(final MiWizardLayout.MiWizardConditional.MiBranch wizardConditionalBranch) {
		throw McError.create(getErrorMessage(wizardConditionalBranch));
	}

	@Override
	public RETURN visitForm(final MiView.MiForm form) {
		throw McError.create(getErrorMessage(form));
	}

	@Override
	public RETURN visitRow(final MiFormMember.MiRow row) {
		throw McError.create(getErrorMessage(row));
	}

	@Override
	public RETURN visitColumn(final MiFormMember.MiColumn column) {
		throw McError.create(getErrorMessage(column));
	}

	@Override
	public RETURN visitFormConditional(final MiFormMember.MiFormConditional conditional) {
		throw McError.create(getErrorMessage(conditional));
	}

	@Override
	public RETURN visitFormConditionalBranch(final MiFormMember.MiFormConditional.MiBranch conditionalBranch) {
		throw McError.create(getErrorMessage(conditionalBranch));
	}

	@Override
	public RETURN visitFormScope(final MiFormMember.MiFormScope scope) {
		throw McError.create(getErrorMessage(scope));
	}

	@Override
	public RETURN visitFormGroup(final MiFormMember.MiGroup group) {
		throw McError.create(getErrorMessage(group));
	}

	@Override
	public RETURN visitFormGroupScope(final MiFormGroupMember.MiFormGroupScope groupScope) {
		throw McError.create(getErrorMessage(groupScope));
	}

	@Override
	public RETURN visitFormGroupConditional(final MiFormGroupMember.MiFormGroupConditional conditional) {
		throw McError.create(getErrorMessage(conditional));
	}

	@Override
	public RETURN visitFormGroupConditionalBranch(final MiFormGroupMember.MiFormGroupConditional.MiBranch conditionalBranch) {
		throw McError.create(getErrorMessage(conditionalBranch));
	}

	@Override
	public RETURN visitFormGroupColumn(final MiFormGroupMember.MiColumn column) {
		throw McError.create(getErrorMessage(column));
	}

	@Override
	public RETURN visitFormGroupRow(final MiFormGroupMember.MiRow row) {
		throw McError.create(getErrorMessage(row));
	}

	@Override
	public RETURN visitGrid(final MiFormGroupMember.MiGrid grid) {
		throw McError.create(getErrorMessage(grid));
	}

	@Override
	public RETURN visitFormElement(final MiFormGroupMember.MiElement formElement) {
		// Form elements are rejected unless overridden. A visitor that accepts forms but not their
		// elements fails when it reaches the first element.
		throw McError.create(getErrorMessage(formElement));
	}

	@Override
	public RETURN visitTable(final MiView.MiTable table) {
		throw McError.create(getErrorMessage(table));
	}

	@Override
	public RETURN visitColumns(final MiColumns columns) {
		throw McError.create(getErrorMessage(columns));
	}

	@Override
	public RETURN visitTableColumn(final MiTableMember.MiTableColumn tableColumn) {
		throw McError.create(getErrorMessage(tableColumn));
	}

	@Override
	public RETURN visitTableLink(final MiTableMember.MiTableLink tableLink) {
		throw McError.create(getErrorMessage(tableLink));
	}

	@Override
	public RETURN visitTableConditional(final MiTableMember.MiTableConditional conditional) {
		throw McError.create(getErrorMessage(conditional));
	}

	@Override
	public RETURN visitTableConditionalBranch(final MiTableMember.MiTableConditional.MiBranch conditionalBranch) {
		throw McError.create(getErrorMessage(conditionalBranch));
	}

	@Override
	public RETURN visitTableScope(final MiTableMember.MiTableScope scope) {
		throw McError.create(getErrorMessage(scope));
	}

	@Override
	public RETURN visitTotals(final MiTotals totals) {
		throw McError.create(getErrorMessage(totals));
	}

	@Override
	public RETURN visitTableTotal(final MiTableMember.MiTableTotal tableTotal) {
		// A single table total is rejected independently of visitTotals. Accepting the totals
		// container does not accept its members.
		throw McError.create(getErrorMessage(tableTotal));
	}

	@Override
	public RETURN visitFilter(final MiView.MiFilter filter) {
		throw McError.create(getErrorMessage(filter));
	}

	@Override
	public RETURN visitCompactFilter(final MiCompactFilter compactFilter) {
		throw McError.create(getErrorMessage(compactFilter));
	}

	@Override
	public RETURN visitControlBar(final MiControlBar controlBar) {
		throw McError.create(getErrorMessage(controlBar));
	}

	@Override
	public RETURN visitSelection(final MiSelection selection) {
		throw McError.create(getErrorMessage(selection));
	}

	@Override
	public RETURN visitSelectionScope(final MiSelection.MiSelectionScope selectionScope) {
		throw McError.create(getErrorMessage(selectionScope));
	}

	@Override
	public RETURN visitSelectionConditional(final MiSelection.MiSelectionConditional selectionConditional) {
		throw McError.create(getErrorMessage(selectionConditional));
	}

	@Override
	public RETURN visitSelectionConditionalBranch(final MiSelection.MiSelectionConditional.MiBranch selectionConditionalBranch) {
		throw McError.create(getErrorMessage(selectionConditionalBranch));
	}

	@Override
	public RETURN visitOption(final MiOption restriction) {
		// The parameter is named restriction but is an MiOption. The message uses its runtime
		// class, so the name of the parameter does not appear.
		throw McError.create(getErrorMessage(restriction));
	}

	@Override
	public RETURN visitEmpty(final MiView.MiEmpty empty) {
		throw McError.create(getErrorMessage(empty));
	}

	@Override
	public RETURN visitBrowser(final MiView.MiBrowser browser) {
		throw McError.create(getErrorMessage(browser));
	}

	@Override
	public RETURN visitBrowserControlBar(final MiBrowserMember.MiControlBar controlBar) {
		// This is the browser member control bar type, which is separate from the one handled by
		// visitControlBar. Overriding one does not cover the other.
		throw McError.create(getErrorMessage(controlBar));
	}

	@Override
	public RETURN visitBrowserUrl(final MiBrowserMember.MiBrowserUrl url) {
		throw McError.create(getErrorMessage(url));
	}

	@Override
	public RETURN visitBrowserConditional(final MiBrowserMember.MiBrowserConditional conditional) {
		throw McError.create(getErrorMessage(conditional));
	}

	@Override
	public RETURN visitBrowserConditionalBranch(final MiBrowserMember.MiBrowserConditional.MiBranch conditionalBranch) {
		throw McError.create(getErrorMessage(conditionalBranch));
	}

	@Override
	public RETURN visitBrowserScope(final MiBrowserMember.MiBrowserScope scope) {
		throw McError.create(getErrorMessage(scope));
	}

	@Override
	public RETURN visitReport(final MiView.MiReport report) {
		// Reports are rejected like every other node type unless a subclass overrides this method.
		throw McError.create(getErrorMessage(report));
	}
}
