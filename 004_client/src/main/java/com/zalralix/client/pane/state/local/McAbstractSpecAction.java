/*
 * Base for actions driven by an action spec against a pane state that is held only weakly.
 * Enablement combines the properties' disabled and static expressions, the spec's enabled flag and
 * the pane's waiting state. Execution is staged: resolve the pane state, check the spec, an
 * optional guard, the pre-triggers and whether focus may change. Login rules are then evaluated on
 * a background thread, and the subclass's execute, or a denial dialog, is handed back to the SWT
 * display thread. Icon, properties and weak reference are fixed at construction.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.MiClientContext;
import com.zalralix.api.action.MeActionIcons;
import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.McTitleExpressionUtil;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.view.McLayoutView;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.client.common.action.McAbstractAction;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.action.MiPresentableAction;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.requestrunner.McRequestRunnerPane;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.main.McClientMain;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.client.pane.state.local.mdml.structure.triggers.MiTriggerResult;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McWeakReference;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWeakReference;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class McAbstractSpecAction<T extends McPaneStateZalralix> extends McAbstractAction implements MiPresentableAction {

	protected static final String NO_COMMAND_ID = "";

	private static final Logger logger = LoggerFactory.getLogger(McAbstractSpecAction.class);

	private final MiActionSpec spec;
	/**
	 * Held weakly so the action does not keep its pane state reachable. Every use goes through
	 * getPaneState and has to handle an empty option.
	 */
	private final MiWeakReference<T> paneStateRef;
	private final MiKey iconName;
	private final MiActionProperties actionProperties;

	protected McAbstractSpecAction(MiKey actionSourceName, MiActionSpec spec, MiText title, String commandId, T paneState, MiActionProperties actionProperties) {
		// The title expression from the action properties is passed first to getPrioritized, ahead
		// of an expression built from the plain title given here.
		super(McTitleExpressionUtil.getPrioritized(actionProperties.getTitleExpression(), new McTitleExpression(title.asString())), commandId);
		this.spec = spec;
		this.paneStateRef = McWeakReference.create(paneState);
		// The default icon depends on the action source name and on whether the pane is not a card
		// pane. A spec icon name, if any, is passed first to getPrioritized.
		final MiKey defaultIcon = MeActionIcons.getIcon(actionSourceName, !paneState.isPaneType(MePaneType.CARD));
		this.iconName = McKey.getPrioritized(spec.getIconName(), defaultIcon);
		this.actionProperties = actionProperties;
		if(logger.isDebugEnabled()) {
			logger.debug("ActionModelName: " + actionSourceName.asString() + ", Title: " + getTitle() + "\n" + actionProperties);
		}
	}

	/**
	 * With useEntitySpecificTitle the title comes from the pane model's entity-specific text for
	 * the source name, otherwise from the spec title.
	 */
	McAbstractSpecAction(MiKey actionSourceName, MiActionSpec spec, boolean useEntitySpecificTitle, String commandId, T paneState, MiActionProperties actionProperties) {
		this(
			actionSourceName,
			spec,
			useEntitySpecificTitle
				? paneState.getPaneModel().getEntitySpecificTextProvider().getActionText(actionSourceName)
				: spec.getTitle(),
			commandId,
			paneState,
			actionProperties);
	}

	protected MiTitleExpression getFinishTitleExpression() { // this compensates for missing title on 'Init' actions
		// Init actions get the generic create-wizard text as their finish title. Every other
		// action reuses its normal title expression.
		if(MeStandardPaneAction.isInit(spec.getModelName())) {
			final String rawTitle = McClientText.genericCreateWizardText().asString();
			return new McTitleExpression(rawTitle);
		}
		return getTitleExpression();
	}

	protected final MiOpt<T> getPaneState() {
		return paneStateRef.get();
	}

	protected abstract void execute(T paneState, MiZalralixPaneModel4State executingPaneModel, MiRequestRunner.MiBuilderPane builderPane);

	/**
	 * The checks short-circuit in order. A failing spec check, a guard returning true, a failed
	 * pre-trigger or a refused focus change stops everything before a thread is started. A
	 * collected pane state does nothing.
	 */
	private void executeInContext(final MiOpt<MiZalralixPaneModel4State> executingPaneModel, final MiRequestRunner.MiBuilderPane builderPane) {
		MiOpt<T> paneStatePtr = getPaneState();
		if(paneStatePtr.isDefined()) {
			T paneState = paneStatePtr.get();
			if(isEnabledBySpec(paneState) && !preGuardAction(paneState) && executeActionTriggers(paneState) && executeFieldTrigger(paneState)) {
				runExecution(executingPaneModel, builderPane, paneState);
			}
		}
	}

	private void runExecution(final MiOpt<MiZalralixPaneModel4State> executingPaneModel, final MiRequestRunner.MiBuilderPane builderPane, final T paneState) {
		// Login-rule evaluation may call the client proxy, so it runs on a new thread. Its result
		// is posted to the SWT display thread with asyncExec, where execute or the denial dialog
		// runs. Without an executing pane model, the pane state's own model is used.
		final Runnable executionRunnable = new Runnable() {
			@Override
			public void run() {
				final boolean canExecute = canExecute(paneState.getEvaluationContext());
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if(canExecute) {
							execute(paneState, executingPaneModel.getElse(paneState.getPaneModel()), builderPane);
						} else {
							showCannotExecuteDialog();
						}
					}
				});
			}
		};
		new Thread(executionRunnable).start();
	}

	/**
	 * Without login rules the action may always run. Otherwise the rules are applied through the
	 * client proxy, and the action runs only if the returned context contains every requested
	 * rule; any exception counts as denial. E.g. requesting {A, B} and getting back a context with
	 * only {A} gives false.
	 */
	protected boolean canExecute(MiEvaluationContext evaluationContext) {
		final MiSet<MiKey> loginRulesForAction = getLoginRulesForAction(evaluationContext);
		if(loginRulesForAction.isEmpty()) {
			return true;
		}
		try {
			MiClientContext newClientContext = McClientMain.getInstance().getClientProxy().applyLoginRules(loginRulesForAction);
			return newClientContext.getLoginRules().containsAllTS(loginRulesForAction);
		} catch(Exception e) {
			return false;
		}
	}

	private MiSet<MiKey> getLoginRulesForAction(MiEvaluationContext evaluationContext) {
		// Resolution against the evaluation context is skipped entirely when the properties list
		// no login rules.
		return actionProperties.getLoginRules().isEmpty() ? McTypeSafe.<MiKey> emptySet() : McLoginRulesResolver.resolveLoginRules(actionProperties.getLoginRules(), evaluationContext);
	}

	protected void showCannotExecuteDialog() {
		// Link actions get a fixed link message. Other actions name their title, or an
		// untitled-action text built from the spec's model name when the title is empty.
		MiText dialogMessage = (isLinkAction())
			? McClientText.linkActionExecutionDeniedMessage()
			: (getTitle().isEmpty())
				? McClientText.actionExecutionDeniedMessage(McClientText.untitledAction(spec.getModelName()))
				: McClientText.actionExecutionDeniedMessage(getTitle());
		McMessageDialog.showOkDialog(McOpt.none(), dialogMessage, McClientText.actionExecutionDeniedTitle(), 1, false);
	}

	@Override
	public void executeInContext(MiPaneModel4State executingPaneModel, MiRequestRunner.MiBuilderPane builderPane) {
		// An executing model that cannot be adapted makes adaptPaneModel throw instead of falling
		// back to the pane's own model.
		executeInContext(McOpt.opt(adaptPaneModel(executingPaneModel)), builderPane);
	}

	@Override
	public void execute() {
		// Uses the spec's executing pane model, if any, and a fresh request runner.
		executeInContext(getExecutingPaneModel(), new McRequestRunnerPane());
	}

	/**
	 * Hook for subclasses: returning true blocks execution. The default never blocks.
	 */
	boolean preGuardAction(@SuppressWarnings("unused") T paneState) {
		return false;
	}

	/**
	 * Pre-triggers run in list order. The first failure moves focus to its error field, if one is
	 * named, and returns false, so later triggers do not run. Each success adds its refresh flags
	 * to the executing pane model when the spec has one.
	 */
	boolean executeActionTriggers(T paneState) {
		final MiList<MiKey> triggers = getActionProperties().getPreTriggers();
		for (final MiKey trigger : triggers) {
			final MiTriggerResult result = paneState.executeTrigger(trigger);
			if(!result.isSuccessful()) {
				if(result.getErrorField().isDefined()) {
					paneState.requestFocusToField(result.getErrorField().get());
				}
				return false;
			} else if(result.isSuccessful() && getExecutingPaneModel().isDefined()) {
				getExecutingPaneModel().get().addRefreshFlags(result.getRefreshFlags());
			}
		}
		return true;
	}

	private boolean executeFieldTrigger(T paneState) {
		// Execution also stops when the pane state does not allow a focus change in the workspace.
		return paneState.isFocusChangeAllowedInWs();
	}

	@Override
	public void dispose() {}

	@Override
	public boolean isEnabled() {
		// The weakly held pane state may be gone, in which case the action counts as disabled.
		assert getPaneState().isDefined() : "No pane state defined.";
		final MiOpt<T> paneStatePtr = getPaneState();
		if(!paneStatePtr.isDefined()) {
			return false;
		}
		final T paneState = paneStatePtr.get();
		if(isEnabledBySpec(paneState) && isReady(paneState)) {
			return true;
		}
		return false;
	}

	/**
	 * An explicit disabled value wins, then a static value, then the spec's own enabled flag. E.g.
	 * with no disabled value and static evaluating to false, the action is disabled.
	 */
	private boolean isEnabledBySpec(final T paneState) {
		final MiEvaluationContext evaluationContext = paneState.getEvaluationContext();
		final MiOpt<Boolean> isDisabled = getActionProperties().isDisabled(evaluationContext);
		final MiOpt<Boolean> isStatic = getActionProperties().isStatic(evaluationContext);
		if(isDisabled.isDefined()) {
			return !isDisabled.get();
		} else if(isStatic.isDefined()) {
			return isStatic.get();
		} else {
			return getSpec().isEnabled();
		}
	}

	private boolean isReady(final T paneState) {
		// A waiting pane disables the action unless the properties or the inherited
		// getIgnoreWaitingState allow ignoring the wait.
		if(!paneState.isWaiting() || canIgnoreWaitingState()) {
			return true;
		}
		return false;
	}

	private boolean canIgnoreWaitingState() {
		final boolean ignoredBySpec = getActionProperties().ignoreWaitingState().getElse(false);
		final boolean ignoredProgrammatically = getIgnoreWaitingState();
		if(ignoredBySpec || ignoredProgrammatically) {
			return true;
		}
		return false;
	}

	@Override
	public void enabledChanged() {
		fireSimpleChanged(MiAction.ENABLED_CHANGED);
	}

	@Override
	public MiKey getIconName() {
		return iconName;
	}

	private MiZalralixPaneModel4State adaptPaneModel(MiPaneModel4State executingPaneModel) {
		MiOpt<MiZalralixPaneModel4State> paneModel = McTypeSafeAdapter.getAdapter(MiZalralixPaneModel4State.class, executingPaneModel);
		if(paneModel.isNone()) {
			throw McError.create("Unable to adapt pane model for action " + getSpec().getTitle());
		}
		return paneModel.get();
	}

	MiOpt<MiZalralixPaneModel4State> getExecutingPaneModel() {
		final MiOpt<MiPaneModel4State> executingPaneModel = spec.getExecutingPaneModel();
		// Adapts the spec's executing model when present. A model that cannot be adapted throws
		// instead of giving none.
		return executingPaneModel.map(this::adaptPaneModel);
	}

	MiKey getActionModelNameRelativeToExecutingPaneModel() {
		return getSpec().getModelName();
	}

	boolean isPaneClean() {
		MiOpt<T> paneStatePtr = getPaneState();
		// A collected pane state counts as not clean.
		return paneStatePtr.isDefined() ? !paneStatePtr.get().isDirty() : false;
	}

	boolean isCurrentRowDefined() {
		MiOpt<T> paneStatePtr = getPaneState();
		// A collected pane state counts as having no current row.
		return paneStatePtr.isDefined() ? paneStatePtr.get().getCurrentRow().isDefined() : false;
	}

	private MiActionSpec getSpec() {
		return spec;
	}

	protected MiActionProperties getActionProperties() {
		return actionProperties;
	}

	protected MiLayoutView getWizardLayout() {
		// A wizard named in the properties becomes a no-argument layout view; without one, the
		// view is undefined.
		return actionProperties.getWizard().isDefined()
			? McLayoutView.createNoArgs(actionProperties.getWizard())
			: McLayoutView.undefined();
	}

	protected boolean isLinkAction() {
		return false;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("McAbstractSpecAction [");
		builder.append("title=");
		builder.append(getTitle());
		builder.append(", " + "spec=");
		builder.append(spec);
		final MiOpt<T> paneStatePtr = getPaneState();
		builder.append(", " + "paneState-name=");
		builder.append(paneStatePtr.isDefined() ? paneStatePtr.get().getPaneName() : null);
		builder.append(", " + "paneState-title=");
		builder.append(paneStatePtr.isDefined() ? paneStatePtr.get().getTitle() : null);
		builder.append(", " + "iconName=");
		builder.append(iconName);
		builder.append(", " + "actionProperties=");
		builder.append(actionProperties);
		builder.append("]");
		return builder.toString();
	}

}
