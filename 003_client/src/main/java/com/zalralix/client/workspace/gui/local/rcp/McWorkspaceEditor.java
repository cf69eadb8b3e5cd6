/*
 * Hosts a workspace GUI inside an Eclipse editor. The editor input is adapted to an
 * MiWorkspaceGui, and most editor callbacks (dirty state, focus, save prompts, selection,
 * adapters) are delegated to it. init resolves the GUI and creates undo and redo handlers over an
 * undo context keyed on this editor. createPartControl must follow init, because it builds that
 * GUI into the parent it is given. A part listener flushes the context's operation history when
 * this editor closes, and dispose closes the workspace unless the whole workbench is shutting
 * down.
 */
package com.zalralix.client.workspace.gui.local.rcp;

import com.zalralix.client.common.gui.MiZalralixWorkbenchPart;
import com.zalralix.client.common.undomanager.McRedoActionHandler;
import com.zalralix.client.common.undomanager.McUndoActionHandler;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.window.common.McBusyIconManager;
import com.zalralix.client.window.common.MiBusyIconHandler;
import com.zalralix.client.workspace.gui.local.MiWorkspaceGui;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.ui.resources.McIcon;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.presentations.IPresentablePart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McWorkspaceEditor extends EditorPart implements MiWorkbenchWorkspacePart, MiBusyIconHandler, ISaveablePart2, ISelectionProvider {

	private static final Logger logger = LoggerFactory.getLogger(McWorkspaceEditor.class);

	public static final String ID = "com.zalralix.client.workspace.editor";

	private Composite workspaceEditorParent;

	/**
	 * Is given the current title image as its non-busy image wherever this editor sets a title
	 * image, so the two stay in step.
	 */
	private final McBusyIconManager busyIconManager = new McBusyIconManager(this);

	private McUndoActionHandler undoActionHandler;
	private McRedoActionHandler redoActionHandler;
	private IPartListener partListener;

	private MiWorkspaceGui workspaceGui;

	/**
	 * Undo context identified by this editor; the undo and redo handlers, the IUndoContext adapter
	 * and the close-time history cleanup all share this one instance.
	 */
	ObjectUndoContext undoRedoContext = new ObjectUndoContext(this);

	public McWorkspaceEditor() {
	}

	/**
	 * Reports the save as cancelled on the monitor, then hands off to the workspace's own
	 * submit-and-close path instead of saving in place.
	 */
	@Override
	public void doSave(final IProgressMonitor monitor) {
		monitor.setCanceled(true);
		workspaceGui.submitWorkspaceAndCloseEditor();
	}

	@Override
	public void doSaveAs() {}

	/**
	 * Both handlers are null until init runs; the action bar contributor reads them when this
	 * editor becomes active.
	 */
	public McUndoActionHandler getUndoActionHandler() {
		return undoActionHandler;
	}

	public McRedoActionHandler getRedoActionHandler() {
		return redoActionHandler;
	}

	/**
	 * The input must be set before getWorkspaceGui is called, since that method adapts
	 * getEditorInput(). If the input cannot be adapted, McError is thrown and init fails.
	 */
	@Override
	public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);

		setPartName(input.getName());
		final Image image = McIcon.getImage(input.getImageDescriptor());
		setTitleImage(image);
		busyIconManager.setNonBusyImage(image);

		workspaceGui = getWorkspaceGui();

		// Both handlers are bound to this editor's undo context, so undo and redo act on the
		// operations recorded under it.
		undoActionHandler = new McUndoActionHandler(site, undoRedoContext);
		redoActionHandler = new McRedoActionHandler(site, undoRedoContext);

		partListener = new IPartListener() {
			@Override
			public void partActivated(IWorkbenchPart part) {}

			@Override
			public void partBroughtToTop(IWorkbenchPart part) {}

			@Override
			public void partClosed(IWorkbenchPart part) {
				// The listener is told about closes of every part on the page, so only this
				// editor's own close clears the history.
				if (McWorkspaceEditor.this == part) {
					final IOperationHistory operationHistory = PlatformUI.getWorkbench().getOperationSupport().getOperationHistory();
					// Flushes both the undo and redo operations of this context from the
					// workbench-wide history.
					operationHistory.dispose(undoRedoContext, true, true, true);
				}
			}

			@Override
			public void partDeactivated(IWorkbenchPart part) {}

			@Override
			public void partOpened(IWorkbenchPart part) {}
		};
		// Registered on this editor's own page. The listener is removed again in dispose.
		site.getPage().addPartListener(partListener);
	}

	/**
	 * Drives the dirty marker. Call updateDirtyState after the GUI's dirty state changes so the
	 * workbench asks again.
	 */
	@Override
	public boolean isDirty() {
		return workspaceGui.isDirty();
	}

	@Override
	public void showBusy(final boolean busy) {
		busyIconManager.showBusy(busy);
	}

	@Override
	public void requestFocus() {
		workspaceGui.requestFocus();
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Uses isDirtyPaneEdited rather than isDirty, so whether closing prompts can differ from what
	 * the dirty marker shows.
	 */
	@Override
	public boolean isSaveOnCloseNeeded() {
		return workspaceGui.isDirtyPaneEdited();
	}

	/**
	 * Must run after init, where workspaceGui is resolved. The title image is handed to the busy
	 * manager again here, and this editor becomes the site's selection provider, forwarding to the
	 * GUI.
	 */
	@Override
	public void createPartControl(final Composite parent) {
		workspaceEditorParent = parent;
		workspaceGui.createGui(workspaceEditorParent);
		workspaceEditorParent.layout();
		busyIconManager.setNonBusyImage(getTitleImage());
		getSite().setSelectionProvider(this);
	}

	@Override
	public void setFocus() {
		if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) { logger.debug(McStandardMarkers.FOCUS, "Editor {} got focus.", workspaceGui.getWorkspaceGuiPart().getWorkspaceEditorInput().getName()); }
		workspaceGui.requestFocus();
	}

	public Composite getParent() {
		return workspaceEditorParent;
	}

	/**
	 * When the whole workbench is closing, the part listener stays on the page and the workspace
	 * is not closed. In both cases the busy manager and the part itself are disposed.
	 */
	@Override
	public void dispose() {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		if (!workbench.isClosing()) {
			final IWorkbenchPage activePage = getSite().getPage();
			if (activePage != null) {
				activePage.removePartListener(partListener);
			}

			// Close the workspace when this editor is closed
			if (workspaceGui != null) {
				workspaceGui.closeWorkspace();
				// Clearing the field keeps a later dispose from closing the same workspace twice.
				workspaceGui = null;
			}

		}
		busyIconManager.dispose();
		super.dispose();
	}

	public void updateDirtyState() {
		firePropertyChange(ISaveablePart2.PROP_DIRTY);
	}

	public void setEditorInput(final IEditorInput editorInput) {
		setInput(editorInput);
	}

	/**
	 * Checks run in a fixed order. Suppose a MenuManager is requested while the GUI defines no
	 * menu: the request fails the IContextProvider check and reaches the else branch, where it is
	 * offered to the GUI through the type-safe adapter. Only if that yields nothing does the
	 * superclass answer.
	 */
	@Override
	public Object getAdapter(final Class adapter) {
		if (IUndoContext.class == adapter) {
			return undoRedoContext;
		} else if (IPresentablePart.class == adapter) {
			// Busy-state queries get the property key string, not an object.
			return MiWorkbenchWorkspacePart.PROPERTY_BUSY_PART;
		} else if (MiZalralixWorkbenchPart.class == adapter) {
			return this;
		} else if (MenuManager.class == adapter && workspaceGui.getGuiMenuManager().isDefined()) {
			return workspaceGui.getGuiMenuManager().get();
		} else if (adapter.equals(IContextProvider.class)) {
			return workspaceGui.getContextProvider();
		} else {
			final MiOpt obj = McTypeSafeAdapter.getAdapter(adapter, workspaceGui);
			if (obj.isDefined()) {
				return obj.get();
			}
		}
		return super.getAdapter(adapter);
	}

	@Override
	public void setPartIcon(final Image icon) {
		setTitleImage(icon);
		busyIconManager.setNonBusyImage(icon);
	}

	/**
	 * Switches to a new input after the part control exists, since it builds into
	 * workspaceEditorParent from createPartControl. It refreshes the name and title image from the
	 * input and resolves the GUI again.
	 */
	@Override
	public void setWorkspaceGui(final IEditorInput input) {
		setInput(input);
		setPartName(input.getName());
		final Image image = McIcon.getImage(input.getImageDescriptor());
		setTitleImage(image);
		busyIconManager.setNonBusyImage(image);
		workspaceGui = getWorkspaceGui();
		workspaceGui.createGui(workspaceEditorParent);
		workspaceEditorParent.layout();
	}

	/**
	 * Resolved from the current editor input on each call, so it can yield a different GUI after
	 * setInput. Throws McError naming both classes when the input has no adapter.
	 */
	@Override
	public MiWorkspaceGui getWorkspaceGui() {
		final Class<MiWorkspaceGui> targetType = MiWorkspaceGui.class;
		final MiOpt<MiWorkspaceGui> workspaceGuiAdapter = McTypeSafeAdapter.getAdapter(targetType, getEditorInput());
		if (workspaceGuiAdapter.isDefined()) {
			return workspaceGuiAdapter.get();
		}
		throw McError.create("Could not cast a: " + getEditorInput().getClass().getName() + " to a: " + targetType.getName());
	}

	@Override
	public void imageChanged(final Image titleImage) {
		setTitleImage(titleImage);
	}

	/**
	 * Translates the GUI's yes/no/cancel dialog into ISaveablePart2 codes. On cancel the editor
	 * stays open, so focus is handed back to the GUI.
	 */
	@Override
	public int promptToSaveOnClose() {
		final McMessageDialog.MeOptions option = workspaceGui.showYesNoCancelDialog();
		switch (option) {
		case YES:
			return ISaveablePart2.YES;
		case NO:
			return ISaveablePart2.NO;
		case CANCEL:
			workspaceGui.requestFocus();
			return ISaveablePart2.CANCEL;
		default:
			throw McError.create("Unknown save workspace option: " + option);
		}
	}

	/**
	 * Selection calls are forwarded straight to the GUI, so listeners are registered on it, not
	 * kept by this editor.
	 */
	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		workspaceGui.addSelectionChangedListener(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		workspaceGui.removeSelectionChangedListener(listener);
	}

	@Override
	public ISelection getSelection() {
		return workspaceGui.getSelection();
	}

	@Override
	public void setSelection(ISelection selection) {
		workspaceGui.setSelection(selection);
	}

}
