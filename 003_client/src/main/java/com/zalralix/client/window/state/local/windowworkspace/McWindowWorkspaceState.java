/*
 * Adapts one workspace entry of the window model into a workspace of the local window. It keeps
 * the entry model and its owning window state. After createWorkspaceState it also holds the actual
 * workspace state built by the workspace state factory. Title, id, name, menu node and close
 * requests come from the model. Focus, activation, links and the metadata qualifier are passed to
 * the window state. GUI state, dirty-pane submission, closing and the focus reconciler are passed
 * to the created workspace state, so createWorkspaceState must be called first.
 */
package com.zalralix.client.window.state.local.windowworkspace;

import com.zalralix.api.links.MiClientLink;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.menu.MiZalralixMenuNode;
import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.client.main.McMainFactory;
import com.zalralix.client.window.common.windowworkspace.McGeneralWindowWorkspace;
import com.zalralix.client.window.model.MiWindowModel4State;
import com.zalralix.client.window.state.local.state.MiWindowState;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.client.workspace.state.MiWorkspaceState4Window;
import com.zalralix.client.workspace.state.MiWorkspaceStateFactory;
import com.zalralix.lib.themes.McThemeManager;
import com.zalralix.metadata.MiMetadataQualifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.icons.MeGeneralIconsProvider;

public final class McWindowWorkspaceState extends McGeneralWindowWorkspace implements MiWindowWorkspaceState, MiWorkspaceState4Window.MiCallBack {
	private final MiWorkspaceStateFactory workspaceFactory;
	/**
	 * Empty until createWorkspaceState runs; a second call to it replaces the stored state.
	 */
	private MiOpt<MiWorkspaceState4Window> workspaceStatePtr;
	private final MiWindowModel4State.MiWindowWorkspace windowWorkspaceModel;
	private final MiWindowState windowState;

	public McWindowWorkspaceState(final MiWindowModel4State.MiWindowWorkspace windowWorkspaceModel, final MiWindowState windowState) {
		this.workspaceFactory = McMainFactory.getInstance().getWorkspaceStateFactory();
		this.workspaceStatePtr = McOpt.none();
		this.windowWorkspaceModel = windowWorkspaceModel;
		this.windowState = windowState;
	}

	@Override
	public MiWrap<MiWorkspaceState4Gui> getWorkspaceState4Gui() {
		// Fails the McAssert check when the GUI asks for its state before createWorkspaceState.
		McAssert.assertDefined(this.workspaceStatePtr, "Workspace GUI asked for its state object before it was created.");
		final MiWorkspaceState4Window workspaceState = this.workspaceStatePtr.get();
		// A new McWrap around the GUI facet is created on each call.
		return new McWrap<MiWorkspaceState4Gui>(workspaceState.getWorkspaceState4Gui());
	}

	@Override
	public boolean isDirty() {
		// Unlike the other delegating methods, this does not assert: before the workspace state
		// exists it simply reports not dirty.
		if (this.workspaceStatePtr.isDefined()) {
			final MiWorkspaceState4Window workspaceState = this.workspaceStatePtr.get();
			return workspaceState.isDirty();
		} else {
			return false;
		}
	}

	@Override
	public void submitDirtyPane() {
		McAssert.assertDefined(this.workspaceStatePtr, "Workspace state was not created before method was called.");
		final MiWorkspaceState4Window workspaceState = this.workspaceStatePtr.get();
		workspaceState.submitCurrentDirtyPane();
	}

	@Override
	public MiText getTitle() {
		return this.windowWorkspaceModel.getTitle();
	}

	@Override
	public MiIdentifier getWorkspaceModelId() {
		return this.windowWorkspaceModel.getId();
	}

	@Override
	public void requestClose() {
		this.windowWorkspaceModel.requestClose();
	}

	@Override
	public String toString() {
		return getTitle().asString();
	}

	@Override
	public void createWorkspaceState() {
		final MiWrap<MiWorkspaceModel4State> workspaceModel4State = this.windowWorkspaceModel.getWorkspaceModel4State();
		final MiPluginId pluginId = getPluginId();
		// Passes itself as the callback, since it implements MiCallBack, along with the plugin id
		// taken from the workspace link.
		final MiWorkspaceState4Window workspaceState = this.workspaceFactory.createWorkspaceState(this, workspaceModel4State, pluginId);
		this.workspaceStatePtr = McOpt.opt(workspaceState);
	}

	@Override
	public MiPluginId getPluginId() {
		return this.windowWorkspaceModel.getWorkspaceLink().getWorkspacePluginId();
	}

	@Override
	public MiKey getIconName() {
		// The theme's menu setting decides the icon: when item icons are shown, the workspace
		// link's icon is used; otherwise a transparent 16x16 icon is returned.
		return McThemeManager.getInstance().getCurrentTheme().getMenu().showItemIcons()
			? this.windowWorkspaceModel.getWorkspaceLink().getIconName()
			: MeGeneralIconsProvider.TRANSPARENT_16x16.get();
	}

	@Override
	public void close() {
		McAssert.assertDefined(this.workspaceStatePtr, "Workspace state was not created before method was called.");
		final MiWorkspaceState4Window workspaceState = this.workspaceStatePtr.get();
		workspaceState.close();
	}

	@Override
	public MiKey getName() {
		return this.windowWorkspaceModel.getName();
	}

	@Override
	public MiOpt<MiZalralixMenuNode> getMenuNode() {
		return this.windowWorkspaceModel.getMenuNode();
	}

	@Override
	public MiMetadataQualifier getMetadataQualifier() {
		return this.windowState.getMetadataQualifier();
	}

	@Override
	public void requestFocus(final MiFocusReconciler reqWorkspaceFocusReconciler) {
		// Passes itself as the focusable part, so the window state decides how focus moves to this
		// workspace.
		this.windowState.requestFocusFor(this, reqWorkspaceFocusReconciler);
	}

	@Override
	public MiFocusReconciler getFocusReconciler() {
		McAssert.assertDefined(this.workspaceStatePtr, "The workspace should be defined.");
		// The reconciler comes from the created workspace state, not from the window.
		return this.workspaceStatePtr.get().getFocusReconciler();
	}

	@Override
	public boolean hasFocus() {
		// Focus is tracked by the window state, which is asked about this workspace.
		return this.windowState.hasWorkspaceFocus(this);
	}

	@Override
	public void activateWorkspace() {
		this.windowState.activateWorkspace(this);
	}

	@Override
	public MiClientLink getLink(final MiWorkspaceLink workspaceLink) {
		return this.windowState.getLink(workspaceLink);
	}

}
