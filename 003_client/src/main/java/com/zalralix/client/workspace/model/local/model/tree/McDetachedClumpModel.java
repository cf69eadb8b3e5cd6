package com.zalralix.client.workspace.model.local.model.tree;

import com.zalralix.api.parsers.workspace.McClumpAttributes;
import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

/**
 *
 * A clump, which does not appear in the workspace definition, but serves as
 * container for panes which do not fit in the structure of the workspace
 * definition.
 *
 */
public final class McDetachedClumpModel extends McWorkspaceClumpModel implements MiWorkspaceModel.MiClump {

	private static final MeClumpType DETACHED = MeClumpType.Detached;

	/**
	 * Shared counter appended to the type name so successive detached clumps get distinct keys,
	 * e.g. Detached0 then Detached1.
	 */
	private static int count = 0;

	private McDetachedClumpModel(MiKey name) {
		super(new McClumpAttributes.McBuilder(name).build(), DETACHED);
	}

	public McDetachedClumpModel() {
		this(McKey.key(DETACHED.name() + count++));
	}

	@Override
	public String toString() {
		return "Deatched " + super.toString();
	}

	@Override
	protected MiWorkspaceModel.MiClump getThisClump() {
		return this;
	}
}
