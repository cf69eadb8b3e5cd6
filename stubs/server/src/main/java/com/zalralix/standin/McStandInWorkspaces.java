// Stand-in for the zalralix ERP server (not part of this project): the workspaces of a session: specifications, pane requests and the panes' data.
package com.zalralix.standin;

import com.zalralix.api.callbacks.McCallbackMethod;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.McRecordValue;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiDataValues;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.panevalue.McDataPartitionValue;
import com.zalralix.api.data.panevalue.McPaneDataValue;
import com.zalralix.api.data.panevalue.McPaneValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.panevalue.MiPaneInspector;
import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.dialog.McDialogLayout;
import com.zalralix.api.dialog.McIncludeLayouts;
import com.zalralix.api.dialog.McLayoutMap;
import com.zalralix.api.dialog.McLayoutName;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.constants.McUserNotificationConstants;
import com.zalralix.api.messages.McMsg;
import com.zalralix.api.pane.response.MiDataPartitionResponse;
import com.zalralix.api.pane.strategy.McFocusStrategyFactory.McFocusStrategy;
import com.zalralix.api.pane.response.MiPaneSpecResponse;
import com.zalralix.api.query.McRowRange;
import com.zalralix.api.query.McSortOrder;
import com.zalralix.api.query.MiQuery;
import com.zalralix.api.restrictions.McRestriction;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.MiWorkspaceRequest;
import com.zalralix.api.workspace.request.connection.McForeignKeyDescriptor;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategy;
import com.zalralix.api.report.MeReportOutputType;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace.MiPaneRequest;
import com.zalralix.client.pane.proxy.local.McDataPartitions.McWirePartition;
import com.zalralix.client.window.proxy.local.McWorkspaceSpecRequest;
import com.zalralix.client.workspace.proxy.local.McConnection;
import com.zalralix.client.workspace.proxy.local.McWorkspaceDataRequest;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxy4Model;
import com.zalralix.client.workspace.proxy.local.McWorkspacePaneRequestDescriptor;
import com.zalralix.client.workspace.proxy.local.McWorkspacePaneSpecRequest;
import com.zalralix.client.workspace.proxy.local.McWorkspaceRequestTreeNode;
import com.zalralix.coupling.protocol.pane.response.McPaneDataResponse;
import com.zalralix.coupling.protocol.window.request.McWindowModelRequest;
import com.zalralix.coupling.protocol.window.request.MiWindowModelRequest;
import com.zalralix.coupling.protocol.window.response.McWindowCouplingResponse;
import com.zalralix.coupling.protocol.workspace.McAdditionalWorkspacePaneResponse;
import com.zalralix.coupling.protocol.workspace.McContainerSpec;
import com.zalralix.coupling.protocol.workspace.McPaneSpecResponse;
import com.zalralix.coupling.protocol.workspace.McWorkspaceDataResponse;
import com.zalralix.coupling.protocol.workspace.McWorkspaceLayout;
import com.zalralix.coupling.protocol.workspace.McWorkspaceSpec;
import com.zalralix.coupling.protocol.workspace.McWorkspaceSpecResponse;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.expression.contexts.McVariableResolver;
import com.zalralix.util.McFileResource;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import jaxb.mwsl.structure.XeComponentType;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Answers a window's workspace requests: a workspace's MWSL with the MDSL and MDML of the containers it names; the
 * specification of a pane opened later (dialog, search); the pane requests applied to the records, then each requested
 * pane's rows, child panes restricted by their parent's record, supplement fields looked up in the table they point at.
 */
final class McStandInWorkspaces {

	private static final Pattern SOURCE = Pattern.compile("source=\"([^\"]+)\"");
	private static final Pattern APPLICATION_ACTION = Pattern.compile("<action name=\"([^\"]+)\"");

	private final McStandInApplication application;
	private final Map<String, List<McForeignKey>> foreignKeys = new ConcurrentHashMap<>();
	/** The parent record a child pane was last read with, for the requests the client sends on the child pane alone. */
	private final Map<MiIdentifier, MiRecordValue> parents = new ConcurrentHashMap<>();
	private final Map<String, Map<MiKey, MiKey>> enumerationFields = new ConcurrentHashMap<>();
	/** The print cards opened, and the record each container's card last showed: a print card shows that of the card it is opened from. */
	private final Set<MiIdentifier> printCards = ConcurrentHashMap.newKeySet();
	private final Map<MiKey, MiRecordValue> cards = new ConcurrentHashMap<>();
	/** The key of the record made in a pane "with" its parent, by pane, while it shows it apart from it: it keeps it until it moves, and its parent follows it. */
	private final Map<MiIdentifier, McDataValueMap> apart = new ConcurrentHashMap<>();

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
			} else if(workspaceRequest instanceof McWorkspacePaneSpecRequest) {
				response.addAdditionalPanes(entry.getKey().get(), additional((McWorkspacePaneSpecRequest)workspaceRequest));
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
				panes.put(container, paneSpec(container, McLayoutName.undefined()));
			}
		}
		// every workspace includes the application's global layout definitions by default
		final McLayoutMap globals = new McLayoutMap().add(McDialogLayout.create(McLayoutName.create("global"), resource("layouts/global.mdml", McKey.key("global"))));
		return new McWorkspaceSpecResponse(name, new McWorkspaceSpec(name, Collections.singletonMap(name, mwsl)), new McWorkspaceLayout(mwsl),
				McIncludeLayouts.createNameMap(new McLayoutMap(), globals), panes, replaceId);
	}

	/** A container's MDSL with its MDML layout and, if it names another, the named layout. */
	private static McPaneSpecResponse paneSpec(final MiKey container, final MiLayoutName layoutName) {
		if(McStandInApplication.bytes("containers/" + container.asString() + ".mdsl") == null && McStandInApplication.enumeration(container.asString())) {
			return popupSpec(container);
		}
		final List<MiDialogLayout> layouts = new ArrayList<>();
		for(final String layout : new LinkedHashSet<>(Arrays.asList(container.asString(), layoutName.isDefined() ? layoutName.asKey().asString() : ""))) {
			if(McStandInApplication.bytes("layouts/" + layout + ".mdml") != null) {
				layouts.add(McDialogLayout.create(McLayoutName.create(layout), resource("layouts/" + layout + ".mdml", McKey.key(layout))));
			}
		}
		return new McPaneSpecResponse(new McContainerSpec(resource("containers/" + container.asString() + ".mdsl", container)), layouts);
	}

	/** The search pane of an enumeration (a popup field's picker): its values in one key field, "Value". */
	private static McPaneSpecResponse popupSpec(final MiKey type) {
		final String field = "<field name=\"" + McForeignKeyDescriptor.getPopupFieldName().asString() + "\" type=\"enum\" subType=\"" + type.asString()
				+ "\" key=\"true\"/>";
		final String mdsl = "<container xmlns=\"urn:zalralix:mdsl\" name=\"" + type.asString() + "\"><filter>" + field + "</filter></container>";
		final String mdml = "<mdml xmlns=\"urn:zalralix:mdml\"><layout name=\"" + type.asString() + "\" source=\"" + type.asString()
				+ "\"><filterPane><filter name=\"" + type.asString() + "\"><columns><field source=\"" + McForeignKeyDescriptor.getPopupFieldName().asString()
				+ "\"/></columns><compact><columns><field source=\"" + McForeignKeyDescriptor.getPopupFieldName().asString() + "\"/></columns></compact>"
				+ "</filter></filterPane></layout></mdml>";
		return new McPaneSpecResponse(new McContainerSpec(generated("containers/" + type.asString() + ".mdsl", type, mdsl)),
				Collections.singletonList(McDialogLayout.create(McLayoutName.create(type.asString()), generated("layouts/" + type.asString() + ".mdml", type, mdml))));
	}

	private static McFileResource generated(final String file, final MiKey name, final String text) {
		return new McFileResource(McKey.key(file.substring(0, file.indexOf('/'))), name, text.getBytes(StandardCharsets.UTF_8), "text/xml",
				McFileResource.MeActionType.SAVE, new McFileResource.McDescriptor(false), file);
	}

	private static McFileResource resource(final String file, final MiKey name) {
		final byte[] contents = McStandInApplication.bytes(file);
		if(contents == null) {
			throw new IllegalStateException("The application has no " + file);
		}
		return new McFileResource(McKey.key(file.substring(0, file.indexOf('/'))), name, contents, "text/xml", McFileResource.MeActionType.SAVE,
				new McFileResource.McDescriptor(false), file);
	}

	// additional panes

	/** The specification of a pane opened in a workspace (a dialog, a foreign-key search), for the pane that waits for it. */
	private McAdditionalWorkspacePaneResponse additional(final McWorkspacePaneSpecRequest request) {
		final MiPaneRequest paneRequest = request.getPaneRequest();
		if(paneRequest.getPaneType() == XeComponentType.PRINT_CARD) {
			this.printCards.add(request.getRootPaneId());
		}
		return new McAdditionalWorkspacePaneResponse(request.getId(), new McLayoutMap()).addPane(request.getRootPaneId(),
				paneSpec(paneRequest.getPaneName().getContainerName().getName(), paneRequest.getLayoutFileName()));
	}

	// data

	private McWorkspaceDataResponse data(final McWorkspaceDataRequest request, final MiCallbackHandler callbacks) throws Exception {
		final McRound round = new McRound(callbacks, new McWorkspaceDataResponse(request.getId()));
		for(final MiPaneRequest paneRequest : request.getPaneRequests()) {
			round.answered.computeIfAbsent(paneRequest.getPaneName(), p -> new ArrayList<>()).add(paneRequest.getRequestId());
			round.pending.computeIfAbsent(paneRequest.getPaneName(), p -> new ArrayList<>()).add(paneRequest);
		}
		final Set<MiContainerPaneName> read = new HashSet<>();
		panes(request.getTree(), read);
		for(final MiContainerPaneName pane : new ArrayList<>(round.pending.keySet())) {
			if(!read.contains(pane)) {
				final String table = pane.getContainerName().getName().asString();
				applyPending(pane, this.application.hasTable(table) ? this.application.table(table).select(Collections.emptyList(), Collections.emptyList())
						: Collections.emptyList(), new McDataValueMap(), round);
			}
		}
		// the requests first, then the rows: a parent pane shows what its child's request changed too
		read(request.getTree(), McOpt.none(), false, round);
		round.answering = true;
		read(request.getTree(), McOpt.none(), false, round);
		return round.response;
	}

	private static void panes(final McWorkspaceRequestTreeNode node, final Set<MiContainerPaneName> panes) {
		panes.add(node.getDescriptor().getContainerPaneName());
		for(final McWorkspaceRequestTreeNode child : node.getChildren()) {
			panes(child, panes);
		}
	}

	/** Carries out the requests of a pane, on the rows it shows (with the values its link to the parent sets). */
	private void applyPending(final MiContainerPaneName pane, final List<McDataValueMap> view, final McDataValueMap linkValues, final McRound round)
			throws Exception {
		final List<MiPaneRequest> requests = round.pending.remove(pane);
		final String table = pane.getContainerName().getName().asString();
		for(final MiPaneRequest request : requests == null ? Collections.<MiPaneRequest> emptyList() : requests) {
			try {
				round.states.put(pane, this.application.hasTable(table) ? apply(this.application.table(table), request, view, linkValues, round) : MePaneState.EXIST);
			} catch(final NumberFormatException e) {
				// a value its column cannot hold (text in a number column): the user gets the message, nothing is stored
				round.callbacks.handleCallback(new McCallbackMethod.McErrorCallback(McMsg.msg(McText.text(e.getMessage())), McOpt.none()));
			}
		}
	}

	/** Carries out one pane request; the pane's state after it. Row numbers count in the rows the pane shows. */
	private MePaneState apply(final McStandInTable table, final MiPaneRequest request, final List<McDataValueMap> view, final McDataValueMap linkValues,
			final McRound round) throws Exception {
		final MiContainerPaneName pane = request.getPaneName();
		final MiRestriction restriction = request.getRestriction().getElse(null);
		final int secondary = request.getSecondaryRowNumber();
		final McDataValueMap reference = secondary >= 0 && secondary < view.size() ? view.get(secondary) : null;
		switch(request.getRequestType()) {
		case UPDATE_CARD:
		case UPDATE_ROW:
			if(table.update(restriction, literals(McDataValueMap.copyOf(request.getRecordValue().get().copyValues()))) == 0) {
				throw new IllegalStateException("The record was changed or deleted meanwhile");
			}
			round.focus.put(pane, McDataValueMap.copyOf(restriction.getKeyValues())); // the updated record stays current
			break;
		case DELETE_CARD:
		case DELETE_ROW:
			table.delete(restriction);
			break;
		case CREATE:
			final McDataValueMap values = literals(McDataValueMap.copyOf(request.getRecordValue().get().copyValues()));
			for(final Map.Entry<MiKey, McDataValue> link : linkValues.entrySet()) {
				if(!values.containsKeyTS(link.getKey()) || values.getTS(link.getKey()).isNull()) {
					values.put(link.getKey(), link.getValue());
				}
			}
			final int row = request.getRowNumber();
			if(row >= 0 && row < view.size()) {
				sibling(table, values, view.get(row));
			}
			final int position = row >= 0 && row < view.size() ? table.indexOf(keyOf(table, view.get(row)))
					: view.isEmpty() ? -1 : table.indexOf(keyOf(table, view.get(view.size() - 1))) + 1;
			round.focus.put(pane, table.create(values, position));
			round.created.add(pane);
			break;
		case MOVE_ROW_AFTER:
			table.move(restriction, reference != null ? table.end(keyOf(table, reference)) : view.isEmpty() ? 0 : table.indexOf(keyOf(table, view.get(0))));
			table.indent(restriction, reference != null ? table.level(keyOf(table, reference)) - table.level(restriction) : 0);
			parent(table, restriction, reference, false);
			stay(table, restriction, pane, round);
			break;
		case INDENT_ROW_BENEATH:
			table.move(restriction, reference != null ? table.indexOf(keyOf(table, reference)) + 1 : table.indexOf(restriction));
			table.indent(restriction, reference != null ? table.level(keyOf(table, reference)) + 1 - table.level(restriction) : 1);
			parent(table, restriction, reference, true);
			stay(table, restriction, pane, round);
			break;
		case OUTDENT_ROW_AFTER:
			table.move(restriction, reference != null ? table.end(keyOf(table, reference)) : table.indexOf(restriction));
			table.indent(restriction, reference != null ? table.level(keyOf(table, reference)) - table.level(restriction) : -1);
			parent(table, restriction, reference, false);
			stay(table, restriction, pane, round);
			break;
		case NAVIGATE_TO_ROW:
			round.focus.put(pane, McDataValueMap.copyOf(request.getRecordValue().get().copyValues()));
			return MePaneState.EXIST;
		case ACTION:
			if(request.getActionName().get().asString().equals("Execute")) {
				// the print card's OK executes the print
				print(table, restriction, round.callbacks);
				return MePaneState.EXIST;
			}
			if(request.getActionName().get().equalsTS(McUserNotificationConstants.RECALCULATE)) {
				// a notification pane's: its rows are read after the notifications are recalculated
				this.application.notifications();
				return MePaneState.EXIST;
			}
			action(table, request, restriction);
			break;
		case PRINTTHIS:
			print(table, restriction, round.callbacks);
			return MePaneState.EXIST;
		case RUNREPORT:
			report(table, request, restriction, round.callbacks);
			return MePaneState.EXIST;
		case INITIALIZE_ROW:
			round.initRows.put(pane, request.getRowNumber());
			return MePaneState.INIT;
		case INITIALIZE_CARD:
			return MePaneState.INIT;
		default:
			return MePaneState.EXIST;
		}
		this.application.changed(table);
		return MePaneState.EXIST;
	}

	/** The row moved stays the pane's current row. */
	private static void stay(final McStandInTable table, final MiRestriction restriction, final MiContainerPaneName pane, final McRound round) {
		for(final McDataValueMap moved : table.select(Collections.singletonList(restriction), Collections.emptyList())) {
			round.focus.put(pane, moved);
		}
	}

	/**
	 * Sets the parent reference (MDSL: the foreign key with parentReference) of the row: beneath the reference row, it
	 * points at that row; after it (outdented or moved), at the reference row's parent.
	 */
	private void parent(final McStandInTable table, final MiRestriction restriction, final McDataValueMap reference, final boolean beneath) {
		for(final McForeignKey foreignKey : foreignKeys(table.getName())) {
			if(foreignKey.parent && reference != null) {
				final McDataValueMap values = new McDataValueMap();
				for(final Map.Entry<MiKey, MiKey> link : foreignKey.links.entrySet()) {
					values.put(link.getKey(), reference.getTS(beneath ? link.getValue() : link.getKey()));
				}
				table.update(restriction, values);
			}
		}
	}

	/** A row inserted before another is its sibling: it takes the other's "level" and parent reference. */
	private void sibling(final McStandInTable table, final McDataValueMap row, final McDataValueMap before) {
		if(before.containsKeyTS(McKey.key("level"))) {
			row.put(McKey.key("level"), before.getTS(McKey.key("level")));
		}
		for(final McForeignKey foreignKey : foreignKeys(table.getName())) {
			if(foreignKey.parent) {
				for(final MiKey link : foreignKey.links.keySet()) {
					row.put(link, before.getTS(link));
				}
			}
		}
	}

	private static MiRestriction keyOf(final McStandInTable table, final McDataValueMap row) {
		final McDataValueMap key = new McDataValueMap();
		key.put(table.keyField(), row.getTS(table.keyField()));
		return McRestriction.create(key);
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

	/** A report of the restricted records, as the report's output type asks (the stand-in makes CSV), handed to the client. */
	private void report(final McStandInTable table, final MiPaneRequest request, final MiRestriction restriction, final MiCallbackHandler callbacks)
			throws Exception {
		if(request.getReportOutputType() != MeReportOutputType.CSV) {
			throw new IllegalArgumentException("The stand-in makes CSV reports only, not " + request.getReportOutputType());
		}
		final StringBuilder text = new StringBuilder();
		for(final McDataValueMap row : table.select(restriction == null ? Collections.emptyList() : Collections.singletonList(restriction),
				Collections.emptyList())) {
			if(text.length() == 0) {
				row.keySet().forEach(field -> text.append(field.asString()).append(';'));
				text.setCharAt(text.length() - 1, '\n');
			}
			row.keySet().forEach(field -> text.append(row.getTS(field).getAsString()).append(';'));
			text.setCharAt(text.length() - 1, '\n');
		}
		callbacks.handleCallback(new McCallbackMethod.McFileCreatedCallback(new McFileResource(McKey.key("report"),
				McKey.key(request.getReportName().asString() + ".csv"), text.toString().getBytes(StandardCharsets.UTF_8), "text/csv",
				McFileResource.MeActionType.SAVE, new McFileResource.McDescriptor(false), "report of " + table.getName())));
	}

	/**
	 * The rows of the node's pane and, below, of its child panes; the node's current record restricts the children, a table pane
	 * without one leaves them none (orphans). The pane's requests are carried out first.
	 */
	private void read(final McWorkspaceRequestTreeNode node, final MiOpt<MiRecordValue> parentOfNode, final boolean orphan, final McRound round)
			throws Exception {
		final McWorkspacePaneRequestDescriptor pane = node.getDescriptor();
		final MiRecordValue last = parentOfNode.isDefined() ? this.parents.put(pane.getPaneId(), parentOfNode.get()) : null;
		final MiOpt<MiRecordValue> parentRecord = pane.getConnection().getForeignKey().isDefined() ? McOpt.opt(this.parents.get(pane.getPaneId()))
				: parentOfNode.isNone() && this.printCards.contains(pane.getPaneId()) ? McOpt.opt(this.cards.get(pane.getContainerPaneName().getContainerName().getName()))
				: parentOfNode;
		final MiContainerPaneName name = pane.getContainerPaneName();
		final MiKey container = name.getContainerName().getName();
		if(!round.answering && last != null && pane.getConnection().getForeignKey().isNone() && !last.equals(parentOfNode.get())) {
			// a pane "with" its parent moves to the record its parent moved to; else it keeps its own (the row chosen in it, the record made in it)
			round.focus.putIfAbsent(name, McDataValueMap.copyOf(parentOfNode.get().copyValues()));
		}
		MiOpt<MiRecordValue> current = McOpt.none();
		if(this.application.hasTable(container.asString())) {
			final McStandInTable table = this.application.table(container.asString());
			final List<McWirePartition> partitions = pane.getPartitions();
			McWirePartition primary = partitions.isEmpty() ? null : partitions.get(0);
			for(final McWirePartition partition : partitions) {
				primary = partition.isPrimary() ? partition : primary;
			}
			if(round.pending.containsKey(name)) {
				round.requested.put(name, pane.getPaneId());
				final boolean restricting = pane.getConnection().getForeignKey().isDefined() && parentRecord.isDefined()
						&& !(pane.getConnection() instanceof MiWorkspaceProxy4Model.MiConnectionDescriptor.MiSingleRecordConnection);
				applyPending(name, rows(table, pane, primary, parentRecord), restricting
						? McDataValueMap.copyOf(link(pane.getConnection().getForeignKey().get(), parentRecord.get(), pane.getConnection()).getKeyValues())
						: new McDataValueMap(), round);
			}
			final McDataValueMap kept = parentOfNode.isDefined() ? this.apart.get(pane.getPaneId()) : null;
			if(kept != null && table.indexOf(McRestriction.create(kept)) >= 0) {
				round.focus.putIfAbsent(name, kept);
			}
			// a pane follows the record a pane "with" it shows apart from it, where its rows hold it
			McDataValueMap follow = null;
			for(final McWorkspaceRequestTreeNode child : node.getChildren()) {
				follow = follow != null ? follow : this.apart.get(child.getDescriptor().getPaneId());
			}
			// the requests' state is that of the pane they were sent to; a pane "with" it (Map, Chat) shows no record while it makes a new one, an
			// orphan none but the one its requests gave it
			final MePaneState requestState = round.states.getOrDefault(name, MePaneState.EXIST);
			final MePaneState state = orphan && requestState == MePaneState.EXIST && round.focus.get(name) == null ? MePaneState.EMPTY
					: pane.getPaneId().equals(round.requested.getOrDefault(name, pane.getPaneId())) ? requestState
					: requestState == MePaneState.INIT ? MePaneState.EMPTY : MePaneState.EXIST;
			final List<MiDataPartitionResponse> responses = new ArrayList<>();
			for(final McWirePartition partition : partitions) {
				final McPaneValue value = partition(table, pane, partition, parentRecord, state, round.focus.get(name), follow, round.initRows.get(name));
				if(partition == primary && value.getCurrentRow().isDefined()) {
					current = McOpt.opt(value.getRecord(value.getCurrentRow().get()));
					if(name.getPaneName().getPaneType() == MePaneType.CARD) {
						this.cards.put(container, current.get());
					}
				}
				responses.add(McWorkspaceDataResponse.partition(partition.getId(), new McDataPartitionValue(value)));
			}
			if(parentOfNode.isDefined() && pane.getConnection().getForeignKey().isNone() && current.isDefined()) {
				final McDataValueMap shown = McDataValueMap.copyOf(current.get().copyValues());
				if(round.created.contains(name) && !current.get().getVal(table.keyField()).equalsTS(parentOfNode.get().getVal(table.keyField()))) {
					this.apart.put(pane.getPaneId(), McDataValueMap.copyOf(keyOf(table, shown).getKeyValues()));
				} else if(round.answering && (kept == null || !kept.isSubSetOf(shown))) {
					this.apart.remove(pane.getPaneId());
				}
			}
			if(round.answering) {
				round.response.addPane(pane.getPaneId(), new McPaneDataResponse(new McPaneDataValue(responses, false, false),
						round.answered.getOrDefault(name, Collections.emptyList())));
			}
		} else if(McStandInApplication.enumeration(container.asString())) {
			if(round.answering) {
				round.response.addPane(pane.getPaneId(), new McPaneDataResponse(popupValues(pane), round.answered.getOrDefault(name, Collections.emptyList())));
			}
		}
		for(final McWorkspaceRequestTreeNode child : node.getChildren()) {
			read(child, current, current.isNone() && this.application.hasTable(container.asString()), round);
		}
	}

	/** The search pane of an enumeration: the empty entry, then its values (those that meet the query's condition), one row each. */
	private McPaneDataValue popupValues(final McWorkspacePaneRequestDescriptor pane) {
		final MiQuery query = pane.getQuery().getElse(null);
		final McPaneValue value = new McPaneValue(MePaneState.EXIST).setRowOffset(0);
		final List<McPopupDataValue> popups = this.application.enumerations();
		popups.add(0, McPopupDataValue.getNull(pane.getContainerPaneName().getContainerName().getName()));
		for(final McPopupDataValue popup : popups) {
			final McDataValueMap row = new McDataValueMap();
			row.put(McForeignKeyDescriptor.getPopupFieldName(), popup);
			if(popup.getPopupType().equalsTS(pane.getContainerPaneName().getContainerName().getName()) && (query == null || !query.getExpression().isDefined()
					|| query.getExpression().getExpression().evalOpt(McEvaluationContext.outermostContext().bindVariables(McVariableResolver.create(row)))
							.getElse(McBooleanDataValue.FALSE).booleanValue())) {
				value.addRow(new McRecordValue(row), McRestriction.create(row));
			}
		}
		value.setTotalRowCount(value.getRowCount());
		if(value.getRowCount() > 0) {
			value.setCurrentRow(0);
		}
		final List<MiDataPartitionResponse> responses = new ArrayList<>();
		for(final McWirePartition partition : pane.getPartitions()) {
			responses.add(McWorkspaceDataResponse.partition(partition.getId(), new McDataPartitionValue(value)));
		}
		return new McPaneDataValue(responses, false, false);
	}

	/** The rows a pane shows, sorted, before paging: its input restriction, its link to the parent's record, its query's condition. */
	private List<McDataValueMap> rows(final McStandInTable table, final McWorkspacePaneRequestDescriptor pane, final McWirePartition partition,
			final MiOpt<MiRecordValue> parentRecord) {
		final List<MiRestriction> restrictions = new ArrayList<>();
		if(partition != null) {
			for(final MiRestriction input : partition.getInputRestriction()) {
				restrictions.add(input);
			}
		}
		final MiOpt<MiForeignKeyDescriptor> foreignKey = pane.getConnection().getForeignKey();
		if(foreignKey.isDefined() && parentRecord.isDefined()) {
			restrictions.add(link(foreignKey.get(), parentRecord.get(), pane.getConnection()));
		}
		final MiQuery query = pane.getQuery().getElse(null);
		final List<McDataValueMap> rows = table.select(restrictions, query == null ? Collections.<McSortOrder> emptyList() : query.getSortOrders());
		for(final McDataValueMap row : rows) {
			supplement(table.getName(), row);
			enumerations(table.getName(), row);
		}
		if(query != null && query.getExpression().isDefined()) {
			final MiExpression<McBooleanDataValue> condition = query.getExpression().getExpression();
			rows.removeIf(row -> !condition.evalOpt(McEvaluationContext.outermostContext().bindVariables(McVariableResolver.create(row)))
					.getElse(McBooleanDataValue.FALSE).booleanValue());
		}
		return rows;
	}

	private McPaneValue partition(final McStandInTable table, final McWorkspacePaneRequestDescriptor pane, final McWirePartition partition,
			final MiOpt<MiRecordValue> parentRecord, final MePaneState state, final McDataValueMap focus, final McDataValueMap follow, final Integer initRow) {
		// the pane's rows are those of its parent's record (a new row, added without a current row, too)
		final MiOpt<MiForeignKeyDescriptor> foreignKey = pane.getConnection().getForeignKey();
		final MiRestriction paneRestriction = foreignKey.isDefined() && parentRecord.isDefined() ? link(foreignKey.get(), parentRecord.get(), pane.getConnection())
				: McRestriction.create(new McDataValueMap());
		if(state == MePaneState.EMPTY) {
			return new McPaneValue(MePaneState.EMPTY).setRowOffset(0).setTotalRowCount(0);
		}
		if(state == MePaneState.INIT || partition.isInitializeBeforeCreate()) {
			// a new record: nothing on the server to select yet
			final McPaneValue init = allowActions(table, new McPaneValue(MePaneState.INIT).setPaneRestriction(paneRestriction));
			if(initRow == null) {
				return init.setRowOffset(0).addRow(McRecordValue.create(), McRestriction.create(new McDataValueMap())).setCurrentRow(0).setTotalRowCount(1);
			}
			// a new table row at the row asked for (-1: after the last), the rows from there moved down by one; it shows the
			// key it will get (in a tree, a row without a key would count as its own parent)
			final List<McDataValueMap> rows = rows(table, pane, partition, parentRecord);
			final int at = initRow >= 0 && initRow < rows.size() ? initRow : rows.size();
			final McDataValueMap fresh = new McDataValueMap();
			fresh.put(table.keyField(), table.nextKey());
			if(at < rows.size()) {
				sibling(table, fresh, rows.get(at));
			}
			init.setRowOffset(at).addRow(new McRecordValue(fresh), McRestriction.create(new McDataValueMap()));
			for(final McDataValueMap row : rows.subList(at, rows.size())) {
				init.addRow(new McRecordValue(row), keyOf(table, row));
			}
			return init.setCurrentRow(at).setTotalRowCount(rows.size() + 1).setPartialData(true).setResponseType(MiPaneInspector.MeResponseType.ADDED_ROW);
		}
		final List<McDataValueMap> rows = rows(table, pane, partition, parentRecord);
		final MiQuery query = pane.getQuery().getElse(null);
		// a filter pages through its rows; a table has no pager and holds all of them (the client asks every pane for a page)
		final McRowRange range = query == null || pane.getContainerPaneName().getPaneName().getPaneType() != MePaneType.FILTER ? McRowRange.ALL
				: query.getRowRange();
		int from = Math.min(range.getOffset(), rows.size());
		int to = (int)Math.min((long)from + range.getCount(), rows.size());
		final McPaneValue value = allowActions(table, new McPaneValue(MePaneState.EXIST).setRowOffset(from).setTotalRowCount(rows.size()).setPaneRestriction(paneRestriction));
		for(final MiKey action : this.application.actions(table.getName())) {
			value.setActionEnabled(action, true);
		}
		final MiKey key = table.keyField();
		final Map<MiKey, MiKey> wanted = new LinkedHashMap<>();
		MiDataValues record = focus;
		if(focus != null) {
			wanted.put(key, key);
		} else if(partition.getForeignKey().isDefined()) {
			// a search from a record: the row its link fields point at
			for(final Map.Entry<MiKey, MiKey> link : partition.getForeignKey().get().getLinkFieldMap().entrySetTS()) {
				wanted.put(link.getKey(), link.getValue());
			}
		} else {
			wanted.put(key, key);
		}
		if(record == null && parentRecord.isDefined() && foreignKey.isNone()) {
			// a pane "with" its parent (of the same container) shows the parent's record, the rows up to it also when it lies beyond the page asked for
			record = parentRecord.get().copyValues();
			for(int i = 0; i < rows.size(); i++) {
				if(matches(record, wanted, rows.get(i))) {
					from = Math.min(from, i);
					to = Math.max(to, i + 1);
					value.setRowOffset(from);
				}
			}
		}
		if(record == null && partition.getRecord().isDefined()) {
			record = partition.getRecord().get().copyValues();
		}
		final MiDataValueMap matching = focus == null && partition.getForeignKey().isNone() ? matching(follow, partition, rows.subList(from, to)) : null;
		if(matching != null) {
			record = matching;
			wanted.clear();
			matching.keySet().forEach(field -> wanted.put(field, field));
		}
		int currentRow = -1;
		for(int i = from; i < to; i++) {
			final McDataValueMap row = rows.get(i);
			value.addRow(new McRecordValue(row), keyOf(table, row));
			if(currentRow < 0 && record != null && matches(record, wanted, row)) {
				currentRow = i;
			}
		}
		if(to > from) {
			value.setCurrentRow(currentRow >= 0 ? currentRow : partition.getRow().isDefined() ? Math.max(from, Math.min(partition.getRow().get(), to - 1)) : from);
		}
		return value;
	}

	/** The values to follow, else of the first matching-record focus strategy (e.g. a link's keys), that a row has; null when none applies. */
	private static MiDataValueMap matching(final MiDataValueMap follow, final McWirePartition partition, final List<McDataValueMap> rows) {
		final List<MiDataValueMap> candidates = new ArrayList<>(Collections.singletonList(follow));
		for(final MiFocusStrategy strategy : partition.getFocusStrategies()) {
			candidates.add(strategy.getKind() == MiFocusStrategy.MeKind.MATCHING_RECORD ? ((McFocusStrategy)strategy).getValues() : null);
		}
		for(final MiDataValueMap values : candidates) {
			final Map<MiKey, MiKey> fields = new LinkedHashMap<>();
			if(values != null && !values.isEmpty()) {
				values.keySet().forEach(field -> fields.put(field, field));
				if(rows.stream().anyMatch(row -> matches(values, fields, row))) {
					return values;
				}
			}
		}
		return null;
	}

	/** Every standard action is allowed on the stand-in's records; the client offers those the pane declares. */
	private static McPaneValue allowActions(final McPaneValue value) {
		for(final MeStandardPaneAction action : MeStandardPaneAction.values()) {
			value.setActionEnabled(action.getServerToken(), true);
		}
		return value;
	}

	/** As above, and the application actions the table's container declares ("action name"). */
	private static McPaneValue allowActions(final McStandInTable table, final McPaneValue value) {
		final Matcher action = APPLICATION_ACTION.matcher(McStandInApplication.text("containers/" + table.getName() + ".mdsl"));
		while(action.find()) {
			value.setActionEnabled(McKey.key(action.group(1)), true);
		}
		return allowActions(value);
	}

	/** The row has the record's values: each wanted field (of the record) in its field (of the row). */
	private static boolean matches(final MiDataValues record, final Map<MiKey, MiKey> fields, final McDataValueMap row) {
		for(final Map.Entry<MiKey, MiKey> field : fields.entrySet()) {
			if(!record.containsKeyTS(field.getKey()) || !row.containsKeyTS(field.getValue()) || !record.getTS(field.getKey()).equalsTS(row.getTS(field.getValue()))) {
				return false;
			}
		}
		return true;
	}

	/** Fills the supplement fields of the row's foreign keys (MDSL) from the row they point at in the other table. */
	void supplement(final String container, final McDataValueMap row) {
		for(final McForeignKey foreignKey : foreignKeys(container)) {
			if(foreignKey.supplements.isEmpty() || !this.application.hasTable(foreignKey.table)) {
				continue;
			}
			final McDataValueMap target = new McDataValueMap();
			for(final Map.Entry<MiKey, MiKey> link : foreignKey.links.entrySet()) {
				if(row.containsKeyTS(link.getKey()) && !row.getTS(link.getKey()).isNull()) {
					target.put(link.getValue(), row.getTS(link.getKey()));
				}
			}
			final List<McDataValueMap> found = target.size() < foreignKey.links.size() ? Collections.emptyList()
					: this.application.table(foreignKey.table).select(Collections.singletonList(McRestriction.create(target)), Collections.emptyList());
			for(final Map.Entry<MiKey, MiKey> supplement : foreignKey.supplements.entrySet()) {
				if(!found.isEmpty() && found.get(0).containsKeyTS(supplement.getValue())) {
					row.put(supplement.getKey(), found.get(0).getTS(supplement.getValue()));
				}
			}
		}
	}

	/** The enumeration fields of the row (MDSL type enum) hold the value of their enumeration whose literal the table holds. */
	private void enumerations(final String container, final McDataValueMap row) {
		for(final Map.Entry<MiKey, MiKey> field : enumerationFields(container).entrySet()) {
			if(row.containsKeyTS(field.getKey()) && !(row.getTS(field.getKey()) instanceof McPopupDataValue)) {
				for(final McPopupDataValue popup : this.application.enumerations()) {
					if(popup.getPopupType().equalsTS(field.getValue()) && popup.getLiteralName().asString().equals(row.getTS(field.getKey()).getAsString())) {
						row.put(field.getKey(), popup);
					}
				}
			}
		}
	}

	/** The table keeps an enumeration's literal. */
	private static McDataValueMap literals(final McDataValueMap values) {
		for(final Map.Entry<MiKey, McDataValue> value : new ArrayList<>(values.entrySet())) {
			if(value.getValue() instanceof McPopupDataValue && !value.getValue().isNull()) {
				values.put(value.getKey(), McStringDataValue.createUnlimited(((McPopupDataValue)value.getValue()).getLiteralName().asString()));
			}
		}
		return values;
	}

	/** A container's enumeration fields (MDSL type enum) with their enumeration. */
	private Map<MiKey, MiKey> enumerationFields(final String container) {
		return this.enumerationFields.computeIfAbsent(container, c -> {
			final Map<MiKey, MiKey> fields = new LinkedHashMap<>();
			final byte[] mdsl = McStandInApplication.bytes("containers/" + c + ".mdsl");
			if(mdsl != null) {
				try {
					final NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(mdsl)).getElementsByTagName("field");
					for(int i = 0; i < elements.getLength(); i++) {
						final Element element = (Element)elements.item(i);
						if("enum".equals(element.getAttribute("type"))) {
							fields.put(McKey.key(element.getAttribute("name")), McKey.key(element.getAttribute("subType")));
						}
					}
				} catch(final Exception e) {
					throw new IllegalStateException("containers/" + c + ".mdsl", e);
				}
			}
			return fields;
		});
	}

	private List<McForeignKey> foreignKeys(final String container) {
		return this.foreignKeys.computeIfAbsent(container, c -> {
			final List<McForeignKey> keys = new ArrayList<>();
			final byte[] mdsl = McStandInApplication.bytes("containers/" + c + ".mdsl");
			if(mdsl != null) {
				try {
					final NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(mdsl))
							.getElementsByTagName("foreignKey");
					for(int i = 0; i < elements.getLength(); i++) {
						final Element element = (Element)elements.item(i);
						final McForeignKey key = new McForeignKey(element.getAttribute("source"));
						key.parent = Boolean.parseBoolean(element.getAttribute("parentReference"));
						fields(element, "field", "foreignKeyField", key.links);
						fields(element, "supplementField", "foreignField", key.supplements);
						keys.add(key);
					}
				} catch(final Exception e) {
					throw new IllegalStateException("containers/" + c + ".mdsl", e);
				}
			}
			return keys;
		});
	}

	private static void fields(final Element foreignKey, final String tag, final String foreignAttribute, final Map<MiKey, MiKey> fields) {
		final NodeList elements = foreignKey.getElementsByTagName(tag);
		for(int i = 0; i < elements.getLength(); i++) {
			final Element field = (Element)elements.item(i);
			fields.put(McKey.key(field.getAttribute("ref")), McKey.key(field.getAttribute(foreignAttribute)));
		}
	}

	/** A foreign key of a container's MDSL: the table it points at, its link and its supplement fields (own field to foreign field). */
	private static final class McForeignKey {
		private final String table;
		private final Map<MiKey, MiKey> links = new LinkedHashMap<>();
		private final Map<MiKey, MiKey> supplements = new LinkedHashMap<>();
		/** The key to the parent record of a tree. */
		private boolean parent;

		McForeignKey(final String table) {
			this.table = table;
		}
	}

	/** One data request's round: the pane requests still to carry out, what they answered and left behind, and the response. */
	private static final class McRound {
		private final Map<MiContainerPaneName, List<MiPaneRequest>> pending = new LinkedHashMap<>();
		private final Map<MiContainerPaneName, List<MiIdentifier>> answered = new LinkedHashMap<>();
		private final Map<MiContainerPaneName, MePaneState> states = new LinkedHashMap<>();
		/** The pane the requests of a pane name were carried out on (other panes may show the same container pane). */
		private final Map<MiContainerPaneName, MiIdentifier> requested = new LinkedHashMap<>();
		/** The record a pane shows next (after navigating, after a create, after the parent it is "with" moved). */
		private final Map<MiContainerPaneName, McDataValueMap> focus = new LinkedHashMap<>();
		/** The panes a record was made in. */
		private final Set<MiContainerPaneName> created = new HashSet<>();
		/** The row a new table row is initialized at. */
		private final Map<MiContainerPaneName, Integer> initRows = new LinkedHashMap<>();
		/** False while the requests are carried out, true while the rows are read for the response. */
		private boolean answering;
		private final MiCallbackHandler callbacks;
		private final McWorkspaceDataResponse response;

		McRound(final MiCallbackHandler callbacks, final McWorkspaceDataResponse response) {
			this.callbacks = callbacks;
			this.response = response;
		}
	}

	/**
	 * The restriction a connection puts on a child pane: for a bind (single record), the child's key fields take the
	 * parent's link field values; for a restriction (records pointing at the parent), the child's link fields take the
	 * parent's key values.
	 */
	private static MiRestriction link(final MiForeignKeyDescriptor foreignKey, final MiRecordValue parent, final McConnection connection) {
		final McDataValueMap values = new McDataValueMap();
		final boolean single = connection instanceof MiWorkspaceProxy4Model.MiConnectionDescriptor.MiSingleRecordConnection;
		for(final Map.Entry<MiKey, MiKey> link : foreignKey.getLinkFieldMap().entrySetTS()) {
			final MiKey from = single ? link.getKey() : link.getValue();
			for(final McDataValue value : parent.getValOpt(from)) {
				values.put(single ? link.getValue() : link.getKey(), value);
			}
		}
		return McRestriction.create(values);
	}
}
