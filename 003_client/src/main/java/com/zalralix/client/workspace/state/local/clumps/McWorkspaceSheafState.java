package com.zalralix.client.workspace.state.local.clumps;

import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.client.common.requestrunner.McRequestRunnerWorkspace;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.common.undomanager.MiUndoManager;
import com.zalralix.client.common.undomanager.command.McUndoableCommandIdentifierOrigin;
import com.zalralix.client.common.undomanager.command.MiUndoableCommandOrigin;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.client.workspace.common.tree.McWorkspaceSheaf;
import com.zalralix.client.workspace.common.tree.features.McSheafAppearance;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.client.workspace.state.local.state.MiWorkspaceState;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.util.McClassUtil;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * State implementation
 *
 * A sheaf of branches, wheather they are shown as panes or tabs.
 *
 * Permit access, state changes and callbacks to and from the sheaf's branch tabs.
 *
 */
public class McWorkspaceSheafState
		extends McWorkspaceSheaf<MiWorkspaceState.MiClump, MiWorkspaceState.MiSheaf, MiWorkspaceState.MiBranch, MiWorkspaceState.MiWorkspacePane>
		implements MiWorkspaceState.MiSheaf, MiWorkspaceModel4State.MiSheaf.MiCallback {

	private static final Logger logger = LoggerFactory.getLogger(McWorkspaceSheafState.class);

	private MiWorkspace.MiSheaf.MiAppearance sheafAppearance = McSheafAppearance.create();
	private final MiList<MiWorkspaceState4Gui.MiSheaf.MiCallback> guiCallbacks = McTypeSafe.createArrayList();
	private final MiWorkspaceModel4State.MiSheaf sheafModel;
	private final MiWorkspaceState workspaceState;

	private boolean isFullHeight = false;

	public McWorkspaceSheafState(final MiWorkspaceModel4State.MiSheaf sheafModel, final MiWorkspaceState workspaceState, final MiWorkspaceState.MiClump parentClump, final McComponentLocationMap componentLocationMap) {
		super(parentClump);
		this.sheafModel = sheafModel;
		this.workspaceState = workspaceState;
		// Each branch added here passes through add, so the initial appearance is complete before
		// any GUI callback registers. The model callback is registered later, in initialize.
		buildSheafByModel(componentLocationMap);
	}

	@Override
	public void initialize() {
		sheafModel.registerCallback(this);
	}

	private void buildSheafByModel(final McComponentLocationMap componentLocationMap) {
		for (final MiWorkspaceModel4State.MiBranch branchModel : sheafModel.allBranchModel4States()) {
			final McWorkspaceBranchState branchState = new McWorkspaceBranchState(branchModel, workspaceState, componentLocationMap);
			this.add(branchState);
		}
	}

	// **********************************************************************************************************************
	// * private parts
	// **********************************************************************************************************************

	private MiList<MiWorkspaceState4Gui.MiSheaf.MiCallback> getGuiCallbacks() {
		final MiList<MiWorkspaceState4Gui.MiSheaf.MiCallback> list;
		// Callbacks are copied under the lock and run on the copy, so a callback may register or
		// remove callbacks without disturbing the iteration.
		synchronized (this.guiCallbacks) {
			list = McTypeSafe.createArrayList(this.guiCallbacks);
		}
		return list;
	}

	/** returns this sheaf **/
	@Override
	protected MiWorkspaceState.MiSheaf getThisSheaf() {
		return this;
	}

	@Override
	public void add(final MiWorkspaceState.MiBranch branch) {
		// Order matters. The branch must be in the sheaf before its appearance is set, and
		// initialize runs last, when the branch already has its appearance.
		super.add(branch);
		initAppearance(branch);
		branch.initialize();
	}

	@Override
	public Iterable<MiWorkspaceState4Gui.MiBranch> allBranchState4Guis() {
		return McClassUtil.convertIterable(this);
	}

	private int numberOfBranches() {
		return this.getAll().size();
	}

	@Override
	public MiList<MiWorkspaceState4Gui.MiBranch> getBranches() {
		final MiList<MiWorkspaceState4Gui.MiBranch> branches = McTypeSafe.createArrayList(this.numberOfBranches());
		branches.addAll(getAll());
		return branches;
	}

	/**
	 * Get the currently active appearance for the sheaf
	 * @return the currently active appearance for the sheaf
	 */
	private MiWorkspace.MiSheaf.MiAppearance getAppearance() {
		return this.sheafAppearance;
	}

	/**
	 * check whether appearance change reqires to fetch new data
	 * @param exposingLevel
	 * @return true if appearance change merits a push of nw data if existing
	 */
	private boolean hasNeedForNewData(final MiWorkspace.MiSheaf.MiAppearanceBase.MeExposeLevel exposingLevel) {
		// Only a change that reaches FOCUS level calls for new data.
		return exposingLevel == MiWorkspace.MiSheaf.MiAppearanceBase.MeExposeLevel.FOCUS;
	}

	/**
	 * Set a new appearance (After the appearance change has completed)
	 * @param newAppearance - the new appearance
	 */
	private boolean setAppearance(final MiWorkspace.MiSheaf.MiAppearance newAppearance) {
		// The old appearance must be compared before it is replaced, because the exposing level is
		// relative to it.
		final MiWorkspace.MiSheaf.MiAppearanceBase.MeExposeLevel epxosingLevel = this.sheafAppearance.compareExposingLevel(newAppearance);
		final boolean needForNewData = hasNeedForNewData(epxosingLevel);
		this.sheafAppearance = newAppearance;
		return needForNewData;
	}

	/**
	 * @return a builder if current appearance
	 */
	@Override
	public MiWorkspace.MiSheaf.MiAppearance.MiBuilder createAppearanceBuilder() {
		// The builder starts from the current appearance. Its edits take effect only once built
		// and requested.
		final MiWorkspace.MiSheaf.MiAppearance currentAppearance = this.getAppearance();
		return McSheafAppearance.newInstance(currentAppearance);
	}

	/**
	 * @return a builder if current appearance
	 */
	@Override
	public MiWorkspace.MiSheaf.MiAppearance.MiInspector getAppearanceInspector() {
		// Each call returns a new builder based on the current appearance.
		return createAppearanceBuilder();
	}

	/** Constructor help-function
	 * Initialize the sheaf-appearance: select the first branch, unselect the rest
	 * @param branch - the branch whose initial sheaf-appearance is to be determined
	 */
	private void initAppearance(final MiWorkspaceState.MiBranch branch) {

		final MiWorkspace.MiSheaf.MiAppearance.MiBuilder appearanceBuilder = this.createAppearanceBuilder();

		final MiWorkspace.MiBranch.MeAppearance appearanceValue;
		// The first branch added becomes SELECTED and every later one UNSELECTED. Example: adding
		// A, B and C selects A only.
		if (!appearanceBuilder.getSelectedBranch().isDefined()) {
			appearanceValue = MiWorkspace.MiBranch.MeAppearance.SELECTED;
		} else {
			appearanceValue = MiWorkspace.MiBranch.MeAppearance.UNSELECTED;
		}
		appearanceBuilder.addAppearance(branch, appearanceValue);
		final MiWorkspace.MiSheaf.MiAppearance appearance = appearanceBuilder.build();
		this.setAppearance(appearance);
	}

	// **********************************************************************************************************************
	// * callbacks - the callback-pattern used across the state-gui boundary
	// **********************************************************************************************************************

	/**
	 * register a gui-piece responsible for appearance, i.e. (tab)sheaf widgets
	 */
	@Override
	public void registerCallback(final MiWorkspaceState4Gui.MiSheaf.MiCallback callback) {
		synchronized (this.guiCallbacks) {
			this.guiCallbacks.add(callback);
		}
		/* update the gui into initial appearance */
		callback.applyAppearance(this.getAppearance(), false);
	}

	/**
	 * remove a gui-piece responsible for appearance, i.e. (tab)sheaf widgets
	 */
	@Override
	public void removeCallback(final MiWorkspaceState4Gui.MiSheaf.MiCallback callback) {
		boolean removed = true;
		synchronized (this.guiCallbacks) {
			removed = this.guiCallbacks.removeTS(callback);
		}
		if (!removed) {
			// Removing a callback that was never registered, or was already removed, is an error
			// rather than a no-op.
			throw McError.create("Trying to remove non-existing callback-object: (" + callback + ") from workspace-sheaf");
		}
	}

	/** Request a client-change in the appearance of the sheaf and its branches including tab-selection **/
	@Override
	public void requestAppearance(final MiWorkspace.MiSheaf.MiAppearance newAppearance) {
		internalRequestAppearance(newAppearance, true);
	}

	/** Request a client-change in the appearance of the sheaf and its branches including tab-selection **/
	@Override
	public void requestAppearanceWithoutDataRefresh(final MiWorkspace.MiSheaf.MiAppearance newAppearance) {
		internalRequestAppearance(newAppearance, false);
	}

	private void internalRequestAppearance(final MiWorkspace.MiSheaf.MiAppearance newAppearance, final boolean fetchData) {
		// if it is a tab-change that is requested then check if this will change the data
		final MiOpt<MiWorkspaceState.MiBranch> optSelectedBranch = this.getSelectedBranch();
		// A request counts as a tab change when the new appearance does not select the currently
		// selected branch.
		final boolean changeTabRequest = !newAppearance.isSelectedBranch(optSelectedBranch);
		// A tab change is refused only while the workspace is waiting and the current branch will
		// not allow hiding. Appearance changes that keep the same tab always pass this check.
		if (changeTabRequest && !isChangeApperanceAllowed(optSelectedBranch)) {
			this.workspaceState.disallowedOperationRequested(false);
		} else {

			// Without a confirm requirement the change is applied at once. Otherwise it goes
			// through a request runner, whose post-GUI runnable applies it and whose cancel
			// runnable gets only the old selection.
			final boolean changeAppearanceImmediately = approveAppearanceChange(optSelectedBranch, changeTabRequest);

			if (changeAppearanceImmediately) {
				performAppearanceChange(newAppearance, fetchData, optSelectedBranch);
			} else {
				sendChangeAppearanceRequestRunner(newAppearance, fetchData, optSelectedBranch);
			}
		}
	}

	/**
	 * @param optSelectedBranch the current branch of this sheaf
	 * @return true if change is allowed, false otherwise
	 */
	boolean isChangeApperanceAllowed(final MiOpt<MiWorkspaceState.MiBranch> optSelectedBranch) {
		// The hiding rule applies only while the workspace is waiting. With no selected branch, a
		// change is always allowed.
		if (this.workspaceState.isWaiting()) {
			if (optSelectedBranch.isDefined()) {
				return optSelectedBranch.get().isHidingAllowed();
			}
			return true;
		}
		return true;
	}

	/**
	 * Apporve change if tab change and selected branch does not require a comfirm
	 * @param optSelectedBranch the current selected branch of this sheaf
	 * @param changeTabRequest if new branch is different from current
	 * @return true if appearance change is accepted, false otherwise
	 */
	private boolean approveAppearanceChange(final MiOpt<MiWorkspaceState.MiBranch> optSelectedBranch, final boolean changeTabRequest) {
		if (optSelectedBranch.isDefined() && changeTabRequest) {
			final MiWorkspaceState.MiBranch selectedBranch = optSelectedBranch.get();
			// A selected branch that must confirm delays the tab change until the request runner
			// runs.
			return !selectedBranch.mustConfirmSafe();
		} else {
			return true;
		}
	}

	void performAppearanceChange(final MiWorkspace.MiSheaf.MiAppearance newAppearance, final boolean fetchData, final MiOpt<MiWorkspaceState.MiBranch> optSelectedBranch) {
		// The focus plan must be set before the appearance and the data refresh change, so that
		// the GUI rebuilt from fresh data focuses the newly selected branch. Without a data fetch
		// no plan is set.
		setFocusPlanForSelectedBranch(newAppearance, fetchData);

		this.setAppearance(newAppearance);

		if (fetchData) {
			this.workspaceState.ensureUpToDateData();
		}

		final MiList<MiWorkspaceState4Gui.MiSheaf.MiCallback> guiCallbacksCopy = this.getGuiCallbacks();
		for (final MiWorkspaceState4Gui.MiSheaf.MiCallback callback : guiCallbacksCopy) {
			callback.applyAppearance(this.getAppearance(), true);
		}
		// This passes the branch that was selected before the change, so undo history is checked
		// against the tab being left.
		checkUndoPaneHide(newAppearance, optSelectedBranch);
	}

	/**
	 * The map of focus-plans is used to focus the correct pane when building the gui from an updated workspace-pane tree.
	 *
	 * @param newAppearance - the (expected selected branch3/tab) to focus before new appearance is applied
	 * @param fetchData - whether appearance change requires data fetch
	 */
	private void setFocusPlanForSelectedBranch(final MiWorkspace.MiSheaf.MiAppearance newAppearance, final boolean fetchData) {
		final MiOpt<MiWorkspaceState.MiBranch> selectedBranch = adaptBranch(newAppearance.getSelectedBranch());
		if (selectedBranch.isDefined() && fetchData) {
			selectedBranch.get().markRequestFocusOnGuiBuilt();
		}
	}

	/**
	 * @param newAppearance - the new sheaf appearance
	 * @param branch - the currently selected branch, can be undefined
	 * @return true if tab is changed from one defined branch to a different defined branch, false otherwise
	 */
	private boolean isTabChangeFromDefinedBranch(final MiWorkspace.MiSheaf.MiAppearance newAppearance, final MiOpt<MiWorkspaceState.MiBranch> branch) {
		// This returns false when nothing was selected before, so the first selection never clears
		// undo history.
		if (branch.isDefined() && !newAppearance.isSelectedBranch(branch.get())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Clear undo history if the previously selected branch contains the component of the current undo origin
	 * @param newAppearance - the new sheaf appearance
	 * @param branch - the currently selected branch
	 */
	private void checkUndoPaneHide(final MiWorkspace.MiSheaf.MiAppearance newAppearance, final MiOpt<MiWorkspaceState.MiBranch> branch) {
		if (isTabChangeFromDefinedBranch(newAppearance, branch)) {
			final MiUndoManager undoManager = this.workspaceState.getUndoManager();
			final MiOpt<MiUndoableCommandOrigin> undoOriginPtr = undoManager.getCurrentOrigin();
			if (undoOriginPtr.isDefined()) {
				final MiUndoableCommandOrigin undoOrigin = undoOriginPtr.get();
				// Only identifier origins can be traced to a component. Any other origin keeps its
				// undo history across tab changes.
				if (undoOrigin instanceof McUndoableCommandIdentifierOrigin) {
					final McUndoableCommandIdentifierOrigin originPane = (McUndoableCommandIdentifierOrigin)undoOrigin;
					// The branch is defined here because isTabChangeFromDefinedBranch returned
					// true.
					if (branch.get().isContainsComponent(originPane.getId())) {
						undoManager.clearHistory();
					}
				}
			}
		}
	}

	private void sendChangeAppearanceRequestRunner(final MiWorkspace.MiSheaf.MiAppearance newAppearance, final boolean fetchData, final MiOpt<MiWorkspaceState.MiBranch> optSelectedBranch) {
		this.workspaceState.handleRequestRunner(createChangeAppearanceChangeRunner(newAppearance, fetchData, optSelectedBranch));
	}

	private MiRequestRunner.MiBuilderWorkspace createChangeAppearanceChangeRunner(final MiWorkspace.MiSheaf.MiAppearance newAppearance, final boolean fetchData, final MiOpt<MiWorkspaceState.MiBranch> optSelectedBranch) {
		final MiRequestRunner.MiBuilderWorkspace builderWorkspace = new McRequestRunnerWorkspace();
		builderWorkspace.createPostGui(new McChangeSheafAppearancePostRunnable(this, newAppearance, fetchData, optSelectedBranch));
		builderWorkspace.createPostGuiCancel(new McChangeSheafAppearancePostCancelRunnable(optSelectedBranch));
		return builderWorkspace;
	}

	/** Get the current tab selection from the workspace where this sheaf live **/
	@Override
	public MiOpt<MiWorkspaceState.MiBranch> getSelectedBranch() {
		final MiOpt<MiWorkspace.MiBranch> selectedBranch = this.getAppearance().getSelectedBranch();
		return adaptBranch(selectedBranch);
	}

	/**
	 * Static help-method: adapt the type of an optional branch
	 */
	private static MiOpt<MiWorkspaceState.MiBranch> adaptBranch(final MiOpt<MiWorkspace.MiBranch> optBranch) {
		return McTypeSafeAdapter.getAdapter(MiWorkspaceState.MiBranch.class, optBranch);
	}

	/**
	 * Gather information about the current sheaf-appearance to see if any branch are visible at all
	 *
	 * @return true if the sheaf is visible, false otherwise (if all branches within are currently hidden)
	 */
	@Override
	public boolean hasVisibleBranches() {

		// note: the appearance "knows" all the branches and how they lined up...
		final int numVisibleBranches = this.getAppearance().getNumVisibleBranches();

		// The appearance counts visible branches across all branches of the sheaf. Zero means
		// every branch is hidden.
		if (numVisibleBranches > 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isSelectedBranch(final MiWorkspaceState.MiBranch branch) {
		final MiOpt<MiWorkspaceState.MiBranch> selectedBranch = this.getSelectedBranch();
		// With no selected branch, no branch counts as selected.
		return selectedBranch.isDefined() && selectedBranch.get().equalsTS(branch);
	}

	/** Ask the workspace to select a branch **/
	@Override
	public void requestSelectBranch(final MiWorkspace.MiBranch branch) {
		final MiWorkspace.MiSheaf.MiAppearance.MiBuilder appearanceBuilder = this.createAppearanceBuilder();
		// Selection goes through requestAppearance, so the same allow and confirm rules apply and
		// data is refreshed.
		appearanceBuilder.setAppearance(branch, MiWorkspace.MiBranch.MeAppearance.SELECTED);
		appearanceBuilder.setOrigin(MiWorkspace.MiSheaf.MiAppearance.MeOrigin.DATA);

		this.requestAppearance(appearanceBuilder.build());
	}

	/** Ask the workspace to hide a branch without refreshing data **/
	@Override
	public void requestHideBranch(final MiWorkspace.MiBranch branch) {
		final MiWorkspace.MiSheaf.MiAppearance.MiBuilder appearanceBuilder = this.createAppearanceBuilder();
		appearanceBuilder.setAppearance(branch, MiWorkspace.MiBranch.MeAppearance.HIDDEN);
		appearanceBuilder.setOrigin(MiWorkspace.MiSheaf.MiAppearance.MeOrigin.DATA);
		// Without a data refresh, no focus plan is set for the branch that becomes selected.
		this.requestAppearanceWithoutDataRefresh(appearanceBuilder.build());
	}

	@Override
	public MiWorkspace.MeTabStyle getTabStyle() {
		return this.sheafModel.getTabStyle();
	}

	@Override
	public void notifyCompactModePane() {
		/*
		 * Adjust the expansion clump for the selected branch, if it has one.
		 */
		final MiOpt<MiWorkspaceState.MiBranch> selectedBranchPtr = getSelectedBranch();
		if (selectedBranchPtr.isDefined()) {
			final MiWorkspaceState.MiBranch branch = selectedBranchPtr.get();
			// Only a selected branch that has an expansion clump gets a zoom adjustment. The GUI
			// callbacks below are notified in every case.
			final MiOpt<MiWorkspaceState.MiClump> expansionClumpPtr = branch.getClump(MeClumpType.Expansion);
			if (expansionClumpPtr.isDefined()) {
				final MiWorkspaceState.MiClump expansionClump = expansionClumpPtr.get();
				// Leaving compact mode undoes only what this sheaf did itself: the expansion clump
				// is minimized again only if isFullHeight shows it was restored from MINIMIZED on
				// entering compact mode.
				if (!branch.isCompacted()) {
					if (this.isFullHeight) {
						expansionClump.requestZoomState(MiWorkspace.MeZoomState.MINIMIZED);
						this.isFullHeight = false;
					}
				} else {
					// In compact mode a minimized expansion clump is restored to NORMAL, and
					// isFullHeight records whether that happened. Example: MINIMIZED gives NORMAL
					// and true, while NORMAL is left alone and gives false.
					final boolean isExpansionClumpMinimized = MiWorkspace.MeZoomState.MINIMIZED.equals(expansionClump.getZoomState());
					if (isExpansionClumpMinimized) {
						expansionClump.requestZoomState(MiWorkspace.MeZoomState.NORMAL);
					}
					this.isFullHeight = isExpansionClumpMinimized;
				}
			}
		}

		// update the GUI for compact mode
		final MiList<MiWorkspaceState4Gui.MiSheaf.MiCallback> guiCallbacksCopy = this.getGuiCallbacks();
		for (final MiWorkspaceState4Gui.MiSheaf.MiCallback callback : guiCallbacksCopy) {
			callback.updateCompactMode();
		}
	}

	/**
	 * Request focus to the selected branch of the sheaf.
	 */
	@Override
	public void requestFocus() {
		final MiOpt<MiWorkspaceState.MiBranch> optSelectedBranch = this.getSelectedBranch();
		if (optSelectedBranch.isDefined()) {
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "Request focus to the selected branch of the sheaf.");
			}
			// The focus candidate is reset first, so the request below starts from the branch's
			// default focus target.
			optSelectedBranch.get().resetFocusCandidate();
			optSelectedBranch.get().requestFocus();
		}
	}

}
