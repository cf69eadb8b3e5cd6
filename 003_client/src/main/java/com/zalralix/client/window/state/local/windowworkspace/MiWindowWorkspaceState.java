/*
 * One workspace inside the local window, combining the general window workspace, the GUI workspace
 * view and the focusable window part. In McWindowWorkspaceState, createWorkspaceState must run
 * before submitDirtyPane or close, which assert that the state exists.
 */
package com.zalralix.client.window.state.local.windowworkspace;

import com.zalralix.api.menu.MiZalralixMenuNode;
import com.zalralix.client.window.common.windowworkspace.MiGeneralWindowWorkspace;
import com.zalralix.client.window.state.MiWindowState4Gui;
import com.zalralix.client.window.state.local.state.MiFocusableWindowPart;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

public interface MiWindowWorkspaceState extends MiGeneralWindowWorkspace, MiWindowState4Gui.MiWindowWorkspace, MiFocusableWindowPart {

	MiIdentifier getWorkspaceModelId();

	void submitDirtyPane();

	void createWorkspaceState();

	void close();

	MiKey getName();

	MiOpt<MiZalralixMenuNode> getMenuNode();
}
