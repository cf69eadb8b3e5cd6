/*
 * Declares the same visit methods as MiMdmlVisitor, with identical names and parameter types, but
 * each returns void. Any outcome of a visit must therefore be recorded by side effects rather than
 * returned. Nodes are covered area by area: preamble and panes, wizards, forms, tables, filters
 * and fittings, an empty view, browsers and reports.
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

/**
 * Unlike MiMdmlVisitor, this interface is not generic, and neither interface extends the other. An
 * implementation of one cannot be passed where the other is expected.
 */
public interface MiMdmlVoidVisitor {
	public void visitMdml(MiMdml mdml);

	public void visitLayout(MiLayout layout);

	/**
	 * MiPane.MiFilter is the pane type, while MiView.MiFilter, taken by visitFilter, is a distinct
	 * type with the same simple name.
	 */
	public void visitFilterPane(MiPane.MiFilter filterPane);

	public void visitLowerPane(MiPane.MiLower lowerPane);

	public void visitUpperPane(MiPane.MiUpper upperPane);

	// Wizard Visitors

	public void visitWizardLayout(MiWizardLayout wizardLayout);

	public void visitWizardPageLayout(MiWizardLayout.MiWizardPageLayout wizardPageLayout);

	public void visitWizardConditional(MiWizardLayout.MiWizardConditional wizardConditional);

	/**
	 * Each conditional area has its own nested MiBranch type and its own branch method, so
	 * branches are dispatched by distinct method names rather than by overloads.
	 */
	public void visitWizardConditionalBranch(MiWizardLayout.MiWizardConditional.MiBranch wizardConditionalBranch);

	// Form Visitors

	public abstract void visitForm(MiView.MiForm form);

	/**
	 * The abstract modifier is implicit on interface methods, so these declarations mean the same
	 * with or without it.
	 */
	public abstract void visitColumn(MiFormMember.MiColumn column);

	public abstract void visitRow(MiFormMember.MiRow row);

	public abstract void visitFormConditional(MiFormMember.MiFormConditional formConditional);

	public abstract void visitFormConditionalBranch(MiFormMember.MiFormConditional.MiBranch formConditionalBranch);

	public void visitFormScope(MiFormMember.MiFormScope formScope);

	public abstract void visitFormGroup(MiFormMember.MiGroup formGroup);

	public abstract void visitFormGroupScope(MiFormGroupMember.MiFormGroupScope formGroupScope);

	public abstract void visitFormGroupConditional(MiFormGroupMember.MiFormGroupConditional formGroupConditional);

	public abstract void visitFormGroupConditionalBranch(MiFormGroupMember.MiFormGroupConditional.MiBranch formGroupConditionalBranch);

	/**
	 * Form-group columns and rows use MiFormGroupMember.MiColumn and MiFormGroupMember.MiRow,
	 * which are distinct from the MiFormMember types taken by visitColumn and visitRow.
	 */
	public abstract void visitFormGroupColumn(MiFormGroupMember.MiColumn formGroupColumn);

	public abstract void visitFormGroupRow(MiFormGroupMember.MiRow formGroupRow);

	public abstract void visitGrid(MiFormGroupMember.MiGrid grid);

	public abstract void visitFormElement(MiFormGroupMember.MiElement formElement);

	// Table Visitors

	public abstract void visitTable(MiView.MiTable table);

	/**
	 * Receives the MiColumns container as a whole, while single columns arrive through
	 * visitTableColumn and links through visitTableLink.
	 */
	public abstract void visitColumns(MiColumns columns);

	public abstract void visitTableColumn(MiTableMember.MiTableColumn tableColumn);

	public abstract void visitTableLink(MiTableMember.MiTableLink tableLink);

	public abstract void visitTableConditional(MiTableMember.MiTableConditional tableConditional);

	public abstract void visitTableConditionalBranch(MiTableMember.MiTableConditional.MiBranch tableConditionalBranch);

	public abstract void visitTableScope(MiTableMember.MiTableScope tableScope);

	public abstract void visitTotals(MiTotals totals);

	public abstract void visitTableTotal(MiTableMember.MiTableTotal tableTotal);

	// Filter and Fittings

	public abstract void visitFilter(MiView.MiFilter filter);

	public abstract void visitCompactFilter(MiCompactFilter compactFilter);

	/**
	 * Takes the fittings MiControlBar, while the browser's own MiBrowserMember.MiControlBar goes
	 * through visitBrowserControlBar.
	 */
	public abstract void visitControlBar(MiControlBar controlbar);

	public abstract void visitSelection(MiSelection selection);

	public abstract void visitSelectionScope(MiSelection.MiSelectionScope selectionScope);

	public abstract void visitSelectionConditional(MiSelection.MiSelectionConditional selectionConditional);

	public abstract void visitSelectionConditionalBranch(MiSelection.MiSelectionConditional.MiBranch branch);

	public abstract void visitOption(MiOption option);

	// Others

	public abstract void visitEmpty(MiView.MiEmpty empty);

	// Browser

	public abstract void visitBrowser(MiView.MiBrowser browser);

	public abstract void visitBrowserControlBar(MiBrowserMember.MiControlBar browserControlBar);

	public abstract void visitBrowserUrl(MiBrowserMember.MiBrowserUrl browserUrl);

	public abstract void visitBrowserConditional(MiBrowserMember.MiBrowserConditional browserConditional);

	public abstract void visitBrowserConditionalBranch(MiBrowserMember.MiBrowserConditional.MiBranch branch);

	public abstract void visitBrowserScope(MiBrowserMember.MiBrowserScope browserScope);

	/**
	 * Any method added here must also be added to every implementing class, and to MiMdmlVisitor,
	 * to keep the two interfaces in step.
	 */
	public abstract void visitReport(MiView.MiReport report);

}
