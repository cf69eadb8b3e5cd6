/*
 * Wraps an OK action as an action that opens a wizard: running it picks a pane model, adapts it to
 * the Zalralix pane model and asks that model to launch the wizard with the OK action, the wizard
 * layout and an OK button title. Enablement and icon come from the wrapped OK action, and its
 * title and id are reused as this action's own, so the wizard action stands in for the OK action
 * in the UI.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.view.McLayoutView;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.client.common.action.McAbstractAction;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.action.MiPresentableAction;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.requestrunner.McRequestRunnerPane;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

public class McPaneStateWizardAction extends McAbstractAction implements MiPresentableAction {

	private final MiPresentableAction onOkAction;
	private final McPaneStateZalralix paneState;
	private final MiLayoutName wizardLayoutName;
	private final MiKey wizard;
	private final MiActionSpec spec;

	McPaneStateWizardAction(final MiPresentableAction onOkAction, final McPaneStateZalralix paneState, final MiLayoutName wizardLayoutName, final MiKey wizard, final MiActionSpec spec) {
		// Title expression and id are taken from the OK action, so both actions share one
		// identity.
		super(onOkAction.getTitleExpression(), onOkAction.getId());
		this.onOkAction = onOkAction;
		this.paneState = paneState;
		this.wizardLayoutName = wizardLayoutName;
		this.wizard = wizard;
		this.spec = spec;
	}

	private MiLayoutView getWizardLayout() {
		// A defined wizard key gives a layout view with no arguments; an undefined key gives an
		// undefined view, which later leaves the launch handler on the default context id.
		return wizard.isDefined() ? McLayoutView.createNoArgs(wizard) : McLayoutView.undefined();
	}


	@Override
	public void execute() {
		// The pane model named by the action spec wins; only when the spec has none does the pane
		// state's own model run the wizard, with a fresh pane request runner.
		executeInContext(spec.getExecutingPaneModel().getElse(paneState.getPaneModel()), new McRequestRunnerPane());
	}

	@Override
	public void executeInContext(final MiPaneModel4State paneModel, final MiRequestRunner.MiBuilderPane builderPane) {
		final MiOpt<MiZalralixPaneModel4State> model = McTypeSafeAdapter.getAdapter(MiZalralixPaneModel4State.class, paneModel);
		if(model.isDefined()) {
			MiZalralixPaneModel4State executingPaneModel = model.get();

			MiLayoutView wizardNameForAction = getWizardLayout();
			// The title expression is evaluated against the pane's current dynamic context before
			// the title is read on the next line.
			onOkAction.evaluateTitleExpression(paneState.getDynamicEvaluationContext());
			// A defined, non-empty OK title keeps the OK action's expression; otherwise the button
			// falls back to the client's standard OK text.
			MiTitleExpression okTitle  = onOkAction.getTitle().isDefined() && !onOkAction.getTitle().isEmpty() ? onOkAction.getTitleExpression() : new McTitleExpression(McClientText.okButtonText().asString());

			MiZalralixPaneModel4State.MiCallback.MiLaunchHandler launchHandler = new McBaseStateLaunchHandler(new McRequestFocusOnLaunchCompletedRunner(paneState), okTitle) {
				@Override
				public MiOpt<String> getContextId() {
					// While a wizard layout is defined the in-wizard context id is reported;
					// otherwise the base handler decides.
					if(wizardNameForAction.isDefined()) {
						return McOpt.opt("com.zalralix.ui.contexts.InWizard");
					}
					return super.getContextId();
				}
			};

			executingPaneModel.launchWizard(builderPane, onOkAction, wizardLayoutName, wizardNameForAction, okTitle, launchHandler);
		} else {
			// Launching needs the Zalralix pane model, so a model that cannot be adapted to it is
			// an error rather than a silent no-op.
			throw McError.create("Unable to adapt executing pane model for wizard");
		}
	}

	@Override
	public boolean isEnabled() {
		return onOkAction.isEnabled();
	}

	@Override
	public MiKey getIconName() {
		return onOkAction.getIconName();
	}

	@Override
	public void enabledChanged() {
		fireSimpleChanged(MiAction.ENABLED_CHANGED);
	}

}
