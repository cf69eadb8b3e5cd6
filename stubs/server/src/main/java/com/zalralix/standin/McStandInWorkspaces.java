// The server stand-in: the workspaces of a session: specifications, pane requests and the panes' data.
package com.zalralix.standin;

import com.zalralix.api.callbacks.McCallbackMethod;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.McRecordValue;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.panevalue.McDataPartitionValue;
import com.zalralix.api.data.panevalue.McPaneDataValue;
import com.zalralix.api.data.panevalue.McPaneValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.dialog.McDialogLayout;
import com.zalralix.api.dialog.McLayoutMap;
import com.zalralix.api.dialog.McLayoutName;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.pane.response.MiDataPartitionResponse;
import com.zalralix.api.pane.response.MiPaneSpecResponse;
import com.zalralix.api.query.McRowRange;
import com.zalralix.api.query.McSortOrder;
import com.zalralix.api.query.MiQuery;
import com.zalralix.api.restrictions.McRestriction;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.workspace.request.MiWorkspaceRequest;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace.MiPaneRequest;
import com.zalralix.client.pane.proxy.local.McDataPartitions.McWirePartition;
import com.zalralix.client.window.proxy.local.McWorkspaceSpecRequest;
import com.zalralix.client.workspace.proxy.local.McConnection;
import com.zalralix.client.workspace.proxy.local.McWorkspaceDataRequest;
import com.zalralix.client.workspace.proxy.local.McWorkspacePaneRequestDescriptor;
import com.zalralix.client.workspace.proxy.local.McWorkspaceRequestTreeNode;
import com.zalralix.coupling.protocol.pane.response.McPaneDataResponse;
import com.zalralix.coupling.protocol.window.request.McWindowModelRequest;
import com.zalralix.coupling.protocol.window.request.MiWindowModelRequest;
import com.zalralix.coupling.protocol.window.response.McWindowCouplingResponse;
import com.zalralix.coupling.protocol.workspace.McContainerSpec;
import com.zalralix.coupling.protocol.workspace.McPaneSpecResponse;
import com.zalralix.coupling.protocol.workspace.McWorkspaceDataResponse;
import com.zalralix.coupling.protocol.workspace.McWorkspaceLayout;
import com.zalralix.coupling.protocol.workspace.McWorkspaceSpec;
import com.zalralix.coupling.protocol.workspace.McWorkspaceSpecResponse;
import com.zalralix.util.McFileResource;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers a window's workspace requests: a workspace's MWSL with the MDSL and MDML of the containers it names; the pane
 * requests applied to the records, then each requested pane's rows, child panes restricted by their parent's record.
 */
final class McStandInWorkspaces {

	private static final Pattern SOURCE = Pattern.compile("source=\"([^\"]+)\"");

	private final McStandInApplication application;

	McStandInWorkspaces(final McStandInApplication application) {
		this.application = application;
	}

	McWindowCouplingResponse handle(final MiIdentifier windowId, final MiWindowModelRequest request, final MiCallbackHandler callbacks) throws Exception {
		final McWindowCouplingResponse response = new McWindowCouplingResponse();
		for(final Map.Entry<MiOpt<MiIdentifier>, MiWorkspaceRequest> entry : ((McWindowModelRequest)request).getWorkspaceRequests()) {
			final MiWorkspaceRequest workspaceRequest = entry.getValue();
			if(workspaceRequest instanceof McWorkspaceSpecRequest) {
				final McWorkspaceSpecRequest specRequest = (McWorkspaceSpecRequest)workspaceRequest;
				for(final MiKey name : specRequest.getWorkspaceNames()) {
					if(this.application.list("workspaces").contains(name.asString())) {
						response.addSpec(spec(name, specRequest.getReplaceWorkspaceId()));
					} else {
						response.addAccessDenied(McWorkspaceDataResponse.accessDenied(specRequest.getReplaceWorkspaceId()));
					}
				}
			} else if(workspaceRequest instanceof McWorkspaceDataRequest) {
				response.addData(entry.getKey().get(), data((McWorkspaceDataRequest)workspaceRequest, callbacks));
			} else {
				throw new IllegalArgumentException("Unknown workspace request " + workspaceRequest);
			}
		}
		return response;
	}

	// specifications

	private McWorkspaceSpecResponse spec(final MiKey name, final MiOpt<MiIdentifier> replaceId) {
		final McFileResource mwsl = resource("workspaces/" + name.asString() + ".mwsl", name);
		final Map<MiKey, MiPaneSpecResponse> panes = new LinkedHashMap<>();
		final Matcher sources = SOURCE.matcher(new String(mwsl.getContents(), StandardCharsets.UTF_8));
		while(sources.find()) {
			final MiKey container = McKey.key(sources.group(1));
			if(!panes.containsKey(container)) {
				final List<MiDialogLayout> layouts = new ArrayList<>();
				final byte[] mdml = McStandInApplication.bytes("layouts/" + container.asString() + ".mdml");
				if(mdml != null) {
					layouts.add(McDialogLayout.create(McLayoutName.create(container.asString()), resource("layouts/" + container.asString() + ".mdml", container)));
				}
				panes.put(container, new McPaneSpecResponse(new McContainerSpec(resource("containers/" + container.asString() + ".mdsl", container)), layouts));
			}
		}
		return new McWorkspaceSpecResponse(name, new McWorkspaceSpec(name, Collections.singletonMap(name, mwsl)), new McWorkspaceLayout(mwsl),
				new McLayoutMap(), panes, replaceId);
	}

	private static McFileResource resource(final String file, final MiKey name) {
		final byte[] contents = McStandInApplication.bytes(file);
		if(contents == null) {
			throw new IllegalStateException("The application has no " + file);
		}
		return new McFileResource(McKey.key(file.substring(0, file.indexOf('/'))), name, contents, "text/xml", McFileResource.MeActionType.SAVE,
				new McFileResource.McDescriptor(false), file);
	}

	// data

	private McWorkspaceDataResponse data(final McWorkspaceDataRequest request, final MiCallbackHandler callbacks) throws Exception {
		final Map<MiKey, List<MiIdentifier>> answered = new LinkedHashMap<>();
		final Map<MiKey, MePaneState> states = new LinkedHashMap<>();
		for(final MiPaneRequest paneRequest : request.getPaneRequests()) {
			final MiKey container = paneRequest.getPaneName().getContainerName().getName();
			answered.computeIfAbsent(container, c -> new ArrayList<>()).add(paneRequest.getRequestId());
			states.put(container, apply(paneRequest, callbacks));
		}
		final McWorkspaceDataResponse response = new McWorkspaceDataResponse(request.getId());
		read(request.getTree(), McOpt.none(), answered, states, response);
		return response;
	}

	/** Carries out one pane request; the pane's state after it. */
	private MePaneState apply(final MiPaneRequest request, final MiCallbackHandler callbacks) throws Exception {
		final String container = request.getPaneName().getContainerName().getName().asString();
		if(!this.application.hasTable(container)) {
			return MePaneState.EXIST;
		}
		final McStandInTable table = this.application.table(container);
		final MiRestriction restriction = request.getRestriction().getElse(null);
		switch(request.getRequestType()) {
		case UPDATE_CARD:
		case UPDATE_ROW:
			if(table.update(restriction, request.getRecordValue().get().copyValues()) == 0) {
				throw new IllegalStateException("The record was changed or deleted meanwhile");
			}
			break;
		case DELETE_CARD:
		case DELETE_ROW:
			table.delete(restriction);
			break;
		case CREATE:
			table.create(request.getRecordValue().get().copyValues(), request.getRowNumber() >= 0 ? request.getRowNumber() + 1 : -1);
			break;
		case MOVE_ROW_AFTER:
			table.move(restriction, request.getSecondaryRowNumber() >= 0 ? request.getSecondaryRowNumber() + 1 : 0);
			break;
		case INDENT_ROW_BENEATH:
			table.indent(restriction, 1);
			break;
		case OUTDENT_ROW_AFTER:
			table.indent(restriction, -1);
			break;
		case ACTION:
			action(table, request, restriction);
			break;
		case PRINTTHIS:
		case RUNREPORT:
			print(table, restriction, callbacks);
			return MePaneState.EXIST;
		case INITIALIZE_CARD:
		case INITIALIZE_ROW:
			return MePaneState.INIT;
		default:
			return MePaneState.EXIST;
		}
		this.application.changed(table);
		return MePaneState.EXIST;
	}

	/** An application action sets fields of the record (actions.properties: table.action=field=value,...). */
	private void action(final McStandInTable table, final MiPaneRequest request, final MiRestriction restriction) {
		final String assignments = this.application.action(table.getName(), request.getActionName().get());
		if(assignments == null) {
			throw new IllegalArgumentException("No action " + request.getActionName().get() + " on " + table.getName());
		}
		final McDataValueMap values = new McDataValueMap();
		for(final String assignment : assignments.split(",")) {
			final String[] pair = assignment.split("=", 2);
			values.put(McKey.key(pair[0].trim()), McStringDataValue.createUnlimited(pair[1].trim()));
		}
		table.update(restriction, values);
	}

	/** The restricted records as a text file, handed to the client. */
	private void print(final McStandInTable table, final MiRestriction restriction, final MiCallbackHandler callbacks) throws Exception {
		final StringBuilder text = new StringBuilder();
		for(final McDataValueMap row : table.select(restriction == null ? Collections.emptyList() : Collections.singletonList(restriction),
				Collections.emptyList())) {
			for(final Map.Entry<MiKey, ?> field : row.entrySet()) {
				text.append(field.getKey().asString()).append(": ").append(row.getTS(field.getKey()).getAsString()).append('\n');
			}
			text.append('\n');
		}
		callbacks.handleCallback(new McCallbackMethod.McFileCreatedCallback(new McFileResource(McKey.key("print"), McKey.key(table.getName() + ".txt"),
				text.toString().getBytes(StandardCharsets.UTF_8), "text/plain", McFileResource.MeActionType.SHOW, new McFileResource.McDescriptor(false),
				"print of " + table.getName())));
	}

	/** The rows of the node's pane and, below, of its child panes; the node's current record restricts the children. */
	private void read(final McWorkspaceRequestTreeNode node, final MiOpt<MiRecordValue> parentRecord, final Map<MiKey, List<MiIdentifier>> answered,
			final Map<MiKey, MePaneState> states, final McWorkspaceDataResponse response) {
		final McWorkspacePaneRequestDescriptor pane = node.getDescriptor();
		final MiKey container = pane.getContainerPaneName().getContainerName().getName();
		MiOpt<MiRecordValue> current = McOpt.none();
		if(this.application.hasTable(container.asString())) {
			final List<MiDataPartitionResponse> partitions = new ArrayList<>();
			for(final McWirePartition partition : pane.getPartitions()) {
				final McPaneValue value = partition(this.application.table(container.asString()), pane, partition, parentRecord,
						states.getOrDefault(container, MePaneState.EXIST));
				if(partition.isPrimary() && value.getCurrentRow().isDefined()) {
					current = McOpt.opt(value.getRecord(value.getCurrentRow().get()));
				}
				partitions.add(McWorkspaceDataResponse.partition(partition.getId(), new McDataPartitionValue(value)));
			}
			response.addPane(pane.getPaneId(), new McPaneDataResponse(new McPaneDataValue(partitions, false, false),
					answered.getOrDefault(container, Collections.emptyList())));
		}
		for(final McWorkspaceRequestTreeNode child : node.getChildren()) {
			read(child, current, answered, states, response);
		}
	}

	private McPaneValue partition(final McStandInTable table, final McWorkspacePaneRequestDescriptor pane, final McWirePartition partition,
			final MiOpt<MiRecordValue> parentRecord, final MePaneState state) {
		if(state == MePaneState.INIT || partition.isInitializeBeforeCreate()) {
			return new McPaneValue(MePaneState.INIT).setRowOffset(0).addRow(McRecordValue.create(), null).setCurrentRow(0).setTotalRowCount(1);
		}
		final List<MiRestriction> restrictions = new ArrayList<>();
		for(final MiRestriction input : partition.getInputRestriction()) {
			restrictions.add(input);
		}
		final MiOpt<MiForeignKeyDescriptor> foreignKey = pane.getConnection().getForeignKey();
		if(foreignKey.isDefined() && parentRecord.isDefined()) {
			restrictions.add(link(foreignKey.get(), parentRecord.get(), pane.getConnection()));
		}
		final MiQuery query = pane.getQuery().getElse(null);
		final List<McDataValueMap> rows = table.select(restrictions, query == null ? Collections.<McSortOrder> emptyList() : query.getSortOrders());
		final McRowRange range = query == null ? McRowRange.ALL : query.getRowRange();
		final int from = Math.min(range.getOffset(), rows.size());
		final int to = (int)Math.min((long)from + range.getCount(), rows.size());
		final McPaneValue value = new McPaneValue(MePaneState.EXIST).setRowOffset(from).setTotalRowCount(rows.size());
		int currentRow = -1;
		for(int i = from; i < to; i++) {
			final McDataValueMap row = rows.get(i);
			final McDataValueMap key = new McDataValueMap();
			key.put(table.keyField(), row.getTS(table.keyField()));
			value.addRow(new McRecordValue(row), McRestriction.create(key));
			if(currentRow < 0 && partition.getRecord().isDefined() && recordMatches(partition.getRecord().get(), row, table.keyField())) {
				currentRow = i;
			}
		}
		if(to > from) {
			value.setCurrentRow(currentRow >= 0 ? currentRow : partition.getRow().isDefined() ? Math.max(from, Math.min(partition.getRow().get(), to - 1)) : from);
		}
		return value;
	}

	private static boolean recordMatches(final MiRecordValue record, final McDataValueMap row, final MiKey keyField) {
		return record.getValOpt(keyField).isDefined() && record.getVal(keyField).equalsTS(row.getTS(keyField));
	}

	/**
	 * The restriction a connection puts on a child pane: for a bind (single record), the child's key fields take the
	 * parent's link field values; for a restriction (records pointing at the parent), the child's link fields take the
	 * parent's key values.
	 */
	private static MiRestriction link(final MiForeignKeyDescriptor foreignKey, final MiRecordValue parent, final McConnection connection) {
		final McDataValueMap values = new McDataValueMap();
		final boolean single = connection instanceof com.zalralix.client.workspace.proxy.MiWorkspaceProxy4Model.MiConnectionDescriptor.MiSingleRecordConnection;
		for(final Map.Entry<MiKey, MiKey> link : foreignKey.getLinkFieldMap().entrySetTS()) {
			final MiKey from = single ? link.getKey() : link.getValue();
			for(final McDataValue value : parent.getValOpt(from)) {
				values.put(single ? link.getValue() : link.getKey(), value);
			}
		}
		return McRestriction.create(values);
	}
}
