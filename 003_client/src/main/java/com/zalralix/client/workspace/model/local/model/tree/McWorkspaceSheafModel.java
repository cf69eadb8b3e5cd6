/*
 * Keeps a list of sheaf-state callbacks for this sheaf and, for each one, decides which of the
 * sheaf's branches should appear selected, hidden or unselected. A call to updateAppearance()
 * clears a per-pass hidden-state cache and refreshes every branch's data status and appearance.
 * Then, for each registered callback, it fills a fresh appearance builder: non-detached branches
 * are marked hidden or unselected, and a priority cascade picks one branch to mark selected and
 * records where that choice came from. applyLink matches the next pane link's name against the
 * direct branches, asks every sheaf callback to select each match, and passes the link on to that
 * branch.
 */
package com.zalralix.client.workspace.model.local.model.tree;

import com.zalralix.api.links.MiPaneLink;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.client.workspace.common.MiWorkspace.MiBranch.MeAppearance;
import com.zalralix.client.workspace.common.MiWorkspace.MiSheaf.MiAppearance.MeOrigin;
import com.zalralix.client.workspace.common.tree.McWorkspaceSheaf;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.util.McClassUtil;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiBoolOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McWorkspaceSheafModel extends McWorkspaceSheaf<MiWorkspaceModel.MiClump, MiWorkspaceModel.MiSheaf, MiWorkspaceModel.MiBranch, MiWorkspaceModel.MiWorkspacePane> implements MiWorkspaceModel.MiSheaf {

	private static final Logger logger = LoggerFactory.getLogger(McWorkspaceSheafModel.class);

	/**
	 * Registration order is iteration order. Callbacks are appended without a duplicate check.
	 */
	private final MiList<MiWorkspaceModel4State.MiSheaf.MiCallback> stateCallbacks = McTypeSafe.createArrayList();

	private final MiWorkspace.MeTabStyle tabStyle;

	public McWorkspaceSheafModel(MiWorkspaceModel.MiClump parentClump, MiWorkspace.MeTabStyle tabStyle)
	{
		super(parentClump);
		this.tabStyle = tabStyle;
	}

	public McWorkspaceSheafModel(MiWorkspaceModel.MiClump parentClump)
	{
		// Sheaves built without a tab style use STANDARD.
		this(parentClump, MiWorkspace.MeTabStyle.STANDARD);
	}

	@Override
	public void registerCallback(MiWorkspaceModel4State.MiSheaf.MiCallback callback)
	{
		stateCallbacks.add(callback);
	}

	@Override
	public void removeCallback(MiWorkspaceModel4State.MiSheaf.MiCallback callback)
	{
		// Removing a callback that was never registered is treated as an error and throws rather
		// than being ignored.
		boolean removed = stateCallbacks.removeTS(callback);
		if(!removed) {
			throw McError.create("Trying to remove non-existing callback-object: " + "(" + callback + ") from workspace-sheaf");
		}
	}

	@Override
	public MiWorkspace.MeTabStyle getTabStyle() {
		return tabStyle;
	}
	
	@Override
	public MiCollection<MiWorkspaceModel.MiBranch> allBranchModels(boolean includeDetachedClumps)
	{
		// Each direct branch is expanded through getBranchModels, so the result is a flat list in
		// direct-branch order. Each direct branch's nested models follow it in the order that call
		// returns them.
		MiCollection<MiWorkspaceModel.MiBranch> branchList = McTypeSafe.createArrayList();
		for (MiWorkspaceModel.MiBranch branch : this) {
			MiCollection<MiWorkspaceModel.MiBranch> branchModels = branch.getBranchModels(true, false, false, false, true);
			for (MiWorkspaceModel.MiBranch branchModel : branchModels) {
				if (!includeDetachedClumps) {
					// Every expanded branch is assumed to have a parent clump, since get() is
					// called on it unchecked.
					MeClumpType clumpType = branchModel.getParentClump().get().getType();
					if (clumpType == MeClumpType.Detached) {
						continue;
					}
				}
				branchList.add(branchModel);
			}
		}
		return branchList;
	}
	
	@Override
	public Iterable<MiWorkspaceModel4State.MiBranch> allBranchModel4States()
	{
		// Detached clumps are included here, so state-level callers and the refresh loop in
		// updateAppearance() see every branch.
		return McClassUtil.convertIterable(allBranchModels(true));
	}
	
	@Override
	public Iterable<MiWorkspaceModel4State.MiSheaf.MiCallback> allSheafStateCallbacks()
	{
		// Returns the field itself, so callers iterate the live registration list.
		return stateCallbacks;
	}

	// --------------------------------------------
	// Manage appearance
	
	private static MiOpt<MiWorkspaceModel.MiBranch> getSelectedBranch(MiWorkspace.MiSheaf.MiAppearance.MiBuilder appearanceBuilder)
	{
		MiOpt<MiWorkspace.MiBranch> optSelectedBranch = appearanceBuilder.getSelectedBranch();
		// The builder's selection is adapted in two steps, through the state-model interface to
		// the model interface, so it can be tested with isBranchAchieving.
		MiOpt<MiWorkspaceModel4State.MiBranch> selectedStateModelBranch = McTypeSafeAdapter.getAdapter(MiWorkspaceModel4State.MiBranch.class, optSelectedBranch);
		return McTypeSafeAdapter.getAdapter(MiWorkspaceModel.MiBranch.class, selectedStateModelBranch);
	}
	
	private static MiOpt<MiWorkspaceModel.MiBranch> getPreviousSelectedBranch(MiWorkspace.MiSheaf.MiAppearance.MiBuilder appearanceBuilder)
	{
		MiOpt<MiWorkspace.MiBranch> optPrevSelectedBranch = appearanceBuilder.getPreviousSelectedBranch();
		MiOpt<MiWorkspaceModel4State.MiBranch> prevSelectedStateModelBranch = McTypeSafeAdapter.getAdapter(MiWorkspaceModel4State.MiBranch.class, optPrevSelectedBranch);
		return McTypeSafeAdapter.getAdapter(MiWorkspaceModel.MiBranch.class, prevSelectedStateModelBranch);
	}
	
	private void logSelection(String text, MiOpt<MiWorkspaceModel.MiBranch> selectedBranch)
	{
		// Callers pass only a defined selection, since get() is called unchecked.
		if (logger.isDebugEnabled()) {
			logger.debug("  " + text + ": {}, '{}'", selectedBranch.get().getName().asString(), selectedBranch.get().getWorkspacePane().getTitle().asString());
		}
	}

	/**
	 * HAS_NO_DATA and IS_STATIC are both FALSE, and HAS_DATA and IS_DYNAMIC are both TRUE. The
	 * names only make call sites readable.
	 */
	private static final MiBoolOpt NA = MiBoolOpt.UNDEFINED;
	private static final MiBoolOpt HAS_NO_DATA = MiBoolOpt.FALSE;
	private static final MiBoolOpt HAS_DATA = MiBoolOpt.TRUE;
	private static final MiBoolOpt IS_STATIC = MiBoolOpt.FALSE;
	private static final MiBoolOpt IS_DYNAMIC = MiBoolOpt.TRUE;
	
	/**
	 * Caches each branch's hidden-by-context result for one updateAppearance() pass. It is cleared
	 * at the start of that pass, so every callback's builder sees the same hidden state.
	 */
	private final MiMap<MiWorkspaceModel.MiBranch, Boolean> isHiddenMap = McTypeSafe.createHashMap();
	
	private void clearIsHiddenMap()
	{
		isHiddenMap.clear();
	}

	private boolean isBranchHidden(MiWorkspaceModel.MiBranch branch)
	{
		if(isHiddenMap.containsKeyTS(branch)) {
			return (boolean)isHiddenMap.getTS(branch);
		}
		else {
			MiOpt<Boolean> hiddenByContext = branch.isHiddenByContext(MiWorkspaceModel.MiWorkspacePane.MeEnvironmentContentType.FULL_CONTEXT);
			
			// If the hidden expression cannot be evaluated, the branch counts as visible. That
			// false is cached too, so the debug message appears once per pass.
			boolean branchIsHiddenByContext = hiddenByContext.getElse(false);
			isHiddenMap.put(branch, branchIsHiddenByContext);
			if (logger.isDebugEnabled() && hiddenByContext.isNone()) {
				logger.debug("Sheaf: hidden expressions: {} for branch {} could not be evaluated", branch.getHiddenExpression(), branch);
			}
			return branchIsHiddenByContext;
		}
	}
	
	// A branch achieves the criteria if it is visible and matches the given dynamic/data flags (UNDEFINED matches anything)
	private boolean isBranchAchieving(MiWorkspaceModel.MiBranch branch, MiBoolOpt isDynamic, MiBoolOpt hasData)
	{
		boolean branchIsDynamic = branch.hasDynamicConnection(); 
		boolean branchHasData = !branch.getWorkspacePane().getPaneModel().hasNoData();
		// With isDynamic TRUE and a static branch, eq yields FALSE and the branch fails. With
		// UNDEFINED, booleanGet(true) makes the check pass.
		MiBoolOpt isDynamicResult = isDynamic.eq(branchIsDynamic);
		MiBoolOpt hasDataResult = hasData.eq(branchHasData);
		// The hidden test runs on every call, even when an earlier flag already failed, so it also
		// fills the cache.
		boolean isBranchVisible = !isBranchHidden(branch);
		return isDynamicResult.booleanGet(true) && hasDataResult.booleanGet(true) && isBranchVisible;
	}
			

	private void updateAppearance(MiWorkspace.MiSheaf.MiAppearance.MiBuilder appearanceBuilder)
	{
		MiWorkspace.MiSheaf.MiAppearance.MeOrigin origin = appearanceBuilder.getOrigin();
		// A GUI origin means the user chose the current selection. That choice outranks every
		// data-driven rule below.
		boolean appearanceWasDefinedByUser =  origin == MeOrigin.GUI;
		// New selections found by scanning for dynamic or static branches with data are marked
		// DATA. Selections that are kept, and the empty-branch fallbacks, carry the old origin
		// instead.
		MeOrigin newOrigin = MeOrigin.DATA;
	
		// Set unselected or hidden to all branches & callbacks
		for (MiWorkspaceModel.MiBranch branch : allBranchModels(false)) {
			MeAppearance newAppearance = MeAppearance.UNSELECTED;
			// Hidden branches always get HIDDEN, and a callback that was SELECTED keeps SELECTED
			// only when its branch is visible.
			if (isBranchHidden(branch)) {
				newAppearance = MeAppearance.HIDDEN;
			}
											
			for (MiWorkspaceModel4State.MiBranch.MiCallback branchStateCallback : branch.allBranchStateCallbacks()) {
				MeAppearance oldAppearance = appearanceBuilder.getAppearance(branchStateCallback);
				if (oldAppearance == MeAppearance.SELECTED && newAppearance == MeAppearance.UNSELECTED) {
					newAppearance = MeAppearance.SELECTED;
				}
				appearanceBuilder.setAppearance(branchStateCallback, newAppearance);
			}
		}
		
		MiOpt<MiWorkspaceModel.MiBranch> selectedBranch = getSelectedBranch(appearanceBuilder);
			
		// Manage select of branch & callback
		MiOpt<MiWorkspaceModel.MiBranch> newSelectedBranch = McOpt.none();
		// A user selection is kept even if the branch is hidden or empty. Its origin turns from
		// GUI to DATA once the branch is dynamic and holds data.
		if (newSelectedBranch.isNone() && selectedBranch.isDefined() && appearanceWasDefinedByUser) {			
			newSelectedBranch = selectedBranch;
			newOrigin = origin;
			if (isBranchAchieving(selectedBranch.get(), IS_DYNAMIC, HAS_DATA)) {
				newOrigin = MeOrigin.DATA;
			}
			logSelection("Keep user selected branch", selectedBranch);
		}
		
		if (newSelectedBranch.isNone() && selectedBranch.isDefined() && isBranchAchieving(selectedBranch.get(), IS_DYNAMIC, HAS_DATA)) {
			newSelectedBranch = selectedBranch;
			newOrigin = origin;
			logSelection("1. pri: Keep (dynamic) selected branch", selectedBranch);
		}

		// Example: the current selection is static with data and another visible branch is dynamic
		// with data. Step 1 fails, and this scan picks the dynamic branch with origin DATA.
		if (newSelectedBranch.isNone()) {
			for (MiWorkspaceModel.MiBranch branch : allBranchModels(false)) {
				if (isBranchAchieving(branch, IS_DYNAMIC, HAS_DATA)) {
					newSelectedBranch = McOpt.opt(branch);
					newOrigin = MeOrigin.DATA;
					logSelection("2. pri: New (dynamic) selected branch", newSelectedBranch);
					break;
				}
			}
		}
					
		if (newSelectedBranch.isNone() && selectedBranch.isDefined() && isBranchAchieving(selectedBranch.get(), IS_STATIC, HAS_DATA)) {
			newSelectedBranch = selectedBranch;
			newOrigin = origin;
			logSelection("3. pri: Keep (static) selected branch", selectedBranch);
		}

		MiOpt<MiWorkspaceModel.MiBranch> previousSelectedBranch = getPreviousSelectedBranch(appearanceBuilder);
		// Passing NA for both flags means the previous selection only has to be visible, whether
		// it has data or not.
		if (newSelectedBranch.isNone() && previousSelectedBranch.isDefined() && isBranchAchieving(previousSelectedBranch.get(), NA, NA)) {
			newSelectedBranch = previousSelectedBranch;
			newOrigin = origin;
			logSelection("3½. pri: New (previous) selected branch", previousSelectedBranch);
		}

		if (newSelectedBranch.isNone()) {
			for (MiWorkspaceModel.MiBranch branch : allBranchModels(false)) {
				if (isBranchAchieving(branch, IS_STATIC, HAS_DATA)) {
					newSelectedBranch = McOpt.opt(branch);
					newOrigin = MeOrigin.DATA;
					logSelection("4. pri: New (static) selected branch", newSelectedBranch);
					break;
				}
			}
		}
		
		// Keeps the current selection when it is merely visible, which covers an empty branch.
		// This runs only after no branch with data was found.
		if (newSelectedBranch.isNone() && selectedBranch.isDefined() && isBranchAchieving(selectedBranch.get(), NA, NA)) {
			newSelectedBranch = selectedBranch;
			newOrigin = origin;
			logSelection("5. pri: Keep empty selected branch", selectedBranch);
		}
		
		// Empty static branches are tried before empty dynamic ones. The first match in
		// allBranchModels(false) order wins.
		if (newSelectedBranch.isNone()) {
			for (MiWorkspaceModel.MiBranch branch : allBranchModels(false)) {
				if (isBranchAchieving(branch, IS_STATIC, HAS_NO_DATA)) {
					newSelectedBranch = McOpt.opt(branch);
					newOrigin = origin;
					logSelection("6. pri: New empty (static) random selected branch", newSelectedBranch);
					break;
				}
			}
		}

		if (newSelectedBranch.isNone()) {
			for (MiWorkspaceModel.MiBranch branch : allBranchModels(false)) {
				if (isBranchAchieving(branch, IS_DYNAMIC, HAS_NO_DATA)) {
					newSelectedBranch = McOpt.opt(branch);
					newOrigin = origin;
					logSelection("7. pri: New empty (dynamic) random selected branch", newSelectedBranch);
					break;
				}
			}
		}
	
		// Set selected

		if (newSelectedBranch.isDefined()) {
			// When every candidate is hidden, nothing is marked SELECTED here. The origin is still
			// written below.
			for (MiWorkspaceModel4State.MiBranch.MiCallback branchStateCallback : newSelectedBranch.get().allBranchStateCallbacks()) {
				appearanceBuilder.setAppearance(branchStateCallback, MeAppearance.SELECTED);
			}
		}
		
		appearanceBuilder.setOrigin(newOrigin);
		if (logger.isDebugEnabled()) {
			logger.debug("Clump: {}, {}", this.getParentClump().getName().asString(), appearanceBuilder.toString()); 
		}
	}
		
	@Override
	public void updateAppearance()
	{
		// Must run before the branch loop so that hidden expressions are re-evaluated for this
		// pass.
		clearIsHiddenMap();
		
		// The casts hold because allBranchModel4States converts the list built by
		// allBranchModels(true).
		for (MiWorkspaceModel4State.MiBranch branch : allBranchModel4States()) {
			((MiWorkspaceModel.MiBranch) branch).updateDataStatus();
			((MiWorkspaceModel.MiBranch) branch).updateAppearance();
		}
		
		for (MiWorkspaceModel4State.MiSheaf.MiCallback sheafStateCallback : allSheafStateCallbacks()) {
			// Each callback gets its own builder seeded from its current appearance. The result is
			// requested without refreshing data, because the data status was just updated above.
			MiWorkspace.MiSheaf.MiAppearance.MiBuilder appearanceBuilder = sheafStateCallback.createAppearanceBuilder();
			updateAppearance(appearanceBuilder);
			MiWorkspace.MiSheaf.MiAppearance appearance = appearanceBuilder.build();
			sheafStateCallback.requestAppearanceWithoutDataRefresh(appearance);
		}
	}

	@Override
	public boolean applyLink(MiWorkspaceLink wsLink) 
	{
		boolean applied = false;
		// A link with nothing left, or a pane name that is not defined, leaves applied false.
		if (wsLink.hasNext()) {
			MiPaneLink paneLink = wsLink.peekNext();
			MiKey paneLinkName = paneLink.getPaneName();
			if (paneLinkName.isDefined()) {
				// Only direct branches are matched, unlike allBranchModels. If several branches
				// share the name, each is selected and receives the link, and applied stays true.
				for (MiWorkspaceModel.MiBranch branch : getAll()) {
					MiKey branchName = branch.getName();
					if (branchName.equalsTS(paneLinkName)) {
						for (MiWorkspaceModel4State.MiSheaf.MiCallback sheafStateCallback : allSheafStateCallbacks()) {
							for (MiWorkspaceModel4State.MiBranch.MiCallback branchStateCallback : branch.allBranchStateCallbacks()) {
								// Every sheaf callback is asked to select every callback of the
								// matching branch before the rest of the link is handed to that
								// branch.
								sheafStateCallback.requestSelectBranch(branchStateCallback);
							}
						}
						branch.applyLink(wsLink);
						applied = true;
					}
				}
			}
		}
		return applied;
	}

	@Override
	protected MiWorkspaceModel.MiSheaf getThisSheaf() {
		// Gives the generic base class this instance typed as the model sheaf.
		return this;
	}

}
