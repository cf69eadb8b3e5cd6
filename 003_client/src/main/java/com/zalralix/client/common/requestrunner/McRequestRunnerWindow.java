/*
 * Window variant of the request runner segment, typed for window model requests. Each getThis
 * method returns this, so the object is its own builder, carrier and inspector.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.client.common.requestrunner.MiRequestRunner.MiBuilderWindow;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiCarrierWindow;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiCreatorWindow;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiInspectorWindow;
import com.zalralix.coupling.protocol.window.request.MiWindowModelRequest;

public final class McRequestRunnerWindow extends McAbstractRequestRunnerSegment<MiRequestRunner.MiBuilderWindow, MiCarrierWindow, MiInspectorWindow, MiCreatorWindow, MiWindowModelRequest> implements MiBuilderWindow, MiCarrierWindow, MiInspectorWindow {

	/**
	 * Empty window creators are installed for both branches, and the no branch also gets an empty
	 * runnable, so both branches have something to run before any configuration is done.
	 */
	public McRequestRunnerWindow() {
		this.createYesRequestCreator(new McEmptyCreatorWindow());
		this.createNoRequestCreator(new McEmptyCreatorWindow(), new McEmptyRunnable());
	}

	@Override
	MiBuilderWindow getThisBuilder() {
		return this;
	}

	@Override
	MiInspectorWindow getThisInspector() {
		return this;
	}

	@Override
	MiCarrierWindow getThisCarrier() {
		return this;
	}

}
