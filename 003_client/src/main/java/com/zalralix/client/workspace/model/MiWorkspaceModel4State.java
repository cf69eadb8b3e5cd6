/*
 * Declares the workspace model as state: a tree of nodes plus the request, waiting and dialog
 * hooks that work across it. The root is a branch. A branch holds one workspace pane and lists its
 * clumps, a clump lists its sheaves, and a sheaf lists branches again, so the tree recurses
 * through these three levels. Each node type takes a registered callback typed against the
 * matching MiWorkspace interface, which ties model nodes to their counterparts. The top-level
 * model also supplies metadata contexts, properties and actions, and can be observed.
 */
package com.zalralix.client.workspace.model;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.parsers.workspace.MiWorkspacePaneName;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.api.workspace.MiWorkspaceLayout;
import com.zalralix.api.workspace.MiWorkspacePath;
import com.zalralix.client.common.action.MeLaunchType;
import com.zalralix.client.common.action.MiActionProvider;
import com.zalralix.client.common.action.MiLaunchHandlerBase;
import com.zalralix.client.common.focus.MiFocusRequestable;
import com.zalralix.client.common.property.MiPropertyProvider;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.pane.common.MiPane4Workspace;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataQualifier;
import com.zalralix.metadata.MiMetadataQualifyingContextProvider;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrapFW;
import com.zalralix.util.listener.MiObserved;
import com.zalralix.util.typesafe.MiDeque;

public interface MiWorkspaceModel4State extends
	MiPropertyProvider,
	MiActionProvider,
	MiObserved,
	MiMetadataQualifyingContextProvider {

	/**
	 * Qualifies the window's metadata context with the given qualifier.
	 */
	MiMetadataContext getMetadataContext(MiMetadataQualifier qualifier);

	MiKey getName();

	/**
	 * Entry point to the node tree; the root is a branch with no extra members, so any code that
	 * walks branches also walks from here.
	 */
	MiWorkspaceModel4State.MiRoot getWorkspaceRoot();

	MiOpt<MiWorkspaceLayout> getCachedLayout(MiKey layoutName);

	MiOpt<MiDialogLayout> resolveIncludedLayout(MiLayoutName layoutName);

	/**
	 * Waits for any (optional) response to the most recent server request.
	 */
	void waitForServerResponse();

	/**
	 * Declared as a pair with releaseRequest; the window-side callback in MiWorkspaceModel4Window
	 * declares the same pair.
	 */
	void blockRequest();

	void releaseRequest();

	/**
	 * The boolean decides whether a save dialog is added to the unclutter step for this runner.
	 */
	void handleRequestRunnerWorkspace(MiRequestRunner.MiBuilderWorkspace requestRunner, boolean addSaveDialogToUnclutter);

	void ensureUpToDateData();

	boolean isWaiting();

	boolean isAnyPaneInInitMode();

	void registerCallback(MiWorkspaceModel4State.MiCallback callback);

	MiOpt<MiIdentifier> getEditablePendingPane();
	
	/**
	 * The flag narrows the check to runners that use a waiting state; with false, any runner in
	 * progress counts.
	 */
	boolean isRequestInProgress(boolean onlyWaitingStateRunners);

	/**
	 * UI hooks the model calls back into: modal dialogs, progress display, redraw control, focus
	 * and the waiting state of a pane.
	 */
	public interface MiCallback extends MiCallbackHandler, MiFocusRequestable {

		/**
		 * The answer comes back as a dialog option value rather than a boolean, so callers can
		 * tell yes, no and cancel apart.
		 */
		McMessageDialog.MeOptions showYesNoCancelDialog();

		boolean showDeleteDialog(MiText userMessage);

		void showErrorDialog(MiText userMessage);

		void showNotificationDialog(MiText userMessage);

		MiOpt<MiIdentifier> getDirtyWsPaneId();

		/**
		 * The pane id is optional, so a waiting change can be reported without naming a pane.
		 */
		void waitingStateChanged(MiOpt<MiIdentifier> wsPaneId, boolean isWaiting);

		void showProgress();

		void allowRedraw(boolean allowRedraw);

		void removeProgress();

		boolean hasFocus();

		void disallowedOperationRequested(boolean freezePendingPane);
	}
	// class wrappers

	public interface MiRoot extends MiWorkspaceModel4State.MiBranch {
		// this is just an alias
	}

	/**
	 * Node that owns exactly one workspace pane and the clumps laid out under it.
	 */
	public interface MiBranch {

		MiKey getName();

		MiWorkspacePane getWorkspacePane();

		Iterable<MiWorkspaceModel4State.MiClump> allClumpModel4States();

		MiWorkspace.MeLayoutDirection getAssistantsDirection();

		MiWorkspace.MeLayoutDirection getEnlargedDirection();

		void registerCallback(MiWorkspaceModel4State.MiBranch.MiCallback callback);

		boolean hasOutdatedData();

		boolean hasNoAccess();

		/**
		 * The branch callback is itself a MiWorkspace branch; extend receives the branch model to
		 * grow it.
		 */
		public interface MiCallback extends MiWorkspace.MiBranch {

			void extend(MiWorkspaceModel4State.MiBranch branchModel4State);

			/** The model added its detached clump (before a pane opened at run time goes into it). */
			void addDetachedClump(MiWorkspaceModel4State.MiClump clumpModel4State);

			boolean isVisible();

			void updateDataStatus();
		}
	}

	/**
	 * Node with a clump type, a zoom state and a default splitter position; its children are
	 * sheaves.
	 */
	public interface MiClump {

		MeClumpType getType();

		MiKey getName();

		Iterable<MiWorkspaceModel4State.MiSheaf> allSheafModel4States();

		MiWorkspace.MeZoomState getState();

		void registerCallback(MiWorkspaceModel4State.MiClump.MiCallback callback);

		MiWorkspace.MiClump.MiSplitterPosition getDefaultSplitter();

		public interface MiCallback extends MiWorkspace.MiClump {

			boolean isVisible();

			boolean isMinimized();
		}
	}

	/**
	 * Only node level that can also drop a registered callback, not just add one.
	 */
	public interface MiSheaf {

		Iterable<MiWorkspaceModel4State.MiBranch> allBranchModel4States();

		MiWorkspace.MeTabStyle getTabStyle();

		void registerCallback(MiWorkspaceModel4State.MiSheaf.MiCallback callback);

		void removeCallback(MiWorkspaceModel4State.MiSheaf.MiCallback callback);

		public interface MiCallback extends MiWorkspace.MiSheaf {

			void requestAppearanceWithoutDataRefresh(MiAppearance requestedAppearance);

		}
	}

	public interface MiWorkspacePane {

		/**
		 * Gives the pane's state model wrapped together with its framework data; getFrameworkData
		 * exposes that data without the wrapper.
		 */
		MiWrapFW<MiPaneModel4State, MiPane4Workspace.MiFrameworkData> getPaneModel4State();

		MiPane4Workspace.MiFrameworkData getFrameworkData();

		MiIdentifier getId();

		boolean isEmpty();

		boolean isCompactable();

		boolean isTopComponent();

		/**
		 * Three possible results: undefined, true or false.
		 */
		MiOpt<Boolean> isManualSearch();

		MiKey getName();

		MiWorkspacePaneName getWorkspacePaneName();

		MiContainerPaneName getContainerPaneName();

		MiWorkspacePath getWorkspacePath();

		MiLayoutView getLayoutView();

		MiText getTitle();

		void registerCallback(MiWorkspaceModel4State.MiWorkspacePane.MiCallback workspacePaneCallback);

		MiOpt<MiWorkspaceModel4State.MiWorkspacePane.MiCallback> getCallback();

		void initialize();

		/**
		 * The flag chooses whether transparent nodes are skipped when the path of keys is built.
		 */
		MiDeque<MiKey> getPath(boolean bypassTransparent);

		boolean isHidingAllowed();

		/**
		 * @return deque of ids of all ancestors to this pane. First id is the
		 *         top context and last id is the context of this pane or
		 *         neither. In case a pane inherits from another pane it will
		 *         reside in a different workspace node than the pane it
		 *         inherits from but the context will be the same. This method
		 *         returns deque of the top contexts leading to this pane.
		 */
		MiDeque<MiKey> getContextIdsToRoot();

		/**
		 * Pane-level callback that launches actions with a launch type and layout view, and
		 * reports whether the pane can be submitted.
		 */
		public interface MiCallback extends MiCallbackHandler {

			void launch(MiLaunchHandlerBase launchHandler, MeLaunchType launchType, MiLayoutView layoutView);

			boolean isSubmittable();

			MiIdentifier getId();
		}

	}

}
