/*
 * Connects a workspace state model to the Eclipse workbench. It registers itself as the state's
 * callback and builds a root GUI from the state's base clump. It keeps pane GUIs by identifier and
 * passes dirty, waiting and progress changes on to those panes and to the workspace part. It also
 * shows dialogs and wizards. Pane construction is deferred through a FIFO queue of builder
 * runnables, which is drained later on the SWT display thread. While the workspace is hidden, that
 * queue is emptied and the panes are suspended.
 */
package com.zalralix.client.workspace.gui.local;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.gui.McClientCallback;
import com.zalralix.client.common.gui.MiZalralixWorkbenchPart;
import com.zalralix.client.common.handlers.McWorkspaceCurrentPaneAcceptHandler;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.layer.gui.contextmenu.McGuiMenuManager;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.main.McMainFactory;
import com.zalralix.client.workspace.gui.MiWorkspaceGui4Window;
import com.zalralix.client.workspace.gui.local.animation.McAnimationManager;
import com.zalralix.client.workspace.gui.local.rcp.MiWorkbenchWorkspacePart;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.lib.themes.MiClientTheme;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.os.McOSToolbox;
import com.zalralix.os.MeOS;
import com.zalralix.resourcemanager.McGuiAllocationServiceFactory;
import com.zalralix.resourcemanager.initializers.McDialogInitializer;
import com.zalralix.ui.contexts.McContextService;
import com.zalralix.ui.resources.McResourceFactory;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.util.McOpt;
import com.zalralix.util.McWeakReference;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWeakReference;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.listener.McObserved;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.tabs.ColorFactory;

import java.rmi.RemoteException;
import java.util.LinkedList;
import java.util.Queue;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Two instances are equal when they are of the same runtime class and hold equal workspace states;
 * hashCode uses the same single field.
 */
public abstract class McGeneralWorkspaceGui extends McObserved implements MiWorkspaceGui, IAdaptable, MiWorkspaceState4Gui.MiCallBack
{
	private static final Logger logger = LoggerFactory.getLogger(McGeneralWorkspaceGui.class);
	protected final MiWorkspaceState4Gui workspaceState;
	private MiWeakReference<MiWorkspaceGui4Window.MiCallback> windowCallback = McWeakReference.NULL();
	private final MiCallbackHandler workspaceGuiCallback;
	/**
	 * Deferred builders are added by addPaneBuilderToQueue, drained by processPaneBuildersQueue
	 * and dropped by suspendGui or by the drain's finally block.
	 */
	private final Queue<Runnable> paneGUIBuildersQueue = new LinkedList<Runnable>();
	protected final MiOpt<McGuiMenuManager> menuManager;
	private final McAnimationManager animationManager;
	private boolean showSingleTab = true;
	private final MiWorkspaceGuiPart workspacePart;
	/**
	 * Filled only through addPane; dirty-pane and pending-pane identifiers coming from the state
	 * are looked up here, and ids without an entry are treated as no pane.
	 */
	private final MiMap<MiIdentifier, MiWorkspacePaneGui> paneGuiMap = McTypeSafe.<MiIdentifier, MiWorkspacePaneGui> createHashMap();
	/**
	 * The pane last refreshed as dirty. When the state later names no known dirty pane, only this
	 * pane is refreshed instead of every pane; suspendGui and updateGuiOfDirtyPane reset it.
	 */
	private MiOpt<MiWorkspacePaneGui> dirtyPane = McOpt.none();
	private final MiIdentifier id;
	/**
	 * One static factory shared by every instance; it asks the McResourceManager singleton for
	 * each colour instead of creating Color objects itself.
	 */
	private static final ColorFactory tabFolderColorFactory = new ColorFactory()
	{
		@Override
		public Color createColor(RGB rgb)
		{
			return McResourceManager.getInstance().getColor(rgb);
		}
	};
	private final MiClientTheme theme;

	public McGeneralWorkspaceGui(MiWorkspaceGuiPart workspacePart, IEditorInput editorInput, MiWorkspaceState4Gui workspaceState, IShellProvider shellProvider, MiIdentifier workspaceId)
	{
		this.theme = McMainFactory.getInstance().getClientTheme();
		this.workspacePart = workspacePart;
		// The editor input is wrapped before the client callback is built below, because that
		// callback reads its title back from this wrapped input.
		this.workspacePart.setWorkspaceEditorInput(new McWorkspaceEditorInput(editorInput, this));
		this.workspaceState = workspaceState;
		// From here on the state can call back into this object through its MiCallBack methods.
		this.workspaceState.registerCallBack(this);
		this.shellProvider = McOpt.opt(shellProvider);
		this.menuManager = McOpt.<McGuiMenuManager> opt(new McGuiMenuManager());
		this.animationManager = new McAnimationManager();
		this.id = workspaceId;
		workspaceGuiCallback = new McClientCallback(workspacePart.getWorkspaceEditorInput().getTitle(), McOpt.none(), McOpt.<IShellProvider> opt(shellProvider));
	}

	public MiWorkspaceState4Gui getWorkspaceState()
	{
		return workspaceState;
	}

	@Override
	public void setCallback(MiWorkspaceGui4Window.MiCallback callback)
	{
		this.windowCallback = McWeakReference.<MiWorkspaceGui4Window.MiCallback> create(callback);
	}

	@Override
	public void removeCallback()
	{
		this.windowCallback = McWeakReference.NULL();
	}

	protected final MiOpt<MiWorkspaceGui4Window.MiCallback> getWindowCallback()
	{
		return this.windowCallback.get();
	}

	/**
	 * There are three cases. If the state names a dirty pane that is in the map, that pane is
	 * refreshed and remembered. If it names none, or an unknown id, and a pane is remembered, only
	 * that pane is refreshed and then forgotten. Otherwise every pane is refreshed. Example: pane
	 * P1 becomes dirty and is remembered; after a save the state reports none, so only P1 is
	 * refreshed and dirtyPane goes back to none.
	 */
	private void updateGuiOfDirtyPane()
	{
		final MiOpt<MiIdentifier> dirtyPaneId = this.workspaceState.getIdForDirtyPane();
		if(!dirtyPaneId.isDefined() || !this.paneGuiMap.containsKeyTS(dirtyPaneId.get())) {
			if(this.dirtyPane.isDefined()) {
				this.dirtyPane.get().updateDirtyState();
				this.dirtyPane = McOpt.none();
			} else {
				for(final MiWorkspacePaneGui pane : this.paneGuiMap.valuesTS()) {
					pane.updateDirtyState();
				}
			}
		} else {
			this.paneGuiMap.getTS(dirtyPaneId.get()).updateDirtyState();
			this.dirtyPane = McOpt.<MiWorkspacePaneGui> opt(this.paneGuiMap.getTS(dirtyPaneId.get()));
		}
	}

	/**
	 * The dialog comes from the allocation service through McPaneDialogInitializer, so its parent
	 * shell is the root composite's shell. A root GUI must therefore exist.
	 */
	@Override
	public void showPaneInDialog(MiWorkspaceState4Gui.MiWorkspacePane paneComponent, MiOpt<MiAction> okAction, MiOpt<MiAction> cancelAction, boolean closeOnOk, MiKey commandId)
	{
		final McPaneDialogInitializer initializer = new McPaneDialogInitializer(paneComponent, okAction, cancelAction, closeOnOk, menuManager);
		final McGeneralGuiDialog dialog = McGuiAllocationServiceFactory.getAllocationService().allocate(initializer);

		final IHandlerService srv = PlatformUI.getWorkbench().getAdapter(IHandlerService.class);

		HandlerActivationListener handlerActivationListener = new HandlerActivationListener(srv, dialog, commandId, okAction, paneComponent);

		// The listener is added before open so the first activation of the shell binds the command
		// handler: the shell is created first.
		dialog.create();
		dialog.getShell().addShellListener(handlerActivationListener);

		dialog.open();
		// Any activation still recorded once open has returned is released here; the listener
		// holds only the latest one.
		if(handlerActivationListener.getCurrentHandler().isDefined()) {
			final IHandlerService currentHandlerService = handlerActivationListener.getCurrentHandler().get().getHandlerService();
			currentHandlerService.deactivateHandler(handlerActivationListener.getCurrentHandler().get());
		}
	}

	/**
	 * Keeps the dialog's command handler bound only while the dialog shell is active. Each
	 * activation binds a fresh McWorkspaceCurrentPaneAcceptHandler, and each deactivation or close
	 * releases it through the activation's own handler service, not through srv.
	 */
	private static final class HandlerActivationListener extends ShellAdapter
	{
		private final IHandlerService srv;
		private final McGeneralGuiDialog dialog;
		private final MiKey commandId;
		private final MiOpt<MiAction> okAction;
		private final MiWorkspaceState4Gui.MiWorkspacePane paneComponent;
		private MiOpt<IHandlerActivation> currentHandler = McOpt.none();

		private HandlerActivationListener(IHandlerService srv, McGeneralGuiDialog dialog, MiKey commandId, MiOpt<MiAction> okAction, MiWorkspaceState4Gui.MiWorkspacePane paneComponent)
		{
			this.srv = srv;
			this.dialog = dialog;
			this.commandId = commandId;
			this.okAction = okAction;
			this.paneComponent = paneComponent;
		}

		@Override
		public void shellActivated(ShellEvent e)
		{
			// With an undefined command key, nothing is bound, currentHandler stays none, and the
			// other callbacks do nothing.
			if(commandId.isDefined()) {
				// Each activation overwrites currentHandler, so only the most recent activation is
				// tracked for later deactivation.
				currentHandler = McOpt.<IHandlerActivation> opt(srv.activateHandler(commandId.asCanonical(), new McWorkspaceCurrentPaneAcceptHandler(dialog, paneComponent, okAction)));
			}
		}

		@Override
		public void shellDeactivated(ShellEvent e)
		{
			if(currentHandler.isDefined()) {
				final IHandlerService currentHandlerService = currentHandler.get().getHandlerService();
				currentHandlerService.deactivateHandler(currentHandler.get());
			}
		}

		@Override
		public void shellClosed(ShellEvent e)
		{
			if(currentHandler.isDefined()) {
				final IHandlerService currentHandlerService = currentHandler.get().getHandlerService();
				currentHandlerService.deactivateHandler(currentHandler.get());
			}
		}

		public MiOpt<IHandlerActivation> getCurrentHandler()
		{
			return currentHandler;
		}
	}

	@Override
	public void showWizard(MiKey name, MiWorkspaceState4Gui.MiWizard wizardState)
	{
		// The wizard dialog is parented on the root composite's shell via McWizardInitializer, so
		// this needs a root GUI built by createGui.
		final IWizard wizard = new McWorkspaceGuiWizard(wizardState);
		final McWizardInitializer initializer = new McWizardInitializer(getRootComposite(), wizard);
		final McWizardDialog wizardDialog = McGuiAllocationServiceFactory.getAllocationService().allocate(initializer);
		wizardDialog.open();
	}

	@Override
	public McMessageDialog.MeOptions showYesNoCancelDialog()
	{
		final MiText message = this.workspaceState.getSaveDataQuestion();
		final MiText title = this.workspaceState.getDialogTitleForDirtyPane();
		// Both texts come from the state, so the question and title describe whatever pane the
		// state currently treats as dirty.
		return McMessageDialog.showYesNoCancelDialog(this.shellProvider, message, title, SWT.ICON_QUESTION);
	}

	@Override
	public boolean showDeleteDialog(MiText text)
	{
		return McMessageDialog.showOkCancelDialog(this.shellProvider, text, McClientText.deleteDialogTitle(), SWT.ICON_QUESTION);
	}

	@Override
	public void showErrorDialog(final MiText message)
	{
		// The guard avoids building the message string when debug logging is off.
		if(logger.isDebugEnabled()) {
			logger.debug("Pane '{} - show error dialog with message {}.", workspaceState.getTitle(), message.asString());
		}
		final MiRequestRunner.MiRunnable dialog = new MiRequestRunner.MiRunnable()
		{
			@Override
			public void run()
			{
				final boolean closeWorkspaceAfterDialog = false;
				McMessageDialog.showOkDialog(shellProvider, message, workspaceState.getTitle(), SWT.ICON_ERROR, closeWorkspaceAfterDialog);
			}
		};
		// Going through runDialog lets callers on any thread report an error.
		runDialog(dialog);
	}

	/**
	 * Display.getCurrent() is non-null only on a thread that owns an SWT display. On such a thread
	 * the dialog runs at once and blocks the caller. On any other thread it is posted to the
	 * workbench display with asyncExec, and the caller returns without waiting.
	 */
	private void runDialog(final MiRequestRunner.MiRunnable dialog)
	{
		if(Display.getCurrent() != null) {
			dialog.run();
		} else {
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
			{
				@Override
				public void run()
				{
					dialog.run();
				}
			});
		}
	}

	@Override
	public void showNotificationDialog(MiText text)
	{
		final boolean closeWorkspaceAfterDialog = false;
		// Unlike showErrorDialog, this opens the dialog directly, so the caller must already be on
		// the SWT UI thread.
		McMessageDialog.showOkDialog(this.shellProvider, text, this.workspaceState.getTitle(), SWT.ICON_INFORMATION, closeWorkspaceAfterDialog);
	}

	@Override
	public void updateDirtyState()
	{
		// The pane tabs are refreshed before the workspace part, so both reflect the same state
		// snapshot.
		updateGuiOfDirtyPane();
		workspacePart.updateDirtyState();
	}

	@Override
	public void closeWorkspace()
	{
		final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		final IWorkbenchPage page = window.getActivePage();
		// The part is activated on the active page before closing, when the part is defined;
		// otherwise it is closed without activation.
		if(workspacePart.getWorkbenchPart().isDefined()) {
			page.activate(workspacePart.getWorkbenchPart().get());
		}
		workspacePart.closeWorkspacePart();
	}

	@Override
	public void waitingStateChanged()
	{
		// The waiting indicator is updated on every change, but progress is removed only once the
		// state is no longer waiting. Menu items are refreshed on every change.
		this.workspacePart.updateWaitingState();
		if(isInReadyState()) {
			this.workspacePart.removeProgress();
		}
		if(menuManager.isDefined()) {
			this.menuManager.get().refreshItems();
		}
	}

	private boolean isInReadyState()
	{
		return !workspaceState.isWaiting();
	}

	@Override
	public void showProgress()
	{
		// The tab folder of the editable pending pane is passed as the excluded control. It is
		// none when there is no pending pane or its id has no pane GUI in the map.
		final MiOpt<MiIdentifier> pendingPane = this.workspaceState.getEditablePendingPane();
		final MiOpt<Control> excludedControl = getPaneTabfolder(pendingPane);
		workspacePart.showProgress(excludedControl);
	}

	private MiOpt<Control> getPaneTabfolder(MiOpt<MiIdentifier> pendingPane)
	{
		if(pendingPane.isDefined() && paneGuiMap.containsKeyTS(pendingPane.get())) {
			final MiWorkspacePaneGui pane = paneGuiMap.getTS(pendingPane.get());
			return McOpt.<Control> opt(pane.getTabFolder());
		}
		return McOpt.none();
	}

	@Override
	public void removeProgress()
	{
		workspacePart.removeProgress();
	}

	@Override
	public IUndoContext getUndoContext()
	{
		// Stays null when there is no workbench part or the part has no IUndoContext adapter.
		IUndoContext undoContext = null;
		if(getWorkbenchPart().isDefined()) {
			undoContext = getWorkbenchPart().get().getAdapter(IUndoContext.class);
		}
		return undoContext;
	}

	@Override
	public boolean isDirty()
	{
		return this.workspaceState.isDirty();
	}

	@Override
	public boolean isDirtyPaneEdited()
	{
		return workspaceState.isDirtyPaneEdited();
	}

	@Override
	public MiOpt<MiIdentifier> getIdForDirtyPane()
	{
		return workspaceState.getIdForDirtyPane();
	}

	@Override
	public void submitWorkspace()
	{
		this.workspaceState.submitCurrentDirtyPane();
	}

	@Override
	public Composite getMainComposite()
	{
		// Needs workspaceRootGui, which exists only after createGui ran with a non-empty base
		// clump.
		return workspaceRootGui.getRootComposite();
	}

	@Override
	public void disposeContents()
	{
		workspacePart.getWorkspaceEditorInput().dispose();
		// The root GUI is disposed only when its composite exists and is not already disposed; the
		// editor input is disposed in every case.
		if(workspaceRootGui.getRootComposite() != null && !workspaceRootGui.getRootComposite().isDisposed()) {
			workspaceRootGui.disposeGui();
		}

	}

	@Override
	public <T> MiOpt<T> handleCallback(MiCallbackMethod<T> callback) throws RemoteException, Exception
	{
		// Delegates to the McClientCallback built in the constructor from the editor input title
		// and the shell provider.
		return workspaceGuiCallback.handleCallback(callback);
	}

	/**
	 * Assigned only in createGui and only for a non-empty base clump; it stays null otherwise,
	 * which updateVisualState and suspendGui check for.
	 */
	private MiRootGui workspaceRootGui;
	private final MiOpt<IShellProvider> shellProvider;
	/**
	 * The last value given to allowRedraw. It starts as true, so a first call of allowRedraw(true)
	 * returns at once.
	 */
	private boolean redrawAllowed = true;

	@Override
	public void createGui(Composite parent)
	{
		try {
			final MiWorkspaceState4Gui.MiRoot workspaceStateRoot = workspaceState.getWorkspaceRoot4Gui();
			final MiWorkspaceState4Gui.MiClump baseClump = workspaceStateRoot.getBaseClump();
			if(!baseClump.isEmpty()) {
				this.workspaceRootGui = new McWorkspaceRootGui(workspaceStateRoot, this);
				this.workspaceRootGui.createGui(parent);
				// The focus request is queued after any builders that creating the root GUI
				// queued. In FIFO order it therefore runs once those panes are built.
				addPaneBuilderToQueue(new Runnable()
				{
					@Override
					public void run()
					{
						if(isRequestFocusAfterBuiltNeeded()) {
							if(logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
								logger.debug(McStandardMarkers.FOCUS, "The entire workspace GUI of {} is built. Request focus.", workspaceState.getName().asString());
							}
							workspaceState.requestFocus();
						}
					}
				});
				processPaneBuildersQueue();
			}
			// The workspace part is assumed to have a workbench part; get() is called without a
			// check.
			final IWorkbenchPart part = this.getWorkspaceGuiPart().getWorkbenchPart().get();
			final IWorkbenchPage page = part.getSite().getWorkbenchWindow().getActivePage();
			// An editor that is not visible on the active page is suspended at once, which also
			// drops the builders just queued.
			if(getWorkbenchPart().get() instanceof IEditorPart && !page.isPartVisible(part)) {
				suspendGui();
			}
			final IWorkbenchPartSite site = part.getSite();
			// The context menu is registered with the site's selection provider so the workbench
			// can contribute to it.
			site.registerContextMenu(this.menuManager.get(), site.getSelectionProvider());
		} catch(final Throwable t) {
			// Cleanup disposes the root GUI when its composite is null or still alive. The
			// workspace is then closed, and the failure is rethrown wrapped in McError.
			if(workspaceRootGui != null && (workspaceRootGui.getRootComposite() == null || !workspaceRootGui.getRootComposite().isDisposed())) {
				workspaceRootGui.disposeGui();
			}
			closeWorkspace();
			throw McError.create("An error occured while creating workspace gui", t);
		}
	}

	/**
	 * Lets subclasses decide whether the state is asked for focus once the queued pane builders
	 * have run.
	 */
	abstract boolean isRequestFocusAfterBuiltNeeded();

	@Override
	public void waitForServerResponse()
	{
		this.workspaceState.waitForServerResponse();
	}

	@Override
	public void blockRequest()
	{
		this.workspaceState.blockRequest();
	}

	@Override
	public void releaseRequest()
	{
		this.workspaceState.releaseRequest();
	}

	@Override
	public void submitWorkspaceAndCloseEditor()
	{
		this.workspaceState.submitDirtyPaneAndCloseEditor();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter)
	{
		return null;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Hashes only workspaceState, with 0 for null, matching the single field compared in
		// equals.
		result = prime * result + ((workspaceState == null) ? 0 : workspaceState.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj) {
			return true;
		}
		if(obj == null) {
			return false;
		}
		// Comparing runtime classes means two different subclasses are never equal, even with the
		// same state.
		if((getClass() != obj.getClass())) {
			return false;
		}
		final McGeneralWorkspaceGui other = (McGeneralWorkspaceGui)obj;
		if(this.workspaceState == null) {
			if(other.workspaceState != null) {
				return false;
			}
		} else if(!this.workspaceState.equals(other.workspaceState)) {
			return false;
		}
		return true;
	}

	@Override
	public MiWorkspaceGuiPart getWorkspaceGuiPart()
	{
		return this.workspacePart;
	}

	@Override
	public void closeWorkspacePart()
	{
		this.workspacePart.closeWorkspacePart();
	}

	@Override
	public MiClientTheme getTheme()
	{
		return theme;
	}

	@Override
	public ColorFactory getTabFolderColorFactory()
	{
		return tabFolderColorFactory;
	}

	/**
	 * Must be called on an SWT UI thread, since Display.getCurrent() is dereferenced.
	 */
	@Override
	public void processPaneBuildersQueue()
	{
		if(!paneGUIBuildersQueue.isEmpty()) {
			showBusy(true);
		}
		// The drain runs on a later pass of the event loop. The loop re-checks the queue each
		// time, so builders added while draining run in the same pass. Example: the queue holds b1
		// and focus, and b1 adds b2; they run in the order b1, focus, b2.
		Display.getCurrent().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				try {
					while(!paneGUIBuildersQueue.isEmpty()) {
						paneGUIBuildersQueue.poll().run();
					}
				} catch(final McError e) {
					closeWorkspace();
					throw McError.create(e);
				} finally {
					paneGUIBuildersQueue.clear();
					showBusy(false);
				}
			}

		});
	}

	/**
	 * Only a false value reaches the part, and only when the state reports no request in progress.
	 * The workbench part must be a MiZalralixWorkbenchPart, or the cast fails.
	 */
	private void showBusy(boolean busy)
	{
		if(!busy && !this.workspaceState.isRequestInProgress(false)) {
			final MiOpt<? extends IWorkbenchPart> workbenchPartPtr = getWorkbenchPart();
			((MiZalralixWorkbenchPart) workbenchPartPtr.get()).showBusy(busy);
		}
	}

	@Override
	public void addPaneBuilderToQueue(Runnable runnable)
	{
		paneGUIBuildersQueue.add(runnable);
	}

	@Override
	public void addPane(MiIdentifier paneId, McWorkspacePaneGui paneGui)
	{
		paneGuiMap.put(paneId, paneGui);
	}

	@Override
	public boolean getShowSingleTab()
	{
		return showSingleTab;
	}

	protected void setShowSingleTab(boolean showSingleTab)
	{
		this.showSingleTab = showSingleTab;
	}

	@Override
	public void layout(boolean deferred)
	{
		// Needs a root GUI; layout is delegated with the deferred flag unchanged.
		this.workspaceRootGui.layout(deferred);
	}

	@Override
	public Composite getRootComposite()
	{
		return workspaceRootGui.getRootComposite();
	}

	@Override
	public Control getMaximizePlaceholder()
	{
		return workspaceRootGui.getMaximizePlaceholder();
	}

	@Override
	public void updateVisualState()
	{
		// With an empty base clump no root GUI exists.
		if(this.workspaceRootGui == null) {
			return;
		}
		this.workspaceRootGui.updateVisualState();
		// A deferred layout follows, so repeated visual updates can share one layout pass.
		this.layout(true);
	}

	@Override
	public void updateAnimationState()
	{
		// Like layout, this requires the root GUI to exist.
		this.workspaceRootGui.updateAnimationState();
	}

	@Override
	public MiOpt<McGuiMenuManager> getGuiMenuManager()
	{
		return this.menuManager;
	}

	@Override
	public McAnimationManager getAnimationManager()
	{
		return animationManager;
	}

	@Override
	public MiIdentifier getId()
	{
		return id;
	}

	@Override
	public void activateContext(String contextId)
	{
		McContextService.getInstance().activateContext(contextId);
	}

	@Override
	public void deactivateContext(String contextId)
	{
		McContextService.getInstance().deactivateContext(contextId);
	}

	@Override
	public void requestFocus()
	{
		this.workspaceState.requestFocus();
	}

	@Override
	public void applyFocus(boolean parentHasFocus)
	{
	}

	@Override
	public void retrieveFocus()
	{
	}

	@Override
	public String toString()
	{
		return workspaceState.getName().asString();
	}

	@Override
	public void visibilityChanged(boolean show)
	{
		// On show, the visual state is updated and a focus request is queued behind any builders
		// still pending. On hide, the GUI is suspended.
		if(show) {
			updateVisualState();
			addPaneBuilderToQueue(new Runnable()
			{
				@Override
				public void run()
				{
					requestFocus();
				}
			});
			processPaneBuildersQueue();
		} else {
			suspendGui();
		}
	}

	/**
	 * The panes and the root are suspended, and queued builders are dropped so none run while
	 * hidden. The dirty pane is forgotten, so the next updateGuiOfDirtyPane with no named dirty
	 * pane refreshes every pane.
	 */
	private void suspendGui()
	{
		for(final MiWorkspacePaneGui pane : paneGuiMap.valuesTS()) {
			pane.suspend();
		}
		paneGUIBuildersQueue.clear();
		if(workspaceRootGui != null) {
			workspaceRootGui.suspend();
		}
		dirtyPane = McOpt.none();
	}

	@Override
	public void allowRedraw(boolean redraw)
	{
		// Repeated calls with the same value are ignored, so layout and redraw toggling happen
		// only on a real change.
		if(redraw == redrawAllowed) {
			return;
		}
		redrawAllowed = redraw;
		final Composite root = workspaceRootGui.getRootComposite();
		// Only on Windows is the root composite touched; on other systems just the flag changes.
		// Example: allowRedraw(false) defers layout and stops painting. allowRedraw(true) then
		// re-enables layout, lays out at once, and only then turns painting back on.
		if(root != null && !root.isDisposed() && McOSToolbox.getOS() == MeOS.WINDOWS) {
			root.setLayoutDeferred(!redraw);
			if(redraw) {
				layout(false);
			}
			root.setRedraw(redraw);
		}
	}

	@Override
	public IContextProvider getContextProvider()
	{
		return workspaceState.getContextProvider();
	}

	@Override
	public void setIcon(MiKey filename)
	{
		// The icon lookup result is taken with get() without a check. The workbench part must be a
		// MiWorkbenchWorkspacePart for the cast.
		Image image = McResourceFactory.getInstance().createIcon(filename).get();
		final MiOpt<? extends IWorkbenchPart> workbenchPartPtr = getWorkbenchPart();
		((MiWorkbenchWorkspacePart) workbenchPartPtr.get()).setPartIcon(image);
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener)
	{
		// This and the three selection methods below delegate to the state's selection provider,
		// so listeners and the selection live in the state, not in this GUI.
		this.workspaceState.getSelectionProvider().addSelectionChangedListener(listener);
	}

	@Override
	public ISelection getSelection()
	{
		return this.workspaceState.getSelectionProvider().getSelection();
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener)
	{
		this.workspaceState.getSelectionProvider().removeSelectionChangedListener(listener);
	}

	@Override
	public void setSelection(ISelection selection)
	{
		this.workspaceState.getSelectionProvider().setSelection(selection);
	}

	@Override
	public boolean isRequestInProgress()
	{
		// Passes true, while showBusy asks the state with false.
		return workspaceState.isRequestInProgress(true);
	}

	/**
	 * A non-static inner class, because createRoot uses the enclosing workspace's root composite
	 * shell as the dialog parent.
	 */
	private final class McPaneDialogInitializer extends McDialogInitializer<McGeneralGuiDialog>
	{
		private final MiWorkspaceState4Gui.MiWorkspacePane paneComponent;
		private final MiOpt<MiAction> okAction;
		private final MiOpt<MiAction> cancelAction;
		private final boolean closeOnOk;
		private final MiOpt<McGuiMenuManager> menuManager;

		public McPaneDialogInitializer(MiWorkspaceState4Gui.MiWorkspacePane paneComponent, MiOpt<MiAction> okAction, MiOpt<MiAction> cancelAction, boolean closeOnOk, MiOpt<McGuiMenuManager> menuManager)
		{
			this.paneComponent = paneComponent;
			this.okAction = okAction;
			this.cancelAction = cancelAction;
			this.closeOnOk = closeOnOk;
			this.menuManager = menuManager;
		}

		@Override
		public McGeneralGuiDialog createRoot()
		{
			return new McGeneralGuiDialog(getRootComposite().getShell(), paneComponent, okAction, cancelAction, closeOnOk, menuManager);
		}

		public int getEstimatedSize()
		{
			return 3;
		}
	}

	/**
	 * Unlike the pane dialog initializer, this one takes its parent shell from the composite given
	 * to it.
	 */
	private final class McWizardInitializer extends McDialogInitializer<McWizardDialog>
	{
		private final Composite parentComposite;
		private final IWizard wizard;

		public McWizardInitializer(Composite parentComposite, IWizard wizard)
		{
			this.parentComposite = parentComposite;
			this.wizard = wizard;
		}

		@Override
		public McWizardDialog createRoot()
		{
			return new McWizardDialog(parentComposite.getShell(), wizard);
		}

		public int getEstimatedSize()
		{
			return 5;
		}
	}

}
