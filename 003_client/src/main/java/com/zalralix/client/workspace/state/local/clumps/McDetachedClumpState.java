/*
 * Clump state of the Detached type: it passes MeClumpType.Detached to McWorkspaceClumpState, which
 * holds all the behaviour, and adds only a labelled toString and the self-reference hook.
 */
package com.zalralix.client.workspace.state.local.clumps;

import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.client.workspace.state.local.state.MiWorkspaceState;
import com.zalralix.util.MiKey;

public final class McDetachedClumpState extends McWorkspaceClumpState implements MiWorkspaceState.MiClump {
	public McDetachedClumpState(MiKey name, MiWorkspaceModel4State.MiClump detachedClumpModel, MiWorkspaceState workspaceState, McComponentLocationMap componentLocationMap) {
		super(name, MeClumpType.Detached, detachedClumpModel, workspaceState, componentLocationMap);
	}

	@Override
	public String toString() {
		return new StringBuilder("Detached ").append(super.toString()).toString();
	}

	@Override
	protected MiWorkspaceState.MiClump getThisClump() {
		return this;
	}

}
