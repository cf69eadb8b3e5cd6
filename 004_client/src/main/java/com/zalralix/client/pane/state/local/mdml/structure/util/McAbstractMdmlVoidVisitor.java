/*
 * Turns visits to MDML structure nodes into failures. Each override here throws the error that
 * McError.create builds from the message the inherited getErrorMessage returns for the visited
 * node. A concrete visitor extends this class and overrides only the node kinds it expects. Any
 * other node then stops the walk with an error instead of being passed over silently. No state is
 * kept and no call order is needed. None of these methods descends into children, so whether child
 * nodes are reached depends entirely on the overriding methods.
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
import com.zalralix.util.errorhandling.McError;

/**
 * Declared abstract, so it is only used through a subclass. A subclass that handles a node kind
 * must override that visit method without calling super, because the super method always throws.
 */
public abstract class McAbstractMdmlVoidVisitor extends McBaseMdmlVoidVisitor {

  @Override
  public void visitMdml(final MiMdml mdml) {
    // The result of McError.create is thrown rather than returned, so this method never returns
    // normally. A visitor that starts at an MiMdml node must override it.
    throw McError.create(getErrorMessage(mdml));
  }

  @Override
  public void visitLayout(final MiLayout layout) {
    throw McError.create(getErrorMessage(layout));
  }

  /**
   * The three pane kinds are nested types of MiPane and each has its own method. Overriding
   * visitUpperPane does not make filter or lower panes acceptable; each one must be overridden
   * separately.
   */
  @Override
  public void visitFilterPane(final MiPane.MiFilter filterPane) {
    throw McError.create(getErrorMessage(filterPane));
  }

  @Override
  public void visitUpperPane(final MiPane.MiUpper upperPane) {
    throw McError.create(getErrorMessage(upperPane));
  }

  @Override
  public void visitLowerPane(final MiPane.MiLower lowerPane) {
    throw McError.create(getErrorMessage(lowerPane));
  }

  @Override
  public void visitWizardLayout(final MiWizardLayout wizardLayout) {
    throw McError.create(getErrorMessage(wizardLayout));
  }

  /**
   * Wizard pages, conditionals and branches fail just like the wizard layout. A subclass walking a
   * wizard must override every level it descends into, or the first child it reaches throws.
   */
  @Override
  public void visitWizardPageLayout(final MiWizardLayout.MiWizardPageLayout wizardPageLayout) {
    throw McError.create(getErrorMessage(wizardPageLayout));
  }

  @Override
  public void visitWizardConditional(final MiWizardLayout.MiWizardConditional wizardConditional) {
    throw McError.create(getErrorMessage(wizardConditional));
  }

  @Override
  public void visitWizardConditionalBranch(final MiWizardLayout.MiWizardConditional.MiBranch wizardConditionalBranch) {
    throw McError.create(getErrorMessage(wizardConditionalBranch));
  }

  @Override
  public void visitForm(final MiView.MiForm form) {
    throw McError.create(getErrorMessage(form));
  }

  @Override
  public void visitColumn(final MiFormMember.MiColumn column) {
    throw McError.create(getErrorMessage(column));
  }

  @Override
  public void visitRow(final MiFormMember.MiRow row) {
    throw McError.create(getErrorMessage(row));
  }

  @Override
  public void visitFormConditional(final MiFormMember.MiFormConditional conditional) {
    throw McError.create(getErrorMessage(conditional));
  }

  /**
   * A branch is visited through its own method, apart from its conditional. Overriding
   * visitFormConditional but not this method still fails once the branches are visited. The table,
   * selection and browser conditionals below follow the same pattern.
   */
  @Override
  public void visitFormConditionalBranch(final MiFormMember.MiFormConditional.MiBranch conditionalBranch) {
    throw McError.create(getErrorMessage(conditionalBranch));
  }

  @Override
  public void visitFormScope(final MiFormMember.MiFormScope scope) {
    throw McError.create(getErrorMessage(scope));
  }

  @Override
  public void visitFormGroup(final MiFormMember.MiGroup group) {
    throw McError.create(getErrorMessage(group));
  }

  /**
   * Form-group members use their own scope, column and row types, separate from the MiFormMember
   * ones above. So visitColumn and visitFormGroupColumn must be overridden separately, as must
   * visitRow and visitFormGroupRow.
   */
  @Override
  public void visitFormGroupScope(final MiFormGroupMember.MiFormGroupScope groupScope) {
    throw McError.create(getErrorMessage(groupScope));
  }

  @Override
  public void visitFormGroupConditional(final MiFormGroupMember.MiFormGroupConditional conditional) {
    throw McError.create(getErrorMessage(conditional));
  }

  @Override
  public void visitFormGroupConditionalBranch(final MiFormGroupMember.MiFormGroupConditional.MiBranch conditionalBranch) {
    throw McError.create(getErrorMessage(conditionalBranch));
  }

  @Override
  public void visitFormGroupColumn(final MiFormGroupMember.MiColumn column) {
    throw McError.create(getErrorMessage(column));
  }

  @Override
  public void visitFormGroupRow(final MiFormGroupMember.MiRow row) {
    throw McError.create(getErrorMessage(row));
  }

  @Override
  public void visitGrid(final MiFormGroupMember.MiGrid grid) {
    throw McError.create(getErrorMessage(grid));
  }

  @Override
  public void visitFormElement(final MiFormGroupMember.MiElement formElement) {
    throw McError.create(getErrorMessage(formElement));
  }

  @Override
  public void visitTable(final MiView.MiTable table) {
    throw McError.create(getErrorMessage(table));
  }

  /**
   * The columns container and the table members inside it fail independently. A visitor that goes
   * from MiColumns into its members needs both this override and one for each member kind it
   * meets.
   */
  @Override
  public void visitColumns(final MiColumns columns) {
    throw McError.create(getErrorMessage(columns));
  }

  @Override
  public void visitTableColumn(final MiTableMember.MiTableColumn tableColumn) {
    throw McError.create(getErrorMessage(tableColumn));
  }

  @Override
  public void visitTableLink(final MiTableMember.MiTableLink tableLink) {
    throw McError.create(getErrorMessage(tableLink));
  }

  @Override
  public void visitTableConditional(final MiTableMember.MiTableConditional conditional) {
    throw McError.create(getErrorMessage(conditional));
  }

  @Override
  public void visitTableConditionalBranch(final MiTableMember.MiTableConditional.MiBranch conditionalBranch) {
    throw McError.create(getErrorMessage(conditionalBranch));
  }

  @Override
  public void visitTableScope(final MiTableMember.MiTableScope scope) {
    throw McError.create(getErrorMessage(scope));
  }

  /**
   * MiTotals and the MiTableTotal entries it holds are separate node kinds. Overriding only one of
   * them still leaves the other throwing when it is reached.
   */
  @Override
  public void visitTotals(final MiTotals totals) {
    throw McError.create(getErrorMessage(totals));
  }

  @Override
  public void visitTableTotal(final MiTableMember.MiTableTotal tableTotal) {
    throw McError.create(getErrorMessage(tableTotal));
  }

  @Override
  public void visitFilter(final MiView.MiFilter filter) {
    throw McError.create(getErrorMessage(filter));
  }

  @Override
  public void visitCompactFilter(final MiCompactFilter compactFilter) {
    throw McError.create(getErrorMessage(compactFilter));
  }

  @Override
  public void visitControlBar(final MiControlBar controlBar) {
    throw McError.create(getErrorMessage(controlBar));
  }

  /**
   * A selection, its scope, its conditional and that conditional's branches each throw on their
   * own. A selection visitor has to cover every one of these it can reach.
   */
  @Override
  public void visitSelection(final MiSelection selection) {
    throw McError.create(getErrorMessage(selection));
  }

  @Override
  public void visitSelectionScope(final MiSelection.MiSelectionScope selectionScope) {
    throw McError.create(getErrorMessage(selectionScope));
  }

  @Override
  public void visitSelectionConditional(final MiSelection.MiSelectionConditional selectionConditional) {
    throw McError.create(getErrorMessage(selectionConditional));
  }

  @Override
  public void visitSelectionConditionalBranch(final MiSelection.MiSelectionConditional.MiBranch selectionConditionalBranch) {
    throw McError.create(getErrorMessage(selectionConditionalBranch));
  }

  @Override
  public void visitOption(final MiOption option) {
    throw McError.create(getErrorMessage(option));
  }

  /**
   * Even an empty view is rejected unless this is overridden. A visitor that walks views must
   * accept MiEmpty explicitly to avoid an error on it.
   */
  @Override
  public void visitEmpty(final MiView.MiEmpty empty) {
    throw McError.create(getErrorMessage(empty));
  }

  @Override
  public void visitBrowser(final MiView.MiBrowser browser) {
    throw McError.create(getErrorMessage(browser));
  }

  /**
   * This MiControlBar is the browser member type, not the fittings MiControlBar handled by
   * visitControlBar. Overriding one of them leaves the other throwing.
   */
  @Override
  public void visitBrowserControlBar(final MiBrowserMember.MiControlBar controlBar) {
    throw McError.create(getErrorMessage(controlBar));
  }

  @Override
  public void visitBrowserUrl(final MiBrowserMember.MiBrowserUrl url) {
    throw McError.create(getErrorMessage(url));
  }

  @Override
  public void visitBrowserConditional(final MiBrowserMember.MiBrowserConditional conditional) {
    throw McError.create(getErrorMessage(conditional));
  }

  @Override
  public void visitBrowserConditionalBranch(final MiBrowserMember.MiBrowserConditional.MiBranch conditionalBranch) {
    throw McError.create(getErrorMessage(conditionalBranch));
  }

  @Override
  public void visitBrowserScope(final MiBrowserMember.MiBrowserScope scope) {
    throw McError.create(getErrorMessage(scope));
  }

  /**
   * As everywhere here, the message comes only from getErrorMessage applied to the node passed in.
   * The thrown error therefore carries whatever that method reports for the report node.
   */
  @Override
  public void visitReport(final MiView.MiReport report) {
    throw McError.create(getErrorMessage(report));
  }

}
