/*
 * Presents a workspace branch state through the abstract-branch interface, holding the branch, its
 * workspace state and its branch model, all set once in the constructor. Only a few operations do
 * real work: extending the branch, adding a clump, the sub-clump hiding check, the compact check
 * and the access check read or change the wrapped branch. Extending notifies the workspace root
 * only after the child branch is built. The remaining queries return fixed answers, and every
 * other method throws, either as not supported or as an unreachable abstract method.
 */
package com.zalralix.client.workspace.state.local.clumps;

import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.client.workspace.state.local.state.MiWorkspaceState;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

final class McAbstractWorkspaceBranchState implements MiWorkspaceState.MiAbstractBranch {

	private final MiWorkspaceModel4State.MiBranch branchModel;
	private final MiWorkspaceState workspaceState;
	private final MiWorkspaceState.MiBranch thisBranch;

	/**
	 * One shared empty clump for all instances, used by the hiding check as the clump to skip when
	 * the caller omits none, so each comparison has a real object rather than an absent option.
	 */
	private static final McEmptyClumpState emptyDefaultClump = new McEmptyClumpState();

	/**
	 * The branch argument is the branch this view answers for, and the workspace state gives
	 * access to the root that is told of structural changes.
	 */
	McAbstractWorkspaceBranchState(MiWorkspaceState workspaceState, MiWorkspaceModel4State.MiBranch branchModel, MiWorkspaceState.MiBranch branch) {
		this.workspaceState = workspaceState;
		this.branchModel = branchModel;
		this.thisBranch = branch;
	}

	@Override
	public void extend(MiWorkspaceModel4State.MiBranch childBranchModel) {
		// The static helper builds the child branch state from its model under this branch; the
		// root's contentChanged runs only afterwards, so listeners see the finished child.
		McWorkspaceBranchState.extendBranch(workspaceState, thisBranch, childBranchModel);
		workspaceState.getWorkspaceRoot().contentChanged();
	}

	@Override
	public void addDetachedClump(MiWorkspaceModel4State.MiClump clumpModel) {
		// The new clump state is built with the branch's own component location map, so its
		// components are placed with the same map as its siblings, and is then attached to this
		// branch.
		thisBranch.addClump(McWorkspaceClumpState.createClump(clumpModel, workspaceState, thisBranch.getComponentLocationMap()));
	}

	@Override
	public boolean isSubClumpHidingAncestors(MiOpt<MiWorkspaceState.MiClump> optOmitClump) {
		// Returns true at the first sub-clump, other than the omitted one, that hides its
		// ancestors; each sub-clump is asked with no omission of its own. For example, with
		// sub-clumps A and B and A omitted, only B's answer counts. With no sub-clumps the result
		// is false.
		MiWorkspaceState.MiClump omitClump = optOmitClump.getElse(emptyDefaultClump);
		for (MiWorkspaceState.MiClump clump : thisBranch.allSubClumps()) {
			if (!clump.equalsTS(omitClump)
					&& clump.isHidingAncestors(McOpt.<MiWorkspaceState.MiClump> none())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isCompacted() {
		// Only the COMPACTED layout type counts; any other mode of the branch's pane gives false.
		if (thisBranch.getWorkspacePane().getCompactMode() == MiWorkspace.MeLayoutType.COMPACTED) {
			return true;
		}
		return false;
	}

	@Override
	public void updateDataStatus() {
		// Like the other not-supported methods below, this fails at runtime, so callers must not
		// reach it through this view.
		throw McError.createNotSupported();
	}

	@Override
	public Object getAdapter(Class adapter) {
		throw McError.createNotSupported();
	}

	@Override
	public MiWorkspace.MeLayoutDirection getSpacePrioritizedDirection() {
		throw McError.createNotSupported();
	}

	@Override
	public MiWorkspaceState4Gui.MiClump getSpacePrioritizedClump() {
		throw McError.createNotSupported();
	}

	@Override
	public MiWorkspaceState4Gui.MiClump getNonSpacePrioritizedClump() {
		throw McError.createNotSupported();
	}

	@Override
	public void registerCallback(MiWorkspaceState4Gui.MiBranch.MiCallback callBack) {
		throw McError.createNotSupported();
	}

	@Override
	public void removeCallback(MiWorkspaceState4Gui.MiBranch.MiCallback callBack) {
		throw McError.createNotSupported();
	}

	@Override
	public void initialize() {
		throw McError.createNotSupported();
	}

	@Override
	public MiOpt<MiWorkspaceState.MiClump> getDetachedClumpState() {
		throw McError.createNotSupported();
	}

	@Override
	public boolean isContainsComponent(MiIdentifier componentId) {
		throw McError.createNotSupported();
	}

	@Override
	public boolean isDirty() {
		throw McError.createNotSupported();
	}

	@Override
	public boolean mustConfirmSafe() {
		throw McError.createNotSupported();
	}

	@Override
	public boolean isVisible() {
		throw McError.createNotSupported();
	}

	@Override
	public boolean isHidingAllowed() {
		// Hiding is allowed whatever the branch's state.
		return true;
	}

	@Override
	public boolean onSelectedPath() {
		throw McError.createNotSupported();
	}

	@Override
	public void open() {
		throw McError.createNotSupported();
	}

	@Override
	public void close() {
		throw McError.createNotSupported();
	}

	@Override
	public boolean isWaiting() {
		// This view never reports waiting, so the change notification below has nothing to update.
		return false;
	}

	@Override
	public void waitingStateChanged() {
		// do-nothing
	}

	@Override
	public MiKey getName() {
		// This and the following methods throw an unreachable-abstract error, marking calls that
		// the code expects never to be routed here.
		throw McError.createUnreachableAbstractMethod();
	}

	@Override
	public MiWorkspaceState4Gui.MiWorkspacePane getWorkspacePane() {
		throw McError.createUnreachableAbstractMethod();
	}

	@Override
	public void requestFocus() {
		throw McError.createUnreachableAbstractMethod();
	}

	@Override
	public void registerTabItemCallback(MiWorkspaceState4Gui.MiBranch.MiTabItemGuiCallback tabCallback) {
		throw McError.createUnreachableAbstractMethod();
	}

	@Override
	public void removeTabItemCallback() {
		throw McError.createUnreachableAbstractMethod();
	}

	@Override
	public void resetFocusCandidate() {
		throw McError.createUnreachableAbstractMethod();
	}

	@Override
	public void requestFocusToNonSelectedBranch() {
		throw McError.createUnreachableAbstractMethod();
	}

	@Override
	public boolean hasNoAccess() {
		// Access is answered by the wrapped branch at call time, not cached.
		return thisBranch.hasNoAccess();
	}
}
