/*
 * Table pane model that supplies a single table data provider by default, answers adapter lookups
 * for its own types and decides whether a row change may apply immediately.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.client.common.framework.data.McTableDataProvider;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.pane.model.util.MiComponentProvider;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.core.runtime.Platform;

final class McPaneModelTable extends McPaneModelCommonTable {

	McPaneModelTable(final McPaneModelSpecFacade paneSpecFacade, final MiPaneProxy4Model paneProxy, final MiPaneModel4Workspace.MiCallback wsCallback,
			final MiOpt<MiList<MiDataProvider>> externalDataProviders) {
		super(paneSpecFacade, paneProxy, wsCallback, externalDataProviders);
	}

	/**
	 * The container name must be defined or McError is thrown; each call returns a new list
	 * holding one McTableDataProvider for the pane.
	 */
	@Override
	public MiList<MiDataProvider> getDefaultDataProviders() {
		final MiContainerPaneName paneName = getContainerPaneName();

		if (!paneName.getContainerName().isDefined()) {
			throw McError.create("The default data provider for the pane '" + this.getClass().getCanonicalName() + "' requires a pane name.");
		}

		final MiList<MiDataProvider> dataProviders = McTypeSafe.createArrayList();
		dataProviders.add(new McTableDataProvider(paneName));
		return dataProviders;
	}

	/**
	 * Returns itself for the four listed types and hands any other type to the Eclipse platform
	 * adapter manager.
	 */
	@Override
	public Object getAdapter(final Class adapter) {
		if (adapter.equals(MiZalralixPaneModel4State.class) || adapter.equals(McPaneModelTable.class) || adapter.equals(MiComponentProvider.class)
				|| adapter.equals(McPaneModelZalralix.class)) {
			return this;
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	/**
	 * Immediate when the pane is in exist mode or unedited and no other pane is dirty; for
	 * example, an edited pane outside exist mode returns false.
	 */
	@Override
	boolean setCurrentRowImmediately() {
		if (isPaneInExistMode() || !stateCallbackManager.hasBeenEdited()) {
			if (!stateCallbackManager.isOtherPaneDirty()) {
				return true;
			}
		}
		return false;
	}
}
