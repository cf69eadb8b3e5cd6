/*
 * Serves one workspace in three roles. For the window it takes spec responses, for the model it
 * answers questions about pane requests, and as the model's factory it builds data requests, pane
 * spec requests, tree nodes, pane descriptors and connections. It owns one pane proxy, made at
 * construction, and passes spec responses and request questions on to it. The factory methods cast
 * their inputs to McWorkspaceRequestTreeNode, McWorkspacePaneRequestDescriptor and McConnection,
 * so trees, descriptors and connections passed back in must have come from this factory.
 */
package com.zalralix.client.workspace.proxy.local;

import com.zalralix.api.cache.MiResourceCache;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.dialog.McIncludeLayouts;
import com.zalralix.api.dialog.McLayoutMap;
import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.pane.response.MiPaneSpecResponse;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.MiWorkspaceDataRequest;
import com.zalralix.api.workspace.request.MiWorkspacePaneRequestDescriptor;
import com.zalralix.api.workspace.request.MiWorkspacePaneSpecRequest;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTree;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTreeNode;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.request.connection.MiRestrictionDescriptor;
import com.zalralix.api.workspace.request.connection.MiReversedForeignKeyDescriptor;
import com.zalralix.api.workspace.response.MiAdditionalWorkspacePaneResponse;
import com.zalralix.api.workspace.response.MiWorkspaceSpecResponse;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace.MiDataPartitionList;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace.MiPaneDescriptor;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace.MiPaneRequest;
import com.zalralix.client.pane.proxy.MiPaneProxyFactory;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxy4Model;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxy4Window;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiWrap;
import com.zalralix.util.typesafe.MiList;

import java.util.ArrayList;
import java.util.List;

/**
 * One workspace's proxy: builds its data and pane spec requests and hands the pane specifications it receives to its
 * pane proxy.
 */
public final class McWorkspaceProxy implements MiWorkspaceProxy4Window, MiWorkspaceProxy4Model, MiWorkspaceProxy4Model.MiFactory {

	private final MiPaneProxy4Workspace paneProxy;

	public McWorkspaceProxy(final MiPaneProxyFactory paneProxyFactory) {
		// One pane proxy per workspace proxy; every pane specification this workspace receives
		// goes to it.
		this.paneProxy = paneProxyFactory.createPaneProxy();
	}

	// MiWorkspaceProxy4Window

	@Override
	public MiWrap<MiWorkspaceProxy4Model> getWorkspaceProxy4Model() {
		return McWrap.wrap(this);
	}

	@Override
	public void registerResponse(final MiWorkspaceSpecResponse response, final MiResourceCache resourceCache) {
		this.paneProxy.registerResponse(response.getPaneSpecResponses(), response.getIncludeLayoutMap(), resourceCache);
	}

	@Override
	public void registerResponse(final MiAdditionalWorkspacePaneResponse response, final MiResourceCache resourceCache) {
		final List<MiPaneSpecResponse> specs = new ArrayList<>();
		// Each entry of an additional pane response wraps a pane spec. Only the inner spec
		// responses are passed on, in their original order.
		for(final MiAdditionalWorkspacePaneResponse.MiPaneSpec spec : response.getPaneSpecResponses()) {
			specs.add(spec.getPaneSpecResponse());
		}
		// The response's include layout map is turned into a name map, built on a new empty layout
		// map, before it is passed with the specs.
		this.paneProxy.registerResponse(specs, McIncludeLayouts.createNameMap(response.getIncludeLayoutMap(), new McLayoutMap()), resourceCache);
	}

	// MiWorkspaceProxy4Model

	@Override
	public MiWrap<MiPaneProxy4Model> getPaneProxy4Model() {
		return this.paneProxy.getPaneProxy4Model();
	}

	@Override
	public boolean actionImpliesSideEffects(final MiWrap<MiPaneRequest> paneRequest) {
		return this.paneProxy.actionImpliesSideEffects(paneRequest);
	}

	@Override
	public boolean outdateDataForAllPanes(final MiWrap<MiPaneRequest> paneRequest) {
		return this.paneProxy.outdateDataForAllPanes(paneRequest);
	}

	@Override
	public MeRequestType getRequestType(final MiWrap<MiPaneRequest> paneRequest) {
		return this.paneProxy.getRequestType(paneRequest);
	}

	@Override
	public MiFactory getFactory() {
		return this;
	}

	// MiFactory

	@Override
	public MiRequestProperties createRequestProperties(final MiWrap<MiPaneRequest> paneRequest) {
		// The request and its type are read once and captured, so the returned properties answer
		// every later call from these values.
		final MiPaneRequest request = paneRequest.unwrap();
		final MeRequestType type = request.getRequestType();
		return new MiRequestProperties() {
			@Override
			public boolean actionImpliesSideeffects(final boolean defaultValue) {
				// Only ACTION requests consult the request itself; for any other type the caller's
				// default is returned. For example, UPDATE_ROW gives defaultValue even though the
				// request reports side effects for it.
				return type == MeRequestType.ACTION ? request.actionImpliesSideEffects() : defaultValue;
			}

			@Override
			public boolean isRefreshAction(final boolean alsoCountRefreshRowAsRefresh) {
				// REFRESH always counts. NAVIGATE_TO_ROW counts only when the flag is true,
				// because && binds before ||.
				return type == MeRequestType.REFRESH || alsoCountRefreshRowAsRefresh && type == MeRequestType.NAVIGATE_TO_ROW;
			}

			@Override
			public boolean isInitializeRowAction() {
				return type == MeRequestType.INITIALIZE_ROW;
			}

			@Override
			public boolean isCreateAction() {
				return type == MeRequestType.CREATE;
			}
		};
	}

	@Override
	public MiWorkspaceDataRequest createRequest(final MiKey requestID, final MiIdentifier rootPaneId, final MiList<MiWrap<MiPaneRequest>> paneRequests,
			final MiWorkspaceRequestTree requestedPaneTree) {
		final List<MiPaneRequest> requests = new ArrayList<>();
		// The requests are unwrapped in order, so the data request keeps the model's order of pane
		// requests.
		for(final MiWrap<MiPaneRequest> request : paneRequests) {
			requests.add(request.unwrap());
		}
		// The cast requires the tree to be a node made by createRequestTreeNode. requestID becomes
		// the workspace name of the data request.
		return new McWorkspaceDataRequest(requestID, rootPaneId, requests, (McWorkspaceRequestTreeNode)requestedPaneTree);
	}

	@Override
	public MiWrap<MiWorkspacePaneSpecRequest> createPaneSpecRequest(final MiKey requestID, final MiIdentifier rootPaneId,
			final MiWrap<MiPaneRequest> paneRequest) {
		return McWrap.wrap(new McWorkspacePaneSpecRequest(requestID, rootPaneId, paneRequest.unwrap()));
	}

	@Override
	public MiWorkspaceRequestTreeNode createRequestTreeNode(final MiWorkspacePaneRequestDescriptor request, final boolean isActivePane,
			final boolean hasEmptyBody) {
		// The descriptor must come from one of the two descriptor factory methods below, or the
		// cast fails.
		return new McWorkspaceRequestTreeNode((McWorkspacePaneRequestDescriptor)request, isActivePane, hasEmptyBody);
	}

	/**
	 * The connection is cast to McConnection, so it must come from one of this factory's
	 * connection methods. The filters become wire partitions inside the descriptor, and reuse is
	 * false here.
	 */
	@Override
	public MiWorkspacePaneRequestDescriptor createWorkspacePaneDescriptor(final MiIdentifier workspacePaneId, final MiContainerPaneName containerPaneName,
			final MiIdentifier containerDesignator, final MiWrap<MiPaneDescriptor> paneDescriptor, final MiConnectionDescriptor connection,
			final MiWrap<MiDataPartitionList> filters, final MiExpression<McBooleanDataValue> initialConditionInputState) {
		// The callers pass the workspace pane's id first: the pane's data comes back under it
		return new McWorkspacePaneRequestDescriptor(containerDesignator, containerPaneName, workspacePaneId, paneDescriptor.unwrap(), (McConnection)connection,
				filters.unwrap(), false);
	}

	/**
	 * The same as createWorkspacePaneDescriptor, except that the descriptor is marked for reuse.
	 */
	@Override
	public MiWorkspacePaneRequestDescriptor createReuseWorkspacePaneDescriptor(final MiIdentifier workspacePaneId, final MiContainerPaneName containerPaneName,
			final MiIdentifier containerDesignator, final MiWrap<MiPaneDescriptor> paneDescriptor, final MiConnectionDescriptor connection,
			final MiWrap<MiDataPartitionList> filters, final MiExpression<McBooleanDataValue> initialConditionInputState) {
		// The callers pass the workspace pane's id first: the pane's data comes back under it
		return new McWorkspacePaneRequestDescriptor(containerDesignator, containerPaneName, workspacePaneId, paneDescriptor.unwrap(), (McConnection)connection,
				filters.unwrap(), true);
	}

	@Override
	public MiConnectionDescriptor createBindConnection(final MiForeignKeyDescriptor foreignKeyDescriptor) {
		return new McConnection.McSingleRecord(foreignKeyDescriptor);
	}

	@Override
	public MiConnectionDescriptor createRestrictionConnection(final MiRestrictionDescriptor multipleConnectionDescriptor) {
		// The restriction must come from createRestrictionDescriptor, because
		// McMultiRecord.getForeignKey casts it to McRestrictionDescriptor.
		return new McConnection.McMultiRecord(multipleConnectionDescriptor);
	}

	@Override
	public MiRestrictionDescriptor createRestrictionDescriptor(final MiReversedForeignKeyDescriptor reversedForeignKeyDescriptor) {
		return new McConnection.McRestrictionDescriptor(reversedForeignKeyDescriptor);
	}

	/**
	 * With and mount connections both yield McFix, the only kind not bound by the immediate
	 * parent.
	 */
	@Override
	public MiConnectionDescriptor createWithConnection() {
		return new McConnection.McFix();
	}

	@Override
	public MiConnectionDescriptor createTransparentConnection() {
		return new McConnection.McNative();
	}

	@Override
	public MiConnectionDescriptor createMountConnection() {
		return new McConnection.McFix();
	}
}
