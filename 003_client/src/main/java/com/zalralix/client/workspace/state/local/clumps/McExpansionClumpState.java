/*
 * Clump state of the Expansion type: it passes MeClumpType.Expansion to McWorkspaceClumpState,
 * which holds all the behaviour, and adds only a labelled toString and the self-reference hook.
 */
package com.zalralix.client.workspace.state.local.clumps;

import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.client.workspace.state.local.state.MiWorkspaceState;
import com.zalralix.util.MiKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McExpansionClumpState extends McWorkspaceClumpState implements MiWorkspaceState.MiClump {

	private final static Logger logger = LoggerFactory.getLogger(McExpansionClumpState.class);

	public McExpansionClumpState(MiKey name, MiWorkspaceModel4State.MiClump expansionClumpModel, MiWorkspaceState workspaceState, McComponentLocationMap componentLocationMap) {
		super(name, MeClumpType.Expansion, expansionClumpModel, workspaceState, componentLocationMap);
	}

	@Override
	public String toString() {
		return new StringBuilder("Expansion ").append(super.toString()).toString();
	}

	@Override
	protected MiWorkspaceState.MiClump getThisClump() {
		// Returns this object typed as the state interface for the base class.
		return this;
	}

}
