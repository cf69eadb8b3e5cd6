/*
 * Declares the view of a window model that window state code works with. It exposes the window's
 * id, name, base title, optional menu root node, metadata contexts and all of its workspace
 * entries. It can also open a workspace from a link, optionally replacing an existing workspace
 * and tying it to a menu node. A callback registered through registerCallback is told when the
 * menu structure needs updating and when workspaces are created, removed, replaced or refused
 * access. The same callback is asked to activate workspaces, to set progress indicators and to
 * create workspace states. Each nested MiWindowWorkspace describes one workspace entry: its model,
 * id, names, title, link and optional menu node.
 */
package com.zalralix.client.window.model;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.links.MiLink;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.menu.MiZalralixMenuNode;
import com.zalralix.client.common.action.MiActionProvider;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataQualifier;
import com.zalralix.metadata.MiMetadataQualifyingContextProvider;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.core.runtime.IAdaptable;

public interface MiWindowModel4State extends MiActionProvider, IAdaptable, MiMetadataQualifyingContextProvider {

	public MiMetadataContext getMetadataContext(MiMetadataQualifier qualifier);

	/**
	 * Yields each workspace entry the window model holds, one per open workspace model.
	 */
	public Iterable<MiWindowModel4State.MiWindowWorkspace> allWindowWorkspaceModels();

	public MiText getBaseTitle();

	public MiIdentifier getId();

	public MiKey getName();

	public void registerCallback(MiWindowModel4State.MiCallback callback);

	public MiOpt<MiZalralixMenuNode> getMenu();

	/**
	 * Both the replace workspace id and the menu node are optional.
	 */
	public void openWorkspace(MiLink workspaceLink, MiOpt<MiIdentifier> replaceWorkspaceId, MiOpt<MiZalralixMenuNode> menuNode);

	public void handleRequestRunnerWindow(MiRequestRunner.MiBuilderWindow builder, MiIdentifier dirtyWorkspaceModelId);

	/**
	 * Both lists hold ids of documents, one for those that were not saved and one for those that
	 * were not closed.
	 */
	void saveAllEditorsAndCloseClient(MiList<MiIdentifier> docsNotSavedIds, MiList<MiIdentifier> docsNotClosedIds);

	/**
	 * Registered on the model through registerCallback. The model calls it to push workspace and
	 * menu changes to the state side, and to ask it whether a source is editor based.
	 */
	public static interface MiCallback extends MiCallbackHandler {

		public void updateMenuStructure();

		public void setProgressIndicator(MiOpt<MiIdentifier> workspaceId, boolean visible);

		public void workspaceCreated(MiWindowWorkspace workspaceModel);

		public void workspaceRemoved(MiWindowWorkspace workspaceModel);

		public void workspaceReplace(MiWindowWorkspace oldWorkspaceModel, MiWindowWorkspace newWorkspaceModel);

		public void activateDefaultWorkspace();

		public void workspaceAccessDenied(MiWindowModel4State.MiWindowWorkspace workspaceModel);

		public void activateWorkspaceById(MiIdentifier workspaceId);

		public boolean isEditorBased(MiIdentifier sourceId);

		public void createWorkspaceState(MiWindowWorkspace workspaceModel);
	}

	public static interface MiWindow {

	}

	public static interface MiMenu {

		public abstract MiZalralixMenuNode getRoot();
	}

	public static interface MiWindowWorkspace {

		public MiWrap<MiWorkspaceModel4State> getWorkspaceModel4State();

		public MiIdentifier getId();

		public MiKey getName();

		public MiKey getMetadataInstanceName();

		public void requestClose();

		public MiText getTitle();

		public MiWorkspaceLink getWorkspaceLink();

		/**
		 * Empty when the workspace is not linked to a menu node, which matches the optional menu
		 * node taken by openWorkspace.
		 */
		public MiOpt<MiZalralixMenuNode> getMenuNode();

	}
}
