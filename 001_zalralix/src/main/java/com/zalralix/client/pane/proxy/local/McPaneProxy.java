/*
 * Serves one pane as both its workspace-facing and model-facing proxy. The workspace side reads
 * request properties by unwrapping the request, and it feeds server answers into registerResponse,
 * which fills two concurrent maps of container specs and dialog layouts. The model side reads
 * those maps back through getCache and builds requests through McRequestFactory. It can also build
 * a popup list answer locally. Requests carry their arguments in McPaneRequest fields, and -1
 * stands for a missing row number.
 */
package com.zalralix.client.pane.proxy.local;

import com.zalralix.api.cache.MiResourceCache;
import com.zalralix.api.container.MiContainerSpec;
import com.zalralix.api.container.MiParameters;
import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.McRecordValue;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.datavalue.provider.McPopupProviderManager;
import com.zalralix.api.data.panevalue.McDataPartitionValue;
import com.zalralix.api.data.panevalue.McPaneDataValue;
import com.zalralix.api.data.panevalue.McPaneValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.MiIncludeLayouts;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.pane.response.MiDataPartitionResponse;
import com.zalralix.api.pane.response.MiPaneSpecResponse;
import com.zalralix.api.pane.strategy.McFocusStrategyFactory;
import com.zalralix.api.query.MiQuery;
import com.zalralix.api.report.MeReportOutputType;
import com.zalralix.api.restrictions.McRestriction;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.connection.McForeignKeyDescriptor;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategyFactory;
import com.zalralix.client.field.proxy.MiFieldProxy4Model;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace;
import com.zalralix.coupling.protocol.workspace.McWorkspaceDataResponse;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jaxb.mwsl.structure.XeComponentType;

/**
 * One pane occurrence's proxy: builds its requests and keeps the specifications and layouts the server sent for it.
 */
public final class McPaneProxy implements MiPaneProxy4Workspace, MiPaneProxy4Model {

	/**
	 * Keyed by the spec resource's name; the concurrent maps allow puts from registerResponse
	 * while cache lookups run.
	 */
	private final Map<MiKey, MiContainerSpec> specs = new ConcurrentHashMap<>();
	private final Map<MiKey, MiDialogLayout> layouts = new ConcurrentHashMap<>();
	/**
	 * The field proxy's model view given by the main proxy factory, returned unchanged by
	 * getFieldProxy4Model.
	 */
	private final MiWrap<MiFieldProxy4Model> fieldProxy;

	public McPaneProxy(final MiWrap<MiFieldProxy4Model> fieldProxy) {
		this.fieldProxy = fieldProxy;
	}

	// MiPaneProxy4Workspace

	@Override
	public MiWrap<MiPaneProxy4Model> getPaneProxy4Model() {
		return McWrap.wrap(this);
	}

	@Override
	public MeRequestType getRequestType(final MiWrap<MiPaneRequest> request) {
		// Delegates to the wrapped request; this proxy keeps no per-request state of its own.
		return request.unwrap().getRequestType();
	}

	@Override
	public boolean actionImpliesSideEffects(final MiWrap<MiPaneRequest> request) {
		return request.unwrap().actionImpliesSideEffects();
	}

	@Override
	public boolean outdateDataForAllPanes(final MiWrap<MiPaneRequest> request) {
		return request.unwrap().outdateDataForAllPanes();
	}

	@Override
	public void registerResponse(final Iterable<MiPaneSpecResponse> paneSpecResponses, final MiIncludeLayouts.MiNameMap namedDialogFileLayouts,
			final MiResourceCache layoutCache) {
		for(final MiPaneSpecResponse response : paneSpecResponses) {
			final MiContainerSpec spec = response.getSpec();
			// A later spec for the same resource name replaces the earlier one.
			this.specs.put(spec.getResource().getName(), spec);
			for(final Map.Entry<MiLayoutName, MiDialogLayout> layout : response.getLayouts()) {
				this.layouts.put(layout.getKey().asKey(), layout.getValue());
			}
		}
		// Implicit layouts only fill names that are still free, so a layout from a spec response
		// keeps priority over them.
		for(final MiDialogLayout layout : namedDialogFileLayouts.getImplicits().values()) {
			this.layouts.putIfAbsent(layout.getLayoutName().asKey(), layout);
		}
		// Explicit layouts run last and overwrite any entry. For example, if a response gives
		// layout X as L1, an implicit layout gives X as L2 and an explicit layout gives X as L3, X
		// ends as L3; without the explicit layout it stays L1.
		for(final MiDialogLayout layout : namedDialogFileLayouts.getExplicits().values()) {
			this.layouts.put(layout.getLayoutName().asKey(), layout);
		}
	}

	// MiPaneProxy4Model

	@Override
	public MiCache getCache() {
		return new MiCache() {
			@Override
			public MiOpt<MiContainerSpec> getDialogSpec(final MiContainerPaneName paneName) {
				// Looks up by the container's name alone, the key registerResponse used, so all
				// panes of one container share one spec.
				return McOpt.opt(McPaneProxy.this.specs.get(paneName.getContainerName().getName()));
			}

			@Override
			public MiOpt<MiDialogLayout> getDialogLayout(final MiContainerPaneName paneName, final MiKey layoutName) {
				// The pane name is not used; layouts are found by layout name alone, across
				// everything registered on this proxy.
				return McOpt.opt(McPaneProxy.this.layouts.get(layoutName));
			}
		};
	}

	@Override
	public MiRequestFactory getRequestFactory() {
		// A fresh factory per call; it holds no state, so callers may keep it or drop it.
		return new McRequestFactory();
	}

	@Override
	public MiFocusStrategyFactory getFocusStrategyFactory() {
		return McFocusStrategyFactory.getInstance();
	}

	@Override
	public MiWrap<MiFieldProxy4Model> getFieldProxy4Model() {
		return this.fieldProxy;
	}

	@Override
	public boolean keepFocusOnRecord(final MiWrap<MiPaneRequest> request) {
		return request.unwrap().keepFocusOnRecord();
	}

	@Override
	public boolean isDeleteRowRequestType(final MiWrap<MiPaneRequest> request) {
		// The delete and update checks use isLike, so any type in the DELETE or UPDATE generic
		// family matches. The refresh and create checks compare against exactly one type.
		return request.unwrap().getRequestType().isLike(MeRequestType.MeGeneric.DELETE);
	}

	@Override
	public boolean isRefreshRequestType(final MiWrap<MiPaneRequest> request) {
		return request.unwrap().getRequestType() == MeRequestType.REFRESH;
	}

	@Override
	public boolean isCreateRequestType(final MiWrap<MiPaneRequest> request) {
		return request.unwrap().getRequestType() == MeRequestType.CREATE;
	}

	@Override
	public boolean isUpdateRowRequestType(final MiWrap<MiPaneRequest> request) {
		return request.unwrap().getRequestType().isLike(MeRequestType.MeGeneric.UPDATE);
	}

	@Override
	public int getRowNumber(final MiWrap<MiPaneRequest> request) {
		return request.unwrap().getRowNumber();
	}

	@Override
	public MiOpt<Integer> getNavigateRow(final MiWrap<MiPaneRequest> request) {
		return request.unwrap().getNavigateRow();
	}

	/** The empty entry, then the values of the enumeration as the popup value provider gives them, one row each. */
	@Override
	public MiOpt<MiPaneDataValue> createPopupListDataResponseValue(final MiMap<MiIdentifier, MiDataProvider> dataProviders, final McPopupDataValue popupValue,
			final MiForeignKeyDescriptor fkDescriptor) {
		final List<McPopupDataValue> values = new ArrayList<>();
		// Reads the enumeration values for the popup's type; the order the provider gives becomes
		// the row order after the empty entry.
		McPopupProviderManager.getPopupTypeValues(popupValue.getPopupType()).forEach(values::add);
		if(values.isEmpty()) {
			// With no enumeration values, no list is built, and no empty entry is added either.
			return McOpt.none();
		}
		// The empty entry goes in at index 0 and shifts every value down by one. For example,
		// values A and B give the rows empty, A and B, with a total row count of 3.
		values.add(0, McPopupDataValue.getNull(popupValue.getPopupType()));
		// One page holding every row: the offset is 0 and the total row count equals the list
		// size.
		final McPaneValue paneValue = new McPaneValue(MePaneState.EXIST).setRowOffset(0).setTotalRowCount(values.size());
		for(int i = 0; i < values.size(); i++) {
			final McDataValueMap row = new McDataValueMap();
			row.put(McForeignKeyDescriptor.getPopupFieldName(), values.get(i));
			paneValue.addRow(new McRecordValue(row), McRestriction.create(row));
			// The row whose value matches the popup's current value becomes the current row. A
			// later match replaces an earlier one, and with no match setCurrentRow is never
			// called.
			if(values.get(i).getValue() == popupValue.getValue()) {
				paneValue.setCurrentRow(i);
			}
		}
		final List<MiDataPartitionResponse> partitions = new ArrayList<>();
		// Every data provider id gets the same pane value, so all partitions of the pane show the
		// one list.
		for(final MiIdentifier id : dataProviders.keySet()) {
			partitions.add(McWorkspaceDataResponse.partition(id, new McDataPartitionValue(paneValue)));
		}
		return McOpt.opt(new McPaneDataValue(partitions, false, false));
	}

	/**
	 * Only gives the new request its interface type for the factory methods below.
	 */
	private static MiWrap<MiPaneRequest> wrap(final McPaneRequest request) {
		return McWrap.wrap(request);
	}

	private static final class McRequestFactory implements MiRequestFactory {

		@Override
		public MiWrap<MiPaneDescriptor> createPaneDescriptor(final MiQuery restrictions, final MiFieldList keyFieldNames,
				final boolean readImpliesSideEffects, final MiSet<MiKey> loginRules) {
			return McWrap.wrap(new McPaneDescriptor(restrictions, keyFieldNames, readImpliesSideEffects, loginRules));
		}

		@Override
		public MiForeignKeyDescriptor.MiFieldMap createForeignKeyFieldMap() {
			return McForeignKeyDescriptor.createFieldMap();
		}

		@Override
		public MiDataPartitions createEmptyDataPartitionsDescriptor() {
			return new McDataPartitions();
		}

		@Override
		public MiWrap<MiPaneRequest> createInitializeCardBeforeCreateRequest(final MiContainerPaneName paneName, final MiIdentifier requestId) {
			// Carries only the pane name, request id and type, without any record, restriction or
			// row.
			return wrap(new McPaneRequest(MeRequestType.INITIALIZE_CARD, paneName, requestId));
		}

		@Override
		public MiWrap<MiPaneRequest> createCardNavigateToKeyRequest(final MiContainerPaneName paneName, final MiIdentifier requestId,
				final MiRecordValue recordValue) {
			final McPaneRequest request = new McPaneRequest(MeRequestType.NAVIGATE_TO_ROW, paneName, requestId);
			request.recordValue = recordValue;
			return wrap(request);
		}

		@Override
		public MiWrap<MiPaneRequest> createCardTableNavigateToKeyRequest(final MiContainerPaneName paneName, final MiIdentifier requestId,
				final MiRecordValue recordValue, final MiRestoreData restoreData, final int rowNumber, final boolean keepFocus) {
			final McPaneRequest request = new McPaneRequest(MeRequestType.NAVIGATE_TO_ROW, paneName, requestId);
			request.recordValue = recordValue;
			request.restoreData = restoreData;
			request.rowNumber = rowNumber;
			// The one row number is stored both as the request's row and as its navigation row.
			request.navigateRow = rowNumber;
			request.keepFocus = keepFocus;
			return wrap(request);
		}

		@Override
		public MiWrap<MiPaneRequest> createRefreshRequest(final MiContainerPaneName paneName, final MiIdentifier requestId, final boolean keepFocus,
				final MiOpt<MiRestriction> restriction) {
			final McPaneRequest request = new McPaneRequest(MeRequestType.REFRESH, paneName, requestId);
			request.keepFocus = keepFocus;
			// An empty restriction is stored as null.
			request.restriction = restriction.getElse(null);
			return wrap(request);
		}

		@Override
		public MiWrap<MiPaneRequest> createCardDeleteRequest(final MiContainerPaneName paneName, final MiIdentifier requestId,
				final MiRestriction restriction) {
			final McPaneRequest request = new McPaneRequest(MeRequestType.DELETE_CARD, paneName, requestId);
			request.restriction = restriction;
			return wrap(request);
		}

		@Override
		public MiWrap<MiPaneRequest> createCardUpdateRequest(final MiContainerPaneName paneName, final MiIdentifier requestId,
				final MiRecordValue recordValue, final MiRestriction restriction) {
			final McPaneRequest request = new McPaneRequest(MeRequestType.UPDATE_CARD, paneName, requestId);
			request.recordValue = recordValue;
			request.restriction = restriction;
			return wrap(request);
		}

		@Override
		public MiWrap<MiPaneRequest> createTableUpdateRequest(final MiContainerPaneName paneName, final MiIdentifier requestId,
				final MiRecordValue recordValue, final MiRestriction restriction, final int rowNumber, final MiOpt<Integer> optSecondaryNumber) {
			final McPaneRequest request = new McPaneRequest(MeRequestType.UPDATE_ROW, paneName, requestId);
			request.recordValue = recordValue;
			request.restriction = restriction;
			request.rowNumber = rowNumber;
			// -1 stands for no secondary row, here and in the other table requests that take an
			// optional row.
			request.secondaryRowNumber = optSecondaryNumber.getElse(-1);
			return wrap(request);
		}

		@Override
		public MiWrap<MiPaneRequest> createTableDeleteRequest(final MiContainerPaneName paneName, final MiIdentifier requestId,
				final MiRestriction restriction, final int rowNumber) {
			final McPaneRequest request = new McPaneRequest(MeRequestType.DELETE_ROW, paneName, requestId);
			request.restriction = restriction;
			request.rowNumber = rowNumber;
			return wrap(request);
		}

		@Override
		public MiWrap<MiPaneRequest> createInitializeTableBeforeCreateRequest(final MiContainerPaneName paneName, final MiIdentifier requestId,
				final MiRestriction restriction, final MiOpt<Integer> rowNumber) {
			final McPaneRequest request = new McPaneRequest(MeRequestType.INITIALIZE_ROW, paneName, requestId);
			request.restriction = restriction;
			request.rowNumber = rowNumber.getElse(-1);
			return wrap(request);
		}

		@Override
		public MiWrap<MiPaneRequest> createTableMoveRowRequest(final MiContainerPaneName paneName, final MiIdentifier requestId,
				final MiRestriction restriction, final int rowIndex, final MeRequestType requestType, final MiOpt<Integer> targetIndex) {
			// The request type comes from the caller rather than being fixed, and the target index
			// falls back to -1 when it is absent.
			final McPaneRequest request = new McPaneRequest(requestType, paneName, requestId);
			request.restriction = restriction;
			request.rowNumber = rowIndex;
			request.secondaryRowNumber = targetIndex.getElse(-1);
			return wrap(request);
		}

		@Override
		public MiWrap<MiPaneRequest> createTableIndentRowRequest(final MiContainerPaneName paneName, final MiIdentifier requestId,
				final MiRestriction restriction, final int rowNumber, final MiOpt<Integer> newParentRow) {
			final McPaneRequest request = new McPaneRequest(MeRequestType.INDENT_ROW_BENEATH, paneName, requestId);
			request.restriction = restriction;
			request.rowNumber = rowNumber;
			request.secondaryRowNumber = newParentRow.getElse(-1);
			return wrap(request);
		}

		@Override
		public MiWrap<MiPaneRequest> createTableOutdentRowRequest(final MiContainerPaneName paneName, final MiIdentifier requestId,
				final MiRestriction restriction, final int rowNumber, final int newSiblingRow) {
			final McPaneRequest request = new McPaneRequest(MeRequestType.OUTDENT_ROW_AFTER, paneName, requestId);
			request.restriction = restriction;
			request.rowNumber = rowNumber;
			// Unlike the indent request, the new sibling row is required, so no -1 fallback
			// applies.
			request.secondaryRowNumber = newSiblingRow;
			return wrap(request);
		}

		@Override
		public MiWrap<MiPaneRequest> createNewRecordRequest(final MiContainerPaneName paneName, final MiIdentifier requestId,
				final MiRecordValue recordValue, final MiRestriction restriction, final MiOpt<Integer> optRowNumber) {
			final McPaneRequest request = new McPaneRequest(MeRequestType.CREATE, paneName, requestId);
			request.recordValue = recordValue;
			request.restriction = restriction;
			request.rowNumber = optRowNumber.getElse(-1);
			return wrap(request);
		}

		@Override
		public MiWrap<MiPaneRequest> createPrintThisRequest(final MiContainerPaneName paneName, final MiIdentifier requestId, final MiRestriction restriction) {
			final McPaneRequest request = new McPaneRequest(MeRequestType.PRINTTHIS, paneName, requestId);
			request.restriction = restriction;
			return wrap(request);
		}

		@Override
		public MiWrap<MiPaneRequest> createRunReportRequest(final MiContainerPaneName paneName, final MiIdentifier requestId, final MiRestriction restriction,
				final MiKey documentName, final MiKey reportName, final MeReportOutputType outputType, final MiParameters parameters) {
			final McPaneRequest request = new McPaneRequest(MeRequestType.RUNREPORT, paneName, requestId);
			request.restriction = restriction;
			request.documentName = documentName;
			request.reportName = reportName;
			request.outputType = outputType;
			request.parameters = parameters;
			return wrap(request);
		}

		@Override
		public MiWrap<MiPaneRequest> createActionRequest(final MiContainerPaneName paneName, final MiIdentifier requestId, final MiRestriction restriction,
				final MiKey actionName, final MiParameters parameters) {
			final McPaneRequest request = new McPaneRequest(MeRequestType.ACTION, paneName, requestId);
			request.restriction = restriction;
			request.actionName = actionName;
			request.parameters = parameters;
			return wrap(request);
		}

		@Override
		public MiWrap<MiPaneRequest> createAdditionalPaneRequest(final XeComponentType dialogType, final MiPluginId dialogPlugInId,
				final MiContainerPaneName owningPaneName, final MiLayoutName layoutFileName) {
			// The request is addressed to the owning pane's name and gets a newly created
			// identifier rather than one from the caller.
			final McPaneRequest request = new McPaneRequest(MeRequestType.ADDITIONAL_PANE, owningPaneName, new McIdentifier());
			request.paneType = dialogType;
			request.pluginId = dialogPlugInId;
			request.layoutFileName = layoutFileName;
			return wrap(request);
		}

		@Override
		public MiWrap<MiPaneRequest> createForeignKeyRequest(final XeComponentType dialogType, final MiPluginId dialogPlugInID,
				final MiForeignKeyDescriptor fkDescriptor, final MiLayoutName dialogLayoutName, final MiDataProvider dataProvider) {
			// Addressed to the foreign key's search container pane, not to the pane that opened
			// the search, with a newly created identifier.
			final McPaneRequest request = new McPaneRequest(MeRequestType.FK_SEARCH, fkDescriptor.getSearchContainerPaneName(), new McIdentifier());
			request.paneType = dialogType;
			request.pluginId = dialogPlugInID;
			request.fkDescriptor = fkDescriptor;
			request.layoutFileName = dialogLayoutName;
			// The single data provider is wrapped in a one-element list.
			request.dataProviders = Collections.singletonList(dataProvider);
			return wrap(request);
		}
	}
}
