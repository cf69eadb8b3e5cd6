/*
 * Handler that hands MeStandardPaneAction.MOVE_DOWN to its standard pane action base class.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.api.data.panevalue.MeStandardPaneAction;

public class McMoveDownHandler extends McStandardPaneActionHandler {

	public McMoveDownHandler() {
		super(MeStandardPaneAction.MOVE_DOWN);
	}
}
