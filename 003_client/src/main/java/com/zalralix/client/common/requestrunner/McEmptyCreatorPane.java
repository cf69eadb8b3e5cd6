/*
 * Request creator for the pane case that never produces a request: createRequest returns none and
 * getRequestId returns McIdentifier.undefined() instead of a real identifier.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.client.common.requestrunner.MiRequestRunner.MiCreatorPane;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;

public final class McEmptyCreatorPane implements MiCreatorPane {

	public MiIdentifier getRequestId() {
		return McIdentifier.undefined();
	}

	@Override
	public MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> createRequest() {
		return McOpt.none();
	}

	@Override
	public String toString() {
		return "Empty creator pane";
	}

}
