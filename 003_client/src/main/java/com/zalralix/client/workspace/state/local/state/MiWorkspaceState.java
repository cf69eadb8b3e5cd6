/*
 * Defines the client-side workspace state as a tree whose node types are nested here: clumps,
 * sheafs and branches, with panes held by branches and a root that is itself a branch. Each nested
 * interface binds the generic workspace tree types to these state variants, so navigating from any
 * node yields state types. Each one also takes on the model callback and GUI-facing view for its
 * kind. The outer interface adds workspace-wide operations on top of its GUI, window, callback and
 * metadata-qualifier views: dirty tracking, focus routing, dialogs and wizards, waiting state and
 * context activation. Focus is split into two levels by type: the workspace focuses
 * MiFocusableWorkspacePart items such as branches, and a branch focuses MiFocusableBranchPart
 * items such as panes.
 */
package com.zalralix.client.workspace.state.local.state;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.links.MiClientLink;
import com.zalralix.api.links.MiPaneLink;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.client.common.focus.MiFocusRequestable;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.common.selection.MiPaneSelection;
import com.zalralix.client.common.undomanager.MiUndoManager;
import com.zalralix.client.pane.state.MiPaneState4Workspace;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.client.workspace.common.tree.MiWorkspaceBranch;
import com.zalralix.client.workspace.common.tree.MiWorkspaceClump;
import com.zalralix.client.workspace.common.tree.MiWorkspaceRoot;
import com.zalralix.client.workspace.common.tree.MiWorkspaceSheaf;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.client.workspace.state.MiWorkspaceState4Window;
import com.zalralix.client.workspace.state.local.clumps.McComponentLocationMap;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataQualifier;
import com.zalralix.metadata.MiMetadataQualifierProvider;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Client side workspace state. Consists of a tree of workspace elements, starting with a root.
 * <p>
 * Workspace elements include branches, clumps, panes and sheafs.
 */

public interface MiWorkspaceState extends MiWorkspaceState4Gui, MiWorkspaceState4Window, MiCallbackHandler, MiMetadataQualifierProvider {

	/**
	 * A pane as held by a branch in the state tree. It is also a focusable part within its branch,
	 * adaptable, and able to receive focus requests.
	 */
	public interface MiWorkspacePane extends com.zalralix.client.workspace.common.tree.MiWorkspacePane<MiWorkspaceState.MiBranch>, MiWorkspaceState4Gui.MiWorkspacePane,
			MiFocusableBranchPart, IAdaptable, MiFocusRequestable {
		public void initializeWorkspacePaneState();

		/**
		 * McWorkspaceStatePropertyProvider calls insertProperties on this for each branch's pane
		 * when it builds the property tree.
		 */
		public MiPaneState4Workspace getPaneState4Workspace();

		public MiWorkspaceModel4State.MiWorkspacePane getWorkspacePaneModel();

		public boolean isDirty();

		public boolean hasBeenEdited();

		public void submit();

		public MiText getSaveDataQuestion();

		public void initialize();

		public boolean isInitialized();

		public void unedit();

		public MiWorkspace.MeLayoutType getCompactMode();

		@Override
		public int getCompactHeight();

		@Override
		public MiText getCompactButtonTitle();

		public MiIdentifier getModelId();

		public void waitingStateChanged(boolean isWaiting);

		public boolean isHidingAllowed();

		public boolean isFocusChangeAllowed();

		public void revert();

		public void notifyDirtyStateListeners();

		public void togglePaneControlNavigation();

		public void nextPaneControl();

		public void previousPaneControl();

		public void finishPaneControlNavigation();

		public void toggleFilterSearchRowFocus();

		public void nextFilterPage();

		public void previousFilterPage();

		public void selectRecordAndCompactFilter();

		public boolean isRestrictionUpdated();

		public void applyUserDefinedRestriction();

		public boolean isGuiBuilt();

		public void handleNoAccess();

		public MiPaneLink getPaneLink();

		public boolean isRoot();

		public boolean isPendingPane();
	}

	/**
	 * A clump node in the state tree. Its type parameters tie panes, clumps, sheafs and branches
	 * to their state variants, and it also serves as the model's clump callback.
	 */
	public interface MiClump extends MiWorkspaceClump<MiWorkspaceState.MiWorkspacePane, MiWorkspaceState.MiClump, MiWorkspaceState.MiSheaf,
			MiWorkspaceState.MiBranch>, MiWorkspaceModel4State.MiClump.MiCallback, MiWorkspaceState4Gui.MiClump {
		public void initialize();

		public MiWorkspace.MeZoomState getZoomState();

		public MiOpt<MiBranch> findBranch(MiIdentifier branchId);

		public void setMaximizeEnabled(boolean maximizeEnabled);

		public void setMinimizeEnabled(boolean minimizeEnabled);

		public boolean isHidingAncestors(MiOpt<MiClump> optOmitClump);

		public boolean containsComponent(MiIdentifier modelId);
	}

	/**
	 * A sheaf node in the state tree that also acts as the model's sheaf callback. Its request
	 * methods take the workspace-level MiWorkspace.MiBranch, while isSelectedBranch takes the
	 * state branch.
	 */
	public interface MiSheaf
			extends MiWorkspaceSheaf<MiWorkspaceState.MiWorkspacePane, MiWorkspaceState.MiClump, MiWorkspaceState.MiSheaf, MiWorkspaceState.MiBranch>,
			MiWorkspaceModel4State.MiSheaf.MiCallback, MiWorkspaceState4Gui.MiSheaf {
		public void initialize();

		public MiOpt<MiBranch> getSelectedBranch();

		public boolean hasVisibleBranches();

		public boolean isSelectedBranch(MiWorkspaceState.MiBranch branch);

		/**
		 * This is re-declared from an inherited view. The parameter is the workspace-level branch,
		 * not MiWorkspaceState.MiBranch.
		 */
		@Override
		public void requestSelectBranch(MiWorkspace.MiBranch branch);

		public void requestHideBranch(MiWorkspace.MiBranch branch);

		public void notifyCompactModePane();

	}

	/**
	 * A branch node. As a MiFocusableWorkspacePart it is what the workspace's requestFocusFor
	 * targets, while its own requestFocusFor targets parts within it, such as its panes.
	 */
	public interface MiBranch
			extends MiWorkspaceBranch<MiWorkspaceState.MiWorkspacePane, MiWorkspaceState.MiClump, MiWorkspaceState.MiSheaf, MiWorkspaceState.MiBranch>,
			MiAbstractBranch,
			MiFocusableWorkspacePart {
		public void saveFocusedPane(MiWorkspaceState.MiWorkspacePane focusedPane);

		public MiOpt<MiWorkspacePane> getFocusCandidateAsPane();

		public void requestFocusFor(MiFocusableBranchPart part, MiFocusReconciler reconciler, boolean isNavigationRequest);

		void navigateUp();

		public void requestFocusToTabItem();

		public void select();

		public McComponentLocationMap getComponentLocationMap();

		public void moveFocusToFirstVisibleParent();

		public MiOpt<MiWorkspacePane> findChildPane();

		@Override
		public void resetFocusCandidate();

		public void markForNavigateDown();

		public MiOpt<MiClump> getEastClump();

		public MiOpt<MiClump> getSouthClump();

		public void saveFocusedPaneBeforeFilterToggle(MiWorkspacePane pane);

		public MiOpt<MiWorkspacePane> getFocusedPaneBeforeFilterToggle();

		public void markRequestFocusOnGuiBuilt();
	}

	/**
	 * Branch behaviour shared by MiBranch and, through it, MiRoot: lifecycle, visibility, dirty
	 * and hiding queries, plus the model branch callback and the GUI branch view.
	 */
	interface MiAbstractBranch extends MiWorkspaceModel4State.MiBranch.MiCallback, MiWorkspaceState4Gui.MiBranch {
		public void initialize();

		public MiOpt<MiClump> getDetachedClumpState();

		public boolean isContainsComponent(MiIdentifier modelId);

		public boolean isDirty();

		public boolean mustConfirmSafe();

		@Override
		public boolean isVisible();

		public boolean isHidingAllowed();

		public boolean onSelectedPath();

		public boolean isSubClumpHidingAncestors(MiOpt<MiClump> optOmitClump);

		@Override
		public boolean isCompacted();

		public void open();

		public void close();

		public void waitingStateChanged();
	}

	/**
	 * The root is a branch as well, so every branch operation and both focus levels apply to it.
	 * McWorkspaceStatePropertyProvider starts its walk from the root's base clump.
	 */
	public interface MiRoot
			extends MiWorkspaceRoot<MiWorkspaceState.MiWorkspacePane, MiWorkspaceState.MiClump, MiWorkspaceState.MiSheaf, MiWorkspaceState.MiBranch>,
			MiWorkspaceState.MiBranch, MiWorkspaceState4Gui.MiRoot {
		@Override
		public void initialize();

		public void setWorkspaceInWaitingState();

		public void setWorkspaceInNonWaitingState();

		public MiOpt<MiBranch> findBranch(MiIdentifier branchId);
	}

	public void initialize();

	public MiMetadataQualifier getMetadataQualifier();

	public MiWorkspaceState4Window getWorkspaceState4Window();

	public void setWorkspaceDirty(MiWorkspacePane updatedPaneState);

	public void ensureUpToDateData();

	public void setWorkspaceClean(boolean forceClean);

	@Override
	public MiText getTitle();

	/**
	 * Enter and escape actions are optional. The command id is passed along with the dialog
	 * request.
	 */
	public void showPaneDialog(final MiWorkspacePane paneState, final MiOpt<MiAction> enterAction, final MiOpt<MiAction> escapeAction, final boolean closeOnOk,
			MiKey commandId);

	/**
	 * Takes the same pair, a pane-state wizard and a GUI pane, that McWorkspaceStateWizard's
	 * constructor combines into a workspace GUI wizard.
	 */
	public void showWizard(MiKey contextId, MiPaneState4Workspace.MiWizard wizard, MiWorkspaceState4Gui.MiWorkspacePane paneState);

	public MiUndoManager getUndoManager();

	/**
	 * The returned root has the type McWorkspaceStatePropertyProvider is constructed with.
	 */
	public MiRoot getWorkspaceRoot();

	public MiOpt<MiWorkspacePane> getDirtyPane();

	public MiWorkspaceState4Window.MiCallBack getWindowCallback();

	/**
	 * Within this interface, the simple name MiWorkspacePane means the nested state pane. This
	 * re-declaration therefore returns the state-side pane type rather than the GUI one.
	 */
	@Override
	public MiOpt<MiWorkspacePane> getFocusedPane();

	public MiOpt<MiBranch> getFocusCandidateAsBranch();

	public MiMetadataContext getMetadataContext();

	public void handleRequestRunner(MiRequestRunner.MiBuilderWorkspace request);

	public boolean isLastDirtyPane(MiWorkspacePane pane);

	@Override
	public boolean isWaiting();

	public void activateContext(String key);

	public void deactivateContext(String key);

	public void setSelection(MiPaneSelection selection);

	public MiOpt<MiDialogLayout> resolveIncludedLayout(MiLayoutName layoutName);

	/**
	 * This is the workspace-level focus entry point for branches and other
	 * MiFocusableWorkspacePart items. It has the same parameter shape as MiBranch.requestFocusFor,
	 * one level up.
	 */
	public void requestFocusFor(MiFocusableWorkspacePart part, MiFocusReconciler reconcile, boolean isNavigationRequest);

	public void setFocusCandidate(MiFocusableWorkspacePart part);

	public boolean isInSubtreeOfFocusCandidate(MiWorkspacePane paneUIState);

	public void requestFocusToDirtyPane();

	public boolean isFocusInDetachedClump();

	public boolean hasFocus();

	public void notifyDirtyStateListeners();

	public void addToPaneBuilderQueue(Runnable runnable);

	public boolean isAnyPaneInInitMode();

	public void setIcon(MiKey key);

	public void activateWorkspace();

	public void saveFocusedPane();

	public void requestFocusToPaneBeforeWizard();

	public MiClientLink getLink(MiWorkspacePane selectedPane);

	/**
	 * This is re-declared from an inherited view. The result is an optional pane identifier rather
	 * than a pane.
	 */
	@Override
	public MiOpt<MiIdentifier> getEditablePendingPane();

	public void disallowedOperationRequested(boolean freezePendingPane);

}
