/*
 * Submit action that sends the pane's edited record. It is enabled only when the base action is
 * enabled and the pane is dirty, and re-announces enablement on every dirty-state change.
 * Execution checks the current row and the waiting flag, then builds a delta map of changed GUI
 * values. It registers a cancel handler and a precondition with the request builder, merges the
 * focus runner, and hands the builder to the pane model.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.values.MiGuiValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McPaneStateSubmitAction extends McAbstractSpecAction<McPaneStateZalralix> implements MiDirtyStateListener {

	private static final Logger logger = LoggerFactory.getLogger(McPaneStateSubmitAction.class);

	McPaneStateSubmitAction(final MiKey actionModelName, final MiActionSpec actionSpec, final McPaneStateZalralix paneState, final MiActionProperties actionProperties) {
		super(actionModelName, actionSpec, true, "com.zalralix.client.command.submit", paneState, actionProperties);
		paneState.addDirtyStateListener(this);
	}

	@Override
	protected void execute(final McPaneStateZalralix paneState, final MiZalralixPaneModel4State executingPaneModel, final MiRequestRunner.MiBuilderPane builderPane) {
		// Execution is skipped unless enabled, which also guarantees the dirtiness that
		// internalSubmit asserts.
		if ( isEnabled() ) {
			internalSubmit(paneState, executingPaneModel, builderPane);
		}
	}

	private void internalSubmit(final McPaneStateZalralix paneState, final MiZalralixPaneModel4State executingPaneModel, final MiRequestRunner.MiBuilderPane builderPane) {
		McAssert.assertTrue(paneState.isDirty(), "The pane should be dirty when submitting.");
		// An invalid current row or a pending wait stops the submit silently.
		if ( paneState.checkValidityOfCurrentRow() && !paneState.isWaiting() ) {
			final MiOpt<Integer> currentRow = paneState.getCurrentRow();
			McAssert.assertDefined(currentRow, "The sorted current row should be defined.");
			if ( logger.isDebugEnabled() ) {
				logger.debug("Pane '{}' submits a record", getTitle().asString());
			}
			// The cancel runnable and the precondition share one delta map, so both work from the
			// same set of changed values.
			final MiMap<MiIdentifier, MiPair<MiGuiValue<?>, MiGuiValue<?>>> deltaMap = paneState.createDeltaMap();
			builderPane.createPostGuiCancel(new McSubmitPostCancelRunnable(paneState, deltaMap));
			builderPane.createSelector(new McPaneStatePrecondition(paneState, currentRow, deltaMap));

			// The focus runner is merged after the cancel and precondition steps are registered
			// and before the pane model receives the builder.
			paneState.mergeWithFocusRequestRunner(builderPane);
			executingPaneModel.submitAction(builderPane);
		}
	}

	@Override
	public boolean isEnabled() {
		final MiOpt<McPaneStateZalralix> paneStatePtr = getPaneState();
		if ( super.isEnabled() && paneStatePtr.isDefined() && paneStatePtr.get().isDirty() ) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void dirtyStateChanged() {
		fireSimpleChanged(MiAction.ENABLED_CHANGED);
	}

	@Override
	public boolean isWizardHandledInternally() {
		return true;
	}
}
