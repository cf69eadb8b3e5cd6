/*
 * Wraps one wizard page state as a JFace page inside McWorkspaceGuiWizard. Its control is a themed
 * container holding a single pane GUI built from the page state's pane, and the wizard's context
 * menu is applied to that GUI. Completion, navigation and focus questions go to the page state.
 * The page also acts as the pane GUI's context menu updater.
 */
package com.zalralix.client.workspace.gui.local;

import com.zalralix.client.layer.gui.contextmenu.McGuiMenuManager;
import com.zalralix.client.main.McMainFactory;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui.MiWizardPage;
import com.zalralix.lib.themes.MiClientTheme;
import com.zalralix.util.MiOpt;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

final class McWorkspaceGuiWizardPage extends WizardPage implements IWizardPage, MiWorkspaceGui.MiContextMenuUpdater {

	private final MiClientTheme theme;
	private final McWorkspaceGuiWizard paneGuiWizard;
	private final MiWizardPage wizardPageState;

	McWorkspaceGuiWizardPage(McWorkspaceGuiWizard paneGuiWizard, MiWizardPage wizardPageState) {
		// The page name is the hash code of a throwaway object, so separately created pages
		// normally get different names.
		super("" + (new Object()).hashCode());
		this.paneGuiWizard = paneGuiWizard;
		this.wizardPageState = wizardPageState;
		this.theme = McMainFactory.getInstance().getClientTheme();
		setWizard(paneGuiWizard);
		setTitle(wizardPageState.getPageTitle().asString());
		setDescription(wizardPageState.getPageDescription().asString());
	}

	@Override
	public void createControl(Composite parent) {
		this.theme.applyStandardColors(parent);
		final Composite container = new Composite(parent, SWT.NONE);
		this.theme.applyStandardColors(container);
		FillLayout layout = new FillLayout();
		container.setLayout(layout);
		// This page is passed in as the menu updater, so the pane GUI can call updateMenu with its
		// own composites.
		McWorkspacePaneGui workspacePaneGui = new McWorkspacePaneGui(this.wizardPageState.getPane(), this);
		workspacePaneGui.createGui(container, false);
		setControl(container);
		updateMenu(workspacePaneGui.getGui().getParent());
	}

	@Override
	public boolean isPageComplete() {
		return this.wizardPageState.isPageComplete();
	}

	@Override
	public boolean canFlipToNextPage() {
		return this.wizardPageState.canFlipToNextPage();
	}

	@Override
	public IWizardPage getPreviousPage() {
		// Returning this page instead of a real predecessor is enough for the dialog to enable its
		// back button, while null disables it.
		return this.wizardPageState.canFlipToPreviousPage() ? this : null;
	}

	@Override
	protected boolean isCurrentPage() {
		// A page counts as current when the wizard state's current page equals this page's state,
		// so two page objects wrapping the same state both count as current.
		return this.paneGuiWizard.getWizardState().getCurrentPage().equals(this.wizardPageState);
	}

	@Override
	public String toString() {
		return this.getTitle();
	}

	@Override
	public void setVisible(final boolean visible) {
		super.setVisible(visible);
		// Focus is placed only when the page is shown, and only after the superclass has made it
		// visible.
		if (visible) {
			putFocusInFirstOpenField();
		}
	}

	private void putFocusInFirstOpenField() {
		this.wizardPageState.putFocusInFirstOpenField();
	}

	// Applies the wizard's context menu, if any, to the given container.
	@Override
	public void updateMenu(Composite container) {
		// The cast assumes the page belongs to a McWorkspaceGuiWizard, which the constructor sets
		// through setWizard.
		final MiOpt<McGuiMenuManager> menuManager = ((McWorkspaceGuiWizard) getWizard()).getMenuManager();
		if (menuManager.isDefined()) {
			menuManager.get().applyContextMenu(container);
		}
	}

}
