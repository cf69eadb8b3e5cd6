/*
 * Holds the actions of one pane state. The constructor builds an action factory and registers a
 * revert action in two insertion-ordered maps keyed by model name, one for specs and one for ready
 * actions. Specs are reported as the model's actions overlaid with the state's own. Runtime
 * actions come from the map when they are stored there. Link actions become URL actions, and all
 * others come from the factory. Factory, URL and link actions are wrapped for a wizard when the
 * properties define one that the action does not handle itself.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.client.common.action.MiActionFactory;
import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.action.MiPresentableAction;
import com.zalralix.client.common.action.MiUrlExpression;
import com.zalralix.client.common.action.MiWsLinkExpression;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.pane.state.local.mdml.structure.actions.McEmptyActionProperties;
import com.zalralix.client.pane.state.local.mdml.structure.actions.McNonStandardActionSpec;
import com.zalralix.client.pane.state.local.mdml.structure.actions.McUrlExpression;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import jaxb.mdsl.structure.XeAvailability;

public final class McPaneActions implements MiPaneActions {

	private final McPaneStateZalralix paneState;

	private final MiActionFactory actionFactory;

	/**
	 * Written only by createRevertAction, so it holds just the revert spec under its model name.
	 */
	private final MiMap<MiKey, MiActionSpec> stateActionSpecs = McTypeSafe.createLinkedHashMap();

	/**
	 * Also written only by createRevertAction, so the revert action is the only entry; factory,
	 * URL and link actions are not cached here.
	 */
	private final MiMap<MiKey, MiPresentableAction> runtimeActions = McTypeSafe.createLinkedHashMap();

	private McPaneActions(final McPaneStateZalralix paneState) {
		this.paneState = paneState;
		this.actionFactory = new McActionFactory(paneState);
		// The revert action is created at once with empty properties, so getRuntimeActionBySource
		// can find it before any layout asks for it.
		this.createRevertAction(new McEmptyActionProperties());
	}

	public static MiPaneActions create(final McPaneStateZalralix paneStateZalralix) {
		return new McPaneActions(paneStateZalralix);
	}

	private void createRevertAction(final MiActionProperties actionProperties) {
		final MiKey modelName = MeStandardPaneAction.REVERT.getModelName();
		// Card and table panes make revert ALWAYS available; any other pane type gets REFERRED.
		final boolean hasAlwaysRevert = this.paneState.isPaneType(MePaneType.CARD) || this.paneState.isPaneType(MePaneType.TABLE);
		final XeAvailability availability = hasAlwaysRevert ? XeAvailability.ALWAYS : XeAvailability.REFERRED;
		final MiActionSpec revertSpec = new McNonStandardActionSpec.McBuilder(modelName)
				.title(McClientText.revertActionTitle())
				.isStandardAction(true)
				.availability(availability)
				.build();
		// put replaces any earlier entry under the same key, which is what lets
		// createRuntimeAction rebuild the revert action.
		this.stateActionSpecs.put(modelName, revertSpec);
		this.runtimeActions.put(modelName, new McPaneStateRevertAction(modelName, revertSpec, this.paneState, actionProperties));
	}

	@Override
	public MiOpt<MiActionSpec> getActionSpec(final MiKey actionSource, final boolean disabledDefinedByLayout) {
		// Delegates only to the pane model; the state's own revert spec is not consulted here.
		return this.paneState.getPaneModel().getActionSpec(actionSource, disabledDefinedByLayout);
	}

	@Override
	public MiMap<MiKey, MiActionSpec> getActionSpecs() {
		return this.computeAllActionSpecs();
	}

	private MiMap<MiKey, MiActionSpec> computeAllActionSpecs() {
		final MiMap<MiKey, MiActionSpec> stateAndModelActionSpecs = McTypeSafe.createLinkedHashMap();
		for (final MiActionSpec spec : this.paneState.getPaneModel().getActions()) {
			stateAndModelActionSpecs.put(spec.getModelName(), spec);
		}
		// Added after the model's specs, so if the model also defines an action under the revert
		// model name, the state's revert spec replaces it.
		stateAndModelActionSpecs.putAll(this.stateActionSpecs);
		return stateAndModelActionSpecs;
	}

	private MiPresentableAction wrapInWizardAction(
			final MiActionProperties actionProperties,
			final MiActionSpec spec,
			final MiPresentableAction action) {
		// The action is returned unchanged unless the properties define a wizard and the action
		// does not handle wizards itself.
		if (actionProperties.getWizard().isDefined() && !action.isWizardHandledInternally()) {
			return new McPaneStateWizardAction(action, this.paneState, actionProperties.getWizardLayoutName(), actionProperties.getWizard(), spec);
		} else {
			return action;
		}
	}

	@Override
	public MiPresentableAction createRuntimeAction(final MiKey actionName, final MiKey actionModelName, final MiActionSpec actionSpec, final MiActionProperties actionProperties) {
		if (this.runtimeActions.containsKeyTS(actionModelName)) {
			final MiKey revertModelName = MeStandardPaneAction.REVERT.getModelName();
			// When a layout supplies pre-triggers for revert, the stored revert action is
			// discarded and rebuilt with these properties. Each later call with pre-triggers
			// rebuilds it again, and calls without pre-triggers get the last one built.
			if (actionModelName.equalsTS(revertModelName) && actionProperties.getPreTriggers().size() > 0) {
				this.runtimeActions.removeTS(revertModelName);
				this.createRevertAction(actionProperties);
			}
			// Actions found in the map are returned without the wizard wrapping.
			return this.runtimeActions.getTS(actionModelName);
		}
		if (actionModelName.equalsTS(MeStandardPaneAction.LINK.getModelName())) {
			// A plain link request goes to the URL overload with both expression parts empty.
			return this.createRuntimeAction(actionName, McUrlExpression.create(McOpt.none(), McOpt.none()), actionProperties);
		}
		final MiPresentableAction action = this.actionFactory.createAction(actionName, actionModelName, actionSpec, actionProperties);
		return wrapInWizardAction(actionProperties, actionSpec, action);
	}

	@Override
	public MiPresentableAction createRuntimeAction(
			final MiKey actionName,
			final MiUrlExpression urlExpression,
			final MiActionProperties actionProperties) {

		final MiKey source = MeStandardPaneAction.LINK.getModelName();
		// The spec carries this pane's model as its executing pane model.
		final MiActionSpec spec = new McNonStandardActionSpec.McBuilder(source).executingPaneModel(this.paneState.getPaneModel()).build();
		final McPaneStateUrlAction action = new McPaneStateUrlAction(actionName, spec, this.paneState, urlExpression, actionProperties);
		return wrapInWizardAction(actionProperties, spec, action);
	}

	@Override
	public MiPresentableAction createRuntimeAction(
			final MiKey actionName,
			final MiWsLinkExpression linkExpression,
			final MiActionProperties actionProperties) {

		final MiKey source = MeStandardPaneAction.LINK.getModelName();
		final MiActionSpec spec = new McNonStandardActionSpec.McBuilder(source).executingPaneModel(this.paneState.getPaneModel()).build();
		final McPaneStateLinkAction action = new McPaneStateLinkAction(actionName, spec, this.paneState, linkExpression, actionProperties);
		return wrapInWizardAction(actionProperties, spec, action);
	}

	@Override
	public MiOpt<MiPresentableAction> getRuntimeActionBySource(final MiKey actionSource) {
		// Only actions stored in runtimeActions are found, so this returns the revert action or
		// nothing.
		return this.runtimeActions.getOptTS(actionSource);
	}
}
