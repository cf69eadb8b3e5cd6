/*
 * Handler that hands MeStandardPaneAction.MOVE_UP to its standard pane action base class.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.api.data.panevalue.MeStandardPaneAction;

public class McMoveUpHandler extends McStandardPaneActionHandler {

	public McMoveUpHandler() {
		super(MeStandardPaneAction.MOVE_UP);
	}
}
