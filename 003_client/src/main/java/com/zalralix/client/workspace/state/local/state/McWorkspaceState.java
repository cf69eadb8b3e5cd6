/*
 * Holds the client-side state of one workspace and sits between the workspace model and the GUI
 * layer. The model handles requests, waiting, layouts and metadata, and the GUI callback handles
 * dialogs, progress, focus and closing. Across those calls it tracks which pane is dirty and which
 * workspace part is the focus candidate. It drives keyboard navigation across branches, sheaves
 * and clumps, spreads waiting state over panes and clumps, and publishes selection and help
 * context. Call the constructor, then initialize to build the root, then registerCallBack for the
 * GUI. Until that last call, most GUI forwards do nothing, while a few assert.
 */
package com.zalralix.client.workspace.state.local.state;

import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.links.McPaneLink;
import com.zalralix.api.links.McWorkspaceLink;
import com.zalralix.api.links.MiClientLink;
import com.zalralix.api.links.MiPaneLink;
import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.api.workspace.MiWorkspaceLayout;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.focus.McFocusReconcilerFactory;
import com.zalralix.client.common.focus.MiCommonFocusGuiCallback;
import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.client.common.help.McHelpContext;
import com.zalralix.client.common.help.McHelpContextUtil;
import com.zalralix.client.common.help.MiHelpContext;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.property.MePropertyConstants;
import com.zalralix.client.common.property.MiPropertyProvider;
import com.zalralix.client.common.property.MiPropertyTreeNode;
import com.zalralix.client.common.requestrunner.McRequestRunnerWorkspace;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.common.selection.MiPaneSelection;
import com.zalralix.client.common.undomanager.McUndoManager;
import com.zalralix.client.common.undomanager.MiUndoManager;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.pane.state.MiPaneState4Workspace;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.client.workspace.state.MiWorkspaceState4Window;
import com.zalralix.client.workspace.state.local.clumps.McWorkspaceRootState;
import com.zalralix.client.workspace.state.local.clumps.McWorkspaceSelection;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.metadata.McMetadataQualifier;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataQualifier;
import com.zalralix.ui.contexts.McContextService;
import com.zalralix.util.McFileResource;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.listener.McObserved;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.util.McUtils;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.WorkbenchAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as both the window view and the GUI view of the workspace state, since both getters
 * return this object, and also receives callbacks from the workspace model.
 */
public final class McWorkspaceState
		extends McObserved
		implements MiWorkspaceState, MiWorkspaceModel4State.MiCallback {

	private static final Logger logger = LoggerFactory.getLogger(McWorkspaceState.class);

	/**
	 * None until initializeWorkspaceRoot runs; getWorkspaceRoot asserts on it, while
	 * setWorkspaceInNonWaitingMode and a few other paths read it directly.
	 */
	private MiOpt<MiRoot> workspaceRootPtr;
	private final MiWorkspaceState4Window.MiCallBack windowCallback;
	private final MiWorkspaceModel4State workspaceModel;
	/**
	 * Filled once from the model's actions at construction; getActions hands out this same list
	 * instance.
	 */
	private final MiList<MiAction> actions = McTypeSafe.<MiAction> createArrayList();
	/**
	 * Set by registerCallBack, and a later call replaces it. Most forwarding methods skip their
	 * work while it is none, but handleCallback, both dialog methods and the first getUndoManager
	 * call assert that it is defined.
	 */
	private MiOpt<MiWorkspaceState4Gui.MiCallBack> guiCallback = McOpt.none();
	/**
	 * Defined exactly while the workspace is dirty; isDirty, the save questions and revert all
	 * read it.
	 */
	private MiOpt<MiWorkspacePane> dirtyPane = McOpt.none();
	/**
	 * Follows dirtyPane on every setWorkspaceDirty but is not cleared by setWorkspaceClean, so it
	 * remembers the most recent dirty pane after a clean.
	 */
	private MiOpt<MiWorkspacePane> lastDirtyPane = McOpt.none();
	private final MiMetadataQualifier metadataQualifier;
	/**
	 * Created on the first getUndoManager call and reused for every later call.
	 */
	private MiOpt<McUndoManager> undoManagerPtr = McOpt.none();
	private final McSelectionProviderAdapter selectionProvider = new McSelectionProviderAdapter();
	/**
	 * Workspace part that holds or should receive focus. While none, initializeFocusCandidate
	 * fills it with the first visible branch of the base clump.
	 */
	private MiOpt<MiFocusableWorkspacePart> focusCandidate = McOpt.none();
	/**
	 * Filled by saveFocusedPane, which navigateUp also calls. Read by
	 * requestFocusToPaneBeforeWizard and endNavigationMode to return focus; nothing in this class
	 * clears it.
	 */
	private MiOpt<MiWorkspacePane> savedFocusedPane = McOpt.none();
	private final McContextProvider contextProvider = new McContextProvider();
	/**
	 * Stays undefined until setIcon; getLink adds it to a link only when defined.
	 */
	private MiKey iconName = McKey.undefined();
	/**
	 * Id of the pane whose request started the current waiting state; its parent sheaves are the
	 * ones put in waiting mode.
	 */
	private MiOpt<MiIdentifier> paneCausedWaitingState = McOpt.none();

	/**
	 * Builds the metadata qualifier from the window's qualifier plus the workspace name. The root
	 * is not built here, so initialize must run before getWorkspaceRoot is called.
	 */
	public McWorkspaceState(MiWorkspaceModel4State workspaceModel, MiWorkspaceState4Window.MiCallBack windowCallback) {
		this.windowCallback = windowCallback;
		this.workspaceModel = workspaceModel;
		this.metadataQualifier = McMetadataQualifier.create(windowCallback.getMetadataQualifier(), workspaceModel.getName());
		this.workspaceRootPtr = McOpt.none();
		this.actions.addAll(workspaceModel.getActions());
	}

	@Override
	public void initialize() {
		// Registration with the model comes before the root exists. A model callback arriving in
		// that gap sees no root, and waitingStateChanged would then fail its assertion.
		workspaceModel.registerCallback(this);
		initializeWorkspaceRoot();
	}

	private void initializeWorkspaceRoot() {
		MiWorkspaceState.MiRoot workspaceRoot = new McWorkspaceRootState(workspaceModel.getWorkspaceRoot(), this);
		// The pointer is stored before the root's own initialize runs, so anything that
		// initialization calls back into getWorkspaceRoot finds it defined.
		this.workspaceRootPtr = McOpt.opt(workspaceRoot);
		workspaceRoot.initialize();
	}

	@SuppressWarnings("unused")
	private void logClump(MiClump clump, String indentation) {
		if (logger.isDebugEnabled()) {
			logger.debug("{}Clump: {}, {}.  ", indentation, clump.getName(), clump.getName());
		}
		for (MiBranch branch: clump.getBranches()) {
			logBranch(branch, indentation + "  ");
		}
	}

	private void logBranch(MiBranch branch, String indentation) {
		// Logs the branch's pane name, title and id, then recurses into every sub-clump of the
		// branch.
		MiWorkspacePane p = branch.getWorkspacePane();
		if (logger.isDebugEnabled()) {
			logger.debug("{}Branch: {}, {}, {}.", indentation, p.getName(), p.getTitle().asString(), p.getId().toString());
		}
		for (MiClump clump: branch.allSubClumps()) {
			logClump(clump, indentation + "  ");
		}
	}

	MiWorkspaceModel4State getModel() {
		return workspaceModel;
	}

	@Override
	public MiWorkspaceState4Window getWorkspaceState4Window() {
		return this;
	}

	@Override
	public MiWorkspaceState4Gui getWorkspaceState4Gui() {
		return this;
	}

	@Override
	public boolean isDirty() {
		return dirtyPane.isDefined();
	}

	@Override
	public boolean isDirtyPaneEdited() {
		if ((dirtyPane.isDefined()) && dirtyPane.get().hasBeenEdited() && dirtyPane.get().getParentBranch().isDefined() && dirtyPane.get().getParentBranch().get().isVisible()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public MiOpt<MiIdentifier> getIdForDirtyPane() {
		if (dirtyPane.isDefined()) {
			return McOpt.opt(dirtyPane.get().getId());
		}
		return McOpt.none();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(500)
				.append("Workpace State ")
				.append(super.toString());
		return sb.toString();
	}

	@SuppressWarnings("deprecation")
	@Override
	public MiWorkspaceState4Gui.MiRoot getWorkspaceRoot4Gui() {
		return getWorkspaceRoot();
	}

	@Override
	public MiText getTitle() {
		return windowCallback.getTitle();
	}

	@Override
	public MiKey getName() {
		return workspaceModel.getName();
	}

	@Override
	public MiOpt<MiDialogLayout> resolveIncludedLayout(MiLayoutName layoutName) {
		return workspaceModel.resolveIncludedLayout(layoutName);
	}

	@Override
	public ISelectionProvider getSelectionProvider() {
		return selectionProvider;
	}

	@Override
	public void setSelection(MiPaneSelection paneSelection) {
		contextProvider.setContext(paneSelection.getHelpContext());
		McWorkspaceSelection newWorkspaceSelection = new McWorkspaceSelection(this, paneSelection);
		selectionProvider.setSelection(newWorkspaceSelection);
		if (logger.isDebugEnabled()) {
			logger.debug("Workspace selection changed: {}", newWorkspaceSelection);
		}
	}

	@Override
	public void insertProperties(MiPropertyTreeNode rootNode) {
		rootNode.addProperty(MePropertyConstants.NAME.getProperty(), getName().asString());
		rootNode.addProperty(MePropertyConstants.TITLE.getProperty(), getTitle().asString());
		if (getFocusedPane().isDefined()) {
			rootNode.addProperty(MePropertyConstants.FOCUSED_PANE_ID.getProperty(), getFocusedPane().get().getId().asString());
		}
		MiKey layoutName = getName();
		MiOpt<MiWorkspaceLayout> layoutPtr = getModel().getCachedLayout(layoutName);
		MiPropertyTreeNode layoutNode;
		if (layoutPtr.isDefined()) {
			MiWorkspaceLayout layout = layoutPtr.get();
			McFileResource layoutResource = layout.get();
			layoutNode = rootNode.addResourceProperty(MePropertyConstants.LAYOUT.getProperty(), layoutResource);

		} else {
			layoutNode = rootNode.addProperty(MePropertyConstants.LAYOUT.getProperty(), "(no source)");
		}
		new McWorkspaceStatePropertyProvider(getWorkspaceRoot()).insertProperties(layoutNode);
		getModel().insertProperties(rootNode);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Collection<MiAction> getActions() {
		return actions;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		if (adapter == IWorkbenchAdapter.class) {
			return new WorkbenchAdapter() {
				@Override
				public String getLabel(Object object) {
					return getTitle().asString();
				}

				@SuppressWarnings("synthetic-access")
				@Override
				public ImageDescriptor getImageDescriptor(Object object) {
					return super.getImageDescriptor(object);
				}
			};
		}
		if (adapter == MiWorkspaceState4Gui.class) {
			return getWorkspaceState4Gui();
		}
		if (adapter == MiPropertyProvider.class) {
			return this;
		}
		return null;
	}

	@Override
	public void setWorkspaceDirty(MiWorkspacePane workspacePane) {
		if (logger.isDebugEnabled()) {
			logger.debug("Workspace '{}' - dirty pane = '{}'.", getTitle().asString(), workspacePane.getTitle().asString());
		}
		dirtyPane = McOpt.opt(workspacePane);
		lastDirtyPane = dirtyPane;
		if (guiCallback.isDefined()) {
			guiCallback.get().updateDirtyState();
		}
	}

	@Override
	public void setWorkspaceClean(boolean forceClean) {
		if (logger.isDebugEnabled()) {
			logger.debug("Workspace '{}' reset dirty pane.", getTitle().asString());
		}
		dirtyPane = McOpt.none();
		if (guiCallback.isDefined()) {
			guiCallback.get().updateDirtyState();
		}
	}

	@Override
	public void submitCurrentDirtyPane() {
		MiOpt<MiWorkspacePane> lastDirtyPanePtr = getDirtyPane();
		if (lastDirtyPanePtr.isDefined()) {
			lastDirtyPanePtr.get().submit();
		}
	}

	@Override
	public void ensureUpToDateData() {
		workspaceModel.ensureUpToDateData();
	}

	@Override
	public void registerCallBack(MiWorkspaceState4Gui.MiCallBack callBack) {
		guiCallback = McOpt.opt(callBack);
	}

	@Override
	public MiOpt<MiWorkspacePane> getDirtyPane() {
		return dirtyPane;
	}

	@Override
	public <T> MiOpt<T> handleCallback(MiCallbackMethod<T> callback) throws RemoteException, Exception {
		McAssert.assertDefined(guiCallback, "The gui callback should be defined when handling a callback.");
		return guiCallback.get().handleCallback(callback);
	}

	@Override
	public void showPaneDialog(MiWorkspacePane paneComponent, MiOpt<MiAction> okAction, MiOpt<MiAction> cancelAction, boolean closeOnOk, MiKey commandId) {
		if (guiCallback.isDefined()) {
			guiCallback.get().showPaneInDialog(paneComponent, okAction, cancelAction, closeOnOk, commandId);
		}
	}

	@Override
	public void showWizard(MiKey name, MiPaneState4Workspace.MiWizard paneStateWizard, MiWorkspaceState4Gui.MiWorkspacePane workspacePane) {
		if (guiCallback.isDefined()) {
			guiCallback.get().showWizard(name, new McWorkspaceStateWizard(paneStateWizard, workspacePane));
		}
	}

	@Override
	public MiRoot getWorkspaceRoot() {
		McAssert.assertDefined(workspaceRootPtr, "Workspace state was asked for the workspace root before it was initialized.");
		return workspaceRootPtr.get();
	}

	@Override
	public void waitForServerResponse() {
		workspaceModel.waitForServerResponse();
	}

	@Override
	public void blockRequest() {
		workspaceModel.blockRequest();
	}

	@Override
	public void releaseRequest() {
		workspaceModel.releaseRequest();
	}

	@Override
	public void submitDirtyPaneAndCloseEditor() {
		MiRequestRunner.MiBuilderWorkspace builderWorkspace = new McRequestRunnerWorkspace();
		builderWorkspace.createPostGui(new McCloseWorkspacePostRunnable(this));
		workspaceModel.handleRequestRunnerWorkspace(builderWorkspace, false);
	}

	@Override
	public MiText getSaveDataQuestion() {
		McAssert.assertDefined(dirtyPane, "The dirty pane should be defined when we try to save it.");
		return dirtyPane.get().getSaveDataQuestion();
	}

	@Override
	public MiText getDialogTitleForDirtyPane() {
		// Same precondition as getSaveDataQuestion; the title joins the workspace title with the
		// dirty pane's title.
		McAssert.assertDefined(dirtyPane, "The dirty pane should be defined when we try to save it.");
		return McClientText.workspaceAndPaneTitleCombined(getTitle(), dirtyPane.get().getTitle());
	}

	@Override
	public void cleanupWhenWorkspaceIsClosed() {
		if (isDirty()) {
			dirtyPane.get().unedit();
		}
	}

	@Override
	public void close() {
		if (guiCallback.isDefined()) {
			guiCallback.get().closeWorkspace();
		}
	}

	@Override
	public MiWorkspaceState4Window.MiCallBack getWindowCallback() {
		return windowCallback;
	}

	@Override
	public MiMetadataQualifier getMetadataQualifier() {
		return metadataQualifier;
	}

	@Override
	public MiMetadataContext getMetadataContext() {
		return workspaceModel.getMetadataContext(metadataQualifier);
	}

	@Override
	public McMessageDialog.MeOptions showYesNoCancelDialog() {
		McAssert.assertDefined(guiCallback, "The gui callback should be defined.");
		return guiCallback.get().showYesNoCancelDialog();
	}

	@Override
	public boolean showDeleteDialog(MiText text) {
		McAssert.assertDefined(guiCallback, "The gui callback should be defined.");
		return guiCallback.get().showDeleteDialog(text);
	}

	@Override
	public MiOpt<MiIdentifier> getDirtyWsPaneId() {
		if (dirtyPane.isDefined()) {
			return McOpt.opt(dirtyPane.get().getModelId());
		}
		return McOpt.none();
	}

	@Override
	public void waitingStateChanged(MiOpt<MiIdentifier> wsPaneStateId, boolean isWaiting) {
		McAssert.assertDefined(workspaceRootPtr, "The root should be defined.");
		if (isWaiting) {
			paneCausedWaitingState = wsPaneStateId;
			checkIfFocusablePaneEditable();
			updateWaitingStateOfPanes(true, false);
			updateWaitingStateInClumpAndSheafs(true);
		} else {
			updateWaitingStateOfPanes(false, false);
			updateWaitingStateInClumpAndSheafs(false);
			paneCausedWaitingState = McOpt.none();
		}
		updateWaitingStateInWsGui();
	}

	private void updateWaitingStateInWsGui() {
		if (guiCallback.isDefined()) {
			guiCallback.get().waitingStateChanged();
		}
	}

	/**
	 * Notifies every pane in the root. While waiting, it skips the model's editable pending pane
	 * unless includePendingPane is set. For example, with pending pane P,
	 * waitingStateChanged(true) leaves P usable, while disallowedOperationRequested(true) freezes
	 * P as well. When leaving waiting, no pane is skipped.
	 */
	private void updateWaitingStateOfPanes(boolean isWaiting, boolean includePendingPane) {
		MiOpt<MiIdentifier> pendingPane = workspaceModel.getEditablePendingPane();
		for (MiWorkspacePane pane: workspaceRootPtr.get().allWorkspacePanes()) {
			if (isWaiting && !pendingPane.isNone() && pendingPane.get().equalsTS(pane.getId()) && !includePendingPane) {
				continue;
			}
			pane.waitingStateChanged(isWaiting);
		}
	}

	/**
	 * Entering waiting marks only the sheaves above the causing pane plus the clumps through the
	 * root; leaving resets the whole workspace through the root in one call.
	 */
	private void updateWaitingStateInClumpAndSheafs(boolean isWaiting) {
		if (isWaiting) {
			// set southsheaf of related pane in waiting mode
			setSheavesInWaitingState(paneCausedWaitingState);
			setClumpsInWaitingState();
		} else {
			setWorkspaceInNonWaitingMode();
		}
	}

	private void setSheavesInWaitingState(MiOpt<MiIdentifier> wsPaneStateId) {
		// Nothing happens when no pane caused the waiting. Otherwise the pane is looked up by id
		// and its chain of parent branches is walked.
		if (wsPaneStateId.isDefined()) {
			MiWorkspacePane relatedWsPane = workspaceRootPtr.get().lookupWorkspacePane(wsPaneStateId.get());
			setParentSheavesInWaitingState(relatedWsPane.getParentBranch());
		}
	}

	/**
	 * Walks upward until a missing or root branch is reached, and at each level notifies every
	 * branch of that branch's parent sheaf. For example, for a pane in branch C under branch B
	 * under root R, C's sheaf is notified, then B's sheaf, and the walk stops at R.
	 */
	private void setParentSheavesInWaitingState(MiOpt<MiBranch> branch) {
		if (branch.isDefined() && !branch.get().isRoot()) {
			MiBranch parentBranch = branch.get();
			MiOpt<MiSheaf> parentSheafPtr = parentBranch.getParentSheaf();
			updateWaitingStateOfSheaf(parentSheafPtr);

			setParentSheavesInWaitingState(parentBranch.getParentBranch());
		}
	}

	private void updateWaitingStateOfSheaf(MiOpt<MiSheaf> sheaf) {
		// A branch without a parent sheaf is passed over without any notification.
		if (sheaf.isDefined()) {
			for (MiBranch branchOfSheaf: sheaf.get()) {
				branchOfSheaf.waitingStateChanged();
			}
		}
	}

	private void setClumpsInWaitingState() {
		// Reads the root without checking it, unlike the non-waiting path below;
		// waitingStateChanged has already asserted it.
		workspaceRootPtr.get().setWorkspaceInWaitingState();
	}

	private void setWorkspaceInNonWaitingMode() {
		if (workspaceRootPtr.isDefined()) {
			workspaceRootPtr.get().setWorkspaceInNonWaitingState();
		}
	}

	@Override
	public MiUndoManager getUndoManager() {
		if (undoManagerPtr.isNone()) {
			IOperationHistory operationHistory = PlatformUI.getWorkbench().getOperationSupport().getOperationHistory();
			McAssert.assertDefined(guiCallback, "The gui callback should be defined.");
			IUndoContext undoContext = guiCallback.get().getUndoContext();
			operationHistory.setLimit(undoContext, McUndoManager.LIMIT);
			undoManagerPtr = McOpt.opt(new McUndoManager(guiCallback.get().getUndoContext(), operationHistory));
		}
		return undoManagerPtr.get();
	}

	@Override
	public void handleRequestRunner(MiRequestRunner.MiBuilderWorkspace builderWorkspace) {
		workspaceModel.handleRequestRunnerWorkspace(builderWorkspace, true);
	}

	@Override
	public boolean isLastDirtyPane(MiWorkspacePane pane) {
		if (lastDirtyPane.isDefined() && lastDirtyPane.get().equals(pane)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isWaiting() {
		return workspaceModel.isWaiting();
	}

	@Override
	public boolean isRequestInProgress(boolean onlyWaitingStateRunners) {
		return workspaceModel.isRequestInProgress(onlyWaitingStateRunners);
	}

	@Override
	public void activateContext(String contextId) {
		if (guiCallback.isDefined()) {
			guiCallback.get().activateContext(contextId);
		}
	}

	@Override
	public void deactivateContext(String contextId) {
		if (guiCallback.isDefined()) {
			guiCallback.get().deactivateContext(contextId);
		}
	}

	@Override
	public void requestFocus() {
		initializeFocusCandidate();
		if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
			logger.debug(McStandardMarkers.FOCUS, "{} - Candidate: {}.", getName().asString(), getLogStringForFocusCandidate());
		}
		windowCallback.requestFocus(getFocusReconciler());
	}

	private void initializeFocusCandidate() {
		// Fills the candidate only when it is none; it stays none if the base clump has no visible
		// branch.
		if (focusCandidate.isNone()) {
			focusCandidate = findFirstVisibleBranchInWorkspace();
		}
	}

	private MiOpt<MiFocusableWorkspacePart> findFirstVisibleBranchInWorkspace() {
		// Picks the first visible branch of the base clump in list order; nested clumps are not
		// searched.
		MiList<MiBranch> branches = getWorkspaceRoot().getBaseClump().getBranches();
		for (MiBranch branch: branches) {
			if (branch.isVisible()) {
				return McOpt.opt(convertToFocusableWorkspacePart(branch));
			}
		}
		return McOpt.none();
	}

	private static MiFocusableWorkspacePart convertToFocusableWorkspacePart(MiBranch branch) {
		// Every branch is expected to adapt to a focusable part; the assertion fails otherwise.
		MiOpt<MiFocusableWorkspacePart> ptr = McTypeSafeAdapter.getAdapter(MiFocusableWorkspacePart.class, branch);
		McAssert.assertDefined(ptr, "A branch should be a focusable workspace part.");
		return ptr.get();
	}

	@Override
	public void requestFocusFor(MiFocusableWorkspacePart focusableWorkspacePart, MiFocusReconciler reqPaneFocusReconciler, boolean isNavigationRequest) {
		MiOpt<MiFocusableWorkspacePart> previousFocusCandidate = focusCandidate;
		focusCandidate = McOpt.opt(focusableWorkspacePart);

		if (!isFocusCandidateVisible() && !isNavigationRequest) {
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "Requesting part is no longer visisble. Find new candidate.");
			}
			focusCandidate = McOpt.none();
			requestFocus();
		} else {
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "{} - Candidate: {}.", getName().asString(), getLogStringForFocusCandidate());
			}
			windowCallback.requestFocus(createWorkspaceFocusReconciler(focusableWorkspacePart, reqPaneFocusReconciler, previousFocusCandidate));
		}
	}

	private boolean isFocusCandidateVisible() {
		// A candidate that is not a branch, or no candidate at all, counts as visible, so only
		// hidden branches cause the fallback.
		MiOpt<MiBranch> ptr = getFocusCandidateAsBranch();
		if (ptr.isDefined()) {
			return ptr.get().isVisible();
		}
		return true;
	}

	@Override
	public boolean isFocusChangeAllowed() {
		if (dirtyPane.isNone()) {
			return true;
		}
		if (dirtyPane.isDefined() && dirtyPane.get().isFocusChangeAllowed()) {
			return true;
		}
		return false;
	}

	@Override
	public MiOpt<MiBranch> getFocusCandidateAsBranch() {
		if (focusCandidate.isDefined()) {
			return McTypeSafeAdapter.getAdapter(MiBranch.class, focusCandidate);
		}
		return McOpt.none();
	}

	private MiFocusReconciler createWorkspaceFocusReconciler(MiFocusableWorkspacePart focusableWorkspacePart, MiFocusReconciler reqPaneFocusReconciler, MiOpt<MiFocusableWorkspacePart> previousFocusCandidate) {
		// After focus is applied, the runnable checks again whether the newly focused pane may be
		// edited during waiting.
		MiOpt<MiFocusableWorkspacePart> newFocusCandidate = findNewFocusCandidate(focusableWorkspacePart);

		@SuppressWarnings("synthetic-access")
		Runnable applyFocusRunnable = new Runnable() {
			@Override
			public void run() {
				checkIfFocusablePaneEditable();
			}
		};

		return McFocusReconcilerFactory.createOnChildRequest(focusableWorkspacePart, reqPaneFocusReconciler, previousFocusCandidate, newFocusCandidate, getGuiCallbackAsCommon(), McOpt.opt(applyFocusRunnable));
	}

	private void checkIfFocusablePaneEditable() {
		// Acts only while the model is waiting. It re-applies the waiting state when no editable
		// pending pane exists, or when a focused pane that is not the pending one lies outside a
		// detached clump. For example, with pending pane P and focus moved to Q in a normal clump,
		// every pane except P is set waiting again. With a pending pane but no focused pane,
		// nothing is re-applied.
		if (isWaiting()) {
			MiOpt<MiIdentifier> pendingPane = getEditablePendingPane();
			MiOpt<MiWorkspacePane> focusedPane = getFocusedPane();
			if ((pendingPane.isNone())
					|| (focusedPane.isDefined()
							&& (!pendingPane.get().equalsTS(focusedPane.get().getId()))
					&& !isPaneInDetachedClump(focusedPane.get()))) {
				disallowedOperationRequested(false);
			}
		}
	}

	private boolean isPaneInDetachedClump(MiWorkspacePane wsPane) {
		// True only when the pane's parent branch lies in a clump of type Detached; missing branch
		// or clump gives false.
		if (wsPane.getParentBranch().isDefined()) {
			MiOpt<MiClump> parentClump = wsPane.getParentBranch().get().getParentClump();
			if (parentClump.isDefined()) {
				if (parentClump.get().getType() == MeClumpType.Detached) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	private MiOpt<MiCommonFocusGuiCallback> getGuiCallbackAsCommon() {
		// The cast assumes the registered GUI callback also implements MiCommonFocusGuiCallback;
		// any other implementation makes this throw a ClassCastException.
		if (guiCallback.isDefined()) {
			return McOpt.opt((MiCommonFocusGuiCallback) guiCallback.get());
		}
		return McOpt.none();
	}

	private MiOpt<MiFocusableWorkspacePart> findNewFocusCandidate(MiFocusableWorkspacePart focusableWorkspacePart) {
		// The new candidate is just the requesting part itself, wrapped.
		return McOpt.opt(focusableWorkspacePart);
	}

	@Override
	public void setFocusCandidate(MiFocusableWorkspacePart focusableWorkspacePart) {
		if (focusCandidate.isNone() || !focusCandidate.get().equals(focusableWorkspacePart)) {
			if (focusCandidate.isDefined()) {
				if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					logger.debug(McStandardMarkers.FOCUS, "Remove focus from the previous candidate: {}.", getLogStringForFocusCandidate());
				}
				focusCandidate.get().getFocusReconciler().reconcileFocusRetrieve();
			}
			focusCandidate = McOpt.opt(focusableWorkspacePart);
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "Set focus candidate of workspace {} to branch {}.", getName().asString(), getLogStringForFocusCandidate());
			}
		}
	}

	private String getLogStringForFocusCandidate() {
		// Branch candidates log their name; other candidates, or none, log the option's own string
		// form.
		MiOpt<MiBranch> focusCandidateAsBranch = getFocusCandidateAsBranch();
		if (focusCandidateAsBranch.isDefined()) {
			return new StringBuilder("Branch: ").append(focusCandidateAsBranch.get().getName().asString()).toString();
		}
		return focusCandidate.toString();
	}

	@Override
	public boolean isInSubtreeOfFocusCandidate(MiWorkspacePane pane) {
		MiOpt<MiWorkspacePane> focusedPane = getFocusedPane();
		if (focusedPane.isDefined()) {
			if (focusedPane.get().equals(pane)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public MiOpt<MiWorkspacePane> getFocusedPane() {
		MiOpt<MiBranch> branchPtr = getFocusCandidateAsBranch();
		if (branchPtr.isDefined()) {
			return branchPtr.get().getFocusCandidateAsPane();
		}
		return McOpt.none();
	}

	@Override
	public MiFocusReconciler getFocusReconciler() {
		initializeFocusCandidate();
		return McFocusReconcilerFactory.createBasic(focusCandidate, getGuiCallbackAsCommon(), true);
	}

	@Override
	public void toggleFilter() {
		MiOpt<MiWorkspacePane> filterPane = findParentFilterPane(getParentBranchOfFocusedPane());
		if (filterPane.isDefined() && isAllowedToToggleFilter() && filterPane.get().isCompactable()) {
			final MiWorkspace.MeLayoutType layoutType = filterPane.get().getCompactMode();
			filterPane.get().requestCompactMode((layoutType == MiWorkspace.MeLayoutType.NORMAL) ? MiWorkspace.MeLayoutType.COMPACTED : MiWorkspace.MeLayoutType.NORMAL, true);
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "Toggle filter.");
			}
		}
	}

	private MiOpt<MiBranch> getParentBranchOfFocusedPane() {
		MiOpt<MiWorkspacePane> focusedPane = getFocusedPane();
		return (focusedPane.isDefined())
				? focusedPane.get().getParentBranch()
						: McOpt.none();
	}

	/**
	 * Checks the given branch's pane first, then walks up parent branches. The search stops with
	 * none at a root branch, a hidden branch or a missing branch.
	 */
	private static MiOpt<MiWorkspacePane> findParentFilterPane(MiOpt<MiBranch> parentBranch) {
		if (parentBranch.isDefined() && !parentBranch.get().isRoot() && parentBranch.get().isVisible()) {
			MiWorkspacePane paneOfParentBranch = parentBranch.get().getWorkspacePane();
			return (paneOfParentBranch.isFilter())
					? McOpt.opt(paneOfParentBranch)
							: findParentFilterPane(parentBranch.get().getParentBranch());
		}
		return McOpt.none();
	}

	private boolean isAllowedToToggleFilter() {
		// Toggling is refused while focus sits in a detached clump or while an error or message
		// dialog context is active.
		if (isFocusInDetachedClump() || isInDialogContext()) {
			return false;
		}
		return true;
	}

	private static boolean isInDialogContext() {
		// Either of the two dialog contexts being active counts as being in a dialog.
		McContextService contextService = McContextService.getInstance();
		return (contextService.isActive("com.zalralix.ui.contexts.InErrorDialog") || contextService.isActive("com.zalralix.ui.contexts.InMsgDialog"));
	}

	@Override
	public void toggleFilterSearchRowFocus() {
		MiOpt<MiWorkspacePane> focusedPane = getFocusedPane();
		if (focusedPane.isDefined()) {
			focusedPane.get().toggleFilterSearchRowFocus();
		}
	}

	@Override
	public void focusFilter() {
		MiOpt<MiWorkspacePane> parentFilterPane = findParentFilterPane(getParentBranchOfFocusedPane());
		if (parentFilterPane.isDefined()) {
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "Focus filter.");
			}
			parentFilterPane.get().requestFocus();
		}
	}

	@Override
	public void togglePaneControlNavigation() {
		MiOpt<MiWorkspacePane> focusedPane = getFocusedPane();
		if (focusedPane.isDefined()) {
			focusedPane.get().togglePaneControlNavigation();
		}
	}

	@Override
	public void navigatePaneControlNext() {
		MiOpt<MiWorkspacePane> focusedPane = getFocusedPane();
		if (focusedPane.isDefined()) {
			focusedPane.get().nextPaneControl();
		}
	}

	@Override
	public void navigatePaneControlPrevious() {
		MiOpt<MiWorkspacePane> focusedPane = getFocusedPane();
		if (focusedPane.isDefined()) {
			focusedPane.get().previousPaneControl();
		}
	}

	@Override
	public void finishPaneControlNavigation() {
		MiOpt<MiWorkspacePane> focusedPane = getFocusedPane();
		if (focusedPane.isDefined()) {
			focusedPane.get().finishPaneControlNavigation();
		}
	}

	@Override
	public void navigateUp() {
		MiOpt<MiBranch> focusedBranch = getFocusCandidateAsBranch();
		if (focusedBranch.isDefined()) {
			saveFocusedPane();
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "Navigate up from branch {}.", focusedBranch.get().getName().asString());
			}
			focusedBranch.get().navigateUp();
		}
	}

	@Override
	public void saveFocusedPane() {
		MiOpt<MiWorkspacePane> focusedPane = getFocusedPane();
		if (focusedPane.isDefined()) {
			savedFocusedPane = focusedPane;
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "The saved focused pane is {}.", focusedPane.get().getTitle().asString());
			}
		}
	}

	@Override
	public void requestFocusToPaneBeforeWizard() {
		if (savedFocusedPane.isDefined()) {
			savedFocusedPane.get().requestFocus();
		}
	}

	@Override
	public void navigateToRightSibling() {
		MiOpt<MiBranch> focusedBranch = getFocusCandidateAsBranch();
		if (focusedBranch.isDefined()) {
			MiOpt<MiBranch> rightBranchSibling = findRightBranchSibling(focusedBranch.get());
			if (rightBranchSibling.isDefined()) {
				if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					logger.debug(McStandardMarkers.FOCUS, "Navigate to right sibling {}.", rightBranchSibling.get().getName().asString());
				}
				rightBranchSibling.get().requestFocusToTabItem();
			}
		}
	}

	/**
	 * Uses the index among visible branches only, with no wrap-around. For example, with visible
	 * [A, B, C] and focus on C, index 2 + 1 = 3 is out of range, so nothing happens.
	 */
	private static MiOpt<MiBranch> findRightBranchSibling(MiBranch branch) {
		MiOpt<MiSheaf> parentSheaf = branch.getParentSheaf();
		if (parentSheaf.isDefined()) {
			MiList<MiBranch> visibleBranchList = createVisibleBranchList(parentSheaf.get());
			int indexInSheaf = findIndexOfBranchInList(visibleBranchList, branch);
			return getBranchInList(visibleBranchList, (indexInSheaf + 1));
		}
		return McOpt.none();
	}

	/**
	 * Keeps every branch whose appearance in this sheaf is not HIDDEN, in the sheaf's order.
	 */
	private static MiList<MiBranch> createVisibleBranchList(MiSheaf sheaf) {
		MiList<MiBranch> branchList = McTypeSafe.createArrayList();
		MiSheaf.MiAppearance.MiInspector appearanceInspector = sheaf.getAppearanceInspector();
		for (MiBranch branch: sheaf.getAll()) {
			if (appearanceInspector.getAppearance(branch) != MiBranch.MeAppearance.HIDDEN) {
				branchList.add(branch);
			}
		}
		return branchList;
	}

	/**
	 * Throws when the branch is not among the visible ones, for example if the focused branch
	 * itself is hidden.
	 */
	private static int findIndexOfBranchInList(MiList<MiBranch> branchList, MiBranch branchWithFocus) {
		int i = 0;
		for (MiBranch branch: branchList) {
			if (branch.equals(branchWithFocus)) {
				return i;
			}
			i++;
		}
		throw McError.create("Branch + " + branchWithFocus.getName() + " not found in parent sheaf.");
	}

	private static MiOpt<MiBranch> getBranchInList(MiList<MiBranch> branchList, int index) {
		// Out-of-range indices, including -1 and size, give none instead of throwing.
		return ((index >= 0) && (index < branchList.size()))
				? McOpt.opt(branchList.get(index))
						: McOpt.<MiBranch> none();
	}

	@Override
	public void navigateToLeftSibling() {
		MiOpt<MiBranch> focusedBranch = getFocusCandidateAsBranch();
		if (focusedBranch.isDefined()) {
			MiOpt<MiBranch> leftBranchSibling = findLeftBranchSibling(focusedBranch.get());
			if (leftBranchSibling.isDefined()) {
				if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					logger.debug(McStandardMarkers.FOCUS, "Navigate to left sibling {}.", leftBranchSibling.get().getName().asString());
				}
				leftBranchSibling.get().requestFocusToTabItem();
			}
		}
	}

	/**
	 * Mirror of the right-hand search: with visible [A, B, C] and focus on A, index 0 - 1 = -1
	 * gives none.
	 */
	private static MiOpt<MiBranch> findLeftBranchSibling(MiBranch branch) {
		MiOpt<MiSheaf> parentSheaf = branch.getParentSheaf();
		if (parentSheaf.isDefined()) {
			MiList<MiBranch> visibleBranchList = createVisibleBranchList(parentSheaf.get());
			int indexInSheaf = findIndexOfBranchInList(visibleBranchList, branch);
			return getBranchInList(visibleBranchList, (indexInSheaf - 1));
		}
		return McOpt.none();
	}

	@Override
	public void navigateToAssistant() {
		MiOpt<MiBranch> focusedBranch = getFocusCandidateAsBranch();
		if (focusedBranch.isDefined()) {
			MiOpt<MiClump> eastClump = focusedBranch.get().getEastClump();
			if (eastClump.isDefined()) {
				normalizeClump(eastClump.get());
				if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					logger.debug(McStandardMarkers.FOCUS, "Navigate to assistant.");
				}
				requestFocusToSelectedTabItemOfClump(eastClump.get());
			}
		}
	}

	/**
	 * Only MINIMIZED is raised to NORMAL; a MAXIMIZED clump is left as it is.
	 */
	private static void normalizeClump(MiClump clump) {
		if (clump.getZoomState() == MiWorkspace.MeZoomState.MINIMIZED) {
			clump.requestZoomState(MiWorkspace.MeZoomState.NORMAL);
		}
	}

	private static void requestFocusToSelectedTabItemOfClump(MiClump clump) {
		// Focuses nothing when the default sheaf has no selected branch or that branch is hidden.
		MiOpt<MiBranch> selectedBranch = clump.getDefaultSheaf().getSelectedBranch();
		if (selectedBranch.isDefined() && selectedBranch.get().isVisible()) {
			selectedBranch.get().requestFocusToTabItem();
		}
	}

	@Override
	public void navigateDown() {
		MiOpt<MiBranch> focusedBranch = getFocusCandidateAsBranch();
		if (focusedBranch.isDefined()) {
			if (isBranchSelected(focusedBranch.get())) {
				MiOpt<MiClump> southClump = focusedBranch.get().getSouthClump();
				if (southClump.isDefined()) {
					if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
						logger.debug(McStandardMarkers.FOCUS, "Navigate down in south clump of the same branch.");
					}
					normalizeClump(southClump.get());
					requestFocusToSelectedTabItemOfClump(southClump.get());
				}
			} else {
				if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					logger.debug(McStandardMarkers.FOCUS, "Navigate down in non-selected branch -> select branch and keep focus on tab item.");
				}
				selectBranchAndKeepFocusInTabItem(focusedBranch.get());
			}
		}
	}

	private static boolean isBranchSelected(MiBranch branch) {
		// A branch without a parent clump is never treated as selected.
		MiOpt<MiClump> parentClump = branch.getParentClump();
		if (parentClump.isDefined()) {
			return parentClump.get().getDefaultSheaf().isSelectedBranch(branch);
		}
		return false;
	}

	private static void selectBranchAndKeepFocusInTabItem(MiBranch branch) {
		// The branch is marked before select, so the mark is already set when the selection is
		// handled.
		branch.markForNavigateDown();
		branch.select();
	}

	@Override
	public void navigateFromAssistantToParentClump() {
		MiOpt<MiBranch> focusedBranch = getFocusCandidateAsBranch();
		if (focusedBranch.isDefined()) {
			MiOpt<MiClump> parentClump = focusedBranch.get().getParentClump();
			if (parentClump.isDefined() && parentClump.get().getType() == MeClumpType.Assistant) {
				MiOpt<MiBranch> parentBranch = parentClump.get().getParentBranch();
				if (parentBranch.isDefined()) {
					if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
						logger.debug(McStandardMarkers.FOCUS, "Navigate from assistant to parent clump.");
					}
					parentBranch.get().requestFocusToTabItem();
				}
			}
		}
	}

	@Override
	public void selectBranch() {
		MiOpt<MiBranch> focusedBranch = getFocusCandidateAsBranch();
		if (focusedBranch.isDefined()) {
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "Branch {} is selected.", focusedBranch.get().getName().asString());
			}
			focusedBranch.get().select();
		}
	}

	@Override
	public void maximizeParentClumpOfFocusedPane() {
		MiOpt<MiBranch> focusedBranch = getFocusCandidateAsBranch();
		if (focusedBranch.isDefined() && !isPaneCompacted(focusedBranch.get())) {
			MiOpt<MiClump> parentClump = focusedBranch.get().getParentClump();
			if (parentClump.isDefined() && parentClump.get().isMaximizable()) {
				if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					logger.debug(McStandardMarkers.FOCUS, "Maximize parent clump of focused pane.");
				}
				parentClump.get().requestZoomState(MiWorkspace.MeZoomState.MAXIMIZED);
			}
		}
	}

	private static boolean isPaneCompacted(MiBranch branch) {
		if (branch.getWorkspacePane().getCompactMode() == MiWorkspace.MeLayoutType.COMPACTED) {
			return true;
		}
		return false;
	}

	@Override
	public void normalizeParentClumpOfFocusedPane() {
		MiOpt<MiBranch> focusCandidateAsBranch = getFocusCandidateAsBranch();
		if (focusCandidateAsBranch.isDefined()) {
			MiOpt<MiClump> parentClump = focusCandidateAsBranch.get().getParentClump();
			if (parentClump.isDefined()) {
				MiWorkspace.MeZoomState zoomState = parentClump.get().getZoomState();
				if (zoomState == MiWorkspace.MeZoomState.MAXIMIZED) {
					if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
						logger.debug(McStandardMarkers.FOCUS, "Normalize parent clump of focused pane.");
					}
					parentClump.get().requestZoomState(MiWorkspace.MeZoomState.NORMAL);
				} else if ((zoomState == MiWorkspace.MeZoomState.NORMAL) && parentClump.get().isMinimizable()) {
					if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
						logger.debug(McStandardMarkers.FOCUS, "Minimize parent clump of focused pane.");
					}
					parentClump.get().requestZoomState(MiWorkspace.MeZoomState.MINIMIZED);
				}
			}
		}
	}

	@Override
	public void toggleAssistant() {
		MiOpt<MiBranch> focusCandidateAsBranch = getFocusCandidateAsBranch();
		if (focusCandidateAsBranch.isDefined()) {
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "Toggle assistant.");
			}
			toggleChildClump(focusCandidateAsBranch.get().getEastClump());
		}
	}

	/**
	 * MINIMIZED becomes NORMAL, NORMAL becomes MINIMIZED only if minimizable, and MAXIMIZED is
	 * left unchanged; a missing clump is ignored.
	 */
	private static void toggleChildClump(MiOpt<MiClump> childClump) {
		if (childClump.isDefined()) {
			MiWorkspace.MeZoomState zoomState = childClump.get().getZoomState();
			if (zoomState == MiWorkspace.MeZoomState.MINIMIZED) {
				childClump.get().requestZoomState(MiWorkspace.MeZoomState.NORMAL);
			} else if ((zoomState == MiWorkspace.MeZoomState.NORMAL) && (childClump.get().isMinimizable())) {
				childClump.get().requestZoomState(MiWorkspace.MeZoomState.MINIMIZED);
			}
		}
	}

	@Override
	public void toggleExpansion() {
		MiOpt<MiBranch> focusCandidateAsBranch = getFocusCandidateAsBranch();
		if (focusCandidateAsBranch.isDefined()) {
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "Toggle expansion.");
			}
			toggleChildClump(focusCandidateAsBranch.get().getSouthClump());
		}
	}

	@Override
	public void endNavigationMode() {
		if (savedFocusedPane.isDefined()) {
			MiOpt<MiBranch> parentBranch = savedFocusedPane.get().getParentBranch();
			if (parentBranch.isDefined()) {
				if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					logger.debug(McStandardMarkers.FOCUS, "End keyboard navigation.");
				}
				normalizeClumpOfStartNavigationBranch(parentBranch.get());
				parentBranch.get().resetFocusCandidate();
				parentBranch.get().requestFocus();
			}
		}
	}

	private static void normalizeClumpOfStartNavigationBranch(MiBranch parentBranch) {
		MiOpt<MiClump> parentClump = parentBranch.getParentClump();
		if (parentClump.isDefined()) {
			normalizeClump(parentClump.get());
		}
	}

	@Override
	public void nextFilterPage() {
		MiOpt<MiWorkspacePane> focusedPane = getFocusedPane();
		if (focusedPane.isDefined() && !isRequestInProgress(false)) {
			focusedPane.get().nextFilterPage();
		}
	}

	@Override
	public void previousFilterPage() {
		MiOpt<MiWorkspacePane> focusedPane = getFocusedPane();
		if (focusedPane.isDefined() && !isRequestInProgress(false)) {
			focusedPane.get().previousFilterPage();
		}
	}

	@Override
	public void selectRecordAndCompactFilter() {
		MiOpt<MiWorkspacePane> focusedPane = getFocusedPane();
		if (focusedPane.isDefined()) {
			focusedPane.get().selectRecordAndCompactFilter();
		}
	}

	@Override
	public boolean isRestrictionUpdated() {
		MiOpt<MiWorkspacePane> focusedPane = getFocusedPane();
		if (focusedPane.isDefined() && focusedPane.get().isRestrictionUpdated()) {
			return true;
		}
		return false;
	}

	@Override
	public void applyUserDefinedRestriction() {
		MiOpt<MiWorkspacePane> focusedPane = getFocusedPane();
		if (focusedPane.isDefined()) {
			focusedPane.get().applyUserDefinedRestriction();
		}
	}

	@Override
	public void requestFocusToDirtyPane() {
		if (dirtyPane.isDefined()) {
			dirtyPane.get().requestFocus();
		}
	}

	@Override
	public boolean isFocusInDetachedClump() {
		MiOpt<MiBranch> focusCandidateAsBranch = getFocusCandidateAsBranch();
		if (focusCandidateAsBranch.isDefined()) {
			MiOpt<MiClump> parentClump = focusCandidateAsBranch.get().getParentClump();
			if (parentClump.isDefined()) {
				if (parentClump.get().getType() == MeClumpType.Detached) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	@Override
	public boolean hasFocus() {
		return windowCallback.hasFocus();
	}

	@Override
	public void revertDirtyPane() {
		if (dirtyPane.isDefined()) {
			dirtyPane.get().revert();
		}
	}

	@Override
	public void notifyDirtyStateListeners() {
		if (dirtyPane.isDefined()) {
			dirtyPane.get().notifyDirtyStateListeners();
		}
	}

	@Override
	public void showProgress() {
		if (guiCallback.isDefined()) {
			guiCallback.get().showProgress();
		}
	}

	@Override
	public void addToPaneBuilderQueue(Runnable runnable) {
		if (guiCallback.isDefined()) {
			guiCallback.get().addPaneBuilderToQueue(runnable);
		}
	}

	@Override
	public void allowRedraw(boolean redraw) {
		if (guiCallback.isDefined()) {
			guiCallback.get().allowRedraw(redraw);
		}
	}

	@Override
	public IContextProvider getContextProvider() {
		return contextProvider;
	}

	@Override
	public void showErrorDialog(MiText text) {
		if (guiCallback.isDefined()) {
			guiCallback.get().showErrorDialog(text);
		}
	}

	@Override
	public void showNotificationDialog(MiText text) {
		if (guiCallback.isDefined()) {
			guiCallback.get().showNotificationDialog(text);
		}
	}

	@Override
	public boolean isAnyPaneInInitMode() {
		return workspaceModel.isAnyPaneInInitMode();
	}

	@Override
	public void removeProgress() {
		if (guiCallback.isDefined()) {
			guiCallback.get().removeProgress();
		}
	}

	@Override
	public void setIcon(MiKey filename) {
		if (guiCallback.isDefined()) {
			guiCallback.get().setIcon(filename);
		}
		iconName = filename;
	}

	@Override
	public void activateWorkspace() {
		windowCallback.activateWorkspace();
	}

	@Override
	public MiClientLink getLink(MiWorkspacePane pane) {
		return getLink(pane, false);
	}

	/**
	 * Collects pane links from the target outward, inserting each at the front so the path runs
	 * outermost first. The root pane itself is never added, and the walk also stops when a parent
	 * branch is missing. For example, for root R > A > B with target B, the path becomes [A, B].
	 */
	private MiClientLink getLink(MiWorkspacePane pane, boolean linkToTab) {
		McWorkspaceLink.Builder builder = new McWorkspaceLink.Builder(getName());

		// Loop through all the parent panes to get the
		// client link.
		MiList<MiPaneLink> panePath = McTypeSafe.createLinkedList();
		MiWorkspacePane pathSegment = pane;
		while (!pathSegment.isRoot()) {
			MiPaneLink paneLink = pathSegment.getPaneLink();
			panePath.add(0, paneLink);
			MiOpt<MiBranch> parentBranch = pathSegment.getParentBranch();
			if (!parentBranch.isDefined()) break;
			parentBranch = parentBranch.get().getParentBranch();
			if (!parentBranch.isDefined()) break;
			pathSegment = parentBranch.get().getWorkspacePane();
		}

		// Focus keys that repeat an outer pane's value are removed before the path goes into the
		// link.
		MiList<MiPaneLink> cleanPath = cleanPathRestrictions(panePath);

		// Add all the panes to the link builder
		builder.setPanePath(cleanPath)
		.setTargetPaneName(pane.getWorkspacePaneName().getGivenName())
		.setTitle(getTitle());
		// The icon appears in the link only after setIcon has been called.
		if (iconName.isDefined()) {
			builder.setIconName(iconName);
		}
		if (linkToTab) {
			builder.setTabLink();
		}

		// Return it
		return windowCallback.getLink(builder.build());

	}

	/**
	 * Each focus key is kept only on the first pane in the path that carries it with its value, and
	 * dropped from every later pane with the same value. The path runs from the outermost pane
	 * inward, so the outer pane keeps the key. For example, [A{K1=1}, B{K1=1, K2=2}] becomes
	 * [A{K1=1}, B{K2=2}]; a later pane with the same key but another value keeps it, as it names
	 * another record.
	 */
	private MiList<MiPaneLink> cleanPathRestrictions(MiList<MiPaneLink> panePath) {
		MiList<MiPaneLink> newPanePath = McTypeSafe.<MiPaneLink> createArrayList();
		// Holds the latest value seen per key across the panes walked so far.
		McDataValueMap map = new McDataValueMap();
		for (MiPaneLink paneLink: panePath) {
			MiDataValueMap oldMap = paneLink.getFocusKeyMap();
			McDataValueMap filteredMap = new McDataValueMap();
			for (Map.Entry<MiKey, McDataValue> entry: oldMap.entrySetTS()) {
				// A key is kept when it is new or its value differs from the latest one seen, and
				// the map then takes the new value. So for [A{K=1}, B{K=2}, C{K=1}] every pane
				// keeps K, because C's value differs from B's.
				if (!map.containsKeyTS(entry.getKey()) || !map.getTS(entry.getKey()).equalsTS(entry.getValue())) {
					map.put(entry.getKey(), entry.getValue());
					filteredMap.put(entry.getKey(), entry.getValue());
				}
			}
			MiPaneLink newPaneLink = replaceFocusKeyMap(paneLink, filteredMap);
			newPanePath.add(newPaneLink);

		}
		return newPanePath;

	}

	private MiPaneLink replaceFocusKeyMap(MiPaneLink paneLink, MiDataValueMap newMap) {
		// Starts from a copy of the link's fields and swaps in only the focus key map.
		McPaneLink.Builder builder = new McPaneLink.Builder(paneLink);
		return builder.clearFocusKeyMap().setFocusKeyMap(newMap).build();
	}

	@Override
	public MiOpt<MiIdentifier> getEditablePendingPane() {
		return workspaceModel.getEditablePendingPane();
	}

	@Override
	public void disallowedOperationRequested(boolean freezePendingPane) {
		if (isWaiting()) {
			updateWaitingStateOfPanes(true, freezePendingPane);
			updateWaitingStateInClumpAndSheafs(true);
		}
	}

	@Override
	public void copyZalralixTabLink(MiIdentifier branchId) {
		MiOpt<MiBranch> branch = workspaceRootPtr.get().findBranch(branchId);
		if (branch.isDefined()) {
			MiClientLink clientLink = getLink(branch.get().getWorkspacePane(), true);
			McUtils.copyToClipboard(clientLink.toString());
		}
	}

	/**
	 * Keeps the last non-null selection and notifies listeners on each change; setting null is
	 * ignored and fires no event.
	 */
	private static final class McSelectionProviderAdapter
	implements ISelectionProvider {

		private final MiList<ISelectionChangedListener> selectionChangedListeners = McTypeSafe.<ISelectionChangedListener> createArrayList();
		private ISelection selection;

		@Override
		public void addSelectionChangedListener(ISelectionChangedListener listener) {
			selectionChangedListeners.add(listener);
		}

		@Override
		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			// Removal goes through removeTS, the list's own remove method.
			selectionChangedListeners.removeTS(listener);
		}

		@Override
		public ISelection getSelection() {
			return selection;
		}

		@Override
		public void setSelection(ISelection s) {
			if (s != null) {
				selection = s;
				fireSelectionChangedEvent(selection);
			}
		}

		private void fireSelectionChangedEvent(ISelection newSelection) {
			// The help view is activated before listeners hear of the change.
			activateHelpView();
			SelectionChangedEvent event = new SelectionChangedEvent(this, newSelection);
			for (ISelectionChangedListener listener: selectionChangedListeners) {
				listener.selectionChanged(event);
			}
		}

		private void activateHelpView() {
			// Opens the help view only when it is visible and no selection listener is registered.
			if (McHelpContextUtil.isHelpViewVisible() && selectionChangedListeners.isEmpty()) {
				McHelpContextUtil.activateHelpView();
			}
		}

	}

	/**
	 * Returns the current help context for any target; it starts with an empty McHelpContext until
	 * setSelection replaces it.
	 */
	private static final class McContextProvider
	implements IContextProvider {

		private MiHelpContext helpContext = new McHelpContext();

		@Override
		public int getContextChangeMask() {
			// 1 equals IContextProvider.SELECTION, telling the help system that the context
			// changes with the selection.
			return 1;
		}

		private void setContext(MiHelpContext context) {
			this.helpContext = context;
		}

		@Override
		public IContext getContext(Object target) {
			return helpContext;
		}

		@Override
		public String getSearchExpression(Object target) {
			// No search expression is offered, so the help system gets null.
			return null;
		}
	}

}
