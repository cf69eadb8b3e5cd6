/*
 * Declares the model-facing workspace proxy: it answers questions about a wrapped pane request
 * (side effects, whether data goes stale for all panes, the request type) and hands out a factory.
 * The factory turns pane requests into workspace data and pane-spec requests, builds request tree
 * nodes and pane descriptors, and creates the connection descriptors that link a pane into its
 * container. Connection descriptors are dispatched through a visitor over four kinds, two of which
 * carry a foreign-key or restriction descriptor.
 */
package com.zalralix.client.workspace.proxy;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.MiWorkspaceDataRequest;
import com.zalralix.api.workspace.request.MiWorkspacePaneRequestDescriptor;
import com.zalralix.api.workspace.request.MiWorkspacePaneSpecRequest;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTree;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTreeNode;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.request.connection.MiRestrictionDescriptor;
import com.zalralix.api.workspace.request.connection.MiReversedForeignKeyDescriptor;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace.MiDataPartitionList;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace.MiPaneDescriptor;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace.MiPaneRequest;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiWrap;
import com.zalralix.util.typesafe.MiList;

public interface MiWorkspaceProxy4Model {

	public abstract MiWrap<MiPaneProxy4Model> getPaneProxy4Model();

	/**
	 * MiRequestProperties.actionImpliesSideeffects asks the same question but lets the caller
	 * supply a default value.
	 */
	public abstract boolean actionImpliesSideEffects(MiWrap<MiPaneRequest> paneRequest);

	public abstract boolean outdateDataForAllPanes(MiWrap<MiPaneRequest> paneRequest);

	public abstract MeRequestType getRequestType(MiWrap<MiPaneRequest> paneRequest);

	public abstract MiFactory getFactory();

	/**
	 * createRequest takes a whole list of pane requests together with the tree of requested panes,
	 * while createPaneSpecRequest works on a single pane request; both are keyed by a request id
	 * and a root pane id.
	 */
	public interface MiFactory {

		/**
		 * Get the current request properties for a pane request.
		 */
		MiRequestProperties createRequestProperties(MiWrap<MiPaneRequest> paneRequest);

		MiWorkspaceDataRequest createRequest(MiKey requestID, MiIdentifier rootPaneId, MiList<MiWrap<MiPaneRequest>> paneRequests,
				MiWorkspaceRequestTree requestedPaneTree);

		MiWrap<MiWorkspacePaneSpecRequest> createPaneSpecRequest(MiKey requestID, MiIdentifier rootPaneId, MiWrap<MiPaneRequest> paneRequest);

		/**
		 * Each node wraps one pane request descriptor, with the active-pane and empty-body flags
		 * passed in alongside it.
		 */
		MiWorkspaceRequestTreeNode createRequestTreeNode(MiWorkspacePaneRequestDescriptor request, boolean isActivePane, boolean hasEmptyBody);

		MiWorkspacePaneRequestDescriptor createWorkspacePaneDescriptor(MiIdentifier workspacePaneId, MiContainerPaneName containerPaneName, MiIdentifier containerDesignator,
				MiWrap<MiPaneDescriptor> paneDescriptor, MiConnectionDescriptor connection, MiWrap<MiDataPartitionList> filters,
				MiExpression<McBooleanDataValue> initialConditionInputState);

		/**
		 * Takes exactly the same parameters as createWorkspacePaneDescriptor, so callers choose
		 * between the two by which method they call, not by the arguments.
		 */
		MiWorkspacePaneRequestDescriptor createReuseWorkspacePaneDescriptor(MiIdentifier workspacePaneId, MiContainerPaneName containerPaneName, MiIdentifier containerDesignator,
				MiWrap<MiPaneDescriptor> paneDescriptor, MiConnectionDescriptor connection, MiWrap<MiDataPartitionList> filters,
				MiExpression<McBooleanDataValue> initialConditionInputState);

		/**
		 * The foreign-key and restriction inputs of these two methods match the getters on
		 * MiSingleRecordConnection and MiMultiRecordConnection.
		 */
		MiConnectionDescriptor createBindConnection(MiForeignKeyDescriptor foreignKeyDescriptor);

		MiConnectionDescriptor createRestrictionConnection(MiRestrictionDescriptor multipleConnectionDescriptor);

		/**
		 * Turns a reversed foreign key into a restriction descriptor, which is the input type
		 * createRestrictionConnection expects.
		 */
		MiRestrictionDescriptor createRestrictionDescriptor(MiReversedForeignKeyDescriptor reversedForeignKeyDescriptor);

		/**
		 * The with, transparent and mount connections take no arguments, so they are built without
		 * any key or restriction data.
		 */
		MiConnectionDescriptor createWithConnection();

		MiConnectionDescriptor createTransparentConnection();

		MiConnectionDescriptor createMountConnection();
	}

	/**
	 * Properties for one pane request, as returned by MiFactory.createRequestProperties.
	 */
	public interface MiRequestProperties {
		/**
		 * whether the specific ACTION could have side effects
		 */
		boolean actionImpliesSideeffects(final boolean defaultValue);

		boolean isRefreshAction(final boolean alsoCountRefreshRowAsRefresh);

		boolean isInitializeRowAction();

		boolean isCreateAction();
	}

	/**
	 * Callers branch on the connection kind through accept, which returns whatever the visitor's
	 * matching visit overload returns.
	 */
	public interface MiConnectionDescriptor {
		<T> T accept(MiVisitor<T> visitor);

		boolean isBoundByImmediateParent();

		/**
		 * Adding a connection kind means adding a visit overload here, which every visitor
		 * implementation must then provide.
		 */
		public interface MiVisitor<T> {
			T visit(MiFixConnection connection);

			T visit(MiNativeConnection connection);

			T visit(MiSingleRecordConnection connection);

			T visit(MiMultiRecordConnection connection);
		}

		/**
		 * Fix and native connections add no members; the type itself is all a visitor
		 * distinguishes.
		 */
		public interface MiFixConnection extends MiConnectionDescriptor {}

		public interface MiNativeConnection extends MiConnectionDescriptor {}

		public interface MiSingleRecordConnection extends MiConnectionDescriptor {
			MiForeignKeyDescriptor getForeignKeyDescriptor();
		}

		public interface MiMultiRecordConnection extends MiConnectionDescriptor {
			MiRestrictionDescriptor getRestrictionDescriptor();
		}
	}
}
