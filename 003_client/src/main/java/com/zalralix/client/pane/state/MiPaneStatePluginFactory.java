/*
 * Per-plugin source of pane states. createPaneState builds the full state, while the other methods
 * answer from the model and layout alone. McPaneStateFacade uses getTitle and hasLoginRule to
 * answer before it builds anything.
 */
package com.zalralix.client.pane.state;

import com.zalralix.api.view.MiLayoutView;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;

public interface MiPaneStatePluginFactory {

	public MiPaneStateCell createPaneState(MiKey name, MiPaneModel4State paneModel4State, MiLayoutView layoutView, MiPaneState4Workspace.MiCallBack callBack);

	public MiText getTitle(MiPaneModel4State paneModel4State, MiLayoutView layout);

	public boolean mayOfferRestriction(MiPaneModel4State paneModel4State, MiLayoutView layout);

	public boolean hasLoginRule(MiPaneModel4State paneModel4State, MiLayoutView layout);

}
