/*
 * Local window state, joining the client-facing, GUI-facing and metadata-qualifier roles. It adds
 * the calls a window workspace makes back into its window: invoking a workspace link, requesting
 * focus, checking focus, activating a workspace and resolving client links. McWindowWorkspaceState
 * forwards its focus, activation, link and qualifier calls here.
 */
package com.zalralix.client.window.state.local.state;

import com.zalralix.api.links.MiClientLink;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.client.window.state.MiWindowState4Client;
import com.zalralix.client.window.state.MiWindowState4Gui;
import com.zalralix.client.window.state.local.windowworkspace.MiWindowWorkspaceState;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataQualifier;
import com.zalralix.metadata.MiMetadataQualifierProvider;

public interface MiWindowState extends MiWindowState4Client, MiWindowState4Gui, MiMetadataQualifierProvider {

	void invokeWorkspaceLink(MiWorkspaceLink link);

	MiMetadataContext getMetadataContext();

	@Override
	MiMetadataQualifier getMetadataQualifier();

	void requestFocusFor(MiFocusableWindowPart focusableWindowPart, MiFocusReconciler focusReconciler);

	/**
	* @return whether the given workspace has the focus
	*/
	boolean hasWorkspaceFocus(MiWindowWorkspaceState workspaceWindowState);

	void activateWorkspace(MiWindowWorkspaceState workspace);

	/**
	* Used by the workspace
	*/
	MiClientLink getLink(MiWorkspaceLink workspaceLink);
}
