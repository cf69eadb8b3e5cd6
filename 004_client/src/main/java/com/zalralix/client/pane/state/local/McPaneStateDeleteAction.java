/*
 * Issues the delete command for a pane and keeps its enabled state tied to whether the pane is
 * clean. It registers itself as a dirty-state listener on the pane state at construction, so each
 * dirty-state change fires an enabled-changed event and callers re-query isEnabled.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.util.MiKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class McPaneStateDeleteAction extends McAbstractSpecAction<McPaneStateZalralix> implements MiDirtyStateListener {
	private static final Logger logger = LoggerFactory.getLogger(McPaneStateDeleteAction.class);

	McPaneStateDeleteAction(MiKey actionModelName, MiActionSpec spec, McPaneStateZalralix paneState, MiActionProperties actionProperties) {
		super(actionModelName, spec, true, "com.zalralix.client.command.delete", paneState, actionProperties);
		// Registering here means dirtyStateChanged fires for every dirty-state change of this pane
		// state from creation on.
		paneState.addDirtyStateListener(this);
	}

	@Override
	protected void execute(McPaneStateZalralix paneState, MiZalralixPaneModel4State executingPaneModel, MiRequestRunner.MiBuilderPane builderPane) {
		if (logger.isDebugEnabled()) {
			logger.debug("Pane '{}' execute delete.", getTitle().asString());
		}
		// The focus request runner is merged into the builder before the delete request is added,
		// so focus handling travels in the same request build.
		paneState.mergeWithFocusRequestRunner(builderPane);
		executingPaneModel.deleteAction(builderPane);
	}

	@Override
	public boolean isEnabled() {
		// Enabled only when the base conditions hold and the pane is clean; any dirty pane
		// disables deletion.
		if (super.isEnabled() && isPaneClean()) {
			return true;
		}
		return false;
	}

	@Override
	public void dirtyStateChanged() {
		fireSimpleChanged(MiAction.ENABLED_CHANGED);
	}
}
