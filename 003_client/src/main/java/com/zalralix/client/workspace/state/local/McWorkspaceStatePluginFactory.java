/*
 * Default plugin factory: it unwraps the model and builds a McWorkspaceState bound to that model
 * and the window callback.
 */
package com.zalralix.client.workspace.state.local;

import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.client.workspace.state.MiWorkspaceState4Window;
import com.zalralix.client.workspace.state.MiWorkspaceStatePluginFactory;
import com.zalralix.client.workspace.state.local.state.McWorkspaceState;
import com.zalralix.util.MiWrap;

public class McWorkspaceStatePluginFactory implements MiWorkspaceStatePluginFactory {

	@Override
	public MiWorkspaceState4Window createWorkspaceState(MiWrap<MiWorkspaceModel4State> workspaceModel4State, MiWorkspaceState4Window.MiCallBack callBack) {
		MiWorkspaceModel4State model = workspaceModel4State.unwrap();
		McWorkspaceState workspaceState = new McWorkspaceState(model, callBack);
		// Runs after construction and before return, so this method always returns an initialized
		// state.
		workspaceState.initialize();
		return workspaceState;
	}

}
