package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.util.MiKey;

public abstract class McAbstractPaneStateLinkAction extends McAbstractSpecAction<McPaneStateZalralix>{

	private final MiKey actionName;

	McAbstractPaneStateLinkAction(
		MiKey actionName,
		MiActionSpec actionSpec,
		McPaneStateZalralix paneState,
		MiActionProperties actionProperties) {
		// Passing false takes the title from the spec rather than the entity-specific text
		// provider. Link actions are bound to no command.
		super(actionName, actionSpec, false, NO_COMMAND_ID, paneState, actionProperties);
		this.actionName = actionName;
	}
	// override the default behavior of the abstract spec action, e.g., possibility to follow a link when the header pane is edited.
	@Override
	public boolean isEnabled() {
		// The pane state is held weakly and may be gone. A link is only enabled while the pane
		// state is alive and has a current row.
		if (this.getPaneState().isDefined() && this.getPaneState().get().getCurrentRow().isDefined()) {
			return true;
		}
		return false;
	}

	@Override
	protected void execute(McPaneStateZalralix paneState, MiZalralixPaneModel4State executingPaneModel, MiRequestRunner.MiBuilderPane builderPane) {
		invokeLink(paneState, executingPaneModel, builderPane);
	}

	// Will invoke the desired link after pre action triggers have run
	abstract void invokeLink(McPaneStateZalralix paneState, MiZalralixPaneModel4State executingPaneModel, MiRequestRunner.MiBuilderPane builderPane);

	protected MiKey getActionName() {
		return actionName;
	}

	@Override
	protected boolean isLinkAction() {
		// Makes a denied login-rule check show the link-specific message instead of one naming the
		// action title.
		return true;
	}

}
