/*
 * Holds the client-side state of a card pane and routes its user actions into request-runner
 * builders. Default data comes from a single card data provider bound to the container pane name.
 * An initialize (insert) action with a defined wizard view opens a separate wizard pane through a
 * post-GUI runnable. That pane's launch handler re-runs initializeAction on the launched card and
 * submits its current row on OK. Submitting creates or updates depending on whether the pane is in
 * init mode. Tree operations such as indent, outdent and move throw.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.data.recordvalue.MiParameterProvider;
import com.zalralix.api.dialog.McLayoutName;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.McTitleExpressionUtil;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.view.McLayoutView;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategy;
import com.zalralix.client.common.action.MeLaunchType;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.framework.data.McCardDataProvider;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.requestrunner.McRequestRunnerPane;
import com.zalralix.client.common.requestrunner.MiLocalRequestGrant;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.pane.model.util.MiComponentProvider;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.eclipse.McPluginId;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

import jaxb.mwsl.structure.XeComponentType;

import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Client-side class to represent the state of a card. */
final class McPaneModelCard extends McPaneModelZalralix {

	/**
	 * Used by the wizard launch handler to log panes that cannot be adapted to a card.
	 */
	private static final Logger logger = LoggerFactory.getLogger(McPaneModelCard.class);

	McPaneModelCard(McPaneModelSpecFacade paneSpecFacade, MiPaneProxy4Model paneProxy, MiPaneModel4Workspace.MiCallback wsCallback,
			MiOpt<MiList<MiDataProvider>> externalDataProviders) {
		super(paneSpecFacade, paneProxy, wsCallback, externalDataProviders);
	}

	@Override
	public MiList<MiDataProvider> getDefaultDataProviders() {
		// The card data provider is keyed by the container pane name, so a pane without a
		// container name cannot build one and fails immediately instead of returning an empty
		// list.
		MiContainerPaneName dialogName = getContainerPaneName();
		if (!dialogName.getContainerName().isDefined()) {
			throw McError.create("The default data provider for the pane '" + getClass().getCanonicalName() + "' requires a pane name.");
		}
		// A new list is built on each call, holding exactly one card data provider.
		MiList<MiDataProvider> dataProviders = McTypeSafe.createArrayList();
		dataProviders.add(new McCardDataProvider(dialogName));
		return dataProviders;
	}

	// ===== Custom Navigation:

	@Override
	public void navigateToRow(MiRequestRunner.MiBuilderPane builderPane, MiModelIndex row, MiLocalRequestGrant grantLocalRequest, boolean closeForEdit) {
		// The model row is reduced to its int index for the card-specific request creator, which
		// is registered on the builder before handleRequestRunner processes it.
		builderPane.createYesRequestCreator(
				McRequestCreatorFactory.createCardNavigateToRowRequestCreator(this, row.asInt()));
		handleRequestRunner(builderPane, MeRequestType.NAVIGATE_TO_ROW, true, McOpt.<Boolean> none());
	}

	// ===== LFM interface (ui actions on edit pane):

	@Override
	public void initializeAction(MiRequestRunner.MiBuilderPane builderPane, MiLayoutName wizardLayoutFileName, MiLayoutView wizardName, MiTitleExpression actionTitleExpression, boolean isInitializeAdd, MiZalralixPaneModel4State.MiCallback.MiLaunchHandler stateLaunchHandler, MiList<MiKey> postTriggers) {
		// A defined wizard view sends the action to a separate wizard pane; otherwise the
		// initialization is applied directly to this card.
		if (wizardName.isDefined()) {
			MiPaneModel4Workspace.MiLaunchHandler initLaunchHandler = getInitLaunchHandler(actionTitleExpression, isInitializeAdd, stateLaunchHandler, postTriggers);
			// The runnable opens the wizard as a WIZARD component under a suggested pane name,
			// with this card's container pane name and the given layout. It hands the wizard the
			// launch handler built above.
			MiRequestRunner.MiRunnable postGuiRunnable = new McAdditionalPanePostRunnable(this, McPluginId.create("com.zalralix.client.pane.card"),
					XeComponentType.WIZARD,
					suggestWizardPaneName(), getContainerPaneName(), wizardLayoutFileName, wizardName, initLaunchHandler,
					MeLaunchType.AS_WIZARD);
			// A fresh builder carries the post-GUI runnable, so in this branch the caller's
			// builderPane receives nothing.
			MiRequestRunner.MiBuilderPane wizardbuilder = new McRequestRunnerPane();
			wizardbuilder.createPostGui(postGuiRunnable);
			handleRequestRunner(wizardbuilder, MeRequestType.ADDITIONAL_PANE, true, McOpt.<Boolean> none());
		}
		else {
			// Delegates to the inherited overload that takes no layout or title arguments.
			initializeAction(builderPane, isInitializeAdd, postTriggers);
		}
	}

	/**
	 * Builds the handler that drives the launched wizard pane: it sets up that pane's
	 * initialization, submits on OK and supplies the OK title, context id and request type.
	 */
	private MiPaneModel4Workspace.MiLaunchHandler getInitLaunchHandler(final MiTitleExpression actionTitleExpression, final boolean isInitializeAdd,
			final MiZalralixPaneModel4State.MiCallback.MiLaunchHandler stateLaunchHandler, final MiList<MiKey> postTriggers) {
		return new McAbstractPaneModelLaunchHandler(stateLaunchHandler) {
			public void onModelLaunched(final MiPaneModel4Workspace launchedPaneModel) {
				// Initialization is set up only when the launched model adapts to a card; any
				// other implementation is logged and left untouched.
				final MiOpt<McPaneModelCard> launched = McTypeSafeAdapter.getAdapter(McPaneModelCard.class, launchedPaneModel);
				if (launched.isDefined()) {
					// Re-enters initializeAction on the launched card with an undefined layout
					// name and view. It reuses the same title, add flag, state handler and
					// post-triggers.
					Runnable initialize = new Runnable() {
						@Override
						public void run() {
							launched.get().initializeAction(new McRequestRunnerPane(), McLayoutName.undefined(),
									McLayoutView.undefined(),
									actionTitleExpression, isInitializeAdd, stateLaunchHandler, postTriggers);
						}
					};
					// The launched card initializes in sequence: the clearing strategy first, then
					// the initialize runnable, then a reset strategy that also wraps that
					// runnable.
					launched.get().setInitializeStrategy(
							launched.get().getSequentialInitializeStrategy(
									launched.get().getInitializeByClearingStrategy(), initialize,
									launched.get().getResetInitializeStrategy(initialize)));
				}
				else if (logger.isErrorEnabled()) {
					logger.error("Attempt to perform INIT using a non-supported pane implementation: {}, ({})",
							launchedPaneModel.getClass(), launchedPaneModel.getPaneName());
				}
			}

			@Override
			public void onOK(MiPaneModel4Workspace launchedPaneModel) {
				// The inherited OK handling runs before the submit below.
				super.onOK(launchedPaneModel);
				final MiOpt<McPaneModelCard> optLaunched = McTypeSafeAdapter.getAdapter(McPaneModelCard.class, launchedPaneModel);
				if (optLaunched.isDefined()) {
					final McPaneModelCard launched = optLaunched.get();
					// Nothing is submitted when the launched card has no current row.
					MiOpt<MiModelIndex> modelRowIndex = launched.getCurrentModelRowIndex();
					if (modelRowIndex.isDefined()) {
						// The submitted record is the launched card's updated value at its current
						// row, read through its current data provider. The card's modal action is
						// queued to run after the GUI step.
						launched.internalSubmit(McOpt.opt(launched.getUpdatedRecordValue(launched.currentDataProvider, modelRowIndex.get())),
								getOnOkRunnable(launched), new McRequestRunnerPane());
					}
				}
				else if (logger.isErrorEnabled()) {
					logger.error("Attempt to perform CREATE using a non-supported pane implementation: {}, ({})",
							launchedPaneModel.getClass(), launchedPaneModel.getPaneName());
				}
			}

			@Override
			public MiTitleExpression okActionTitleExpression(MiPaneModel4Workspace launchedPaneModel) {
				// A title expression passed with the action takes priority; the generic
				// create-wizard text is the fallback.
				return McTitleExpressionUtil.getPrioritized(
						actionTitleExpression,
						new McTitleExpression(McClientText.genericCreateWizardText().asString()));
			}

			@Override
			public boolean closeOnOk() {
				// Returning false means OK does not ask for the wizard to be closed.
				return false;
			}

			public boolean awaitDataBeforeComplete() {
				return false;
			}

			@Override
			public MiOpt<String> getContextId() {
				// Marks the launched pane as running inside a wizard context.
				return McOpt.opt("com.zalralix.ui.contexts.InWizard");
			}

			public MeRequestType getRequestType() {
				return MeRequestType.INITIALIZE_CARD;
			}

		};
	}

	/**
	 * The modal action is read when the runnable is built, not when it runs. The result is always
	 * defined, and running it does nothing if no modal action was present.
	 */
	private MiOpt<MiRequestRunner.MiRunnable> getOnOkRunnable(final McPaneModelCard launched) {
		final MiOpt<MiRequestRunner.MiRunnable> modalActionOperation = launched.getModalActionOperation();
		return McOpt.opt(new MiRequestRunner.MiRunnable() {
			@Override
			public void run() {
				if (modalActionOperation.isDefined()) {
					modalActionOperation.get().run();
				}
			}
		});
	}

	@Override
	public void submitAction(MiRequestRunner.MiBuilderPane builderPane) {
		// A plain submit passes no replacement record and no follow-up runnable.
		internalSubmit(McOpt.<MiRecordValue> none(), McOpt.<MiRequestRunner.MiRunnable> none(), builderPane);
	}

	private void internalSubmit(MiOpt<MiRecordValue> newRecord, MiOpt<MiRequestRunner.MiRunnable> onSuccessOperation, MiRequestRunner.MiBuilderPane builderPane) {
		// The follow-up runnable is queued as a post-GUI step before the create or update request
		// is added to the same builder.
		if (onSuccessOperation.isDefined()) {
			builderPane.createPostGui(onSuccessOperation.get());
		}
		// In init mode the pane holds a new record, so it is created; otherwise the existing
		// record is updated.
		if (isPaneInInitMode()) {
			createAction(builderPane, newRecord);
		}
		else {
			updateAction(builderPane, newRecord);
		}
	}

	// ===== Adaptable Interface:

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		// Four class keys resolve to this instance itself. All other requests go to the platform
		// adapter manager, which may return null.
		if (adapter.equals(McPaneModelCard.class) || adapter.equals(MiZalralixPaneModel4State.class) || adapter.equals(MiComponentProvider.class)
				|| adapter.equals(McPaneModelZalralix.class)) {
			return this;
		}
		else {
			return Platform.getAdapterManager().getAdapter(this, adapter);
		}
	}

	// ===== iRequestRunnable interface:
	protected MiList<MiFocusStrategy> getFocusStrategies(MiDataProvider dataProvider,
			boolean mayReceiveAddedRecord, MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> paneRequest) {
		// A card focuses the record a link names (the pushed transient strategy), else the first.
		MiList<MiFocusStrategy> focusStrategies = McTypeSafe.createArrayList(2);
		// A pushed transient strategy, if present, goes ahead of set-focus-first, which is
		// appended in every case as the fallback.
		for (MiFocusStrategy pushed : getPushedTransientFocusStrategy()) {
			focusStrategies.add(pushed);
		}
		focusStrategies.add(getPaneProxy().getFocusStrategyFactory().createSetFocusFirst());
		return focusStrategies;
	}

	@Override
	protected boolean isIcrudEnabledOnEmptyPaneValue(MeStandardPaneAction iCrudAction) {
		// With an empty pane value, only insert, refresh and print stay enabled; every other
		// action, for example delete, is disabled.
		if (iCrudAction == MeStandardPaneAction.INSERT ||
				iCrudAction == MeStandardPaneAction.REFRESH ||
				iCrudAction == MeStandardPaneAction.PRINT) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public void applicationAction(MiKey actionName, MiParameterProvider actionParameterProvider, MiLayoutName wizardLayoutFileName,
			MiLayoutView wizardName, MiTitleExpression actionTitleExpression, MiRequestRunner.MiBuilderPane builderPane, MiZalralixPaneModel4State.MiCallback.MiLaunchHandler stateLaunchHandler) {
		// Insert goes through initializeAction as an add with an empty post-trigger list, and
		// delete goes straight to deleteAction. Any other action name falls through to the
		// inherited handling.
		if (MeStandardPaneAction.INSERT.hasModelName(actionName)) {
			initializeAction(builderPane, wizardLayoutFileName, wizardName, actionTitleExpression, true, stateLaunchHandler, McTypeSafe.<MiKey> createArrayList());
		}
		else if (MeStandardPaneAction.DELETE.hasModelName(actionName)) {
			deleteAction(builderPane);
		}
		else {
			super.applicationAction(actionName, actionParameterProvider, wizardLayoutFileName, wizardName, actionTitleExpression, builderPane,
					stateLaunchHandler);
		}
	}

	// ===== Hierarchy & Tree:
	// indent + outdent + move is not supported on card panes

	@Override
	public void indentRow(final MiOpt<MiModelIndex> newParentRow, MiRequestRunner.MiBuilderPane builderPane) {
		// Cards have no row hierarchy, so this fails instead of acting.
		throw McError.create("Should not be called on a card pane.");
	}

	@Override
	public void outdentRow(final MiModelIndex newSiblingRow, final MiRequestRunner.MiBuilderPane builderPane) {
		// Fails for the same reason as indentRow.
		throw McError.create("Should not be called on a card pane.");
	}

	@Override
	public void moveRow(MiModelIndex row, MiOpt<MiModelIndex> targetRow, MiRequestRunner.MiBuilderPane builderPane) {
		// Fails for the same reason as indentRow.
		throw McError.create("Should not be called on a card pane.");
	}

	@Override
	protected void initializeExternallyReferableActions(MiMap<MiKey, MiActionSpec> externalReferableActionsMap) {
		// The insert action is exposed externally under the CREATE model name, and only if this
		// pane has an insert action.
		MeStandardPaneAction insertId = MeStandardPaneAction.INSERT;
		if (iCrudActions.containsKeyTS(insertId)) {
			externalReferableActionsMap.put(MeStandardPaneAction.CREATE.getModelName(), getActionSpec(insertId));
		}
		MeStandardPaneAction deleteId = MeStandardPaneAction.DELETE;
		// Delete is exposed under its own model name when this pane has it.
		if (iCrudActions.containsKeyTS(deleteId)) {
			externalReferableActionsMap.put(deleteId.getModelName(), getActionSpec(deleteId));
		}
		// The inherited entries are added after the card-specific ones.
		super.initializeExternallyReferableActions(externalReferableActionsMap);
	}

}
