/*
 * Declares what the workspace asks of a pane state, and what the pane state asks back. The
 * workspace uses a MiPaneState4Workspace for queries, actions, focus, compact layout and filter
 * paging. The state calls the workspace through the nested MiCallBack, which it is given when it
 * is created. A state can also be run as a wizard: asWizard returns a MiWizard whose pages expose
 * their pane. Whoever shows that wizard registers a MiWizard.MiCallback to be told of page
 * changes, button updates and closing, and the state can hand a wizard to the workspace through
 * showWizard.
 */
package com.zalralix.client.pane.state;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.links.MiClientLink;
import com.zalralix.api.links.MiPaneLink;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.api.workspace.MiWorkspacePath;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.action.MiLayoutActions;
import com.zalralix.client.common.action.MiPresentableAction;
import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.client.common.property.MiPropertyProvider;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.common.selection.MiPaneSelection;
import com.zalralix.client.common.undomanager.MiOriginUndoManager;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.metadata.MiMetadataQualifier;
import com.zalralix.metadata.MiMetadataQualifierProvider;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;

import org.eclipse.core.runtime.IAdaptable;

public interface MiPaneState4Workspace extends MiPropertyProvider, IAdaptable {

	/**
	 * Passed to the plugin factory when the state is built. McPaneStateFacade holds it only until
	 * then and drops it afterwards.
	 */
	public interface MiCallBack extends MiCallbackHandler, MiMetadataQualifierProvider {

		public MiMetadataQualifier getMetadataQualifier();

		public void setWorkspaceDirty();

		public void setWorkspaceClean(boolean forceClean);

		public void showWizard(MiWizard paneWizard);

		public boolean isOtherPaneDirty();

		public MiOriginUndoManager getOriginUndoManager();

		public MiText getWorkspaceTitle();

		public MiKey getWorkspaceName();

		public MiKey getWorkspacePaneGivenName();

		public MiWorkspacePath getWorkspacePath();

		public String getLayoutTitle();

		public boolean hasFocus();

		public void paneModeChanged();

		public void setSelection(MiPaneSelection selection);

		public void invoked();

		public void notifyCompactMode();

		public boolean isPaneCompactable();

		public boolean isCompacted();

		public boolean isLastDirtyPane();

		public boolean isWaiting();

		public boolean isAnyPaneInInitMode();

		public MiOpt<Boolean> isManualSearch();

		public MiText getTitle();

		public MiOpt<MiDialogLayout> resolveIncludedLayout(MiLayoutName layoutName);

		public void currentRowChanged();

		public void requestFocus(MiFocusReconciler paneFocusReconciler);

		public boolean requestFocusToSavedFocusedPane();

		public void requestFocusToDirtyPane();

		public boolean isVisible();

		public boolean isFocusChangeAllowedInWs();

		public boolean isFocusInDetachedClump();

		public void refreshFocus();

		public void requestFocusToPaneBeforeWizard();

		public void addToPaneBuilderQueue(Runnable r);

		public void setIcon(MiKey iconName);

		public void activateWorkspace();

		public MiClientLink getLink();
	}

	public boolean hasFocus();

	/**
	 * McPaneStateFacade answers with itself, so this view is available before the real state is
	 * built.
	 */
	public MiWrap<MiPaneState4Gui> getPaneState4Gui();

	public MiText getTitle();

	public MiOpt<MiPresentableAction> getRuntimeAction(MiKey actionName);

	public MiOpt<MiPresentableAction> getNonStandardAction(MiKey actionName);

	/**
	 * McPaneStateFacade returns an empty action set while its state is not built, instead of
	 * building it.
	 */
	public MiLayoutActions getLayoutActions();

	public void submit();

	public MePaneState getPaneMode();

	/**
	 * McPaneStateFacade reports false before its state is built, without building it.
	 */
	public boolean isDirty();

	public MiText getSaveDataQuestion(MiText paneTitle);

	/**
	 * Through McPaneStateFacade, this call first builds the state if it has not been built yet.
	 */
	public void release();

	public interface MiWizardPage {
		public MiText getPageTitle();

		public MiText getFinishTitle();

		public MiText getPageDescription();

		public boolean canFlipToNextPage();

		public boolean canFlipToPreviousPage();

		public boolean isPageComplete();

		/**
		 * Returns the pane state shown on this page, which is itself a MiPaneState4Workspace.
		 */
		public MiPaneState4Workspace getPane();

		public void putFocusInFirstOpenField();
	}

	public interface MiWizard {

		/**
		 * Registered through registerCallback, so the wizard can ask whoever shows it to change
		 * page, refresh the buttons or close.
		 */
		public interface MiCallback {

			public void changePage();

			public void updateButtons(boolean hasData);

			public void closeDialog();
		}

		public MiWizardPage getCurrentPage();

		public MiText getWindowTitle();

		public boolean requestFinish();

		public boolean requestCancel();

		public MiText finishButtonTitle();

		public MiText cancelButtonTitle();

		public void requestBack();

		public void requestNext();

		public boolean needsPreviousAndNextButtons();

		public boolean canFinish();

		public boolean isWaiting();

		public void registerCallback(MiCallback callback);
	}

	/**
	 * Wraps this state as a wizard for the given view, taking optional actions for finish and for
	 * cancel.
	 */
	public MiWizard asWizard(MiLayoutView wizardName, MiOpt<MiAction> okMethod, MiOpt<MiAction> cancelMethod);

	public void setModalActionOperation(MiOpt<MiRequestRunner.MiRunnable> modalActionOperation);

	public void applyInitialRestriction(boolean createInitData);

	public boolean isCompactable();

	/**
	 * The default ignores initialization. McPaneStateFacade overrides it to answer false before
	 * its state is built, because calling its isCompactable would build the state.
	 */
	public default boolean isInitializedAndCompactable() {
		return isCompactable();
	}

	/**
	 * McPaneStateFacade answers NORMAL until its state is built.
	 */
	public MiWorkspace.MeLayoutType getLayoutType();

	public MiText getCompactButtonTitle();

	public int getCompactHeight();

	public void requestLayoutType(MiWorkspace.MeLayoutType compactMode, boolean recomposite);

	public void waitingStateChanged(boolean isWaiting);

	public MiOpt<Integer> getCurrentRow();

	public MiFocusReconciler getFocusReconciler();

	public boolean isFocusChangeAllowed();

	public void revert();

	public void notifyDirtyStateListeners();

	public void togglePaneControlNavigation();

	public void requestFocusToNextPaneControl();

	public void requestFocusToPreviousPaneControl();

	public void finishPaneControlNavigation(boolean isCancel);

	public void toggleFilterSearchRowFocus();

	public void nextFilterPage();

	public void previousFilterPage();

	public void selectRecordAndCompactFilter();

	public boolean isRestrictionUpdated();

	public void applyUserDefinedRestriction();

	public boolean isGuiBuilt();

	public boolean hasBeenEdited();

	public boolean isFilter();

	public void copyZalralixLink();

	public MiPaneLink getLink();
}
