/*
 * Contract for building the per-window workspace state from a wrapped model, the window callback
 * and a plugin ID.
 */
package com.zalralix.client.workspace.state;

import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.util.MiWrap;
import com.zalralix.util.eclipse.MiPluginId;

public interface MiWorkspaceStateFactory {

	MiWorkspaceState4Window createWorkspaceState(MiWorkspaceState4Window.MiCallBack callback, MiWrap<MiWorkspaceModel4State> workspaceModel4State, MiPluginId pluginId);
}
