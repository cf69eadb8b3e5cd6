/*
 * Runs a workspace link action. It resolves the link from the pane state's evaluation context,
 * lets the executing pane model perform the link action, and then opens the link.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.action.MiWsLinkExpression;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

final class McPaneStateLinkAction extends McAbstractPaneStateLinkAction {

	private final MiWsLinkExpression linkExpression;
	private final MiActionProperties actionProperties;

	McPaneStateLinkAction(final MiKey actionName, final MiActionSpec actionSpec, final McPaneStateZalralix paneState, final MiWsLinkExpression linkExpression, final MiActionProperties actionProperties) {
		super(actionName, actionSpec, paneState, actionProperties);
		this.linkExpression = linkExpression;
		this.actionProperties = actionProperties;
	}

	@Override
	protected void invokeLink(final McPaneStateZalralix paneState, final MiZalralixPaneModel4State executingPaneModel, final MiRequestRunner.MiBuilderPane builderPane) {
		final MiWorkspaceLink link = this.linkExpression.resolveLink(paneState.getEvaluationContext());
		// The static flag is evaluated against the dynamic evaluation context, not the plain one,
		// and is passed on as requireNoData even when undefined.
		final MiOpt<Boolean> requireNoData = this.actionProperties.isStatic(paneState.getDynamicEvaluationContext());
		executingPaneModel.performLinkAction(builderPane, requireNoData);
		// performLinkAction runs whether or not the link names a workspace; the link itself is
		// invoked only when it does.
		if(link.getWorkspaceName().isDefined()) {
			executingPaneModel.invokeLink(link);
		}
	}
}
