/*
 * Holds an ordered list of workspace names that never changes once built, since the constructor
 * and append each work on their own copy. hasWorkspace scans the list with equalsTS, so a name is
 * found at any depth of nesting.
 */
package com.zalralix.api.workspace;

import com.zalralix.util.MiKey;

import java.util.ArrayList;
import java.util.List;

public final class McWorkspacePath implements MiWorkspacePath {

	private static final long serialVersionUID = 1L;

	private final List<MiKey> workspaceNames;

	public McWorkspacePath(final List<MiKey> workspaceNames) {
		// Copying keeps later changes to the caller's list out of this path.
		this.workspaceNames = new ArrayList<>(workspaceNames);
	}

	/** This path with a nested workspace added. */
	public McWorkspacePath append(final MiKey workspaceName) {
		final List<MiKey> names = new ArrayList<>(this.workspaceNames);
		names.add(workspaceName);
		return new McWorkspacePath(names);
	}

	@Override
	public boolean hasWorkspace(final MiKey workspaceName) {
		for(final MiKey name : this.workspaceNames) {
			if(name.equalsTS(workspaceName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return this.workspaceNames.toString();
	}
}
