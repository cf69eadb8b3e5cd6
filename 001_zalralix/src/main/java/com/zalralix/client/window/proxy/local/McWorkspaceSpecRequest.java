/*
 * Holds the names of workspaces to open and, optionally, the id of an open workspace to replace,
 * under an identifier created for each instance.
 */
package com.zalralix.client.window.proxy.local;

import com.zalralix.api.workspace.request.MiWorkspaceRequest;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the specifications of workspaces to open, optionally in place of an open one.
 */
public final class McWorkspaceSpecRequest implements MiWorkspaceRequest {

	private static final long serialVersionUID = 1L;

	private final MiIdentifier id = new McIdentifier();
	private final ArrayList<MiKey> workspaceNames = new ArrayList<>();
	private final MiIdentifier replaceWorkspaceId;

	McWorkspaceSpecRequest(final Iterable<MiKey> workspaceNames, final MiOpt<MiIdentifier> replaceWorkspaceId) {
		// The iterable is read once, here, so later changes to it do not reach this request.
		// getWorkspaceNames also hands out copies.
		for(final MiKey name : workspaceNames) {
			this.workspaceNames.add(name);
		}
		// An absent id is stored as null, and getReplaceWorkspaceId wraps it back into an option.
		this.replaceWorkspaceId = replaceWorkspaceId.getElse(null);
	}

	@Override
	public MiIdentifier getId() {
		return this.id;
	}

	public List<MiKey> getWorkspaceNames() {
		return new ArrayList<>(this.workspaceNames);
	}

	public MiOpt<MiIdentifier> getReplaceWorkspaceId() {
		return McOpt.opt(this.replaceWorkspaceId);
	}

	@Override
	public String toString() {
		return "McWorkspaceSpecRequest " + this.workspaceNames;
	}
}
