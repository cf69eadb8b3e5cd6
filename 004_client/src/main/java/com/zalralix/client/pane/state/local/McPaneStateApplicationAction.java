/*
 * Runs a named application action on behalf of a pane state and passes the work to the executing
 * pane model. It first merges the builder pane into the pane state's focus request runner. It then
 * gathers the action's arguments, starting with the global action configuration for the model name
 * and adding the action properties' own arguments on top, both evaluated in the pane's dynamic
 * context. The combined arguments are wrapped in a parameter provider and handed to the model
 * together with a launch handler. That handler requests focus back on the pane when the launch
 * completes, and it reports a wizard context id whenever a wizard layout is defined.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.data.recordvalue.MiParameterProvider;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.state.local.mdml.parser.McMdmlGlobalDefinitions;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The action source name goes to the superclass, while actionName is kept here only for the debug
 * log line.
 */
class McPaneStateApplicationAction extends McAbstractSpecAction<McPaneStateZalralix> {
	private static final Logger logger = LoggerFactory.getLogger(McPaneStateApplicationAction.class);

	private final MiKey actionName;

	McPaneStateApplicationAction(MiKey actionName, MiKey actionSourceName, MiActionSpec actionSpec, McPaneStateZalralix paneState, MiActionProperties actionProperties) {
		super(actionSourceName, actionSpec, false, "", paneState, actionProperties);
		this.actionName = actionName;
	}


	@Override
	protected void execute(McPaneStateZalralix paneState, MiZalralixPaneModel4State executingPaneModel, MiRequestRunner.MiBuilderPane builderPane) {
		// The action model name is resolved relative to the executing pane model, and the finish
		// title expression doubles as the action title.
		executeApplicationAction(paneState, getActionModelNameRelativeToExecutingPaneModel(), getFinishTitleExpression(), executingPaneModel, builderPane);

	}

	private void executeApplicationAction(final McPaneStateZalralix paneState,
			MiKey actionModelName, MiTitleExpression actionTitleExpression, MiZalralixPaneModel4State executingPaneModel,
			MiRequestRunner.MiBuilderPane builderPane) {
		if (logger.isDebugEnabled()) { logger.debug("Pane '{}' - Application action '{}' is executed.", getTitle().asString(), actionName.asString()); }

		paneState.mergeWithFocusRequestRunner(builderPane);
		MiEvaluationContext evaluationContext = paneState.getDynamicEvaluationContext();

		// Global configuration arguments fill the map first, and the properties' arguments are
		// assigned after them.
		MiMap<MiKey, MiExpression<?>> allActionArguments = McTypeSafe.<MiKey, MiExpression<?>> createHashMap(
				McMdmlGlobalDefinitions.get().getActionConfiguration(actionModelName).getActionArguments(evaluationContext))
				.assignAll(getActionProperties().getActionArguments(evaluationContext));

		MiParameterProvider parameterProvider = new McNamedActionArgumentProvider(paneState, allActionArguments);

		final MiLayoutView wizardNameForAction = getWizardLayout();

		// The anonymous subclass changes only the context id; completion still runs the focus
		// request runner for this pane state.
		MiZalralixPaneModel4State.MiCallback.MiLaunchHandler launchHandler = new McBaseStateLaunchHandler(new McRequestFocusOnLaunchCompletedRunner(paneState), getFinishTitleExpression()) {
			@Override
			public MiOpt<String> getContextId() {
				if(wizardNameForAction.isDefined()) {
					return McOpt.opt("com.zalralix.ui.contexts.InWizard");
				} else {
					return super.getContextId();
				}
			}
		};

		// The model receives both the wizard layout name from the properties and the resolved
		// wizard layout view.
		executingPaneModel.applicationAction(actionModelName, parameterProvider, getActionProperties().getWizardLayoutName(),
				wizardNameForAction, actionTitleExpression, builderPane, launchHandler);
	}

	@Override
	public boolean isWizardHandledInternally() {
		// Only the standard INSERT action counts as having its wizard handled internally; every
		// other model name returns false.
		return MeStandardPaneAction.INSERT.hasModelName(getActionModelNameRelativeToExecutingPaneModel());
	}
}
