/*
 * Declares what a window needs from its client model. McClientWindowModel forwards its requests,
 * blocking calls, carrier chains, content summaries and window links through these methods, adding
 * its window id where a method takes one.
 */
package com.zalralix.client.client.model.local;

import com.zalralix.api.links.MiWindowLink;
import com.zalralix.client.common.job.MiJobAttributes;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.common.summary.MiContentSummary;
import com.zalralix.coupling.protocol.window.request.MiWindowModelRequest;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiWrap;

/**
 * Architecture: Client model.
 *
 */

public interface MiClientModel {

	void doWindowSpecRequest(final MiIdentifier windowId, final MiWrap<MiWindowModelRequest> windowRequest, final MiJobAttributes jobAttributes);

	void doAdditionalWorkspacePaneSpecRequest(final MiIdentifier windowId, final MiWrap<MiWindowModelRequest> windowRequest, final MiJobAttributes jobAttributes);

	/**
	 * Unlike the request methods, blockRequest and releaseRequest carry no window id.
	 */
	void blockRequest();

	void releaseRequest();

	void handleRequestRunner(final MiRequestRunner.MiCarrierWindow carrierWindow, final MiIdentifier windowId);

	void contributeContentSummary(final MiContentSummary contentSummary);

	void openWindowLink(final MiWindowLink link);
}
