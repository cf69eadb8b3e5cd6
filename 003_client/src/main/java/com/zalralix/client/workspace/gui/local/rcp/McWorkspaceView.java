/*
 * Hosts a workspace GUI in a view whose content is swapped by setting an input. createPartControl
 * only keeps the parent; no GUI exists until setViewInput or setWorkspaceGui stores an editor
 * input, adapts it to an MiWorkspaceGui and builds it into that parent. The view acts as the
 * site's selection provider and keeps its own list of selection listeners, so they can be moved
 * from one GUI to the next. On dispose the current workspace is closed unless the workbench is
 * shutting down.
 */
package com.zalralix.client.workspace.gui.local.rcp;

import com.zalralix.client.common.gui.MiZalralixWorkbenchPart;
import com.zalralix.client.window.common.McBusyIconManager;
import com.zalralix.client.window.common.MiBusyIconHandler;
import com.zalralix.client.workspace.gui.local.MiWorkspaceGui;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.ui.resources.McIcon;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;

import org.eclipse.core.commands.contexts.Context;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.presentations.IPresentablePart;

import java.util.ArrayList;
import java.util.List;

public class McWorkspaceView extends ViewPart implements MiWorkbenchWorkspacePart, MiBusyIconHandler, ISelectionProvider {
	public static final String ID = "com.zalralix.client.view";

	public static final String secondaryID = "TEST";

	// ----------------------------------------------------------------------------
	// Fields
	// ----------------------------------------------------------------------------

	private Composite workspaceViewParent;

	/**
	 * Null until an input is set; setFocus and the selection methods guard against null.
	 */
	private MiWorkspaceGui workspaceGui;

	/**
	 * Every listener registered through this view, kept so moveSelectionListeners can attach them
	 * to a new GUI. A listener added twice is stored twice.
	 */
	private final List<ISelectionChangedListener> selectionListeners = new ArrayList<ISelectionChangedListener>();

	private final McBusyIconManager busyIconManager = new McBusyIconManager(this);

	// ----------------------------------------------------------------------------
	// Lifecycle methods
	// ----------------------------------------------------------------------------

	@Override
	public void createPartControl(final Composite parent) {
		workspaceViewParent = parent;
		getSite().setSelectionProvider(this);
	}

	// ----------------------------------------------------------------------------
	// Workspace view deals specifically with part name & busy image handling for
	// editors
	// ----------------------------------------------------------------------------

	private void init(final IEditorInput input) {
		// Resolves the GUI from the input once more and refreshes the part name and title image
		// from the input.
		editorInput = input;
		workspaceGui = getWorkspaceGui();
		setPartName(input.getName());
		final Image image = McIcon.getImage(input.getImageDescriptor());
		setTitleImage(image);
		busyIconManager.setNonBusyImage(image);
	}

	@Override
	public void setFocus() {
		if (workspaceGui != null) {
			workspaceGui.requestFocus();
		}
	}

	/**
	 * Needs createPartControl to have run. The old GUI is remembered before the field changes so
	 * its listeners can be moved, and existing child controls are disposed before the new GUI
	 * builds into the parent.
	 */
	public void setViewInput(final IEditorInput input) {
		final MiWorkspaceGui oldGui = workspaceGui;
		editorInput = input;
		workspaceGui = getWorkspaceGui();
		// Remove the old ones and add the new workspace gui control
		for (final Control c : workspaceViewParent.getChildren()) {
			c.dispose();
		}
		workspaceGui.createGui(workspaceViewParent);
		init(input);
		// Example: listener A was added while no GUI existed, so oldGui is null and A is only
		// added to the new GUI.
		moveSelectionListeners(oldGui);
		workspaceViewParent.layout();
	}

	public void setPartName(final MiText name) {
		setPartName(name.asString());
	}

	@Override
	public void setPartIcon(final Image icon) {
		setTitleImage(icon);
		busyIconManager.setNonBusyImage(icon);
	}

	public void updateDirtyState() {}

	/**
	 * Undo context keyed on this view, returned for IUndoContext adapter requests.
	 */
	ObjectUndoContext undoRedoContext = new ObjectUndoContext(this);
	private IEditorInput editorInput;

	/**
	 * Unlike the editor, this never consults the GUI; Context requests get a context id string.
	 */
	@Override
	public Object getAdapter(final Class adapter) {
		if (IUndoContext.class == adapter) {
			return undoRedoContext;
		}
		if (IPresentablePart.class == adapter) {
			return MiWorkbenchWorkspacePart.PROPERTY_BUSY_PART;
		} else if (MiZalralixWorkbenchPart.class == adapter) {
			return this;
		} else if (Context.class == adapter) {
			return "com.zalralix.ui.contexts.InZalralixWorkspace";
		}
		return super.getAdapter(adapter);
	}

	// ----------------------------------------------------------------------------
	// part life cycle
	// ----------------------------------------------------------------------------

	@Override
	public void dispose() {
		// The workspace is left open when the whole workbench is closing.
		final IWorkbench workbench = PlatformUI.getWorkbench();
		if (!workbench.isClosing() && workspaceGui != null) {
			// Close the workspace when this view is closed
			workspaceGui.closeWorkspace();
		}
		busyIconManager.dispose();
		super.dispose();
	}

	// ----------------------------------------------------------------------------
	// Busy image handling for parts
	// ----------------------------------------------------------------------------

	@Override
	public void setWorkspaceGui(final IEditorInput input) {
		// Builds the new GUI into the parent from createPartControl, which must have run, then
		// moves the stored selection listeners from the previous GUI.
		editorInput = input;
		setPartName(input.getName());
		final Image image = McIcon.getImage(input.getImageDescriptor());
		setTitleImage(image);
		busyIconManager.setNonBusyImage(image);
		final MiWorkspaceGui oldGui = workspaceGui;
		workspaceGui = getWorkspaceGui();
		workspaceGui.createGui(workspaceViewParent);
		moveSelectionListeners(oldGui);
		workspaceViewParent.layout();
	}

	/**
	 * Adapts the stored input on each call; throws McError when it has no MiWorkspaceGui adapter.
	 */
	@Override
	public MiWorkspaceGui getWorkspaceGui() {
		final Class<MiWorkspaceGui> targetType = MiWorkspaceGui.class;
		final MiOpt<MiWorkspaceGui> workspaceGuiAdapter = McTypeSafeAdapter.getAdapter(targetType, editorInput);
		if (workspaceGuiAdapter.isDefined()) {
			return workspaceGuiAdapter.get();
		}
		throw McError.create("Could not cast a: " + editorInput.getClass().getName() + " to a: " + targetType.getName());
	}

	// ----------------------------------------------------------------------------
	// McWorkspaceView - needed busy manager functionality
	// ----------------------------------------------------------------------------

	@Override
	public void showBusy(final boolean busy) {
		busyIconManager.showBusy(busy);
	}

	@Override
	public void requestFocus() {
		workspaceGui.requestFocus();
	}

	@Override
	public void imageChanged(final Image image) {
		setTitleImage(image);
	}

	/**
	 * Stored even before a GUI exists, so moveSelectionListeners can attach it later.
	 */
	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.add(listener);
		if (workspaceGui != null) {
			workspaceGui.addSelectionChangedListener(listener);
		}
	}

	/**
	 * Returns early when the GUI did not change, which also stops a listener from being added
	 * twice to the same GUI.
	 */
	private void moveSelectionListeners(final MiWorkspaceGui oldGui) {
		if (oldGui == workspaceGui) {
			return;
		}
		for (final ISelectionChangedListener listener : selectionListeners) {
			if (oldGui != null) {
				oldGui.removeSelectionChangedListener(listener);
			}
			workspaceGui.addSelectionChangedListener(listener);
		}
	}

	/**
	 * Returns null while no GUI exists.
	 */
	@Override
	public ISelection getSelection() {
		if (workspaceGui != null) {
			return workspaceGui.getSelection();
		}
		return null;
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		// Removes one stored occurrence and detaches the listener from the current GUI.
		selectionListeners.remove(listener);
		if (workspaceGui != null) {
			workspaceGui.removeSelectionChangedListener(listener);
		}
	}

	@Override
	public void setSelection(ISelection selection) {
		if (workspaceGui != null) {
			workspaceGui.setSelection(selection);
		}
	}
}
