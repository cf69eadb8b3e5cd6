/*
 * Holds the client-side state of one workspace clump: its zoom state, whether maximize and
 * minimize are enabled, its GUI callbacks and its splitter position. A static factory picks the
 * concrete subclass from the model's clump type, and the constructor builds one child sheaf state
 * per sheaf model. Attaching a parent branch restores the stored zoom state from metadata. Zoom
 * requests are first checked against dirty or pending panes they would hide; an applied change
 * updates the state, stores it, notifies callbacks and moves focus. Visibility is derived
 * recursively from parent branches, sheaves and related clumps, and the inner splitter manager
 * picks a splitter for each visual state.
 */
package com.zalralix.client.workspace.state.local.clumps;

import static com.zalralix.client.workspace.common.MiWorkspace.MeZoomState.MAXIMIZED;
import static com.zalralix.client.workspace.common.MiWorkspace.MeZoomState.MINIMIZED;
import static com.zalralix.client.workspace.common.MiWorkspace.MeZoomState.NORMAL;
import static com.zalralix.client.workspace.state.local.McWorkspaceStateMetadataKeys.CLUMPS_ROOT_KEYNAME;
import static com.zalralix.client.workspace.state.local.McWorkspaceStateMetadataKeys.CLUMP_ZOOM_STATE_NAMESPACE;
import static com.zalralix.util.McOpt.opt;

import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.client.common.preferences.McMetadataPreferencePage;
import com.zalralix.client.common.requestrunner.McRequestRunnerWorkspace;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiBuilderWorkspace;
import com.zalralix.client.common.undomanager.MiUndoManager;
import com.zalralix.client.common.undomanager.command.McUndoableCommandIdentifierOrigin;
import com.zalralix.client.common.undomanager.command.MiUndoableCommandOrigin;
import com.zalralix.client.workspace.common.MiWorkspace.MeZoomState;
import com.zalralix.client.workspace.common.MiWorkspace.MiClump.MiSplitterPosition;
import com.zalralix.client.workspace.common.MiWorkspace.MiClump.MiSplitterPosition.MeFixedControl;
import com.zalralix.client.workspace.common.MiWorkspace.MiClump.MiSplitterPosition.MiBuilder;
import com.zalralix.client.workspace.common.MiWorkspace.MiClump.MiSplitterRequest;
import com.zalralix.client.workspace.common.splitter.McClumpSplitterPosition;
import com.zalralix.client.workspace.common.tree.McWorkspaceClump;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui.MiClump.MeVisualState;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui.MiClump.MiCallback;
import com.zalralix.client.workspace.state.local.state.MiWorkspaceState;
import com.zalralix.client.workspace.state.local.state.MiWorkspaceState.MiBranch;
import com.zalralix.client.workspace.state.local.state.MiWorkspaceState.MiClump;
import com.zalralix.client.workspace.state.local.state.MiWorkspaceState.MiSheaf;
import com.zalralix.client.workspace.state.local.state.MiWorkspaceState.MiWorkspacePane;
import com.zalralix.metadata.McMetadataContext;
import com.zalralix.metadata.McMetadataDefaultValueProvider;
import com.zalralix.metadata.McMetadataValue;
import com.zalralix.metadata.MeMetadataPushPolicy;
import com.zalralix.metadata.MeMetadataRemovePolicy;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataValue;
import com.zalralix.util.McClassUtil;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class McWorkspaceClumpState extends McWorkspaceClump<MiClump, MiSheaf, MiBranch, MiWorkspacePane> implements MiWorkspaceState.MiClump {
	/**
	 * Shared empty optionals: the starting result of branch searches, and the value meaning no
	 * clump is omitted in ancestor-hiding checks.
	 */
	private static final MiOpt<MiClump> NULL_CLUMP = McOpt.none();
	private static final MiOpt<MiBranch> NULL_BRANCH = McOpt.none();
	/**
	 * Owning workspace state; supplies the metadata root, dirty and pending panes, the undo
	 * manager, focus handling and request running.
	 */
	final MiWorkspaceState workspaceState;
	/**
	 * Starts as NORMAL and is replaced by the stored or model state once a parent branch is set.
	 */
	private MeZoomState zoomState = NORMAL;
	private boolean isMaximizeEnabled;
	private boolean isMinimizedEnabled;
	private final MiWorkspaceModel4State.MiClump clumpModel;
	/**
	 * Notified on zoom, enableness and splitter changes; registration does not check for
	 * duplicates.
	 */
	private final MiList<MiCallback> guiCallbacks = McTypeSafe.createArrayList();
	private final MiMetadataContext metadataContext;
	private final McSplitterManager splitterManager;
	private static final Logger logger = LoggerFactory.getLogger(McWorkspaceClumpState.class);

	/**
	 * Only Expansion, Assistant, Detached and Base models get a state clump; any other type,
	 * including Empty, throws.
	 */
	public static MiClump createClump(MiWorkspaceModel4State.MiClump clumpModel, MiWorkspaceState workspaceState, McComponentLocationMap componentLocationMap) {
		MiKey name = clumpModel.getName();
		switch( clumpModel.getType() ) {
		case Expansion:
			return new McExpansionClumpState(name, clumpModel, workspaceState, componentLocationMap);
		case Assistant:
			return new McAssistantClumpState(name, clumpModel, workspaceState, componentLocationMap);
		case Detached:
			return new McDetachedClumpState(name, clumpModel, workspaceState, componentLocationMap);
		case Base:
			return new McBaseClumpState(name, clumpModel, workspaceState, componentLocationMap);
		default:
			throw McError.create("Cannot explicitly create a state clump based on model of type " + clumpModel.getType() + ".\n" + clumpModel);
		}
	}

	/**
	 * Order matters: the split manager reads clumpModel and metadataContext, so both are assigned
	 * before it is created, and sheaves are built last because adding them initializes them.
	 */
	protected McWorkspaceClumpState(MiKey name, MeClumpType clumpType, MiWorkspaceModel4State.MiClump clumpModel, MiWorkspaceState workspaceState,
			McComponentLocationMap componentLocationMap) {
		super(name, clumpType);
		verifyClumpType(clumpModel);
		this.workspaceState = workspaceState;
		this.isMaximizeEnabled = true;
		this.isMinimizedEnabled = true;
		this.clumpModel = clumpModel;
		// Metadata is nested as workspace context, then the clumps root key, then this clump's
		// name, so each clump stores its values separately.
		MiMetadataContext clumpsMetadataContext = McMetadataContext.create(workspaceState.getMetadataContext(), CLUMPS_ROOT_KEYNAME);
		metadataContext = McMetadataContext.create(clumpsMetadataContext, name);
		splitterManager = new McSplitterManager();
		buildClumpByModel(componentLocationMap);
	}

	/**
	 * The zoom state is restored here rather than in the constructor because validating a stored
	 * MINIMIZED value calls isMinimizable, which needs the parent branch.
	 */
	@Override
	public void setParentBranch(MiBranch branch) {
		super.setParentBranch(branch);
		pullClumpMetadata();
	}

	@Override
	public void initialize() {
		// Kept apart from the constructor; callers must invoke it to have the model call back into
		// this state.
		clumpModel.registerCallback(this);
	}

	@Override
	public Iterable<MiWorkspaceState4Gui.MiSheaf> allSheafState4Guis() {
		return McClassUtil.convertIterable(getSheaves());
	}

	@Override
	public void add(MiSheaf sheaf) {
		// Each sheaf is initialized right after it is attached to this clump.
		super.add(sheaf);
		sheaf.initialize();
	}

	private void buildClumpByModel(McComponentLocationMap componentLocationMap) {
		// The location map sees the clump before any of its sheaves exist.
		componentLocationMap.processClump(this);
		for( MiWorkspaceModel4State.MiSheaf sheafModel : clumpModel.allSheafModel4States() ) {
			McWorkspaceSheafState sheafState = new McWorkspaceSheafState(sheafModel, workspaceState, this, componentLocationMap);
			add(sheafState);
		}
	}

	private void verifyClumpType(MiWorkspaceModel4State.MiClump clump) {
		// Checked only when assertions are enabled; a model of type Empty is accepted for every
		// state type.
		assert EnumSet.of(getType(), MeClumpType.Empty).contains(clump.getType()) : "Attempt to create clump state based on type "
				+ clump.getType().toString() + "; expected " + getType().toString();
	}

	@Override
	public boolean isEmpty() {
		// Counts branches only; a clump with sheaves but no branches is still empty.
		if( getBranches().size() == 0 ) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return "State " + super.toString();
	}

	@Override
	public MiOpt<MiBranch> findBranch(MiIdentifier componentId) {
		MiOpt<MiBranch> childBranch = NULL_BRANCH;
		MiList<MiBranch> branches = getBranches();
		for( MiBranch branch : branches ) {
			if( branch.getWorkspacePane().getId().equalsTS(componentId) ) {
				childBranch = opt(branch);
			} else {
				childBranch = findBranch(componentId, branch.allSubClumps());
			}
			if( childBranch.isDefined() ) {
				break;
			}
		}
		return childBranch;
	}

	/**
	 * Asks each sub-clump in turn and returns the first defined result.
	 */
	private MiOpt<MiBranch> findBranch(MiIdentifier componentId, Iterable<MiClump> clumps) {
		MiOpt<MiBranch> childBranch = NULL_BRANCH;
		for( MiClump clump : clumps ) {
			childBranch = clump.findBranch(componentId);
			if( childBranch.isDefined() ) {
				break;
			}
		}
		return childBranch;
	}

	@Override
	public boolean containsComponent(MiIdentifier componentId) {
		for( MiBranch branch : getBranches() ) {
			if( branch.isContainsComponent(componentId) ) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void requestZoomState(MeZoomState requestZoomState) {
		// The dirty-pane check wins: if both a dirty and a pending pane would be hidden, the
		// change is deferred, not refused.
		if( isStateChangeHidingDirtyPane(requestZoomState) ) {
			sendStateChangeRequestRunner(requestZoomState);
		} else if( isStateChangeHidingPendingPane(requestZoomState) ) {
			// A pending editable pane that would be hidden blocks the change outright; the zoom
			// state stays as it was.
			workspaceState.disallowedOperationRequested(false);
		} else {
			performStateChange(requestZoomState);
		}
	}

	private boolean isStateChangeHidingDirtyPane(MeZoomState requestZoomState) {
		MiOpt<MiWorkspacePane> lastDirtyPanePtr = workspaceState.getDirtyPane();
		if( lastDirtyPanePtr.isDefined() ) {
			MiIdentifier dirtyComponentId = lastDirtyPanePtr.get().getId();
			return isZoomStateHidingComponent(requestZoomState, dirtyComponentId);
		} else {
			return false;
		}
	}

	private boolean isStateChangeHidingPendingPane(MeZoomState requestZoomState) {
		MiOpt<MiIdentifier> pendingPane = workspaceState.getEditablePendingPane();
		if( pendingPane.isDefined() ) {
			return isZoomStateHidingComponent(requestZoomState, pendingPane.get());
		} else {
			return false;
		}
	}

	private void sendStateChangeRequestRunner(MeZoomState requestZoomState) {
		// When focus changes are not allowed, the request is dropped with no change and no notice.
		if( workspaceState.isFocusChangeAllowed() ) {
			workspaceState.handleRequestRunner(createStateChangeRunner(requestZoomState));
		}
	}

	private MiBuilderWorkspace createStateChangeRunner(MeZoomState requestZoomState) {
		// The change is wrapped in a post-GUI runnable carrying this clump and the requested
		// state, handed to the workspace's request runner.
		MiBuilderWorkspace builderWorkspace = new McRequestRunnerWorkspace();
		builderWorkspace.createPostGui(new McChangeClumpStatePostRunnable(this, requestZoomState));
		return builderWorkspace;
	}

	/**
	 * The undo check runs first so containment is tested before anything changes; the stored value
	 * and GUI callbacks then see the new state, and focus moves last.
	 */
	void performStateChange(MeZoomState newZoomState) {
		checkUndoPaneHide(newZoomState);
		handleNewZoomState(newZoomState);
		pushClumpZoomStateMetadata();
		notifyGuiOfUpdateZoomState();
		updateFocusAfterStateChange(newZoomState);
	}

	/**
	 * Only origins that carry a component identifier are checked; the whole undo history is
	 * cleared if that component would be hidden.
	 */
	private void checkUndoPaneHide(MeZoomState newZoomState) {
		MiUndoManager undoManager = workspaceState.getUndoManager();
		MiOpt<MiUndoableCommandOrigin> undoOriginPtr = undoManager.getCurrentOrigin();
		if( undoOriginPtr.isDefined() ) {
			MiUndoableCommandOrigin undoOrigin = undoOriginPtr.get();
			if( undoOrigin instanceof McUndoableCommandIdentifierOrigin ) {
				McUndoableCommandIdentifierOrigin origin = (McUndoableCommandIdentifierOrigin) undoOrigin;
				if( isZoomStateHidingComponent(newZoomState, origin.getId()) ) {
					undoManager.clearHistory();
				}
			}
		}
	}

	/**
	 * Minimizing hides this clump's own components, maximizing hides everything outside it, and
	 * NORMAL hides nothing. Example: maximizing clump A while the dirty pane lives in clump B
	 * gives containsComponent false, so the result is true.
	 */
	private boolean isZoomStateHidingComponent(MeZoomState newZoomState, MiIdentifier componentId) {
		boolean containsComponent = containsComponent(componentId);
		if( (newZoomState == MINIMIZED && containsComponent) || (newZoomState == MAXIMIZED && !containsComponent) ) {
			return true;
		} else {
			return false;
		}
	}

	private void handleNewZoomState(MeZoomState newZoomState) {
		// Also used when restoring from metadata, so it neither stores the value nor notifies
		// callbacks.
		zoomState = newZoomState;
		workspaceState.ensureUpToDateData();
	}

	private void notifyGuiOfUpdateZoomState() {
		for( MiCallback callback : guiCallbacks ) {
			callback.updateZoomState();
		}
	}

	private void updateFocusAfterStateChange(MeZoomState clumpState) {
		// NORMAL is skipped because it can hide no component.
		if( clumpState != NORMAL ) {
			moveFocusAwayFromHiddenBranch(clumpState);
		}
	}

	private void moveFocusAwayFromHiddenBranch(MeZoomState clumpState) {
		MiOpt<MiBranch> ptr = workspaceState.getFocusCandidateAsBranch();
		if( ptr.isDefined() ) {
			MiWorkspacePane focusedPane = ptr.get().getWorkspacePane();
			// Focus moves to the first visible parent only when the current focus candidate would
			// be hidden.
			if( isZoomStateHidingComponent(clumpState, focusedPane.getId()) ) {
				ptr.get().moveFocusToFirstVisibleParent();
			}
		}
	}

	@Override
	public MeZoomState getZoomState() {
		return zoomState;
	}

	@Override
	public void setMaximizeEnabled(boolean maximizeEnabled) {
		// Callbacks are notified even when the value is unchanged.
		this.isMaximizeEnabled = maximizeEnabled;
		notifyGuiOfUpdateEnableness();
	}

	@Override
	public void setMinimizeEnabled(boolean minimizeEnabled) {
		this.isMinimizedEnabled = minimizeEnabled;
		notifyGuiOfUpdateEnableness();
	}

	private void notifyGuiOfUpdateEnableness() {
		for( MiCallback guiCallback : guiCallbacks ) {
			guiCallback.updateEnableness();
		}
	}

	@Override
	public boolean isMaximizeEnabled() {
		return isMaximizeEnabled;
	}

	@Override
	public boolean isMinimizeEnabled() {
		return isMinimizedEnabled;
	}

	MiWorkspaceState4Gui.MiBranch getParentBranch4Gui() {
		// Needs a parent branch; calling get on an empty optional is not guarded here.
		return (MiWorkspaceState4Gui.MiBranch) getParentBranch().get();
	}

	@Override
	public boolean isMinimizable() {
		boolean isVisual = (getVisualState() == MeVisualState.VISUAL_NORMAL);
		boolean isPaneCompacted = getParentBranch4Gui().isCompacted();
		// Minimizable only when not the root clump, shown normally, the parent branch not
		// compacted and its pane not empty.
		if( !isRootClump() && isVisual && !isPaneCompacted && !getParentBranch4Gui().getWorkspacePane().isEmpty() ) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isMaximizable() {
		// Maximizing uses exactly the same conditions as minimizing.
		return isMinimizable();
	}

	@Override
	public MeVisualState getVisualState() {
		boolean isVisible = isVisible();
		boolean isMaximized = isMaximized(this);
		// A visible clump is maximized or normal; a hidden one counts as minimized only when its
		// zoom state is MINIMIZED, it is not hidden by compacting, its parent branch is visible
		// and it has a visible branch.
		if( isVisible ) {
			if( isMaximized ) {
				return MeVisualState.VISUAL_MAXIMIZED;
			} else {
				return MeVisualState.VISUAL_NORMAL;
			}
		} else {
			boolean isMinimized = isMinimized(this) && !isHiddenByCompacting(this);
			MiOpt<MiBranch> parentBranch = getParentBranch();
			boolean isParentBranchVisible = parentBranch.isDefined() && parentBranch.get().isVisible();
			if( isParentBranchVisible && isMinimized && hasVisibleBranches() ) {
				return MeVisualState.VISUAL_MINIMIZED;
			}
		}
		return MeVisualState.VISUAL_HIDDEN;
	}

	private boolean hasVisibleBranches() {
		boolean hasVisibleBranches = false;
		for( MiSheaf sheaf : this ) {
			// Uses |= so every sheaf is queried; the result is true if any sheaf has a visible
			// branch.
			hasVisibleBranches |= sheaf.hasVisibleBranches();
		}
		return hasVisibleBranches;
	}

	@Override
	public boolean isVisible() {
		// Visible only if it has a parent branch on the selected path, has a visible branch, no
		// selected sub-clump hides its ancestors, and neither this clump nor any of its relevant
		// ancestors hides it.
		MiOpt<MiBranch> parentBranch = getParentBranch();
		if( parentBranch.isNone() ) {
			return false;
		} else if( !parentBranch.get().onSelectedPath() ) {
			return false;
		} else if( !hasVisibleBranches() ) {
			return false;
		} else if( isSubClumpHidingAncestors(NULL_CLUMP) ) {
			return false;
		} else if( isHidingDescendants(this) ) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean isMinimized() {
		return isMinimized(this);
	}

	@Override
	public MiOpt<MiWorkspaceState4Gui.MiClump> getParentClump4Gui() {
		MiOpt<MiClump> optParent = getParentClump();
		if( optParent.isNone() ) {
			return McOpt.none();
		}
		MiWorkspaceState4Gui.MiClump parentClump = (MiWorkspaceState4Gui.MiClump) optParent.get();
		return McOpt.opt(parentClump);
	}

	@Override
	public boolean isHidingAncestors(MiOpt<MiClump> optOmitClump) {
		// A clump's own maximization counts only when no clump is omitted; when a child is passed
		// in, only sub-clumps on selected branches are checked, with the omitted clump passed
		// down.
		boolean isMaximized = isMaximized(this);
		if( isMaximized && optOmitClump.isNone() ) {
			return true;
		}
		boolean isSubClumpHidingAncestors = isSubClumpHidingAncestors(optOmitClump);
		if( isSubClumpHidingAncestors ) {
			return true;
		}
		return false;
	}

	private boolean isSubClumpHidingAncestors(MiOpt<MiClump> optOmitClump) {
		// Only each sheaf's selected branch is examined; unselected branches cannot hide
		// ancestors.
		for( MiSheaf sheaf : getSheaves() ) {
			MiOpt<MiBranch> selectedBranch = sheaf.getSelectedBranch();
			if( selectedBranch.isDefined() && selectedBranch.get().isSubClumpHidingAncestors(optOmitClump) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Climbs the parent chain: a minimized or compacted-away clump hides its descendants, a
	 * Detached clump stops the climb, and otherwise a hiding parent or a parent whose other
	 * sub-clump is maximized hides this one.
	 */
	private static boolean isHidingDescendants(MiClump clump) {
		boolean isDisappeared = isDisappeared(clump);
		if( isDisappeared ) {
			return true;
		}
		boolean isDetsched = clump.getType() == MeClumpType.Detached;
		if( isDetsched ) {
			return false;
		}
		MiOpt<MiClump> oprParentClump = clump.getParentClump();
		boolean isParentHidingDescendants = oprParentClump.isDefined() && isHidingDescendants(oprParentClump.get());
		if( isParentHidingDescendants ) {
			return true;
		}
		// Passing this clump as the omitted one keeps the parent from treating this clump's own
		// maximization as hiding it.
		MiOpt<MiClump> optThisClump = opt(clump);
		boolean isParentHidingAncestors = oprParentClump.isDefined() && oprParentClump.get().isHidingAncestors(optThisClump);
		if( isParentHidingAncestors ) {
			return true;
		}
		return false;
	}

	private static boolean isDisappeared(MiClump clump) {
		if( isMinimized(clump) || isHiddenByCompacting(clump) ) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isHiddenByCompacting(MiClump clump) {
		// Assumes a parent branch is present; only Assistant clumps vanish when that branch is
		// compacted.
		MiOpt<MiBranch> parentBranch = clump.getParentBranch();
		boolean isPaneCompacted = parentBranch.get().isCompacted();
		boolean isClumpHiddenByCompactedBranch = clump.getType() == MeClumpType.Assistant;
		if( isPaneCompacted && isClumpHiddenByCompactedBranch ) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isMinimized(MiClump clump) {
		if( clump.getZoomState() == MeZoomState.MINIMIZED ) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isMaximized(MiClump clump) {
		if( clump.getZoomState() == MeZoomState.MAXIMIZED ) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void registerCallback(MiWorkspaceState4Gui.MiClump.MiCallback callback) {
		guiCallbacks.add(callback);
	}

	@Override
	public void removeCallback(MiWorkspaceState4Gui.MiClump.MiCallback callback) {
		// Removing a callback that was never registered, or already removed, throws.
		boolean removed = guiCallbacks.removeTS(callback);
		if( !removed ) {
			throw McError.create("Trying to remove non-existing callback-object: (" + callback + ") from workspace-clump");
		}
	}

	private void pushClumpZoomStateMetadata() {
		// Removes stored zoom values using REMOVE_DEFAULTS before pushing the new one.
		metadataContext.removeMetadata(CLUMP_ZOOM_STATE_NAMESPACE, MeMetadataRemovePolicy.REMOVE_DEFAULTS);
		MeMetadataPushPolicy pushPolicy = getPushPolicyForZoomState();
		// Stored as the enum constant's name and read back with valueOf.
		MiMetadataValue value = McMetadataValue.create(zoomState.name());
		metadataContext.pushMetadata(CLUMP_ZOOM_STATE_NAMESPACE, value, pushPolicy);
	}

	private MeMetadataPushPolicy getPushPolicyForZoomState() {
		// MAXIMIZED is stored without becoming a default; every other state is pushed as the new
		// default.
		if( zoomState == MAXIMIZED ) {
			return MeMetadataPushPolicy.NO_DEFAULT;
		} else {
			return MeMetadataPushPolicy.BECOME_DEFAULT;
		}
	}

	private void pullClumpMetadata() {
		pullClumpZoomState();
	}

	private void pullClumpZoomState() {
		// The model's state is both the fallback and the default for the lookup.
		MeZoomState initialZoomState = clumpModel.getState();
		// A model state of MINIMIZED with panel restoring disabled skips stored metadata and stays
		// MINIMIZED; in every other case the stored value, defaulting to the model state, is read.
		if( initialZoomState != MINIMIZED || !McMetadataPreferencePage.getPreferenceProvider().isPanelRestoringDisabled() ) {
			MiMetadataValue zoomStateValue = metadataContext.pullMetadata(CLUMP_ZOOM_STATE_NAMESPACE,
					McMetadataDefaultValueProvider.create(initialZoomState.name()));
			initialZoomState = getZoomStateFromMetadataValue(zoomStateValue);
		}

		handleNewZoomState(initialZoomState);
	}

	private boolean validateZoomState(MeZoomState newZoomState) {
		// Rejects MINIMIZED only when the clump cannot be minimized and is not already minimized;
		// every other state passes.
		if( newZoomState == MINIMIZED && !isMinimizable() ) {
			if( zoomState != MINIMIZED ) {
				return false;
			}
		}
		return true;
	}

	private MeZoomState getZoomStateFromMetadataValue(MiMetadataValue zoomStateValue) {
		try {
			String zoomStateValueName = zoomStateValue.stringValue();
			MeZoomState newZoomState = MeZoomState.valueOf(zoomStateValueName);

			// A stored name that fails valueOf, or a state that fails validation, falls back to
			// the model's state.
			if( validateZoomState(newZoomState) ) {
				return newZoomState;
			}
		} catch (Exception ex) {
			// An unreadable stored value falls back to the model's state
		}
		return clumpModel.getState();

	}

	@Override
	public void requestSplitterPosition(MiSplitterRequest request) {
		// The request text is built only when debug logging is on.
		if( logger.isDebugEnabled() ) {
			logger.debug(request.toString());
		}
		splitterManager.requestSplitterPosition(request);
	}

	@Override
	public MiSplitterPosition getSplitterPosition() {
		return splitterManager.getSplitterPosition();
	}

	private class McSplitterManager {
		/**
		 * Fixed size of the minimized splitter, held by the second control.
		 */
		private static final int RESTORE_TAB_WIDTH = 29;
		/**
		 * Normal splitter, stored through the clump's metadata context and seeded with the model's
		 * default splitter.
		 */
		private final McStoreableSplitterPosition splitterNormal;
		private final MiSplitterPosition splitterMinimized = new McClumpSplitterPosition.McBuilder()
				.setFixedSize(RESTORE_TAB_WIDTH, MeFixedControl.SECOND)
				.build();
		/**
		 * Used when this clump's area should collapse, both when it is hidden with visible
		 * branches and when it is maximized.
		 */
		private final MiSplitterPosition splitterHidden = McClumpSplitterPosition.createMaximized();
		private final MiSplitterPosition defaultSplitter;

		public McSplitterManager() {
			defaultSplitter = clumpModel.getDefaultSplitter();
			splitterNormal = new McStoreableSplitterPosition(metadataContext, defaultSplitter);
		}

		/**
		 * Picks a splitter from the current visual state; hidden and normal states switch to a
		 * compact splitter when the parent branch is compacted, except hidden with visible
		 * branches.
		 */
		public MiSplitterPosition getSplitterPosition() {
			switch( getVisualState() ) {
			case VISUAL_HIDDEN:
				if( hasVisibleBranches() ) {
					return splitterHidden;
				} else {
					return getCompactedOrNotSplitter(splitterHidden);
				}
			case VISUAL_NORMAL:
				return getCompactedOrNotSplitter(splitterNormal);
			case VISUAL_MINIMIZED:
				return splitterMinimized;
			case VISUAL_MAXIMIZED:
				return splitterHidden;
			}
			// Reached only for a visual state not listed in the switch.
			return splitterNormal;
		}

		private MiSplitterPosition getCompactedOrNotSplitter(MiSplitterPosition splitterWhenNotCompacted) {
			// Needs a parent branch; an empty optional is not guarded.
			MiBranch parentBranch = getParentBranch().get();
			if( parentBranch.isCompacted() ) {
				return createCompactedSplitter(parentBranch);
			} else {
				return splitterWhenNotCompacted;
			}
		}

		private MiSplitterPosition createCompactedSplitter(MiBranch branch) {
			// The first control is fixed at the pane's compact height; a new position is built on
			// each call.
			int height = branch.getWorkspacePane().getCompactHeight();
			return new McClumpSplitterPosition.McBuilder()
					.setFixedSize(height, MeFixedControl.FIRST)
					.build();
		}

		public void requestSplitterPosition(MiSplitterRequest request) {
			// Requests are applied and announced only while the clump is shown normally; in every
			// other visual state they are ignored.
			MeVisualState visualState = getVisualState();

			switch( visualState ) {
			case VISUAL_NORMAL:
				adjustSplitter(request);
				for( MiCallback guiCallback : guiCallbacks ) {
					guiCallback.updateSplitterPosition();
				}
			}
		}

		/**
		 * The requested percentage widens the default bounds around the actual size. Example: 25
		 * percent of 800 gives 200; a default max of 150 becomes 200, a default min of 100 stays
		 * 100. The float result is truncated by the int cast.
		 */
		private void adjustSplitter(MiSplitterRequest request) {
			MiBuilder builder = new McClumpSplitterPosition.McBuilder(request);

			int actualSize = (int) ((request.getSizePercent() * request.getAvailableSize()) / 100.0f);
			int sizeMax = Math.max(actualSize, defaultSplitter.getSizeMax());
			builder.setSizeMax(sizeMax);

			int sizeMin = Math.min(actualSize, defaultSplitter.getSizeMin());
			builder.setSizeMin(sizeMin);

			splitterNormal.set(builder.build());
		}

	}
}
