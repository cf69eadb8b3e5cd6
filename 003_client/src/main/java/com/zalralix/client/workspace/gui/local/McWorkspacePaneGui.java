/*
 * Wraps one workspace pane's GUI. createGui asks the main factory's pane GUI factory for a pane
 * built from the pane state's name and GUI state, and passes this object as the pane's callback;
 * most other methods forward to that pane. getGui, updateDirtyState, disposeGui, updateContextMenu
 * and suspend all dereference the created pane, so createGui must run first.
 */
package com.zalralix.client.workspace.gui.local;

import com.zalralix.client.main.McMainFactory;
import com.zalralix.client.pane.gui.MiPaneGui4Workspace;
import com.zalralix.client.pane.gui.MiPaneGuiFactory;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.widgets.tabs.PTabFolder;

import org.eclipse.swt.widgets.Composite;

final class McWorkspacePaneGui implements MiWorkspaceGui.MiWorkspacePaneGui, MiPaneGui4Workspace.MiCallback {

	private MiPaneGui4Workspace paneGui;
	private final MiWorkspaceState4Gui.MiWorkspacePane workspacePaneState;
	private final MiWorkspaceGui.MiContextMenuUpdater menuUpdater;
	/**
	 * Set by suspend and cleared again by getGui and disposeGui, so fetching the composite counts
	 * as resuming the pane.
	 */
	private boolean suspended = false;

	McWorkspacePaneGui(final MiWorkspaceState4Gui.MiWorkspacePane workspacePane, final MiWorkspaceGui.MiContextMenuUpdater menuUpdater) {
		this.workspacePaneState = workspacePane;
		this.menuUpdater = menuUpdater;
	}

	@Override
	public Composite getGui() {
		suspended = false;
		return paneGui.getGui();
	}

	@Override
	public void updateDirtyState() {
		paneGui.updateDirtyState();
	}

	@Override
	public void createGui(final Composite parent, final boolean drawBorder) {
		final MiPaneGuiFactory paneGuiFactory = McMainFactory.getInstance().getPaneGuiFactory();
		paneGui = paneGuiFactory.createPaneGui(workspacePaneState.getName(), workspacePaneState.getPaneState4Gui(), parent, drawBorder, this);
	}

	@Override
	public void disposeGui() {
		suspended = false;
		paneGui.getGui().dispose();
	}

	@Override
	public void updateContextMenu() {
		menuUpdater.updateMenu(paneGui.getGui());
	}

	@Override
	public void suspend() {
		paneGui.suspend();
		suspended = true;
	}

	@Override
	public boolean isSuspended() {
		return suspended;
	}


	/**
	 * Supplies the answer for getTabFolder, which forwards to it directly, so
	 * registerBranchCallback must be called before getTabFolder.
	 */
	private MiWorkspaceGui.MiWorkspacePaneGui.MiCallback wsPaneToBranchCallback;

	void registerBranchCallback(final MiWorkspaceGui.MiWorkspacePaneGui.MiCallback branchCallback) {
		this.wsPaneToBranchCallback = branchCallback;
	}

	@Override
	public PTabFolder getTabFolder() {
		return wsPaneToBranchCallback.getTabFolder();
	}

}
