/*
 * Represents the root branch of the workspace state tree, built from the root branch model. The
 * constructor creates one clump state per clump model, and all of them share a single component
 * location map. initialize must then be called to create and initialize the root pane and to
 * register this object as the model's callback. Extension, detached clumps, compaction and hidden
 * sub-clumps are delegated to an abstract branch helper, while the waiting state is pushed
 * recursively down the clump tree. Most focus, GUI callback and visibility members are no-ops or
 * fixed answers, and several layout queries throw a not-supported error.
 */
package com.zalralix.client.workspace.state.local.clumps;

import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.client.workspace.common.tree.McWorkspaceRoot;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.client.workspace.state.local.state.MiFocusableBranchPart;
import com.zalralix.client.workspace.state.local.state.MiWorkspaceState;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McWorkspaceRootState
		extends McWorkspaceRoot<MiWorkspaceState.MiClump, MiWorkspaceState.MiSheaf, MiWorkspaceState.MiBranch, MiWorkspaceState.MiWorkspacePane>
		implements MiWorkspaceState.MiRoot {

	private static final Logger logger = LoggerFactory.getLogger(McWorkspaceRootState.class);
	private final MiWorkspaceModel4State.MiBranch rootModel;
	private final MiWorkspaceState workspaceState;
	/**
	 * One map shared by every clump created in the constructor; getComponentLocationMap returns
	 * it.
	 */
	private final McComponentLocationMap componentLocationMap;
	private final McAbstractWorkspaceBranchState abstractBranch;

	public McWorkspaceRootState(MiWorkspaceModel4State.MiBranch workspaceModelRoot, MiWorkspaceState workspaceState) {
		// Created first and given this root, the helper handles the delegated branch operations
		// further below.
		this.abstractBranch = new McAbstractWorkspaceBranchState(workspaceState, workspaceModelRoot, this);
		this.rootModel = workspaceModelRoot;
		this.workspaceState = workspaceState;
		this.componentLocationMap = new McComponentLocationMap();
		// Each clump model becomes a clump state added to this root, and every clump is created
		// with the shared location map.
		for (MiWorkspaceModel4State.MiClump clumpModel : workspaceModelRoot.allClumpModel4States()) {
			MiWorkspaceState.MiClump clump = McWorkspaceClumpState.createClump(clumpModel, workspaceState, this.componentLocationMap);
			addClump(clump);
		}
	}

	@Override
	public void initialize() {
		// findBranch reads the workspace pane set here, so initialize is expected to run before
		// any lookup.
		MiWorkspaceState.MiWorkspacePane rootPane = new McWorkspacePaneRootState(this.rootModel.getWorkspacePane(), this.workspaceState);
		setWorkspacePane(rootPane);
		// The pane is attached with setWorkspacePane before its own initialization runs.
		rootPane.initializeWorkspacePaneState();
		// Registered last, so model callbacks reach a root whose pane is already in place.
		this.rootModel.registerCallback(this);
	}

	@Override
	public MiWorkspaceState.MiBranch getThisBranch() {
		return this;
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public void setWorkspaceInWaitingState() {
		// Starts at the base clump; the waiting state disables maximize and minimize on every
		// clump beneath it.
		updateWaitingStateOfWsTree(getBaseClump(), true);
	}

	@Override
	public void setWorkspaceInNonWaitingState() {
		updateWaitingStateOfWsTree(getBaseClump(), false);
	}

	/**
	 * Walks the tree depth first: it sets both flags on this clump, then recurses into every
	 * sub-clump of each branch. For example, with isWaiting false, a base clump whose single
	 * branch holds two sub-clumps gets both buttons enabled. That branch is then told
	 * waitingStateChanged, and each of the two sub-clumps is handled the same way.
	 */
	private void updateWaitingStateOfWsTree(MiWorkspaceState.MiClump clump, boolean isWaiting) {
		clump.setMaximizeEnabled(!isWaiting);
		clump.setMinimizeEnabled(!isWaiting);
		for (MiWorkspaceState.MiBranch branch : clump.getBranches()) {
			// Branches are notified only when the tree leaves the waiting state; entering it
			// changes only the clump flags.
			if (!isWaiting) {
				branch.waitingStateChanged();
			}
			for (MiWorkspaceState.MiClump childClump : branch.allSubClumps()) {
				updateWaitingStateOfWsTree(childClump, isWaiting);
			}
		}
	}

	@Override
	public MiOpt<MiWorkspaceState.MiClump> getDetachedClumpState() {
		return getClump(MeClumpType.Detached);
	}

	@Override
	public boolean isContainsComponent(MiIdentifier componentId) {
		throw McError.createNotSupported();
	}

	@Override
	public MiWorkspaceState4Gui.MiClump getNonSpacePrioritizedClump() {
		throw McError.createNotSupported();
	}

	@Override
	public MiWorkspaceState4Gui.MiClump getSpacePrioritizedClump() {
		throw McError.createNotSupported();
	}

	@Override
	public MiWorkspace.MeLayoutDirection getSpacePrioritizedDirection() {
		throw McError.createNotSupported();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		// Answers only for the root interface and this class; any other adapter type gives null.
		if (adapter.equals(MiWorkspaceState.MiRoot.class) || adapter.equals(McWorkspaceRootState.class)) {
			return this;
		}
		return null;
	}

	@Override
	public boolean isSubClumpHidingAncestors(MiOpt<MiWorkspaceState.MiClump> optOmitClump) {
		return this.abstractBranch.isSubClumpHidingAncestors(optOmitClump);
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public boolean onSelectedPath() {
		return true;
	}

	@Override
	public void registerCallback(MiWorkspaceState4Gui.MiBranch.MiCallback callBack) {
	}

	@Override
	public void removeCallback(MiWorkspaceState4Gui.MiBranch.MiCallback callBack) {
	}

	@Override
	public void updateDataStatus() {
	}

	@Override
	public void close() {}

	@Override
	public void open() {}

	@Override
	public boolean mustConfirmSafe() {
		return false;
	}

	@Override
	public boolean isHidingAllowed() {
		return true;
	}

	@Override
	public MiOpt<MiWorkspaceState.MiBranch> findBranch(MiIdentifier componentId) {
		// An id matching the root pane's id resolves to this root itself. Otherwise sub-clumps are
		// searched in order and the first defined result wins; if nothing matches, the empty
		// option is returned.
		if (getWorkspacePane().getId().equalsTS(componentId)) {
			return McOpt.<MiWorkspaceState.MiBranch> opt(this);
		}
		MiOpt<MiWorkspaceState.MiBranch> childBranch = McOpt.none();
		for (MiWorkspaceState.MiClump clump : allSubClumps()) {
			childBranch = clump.findBranch(componentId);
			if (childBranch.isDefined()) {
				break;
			}
		}
		return childBranch;
	}

	@Override
	public void extend(MiWorkspaceModel4State.MiBranch childBranchModel) {
		this.abstractBranch.extend(childBranchModel);
	}

	@Override
	public void addDetachedClump(MiWorkspaceModel4State.MiClump clumpModel) {
		this.abstractBranch.addDetachedClump(clumpModel);
	}

	@Override
	public boolean isCompacted() {
		return this.abstractBranch.isCompacted();
	}

	@Override
	public boolean isWaiting() {
		return false;
	}

	@Override
	public void waitingStateChanged() {
	}

	@Override
	public void requestFocus() {}

	@Override
	public void requestFocusFor(MiFocusableBranchPart reqFocusableBranchPart, MiFocusReconciler reqBranchFocusReconciler,
			boolean isNavigationRequest) {}

	@Override
	public MiFocusReconciler getFocusReconciler() {
		throw McError.createNotSupported();
	}

	@Override
	public void saveFocusedPane(MiWorkspaceState.MiWorkspacePane pane) {}

	@Override
	public MiOpt<MiWorkspaceState.MiWorkspacePane> getFocusCandidateAsPane() {
		return McOpt.none();
	}

	@Override
	public void registerTabItemCallback(MiWorkspaceState4Gui.MiBranch.MiTabItemGuiCallback callback) {}

	@Override
	public void removeTabItemCallback() {}

	@Override
	public void navigateUp() {}

	@Override
	public void requestFocusToTabItem() {}

	@Override
	public void select() {}

	@Override
	public void resetFocusCandidate() {}

	@Override
	public void moveFocusToFirstVisibleParent() {}

	/**
	 * Returns the same map that was passed to each clump in the constructor.
	 */
	@Override
	public McComponentLocationMap getComponentLocationMap() {
		return this.componentLocationMap;
	}

	@Override
	public MiOpt<MiWorkspaceState.MiWorkspacePane> findChildPane() {
		return McOpt.none();
	}

	@Override
	public void requestFocusToNonSelectedBranch() {}

	@Override
	public void markForNavigateDown() {}

	@Override
	public MiOpt<MiWorkspaceState.MiClump> getEastClump() {
		return McOpt.none();
	}

	@Override
	public MiOpt<MiWorkspaceState.MiClump> getSouthClump() {
		return McOpt.none();
	}

	@Override
	public void saveFocusedPaneBeforeFilterToggle(MiWorkspaceState.MiWorkspacePane pane) {

	}

	@Override
	public MiOpt<MiWorkspaceState.MiWorkspacePane> getFocusedPaneBeforeFilterToggle() {
		return McOpt.none();
	}

	@Override
	public boolean hasNoAccess() {
		return false;
	}

	@Override
	public void markRequestFocusOnGuiBuilt() {

	}
}
