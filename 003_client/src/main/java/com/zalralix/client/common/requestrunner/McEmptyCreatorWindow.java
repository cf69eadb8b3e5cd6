/*
 * Request creator for the window case whose createRequest returns none on every call, so no window
 * model request is ever produced.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.client.common.requestrunner.MiRequestRunner.MiCreatorWindow;
import com.zalralix.coupling.protocol.window.request.MiWindowModelRequest;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;

final class McEmptyCreatorWindow implements MiCreatorWindow {

	@Override
	public MiOpt<MiWrap<MiWindowModelRequest>> createRequest() {
		return McOpt.none();
	}

	@Override
	public String toString() {
		return "Empty creator window";
	}

}
