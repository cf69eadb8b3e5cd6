/*
 * Clump state of the Base type: it passes MeClumpType.Base to McWorkspaceClumpState, adds a
 * labelled toString and the self-reference hook, and turns off maximizing and minimizing.
 */
package com.zalralix.client.workspace.state.local.clumps;

import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.client.workspace.state.local.state.MiWorkspaceState;
import com.zalralix.util.MiKey;

public final class McBaseClumpState extends McWorkspaceClumpState implements MiWorkspaceState.MiClump {
	public McBaseClumpState(MiKey name, MiWorkspaceModel4State.MiClump baseClumpModel, MiWorkspaceState workspaceState, McComponentLocationMap componentLocationMap) {
		super(name, MeClumpType.Base, baseClumpModel, workspaceState, componentLocationMap);
	}

	@Override
	public String toString() {
		return new StringBuilder("Dynamic ").append(super.toString()).toString();
	}

	@Override
	protected MiWorkspaceState.MiClump getThisClump() {
		return this;
	}

	@Override
	public boolean isMaximizable() {
		// Both answers are fixed at false, whatever the clump model says.
		return false;
	}

	@Override
	public boolean isMinimizable() {
		return false;
	}
}
