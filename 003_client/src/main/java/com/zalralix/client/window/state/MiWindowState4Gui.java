/*
 * GUI-facing view of a window's state. It lists the window's workspaces, adds one from a link,
 * switches the active workspace, and loads and saves the window layout. MiWindowWorkspace is the
 * per-workspace data the GUI shows, along with a close request. MiCallback is what the GUI
 * registers through registerCallback to hear about created, removed, replaced and activated
 * workspaces, and to show errors, progress and menu changes. MiMenu exposes the menu tree, its
 * expansion state and its internal controls.
 */
package com.zalralix.client.window.state;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.menu.MiZalralixMenuNode;
import com.zalralix.client.common.action.MiActionProvider;
import com.zalralix.client.common.focus.MiCommonFocusGuiCallback;
import com.zalralix.client.common.focus.MiFocusRequestable;
import com.zalralix.client.window.common.MiWindowLayout;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.listener.MiObserved;
import com.zalralix.util.typesafe.MiCollection;

import org.eclipse.core.runtime.IAdaptable;

public interface MiWindowState4Gui extends MiObserved, MiActionProvider, IAdaptable, MiFocusRequestable {

	/**
	 * The read-only face of one workspace, plus a way to ask for it to be closed.
	 */
	public interface MiWindowWorkspace {
		MiText getTitle();
		MiKey getIconName();
		boolean isDirty();
		MiWrap<MiWorkspaceState4Gui> getWorkspaceState4Gui();

		MiIdentifier getId();

		MiPluginId getPluginId();

		void requestClose();

	}

	public interface MiCallback extends MiCallbackHandler, MiCommonFocusGuiCallback {

		void workspaceCreated(MiWindowWorkspace workspaceState4Gui);
		void workspaceRemoved(MiWindowWorkspace workspaceState4Gui);
		/**
		 * Both the outgoing and the incoming workspace are passed, so the GUI can swap one for the
		 * other in place.
		 */
		void workspaceReplace(MiWindowWorkspace oldState, MiWindowWorkspace newState);

		void activeWindowWorkspaceChanged();

		void updateMenuStructure();

		/**
		 * Empty when no workspace is active.
		 */
		MiOpt<MiIdentifier> getActiveWindowWorkspaceId();

		void setActiveWindowWorkspace(MiWindowWorkspace workspace);

		void showErrorDialog(MiText message, MiText dialogTitle);

		void createWorkspaceGui(MiWindowWorkspace windowWorkspaceState);

		void setProgressIndicator(MiOpt<MiIdentifier> identifier, boolean inProgress);

	}

	public interface MiMenu extends MiFocusRequestable {
		@SuppressWarnings("javadoc")
		public static enum MeInternalMenuControlType {
			/**
			 * This is the only control type, used as the key for getInternalMenuControl.
			 */
			FILTER_FIELD
		}

		public interface MiInternalMenuControl extends MiFocusRequestable {
			void registerCallback(MiCommonFocusGuiCallback commonFocusCallback);
		}

		public MiZalralixMenuNode getRoot();

		public MiKey getActiveMenuNodeName();

		public void expandNode(MiZalralixMenuNode node);

		public void collapseNode(MiZalralixMenuNode node);

		public MiCollection<MiZalralixMenuNode> getExpandedNodes();

		public MiOpt<MiZalralixMenuNode> getExpandedRootNode();

		/**
		 * Empty when no menu node matches the given workspace name.
		 */
		public MiOpt<MiZalralixMenuNode> getMenuNodeFromWorkspaceName(MiKey workspaceName);

		public void registerCallback(MiCommonFocusGuiCallback commonFocusCallback);

		public MiInternalMenuControl getInternalMenuControl(MeInternalMenuControlType controlType);

	}

	Iterable<MiWindowWorkspace> getWindowStateWorkspaces();

	MiText getTitle();

	boolean isDirty();

	MiIdentifier getId();

	/**
	 * The menu node is optional, and the replace flag decides whether an existing workspace is
	 * replaced or the new one is added.
	 */
	void addWindowWorkspaceState(MiWorkspaceLink workspaceLink, boolean replace, MiOpt<MiZalralixMenuNode> menuNodePtr);

	MiOpt<MiMenu> getMenu();

	void registerCallback(MiCallback callback);

	void changeActiveWorkspace();

	MiWindowLayout loadLayout();
	void saveLayout(MiWindowLayout windowLayout);
}
