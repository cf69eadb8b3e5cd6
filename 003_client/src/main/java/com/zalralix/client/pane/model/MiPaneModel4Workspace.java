/*
 * Declares the workspace-facing side of a pane model. The workspace feeds data responses in
 * through handleDataResponse and signals the end with dataUpdateComplete, and it queries seed,
 * record and data emptiness. It builds request runners, preconditions and pre-triggers for checks
 * and uncluttering, and it resolves foreign-key bindings. MiCallback is the workspace service set
 * the model calls back into. MiLaunchHandler receives launch lifecycle events, and
 * MiPaneReferencePath addresses other pane models by connection names.
 */
package com.zalralix.client.pane.model;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.container.MiContainerSpec;
import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.links.MiLink;
import com.zalralix.api.links.MiPaneLink;
import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.pane.response.MiPaneDataResponse;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategy;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategyFactory;
import com.zalralix.client.common.action.MeLaunchType;
import com.zalralix.client.common.property.MiPropertyProvider;
import com.zalralix.client.common.requestrunner.MiLocalRequestGrant;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.common.summary.MiContentSummary;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiVariableResolver;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataContextProvider;
import com.zalralix.requestrunner.request.MeDataFetchOptimizationVariant;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.dispose.MiDisposeNotifier;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import jaxb.mdml.structure.XeRefreshType;
import jaxb.mwsl.structure.XeComponentType;

import org.eclipse.core.runtime.IAdaptable;

public interface MiPaneModel4Workspace extends MiPropertyProvider, MiCallbackHandler, IAdaptable{
	/**
	 * Selects which rows a data response refreshes. ALL_EXCEPT_CURRENT_ROW leaves the row being
	 * worked on untouched.
	 */
	static public enum MePaneUpdateType{
		ALL, // update all rows
		ALL_EXCEPT_CURRENT_ROW,
		ONLY_OUTDATED_MARK // only update rows marked outdated
	}

	/**
	 * The request type and update type travel with each response, so one response can refresh rows
	 * differently depending on what triggered it.
	 */
	public void handleDataResponse(MiPaneDataResponse dataResponse, MeRequestType requestType, MePaneUpdateType paneUpdateType);
	public void dataUpdateComplete();

	public boolean hasNoSeed();
	public boolean hasNoRecords();
	public boolean hasNoData();

	/**
	 * The state view and the descriptor are returned wrapped in MiWrap rather than as bare
	 * instances.
	 */
	public MiWrap<MiPaneModel4State> getPaneModel4State();
	public MiWrap<MiPaneProxy4Workspace.MiPaneDescriptor> getPaneDescriptor();
	/**
	 * The optional wrapped request updater lets the caller adjust the pane request while data
	 * partitions are computed for the given fetch optimization variant.
	 */
	public MiWrap<MiPaneProxy4Workspace.MiDataPartitionList> getDataPartitions(MeDataFetchOptimizationVariant variant, MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> requestUpdater);
	public MiOpt<MiForeignKeyDescriptor> getBindingForeignKey(MiKey name);
	public boolean isForeignKeyDynamic(MiKey name);

	public void acquireData();

	public MiContainerPaneName getContainerPaneName();
	public MiKey getPaneName();

	public boolean readImpliesSideEffects();

	public void applyLink(MiPaneLink link);

	/**
	 * Takes optional indices of the current row and the invoking row, either of which may be
	 * absent.
	 */
	public MiRequestRunner.MiCarrierPane createUnclutterRunner(MiOpt<MiModelIndex> indexOfCurrentRow, MiOpt<MiModelIndex> indexOfInvokeRow);

	public boolean isPaneInInitMode();
	public boolean hasPaneBeenEdited();

	public MiRequestRunner.MiCarrierPane createCheckValidityRunner(MiOpt<MiModelIndex> indexOfRow);
	/**
	 * Preconditions are built per request type and may target a specific pane row or none.
	 */
	public MiRequestRunner.MiPrecondition createPrecondition(MeRequestType requestType, MiOpt<MiModelIndex> paneRowIndex);
	public MiRequestRunner.MiPreTrigger createPreTriggerForUnclutter();

	/**
	 * isPaneConstraintSatisfied is the query, and satisfyConstraint is the action that brings the
	 * pane to that state.
	 */
	public boolean isPaneConstraintSatisfied();
	public void satisfyConstraint();

	public MiSet<XeRefreshType> getRefreshFlags();

	public MiEvaluationContext getPaneEvaluationContext();

	/**
	 * Workspace services that a pane model depends on: pane spec requests, focus fallbacks,
	 * external references, request runner handling, dialogs, data refresh and dispose
	 * notification.
	 */
	public static interface MiCallback extends MiCallbackHandler, MiMetadataContextProvider{

		@Override
		public MiMetadataContext getMetadataContext();
		/**
		 * Requests a pane spec for the given component type, id and name inside a container
		 * layout. Launch progress is reported to launchHandler, and the wrapped request updater
		 * lets the pane request be adjusted.
		 */
		public void doRequestPaneSpec(
			MiWrap<MiPaneProxy4Workspace.MiPaneRequest> paneRequestUpdater,
			XeComponentType componentType,
			MiKey paneId,
			MiContainerPaneName paneName,
			MiLayoutView containerLayout,
			MiLaunchHandler launchHandler,
			MeLaunchType launchType);

		public MiList<MiFocusStrategy> getFallbackFocusStrategies(MiFocusStrategyFactory strategyFactory);

		/**
		 * The looseConnection flag is passed through as given; the result is empty when no pane model is
		 * found for the path.
		 */
		public MiOpt<MiPaneModel4Workspace> getExternalReference(MiPaneReferencePath path, boolean looseConnection);
		public void clearExternalReferences();

		public void invokeLink(MiLink link);

		public MiSet<MiForeignKeyDescriptor> getSubPaneBindingForeignKeys();

		public MiCollection<MiKey> getExternalFieldReferences();

		/**
		 * The close-for-edit flag is passed with the runner and request type.
		 */
		public void handleRequestRunner(MiRequestRunner.MiCarrierPane runner, MeRequestType requestType, boolean closeForEdit);

		/**
		 * Asks the workspace to grant a request that the pane performs locally, with a resolver
		 * describing the desired current row.
		 */
		public MiLocalRequestGrant grantLocallyPerformedRequest(MeRequestType requestType, MiVariableResolver desiredCurrentRowResolver);
		/**
		 * Turns a qualified field name into a reference path that getExternalReference can then
		 * resolve.
		 */
		public MiPaneReferencePath parsePaneReferencePath(MiKey qualifiedFieldName);

		public void requestFocus();
		public boolean isWorkspaceActive();

		public boolean showDeleteDialog(MiText text);
		public void showErrorDialog(MiText text);
		public void showNotificationDialog(MiText text);

		/**
		 * Tells the workspace that navigation happened inside the pane without a server round
		 * trip.
		 */
		public void hasNavigatedLocally();
		public void ensureUpToDateData();
		public void requestRefreshedDataReception(MiPaneDataValue paneDataValue);

		public void contributeContentSummary(MiContentSummary summary);

		public MiDisposeNotifier getWorkspaceDisposeNotifier();
	}

	/**
	 * A pane spec result: the container spec is optional, but a dialog layout is always present.
	 */
	public static interface MiSpecResponse{
		public MiOpt<MiContainerSpec> getDialogSpec();
		public MiDialogLayout getDialogLayout();
	}

	/**
	 * Receives launch lifecycle events for a pane model: launched, state ready, launch complete,
	 * OK, cancel and finalize. It also supplies the OK and cancel action titles, along with
	 * settings that control closing and waiting for data.
	 */
	public static interface MiLaunchHandler{
		public void onModelLaunched(MiPaneModel4Workspace model4Workspace);
		public void onStateReady(MiPaneModel4Workspace model4Workspace);
		public void onLaunchComplete(MiPaneModel4Workspace model4Workspace);
		public void addOnCompleteCallback(Runnable callback);
		public void onOK(MiPaneModel4Workspace model4Workspace);
		public MiTitleExpression okActionTitleExpression(MiPaneModel4Workspace model4Workspace);
		public void onCancel(MiPaneModel4Workspace model4Workspace);
		public MiTitleExpression cancelActionTitleExpression(MiPaneModel4Workspace model4Workspace);

		public boolean closeOnOk();
		/**
		 * When true, completion is meant to wait until data has arrived.
		 */
		public boolean awaitDataBeforeComplete();
		public MiOpt<String> getContextId();

		public MeRequestType getRequestType();

		public void setOnFinalizeCallback(Runnable callback);
		public void onFinalize();

		/**
		 * By default data responses are not ignored, and implementations override this to return
		 * true.
		 */
		public default boolean ignoreDataResponse(){
			return false;
		}
	}

	/**
	 * A path is held as its last component plus an optional prefix path, so it can be walked from
	 * the end. toList gives all components as a list.
	 */
	public static interface MiPaneReferencePath{
		public MiPaneReferencePathComponent getLastComponent();
		public MiOpt<MiPaneReferencePath> getButLast();
		public MiList<MiPaneReferencePathComponent> toList();
		/**
		 * equals is deprecated so that comparisons go through the type-checked equalsTS.
		 */
		@Override
		@Deprecated
		public boolean equals(Object other);
		public boolean equalsTS(MiPaneReferencePath other);
	}

	/**
	 * One path step names a connection and an optional source name.
	 */
	public static interface MiPaneReferencePathComponent{
		public MiKey getConnectionName();
		public MiOpt<MiKey> getSourceName();
		@Override
		@Deprecated
		public boolean equals(Object other);
		public boolean equalsTS(MiPaneReferencePathComponent other);
	}
}
