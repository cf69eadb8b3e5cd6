/*
 * Declares the workspace state that a GUI layer reads and drives. Its layout is a tree: a root
 * gives the base clump, clumps hold sheaves, sheaves hold branches, and each branch holds a
 * workspace pane plus a space-prioritized and a non-space-prioritized clump, so the tree nests.
 * The GUI reads state through getters and passes in callback objects at each level, which the
 * state side can use to push zoom, enableness, splitter, appearance, waiting and access changes
 * back. The top-level MiCallBack gives the state dialogs, wizards, progress, contexts and redraw
 * control, and the state only holds it once registerCallBack has been called.
 */
package com.zalralix.client.workspace.state;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.action.MiActionProvider;
import com.zalralix.client.common.action.MiLayoutActions;
import com.zalralix.client.common.focus.MiCommonFocusGuiCallback;
import com.zalralix.client.common.focus.MiFocusRequestable;
import com.zalralix.client.common.property.MiPropertyProvider;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.pane.common.MiPane4Workspace;
import com.zalralix.client.pane.state.MiPaneState4Gui;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrapFW;
import com.zalralix.util.listener.McSimpleChangeId;
import com.zalralix.util.listener.MiObserved;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Handles common workspace domain behavior
 */
public interface MiWorkspaceState4Gui extends MiPropertyProvider, MiActionProvider, IAdaptable, MiObserved, MiFocusRequestable {

	/**
	 * Entry into the layout tree; the base clump is its top node.
	 */
	interface MiRoot {
		MiClump getBaseClump();
	}

	/**
	 * Adds GUI-facing state to the model clump and can be observed for changes.
	 */
	interface MiClump extends MiWorkspace.MiClump, MiObserved {

		/**
		 * Get number of sheaves in this clump, including minimized sheaves
		 */
		int getNumberOfSheaves();

		Iterable<MiSheaf> allSheafState4Guis();

		/**
		 * Returns true if the clump contains empty branches only
		 */
		boolean isEmpty();

		boolean isMaximizeEnabled();

		boolean isMaximizable();

		boolean isMinimizeEnabled();

		boolean isMinimizable();

		MeVisualState getVisualState();

		MiKey getName();

		/**
		 * Returned as MiOpt, so a clump may have no parent clump and callers must handle the empty
		 * case.
		 */
		MiOpt<MiClump> getParentClump4Gui();

		/**
		 * Splitter changes go in as a MiSplitterRequest and are read back as a separate
		 * MiSplitterPosition type.
		 */
		void requestSplitterPosition(MiSplitterRequest splitterRequest);

		MiSplitterPosition getSplitterPosition();

		void registerCallback(MiCallback callback);

		void removeCallback(MiCallback callback);

		/**
		 * GUI-side listener for a clump; it is added and taken away by instance through
		 * registerCallback and removeCallback.
		 */
		public interface MiCallback {

			void updateZoomState();

			void updateEnableness();

			void updateSplitterPosition();
		}

		public enum MeVisualState {

			VISUAL_HIDDEN,
			VISUAL_NORMAL,
			VISUAL_MINIMIZED,
			VISUAL_MAXIMIZED
		}
	}

	/**
	 * Adds a branch list, tab style and appearance requests to the model sheaf, and the sheaf can
	 * take focus.
	 */
	interface MiSheaf extends MiWorkspace.MiSheaf, MiFocusRequestable {

		/**
		 * Return all branches directly under this sheaf
		 * Note: Does not include branches inside clumps or sheafs under this sheaf
		 */
		Iterable<MiBranch> allBranchState4Guis();

		MiWorkspace.MeTabStyle getTabStyle();

		/**
		 * Appearance goes in as a request here, while the GUI callback's applyAppearance receives
		 * the appearance together with whether focus should be requested.
		 */
		void requestAppearance(MiAppearance appearance);

		/**
		 * Holds the same direct branches as allBranchState4Guis, but as a typed list instead of an
		 * Iterable.
		 */
		MiList<MiBranch> getBranches();

		void registerCallback(MiCallback callback);

		void removeCallback(MiCallback callback);

		public interface MiCallback {

			void applyAppearance(MiAppearance appearance, boolean requestFocus);

			void updateCompactMode();
		}
	}

	public static interface MiBranch extends MiWorkspace.MiBranch, MiFocusRequestable {

		MiWorkspacePane getWorkspacePane();

		MiWorkspace.MeLayoutDirection getSpacePrioritizedDirection();


		/**
		 * Together with getNonSpacePrioritizedClump this gives the two child clumps of a branch;
		 * getSpacePrioritizedDirection reports the layout direction of the prioritized one.
		 */
		MiClump getSpacePrioritizedClump();

		MiClump getNonSpacePrioritizedClump();

		boolean isVisible();

		boolean isCompacted();

		void registerCallback(MiCallback callback);

		void removeCallback(MiCallback callback);

		boolean isWaiting();

		void registerTabItemCallback(MiTabItemGuiCallback callBack);

		/**
		 * Takes no argument, unlike removeCallback, so it cannot choose which tab-item callback
		 * instance to drop.
		 */
		void removeTabItemCallback();

		void resetFocusCandidate();

		void requestFocusToNonSelectedBranch();

		public boolean hasNoAccess();


		interface MiTabItemGuiCallback extends MiCommonFocusGuiCallback {

			void selectTabItem();
		}

		/**
		 * applyDataStatus receives whether the branch data is outdated, and handleNoAccess is the
		 * push-side counterpart of hasNoAccess.
		 */
		interface MiCallback extends MiCommonFocusGuiCallback {

			void applyDataStatus(boolean isOutdated);

			void waitingStateChanged();

			void handleNoAccess();
		}
	}

	/**
	 * Services the state asks of the GUI: dialogs, wizards, progress, context activation, a
	 * pane-builder queue, redraw control and the icon.
	 */
	public interface MiCallBack extends MiCallbackHandler, MiCommonFocusGuiCallback {

		IUndoContext getUndoContext();

		/**
		 * okAction and cancelAction are optional. closeOnOk lets OK close the dialog itself.
		 */
		void showPaneInDialog(MiWorkspacePane paneState, MiOpt<MiAction> okAction, MiOpt<MiAction> cancelAction, boolean closeOnOk, MiKey commandId);

		void showWizard(MiKey wizardId, MiWizard wizard);

		/**
		 * Returns the option chosen in the dialog as a McMessageDialog.MeOptions value.
		 */
		McMessageDialog.MeOptions showYesNoCancelDialog();

		void showErrorDialog(MiText message);

		void showNotificationDialog(MiText message);

		boolean showDeleteDialog(MiText message);

		void updateDirtyState();

		void closeWorkspace();

		void waitingStateChanged();

		void showProgress();

		void removeProgress();

		void activateContext(String contextID);

		void deactivateContext(String contextID);

		void addPaneBuilderToQueue(Runnable paneBuilder);

		void allowRedraw(boolean allowed);

		void setIcon(MiKey icon);
	}

	MiRoot getWorkspaceRoot4Gui();

	MiKey getName();

	MiText getTitle();

	ISelectionProvider getSelectionProvider();

	/**
	 * No matching remove exists at this level, unlike the clump, sheaf, branch and pane callbacks.
	 */
	void registerCallBack(MiCallBack callBack);

	boolean isDirty();

	boolean isDirtyPaneEdited();

	/**
	 * Returned as MiOpt, so callers must handle the case of no pane id.
	 */
	MiOpt<MiIdentifier> getIdForDirtyPane();

	boolean isWaiting();

	/**
	 * onlyWaitingStateRunners decides whether only waiting-state runners count as a request in progress.
	 */
	boolean isRequestInProgress(boolean onlyWaitingStateRunners);

	void submitCurrentDirtyPane();

	void toggleFilter();

	void toggleFilterSearchRowFocus();

	void focusFilter();

	void togglePaneControlNavigation();

	void navigatePaneControlNext();

	void navigatePaneControlPrevious();

	void finishPaneControlNavigation();

	void navigateUp();

	void navigateToRightSibling();

	void navigateToLeftSibling();

	void navigateToAssistant();

	void navigateDown();

	void navigateFromAssistantToParentClump();

	void selectBranch();

	void maximizeParentClumpOfFocusedPane();

	void toggleAssistant();

	void toggleExpansion();

	void normalizeParentClumpOfFocusedPane();

	void endNavigationMode();

	void nextFilterPage();

	void selectRecordAndCompactFilter();

	void previousFilterPage();

	boolean isRestrictionUpdated();

	void applyUserDefinedRestriction();

	void waitForServerResponse();

	void blockRequest();

	void releaseRequest();

	void submitDirtyPaneAndCloseEditor();

	void cleanupWhenWorkspaceIsClosed();

	/**
	 * Empty when no pane is reported as focused; the wildcard allows any MiWorkspacePane subtype.
	 */
	MiOpt<? extends MiWorkspacePane> getFocusedPane();

	MiText getSaveDataQuestion();

	MiText getDialogTitleForDirtyPane();

	void revertDirtyPane();

	IContextProvider getContextProvider();

	MiOpt<MiIdentifier> getEditablePendingPane();

	public static interface MiWorkspacePane extends MiObserved, MiFocusRequestable {

		/**
		 * A single shared change id that observers of a pane can match against when the pane mode
		 * changes.
		 */
		public static final McSimpleChangeId PANE_MODE_CHANGED = new McSimpleChangeId("Pane mode has changed.");


		/**
		 * The pane state comes wrapped together with its framework data.
		 */
		MiWrapFW<MiPaneState4Gui, MiPane4Workspace.MiFrameworkData> getPaneState4Gui();

		MiKey getName();

		MiContainerPaneName getContainerPaneName();

		MiIdentifier getId();

		boolean isEmpty();

		boolean isCompactable();

		int getCompactHeight();

		/**
		 * The layout type sets the compact mode, and the flag decides whether focus is requested
		 * when the mode is normal.
		 */
		void requestCompactMode(MiWorkspace.MeLayoutType layoutType, boolean requestFocusWhenNormal);

		MiText getCompactButtonTitle();

		MiText getTitle();

		MiLayoutActions getLayoutActions();

		void registerCallback(MiCallback callBack);

		void removeCallback();

		boolean isWaiting();

		/**
		 * Takes a MiOpt, so an empty value can be passed in place of an operation.
		 */
		void setModalActionOperation(MiOpt<MiRequestRunner.MiRunnable> modalActionOperationPtr);

		void applyInitialRestriction();

		/**
		 * Empty when no current row is reported.
		 */
		MiOpt<Integer> getCurrentRow();

		boolean hasNoAccess();

		boolean isFilter();

		void copyZalralixLink();


		public interface MiCallback {

			void invoked();

			void waitingStateChanged();

			void accessDenied();
		}
	}

	/**
	 * Passed to MiCallBack.showWizard; requestBack and requestNext move between pages, while
	 * requestFinish and requestCancel return a boolean result.
	 */
	public static interface MiWizard {

		MiWizardPage getCurrentPage();

		MiText getWindowTitle();

		boolean requestFinish();

		boolean requestCancel();

		void requestBack();

		void requestNext();

		boolean needsPreviousAndNextButtons();

		boolean canFinish();

		MiText finishButtonTitle();

		MiText cancelButtonTitle();

		boolean isWaiting();

		boolean hasNoAccess();

		void registerCallback(MiCallback callBack);

		/**
		 * GUI side of a wizard dialog; updateButtons receives whether there is data.
		 */
		public interface MiCallback {

			void changePage();

			void updateButtons(boolean hasData);

			void closeDialog();

		}
	}

	/**
	 * Each page shows a workspace pane as its content and answers whether the wizard may move
	 * back, move forward or count the page as complete.
	 */
	public static interface MiWizardPage {

		MiText getPageTitle();

		MiText getPageDescription();

		boolean canFlipToNextPage();

		boolean canFlipToPreviousPage();

		boolean isPageComplete();

		MiWorkspacePane getPane();

		void putFocusInFirstOpenField();
	}

	/**
	 * Takes a branch id, while the pane-level copyZalralixLink works on its own pane.
	 */
	void copyZalralixTabLink(MiIdentifier branchId);
}
