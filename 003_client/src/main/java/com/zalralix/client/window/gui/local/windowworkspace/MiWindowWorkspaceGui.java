/*
 * Declares the gui side of one window workspace: its title, its current workspace gui, the id of
 * its state, and a call that builds the real workspace gui.
 */
package com.zalralix.client.window.gui.local.windowworkspace;

import com.zalralix.client.window.common.windowworkspace.MiGeneralWindowWorkspace;
import com.zalralix.client.workspace.gui.MiWorkspaceGui4Window;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiText;

public interface MiWindowWorkspaceGui extends MiGeneralWindowWorkspace {

	public MiText getTitle();

	public MiWorkspaceGui4Window getWorkspaceGui();

	public MiIdentifier getWorkspaceStateId();

	public void createWorkspaceGui();
}
