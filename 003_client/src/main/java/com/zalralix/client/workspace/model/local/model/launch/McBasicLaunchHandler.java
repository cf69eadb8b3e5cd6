/*
 * Adapts a pane's launch handler to the common launch-handler interface by binding it to a single
 * pane model. The OK, cancel, state-ready and title calls are forwarded with the stored pane model
 * added. closeOnOk, the completion callbacks and the context id pass straight through without it.
 */
package com.zalralix.client.workspace.model.local.model.launch;

import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.client.common.action.MiLaunchHandlerBase;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.util.MiOpt;

public class McBasicLaunchHandler implements MiLaunchHandlerBase {
	private final MiPaneModel4Workspace.MiLaunchHandler paneLaunchHandler;
	private final MiPaneModel4Workspace paneModel;

	public McBasicLaunchHandler(final MiPaneModel4Workspace.MiLaunchHandler paneLaunchHandler, final MiPaneModel4Workspace paneModel) {
		this.paneLaunchHandler = paneLaunchHandler;
		this.paneModel = paneModel;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// This calls toString on both fields, so it throws if either field was constructed as
		// null.
		sb.append("McBasicLaunchHandler: ").append(this.paneLaunchHandler.toString()).append(", pane: ").append(this.paneModel.toString());
		return sb.toString();
	}

	@Override
	public boolean closeOnOk() {
		return this.paneLaunchHandler.closeOnOk();
	}

	@Override
	public void onCancel() {
		this.paneLaunchHandler.onCancel(this.paneModel);
	}

	@Override
	public MiTitleExpression cancelActionTitleExpression() {
		return this.paneLaunchHandler.cancelActionTitleExpression(this.paneModel);
	}

	@Override
	public void onOK() {
		this.paneLaunchHandler.onOK(this.paneModel);
	}

	@Override
	public MiTitleExpression okActionTitleExpression() {
		return this.paneLaunchHandler.okActionTitleExpression(this.paneModel);
	}

	@Override
	public void onStateReady() {
		this.paneLaunchHandler.onStateReady(this.paneModel);
	}

	@Override
	public void addOnCompleteCallback(final Runnable callback) {
		// Callbacks go to the pane handler unchanged; this adapter keeps no list of its own.
		this.paneLaunchHandler.addOnCompleteCallback(callback);
	}

	@Override
	public MiOpt<String> getContextId() {
		return this.paneLaunchHandler.getContextId();
	}
}
