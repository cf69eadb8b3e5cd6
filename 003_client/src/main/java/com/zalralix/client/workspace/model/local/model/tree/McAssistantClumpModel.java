/*
 * Clump model of the Assistant kind. The constructor hands the attributes and the fixed
 * MeClumpType.Assistant to McWorkspaceClumpModel, and getThisClump returns the object itself as
 * the MiClump.
 */
package com.zalralix.client.workspace.model.local.model.tree;

import com.zalralix.api.parsers.workspace.MiWorkspaceSemantics;
import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel;

public final class McAssistantClumpModel extends McWorkspaceClumpModel implements MiWorkspaceModel.MiClump {

	public McAssistantClumpModel(MiWorkspaceSemantics.MiClumpAttributes attrs) {
		super(attrs, MeClumpType.Assistant);
	}

	@Override
	public String toString() {
		return "Assistant " + super.toString();
	}

	@Override
	protected MiWorkspaceModel.MiClump getThisClump() {
		// The class implements MiClump itself, so returning this meets the inherited hook with the
		// right type and needs no cast.
		return this;
	}


}
