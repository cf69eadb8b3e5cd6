/*
 * Turns a window's chain of request carriers into a linked chain of client request builders and
 * schedules the resulting worker on one manager. The manager is built once per client model from
 * two handlers: a server handler that sends requests through the client proxy, and a response
 * handler that passes responses back to the client model. Each builder gets a wrapper that, when
 * it runs, lifts the carrier's window request into a client-level request tagged with the window
 * id. The pause, resume and queue calls pass through to that same manager.
 */
package com.zalralix.client.client.model.local;

import com.zalralix.client.common.requestrunner.McRequestRunnerClient;
import com.zalralix.client.common.requestrunner.McRequestRunnerManager;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiBuilderClient;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiBuilderOriginSegmentBase;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiCarrierWindow;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRequestRunnerManager;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiResponseHandler;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiServerHandler;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiWorker;
import com.zalralix.coupling.protocol.client.request.McClientModelRequest;
import com.zalralix.coupling.protocol.window.request.MiWindowModelRequest;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;

final class McClientModelRequestRunnerHandler {

	private final MiRequestRunnerManager requestRunnerManager;

	McClientModelRequestRunnerHandler(final McClientModel clientModel) {
		final MiServerHandler serverHandler = new McServerHandler(clientModel.getClientProxy(), clientModel);
		final MiResponseHandler responseHandler = new McResponseHandler(clientModel);
		this.requestRunnerManager = new McRequestRunnerManager(serverHandler, responseHandler);

	}

	/**
	 * Every carrier in the chain is tagged with the same window id. The whole chain is built
	 * first, and only its single worker is scheduled.
	 */
	void handleRequestRunner(final MiCarrierWindow carrierWindow, final MiIdentifier windowId) {
		final MiBuilderClient builderClient = createBuilderFromCarrier(carrierWindow, windowId);
		final MiWorker worker = builderClient.build().work();
		requestRunnerManager.schedule(worker);
	}

	// Builds one client builder per carrier, chaining the following carriers recursively
	private static MiBuilderClient createBuilderFromCarrier(final MiCarrierWindow carrierWindow, final MiIdentifier windowId) {
		final MiBuilderClient builderClient = new McRequestRunnerClient();
		builderClient.setContent(carrierWindow.getContent());
		// The wrapper keeps a reference to the builder it fills, so the request is set on that
		// builder only when the wrapper runs, not at build time.
		builderClient.addWrap(new McClientRequestWrapper(carrierWindow, builderClient, windowId));
		final MiOpt<MiCarrierWindow> nextCarrier = carrierWindow.getNextCarrier();
		// Recursion stops at the first carrier that has no next one. For example, a chain of three
		// carriers gives three builders, each pointing to the one after it.
		if (nextCarrier.isDefined()) {
			final MiBuilderClient nextBuilder = createBuilderFromCarrier(nextCarrier.get(), windowId);
			builderClient.setNextRunner(nextBuilder);
		}
		transferProgress(carrierWindow, builderClient);
		return builderClient;
	}

	private static void transferProgress(final MiCarrierWindow carrierWindow, final MiBuilderClient builderClient) {
		builderClient.setProgressVisualization(carrierWindow.getProgressVisualization());
	}

	void pause() {
		requestRunnerManager.pause();
	}

	void resume() {
		requestRunnerManager.resume();
	}

	void clearQueue() {
		requestRunnerManager.clearQueue();
	}

	boolean isQueueEmpty() {
		return requestRunnerManager.isQueueEmpty();
	}
	private static class McClientRequestWrapper implements MiRequestRunner.MiRunnable {

		private final MiBuilderClient runner;
		private final MiCarrierWindow carrierWindow;
		private final MiIdentifier windowId;

		McClientRequestWrapper(final MiCarrierWindow carrierWindow, final MiBuilderClient runner, final MiIdentifier windowId) {
			this.runner = runner;
			this.carrierWindow = carrierWindow;
			this.windowId = windowId;
		}

		@Override
		public void run() {
			final MiOpt<MiWrap<MiWindowModelRequest>> windowRequest = carrierWindow.getRequest();
			// A carrier without a request leaves the builder's request as it was. Otherwise the
			// single window request becomes a new client request keyed by the window id.
			if (windowRequest.isDefined()) {
				final McClientModelRequest clientRequest = new McClientModelRequest();
				clientRequest.addWindowRequest(windowId, windowRequest.get().unwrap());
				runner.setRequest(McWrap.wrap(clientRequest));
			}
		}

		@Override
		public String toString() {
			return "Client wrap";
		}
	}
}
