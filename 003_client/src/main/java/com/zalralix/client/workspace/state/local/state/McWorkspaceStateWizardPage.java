/*
 * Presents a pane-state wizard page to the workspace GUI. Every page query and the focus request
 * are forwarded to the wrapped page, and the workspace pane is added so the GUI knows which pane
 * the page belongs to.
 */
package com.zalralix.client.workspace.state.local.state;

import com.zalralix.client.pane.state.MiPaneState4Workspace;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiText;

final class McWorkspaceStateWizardPage implements MiWorkspaceState4Gui.MiWizardPage {

	private final MiPaneState4Workspace.MiWizardPage paneStateWizardPage;
	private final MiWorkspaceState4Gui.MiWorkspacePane workspacePane;

	McWorkspaceStateWizardPage(final MiPaneState4Workspace.MiWizardPage paneStateWizardPage, final MiWorkspaceState4Gui.MiWorkspacePane workspacePane) {
		this.paneStateWizardPage = paneStateWizardPage;
		this.workspacePane = workspacePane;
	}

	@Override
	public boolean canFlipToNextPage() {
		return this.paneStateWizardPage.canFlipToNextPage();
	}

	@Override
	public boolean canFlipToPreviousPage() {
		return this.paneStateWizardPage.canFlipToPreviousPage();
	}

	@Override
	public MiText getPageDescription() {
		return this.paneStateWizardPage.getPageDescription();
	}

	@Override
	public MiText getPageTitle() {
		return this.paneStateWizardPage.getPageTitle();
	}

	/**
	 * Returns the pane handed in by McWorkspaceStateWizard.getCurrentPage, which is the wizard's
	 * own pane, not one obtained from the wrapped page.
	 */
	@Override
	public MiWorkspaceState4Gui.MiWorkspacePane getPane() {
		return this.workspacePane;
	}

	@Override
	public boolean isPageComplete() {
		return this.paneStateWizardPage.isPageComplete();
	}

	@Override
	public void putFocusInFirstOpenField() {
		this.paneStateWizardPage.putFocusInFirstOpenField();
	}

}
