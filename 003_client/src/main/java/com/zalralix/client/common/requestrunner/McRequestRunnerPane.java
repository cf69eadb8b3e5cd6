/*
 * Pane variant of the request runner segment, built on the bottom segment base class with pane
 * requests. The object serves as its own builder, carrier and inspector, because each getThis
 * method returns this.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.client.common.requestrunner.MiRequestRunner.MiBuilderPane;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiCarrierPane;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiCreatorPane;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiInspectorPane;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace;

public final class McRequestRunnerPane extends McAbstractRequestRunnerSegmentBottom<MiBuilderPane, MiCarrierPane, MiInspectorPane, MiCreatorPane, MiPaneProxy4Workspace.MiPaneRequest> implements MiBuilderPane, MiCarrierPane, MiInspectorPane {

	/**
	 * Installs empty pane creators for both the yes and the no branch, and the no branch also gets
	 * an empty runnable, so an unconfigured runner still has a creator in each branch.
	 */
	public McRequestRunnerPane() {
		this.createYesRequestCreator(new McEmptyCreatorPane());
		this.createNoRequestCreator(new McEmptyCreatorPane(), new McEmptyRunnable());
	}

	@Override
	protected MiBuilderPane getThisBuilder() {
		return this;
	}

	@Override
	protected MiInspectorPane getThisInspector() {
		return this;
	}

	@Override
	MiCarrierPane getThisCarrier() {
		return this;
	}

}
