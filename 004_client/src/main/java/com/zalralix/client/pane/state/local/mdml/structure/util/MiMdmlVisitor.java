/*
 * Defines a generic visitor over the layout structure with one visit method per node kind, each
 * returning a RETURN type chosen by the implementation. Nodes are grouped by area: preamble and
 * panes, wizards, forms, tables, filters and fittings, an empty view, browsers and reports.
 * Conditional nodes and their branches have separate methods, so the two are reached by distinct
 * calls. MiMdmlVoidVisitor mirrors these methods with void results.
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
 * RETURN is unbounded, so a visitor may produce any result, but MiMdmlEvaluationStrategyFactory
 * accepts only visitors whose RETURN extends MeLayoutChange.
 */
public interface MiMdmlVisitor<RETURN> {
	public RETURN visitMdml(MiMdml mdml);

	public RETURN visitLayout(MiLayout layout);

	/**
	 * MiPane.MiFilter here and MiView.MiFilter in visitFilter are different nested types with the
	 * same simple name, and only the method names keep them apart.
	 */
	public RETURN visitFilterPane(MiPane.MiFilter filterPane);

	public RETURN visitLowerPane(MiPane.MiLower lowerPane);

	public RETURN visitUpperPane(MiPane.MiUpper upperPane);

	// Wizard Visitors

	public RETURN visitWizardLayout(MiWizardLayout wizardLayout);

	public RETURN visitWizardPageLayout(MiWizardLayout.MiWizardPageLayout wizardPageLayout);

	public RETURN visitWizardConditional(MiWizardLayout.MiWizardConditional wizardConditional);

	/**
	 * Branch types are nested inside their conditional type, such as
	 * MiWizardLayout.MiWizardConditional.MiBranch. Each area therefore has its own branch method,
	 * and no overloads arise.
	 */
	public RETURN visitWizardConditionalBranch(MiWizardLayout.MiWizardConditional.MiBranch wizardConditionalBranch);

	// Form Visitors

	public abstract RETURN visitForm(MiView.MiForm form);

	/**
	 * The abstract modifier is implicit on interface methods, so methods written with and without
	 * it are declared the same way.
	 */
	public abstract RETURN visitColumn(MiFormMember.MiColumn column);

	public abstract RETURN visitRow(MiFormMember.MiRow row);

	public abstract RETURN visitFormConditional(MiFormMember.MiFormConditional formConditional);

	public abstract RETURN visitFormConditionalBranch(MiFormMember.MiFormConditional.MiBranch formConditionalBranch);

	public RETURN visitFormScope(MiFormMember.MiFormScope formScope);

	public abstract RETURN visitFormGroup(MiFormMember.MiGroup formGroup);

	public abstract RETURN visitFormGroupScope(MiFormGroupMember.MiFormGroupScope formGroupScope);

	public abstract RETURN visitFormGroupConditional(MiFormGroupMember.MiFormGroupConditional formGroupConditional);

	public abstract RETURN visitFormGroupConditionalBranch(MiFormGroupMember.MiFormGroupConditional.MiBranch formGroupConditionalBranch);

	/**
	 * MiFormGroupMember.MiColumn and MiFormMember.MiColumn share a simple name, and
	 * visitFormGroupColumn and visitColumn keep them apart. visitFormGroupRow and visitRow do the
	 * same for the two MiRow types.
	 */
	public abstract RETURN visitFormGroupColumn(MiFormGroupMember.MiColumn formGroupColumn);

	public abstract RETURN visitFormGroupRow(MiFormGroupMember.MiRow formGroupRow);

	public abstract RETURN visitGrid(MiFormGroupMember.MiGrid grid);

	public abstract RETURN visitFormElement(MiFormGroupMember.MiElement formElement);

	// Table Visitors

	public abstract RETURN visitTable(MiView.MiTable table);

	/**
	 * visitColumns takes the whole MiColumns container, while visitTableColumn takes a single
	 * MiTableMember.MiTableColumn, so the two must not be confused when implementing.
	 */
	public abstract RETURN visitColumns(MiColumns columns);

	public abstract RETURN visitTableColumn(MiTableMember.MiTableColumn tableColumn);

	public abstract RETURN visitTableLink(MiTableMember.MiTableLink tableLink);

	public abstract RETURN visitTableConditional(MiTableMember.MiTableConditional tableConditional);

	public abstract RETURN visitTableConditionalBranch(MiTableMember.MiTableConditional.MiBranch tableConditionalBranch);

	public abstract RETURN visitTableScope(MiTableMember.MiTableScope tableScope);

	public abstract RETURN visitTotals(MiTotals totals);

	public abstract RETURN visitTableTotal(MiTableMember.MiTableTotal tableTotal);

	// Filter and Fittings

	public abstract RETURN visitFilter(MiView.MiFilter filter);

	public abstract RETURN visitCompactFilter(MiCompactFilter compactFilter);

	/**
	 * Takes the fittings MiControlBar, while browser views pass MiBrowserMember.MiControlBar
	 * through visitBrowserControlBar.
	 */
	public abstract RETURN visitControlBar(MiControlBar controlbar);

	public abstract RETURN visitSelection(MiSelection selection);

	public abstract RETURN visitSelectionScope(MiSelection.MiSelectionScope selectionScope);

	public abstract RETURN visitSelectionConditional(MiSelection.MiSelectionConditional selectionConditional);

	public abstract RETURN visitSelectionConditionalBranch(MiSelection.MiSelectionConditional.MiBranch branch);

	public abstract RETURN visitOption(MiOption option);

	// Others

	public abstract RETURN visitEmpty(MiView.MiEmpty empty);

	// Browser

	public abstract RETURN visitBrowser(MiView.MiBrowser browser);

	public abstract RETURN visitBrowserControlBar(MiBrowserMember.MiControlBar browserControlBar);

	public abstract RETURN visitBrowserUrl(MiBrowserMember.MiBrowserUrl browserUrl);

	public abstract RETURN visitBrowserConditional(MiBrowserMember.MiBrowserConditional browserConditional);

	public abstract RETURN visitBrowserConditionalBranch(MiBrowserMember.MiBrowserConditional.MiBranch branch);

	public abstract RETURN visitBrowserScope(MiBrowserMember.MiBrowserScope browserScope);

	/**
	 * A method added to this interface must be implemented by every class that implements it, and
	 * the matching void method belongs in MiMdmlVoidVisitor.
	 */
	public abstract RETURN visitReport(MiView.MiReport report);

}
