/*
 * Captures one pane of a workspace data request when it is built. It holds the ids, the pane name
 * and the connection to the parent, and it takes the query, key field names and read side effects
 * from the pane descriptor. Filters become wire partitions only when they are a McDataPartitions;
 * any other list leaves the partitions empty. The two descriptor factory methods of the workspace
 * proxy set reuse to false for a new pane and true for a reused one. List getters return copies.
 */
package com.zalralix.client.workspace.proxy.local;

import com.zalralix.api.query.MiQuery;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.MiWorkspacePaneRequestDescriptor;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace;
import com.zalralix.client.pane.proxy.local.McDataPartitions;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.util.ArrayList;
import java.util.List;

/**
 * One pane of a workspace data request, with what its data providers fetch (taken when the descriptor is made).
 */
public final class McWorkspacePaneRequestDescriptor implements MiWorkspacePaneRequestDescriptor {

	private static final long serialVersionUID = 1L;

	private final MiIdentifier windowId;
	private final MiContainerPaneName containerPaneName;
	private final MiIdentifier paneId;
	private final boolean reuse;
	private final McConnection connection;
	private final MiQuery query;
	private final List<MiKey> keyFields;
	private final boolean readImpliesSideEffects;
	private final ArrayList<McDataPartitions.McWirePartition> partitions = new ArrayList<>();

	McWorkspacePaneRequestDescriptor(final MiIdentifier windowId, final MiContainerPaneName containerPaneName, final MiIdentifier paneId,
			final MiPaneProxy4Workspace.MiPaneDescriptor paneDescriptor, final McConnection connection, final MiPaneProxy4Workspace.MiDataPartitionList filters,
			final boolean reuse) {
		this.windowId = windowId;
		this.containerPaneName = containerPaneName;
		this.paneId = paneId;
		this.reuse = reuse;
		this.connection = connection;
		// An absent restriction query is stored as null and wrapped again by getQuery.
		this.query = paneDescriptor.getRestrictions().getElse(null);
		// The key field names are copied, so later changes to the pane descriptor's key fields do
		// not reach this request.
		this.keyFields = new ArrayList<>(paneDescriptor.getKeyFields().getFieldNames());
		this.readImpliesSideEffects = paneDescriptor.readImpliesSideEffects();
		if(filters instanceof McDataPartitions) {
			// The partitions are converted once at construction. Later changes to the filters are
			// not seen by this descriptor.
			this.partitions.addAll(((McDataPartitions)filters).toWire());
		}
	}

	public MiIdentifier getWindowId() {
		return this.windowId;
	}

	public MiContainerPaneName getContainerPaneName() {
		return this.containerPaneName;
	}

	public MiIdentifier getPaneId() {
		return this.paneId;
	}

	public McConnection getConnection() {
		return this.connection;
	}

	public MiOpt<MiQuery> getQuery() {
		return McOpt.opt(this.query);
	}

	public List<MiKey> getKeyFields() {
		return new ArrayList<>(this.keyFields);
	}

	public boolean readImpliesSideEffects() {
		return this.readImpliesSideEffects;
	}

	public List<McDataPartitions.McWirePartition> getPartitions() {
		return new ArrayList<>(this.partitions);
	}

	@Override
	public String toString() {
		return "pane " + this.containerPaneName + " " + this.paneId + " " + this.partitions;
	}
}
