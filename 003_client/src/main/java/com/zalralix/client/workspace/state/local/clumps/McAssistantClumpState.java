/*
 * Clump state of the Assistant type: it passes MeClumpType.Assistant to McWorkspaceClumpState,
 * which holds all the behaviour, and adds only a labelled toString and the self-reference hook.
 */
package com.zalralix.client.workspace.state.local.clumps;

import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.client.workspace.state.local.state.MiWorkspaceState;
import com.zalralix.util.MiKey;

public final class McAssistantClumpState extends McWorkspaceClumpState implements MiWorkspaceState.MiClump {
	public McAssistantClumpState(MiKey name, MiWorkspaceModel4State.MiClump assistantClumpModel, MiWorkspaceState workspaceState, McComponentLocationMap componentLocationMap) {
		super(name, MeClumpType.Assistant, assistantClumpModel, workspaceState, componentLocationMap);
	}

	@Override
	public String toString() {
		return new StringBuilder("Assistant ").append(super.toString()).toString();
	}

	@Override
	protected MiWorkspaceState.MiClump getThisClump() {
		// Gives the base class this object typed as the state interface.
		return this;
	}
}
