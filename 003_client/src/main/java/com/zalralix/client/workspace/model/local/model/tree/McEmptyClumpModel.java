/*
 * Clump model for a place with no clump in the workspace structure; it answers the model and state
 * interfaces with fixed or empty results. Branch-model and sheaf-state queries return new empty
 * collections. Zoom state is always NORMAL, the clump is never minimized, links are ignored and
 * the hide expression is a constant. Parent-branch lookup climbs the tree past transparent or
 * statically hidden branches by handing the question to each enclosing clump.
 */
package com.zalralix.client.workspace.model.local.model.tree;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.client.workspace.common.tree.McWorkspaceEmptyClump;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;

/**
 *
 * An "empty" clump model; it does not exist in the workspace structure and
 * contains no sheaves of its own.
 *
 */
public final class McEmptyClumpModel extends McWorkspaceEmptyClump<MiWorkspaceModel.MiClump, MiWorkspaceModel.MiSheaf, MiWorkspaceModel.MiBranch, MiWorkspaceModel.MiWorkspacePane> implements MiWorkspaceModel.MiClump, MiWorkspaceModel4State.MiClump {

	/**
	 * Callbacks are kept in registration order, and registering one twice stores it twice.
	 */
	private final MiList<MiWorkspaceModel4State.MiClump.MiCallback> callbacks = McTypeSafe.<MiWorkspaceModel4State.MiClump.MiCallback> createArrayList();

	@Override
	public Iterable<MiWorkspaceModel.MiBranch> allBranchModels() {
		return getBranches();
	}

	/**
	 * An empty clump has no branch models.
	 */
	@Override
	public MiCollection<MiWorkspaceModel.MiBranch> getBranchModels(boolean recursive, boolean bypassTransparent, boolean byparseHidden) {
		// A new empty collection is returned on every call, whatever the flags are, so callers can
		// change it without affecting this clump.
		return McTypeSafe.<MiWorkspaceModel.MiBranch> createCollection();
	}

	@Override
	public MiWorkspaceModel.MiBranch getParentBranch(boolean bypassTransparent, boolean byparseHidden) {
		// The inherited parent branch must be present, because its value is taken without a check.
		MiWorkspaceModel.MiBranch parentBranch = getParentBranch().get();
		// Example: with bypassTransparent true and a transparent parent, the lookup moves to that
		// parent's clump and asks again with the same flags. This repeats until it reaches a
		// branch that neither flag skips. With both flags false, the direct parent is returned.
		if((bypassTransparent && parentBranch.isTransparent())
				|| (byparseHidden && parentBranch.isHiddenStatically())) {
			// The skipped branch must have a parent clump, because its value is also taken
			// unchecked.
			MiWorkspaceModel.MiClump parentClump = parentBranch.getParentClump().get();
			return parentClump.getParentBranch(bypassTransparent, byparseHidden);
		}
		return parentBranch;

	}

	@Override
	public Iterable<MiWorkspaceModel4State.MiSheaf> allSheafModel4States() {
		/* No sheaf states for an empty clump */
		return McTypeSafe.<MiWorkspaceModel4State.MiSheaf> createCollection();
	}

	@Override
	public MiWorkspace.MeZoomState getState() {
		// there is nothing much to zoom, here.
		return MiWorkspace.MeZoomState.NORMAL;
	}

	@Override
	public void registerCallback(MiWorkspaceModel4State.MiClump.MiCallback callback) {
		callbacks.add(callback);
	}

	@Override
	public Iterable<MiWorkspaceModel.MiSheaf> allSheafModels() {
		return sheaves;
	}

	public MiExpression<McBooleanDataValue> getDefaultHideExpression() {
		// The expression is the shared constant FALSE and does not depend on any context.
		return McExpressionUtil.FALSE;
	}

	@Override
	public void applyLink(MiWorkspaceLink wsLink) {
		// An empty clump contain no information, so applying a link to it
		// should just silently be ignored.
	}

	@Override
	public boolean isMinimized() {
		return false;
	}

	@Override
	protected MiWorkspaceModel.MiClump getThisClump() {
		return this;
	}

	@Override
	public MiWorkspace.MiClump.MiSplitterPosition getDefaultSplitter() {
		// This query has no neutral answer, so it fails with a not-supported error. Callers must
		// not ask an empty clump for a default splitter.
		throw McError.createNotSupported();
	}
}
