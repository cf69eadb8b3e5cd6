/*
 * Binds one workspace pane model to the client state layer. It owns the pane state built by a
 * shared factory, passes many queries and commands to that pane state or to the enclosing
 * workspace state, and reports changes back through an optional GUI callback.
 * initializeWorkspacePaneState must run before any method that goes through
 * getPaneState4Workspace, because only that call creates the pane state. Opening, closing, focus
 * and dirty tracking go through the parent branch when one is defined. A launch opens the branch,
 * shows a dialog or wizard depending on the launch type, and registers completion callbacks that
 * close the branch and undo the launch context.
 */
package com.zalralix.client.workspace.state.local.clumps;

import com.zalralix.api.McClientContextManager;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.environment.MiConstants;
import com.zalralix.api.links.MiClientLink;
import com.zalralix.api.links.MiPaneLink;
import com.zalralix.api.view.McLayoutView;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.api.workspace.MiWorkspacePath;
import com.zalralix.client.common.action.MeLaunchType;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.action.MiLaunchHandlerBase;
import com.zalralix.client.common.action.MiLayoutActions;
import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.client.common.handlers.McAbstractLaunchHandler;
import com.zalralix.client.common.help.McHelpContextUtil;
import com.zalralix.client.common.help.MiHelpContext;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.common.selection.MiPaneSelection;
import com.zalralix.client.common.undomanager.McOriginUndoManager;
import com.zalralix.client.common.undomanager.MiOriginUndoManager;
import com.zalralix.client.common.undomanager.command.McUndoableCommandIdentifierOrigin;
import com.zalralix.client.main.McMainFactory;
import com.zalralix.client.pane.common.MiPane4Workspace;
import com.zalralix.client.pane.state.MiPaneState4Gui;
import com.zalralix.client.pane.state.MiPaneState4Workspace;
import com.zalralix.client.pane.state.MiPaneStateFactory;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.client.workspace.common.tree.McWorkspacePane;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.client.workspace.state.local.state.MiFocusableBranchPart;
import com.zalralix.client.workspace.state.local.state.MiWorkspaceState;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.metadata.MiMetadataQualifier;
import com.zalralix.util.McKey;
import com.zalralix.util.McNamespace;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.McWrapFW;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.MiWrapFW;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.MiDeque;

import java.rmi.RemoteException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McWorkspacePaneState
		extends
		McWorkspacePane<MiWorkspaceState.MiBranch>
		implements
		MiWorkspaceState.MiWorkspacePane,
		MiPaneState4Workspace.MiCallBack,
		MiWorkspaceModel4State.MiWorkspacePane.MiCallback {

	private static final Logger logger = LoggerFactory.getLogger(McWorkspacePaneState.class);
	/**
	 * Added as the default help context in updateHelpContext, alongside the workspace and pane
	 * contexts.
	 */
	private static final String WORKSPACE_HELP_CONTEXT = "workspace";

	/**
	 * Read once when the class loads, so every instance creates its pane state through the same
	 * factory.
	 */
	private static final MiPaneStateFactory paneStateFactory = McMainFactory.getInstance().getPaneStateFactory();

	private final MiWorkspaceModel4State.MiWorkspacePane workspacePaneModel;
	/**
	 * Stays none until initializeWorkspacePaneState. Methods that tolerate an uninitialized pane
	 * test isDefined; the others fail the assertion in getPaneState4Workspace.
	 */
	private MiOpt<MiPaneState4Workspace> paneStatePtr;
	private final MiWorkspaceState workspaceState;
	/**
	 * Set by registerCallback and cleared by removeCallback. Every GUI notification in this class
	 * is silently skipped while it is none.
	 */
	private MiOpt<MiWorkspaceState4Gui.MiWorkspacePane.MiCallback> guiCallback = McOpt.<MiWorkspaceState4Gui.MiWorkspacePane.MiCallback> none();
	/**
	 * Filled lazily on the first getOriginUndoManager call and reused afterwards.
	 */
	private MiOpt<MiOriginUndoManager> originUndoManagerPtr = McOpt.<MiOriginUndoManager> none();
	/**
	 * True only while launch runs its switch while holding this object's monitor. A closer on
	 * another thread blocks on that monitor until the flag is false again. A closer called on the
	 * launching thread during the switch re-enters the monitor, sees true and skips close, so the
	 * branch just opened stays open.
	 */
	private final AtomicBoolean launching = new AtomicBoolean(false);

	public McWorkspacePaneState(final MiWorkspaceModel4State.MiWorkspacePane workspacePaneModel,
			final MiWorkspaceState workspaceState) {
		// The superclass gets its names and path from the model; the pane state is not created
		// until initializeWorkspacePaneState.
		super(workspacePaneModel.getWorkspacePaneName(), workspacePaneModel.getContainerPaneName(),
				workspacePaneModel.getWorkspacePath());
		this.workspacePaneModel = workspacePaneModel;
		this.workspaceState = workspaceState;
		this.paneStatePtr = McOpt.<MiPaneState4Workspace> none();
	}

	@Override
	public void initializeWorkspacePaneState() {
		// An empty model gets an undefined layout view instead of being asked for one.
		final MiLayoutView layoutView = (workspacePaneModel.isEmpty() ? McLayoutView.undefined() : workspacePaneModel
				.getLayoutView());
		// Passing this as the callback lets the pane state report back through the MiCallBack
		// methods of this class.
		final MiPaneState4Workspace paneState = paneStateFactory.createPaneState(workspacePaneModel.getName(),
				workspacePaneModel.getPaneModel4State(), layoutView, this);
		paneStatePtr = McOpt.opt(paneState);
		// Registration with the model happens only after paneStatePtr is set, so callbacks
		// arriving here can reach the pane state.
		workspacePaneModel.registerCallback(this);
	}

	@Override
	public MiWrapFW<MiPaneState4Gui, MiPane4Workspace.MiFrameworkData> getPaneState4Gui() {
		final MiPane4Workspace.MiFrameworkData framework = workspacePaneModel.getFrameworkData();
		final MiWrap<MiPaneState4Gui> paneState4GuiWrapped = getPaneState4Workspace().getPaneState4Gui();
		// Pairs the pane state's GUI wrapper with the framework data taken from the model.
		return new McWrapFW<MiPaneState4Gui, MiPane4Workspace.MiFrameworkData>(paneState4GuiWrapped, framework);
	}

	@Override
	public MiPaneState4Workspace getPaneState4Workspace() {
		// The assertion fails if this runs before initializeWorkspacePaneState.
		McAssert.assertDefined(paneStatePtr,
				"Workspace pane state was asked for its pane state before it was initialized.");
		return paneStatePtr.get();
	}

	@Override
	public MiText getTitle() {
		// This first candidate is always undefined, so the prioritized pick is made in effect
		// between the model title and the pane title, in that order.
		final MiText workspacePaneLayoutTitle = McText.undefined();
		final MiText paneTitle = getPaneState4Workspace().getTitle();
		final MiText workspacePaneModelTitle = workspacePaneModel.getTitle();
		return McText.getPrioritized(workspacePaneLayoutTitle, workspacePaneModelTitle, paneTitle);
	}

	@Override
	public boolean isEmpty() {
		return workspacePaneModel.isEmpty();
	}

	@Override
	public void setWorkspaceDirty() {

		final MiOpt<MiWorkspaceState.MiBranch> parentBranch = getParentBranch();
		// Nothing happens unless the pane hangs under a visible branch; a detached or hidden pane
		// never marks the workspace dirty.
		if (parentBranch.isDefined() && parentBranch.get().isVisible()) {
			workspaceState.setWorkspaceDirty(this);
			// Refreshing the revert command after the dirty state changes lets its enabled state
			// follow the new state.
			updateEnableStateOfRevertCommand();
		}
	}

	private void updateEnableStateOfRevertCommand() {
		final ICommandService commandService = PlatformUI.getWorkbench().getService(
				ICommandService.class);
		// A null filter map makes the command service refresh every UI element bound to this
		// command id.
		commandService.refreshElements("com.zalralix.client.command.revert", null);
	}

	@Override
	public void setWorkspaceClean(final boolean forceClean) {
		// isDefined must be checked first, because isThisPaneDirty calls get() without checking.
		// Only the pane currently recorded as dirty can clean the workspace.
		if (workspaceState.getDirtyPane().isDefined() && isThisPaneDirty()) {
			workspaceState.setWorkspaceClean(forceClean);
			updateEnableStateOfRevertCommand();
		}
	}

	/**
	 * Precondition: the workspace has a dirty pane defined; callers check this first.
	 */
	private boolean isThisPaneDirty() {
		return workspaceState.getDirtyPane().get().getId().equalsTS(this.getId());
	}

	@Override
	public boolean isAnyPaneInInitMode() {
		return workspaceState.isAnyPaneInInitMode();
	}

	@Override
	public MiOpt<Boolean> isManualSearch() {
		// Non-top panes always answer FALSE. A top pane uses its model setting and falls back to
		// the server environment value, which may itself be none.
		if (workspacePaneModel.isTopComponent()) {
			final MiOpt<Boolean> paneManualSearch = workspacePaneModel.isManualSearch();
			if (paneManualSearch.isDefined()) {
				return paneManualSearch;
			}
			else {
				return isManualSearchAllPanesServerParameter();
			}
		}
		else {
			return McOpt.opt(Boolean.FALSE);
		}
	}

	private MiOpt<Boolean> isManualSearchAllPanesServerParameter() {
		final MiOpt<MiClientContext> clientContext = McClientContextManager.getClientContext();

		if (clientContext.isDefined()) {
			try {
				// Walks the environment path system, search, manual-all-panes and reads the value
				// as a Boolean.
				return McOpt.opt(clientContext.get().getEnvironment()
						.getEnvironment(MiConstants.SYSTEM_PATH)
						.getEnvironment(MiConstants.SEARCH_PATH)
						.getEnvironment(MiConstants.MANUAL_ALL_PANES)
						.getValue(Boolean.class));
			}
			catch (final Exception e) {
				if (logger.isDebugEnabled()) {
					logger.debug("Unable to obtain the value for enforcing manual search environment path");
				}
			}
		}
		// Reached with no client context or after a failure; callers then get no setting instead
		// of FALSE.
		return McOpt.none();
	}

	@Override
	public MiWorkspaceModel4State.MiWorkspacePane getWorkspacePaneModel() {
		return workspacePaneModel;
	}

	@Override
	public MiLayoutActions getLayoutActions() {
		return getPaneState4Workspace().getLayoutActions();
	}

	@Override
	public void showWizard(final MiPaneState4Workspace.MiWizard paneStateWizard) {
		workspaceState.showWizard(getName(), paneStateWizard, this);
	}

	@Override
	public boolean isOtherPaneDirty() {
		final MiOpt<MiWorkspaceState.MiWorkspacePane> lastDirtyPane = workspaceState.getDirtyPane();

		// True only when a pane other than this one holds the dirty state. No dirty pane, or this
		// pane being dirty, gives false.
		if (lastDirtyPane.isDefined() && !lastDirtyPane.get().getId().equalsTS(this.getId())) {
			return true;
		}
		return false;
	}

	@Override
	public MiOriginUndoManager getOriginUndoManager() {

		if (originUndoManagerPtr.isNone()) {
			// The origin is derived from this pane's id and wrapped around the workspace-wide undo
			// manager, so every pane gets its own origin manager over the same shared manager.
			final McUndoableCommandIdentifierOrigin undoOrigin = new McUndoableCommandIdentifierOrigin(this.getId());
			final MiOriginUndoManager originUndoManager = new McOriginUndoManager(this.workspaceState.getUndoManager(),
					undoOrigin);
			originUndoManagerPtr = McOpt.opt(originUndoManager);
		}
		return originUndoManagerPtr.get();
	}

	@Override
	public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) throws RemoteException, Exception {
		// Exceptions from the workspace state propagate unchanged to the caller.
		return workspaceState.handleCallback(callback);
	}

	@Override
	public MiText getWorkspaceTitle() {
		return workspaceState.getTitle();
	}

	@Override
	public MiKey getWorkspaceName() {
		return workspaceState.getName();
	}

	@Override
	public MiWorkspacePath getWorkspacePath() {
		return workspacePaneModel.getWorkspacePath();
	}

	@Override
	public void submit() {
		getPaneState4Workspace().submit();
	}

	@Override
	public MiText getSaveDataQuestion() {
		// Uses this pane's prioritized title from getTitle in the save question.
		return getPaneState4Workspace().getSaveDataQuestion(getTitle());
	}

	@Override
	public void setModalActionOperation(final MiOpt<MiRequestRunner.MiRunnable> operation) {
		// No-op before initialization, unlike the methods that assert.
		if (paneStatePtr.isDefined()) {
			paneStatePtr.get().setModalActionOperation(operation);
		}
	}

	@Override
	public void applyInitialRestriction() {
		// Silently ignored before initialization.
		if (paneStatePtr.isDefined()) {
			paneStatePtr.get().applyInitialRestriction(true);
		}
	}

	@Override
	public void launch(final MiLaunchHandlerBase launchHandler, final MeLaunchType launchType,
			final MiLayoutView viewOrWizardName) {
		// The pane state may not offer an initializer adapter. When it does, the pane is
		// initialized here only if that has not happened yet, before the handler is told the state
		// is ready.
		final MiOpt<MiPane4Workspace.MiPaneInitializer> paneInitializer = McTypeSafeAdapter.getAdapter(
				MiPane4Workspace.MiPaneInitializer.class, getPaneState4Workspace());
		if (paneInitializer.isDefined() && !paneInitializer.get().isInitialized()) {
			paneInitializer.get().initialize();
		}

		launchHandler.onStateReady();
		// The closer is registered for every launch type, so completion closes the branch unless a
		// launch is still in its switch.
		launchHandler.addOnCompleteCallback(getPaneCloserRunnable());
		// The launch context stays active from here until completion; the completion callback
		// deactivates it and then notifies dirty-state listeners.
		if (launchHandler.getContextId().isDefined()) {
			final String launchContext = launchHandler.getContextId().get();
			workspaceState.activateContext(launchContext);
			launchHandler.addOnCompleteCallback(new Runnable() {

				@Override
				public void run() {
					workspaceState.deactivateContext(launchContext);
					workspaceState.notifyDirtyStateListeners();
				}
			});

		}
		// Shares the monitor with the closer runnable, so the launching flag and close() are not
		// interleaved across threads.
		synchronized (this) {
			launching.set(true);
			switch (launchType) {
				case AS_MODAL_DIALOG:
					open();
					// History is cleared unless the launch comes from the advanced search dialog
					// context, which keeps the undo history.
					if (launchHandler.getContextId().isNone()
							|| !launchHandler.getContextId().get().equals("com.zalralix.ui.contexts.InAdvSearchDialog")) {
						getOriginUndoManager().clearHistory();
					}
					// Stays undefined except in the advanced search dialog context, where the
					// submit-search-pane command is passed on to the dialog.
					MiKey commandId = McKey.undefined();
					if (launchHandler.getContextId().isDefined()
							&& launchHandler.getContextId().get().equals("com.zalralix.ui.contexts.InAdvSearchDialog")) {
						commandId = McKey.key("com.zalralix.client.command.submitsearchpane");
					}
					// The focused pane is recorded before the dialog is shown; the wizard branch
					// does the same before showWizard.
					workspaceState.saveFocusedPane();
					showPaneDialog(McOpt.opt(McAbstractLaunchHandler.createOKAction(launchHandler)),
							McOpt.opt(McAbstractLaunchHandler.createCancelAction(launchHandler)),
							launchHandler.closeOnOk(), commandId);
					break;
				case AS_WIZARD:
					open();
					// The wizard is built from the given view or wizard name, with OK and Cancel
					// actions created from the same handler.
					final MiPaneState4Workspace.MiWizard wizard = getPaneState4Workspace().asWizard(viewOrWizardName,
							McOpt.opt(McAbstractLaunchHandler.createOKAction(launchHandler)),
							McOpt.opt(McAbstractLaunchHandler.createCancelAction(launchHandler)));
					workspaceState.saveFocusedPane();
					showWizard(wizard);
					break;
				// State-layer launches, immediate or delayed, only open the branch and show no
				// dialog.
				case AS_STATE_LAYER_ONLY_IMMEDIATE:
				case AS_STATE_LAYER_ONLY_DELAYED:
					open();
					break;
				// Other launch types change nothing here, but still get the closer and context
				// callbacks registered above and the modal operation reset below.
				default:
					break;
			}
			launching.set(false);

		}
		// Runs after every launch, outside the monitor, and resets the modal action operation to
		// none.
		setModalActionOperation(McOpt.<MiRequestRunner.MiRunnable> none());
	}

	private Runnable getPaneCloserRunnable() {
		return new Runnable() {

			@Override
			public void run() {
				// Locks the enclosing pane state, not the runnable, so it waits for any launch in
				// progress.
				synchronized (McWorkspacePaneState.this) {
					if (!launching.get()) {
						close();
					}
				}
			}
		};
	}

	/**
	 Show a dialog with the pane using the supplied actions for handling the OK and Cancel
	 **/
	private void showPaneDialog(final MiOpt<MiAction> okAction, final MiOpt<MiAction> cancelAction,
			final boolean closeOnOk, final MiKey commandId) {
		// The workspace state shows the dialog with this pane as its content.
		workspaceState.showPaneDialog(this, okAction, cancelAction, closeOnOk, commandId);

	}

	@Override
	public void waitingStateChanged(final boolean isWaiting) {
		// The GUI callback is notified before the pane state gets the new waiting flag.
		updateWaitingStateInWsPaneGui();
		getPaneState4Workspace().waitingStateChanged(isWaiting);
	}

	private void updateWaitingStateInWsPaneGui() {
		if (guiCallback.isDefined()) {
			guiCallback.get().waitingStateChanged();
		}
	}

	@Override
	public boolean isHidingAllowed() {
		return workspacePaneModel.isHidingAllowed();
	}

	@Override
	public String getLayoutTitle() {
		return workspacePaneModel.getContainerPaneName().getContainerName().getFullName(false).asString();
	}

	@Override
	public MiOpt<MiDialogLayout> resolveIncludedLayout(final MiLayoutName layoutName) {
		return workspaceState.resolveIncludedLayout(layoutName);
	}

	private void open() {
		// Does nothing when the pane has no parent branch; close() below follows the same rule.
		final MiOpt<MiWorkspaceState.MiBranch> optBranch = getParentBranch();
		if (optBranch.isDefined()) {
			optBranch.get().open();
		}
	}

	private void close() {
		final MiOpt<MiWorkspaceState.MiBranch> optBranch = getParentBranch();
		if (optBranch.isDefined()) {
			optBranch.get().close();
		}
	}

	@Override
	public void registerCallback(final MiWorkspaceState4Gui.MiWorkspacePane.MiCallback callback) {
		// Replaces any earlier callback; only one GUI callback is held at a time.
		guiCallback = McOpt.opt(callback);
	}

	@Override
	public void removeCallback() {
		guiCallback = McOpt.<MiWorkspaceState4Gui.MiWorkspacePane.MiCallback> none();
	}

	@Override
	public void invoked() {
		if (guiCallback.isDefined()) {
			guiCallback.get().invoked();

		}
	}

	@Override
	public void initialize() {
		// The model is initialized before the pane state's initializer runs.
		getWorkspacePaneModel().initialize();
		final MiOpt<MiPane4Workspace.MiPaneInitializer> initializer = McTypeSafeAdapter.getAdapter(
				MiPane4Workspace.MiPaneInitializer.class, getPaneState4Workspace());
		if (initializer.isDefined()) {
			getWorkspacePaneModel().initialize();
			initializer.get().initialize();
		}

	}

	@Override
	public boolean isInitialized() {
		// A pane state without an initializer adapter always counts as initialized.
		final MiOpt<MiPane4Workspace.MiPaneInitializer> initializer = McTypeSafeAdapter.getAdapter(
				MiPane4Workspace.MiPaneInitializer.class, getPaneState4Workspace());
		if (initializer.isDefined() && !initializer.get().isInitialized()) {
			return false;
		}
		return true;
	}

	@Override
	public void unedit() {
		getPaneState4Workspace().release();
	}

	@Override
	public boolean isSubmittable() {
		// Submittable means the pane state is dirty.
		return getPaneState4Workspace().isDirty();
	}

	@Override
	public void paneModeChanged() {
		// Fires the change to listeners through the superclass's event support.
		fireSimpleChanged(MiWorkspaceState4Gui.MiWorkspacePane.PANE_MODE_CHANGED);
	}

	@Override
	public void setSelection(final MiPaneSelection paneSelection) {
		// The help context is updated before the selection reaches the workspace state.
		updateHelpContext(paneSelection);
		workspaceState.setSelection(paneSelection);
	}

	private void updateHelpContext(final MiPaneSelection paneSelection) {
		// Skipped entirely while the help view is hidden, so the selection's help context is left
		// unchanged.
		if (McHelpContextUtil.isHelpViewVisible()) {
			final MiHelpContext helpContext = paneSelection.getHelpContext();
			helpContext.addDefaultContext(WORKSPACE_HELP_CONTEXT);
			// The workspace help key is the workspace name with the default namespace stripped, in
			// canonical form.
			helpContext.addWorkspaceHelp(McNamespace.stripDefaultNamespace(workspaceState.getName()).asCanonical());

			final MiDeque<MiKey> contextIdsToRoot = workspacePaneModel.getContextIdsToRoot();
			// With an empty deque no pane or field help is added; otherwise the last context id
			// also serves as the field context.
			if (!contextIdsToRoot.isEmpty()) {
				paneSelection.addPaneContextHelp(contextIdsToRoot);
				paneSelection.addFieldContextHelp(contextIdsToRoot.getLast());
			}
		}
	}

	@Override
	public boolean isDirty() {
		return getPaneState4Workspace().isDirty();
	}

	@Override
	public boolean hasBeenEdited() {
		return getPaneState4Workspace().hasBeenEdited();
	}

	@Override
	public MiMetadataQualifier getMetadataQualifier() {
		return workspaceState.getMetadataQualifier();
	}

	@Override
	public boolean isCompactable() {
		final MiPaneState4Workspace paneState4Workspace = getPaneState4Workspace();
		// True only when both the model and the pane state allow compacting.
		if (workspacePaneModel.isCompactable() && paneState4Workspace.isCompactable()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isCompacted() {
		if (getCompactMode() == MiWorkspace.MeLayoutType.COMPACTED) {
			return true;
		}
		return false;
	}

	@Override
	public MiWorkspace.MeLayoutType getCompactMode() {
		return getPaneState4Workspace().getLayoutType();
	}

	@Override
	public MiText getCompactButtonTitle() {
		return getPaneState4Workspace().getCompactButtonTitle();
	}

	@Override
	public void requestCompactMode(final MiWorkspace.MeLayoutType compactMode, final boolean requestFocusWhenNormal) {
		// The focused pane is saved before the layout type changes, so it can be restored
		// afterwards through requestFocusToSavedFocusedPane.
		saveFocusedPaneBeforeTogglingFilter();
		getPaneState4Workspace().requestLayoutType(compactMode, requestFocusWhenNormal);
	}

	private void saveFocusedPaneBeforeTogglingFilter() {

		final MiOpt<MiWorkspaceState.MiBranch> parentBranchOfFilter = getParentBranch();

		if (parentBranchOfFilter.isDefined()) {
			final MiOpt<MiWorkspaceState.MiWorkspacePane> focusedPane = workspaceState.getFocusedPane();
			// Only a compactable focused pane is saved here;
			// savePreviouslyFocusedPaneWhenFocusInFilter saves only non-compactable ones.
			if (focusedPane.isDefined() && focusedPane.get().isCompactable()) {
				parentBranchOfFilter.get().saveFocusedPaneBeforeFilterToggle(focusedPane.get());
			}
		}

	}

	@Override
	public void notifyCompactMode() {
		final MiOpt<MiWorkspaceState.MiBranch> parentBranch = getParentBranch();
		if (parentBranch.isDefined()) {
			// The notice goes from branch to sheaf and is dropped if either is missing.
			final MiOpt<MiWorkspaceState.MiSheaf> parentSheaf = parentBranch.get().getParentSheaf();
			if (parentSheaf.isDefined()) {
				parentSheaf.get().notifyCompactModePane();
			}
		}
	}

	@Override
	public boolean isPaneCompactable() {
		return workspacePaneModel.isCompactable();
	}

	@Override
	public MiIdentifier getModelId() {
		return workspacePaneModel.getId();
	}

	@Override
	public boolean isLastDirtyPane() {
		return workspaceState.isLastDirtyPane(this);
	}

	@Override
	public boolean isWaiting() {
		return workspaceState.isWaiting();
	}

	@Override
	public int getCompactHeight() {
		McAssert.assertDefined(paneStatePtr, "The pane should be defined.");
		return paneStatePtr.get().getCompactHeight();
	}

	@Override
	public MiOpt<Integer> getCurrentRow() {
		// Gives none before initialization instead of failing.
		if (paneStatePtr.isDefined()) {
			return paneStatePtr.get().getCurrentRow();
		}
		return McOpt.<Integer> none();
	}

	@Override
	public void currentRowChanged() {
		if (guiCallback.isDefined()) {
			// A current-row change reuses the GUI callback's waitingStateChanged notification.
			guiCallback.get().waitingStateChanged();
		}
	}

	@Override
	public boolean hasNoAccess() {

		// A pane with no parent branch is treated as having access.
		if (getParentBranch().isDefined()) {
			return getParentBranch().get().hasNoAccess();
		}
		return false;
	}

	@Override
	public void requestFocus() {
		McAssert.assertDefined(paneStatePtr, "The pane should be defined when requesting focus.");
		// A compacted pane first ends pane-control navigation with false, then asks for focus
		// through the pane state's reconciler.
		if (isCompacted()) {
			paneStatePtr.get().finishPaneControlNavigation(false);
		}
		requestFocus(paneStatePtr.get().getFocusReconciler());
	}

	@Override
	public void requestFocus(final MiFocusReconciler reqPaneFocusReconciler) {
		// The previously focused pane is saved before the parent branch moves focus to this pane.
		savePreviouslyFocusedPaneWhenFocusInFilter();
		final MiOpt<MiWorkspaceState.MiBranch> parentBranch = getParentBranch();
		if (parentBranch.isDefined()) {
			parentBranch.get().requestFocusFor(this, reqPaneFocusReconciler, false);
		}
	}

	private void savePreviouslyFocusedPaneWhenFocusInFilter() {

		// Saves only when this pane is an initialized compactable pane and the currently focused
		// pane is not compactable, and only if a parent branch exists.
		if (paneStatePtr.isDefined() && paneStatePtr.get().isInitializedAndCompactable()) {
			final MiOpt<MiWorkspaceState.MiBranch> parentBranchOfFilter = getParentBranch();
			final MiOpt<MiWorkspaceState.MiWorkspacePane> focusedPane = workspaceState.getFocusedPane();
			if (parentBranchOfFilter.isDefined()
					&& focusedPane.isDefined()
					&& !focusedPane.get().isCompactable()) {
				parentBranchOfFilter.get().saveFocusedPaneBeforeFilterToggle(focusedPane.get());
			}
		}
	}

	@Override
	public boolean requestFocusToSavedFocusedPane() {
		// Returns true when a focus request was made. The saved pane is used if its own branch is
		// visible; otherwise, or with no saved pane, the branch's child pane is used; with no
		// parent branch it returns false.
		final MiOpt<MiWorkspaceState.MiBranch> parentBranch = getParentBranch();
		if (parentBranch.isDefined()) {
			final MiOpt<MiWorkspaceState.MiWorkspacePane> savedFocusedPane = parentBranch.get()
					.getFocusedPaneBeforeFilterToggle();
			if (savedFocusedPane.isDefined()) {
				final MiOpt<MiWorkspaceState.MiBranch> parentSavedPane = savedFocusedPane.get().getParentBranch();
				if (parentSavedPane.isDefined() && parentSavedPane.get().isVisible()) {
					savedFocusedPane.get().requestFocus();
					return true;
				}
				else {
					return requestFocusToChildPane();
				}
			}
			else {
				return requestFocusToChildPane();
			}
		}
		return false;
	}

	private boolean requestFocusToChildPane() {
		final MiOpt<MiWorkspaceState.MiWorkspacePane> childPane = findChildPane();
		// False when no child pane is found, including when there is no parent branch.
		if (childPane.isDefined()) {
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "Request focus to the first child pane: {}.", childPane
						.get().getName().asString());
			}
			childPane.get().requestFocus();
			return true;
		}
		return false;
	}

	private MiOpt<MiWorkspaceState.MiWorkspacePane> findChildPane() {
		final MiOpt<MiWorkspaceState.MiBranch> parentBranch = getParentBranch();
		if (parentBranch.isDefined()) {
			return parentBranch.get().findChildPane();
		}
		else {
			return McOpt.<MiWorkspaceState.MiWorkspacePane> none();
		}

	}

	@Override
	public MiFocusReconciler getFocusReconciler() {
		McAssert.assertDefined(paneStatePtr, "The pane should be defined.");
		return paneStatePtr.get().getFocusReconciler();
	}

	@Override
	public boolean hasFocus() {
		// Both tests must pass: this pane lies in the focus candidate's subtree and the workspace
		// itself has focus.
		if (workspaceState.isInSubtreeOfFocusCandidate(this)) {
			if (workspaceState.hasFocus()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isTabItem() {
		return false;
	}

	@Override
	public void requestFocusToDirtyPane() {
		workspaceState.requestFocusToDirtyPane();
	}

	@Override
	public boolean isFocusChangeAllowed() {

		// False before initialization.
		if (paneStatePtr.isDefined() && paneStatePtr.get().isFocusChangeAllowed()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isFocusChangeAllowedInWs() {
		return workspaceState.isFocusChangeAllowed();
	}

	@Override
	public boolean isVisible() {
		final MiOpt<MiWorkspaceState.MiBranch> parentBranch = getParentBranch();
		// A pane without a parent branch is never visible; otherwise its branch must be visible
		// and the workspace must have focus.
		return parentBranch.isDefined() ? parentBranch.get().isVisible() && workspaceState.hasFocus() : false;

	}

	@Override
	@SuppressWarnings("rawtypes")
	public Object getAdapter(final Class adapter) {
		// These two adapter types are answered with this object; any other type goes to the
		// Eclipse adapter manager.
		if (adapter == MiFocusableBranchPart.class || adapter == MiWorkspaceState.MiWorkspacePane.class) {
			return this;
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	public boolean isFocusInDetachedClump() {
		return workspaceState.isFocusInDetachedClump();
	}

	@Override
	public void refreshFocus() {
		// Refreshing focus asks the whole workspace state to request focus again.
		workspaceState.requestFocus();
	}

	@Override
	public void requestFocusToPaneBeforeWizard() {
		workspaceState.requestFocusToPaneBeforeWizard();
	}

	@Override
	public void revert() {
		if (paneStatePtr.isDefined()) {
			paneStatePtr.get().revert();
		}
	}

	@Override
	public void notifyDirtyStateListeners() {
		if (paneStatePtr.isDefined()) {
			paneStatePtr.get().notifyDirtyStateListeners();
		}
	}

	@Override
	public void addToPaneBuilderQueue(final Runnable runnable) {
		workspaceState.addToPaneBuilderQueue(runnable);
	}

	@Override
	public void togglePaneControlNavigation() {
		getPaneState4Workspace().togglePaneControlNavigation();
	}

	@Override
	public void nextPaneControl() {
		getPaneState4Workspace().requestFocusToNextPaneControl();
	}

	@Override
	public void previousPaneControl() {
		getPaneState4Workspace().requestFocusToPreviousPaneControl();
	}

	@Override
	public void finishPaneControlNavigation() {
		getPaneState4Workspace().finishPaneControlNavigation(true);
	}

	@Override
	public void toggleFilterSearchRowFocus() {
		getPaneState4Workspace().toggleFilterSearchRowFocus();
	}

	@Override
	public void nextFilterPage() {
		getPaneState4Workspace().nextFilterPage();
	}

	@Override
	public void previousFilterPage() {
		getPaneState4Workspace().previousFilterPage();

	}

	@Override
	public void selectRecordAndCompactFilter() {
		// Requires a current row, which also rules out an uninitialized pane because getCurrentRow
		// then returns none.
		if (getCurrentRow().isDefined()) {
			getPaneState4Workspace().selectRecordAndCompactFilter();
		}
	}

	@Override
	public boolean isRestrictionUpdated() {
		return getPaneState4Workspace().isRestrictionUpdated();
	}

	@Override
	public void applyUserDefinedRestriction() {
		getPaneState4Workspace().applyUserDefinedRestriction();
	}

	@Override
	public boolean isGuiBuilt() {
		return getPaneState4Workspace().isGuiBuilt();
	}

	@Override
	public void handleNoAccess() {
		if (guiCallback.isDefined()) {
			guiCallback.get().accessDenied();
		}
	}

	@Override
	public void setIcon(final MiKey iconResource) {
		workspaceState.setIcon(iconResource);
	}

	@Override
	public void activateWorkspace() {
		workspaceState.activateWorkspace();
	}

	@Override
	public boolean isFilter() {
		return getPaneState4Workspace().isFilter();
	}

	@Override
	public void copyZalralixLink() {
		getPaneState4Workspace().copyZalralixLink();
	}

	@Override
	public boolean isRoot() {
		return false;
	}

	@Override
	public MiClientLink getLink() {
		return workspaceState.getLink(this);
	}

	@Override
	public MiPaneLink getPaneLink() {
		return getPaneState4Workspace().getLink();
	}

	@Override
	public MiKey getWorkspacePaneGivenName() {
		return getWorkspacePaneName().getGivenName();
	}

	@Override
	public boolean isPendingPane() {

		// Compared against the model id, not this state's own id.
		if (workspaceState.getEditablePendingPane().isDefined()
				&& workspaceState.getEditablePendingPane().get().equalsTS(getModelId())) {
			return true;
		}
		return false;
	}

}
