/*
 * The single type a plugin factory returns; it serves both the workspace and the pane model, as
 * the model's callback.
 */
package com.zalralix.client.pane.state;

import com.zalralix.client.pane.model.MiPaneModel4State;

public interface MiPaneStateCell extends MiPaneState4Workspace, MiPaneModel4State.MiCallback {

}
