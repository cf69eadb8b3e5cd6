/*
 * Holds the client-side state of one workspace branch: its pane, the clumps built from its branch
 * model, its GUI callbacks and its focus bookkeeping. The constructor builds the pane and clumps
 * from the model, and initialize then registers the branch with that model. Focus handling centres
 * on focusCandidate, the part (a pane or the tab item) that should get focus in this branch.
 * Requests go to the workspace state together with a focus reconciler, and a pane candidate is
 * copied upward into the non-root ancestor branches. Navigation moves focus between panes and tab
 * items, and previousPaneFocusCandidate keeps the pane candidate while the tab item holds focus.
 * Several queries map the assistants and enlarged directions onto the Assistant and Expansion
 * clumps.
 */
package com.zalralix.client.workspace.state.local.clumps;

import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.client.common.focus.McFocusReconcilerFactory;
import com.zalralix.client.common.focus.MiCommonFocusGuiCallback;
import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.client.common.preferences.McDeveloperPreferencePage;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.client.workspace.common.tree.McWorkspaceBranch;
import com.zalralix.client.workspace.common.tree.MiBranch;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.client.workspace.state.local.state.MiFocusableBranchPart;
import com.zalralix.client.workspace.state.local.state.MiFocusableWorkspacePart;
import com.zalralix.client.workspace.state.local.state.MiWorkspaceState;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.util.McClassUtil;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Specializes the generic branch with the state-layer pane, clump, sheaf and branch types, and
 * serves both the internal state interface and the GUI-facing one.
 */
public final class McWorkspaceBranchState
		extends McWorkspaceBranch<MiWorkspaceState.MiWorkspacePane, MiWorkspaceState.MiClump, MiWorkspaceState.MiSheaf, MiWorkspaceState.MiBranch>
		implements MiWorkspaceState.MiBranch, MiWorkspaceState4Gui.MiBranch {
	private static final Logger logger = LoggerFactory.getLogger(McWorkspaceBranchState.class);

	/**
	 * Taken from the model's enlarged direction; it is compared with assistantsDirection to choose
	 * which of the Assistant and Expansion clumps is space-prioritized.
	 */
	private final MiWorkspace.MeLayoutDirection spacePrioritizedDirection;
	private final MiWorkspace.MeLayoutDirection assistantsDirection;
	private final MiWorkspaceState workspaceState;
	/**
	 * All registered callbacks receive data status, no-access and waiting notifications; only the
	 * first one is passed to the focus reconcilers.
	 */
	private final MiList<MiWorkspaceState4Gui.MiBranch.MiCallback> guiCallbacks = McTypeSafe.createArrayList();
	private final MiWorkspaceModel4State.MiBranch branchModel;
	/**
	 * Delegate that handles extending, detached clumps, the compaction query and the
	 * hiding-ancestors query for this branch.
	 */
	private final McAbstractWorkspaceBranchState abstractBranch;
	private final McComponentLocationMap componentLocationMap;
	/**
	 * Filled lazily from componentLocationMap on first use and then cached; null means not fetched
	 * yet. lowerClumps follows the same rule.
	 */
	private MiList<MiWorkspaceState.MiClump> upperClumps;
	private MiList<MiWorkspaceState.MiClump> lowerClumps;
	/**
	 * None means no part has been chosen yet; initializeFocusCandidate then picks the own pane or
	 * the first non-empty child pane.
	 */
	private MiOpt<MiFocusableBranchPart> focusCandidate = McOpt.none();
	// Stores the focus candidate temporarily between the non-selected and
	// selected state of a branch.
	private MiOpt<MiFocusableBranchPart> previousPaneFocusCandidate = McOpt.none();
	/**
	 * Focus target used when navigating; it is created after the branch is built and receives the
	 * tab item GUI callback.
	 */
	private final McTabItemState tabItemState;
	// Needed to distinguish between focus requests from a lower level branch
	// and the navigate down requests.
	private boolean isNavigateDown = false;
	// Holds the information that a branch should receive focus once its GUI
	// is built.
	private boolean requestFocusOnGuiBuilt = false;
	// Holds the focused pane before the filter is toggled on the form
	// represented by the branch.
	private MiOpt<MiWorkspaceState.MiWorkspacePane> focusedPaneBeforeFilterToggle = McOpt.none();

	/**
	 * Order matters: the branch is handed to the location map before its pane and clumps are
	 * built, and the tab item state is created last, from the branch name.
	 */
	public McWorkspaceBranchState(MiWorkspaceModel4State.MiBranch branchModel, MiWorkspaceState workspaceState, McComponentLocationMap componentLocationMap) {
		abstractBranch = new McAbstractWorkspaceBranchState(workspaceState, branchModel, this);
		this.spacePrioritizedDirection = branchModel.getEnlargedDirection();
		this.assistantsDirection = branchModel.getAssistantsDirection();
		this.workspaceState = workspaceState;
		this.branchModel = branchModel;
		componentLocationMap.processBranch(this);
		this.componentLocationMap = componentLocationMap;
		buildBranchByModel();
		tabItemState = new McTabItemState(getName());
	}

	@Override
	public void initialize() {
		// Kept out of the constructor, so the model only sees this branch once initialize is
		// called after construction.
		getBranchModel().registerCallback(this);
	}

	@Override
	public void addClump(MiWorkspaceState.MiClump clump) {
		// Every clump added, including those from buildBranchByModel, is initialized right after
		// being attached to this branch.
		super.addClump(clump);
		clump.initialize();
	}

	private void buildBranchByModel() {
		// The pane state is built and initialized before the clumps. Clumps are then created in
		// the model's order, and each shares this branch's location map.
		MiWorkspaceState.MiWorkspacePane workspacePaneState = new McWorkspacePaneState(getBranchModel().getWorkspacePane(), workspaceState);
		workspacePaneState.initializeWorkspacePaneState();
		setWorkspacePane(workspacePaneState);
		for (MiWorkspaceModel4State.MiClump clumpModel : getBranchModel().allClumpModel4States()) {
			final MiWorkspaceState.MiClump clump = McWorkspaceClumpState.createClump(clumpModel, workspaceState, componentLocationMap);
			addClump(clump);
		}
	}

	@Override
	public MiWorkspaceState.MiBranch getThisBranch() {
		return this;
	}

	@Override
	protected boolean isClumpTypeAllowed(MeClumpType clumpType) {
		return super.isClumpTypeAllowed(clumpType);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Produces the branch name, then the quoted pane title if one is defined, then the
		// superclass text on a new line.
		sb.append("Branch-state: " + getName().asString());
		if (getWorkspacePane().getTitle().isDefined()) {
			sb.append(", ").append('"').append(getWorkspacePane().getTitle()).append('"').append(" ");
		}

		sb.append('\n').append(super.toString());
		return sb.toString();
	}

	/**
	 * Maps the flag to the Expansion or Assistant type. When the branch has no clump of that type,
	 * a new McEmptyClumpState is returned, so GUI callers always get a clump.
	 */
	private MiWorkspaceState4Gui.MiClump getClump(boolean isExpansionClump) {
		MeClumpType clumpType = isExpansionClump ? MeClumpType.Expansion : MeClumpType.Assistant;
		MiOpt<MiWorkspaceState.MiClump> optClump = getClump(clumpType);
		if (optClump.isDefined()) {
			return (MiWorkspaceState4Gui.MiClump) optClump.get();
		}
		else {
			return new McEmptyClumpState();
		}
	}

	@Override
	public MiOpt<MiWorkspaceState.MiClump> getDetachedClumpState() {
		return getClump(MeClumpType.Detached);
	}

	@Override
	public MiWorkspaceState4Gui.MiClump getNonSpacePrioritizedClump() {
		// Example: with assistants EAST and enlarged EAST, the directions match, so the Expansion
		// clump is non-space-prioritized and the Assistant clump is space-prioritized. With
		// assistants SOUTH and enlarged EAST, the two roles swap.
		boolean useExpansionClump = assistantsDirection == spacePrioritizedDirection;
		return getClump(useExpansionClump);
	}

	@Override
	public MiWorkspaceState4Gui.MiClump getSpacePrioritizedClump() {
		boolean useExpansionClump = assistantsDirection != spacePrioritizedDirection;
		return getClump(useExpansionClump);
	}

	@Override
	public MiWorkspace.MeLayoutDirection getSpacePrioritizedDirection() {
		return spacePrioritizedDirection;
	}

	@Override
	public boolean isContainsComponent(MiIdentifier componentId) {
		// Matches the branch's own pane id first, then asks each sub clump.
		if (getWorkspacePane().getId().equalsTS(componentId)) {
			return true;
		}
		for (MiWorkspaceState.MiClump clump : allSubClumps()) {
			if (clump.containsComponent(componentId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A branch with no parent sheaf counts as selected; otherwise the parent sheaf decides.
	 */
	private boolean isSelected() {
		if (!getParentSheaf().isNone() && !getParentSheaf().get().isSelectedBranch(this)) {
			return false;
		}
		return true;
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		// Returns this branch for its own class, the state branch interface and the focusable
		// workspace part. It returns the model for the model branch type, and null for any other
		// class.
		if (adapter.equals(McWorkspaceBranchState.class) || adapter.equals(MiWorkspaceState.MiBranch.class) || adapter == MiFocusableWorkspacePart.class) {
			return this;
		}
		else if (adapter.equals(MiWorkspaceModel4State.MiBranch.class)) {
			return getBranchModel();
		}
		return null;
	}

	private MiWorkspaceModel4State.MiBranch getBranchModel() {
		return branchModel;
	}

	@Override
	public boolean isDirty() {
		// The |= lets the loop visit every child branch after a dirty one is found. Child branches
		// apply the same rule recursively through their own clumps.
		boolean isDirty = getWorkspacePane().isDirty();
		for (MiWorkspaceState.MiClump clump : this) {
			for (MiWorkspaceState.MiBranch branch : clump.getBranches()) {
				isDirty |= branch.isDirty();
			}
		}
		return isDirty;
	}

	@Override
	public boolean mustConfirmSafe() {
		// Confirmation is needed only for a dirty branch whose parent clump is not a Detached
		// clump.
		if (isDetached(this) || !isDirty()) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Checks only the direct parent clump, not clumps further up.
	 */
	private static boolean isDetached(MiWorkspaceState.MiBranch branch) {
		MiOpt<MiWorkspaceState.MiClump> parentClump = branch.getParentClump();
		if (parentClump.isDefined() && parentClump.get().getType() == MeClumpType.Detached) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean isHidingAllowed() {
		// Hiding is refused while this branch's pane is the workspace's editable pending pane, or
		// when any descendant branch refuses hiding.
		if (workspaceState.getEditablePendingPane().isDefined() && workspaceState.getEditablePendingPane().get().equalsTS(getWorkspacePane().getId())) {
			return false;
		}
		for (MiWorkspaceState.MiClump clump : this) {
			for (MiWorkspaceState.MiBranch branch : clump.getBranches()) {
				if (!branch.isHidingAllowed()) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public boolean isSubClumpHidingAncestors(MiOpt<MiWorkspaceState.MiClump> optOmitClump) {
		return abstractBranch.isSubClumpHidingAncestors(optOmitClump);
	}

	@Override
	public boolean isVisible() {
		// Requires selection in the parent sheaf and a parent clump that is itself visible; a
		// branch without a parent clump is never visible.
		boolean isSelected = isSelected();
		if (!isSelected) {
			return false;
		}
		MiOpt<MiWorkspaceState.MiClump> parentClump = getParentClump();
		boolean isVisible = parentClump.isDefined() && parentClump.get().isVisible();
		if (!isVisible) {
			return false;
		}
		return true;
	}

	@Override
	public MiOpt<MiWorkspaceState.MiBranch> getParentBranch() {
		// Narrows the generic parent to the state-layer branch type through a checked class cast.
		final MiOpt<MiWorkspaceState.MiBranch> genericParentBranch = super.getParentBranch();
		if (genericParentBranch.isNone()) {
			return McOpt.none();
		}
		final MiBranch superParentBranch = genericParentBranch.get();
		final MiWorkspaceState.MiBranch parentBranch = McClassUtil.<MiWorkspaceState.MiBranch> classCast(MiWorkspaceState.MiBranch.class, superParentBranch);
		return McOpt.opt(parentBranch);

	}

	@Override
	public boolean onSelectedPath() {
		// Recurses upward and is true only if this branch and every ancestor branch are selected
		// in their sheaves. The recursion ends at a branch with no parent branch.
		MiOpt<MiWorkspaceState.MiBranch> parentBranch = getParentBranch();
		boolean isSelected = isSelected();
		if (!isSelected) {
			return false;
		}
		boolean onSelectedParentBranch = parentBranch.isNone() || parentBranch.get().onSelectedPath();
		if (!onSelectedParentBranch) {
			return false;
		}
		return true;
	}

	@Override
	public void updateDataStatus() {
		// Branches in a BUTTON-style sheaf get no data status at all. Otherwise the outdated flag
		// is sent to every callback. With the developer preference off, only selected branches are
		// marked. Example: outdated data in an unselected branch gives false; with the preference
		// on, it gives true.
		if (!getBranchModel().hasNoAccess()) {
			MiOpt<MiWorkspaceState.MiSheaf> parentSheafPtr = getParentSheaf();
			if (parentSheafPtr.isDefined() && parentSheafPtr.get().getTabStyle() == MiWorkspace.MeTabStyle.BUTTON) {
				return; // no data status handling for buttons
			}

			boolean dataIsOutdated = getBranchModel().hasOutdatedData();
			boolean markAllPanes = McDeveloperPreferencePage.markAllOutdatedPanes();
			boolean isSelected = markAllPanes || getParentSheaf().isNone() || getParentSheaf().get().isSelectedBranch(this);
			boolean isOutdated = isSelected && dataIsOutdated;
			for (MiWorkspaceState4Gui.MiBranch.MiCallback guiCallback : guiCallbacks) {
				guiCallback.applyDataStatus(isOutdated);
			}
		}
		else {
			// Without access, both the branch callbacks and the pane are told about it.
			handleNoAccess();
			getWorkspacePane().handleNoAccess();
		}
	}

	private void handleNoAccess() {
		for (MiWorkspaceState4Gui.MiBranch.MiCallback guiCallback : guiCallbacks) {
			guiCallback.handleNoAccess();
		}
	}

	@Override
	public void registerCallback(MiWorkspaceState4Gui.MiBranch.MiCallback callback) {
		// Sends the current data status right away, to all callbacks and not only the new one.
		guiCallbacks.add(callback);
		updateDataStatus();
	}

	@Override
	public void removeCallback(MiWorkspaceState4Gui.MiBranch.MiCallback callback) {
		// Removing a callback that was never registered is treated as an error and throws.
		boolean removed = guiCallbacks.removeTS(callback);
		if (!removed) {
			throw McError.create("Trying to remove non-existing callback-object: (" + callback + ") from workspace-sheaf");
		}
	}

	@Override
	public void close() {
		// Requires a parent sheaf; the hide request goes to that sheaf.
		getParentSheaf().get().requestHideBranch(this);

	}

	@Override
	public void open() {
		// Requires a parent sheaf; selecting this branch goes through the sheaf.
		getParentSheaf().get().requestSelectBranch(this);
	}

	@Override
	public void extend(MiWorkspaceModel4State.MiBranch childBranchModel) {
		abstractBranch.extend(childBranchModel);
	}

	@Override
	public void addDetachedClump(MiWorkspaceModel4State.MiClump clumpModel) {
		abstractBranch.addDetachedClump(clumpModel);
	}

	/**
	 * Builds a new branch state for the child model with the extended branch's location map, then
	 * adds it to the default sheaf of that branch's detached clump. It throws if there is no
	 * detached clump.
	 */
	public static void extendBranch(MiWorkspaceState workspaceState, MiWorkspaceState.MiBranch branchToExtend, MiWorkspaceModel4State.MiBranch childBranchModel) {
		MiOpt<MiWorkspaceState.MiClump> optClump = branchToExtend.getDetachedClumpState();
		if (optClump.isNone()) {
			throw McError.create("Detached clump for branch: " + branchToExtend + " does not exists");
		}
		final MiWorkspaceState.MiClump detachedClump = optClump.get();
		final MiWorkspaceState.MiBranch branch = new McWorkspaceBranchState(childBranchModel, workspaceState, branchToExtend.getComponentLocationMap());
		final MiOpt<MiWorkspaceState.MiSheaf> sheafState = McOpt.opt(detachedClump.getDefaultSheaf());
		sheafState.get().add(branch);
	}

	@Override
	public boolean isCompacted() {
		return abstractBranch.isCompacted();
	}

	@Override
	public void waitingStateChanged() {
		// Forwards the change to every callback; isWaiting below reads the workspace-wide flag
		// instead of any per-branch state.
		for (MiWorkspaceState4Gui.MiBranch.MiCallback guiCallback : guiCallbacks) {
			guiCallback.waitingStateChanged();
		}
	}

	@Override
	public boolean isWaiting() {
		return workspaceState.isWaiting();
	}

	/**
	 * Request focus for the branch.
	 * If the branch is marked for navigate down, the focus goes to its tab item.
	 * Otherwise:
	 * <ul>
	 * <li>If the branch is a section branch: update its focus candidate</li>
	 * <li>If the data in the branch is outdated: register the branch as focus candidate of the workspace and initialize its own focus candidate</li>
	 * <li>Else request focus with the focus reconciler of the branch</li>
	 * </ul>
	 * and save the focus candidate in the parent branches.
	 */
	@Override
	public void requestFocus() {
		// The navigate-down mark is used once: it is cleared here before the tab item is focused,
		// so the next request takes the normal path.
		if (isNavigateDown) { // go to the tab item of the non-selected branch only
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "Navigated down in the non-selected branch {} -> focus in the tab item.", getName().asString());
			}
			isNavigateDown = false;
			requestFocusToTabItem();
		}
		else {
			// For a section branch, the candidate is refreshed first, so the steps below use the
			// pane the user last focused inside the section.
			if (isSectionBranch()) {
				updateFocusCandidateOfSection();
				if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					logger.debug(McStandardMarkers.FOCUS, "A section tab is clicked. The focus candidate of the section has been updated to {}.", focusCandidate);
				}
			}
			// With outdated data, no focus request is sent. The branch becomes the workspace's
			// focus candidate and its own candidate is initialized. Both paths copy the candidate
			// to the parent branches.
			if (branchModel.hasOutdatedData()) {
				if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					logger.debug(McStandardMarkers.FOCUS, "Branch {} has outdated data.", getName().asString());
				}
				workspaceState.setFocusCandidate(this);
				initializeFocusCandidate();
				saveFocusCandidateInParentBranches(getParentBranch());
			}
			else {
				if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					logger.debug(McStandardMarkers.FOCUS, "{}", getName().asString());
				}
				// getFocusReconciler also initializes the candidate before the reconciler is
				// built.
				workspaceState.requestFocusFor(this, getFocusReconciler(), false);
				saveFocusCandidateInParentBranches(getParentBranch());
			}
		}
	}

	private boolean isSectionBranch() {
		MiOpt<MiWorkspaceState.MiSheaf> parentSheafPtr = getParentSheaf();
		if (parentSheafPtr.isDefined() && parentSheafPtr.get().getTabStyle() == MiWorkspace.MeTabStyle.BUTTON) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Use the focused pane as focus candidate of the section if it belongs to this branch,
	 * otherwise restore the previous pane focus candidate.
	 */
	private void updateFocusCandidateOfSection() {
		// If the workspace's focused pane lies inside this branch, it becomes the candidate.
		// Otherwise the current candidate releases focus and the saved pane candidate is restored.
		MiOpt<MiFocusableBranchPart> paneAsFocusableBranchPart = getFocusedPaneAsFocusableBranchPart();
		if (paneAsFocusableBranchPart.isDefined()) {
			focusCandidate = paneAsFocusableBranchPart;
		}
		else {
			retrieveFocus();
			restorePaneFocusCandidate();
		}
	}

	private MiOpt<MiFocusableBranchPart> getFocusedPaneAsFocusableBranchPart() {
		MiOpt<MiWorkspaceState.MiWorkspacePane> focusedPane = workspaceState.getFocusedPane();
		// Containment covers both the own pane and every sub clump, so a focused pane in a
		// descendant branch also qualifies.
		if (focusedPane.isDefined() && isContainsComponent(focusedPane.get().getId())) {
			return McTypeSafeAdapter.getAdapter(MiFocusableBranchPart.class, (Object) focusedPane.get());
		}
		else {
			return McOpt.none();
		}
	}

	/**
	 * Register the focus requester and the focus reconciler for this
	 * branch and delegate the focus request to the workspace. If the GUI
	 * is not built yet and it is no navigation request, the request is
	 * postponed until the GUI is built.
	 */
	@Override
	public void requestFocusFor(final MiFocusableBranchPart reqFocusableBranchPart, final MiFocusReconciler reqBranchFocusReconciler,
			final boolean isNavigationRequest) {
		// Navigation requests never wait for the GUI. Other requests are queued on the pane
		// builder queue and dropped if the branch is no longer visible when the queued task runs.
		if (getWorkspacePane().isGuiBuilt() || isNavigationRequest) {
			internalRequestFocusFor(reqFocusableBranchPart, reqBranchFocusReconciler, isNavigationRequest);
		}
		else {
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "{} not built yet. Postpone focus request till GUI is built.", getName().asString());
			}
			workspaceState.addToPaneBuilderQueue(new Runnable() {
				@Override
				public void run() {
					if (isVisible()) {
						if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
							logger.debug(McStandardMarkers.FOCUS, "{} is now built.", getName().asString());
						}
						internalRequestFocusFor(reqFocusableBranchPart, reqBranchFocusReconciler, isNavigationRequest);
					}
				}
			});
		}
	}

	private void internalRequestFocusFor(final MiFocusableBranchPart reqFocusableBranchPart, final MiFocusReconciler reqBranchFocusReconciler,
			final boolean isNavigationRequest) {
		if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
			logger.debug(McStandardMarkers.FOCUS, "{}", getName().asString());
		}
		// The old candidate is captured before being overwritten, because the reconciler needs
		// both the previous and the new candidate.
		MiOpt<MiFocusableBranchPart> previousFocusCandidate = focusCandidate;
		focusCandidate = McOpt.opt(reqFocusableBranchPart);
		workspaceState.requestFocusFor(this, createPaneFocusReconciler(reqFocusableBranchPart, reqBranchFocusReconciler, previousFocusCandidate),
				isNavigationRequest);
		saveFocusCandidateInParentBranches(getParentBranch());
	}

	private void saveFocusCandidateInParentBranches(MiOpt<MiWorkspaceState.MiBranch> parentBranch) {
		// Walks up one parent per call and copies this branch's candidate pane into each non-root
		// ancestor. It stops at a missing or root parent, a missing candidate, or a tab item
		// candidate. Example: for C under B under root A, only B saves the pane.
		if (parentBranch.isDefined()
				&& !parentBranch.get().isRoot()
				&& focusCandidate.isDefined()
				&& !focusCandidate.get().isTabItem()) {
			parentBranch.get().saveFocusedPane(getFocusCandidateAsPane().get());
			saveFocusCandidateInParentBranches(parentBranch.get().getParentBranch());
		}
	}

	/**
	 * Create a new focus reconciler for the branch part being set into focus and the
	 * focus reconciler passed by the child branch.
	 */
	private MiFocusReconciler createPaneFocusReconciler(MiFocusableBranchPart reqBranchPart, MiFocusReconciler reqFieldFocusReconciler,
			MiOpt<MiFocusableBranchPart> previousFocusCandidate) {
		// The new candidate is just the requested part; no extra runnable is passed to the
		// factory.
		MiOpt<MiFocusableBranchPart> newFocusCandidate = findNewFocusCandidate(reqBranchPart);
		return McFocusReconcilerFactory.createOnChildRequest(reqBranchPart, reqFieldFocusReconciler, previousFocusCandidate, newFocusCandidate,
				getFirstGuiCallback(), McOpt.<Runnable> none());
	}

	private static MiOpt<MiFocusableBranchPart> findNewFocusCandidate(MiFocusableBranchPart reqBranchPart) {
		return McOpt.opt(reqBranchPart);
	}

	/**
	 * Returns the first registered callback, or none while no GUI has registered.
	 */
	private MiOpt<MiCommonFocusGuiCallback> getFirstGuiCallback() {
		if (guiCallbacks.isEmpty()) {
			return McOpt.<MiCommonFocusGuiCallback> none();
		}
		else {
			return McOpt.<MiCommonFocusGuiCallback> opt(guiCallbacks.get(0));
		}
	}

	@Override
	public MiFocusReconciler getFocusReconciler() {
		// This getter has a side effect: it fills an empty candidate before building the basic
		// reconciler.
		initializeFocusCandidate();
		return McFocusReconcilerFactory.createBasic(focusCandidate, getFirstGuiCallback(), false);
	}

	private void initializeFocusCandidate() {
		// The candidate is recomputed only when it is missing, or when the pane it points to sits
		// in a branch whose parent clump is Detached. The own pane wins unless it is empty; the
		// fallback may still leave the candidate as none.
		if (focusCandidate.isNone() || isFocusedPaneInDetachedClump()) {
			MiWorkspaceState.MiWorkspacePane pane = getWorkspacePane();
			if (pane.isEmpty()) {
				focusCandidate = findFirstNonEmptyPaneInSubtree();
			}
			else {
				focusCandidate = McOpt.opt((MiFocusableBranchPart) pane);
			}
		}
	}

	private boolean isFocusedPaneInDetachedClump() {
		// Yields false when the candidate has no pane form or that pane has no parent branch.
		MiOpt<MiWorkspaceState.MiWorkspacePane> pane = getFocusCandidateAsPane();
		if (pane.isDefined()) {
			MiOpt<MiWorkspaceState.MiBranch> parentBranch = pane.get().getParentBranch();
			if (parentBranch.isDefined()) {
				return isDetached(parentBranch.get());
			}
		}
		return false;
	}

	private MiOpt<MiFocusableBranchPart> findFirstNonEmptyPaneInSubtree() {
		MiOpt<MiWorkspaceState.MiWorkspacePane> childPane = findChildPane();
		if (childPane.isDefined()) {
			return McOpt.opt(convertToFocusableBranchPart(childPane.get()));
		}
		return McOpt.none();
	}

	@Override
	public MiOpt<MiWorkspaceState.MiWorkspacePane> findChildPane() {
		// Only clumps at NORMAL zoom are considered. In each, the selected branch of the default
		// sheaf must be visible with a non-empty pane, and the first such pane in lower-clump
		// order is returned.
		for (MiWorkspaceState.MiClump clump : getLowerClumps()) {
			if (clump.getZoomState() == MiWorkspace.MeZoomState.NORMAL) {
				MiOpt<MiWorkspaceState.MiBranch> activeBranch = clump.getDefaultSheaf().getSelectedBranch();
				if (activeBranch.isDefined() && activeBranch.get().isVisible() && !activeBranch.get().getWorkspacePane().isEmpty()) {
					return McOpt.opt(activeBranch.get().getWorkspacePane());
				}
			}
		}
		return McOpt.none();
	}

	private static MiFocusableBranchPart convertToFocusableBranchPart(MiWorkspaceState.MiWorkspacePane pane) {
		// Every pane handed in here is expected to adapt to a focusable branch part; the assertion
		// enforces that.
		final MiOpt<MiFocusableBranchPart> ptr = McTypeSafeAdapter.<MiFocusableBranchPart> getAdapter(MiFocusableBranchPart.class, pane);
		McAssert.assertDefined(ptr, "A pane should also be a focusable workspace part.");
		return ptr.get();
	}

	@Override
	public void saveFocusedPane(MiWorkspaceState.MiWorkspacePane pane) {
		if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
			logger.debug(McStandardMarkers.FOCUS, "{} - saved focused pane: {}.", getName().asString(), pane.getName().asString());
		}
		// Overwrites the candidate unconditionally; ancestors receive this call from
		// saveFocusCandidateInParentBranches.
		focusCandidate = McOpt.opt((MiFocusableBranchPart) pane);
	}

	@Override
	public MiOpt<MiWorkspaceState.MiWorkspacePane> getFocusCandidateAsPane() {
		// Adapts the candidate to a pane, so a candidate without a pane form gives none.
		return focusCandidate.isDefined() ? McTypeSafeAdapter.getAdapter(MiWorkspaceState.MiWorkspacePane.class, focusCandidate) : McOpt.<MiWorkspaceState.MiWorkspacePane> none();
	}

	@Override
	public void registerTabItemCallback(MiWorkspaceState4Gui.MiBranch.MiTabItemGuiCallback callback) {
		tabItemState.registerCallback(callback);
	}

	@Override
	public void removeTabItemCallback() {
		tabItemState.removeCallback();
	}

	@Override
	public void navigateUp() {
		// With a pane candidate, focus goes to the tab item of the branch that owns that pane,
		// which may be a descendant. With a tab item candidate or none, it goes to the parent
		// branch's tab item.
		if (isFocusInPane()) {
			requestFocusToBranchOfFocusedPane();
		}
		else {
			requestFocusToParentTabItem();
		}
	}

	private boolean isFocusInPane() {
		return getFocusCandidateAsPane().isDefined();
	}

	@Override
	public void requestFocusToTabItem() {
		if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
			logger.debug(McStandardMarkers.FOCUS, "Request focus to tab item of branch {}.", getName().asString());
		}
		// The pane candidate must be saved before requestFocusFor replaces it with the tab item. A
		// compacted pane on the selected path is switched to NORMAL, and the request counts as
		// navigation, so it is never postponed.
		savePaneFocusCandidate();
		normalizeWorkspacePane();
		requestFocusFor(tabItemState, tabItemState.getFocusReconciler(), true);
	}

	private void savePaneFocusCandidate() {
		// Only pane candidates are saved, so focusing the tab item twice keeps the earlier saved
		// pane.
		if (focusCandidate.isDefined() && !focusCandidate.get().isTabItem()) {
			previousPaneFocusCandidate = focusCandidate;
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "Save {} as previous candidate in branch {}.", getFocusCandidateAsPane().get().getName().asString(),
						getName().asString());
			}
		}
	}

	private void normalizeWorkspacePane() {
		if (onSelectedPath() && getWorkspacePane().getCompactMode() == MiWorkspace.MeLayoutType.COMPACTED) {
			getWorkspacePane().requestCompactMode(MiWorkspace.MeLayoutType.NORMAL, false);
		}
	}

	private void requestFocusToBranchOfFocusedPane() {
		MiOpt<MiWorkspaceState.MiBranch> branch = findBranchOfFocusedPane();
		if (branch.isDefined()) {
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "Enter navigation mode in branch {}.", branch.get().getName().asString());
			}
			branch.get().requestFocusToTabItem();
		}
	}

	private MiOpt<MiWorkspaceState.MiBranch> findBranchOfFocusedPane() {
		// Only reached after isFocusInPane has confirmed that a candidate pane exists.
		return getFocusCandidateAsPane().get().getParentBranch();
	}

	private void requestFocusToParentTabItem() {
		MiOpt<MiWorkspaceState.MiBranch> parentBranch = getParentBranch();
		if (parentBranch.isDefined()) {
			// A maximized parent clump is set back to NORMAL before the parent's tab item is
			// focused. Without a parent branch, nothing happens.
			normalizeClump();
			parentBranch.get().requestFocusToTabItem();
		}
	}

	private void normalizeClump() {
		MiOpt<MiWorkspaceState.MiClump> parentClump = getParentClump();
		if (parentClump.isDefined() && parentClump.get().getZoomState() == MiWorkspace.MeZoomState.MAXIMIZED) {
			parentClump.get().requestZoomState(MiWorkspace.MeZoomState.NORMAL);
		}
	}

	@Override
	public void select() {
		// A branch already selected in its sheaf moves focus into itself; otherwise only its tab
		// item is selected.
		if (isSelected()) {
			selectSelectedBranch();
		}
		else {
			selectNonSelectedBranch();
		}
	}

	private void selectSelectedBranch() {
		if (isSectionBranch()) {
			selectSelectedSection();
		}
		else {
			selectSelectedNormalBranch();
		}
	}

	private void selectSelectedSection() {
		if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
			logger.debug(McStandardMarkers.FOCUS, "Restore focus to previous focused pane.");
		}
		// Releases the current focus, clears the candidate and restores the saved pane candidate,
		// if any. If no candidate remains, getFocusReconciler picks the own or first child pane.
		// Parents are not updated here.
		retrieveFocus();
		focusCandidate = McOpt.none();
		restorePaneFocusCandidate();
		workspaceState.requestFocusFor(this, getFocusReconciler(), false);
	}

	private void selectSelectedNormalBranch() {
		if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
			logger.debug(McStandardMarkers.FOCUS, "Branch {}. Put focus in first pane.", getName().asString());
		}
		// Clearing both candidates makes getFocusReconciler choose the own pane, or else the first
		// non-empty child pane.
		resetFocusCandidate();
		workspaceState.requestFocusFor(this, getFocusReconciler(), false);
		saveFocusCandidateInParentBranches(getParentBranch());
	}

	private void selectNonSelectedBranch() {
		if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
			logger.debug(McStandardMarkers.FOCUS, "Select the non-selected tab item of branch {}.", getName().asString());
		}
		tabItemState.select();
	}

	@Override
	public boolean hasNoAccess() {
		return getBranchModel().hasNoAccess();
	}

	private void restorePaneFocusCandidate() {
		// A saved pane candidate is used once and then cleared. A tab item candidate left
		// afterwards is dropped, so focus can go to a pane.
		if (previousPaneFocusCandidate.isDefined()) {
			focusCandidate = previousPaneFocusCandidate;
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "Restore focus candidate to {} in branch {}.",
						getFocusCandidateAsPane().get().getName().asString(), getName().asString());
			}
			previousPaneFocusCandidate = McOpt.none();
		}
		resetTabItemFocusCandidate();
	}

	private void resetTabItemFocusCandidate() {
		if (focusCandidate.isDefined() && focusCandidate.get().isTabItem()) {
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "Focus candidate is tab item. Reset candidate so focus can go to first pane in branch.");
			}
			focusCandidate = McOpt.none();
		}
	}

	@Override
	public void resetFocusCandidate() {
		// Section branches keep their candidates, so a section keeps its remembered pane across a
		// reset.
		if (!isSectionBranch()) {
			retrieveFocus();
			focusCandidate = McOpt.none();
			previousPaneFocusCandidate = McOpt.none();
		}
	}

	private void retrieveFocus() {
		if (focusCandidate.isDefined()) {
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "Retrieve focus in branch {}.", getName().asString());
			}
			// The candidate's own reconciler performs the focus retrieval.
			focusCandidate.get().getFocusReconciler().reconcileFocusRetrieve();
		}
	}

	@Override
	public void requestFocusToNonSelectedBranch() {
		// Acts only after markRequestFocusOnGuiBuilt. The flag is cleared in every case, so one
		// mark gives at most one request.
		if (requestFocusOnGuiBuilt) {
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "Restore pane focus and request focus in branch {}.", getName().asString());
			}
			retrieveFocus();
			restorePaneFocusCandidate();
			requestFocus();
		}
		requestFocusOnGuiBuilt = false;
	}

	@Override
	public void markRequestFocusOnGuiBuilt() {
		requestFocusOnGuiBuilt = true;
	}

	@Override
	public void moveFocusToFirstVisibleParent() {
		// Prefers the selected branch of the nearest visible upper clump. Otherwise it uses the
		// selected branch of the last maximized lower clump. When neither exists, focus is left as
		// it is.
		MiOpt<MiWorkspaceState.MiBranch> firstVisibleParentBranch = getFirstVisibleParentBranch();
		if (firstVisibleParentBranch.isDefined()) {
			setSameTypeOfFocusInBranch(firstVisibleParentBranch.get());
		}
		else {
			setFocusInMaximizedClump();
		}
	}

	private void setSameTypeOfFocusInBranch(MiWorkspaceState.MiBranch branch) {
		// Keeps the kind of focus: a tab item candidate moves to the other branch's tab item, and
		// otherwise that branch is reset and asked for normal focus.
		if (focusCandidate.isDefined() && focusCandidate.get().isTabItem()) {
			branch.requestFocusToTabItem();
		}
		else {
			branch.resetFocusCandidate();
			branch.requestFocus();
		}
	}

	private MiOpt<MiWorkspaceState.MiBranch> getFirstVisibleParentBranch() {
		final MiList<MiWorkspaceState.MiClump> clumps = getUpperClumps();
		// Scans upper clumps from the end of the list. The first index that passes
		// isParentClumpVisible returns that clump's selected branch, which may itself be none.
		for (int i = clumps.size() - 1; i >= 0; i--) {
			final MiWorkspaceState.MiClump clump = clumps.get(i);

			if (isParentClumpVisible(i)) {
				return clump.getDefaultSheaf().getSelectedBranch();
			}
		}
		return McOpt.none();
	}

	private MiList<MiWorkspaceState.MiClump> getUpperClumps() {
		if (upperClumps == null) {
			upperClumps = componentLocationMap.getUpperClumps(this);
		}
		return upperClumps;
	}

	private boolean isParentClumpVisible(int index) {
		// The clump at index and every earlier one must not be minimized. Example: for U0, U1, U2
		// with U1 minimized, indexes 2 and 1 fail and index 0 passes. Any maximized lower clump
		// fails every index.
		for (int i = index; i >= 0; i--) {
			final MiWorkspaceState.MiClump upperClump = getUpperClumps().get(i);
			if (upperClump.getZoomState() == MiWorkspace.MeZoomState.MINIMIZED) {
				return false;
			}
		}
		for (MiWorkspaceState.MiClump lowerClump : getLowerClumps()) {
			if (lowerClump.getZoomState() == MiWorkspace.MeZoomState.MAXIMIZED) {
				return false;
			}
		}

		return true;
	}

	private MiList<MiWorkspaceState.MiClump> getLowerClumps() {
		if (lowerClumps == null) {
			lowerClumps = componentLocationMap.getLowerClumps(this);
		}
		return lowerClumps;
	}

	private void setFocusInMaximizedClump() {
		MiOpt<MiWorkspaceState.MiClump> maximizedClumpPtr = findMaximizedVisibleLowerClump();
		if (maximizedClumpPtr.isDefined()) {
			final MiOpt<MiWorkspaceState.MiBranch> activeBranch = maximizedClumpPtr.get().getDefaultSheaf().getSelectedBranch();
			if (activeBranch.isDefined()) {
				setSameTypeOfFocusInBranch(activeBranch.get());
			}
		}
	}

	private MiOpt<MiWorkspaceState.MiClump> findMaximizedVisibleLowerClump() {
		// Scans from the end, so the last maximized lower clump is returned.
		for (int i = getLowerClumps().size() - 1; i >= 0; i--) {
			final MiWorkspaceState.MiClump lowerClump = getLowerClumps().get(i);
			if (lowerClump.getZoomState() == MiWorkspace.MeZoomState.MAXIMIZED) {
				return McOpt.opt(lowerClump);
			}
		}
		return McOpt.none();
	}

	@Override
	public McComponentLocationMap getComponentLocationMap() {
		return componentLocationMap;
	}

	@Override
	public void markForNavigateDown() {
		// Consumed by the next requestFocus, which then focuses the tab item instead of a pane.
		this.isNavigateDown = true;
	}

	@Override
	public MiOpt<MiWorkspaceState.MiClump> getEastClump() {
		// Example: with assistants EAST, the east clump is the Assistant clump and the south clump
		// is the Expansion clump.
		return getClump(assistantsDirection == MiWorkspace.MeLayoutDirection.EAST ? MeClumpType.Assistant : MeClumpType.Expansion);
	}

	@Override
	public MiOpt<MiWorkspaceState.MiClump> getSouthClump() {
		return getClump(assistantsDirection == MiWorkspace.MeLayoutDirection.SOUTH ? MeClumpType.Assistant : MeClumpType.Expansion);
	}

	@Override
	public void saveFocusedPaneBeforeFilterToggle(MiWorkspaceState.MiWorkspacePane pane) {
		if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
			logger.debug(McStandardMarkers.FOCUS, "Saved {} in branch {}.", pane.getTitle().asString(), getName().asString());
		}
		// Stored as is and returned by the getter below; this class never clears it.
		focusedPaneBeforeFilterToggle = McOpt.opt(pane);
	}

	@Override
	public MiOpt<MiWorkspaceState.MiWorkspacePane> getFocusedPaneBeforeFilterToggle() {
		return focusedPaneBeforeFilterToggle;
	}
}
