/*
 * Builds the pane state for a workspace pane. The wrapped model also carries framework data, which
 * McPaneStateFactory uses to pick the plugin that supplies the state.
 */
package com.zalralix.client.pane.state;

import com.zalralix.api.view.MiLayoutView;
import com.zalralix.client.pane.common.MiPane4Workspace;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiWrapFW;

public interface MiPaneStateFactory {

	public MiPaneState4Workspace createPaneState(MiKey name, MiWrapFW<MiPaneModel4State, MiPane4Workspace.MiFrameworkData> paneModel4StateWrapped, MiLayoutView layoutView, MiPaneState4Workspace.MiCallBack callBack);

}
