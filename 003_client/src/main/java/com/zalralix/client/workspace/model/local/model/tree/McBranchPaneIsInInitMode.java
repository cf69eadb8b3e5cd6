/*
 * Stateless predicate over branches that holds when the branch's workspace pane model reports init
 * mode. Because the constructor is private, the single shared instance returned by getInstance is
 * the only one.
 */
package com.zalralix.client.workspace.model.local.model.tree;

import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel;
import com.zalralix.util.collections.McPredicate;

public final class McBranchPaneIsInInitMode extends McPredicate<MiWorkspaceModel.MiBranch> {

	public static McPredicate<MiWorkspaceModel.MiBranch> getInstance() {
		return INSTANCE;
	}

	/**
	 * Class initialization sets this field before getInstance can run, so getInstance never sees
	 * it unset, even though the method appears above it.
	 */
	private static final McBranchPaneIsInInitMode INSTANCE = new McBranchPaneIsInInitMode();

	private McBranchPaneIsInInitMode() {
		// empty
	}

	@Override
	public boolean satisfiedBy(MiWorkspaceModel.MiBranch branch) {
		return branch.getWorkspacePane().getPaneModel().isPaneInInitMode();
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName();
	}

}
