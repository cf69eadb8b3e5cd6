/*
 * Contract that a plugin implements to build per-window workspace state; it takes the model first
 * and the callback second.
 */
package com.zalralix.client.workspace.state;

import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.util.MiWrap;

public interface MiWorkspaceStatePluginFactory {

	MiWorkspaceState4Window createWorkspaceState(MiWrap<MiWorkspaceModel4State> workspaceModel4State, MiWorkspaceState4Window.MiCallBack callBack);

}
