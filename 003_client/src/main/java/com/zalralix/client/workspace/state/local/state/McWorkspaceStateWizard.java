/*
 * Adapts a pane-state wizard for the workspace GUI. Queries and requests go straight to the
 * pane-state wizard, the access check goes to the workspace pane, and each current page is wrapped
 * together with that pane. The constructor registers this object as the pane-state wizard's
 * callback. closeDialog, updateButtons and changePage are then relayed to whatever callback the
 * GUI set through registerCallback.
 */
package com.zalralix.client.workspace.state.local.state;

import com.zalralix.client.pane.state.MiPaneState4Workspace;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiText;

final class McWorkspaceStateWizard implements MiWorkspaceState4Gui.MiWizard, MiPaneState4Workspace.MiWizard.MiCallback {

	private final MiPaneState4Workspace.MiWizard paneStateWizard;
	private final MiWorkspaceState4Gui.MiWorkspacePane workspacePane;
	/**
	 * This field is set only by registerCallback, and the relay methods dereference it directly. A
	 * GUI callback therefore has to be registered before the pane-state wizard raises any dialog,
	 * button or page event.
	 */
	private MiWorkspaceState4Gui.MiWizard.MiCallback callback;

	McWorkspaceStateWizard(final MiPaneState4Workspace.MiWizard paneStateWizard, final MiWorkspaceState4Gui.MiWorkspacePane workspacePane) {
		this.paneStateWizard = paneStateWizard;
		this.workspacePane = workspacePane;
		// From here on the pane-state wizard reports dialog, button and page changes to this
		// object, which passes them on to the GUI callback.
		paneStateWizard.registerCallback(this);
	}

	@Override
	public boolean canFinish() {
		return this.paneStateWizard.canFinish();
	}

	@Override
	public MiWorkspaceState4Gui.MiWizardPage getCurrentPage() {
		// A fresh wrapper is built on every call, pairing the pane-state wizard's current page
		// with this wizard's pane, so two calls never return the same object.
		return new McWorkspaceStateWizardPage(this.paneStateWizard.getCurrentPage(), this.workspacePane);
	}

	@Override
	public MiText getWindowTitle() {
		return this.paneStateWizard.getWindowTitle();
	}

	@Override
	public boolean isWaiting() {
		return this.paneStateWizard.isWaiting();
	}

	@Override
	public boolean hasNoAccess() {
		return this.workspacePane.hasNoAccess();
	}

	@Override
	public boolean needsPreviousAndNextButtons() {
		return this.paneStateWizard.needsPreviousAndNextButtons();
	}

	@Override
	public void requestBack() {
		this.paneStateWizard.requestBack();
	}

	@Override
	public boolean requestCancel() {
		return this.paneStateWizard.requestCancel();
	}

	@Override
	public boolean requestFinish() {
		return this.paneStateWizard.requestFinish();
	}

	@Override
	public MiText finishButtonTitle() {
		return this.paneStateWizard.finishButtonTitle();
	}

	@Override
	public MiText cancelButtonTitle() {
		return this.paneStateWizard.cancelButtonTitle();
	}

	@Override
	public void requestNext() {
		this.paneStateWizard.requestNext();
	}

	@Override
	public void closeDialog() {
		this.callback.closeDialog();
	}

	@Override
	public void updateButtons(final boolean hasData) {
		this.callback.updateButtons(hasData);
	}

	@Override
	public void changePage() {
		this.callback.changePage();
	}

	@Override
	public void registerCallback(final MiWorkspaceState4Gui.MiWizard.MiCallback callback) {
		this.callback = callback;
	}

}
