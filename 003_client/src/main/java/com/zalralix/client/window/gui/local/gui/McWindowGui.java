/*
 * Connects a workbench window to its window state and keeps one workspace GUI per window
 * workspace. These GUIs live in a map keyed by workspace state id, and only the base-window
 * callbacks change that map. Workspace events from the state become base-window adds, removals and
 * replacements. A part listener moves the active workspace when an editor activates, adopts a menu
 * view when one opens and passes editor visibility on. The adopted menu then receives menu
 * updates, focus and busy display. Before closing, shell bounds are saved as the state's layout,
 * and a close predicate asks before an editor with a request in progress closes.
 */
package com.zalralix.client.window.gui.local.gui;

import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.client.common.action.McAbstractAction;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.gui.McClientCallback;
import com.zalralix.client.common.gui.McTestSystemModeHandler;
import com.zalralix.client.common.gui.MiZalralixWorkbenchPart;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.window.common.McWindowLayout;
import com.zalralix.client.window.common.MiWindowLayout;
import com.zalralix.client.window.common.window.McGeneralWindow;
import com.zalralix.client.window.common.window.MiGeneralWindow;
import com.zalralix.client.window.gui.MiWindowGui4Client;
import com.zalralix.client.window.gui.local.menu.MiZalralixMenuGui;
import com.zalralix.client.window.gui.local.windowworkspace.McWindowWorkspaceGui;
import com.zalralix.client.window.gui.local.windowworkspace.MiWindowWorkspaceGui;
import com.zalralix.client.window.state.MiWindowState4Gui;
import com.zalralix.client.window.state.MiWindowState4Gui.MiWindowWorkspace;
import com.zalralix.client.workspace.gui.MiWorkspaceGui4Window;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.eclipse.McPluginId;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import java.io.IOException;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.Collection;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;

/**
 * Acts as the base window that holds the workspace GUIs, as listener of both that base window and
 * the window state, and as an adapter that exposes the state.
 */
public final class McWindowGui extends McGeneralWindow<MiWindowWorkspaceGui> implements MiGeneralWindow.MiCallback<MiWindowWorkspaceGui>, MiWindowGui, MiWindowState4Gui.MiCallback, IAdaptable {

	/**
	 * Workspaces whose plugin id equals this one are view based; creating their GUI hands focus
	 * back to the menu view.
	 */
	private static final MiPluginId VIEW_BASED_PLUGIN_ID = McPluginId.create("com.zalralix.client.workspace.viewbased");

	/**
	 * Workspace GUIs keyed by workspace state id; only windowWorkspaceAdded,
	 * windowWorkspaceRemoved and windowWorkspaceReplace modify it.
	 */
	private final MiMap<MiIdentifier, MiWindowWorkspaceGui> windowWorkspaceGuis = McTypeSafe.createHashMap();

	private final MiWindowState4Gui windowState;
	private final IWorkbenchWindow workbenchWindow;

	/**
	 * Stays empty until a part that adapts to the menu type is found. While it is empty, menu
	 * updates, focus requests and the busy fallback are skipped.
	 */
	private MiOpt<MiZalralixMenuGui> zalralixMenuGui = McOpt.<MiZalralixMenuGui> none();
	private final McClientCallback windowGuiCallback;
	MiMap<MiWindowGui4Client, IWorkbenchWindow> adapterMap;
	private final IWorkbenchWindowConfigurer windowConfigurer;
	/**
	 * Window service that holds the close predicate set in the constructor; it is cleared when the
	 * window is about to close.
	 */
	private final MiCloseEditorService closeEditorService;

	public McWindowGui(MiWindowState4Gui windowState, IWorkbenchWindowConfigurer windowConfigurer) {
		super(windowState.getTitle(), windowState.getId());
		this.adapterMap = McTypeSafe.createHashMap();
		this.windowState = windowState;
		this.workbenchWindow = windowConfigurer.getWindow();
		this.windowConfigurer = windowConfigurer;

		// Check if a view with a menu is already open
		for (IWorkbenchPage page : workbenchWindow.getPages()) {
			for (IViewReference view : page.getViewReferences()) {
				// Views already open are scanned here because the part listener registered below
				// reports only parts opened later. getPart(false) does not restore a view, so an
				// unrestored one yields no part.
				IWorkbenchPart part = view.getPart(false);
				checkForMenuView(part);
			}
		}

		// Keep track of editors being activated
		workbenchWindow.getPartService().addPartListener(new McWindowPartListener());
		// We must make sure we register ourself as the callback (listener) of the workspace so we will be notified about changes to the workspaces
		super.registerCallback(this);
		// We must make sure to add existing workspaces to window
		for (MiWindowWorkspace windowWorkspaceState : windowState.getWindowStateWorkspaces()) {
			// Each workspace already in the state gets a GUI initialized on the active page, in
			// the state's order.
			addWindowWorkspaceFromState(windowWorkspaceState);
		}

		// We must make sure we register ourself as the callback (listener) of the window state, which will notify us about changes to the window workspace states
		this.windowState.registerCallback(this);

		windowGuiCallback = new McClientCallback(McText.undefined(), McOpt.none(), getShellProvider());
		McTestSystemModeHandler.INSTANCE.addBehavior(getTestSystemModeBehavior());
		// The predicate lets the close service decide per part whether closing may proceed; see
		// McClosePredicate.
		closeEditorService = windowConfigurer.getWindow().getService(MiCloseEditorService.class);
		closeEditorService.setPredicate(new McClosePredicate());
	}

	/**
	 * Builds the test-mode action run by the shared handler. It retitles the shell, lowers its
	 * alpha slightly and shows a warning with the handler's explanation. It does nothing once the
	 * shell is disposed.
	 */
	private Runnable getTestSystemModeBehavior() {
		return new Runnable() {
			@Override
			public void run() {
				MiOpt<IShellProvider> shellProvider = getShellProvider();
				if(shellProvider.isDefined()) {
					Shell shell = shellProvider.get().getShell();
					if(!shell.isDisposed()) {
						shell.setText(McClientText.testSystemWindowTitle().asString());
						// An alpha of 250 out of a maximum of 255 leaves the shell nearly opaque.
						shell.setAlpha(250);
						McMessageDialog.showOkDialog(shellProvider, McTestSystemModeHandler.INSTANCE.getExplanation(), McClientText.testSystemWindowTitle(),
								IMessageProvider.WARNING, false);
					}
				}
			}
		};
	}

	private MiOpt<IShellProvider> getShellProvider() {
		return McOpt.opt((IShellProvider)workbenchWindow);
	}

	/**
	 * Adopts the part as this window's menu when it adapts to the menu type. The menu receives the
	 * window state and builds its structure at once. A menu part found later replaces the earlier
	 * one in the field.
	 */
	private void checkForMenuView(IWorkbenchPart part) {
		MiOpt<MiZalralixMenuGui> menuGui = McTypeSafeAdapter.getAdapter(MiZalralixMenuGui.class, part);
		if (menuGui.isDefined()) {
			menuGui.get().setWindowState(windowState);
			zalralixMenuGui = menuGui;
			zalralixMenuGui.get().updateMenuStructure();
		}
	}

	@Override
	public MiText getTitle() {
		// For example base "Zalralix", first workspace "Orders" and a dirty state give "Zalralix -
		// Orders*".
		StringBuilder windowTitle = new StringBuilder(getBaseTitle());

		// With no workspaces the title is the base title alone, plus the star when dirty.
		// Otherwise the first workspace in list order supplies the suffix.
		if (!isEmpty()) {
			// TODO: This needs to take which workspace is active into account...
			windowTitle.append(" - ");
			windowTitle.append(getWindowWorkspaces().get(0).getTitle().asString());
		}
		if (windowState.isDirty()) {
			windowTitle.append("*");
		}
		return McText.text(windowTitle.toString());
	}

	@Override
	public IWorkbenchWindow getWorkbenchWindow() {
		return workbenchWindow;
	}

	@Override
	public void windowWorkspaceAdded(MiWindowWorkspaceGui windowWorkspace) {
		// Adding a GUI whose id is already mapped overwrites the entry without disposing the
		// earlier GUI.
		windowWorkspaceGuis.put(windowWorkspace.getWorkspaceStateId(), windowWorkspace);
	}

	@Override
	public void windowWorkspaceRemoved(MiWindowWorkspaceGui windowWorkspace) {
		// The entry leaves the map before the GUI is disposed, so later lookups by this id find
		// nothing.
		windowWorkspaceGuis.removeTS(windowWorkspace.getWorkspaceStateId());
		windowWorkspace.dispose();
	}

	@Override
	public void windowWorkspaceReplace(MiWindowWorkspaceGui currentWindowWorkspace, MiWindowWorkspaceGui newWindowWorkspace) {
		windowWorkspaceGuis.removeTS(currentWindowWorkspace.getWorkspaceStateId());
		// Only the old GUI's main composite is disposed here, not the whole window workspace GUI;
		// the new GUI is then mapped under its own state id.
		currentWindowWorkspace.getWorkspaceGui().getMainComposite().dispose();

		windowWorkspaceGuis.put(newWindowWorkspace.getWorkspaceStateId(), newWindowWorkspace);
	}

	@Override
	public Collection<MiAction> getActions() {
		// The close-all action is appended to the collection the state returns, so each call adds
		// one after the state's own actions.
		Collection<MiAction> actions = windowState.getActions();
		actions.add(new McAbstractAction(new McTitleExpression(McClientText.closeAllWorkspaces().asString()), "com.zalralix.close.all") {
			@Override
			public void execute() {
				closeAllWorkspaces();
			}

			@Override
			public boolean isEnabled() {
				// Enabled only while at least one workspace GUI is mapped.
				return !windowWorkspaceGuis.isEmpty();
			};
		});
		return actions;
	}

	@Override
	public void closeAllWorkspaces() {
		// Values are copied first, so the loop runs over a snapshot even if the map changes while
		// parts close.
		Iterable<MiWindowWorkspaceGui> windows = McTypeSafe.createArrayList(windowWorkspaceGuis.valuesTS());
		for (MiWindowWorkspaceGui window : windows) {
			MiWorkspaceGui4Window workspaceGui = window.getWorkspaceGui();
			// Only workspaces shown in an editor are closed; view-based workspaces and those
			// without a part stay open.
			if (workspaceGui.getWorkbenchPart().isDefined() && workspaceGui.getWorkbenchPart().get() instanceof IEditorPart) {
				workspaceGui.closeWorkspacePart();
			}
		}
	}

	@Override
	public MiOpt<MiIdentifier> getActiveWindowWorkspaceId() {
		// The active workspace follows the active editor. No active page, no editor, an input that
		// does not adapt to a workspace GUI, or an unmapped id each give none.
		MiOpt<IEditorPart> activeEditorPartPtr = getActiveEditorPart();
		if (activeEditorPartPtr.isDefined()) {
			IEditorPart activeEditor = activeEditorPartPtr.get();
			return getWindowWorkspaceStateIdFromEditorPart(activeEditor);
		}
		return McOpt.<MiIdentifier> none();
	}

	private MiOpt<IEditorPart> getActiveEditorPart() {
		IWorkbenchPage activePage = workbenchWindow.getActivePage();
		if (activePage == null) {
			return McOpt.<IEditorPart> none();
		} else {
			return McOpt.opt(activePage.getActiveEditor());
		}
	}

	private MiOpt<MiIdentifier> getWindowWorkspaceStateIdFromEditorPart(IEditorPart activeEditor) {
		MiOpt<MiWorkspaceGui4Window> adaptedWorkspaceGuiPtr = McTypeSafeAdapter.getAdapter(MiWorkspaceGui4Window.class, activeEditor.getEditorInput());
		if (adaptedWorkspaceGuiPtr.isDefined()) {
			MiWorkspaceGui4Window adaptedWorkspaceGui = adaptedWorkspaceGuiPtr.get();
			return getWindowWorkspaceStateIdFromWorkspaceGui(adaptedWorkspaceGui);
		}
		return McOpt.<MiIdentifier> none();
	}

	private MiOpt<MiIdentifier> getWindowWorkspaceStateIdFromWorkspaceGui(MiWorkspaceGui4Window adaptedWorkspaceGui) {
		MiIdentifier workspaceId = adaptedWorkspaceGui.getId();
		// The workspace GUI's own id is used as the map key, and the mapped entry then supplies
		// the workspace state id that is returned.
		MiOpt<MiWindowWorkspaceGui> windowWorkspaceGuiPtr = windowWorkspaceGuis.getOptTS(workspaceId);
		if (windowWorkspaceGuiPtr.isDefined()) {
			MiWindowWorkspaceGui windowWorkspaceGui = windowWorkspaceGuiPtr.get();
			MiIdentifier workspaceStateId = windowWorkspaceGui.getWorkspaceStateId();
			return McOpt.opt(workspaceStateId);
		} else {
			return McOpt.<MiIdentifier> none();
		}
	}

	private void addWindowWorkspaceFromState(MiWindowWorkspace windowWorkspaceState) {
		McWindowWorkspaceGui windowWorkspaceGui = new McWindowWorkspaceGui(this, windowWorkspaceState);
		// The GUI is initialized on whichever page is active at that moment, before the base
		// window takes it in.
		windowWorkspaceGui.initialize(getWorkbenchWindow().getActivePage());
		addWindowWorkspace(windowWorkspaceGui);
	}

	private void removeWindowWorkspaceByState(MiWindowWorkspace windowWorkspaceState) {
		MiIdentifier id = windowWorkspaceState.getId();
		// Ids without a mapped GUI are ignored.
		if (windowWorkspaceGuis.containsKeyTS(id)) {
			super.removeWindowWorkspace(windowWorkspaceGuis.getTS(id));
		}
	}

	private void replaceWindowWorkspaceByState(MiWindowWorkspace activeWindowWorkspaceState, MiWindowWorkspace newWindowWorkspaceState) {
		MiWindowWorkspaceGui oldWindowWorkspaceGui = windowWorkspaceGuis.getTS(activeWindowWorkspaceState.getId());
		McWindowWorkspaceGui newWindowWorkspaceGui = new McWindowWorkspaceGui(this, newWindowWorkspaceState);
		// The new GUI is told which GUI it replaces before the base window swaps the two.
		newWindowWorkspaceGui.replaces(oldWindowWorkspaceGui);
		replaceWindowWorkspaces(oldWindowWorkspaceGui, newWindowWorkspaceGui);
	}

	private class McWindowPartListener implements IPartListener2 {

		@Override
		public void partActivated(IWorkbenchPartReference partRef) {
			// getPart(false) does not restore a part, so an unrestored one arrives as null and
			// fails the instanceof test.
			IWorkbenchPart part = partRef.getPart(false);
			if (part instanceof IEditorPart) {
				// Only editors move the active workspace; activating a view leaves it unchanged.
				windowState.changeActiveWorkspace();
			}
		}

		@Override
		public void partBroughtToTop(IWorkbenchPartReference partRef) {}

		@Override
		public void partClosed(IWorkbenchPartReference partRef) {}

		@Override
		public void partDeactivated(IWorkbenchPartReference partRef) {}

		@Override
		public void partOpened(IWorkbenchPartReference partRef) {
			IWorkbenchPart part = partRef.getPart(false);
			checkForMenuView(part);
		}

		@Override
		public void partHidden(IWorkbenchPartReference partRef) {
			firePartVisibilityChange(partRef, false);
		}

		@Override
		public void partVisible(IWorkbenchPartReference partRef) {
			firePartVisibilityChange(partRef, true);
		}

		private void firePartVisibilityChange(IWorkbenchPartReference partRef, boolean visible) {
			// Visibility reaches a workspace GUI only when the editor input adapts to one; other
			// parts are ignored.
			IWorkbenchPart part = partRef.getPart(false);
			if (part instanceof IEditorPart) {
				IEditorPart editorPart = (IEditorPart)part;
				MiOpt<MiWorkspaceGui4Window> workspaceGuiAdapter = McTypeSafeAdapter.getAdapter(MiWorkspaceGui4Window.class, editorPart.getEditorInput());
				if (workspaceGuiAdapter.isDefined()) {
					workspaceGuiAdapter.get().visibilityChanged(visible);
				}
			}
		}

		@Override
		public void partInputChanged(IWorkbenchPartReference partRef) {}

	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		// Only the window state is exposed; any other requested type yields null.
		if (adapter.equals(MiWindowState4Gui.class)) {
			return windowState;
		}
		return null;
	}

	@Override
	public void workspaceCreated(final MiWindowWorkspace windowWorkspaceState) {
		addWindowWorkspaceFromState(windowWorkspaceState);
	}

	@Override
	public void workspaceRemoved(final MiWindowWorkspace windowWorkspaceState) {
		// Removal is queued on the display thread and this call returns at once. Replacement below
		// instead waits through syncExec until the swap is done.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				removeWindowWorkspaceByState(windowWorkspaceState);
			}
		});
	}

	@Override
	public void workspaceReplace(final MiWindowWorkspace currentwindowWorkspaceState, final MiWindowWorkspace newWindowWorkspaceState) {
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				replaceWindowWorkspaceByState(currentwindowWorkspaceState, newWindowWorkspaceState);
			}
		});
	}

	@Override
	public void showErrorDialog(MiText message, MiText dialogTitle) {
		McMessageDialog.showOkDialog(getShellProvider(), message, dialogTitle, MessageDialog.ERROR, true);
	}

	@Override
	public void activeWindowWorkspaceChanged() {
		// Active-workspace changes only refresh the menu contents; updateMenuStructure below
		// rebuilds the structure and also takes focus.
		if(zalralixMenuGui.isDefined()) {
			zalralixMenuGui.get().updateMenu();
		}
	}

	@Override
	public void updateMenuStructure() {
		if(zalralixMenuGui.isDefined()) {
			zalralixMenuGui.get().updateMenuStructure();
			zalralixMenuGui.get().requestFocus();
		}
	}

	@Override
	public <T> MiOpt<T> handleCallback(MiCallbackMethod<T> callback) throws RemoteException, Exception {
		// An error callback first closes the active editor; every callback then goes to the
		// shell-bound handler.
		closeActiveWorkspaceOnCheckError(callback);
		return windowGuiCallback.handleCallback(callback);
	}

	private <T> void closeActiveWorkspaceOnCheckError(MiCallbackMethod<T> callback) {
		if(callback instanceof MiCallbackMethod.MiErrorCallback) {
			MiOpt<IEditorPart> activeEditorPart = getActiveEditorPart();
			if(activeEditorPart.isDefined()) {
				IWorkbenchPage page = activeEditorPart.get().getSite().getPage();
				// Closing with save set lets the page prompt about unsaved changes; the editor is
				// disposed only when the page reports it closed.
				boolean closeEditor = page.closeEditor(activeEditorPart.get(), true);
				if(closeEditor) {
					activeEditorPart.get().dispose();
				}
			}
		}
	}

	@Override
	public void createWorkspaceGui(MiWindowWorkspace windowWorkspaceState) {
		MiIdentifier id = windowWorkspaceState.getId();
		// Only mapped ids get their workspace GUI built and the active workspace recomputed; the
		// menu focus step below runs for any id.
		if (windowWorkspaceGuis.containsKeyTS(id)) {
			MiWindowWorkspaceGui windowWorkspaceGui = windowWorkspaceGuis.getTS(id);
			windowWorkspaceGui.createWorkspaceGui();
			windowState.changeActiveWorkspace();
		}
		forceFocusToMenuWhenViewIsCreated(windowWorkspaceState);
	}

	private void forceFocusToMenuWhenViewIsCreated(MiWindowWorkspace windowWorkspaceState) {
		if(windowWorkspaceState.getPluginId().equalsTS(VIEW_BASED_PLUGIN_ID) && zalralixMenuGui.isDefined()) {
			zalralixMenuGui.get().requestFocus();
		}
	}

	@Override
	public void windowOpened() {
		McWindowGuiContextUtil.registerActiveWindow();
	}

	@Override
	public void preWindowClose() {
		// The layout is captured while the shell still exists, and the close service is cleared
		// afterwards.
		storeWindowLayout();
		closeEditorService.clear();
	}

	private void storeWindowLayout() {
		XMLMemento memento = XMLMemento.createWriteRoot("window");
		windowConfigurer.saveState(memento);
		// Eclipse 4 saves nothing there: the layout is the shell's bounds
		Rectangle bounds = workbenchWindow.getShell().getBounds();
		// For a shell at 100,50 sized 800 by 600, the root gets x=100, y=50, width=800 and
		// height=600 alongside whatever the configurer saved.
		memento.putInteger("x", bounds.x);
		memento.putInteger("y", bounds.y);
		memento.putInteger("width", bounds.width);
		memento.putInteger("height", bounds.height);
		StringWriter writer = new StringWriter();
		try {
			memento.save(writer);
			// The serialized XML text becomes the layout kept by the window state.
			MiWindowLayout layout = McWindowLayout.create(writer.toString());
			windowState.saveLayout(layout);
		} catch (IOException e) {
			// For now we simply stop the window from storing the layout
		}
	}

	@Override
	public void setActiveWindowWorkspace(MiWindowWorkspace windowWorkspace) {
		MiOpt<MiWindowWorkspaceGui> windowWorkspaceGuiPtr = windowWorkspaceGuis.getOptTS(windowWorkspace.getId());
		if (windowWorkspaceGuiPtr.isDefined()) {
			// Activation needs both a mapped GUI and an existing part; otherwise nothing happens.
			MiOpt<? extends IWorkbenchPart> workbenchPartPtr = windowWorkspaceGuiPtr.get().getWorkspaceGui().getWorkbenchPart();
			if (workbenchPartPtr.isDefined()) {
				workbenchWindow.getActivePage().activate(workbenchPartPtr.get());
			}
		}
	}

	@Override
	public void setProgressIndicator(MiOpt<MiIdentifier> windowWorkspaceStateId, boolean busy) {
		// A mapped workspace with a part shows the busy state itself and returns. A missing id, an
		// unmapped id or a missing part falls through to the menu view.
		if (windowWorkspaceStateId.isDefined() && windowWorkspaceGuis.containsKeyTS(windowWorkspaceStateId.get())) {
			MiWindowWorkspaceGui windowWorkspaceGui = windowWorkspaceGuis.getTS(windowWorkspaceStateId.get());
			MiOpt<? extends IWorkbenchPart> workbenchPart = windowWorkspaceGui.getWorkspaceGui().getWorkbenchPart();
			if (workbenchPart.isDefined()) {
				// The part must adapt to MiZalralixWorkbenchPart; a null adapter would fail on the
				// next line.
				MiZalralixWorkbenchPart zalralixWorkbenchPart = workbenchPart.get().getAdapter(MiZalralixWorkbenchPart.class);
				zalralixWorkbenchPart.showBusy(busy);
				return;
			}
		}
		if(zalralixMenuGui.isDefined()) {
			zalralixMenuGui.get().showBusy(busy);
		}
	}

	@Override
	public String toString() {
		// Uses the base title only, without the workspace suffix or the dirty star.
		return getBaseTitle().asString();
	}

	@Override
	public void applyFocus(boolean parentHasFocus) {}

	@Override
	public void retrieveFocus() {}

	/**
	 * Allows closing any part except an editor whose input adapts to a workspace GUI with a
	 * request in progress. For that editor, the user's answer in a two-button dialog decides.
	 */
	private final class McClosePredicate implements MiCloseEditorService.MiClosePredicate {

		@Override
		public boolean isAllowedToClose(IWorkbenchPart part) {
			if (part instanceof IEditorPart) {
				IEditorPart editorPart = (IEditorPart)part;
				MiOpt<MiWorkspaceGui4Window> ptr = McTypeSafeAdapter.getAdapter(MiWorkspaceGui4Window.class, editorPart.getEditorInput());
				if (ptr.isDefined()) {
					return ptr.get().isRequestInProgress() ? showCloseWorkspaceDialog() : true;
				}
			}
			return true;
		}

		private boolean showCloseWorkspaceDialog() {
			// The dialog is shown without a parent shell provider, and its result is returned as
			// the close decision.
			return McMessageDialog.showTwoButtonDialog(McOpt.none(), McClientText.closeWorkspaceWithRequestInProgressMessage(), McClientText.closeWaitingClientTitle(),
					McClientText.closeButtonText(), McClientText.cancelButtonText(), MessageDialog.QUESTION);
		}
	}

}
