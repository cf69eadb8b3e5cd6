/*
 * Describes a workspace pane by its workspace pane name, container pane name and workspace path,
 * all fixed at construction, plus an identifier created fresh for each instance. It records one
 * owning branch, accepted only when that branch already points at this pane.
 * McWorkspaceBranch.setWorkspacePane assigns its pane first and then calls setParentBranch, which
 * satisfies that check.
 */
package com.zalralix.client.workspace.common.tree;

import com.zalralix.api.parsers.workspace.MiWorkspacePaneName;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.MiWorkspacePath;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McObject;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

/**
 * <pre>
 * McWorkspacePane --------> MiContainerPaneName
 *             (containerPaneName)
 *
 * McWorkspacePane --------> MiWorkspacePaneName
 *             (workspacePaneName)
 * </pre>
 */
public abstract class McWorkspacePane<B extends MiWorkspaceBranch> extends McObject implements MiWorkspacePane<B> {

	private final MiIdentifier id;
	private final MiContainerPaneName paneName;
	private final MiWorkspacePaneName workspacePaneName;
	private final MiWorkspacePath workspacePath;
	private MiOpt<B> branch = McOpt.none();

	public McWorkspacePane(
		MiWorkspacePaneName workspacePaneName,
		MiContainerPaneName paneName,
		MiWorkspacePath workspacePath) {
		this.workspacePaneName = workspacePaneName;
		this.paneName = paneName;
		this.workspacePath = workspacePath;
		// A new identifier per pane, which McWorkspaceBranch.getId also returns for the branch
		// that holds this pane.
		this.id = new McIdentifier();
	}

	@Override
	public MiIdentifier getId() {
		return this.id;
	}

	@Override
	public MiContainerPaneName getContainerPaneName() {
		return this.paneName;
	}

	@Override
	public MiKey getName() {
		// The name comes from the workspace pane name, while toString shows the container pane
		// name.
		return this.workspacePaneName.getName();
	}

	@Override
	public MiWorkspacePaneName getWorkspacePaneName() {
		return this.workspacePaneName;
	}

	@Override
	public MiWorkspacePath getWorkspacePath() {
		return this.workspacePath;
	}

	//---------------------------------------------------------------
	// ---------------------- PUBLIC (overriding Object) -----------------------------------
	//---------------------------------------------------------------

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("{paneName: '");
		sb.append(this.paneName.toString());
		sb.append("', paneId: ");
		sb.append(this.id.toString());
		sb.append("}");
		return sb.toString();
	}

	@Override
	public void setParentBranch(B newBranch) {
		// Compared by identity, not equals, so a branch whose pane is a different instance with
		// equal names is still refused.
		if (newBranch.getWorkspacePane() != this) {
			throw McError.create("Attempt to set workspace branch of a different workspace pane");
		}
		this.branch = McOpt.opt(newBranch);
	}

	@Override
	public MiOpt<B> getParentBranch() {
		return this.branch;
	}

}
