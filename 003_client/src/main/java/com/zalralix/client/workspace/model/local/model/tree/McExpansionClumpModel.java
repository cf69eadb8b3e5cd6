/*
 * Clump model of the Expansion kind. It gives McWorkspaceClumpModel the attributes with
 * MeClumpType.Expansion and returns itself from getThisClump, so the base class gets it typed as
 * MiClump.
 */
package com.zalralix.client.workspace.model.local.model.tree;

import com.zalralix.api.parsers.workspace.MiWorkspaceSemantics;
import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel;

public final class McExpansionClumpModel extends McWorkspaceClumpModel implements MiWorkspaceModel.MiClump {

	public McExpansionClumpModel(MiWorkspaceSemantics.MiClumpAttributes clumpAttrs) {
		super(clumpAttrs, MeClumpType.Expansion);
	}

	@Override
	public String toString() {
		// The prefix names the clump kind in front of the inherited description.
		return "Expansion " + super.toString();
	}

	@Override
	protected MiWorkspaceModel.MiClump getThisClump() {
		return this;
	}

}
