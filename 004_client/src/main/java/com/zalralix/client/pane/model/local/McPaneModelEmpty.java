/*
 * Pane model for a pane with no data providers, no title and no rows. Data acquisition does
 * nothing, and every call that would change rows or submit, initialize or delete throws McError.
 * Focus is always a single no-focus strategy, and no ICrud action is enabled on its empty value.
 * The adapter lookup answers for the model's own types and passes any other type to the Eclipse
 * adapter manager.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategy;
import com.zalralix.client.common.requestrunner.MiLocalRequestGrant;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.core.runtime.Platform;

/**
 * The empty pane model is a pane model without data or rows.
 * Queries for ICrud-enabled buttons from this model therefore always return false.
 */
final class McPaneModelEmpty extends McPaneModelZalralix {

	McPaneModelEmpty(final McPaneModelSpecFacade paneSpecFacade, final MiPaneProxy4Model paneProxy, final MiPaneModel4Workspace.MiCallback wsCallback, final MiOpt<MiList<MiDataProvider>> externalDataProviders) {
		super(paneSpecFacade, paneProxy, wsCallback, externalDataProviders);
	}

	protected MiText getTitle(final MiPaneModel4Workspace.MiSpecResponse paneResponse) {
		// The response is ignored; the title is undefined in every case.
		return McText.undefined();
	}

	@Override
	public MiList<MiDataProvider> getDefaultDataProviders() {
		// A new empty list each call, so callers find no data provider to load or query.
		return McTypeSafe.createArrayList();
	}

	@Override
	public void navigateToRow(final MiRequestRunner.MiBuilderPane builderPane, final MiModelIndex row, final MiLocalRequestGrant grantLocalRequest, final boolean closeForEdit) {
		// Navigation fails loudly rather than being ignored, so callers must not send row
		// navigation to this model.
		throw McError.create("You cannot navigate in an empty pane.");
	}

	@Override
	public void acquireData() {
		// do nothing
	}

	@Override
	public boolean hasNoSeed() {
		// Answers false without inspecting any data, as none is held.
		return false;
	}

	@Override
	public boolean hasNoRecords() {
		// Like hasNoSeed, this answers false unconditionally.
		return false;
	}

	@Override
	public void initializeAction(final MiRequestRunner.MiBuilderPane builderPane, final MiLayoutName layoutFileName, final MiLayoutView viewName, final MiTitleExpression actionTitle,
			final boolean isInitializeAdd, final MiZalralixPaneModel4State.MiCallback.MiLaunchHandler stateLaunchHandler, final MiList<MiKey> postTriggers) {
		// Initializing throws, like the submit and delete actions below.
		throw McError.create("You cannot initialize an empty pane.");
	}

	@Override
	public void submitAction(final MiRequestRunner.MiBuilderPane builderPane) {
		throw McError.create("You cannot submit an empty pane.");
	}

	@Override
	public void deleteAction(final MiRequestRunner.MiBuilderPane builderPane) {
		throw McError.create("You cannot delete an empty pane.");
	}

	@Override
	public Object getAdapter(final Class adapter) {
		// The pane answers for itself as MiZalralixPaneModel4State and as its own class. Any other
		// type is looked up through the Eclipse adapter manager.
		if (adapter.equals(MiZalralixPaneModel4State.class) || adapter.equals(McPaneModelEmpty.class)) {
			return this;
		} else {
			return Platform.getAdapterManager().getAdapter(this, adapter);
		}
	}

	protected MiList<MiFocusStrategy> getFocusStrategies(final MiDataProvider dataProvider, final boolean mayReceiveAddedRecord,
			final MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> paneReq) {
		// Inputs are ignored. Unlike the table model, no fallback strategies from the workspace
		// callback are added, so the list always holds exactly one no-focus entry.
		final MiList<MiFocusStrategy> focusStrategies = McTypeSafe.<MiFocusStrategy> createArrayList(1);
		focusStrategies.add(getPaneProxy().getFocusStrategyFactory().createNoFocus());
		return focusStrategies;
	}

	@Override
	protected boolean isIcrudEnabledOnEmptyPaneValue(final MeStandardPaneAction iCrudAction) {
		// Every action is disabled, including PRINT and REFRESH, which the table model allows on
		// an empty value.
		return false;
	}

	@Override
	public void indentRow(final MiOpt<MiModelIndex> newParentRow, final MiRequestRunner.MiBuilderPane builderPane) {
		// Indent, outdent and move throw because there are no rows to rearrange.
		throw McError.create("Should not be called on an empty pane.");
	}

	@Override
	public void outdentRow(final MiModelIndex newSiblingRow, final MiRequestRunner.MiBuilderPane builderPane) {
		throw McError.create("Should not be called on an empty pane.");
	}

	@Override
	public void moveRow(final MiModelIndex row, final MiOpt<MiModelIndex> targetRow, final MiRequestRunner.MiBuilderPane builderPane) {
		throw McError.create("Should not be called on an empty pane.");
	}

	@Override
	protected boolean hasReadRestoreData(final MiDataProvider dataProvider) {
		// Returns false without consulting the inherited check.
		return false;
	}

}
