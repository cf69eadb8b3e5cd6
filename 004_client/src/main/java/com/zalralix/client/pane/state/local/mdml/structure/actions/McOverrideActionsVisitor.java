/*
 * Builds a layout-action builder for each action in an actions definition by offering it to
 * McAvailableActions, and attaches spec attributes, a disabled flag and a runtime action to the
 * first builder offered back. Create actions are expanded according to the pane mode. In INIT the
 * create action itself is used. In EMPTY or EXIST, its insert and add children, or insert and add
 * variants derived from it, are used instead. State shared across visits is the set of model names
 * already registered, the builder of the action being visited, and the create action being
 * visited. Nested insert and add visits read that create action to inherit its init settings.
 */
package com.zalralix.client.pane.state.local.mdml.structure.actions;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.parsers.mdml.ast.MiAddAction;
import com.zalralix.api.parsers.mdml.ast.MiApplicationAction;
import com.zalralix.api.parsers.mdml.ast.MiCreateAction;
import com.zalralix.api.parsers.mdml.ast.MiInsertAction;
import com.zalralix.api.parsers.mdml.ast.MiLinkAction;
import com.zalralix.api.parsers.mdml.ast.MiPrintAction;
import com.zalralix.api.parsers.mdml.ast.MiReportAction;
import com.zalralix.api.parsers.mdml.ast.util.McBaseActionDecorator;
import com.zalralix.api.parsers.mdml.ast.util.McBaseActionOverride;
import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.client.common.action.MiPresentableAction;
import com.zalralix.client.common.action.MiUrlExpression;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

final class McOverrideActionsVisitor extends McBaseActionsVisitor {

	private final MiPaneStateZalralix paneState;
	private final McAvailableActions availableActions;
	/**
	 * Model names already given a builder; a later action with the same model name gets its title
	 * reused as tooltip.
	 */
	private final MiSet<MiKey> registeredModelNames = McTypeSafe.<MiKey> hashSet();
	/**
	 * Holds the builder of the application, print, link or report action being visited, and is
	 * cleared after the children of most of them.
	 */
	private MiOpt<McLayoutAction.McBuilder> currentActionBuilder = McOpt.none();
	/**
	 * Set only while a create action is being visited, so insert and add visits beneath it can
	 * merge their settings with it.
	 */
	private MiOpt<MiCreateAction> currentCreateAction = McOpt.none();

	McOverrideActionsVisitor(final MiEvaluationContext env, final MiPaneStateZalralix paneState, final McAvailableActions availableActions) {
		super(env);
		this.paneState = paneState;
		this.availableActions = availableActions;
	}

	// constructor - end

	// priv methods - begin

	private MiOpt<McLayoutAction.McBuilder> createLayoutActionBuilder(final MiBaseAction action) {
		// Returns the first available action that offers a builder; later ones in the result are
		// not touched. Returns none when no available action has a builder.
		for (final McAvailableAction availableAction : this.availableActions.addIfAvailable(action)) {
			final MiOpt<McLayoutAction.McBuilder> builder = availableAction.getBuilder();
			if (builder.isDefined()) {
				builder.get().specAttributes(action);
				final McActionProperties actionProperties = new McActionProperties(action);
				// The disabled flag is only written when the property evaluates to a defined
				// value, so otherwise the builder keeps its own default.
				if (actionProperties.isDisabled(this.getEnv()).isDefined()) {
					builder.get().disabled(actionProperties.isDisabled(this.getEnv()));
				}
				final MiPresentableAction runtimeAction = availableAction.createRuntimeAction(actionProperties);
				builder.get().runtimeAction(runtimeAction);
				// The first action with a given model name only registers the name. Each later one
				// with the same model name gets its tooltip set to its title.
				if (this.registeredModelNames.containsTS(action.getModelName())) {
					builder.get().toolTipExpression(builder.get().titleExpression);
				}
				else {
					this.registeredModelNames.add(action.getModelName());
				}
				return builder;
			}
		}
		return McOpt.none();
	}

	// priv methods - end

	// visitor methods - begin

	@Override
	protected void visitBaseAction(final MiBaseAction action) {
		// The returned builder is not used here; what matters is the registration done by
		// addIfAvailable.
		this.createLayoutActionBuilder(action);
	}

	@Override
	public void visitApplicationAction(final MiApplicationAction applicationAction) {
		// The builder is kept in currentActionBuilder only while the children are visited, then
		// reset.
		this.currentActionBuilder = this.createLayoutActionBuilder(applicationAction);
		this.traverseChildren(applicationAction);
		this.currentActionBuilder = McOpt.none();
	}

	@Override
	public void visitCreateAction(final MiCreateAction createAction) {
		// Must be set before either handler runs and before any child is visited, because the
		// insert and add visits call get on it.
		this.currentCreateAction = McOpt.opt(createAction);

		if (createAction.hasChildren()) {
			handleCreateTagWithChildren();
		}
		else {
			handleCreateTagWithoutChildren();
		}

		this.currentCreateAction = McOpt.none();
	}

	@Override
	public void visitInsertAction(final MiInsertAction insertActionFromSpec) {
		// Settings from the insert element win; anything it leaves unset comes from the enclosing
		// create action.
		final MiBaseAction insertActionResolved = this.overrideInitAction(currentCreateAction.get(), insertActionFromSpec);
		this.createLayoutActionBuilder(insertActionResolved);
	}

	@Override
	public void visitAddAction(final MiAddAction addActionFromSpec) {
		final MiBaseAction addActionResolved = this.overrideInitAction(currentCreateAction.get(), addActionFromSpec);
		this.createLayoutActionBuilder(addActionResolved);
	}

	private void handleCreateTagWithChildren() {
		final MiCreateAction createAction = currentCreateAction.get();
		// With children, INIT registers the create action itself. EMPTY and EXIST visit the nested
		// insert and add elements. Any other mode registers nothing.
		switch (this.paneState.getPaneMode()) {
		case INIT:
			this.createLayoutActionBuilder(createAction);
			break;
		case EMPTY:
		case EXIST:
			this.traverseChildren(createAction);
			break;
		default:
			break;
		}
	}

	private void handleCreateTagWithoutChildren() {
		final MiCreateAction createAction = currentCreateAction.get();
		switch (this.paneState.getPaneMode()) {
		case INIT:
			this.createLayoutActionBuilder(createAction);
			break;
		case EMPTY:
		case EXIST:
			// Without children, EMPTY and EXIST derive an insert action from the create action. An
			// add action is also derived unless the pane is a card pane.
			final MiBaseAction insertAction = cloneInitAction(createAction, MeStandardPaneAction.INSERT.getModelName(), MeStandardPaneAction.INSERT.getModelName());
			this.createLayoutActionBuilder(insertAction);
			if (!this.paneState.isPaneType(MePaneType.CARD)) {
				final MiBaseAction addAction = cloneInitAction(createAction, MeStandardPaneAction.ADD.getModelName(), MeStandardPaneAction.ADD.getModelName());
				this.createLayoutActionBuilder(addAction);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Wraps the create action so it presents as another standard action. It has the new model
	 * name, no pre-triggers, and the create action's init post-triggers; wizard, waiting-state
	 * flag, login rules and arguments come from the create action.
	 */
	private MiBaseAction cloneInitAction(final MiCreateAction original, final MiKey newModelName, final MiKey newStateName) {
		return new McBaseActionDecorator(original) {

			@Override
			public MiKey getModelName() {
				return newModelName;
			}

			@Override
			public MiKey getName() {
				// A distinct state name wins. The callers here pass the same key for both
				// arguments, so they fall through. If the create action's name equals its model
				// name, the new model name is used. Otherwise the names are joined, e.g. name
				// orders with new model insert gives orders#insert.
				if (newStateName.isDefined() && (!newStateName.equalsTS(newModelName))) {
					return newStateName;
				}
				if (original.getName().equalsTS(original.getModelName())) {
					return newModelName;
				}
				return original.getName().concat("#").concat(newModelName);
			}

			@Override
			public MiList<MiKey> getPreTriggers() {
				return McTypeSafe.createArrayList();
			}

			@Override
			public MiList<MiKey> getPostTriggers() {
				return original.getInitPostTriggers();
			}

			@Override
			public MiKey getWizard() {
				return original.getWizard();
			}

			public boolean hasModelName(final MiKey actionName) {
				return actionName.equalsTS(this.getModelName());
			}

			@Override
			public MiOpt<Boolean> ignoreWaitingState() {
				return original.ignoreWaitingState();
			}

			@Override
			public MiSet<MiExpression<McDataValue>> getLoginRules() {
				return original.getLoginRules();
			}

			@Override
			public MiMap<MiKey, MiExpression<?>> getActionArguments(final MiEvaluationContext ctx) {
				return original.getActionArguments(ctx);
			}
		};
	}

	/**
	 * Merges an insert or add element with its enclosing create action. The element's model name
	 * is used, and pre-triggers are always empty. Post-triggers, the waiting-state flag and login
	 * rules come from the element when it sets them and from the create action otherwise.
	 */
	private MiBaseAction overrideInitAction(final MiCreateAction originalAction, final MiBaseAction overrideAction) {
		return new McBaseActionOverride(originalAction, overrideAction) {

			@Override
			public MiKey getModelName() {
				return overrideAction.getModelName();
			}

			@Override
			public MiList<MiKey> getPostTriggers() {
				// An element with no post-triggers, size zero, inherits the create action's init
				// post-triggers rather than running none.
				return overrideAction.getPostTriggers().size() > 0 ? overrideAction.getPostTriggers() : originalAction.getInitPostTriggers();
			}

			@Override
			public MiList<MiKey> getPreTriggers() {
				return McTypeSafe.createArrayList();
			}

			public boolean hasModelName(final MiKey actionName) {
				return actionName.equalsTS(this.getModelName());
			}

			@Override
			public MiOpt<Boolean> ignoreWaitingState() {
				return overrideAction.ignoreWaitingState().isDefined() ?
					overrideAction.ignoreWaitingState() :
					originalAction.ignoreWaitingState();
			}

			@Override
			public MiSet<MiExpression<McDataValue>> getLoginRules() {
				return overrideAction.getLoginRules().isEmpty() ? originalAction.getLoginRules() : overrideAction.getLoginRules();
			}
		};
	}

	@Override
	public void visitPrintAction(final MiPrintAction printAction) {
		this.currentActionBuilder = this.createLayoutActionBuilder(printAction);
		this.traverseChildren(printAction);
		this.currentActionBuilder = McOpt.none();
	}

	@Override
	public void visitReportAction(final MiReportAction reportAction) {
		// Children of a report action are not visited, and currentActionBuilder is not reset here.
		this.currentActionBuilder = this.createLayoutActionBuilder(reportAction);
	}

	@Override
	public void visitLinkAction(final MiLinkAction linkAction) {
		this.currentActionBuilder = this.createLayoutActionBuilder(linkAction);
		// The runtime action set in createLayoutActionBuilder is replaced by one from the pane's
		// actions that carries the URL expression. The URL is resolved later by McUrlExpression.
		if (this.currentActionBuilder.isDefined()) {
			final MiUrlExpression urlExpression = McUrlExpression.create(linkAction.getUrl(), linkAction.getUrlElement());
			final McActionProperties actionProperites = new McActionProperties(linkAction);
			final MiPresentableAction runtimeAction = this.paneState.getActions().createRuntimeAction(linkAction.getModelName(), urlExpression, actionProperites);
			this.currentActionBuilder.get().runtimeAction(runtimeAction);
		}
		this.traverseChildren(linkAction);
		this.currentActionBuilder = McOpt.none();
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("McOverrideActionsVisitor [paneState=");
		builder.append(this.paneState);
		builder.append(", availableActions=");
		builder.append(this.availableActions);
		builder.append(", currentActionBuilder=");
		builder.append(this.currentActionBuilder);
		builder.append(", currentCreateAction=");
		builder.append(this.currentCreateAction);
		builder.append("]");
		return builder.toString();
	}
	// visitor methods - end
}
