/*
 * Manages the workspace gui for one window workspace. The constructor puts in an empty placeholder
 * gui. Then either initialize, which sets it up on a workbench page, or replaces, which takes over
 * the gui of an older entry, marks the object as initialized. After that, createWorkspaceGui
 * builds the real gui and passes the current one to it to be replaced. The shared callback turns a
 * closed workspace into a close request on the window workspace state. The nested editor input
 * gives the workbench its title, tooltip and icon, reading them back through this object.
 */
package com.zalralix.client.window.gui.local.windowworkspace;

import com.zalralix.client.main.McMainFactory;
import com.zalralix.client.window.common.windowworkspace.McGeneralWindowWorkspace;
import com.zalralix.client.window.gui.local.gui.MiWindowGui;
import com.zalralix.client.window.state.MiWindowState4Gui;
import com.zalralix.client.workspace.gui.MiWorkspaceGui4Window;
import com.zalralix.client.workspace.gui.MiWorkspaceGuiFactory;
import com.zalralix.util.McWeakReference;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWeakReference;
import com.zalralix.util.dispose.McDisposableAdapter;
import com.zalralix.util.dispose.MiDisposable;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.icons.MeGeneralIconsProvider;
import com.zalralix.widgets.util.McUtils;

import java.lang.ref.WeakReference;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IWorkbenchPage;

public final class McWindowWorkspaceGui extends McGeneralWindowWorkspace implements MiWindowWorkspaceGui {

	/**
	 * Shared by every workspace gui this object creates, so whichever gui is current reports a
	 * close back to the same window workspace state.
	 */
	private class McWorkspaceGuiCallback extends McDisposableAdapter implements MiWorkspaceGui4Window.MiCallback {

		public McWorkspaceGuiCallback(MiDisposable impl) {
			super(impl);
		}

		@Override
		public void workspaceClosed() {
			windowWorkspaceState.requestClose();
		}
	}

	/**
	 * Looked up once, when the class loads, from the main factory singleton, and used for both the
	 * placeholder gui and the real gui.
	 */
	private static final MiWorkspaceGuiFactory workspaceGuiFactory = McMainFactory.getInstance().getWorkspaceGuiFactory();

	private final McWorkspaceGuiCallback callback = new McWorkspaceGuiCallback(this);
	/**
	 * The window gui is held weakly, so this reference alone does not stop it from being garbage
	 * collected.
	 */
	private final WeakReference<MiWindowGui> windowGui;
	private final MiWindowState4Gui.MiWindowWorkspace windowWorkspaceState;
	private final IEditorInput editorInput;
	/**
	 * Starts as the empty gui from the constructor and is swapped out by createWorkspaceGui.
	 */
	private MiWorkspaceGui4Window workspaceGui;
	/**
	 * Set only by initialize or replaces, and checked by createWorkspaceGui before it builds the
	 * real gui.
	 */
	private boolean initialized;

	@SuppressWarnings("hiding")
	public McWindowWorkspaceGui(MiWindowGui windowGui, MiWindowState4Gui.MiWindowWorkspace windowWorkspaceState) {
		this.windowGui = new WeakReference<MiWindowGui>(windowGui);
		this.windowWorkspaceState = windowWorkspaceState;
		// Must come after windowWorkspaceState is assigned, because the editor input's constructor
		// reads the icon name and the title through this object.
		this.editorInput = new McWindowWorkspaceGuiEditorInput(this);
		// Create an empty gui until the real workspace gui is created.
		this.workspaceGui = workspaceGuiFactory.createEmptyWorkspaceGui(editorInput, windowWorkspaceState.getPluginId(), windowWorkspaceState.getId());
		this.workspaceGui.setCallback(this.callback);
		this.initialized = false;
	}

	public void initialize(IWorkbenchPage workbenchPage) {
		// Initialize the workspace gui with the page that was passed to this method.
		final boolean ok = this.workspaceGui.initialize(workbenchPage);
		// On failure the state is asked to close before the error is thrown, and initialized stays
		// false.
		if(!ok) {
			this.windowWorkspaceState.requestClose();
			throw McError.create("Could not open workspace");
		}
		this.initialized = true;
	}

	/**
	 * Replace an existing MiWindowWorkspaceGui.
	 * The workspace gui from the MiWindowWorkspaceGui passed to the method is replaced with the gui of this object.
	 * @param oldWindowWorkspaceGui the window workspace gui whose workspace gui is replaced
	 */
	public void replaces(MiWindowWorkspaceGui oldWindowWorkspaceGui) {
		MiWorkspaceGui4Window oldWorkspaceGui = oldWindowWorkspaceGui.getWorkspaceGui();
		this.workspaceGui.replacesWorkspaceGui(oldWorkspaceGui);
		// Counts as initialized without initialize being called, so createWorkspaceGui can run
		// afterwards.
		this.initialized = true;
	}

	@Override
	public void createWorkspaceGui() {
		McAssert.assertTrue(this.initialized,
				"The window workspace gui object was used without being properly initialized.");
		// Builds the real gui from the same editor input, plugin id and state id as the
		// placeholder, plus the window's workbench window and the workspace state.
		final MiWorkspaceGui4Window newWorkspaceGui = workspaceGuiFactory.createWorkspaceGui(editorInput, windowWorkspaceState.getPluginId(), windowWorkspaceState.getId(), windowGui.get().getWorkbenchWindow(), windowWorkspaceState.getWorkspaceState4Gui());

		// Set the callback
		newWorkspaceGui.setCallback(this.callback);

		// Replace old workspace gui
		newWorkspaceGui.replacesWorkspaceGui(this.workspaceGui);
		this.workspaceGui = newWorkspaceGui;
	}

	@Override
	public void dispose() {
		super.dispose();
		// Closes the workspace part of whichever gui is current, placeholder or real, after the
		// base class has disposed.
		workspaceGui.closeWorkspacePart();
	}

	/**
	 * Keeps only a weak reference back to the window workspace, and caches the last title it read
	 * so the title still works if that object is gone.
	 */
	private static final class McWindowWorkspaceGuiEditorInput implements IEditorInput {

		private final MiKey iconName;
		private MiText editorTitle;
		private final MiWeakReference<McWindowWorkspaceGui> windowWorkspaceRef;

		@SuppressWarnings("hiding")
		public McWindowWorkspaceGuiEditorInput(McWindowWorkspaceGui windowWorkspace) {
			this.iconName = windowWorkspace.windowWorkspaceState.getIconName();
			this.editorTitle = windowWorkspace.getTitle();
			this.windowWorkspaceRef = McWeakReference.create(windowWorkspace);

		}

		public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
			// Only hands back itself, and only when the requested type is one this input is an
			// instance of.
			if(adapter.isInstance(this)) {
				return this;
			} else {
				return null;
			}
		}

		@Override
		public boolean exists() {
			return true;
		}

		@Override
		public ImageDescriptor getImageDescriptor() {
			// Uses the state's icon name when it is defined, and otherwise the default workspace
			// tab icon.
			if(this.iconName.isDefined()) {
				return McUtils.getImageDescriptor(iconName);
			} else {
				return McUtils.getImageDescriptor(MeGeneralIconsProvider.DEFAULT_WORKSPACE_TAB.get());
			}
		}

		private MiText getTitle() {
			updateEditorTitle();
			return editorTitle;
		}

		private void updateEditorTitle() {
			// Refreshes the cached title only while the window workspace can still be reached;
			// otherwise the last title read is kept.
			final MiOpt<McWindowWorkspaceGui> windowWorkspacePtr = this.windowWorkspaceRef.get();
			if(windowWorkspacePtr.isDefined()) {
				final McWindowWorkspaceGui windowWorkspace = windowWorkspacePtr.get();
				this.editorTitle = windowWorkspace.getTitle();
			}
		}

		@Override
		public String getName() {
			return getTitle().asString();
		}

		@Override
		public IPersistableElement getPersistable() {
			// Returning null means the workbench cannot save this input and restore it later.
			return null;
		}

		@Override
		public String getToolTipText() {
			return getTitle().asString();
		}
	}

	@Override
	public MiText getTitle() {
		// Read from the state on every call, so the editor's name and tooltip show the current
		// title.
		return this.windowWorkspaceState.getTitle();
	}

	@Override
	public MiWorkspaceGui4Window getWorkspaceGui() {
		return this.workspaceGui;
	}

	@Override
	public MiIdentifier getWorkspaceStateId() {
		return this.windowWorkspaceState.getId();
	}
}
