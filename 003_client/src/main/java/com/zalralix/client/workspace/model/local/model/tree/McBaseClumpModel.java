/*
 * Clump model of the Base kind: it passes the attributes with MeClumpType.Base to
 * McWorkspaceClumpModel and returns itself from getThisClump.
 */
package com.zalralix.client.workspace.model.local.model.tree;

import com.zalralix.api.parsers.workspace.MiWorkspaceSemantics;
import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel;

public final class McBaseClumpModel extends McWorkspaceClumpModel implements MiWorkspaceModel.MiClump {

	public McBaseClumpModel(MiWorkspaceSemantics.MiClumpAttributes attrs) {
		super(attrs, MeClumpType.Base);
	}

	@Override
	public String toString() {
		// The label is "Root", not "Base", although the clump type is Base.
		return "Root " + super.toString();
	}

	@Override
	protected MiWorkspaceModel.MiClump getThisClump() {
		return this;
	}

}
