/*
 * Handler that hands MeStandardPaneAction.PRINT to its standard pane action base class.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.api.data.panevalue.MeStandardPaneAction;

public class McPrintHandler extends McStandardPaneActionHandler {

	public McPrintHandler() {
		super(MeStandardPaneAction.PRINT);
	}
}
